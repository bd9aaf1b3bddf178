/*
 * Loads TESS light curves and target pixel files (TPFs) for a TIC target and sector, preferring
 * the local FITS cache and otherwise downloading from the MAST archive. loadLightcurve reads the
 * cached LC file, or finds observation IDs and product URIs through the archive service, streams
 * the file into the cache and parses it. Stellar parameters are looked up only when both radius
 * and mass are missing. ensureTpfLoaded tries the cached TPF first, then the TP product URI, then
 * a TESSCut cutout at the target coordinates, and copies the aperture results back into the light
 * curve. Sky-survey, neighbour and binning methods forward to collaborators, and neighbour loading
 * reuses this class's loadLightcurve so neighbours go through the same cache.
 */
package de.elrovan.platte.services;

import de.elrovan.datenbank.doublestar.queries.SkyImageCutoutService;
import de.elrovan.datenbank.gaia.main.GaiaStellarDataService;
import de.elrovan.datenbank.gaia.nearby.GaiaNearbyStarService;
import de.elrovan.datenbank.gaia.nearby.NearbyStarDto;
import de.elrovan.datenbank.tic.VizierTicCatalogQueryService;
import de.elrovan.datenbank.util.UserAgentFactory;
import de.elrovan.platte.dto.LatteAvailableSectors;
import de.elrovan.platte.dto.LatteCoordinates;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteNearbyTarget;
import de.elrovan.platte.dto.LattePerPixelLightcurveData;
import de.elrovan.platte.dto.LatteTpfResult;
import de.elrovan.platte.dto.LatteTransitPixelFluxData;
import de.elrovan.platte.dto.LatteWcsInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.IntConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every field is final and set once by the last constructor in the chain. All file state lives in
 * the cache service, so callers sharing that service also share the downloaded files for each TIC
 * and sector.
 */
public class LatteLightcurveService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LatteLightcurveService.class);

    /**
     * Used here for the MAST download requests. The chained constructors also hand the same
     * instance to the cutout, survey and archive services.
     */
    private final HttpClient httpClient;
    private final LatteMastArchiveService mastArchiveService;
    private final LatteFitsLightcurveParser fitsParser;
    private final LatteStellarParameterService stellarParameterService;
    private final LatteSkySurveyService skySurveyService;
    private final LattePixelAnalysisService pixelAnalysisService;

    /**
     * Gives the per TIC and sector paths for LC and TPF files, checks FITS validity, and supplies
     * the part-file, delete and atomic-move helpers that every download here relies on.
     */
    private final LatteFitsCacheService fitsCacheService;

    /**
     * Builds a client that follows all redirects and has a 23 second connect timeout, passes it
     * through Aussenserver.umleiten, and then enters the constructor chain with it.
     */
    public LatteLightcurveService() {
        this(de.elrovan.core.Aussenserver.umleiten(HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.ALWAYS)
                .connectTimeout(Duration.ofSeconds(23))
                .build()));
    }

    /**
     * The constructors form one chain. Each creates default collaborators for whatever it does not
     * take as an argument and delegates onward until the seven-argument constructor assigns the
     * fields.
     */
    public LatteLightcurveService(HttpClient httpClient) {
        this(httpClient, new GaiaNearbyStarService(), new SkyImageCutoutService(httpClient));
    }

    public LatteLightcurveService(HttpClient httpClient, GaiaNearbyStarService gaiaNearbyStarService) {
        this(httpClient, gaiaNearbyStarService, new SkyImageCutoutService(httpClient));
    }

    public LatteLightcurveService(HttpClient httpClient, GaiaNearbyStarService gaiaNearbyStarService, SkyImageCutoutService skyImageCutoutService) {
        this(httpClient, gaiaNearbyStarService, skyImageCutoutService,
                new VizierTicCatalogQueryService(),
                new GaiaStellarDataService());
    }

    public LatteLightcurveService(HttpClient httpClient, GaiaNearbyStarService gaiaNearbyStarService, SkyImageCutoutService skyImageCutoutService,
            VizierTicCatalogQueryService ticCatalogQueryService, GaiaStellarDataService gaiaStellarDataService) {
        this(
                httpClient,
                new LatteStellarParameterService(ticCatalogQueryService, gaiaStellarDataService),
                new LatteSkySurveyService(httpClient, skyImageCutoutService, gaiaNearbyStarService),
                new LattePixelAnalysisService()
        );
    }

    public LatteLightcurveService(HttpClient httpClient, LatteStellarParameterService stellarParameterService,
            LatteSkySurveyService skySurveyService, LattePixelAnalysisService pixelAnalysisService) {
        this(
                httpClient,
                new LatteMastArchiveService(httpClient),
                new LatteFitsLightcurveParser(),
                stellarParameterService,
                skySurveyService,
                pixelAnalysisService
        );
    }

    public LatteLightcurveService(HttpClient httpClient,
            LatteMastArchiveService mastArchiveService,
            LatteFitsLightcurveParser fitsParser,
            LatteStellarParameterService stellarParameterService,
            LatteSkySurveyService skySurveyService,
            LattePixelAnalysisService pixelAnalysisService) {
        // Uses a default cache service when none is given.
        this(httpClient, mastArchiveService, fitsParser, stellarParameterService, skySurveyService, pixelAnalysisService, new LatteFitsCacheService());
    }

    public LatteLightcurveService(HttpClient httpClient,
            LatteMastArchiveService mastArchiveService,
            LatteFitsLightcurveParser fitsParser,
            LatteStellarParameterService stellarParameterService,
            LatteSkySurveyService skySurveyService,
            LattePixelAnalysisService pixelAnalysisService,
            LatteFitsCacheService fitsCacheService) {
        this.httpClient = httpClient;
        this.mastArchiveService = mastArchiveService;
        this.fitsParser = fitsParser;
        this.stellarParameterService = stellarParameterService;
        this.skySurveyService = skySurveyService;
        this.pixelAnalysisService = pixelAnalysisService;
        this.fitsCacheService = fitsCacheService;
    }

    public LatteMastArchiveService getMastArchiveService() {
        return mastArchiveService;
    }

    public LatteFitsLightcurveParser getFitsParser() {
        return fitsParser;
    }

    public LatteStellarParameterService getStellarParameterService() {
        return stellarParameterService;
    }

    public LatteSkySurveyService getSkySurveyService() {
        return skySurveyService;
    }

    public LattePixelAnalysisService getPixelAnalysisService() {
        return pixelAnalysisService;
    }

    public LatteFitsCacheService getFitsCacheService() {
        return fitsCacheService;
    }

    public List<Integer> getAvailableSectors(long ticId) throws IOException {
        return getAvailableSectorsInfo(ticId).getSingleSectors();
    }

    /**
     * Returns a sector summary for the TIC. The subclass check keeps the base class out of a loop:
     * the base getAvailableSectors calls this method, so calling it here would recurse forever
     * unless a subclass had replaced it.
     */
    public LatteAvailableSectors getAvailableSectorsInfo(long ticId) throws IOException {
        try {
            // Subclasses overriding getAvailableSectors take precedence over the MAST lookup
            Method m = getClass().getMethod("getAvailableSectors", long.class);
            if (m.getDeclaringClass() != LatteLightcurveService.class) {
                // An overriding subclass supplies only single sectors, so the second list is
                // empty.
                List<Integer> sectors = getAvailableSectors(ticId);
                return new LatteAvailableSectors(sectors, Collections.emptyList());
            }

        } catch (NoSuchMethodException ignored) {
        }
        return mastArchiveService.getAvailableSectorsInfo(ticId);
    }

    public static boolean isSingleSectorObservation(String obsId) {
        return LatteMastArchiveService.isSingleSectorObservation(obsId);
    }

    public LatteLightcurveData loadLightcurve(long ticId, int sector) throws IOException {
        return loadLightcurve(ticId, sector, null);
    }

    /**
     * Reports progress as rising percentages. A cache hit reports 5, 50, 75, 85 and 100. A
     * download reports 5, 15, 25, then values up to 75 while streaming, then 85 and 100. Throws
     * IOException when no observation or LC product exists, when the download fails, or when the
     * bytes cannot be parsed.
     */
    public LatteLightcurveData loadLightcurve(long ticId, int sector, IntConsumer progressCallback) throws IOException {
        LOGGER.info("Lade TESS-Lichtkurve fuer TIC {}, Sektor {}", ticId, sector);

        if (progressCallback != null)
            progressCallback.accept(5);

        File cachedFile = fitsCacheService.getLightcurveFile(ticId, sector);
        byte[] fitsData = null;
        String tpDataUri = null;
        List<String> dvsDataUris = null;

        LatteLightcurveData lcData;
        // A cached file that passes the validity check but cannot be read is deleted, and fitsData
        // stays null, so the code falls through to a fresh download.
        if (fitsCacheService.isValidFitsFile(cachedFile)) {
            LOGGER.info("Lade Lichtkurve fuer TIC {}, Sektor {} aus lokalem Cache: {}", ticId, sector, cachedFile.getName());
            if (progressCallback != null) progressCallback.accept(50);
            try {
                fitsData = Files.readAllBytes(cachedFile.toPath());
            } catch (IOException e) {
                LOGGER.warn("Fehler beim Lesen der gecachten LC-Datei: {}, lade neu herunter.", e.getMessage());
                fitsCacheService.deleteQuietly(cachedFile.toPath());
            }
        }

        // The TP and DVS URIs are only known on this download path. On a cache hit they stay null,
        // and ensureTpfLoaded later fills the TP URI by querying MAST again.
        if (fitsData == null) {
            List<String> obsIds = mastArchiveService.findObsIds(ticId, sector);
            // An empty result means MAST has no observation for this TIC and sector, so the call
            // stops here instead of looking for products.
            if (obsIds.isEmpty()) {
                throw new IOException("Keine TESS-Beobachtung fuer TIC " + ticId + " in Sektor " + sector + " gefunden.");
            }
            if (progressCallback != null) progressCallback.accept(15);

            LatteMastArchiveService.MastProductUris uris = mastArchiveService.findBestProductDataUris(obsIds);
            String dataUri = uris.lcDataUri();
            tpDataUri = uris.tpDataUri();
            dvsDataUris = uris.dvsDataUris();
            // Without an LC product URI the call fails, even if TP or DVS URIs were found, and
            // those URIs are discarded.
            if (dataUri == null) {
                throw new IOException("Keine passende Lichtkurven-Datei (LC/FAST-LC) fuer TIC " + ticId + " Sektor " + sector + " in MAST-Beobachtungen " + obsIds + " gefunden.");
            }
            if (progressCallback != null) progressCallback.accept(25);
            fitsData = downloadAndCacheLcFile(ticId, sector, dataUri, progressCallback);
        }
        
        if (progressCallback != null) progressCallback.accept(75);

        // Parse failures delete the cached file, which is the same path downloadAndCacheLcFile
        // writes to. This way a corrupt file is fetched again on the next call instead of failing
        // every time.
        try {
            lcData = fitsParser.parseFitsLightcurve(ticId, sector, fitsData);
        } catch (IOException e) {
            Files.deleteIfExists(cachedFile.toPath());
            throw e;
        }
        // Called on every path, so after a cache hit the TP URI is explicitly null. DVS URIs are
        // only set when they were fetched.
        lcData.setTpDataUri(tpDataUri);
        if (dvsDataUris != null) {
            lcData.setDvsDataUris(dvsDataUris);
        }

        if (progressCallback != null) progressCallback.accept(85);
        // The lookup runs only when both values are missing. A light curve that carries just one
        // of radius or mass is left as parsed.
        if (!lcData.hasStellarRadius()
                && !lcData.hasStellarMass()) {
            stellarParameterService.enrichStellarParameters(ticId, lcData, lcData, null);
        }

        if (progressCallback != null) progressCallback.accept(100);
        return lcData;
    }

    public boolean isLcCached(long ticId, int sector) {
        return fitsCacheService.isLcCached(ticId, sector);
    }

    public boolean isTpfCached(long ticId, int sector) {
        return fitsCacheService.isTpfCached(ticId, sector);
    }

    /**
     * Returns the valid cached TPF, or null when none could be obtained. Unlike
     * getCachedOrLoadedTpfFile, exceptions thrown by ensureTpfLoaded reach the caller.
     */
    public File getOrDownloadTpfFile(long ticId, int sector, LatteLightcurveData lcData, IntConsumer progressCallback) throws IOException {
        if (!fitsCacheService.isTpfCached(ticId, sector)) {
            ensureTpfLoaded(ticId, sector, lcData, progressCallback);
        }
        return fitsCacheService.getValidCachedTpf(ticId, sector).orElse(null);
    }

    public LatteTpfResult ensureTpfLoaded(long ticId, int sector, LatteLightcurveData lcData) throws IOException {
        return ensureTpfLoaded(ticId, sector, lcData, null);
    }

    /**
     * Tries three sources in order: the cached TPF, the MAST TP product, and a TESSCut cutout. It
     * returns null when all three fail. lcData may be null; then no LC timestamps are passed to
     * the pixel analysis and nothing is written back.
     */
    public LatteTpfResult ensureTpfLoaded(long ticId, int sector, LatteLightcurveData lcData, IntConsumer progressCallback) throws IOException {
        File tpfFile = fitsCacheService.getTpfFile(ticId, sector);
        LatteTpfResult tpfData = null;

        boolean isCached = fitsCacheService.isValidFitsFile(tpfFile);
        // The LC timestamps and the Gaia DR2 nearby-star lookup are passed to the pixel analysis.
        // A cached file that fails extraction is deleted, leaves tpfData null, and falls through
        // to download.
        if (isCached) {
            if (progressCallback != null) progressCallback.accept(50);
            double[] lcTimestamps = lcData != null ? lcData.getTime() : null;
            try {
                tpfData = pixelAnalysisService.extractTpfData(tpfFile, lcTimestamps, skySurveyService::queryGaiaDr2NearbyStars);
                if (progressCallback != null) progressCallback.accept(100);
            } catch (Exception e) {
                LOGGER.warn("Konnte gecachte TPF-Datei fuer TIC {}, Sektor {} nicht lesen: {}", ticId, sector, e.getMessage());
                fitsCacheService.deleteQuietly(tpfFile.toPath());
            }
        }
        if (tpfData == null) {
            // The TP URI is taken from the light curve when loadLightcurve recorded it. Otherwise
            // it is looked up again, and the result, plus any non-empty DVS list, is stored on
            // lcData so later calls skip this lookup.
            String tpUri = lcData != null ? lcData.getTpDataUri() : null;
            if (tpUri == null) {
                List<String> obsIds = mastArchiveService.findObsIds(ticId, sector);
                if (!obsIds.isEmpty()) {
                    LatteMastArchiveService.MastProductUris uris = mastArchiveService.findBestProductDataUris(obsIds);
                    tpUri = uris.tpDataUri();
                    if (lcData != null) {
                        lcData.setTpDataUri(tpUri);
                        if (!uris.dvsDataUris().isEmpty()) {
                            lcData.setDvsDataUris(uris.dvsDataUris());
                        }
                    }
                }
            }

            if (tpUri != null) {
                double[] lcTimestamps = lcData != null ? lcData.getTime() : null;
                try {
                    // A failed MAST TPF download or parse is only logged, so control moves on to
                    // the TESSCut fallback.
                    tpfData = loadTpfData(ticId, sector, tpUri, lcTimestamps, progressCallback);
                } catch (Exception e) {
                    LOGGER.warn("Konnte TPF aus MAST-URI fuer TIC {}, Sektor {} nicht laden: {}", ticId, sector, e.getMessage());
                }
            }
            if (tpfData == null) {
                // Coordinates come from the light curve when present. NaN in either value, or a
                // null lcData, triggers coordinate resolution through the archive service.
                double ra = lcData != null ? lcData.getRa() : Double.NaN;
                double dec = lcData != null ? lcData.getDec() : Double.NaN;
                if (Double.isNaN(ra) || Double.isNaN(dec)) {
                    Optional<LatteCoordinates> coords = mastArchiveService.resolveCoordinates(ticId);
                    if (coords.isPresent()) {
                        ra = coords.get().getRaDecimal();
                        dec = coords.get().getDeclDecimal();
                    }
                }

                if (!Double.isNaN(ra) && !Double.isNaN(dec)) {
                    LOGGER.info("Versuche TESSCut-Fallback fuer TIC {}, Sektor {}, RA={}, Dec={}", ticId, sector, ra, dec);
                    // loadTessCutTpfData reports download and parse failures by returning null, so
                    // this method can return null without throwing.
                    tpfData = loadTessCutTpfData(ticId, sector, ra, dec, lcData != null ? lcData.getTime() : null, progressCallback);
                } else {
                    LOGGER.warn("Kein Target Pixel File fuer TIC {}, Sektor {} verfuegbar.", ticId, sector);
                }
            }
        }

        // Copies the small-aperture flux and aperture image into the light curve, then lets the
        // stellar parameter service add values derived from the TPF.
        if (tpfData != null && lcData != null) {
            lcData.setSmallApertureFlux(tpfData.getSmallApertureFlux());
            lcData.setApertureImageData(tpfData.getApertureImageData());
            stellarParameterService.enrichStellarParametersFromTpf(lcData, tpfData);
        }
        return tpfData;
    }

    public void ensureTceInfoLoaded(LatteLightcurveData lcData) {
        mastArchiveService.ensureTceInfoLoaded(lcData);
    }

    /**
     * Package-private helper for the pixel-flux loaders. It calls ensureTpfLoaded with a null
     * light curve, so coordinates for a TESSCut fallback must come from resolveCoordinates. Any
     * failure is logged and turned into null.
     */
    File getCachedOrLoadedTpfFile(long ticId, int sector) {
        boolean available = fitsCacheService.isTpfCached(ticId, sector);
        if (!available) {
            try {
                ensureTpfLoaded(ticId, sector, null);
            } catch (Exception e) {
                LOGGER.warn("Target Pixel File fuer TIC {}, Sektor {} konnte nicht geladen werden: {}", ticId, sector, e.getMessage());
                return null;
            }
        }
        return fitsCacheService.getValidCachedTpf(ticId, sector).orElse(null);
    }

    /**
     * Streams the LC file into a part file next to its cache path and moves it into place only
     * after the body is complete. It returns the bytes reread from the final file. Any stale part
     * file from an earlier attempt is removed first.
     */
    private byte[] downloadAndCacheLcFile(long ticId, int sector, String dataUri, IntConsumer progressCallback) throws IOException {
        File lcFile = fitsCacheService.getLightcurveFile(ticId, sector);
        java.nio.file.Path partFile = fitsCacheService.getPartFile(lcFile);
        fitsCacheService.deleteQuietly(partFile);

        // The data URI is URL-encoded as a query parameter of the MAST download endpoint.
        String downloadUrl = "https://mast.stsci.edu/api/v0.1/Download/file?uri="
                + URLEncoder.encode(dataUri, StandardCharsets.UTF_8);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(downloadUrl))
                .header("User-Agent", UserAgentFactory.getUserAgent())
                .timeout(Duration.ofSeconds(90))
                .GET()
                .build();

        try {
            HttpResponse<java.io.InputStream> response = httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream());
            if (response.statusCode() != 200) {
                Files.deleteIfExists(partFile);
                LOGGER.error("MAST Download fehlgeschlagen: URI={}, HTTP-Status={}", dataUri, response.statusCode());
                throw new IOException("Download von MAST fehlgeschlagen (HTTP " + response.statusCode() + ")");
            }

            // Without a usable Content-Length, a size of 1,500,000 bytes is assumed. This only
            // drives the progress estimate, not the read loop.
            long totalBytes = response.headers().firstValueAsLong("Content-Length").orElse(-1);
            if (totalBytes <= 0) totalBytes = 1_500_000;

            try (java.io.InputStream in = response.body();
                 java.io.OutputStream out = Files.newOutputStream(partFile)) {

                byte[] buf = new byte[16384];
                int n;
                long readBytes = 0;
                int lastPct = 25;

                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    readBytes += n;
                    
                    if (progressCallback != null) {
                        // Maps the download onto the 25 to 75 range and clamps the fraction at
                        // 1.0, so an underestimated size cannot go past 75. For example, 750,000
                        // of 1,500,000 bytes gives a fraction of 0.5 and 25 + 25 = 50.
                        double fraction = Math.min(1.0, (double) readBytes / (double) totalBytes);
                        int pct = 25 + (int) (50 * fraction); 
                        // Only increasing values are reported. lastPct starts at 25 because
                        // loadLightcurve has already reported 25.
                        if (pct > lastPct) {
                            lastPct = pct;
                            progressCallback.accept(pct);
                        }
                    }
                }
            }

            // Runs after try-with-resources has closed the output stream, so the cache path only
            // ever receives a fully written file.
            fitsCacheService.atomicMove(partFile, lcFile.toPath());
            return Files.readAllBytes(lcFile.toPath());

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            fitsCacheService.deleteQuietly(partFile);
            throw new IOException("Download unterbrochen", e);
        } catch (Exception e) {
            fitsCacheService.deleteQuietly(partFile);
            throw e;
        }
    }

    /**
     * Fetches a MAST product fully into memory with a 60 second timeout. It writes nothing to the
     * cache and throws IOException on any status other than 200.
     */
    private byte[] downloadFile(String dataUri) throws IOException {
        String downloadUrl = "https://mast.stsci.edu/api/v0.1/Download/file?uri="
                + URLEncoder.encode(dataUri, StandardCharsets.UTF_8);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(downloadUrl))
                .header("User-Agent", UserAgentFactory.getUserAgent())
                .timeout(Duration.ofSeconds(60))
                .GET()
                .build();

        try {
            HttpResponse<byte[]> response = httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray());
            if (response.statusCode() != 200) {
                LOGGER.error("MAST Download fehlgeschlagen: URI={}, HTTP-Status={}", dataUri, response.statusCode());
                throw new IOException("MAST Download fehlgeschlagen (HTTP " + response.statusCode() + ") fuer URI " + dataUri);
            }
            return response.body();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Download unterbrochen", e);
        }
    }

    /**
     * Downloads the TPF into the cache unless a valid copy is already there, then extracts pixel
     * data from the file. The 180 second request timeout is longer than the LC download timeout.
     */
    private LatteTpfResult loadTpfData(long ticId, int sector, String tpDataUri, double[] lcTimestamps,
            IntConsumer progressCallback) throws IOException {
        
        File tpfFile = fitsCacheService.getTpfFile(ticId, sector);

        if (!fitsCacheService.isValidFitsFile(tpfFile)) {
            String downloadUrl = "https://mast.stsci.edu/api/v0.1/Download/file?uri="
                    + URLEncoder.encode(tpDataUri, StandardCharsets.UTF_8);

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(downloadUrl))
                    .header("User-Agent", UserAgentFactory.getUserAgent())
                    .timeout(Duration.ofSeconds(180))
                    .GET()
                    .build();

            java.nio.file.Path partFile = fitsCacheService.getPartFile(tpfFile);
            fitsCacheService.deleteQuietly(partFile);

            try {
                HttpResponse<java.io.InputStream> response = httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream());
                if (response.statusCode() != 200) {
                    Files.deleteIfExists(partFile);
                    throw new IOException("Download von TPF fehlgeschlagen (HTTP " + response.statusCode() + ")");
                }

                long totalBytes = response.headers().firstValueAsLong("Content-Length").orElse(-1);
                // Without a usable Content-Length, 50,000,000 bytes is assumed. Progress is capped
                // at 95 and reported only when it rises. For example, 10,000,000 bytes read gives
                // (10,000,000 × 95) / 50,000,000 = 19.
                if (totalBytes <= 0) totalBytes = 50_000_000;

                try (java.io.InputStream in = response.body();
                     java.io.OutputStream out = Files.newOutputStream(partFile)) {

                    byte[] buffer = new byte[65536];
                    int bytesRead;
                    long totalRead = 0;
                    int lastPercent = 0;

                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                        totalRead += bytesRead;

                        if (progressCallback != null) {
                            int percent = (int) Math.min(95, (totalRead * 95.0) / totalBytes);
                            if (percent > lastPercent) {
                                lastPercent = percent;
                                progressCallback.accept(percent);
                            }
                        }
                    }
                }

                // The part file is moved into place only after its stream has closed, so an
                // aborted transfer never leaves a partial TPF under the cache name.
                fitsCacheService.atomicMove(partFile, tpfFile.toPath());

            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fitsCacheService.deleteQuietly(partFile);
                throw new IOException("Download unterbrochen", e);
            } catch (Exception e) {
                fitsCacheService.deleteQuietly(partFile);
                throw e;
            }
        } else {
            // A valid cached TPF skips the download, so progress jumps straight to the 95 that a
            // download would end on.
            if (progressCallback != null) progressCallback.accept(95);
        }

        // An extraction failure deletes the TPF and rethrows. ensureTpfLoaded then logs the error
        // and tries TESSCut against an empty cache path.
        try {
            LatteTpfResult result = pixelAnalysisService.extractTpfData(tpfFile, lcTimestamps, skySurveyService::queryGaiaDr2NearbyStars);
            if (progressCallback != null) progressCallback.accept(100);
            return result;
        } catch (Exception e) {
            fitsCacheService.deleteQuietly(tpfFile.toPath());
            throw e;
        }
    }

    /**
     * Reuses a valid cached TPF when extraction succeeds. Otherwise it asks the archive service
     * for a TESSCut cutout at the coordinates, written to the TPF cache path. Download failures
     * and extraction failures after the download are logged and give null.
     */
    private LatteTpfResult loadTessCutTpfData(long ticId, int sector, double ra, double dec,
            double[] lcTimestamps, IntConsumer progressCallback) {
        File tpfFile = fitsCacheService.getTpfFile(ticId, sector);
        if (fitsCacheService.isValidFitsFile(tpfFile)) {
            try {
                if (progressCallback != null) progressCallback.accept(80);
                LatteTpfResult result = pixelAnalysisService.extractTpfData(tpfFile, lcTimestamps, skySurveyService::queryGaiaDr2NearbyStars);
                if (progressCallback != null) progressCallback.accept(100);
                return result;
            } catch (IOException e) {
                // Only IOException from reading the cached file leads to the TESSCut retry. The
                // cached file is not deleted here before the download targets the same path.
                LOGGER.warn("Konnte gecachte TPF-Datei nicht lesen, versuche Neudownload via TESSCut: {}", e.getMessage());
            }
        }

        try {
            // The TPF cache path is passed as the target, so a successful cutout lands exactly
            // where isTpfCached and getValidCachedTpf look later.
            if (mastArchiveService.downloadTessCutFits(ra, dec, sector, 11, tpfFile)) {
                // A true return alone is not trusted. The file must also pass the FITS validity
                // check before extraction.
                if (fitsCacheService.isValidFitsFile(tpfFile)) {
                    if (progressCallback != null) progressCallback.accept(80);
                    LatteTpfResult result = pixelAnalysisService.extractTpfData(tpfFile, lcTimestamps, skySurveyService::queryGaiaDr2NearbyStars);
                    if (progressCallback != null) progressCallback.accept(100);
                    return result;
                }
            }
        } catch (Exception e) {
            LOGGER.warn("TESSCut-Download fuer TIC {}, Sektor {} fehlgeschlagen: {}", ticId, sector, e.getMessage());
        }
        return null;
    }

    /**
     * Package-private pass-through to the parser that bypasses the cache and download logic.
     */
    LatteLightcurveData parseFitsLightcurve(long ticId, int sector, byte[] data) throws IOException {
        return fitsParser.parseFitsLightcurve(ticId, sector, data);
    }

    /**
     * Passes NaN as the transit duration and leaves its handling to the pixel analysis service.
     */
    public LatteTransitPixelFluxData loadTransitPixelFlux(long ticId, int sector, double tce) {
        return loadTransitPixelFlux(ticId, sector, tce, Double.NaN);
    }

    /**
     * Returns null when no TPF could be cached or loaded. Otherwise the flux is computed from the
     * TPF file at the given tce value.
     */
    public LatteTransitPixelFluxData loadTransitPixelFlux(long ticId, int sector, double tce, double transitDuration) {
        File tpfFile = getCachedOrLoadedTpfFile(ticId, sector);
        if (tpfFile == null) return null;
        return pixelAnalysisService.loadTransitPixelFlux(tpfFile, tce, transitDuration);
    }

    public List<NearbyStarDto> queryGaiaDr2NearbyStars(LatteWcsInfo wcsInfo) {
        return skySurveyService.queryGaiaDr2NearbyStars(wcsInfo);
    }

    public BufferedImage fetchDss2Cutout(double ra, double dec) {
        return skySurveyService.fetchDss2Cutout(ra, dec);
    }

    public BufferedImage fetchTwoMassCutout(double ra, double dec) {
        return skySurveyService.fetchTwoMassCutout(ra, dec);
    }

    public BufferedImage fetchDss1Cutout(double ra, double dec) {
        return skySurveyService.fetchDss1Cutout(ra, dec);
    }

    /**
     * Calls the same AllWISE cutout method as fetchAllWiseCutout, so both return the same kind of
     * image.
     */
    public BufferedImage fetchWiseCutout(double ra, double dec) {
        return skySurveyService.fetchAllWiseCutout(ra, dec);
    }

    public BufferedImage fetchAllWiseCutout(double ra, double dec) {
        return skySurveyService.fetchAllWiseCutout(ra, dec);
    }

    public BufferedImage fetchTessCutout(double ra, double dec) {
        return skySurveyService.fetchTessCutout(ra, dec);
    }

    /**
     * Passes this service's loadLightcurve so that neighbour light curves are read from and stored
     * in the same FITS cache, with the same MAST fallbacks.
     */
    public List<LatteNearbyTarget> loadNearestNeighbours(long ticId, int sector, double ra, double dec) {
        return skySurveyService.loadNearestNeighbours(ticId, sector, ra, dec, this::loadLightcurve);
    }

    public List<LatteNearbyTarget> loadNearestNeighbours(long ticId, int sector, double ra, double dec,
            double starScale, double maxVMagnitude) {
        return skySurveyService.loadNearestNeighbours(ticId, sector, ra, dec, starScale, maxVMagnitude, this::loadLightcurve);
    }

    /**
     * Same as the single-sector variant, but forwards a list of sectors to the survey service.
     */
    public List<LatteNearbyTarget> loadNearestNeighbours(long ticId, List<Integer> sectors, double ra, double dec) {
        return skySurveyService.loadNearestNeighbours(ticId, sectors, ra, dec, this::loadLightcurve);
    }

    public List<LatteNearbyTarget> loadNearestNeighbours(long ticId, List<Integer> sectors, double ra, double dec,
            double starScale, double maxVMagnitude) {
        return skySurveyService.loadNearestNeighbours(ticId, sectors, ra, dec, starScale, maxVMagnitude, this::loadLightcurve);
    }

    /**
     * Static pass-through to the pixel analysis binning.
     */
    public static double[][] binLightcurve(double[] time, double[] flux, int nBins) {
        return LattePixelAnalysisService.binLightcurve(time, flux, nBins);
    }

    /**
     * Resolves the TPF the same way as loadTransitPixelFlux, returns null when none is available,
     * and otherwise builds per-pixel light curves for the given aperture shape value.
     */
    public LattePerPixelLightcurveData loadPerPixelLightcurves(long ticId, int sector, double apertureShape) {
        File tpfFile = getCachedOrLoadedTpfFile(ticId, sector);
        if (tpfFile == null) return null;
        return pixelAnalysisService.loadPerPixelLightcurves(tpfFile, apertureShape);
    }

}
