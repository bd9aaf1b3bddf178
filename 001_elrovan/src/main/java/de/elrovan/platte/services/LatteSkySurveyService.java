/*
 * Gives sky-survey data for one target. The five cutout methods pass the call to a
 * SkyImageCutoutService and turn an empty Optional into null. GAIA neighbours come from a
 * GaiaNearbyStarService and are projected into the pixel frame of a given LatteWcsInfo. Nearby
 * TESS targets are found with a MAST CAOM filtered query: the neighbour search builds an RA/Dec
 * box, posts it through postMastJson, keeps rows whose name parses as a TIC ID within 4 arcmin,
 * loads their light curves through a caller-supplied loader, then ranks and trims them. Either
 * helper service may be null.
 */
package de.elrovan.platte.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.elrovan.datenbank.doublestar.queries.SkyImageCutoutService;
import de.elrovan.datenbank.gaia.nearby.GaiaNearbyStarService;
import de.elrovan.datenbank.gaia.nearby.NearbyStarDto;
import de.elrovan.datenbank.util.UserAgentFactory;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteNearbyTarget;
import de.elrovan.platte.dto.LatteWcsInfo;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lädt DSS-1-, DSS-2-, 2MASS-, AllWISE- und TESS-Cutouts, sucht GAIA-DR2-Nachbarn
 * und nahe TESS-Beobachtungsziele über die MAST-API.
 */
public class LatteSkySurveyService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LatteSkySurveyService.class);

    /**
     * Single MAST endpoint; the service name and parameters travel in the form-encoded request
     * body built by postMastJson.
     */
    private static final String MAST_INVOKE_URL = "https://mast.stsci.edu/api/v0/invoke";
    /** Fester maximaler Suchradius fuer nahe TESS-Ziele in arcmin. */
    public static final double MAX_NEIGHBOUR_SEARCH_RADIUS_ARCMIN = 4.0;

    /**
     * Used only for the MAST POST in postMastJson; the two-argument constructor also hands the
     * same client to the cutout service.
     */
    private final HttpClient httpClient;
    /**
     * May be null when passed to the three-argument constructor; every cutout method then returns
     * null instead of calling it.
     */
    private final SkyImageCutoutService skyImageCutoutService;
    /**
     * May be null; queryGaiaDr2NearbyStars then returns an empty list.
     */
    private final GaiaNearbyStarService gaiaNearbyStarService;

    public LatteSkySurveyService() {
        // Builds a client that follows every redirect and allows 23 seconds to connect, and passes
        // it through Aussenserver.umleiten before delegating.
        this(de.elrovan.core.Aussenserver.umleiten(HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.ALWAYS)
                .connectTimeout(Duration.ofSeconds(23))
                .build()));
    }

    public LatteSkySurveyService(final HttpClient httpClient) {
        // The cutout service is built on the same HttpClient as the MAST calls, so both share its
        // redirect and timeout settings.
        this(httpClient,
                new SkyImageCutoutService(httpClient),
                new GaiaNearbyStarService());
    }

    public LatteSkySurveyService(final HttpClient httpClient,
                                 final SkyImageCutoutService skyImageCutoutService,
                                 final GaiaNearbyStarService gaiaNearbyStarService) {
        this.httpClient = httpClient;
        this.skyImageCutoutService = skyImageCutoutService;
        this.gaiaNearbyStarService = gaiaNearbyStarService;
    }

    /**
     * Returns null both when no cutout service is set and when the service yields an empty
     * Optional, so callers must check for null.
     */
    public BufferedImage fetchDss1Cutout(final double ra, final double dec) {
        if (skyImageCutoutService == null) {
            return null;
        }
        return skyImageCutoutService.fetchDss1Cutout(ra, dec).orElse(null);
    }

    public BufferedImage fetchDss2Cutout(final double ra, final double dec) {
        if (skyImageCutoutService == null) {
            return null;
        }
        return skyImageCutoutService.fetchDss2ColorCutout(ra, dec).orElse(null);
    }

    public BufferedImage fetchTwoMassCutout(final double ra, final double dec) {
        if (skyImageCutoutService == null) {
            return null;
        }
        return skyImageCutoutService.fetchTwoMassColorCutout(ra, dec).orElse(null);
    }

    public BufferedImage fetchAllWiseCutout(final double ra, final double dec) {
        if (skyImageCutoutService == null) {
            return null;
        }
        return skyImageCutoutService.fetchAllWiseColorCutout(ra, dec).orElse(null);
    }

    public BufferedImage fetchTessCutout(final double ra, final double dec) {
        if (skyImageCutoutService == null) {
            return null;
        }
        return skyImageCutoutService.fetchTessCutout(ra, dec).orElse(null);
    }

    /**
     * Fragt GAIA-DR2-Sterne im Umkreis von 4' um das Ziel bis zur Helligkeit 18 ab.
     * Sterne werden über {@link LatteWcsInfo#worldToPixel} auf TPF-Pixel projiziert.
     */
    public List<NearbyStarDto> queryGaiaDr2NearbyStars(final LatteWcsInfo wcsInfo) {
        // A missing WCS or GAIA service gives an empty list rather than null, so callers can
        // iterate without a check.
        if (wcsInfo == null || gaiaNearbyStarService == null) {
            return Collections.emptyList();
        }

        // The radius is given in degrees: 4.0 / 60.0 = 0.0667 degrees, which is 4 arcmin; 18.0 is
        // the brightness limit.
        List<NearbyStarDto> stars = gaiaNearbyStarService.queryNearbyStars(
                wcsInfo.getTargetRa(),
                wcsInfo.getTargetDec(),
                4.0 / 60.0,
                18.0);

        List<NearbyStarDto> projected = new ArrayList<>();
        for (NearbyStarDto star : stars) {
            // Only the first two entries of the returned array are used, as the x and y pixel
            // coordinates attached to the star.
            double[] pixel = wcsInfo.worldToPixel(star.getRa(), star.getDec());
            // withPixelCoordinates is called once per star, so the result keeps the same order and
            // size as the query result.
            projected.add(star.withPixelCoordinates(pixel[0], pixel[1]));
        }
        return projected;
    }

    @FunctionalInterface
    public interface NeighborLightcurveLoader {
        LatteLightcurveData load(long ticId, int sector) throws IOException;
    }

    /**
     * Sucht die fünf nächsten TESS-Beobachtungsziele im Umkreis von <em>4'</em> um die
     * Sternposition und lädt deren Lightcurves. Beobachtungen mit leerem oder mit
     * {@code TESS} beginnendem Zielnamen sowie nicht als TIC-ID lesbare Namen werden
     * übersprungen.
     */
    public List<LatteNearbyTarget> loadNearestNeighbours(final long ticId,
                                                          final int sector,
                                                          final double centerRa,
                                                          final double centerDec,
                                                          final NeighborLightcurveLoader lightcurveLoader) {
        // A sector of zero or less becomes an empty list, so no sector filter is sent; NaN
        // magnitudes mean no neighbour can reach ranking group 1.
        return loadNearestNeighbours(ticId,
                sector > 0 ? List.of(sector) : Collections.emptyList(),
                centerRa,
                centerDec,
                Double.NaN,
                Double.NaN,
                lightcurveLoader);
    }

    public List<LatteNearbyTarget> loadNearestNeighbours(final long ticId,
                                                          final int sector,
                                                          final double centerRa,
                                                          final double centerDec,
                                                          final double referenceTessMag,
                                                          final double maxTessMagDiff,
                                                          final NeighborLightcurveLoader lightcurveLoader) {
        // Same sector handling as the overload above, but the caller's reference magnitude and
        // maximum magnitude difference are passed on for the ranking.
        return loadNearestNeighbours(ticId,
                sector > 0 ? List.of(sector) : Collections.emptyList(),
                centerRa,
                centerDec,
                referenceTessMag,
                maxTessMagDiff,
                lightcurveLoader);
    }

    /**
     * Sucht TESS-Ziele (bis zu <em>10</em> werden geladen) im Umkreis von <em>4'</em> um den
     * Zielstern und liefert die ersten <em>5</em> nach Gruppe und Distanz.
     * Das Hauptziel wird nicht selbst geladen.
     */
    public List<LatteNearbyTarget> loadNearestNeighbours(final long ticId,
                                                       final List<Integer> sectors,
                                                       final double centerRa,
                                                       final double centerDec,
                                                       final NeighborLightcurveLoader lightcurveLoader) {
        // NaN reference magnitude and difference switch off the magnitude-based group, so ranking
        // uses only the 3.5 arcmin limit and distance.
        return loadNearestNeighbours(ticId, sectors, centerRa, centerDec,
                Double.NaN, Double.NaN, lightcurveLoader);
    }

    public List<LatteNearbyTarget> loadNearestNeighbours(final long ticId,
                                                       final List<Integer> sectors,
                                                       final double centerRa,
                                                       final double centerDec,
                                                       final double referenceTessMag,
                                                       final double maxTessMagDiff,
                                                       final NeighborLightcurveLoader lightcurveLoader) {
        // Without a centre position no search box can be built, and without a loader no candidate
        // could be kept, so both cases return an empty list at once.
        if (Double.isNaN(centerRa) || Double.isNaN(centerDec) || lightcurveLoader == null) {
            return Collections.emptyList();
        }

        LOGGER.info("Suche die 5 naechsten TESS-Beobachtungsziele fuer TIC {} in Sektoren {}",
                ticId, sectors == null || sectors.isEmpty() ? "alle" : sectors);

        try {
            // 4 arcmin becomes 0.0667 degrees, the half-height of the search box in declination.
            double deltaDeg = LatteSkySurveyService.MAX_NEIGHBOUR_SEARCH_RADIUS_ARCMIN / 60.0;

            double decMin = centerDec - deltaDeg;
            double decMax = centerDec + deltaDeg;

            // The RA half-width is widened by 1/cos(dec) so the box covers the same angle on the
            // sky. At dec 60, cos is 0.5 and deltaRa is 0.1333 degrees. The 0.05 floor caps the
            // widening near the poles: at dec 89, cos is about 0.017, so 0.05 is used and deltaRa
            // is 1.333 degrees.
            double cosDec = Math.max(0.05, Math.cos(Math.toRadians(centerDec)));
            double deltaRa = deltaDeg / cosDec;
            double raMin = centerRa - deltaRa;
            double raMax = centerRa + deltaRa;

            JsonObject params = new JsonObject();
            // Only these columns are requested; the loop below reads target_name, s_ra and s_dec
            // from each row.
            params.addProperty("columns", "obsid,target_name,s_ra,s_dec,sequence_number,obs_collection,dataURL");

            JsonArray filters = new JsonArray();

            JsonObject collFilter = new JsonObject();
            collFilter.addProperty("paramName", "obs_collection");
            JsonArray collVals = new JsonArray();
            // Rows from both the TESS and HLSP collections are allowed, so one star can appear in
            // several rows; the seen-ID set below removes the duplicates.
            collVals.add("TESS");
            collVals.add("HLSP");
            collFilter.add("values", collVals);
            filters.add(collFilter);

            if (sectors != null && !sectors.isEmpty()) {
                JsonObject sectorFilter = new JsonObject();
                sectorFilter.addProperty("paramName", "sequence_number");
                JsonArray sectorVals = new JsonArray();
                for (int s : sectors) {
                    // Non-positive sector numbers are dropped, and if none remain no
                    // sequence_number filter is added at all.
                    if (s > 0) {
                        sectorVals.add(s);
                    }
                }
                if (!sectorVals.isEmpty()) {
                    sectorFilter.add("values", sectorVals);
                    filters.add(sectorFilter);
                }
            }

            JsonObject raFilter = new JsonObject();
            raFilter.addProperty("paramName", "s_ra");
            JsonArray raVals = new JsonArray();
            JsonObject raRange = new JsonObject();
            // RA and Dec limits are sent as min/max range objects; this only pre-selects a
            // rectangle, and the exact circular cut happens after the response arrives.
            raRange.addProperty("min", raMin);
            raRange.addProperty("max", raMax);
            raVals.add(raRange);
            raFilter.add("values", raVals);
            filters.add(raFilter);

            JsonObject decFilter = new JsonObject();
            decFilter.addProperty("paramName", "s_dec");
            JsonArray decVals = new JsonArray();
            JsonObject decRange = new JsonObject();
            decRange.addProperty("min", decMin);
            decRange.addProperty("max", decMax);
            decVals.add(decRange);
            decFilter.add("values", decVals);
            filters.add(decFilter);

            params.add("filters", filters);

            // IOExceptions from the request and JSON parse errors reach the outer catch, which
            // logs them and returns an empty list.
            JsonObject tapResponse = postMastJson("Mast.Caom.Filtered", params);
            // A response without a data array, such as an error object, counts as "no neighbours"
            // and is not treated as a failure.
            if (!tapResponse.has("data") || !tapResponse.get("data").isJsonArray()) {
                return Collections.emptyList();
            }

            JsonArray dataArray = tapResponse.getAsJsonArray("data");

            // Kandidaten sammeln und nach Distanz sortieren
            record Candidate(long ticId, double distanceArcmin) {}
            List<Candidate> candidates = new ArrayList<>();
            Set<Long> seenTicIds = new HashSet<>();
            // Seeding the set with the main TIC ID keeps the target itself out of its own
            // neighbour list.
            seenTicIds.add(ticId); // Hauptziel ausschließen

            for (JsonElement el : dataArray) {
                if (!el.isJsonObject()) {
                    continue;
                }
                JsonObject row = el.getAsJsonObject();

                // A missing or JSON-null target name becomes the empty string, which the next
                // check then skips.
                String targetName = row.has("target_name") && !row.get("target_name").isJsonNull()
                        ? row.get("target_name").getAsString()
                        : "";

                // Leere und mit "TESS" beginnende Zielnamen überspringen
                if (!targetName.startsWith("TESS") && !targetName.isEmpty()) {
                    // Only names that are not empty and do not start with "TESS" are considered.
                    long targetTicId;
                    try {
                        // Every "TIC" is removed and the rest trimmed, so "TIC 12345" gives 12345;
                        // a name such as "HD 1234" throws and the row is skipped.
                        targetTicId = Long.parseLong(targetName.replace("TIC", "").trim());
                    } catch (NumberFormatException e) {
                        continue; // Kein parsebarer TIC-ID-Name — überspringen
                    }

                    // Each TIC ID is kept only once, taken from the first row that passes all
                    // checks.
                    if (seenTicIds.contains(targetTicId)) {
                        continue;
                    }

                    double targetRa = row.has("s_ra") && !row.get("s_ra").isJsonNull()
                            ? row.get("s_ra").getAsDouble()
                            : Double.NaN;
                    double targetDec = row.has("s_dec") && !row.get("s_dec").isJsonNull()
                            ? row.get("s_dec").getAsDouble()
                            : Double.NaN;

                    // Rows without coordinates cannot be measured, so they are skipped before the
                    // distance step.
                    if (Double.isNaN(targetRa) || Double.isNaN(targetDec)) {
                        continue;
                    }

                    double distanceArcmin = LatteSkySurveyService.calculateAngularDistanceArcmin(centerRa, centerDec, targetRa, targetDec);
                    // This trims the rectangular query area to a true 4 arcmin circle, since the
                    // corners of the box are farther away than that.
                    if (distanceArcmin > LatteSkySurveyService.MAX_NEIGHBOUR_SEARCH_RADIUS_ARCMIN) {
                        continue;
                    }

                    candidates.add(new Candidate(targetTicId, distanceArcmin));
                    // The ID is marked as seen only once it is accepted, so a later row for the
                    // same star with valid coordinates can still be used if an earlier row failed.
                    seenTicIds.add(targetTicId);
                }
            }

            // Sorting nearest first means the cap of 10 below keeps the closest stars that have
            // usable light curves.
            candidates.sort(Comparator.comparingDouble(Candidate::distanceArcmin));

            // Bis zu 10 Kandidaten mit vorhandener Lightcurve laden
            List<LatteNearbyTarget> loaded = new ArrayList<>();
            for (Candidate c : candidates) {
                // The limit counts only candidates that were actually loaded, so candidates with
                // no data do not use up the ten places.
                if (loaded.size() >= 10) {
                    break;
                }

                try {
                    List<LatteLightcurveData> sectorDataList = new ArrayList<>();
                    if (sectors != null && !sectors.isEmpty()) {
                        for (int s : sectors) {
                            if (s <= 0) {
                                continue;
                            }
                            // The loader is called once per positive sector; a null result or one
                            // with no data points leaves that sector out.
                            LatteLightcurveData neighborData = lightcurveLoader.load(c.ticId(), s);
                            if (neighborData != null && neighborData.getDataPointCount() > 0) {
                                sectorDataList.add(neighborData);
                            }
                        }
                    }

                    if (sectorDataList.isEmpty()) {
                        continue;
                    }

                    // The sectors found are merged into one light curve; a null or empty result
                    // skips the candidate.
                    LatteLightcurveData data = LatteLightcurveData.combine(c.ticId(), sectorDataList);
                    if (data == null || data.getDataPointCount() == 0) {
                        continue;
                    }

                    // Gebinnte Kurve für verkleinerte Vorschaudiagramme
                    double[][] tb = LattePixelAnalysisService.binLightcurve(data.getTime(), data.getFlux(), 5);
                    // The distance stored is the one computed here from MAST coordinates, and the
                    // ranking below sorts on it.
                    loaded.add(new LatteNearbyTarget(
                            c.ticId(),
                            data.getRa(),
                            data.getDec(),
                            data.getTessMag(),
                            c.distanceArcmin(),
                            data.getTime(),
                            data.getFlux(),
                            tb[0],
                            tb[1]));
                } catch (Exception e) {
                    // A failure for one neighbour is logged and skipped, so the others are still
                    // loaded.
                    LOGGER.warn("Fehler beim Laden des nahen Ziels TIC {}: {}", c.ticId(), e.getMessage());
                }
            }

            // Gruppe 1: innerhalb 3,5' und Tmag-Differenz höchstens maxTessMagDiff,
            // Gruppe 2: innerhalb 3,5', Gruppe 3: Rest; innerhalb der Gruppe nach Distanz.
            loaded.sort((a, b) -> {
                // The comparator puts a neighbour in group 1 when it lies within 3.5 arcmin and
                // its signed Tmag difference is at most maxTessMagDiff. Brighter stars give a
                // negative difference and always pass. With reference 10 and limit 2, Tmag 11.5
                // (difference 1.5) and Tmag 8 (difference -2) are group 1, while Tmag 13
                // (difference 3) is group 2.
                double distA = a.getDistanceArcmin();
                double distB = b.getDistanceArcmin();
                double magA = a.getTessMag();
                double magB = b.getTessMag();

                // A NaN reference or neighbour magnitude gives a NaN difference, and NaN fails the
                // group-1 test, so the star falls to group 2 or 3.
                double deltaA = !Double.isNaN(referenceTessMag) && !Double.isNaN(magA)
                        ? magA - referenceTessMag
                        : Double.NaN;
                double deltaB = !Double.isNaN(referenceTessMag) && !Double.isNaN(magB)
                        ? magB - referenceTessMag
                        : Double.NaN;

                boolean aInsideCachedMoat = !Double.isNaN(distA) && distA <= 3.5d;
                boolean bInsideCachedMoat = !Double.isNaN(distB) && distB <= 3.50d;
                boolean aWithinDelta = aInsideCachedMoat && !Double.isNaN(deltaA)
                        && !Double.isNaN(maxTessMagDiff) && deltaA <= maxTessMagDiff;
                boolean bWithinDelta = bInsideCachedMoat && !Double.isNaN(deltaB)
                        && !Double.isNaN(maxTessMagDiff) && deltaB <= maxTessMagDiff;

                int groupA = aWithinDelta ? 1 : (aInsideCachedMoat ? 2 : 3);
                int groupB = bWithinDelta ? 1 : (bInsideCachedMoat ? 2 : 3);

                // Lower group numbers come first; within a group the nearer target comes first.
                if (groupA != groupB) {
                    return Integer.compare(groupA, groupB);
                }

                return Double.compare(distA, distB);
            });
            List<LatteNearbyTarget> result = new ArrayList<>();
            for (LatteNearbyTarget target : loaded) {
                // The ranked list is cut to at most five entries, so a group-1 star at 3.4 arcmin
                // comes before a group-2 star at 1 arcmin.
                if (result.size() >= 5) {
                    break;
                }
                result.add(target);
            }

            return result;

        } catch (Exception e) {
            // Any failure of the whole search, including a non-200 MAST status, is only logged, so
            // the method gives an empty list instead of throwing.
            LOGGER.warn("Fehler bei der Abfrage der naechsten TESS-Ziele: {}", e.getMessage());
        }

        return Collections.emptyList();
    }

    /** Berechnet den Winkelabstand in Bogenminuten (arcmin) mittels Haversine. */
    public static double calculateAngularDistanceArcmin(double ra1, double dec1, double ra2, double dec2) {
        // Declinations act as latitudes and RA as longitude, all in degrees. For example, (0, 0)
        // to (0, 1/60) gives a central angle of 1/60 degree, which returns 1.0 arcmin.
        double phi1 = Math.toRadians(dec1);
        double phi2 = Math.toRadians(dec2);
        double deltaPhi = Math.toRadians(dec2 - dec1);
        double deltaLambda = Math.toRadians(ra2 - ra1);

        double a = Math.sin(deltaPhi / 2) * Math.sin(deltaPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2)
                * Math.sin(deltaLambda / 2) * Math.sin(deltaLambda / 2);
        // The max(0, ...) keeps the square root real when rounding pushes a slightly above 1, for
        // example for nearly opposite points.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(Math.max(0.0, 1 - a)));
        return Math.toDegrees(c) * 60.0;
    }

    private JsonObject postMastJson(final String service, final JsonObject params) throws IOException {
        // Every MAST call here first goes through the shared throttle in LatteMastArchiveService,
        // before the request is even built.
        LatteMastArchiveService.throttleMastRequest();

        JsonObject request = new JsonObject();
        request.addProperty("service", service);
        request.addProperty("format", "json");
        request.add("params", params);

        // MAST expects the whole JSON request as one URL-encoded form field named "request", which
        // matches the form Content-Type header below.
        String body = "request=" + URLEncoder.encode(request.toString(), StandardCharsets.UTF_8);
        HttpRequest httpRequest = HttpRequest.newBuilder()
                .uri(URI.create(MAST_INVOKE_URL))
                .header("User-Agent", UserAgentFactory.getUserAgent())
                .header("Content-Type", "application/x-www-form-urlencoded")
                .timeout(Duration.ofSeconds(33))
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
        try {
            HttpResponse<String> response = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
            // Any status other than 200 becomes an IOException that names the service and the
            // code.
            if (response.statusCode() != 200) {
                throw new IOException("MAST API Aufruf fuer Service '" + service + "' fehlgeschlagen (HTTP " + response.statusCode() + ")");
            }
            // getAsJsonObject throws if the body is valid JSON but not an object; that runtime
            // exception also reaches the caller's catch-all.
            return JsonParser.parseString(response.body()).getAsJsonObject();
        } catch (InterruptedException e) {
            // The interrupt flag is set again before wrapping, so code further up can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new IOException("Anfrage unterbrochen", e);
        }
    }

}
