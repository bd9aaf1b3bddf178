/*
 * Supplies discoverer statistics for planets. One method runs a grouped QueryDSL query that ranks
 * person discoverers by how many confirmed planet rows they are linked to through the discoverer
 * link table. The other gathers discoverer team names from the discoverer repository and delegates
 * the counting to the basic discoverer DAO. Both log exceptions and fall back to an empty result
 * instead of rethrowing.
 */
package de.elrovan.simulationen.dbmodel.kategorien;

import com.google.inject.Inject;
import com.querydsl.core.types.Projections;
import com.querydsl.sql.SQLQuery;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.api.repos.EntdeckerTyp;
import de.elrovan.datenbankkern.api.repos.IEntdeckerRepository;
import de.elrovan.datenbankkern.querydsl5.Entdecker;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QEntdecker;
import de.elrovan.datenbankkern.querydsl5.QZtentdecker;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.simulationen.dbmodel.kategorien.api.EntdeckerResult;
import de.elrovan.simulationen.dbmodel.kategorien.api.IEntdeckerBasicDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.IPlanetenEntdeckerDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanetenEntdeckerDAO implements IPlanetenEntdeckerDAO {

    /**
     * Shared QueryDSL path for the data table, used in the second join and the filters of the
     * ranking query.
     */
    private final QDaten qDaten = QDaten.daten;
    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
    private final IDatenbankverbinder datenbankverbinder;
    private final IEntdeckerRepository entdeckerRepository;
    private final IEntdeckerBasicDAO entdeckerBasicDAO;
    private final IIdCacheDAO idCache;

    /**
     * Konstruktor des DAOs.
     *
     * @param datenbankverbinder Datenbankverbinder, der für die Ausführung der SQL-Statements
     *                           genutzt wird
     */
    @Inject
    public PlanetenEntdeckerDAO(IDatenbankverbinder datenbankverbinder,
                                IEntdeckerRepository entdeckerRepository,
                                IEntdeckerBasicDAO entdeckerBasicDAO,
                                IIdCacheDAO idCache) {
        this.datenbankverbinder = datenbankverbinder;
        this.entdeckerRepository = entdeckerRepository;
        this.entdeckerBasicDAO = entdeckerBasicDAO;
        this.idCache = idCache;
    }

    @Override
    public List<EntdeckerResult> getEntdeckerVonPlaneten() {
        try {
            QZtentdecker ztentdecker = QZtentdecker.ztentdecker;
            QEntdecker entdecker = QEntdecker.entdecker;

            // Each result is built by passing the whole discoverer row and its link count to an
            // EntdeckerResult constructor, so that class needs a matching constructor. Because the
            // where clause tests qDaten columns, discoverers whose left joins find no planet row
            // are filtered out, so every returned count is at least one. Only discoverers with no
            // type or the PERSON type are counted, and grouping by discoverer ID, sorting by count
            // descending and capping at 30 yields at most 30 entries.
            SQLQuery<EntdeckerResult> query = datenbankverbinder.getQueryFactory().
                    select(Projections.constructor(
                            EntdeckerResult.class, entdecker, ztentdecker.datenid.count())).
                    from(entdecker).
                    leftJoin(ztentdecker).on(entdecker.id.eq(ztentdecker.entdeckerid)).
                    leftJoin(qDaten).on(ztentdecker.datenid.eq(qDaten.id)).
                    where(qDaten.objektid.in(idCache.getObjekttypenidsPlaneten()).
                            and(qDaten.entdeckungbestaetigt.isTrue()).
                            and(entdecker.typ.isNull().
                                    or(entdecker.typ.eq(EntdeckerTyp.PERSON.getType())))).
                    groupBy(entdecker.id).
                    orderBy(ztentdecker.datenid.count().desc()).
                    limit(30L);
            return query.fetch();
        } catch(Exception sqle) {
            logger.error("getEntdeckerMitPlaneten()", sqle);
            // The fallback is an immutable empty list, so callers must not add to the result.
            return List.of();
        }
    }

    @Override
    public Map<String, Integer> getEntdeckerteamsUndAnzahlEntdeckungen() {
        // Starts as an empty mutable map so that a failure before the delegate call still yields
        // an empty, non-null result.
        Map<String, Integer> entdeckerMitAnzahl = new HashMap<>();
        try {
            // Teams are stored with their name in the last-name column.
            List<String> entdeckerteams = entdeckerRepository.
                    findAllDiscovererTeams().stream().map(Entdecker::getNachname).toList();
            // The delegate's map replaces the initial one instead of being merged into it.
            entdeckerMitAnzahl = entdeckerBasicDAO.getEntdeckerUndAnzahl(
                    entdeckerteams);
        } catch(Exception sqle) {
            // Exceptions from either the repository or the delegate are logged and not rethrown.
            logger.error("Fehler beim Laden der Exoplaneten-Teams und Planetenanzahl",
                    sqle);
        }
        return entdeckerMitAnzahl;
    }
}
