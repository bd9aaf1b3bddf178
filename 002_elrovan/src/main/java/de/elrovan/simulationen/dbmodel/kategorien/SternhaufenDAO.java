package de.elrovan.simulationen.dbmodel.kategorien;

import com.google.inject.Inject;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.sql.SQLExpressions;
import com.querydsl.sql.SQLQuery;

import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IZwischentabellenRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenSortierung;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QObjektalter;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.datenbankkern.querydsl5.QSpektraltyp;
import de.elrovan.datenbankkern.querydsl5.QSternhaufenform;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.simulationen.dbmodel.kategorien.api.ISternhaufenDAO;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO für Abfragen zu Sternhaufen.
 */
public final class SternhaufenDAO implements ISternhaufenDAO {
    /**
     * Objekt für Fehlermeldungen, Log-Ausgaben usw.
     */
    private final ILogging logging = LoggingFactory.getLoggerForClass(this.getClass());

    /**
     * Referenz auf den <code>IIdCacheDAO</code>.
     */
    private final IIdCacheDAO idCache;

    /**
     * Referenz auf das IZwischentabellenRepository-Objekt.
     */
    private final IZwischentabellenRepository zwischentabellenRepository;

    /**
     * Referenz auf das <code>IObjektnamenRepository</code>-Objekt.
     */
    private final IObjektnamenRepository objektnamenRepository;
    private final IDatenbankverbinder datenbankverbinder;

    /**
     * Konstruktor
     *
     * @param idCache                    Eine Referenz auf das IIdCache-DAO-Objekt.
     * @param zwischentabellenRepository Eine Referenz auf das IZwischentabellenRepository-Objekt.
     * @param objektnamenRepository      Eine Referenz auf das IObjektnamenRepository-Objekt.
     * @param datenbankverbinder         Der Datenbankverbinder für die Abfragen.
     */
    @Inject
    public SternhaufenDAO(final IIdCacheDAO idCache, final IZwischentabellenRepository zwischentabellenRepository,
                          final IObjektnamenRepository objektnamenRepository, IDatenbankverbinder datenbankverbinder) {
        super();
        this.idCache = idCache;
        this.zwischentabellenRepository = zwischentabellenRepository;
        this.objektnamenRepository = objektnamenRepository;
        this.datenbankverbinder = datenbankverbinder;
    }

    /**
     * Es werden die Farbindizes (BV und AH) aus der Datenbank geholt, die zu Sternhaufen (alle Typen) gehören.
     * <p>
     * Mittels des Flags können die Werte für Sternhaufen gruppiert (Mittelwert) oder ungruppiert abgefragt werden.
     *
     * @param gruppiert Flag, um die Werte für die Sternhaufen zu gruppieren.
     * @return Ein zweidimensionales Array, das die Farbindizes BV und AH für die Sternhaufen enthält.
     */
    @Override
    public double[][] getBVundAHSternhaufen(final boolean gruppiert) {
        double[][] werte;
        List<Tuple> results;
        try {
            final QDaten daten = QDaten.daten;
            SQLQuery<Tuple> query;
            if (gruppiert) {
                // Grouped rows are member stars whose zugehoerigkeit points to a cluster entry,
                // averaged per cluster. Aliasing each average to its own column lets the loop
                // below read both branches with daten.bv and daten.ah.
                query = datenbankverbinder.getQueryFactory().select(daten.bv.avg().as(daten.bv), daten.ah.avg().as(daten.ah)).from(daten)
                        .where(daten.zugehoerigkeit.in(SQLExpressions.select(daten.id).from(daten).where(daten.objektid.in(idCache.getObjekttypenidsSternhaufen())))
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne())).and(daten.bv.gt(-100))
                                .and(daten.ah.gt(-100))).groupBy(daten.zugehoerigkeit);
            } else {
                // Ungrouped rows are the cluster entries themselves, chosen by object type, not
                // their member stars.
                query = datenbankverbinder.getQueryFactory().select(daten.bv, daten.ah).from(daten);
                query.where(daten.objektid.in(idCache.getObjekttypenidsSternhaufen()).and(daten.bv.gt(-100))
                        .and(daten.ah.gt(-100)));
            }
            results = query.fetch();
            // Values not above -100 are excluded, and a NULL fails the comparison as well. If a
            // null still reaches the unboxing below, the NullPointerException is caught and the
            // whole result becomes an empty array.
            werte = new double[results.size()][2];
            int i = 0;
            for (Tuple res : results) {
                werte[i][0] = res.get(daten.bv);
                werte[i][1] = res.get(daten.ah);
                i++;
            }
        } catch (RuntimeException e) {
            logging.error("getBVundAH(" + gruppiert + ")", e);
            // Any runtime failure is logged and yields an empty array instead of an exception.
            werte = new double[0][0];
        }
        return werte;
    }

    /**
     * Aus der Datenbank wird das Alter UND die Metallizität zusammen geholt, allerdings nur, wenn beide Werte auch vorhanden sind (untereinander).
     * <p>
     * Dies betrifft alle Sternhaufen, die Alter vorhanden haben.
     * <p>
     * <p>Mittels des Flags können die Werte für Sternhaufen gruppiert (Mittelwert) oder ungruppiert abgefragt werden.
     *
     * @param gruppiert Flag, um die Werte für die Sternhaufen zu gruppieren (Mittelwert).
     * @return Ein zweidimensionales Array, welches den gruppierten/ungruppierten Datensatz (Alter und Metall.) der Sternhaufen beinhaltet.
     */
    @Override
    public double[][] getAlterUndMetalSternhaufen(final boolean gruppiert) {
        double[][] werte;
        List<Tuple> results;
        try {
            final QDaten daten = QDaten.daten;
            final QObjektalter objektalter = QObjektalter.objektalter;
            SQLQuery<Tuple> query;
            if (gruppiert) {
                // Only member stars with an age row, an age above 0 and a metallicity above -100
                // enter the per-cluster averages. The aliases keep the tuple keys the same as in
                // the ungrouped branch.
                query = datenbankverbinder.getQueryFactory().select(daten.metallizitaet.avg().as(daten.metallizitaet), objektalter.alter.avg().as(objektalter.alter)).from(daten)
                        .join(objektalter).on(daten.id.eq(objektalter.datenid))
                        .where(daten.zugehoerigkeit.in(SQLExpressions.select(daten.id).from(daten).where(daten.objektid.in(idCache.getObjekttypenidsSternhaufen())))
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne())).and(daten.metallizitaet.gt(-100))
                                .and(objektalter.alter.gt(0))).groupBy(daten.zugehoerigkeit);
            } else {
                // The inner join drops entries without an age row; the age value itself is not
                // filtered here.
                query = datenbankverbinder.getQueryFactory().select(daten.metallizitaet, objektalter.alter).from(daten)
                        .join(objektalter).on(daten.id.eq(objektalter.datenid));
                query.where(daten.objektid.in(idCache.getObjekttypenidsSternhaufen()).and(daten.metallizitaet.gt(-100)));
            }
            results = query.fetch();
            werte = new double[results.size()][2];
            int i = 0;
            // Column 0 holds the metallicity and column 1 the age.
            for (Tuple res : results) {
                werte[i][0] = res.get(daten.metallizitaet);
                werte[i][1] = res.get(objektalter.alter);
                i++;
            }
        } catch (RuntimeException e) {
            logging.error("getAlterUndMetalSternhaufen(" + gruppiert + ")", e);
            werte = new double[0][0];
        }
        return werte;
    }

    /**
     * Es wird die Anzahl der Sternhaufen für eine angegebene Sternhaufenform zurückgeliefert.
     *
     * @param form Die Form des Sternhaufens.
     * @param oid  Die Objekt-Id.
     * @return Die Anzahl der gefundenen Sternhaufen.
     */
    @Override
    public int getAnzahlSternhaufen(final String form, final int oid) {
        int wert;
        try {
            final QDaten daten = QDaten.daten;
            final QSternhaufenform sternhaufenform = QSternhaufenform.sternhaufenform;

            // The subquery must yield at most one id for the pair of form and oid: with none the
            // comparison is NULL and the count is 0, with several the database raises an error.
            final long queryResult = datenbankverbinder.getQueryFactory().selectFrom(daten)
                    .where(daten.sternhaufenform.eq(SQLExpressions.select(sternhaufenform.id).from(sternhaufenform)
                            .where(sternhaufenform.form.eq(form).and(sternhaufenform.oid.eq(oid)))))
                    .fetchCount();

            // Counts above Integer.MAX_VALUE do not fit and are truncated by this cast.
            wert = (int) queryResult;
        } catch (Exception e) {
            logging.error("getAnzahlSternhaufen(" + form + "," + oid + ")", e);
            wert = 0;
        }
        return wert;
    }

    /**
     * Es werden die Anzahl der Sterne in den jeweiligen Sternhaufen zurückgeliefert.
     *
     * @param filter Wenn {@code null}, wird ein leeres Array geliefert; mit "FHD" oder "HRD" wird zusätzlich gefiltert.
     * @return Die Namen der Sternhaufen und die Anzahl der Sterne.
     */
    @Override
    public String[] getSternhaufenMitSternen(final String filter) {
        String[] ergebnis;
        // A null filter makes no query. Values other than "FHD" and "HRD" keep only the base
        // filter.
        if (filter == null) {
            ergebnis = new String[0];
        } else {
            Integer zugehoerigkeit;
            Long anzahl;
            String sterne, sternhaufen;
            List<Tuple> results;
            try {
                final QDaten daten = QDaten.daten;
                final QSpektraltyp spektraltyp = QSpektraltyp.spektraltyp;
                final QKategorie kategorie = QKategorie.kategorie;

                // Base filter for every filter value: star objects with ah above -100.
                BooleanExpression whereClause = daten.ah.gt(-100).and(daten.objektid.in(idCache.getObjekttypenidsSterne()));

                // "FHD" also needs bv above -100. "HRD" excludes the star category's spectral type
                // "unbekannt" and needs spektralklasse2 above -1.
                if ("FHD".equals(filter)) {
                    whereClause = whereClause.and(daten.bv.gt(-100));
                } else if ("HRD".equals(filter)) {
                    // Nur Sterne mit bekanntem Spektraltyp
                    whereClause = whereClause
                            .and(daten.spektralklasse.ne(
                                    SQLExpressions.select(spektraltyp.id).from(spektraltyp)
                                            .where(spektraltyp.kid.eq(SQLExpressions.select(kategorie.id)
                                                    .from(kategorie)
                                                    .where(kategorie.name.eq(ObjektKategorie.STERNE.getKategorienName()))
                                            )
                                                    .and(spektraltyp.typ.eq("unbekannt"))))
                            )
                            .and(daten.spektralklasse2.gt(-1));
                }

                // Counts member stars per cluster entry; only stars whose zugehoerigkeit is the id
                // of a cluster entry are counted.
                SQLQuery<Tuple> query = datenbankverbinder.getQueryFactory().select(daten.zugehoerigkeit, daten.id.count()).from(daten)
                        .where(daten.zugehoerigkeit.in(SQLExpressions.select(daten.id).from(daten)
                                .where(daten.objektid.in(idCache.getObjekttypenidsSternhaufen())))
                                .and(whereClause))
                        .groupBy(daten.zugehoerigkeit);

                results = query.fetch();


                List<String> ergebnisse = new ArrayList<String>();
                // The localized word is looked up once, not per row.
                sterne = SprachcontainerFabrik.getSprachcontainer().getString("ps_sterne");
                for (Tuple res : results) {
                    zugehoerigkeit = res.get(daten.zugehoerigkeit);
                    anzahl = res.get(daten.id.count());
                    // Groups without a cluster id or without stars produce no entry.
                    if (zugehoerigkeit != null && anzahl != null && anzahl > 0) {
                        // The alphabetically first name stands for the cluster; clusters without
                        // any name are left out, so the array can be shorter than the number of
                        // groups. With 12 stars an entry reads "<name> (12 <text of ps_sterne>)".
                        List<String> namen = objektnamenRepository.getNamenByDatenId(zugehoerigkeit, ObjektnamenSortierung.ALPHABETISCH);
                        if (!namen.isEmpty()) {
                            sternhaufen = namen.getFirst();
                            ergebnisse.add(sternhaufen + " (" + anzahl + " " + sterne + ")");
                        }
                    }
                }
                ergebnis = ergebnisse.toArray(new String[0]);
            } catch (RuntimeException e) {
                logging.error("getSternhaufenMitSternen(" + filter + ")", e);
                ergebnis = new String[0];
            }
        }
        return ergebnis;
    }

    /**
     * Es werden die Werte der Helligkeit und der Enfernung aus der Datenbank geholt, die zu Sternhaufen des
     * angegebenen Typs gehören.
     *
     * @param typ           Der Typ des Sternhaufens.
     * @param entfernungMax Eine maximale Entfernung für die Sternhaufen als Filter.
     * @return Ein zweidimensionales Array, das die Helligkeit und Entfernung für die Sternhaufen enthält.
     */
    @Override
    public double[][] getHelligkeitUndEntfernungSternhaufen(final String typ, final double entfernungMax) {
        double[][] werte;
        try {
            final QDaten daten = QDaten.daten;
            final QObjekttypen objekttypen = QObjekttypen.objekttypen;
            // typ must match exactly one objekttypen row: none gives an empty result, several a
            // database error caught below. Distances lie strictly between 0 and entfernungMax, and
            // sh must exceed -100.
            List<Tuple> results = datenbankverbinder.getQueryFactory()
                    .select(daten.entfernung, daten.sh).from(daten)
                    .where(daten.objektid
                            .eq(SQLExpressions.select(objekttypen.id).from(objekttypen)
                                    .where(objekttypen.typ.eq(typ)))
                            .and(daten.entfernung.gt(0))
                            .and(daten.entfernung.lt(entfernungMax))
                            .and(daten.sh.gt(-100))).fetch();

            // Column 0 holds the distance and column 1 sh.
            werte = new double[results.size()][2];
            int i = 0;
            for (Tuple res : results) {
                werte[i][0] = res.get(daten.entfernung);
                werte[i][1] = res.get(daten.sh);
                i++;
            }
        } catch (RuntimeException e) {
            logging.error("getHelligkeitUndEntfernungSternhaufen(" + typ + "," + entfernungMax + ")", e);
            werte = new double[0][0];
        }
        return werte;
    }

    /**
     * Diese Methode lifert die Entdecker der Sternhaufen.
     *
     * @param entdeckerNamen  Die Namen der Entdecker.
     * @param entdeckerNummer Die Nummern der Entdecker.
     */
    @Override
    public void getEntdeckerVonSternhaufen(final List<String> entdeckerNamen, final List<Integer> entdeckerNummer) {
        List<Integer> objekt_ids;
        try {
            final QDaten daten = QDaten.daten;

            // Only data ids of cluster object types are passed on.
            objekt_ids = datenbankverbinder.getQueryFactory().select(daten.id).from(daten)
                    .where(daten.objektid.in(idCache.getObjekttypenidsSternhaufen())).fetch();

            // Results go into the two lists passed in. The method returns nothing and on failure
            // only logs, so callers see no error.
            zwischentabellenRepository.getEntdeckerFuerObjektIds(objekt_ids, entdeckerNamen, entdeckerNummer);
        } catch (SQLException | RuntimeException e) {
            logging.error(e);
        }
    }
}
