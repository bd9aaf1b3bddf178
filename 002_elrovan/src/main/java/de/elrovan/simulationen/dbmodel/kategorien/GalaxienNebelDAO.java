/*
 * Reads galaxy and nebula data from the daten table and returns it as n×2 double arrays of value
 * pairs, or as counts and discoverer tallies. Galaxy rows are found either through a subquery for
 * the object type named "Galaxie" or through the cached id list for galaxies and nebulae. Form,
 * kind and nebula form names are likewise resolved to ids by subqueries. Each pair method fetches
 * QueryDSL tuples, filters out sentinel or non-positive values in SQL, and copies the tuples into
 * the array in fetch order. On a runtime exception the methods log and return an empty array or 0
 * instead of throwing.
 */
package de.elrovan.simulationen.dbmodel.kategorien;

import com.google.inject.Inject;
import com.querydsl.core.Tuple;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.api.repos.IZwischentabellenRepository;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QGalaxienart;
import de.elrovan.datenbankkern.querydsl5.QGalaxienform;
import de.elrovan.datenbankkern.querydsl5.QNebelform;
import de.elrovan.datenbankkern.querydsl5.QObjektalter;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.simulationen.dbmodel.kategorien.api.IGalaxienNebelDAO;

import java.sql.SQLException;
import java.util.List;

/**
 * Liefert alle Statistiken für Kategorie Galaxien+Nebel
 */
public final class GalaxienNebelDAO implements IGalaxienNebelDAO {
    /**
     * Used by every catch block to log the failing method with its arguments.
     */
    private final ILogging logger;
    /**
     * Provides the object type id lists for stars and for galaxies and nebulae that the in(...)
     * filters use.
     */
    private final IIdCacheDAO idCache;
    /**
     * Used only to tally the discoverers of a set of data ids.
     */
    private final IZwischentabellenRepository zwischentabellenRepository;
    private final IDatenbankverbinder datenbankverbinder;

    @Inject
    public GalaxienNebelDAO(final IIdCacheDAO pIdCache, final IZwischentabellenRepository pZwischentabellenRepository,
            final IDatenbankverbinder pDatenbankverbinder) {
        idCache = pIdCache;
        logger = LoggingFactory.getLoggerForClass(getClass());
        zwischentabellenRepository = pZwischentabellenRepository;
        datenbankverbinder = pDatenbankverbinder;
    }

    /**
     * Pairs of entfernung and masse for rows of the type named "Galaxie"; both must be above 0.
     * Because a comparison with NULL is never true in SQL, those filters also keep nulls out of
     * the unboxing below.
     */
    @Override
    public double[][] getEntfernungUndMasseGalaxienNebel() {
        try {
            final QDaten daten = QDaten.daten;
            final QObjekttypen objekttypen = QObjekttypen.objekttypen;
            // The type id comes from a scalar subquery on objekttypen.typ; if no type has that
            // name the comparison never holds and the result is empty.
            final List<Tuple> alleEntfernungenUndMasse = datenbankverbinder.getQueryFactory().select(daten.entfernung, daten.masse).from(daten)
                    .where(daten.objektid.eq(SQLExpressions.select(objekttypen.id).from(objekttypen).where(objekttypen.typ.eq("Galaxie")))).where(
                            daten.masse.gt(0)).where(daten.entfernung.gt(0)).fetch();

            // The array is sized by the fetched row count, and idx walks it in fetch order with
            // entfernung in column 0 and masse in column 1. A null in a tuple would fail unboxing
            // and end in the catch with an empty array.
            final double[][] result = new double[alleEntfernungenUndMasse.size()][2];
            int idx = 0;
            for (final Tuple wertePaar : alleEntfernungenUndMasse) {
                result[idx][0] = wertePaar.get(daten.entfernung);
                result[idx][1] = wertePaar.get(daten.masse);
                idx++;
            }
            return result;
        } catch (final RuntimeException runtimeException) {
            logger.error("getEntfernungUndMasseGalaxienNebel", runtimeException);
            // A 0×0 array on failure has the same length as a query that found no rows.
            return new double[0][0];
        }
    }

    /**
     * With pMitZugehoerigkeit, rows are stars whose zugehoerigkeit is the id of a galaxy row,
     * grouped by that galaxy, so each result row holds the mean bv and ah of one galaxy's stars.
     * Without it, each result row holds a galaxy row's own bv and ah. Values at or below -100 are
     * left out in both modes.
     */
    @Override
    public double[][] getBVundAHGalaxienNebel(final boolean pMitZugehoerigkeit) {
        try {
            final QDaten daten = QDaten.daten;
            final QObjekttypen objekttypen = QObjekttypen.objekttypen;
            final List<Tuple> alleBVundAHWerte;
            if (pMitZugehoerigkeit) {
                // The averages are aliased to daten.bv and daten.ah so the copy loop can read both
                // branches with the same tuple.get calls.
                alleBVundAHWerte = datenbankverbinder.getQueryFactory()
                        .select(daten.bv.avg().as(daten.bv), daten.ah.avg().as(daten.ah)).from(daten).where(
                                daten.zugehoerigkeit.in(SQLExpressions.selectDistinct(daten.id).from(daten).where(daten.objektid.eq(
                                        SQLExpressions.select(objekttypen.id).from(objekttypen).where(objekttypen.typ.eq("Galaxie"))))))
                        .where(daten.objektid.in(idCache.getObjekttypenidsSterne())).where(daten.bv.gt(-100)).where(daten.ah.gt(-100))
                        .groupBy(daten.zugehoerigkeit).fetch();
            } else {
                alleBVundAHWerte = datenbankverbinder.getQueryFactory().select(daten.bv, daten.ah).from(daten).where(
                        daten.objektid.eq(SQLExpressions.select(objekttypen.id).from(objekttypen).where(objekttypen.typ.eq("Galaxie")))).where(
                                daten.bv.gt(-100)).where(daten.ah.gt(-100)).fetch();
            }
            final double[][] result = new double[alleBVundAHWerte.size()][2];
            int idx = 0;
            for (final Tuple tuple : alleBVundAHWerte) {
                result[idx][0] = tuple.get(daten.bv);
                result[idx][1] = tuple.get(daten.ah);
                idx++;
            }
            return result;
        } catch (final RuntimeException runtimeException) {
            logger.error("getBVundAH(" + pMitZugehoerigkeit + ")", runtimeException);
            return new double[0][0];
        }
    }

    /**
     * Uses the same two modes as getBVundAHGalaxienNebel, for metallizitaet and age, with an inner
     * join of objektalter by datenid so only rows that have an age row appear. The grouped branch
     * also requires alter above 0; the ungrouped branch filters only metallizitaet above -100.
     */
    @Override
    public double[][] getMetalUndAlterGalaxienNebel(final boolean pMitZugehoerigkeit) {
        try {
            final QDaten daten = QDaten.daten;
            final QObjektalter objektalter = QObjektalter.objektalter;
            final QObjekttypen objekttypen = QObjekttypen.objekttypen;
            final List<Tuple> alleMetalUndAlterWerte;

            if (pMitZugehoerigkeit) {
                // The aliases keep the tuple keys equal to the plain column paths used in the
                // loop.
                alleMetalUndAlterWerte = datenbankverbinder.getQueryFactory()
                        .select(daten.metallizitaet.avg().as(daten.metallizitaet), objektalter.alter.avg().as(objektalter.alter)).from(daten)
                        .join(objektalter).on(daten.id.eq(objektalter.datenid)).where(
                                daten.zugehoerigkeit.in(SQLExpressions.selectDistinct(daten.id).from(daten).where(daten.objektid.eq(
                                        SQLExpressions.select(objekttypen.id).from(objekttypen).where(objekttypen.typ.eq("Galaxie"))))))
                        .where(daten.objektid.in(idCache.getObjekttypenidsSterne())).where(daten.metallizitaet.gt(-100)).where(
                                objektalter.alter.gt(0)).groupBy(daten.zugehoerigkeit).fetch();
            } else {
                alleMetalUndAlterWerte = datenbankverbinder.getQueryFactory().select(daten.metallizitaet, objektalter.alter).from(daten).join(
                        objektalter).on(daten.id.eq(objektalter.datenid)).where(
                                daten.objektid.eq(SQLExpressions.select(objekttypen.id).from(objekttypen).where(objekttypen.typ.eq("Galaxie"))))
                        .where(daten.metallizitaet.gt(-100)).fetch();
            }
            final double[][] result = new double[alleMetalUndAlterWerte.size()][2];
            int idx = 0;
            for (final Tuple tuple : alleMetalUndAlterWerte) {
                result[idx][0] = tuple.get(daten.metallizitaet);
                result[idx][1] = tuple.get(objektalter.alter);
                idx++;
            }
            return result;
        } catch (final RuntimeException runtimeException) {
            logger.error("getMetalUndAlterGalaxienNebel(" + pMitZugehoerigkeit + ")", runtimeException);
            return new double[0][0];
        }
    }

    /**
     * Pairs of rotverschiebung (column 0) and sh (column 1) for galaxies whose galaxienform joins
     * to the form named pForm; rotverschiebung must exceed -10.0 and sh must exceed -100.
     */
    @Override
    public double[][] getGalaxienFRH(final String pForm) {
        try {
            final QDaten daten = QDaten.daten;
            final QGalaxienform qForm = QGalaxienform.galaxienform;
            final List<Tuple> allRHUndFEWerte = datenbankverbinder.getQueryFactory().select(daten.rotverschiebung, daten.sh).from(daten).join(
                    qForm).on(daten.galaxienform.eq(qForm.id)).where(qForm.form.eq(pForm)).where(
                            daten.rotverschiebung.gt(-10.0)).where(daten.sh.gt(-100)).fetch();
            final double[][] result = new double[allRHUndFEWerte.size()][2];
            int idx = 0;
            for (final Tuple wertePaar : allRHUndFEWerte) {
                result[idx][0] = wertePaar.get(daten.rotverschiebung);
                result[idx][1] = wertePaar.get(daten.sh);
                idx++;
            }
            return result;
        } catch (final RuntimeException runtimeException) {
            logger.error("getGalaxienFRH(" + pForm + ")", runtimeException);
            return new double[0][0];
        }
    }

    /**
     * Like getGalaxienFRH, but pairs entfernung with sh and keeps only 0 < entfernung <
     * pMaxEntfernung; for example, pMaxEntfernung 500 keeps 499.9 and drops 500.
     */
    @Override
    public double[][] getGalaxienFEH(final String pForm, final double pMaxEntfernung) {
        try {
            final QDaten daten = QDaten.daten;
            final QGalaxienform qForm = QGalaxienform.galaxienform;
            final List<Tuple> allEntfernungUndVerschiebungWerte = datenbankverbinder.getQueryFactory().select(daten.entfernung, daten.sh).from(
                    daten).join(qForm).on(daten.galaxienform.eq(qForm.id)).where(qForm.form.eq(pForm)).where(daten.entfernung.gt(0)).where(
                            daten.sh.gt(-100)).where(daten.entfernung.lt(pMaxEntfernung)).fetch();
            final double[][] result = new double[allEntfernungUndVerschiebungWerte.size()][2];
            int idx = 0;
            for (final Tuple wertePaar : allEntfernungUndVerschiebungWerte) {
                result[idx][0] = wertePaar.get(daten.entfernung);
                result[idx][1] = wertePaar.get(daten.sh);
                idx++;
            }
            return result;
        } catch (final RuntimeException runtimeException) {
            logger.error("getGalaxienFEH(" + pForm + "," + pMaxEntfernung + ")", runtimeException);
            return new double[0][0];
        }
    }

    @Override
    public double[][] getEntfernungUndRotverschiebungGalaxienNebel(final double pMaxEntfernung) {
        try {
            final QDaten daten = QDaten.daten;
            // Only galaxies and nebulae are read, and of these every row with rotverschiebung > -10.0 and
            // 0 < entfernung < pMaxEntfernung is returned.
            final List<Tuple> alleWertePaare = datenbankverbinder.getQueryFactory().select(daten.rotverschiebung, daten.entfernung).from(
                    daten).where(daten.objektid.in(idCache.getObjekttypenidsGalaxienundnebel())).where(
                            daten.rotverschiebung.gt(-10.0)).where(daten.entfernung.gt(0)).where(
                            daten.entfernung.lt(pMaxEntfernung)).fetch();
            final double[][] result = new double[alleWertePaare.size()][2];
            int idx = 0;
            for (final Tuple wertePaar : alleWertePaare) {
                // The columns are swapped against the select order: entfernung comes first,
                // rotverschiebung second.
                result[idx][0] = wertePaar.get(daten.entfernung);
                result[idx][1] = wertePaar.get(daten.rotverschiebung);
                idx++;
            }
            return result;
        } catch (final RuntimeException runtimeException) {
            logger.error("getEntfernungUndRotverschiebung(" + pMaxEntfernung + ")", runtimeException);
            return new double[0][0];
        }
    }

    /**
     * Counts, through fetchCount, the data rows whose nebelform equals the id of the nebula form
     * named pFormName, and narrows the long to int; returns 0 on error.
     */
    @Override
    public int getAnzahlNebelarten(final String pFormName) {
        try {
            final QDaten daten = QDaten.daten;
            final QNebelform form = QNebelform.nebelform;
            final long anzahl = datenbankverbinder.getQueryFactory().select(daten.count()).from(daten).where(
                    daten.nebelform.eq(SQLExpressions.select(form.id).from(form).where(form.form.eq(pFormName)))).fetchCount();
            return (int) anzahl;
        } catch (final RuntimeException runtimeException) {
            logger.error("getAnzahlNebelarten(" + pFormName + ")", runtimeException);
            return 0;
        }
    }

    /**
     * The same count, for galaxienart matched against the kind name in art.art.
     */
    @Override
    public int getAnzahlGalaxienarten(final String pFormName) {
        try {
            final QDaten daten = QDaten.daten;
            final QGalaxienart art = QGalaxienart.galaxienart;
            final long anzahl = datenbankverbinder.getQueryFactory().select(daten.count()).from(daten).where(
                    daten.galaxienart.eq(SQLExpressions.select(art.id).from(art).where(art.art.eq(pFormName)))).fetchCount();
            return (int) anzahl;
        } catch (final RuntimeException runtimeException) {
            logger.error("getAnzahlGalaxienarten(" + pFormName + ")", runtimeException);
            return 0;
        }
    }

    /**
     * The same count, for galaxienform matched against galaxienform.form.
     */
    @Override
    public int getAnzahlGalaxienform(final String pFormName) {
        try {
            final QDaten daten = QDaten.daten;
            final QGalaxienform galForm = QGalaxienform.galaxienform;
            final long anzahl = datenbankverbinder.getQueryFactory().select(daten.count()).from(daten).where(
                    daten.galaxienform.eq(SQLExpressions.select(galForm.id).from(galForm).where(galForm.form.eq(pFormName)))).fetchCount();
            return (int) anzahl;
        } catch (final RuntimeException runtimeException) {
            logger.error("getAnzahlGalaxienform(" + pFormName + ")", runtimeException);
            return 0;
        }
    }

    /**
     * Collects the ids of every galaxy and nebula row and passes them, together with the caller's
     * pNames and pZaehler, to the repository, which tallies their discoverers. Nothing is
     * returned; on a SQLException or runtime exception the method only logs, leaving the lists in
     * whatever state they had reached.
     */
    @Override
    public void getEntdeckerVonGalaxienNebeln(final List<String> pNames, final List<Integer> pZaehler) {
        try {
            final QDaten daten = QDaten.daten;
            final List<Integer> galaxienUndNebelIds = datenbankverbinder.getQueryFactory().select(daten.id).from(daten).where(
                    daten.objektid.in(idCache.getObjekttypenidsGalaxienundnebel())).fetch();
            zwischentabellenRepository.getEntdeckerFuerObjektIds(galaxienUndNebelIds, pNames, pZaehler);
        } catch (SQLException | RuntimeException e) {
            logger.error(e);
        }
    }

    /**
     * Pairs of entfernung (column 0) and geschwindigkeit (column 1) for galaxies and nebulae with
     * a nonzero geschwindigkeit and 1 < entfernung < pMaxEntfernung. The lower distance bound here
     * is 1, not the 0 used by the other distance filters.
     */
    @Override
    public double[][] getEntfernungUndRadialgeschwindigkeit(final double pMaxEntfernung) {
        try {
            final QDaten daten = QDaten.daten;
            final List<Tuple> alleWertePaare = datenbankverbinder.getQueryFactory().select(daten.geschwindigkeit, daten.entfernung).from(
                    daten).where(daten.objektid.in(idCache.getObjekttypenidsGalaxienundnebel())).where(daten.geschwindigkeit.ne(0.0)).where(
                            daten.entfernung.gt(1)).where(daten.entfernung.lt(pMaxEntfernung)).fetch();
            final double[][] result = new double[alleWertePaare.size()][2];
            int idx = 0;
            for (final Tuple wertePaar : alleWertePaare) {
                result[idx][0] = wertePaar.get(daten.entfernung);
                result[idx][1] = wertePaar.get(daten.geschwindigkeit);
                idx++;
            }
            return result;
        } catch (final RuntimeException runtimeException) {
            logger.error("getRadialUndEntfernung(" + pMaxEntfernung + ")", runtimeException);
            return new double[0][0];
        }
    }

}
