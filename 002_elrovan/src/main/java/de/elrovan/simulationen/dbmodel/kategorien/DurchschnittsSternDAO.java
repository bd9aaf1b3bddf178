/*
 * Computes averages of star data from the daten and objektalter tables, using QueryDSL SQL queries
 * built from the injected database connection. The main split is between stars that host a
 * confirmed planet and all other stars. findeSternIdsMitPlaneten collects the zugehoerigkeit
 * values of confirmed planet rows, and the mass, metallicity, BV and age averages either restrict
 * to those ids or exclude them. getDurchschnittsstern is the shared path for a field given by
 * name, and it hands the age case to getDurchschnittssternAlter, which reads a separate table. The
 * other methods average BV, age or ah for a named type or a BV window, resolving names to ids
 * through nested subqueries. Failures are logged and mostly turned into results of 0 or -100.
 */
package de.elrovan.simulationen.dbmodel.kategorien;

import com.google.inject.Inject;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QLumin;
import de.elrovan.datenbankkern.querydsl5.QObjektalter;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.datenbankkern.querydsl5.QSpektraltyp;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.simulationen.dbmodel.kategorien.api.IDurchschnittsSternDAO;

import java.sql.SQLException;
import java.util.List;

/**
 * Liefert DurchschnittsStern-abhängige Statistiken.
 * 
 */
public final class DurchschnittsSternDAO implements IDurchschnittsSternDAO {
    /**
     * Per-class logger from LoggingFactory; each catch block writes the failing method and its
     * arguments here.
     */
    private final ILogging logger;
    /**
     * Supplies the object type id lists for stars and planets and the data id of the sun, which
     * the queries use instead of joining the type tables.
     */
    private final IIdCacheDAO idCache;
    private final IDatenbankverbinder datenbankverbinder;

    @Inject
    public DurchschnittsSternDAO(final IIdCacheDAO pIdCache, final IDatenbankverbinder pDatenbankverbinder) {
        idCache = pIdCache;
        logger = LoggingFactory.getLoggerForClass(getClass());
        datenbankverbinder = pDatenbankverbinder;
    }

    @Override
    public double getDurchschnittssternMasse(final boolean pBerechneDurchschnittsstern) {
        // Mass uses 0 as an exclusive lower bound, so only masse above 0 counts; metallicity and
        // BV below use -100, so values at or under -100 stay out of their averages.
        return getDurchschnittsstern(pBerechneDurchschnittsstern, "masse", 0);
    }

    @Override
    public double getDurchschnittssternMetal(final boolean pBerechneDurchschnittsstern) {
        return getDurchschnittsstern(pBerechneDurchschnittsstern, "metallizitaet", -100);
    }

    @Override
    public double getDurchschnittssternBV(final boolean pBerechneDurchschnittsstern) {
        return getDurchschnittsstern(pBerechneDurchschnittsstern, "bv", -100);
    }

    /**
     * Unlike the other averages, this one passes errors on: an empty planet-host list raises
     * IllegalArgumentException, which the catch logs and rethrows. It can also return null when no
     * age row matches.
     */
    @Override
    public Double getDurchschnittssternAlter(final boolean pBerechneDurchschnittsstern) {
        try {
            final List<Integer> sternIdsMitPlaneten = findeSternIdsMitPlaneten();
            if (Check.isEmpty(sternIdsMitPlaneten)) {
                throw new IllegalArgumentException("keine Sterne mit Exoplaneten gefunden");
            }
            final QObjektalter qObjektalter = QObjektalter.objektalter;
            final QDaten qDaten = QDaten.daten;
            final long zeitVorAbfrage = System.currentTimeMillis();
            Double result;

            // True averages the ages of star rows in the planet-host list, false those of star
            // rows outside it; both branches join objektalter to daten by datenid and then filter
            // on daten columns.
            if (pBerechneDurchschnittsstern) {
                result = datenbankverbinder.getQueryFactory().select(qObjektalter.alter.avg()).from(qObjektalter)
                        .leftJoin(qDaten).on(qObjektalter.datenid.eq(qDaten.id))
                        .where(qDaten.id.in(sternIdsMitPlaneten)).where(qDaten.objektid.in(idCache.getObjekttypenidsSterne())).fetchOne();
            } else {
                result = datenbankverbinder.getQueryFactory().select(qObjektalter.alter.avg()).from(qObjektalter)
                        .leftJoin(qDaten).on(qObjektalter.datenid.eq(qDaten.id))
                        .where(qDaten.objektid.in(idCache.getObjekttypenidsSterne())).where(qDaten.id.notIn(sternIdsMitPlaneten))
                        .fetchOne();
            }
            logger.debug("query durchschnittsstern alter benötigte " + (System.currentTimeMillis() - zeitVorAbfrage)
                    + " ms; sterneMitPlaneten? " + pBerechneDurchschnittsstern);
            return result;
        } catch (final RuntimeException runtimeException) {
            logger.error("getDurchschnittssternAlter(" + pBerechneDurchschnittsstern + ")", runtimeException);
            throw runtimeException;
        }
    }

    /**
     * Host star ids are the distinct zugehoerigkeit values of planet rows whose discovery is
     * confirmed; null zugehoerigkeit is excluded. The query runs again on every call.
     */
    private List<Integer> findeSternIdsMitPlaneten() {
        final QDaten qDaten = QDaten.daten;
        final long zeitVorAbfrage = System.currentTimeMillis();
        final List<Integer> sternIdsMitPlaneten = datenbankverbinder.getQueryFactory().selectDistinct(qDaten.zugehoerigkeit).from(qDaten)
                .where(qDaten.objektid.in(idCache.getObjekttypenidsPlaneten())).where(qDaten.zugehoerigkeit.isNotNull()).where(
                        qDaten.entdeckungbestaetigt.isTrue()).fetch();
        logger.debug("sterne mit exoplaneten ermitteln dauerte " + (System.currentTimeMillis() - zeitVorAbfrage) + " ms");
        return sternIdsMitPlaneten;
    }

    /**
     * pFeld is used unchecked as a column name of daten, and pUnebene is an exclusive lower bound.
     * Example: (true, "metallizitaet", -100) averages metallizitaet above -100 over star rows
     * whose id is in the planet-host list, leaving out the sun.
     */
    @Override
    public double getDurchschnittsstern(final boolean pBerechneDurchschnittsstern, final String pFeld, final double pUnebene) {
        try {
            // Age lives in objektalter, not daten, so it is delegated; a null average becomes 0,
            // and a runtime exception rethrown there is caught below and also becomes 0.
            if ("alter".equals(pFeld)) {
                final Double alter = getDurchschnittssternAlter(pBerechneDurchschnittsstern);
                return alter != null ? alter : 0;
            }
            final QDaten qDaten = QDaten.daten;
            // The path is built at runtime, so a name that is not a column of daten only fails
            // when the query runs, and then returns 0 through the catch.
            final NumberPath<Double> feldWert = Expressions.numberPath(Double.class, qDaten, pFeld);
            final List<Integer> sternIdsMitPlaneten = findeSternIdsMitPlaneten();
            final BooleanExpression condition = qDaten.objektid.in(idCache.getObjekttypenidsSterne()).and(feldWert.gt(pUnebene)).and(
                    qDaten.id.ne(idCache.getDatenIdSonne()));
            BooleanExpression entsprechendesDatenFeld;
            if (pBerechneDurchschnittsstern) {
                entsprechendesDatenFeld = condition.and(qDaten.id.in(sternIdsMitPlaneten));
            } else {
                entsprechendesDatenFeld = condition.and(qDaten.id.notIn(sternIdsMitPlaneten));
            }
            final Double alleFeldWerte = datenbankverbinder.getQueryFactory().select(feldWert.avg()).from(qDaten).where(
                    entsprechendesDatenFeld).fetchOne();
            // AVG over no rows yields null, which maps to 0, the same value the catch returns.
            return alleFeldWerte != null ? alleFeldWerte : 0;
        } catch (SQLException | RuntimeException exception) {
            logger.error("getDurchschnittsstern(" + pBerechneDurchschnittsstern + "," + pFeld + ")", exception);
            return 0;
        }

    }

    /**
     * Averages bv above -100 over rows whose spektralklasse is the id of the spectral type named
     * pLeuchtkraft in the star category; the inner subquery resolves the category name and the
     * outer one the type id. Returns -100 when nothing matches or on error.
     */
    @Override
    public double getDurchschnittBV(final String pLeuchtkraft) {
        try {
            final QDaten daten = QDaten.daten;
            final QSpektraltyp spektraltyp = QSpektraltyp.spektraltyp;
            final QKategorie kategorie = QKategorie.kategorie;

            final Double result = datenbankverbinder.getQueryFactory().select(daten.bv.avg()).from(daten).where(daten.bv.gt(-100)).where(
                    daten.spektralklasse.eq(SQLExpressions.select(spektraltyp.id).from(spektraltyp).where(spektraltyp.typ.eq(pLeuchtkraft)).where(
                            spektraltyp.kid.eq(SQLExpressions.select(kategorie.id).from(kategorie).where(kategorie.name.eq(ObjektKategorie.STERNE.getKategorienName()))))))
                    .fetchOne();
            return result != null ? result : -100;
        } catch (final RuntimeException e) {
            logger.error("getDurchschnittBV(" + pLeuchtkraft + ")", e);
            return -100;
        }
    }

    /**
     * Averages objektalter.alter over data rows whose objektid is the id of the object type named
     * pName in the star category, resolved by two nested subqueries; returns 0 when nothing
     * matches or on error.
     */
    @Override
    public double getDurchschnittsAlter(final String pName) {
        try {
            final QDaten daten = QDaten.daten;
            final QObjekttypen objekttypen = QObjekttypen.objekttypen;
            final QKategorie kategorie = QKategorie.kategorie;
            final QObjektalter alter = QObjektalter.objektalter;
            final Double alterWert = datenbankverbinder.getQueryFactory().select(alter.alter.avg()).from(alter).leftJoin(daten).on(
                    alter.datenid.eq(daten.id)).where(daten.objektid.eq(
                            SQLExpressions.select(objekttypen.id).from(objekttypen).where(objekttypen.typ.eq(pName)).where(objekttypen.kategorieid.eq(
                                    SQLExpressions.select(kategorie.id).from(kategorie).where(kategorie.name.eq(ObjektKategorie.STERNE.getKategorienName()))))))
                    .fetchOne();
            return alterWert == null ? 0 : alterWert;
        } catch (final RuntimeException e) {
            logger.error("getDurchschnittsAlter(" + pName + ")", e);
            return 0;
        }
    }

    /**
     * Both queries share one condition: ah above -100, bv strictly inside pBV ± 0.05, and lumin
     * equal to the id of the luminosity type named pLK. Example: pBV 1.20 selects 1.15 < bv <
     * 1.25. The count runs first so that a single value is not reported as an average; -100 marks
     * no result.
     */
    @Override
    public double getDurchschnittAHFuerBVUndLK(double pBV, String pLK) {
        try {
            final QDaten daten = QDaten.daten;
            final QLumin lumin = QLumin.lumin;
            final BooleanExpression conditions = daten.ah.gt(-100).and(daten.bv.gt(pBV - 0.05)).and(daten.bv.lt(pBV + 0.05)).and(
                    daten.lumin.eq(SQLExpressions.select(lumin.id).from(lumin).where(lumin.typ.eq(pLK))));

            final Long anzahl = datenbankverbinder.getQueryFactory().select(daten.ah.count()).from(daten).where(conditions).fetchOne();
            // wenn weniger als zwei Werte vorhanden sind, wird kein Durchschnitt berechnet
            if (anzahl == null || anzahl < 2) {
                return -100.;
            } else {
                final Double result = datenbankverbinder.getQueryFactory().select(daten.ah.avg()).from(daten).where(conditions).fetchOne();
                return result != null ? result : -100.;
            }
        } catch (final RuntimeException runtimeException) {
            logger.error("getDurchschnittAHFuerBVUndLK(" + pBV + "," + pLK + ")", runtimeException);
            return -100.;
        }
    }

}
