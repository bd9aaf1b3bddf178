/*
 * Reads moon data for the simulation categories: one method collects discoverer names and counts
 * for the data rows whose object type is one of the cached moon types, and the other lists the
 * names of a planet's moons up to a distance bound. Both build QueryDSL queries through the
 * injected Datenbankverbinder and take moon type IDs and name lookups from the injected cache and
 * repositories. The repositories then handle the per-row work. Neither method rethrows; failures
 * are logged and the caller gets whatever had been gathered so far.
 */
package de.elrovan.simulationen.dbmodel.kategorien;

import com.google.inject.Inject;
import com.querydsl.sql.SQLQuery;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IZwischentabellenRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenSortierung;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.simulationen.dbmodel.kategorien.api.IMondeDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class MondeDAO implements IMondeDAO {

    /**
     * Obtained from LoggingFactory in the constructor rather than injected, so it is bound to this
     * class.
     */
    private final ILogging logging;
    private final IIdCacheDAO idCache;
    private final IZwischentabellenRepository zwischentabellenRepository;
    private final IObjektnamenRepository objektnamenRepository;
    private final IDatenbankverbinder datenbankverbinder;

    /**
     * Konstruktor des DAOs
     *
     * @param idCache                     IDCache, der für lokale Objekt-IDs verwendet wird
     * @param zwischentabellenRepository  Repositroy für Zwischentabellen
     * @param objektnamenRepository       Repository für Objektnamen
     * @param datenbankverbinder          Datenbankverbinder, der für die Ausführung der
     *                                    SQL-Statements genutzt wird
     */
    @Inject
    public MondeDAO(IIdCacheDAO idCache,
                    IZwischentabellenRepository zwischentabellenRepository,
                    IObjektnamenRepository objektnamenRepository,
                    IDatenbankverbinder datenbankverbinder) {
        this.idCache = idCache;
        this.logging = LoggingFactory.getLoggerForClass(getClass());
        this.zwischentabellenRepository = zwischentabellenRepository;
        this.objektnamenRepository = objektnamenRepository;
        this.datenbankverbinder = datenbankverbinder;
    }

    @Override
    public void getEntdeckerVonMonden(List<String> entdeckerNamen,
                                      List<Integer> entdeckerAnzahlen) {
        // Results go into the two caller-supplied lists rather than a return value, and the
        // repository receives them together with the moon row IDs, so the caller must pass mutable
        // lists.
        try {
            // Monde abfragen
            QDaten daten = QDaten.daten;
            SQLQuery<Integer> monderfragkatQuery = datenbankverbinder.getQueryFactory().
                    select(daten.id).
                    from(daten).
                    where(daten.objektid.in(idCache.getObjekttypenidsMonde()));
            List<Integer> moonIds = monderfragkatQuery.fetch();

            zwischentabellenRepository.getEntdeckerFuerObjektIds(
                    moonIds, entdeckerNamen, entdeckerAnzahlen);
        } catch(SQLException | RuntimeException sqle) {
            // SQLException and runtime failures are only logged, so on error the lists keep
            // whatever they held before or received from the repository up to that point.
            logging.error("Fehler in getEntdeckerVonMonden", sqle);
        }
    }

    @Override
    public List<String> getMoonsByPlanet(String planet, double entfernung) {
        List<String> moons = new ArrayList<>();
        try {
            // The planet name is resolved first, and every candidate row is then matched by its
            // zugehoerigkeit against this ID.
            int planetID = objektnamenRepository.getIDFuerNamen(planet, true);
            QDaten daten = QDaten.daten;
            // Keeps rows whose distance is strictly positive and at most the bound and whose
            // eccentricity is strictly positive, nearest first; for example, with entfernung
            // 500000 a row at 384400 is kept, while rows at 0 or 600000 are dropped.
            SQLQuery<Integer> idsQuery = datenbankverbinder.getQueryFactory().
                    select(daten.id).
                    from(daten).
                    where(daten.zugehoerigkeit.eq(planetID).
                            and(daten.entfernung.gt(0d)).
                            and(daten.entfernung.loe(entfernung)).
                            and(daten.exzentritaet.gt(0d))).
                    orderBy(daten.entfernung.asc());
            List<Integer> ids = idsQuery.fetch();
            // Each row contributes at most one name, its alphabetically first one, so the output
            // order follows distance and not name; rows whose name list is null or empty are
            // skipped.
            for(Integer datenid : ids) {
                List<String> namen = objektnamenRepository.getNamenByDatenId(datenid,
                        ObjektnamenSortierung.ALPHABETISCH);
                if(namen != null && !namen.isEmpty()) {
                    moons.add(namen.getFirst());
                }
            }
        } catch(Exception e) {
            // Any exception, including one midway through the loop, is logged together with both
            // arguments, and the moons collected up to that point are still returned.
            logging.error("getMoonsByPlanet(" + planet + "," + entfernung + ")", e);
        }
        return moons;
    }
}
