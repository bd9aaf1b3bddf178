/*
 * Answers brown-dwarf questions by querying daten directly or by delegating to other data-access
 * objects. Most restrictions use the brown-dwarf type ids cached in IIdCacheDAO. The two
 * distance/temperature queries instead find the type id from its typ text in a subquery.
 * Discovery-method counts, discoverer aggregation and the mass/distance range query are handed to
 * IPlanetenEntdeckungsmethodeDAO, IZwischentabellenRepository and IDAOlowAllgemein respectively.
 * The membership, discoverer and mass methods log failures and fall back to false, an unchanged
 * return or an empty list; the Pair queries propagate them.
 */
package de.elrovan.simulationen.dbmodel.kategorien;

import com.google.inject.Inject;
import com.querydsl.core.Tuple;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.api.repos.IZwischentabellenRepository;
import de.elrovan.datenbankkern.api.repos.Pair;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.simulationen.dbmodel.api.ErgebnisXYDto;
import de.elrovan.simulationen.dbmodel.api.IDAOlowAllgemein;
import de.elrovan.simulationen.dbmodel.kategorien.api.EntdeckungsMethodenStatistik;
import de.elrovan.simulationen.dbmodel.kategorien.api.IBrauneZwergeDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.IPlanetenEntdeckungsmethodeDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BrauneZwergeDAO implements IBrauneZwergeDAO {

    private final ILogging logger;
    private final IPlanetenEntdeckungsmethodeDAO planetenEntdeckungsmethodenDao;
    /**
     * Shared low-level query helper; supplies the column-range query behind
     * getMasseUndBahnabstand.
     */
    private final IDAOlowAllgemein daoLowAllgemein;
    private final IIdCacheDAO idCache;
    private final IZwischentabellenRepository zwischentabellenRepository;
    private final IDatenbankverbinder datenbankverbinder;

    @Inject
    public BrauneZwergeDAO(final IIdCacheDAO idCache, final IDAOlowAllgemein daoLowAllgemein,
            final IPlanetenEntdeckungsmethodeDAO planetenEntdeckungsmethodenDao, final IZwischentabellenRepository zwischentabellenRepository,
            final IDatenbankverbinder datenbankverbinder) {
        super();
        this.idCache = idCache;
        this.daoLowAllgemein = daoLowAllgemein;
        this.planetenEntdeckungsmethodenDao = planetenEntdeckungsmethodenDao;
        this.logger = LoggingFactory.getLoggerForClass(getClass());
        this.zwischentabellenRepository = zwischentabellenRepository;
        this.datenbankverbinder = datenbankverbinder;
    }

    @Override
    public boolean isBraunerZwerg(final int id) {
        try {
            final QDaten subdaten = QDaten.daten;
            final Integer intresult = datenbankverbinder.getQueryFactory().selectOne()
                    .from(subdaten)
                    .where(subdaten.id.eq(id).and(subdaten.objektid.in(idCache.getObjekttypenidsBraunezwerge()))).fetchFirst();
            return intresult != null;
        } catch (final RuntimeException e) {
            logger.error("isBraunerZwerg(" + id + ")", e);
        }
        return false;
    }

    @Override
    public void getEntdeckerVonBraunenZwergen(final List<String> entdecker, final List<Integer> anzahl) {
        try {
            final QDaten subdaten = QDaten.daten;
            // Collects the daten ids of all brown dwarfs first, then hands them to the repository
            // for the discoverer counts.
            final List<Integer> objektIds = datenbankverbinder.getQueryFactory().select(subdaten.id)
                    .from(subdaten).where(subdaten.objektid.in(idCache.getObjekttypenidsBraunezwerge())).fetch();
            zwischentabellenRepository.getEntdeckerFuerObjektIds(objektIds, entdecker, anzahl);
        } catch (SQLException | RuntimeException e) {
            logger.error("Fehler in getEntdeckerVonBraunenZwergen", e);
        }
    }

    @Override
    public List<EntdeckungsMethodenStatistik> getAnzahlBrauneZwergeProEntdeckungsmethode() {
        return planetenEntdeckungsmethodenDao
                .getAnzahlObjekteProEntdeckungsmethode(idCache.getObjekttypenidsBraunezwerge());
    }

    @Override
    public List<ErgebnisXYDto> getMasseUndBahnabstand(final double maxEntfernung) {
        try {
            // Asks for (entfernung, masse) pairs of confirmed brown dwarfs with 0.001 <=
            // entfernung <= maxEntfernung and 10 <= masse <= 100. Passing false excludes objects
            // attached to the Sonne.
            return daoLowAllgemein.getDatenFuerSpalten(idCache.getObjekttypenidsBraunezwerge(), QDaten.daten.entfernung, QDaten.daten.masse, 0.001d, maxEntfernung, 10d,
                    100d, false);
        } catch (final SQLException e) {
            // Only SQLException is caught here; runtime failures from the delegate propagate.
            logger.error(e);
        }
        return Collections.emptyList();
    }

    @Override
    public List<Pair<Double, Double>> getDistanceAndTemperatureWithoutHostStar() {
        final QDaten obj = QDaten.daten;
        final QObjekttypen objekttypen = QObjekttypen.objekttypen;
        // The type id is looked up by the typ text "Brauner Zwerg ohne Stern". Each pair is the
        // dwarf's own entfernung and temperatur, both required to be positive.
        final List<Tuple> resultSet = datenbankverbinder.getQueryFactory().select(obj.entfernung, obj.temperatur)
                .from(obj).where(obj.objektid.eq(SQLExpressions.select(objekttypen.id).from(objekttypen).where(objekttypen.typ.eq("Brauner Zwerg ohne Stern"))).and(obj.entfernung.gt(0.0))
                        .and(obj.temperatur.gt(0.0))).fetch();
        final List<Pair<Double, Double>> result = new ArrayList<>();
        for (final Tuple tuple : resultSet) {
            final Pair<Double, Double> pair = Pair.of(tuple.get(obj.entfernung), tuple.get(obj.temperatur));
            result.add(pair);
        }
        return result;
    }

    @Override
    public List<Pair<Double, Double>> getDistanceAndTemperatureWithHostStar() {
        // Two aliases over daten: the brown-dwarf row and its host star row, linked by the dwarf's
        // zugehoerigkeit.
        final QDaten brauneZwerge = new QDaten("br_zwerg");
        final QDaten stern = new QDaten("stern");
        final QObjekttypen objekttypen = QObjekttypen.objekttypen;
        // Pairs the host star's entfernung with the dwarf's temperatur, because the distance is
        // taken from the star row. The inner join drops dwarfs whose host row is missing.
        final List<Tuple> resultSet = datenbankverbinder.getQueryFactory().select(stern.entfernung, brauneZwerge.temperatur)
                .from(brauneZwerge).innerJoin(stern).on(brauneZwerge.zugehoerigkeit.eq(stern.id))
                .where(brauneZwerge.objektid.eq(SQLExpressions.select(objekttypen.id).from(objekttypen).where(objekttypen.typ.eq("Brauner Zwerg"))).and(brauneZwerge.zugehoerigkeit.isNotNull())
                        .and(stern.entfernung.gt(0.0))
                        .and(brauneZwerge.temperatur.gt(0.0))).fetch();
        final List<Pair<Double, Double>> result = new ArrayList<>();
        for (final Tuple tuple : resultSet) {
            final Pair<Double, Double> pair = Pair.of(tuple.get(stern.entfernung), tuple.get(brauneZwerge.temperatur));
            result.add(pair);
        }
        return result;
    }

}
