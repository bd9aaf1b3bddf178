/*
 * Builds one row per discovery year from all confirmed planets that have a year.
 * getExoplanetenJagdtDaten runs one query, counts the rows per year and per method in nested
 * sorted maps, and turns each year into an ExoplanetenJagdtDto. Each DTO holds the year, the link
 * prefix with the year appended, the description key with the year's total as its only parameter,
 * and the method counts as text. The two repositories come from the injector once, in the
 * constructor.
 */
package de.elrovan.datenbank.webseite;

import com.google.inject.Injector;
import com.querydsl.core.Tuple;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QEntdeckungsmethode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sammelt aus der Datenbank die bestätigten Exoplaneten je Entdeckungsjahr mit ihren
 * Entdeckungsmethoden.
 */
public class ExoplanetenJagdtDataCollector {

    /** Sprachschlüssel der Beschreibung "{0} Exoplaneten entdeckt" */
    static final String BESCHREIBUNG_KEY = "webseite_m15";

    /** Entdeckungen eines Jahres im NASA Exoplanet Archive */
    private static final String LINK = "https://exoplanetarchive.ipac.caltech.edu/cgi-bin/TblView/nph-tblView?app=ExoTbls&config=PS"
        + "&constraint=default_flag=1&constraint=disc_year=";

    private final IDatenbankverbinder datenbankverbinder;
    private final IIdCacheDAO idCacheDAO;

    public ExoplanetenJagdtDataCollector(final Injector injector) {
        this.datenbankverbinder = injector.getInstance(IDatenbankverbinder.class);
        this.idCacheDAO = injector.getInstance(IIdCacheDAO.class);
    }

    /**
     * @return eine Zeile je Jahr mit bestätigten Entdeckungen, aufsteigend nach Jahr
     */
    public List<ExoplanetenJagdtDto> getExoplanetenJagdtDaten() {
        final QDaten daten = QDaten.daten;
        final QEntdeckungsmethode methode = QEntdeckungsmethode.entdeckungsmethode;
        // The left join keeps planets whose method id matches no method row, and their method
        // column then comes back null.
        final List<Tuple> zeilen = datenbankverbinder.getQueryFactory()
            .select(daten.entdeckungsjahr, methode.methode)
            .from(daten)
            .leftJoin(methode).on(daten.entdeckungsmethode.eq(methode.id))
            .where(daten.objektid.in(idCacheDAO.getObjekttypenidsPlaneten())
                .and(daten.entdeckungbestaetigt.isTrue())
                .and(daten.entdeckungsjahr.isNotNull()))
            .fetch();

        // Jahr -> Methode -> Anzahl, beide sortiert
        final Map<Integer, Map<String, Integer>> jahre = new TreeMap<>();
        for (final Tuple zeile : zeilen) {
            // A null method is counted under "?", so every fetched row adds exactly one to its
            // year.
            final String name = zeile.get(methode.methode) == null ? "?" : zeile.get(methode.methode);
            // Example: the rows (2019, Transit), (2019, Transit) and (2019, null) give 2019 -> {?:
            // 1, Transit: 2}. The year key is never null because the query excludes those rows.
            jahre.computeIfAbsent(zeile.get(daten.entdeckungsjahr), jahr -> new TreeMap<>()).merge(name, 1, Integer::sum);
        }

        final List<ExoplanetenJagdtDto> ergebnis = new ArrayList<>();
        for (final Map.Entry<Integer, Map<String, Integer>> jahr : jahre.entrySet()) {
            // The year total is the sum of the method counts, which equals the number of fetched
            // rows for that year; in the example above it is 3.
            final int anzahl = jahr.getValue().values().stream().mapToInt(Integer::intValue).sum();
            final StringBuilder methoden = new StringBuilder();
            // The separator goes only before the second and later entries, in the inner map's
            // natural order, giving e.g. "?: 1, Transit: 2".
            jahr.getValue().forEach((name, n) -> methoden.append(methoden.isEmpty() ? "" : ", ").append(name).append(": ").append(n));
            ergebnis.add(new ExoplanetenJagdtDto(jahr.getKey(), LINK + jahr.getKey(), BESCHREIBUNG_KEY, new Object[] {anzahl},
                methoden.toString()));
        }
        return ergebnis;
    }
}
