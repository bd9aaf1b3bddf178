/*
 * Looks up one entry of the TIC catalog table IV/39/tic82 through the VizieR TAP sync endpoint, by
 * TIC, KIC or Gaia DR2 id. Each find method appends its id to a prepared query URL. downloadData
 * then fetches the response lines, and VotTableParser turns them into a map from column name to
 * value. setValueToDto copies every filled column into a new DTO, converting units where needed.
 * Any IOException or RuntimeException along this path is logged and leads to an empty Optional
 * instead of a partly filled DTO.
 */
package de.elrovan.datenbank.tic;

import de.elrovan.core.Check;
import de.elrovan.datenbank.vizier.UrlQueryUtil;
import de.elrovan.datenbank.vizier.VotTableParser;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class VizierTicCatalogQueryService {

    /**
     * A URL-encoded ADQL SELECT of the listed columns, with %20 as a space and %22 around quoted
     * identifiers. It ends in WHERE so that a condition can be appended. Each selected column name
     * must match a key that setValueToDto reads.
     */
    private final String baseUrl =
            "https://tapvizier.cds.unistra.fr/TAPVizieR/tap/sync?" +
                    "request=doQuery&" +
                    "lang=ADQL&" +
                    "query=SELECT%20%22IV/39/tic82%22.TIC," +
                    "%20%20%20%22IV/39/tic82%22.HIP," +
                    "%20%20%22IV/39/tic82%22.TYC," +
                    "%20%20%22IV/39/tic82%22.UCAC4," +
                    "%20%20%22IV/39/tic82%22.%222MASS%22," +
                    "%20%22IV/39/tic82%22.objID," +
                    "%20%20%22IV/39/tic82%22.WISEA," +
                    "%20%20%22IV/39/tic82%22.GAIA," +
                    "%20%20%22IV/39/tic82%22.KIC," +
                    "%20%20%22IV/39/tic82%22.%22S/G%22," + // -> Objekt-Kategorie
                    "%20%20%22IV/39/tic82%22.Dist," +
                    "%20%20%22IV/39/tic82%22.RAJ2000," +
                    "%20%20%22IV/39/tic82%22.DEJ2000," +
                    "%20%20%22IV/39/tic82%22.Bmag," +
                    "%20%20%22IV/39/tic82%22.Vmag," +
                    "%20%20%22IV/39/tic82%22.Teff," +
                    "%20%20%22IV/39/tic82%22.Rad," +
                    "%20%20%22IV/39/tic82%22.Mass," +
                    "%20%20%22IV/39/tic82%22.Plx," +
                    "%20%20%22IV/39/tic82%22.e_Teff," +
                    "%20%20%22IV/39/tic82%22.logg," +
                    "%20%20%22IV/39/tic82%22.e_logg," +
                    "%20%20%22IV/39/tic82%22.e_Rad," +
                    "%20%20%22IV/39/tic82%22.e_Mass" +
                    "%20FROM%20%22IV/39/tic82%22" +
                    "%20WHERE";
    /**
     * Each prefix adds an equality test on one id column, and the find method appends the number
     * as decimal digits. For example, TIC 12345 yields a query ending in WHERE
     * "IV/39/tic82".TIC=12345.
     */
    private final String baseUrlQueryByTicId = baseUrl + "%20%22IV/39/tic82%22.TIC=";
    private final String baseUrlQueryByKicId = baseUrl + "%20%22IV/39/tic82%22.KIC=";
    private final String baseUrlQueryByGaiaDr2Id = baseUrl + "%20%22IV/39/tic82%22.GAIA=";

    /**
     * Passed to UrlQueryUtil in milliseconds, so one lookup waits up to 20 seconds.
     */
    private final int timeoutInMs = 20_000;

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    public Optional<VizierTicCatalogDto> findByGaiaDr2Id(final long gaiaDr2Id) {
        var url = baseUrlQueryByGaiaDr2Id + gaiaDr2Id;

        // The second argument is only a label for the error log.
        return downloadData(url, "Gaia DR2 " + gaiaDr2Id);
    }

    public Optional<VizierTicCatalogDto> findByKicId(final long kicId) {
        var url = baseUrlQueryByKicId + kicId;

        return downloadData(url, "KIC " + kicId);
    }

    public Optional<VizierTicCatalogDto> findByTicId(final long ticId) {
        var url = baseUrlQueryByTicId + ticId;

        return downloadData(url, "TIC " + ticId);
    }

    /**
     * A fresh DTO is built for each call. Because RuntimeException is caught, a
     * NumberFormatException from a malformed value in setValueToDto also turns the whole lookup
     * into an empty Optional.
     */
    private Optional<VizierTicCatalogDto> downloadData(String url, String id) {
        try {
            VizierTicCatalogDto vizierDto = new VizierTicCatalogDto();

            List<String> responseLines = UrlQueryUtil.getListResponseFromUrlQuery(url, timeoutInMs);
            Map<String, String> keyValuePairs = new VotTableParser().parseKeysAndValues(responseLines);
            setValueToDto(keyValuePairs, vizierDto);

            return Optional.of(vizierDto);
        } catch (IOException | RuntimeException e) {
            logger.error("query for id = " + id, e);
            return Optional.empty();
        }
    }

    /**
     * Only values accepted by Check.isFilled are copied. Any column that is absent or not filled
     * leaves the DTO field at its default.
     */
    private void setValueToDto(Map<String, String> keyValuePairs, VizierTicCatalogDto vizierDto) {
        // @formatter:off
        String ticIdString = keyValuePairs.get("TIC");
        if (Check.isFilled(ticIdString))
            vizierDto.setTicId(Long.parseLong(ticIdString));

        String hipIdString = keyValuePairs.get("HIP");
        // HIP and KIC go through Integer.valueOf, so a value outside the int range throws and the
        // lookup becomes empty.
        if (Check.isFilled(hipIdString))
            vizierDto.setHipId(Integer.valueOf(hipIdString));

        String tycIdString = keyValuePairs.get("TYC");
        if (Check.isFilled(tycIdString))
            vizierDto.setTyc2Id(tycIdString);

        String ucac4IdString = keyValuePairs.get("UCAC4");
        if (Check.isFilled(ucac4IdString))
            vizierDto.setUcac4Id(ucac4IdString);

        String twoMassIdString = keyValuePairs.get("2MASS"); // 2MASS ID ohne J
        if (Check.isFilled(twoMassIdString))
            vizierDto.setTwoMassId("J" + twoMassIdString);   // 2MASS ID mit J

        String sdssIdString = keyValuePairs.get("objID");
        if (Check.isFilled(sdssIdString))
            vizierDto.setSdssDr9Id(Long.valueOf(sdssIdString));

        String wiseIdString = keyValuePairs.get("WISEA");
        if (Check.isFilled(wiseIdString))
            vizierDto.setWiseaId(wiseIdString);

        String gaiaIdString = keyValuePairs.get("GAIA");
        if (Check.isFilled(gaiaIdString))
            vizierDto.setGaiaDr2Id(Long.valueOf(gaiaIdString));

        String kicIdString = keyValuePairs.get("KIC");
        if (Check.isFilled(kicIdString))
            vizierDto.setKicId(Integer.valueOf(kicIdString));

        String objectCategory = keyValuePairs.get("S/G");
        if (Check.isFilled(objectCategory))
            vizierDto.setObjectCategory(objectCategory);

        // RAJ2000
        String raString = keyValuePairs.get("RAJ2000");
        // The catalog gives right ascension in degrees, and the DTO stores it in hours via 24/360.
        // For example, 180.0 degrees becomes 12.0 hours.
        if (Check.isFilled(raString))
            vizierDto.setRaJ2000(Double.parseDouble(raString) * 24.0 / 360.0);

        // DEJ2000
        String declString = keyValuePairs.get("DEJ2000");
        if (Check.isFilled(declString))
            vizierDto.setDeclJ2000(Double.parseDouble(declString));

        // Distanz in Parsec
        String distanceInPcString = keyValuePairs.get("Dist");
        // This must be read before Plx, because the parallax fallback below only runs when no
        // distance was set here.
        if (Check.isFilled(distanceInPcString))
            vizierDto.setDistanceInPc(Double.parseDouble(distanceInPcString));

        // Bmag
        String bmagString = keyValuePairs.get("Bmag");
        if (Check.isFilled(bmagString))
            vizierDto.setBmag(Double.parseDouble(bmagString));

        // Vmag
        String vmagString = keyValuePairs.get("Vmag");
        if (Check.isFilled(vmagString))
            vizierDto.setVmag(Double.parseDouble(vmagString));

        // Teff
        String teffString = keyValuePairs.get("Teff");
        if (Check.isFilled(teffString))
            vizierDto.setTemperatureInKelvin(Double.parseDouble(teffString));

        // Rad
        String radiusString = keyValuePairs.get("Rad");
        if (Check.isFilled(radiusString))
            vizierDto.setRadius(Double.parseDouble(radiusString));
        
        // Mass
        String massString = keyValuePairs.get("Mass");
        if (Check.isFilled(massString))
            vizierDto.setMass(Double.parseDouble(massString));
        
        
        // log g und die (symmetrischen) Unsicherheiten des TIC als untere und obere Unsicherheit
        String loggString = keyValuePairs.get("logg");
        if (Check.isFilled(loggString))
            vizierDto.setLogg(Double.parseDouble(loggString));

        String teffErrorString = keyValuePairs.get("e_Teff");
        if (Check.isFilled(teffErrorString)) {
            // The one e_Teff value is parsed twice and stored as both the lower and the upper
            // bound.
            vizierDto.setTeffErrorLower(Double.parseDouble(teffErrorString));
            vizierDto.setTeffErrorUpper(Double.parseDouble(teffErrorString));
        }

        String loggErrorString = keyValuePairs.get("e_logg");
        if (Check.isFilled(loggErrorString)) {
            vizierDto.setLoggErrorLower(Double.parseDouble(loggErrorString));
            vizierDto.setLoggErrorUpper(Double.parseDouble(loggErrorString));
        }

        String radiusErrorString = keyValuePairs.get("e_Rad");
        if (Check.isFilled(radiusErrorString)) {
            vizierDto.setRadiusErrorLower(Double.parseDouble(radiusErrorString));
            vizierDto.setRadiusErrorUpper(Double.parseDouble(radiusErrorString));
        }

        String massErrorString = keyValuePairs.get("e_Mass");
        if (Check.isFilled(massErrorString)) {
            vizierDto.setMassErrorLower(Double.parseDouble(massErrorString));
            vizierDto.setMassErrorUpper(Double.parseDouble(massErrorString));
        }

        // falls die Distanz nicht gefuellt ist, Distanz per Parallaxe umrechnen
        String parallaxInMasString = keyValuePairs.get("Plx");
        // The check for a null distance only works because getDistanceInPc returns an object type
        // that stays null until it is set. A distance from Dist always wins over one computed from
        // the parallax.
        if (Check.isFilled(parallaxInMasString) && vizierDto.getDistanceInPc() == null) {
            final double oneParsecInMas = 1000d;
            double parallaxInMas = Double.parseDouble(parallaxInMasString);
            // Dividing by 1000 turns milliarcseconds into arcseconds, and distance in parsec is
            // the reciprocal. For example, Plx 10 mas gives 0.01 arcsec and then 100 pc.
            double parallaxInArcsec = parallaxInMas / oneParsecInMas;
            // A parallax of zero or below would give an infinite or negative distance, so the
            // distance stays unset.
            if (parallaxInArcsec > 0)
                vizierDto.setDistanceInPc(1 / parallaxInArcsec);
        }
        // @formatter:on
    }
}
