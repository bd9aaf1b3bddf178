package de.elrovan.datenbank.latte;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.elrovan.datenbank.doublestar.queries.SkyImageCutoutService;
import de.elrovan.datenbank.gaia.main.GaiaDataRelease;
import de.elrovan.datenbank.gaia.main.GaiaStellarDataDto;
import de.elrovan.datenbank.gaia.main.GaiaStellarDataService;
import de.elrovan.datenbank.gaia.nearby.GaiaNearbyStarService;
import de.elrovan.datenbank.gaia.nearby.NearbyStarDto;
import de.elrovan.datenbank.latte.dto.LatteApertureImageData;
import de.elrovan.datenbank.latte.dto.LatteLightcurveData;
import de.elrovan.datenbank.latte.dto.LatteNearbyTarget;
import de.elrovan.datenbank.latte.dto.LattePerPixelLightcurveData;
import de.elrovan.datenbank.latte.dto.LatteTpfResult;
import de.elrovan.datenbank.latte.dto.LatteTransitPixelFluxData;
import de.elrovan.datenbank.latte.dto.LatteWcsInfo;
import de.elrovan.datenbank.tic.VizierTicCatalogDto;
import de.elrovan.datenbank.tic.VizierTicCatalogQueryService;
import de.elrovan.datenbank.util.UserAgentFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.IntConsumer;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.ImageHDU;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service zum Querien und Herunterladen von TESS-Lichtkurven (Zwei-Minuten-Kadenz, PDCSAP_FLUX) über die MAST-API.
 */
public class LatteLightcurveService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LatteLightcurveService.class);

    private static final String MAST_INVOKE_URL = "https://mast.stsci.edu/api/v0/invoke";
    private static final String MAST_DOWNLOAD_URL = "https://mast.stsci.edu/api/v0.1/Download/file?uri=";

    private final GaiaNearbyStarService gaiaNearbyStarService;
    private final SkyImageCutoutService skyImageCutoutService;
    private final VizierTicCatalogQueryService vizierTicCatalogQueryService;
    private final GaiaStellarDataService gaiaStellarDataService;
    private final HttpClient httpClient;

    /**
     * Standard-Konstruktor für den LatteLightcurveService.
     * Erzeugt einen `HttpClient` mit Timeout und Redirects, erzeugt Standard `GaiaNearbyStarService` und SkyImageCutoutService.
     */
    public LatteLightcurveService() {
        // Redirects are always followed, and the connection timeout is 20 s. Each request adds its
        // own timeout: 30 s for API calls, 60 s for light curves and 180 s for TPF downloads.
        this(HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.ALWAYS)
                .connectTimeout(Duration.ofSeconds(20))
                .build());
    }

    /**
     * Konstruktor mit spezifischem HttpClient.
     *
     * @param httpClient Zu verwendender HttpClient
     */
    public LatteLightcurveService(HttpClient httpClient) {
        this(httpClient, new GaiaNearbyStarService(), new SkyImageCutoutService());
    }

    /**
     * Konstruktor mit spezifischem HttpClient und GaiaNearbyStarService.
     *
     * @param httpClient HttpClient für API-Aufrufe
     * @param gaiaNearbyStarService Service für Gaia-Nachbarschaftsabfragen
     */
    public LatteLightcurveService(HttpClient httpClient, GaiaNearbyStarService gaiaNearbyStarService) {
        this(httpClient, gaiaNearbyStarService, new SkyImageCutoutService(httpClient));
    }

    /**
     * Konstruktor mit spezifischem HttpClient, GaiaNearbyStarService und SkyImageCutoutService.
     *
     * @param httpClient HttpClient für API-Aufrufe
     * @param gaiaNearbyStarService Service für Gaia-Nachbarschaftsabfragen
     * @param skyImageCutoutService Service zum Laden von DSS2-Colour und 2MASS Bildausschnitten
     */
    public LatteLightcurveService(HttpClient httpClient, GaiaNearbyStarService gaiaNearbyStarService, SkyImageCutoutService skyImageCutoutService) {
        this(httpClient, gaiaNearbyStarService, skyImageCutoutService, new VizierTicCatalogQueryService(), new GaiaStellarDataService());
    }

    /**
     * Voll konfigurierter Konstruktor für den LatteLightcurveService.
     *
     * @param httpClient Verwendeter HttpClient
     * @param gaiaNearbyStarService Service für Gaia-Nachbarschaftsabfragen
     * @param skyImageCutoutService Service zum Laden von DSS2-Colour und 2MASS Bildausschnitten
     * @param vizierTicCatalogQueryService Vizier TIC-Katalog-Dienst
     * @param gaiaStellarDataService Gaia Stellar Data Dienst
     */
    public LatteLightcurveService(
            HttpClient httpClient,
            GaiaNearbyStarService gaiaNearbyStarService,
            SkyImageCutoutService skyImageCutoutService,
            VizierTicCatalogQueryService vizierTicCatalogQueryService,
            GaiaStellarDataService gaiaStellarDataService
    ) {
        this.httpClient = httpClient;
        this.gaiaNearbyStarService = gaiaNearbyStarService;
        this.skyImageCutoutService = skyImageCutoutService;
        this.vizierTicCatalogQueryService = vizierTicCatalogQueryService;
        this.gaiaStellarDataService = gaiaStellarDataService;
    }

    /**
     * Fragt alle im MAST-Archiv verfügbaren TESS-Sektoren für einen bestimmten Stern (TIC-ID) ab.
     *
     * @param ticId TESS Input Catalog ID
     * @return Sortierte Liste mit den Zahlen aller verfügbaren Sektoren
     * @throws IOException Falls die API-Abfrage einen Verbindungsfehler hat
     */
    public List<Integer> getAvailableSectors(long ticId) throws IOException {
        LOGGER.info("Suche verfuegbare TESS-Sektoren fuer TIC {}", ticId);
        Set<Integer> sectors = new HashSet<>();

        // 1. Abfrage im CAOM-Katalog mit der numerischen TIC-ID in target_name
        JsonObject params1 = new JsonObject();
        params1.addProperty("columns", "sequence_number,obs_collection,target_name");
        JsonArray filters1 = new JsonArray();

        JsonObject filter1 = new JsonObject();
        filter1.addProperty("paramName", "target_name");
        JsonArray values1 = new JsonArray();
        values1.add(String.valueOf(ticId));
        filter1.add("values", values1);
        filters1.add(filter1);

        JsonObject filter2 = new JsonObject();
        filter2.addProperty("paramName", "obs_collection");
        JsonArray values2 = new JsonArray();
        values2.add("TESS");
        filter2.add("values", values2);
        filters1.add(filter2);

        params1.add("filters", filters1);

        JsonObject response1 = postMastJson("Mast.Caom.Filtered", params1);
        if (response1.has("data") && response1.get("data").isJsonArray()) {
            JsonArray dataArray = response1.getAsJsonArray("data");
            for (JsonElement el : dataArray) {
                if (el.isJsonObject()) {
                    JsonObject obj = el.getAsJsonObject();
                    if (obj.has("sequence_number") && !obj.get("sequence_number").isJsonNull()) {
                        try {
                            // Sector numbers that cannot be read as int are skipped, and so are
                            // values <= 0. The set merges duplicates across observations.
                            int seq = obj.get("sequence_number").getAsInt();
                            if (seq > 0) {
                                sectors.add(seq);
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }
        }

        // 2. Falls leer, versuche Abfrage mit der Langform "TIC [ID]"
        if (sectors.isEmpty()) {
            sectors.addAll(querySectorsViaNameResolver(ticId));
        }

        List<Integer> result = new ArrayList<>(sectors);
        // Ascending order, because the set has none of its own.
        Collections.sort(result);
        return result;
    }

    /**
     * Hilfsmethode zur Abfrage der Sektoren mit der Langform "TIC [ID]" als Zielname.
     */
    private Set<Integer> querySectorsViaNameResolver(long ticId) {
        Set<Integer> sectors = new HashSet<>();
        try {
            JsonObject params = new JsonObject();
            params.addProperty("columns", "sequence_number");
            JsonArray filters = new JsonArray();

            JsonObject filter1 = new JsonObject();
            filter1.addProperty("paramName", "target_name");
            JsonArray values1 = new JsonArray();
            values1.add("TIC " + ticId);
            filter1.add("values", values1);
            filters.add(filter1);

            JsonObject filter2 = new JsonObject();
            filter2.addProperty("paramName", "obs_collection");
            JsonArray values2 = new JsonArray();
            values2.add("TESS");
            filter2.add("values", values2);
            filters.add(filter2);

            params.add("filters", filters);

            JsonObject response = postMastJson("Mast.Caom.Filtered", params);
            if (response.has("data") && response.get("data").isJsonArray()) {
                JsonArray dataArray = response.getAsJsonArray("data");
                for (JsonElement el : dataArray) {
                    if (el.isJsonObject()) {
                        JsonObject obj = el.getAsJsonObject();
                        if (obj.has("sequence_number") && !obj.get("sequence_number").isJsonNull()) {
                            int seq = obj.get("sequence_number").getAsInt();
                            if (seq > 0) {
                                sectors.add(seq);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.warn("Fallback-Abfrage ueber Resolver fehlgeschlagen", ex);
        }
        return sectors;
    }

    /**
     * Lädt die Lichtkurvendaten zu einem bestimmten Stern (TIC) und Sektor herunter und bereitet sie auf.
     *
     * @param ticId     TESS Input Catalog ID
     * @param sector    TESS Sektorzahl
     * @return LatteLightcurveData DTO mit normalisierter Lichtkurve (ohne Pixel-Aperture-Daten)
     * @throws IOException Falls ein Fehler bei der Abfrage oder dem Download auftritt
     */
    public LatteLightcurveData loadLightcurve(long ticId, int sector) throws IOException {
        return loadLightcurve(ticId, sector, null);
    }

    /**
     * Lädt die Lichtkurvendaten zu einem bestimmten Stern (TIC) und Sektor herunter und bereitet sie auf.
     * <p>
     * Aperture-Pixel-Flux und WCS-Informationen werden lazy über {@link #ensureTpfLoaded} separat nachgeladen.
     * Bevorzugt wird die 2-Minuten-Kadenz (Standard-LC); FAST-LC (20 Sek) wird nur als Fallback verwendet,
     * wenn für den jeweiligen Sektor keine Standard-LC verfügbar ist.
     * <p>
     * <b>Progress-Mapping:</b> 5% (Start) → 15% (OBS-ID) → 25% (Download) → 75% (FITS-Parsing) → 85% (Stern-Parameter) → 100% (Fertig).
     *
     * @param ticId     TESS Input Catalog ID
     * @param sector    TESS Sektorzahl
     * @param progress  Callback für Fortschritt (0-100 Prozent)
     * @return LatteLightcurveData DTO mit normalisierter Lichtkurve
     * @throws IOException Falls ein Fehler bei der Abfrage oder dem Download auftritt
     */
    public LatteLightcurveData loadLightcurve(long ticId, int sector, IntConsumer progress) throws IOException {
        LOGGER.info("Lade TESS-Lichtkurve fuer TIC {}, Sektor {}", ticId, sector);
        if (progress != null) progress.accept(5);

        List<String> obsIds = findObsIds(ticId, sector);
        if (obsIds.isEmpty()) {
            throw new IOException("Keine TESS-Beobachtung fuer TIC " + ticId + " in Sektor " + sector + " gefunden.");
        }
        if (progress != null) progress.accept(15);

        // uris is always two entries long: [0] is the light curve and [1] the target pixel file,
        // and either may be null.
        String[] uris = findBestProductDataUris(obsIds);
        String lcUri = uris[0];
        String tpUri = uris[1];

        if (lcUri == null) {
            throw new IOException("Keine passende Lichtkurven-Datei (LC/FAST-LC) fuer TIC " + ticId + " Sektor " + sector + " in MAST-Beobachtungen " + obsIds + " gefunden.");
        }
        if (progress != null) progress.accept(25);

        // Download
        byte[] lcBytes = downloadFile(lcUri);
        if (progress != null) progress.accept(75);

        LatteLightcurveData data = parseFitsLightcurve(ticId, sector, lcBytes);
        // The TP URI is stored even when it is null. ensureTpfLoaded then looks it up again from
        // MAST on demand.
        data.setTpDataUri(tpUri);

        if (progress != null) progress.accept(85);
        // No TPF result exists at this point, so only the header values of the light curve and the
        // catalogue fallbacks fill the stellar parameters.
        enrichStellarParameters(ticId, data, data, null);
        if (progress != null) progress.accept(100);
        return data;
    }

    /**
     * Prueft ob das TPF fuer diesen TIC/Sektor schon im Cache liegt.
     */
    public boolean isTpfCached(long ticId, int sector) {
        // Same file name and 1000-byte minimum as ensureTpfLoaded, so both agree on what counts as
        // cached.
        File cacheDir = Path.of(System.getProperty("java.io.tmpdir"), "elrovan_latte_cache").toFile();
        File cachedTpf = new File(cacheDir, "tess_" + ticId + "_" + sector + "_tp.fits");
        return cachedTpf.exists() && cachedTpf.length() >= 1000;
    }

    /**
     * Stellt sicher, dass das Target Pixel File für den Aperture-Pixel-Flux und die WCS-Daten geladen ist.
     * Falls das TPF bereits im Cache liegt, wird es direkt verarbeitet, ohne neu heruntergeladen zu werden.
     *
     * @param ticId   TESS Input Catalog ID
     * @param sector  TESS Sektorzahl
     * @param data    LatteLightcurveData (wird mit Daten angereichert, falls noch nicht geschehen)
     * @return LatteTpfResult mit den Flux-Daten und den berechneten Aperture-Pixel-Daten
     * @throws IOException Falls ein Fehler beim Download oder Parsing auftritt
     */
    public LatteTpfResult ensureTpfLoaded(long ticId, int sector, LatteLightcurveData data) throws IOException {
        return ensureTpfLoaded(ticId, sector, data, null);
    }

    /**
     * Stellt sicher, dass das Target Pixel File fuer den Aperture-Pixel-Flux und die WCS-Daten geladen ist.
     * <p>
     * Falls das TPF bereits im Cache liegt, wird es direkt verarbeitet.
     * Beim Download wird der <code>progress</code>-Callback mit Prozentwerten (bis 95) aufgerufen,
     * basierend auf dem Content-Length-Header; nach der Verarbeitung folgt 100.
     * <p>
     * Nach dem Laden werden die berechneten Flux-Daten ({@code smallApertureFlux}) und Bilddaten
     * ({@code apertureImageData}) in das übergebene {@link LatteLightcurveData}-Objekt gesetzt.
     * Außerdem werden fehlende Sternparameter (Radius, Masse, Teff, Logg) aus dem TPF-Header ergänzt.
     *
     * @param ticId    TESS Input Catalog ID
     * @param sector   TESS Sektorzahl
     * @param data     LatteLightcurveData-Instanz, die mit Flux- und Bilddaten angereichert wird
     * @param progress Fortschritts-Callback mit Werten 0-100, oder {@code null} für stummen Download
     * @return {@link LatteTpfResult} mit Flux-Zeitreihe, Aperture-Pixeldaten und Sternparametern,
     *         oder {@code null}, falls kein TPF verfügbar ist
     * @throws IOException Falls der HTTP-Download fehlschlägt oder die FITS-Datei ungültige Daten enthält
     * @see LatteTpfResult
     */
    public LatteTpfResult ensureTpfLoaded(long ticId, int sector, LatteLightcurveData data, IntConsumer progress) throws IOException {
        File cacheDir = Path.of(System.getProperty("java.io.tmpdir"), "elrovan_latte_cache").toFile();
        Files.createDirectories(cacheDir.toPath());

        File cachedTpf = new File(cacheDir, "tess_" + ticId + "_" + sector + "_tp.fits");
        LatteTpfResult result = null;

        // Files under 1000 bytes are treated as not cached. That threshold and the file name must
        // match isTpfCached, loadTpfData, loadTransitPixelFlux and loadPerPixelLightcurves.
        if (cachedTpf.exists() && cachedTpf.length() >= 1000) {
            // TPF liegt bereits im Cache.
            try {
                result = extractTpfData(cachedTpf, data != null ? data.getTime() : null);
            } catch (Exception e) {
                LOGGER.warn("Konnte gecachte TPF-Datei fuer TIC {}, Sektor {} nicht lesen: {}", ticId, sector, e.getMessage());
                Files.deleteIfExists(cachedTpf.toPath());
            }
        }
        if (result == null) {
            // TPF ist nicht gecacht, lade es herunter
            String tpUri = data != null ? data.getTpDataUri() : null;
            
            // Without a stored TP URI, MAST is asked again for the product. The URI found is
            // stored on data so later calls can skip that lookup.
            if (tpUri == null) {
                // Versuche die Produkt-URI zu erfragen
                List<String> obsIds = findObsIds(ticId, sector);
                if (!obsIds.isEmpty()) {
                    String[] uris = findBestProductDataUris(obsIds);
                    tpUri = uris[1];
                    if (data != null) {
                        data.setTpDataUri(tpUri);
                    }
                }
            }

            if (tpUri != null) {
                result = loadTpfData(ticId, sector, tpUri, data != null ? data.getTime() : null, progress);
            } else {
                LOGGER.warn("Kein Target Pixel File fuer TIC {}, Sektor {} verfuegbar.", ticId, sector);
            }
        }

        // Results are copied to data only when both exist. With data = null the caller gets the
        // result only through the return value.
        if (result != null && data != null) {
            data.setSmallApertureFlux(result.getSmallApertureFlux());
            data.setApertureImageData(result.getApertureImageData());
            enrichStellarParametersFromTpf(data, result);
        }

        return result;
    }

    /**
     * Ergänzt fehlende Sternparameter (Radius, Masse, Teff, Logg) aus den TPF-Daten.
     * Nur Werte mit NaN in der {@link LatteLightcurveData} werden ersetzt.
     *
     * @param data   Ziel-DTO mit Lichtkurvendaten, dessen fehlende Parameter ergänzt werden
     * @param result TPF-Ergebnis als {@link LatteTpfResult} mit berechneten Sternparametern
     */
    private void enrichStellarParametersFromTpf(LatteLightcurveData data, LatteTpfResult result) {
        if (data == null || result == null) return;

        // Only gaps are filled: a value already known on data is never overwritten, and a NaN from
        // the TPF never replaces anything.
        if (Double.isNaN(data.getStellarRadius()) && !Double.isNaN(result.getStellarRadius())) {
            data.setStellarRadius(result.getStellarRadius());
        }
        if (Double.isNaN(data.getStellarMass()) && !Double.isNaN(result.getStellarMass())) {
            data.setStellarMass(result.getStellarMass());
        }
        if (Double.isNaN(data.getStellarTeff()) && !Double.isNaN(result.getStellarTeff())) {
            data.setStellarTeff(result.getStellarTeff());
        }
        if (Double.isNaN(data.getStellarLogg()) && !Double.isNaN(result.getStellarLogg())) {
            data.setStellarLogg(result.getStellarLogg());
        }
    }

    /**
     * Findet alle für einen TIC und Sektor verfügbaren TESS-Beobachtungs-IDs (ObsID) in MAST.
     * Sucht zuerst mit der numerischen TIC-ID als Zielname, danach mit der Langform "TIC [ID]".
     *
     * @param ticId  TESS Input Catalog ID
     * @param sector TESS Sektorzahl
     * @return Liste von ObsID-Strings
     * @throws IOException Falls die MAST-Abfrage fehlschlägt
     */
    private List<String> findObsIds(long ticId, int sector) throws IOException {
        // 1. Versuch: Suche im CAOM-Katalog mit der numerischen TIC-ID im Feld target_name
        List<String> obsIds = queryObsIds(String.valueOf(ticId), sector);
        
        // 2. Versuch: Suche im CAOM-Katalog mit der Langform "TIC [ticId]" im Feld target_name
        if (obsIds.isEmpty()) {
            obsIds = queryObsIds("TIC " + ticId, sector);
        }
        
        LOGGER.info("Gefundene TESS-Beobachtungs-IDs (obsid) fuer TIC {}, Sektor {}: {}", ticId, sector, obsIds);
        return obsIds;
    }

    /**
     * Führt eine CAOM-Abfrage mit einem gegebenen Stern-Namen durch und filtert nach TESS-Beobachtungen.
     *
     * @param targetName der Name oder die ID des Sterns (z.B. die nackte TIC-ID oder "TIC [ID]")
     * @param sector     TESS Sektorzahl
     * @return Liste der passenden ObsID-Strings
     * @throws IOException Falls die MAST-API nicht erreichbar ist
     */
    private List<String> queryObsIds(String targetName, int sector) throws IOException {
        List<String> obsIds = new ArrayList<>();

        JsonObject params = new JsonObject();
        params.addProperty("columns", "obsid,target_name,sequence_number");
        JsonArray filters = new JsonArray();

        JsonObject filter1 = new JsonObject();
        filter1.addProperty("paramName", "target_name");
        JsonArray values1 = new JsonArray();
        values1.add(targetName);
        filter1.add("values", values1);
        filters.add(filter1);

        JsonObject filter2 = new JsonObject();
        filter2.addProperty("paramName", "obs_collection");
        JsonArray values2 = new JsonArray();
        values2.add("TESS");
        filter2.add("values", values2);
        filters.add(filter2);

        // Filter für sequence_number auf numerischem Wert anwenden
        JsonObject filter3 = new JsonObject();
        filter3.addProperty("paramName", "sequence_number");
        JsonArray values3 = new JsonArray();
        values3.add(sector);
        filter3.add("values", values3);
        filters.add(filter3);

        params.add("filters", filters);

        JsonObject response = postMastJson("Mast.Caom.Filtered", params);
        if (response.has("data") && response.get("data").isJsonArray()) {
            JsonArray dataArray = response.getAsJsonArray("data");
            for (JsonElement el : dataArray) {
                if (el.isJsonObject()) {
                    JsonObject obj = el.getAsJsonObject();
                    if (obj.has("obsid") && !obj.get("obsid").isJsonNull()) {
                        obsIds.add(obj.get("obsid").getAsString());
                    }
                }
            }
        }
        return obsIds;
    }

    /**
     * Findet für eine Liste von ObsIDs die beste Lichtkurve (bevorzugt Standard-LC, sonst FAST-LC).
     *
     * @param obsIds Liste der ObsID-Strings
     * @return Array der Länge 2: [lc-URI, tp-URI] (kann null-Einträge enthalten)
     * @throws IOException Falls der MAST-Abruf fehlschlägt
     */
    private String[] findBestProductDataUris(List<String> obsIds) throws IOException {
        String fallbackLcUri = null;
        String fallbackTpUri = null;

        for (String obsId : obsIds) {
            String[] uris = findProductDataUris(obsId);
            String lcUri = uris[0];
            String tpUri = uris[1];

            // Standard-2-Minuten (LC) ist die Präferenz
            if (lcUri != null && !lcUri.contains("fast")) {
                LOGGER.info("Verwende Standard-2-Minuten-Lichtkurve aus ObsID {}: {}", obsId, lcUri);
                return new String[]{lcUri, tpUri};
            }

            // Wenn FAST-LC gefunden wurde, merken wir es uns als Fallback (falls kein LC gefunden wird)
            if (lcUri != null && fallbackLcUri == null) {
                fallbackLcUri = lcUri;
                fallbackTpUri = tpUri;
            }
        }

        if (fallbackLcUri != null) {
            LOGGER.info("Verwende FAST-LC (20-Sekunden-Kadenz) als Fallback: {}", fallbackLcUri);
            return new String[]{fallbackLcUri, fallbackTpUri};
        }

        // Both entries are null when no ObsID yields any light curve. Callers index [0] and [1]
        // without a length check, so this must always stay a two-element array.
        return new String[]{null, null};
    }

    /**
     * Fragt die Pfade (dataURI) für Lichtkurve und Target Pixel File zu einer bestimmten Beobachtungs-ID ab.
     * Bevorzugt dabei die 2-Minuten-Kadenz (Suffix _lc.fits), fällt jedoch auf die Schnellkadenz (_fast-lc.fits) zurück,
     * wenn die Standard-Annotation in MAST nicht vorhanden ist.
     *
     * @param obsId TESS Beobachtungs-ID aus dem MAST-Archiv
     * @return Array der Länge 2: [lc-URI, tp-URI] (kann null-Einträge enthalten)
     * @throws IOException Falls der MAST-Abruf fehlschlägt
     */
    String[] findProductDataUris(String obsId) throws IOException {
        JsonObject request = new JsonObject();
        request.addProperty("service", "Mast.Caom.Products");
        request.addProperty("format", "json");
        JsonObject paramsObj = new JsonObject();
        paramsObj.addProperty("obsid", obsId);
        request.add("params", paramsObj);

        // MAST expects the whole request JSON as a single form field named "request", URL-encoded.
        String urlParams = "request=" + URLEncoder.encode(request.toString(), StandardCharsets.UTF_8);

        HttpRequest httpRequest = HttpRequest.newBuilder()
                .uri(URI.create(MAST_INVOKE_URL))
                .header("User-Agent", UserAgentFactory.getUserAgent())
                .header("Content-Type", "application/x-www-form-urlencoded")
                .timeout(Duration.ofSeconds(30))
                .POST(HttpRequest.BodyPublishers.ofString(urlParams))
                .build();

        HttpResponse<String> response;
        try {
            response = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IOException("Abfrage unterbrochen fuer ObsID " + obsId, ex);
        }

        if (response.statusCode() != 200) {
            LOGGER.error("MAST Products API fuer ObsID {} fehlgeschlagen: HTTP {}, Body={}", obsId, response.statusCode(), response.body());
            throw new IOException("MAST Products API Aufruf fuer ObsID " + obsId + " fehlgeschlagen (HTTP " + response.statusCode() + ")");
        }

        JsonObject responseObj = JsonParser.parseString(response.body()).getAsJsonObject();

        String standardLcUri = null;
        String standardTpUri = null;
        String fastLcUri = null;
        String fastTpUri = null;

        if (responseObj.has("data") && responseObj.get("data").isJsonArray()) {
            JsonArray dataArray = responseObj.getAsJsonArray("data");
            for (JsonElement el : dataArray) {
                if (el.isJsonObject()) {
                    JsonObject prod = el.getAsJsonObject();
                    // A missing subgroup or filename becomes an empty string, so the checks below
                    // fall through without a null test. Products without a dataURI are skipped
                    // because there would be nothing to download.
                    String subGroup = prod.has("productSubGroupDescription") && !prod.get("productSubGroupDescription").isJsonNull() ? prod.get("productSubGroupDescription").getAsString() : "";
                    String filename = prod.has("productFilename") && !prod.get("productFilename").isJsonNull() ? prod.get("productFilename").getAsString() : "";
                    String dataUri = prod.has("dataURI") && !prod.get("dataURI").isJsonNull() ? prod.get("dataURI").getAsString() : null;

                    if (dataUri == null) continue;

                    // The else-if chain lets each product fill at most one slot, and the first
                    // match per slot wins. The "fast" exclusions stop a FAST file from being taken
                    // as standard LC or TP when its subgroup is empty.
                    if (standardLcUri == null && ("LC".equalsIgnoreCase(subGroup) || (filename.endsWith("_lc.fits") && !filename.contains("fast")))) {
                        standardLcUri = dataUri;
                    } else if (fastLcUri == null && ("FAST-LC".equalsIgnoreCase(subGroup) || filename.endsWith("_fast-lc.fits"))) {
                        fastLcUri = dataUri;
                    } else if (standardTpUri == null && ("TP".equalsIgnoreCase(subGroup) || (filename.endsWith("_tp.fits") && !filename.contains("fast")))) {
                        standardTpUri = dataUri;
                    } else if (fastTpUri == null && ("FAST-TP".equalsIgnoreCase(subGroup) || filename.endsWith("_fast-tp.fits"))) {
                        fastTpUri = dataUri;
                    }
                }
            }
        }

        // Standard files win over FAST files independently for LC and TP. For one ObsID this can
        // pair a standard LC with a FAST TPF.
        String chosenLcUri = standardLcUri != null ? standardLcUri : fastLcUri;
        String chosenTpUri = standardTpUri != null ? standardTpUri : fastTpUri;

        LOGGER.debug("ObsID {}: Standard-LC={}, Standard-TP={}, FAST-LC={}, FAST-TP={}", obsId, standardLcUri != null, standardTpUri != null, fastLcUri != null, fastTpUri != null);
        return new String[]{chosenLcUri, chosenTpUri};
    }

    /**
     * Lädt eine Datei (die FITS-Lichtkurve) von dem angegebenen MAST-Pfad (dataURI) in den Speicher herunter.
     * Nutzt dabei die GET-Methode von MAST für den Produkt-Download.
     *
     * @param dataUri URI/Pfad aus der MAST Produkte-Abfrage
     * @return Array der heruntergeladenen Bytes
     * @throws IOException Falls der Download fehlschlägt
     */
    private byte[] downloadFile(String dataUri) throws IOException {
        // The full data URI is passed as one encoded query parameter of the download endpoint.
        String encodedUri = URLEncoder.encode(dataUri, StandardCharsets.UTF_8);
        String downloadUrl = MAST_DOWNLOAD_URL + encodedUri;

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(downloadUrl))
                .header("User-Agent", UserAgentFactory.getUserAgent())
                .timeout(Duration.ofSeconds(60))
                .GET()
                .build();

        HttpResponse<byte[]> response;
        try {
            response = httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray());
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IOException("Download unterbrochen", ex);
        }

        if (response.statusCode() != 200) {
            LOGGER.error("MAST Download fehlgeschlagen: URI={}, HTTP-Status={}", dataUri, response.statusCode());
            throw new IOException("MAST Download fehlgeschlagen (HTTP " + response.statusCode() + ") fuer URI " + dataUri);
        }

        return response.body();
    }

    /**
     * Lädt die TESS Target Pixel File (TPF) mit Streaming-Download. Schreibt in eine .part-Datei, die danach umbenannt wird.
     */
    private LatteTpfResult loadTpfData(long ticId, int sector, String tpUri, double[] targetTimes, IntConsumer progress) throws IOException {
        File cacheDir = Path.of(System.getProperty("java.io.tmpdir"), "elrovan_latte_cache").toFile();
        Files.createDirectories(cacheDir.toPath());

        File cachedTpf = new File(cacheDir, "tess_" + ticId + "_" + sector + "_tp.fits");

        if (cachedTpf.exists() && cachedTpf.length() >= 1000) {
            if (progress != null) progress.accept(95);
        } else {
            String encodedUri = URLEncoder.encode(tpUri, StandardCharsets.UTF_8);
            String downloadUrl = MAST_DOWNLOAD_URL + encodedUri;

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(downloadUrl))
                    .header("User-Agent", UserAgentFactory.getUserAgent())
                    .timeout(Duration.ofSeconds(180))
                    .GET()
                    .build();

            // The download goes to a .part file and is moved to the final name only after the
            // stream completes. An interrupted transfer therefore never leaves a truncated file
            // under the cache name.
            File partFile = new File(cacheDir, "tess_" + ticId + "_" + sector + "_tp.fits.part");
            // A leftover .part file from an earlier failed run is removed before writing starts.
            Files.deleteIfExists(partFile.toPath());
            try {
                HttpResponse<InputStream> response = httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream());
                if (response.statusCode() != 200) {
                    Files.deleteIfExists(partFile.toPath());
                    throw new IOException("Download von TPF fehlgeschlagen (HTTP " + response.statusCode() + ")");
                }

                // Without a usable Content-Length, progress assumes 50,000,000 bytes. For example,
                // 25 MB read reports 47%, and the value is capped at 95 until processing finishes.
                long totalBytes = response.headers().firstValueAsLong("Content-Length").orElse(-1);
                if (totalBytes <= 0) {
                    totalBytes = 50_000_000;
                }

                try (InputStream is = response.body(); OutputStream os = Files.newOutputStream(partFile.toPath())) {
                    byte[] buffer = new byte[65536];
                    long bytesRead = 0;
                    int n;
                    int lastReportedPercent = 0;
                    while ((n = is.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                        bytesRead += n;
                        if (progress != null) {
                            // Only strictly increasing percentages are reported, so the callback
                            // sees at most 95 calls during a download.
                            int percent = (int) Math.min(95, 95.0 * bytesRead / totalBytes);
                            if (percent > lastReportedPercent) {
                                lastReportedPercent = percent;
                                progress.accept(percent);
                            }
                        }
                    }
                }

                Files.move(partFile.toPath(), cachedTpf.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                Files.deleteIfExists(partFile.toPath());
                throw new IOException("Download unterbrochen", ex);
            } catch (Exception ex) {
                Files.deleteIfExists(partFile.toPath());
                throw ex;
            }
        }

        try {
            LatteTpfResult result = extractTpfData(cachedTpf, targetTimes);
            if (progress != null) progress.accept(100);
            return result;
        } catch (Exception ex) {
            // A cached file that fails to parse is deleted, so the next call downloads it again
            // instead of failing on the same file forever.
            Files.deleteIfExists(cachedTpf.toPath());
            throw ex;
        }
    }

    /**
     * Öffnet eine lokale TPF-Datei, extrahiert die Zeit/Flux/Aperture-Maske und berechnet die normierte Aperture-Pixel-Lichtkurve.
     *
     * @param tpfFile gecachte .fits mit mindestens 3 HDUs (Primary, BinaryTable TPF, ImageHDU-Maske).
     * @return LatteTpfResult mit median-normiertem Flux, den hellsten Aperture-Pixeln und Stern-Header-Parametern.
     * @throws IOException wenn Format ungültig oder Pflichtspalten fehlen.
     */
    private LatteTpfResult extractTpfData(File tpfFile, double[] targetTimes) throws IOException {
        try (Fits f = new Fits(tpfFile)) {
            BasicHDU<?>[] hdus = f.read();
            // A usable TPF needs at least three HDUs: a binary table at index 1 and the aperture
            // mask image at index 2.
            if (hdus == null || hdus.length < 3 || !(hdus[1] instanceof BinaryTableHDU) || !(hdus[2] instanceof ImageHDU)) {
                throw new IOException("Ungueltiges TPF-Format.");
            }

            BinaryTableHDU bth = (BinaryTableHDU) hdus[1];
            double[] time = (double[]) bth.getColumn("TIME");
            float[][][] flux = (float[][][]) bth.getColumn("FLUX");
            ImageHDU imageHDU = (ImageHDU) hdus[2];
            int[][] apertureMask = (int[][]) imageHDU.getData().getData();

            if (time == null || flux == null || apertureMask == null) {
                throw new IOException("Erforderliche TPF-Daten fehlen.");
            }

            int height = apertureMask.length;
            int width = apertureMask[0].length;
            int numCadences = time.length;

            int refColumn = 0;
            int refRow = 0;
            if (bth.getHeader().containsKey("1CRV5P")) {
                refColumn = (int) bth.getHeader().getDoubleValue("1CRV5P");
            }
            if (bth.getHeader().containsKey("2CRV5P")) {
                refRow = (int) bth.getHeader().getDoubleValue("2CRV5P");
            }

            LatteWcsInfo wcs = extractWcsInfo(hdus[0], bth);

            double[][] meanFluxImg = new double[height][width];
            boolean[][] apertureBool = new boolean[height][width];
            List<int[]> inAperture = new ArrayList<>();

            for (int r = 0; r < height; r++) {
                for (int c = 0; c < width; c++) {
                    double sum = 0;
                    int count = 0;
                    // Only every 10th cadence is sampled for the mean image, which keeps this loop
                    // cheap. For example, 1000 cadences give 100 samples per pixel. NaN and
                    // non-positive values are skipped, and a pixel with no usable sample gets 0.
                    for (int cad = 0; cad < numCadences; cad += 10) {
                        float v = flux[cad][r][c];
                        if (!Float.isNaN(v) && v > 0) {
                            sum += v;
                            count++;
                        }
                    }
                    meanFluxImg[r][c] = count > 0 ? sum / count : 0;

                    // A pixel belongs to the aperture when bit value 2 is set in its mask entry.
                    // If no pixel has it, the method returns null before any flux is summed.
                    if ((apertureMask[r][c] & 2) != 0) {
                        apertureBool[r][c] = true;
                        inAperture.add(new int[]{r, c});
                    }
                }
            }

            // null means the mask marked no aperture pixel. ensureTpfLoaded then leaves data
            // unchanged.
            if (inAperture.isEmpty()) return null;

            List<double[]> pixelImps = new ArrayList<>();
            for (int[] p : inAperture) {
                int r = p[0], c = p[1];
                pixelImps.add(new double[]{meanFluxImg[r][c], r, c});
            }
            // Sorts descending by mean flux, so the first numOptimal entries are the brightest
            // pixels. Each entry holds {meanFlux, row, column}.
            pixelImps.sort((a, b) -> Double.compare(b[0], a[0]));

            // The "optimal" aperture is the brightest 60% of the aperture pixels, rounded, and
            // never fewer than 1. For example, 7 aperture pixels give round(4.2) = 4, and 1 pixel
            // gives max(1, round(0.6)) = 1.
            int numOptimal = Math.max(1, (int) Math.round(inAperture.size() * 0.60));
            boolean[][] optimalAperture = new boolean[height][width];
            for (int k = 0; k < numOptimal; k++) {
                double[] pi = pixelImps.get(k);
                int r = (int) pi[1];
                int c = (int) pi[2];
                optimalAperture[r][c] = true;
            }

            // When no light-curve times are given, the TPF's own TIME column is used, so every
            // cadence matches itself.
            double[] targetTimeArr = targetTimes != null && targetTimes.length > 0 ? targetTimes : time;

            List<Double> smallFluxList = new ArrayList<>();
            int cursor = 0;
            for (double t : targetTimeArr) {
                // Merge-style alignment, which assumes both time arrays are ascending. The cursor
                // never moves back, so the whole loop is linear. Cadences with a NaN time or more
                // than 1e-5 d before t are skipped, and a match needs |time - t| <= 1e-4 d, which
                // is about 8.6 s.
                while (cursor < numCadences && (Double.isNaN(time[cursor]) || time[cursor] < t - 1e-5)) {
                    cursor++;
                }
                if (cursor < numCadences && Math.abs(time[cursor] - t) <= 1e-4) {
                    double sum = 0;
                    for (int k = 0; k < numOptimal; k++) {
                        double[] pi = pixelImps.get(k);
                        float v = flux[cursor][(int) pi[1]][(int) pi[2]];
                        // NaN pixels are simply left out of the sum. A cadence where every optimal
                        // pixel is NaN therefore yields 0, and the later v > 0 filter keeps it out
                        // of the median.
                        if (!Float.isNaN(v)) {
                            sum += v;
                        }
                    }
                    smallFluxList.add(sum);
                } else {
                    // Targets with no matching TPF cadence get NaN. That keeps smallFluxList
                    // index-aligned with targetTimeArr, so the result lines up point by point with
                    // the light curve's time axis.
                    smallFluxList.add(Double.NaN);
                }
            }

            List<Double> validSmall = new ArrayList<>();
            for (double v : smallFluxList) {
                if (!Double.isNaN(v) && v > 0) {
                    validSmall.add(v);
                }
            }
            // null is also returned when no cadence produced a positive aperture sum.
            if (validSmall.isEmpty()) return null;
            validSmall.sort(Double::compareTo);
            // Index size/2 picks the upper median for even counts. For example, 4 values give
            // index 2, the third smallest.
            double medianSmall = validSmall.get(validSmall.size() / 2);
            if (medianSmall <= 0) medianSmall = 1.0;

            double[] smallFluxNorm = new double[smallFluxList.size()];
            for (int k = 0; k < smallFluxList.size(); k++) {
                double val = smallFluxList.get(k);
                // NaN entries stay NaN after normalisation, so gaps remain visible to callers.
                smallFluxNorm[k] = !Double.isNaN(val) ? val / medianSmall : Double.NaN;
            }

            List<NearbyStarDto> gaiaStars = new ArrayList<>();
            if (wcs != null) {
                gaiaStars = queryGaiaDr2NearbyStars(wcs);
            }

            LatteApertureImageData apertureImageData = new LatteApertureImageData(
                    meanFluxImg, apertureBool, optimalAperture, refColumn, refRow, null, wcs, gaiaStars);

            LatteTpfResult result = new LatteTpfResult(smallFluxNorm, apertureImageData);

            // HDU 0 Header Sternparameter auslesen
            if (hdus[0].getHeader() != null) {
                if (hdus[0].getHeader().containsKey("RADIUS")) {
                    result.setStellarRadius(hdus[0].getHeader().getDoubleValue("RADIUS"));
                }
                if (hdus[0].getHeader().containsKey("MASS")) {
                    result.setStellarMass(hdus[0].getHeader().getDoubleValue("MASS"));
                }
                if (hdus[0].getHeader().containsKey("TEFF")) {
                    result.setStellarTeff(hdus[0].getHeader().getDoubleValue("TEFF"));
                }
                if (hdus[0].getHeader().containsKey("LOGG")) {
                    result.setStellarLogg(hdus[0].getHeader().getDoubleValue("LOGG"));
                }
                if (hdus[0].getHeader().containsKey("GAIAID")) {
                    result.setGaiaId(hdus[0].getHeader().getLongValue("GAIAID"));
                }
            }

            return result;
        } catch (FitsException e) {
            throw new IOException("Fehler beim Lesen des TPF: " + e.getMessage(), e);
        }
    }

    /**
     * Parst die PDCSAP_FLUX-Daten einer FITS-Lichtkurve und erstellt daraus ein LatteLightcurveData-Objekt.
     *
     * @param ticId für das Lichtkurvenobjekt referenziert
     * @param sector für das Lichtkurvenobjekt referenziert
     * @param fileBytes Inhalt der heruntergeladenen FITS-Datei
     * @return LatteLightcurveData mit auf den Median normiertem Fluss
     * @throws IOException Falls Format der FITS-Datei ungültig ist
     */
    private LatteLightcurveData parseFitsLightcurve(long ticId, int sector, byte[] fileBytes) throws IOException {
        try (Fits fits = new Fits(new ByteArrayInputStream(fileBytes))) {
            // HDU 0: Header-Informationen
            // HDU 1: Binärtabelle LC
            BasicHDU<?>[] hdus = fits.read();
            if (hdus == null || hdus.length < 2 || !(hdus[1] instanceof BinaryTableHDU)) {
                throw new IOException("Ungueltiges FITS-Format fuer TESS-Lichtkurve.");
            }

            double ra = Double.NaN;
            double dec = Double.NaN;
            double tessMag = Double.NaN;
            double radius = Double.NaN;
            double mass = Double.NaN;
            double teff = Double.NaN;
            double logg = Double.NaN;
            if (hdus[0].getHeader() != null) {
                if (hdus[0].getHeader().containsKey("RA_OBJ")) {
                    ra = hdus[0].getHeader().getDoubleValue("RA_OBJ");
                }
                if (hdus[0].getHeader().containsKey("DEC_OBJ")) {
                    dec = hdus[0].getHeader().getDoubleValue("DEC_OBJ");
                }
                if (hdus[0].getHeader().containsKey("TESSMAG")) {
                    tessMag = hdus[0].getHeader().getDoubleValue("TESSMAG");
                }
                if (hdus[0].getHeader().containsKey("RADIUS")) {
                    radius = hdus[0].getHeader().getDoubleValue("RADIUS");
                }
                if (hdus[0].getHeader().containsKey("MASS")) {
                    mass = hdus[0].getHeader().getDoubleValue("MASS");
                }
                if (hdus[0].getHeader().containsKey("TEFF")) {
                    teff = hdus[0].getHeader().getDoubleValue("TEFF");
                }
                if (hdus[0].getHeader().containsKey("LOGG")) {
                    logg = hdus[0].getHeader().getDoubleValue("LOGG");
                }
            }

            BinaryTableHDU bth = (BinaryTableHDU) hdus[1];

            // TESS Science Pipeline Spalten abrufen
            double[] time = (double[]) bth.getColumn("TIME");
            float[] pdcsapFlux = (float[]) bth.getColumn("PDCSAP_FLUX");
            float[] pdcsapFluxErr = (float[]) bth.getColumn("PDCSAP_FLUX_ERR");
            float[] sapBkg = (float[]) bth.getColumn("SAP_BKG");
            double[] momCentr1 = (double[]) bth.getColumn("MOM_CENTR1");
            double[] momCentr2 = (double[]) bth.getColumn("MOM_CENTR2");
            float[] posCorr1 = (float[]) bth.getColumn("POS_CORR1");
            float[] posCorr2 = (float[]) bth.getColumn("POS_CORR2");

            // quality stays null when the column is missing, unreadable or of another type. Then
            // no momentum dump times are collected and the array set on the data is empty.
            int[] quality = null;
            try {
                Object qualColObj = bth.getColumn("QUALITY");
                if (qualColObj instanceof int[] qInt) {
                    quality = qInt;
                } else if (qualColObj instanceof short[] qShort) {
                    quality = new int[qShort.length];
                    for (int j = 0; j < qShort.length; j++) {
                        // QUALITY may be stored as 16-bit values. Masking with 0xFFFF stops sign
                        // extension, so short -32768 becomes 32768 instead of a negative int with
                        // every high bit set.
                        quality[j] = qShort[j] & 0xFFFF;
                    }
                } else if (qualColObj instanceof long[] qLong) {
                    quality = new int[qLong.length];
                    for (int j = 0; j < qLong.length; j++) {
                        quality[j] = (int) qLong[j];
                    }
                }
            } catch (Exception e) {
                LOGGER.debug("QUALITY-Spalte konnte nicht gelesen werden: {}", e.getMessage());
            }

            // Sammle Zeiten von Momentum Dumps (Bit 5)
            List<Double> dumpTimes = new ArrayList<>();
            if (quality != null && time != null) {
                double lastDumpTime = -999.0;
                for (int j = 0; j < Math.min(time.length, quality.length); j++) {
                    // Momentum dumps are taken from bit value 32 of QUALITY. Starting lastDumpTime
                    // at -999 guarantees that the first flagged cadence is always recorded.
                    if ((quality[j] & 32) != 0 && !Double.isNaN(time[j])) {
                        // Clustering: Nur starten, wenn der letzte Dump weiter als 0,05 Tage (72 Minuten) zurückliegt
                        if (time[j] - lastDumpTime > 0.05) {
                            dumpTimes.add(time[j]);
                            lastDumpTime = time[j];
                        }
                    }
                }
            }

            // Fallback auf SAP_FLUX, falls PDCSAP nicht vorhanden ist
            if (pdcsapFlux == null) {
                pdcsapFlux = (float[]) bth.getColumn("SAP_FLUX");
                pdcsapFluxErr = (float[]) bth.getColumn("SAP_FLUX_ERR");
            }

            if (time == null || pdcsapFlux == null) {
                throw new IOException("Erforderliche Spalten TIME/PDCSAP_FLUX in FITS-Datei nicht gefunden.");
            }

            // Daten bereinigen (NaN-Herausfiltern und Normalisierung auf Median)
            List<Double> cleanTime = new ArrayList<>();
            List<Double> cleanFlux = new ArrayList<>();
            List<Double> cleanFluxErr = new ArrayList<>();
            List<Double> cleanBkg = sapBkg != null ? new ArrayList<>() : null;
            List<Double> cleanMomCentr1 = momCentr1 != null ? new ArrayList<>() : null;
            List<Double> cleanMomCentr2 = momCentr2 != null ? new ArrayList<>() : null;
            List<Double> cleanPosCorr1 = posCorr1 != null ? new ArrayList<>() : null;
            List<Double> cleanPosCorr2 = posCorr2 != null ? new ArrayList<>() : null;

            for (int i = 0; i < time.length; i++) {
                double t = time[i];
                float f = pdcsapFlux[i];
                // Only cadences with a finite time and a positive, non-NaN flux survive. Every
                // auxiliary list is appended in the same branch, which keeps all clean* lists the
                // same length and index-aligned with cleanTime.
                if (!Double.isNaN(t) && !Float.isNaN(f) && f > 0.0f) {
                    cleanTime.add(t);
                    cleanFlux.add((double) f);
                    // A missing or NaN flux error becomes 0.0, and a NaN background also becomes
                    // 0.0. Centroid and position-correction columns keep NaN instead.
                    cleanFluxErr.add(pdcsapFluxErr != null && !Float.isNaN(pdcsapFluxErr[i]) ? (double) pdcsapFluxErr[i] : 0.0);
                    
                    if (cleanBkg != null) cleanBkg.add(!Float.isNaN(sapBkg[i]) ? (double) sapBkg[i] : 0.0);
                    if (cleanMomCentr1 != null) cleanMomCentr1.add(!Double.isNaN(momCentr1[i]) ? momCentr1[i] : Double.NaN);
                    if (cleanMomCentr2 != null) cleanMomCentr2.add(!Double.isNaN(momCentr2[i]) ? momCentr2[i] : Double.NaN);
                    if (cleanPosCorr1 != null) cleanPosCorr1.add(!Float.isNaN(posCorr1[i]) ? (double) posCorr1[i] : Double.NaN);
                    if (cleanPosCorr2 != null) cleanPosCorr2.add(!Float.isNaN(posCorr2[i]) ? (double) posCorr2[i] : Double.NaN);
                }
            }

            if (cleanTime.isEmpty()) {
                throw new IOException("Keine gueltigen photometrischen Datenpunkte in FITS-Datei vorhanden.");
            }

            // Normalisierung
            double[] fluxArray = cleanFlux.stream().mapToDouble(Double::doubleValue).sorted().toArray();
            // Median by sorted index size/2. For example, a median flux of 2000 turns a raw value
            // of 1980 into 0.99, and an error of 4 into 0.002.
            double medianFlux = fluxArray[fluxArray.length / 2];
            // The median cannot be <= 0 here because only positive fluxes are kept. The guard
            // still keeps the division well defined.
            if (medianFlux <= 0.0) medianFlux = 1.0;

            double[] finalTime = new double[cleanTime.size()];
            double[] finalFlux = new double[cleanTime.size()];
            double[] finalFluxErr = new double[cleanTime.size()];
            double[] finalBkg = cleanBkg != null ? new double[cleanTime.size()] : null;
            double[] finalMomCentr1 = cleanMomCentr1 != null ? new double[cleanTime.size()] : null;
            double[] finalMomCentr2 = cleanMomCentr2 != null ? new double[cleanTime.size()] : null;
            double[] finalPosCorr1 = cleanPosCorr1 != null ? new double[cleanTime.size()] : null;
            double[] finalPosCorr2 = cleanPosCorr2 != null ? new double[cleanTime.size()] : null;

            for (int i = 0; i < cleanTime.size(); i++) {
                finalTime[i] = cleanTime.get(i);
                finalFlux[i] = cleanFlux.get(i) / medianFlux;
                finalFluxErr[i] = cleanFluxErr.get(i) / medianFlux;
                
                if (finalBkg != null) finalBkg[i] = cleanBkg.get(i);
                if (finalMomCentr1 != null) finalMomCentr1[i] = cleanMomCentr1.get(i);
                if (finalMomCentr2 != null) finalMomCentr2[i] = cleanMomCentr2.get(i);
                if (finalPosCorr1 != null) finalPosCorr1[i] = cleanPosCorr1.get(i);
                if (finalPosCorr2 != null) finalPosCorr2[i] = cleanPosCorr2.get(i);
            }

            LatteLightcurveData data = new LatteLightcurveData(ticId, sector, finalTime, finalFlux, finalFluxErr, finalBkg, finalMomCentr1, finalMomCentr2, finalPosCorr1, finalPosCorr2);
            data.setRa(ra);
            data.setDec(dec);
            data.setTessMag(tessMag);
            data.setStellarRadius(radius);
            data.setStellarMass(mass);
            data.setStellarTeff(teff);
            data.setStellarLogg(logg);
            data.setMomentumDumpTimes(dumpTimes.stream().mapToDouble(Double::doubleValue).toArray());
            return data;
        } catch (FitsException e) {
            throw new IOException("Fehler beim Lesen der FITS-Daten: " + e.getMessage(), e);
        }
    }

    /**
     * Sendet einen POST-Aufruf an die STScI MAST-API.
     *
     * @param service Name des MAST Dienstes
     * @param params  MAST-Parameter
     * @return geparste JSON-Antwort
     * @throws IOException Falls der Abruf fehlschlägt
     */
    private JsonObject postMastJson(String service, JsonObject params) throws IOException {
        // Erzeuge MAST Request Objekt zum Formulieren der URL Params im x-www-form-urlencoded Format
        JsonObject body = new JsonObject();
        body.addProperty("service", service);
        body.addProperty("format", "json");
        body.add("params", params);

        // Same form encoding as findProductDataUris. A non-200 status becomes an IOException
        // without the response body.
        String urlParams = "request=" + URLEncoder.encode(body.toString(), StandardCharsets.UTF_8);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(MAST_INVOKE_URL))
                .header("User-Agent", UserAgentFactory.getUserAgent())
                .header("Content-Type", "application/x-www-form-urlencoded")
                .timeout(Duration.ofSeconds(30))
                .POST(HttpRequest.BodyPublishers.ofString(urlParams))
                .build();

        HttpResponse<String> response;
        try {
            response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IOException("Anfrage unterbrochen", ex);
        }

        if (response.statusCode() != 200) {
            throw new IOException("MAST API Aufruf fuer Service '" + service + "' fehlgeschlagen (HTTP " + response.statusCode() + ")");
        }

        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    /**
     * Berechnet In- und Out-Transit Differenzbilder aus dem lokal gecachten TPF.
     *
     * @param ticId          TESS Input Catalog ID
     * @param sector         TESS Sektorzahl
     * @param transitMidTime Mitte des untersuchten Transits
     * @return LatteTransitPixelFluxData DTO mit Differenzbildern
     */
    public LatteTransitPixelFluxData loadTransitPixelFlux(long ticId, int sector, double transitMidTime) {
        File cacheDir = Path.of(System.getProperty("java.io.tmpdir"), "elrovan_latte_cache").toFile();
        File cachedTpf = new File(cacheDir, "tess_" + ticId + "_" + sector + "_tp.fits");

        // A missing cache file is fetched with data = null, so the product URI is looked up from
        // MAST again. Any failure, or a file still too small afterwards, makes this method return
        // null instead of throwing.
        if (!cachedTpf.exists() || cachedTpf.length() < 1000) {
            // Falls nicht vorhanden, initialisiere es
            try {
                ensureTpfLoaded(ticId, sector, null);
            } catch (Exception e) {
                LOGGER.warn("Target Pixel File fuer In/Out Transit Pixel Flux konnte nicht geladen werden: {}", e.getMessage());
                return null;
            }
        }

        if (!cachedTpf.exists() || cachedTpf.length() < 1000) {
            return null;
        }

        try (Fits f = new Fits(cachedTpf)) {
            BasicHDU<?>[] hdus = f.read();
            if (hdus == null || hdus.length < 2 || !(hdus[1] instanceof BinaryTableHDU)) {
                return null;
            }

            BinaryTableHDU bth = (BinaryTableHDU) hdus[1];
            double[] time = (double[]) bth.getColumn("TIME");
            float[][][] flux = (float[][][]) bth.getColumn("FLUX");

            if (time == null || flux == null) return null;

            int numCadences = time.length;
            int height = flux[0].length;
            int width = flux[0][0].length;

            List<Integer> inTransitIdxs = new ArrayList<>();
            List<Integer> outTransitIdxs = new ArrayList<>();

            // In-Transit: weniger als 0.25 Tage von der Transitmitte entfernt
            for (int i = 0; i < numCadences; i++) {
                // In-transit cadences lie within 0.25 d of the mid-time and baseline cadences
                // between 0.3 and 0.5 d. Cadences from 0.25 up to 0.3 d fall in neither set.
                double dist = Math.abs(time[i] - transitMidTime);
                if (dist < 0.25) {
                    inTransitIdxs.add(i);
                } else if (dist >= 0.3 && dist < 0.5) {
                    // Out-of-Transit Baseline: Messungen in einem gewissen Abstand (0.3 bis 0.5 Tage) vom Zentrum
                    outTransitIdxs.add(i);
                }
            }

            if (inTransitIdxs.isEmpty() || outTransitIdxs.isEmpty()) return null;

            double[][] inFluxImg = new double[height][width];
            double[][] outFluxImg = new double[height][width];
            double[][] diffImg = new double[height][width];

            for (int r = 0; r < height; r++) {
                for (int c = 0; c < width; c++) {
                    double sumIn = 0;
                    int countIn = 0;
                    for (Integer idx : inTransitIdxs) {
                        // NaN values are left out of the per-pixel mean. A pixel that is NaN in
                        // every selected cadence gets 0.0.
                        float v = flux[idx][r][c];
                        if (!Float.isNaN(v)) {
                            sumIn += v;
                            countIn++;
                        }
                    }
                    inFluxImg[r][c] = countIn > 0 ? sumIn / countIn : 0.0;

                    double sumOut = 0;
                    int countOut = 0;
                    for (Integer idx : outTransitIdxs) {
                        float v = flux[idx][r][c];
                        if (!Float.isNaN(v)) {
                            sumOut += v;
                            countOut++;
                        }
                    }
                    outFluxImg[r][c] = countOut > 0 ? sumOut / countOut : 0.0;

                    // Differenzbild: Out - In
                    diffImg[r][c] = outFluxImg[r][c] - inFluxImg[r][c];
                }
            }

            LatteWcsInfo wcs = extractWcsInfo(hdus[0], bth);

            return new LatteTransitPixelFluxData(transitMidTime, inFluxImg, outFluxImg, diffImg, wcs);
        } catch (Exception e) {
            LOGGER.warn("Fehler bei Berechnung der Transit-Pixelfluss-Bilder fuer Transit {}: {}", transitMidTime, e.getMessage());
            return null;
        }
    }

    private LatteWcsInfo extractWcsInfo(BasicHDU<?> hdu0, BinaryTableHDU bth) {
        try {
            double raObj = hdu0.getHeader().getDoubleValue("RA_OBJ");
            double decObj = hdu0.getHeader().getDoubleValue("DEC_OBJ");

            double crval1 = bth.getHeader().getDoubleValue("1CRVL5");
            double crval2 = bth.getHeader().getDoubleValue("2CRVL5");
            double crpix1 = bth.getHeader().getDoubleValue("1CRPX5");
            double crpix2 = bth.getHeader().getDoubleValue("2CRPX5");
            double cdelt1 = bth.getHeader().getDoubleValue("1CDLT5");
            double cdelt2 = bth.getHeader().getDoubleValue("2CDLT5");
            double pc11 = bth.getHeader().getDoubleValue("11PC5");
            double pc12 = bth.getHeader().getDoubleValue("12PC5");
            double pc21 = bth.getHeader().getDoubleValue("21PC5");
            double pc22 = bth.getHeader().getDoubleValue("22PC5");

            // The four middle values are the CD matrix entries, each CDELT times the matching PC
            // element. For example, CDELT1 = -0.0058 and PC1_1 = 0.5 give -0.0029.
            return new LatteWcsInfo(
                    crval1, crval2, crpix1, crpix2,
                    cdelt1 * pc11, cdelt1 * pc12, cdelt2 * pc21, cdelt2 * pc22,
                    raObj, decObj
            );
        } catch (Exception e) {
            LOGGER.warn("WCS-Informationen konnten nicht aus TPF extrahiert werden: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Fragt Gaia-Sterne bis 18 mag im Umkreis von 5 Bogenminuten um das Ziel ab und
     * berechnet ihre Pixelposition im TPF.
     *
     * @param wcs WCS-Informationen des TPF
     * @return Liste der Sterne mit Pixelkoordinaten, leer falls keine WCS-Daten oder kein Dienst vorhanden
     */
    public List<NearbyStarDto> queryGaiaDr2NearbyStars(LatteWcsInfo wcs) {
        // A missing WCS or a null nearby-star service gives an empty, immutable list, not null.
        if (wcs == null || gaiaNearbyStarService == null) {
            return Collections.emptyList();
        }
        // 0.0833... deg is 5/60, a radius of 5 arcmin, and 18.0 is the magnitude limit. Each
        // returned star is paired with its pixel position from the TPF WCS.
        List<NearbyStarDto> stars = gaiaNearbyStarService.queryNearbyStars(wcs.getTargetRa(), wcs.getTargetDec(),
                0.08333333333333333, 18.0);
        List<NearbyStarDto> result = new ArrayList<>();
        for (NearbyStarDto star : stars) {
            double[] pixel = wcs.worldToPixel(star.getRa(), star.getDec());
            result.add(star.withPixelCoordinates(pixel[0], pixel[1]));
        }
        return result;
    }

    /**
     * Lädt einen DSS2-Farbausschnitt um die angegebenen Koordinaten.
     */
    public BufferedImage fetchDss2Cutout(double ra, double dec) {
        // A null cutout service gives null, the same result as a cutout that could not be loaded.
        if (skyImageCutoutService == null) {
            return null;
        }
        return skyImageCutoutService.fetchDss2ColorCutout(ra, dec).orElse(null);
    }

    /**
     * Lädt einen 2MASS-Farbausschnitt um die angegebenen Koordinaten.
     */
    public BufferedImage fetchTwoMassCutout(double ra, double dec) {
        if (skyImageCutoutService == null) {
            return null;
        }
        return skyImageCutoutService.fetchTwoMassColorCutout(ra, dec).orElse(null);
    }

    /**
     * Sucht die fünf nächstgelegenen TESS-Beobachtungsziele im selben Sektor und lädt deren Lichtkurven.
     *
     * @param ticId     TESS Input Catalog ID des eigenen Sterns (wird ausgeschlossen)
     * @param sector    TESS Sektorzahl
     * @param ra        Rektaszension des Ziels in Grad
     * @param dec       Deklination des Ziels in Grad
     * @return Liste der benachbarten {@link LatteNearbyTarget}, leer bei fehlenden Koordinaten oder Fehlern
     */
    public List<LatteNearbyTarget> loadNearestNeighbours(long ticId, int sector, double ra, double dec) {
        if (Double.isNaN(ra) || Double.isNaN(dec)) {
            return Collections.emptyList();
        }
        LOGGER.info("Suche die 5 naechsten TESS-Beobachtungsziele fuer TIC {} in Sektor {}", ticId, sector);

        try {
            // Baue Box-Filter von ±0.6 Grad um das Ziel
            double decOffset = 0.6;
            double decMin = dec - decOffset;
            double decMax = dec + decOffset;

            // Korrigiere RA-Offset für Kugelkoordinaten (je höher die Deklination, desto enger stehen die Längengrade zusammen)
            double cosDec = Math.max(0.05, Math.cos(Math.toRadians(dec)));
            double raOffset = decOffset / cosDec;
            double raMin = ra - raOffset;
            double raMax = ra + raOffset;

            JsonObject params = new JsonObject();
            params.addProperty("columns", "obsid,target_name,s_ra,s_dec,sequence_number,obs_collection,dataURL");
            JsonArray filters = new JsonArray();

            // Filter: TESS Collection
            JsonObject filterCol = new JsonObject();
            filterCol.addProperty("paramName", "obs_collection");
            JsonArray colValues = new JsonArray();
            colValues.add("TESS");
            filterCol.add("values", colValues);
            filters.add(filterCol);

            // Filter: Sektor
            JsonObject filterSec = new JsonObject();
            filterSec.addProperty("paramName", "sequence_number");
            JsonArray secValues = new JsonArray();
            secValues.add(sector);
            filterSec.add("values", secValues);
            filters.add(filterSec);

            // Filter: RA Box
            JsonObject filterRa = new JsonObject();
            filterRa.addProperty("paramName", "s_ra");
            JsonArray raValues = new JsonArray();
            JsonObject raRangeObj = new JsonObject();
            raRangeObj.addProperty("min", raMin);
            raRangeObj.addProperty("max", raMax);
            raValues.add(raRangeObj);
            filterRa.add("values", raValues);
            filters.add(filterRa);

            // Filter: Dec Box
            JsonObject filterDec = new JsonObject();
            filterDec.addProperty("paramName", "s_dec");
            JsonArray decValues = new JsonArray();
            JsonObject decRangeObj = new JsonObject();
            decRangeObj.addProperty("min", decMin);
            decRangeObj.addProperty("max", decMax);
            decValues.add(decRangeObj);
            filterDec.add("values", decValues);
            filters.add(filterDec);

            params.add("filters", filters);

            JsonObject response = postMastJson("Mast.Caom.Filtered", params);
            if (response.has("data") && response.get("data").isJsonArray()) {
                JsonArray dataArray = response.getAsJsonArray("data");
                
                // Sammle Kandidaten, dedupliziert nach TIC-ID (erster Eintrag gewinnt)
                record Candidate(long tic, double ra, double dec, double distArcmin, String obsid, String dataUrl) {}
                List<Candidate> candidates = new ArrayList<>();
                Set<Long> seenTics = new HashSet<>();
                // Seeding the set with the requested TIC excludes the target itself. Because
                // entries are added as they are accepted, only the first row per TIC is kept.
                seenTics.add(ticId); // Eigenen Stern ausschließen!

                for (JsonElement el : dataArray) {
                    if (!el.isJsonObject()) continue;
                    JsonObject obj = el.getAsJsonObject();

                    String targetName = obj.has("target_name") && !obj.get("target_name").isJsonNull() ? obj.get("target_name").getAsString() : "";
                    // Target names starting with "TESS" and empty names are skipped. For the
                    // others, "TIC" is stripped and the rest must parse as a long, or the row is
                    // ignored.
                    if (!targetName.startsWith("TESS") && !targetName.isEmpty()) {
                        long oTic;
                        try {
                            String cleanName = targetName.replace("TIC", "").trim();
                            oTic = Long.parseLong(cleanName);
                        } catch (NumberFormatException ignored) {
                            continue;
                        }

                        if (seenTics.contains(oTic)) continue;

                        double sRA = obj.has("s_ra") && !obj.get("s_ra").isJsonNull() ? obj.get("s_ra").getAsDouble() : Double.NaN;
                        double sDec = obj.has("s_dec") && !obj.get("s_dec").isJsonNull() ? obj.get("s_dec").getAsDouble() : Double.NaN;
                        if (Double.isNaN(sRA) || Double.isNaN(sDec)) continue;

                        // Winkelabstand in Bogenminute berechnen
                        double dist = calculateAngularDistanceArcmin(ra, dec, sRA, sDec);
                        String obsId = obj.has("obsid") && !obj.get("obsid").isJsonNull() ? obj.get("obsid").getAsString() : null;
                        String dataUrl = obj.has("dataURL") && !obj.get("dataURL").isJsonNull() ? obj.get("dataURL").getAsString() : null;

                        candidates.add(new Candidate(oTic, sRA, sDec, dist, obsId, dataUrl));
                        seenTics.add(oTic);
                    }
                }

                // Sortiere Kandidaten nach Winkelabstand
                candidates.sort(Comparator.comparingDouble(Candidate::distArcmin));

                // Lade Lichtkurven für die 5 nächsten
                List<LatteNearbyTarget> nearestTargets = new ArrayList<>();
                // Candidates are tried nearest first. Failed loads do not count toward the limit
                // of 5, so more than five candidates may be contacted.
                for (Candidate cand : candidates) {
                    if (nearestTargets.size() >= 5) break;
                    try {
                        // Ermittle dataURI (entweder aus dem ersten Aufruf oder falls leer, aus MAST)
                        String lcUri = cand.dataUrl;
                        // A dataURL from the filtered query is used directly only when it ends in
                        // _lc.fits. Otherwise the product list of the ObsID is asked, which may
                        // also return a FAST light curve.
                        if (lcUri == null || !lcUri.endsWith("_lc.fits")) {
                            if (cand.obsid != null) {
                                String[] uris = findProductDataUris(cand.obsid);
                                lcUri = uris[0];
                            }
                        }
                        
                        if (lcUri == null) continue;

                        // Herunterladen & Parsen
                        byte[] lcBytes = downloadFile(lcUri);
                        // Neighbour light curves are parsed like the target's, so they are
                        // median-normalised the same way before being binned by 5.
                        LatteLightcurveData lc = parseFitsLightcurve(cand.tic(), sector, lcBytes);

                        // Rebinnen
                        double[][] binned = binLightcurve(lc.getTime(), lc.getFlux(), 5);
                        
                        LatteNearbyTarget target = new LatteNearbyTarget(
                                cand.tic(),
                                lc.getRa(),
                                lc.getDec(),
                                lc.getTessMag(),
                                cand.distArcmin(),
                                lc.getTime(),
                                lc.getFlux(),
                                binned[0], // Binned Time
                                binned[1]  // Binned Flux
                        );
                        nearestTargets.add(target);
                    } catch (Exception e) {
                        LOGGER.warn("Fehler beim Laden des nahen Ziels TIC {}: {}", cand.tic(), e.getMessage());
                    }
                }
                return nearestTargets;
            }
        } catch (Exception e) {
            LOGGER.warn("Fehler bei der Abfrage der naechsten TESS-Ziele: {}", e.getMessage());
        }
        return Collections.emptyList();
    }

    private static double calculateAngularDistanceArcmin(double ra1, double dec1, double ra2, double dec2) {
        double radDec1 = Math.toRadians(dec1);
        double radDec2 = Math.toRadians(dec2);

        double dDec = Math.toRadians(dec2 - dec1);
        double dRa = Math.toRadians(ra2 - ra1);
        double a = Math.sin(dDec / 2) * Math.sin(dDec / 2) + Math.cos(radDec1) * Math.cos(radDec2) * Math.sin(dRa / 2) * Math.sin(dRa / 2);
        // Haversine formula. Clamping 1 - a at 0 keeps sqrt from receiving a slightly negative
        // value that rounding can produce for near-antipodal points.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(Math.max(0, 1 - a)));
        // For example, a separation of 0.01 deg returns 0.6 arcmin.
        return Math.toDegrees(c) * 60.0; // Umrechnung in Bogenminuten
    }

    /**
     * Aggregiert eine Lichtkurve durch Mittelung von je n Stützwerten.
     */
    public static double[][] binLightcurve(double[] time, double[] flux, int n) {
        if (time == null || flux == null || n <= 1) {
            // For n <= 1 the input arrays themselves are returned, not copies. Null inputs become
            // empty arrays.
            return new double[][]{time != null ? time : new double[0], flux != null ? flux : new double[0]};
        }
        // Only whole bins are built, and trailing points that do not fill a bin are dropped. For
        // example, 23 points with n = 5 give 4 bins, and the last 3 points are unused.
        int numBins = Math.min(time.length, flux.length) / n;
        double[] binTime = new double[numBins];
        double[] binFlux = new double[numBins];

        for (int i = 0; i < numBins; i++) {
            double sumTime = 0;
            double sumFlux = 0;
            int startIdx = i * n;
            for (int j = 0; j < n; j++) {
                sumTime += time[startIdx + j];
                sumFlux += flux[startIdx + j];
            }
            // Time and flux are plain means over each bin. A NaN anywhere in a bin therefore makes
            // that bin's value NaN.
            binTime[i] = sumTime / n;
            binFlux[i] = sumFlux / n;
        }
        return new double[][]{binTime, binFlux};
    }

    /**
     * Berechnet Per-Pixel-Lichtkurven im Fenster von ±1,5 Tagen um die Transitmitte aus dem gecachten TPF.
     * <p>
     * Fehlt das TPF im Cache, wird es zuvor über {@link #ensureTpfLoaded} geladen. Jede Pixel-Lichtkurve wird
     * auf ihren Median normiert, in 5er-Bins gemittelt und mit einem Polynom 3. Grades trendbereinigt.
     *
     * @param ticId          TESS Input Catalog ID
     * @param sector         TESS Sektorzahl
     * @param transitMidTime Mitte des Zieltransits
     * @return {@link LattePerPixelLightcurveData} oder {@code null}, falls keine Daten verfügbar sind
     */
    public LattePerPixelLightcurveData loadPerPixelLightcurves(long ticId, int sector, double transitMidTime) {
        File cacheDir = Path.of(System.getProperty("java.io.tmpdir"), "elrovan_latte_cache").toFile();
        File cachedTpf = new File(cacheDir, "tess_" + ticId + "_" + sector + "_tp.fits");

        if (!cachedTpf.exists() || cachedTpf.length() < 1000) {
            try {
                ensureTpfLoaded(ticId, sector, null);
            } catch (Exception e) {
                LOGGER.warn("Target Pixel File fuer Per-Pixel LC konnte nicht geladen werden: {}", e.getMessage());
                return null;
            }
        }

        if (!cachedTpf.exists() || cachedTpf.length() < 1000) {
            return null;
        }

        try (Fits f = new Fits(cachedTpf)) {
            BasicHDU<?>[] hdus = f.read();
            if (hdus == null || hdus.length < 3 || !(hdus[1] instanceof BinaryTableHDU)) {
                return null;
            }

            BinaryTableHDU bth = (BinaryTableHDU) hdus[1];
            double[] time = (double[]) bth.getColumn("TIME");
            float[][][] flux = (float[][][]) bth.getColumn("FLUX");

            if (time == null || flux == null || time.length == 0) {
                return null;
            }

            int totalCadences = time.length;
            int height = flux[0].length;
            int width = flux[0][0].length;

            // Extrahiere Referenz-Pixel für absolute Koordinaten
            int refColumn = 0;
            int refRow = 0;
            if (bth.getHeader() != null) {
                if (bth.getHeader().containsKey("1CRV5P")) {
                    // Reference pixel values are rounded here, while extractTpfData truncates them
                    // with a plain cast.
                    refColumn = (int) Math.round(bth.getHeader().getDoubleValue("1CRV5P"));
                }
                if (bth.getHeader().containsKey("2CRV5P")) {
                    refRow = (int) Math.round(bth.getHeader().getDoubleValue("2CRV5P"));
                }
            }

            // Extrahiere Aperture-Maske
            boolean[][] apertureBool = new boolean[height][width];
            // The mask is optional here. Without a usable ImageHDU every pixel stays outside the
            // aperture, and the bounds check tolerates a mask smaller than the flux grid.
            if (hdus[2] instanceof ImageHDU imageHDU && imageHDU.getKernel() != null) {
                int[][] maskKernel = (int[][]) imageHDU.getKernel();
                for (int r = 0; r < height; r++) {
                    for (int c = 0; c < width; c++) {
                        if (r < maskKernel.length && c < maskKernel[r].length) {
                            apertureBool[r][c] = (maskKernel[r][c] & 2) != 0;
                        }
                    }
                }
            }

            // Berechne Mean Flux Bild
            double[][] meanFluxImg = new double[height][width];
            for (int r = 0; r < height; r++) {
                for (int c = 0; c < width; c++) {
                    double sum = 0;
                    int count = 0;
                    // Unlike extractTpfData, the mean image here averages every cadence, not every
                    // 10th.
                    for (int cad = 0; cad < totalCadences; cad++) {
                        float v = flux[cad][r][c];
                        if (!Float.isNaN(v) && v > 0) {
                            sum += v;
                            count++;
                        }
                    }
                    meanFluxImg[r][c] = count > 0 ? sum / count : 0.0;
                }
            }

            // Zeitfenster von ±1,5 Tagen um die Transitmitte
            double startTime = transitMidTime - 1.5;
            double endTime = transitMidTime + 1.5;

            List<Integer> indices = new ArrayList<>();
            for (int i = 0; i < totalCadences; i++) {
                if (time[i] >= startTime && time[i] <= endTime) {
                    indices.add(i);
                }
            }

            if (indices.isEmpty()) {
                return null;
            }

            // Initialisiere Raster Arrays
            double[][][] pixelTimes = new double[height][width][];
            double[][][] pixelFlux = new double[height][width][];

            for (int r = 0; r < height; r++) {
                for (int c = 0; c < width; c++) {
                    List<Double> pTListing = new ArrayList<>();
                    List<Double> pFListing = new ArrayList<>();

                    // Gültige Werte des Pixels im Zeitfenster sammeln
                    for (int cad : indices) {
                        float val = flux[cad][r][c];

                        if (!Float.isNaN(val)) {
                            pTListing.add(time[cad]);
                            pFListing.add((double) val);
                        }
                    }

                    // Pixel mit weniger als 10 gültigen Werten bleiben leer
                    if (pTListing.size() < 10) {
                        pixelTimes[r][c] = new double[0];
                        pixelFlux[r][c] = new double[0];
                        continue;
                    }

                    double[] tArr = new double[pTListing.size()];
                    double[] fArr = new double[pFListing.size()];
                    for (int j = 0; j < pTListing.size(); j++) {
                        tArr[j] = pTListing.get(j);
                        fArr[j] = pFListing.get(j);
                    }

                    // Auf den Median normieren
                    double[] fluxSorted = fArr.clone();
                    Arrays.sort(fluxSorted);
                    double medianF = fluxSorted[fluxSorted.length / 2];
                    // A non-positive or NaN median is replaced by 1.0, so such pixels keep their
                    // raw flux scale instead of dividing by zero.
                    if (medianF <= 0 || Double.isNaN(medianF)) medianF = 1.0;
                    for (int j = 0; j < fArr.length; j++) {
                        fArr[j] = fArr[j] / medianF;
                    }

                    // In 5er-Bins mitteln
                    double[][] binned = binLightcurve(tArr, fArr, 5);
                    double[] binnedT = binned[0];
                    double[] binnedF = binned[1];

                    // Kubischen Trend entfernen
                    if (binnedT.length >= 4) {
                        binnedF = fitAndFlattenPoly3(binnedT, binnedF);
                    }

                    pixelTimes[r][c] = binnedT;
                    pixelFlux[r][c] = binnedF;
                }
            }

            return new LattePerPixelLightcurveData(
                    transitMidTime, height, width,
                    refColumn, refRow,
                    meanFluxImg,
                    apertureBool,
                    pixelTimes,
                    pixelFlux);
        } catch (Exception e) {
            LOGGER.warn("Fehler beim Laden der Per-Pixel-Lichtkurven fuer Transit {}: {}", transitMidTime, e.getMessage());
            return null;
        }
    }

    /**
     * Entfernt einen kubischen Trend (Least-Squares-Fit 3. Grades) aus dem Fluss.
     */
    private static double[] fitAndFlattenPoly3(double[] time, double[] flux) {
        // Fits flux = a + b*dt + c*dt^2 + d*dt^3 by least squares, with dt = t - mean(t), and
        // divides the fitted trend out. With fewer than 4 points, or a singular system, the input
        // array itself is returned unchanged.
        int n = Math.min(time.length, flux.length);
        if (n < 4) return flux;

        // Berechne mittleren Zeitpunkt zur numerischen Stabilisierung
        double tMean = 0;
        for (int i = 0; i < n; i++) tMean += time[i];
        tMean /= n;

        // Baue das Normalgleichungssystem für a + b*t + c*t^2 + d*t^3 = F
        double[] sum = new double[7]; // Sum_i=0 to 6 (t-tMean)^i
        double[] F_sum = new double[4]; // Sum (t-tMean)^k * F

        for (int i = 0; i < n; i++) {
            double dt = time[i] - tMean;
            double dt2 = dt * dt;
            double dt3 = dt2 * dt;
            double dt4 = dt2 * dt2;
            double dt5 = dt4 * dt;
            double dt6 = dt3 * dt3;

            sum[0] += 1.0;
            sum[1] += dt;
            sum[2] += dt2;
            sum[3] += dt3;
            sum[4] += dt4;
            sum[5] += dt5;
            sum[6] += dt6;

            F_sum[0] += flux[i];
            F_sum[1] += dt * flux[i];
            F_sum[2] += dt2 * flux[i];
            F_sum[3] += dt3 * flux[i];
        }

        // Aufstellung der 4x4 Matrix A
        double[][] A = new double[4][4];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                A[i][j] = sum[i + j];
            }
        }

        // Löse A * coefs = F_sum mit Gauß-Elimination
        double[] coefs = solve4x4(A, F_sum);
        if (coefs.length == 0) return flux; // Abbrechen bei singulärer Matrix

        // Trend herausdividieren
        double[] flattened = new double[n];
        for (int i = 0; i < n; i++) {
            double dt = time[i] - tMean;
            double trend = coefs[0] + coefs[1] * dt + coefs[2] * dt * dt + coefs[3] * dt * dt * dt;
            // The trend is only divided out where it is above 1e-4 and not NaN. A near-zero or
            // negative trend would blow up or flip the flux, so those points keep their raw value.
            if (trend > 0.0001 && !Double.isNaN(trend)) {
                flattened[i] = flux[i] / trend;
            } else {
                flattened[i] = flux[i]; // Den rohen Fluss übernehmen, falls der Trend unbrauchbar ist
            }
        }
        return flattened;
    }

    /**
     * Solves the 4x4 system by Gaussian elimination with partial pivoting, then back substitution.
     * Neither input is modified, because the matrix and vector are copied into an augmented 4x5
     * array first. An empty array means a pivot smaller than 1e-12 was met, and callers must treat
     * that as "no solution".
     */
    private static double[] solve4x4(double[][] mat, double[] vec) {
        double[][] aug = new double[4][5];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                aug[i][j] = mat[i][j];
            }
            aug[i][4] = vec[i];
        }
        // Before eliminating column i, the row with the largest absolute value in that column is
        // swapped up. This keeps the division by the pivot as well conditioned as possible.
        for (int i = 0; i < 4; i++) {
            int maxIdx = i;
            for (int j = i + 1; j < 4; j++) {
                if (Math.abs(aug[j][i]) > Math.abs(aug[maxIdx][i])) {
                    maxIdx = j;
                }
            }
            double[] temp = aug[i];
            aug[i] = aug[maxIdx];
            aug[maxIdx] = temp;

            if (Math.abs(aug[i][i]) < 1e-12) return new double[0];

            for (int j = i + 1; j < 4; j++) {
                double factor = -aug[j][i] / aug[i][i];
                for (int k = i; k < 5; k++) {
                    // The entry being eliminated is set to exactly 0 rather than computed, so
                    // rounding leaves no residue below the diagonal.
                    if (i == k) aug[j][k] = 0;
                    else aug[j][k] += factor * aug[i][k];
                }
            }
        }

        double[] x = new double[4];
        // Back substitution: once x[i] is known, its contribution is subtracted from the
        // right-hand side of every row above it.
        for (int i = 3; i >= 0; i--) {
            x[i] = aug[i][4] / aug[i][i];
            for (int j = i - 1; j >= 0; j--) {
                aug[j][4] -= aug[j][i] * x[i];
            }
        }
        return x;
    }

    private void enrichStellarParameters(long ticId, LatteLightcurveData finalData, LatteLightcurveData rawData, LatteTpfResult tpfResult) {
        double radius = rawData.getStellarRadius();
        double mass = rawData.getStellarMass();
        double teff = rawData.getStellarTeff();
        double logg = rawData.getStellarLogg();
        String source = "FITS Header";

        if (tpfResult != null) {
            if (Double.isNaN(radius) && !Double.isNaN(tpfResult.getStellarRadius())) {
                radius = tpfResult.getStellarRadius();
            }
            if (Double.isNaN(mass) && !Double.isNaN(tpfResult.getStellarMass())) {
                mass = tpfResult.getStellarMass();
            }
            if (Double.isNaN(teff) && !Double.isNaN(tpfResult.getStellarTeff())) {
                teff = tpfResult.getStellarTeff();
            }
            if (Double.isNaN(logg) && !Double.isNaN(tpfResult.getStellarLogg())) {
                logg = tpfResult.getStellarLogg();
            }
        }

        Long gaiaId = tpfResult != null ? tpfResult.getGaiaId() : null;

        // Fallback 1: Vizier TIC
        if (Double.isNaN(radius) || Double.isNaN(mass) || Double.isNaN(teff) || Double.isNaN(logg)) {
            try {
                Optional<VizierTicCatalogDto> ticOpt = vizierTicCatalogQueryService.findByTicId(ticId);
                if (ticOpt.isPresent()) {
                    VizierTicCatalogDto tic = ticOpt.get();
                    if (Double.isNaN(radius) && tic.getRadius() != null && tic.getRadius() > 0) {
                        radius = tic.getRadius();
                        // source keeps the label of the last fallback that filled radius or mass.
                        // A teff value taken from a fallback does not change it.
                        source = "TIC v8.2";
                    }
                    if (Double.isNaN(mass) && tic.getMass() != null && tic.getMass() > 0) {
                        mass = tic.getMass();
                        source = "TIC v8.2";
                    }
                    if (Double.isNaN(teff) && tic.getTemperatureInKelvin() != null && tic.getTemperatureInKelvin() > 0) {
                        teff = tic.getTemperatureInKelvin();
                    }
                    if (gaiaId == null && tic.getGaiaDr2Id() != null) {
                        gaiaId = tic.getGaiaDr2Id();
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("Fallback ueber VizierTicCatalogQueryService fehlgeschlagen: {}", e.getMessage());
            }
        }

        // Fallback 2: Gaia DR3
        if ((Double.isNaN(radius) || Double.isNaN(mass)) && gaiaId != null && gaiaId > 0) {
            try {
                Optional<GaiaStellarDataDto> gaiaOpt = gaiaStellarDataService.queryGaia(GaiaDataRelease.DR3, gaiaId);
                if (gaiaOpt.isPresent()) {
                    GaiaStellarDataDto gaia = gaiaOpt.get();
                    if (Double.isNaN(radius)) {
                        // Radius prefers the FLAME value over the GSP-Phot value, and teff prefers
                        // GSP-Phot over GSP-Spec. A value counts only when it is > 0.
                        if (gaia.radiusFlame() > 0) {
                            radius = gaia.radiusFlame();
                            source = "Gaia DR3";
                        } else if (gaia.radiusGspphot() > 0) {
                            radius = gaia.radiusGspphot();
                            source = "Gaia DR3";
                        }
                    }
                    if (Double.isNaN(mass) && gaia.massFlame() > 0) {
                        mass = gaia.massFlame();
                        source = "Gaia DR3";
                    }
                    if (Double.isNaN(teff)) {
                        if (gaia.teffGspphot() > 0) {
                            teff = gaia.teffGspphot();
                        } else if (gaia.teffGspspec() > 0) {
                            teff = gaia.teffGspspec();
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("Fallback ueber GaiaStellarDataService fehlgeschlagen: {}", e.getMessage());
            }
        }

        // All four values are written back even when still NaN, so finalData always reflects the
        // final merged state.
        finalData.setStellarRadius(radius);
        finalData.setStellarMass(mass);
        finalData.setStellarTeff(teff);
        finalData.setStellarLogg(logg);
        // The source label is set only when radius or mass ended up known. Otherwise any earlier
        // label on finalData stays untouched.
        if (!Double.isNaN(radius) || !Double.isNaN(mass)) {
            finalData.setStellarSource(source);
        }
    }
}
