/*
 * Finds star rows in the data table in two ways: stars that no confirmed planet row points to, and
 * stars that some confirmed planet row points to through its zugehoerigkeit column, filtered by
 * the ending of the discovery date. Each method first fetches only the matching ids with a
 * QueryDSL query. It then loads the full objects through the repository. The id sets for planet
 * and star object types come from the id cache. An SQLException is logged and turned into an empty
 * list.
 */
package de.elrovan.neuronalnet.core;

import com.google.inject.Inject;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.neuronalnet.api.IExoplanetPredictionDbService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class ExoplanetPredictionDbService implements IExoplanetPredictionDbService {

    private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(ExoplanetPredictionDbService.class);

    private final IDatenbankverbinder datenbankverbinder;
    /**
     * Shared QueryDSL path for the data table, used both as the outer table and inside the
     * subqueries.
     */
    private final QDaten qDaten = QDaten.daten;
    private final IIdCacheDAO idCacheDao;
    private final IElrovanObjektRepository elrovanObjektRepository;


    /**
     * Guice supplies all three collaborators. None are checked for null here.
     */
    @Inject
    public ExoplanetPredictionDbService(final IDatenbankverbinder datenbankverbinder, final IIdCacheDAO idCacheDao,
                                        final IElrovanObjektRepository elrovanObjektRepository) {
        this.datenbankverbinder = datenbankverbinder;
        this.idCacheDao = idCacheDao;
        this.elrovanObjektRepository = elrovanObjektRepository;
    }

    @Override
    public List<IElrovanObjekt> listStarsWithoutPlanets(final int limit) {
        try {

            // A star qualifies when its id is not among the distinct zugehoerigkeit values of
            // confirmed planet rows and every column passes its range filter. Rows come back
            // nearest first, at most limit of them.
            final long startQuery = System.currentTimeMillis();

            // zuerst ids laden, danach die Objekte nachladen
            final List<Integer> ids = datenbankverbinder.getQueryFactory()
                    .select(qDaten.id)
                    .from(qDaten)
                    .where(qDaten.metallizitaet.gt(-100.0)
                            .and(qDaten.id.notIn(
                                    SQLExpressions.selectDistinct(qDaten.zugehoerigkeit)
                                            .from(qDaten)
                                            .where(qDaten.objektid.in(idCacheDao.getObjekttypenidsPlaneten())
                                                    .and(qDaten.entdeckungbestaetigt.isTrue())
                                            )))
                            .and(qDaten.objektid.in(idCacheDao.getObjekttypenidsSterne()))
                            .and(qDaten.masse.gt(0.0))
                            .and(qDaten.sh.gt(-100.0))
                            .and(qDaten.entfernung.gt(0.0))
                            .and(qDaten.ra.gt(0.0))
                            .and(qDaten.decl.gt(-100.0))
                            .and(qDaten.temperatur.gt(0.0)))
                    .orderBy(qDaten.entfernung.asc())
                    .limit(limit)
                    .fetch();

            // Elapsed times are logged only at debug level, once for the id query and once for
            // loading the objects.
            LOGGER.debug("query " + (System.currentTimeMillis() - startQuery) + " ms");

            final long startNachladen = System.currentTimeMillis();

            final List<IElrovanObjekt> objekte = new ArrayList<>();
            // The repository read is skipped unless Check.isFilled accepts the id list, so an
            // empty query result yields an empty list without a second lookup.
            if (Check.isFilled(ids)) {
                objekte.addAll(elrovanObjektRepository.read(ids));
            }

            LOGGER.debug("nachladen " + (System.currentTimeMillis() - startNachladen) + " ms");

            return objekte;
        } catch (final SQLException e) {

            LOGGER.error("listStarsWithoutPlanets()", e);

            // This list is immutable, while the success path returns a mutable ArrayList, so
            // callers should not modify the result.
            return List.of();
        }
    }

    @Override
    public List<IElrovanObjekt> listStarsWithPlanets(final int suffix) {
        try {

            // Unlike the other query, this one has no limit and no temperatur or sh filter. The
            // int suffix becomes text for endsWith. For example, suffix 5 matches a date ending in
            // 2015 as well as one ending in 2005.
            final List<Integer> ids = datenbankverbinder.getQueryFactory()
                    .select(qDaten.id)
                    .from(qDaten)
                    .where(qDaten.id.in(SQLExpressions.selectDistinct(qDaten.zugehoerigkeit)
                                    .from(qDaten)
                                    .where(qDaten.objektid.in(idCacheDao.getObjekttypenidsPlaneten())
                                            .and(qDaten.entdeckungsdatum.endsWith(suffix + ""))
                                            .and(qDaten.entdeckungbestaetigt.isTrue())))
                            .and(qDaten.metallizitaet.gt(-100.0))
                            .and(qDaten.objektid.in(idCacheDao.getObjekttypenidsSterne()))
                            .and(qDaten.masse.gt(0.0))
                            .and(qDaten.entfernung.gt(0.0))
                            .and(qDaten.ra.gt(0.0))
                            .and(qDaten.decl.gt(-100.0)))
                    .orderBy(qDaten.entfernung.asc())
                    .fetch();

            final List<IElrovanObjekt> objekte = new ArrayList<>();
            if (Check.isFilled(ids)) {
                objekte.addAll(elrovanObjektRepository.read(ids));
            }

            return objekte;
        } catch (final SQLException e) {

            LOGGER.error("listStarsWithPlanets(" + suffix + ")", e);

            return List.of();
        }
    }
}
