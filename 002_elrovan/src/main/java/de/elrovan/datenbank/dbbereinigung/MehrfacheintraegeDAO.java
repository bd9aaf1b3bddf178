/*
 * Reads candidate rows from the daten table and turns each into a semicolon-separated text line
 * for the duplicate checks in the subclass. Every getter runs one filtered query, then calls the
 * names repository once per row to append the first name found for that data id, or an empty
 * string. Numeric fields are formatted with two decimals, so the subclass compares rounded values.
 * On a runtime exception a getter logs it and returns an empty list, which the checks treat as
 * having no duplicates.
 */
package de.elrovan.datenbank.dbbereinigung;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenSortierung;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class MehrfacheintraegeDAO {
    /**
     * getClass() yields the runtime class, so for a Mehrfacheintraege instance this logger is
     * created for the subclass as well.
     */
    private final ILogging logger = LoggingFactory.getLoggerForClass( getClass( ) );
    private final IDatenbankverbinder datenbankverbinder;
    private final IObjektnamenRepository objektnamenRepository;

    @Inject
    protected MehrfacheintraegeDAO(final IObjektnamenRepository objektnamenRepository,
                                   final IDatenbankverbinder datenbankverbinder) {
        this.datenbankverbinder = datenbankverbinder;
        this.objektnamenRepository = objektnamenRepository;
    }

    protected List<String> getMehrfacheintraegeDeepSky() {
        try {
            final QDaten daten = QDaten.daten;
            final QObjekttypen objekttypen = QObjekttypen.objekttypen;
            // The inner join drops rows whose objektid has no objekttypen entry. The filter keeps
            // only positive distances and sh above -100.0, and a NULL in either column fails the
            // comparison, so the format below never receives null for them.
            return this.datenbankverbinder
                    .getQueryFactory()
                    .select(daten.id, daten.entfernung, daten.sh, objekttypen.typ)
                    .from(daten)
                    .join(objekttypen)
                    .on(daten.objektid.eq(objekttypen.id))
                    .where(daten.entfernung.gt(0.0).and(daten.sh.gt(-100.0)))
                    .fetch()
                    .stream()
                    .map(tupel -> {
                        Integer datenid = tupel.get(daten.id);
                        String objektname = "";
                        if (datenid != null) {
                            List<String> namen =
                                    objektnamenRepository.getNamenByDatenId(datenid,
                                            ObjektnamenSortierung.KEINE_SORTIERUNG);
                            if (!namen.isEmpty()) {
                                // The names come unsorted, so which name is taken depends on the
                                // repository's order. A data id without names leaves the last
                                // field empty, and the line then ends in a bare semicolon.
                                objektname = namen.getFirst();
                            }
                        }
                        // Without an explicit locale the default one decides the decimal
                        // separator, and a comma there does not clash with the semicolon between
                        // fields.
                        return String.format("%.2f;%.2f;%s;%s",
                                tupel.get(daten.entfernung), tupel.get(daten.sh),
                                tupel.get(objekttypen.typ), objektname);
                    })
                    .collect(Collectors.toList());
        } catch (RuntimeException e) {
            // A failure in any single name lookup discards the whole result, not just that row.
            this.logger.error("getMehrfacheintraegeDeepSky()", e);
            return new ArrayList<>();
        }
    }

    protected List<String> getMehrfacheintraegePlaneten() {
        try {
            final QDaten daten = QDaten.daten;
            // Rows qualify only with distance, mass and orbital period all above zero; the object
            // type is not joined here.
            return this.datenbankverbinder
                    .getQueryFactory()
                    .select(daten.id, daten.entfernung, daten.masse, daten.umlaufszeit)
                    .from(daten)
                    .where(daten.entfernung.gt(0.0)
                            .and(daten.masse.gt(0.0))
                            .and(daten.umlaufszeit.gt(0.0)))
                    .fetch()
                    .stream()
                    .map(tupel -> {
                        Integer datenid = tupel.get(daten.id);
                        String objektname = "";
                        if (datenid != null) {
                            List<String> namen =
                                    objektnamenRepository.getNamenByDatenId(datenid,
                                            ObjektnamenSortierung.KEINE_SORTIERUNG);
                            if (!namen.isEmpty()) {
                                objektname = namen.getFirst();
                            }
                        }
                        return String.format("%.2f;%.2f;%.2f;%s",
                                tupel.get(daten.entfernung), tupel.get(daten.masse),
                                tupel.get(daten.umlaufszeit), objektname);
                    })
                    .collect(Collectors.toList());
        } catch (RuntimeException e) {
            this.logger.error("getMehrfacheintraegePlaneten()", e);
            return new ArrayList<>();
        }
    }

    protected List<String> getMehrfacheintraegeKoordinaten() {
        try {
            final QDaten daten = QDaten.daten;
            // Rows with ra at or below zero, or with decl exactly zero, are skipped.
            return this.datenbankverbinder
                    .getQueryFactory()
                    .select(daten.id, daten.ra, daten.decl)
                    .from(daten)
                    .where(daten.ra.gt(0.0).and(daten.decl.ne(0.0)))
                    .fetch()
                    .stream()
                    .map(tupel -> {
                        Integer datenid = tupel.get(daten.id);
                        String objektname = "";
                        if (datenid != null) {
                            List<String> namen =
                                    objektnamenRepository.getNamenByDatenId(datenid,
                                            ObjektnamenSortierung.KEINE_SORTIERUNG);
                            if (!namen.isEmpty()) {
                                objektname = namen.getFirst();
                            }
                        }
                        // Three fields result here, ra;decl;name, for example 5.58;-5.39 followed
                        // by the name.
                        return String.format("%.2f;%.2f;%s",
                                tupel.get(daten.ra), tupel.get(daten.decl), objektname);
                    })
                    .collect(Collectors.toList());
        } catch (RuntimeException e) {
            this.logger.error("getMehrfacheintraegeKoordinaten()", e);
            return new ArrayList<>();
        }
    }
}
