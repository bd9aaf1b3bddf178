package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.datenbank.util.UserAgentFactory;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Fetches sky survey cutout images from a HiPS (Hierarchical Progressive Surveys) service
 * and draws a reticle cross-hair at the centre.
 * <p>
 * Failures are logged and result in an empty {@link Optional}.
 */
public class SkyImageCutoutService {

    /** TESS survey. */
    public static final String SURVEY_TESS = "CDS/P/TESS/2yr";

    /** DSS2 Colour survey. */
    public static final String SURVEY_DSS2_COLOR = "CDS/P/DSS2/color";

    /** 2MASS Colour survey. */
    public static final String SURVEY_TWOMASS_COLOR = "CDS/P/2MASS/color";

    /** Default field of view in degrees. */
    public static final double DEFAULT_FOV_DEG = 0.05;

    /** Default cutout width in pixels. */
    public static final int DEFAULT_WIDTH = 200;

    /** Default cutout height in pixels. */
    public static final int DEFAULT_HEIGHT = 200;

    /** Primary HiPS2FITS service endpoint. */
    private static final String PRIMARY_URL = "https://alaskybis.cds.unistra.fr/hips-image-services/hips2fits";

    /** Fallback HiPS2FITS service endpoint. */
    private static final String FALLBACK_URL = "https://alasky.cds.unistra.fr/hips-image-services/hips2fits";

    /**
     * Used both as connect timeout and as per-request timeout. With the fallback, one uncached
     * fetch can wait roughly twice this long.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(6);

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
    private final HttpClient httpClient;
    /**
     * Shared between threads. Entries are never evicted and are only removed by clearCache.
     */
    private final Map<String, BufferedImage> imageCache;

    public SkyImageCutoutService() {
        this(HttpClient.newBuilder()
                .connectTimeout(TIMEOUT)
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build());
    }

    /**
     * downloadCutout still applies the request timeout, whatever the given client is configured
     * with.
     */
    public SkyImageCutoutService(HttpClient httpClient) {
        this.httpClient = httpClient;
        this.imageCache = new ConcurrentHashMap<>();
    }

    /**
     * Fetches a TESS cutout centred on the given sky coordinates (ICRS, decimal degrees).
     *
     * @param ra  right ascension (deg)
     * @param dec declination (deg)
     * @return an image wrapped in an {@link Optional}; empty if download failed
     */
    public Optional<BufferedImage> fetchTessCutout(double ra, double dec) {
        return fetchCutoutWithReticle(SURVEY_TESS, ra, dec, DEFAULT_FOV_DEG, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Fetches a DSS2 Colour cutout centred on the given sky coordinates.
     */
    public Optional<BufferedImage> fetchDss2ColorCutout(double ra, double dec) {
        return fetchCutoutWithReticle(SURVEY_DSS2_COLOR, ra, dec, DEFAULT_FOV_DEG, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Fetches a 2MASS Colour cutout centred on the given sky coordinates.
     */
    public Optional<BufferedImage> fetchTwoMassColorCutout(double ra, double dec) {
        return fetchCutoutWithReticle(SURVEY_TWOMASS_COLOR, ra, dec, DEFAULT_FOV_DEG, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Fetches a cutout image and draws a reticle cross-hair at its centre.
     * Tries the primary HiPS service first; if that fails, attempts the fallback.
     * Results are cached per survey+position to avoid redundant requests.
     *
     * @param survey HiPS survey identifier (e.g. {@link #SURVEY_TESS})
     * @param ra     right ascension (deg)
     * @param dec    declination (deg)
     * @param fov    field of view (deg)
     * @param width  image width (px)
     * @param height image height (px)
     * @return an image wrapped in an {@link Optional}; empty if download failed
     */
    public Optional<BufferedImage> fetchCutoutWithReticle(String survey, double ra, double dec, double fov,
                                                          int width, int height) {
        // The cache holds the raw cutout, and the reticle is drawn onto a fresh copy on every
        // call, so cached images are never altered.
        return fetchCutout(survey, ra, dec, fov, width, height)
                .map(this::addReticle);
    }

    /**
     * Fetches a cutout image from a HiPS service.
     * Tries primary URL first, falls back to fallback URL on failure.
     * Results are cached per survey+position to avoid redundant requests.
     *
     * @param survey HiPS survey identifier (e.g. {@link #SURVEY_TESS})
     * @param ra     right ascension (deg)
     * @param dec    declination (deg)
     * @param fov    field of view (deg)
     * @param width  image width (px)
     * @param height image height (px)
     * @return an image wrapped in an {@link Optional}; empty if download failed
     */
    public Optional<BufferedImage> fetchCutout(String survey, double ra, double dec, double fov,
                                                int width, int height) {
        // Coordinates are rounded to 5 decimals and the field of view to 4, so nearby requests
        // share an entry: ra 10.123456 and 10.123459 both become 10.12346. Locale.US keeps the dot
        // as decimal separator regardless of the default locale.
        String cacheKey = String.format(Locale.US, "%s:%.5f,%.5f:%.4f:%dx%d",
                survey, ra, dec, fov, width, height);
        // The check and the put are not atomic. Two concurrent misses both download, and the later
        // put replaces the earlier image.
        BufferedImage cached = imageCache.get(cacheKey);
        if (cached != null) {
            return Optional.of(cached);
        }

        Optional<BufferedImage> result = downloadCutout(PRIMARY_URL, survey, ra, dec, fov, width, height);
        // The fallback runs for any primary failure: a non-200 status, an empty body, undecodable
        // data or an exception.
        if (result.isEmpty()) {
            logger.warn("Primary HiPS service failed for " + survey + ", trying fallback...");
            result = downloadCutout(FALLBACK_URL, survey, ra, dec, fov, width, height);
        }
        // Only successes are cached, so a failed position is requested again on the next call.
        result.ifPresent(img -> imageCache.put(cacheKey, img));
        return result;
    }

    private Optional<BufferedImage> downloadCutout(String baseUrl, String survey, double ra, double dec, double fov,
                                                    int width, int height) {
        // Locale.US keeps the decimal point in the query parameters.
        String url = String.format(Locale.US,
                "%s?hips=%s&ra=%.5f&dec=%.5f&fov=%.5f&width=%d&height=%d&projection=TAN&coordsys=icrs&format=jpg",
                baseUrl, survey, ra, dec, fov, width, height);
        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .timeout(TIMEOUT)
                    .header("User-Agent", UserAgentFactory.getUserAgent())
                    .GET()
                    .build();

            HttpResponse<byte[]> response = httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray());
            if (response.statusCode() != 200) {
                logger.warn("HiPS service returned HTTP status " + response.statusCode() + " for url: " + url);
                return Optional.empty();
            }
            byte[] body = response.body();
            if (body == null || body.length == 0) {
                return Optional.empty();
            }
            // ImageIO.read returns null when no reader recognises the bytes, and that becomes an
            // empty result.
            return Optional.ofNullable(ImageIO.read(new ByteArrayInputStream(body)));
        } catch (Exception e) {
            logger.warn("Failed to download sky cutout from " + url + ": " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Draws a small reticle of four short arms around the centre pixel of the image.
     * The arms start 10 px from the exact centre, leaving a gap there.
     * The arms are drawn black first, then yellow on top, so the reticle is visible
     * against both bright and dark areas.
     *
     * @param source the raw cutout image
     * @return a new image with the reticle overlay
     */
    public BufferedImage addReticle(BufferedImage source) {
        final int width = source.getWidth();
        final int height = source.getHeight();

        // TYPE_INT_RGB drops any alpha of the source. Drawing into a new image leaves the source
        // untouched.
        final BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = result.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.drawImage(source, 0, 0, null);

            // Integer halves: for 200 x 200 the centre is (100, 100), and the arms cover 76–90 and
            // 110–124 on each axis.
            int cx = width / 2;
            int cy = height / 2;

            // Short arms (max ±24 px) with a gap around the centre.
            int inner = 10;  // px from centre where arms start
            int outer = 24;  // px from centre where arms end

            // Black outline pass (wider, semi-transparent) for contrast on bright areas.
            g.setColor(new Color(0, 0, 0, 200));
            // This 3 px semi-transparent black stroke is drawn first, so it stays visible as a
            // border around the 1.5 px yellow stroke drawn over it.
            g.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            drawCrossTicks(g, cx, cy, inner, outer);

            // Yellow fill pass (thin, bright).
            g.setColor(new Color(255, 230, 0));
            g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            drawCrossTicks(g, cx, cy, inner, outer);
        } finally {
            // Releases the graphics context even if drawing throws.
            g.dispose();
        }
        return result;
    }

    /**
     * Draws 4 short line segments forming a crosshair pattern with a gap at the centre.
     * Arms run from {@code inner} to {@code outer} pixels along each axis.
     */
    private void drawCrossTicks(Graphics2D g, int cx, int cy, int inner, int outer) {
        // Horizontal arms (left and right)
        g.drawLine(cx - outer, cy, cx - inner, cy);
        g.drawLine(cx + inner, cy, cx + outer, cy);
        // Vertical arms (top and bottom)
        g.drawLine(cx, cy - outer, cx, cy - inner);
        g.drawLine(cx, cy + inner, cx, cy + outer);
    }

    /**
     * Clears the in-memory image cache.
     */
    public void clearCache() {
        imageCache.clear();
    }
}
