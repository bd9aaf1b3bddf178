/*
 * Computes what share of the locally stored Gaia stars in one group have a strictly larger
 * radial-velocity error than a given value in km/s, as a whole percentage. Both public methods
 * only build a restriction on the daten row and pass it as a supplier to prozentMitHoeheremFehler.
 * That method joins gaia_stars to daten, fetches every non-null rvError and counts in memory. An
 * empty group and a failed query both yield 0, so a result of 0 alone does not tell them apart.
 */
package de.elrovan.datenbank.doublestar.queries;

import com.querydsl.core.types.dsl.BooleanExpression;

import de.elrovan.datamodel.api.StarObjectType;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QGaiaStars;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.util.List;
import java.util.function.Supplier;

/**
 * Ordnet einen Gaia-RV-Fehler in die RV-Fehler der Sterne der lokalen Datenbank ein (Tabelle
 * gaia_stars, km/s).
 */
public class GaiaRvDataAnalysisService {

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
    private final IDatenbankverbinder datenbankverbinder;
    private final IIdCacheDAO idCacheDAO;

    public GaiaRvDataAnalysisService(final IDatenbankverbinder datenbankverbinder, final IIdCacheDAO idCacheDAO) {
        this.datenbankverbinder = datenbankverbinder;
        this.idCacheDAO = idCacheDAO;
    }

    /**
     * @param rvErrorInKmPerS RV-Fehler in km/s
     * @return Anteil der Bedeckungsveränderlichen der Datenbank mit größerem RV-Fehler in Prozent
     */
    public int getPercentOfEbsWithHigherRvError(final double rvErrorInKmPerS) {
        final QObjekttypen objekttypen = QObjekttypen.objekttypen;
        // Restricts the outer query to daten rows whose objektid is one of the objekttypen ids
        // whose typ equals the eclipsing-binary type name.
        return prozentMitHoeheremFehler(rvErrorInKmPerS, () -> QDaten.daten.objektid.in(
            datenbankverbinder.getQueryFactory().select(objekttypen.id).from(objekttypen)
                .where(objekttypen.typ.eq(StarObjectType.ECLIPSING_BINARY.getTypeName()))));
    }

    /**
     * @param rvErrorInKmPerS RV-Fehler in km/s
     * @return Anteil der Sterne mit Exoplaneten in der Datenbank mit größerem RV-Fehler in Prozent
     */
    public int getPercentOfStarsWithExoplanetsWithHigherRvError(final double rvErrorInKmPerS) {
        // A second QDaten path with its own alias is needed because the subquery reads the same
        // table as the outer query. The subquery selects the zugehoerigkeit of rows whose objektid
        // is a planet object type, so the outer daten.id must be a row that planets point to.
        final QDaten planeten = new QDaten("PLANETEN");
        return prozentMitHoeheremFehler(rvErrorInKmPerS, () -> QDaten.daten.id.in(
            datenbankverbinder.getQueryFactory().select(planeten.zugehoerigkeit).from(planeten)
                .where(planeten.objektid.in(idCacheDAO.getObjekttypenidsPlaneten()))));
    }

    /**
     * The supplier is called inside the try, so a failure while building the subquery is also
     * caught and logged, and the method returns 0.
     */
    private int prozentMitHoeheremFehler(final double rvErrorInKmPerS, final Supplier<BooleanExpression> auswahl) {
        try {
            final QDaten daten = QDaten.daten;
            final QGaiaStars gaiaStars = QGaiaStars.gaiaStars;
            final List<Double> fehler = datenbankverbinder.getQueryFactory()
                .select(gaiaStars.rvError)
                .from(gaiaStars)
                .innerJoin(daten).on(gaiaStars.datenid.eq(daten.id))
                .where(gaiaStars.rvError.isNotNull().and(auswahl.get()))
                .fetch();
            if (fehler.isEmpty()) {
                return 0;
            }
            final long hoeher = fehler.stream().filter(wert -> wert > rvErrorInKmPerS).count();
            // Integer arithmetic truncates: 3 larger values out of 7 give 300 / 7 = 42. Values
            // equal to the given error are not counted, and the empty check above keeps this from
            // dividing by zero.
            return (int) (hoeher * 100 / fehler.size());
        } catch (final RuntimeException e) {
            logger.error("rv error analysis failed", e);
            return 0;
        }
    }
}
