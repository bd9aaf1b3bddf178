/*
 * Reads exoplanet systems from the database with Querydsl queries on the Daten and Namen tables,
 * counting only planets with a positive distance and a confirmed discovery. getExoplanetensysteme
 * matches planet names against their star's names to count planets per system. getExoplanetsByName
 * counts planets per star name that matches a search string. findPlanetsByStarName groups the
 * planets of one named star with all of their names. Planet and star type ids come from the
 * injected id cache or database service.
 */
package de.elrovan.simulationen.exoplanetensystem.real;

import com.google.inject.Inject;
import com.querydsl.core.Tuple;
import com.querydsl.sql.SQLExpressions;
import com.querydsl.sql.SQLQuery;

import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.querydsl5.Daten;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ExoplanetensystemeRepository implements IExoplanetensystemeRepository {

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
    private final IDatenbankService datenbankService;
    private final IDatenbankverbinder datenbankverbinder;
    private final IIdCacheDAO idCacheDao;

    @Inject
    public ExoplanetensystemeRepository(final IDatenbankService datenbankService, final IDatenbankverbinder datenbankverbinder,
            final IIdCacheDAO idCacheDao) {
        this.datenbankService = datenbankService;
        this.datenbankverbinder = datenbankverbinder;
        this.idCacheDao = idCacheDao;
    }

    @Override
    public Map<String, Integer> getExoplanetensysteme() throws SQLException {

        QDaten q1 = QDaten.daten;
        QNamen q2 = QNamen.namen1;

        // One row per planet and name, with a null name when the planet has none, so the same
        // planet id can appear several times.
        List<Tuple> resultWrapper = datenbankverbinder.getQueryFactory()//
                .select(q1.id, q1.zugehoerigkeit, q1.entfernung, q2.namen)//
                .from(q1)//
                .leftJoin(q2).on(q1.id.eq(q2.datenid))//
                .where(q1.objektid.in(idCacheDao.getObjekttypenidsPlaneten())
                        .and(q1.entfernung.gt(0.0))
                        .and(q1.entdeckungbestaetigt.isTrue()))
                .fetch();

        // A second alias of Daten lets the query join stars to the planets that belong to them.
        QDaten q3 = new QDaten("self");

        // Returns the names of each star that has at least one planet with a positive distance and
        // a confirmed discovery. A star repeats once per such planet and name, so its name list
        // may hold duplicates, which the contains check below tolerates.
        List<Tuple> resultStars = datenbankverbinder.getQueryFactory()//
                .select(q1.id, q2.namen)//
                .from(q1)//
                .rightJoin(q3).on(q1.id.eq(q3.zugehoerigkeit))//
                .leftJoin(q2).on(q1.id.eq(q2.datenid))//
                .where(q1.objektid.in(idCacheDao.getObjekttypenidsSterne())//
                        .and(q3.entfernung.gt(0.0))//
                        .and(q3.entdeckungbestaetigt.isTrue()))
                .fetch();

        // Namen
        Map<Integer, List<String>> namenMap = new HashMap<>();
        for (Tuple t : resultStars) {
            final Integer id = t.get(q1.id);
            final String namen = t.get(q2.namen);

            List<String> namenTemp = namenMap.get(id);
            if (namenTemp == null) {
                namenTemp = new ArrayList<>();
                namenMap.put(id, namenTemp);
            }
            namenTemp.add(namen);
        }

        // The TreeMap keeps systems sorted by name; planetenSchondrin holds planet ids already
        // counted, so a planet listed under several names adds 1 only once.
        Map<String, Integer> result = new TreeMap<>();
        List<Integer> planetenSchondrin = new ArrayList<>();
        for (Tuple row : resultWrapper) {

            final Integer id = row.get(q1.id);
            final Double entfernung = row.get(q1.entfernung);

            // überspringe bereits gezählte Planeten und Datensätze ohne Entfernung
            if (planetenSchondrin.contains(id)
                    || entfernung == null
                    || entfernung <= 0.0) {
                continue;
            }

            final String namen = row.get(q2.namen);
            // Planets without any name cannot be matched to a system and are skipped.
            if (namen == null) {
                continue;
            }

            final Integer zuger = row.get(q1.zugehoerigkeit);
            // Wähle den Menschnamen, so dass bei mehreren Planetensystemen mit gleichem Grundnamen, die Planeten
            // korrekt gezählt werden
            String menschenName = namen.substring(0, namen.length() - 2).trim();

            // hole den Menschnamen des Sterns
            List<String> menschenNamenZuger = namenMap.get(zuger);
            // Dropping the last two characters turns "Kepler-11 b" into "Kepler-11". The planet
            // counts only if its star carries exactly that name: star names [Kepler-11] with
            // planets b and c give {Kepler-11=2}. A planet whose first name fails to match is not
            // marked and can still count through another name row.
            if (menschenNamenZuger != null && menschenNamenZuger.contains(menschenName)) {
                planetenSchondrin.add(id);

                Integer counter = result.get(menschenName);
                if (counter == null) {
                    result.put(menschenName, 1);
                } else {
                    result.put(menschenName, counter + 1);
                }
            }
        }

        return result;
    }

    /**
     * Counts planets per star name that contains searchName, ignoring case. Names are joined
     * through zugehoerigkeit, so they belong to the planet's parent object, not to the planet. The
     * search string sits between % signs, so % or _ in it act as wildcards, and a null becomes the
     * text null.
     */
    @Override
    public Map<String, Integer> getExoplanetsByName(final String searchName) throws SQLException {
        QNamen namen = QNamen.namen1;
        QDaten daten = QDaten.daten;

        // Planet type ids come from the database service here, not from the id cache used by
        // getExoplanetensysteme.
        final List<Integer> planetenIds = datenbankService.getObjekttypenidsPlaneten();

        List<Tuple> row = datenbankverbinder.getQueryFactory()//
                .select(daten.id, daten.zugehoerigkeit, namen.namen)//
                .from(daten)//
                .leftJoin(namen).on(daten.zugehoerigkeit.eq(namen.datenid))//
                .where(daten.objektid.in(planetenIds)
                        .and(daten.entfernung.gt(0.0))
                        .and(daten.entdeckungbestaetigt.isTrue())
                        .and(namen.namen.likeIgnoreCase("%" + searchName + "%")))
                .fetch();

        // Each row adds 1 to its name, so every matching name of a star maps to the number of that
        // star's planets, for example 3 for three planets.
        Map<String, Integer> result = new HashMap<>();
        for (Tuple tuple : row) {
            final String name = tuple.get(namen.namen);
            Integer counter = result.get(name);
            if (counter == null) {
                // Stern
                result.put(name, 1);
            } else {
                result.put(name, counter + 1);
            }
        }

        return result;
    }

    /**
     * Returns the planets whose parent is the object called name, each mapped to all of its names.
     * Any RuntimeException from the query is logged and turns into an empty map instead of
     * propagating.
     */
    @Override
    public Map<Daten, List<String>> findPlanetsByStarName(final String name) {
        try {
            QDaten q1 = QDaten.daten;
            QNamen q2 = QNamen.namen1;

            // @formatter:off
            SQLQuery<Tuple> sqlQuery = datenbankverbinder.getQueryFactory()
                    .select(q1, q2.namen)
                    .from(q1)
                    .innerJoin(q2).on(q2.datenid.eq(q1.id))
                    .where(q1.zugehoerigkeit.eq(
                            SQLExpressions.select(q2.datenid).from(q2).where(q2.namen.eq(name)))
                                    .and(q1.entfernung.gt(0.0))
                                    .and(q1.entdeckungbestaetigt.isTrue()))
                .orderBy(q2.namen.asc());
            // @formatter:on

            List<Tuple> resultWrapper = sqlQuery.fetch();
            // The LinkedHashMap keeps planets in the order in which their first name appears in
            // the name-sorted result.
            Map<Daten, List<String>> planetenProStern = new LinkedHashMap<>();
            for (Tuple t : resultWrapper) {
                Daten daten = t.get(q1);
                // Planeten mit mehreren Namen in Gruppen zusammenfassen
                for (Daten obj : planetenProStern.keySet()) {
                    // Rows are grouped by id rather than by the Daten object, and the first
                    // instance is reused as the key, so each planet gets one entry holding all of
                    // its names.
                    if (obj.getId().intValue() == daten.getId().intValue()) {
                        daten = obj;
                        break;
                    }
                }
                List<String> namen = planetenProStern.get(daten);
                if (namen == null) {
                    namen = new ArrayList<>();
                    planetenProStern.put(daten, namen);
                }
                namen.add(t.get(q2.namen));
            }

            return planetenProStern;
        } catch (RuntimeException e) {
            this.logger.error("findPlanetsByStarName(" + name + ")", e);
            return Collections.emptyMap();
        }
    }

}
