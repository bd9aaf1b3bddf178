/*
 * Reads star statistics from the relational object tables through QueryDSL and returns them as
 * two-column value arrays, counts, grouped maps or semicolon-joined strings. Each query uses the
 * query factory of the injected database connector. Most queries filter by the object-type id sets
 * and the Sun's row id from the injected id cache, while others resolve type and category ids by
 * name through nested subqueries. Most pair methods first fetch the ids of stars hosting confirmed
 * planets, then keep either those stars or all other stars depending on the mitPlaneten flag. Most
 * public methods log failures and return an empty or zero result, but three let exceptions reach
 * the caller.
 */
package de.elrovan.simulationen.dbmodel.kategorien;

import com.google.inject.Inject;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.StarObjectType;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.api.repos.Pair;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QLumin;
import de.elrovan.datenbankkern.querydsl5.QObjektalter;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.datenbankkern.querydsl5.QSpektraltyp;
import de.elrovan.datenbankkern.querydsl5.QSpektraltyp2;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.simulationen.dbmodel.api.ErgebnisXYDto;
import de.elrovan.simulationen.dbmodel.kategorien.api.ISterneDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO für Datenbankabfragen der Kategorie "Sterne".
 */
public final class SterneDAO implements ISterneDAO {

    /**
     * Logger bound to the runtime class. Each catch block writes the failing method's label and
     * arguments to it, and several query methods log their elapsed milliseconds at debug level.
     */
    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    /**
     * Supplies the object-type id sets for stars, planets and brown dwarfs and the Sun's row id.
     * Many queries filter daten.objektid against one of these sets instead of joining the type
     * table.
     */
    private final IIdCacheDAO idCache;
    /**
     * Source of the QueryDSL query factory. Each query asks for a factory anew, and no query
     * object is kept between calls.
     */
    private final IDatenbankverbinder datenbankverbinder;

    /**
     * Constructor injection stores both collaborators unchanged. They are final, so the instance
     * holds no state that changes after construction.
     */
    @Inject
    public SterneDAO(final IIdCacheDAO idCache, final IDatenbankverbinder datenbankverbinder) {
        this.idCache = idCache;
        this.datenbankverbinder = datenbankverbinder;
    }

    /**
     * Prüft, ob ein Stern Braune Zwerge besitzt.
     *
     * @param zugehoerigkeitId die id des Sterns, nach dessen braunen Zwergen gesucht wird
     */
    @Override
    public boolean hasSternBrauneZwerge(final int zugehoerigkeitId) {
        try {
            final QDaten daten = QDaten.daten;
            // Counts confirmed rows that point to the given star through zugehoerigkeit and whose
            // type is in the brown-dwarf id set. Any count above zero means true.
            return datenbankverbinder.getQueryFactory()
                    .select(daten.count())
                    .from(daten)
                    .where(daten.zugehoerigkeit.eq(zugehoerigkeitId)
                            .and(daten.objektid.in(idCache.getObjekttypenidsBraunezwerge()))
                            .and(daten.entdeckungbestaetigt.isTrue()))
                    .fetchCount() > 0;
        } catch (final RuntimeException e) {
            // A failed query is logged and reported as false, so a database error looks the same
            // to the caller as a star without brown dwarfs.
            logger.error("hasSternBrauneZwerge(" + zugehoerigkeitId + ")", e);
            return false;
        }
    }

    /**
     * Liefert ein Array mit Masse und Alter.
     */
    @Override
    public double[][] getAlterUndMasse(final double obereGrenze, final boolean mitPlaneten) {
        // Mass must lie strictly between 0 and obereGrenze. Both bounds are exclusive in
        // getAlterUndSpalte, so rows with mass 0 never appear.
        return getAlterUndSpalte("masse", obereGrenze, 0, mitPlaneten);
    }

    /**
     * Liefert ein Array mit Metallizität und Alter.
     */
    @Override
    public double[][] getAlterUndMetal(final boolean mitPlaneten) {
        // Fixed window: metallicity must be strictly above -100.0 and below 10.0, so rows at or
        // below -100.0 are dropped.
        return getAlterUndSpalte("metallizitaet", 10.0, -100.0, mitPlaneten);
    }

    /**
     * Liefert ein Array mit AH und Alter.
     */
    @Override
    public double[][] getAlterUndAbsH(final boolean mitPlaneten) {
        // Absolute magnitude is kept only inside the open interval from -100.0 to 30.
        return getAlterUndSpalte("ah", 30, -100.0, mitPlaneten);
    }

    /**
     * Liefert ein Array mit Entfernung und Alter.
     */
    @Override
    public double[][] getAlterUndEntfernung(final double obereGrenze, final boolean mitPlaneten) {
        // Distance must be positive and below the caller's obereGrenze.
        return getAlterUndSpalte("entfernung", obereGrenze, 0.0, mitPlaneten);
    }

    /**
     * Liefert ein Array mit Temperatur und Alter.
     */
    @Override
    public double[][] getAlterUndTemperatur(final double obereGrenze, final boolean mitPlaneten) {
        // Temperatures at or below 100 are excluded; the upper bound comes from the caller.
        return getAlterUndSpalte("temperatur", obereGrenze, 100, mitPlaneten);
    }

    /**
     * Ermittelt, ob ein Objekt ein Stern ist.
     */
    @Override
    public boolean isStern(final int datenId) {
        try {
            final QDaten daten = QDaten.daten;
            // fetchOne yields null when no row has this id and throws when several rows match.
            // That exception lands in the catch below.
            final Integer objekttypId = datenbankverbinder.getQueryFactory().select(daten.objektid)
                    .from(daten)
                    .where(daten.id.eq(datenId)).fetchOne();
            // The object's type id decides the answer: only ids listed in the star type set count
            // as stars.
            return idCache.getObjekttypenidsSterne().contains(objekttypId);
        } catch (final RuntimeException e) {
            // Errors are logged and mapped to false.
            logger.error("Fehler in isStern(" + datenId + ")", e);
            return false;
        }
    }

    /**
     * Liefert ein Array mit der gewählten Spalte und dem Alter.
     */
    @Override
    public double[][] getAlterUndSpalte(final String spaltenName,
                                        final double obereGrenze, final double untereGrenze, final boolean mitPlaneten) {
        try {
            final QDaten daten = QDaten.daten;
            final QObjektalter objektalter = QObjektalter.objektalter;
            final NumberPath<Double> spaltenPfad;
            // The column is addressed by name under the daten alias, so spaltenName has to name a
            // numeric column of that table. The same path serves both as filter and as the first
            // selected value.
            spaltenPfad = Expressions.numberPath(Double.class, daten, spaltenName);

            // Fetched in both branches, because the flag only decides whether these host ids are
            // required or excluded.
            final List<Integer> sternIds = findeSternIdsMitPlaneten();

            // Both bounds are strict: a row passes only if untereGrenze < value < obereGrenze.
            // Example: with bounds 0 and 5, a value of 5.0 is dropped and 4.9 is kept. The Sun's
            // row is always left out.
            BooleanExpression bedingung = daten.objektid.in(idCache.getObjekttypenidsSterne())
                    .and(spaltenPfad.gt(untereGrenze))
                    .and(spaltenPfad.lt(obereGrenze))
                    .and(daten.id.ne(idCache.getDatenIdSonne()));
            // The flag splits the star population into two disjoint groups: stars hosting at least
            // one confirmed planet, or all remaining stars.
            if (mitPlaneten) {
                bedingung = bedingung.and(daten.id.in(sternIds));
            } else {
                bedingung = bedingung.and(daten.id.notIn(sternIds));
            }

            // Inner join with the age table, so stars without an age row are not returned. A star
            // with several age rows yields one pair per age row.
            final List<Tuple> ergebnisse = datenbankverbinder.getQueryFactory()
                    .select(spaltenPfad, objektalter.alter)
                    .from(daten)
                    .join(objektalter).on(daten.id.eq(objektalter.datenid))
                    .where(bedingung)
                    .fetch();
            // Row i holds the chosen column in slot 0 and the age in slot 1. The post-increment on
            // the second assignment moves to the next row only after both slots are filled. A NULL
            // age would fail the unboxing to double and send the call into the catch.
            final double[][] werte = new double[ergebnisse.size()][2];
            int index = 0;
            for (final Tuple tuple : ergebnisse) {
                werte[index][0] = tuple.get(spaltenPfad);
                werte[index++][1] = tuple.get(objektalter.alter);
            }
            return werte;
        } catch (final SQLException | RuntimeException e) {
            // Checked SQLException and runtime failures both end in a log entry and a zero-length
            // array, never in null.
            logger.error("getAlterUndSpalte(" + spaltenName + "," + mitPlaneten + ")", e);
            return new double[0][0];
        }
    }

    /**
     * Ermittelt für den gegebenen Spektraltyp die Anzahl der Doppelsterne, verdeckten Doppelsterne und
     * Mehrfachsterne innerhalb der Grenze von 34 Lichtjahren, die diesen Spektraltyp haben oder deren Temperatur
     * diesem Spektraltyp zuordenbar ist.
     */
    @Override
    public int getNumberOfSptypesForDoubleAndMultipleStarsIn34ly(final String spektraltypName) {
        try {
            final QDaten daten = QDaten.daten;
            final QSpektraltyp spektraltyp = QSpektraltyp.spektraltyp;
            final QKategorie kategorie = QKategorie.kategorie;
            final QObjekttypen objekttypen = QObjekttypen.objekttypen;

            // Resolves the type ids for real double stars, eclipsing binaries and multiple-star
            // systems by their names. Only rows of these types are counted below.
            final List<Integer> objektIds = datenbankverbinder.getQueryFactory()
                    .select(objekttypen.id)
                    .from(objekttypen)
                    .where(objekttypen.typ.eq(StarObjectType.DOUBLE_STAR_REAL.getTypeName())
                            .or(objekttypen.typ.eq(StarObjectType.ECLIPSING_BINARY.getTypeName()))
                            .or(objekttypen.typ.eq(StarObjectType.MULTI_STAR_SYSTEM.getTypeName()))
                    )
                    .fetch();

            // Looks up the spectral-type id by name within the stars category; fetchOne gives null
            // if no type matches.
            final Integer spektraltypId = datenbankverbinder.getQueryFactory()
                    .select(spektraltyp.id)
                    .from(spektraltyp)
                    .where(spektraltyp.typ.eq(spektraltypName)
                            .and(spektraltyp.kid.eq(
                                    SQLExpressions.select(kategorie.id)
                                            .from(kategorie)
                                            .where(kategorie.name.eq(
                                                    ObjektKategorie.STERNE.getKategorienName())))))
                    .fetchOne();

            // The base condition matches rows whose primary spectral class is this id.
            BooleanExpression bedingung = daten.spektralklasse.eq(spektraltypId);

            // Nur unterstützte Spektraltypen werden zusätzlich über die Temperatur zugeordnet
            if(SptypTemperaturUtil.supportsSptype(spektraltypName)) {
                // The pair's left and right serve as the lower and upper bound of an inclusive
                // between. A row then counts if either its spectral class or its temperature fits
                // the type.
                final Pair<Double, Double> temperatureForSptyp = SptypTemperaturUtil.getTemperatureForSptyp(spektraltypName);
                bedingung = bedingung.or(daten.temperatur.between(temperatureForSptyp.left(), temperatureForSptyp.right()));
            }

            // The OR condition was built as one expression before being combined with and(), so it
            // stays grouped and the type and distance filters apply to both alternatives. The
            // distance between is inclusive, so 1.0 and 34.0 themselves count. The long count is
            // narrowed to int.
            return (int)datenbankverbinder.getQueryFactory()
                    .select(daten.count())
                    .from(daten).where(
                            daten.objektid.in(objektIds)
                                    .and(daten.entfernung.between(1.0, 34.0))
                                    .and(bedingung))
                    .fetchCount();
        } catch (final RuntimeException e) {
            // Failures are logged and reported as zero.
            logger.error("getNumberOfSptypesForDoubleAndMultipleStarsIn34ly(" + spektraltypName + ")", e);
            return 0;
        }
    }

    /**
     * Ermittelt für den gegebenen Spektraltyp die Anzahl der Sterne innerhalb der Grenze von 34 Lichtjahren.
     */
    @Override
    public int getAnzahlSpektraltypenIn34Ly(final String spektraltypName) {
        try {
            final QDaten daten = QDaten.daten;
            final QSpektraltyp spektraltyp = QSpektraltyp.spektraltyp;
            final QKategorie kategorie = QKategorie.kategorie;

            // Counts star-type rows at 1.0 to 34.0 inclusive whose primary spectral class equals
            // the id found by the nested subqueries: first the stars category id by name, then the
            // spectral-type id by name inside that category. If no id is found, the comparison is
            // never true and the count is 0.
            return (int)datenbankverbinder.getQueryFactory()
                    .select(daten.count())
                    .from(daten).where(
                            daten.objektid.in(idCache.getObjekttypenidsSterne())
                                    .and(daten.entfernung.between(1.0, 34.0))
                                    .and(daten.spektralklasse.eq(
                                            SQLExpressions.select(spektraltyp.id)
                                                    .from(spektraltyp)
                                                    .where(spektraltyp.typ.eq(spektraltypName)
                                                            .and(spektraltyp.kid.eq(
                                                                    SQLExpressions.select(kategorie.id)
                                                                            .from(kategorie)
                                                                            .where(kategorie.name.eq(
                                                                                    ObjektKategorie.STERNE.getKategorienName()))))))))
                    .fetchCount();
        } catch (final RuntimeException e) {
            // Errors yield 0, the same value as a type with no stars in range.
            logger.error("getAnzahlSpektraltypenIn34Ly(" + spektraltypName + ")", e);
            return 0;
        }
    }

    /**
     * Liefert alle Werte für Absolute Helligkeit und Masse.
     */
    @Override
    public double[][] getHelligkeitUndMasse(final double obereGrenze, final boolean mitPlaneten) {
        try {
            // Called before the timer starts, so the debug log measures only the main query.
            final List<Integer> sternIds = findeSternIdsMitPlaneten();
            final QDaten daten = QDaten.daten;

            final long startZeit = System.currentTimeMillis();
            List<Tuple> ergebnisse;
            // Both branches keep star-type rows with masse <= obereGrenze (inclusive), masse other
            // than 0.0 and ah above -100.0. They differ only in requiring or excluding the
            // planet-host ids.
            if (mitPlaneten) {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.ah, daten.masse)
                        .from(daten)
                        .where(daten.id.in(sternIds)
                                .and(daten.masse.loe(obereGrenze))
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                                .and(daten.masse.ne(0.0))
                                .and(daten.ah.gt(-100.0)))
                        .fetch();
            } else {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.ah, daten.masse)
                        .from(daten)
                        .where(daten.masse.loe(obereGrenze)
                                .and(daten.masse.ne(0.0))
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                                .and(daten.id.notIn(sternIds))
                                .and(daten.ah.gt(-100.0)))
                        .fetch();
            }
            logger.debug("query masse und abs. helligkeit benötigte "
                    + (System.currentTimeMillis() - startZeit) + " ms; sterneMitPlaneten? "
                    + mitPlaneten);

            // Slot 0 takes the mass and slot 1 the absolute magnitude. Because tuple.get reads by
            // path, the order of the select does not matter for this mapping.
            final double[][] werte = new double[ergebnisse.size()][2];
            int index = 0;
            for (final Tuple tuple : ergebnisse) {
                werte[index][0] = tuple.get(daten.masse);
                werte[index++][1] = tuple.get(daten.ah);
            }
            return werte;
        } catch (final RuntimeException e) {
            // Errors yield a zero-length array.
            logger.error("getHelligkeitUndMasse(" + obereGrenze + "," + mitPlaneten + ")", e);
            return new double[0][0];
        }
    }

    /**
     * Liefert alle Werte für Durchmesser und Absolute Helligkeit.
     */
    @Override
    public double[][] getHelligkeitUndDurchmesser(final double obereGrenze, final boolean mitPlaneten) {
        try {
            final QDaten daten = QDaten.daten;

            // Fetched before the timer, so the logged duration covers only the diameter query.
            final List<Integer> sternIds = findeSternIdsMitPlaneten();
            final long startZeit = System.currentTimeMillis();
            List<Tuple> ergebnisse;
            // Both branches require 0 < durchmesser < obereGrenze and absolute magnitude above
            // -100.0. They differ only in how the planet-host ids are used.
            if (mitPlaneten) {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.durchmesser, daten.ah)
                        .from(daten)
                        .where(daten.id.in(sternIds)
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                                .and(daten.durchmesser.gt(0.0)
                                        .and(daten.durchmesser.lt(obereGrenze)))
                                .and(daten.ah.gt(-100.0)))
                        .fetch();
            } else {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.durchmesser, daten.ah)
                        .from(daten)
                        .where(daten.objektid.in(idCache.getObjekttypenidsSterne())
                                .and(daten.id.notIn(sternIds))
                                .and(daten.durchmesser.gt(0.0)
                                        .and(daten.durchmesser.lt(obereGrenze)))
                                .and(daten.ah.gt(-100.0)))
                        .fetch();
            }
            logger.debug("sterne mit durchmesser (sterneMitPlaneten? " + mitPlaneten + ") ermitteln dauerte "
                    + (System.currentTimeMillis() - startZeit) + " ms");

            // Slot 0 holds the diameter and slot 1 the absolute magnitude.
            final double[][] werte = new double[ergebnisse.size()][2];
            int index = 0;
            for (final Tuple tuple : ergebnisse) {
                werte[index][0] = tuple.get(daten.durchmesser);
                werte[index++][1] = tuple.get(daten.ah);
            }
            return werte;
        } catch (final RuntimeException e) {
            // Errors yield a zero-length array.
            logger.error("getHelligkeitUndDurchmesser(" + obereGrenze + "," + mitPlaneten + ")", e);
            return new double[0][0];
        }
    }

    /**
     * Alle Sterne, für welche Exoplaneten bekannt sind.
     */
    private List<Integer> findeSternIdsMitPlaneten() {
        // Two aliases over the same daten table: one row plays the planet and the other the star
        // it belongs to, linked by planeten.zugehoerigkeit = sterne.id.
        final QDaten planeten = new QDaten("planeten");
        final QDaten sterne = new QDaten("sterne");

        final long startZeit = System.currentTimeMillis();
        // selectDistinct collapses stars with several planets to one id; for example, a star with
        // three confirmed planets appears once. Only confirmed planets count, and the host itself
        // must have a star type, so brown-dwarf hosts are not included.
        final List<Integer> sternIds = datenbankverbinder.getQueryFactory()
                .selectDistinct(sterne.id)
                .from(sterne)
                .join(planeten).on(sterne.id.eq(planeten.zugehoerigkeit))
                .where(planeten.objektid.in(idCache.getObjekttypenidsPlaneten())
                        .and(sterne.objektid.in(idCache.getObjekttypenidsSterne()))
                        .and(planeten.zugehoerigkeit.isNotNull())
                        .and(planeten.entdeckungbestaetigt.isTrue()))
                .fetch();
        logger.debug("sterne mit exoplaneten ermitteln dauerte "
                + (System.currentTimeMillis() - startZeit) + " ms");
        // Callers pass this list into in() and notIn() conditions of their own queries.
        return sternIds;
    }

    /**
     * Alle Sterne und Braunen Zwerge, für welche Exoplaneten bekannt sind.
     */
    private List<Integer> findeSternUndBrZwergeIdsMitPlaneten() {
        final QDaten daten = QDaten.daten;

        final long startZeit = System.currentTimeMillis();
        // Unlike findeSternIdsMitPlaneten, there is no join and no check of the host's type: every
        // distinct zugehoerigkeit of a confirmed planet is returned, whatever kind of object it
        // points to. The caller narrows the hosts by type afterwards.
        final List<Integer> sternIds = datenbankverbinder.getQueryFactory()
                .selectDistinct(daten.zugehoerigkeit)
                .from(daten)
                .where(daten.objektid.in(idCache.getObjekttypenidsPlaneten())
                        .and(daten.zugehoerigkeit.isNotNull())
                        .and(daten.entdeckungbestaetigt.isTrue()))
                .fetch();
        logger.debug("sterne+br zwerge mit exoplaneten ermitteln dauerte "
                + (System.currentTimeMillis() - startZeit) + " ms");
        return sternIds;
    }

    /**
     * Liefert Entfernung und Metallizität.
     */
    @Override
    public double[][] getEntfernungUndMetallizitaet(final double obereGrenze, final boolean mitPlaneten) {
        try {
            final QDaten daten = QDaten.daten;
            List<Tuple> ergebnisse;

            // Host ids are needed in both branches: once as a required set, once as an excluded
            // set.
            final List<Integer> sternIds = findeSternIdsMitPlaneten();

            // Distance must lie strictly between 0 and obereGrenze, and metallicity must be above
            // -100.0. The branches differ only in including or excluding planet hosts.
            if (mitPlaneten) {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.entfernung, daten.metallizitaet)
                        .from(daten)
                        .where(daten.id.in(sternIds)
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                                .and(daten.entfernung.lt(obereGrenze)
                                        .and(daten.entfernung.gt(0.0)))
                                .and(daten.metallizitaet.gt(-100.0)))
                        .fetch();
            } else {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.entfernung, daten.metallizitaet)
                        .from(daten)
                        .where(daten.objektid.in(idCache.getObjekttypenidsSterne())
                                .and(daten.id.notIn(sternIds))
                                .and(daten.entfernung.lt(obereGrenze)
                                        .and(daten.entfernung.gt(0.0)))
                                .and(daten.metallizitaet.gt(-100.0)))
                        .fetch();
            }

            // Slot 0 takes the distance and slot 1 the metallicity.
            final double[][] werte = new double[ergebnisse.size()][2];
            int index = 0;
            for (final Tuple tuple : ergebnisse) {
                werte[index][0] = tuple.get(daten.entfernung);
                werte[index++][1] = tuple.get(daten.metallizitaet);
            }

            return werte;
        } catch (final RuntimeException e) {
            logger.error("getMetalUndEntfernung(" + obereGrenze + "," + mitPlaneten + ")", e);
            // Errors yield a zero-length array.
            return new double[0][0];
        }
    }

    /**
     * Liefert Metallizität und Masse.
     */
    @Override
    public double[][] getMetalUndMasse(final double obereGrenze, final boolean mitPlaneten) {
        try {
            final List<Integer> sternIds = findeSternIdsMitPlaneten();

            final long startZeit = System.currentTimeMillis();
            final QDaten daten = QDaten.daten;
            List<Tuple> ergebnisse;
            // Mass is bounded strictly by 0 and obereGrenze, and metallicity must exceed -100.0 in
            // both branches.
            if (mitPlaneten) {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.metallizitaet, daten.masse)
                        .from(daten)
                        .where(daten.id.in(sternIds)
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                                .and(daten.masse.lt(obereGrenze)
                                        .and(daten.masse.gt(0.0)))
                                .and(daten.metallizitaet.gt(-100.0)))
                        .fetch();
            } else {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.metallizitaet, daten.masse)
                        .from(daten)
                        .where(daten.objektid.in(idCache.getObjekttypenidsSterne())
                                .and(daten.id.notIn(sternIds))
                                .and(daten.masse.lt(obereGrenze)
                                        .and(daten.masse.gt(0.0)))
                                .and(daten.metallizitaet.gt(-100.0)))
                        .fetch();
            }
            logger.debug("query masse und metal benötigte " + (System.currentTimeMillis() - startZeit)
                    + " ms; sterneMitPlaneten? " + mitPlaneten);

            // Slot 0 holds the mass and slot 1 the metallicity; callers read the columns in this
            // order.
            final double[][] werte = new double[ergebnisse.size()][2];
            int index = 0;
            for (final Tuple tuple : ergebnisse) {
                werte[index][0] = tuple.get(daten.masse);
                werte[index++][1] = tuple.get(daten.metallizitaet);
            }
            return werte;
        } catch (final RuntimeException e) {
            logger.error("getMetalUndMasse(" + obereGrenze + "," + mitPlaneten + ")", e);
            return new double[0][0];
        }
    }

    /**
     * Liefert Masse und Entfernung.
     */
    @Override
    public double[][] getMasseUndEntfernung(final double obereGrenze, final boolean mitPlaneten) {
        try {
            final QDaten daten = QDaten.daten;

            final List<Integer> sternIds = findeSternIdsMitPlaneten();
            final long startZeit = System.currentTimeMillis();
            List<Tuple> ergebnisse;
            // Distance must lie strictly between 0 and obereGrenze, and mass must be strictly
            // positive. Mass has no upper bound here.
            if (mitPlaneten) {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.entfernung, daten.masse)
                        .from(daten)
                        .where(daten.id.in(sternIds)
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                                .and(daten.entfernung.lt(obereGrenze)
                                        .and(daten.entfernung.gt(0.0)))
                                .and(daten.masse.gt(0.0)))
                        .fetch();
            } else {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.entfernung, daten.masse)
                        .from(daten)
                        .where(daten.objektid.in(idCache.getObjekttypenidsSterne())
                                .and(daten.id.notIn(sternIds))
                                .and(daten.entfernung.lt(obereGrenze)
                                        .and(daten.entfernung.gt(0.0)))
                                .and(daten.masse.gt(0.0)))
                        .fetch();
            }
            logger.debug("sterne mit masse und entfernung (sterneMitPlaneten? " + mitPlaneten
                    + ") ermitteln dauerte "
                    + (System.currentTimeMillis() - startZeit) + " ms");

            // Slot 0 holds the distance and slot 1 the mass.
            final double[][] werte = new double[ergebnisse.size()][2];
            int index = 0;
            for (final Tuple tuple : ergebnisse) {
                werte[index][0] = tuple.get(daten.entfernung);
                werte[index++][1] = tuple.get(daten.masse);
            }
            return werte;
        } catch (final RuntimeException e) {
            logger.error("getMasseUndEntfernung(" + obereGrenze + "," + mitPlaneten + ")", e);
            return new double[0][0];
        }
    }

    /**
     * Liefert Metallizität und absolute Helligkeit.
     */
    @Override
    public double[][] getMetalUndAH(final boolean mitPlaneten) {
        try {
            final QDaten daten = QDaten.daten;
            List<Tuple> ergebnisse;
            final List<Integer> sternIds = findeSternIdsMitPlaneten();

            // todo: zum Testen Sonne dabei
            final long startZeit = System.currentTimeMillis();
            // Neither branch sets an upper bound; rows only need metallicity and absolute
            // magnitude above -100.0, plus a star type.
            if (mitPlaneten) {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.metallizitaet, daten.ah)
                        .from(daten)
                        .where(daten.id.in(sternIds)
                                .and(daten.metallizitaet.gt(-100.0))
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                                .and(daten.ah.gt(-100.0)))
                        .fetch();
            } else {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.metallizitaet, daten.ah)
                        .from(daten)
                        .where(daten.metallizitaet.gt(-100.0)
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                                .and(daten.id.notIn(sternIds))
                                .and(daten.ah.gt(-100.0)))
                        .fetch();
            }
            logger.debug("sterne mit metalizität und AH (sterneMitPlaneten? " + mitPlaneten
                    + ") ermitteln dauerte "
                    + (System.currentTimeMillis() - startZeit) + " ms");

            // Slot 0 holds the metallicity and slot 1 the absolute magnitude.
            final double[][] werte = new double[ergebnisse.size()][2];
            int index = 0;
            for (final Tuple tuple : ergebnisse) {
                werte[index][0] = tuple.get(daten.metallizitaet);
                werte[index++][1] = tuple.get(daten.ah);
            }
            return werte;
        } catch (final RuntimeException e) {
            logger.error("getMetalUndAH(" + mitPlaneten + ")", e);
            return new double[0][0];
        }
    }

    /**
     * Liefert Metallizität und B-V.
     */
    @Override
    public double[][] getMetalUndBV(final boolean mitPlaneten) {
        try {
            final QDaten daten = QDaten.daten;
            List<Tuple> ergebnisse;

            final List<Integer> sternIds = findeSternIdsMitPlaneten();

            // todo: zum Testen Sonne dabei
            final long startZeit = System.currentTimeMillis();
            // Same pattern as getMetalUndAH, with B-V in place of absolute magnitude: both values
            // must exceed -100.0.
            if (mitPlaneten) {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.metallizitaet, daten.bv)
                        .from(daten)
                        .where(daten.id.in(sternIds)
                                .and(daten.metallizitaet.gt(-100.0))
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                                .and(daten.bv.gt(-100.0)))
                        .fetch();
            } else {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.metallizitaet, daten.bv)
                        .from(daten)
                        .where(daten.metallizitaet.gt(-100.0)
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                                .and(daten.id.notIn(sternIds))
                                .and(daten.bv.gt(-100.0)))
                        .fetch();
            }
            logger.debug("sterne mit metalizität und b-v (sterneMitPlaneten? " + mitPlaneten
                    + ") ermitteln dauerte "
                    + (System.currentTimeMillis() - startZeit) + " ms");

            // Slot 0 holds the metallicity and slot 1 the B-V value.
            final double[][] werte = new double[ergebnisse.size()][2];
            int index = 0;
            for (final Tuple tuple : ergebnisse) {
                werte[index][0] = tuple.get(daten.metallizitaet);
                werte[index++][1] = tuple.get(daten.bv);
            }
            return werte;
        } catch (final RuntimeException e) {
            logger.error("getMetalUndBV(" + mitPlaneten + ")", e);
            return new double[0][0];
        }
    }

    /**
     * Liefert alle Werte für Masse und Durchmesser.
     */
    @Override
    public Map<String, List<Pair<Double, Double>>> getMasseUndDurchmesser(
            final double obereGrenze) {
        try {
            final long startZeit = System.currentTimeMillis();
            final QDaten daten = QDaten.daten;
            final QLumin lumin = QLumin.lumin;

            // Inner join with the luminosity-class table, so only stars with a luminosity class
            // appear. The same obereGrenze bounds both mass and diameter, and both must be
            // strictly positive. Sorting by class name keeps the rows of one class together.
            final List<Tuple> ergebnisse = datenbankverbinder.getQueryFactory()
                    .select(daten.masse, daten.durchmesser, lumin.typ)
                    .from(daten)
                    .join(lumin).on(daten.lumin.eq(lumin.id))
                    .where(daten.objektid.in(idCache.getObjekttypenidsSterne())
                            .and(daten.durchmesser.lt(obereGrenze))
                            .and(daten.masse.lt(obereGrenze))
                            .and(daten.masse.gt(0.0))
                            .and(daten.durchmesser.gt(0.0)))
                    .orderBy(lumin.typ.asc())
                    .fetch();
            logger.debug("query masse und durchmesser pro leuchtkraftklasse benötigte "
                    + (System.currentTimeMillis() - startZeit) + " ms");

            // die LinkedHashMap behält die nach Leuchtkraftklasse sortierte Reihenfolge bei.
            final Map<String, List<Pair<Double, Double>>> map = new LinkedHashMap<>();
            // Groups the rows into one list per class: the first row of a class creates its list,
            // and later rows append to it. Example: sorted rows (III, 2.0, 10.0), (V, 1.0, 1.0),
            // (V, 0.8, 0.9) give keys III then V, with one pair under III and two under V.
            for (final Tuple tuple : ergebnisse) {
                final String leuchtkraftklasse = tuple.get(lumin.typ);
                List<Pair<Double, Double>> werte = map.get(leuchtkraftklasse);
                if (werte == null) {
                    werte = new ArrayList<>();
                    map.put(leuchtkraftklasse, werte);
                }
                // Each pair holds the mass on the left and the diameter on the right.
                werte.add(Pair.of(tuple.get(daten.masse), tuple.get(daten.durchmesser)));
            }
            return map;
        } catch (final RuntimeException e) {
            logger.error("getMasseUndDurchmesser(" + obereGrenze + ")", e);
            // Errors yield an immutable empty map.
            return Collections.emptyMap();
        }
    }

    /**
     * Liefert alle Sterne bis zur Entfernung obere Grenze.
     *
     * @param obereGrenze Sterne bis zu dieser Entfernung
     * @return ;-getrennte Zeichenketten in der Form spektraltyp_1;spektraltyp2;Entfernung (double)
     */
    @Override
    public List<String> getSterneMitEntfernung(final double obereGrenze) {
        try {
            final QDaten daten = QDaten.daten;
            final QSpektraltyp spektraltyp = QSpektraltyp.spektraltyp;
            final QSpektraltyp2 spektraltyp2 = QSpektraltyp2.spektraltyp2;

            // Both spectral-type joins are inner joins, so a star is listed only if both
            // spektralklasse and spektralklasse2 point to existing type rows. Distance must
            // satisfy 0 < entfernung <= obereGrenze.
            final List<Tuple> ergebnisse = datenbankverbinder.getQueryFactory()
                    .select(daten.entfernung, spektraltyp.typ, spektraltyp2.typ)
                    .from(daten)
                    .join(spektraltyp).on(daten.spektralklasse.eq(spektraltyp.id))
                    .join(spektraltyp2).on(daten.spektralklasse2.eq(spektraltyp2.id))
                    .where(daten.entfernung.loe(obereGrenze)
                            .and(daten.entfernung.gt(0.0))
                            .and(daten.objektid.in(idCache.getObjekttypenidsSterne())))
                    .fetch();
            final List<String> werte = new ArrayList<>();
            for (final Tuple tuple : ergebnisse) {
                // Joins the primary type, the secondary type and the distance with semicolons; a
                // null value would appear as the text null. Example: types A and B at distance 4.2
                // give A;B;4.2.
                werte.add(tuple.get(spektraltyp.typ) + ";" + tuple.get(spektraltyp2.typ) + ";"
                        + tuple.get(daten.entfernung));
            }
            return werte;
        } catch (final RuntimeException e) {
            logger.error("getSterneMitEntfernung(" + obereGrenze + ")", e);
            // Errors yield an immutable empty list.
            return Collections.emptyList();
        }
    }

    /**
     * Liefert alle Werte für B-V und Masse.
     */
    @Override
    public double[][] getBvUndMasse(final double obereGrenze, final boolean mitPlaneten) {
        try {
            final List<Integer> sternIds = findeSternIdsMitPlaneten();

            final long startZeit = System.currentTimeMillis();
            final QDaten daten = QDaten.daten;
            List<Tuple> ergebnisse;

            // Both branches require mass strictly between 0 and obereGrenze and B-V above -100.0.
            if (mitPlaneten) {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.bv, daten.masse)
                        .from(daten)
                        .where(daten.id.in(sternIds)
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                                .and(daten.masse.lt(obereGrenze)
                                        .and(daten.masse.gt(0.0)))
                                .and(daten.bv.gt(-100.0)))
                        .fetch();
            } else {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.bv, daten.masse)
                        .from(daten)
                        .where(daten.objektid.in(idCache.getObjekttypenidsSterne())
                                .and(daten.id.notIn(sternIds))
                                .and(daten.masse.lt(obereGrenze)
                                        .and(daten.masse.gt(0.0)))
                                .and(daten.bv.gt(-100.0)))
                        .fetch();
            }
            logger.debug("query masse und b-v benötigte " + (System.currentTimeMillis() - startZeit)
                    + " ms; sterneMitPlaneten? " + mitPlaneten);

            // Slot 0 holds the B-V value and slot 1 the mass.
            final double[][] werte = new double[ergebnisse.size()][2];
            int index = 0;
            for (final Tuple tuple : ergebnisse) {
                werte[index][0] = tuple.get(daten.bv);
                werte[index++][1] = tuple.get(daten.masse);
            }
            return werte;
        } catch (final RuntimeException e) {
            logger.error("getMasseUndBV(" + obereGrenze + "," + mitPlaneten + ")", e);
            return new double[0][0];
        }
    }

    /**
     * Liefert Entfernung und absolute Helligkeit aller Objekte des gegebenen Objekttyps.
     */
    @Override
    public double[][] getEntfernungUndHelligkeit(final String spektraltypName, final double obereGrenze) {
        try {
            final QDaten daten = QDaten.daten;
            final QObjekttypen objekttypen = QObjekttypen.objekttypen;

            // spektraltypName is matched against objekttypen.typ, the object-type name, and a
            // scalar subquery turns it into a type id. Rows also need 0 < entfernung < obereGrenze
            // and ah > -100.0; no star-type set is applied.
            final List<Tuple> ergebnisse = datenbankverbinder.getQueryFactory()
                    .select(daten.entfernung, daten.ah)
                    .from(daten)
                    // Folgende Spalten sind FKs und werden nicht gejoined:
                    .where(daten.objektid.eq(
                            SQLExpressions.select(objekttypen.id)
                                    .from(objekttypen)
                                    .where(objekttypen.typ.eq(spektraltypName)))
                            .and(daten.entfernung.lt(obereGrenze)
                                    .and(daten.entfernung.gt(0.0)))
                            .and(daten.ah.gt(-100.0)))
                    .fetch();
            // Slot 0 holds the distance and slot 1 the absolute magnitude.
            final double[][] werte = new double[ergebnisse.size()][2];
            int index = 0;
            for (final Tuple tuple : ergebnisse) {
                werte[index][0] = tuple.get(daten.entfernung);
                werte[index++][1] = tuple.get(daten.ah);
            }
            return werte;
        } catch (final RuntimeException e) {
            logger.error("getEntfernungUndHelligkeit(" + spektraltypName + "," + obereGrenze + ")",
                    e);
            return new double[0][0];
        }
    }

    /**
     * Liefert Temperatur und absolute Helligkeit aller Sterne mit diesem Spektraltyp.
     */
    @Override
    public double[][] getTemperaturUndHelligkeit2(final String spektraltypName) {
        try {
            final QDaten daten = QDaten.daten;
            final QSpektraltyp spektraltyp = QSpektraltyp.spektraltyp;
            final QKategorie kategorie = QKategorie.kategorie;

            // Rows need a positive temperature, absolute magnitude above -100.0, a star type, and
            // a primary spectral class equal to the id resolved by name within the stars category.
            final List<Tuple> ergebnisse = datenbankverbinder.getQueryFactory()
                    .select(daten.temperatur, daten.ah)
                    .from(daten)
                    // Folgende Spalten sind FKs und werden nicht gejoined:
                    .where(daten.temperatur.gt(0.0)
                            .and(daten.ah.gt(-100.0))
                            .and(daten.spektralklasse.eq(
                                    SQLExpressions.select(spektraltyp.id)
                                            .from(spektraltyp)
                                            .where(spektraltyp.typ.eq(spektraltypName)
                                                    .and(spektraltyp.kid.eq(
                                                            SQLExpressions.select(kategorie.id)
                                                                    .from(kategorie)
                                                                    .where(kategorie.name.eq(
                                                                            ObjektKategorie.STERNE.getKategorienName())))))))
                            .and(daten.objektid.in(idCache.getObjekttypenidsSterne())))
                    .fetch();
            // Slot 0 holds the temperature and slot 1 the absolute magnitude.
            final double[][] werte = new double[ergebnisse.size()][2];
            int index = 0;
            for (final Tuple tuple : ergebnisse) {
                werte[index][0] = tuple.get(daten.temperatur);
                werte[index++][1] = tuple.get(daten.ah);
            }
            return werte;
        } catch (final RuntimeException e) {
            logger.error("getTemperaturUndHelligkeit2(" + spektraltypName + ")", e);
            return new double[0][0];
        }
    }

    /**
     * Gibt die Anzahl der Sterne mit diesem Spektraltyp zurück.
     */
    @Override
    public int getAnzahlSterneMitSpektraltyp(final String spektraltypName) {
        try {
            final QDaten daten = QDaten.daten;
            final QSpektraltyp spektraltyp = QSpektraltyp.spektraltyp;
            final QKategorie kategorie = QKategorie.kategorie;

            // No distance or object-type filter: every daten row whose primary spectral class
            // resolves to this stars-category type is counted.
            return (int)datenbankverbinder.getQueryFactory()
                    .select(daten.count())
                    .from(daten)
                    .where(daten.spektralklasse.eq(
                            SQLExpressions.select(spektraltyp.id)
                                    .from(spektraltyp)
                                    .where(spektraltyp.typ.eq(spektraltypName)
                                            .and(spektraltyp.kid.eq(
                                                    SQLExpressions.select(kategorie.id)
                                                            .from(kategorie)
                                                            .where(kategorie.name.eq(
                                                                    ObjektKategorie.STERNE.getKategorienName())))))))
                    .fetchCount();
        } catch (final RuntimeException e) {
            logger.error("getAnzahlSpektraltypen(" + spektraltypName + ")", e);
            return 0;
        }
    }

    /**
     * Ermittelt für den gegebenen Sterntyp die Anzahl der Sterne mit diesem Typ.
     */
    @Override
    public int getAnzahlSterntypen(final String sterntypName) {
        try {
            final QDaten daten = QDaten.daten;
            final QObjekttypen objekttypen = QObjekttypen.objekttypen;
            final QKategorie kategorie = QKategorie.kategorie;

            // Resolves the type id by name within the stars category through nested subqueries and
            // counts all rows of that type, at any distance.
            return (int)datenbankverbinder.getQueryFactory()
                    .select(daten.count())
                    .from(daten)
                    .where(daten.objektid.eq(
                            SQLExpressions.select(objekttypen.id)
                                    .from(objekttypen)
                                    .where(objekttypen.typ.eq(sterntypName)
                                            .and(objekttypen.kategorieid.eq(
                                                    SQLExpressions.select(kategorie.id)
                                                            .from(kategorie)
                                                            .where(kategorie.name.eq(
                                                                    ObjektKategorie.STERNE.getKategorienName())))))))
                    .fetchCount();
        } catch (final RuntimeException e) {
            logger.error("getAnzahlSterntypen(" + sterntypName + ")", e);
            return 0;
        }
    }

    /**
     * Ermittelt für den gegebenen Sterntyp die Anzahl der Sterne mit diesem Typ in einem Abstand
     * von maximal 34 Lichtjahren.
     */
    @Override
    public int getAnzahlSterntypenIn34Ly(final String sterntypName) {
        try {
            final QDaten daten = QDaten.daten;
            final QObjekttypen objekttypen = QObjekttypen.objekttypen;
            final QKategorie kategorie = QKategorie.kategorie;

            // Same lookup as getAnzahlSterntypen, restricted to distances from 1.0 to 34.0
            // inclusive.
            return (int)datenbankverbinder.getQueryFactory()
                    .select(daten.count())
                    .from(daten)
                    .where(daten.objektid.eq(
                            SQLExpressions.select(objekttypen.id)
                                    .from(objekttypen)
                                    .where(objekttypen.typ.eq(sterntypName)
                                            .and(objekttypen.kategorieid.eq(
                                                    SQLExpressions.select(kategorie.id)
                                                            .from(kategorie)
                                                            .where(kategorie.name.eq(
                                                                    ObjektKategorie.STERNE.getKategorienName()))))))
                            .and(daten.entfernung.between(1.0, 34.0)))
                    .fetchCount();
        } catch (final RuntimeException e) {
            logger.error("getAnzahlSterntypenIn34Ly(" + sterntypName + ")", e);
            return 0;
        }
    }

    /**
     * Ermittelt für den gegebenen Leuchtkrafttyp die Anzahl der Objekte mit dieser Leuchtkraftklasse.
     */
    @Override
    public int getAnzahlLeuchtkraftklasse(final String leuchtkraftTyp) {
        try {
            final QDaten daten = QDaten.daten;
            final QLumin lumin = QLumin.lumin;

            // Counts every daten row with this luminosity class, not only stars. The class id
            // comes from a scalar subquery on lumin.typ.
            return (int)datenbankverbinder.getQueryFactory()
                    .select(daten.count())
                    .from(daten)
                    .where(daten.lumin.eq(
                            SQLExpressions.select(lumin.id)
                                    .from(lumin)
                                    .where(lumin.typ.eq(leuchtkraftTyp))))
                    .fetchCount();
        } catch (final RuntimeException e) {
            logger.error("getAnzahlLeuchtkraftklassen(" + leuchtkraftTyp + ")", e);
            return 0;
        }
    }

    /**
     * Alle Sterne und wie viel Planeten bekannt sind.
     */
    @Override
    public List<String> getAnzahlPlanetenProMetallizitaet(final boolean mitPlaneten) {
        try {
            final QDaten daten = QDaten.daten;
            final QDaten planeten = new QDaten("planeten");
            BooleanExpression bedingung;
            // The flag selects a metallicity range rather than planet hosts. true keeps
            // metallicity >= 0.0, and false keeps values in the open interval from -100.0 to 0.0.
            // Example: -0.2 falls into the false range, and 0.0 into the true range.
            if (mitPlaneten) {
                bedingung = daten.metallizitaet.goe(0.0);
            } else {
                bedingung = daten.metallizitaet.gt(-100.0).and(daten.metallizitaet.lt(0.0));
            }

            // Left join with the planet conditions in the ON clause, so each qualifying star keeps
            // a row. Stars without confirmed planets get a count of 0, because count skips the
            // NULL planet ids. Grouping by id and metallicity gives one row per star, and the Sun
            // is excluded.
            final List<Tuple> ergebnisse = datenbankverbinder.getQueryFactory()
                    .select(daten.id, daten.metallizitaet, planeten.id.count().as("planetCount"))
                    .from(daten)
                    .leftJoin(planeten).on(daten.id.eq(planeten.zugehoerigkeit)
                            .and(planeten.objektid.in(idCache.getObjekttypenidsPlaneten()))
                            .and(planeten.entdeckungbestaetigt.isTrue()))
                    .where(bedingung.and(daten.id.ne(idCache.getDatenIdSonne()))
                            .and(daten.objektid.in(idCache.getObjekttypenidsSterne())))
                    .groupBy(daten.id, daten.metallizitaet)
                    .fetch();

            final List<String> werte = new ArrayList<>();
            for (final Tuple tuple : ergebnisse) {
                // Reads the aggregate back by its alias planetCount; a path with the same name and
                // type addresses that column.
                final Long anzahl = tuple.get(Expressions.numberPath(Long.class, "planetCount"));
                // Stars with zero planets are dropped here, so the list holds only planet hosts.
                // Each entry reads metallicity;;count, e.g. 0.1;;3 for a host with metallicity 0.1
                // and three planets.
                if (anzahl != null && anzahl > 0) {
                    werte.add(tuple.get(daten.metallizitaet) + ";;" + anzahl);
                }
            }
            return werte;
        } catch (SQLException | RuntimeException e) {
            logger.error("getAnzahlPlanetenProMetallizitaet(" + mitPlaneten + ")", e);
            // Errors yield a new empty list that the caller may modify.
            return new ArrayList<>();
        }
    }

    /**
     * Anzahl der Sterne (bzw. Braunen Zwerge) mit gesuchtem Spektraltyp und Planeten.
     */
    @Override
    public int getAnzahlSpektraltypenMitPlaneten(final String spektraltypName,
                                                 final boolean mitPlaneten) {
        try {
            // Hosts of confirmed planets of any type; each branch then keeps only hosts of its own
            // object type.
            final List<Integer> sternIds = findeSternUndBrZwergeIdsMitPlaneten();
            final QDaten daten = QDaten.daten;
            final QSpektraltyp spektraltyp = QSpektraltyp.spektraltyp;
            final QKategorie kategorie = QKategorie.kategorie;
            // true counts planet-hosting stars and false counts planet-hosting brown dwarfs. The
            // spectral type is resolved inside the category that matches this choice.
            if (mitPlaneten) {
                // Sterne werden zusätzlich über die Temperaturspanne des Spektraltyps zugeordnet;
                // die Sonne wird nicht mitgezählt.
                final Pair<Double, Double> temperatureForSptyp = SptypTemperaturUtil.getTemperatureForSptyp(spektraltypName);
                // A star counts if its primary spectral class is the named type or its temperature
                // lies in the inclusive range for that type. The or() is applied to the eq()
                // before and(), so the range alternative still needs the host, star-type and
                // non-Sun conditions.
                return (int)datenbankverbinder.getQueryFactory()
                        .select(daten.id.count())
                        .from(daten)
                        .where(daten.id.in(sternIds)
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                                .and(daten.id.ne(idCache.getDatenIdSonne()))
                                .and(daten.spektralklasse.eq(
                                        SQLExpressions.select(spektraltyp.id)
                                                .from(spektraltyp)
                                                .where(spektraltyp.typ.eq(spektraltypName)
                                                        .and(spektraltyp.kid.eq(
                                                                SQLExpressions.select(kategorie.id)
                                                                        .from(kategorie)
                                                                        .where(kategorie.name.eq(
                                                                                ObjektKategorie.STERNE.getKategorienName()))))))
                                        .or(daten.temperatur.between(temperatureForSptyp.left(), temperatureForSptyp.right())))
                        )
                        .fetchCount();
            } else {
                // Brown dwarfs are matched only by spectral class, resolved in the brown-dwarf
                // category; no temperature range and no Sun filter apply.
                return (int)datenbankverbinder.getQueryFactory()
                        .select(daten.id.count())
                        .from(daten)
                        .where(daten.id.in(sternIds)
                                .and(daten.objektid.in(idCache.getObjekttypenidsBraunezwerge()))
                                .and(daten.spektralklasse.eq(
                                        SQLExpressions.select(spektraltyp.id)
                                                .from(spektraltyp)
                                                .where(spektraltyp.typ.eq(spektraltypName)
                                                        .and(spektraltyp.kid.eq(
                                                                SQLExpressions.select(kategorie.id)
                                                                        .from(kategorie)
                                                                        .where(kategorie.name.eq(
                                                                                ObjektKategorie.BR_ZWERGE.getKategorienName()))))))))
                        .fetchCount();
            }
        } catch (final RuntimeException | SQLException e) {
            // Errors give 0.
            logger.error("getAnzahlSpektraltypenMitPlaneten(" + spektraltypName + ")", e);
            return 0;
        }
    }

    /**
     * Ermittelt für einen gegebenen Sterntyp dessen Höchstalter.
     * @param spektraltypName Sterntyp, für welchen das Alter bestimmt werden soll
     */
    @Override
    public double getHoehstAlter(final String spektraltypName) {
        try {
            final QDaten daten = QDaten.daten;
            final QObjekttypen objekttypen = QObjekttypen.objekttypen;
            final QKategorie kategorie = QKategorie.kategorie;
            final QObjektalter objektalter = QObjektalter.objektalter;

            // Takes the largest age over all objektalter rows whose data row has the named type in
            // the stars category. Although written as a left join, the where condition on
            // daten.objektid drops age rows without a matching data row, because a comparison with
            // NULL is not true.
            final Double hoechstesAlter = datenbankverbinder.getQueryFactory()
                    .select(objektalter.alter.max())
                    .from(objektalter)
                    .leftJoin(daten).on(objektalter.datenid.eq(daten.id))
                    .where(daten.objektid.eq(
                            SQLExpressions.select(objekttypen.id)
                                    .from(objekttypen)
                                    .where(objekttypen.typ.eq(spektraltypName)
                                            .and(objekttypen.kategorieid.eq(
                                                    SQLExpressions.select(kategorie.id)
                                                            .from(kategorie)
                                                            .where(kategorie.name.eq(
                                                                    ObjektKategorie.STERNE.getKategorienName())))))))
                    .fetchOne();
            // max() over no rows is NULL, which arrives as null and is returned as 0.
            return hoechstesAlter == null ? 0 : hoechstesAlter;
        } catch (final RuntimeException e) {
            logger.error("getHoehstAlter(" + spektraltypName + ")", e);
            return 0;
        }
    }

    /**
     * Radialgeschwindigkeit und Metallizität aller Sterne mit Radialgeschwindigkeit ungleich 0.
     */
    @Override
    public double[][] getRadialUndMetal(final boolean mitPlaneten) {
        try {

            // Fetched for both branches, since the flag only switches between in() and notIn() on
            // these ids.
            final List<Integer> sternIds = findeSternIdsMitPlaneten();
            final QDaten daten = QDaten.daten;
            List<Tuple> ergebnisse;
            // Both branches keep star-type rows with metallicity above -100.0 and a non-zero
            // radial velocity. Only the branch with planets excludes the Sun by id.
            if (mitPlaneten) {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.geschwindigkeit, daten.metallizitaet)
                        .from(daten)
                        .where(daten.id.in(sternIds)
                                .and(daten.id.ne(idCache.getDatenIdSonne()))
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                                .and(daten.metallizitaet.gt(-100.0))
                                .and(daten.geschwindigkeit.ne(0.0)))
                        .fetch();
            } else {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.geschwindigkeit, daten.metallizitaet)
                        .from(daten)
                        .where(daten.metallizitaet.gt(-100.0)
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                                .and(daten.id.notIn(sternIds))
                                .and(daten.geschwindigkeit.ne(0.0)))
                        .fetch();
            }
            // Slot 0 holds the radial velocity and slot 1 the metallicity.
            final double[][] werte = new double[ergebnisse.size()][2];
            int index = 0;
            for (final Tuple tuple : ergebnisse) {
                werte[index][0] = tuple.get(daten.geschwindigkeit);
                werte[index++][1] = tuple.get(daten.metallizitaet);
            }
            return werte;
        } catch (SQLException | RuntimeException e) {
            logger.error("getRadialUndMetal(" + mitPlaneten + ")", e);
            return new double[0][0];
        }
    }

    /**
     * Entfernung und Radialgeschwindigkeit für Sterne.
     */
    @Override
    public double[][] getEntfernungUndRadialgeschwindigkeit(final double obereGrenze, final boolean mitPlaneten) {
        try {
            final List<Integer> sternIds = findeSternIdsMitPlaneten();
            final QDaten daten = QDaten.daten;
            List<Tuple> ergebnisse;
            // The timer starts after the host-id lookup, so the debug log covers only the pair
            // query.
            final long startZeit = System.currentTimeMillis();
            // Both branches require distance strictly between 0 and obereGrenze and a velocity
            // other than 0.0; negative velocities are kept.
            if (mitPlaneten) {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.entfernung, daten.geschwindigkeit)
                        .from(daten)
                        .where(daten.id.in(sternIds)
                                .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                                .and(daten.entfernung.lt(obereGrenze)
                                        .and(daten.entfernung.gt(0.0)))
                                .and(daten.geschwindigkeit.ne(0.0)))
                        .fetch();
            } else {
                ergebnisse = datenbankverbinder.getQueryFactory()
                        .select(daten.entfernung, daten.geschwindigkeit)
                        .from(daten)
                        .where(daten.objektid.in(idCache.getObjekttypenidsSterne())
                                .and(daten.id.notIn(sternIds))
                                .and(daten.geschwindigkeit.ne(0.0))
                                .and(daten.entfernung.lt(obereGrenze)
                                        .and(daten.entfernung.gt(0.0))))
                        .fetch();
            }
            logger.debug("query entfernung und radialgeschwindigkeit benötigte "
                    + (System.currentTimeMillis() - startZeit) + " ms; sterneMitPlaneten? " + mitPlaneten);

            // Slot 0 holds the distance and slot 1 the radial velocity.
            final double[][] werte = new double[ergebnisse.size()][2];
            int index = 0;
            for (final Tuple tuple : ergebnisse) {
                werte[index][0] = tuple.get(daten.entfernung);
                werte[index++][1] = tuple.get(daten.geschwindigkeit);
            }
            return werte;
        } catch (final RuntimeException e) {
            logger.error("getRadialUndEntfernung(" + obereGrenze + "," + mitPlaneten + ")", e);
            return new double[0][0];
        }
    }

    /**
     * Prüft, ob zu dem übergebenen Stern bekannte Planeten existieren.
     */
    @Override
    public boolean hasSternPlaneten(final int zugehoerigkeitId) {
        try {
            final QDaten daten = QDaten.daten;
            // Counts confirmed planet rows whose zugehoerigkeit is the given id, and any count
            // above zero means true. Unlike findeSternIdsMitPlaneten, the host's type is not
            // checked.
            return datenbankverbinder.getQueryFactory()
                    .select(daten.count())
                    .from(daten)
                    .where(daten.zugehoerigkeit.eq(zugehoerigkeitId)
                            .and(daten.objektid.in(idCache.getObjekttypenidsPlaneten()))
                            .and(daten.entdeckungbestaetigt.isTrue()))
                    .fetchCount() > 0;
        } catch (final RuntimeException e) {
            // Errors are logged and reported as false.
            logger.error("hasSternPlaneten(" + zugehoerigkeitId + ")", e);
            return false;
        }
    }

    /**
     * Ermittelt die Anzahl der Sterne innerhalb des übergebenen Scheinbaren Helligkeitsbereichs.
     */
    @Override
    public long getNumberOfStarsPerBrightness(final double untereGrenze, final double obereGrenze) {
        // No try block: database errors propagate to the caller.
        final QDaten daten = QDaten.daten;

        // Half-open interval: sh >= untereGrenze and sh < obereGrenze, so adjacent intervals such
        // as 3.0 to 4.0 and 4.0 to 5.0 never count a star twice. A star with sh exactly 4.0 falls
        // into the second interval.
        return datenbankverbinder.getQueryFactory()
                .select(daten.count())
                .from(daten)
                .where(daten.sh.goe(untereGrenze)
                        .and(daten.sh.lt(obereGrenze))
                        .and(daten.objektid.in(idCache.getObjekttypenidsSterne())))
                .fetchCount();
    }

    /**
     * Ermittelt alle Sterne mit Spektraltyp unbekannt und gibt deren Temperaturbezogene Abschätzung des Spektraltyps
     * zurück.
     */
    @Override
    public Map<String, Integer> getUnbekannteSpektraltypenNachTemperatur(final double obereGrenze) {
        // No try block around the query: a database failure propagates, and only per-temperature
        // classification errors are caught below.
        final QDaten daten = QDaten.daten;
        final QSpektraltyp spektraltyp = QSpektraltyp.spektraltyp;

        // Collects temperatures of star-type rows whose primary spectral type is named unbekannt,
        // with distance from 1.0 to obereGrenze inclusive and a positive temperature. The inner
        // join drops rows without a spectral type.
        final List<Double> temperaturen = datenbankverbinder.getQueryFactory()
                .select(daten.temperatur)
                .from(daten)
                .join(spektraltyp).on(daten.spektralklasse.eq(spektraltyp.id))
                .where(spektraltyp.typ.eq("unbekannt")
                        .and(daten.objektid.in(idCache.getObjekttypenidsSterne()))
                        .and(daten.entfernung.between(1.0, obereGrenze))
                        .and(daten.temperatur.gt(0.0)))
                .fetch();

        // Seeded with zero for the eight classes, so each appears in the result even when no star
        // falls into it. A HashMap gives no defined key order.
        final Map<String, Integer> map = new HashMap<>();
        map.put("O", 0);
        map.put("B", 0);
        map.put("A", 0);
        map.put("F", 0);
        map.put("G", 0);
        map.put("K", 0);
        map.put("M", 0);
        map.put("L", 0);
        // Each temperature is mapped to a class letter and counted, and a letter outside the
        // seeded set gets a new entry through erhoeheZaehler. Example: temperatures mapped to G, G
        // and K leave G at 2 and K at 1.
        for (final Double temperatur : temperaturen) {
            try {
                erhoeheZaehler(map, SptypTemperaturUtil.getSptypForTemperature(temperatur));
            } catch (IllegalArgumentException e) {
                // Temperatures the mapping rejects with IllegalArgumentException are logged as a
                // warning and skipped, so one value out of range does not abort the whole count.
                logger.warn("Stern mit Temperatur " + temperatur + " außerhalb der Erwartung!", e);
            }
        }
        return map;
    }

    /**
     * Increments the counter for schluessel in place, starting at 1 when the key is absent or maps
     * to null.
     */
    private void erhoeheZaehler(final Map<String, Integer> map, final String schluessel) {
        if (map.get(schluessel) == null) {
            map.put(schluessel, 1);
        } else {
            map.put(schluessel, map.get(schluessel) + 1);
        }
    }

    /**
     * Liefert Temperatur und Durchmesser für alle enthaltenen EBs (nur Systeme, in denen Temperatur und Durchmesser
     * bekannt sind)
     */
    @Override
    public List<ErgebnisXYDto> getTemperaturAndRadiusForEbs() {
        // No try block: query failures reach the caller.
        final QDaten daten = QDaten.daten;
        final QObjekttypen objekttypen = QObjekttypen.objekttypen;

        // Resolves the eclipsing-binary type id by name in a scalar subquery and keeps rows with
        // both a positive temperature and a positive diameter.
        final List<Tuple> ergebnisse = datenbankverbinder.getQueryFactory()
                .select(daten.temperatur, daten.durchmesser)
                .from(daten)
                .where(daten.objektid.eq(
                        SQLExpressions.select(objekttypen.id)
                                .from(objekttypen)
                                .where(objekttypen.typ.eq(StarObjectType.ECLIPSING_BINARY.getTypeName())))
                        .and(daten.temperatur.gt(0.0))
                        .and(daten.durchmesser.gt(0.0))
                )
                .fetch();

        final List<ErgebnisXYDto> werte = new ArrayList<>();
        for (final Tuple tuple : ergebnisse) {
            // Each DTO receives the temperature first and the diameter second, in the order the
            // rows arrive.
            werte.add(new ErgebnisXYDto(tuple.get(daten.temperatur), tuple.get(daten.durchmesser)));
        }
        return werte;
    }
}
