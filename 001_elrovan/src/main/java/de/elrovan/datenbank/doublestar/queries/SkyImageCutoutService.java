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
 * Service for fetching small sky image cut-outs at a given sky position using HiPS.
 * Uses the CDS hips2fits API to retrieve JPEG cutouts centered on RA/Dec.
 * <p>
 * Thread-safe, caches downloaded images.
 * Provides method for detecting blank/empty hips2fits responses.
 * </p>
 */
public class SkyImageCutoutService {

    // HiPS survey identifiers
    public static final String SURVEY_TESS = "CDS/P/TESS/2yr";
    public static final String SURVEY_DSS2_COLOR = "CDS/P/DSS2/color";
    public static final String SURVEY_TWOMASS_COLOR = "CDS/P/2MASS/color";
    public static final String SURVEY_ALLWISE_COLOR = "CDS/P/allWISE/color";

    // Default cutout parameters
    public static final double DEFAULT_FOV_DEG = 0.05;      // 3' field of view
    public static final int DEFAULT_WIDTH = 200;              // pixels
    public static final int DEFAULT_HEIGHT = 200;             // pixels

    // Primary hips2fits mirror
    private static final String PRIMARY_URL = "https://alaskybis.cds.unistra.fr/hips-image-services/hips2fits";
    // Fallback: CDS Strasbourg
    private static final String FALLBACK_URL = "https://alasky.cds.unistra.fr/hips-image-services/hips2fits";

    private static final String SKYVIEW_DSS1_URL = "https://skyview.gsfc.nasa.gov/current/cgi/runquery.pl";
    private static final String STSCI_DSS1_URL = "https://archive.stsci.edu/cgi-bin/dss_search";

    private static final Duration TIMEOUT = Duration.ofSeconds(6);

    private final ILogging logger = LoggingFactory.getLoggerForClass(this.getClass());
    private final HttpClient httpClient;
    private final Map<String, BufferedImage> imageCache;

    public SkyImageCutoutService() {
        this(de.elrovan.core.Aussenserver.umleiten(HttpClient.newBuilder()
                .connectTimeout(TIMEOUT)
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build()));
    }

    public SkyImageCutoutService(HttpClient httpClient) {
        this.httpClient = httpClient;
        this.imageCache = new ConcurrentHashMap<>();
    }

    /**
     * Fetch a TESS HiPS cutout centered on the given sky coordinates.
     *
     * @param ra  Right ascension in decimal degrees
     * @param dec Declination in decimal degrees
     * @return Optional containing the cutout image, or empty if fetch/decode fails
     */
    public Optional<BufferedImage> fetchTessCutout(double ra, double dec) {
        return fetchTessCutout(ra, dec, false);
    }

    /**
     * Fetch a TESS HiPS cutout centered on the given sky coordinates.
     *
     * @param ra         Right ascension in decimal degrees
     * @param dec        Declination in decimal degrees
     * @param showReticle Show reticle on the cutout
     * @return Optional containing the cutout image, or empty if fetch/decode fails
     */
    public Optional<BufferedImage> fetchTessCutout(double ra, double dec, boolean showReticle) {
        if (showReticle) {
            return fetchCutoutWithReticle(SURVEY_TESS, ra, dec, DEFAULT_FOV_DEG, DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }
        return fetchCutout(SURVEY_TESS, ra, dec, DEFAULT_FOV_DEG, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Fetch a DSS2 Color HiPS cutout centered on the given sky coordinates.
     */
    public Optional<BufferedImage> fetchDss2ColorCutout(double ra, double dec) {
        return fetchDss2ColorCutout(ra, dec, false);
    }

    /**
     * Fetch a DSS2 Color HiPS cutout centered on the given sky coordinates.
     *
     * @param ra         Right ascension in decimal degrees
     * @param dec        Declination in decimal degrees
     * @param showReticle Show reticle on the cutout
     */
    public Optional<BufferedImage> fetchDss2ColorCutout(double ra, double dec, boolean showReticle) {
        if (showReticle) {
            return fetchCutoutWithReticle(SURVEY_DSS2_COLOR, ra, dec, DEFAULT_FOV_DEG, DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }
        return fetchCutout(SURVEY_DSS2_COLOR, ra, dec, DEFAULT_FOV_DEG, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Fetch a 2MASS Color HiPS cutout centered on the given sky coordinates.
     */
    public Optional<BufferedImage> fetchTwoMassColorCutout(double ra, double dec) {
        return fetchTwoMassColorCutout(ra, dec, false);
    }

    /**
     * Fetch a 2MASS Color HiPS cutout centered on the given sky coordinates.
     *
     * @param ra         Right ascension in decimal degrees
     * @param dec        Declination in decimal degrees
     * @param showReticle Show reticle on the cutout
     */
    public Optional<BufferedImage> fetchTwoMassColorCutout(double ra, double dec, boolean showReticle) {
        if (showReticle) {
            return fetchCutoutWithReticle(SURVEY_TWOMASS_COLOR, ra, dec, DEFAULT_FOV_DEG, DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }
        return fetchCutout(SURVEY_TWOMASS_COLOR, ra, dec, DEFAULT_FOV_DEG, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Fetch an AllWISE Color HiPS cutout centered on the given sky coordinates.
     */
    public Optional<BufferedImage> fetchAllWiseColorCutout(double ra, double dec) {
        return fetchCutout(SURVEY_ALLWISE_COLOR, ra, dec, DEFAULT_FOV_DEG, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Fetch a DSS1 cutout centered on the given sky coordinates.
     */
    public Optional<BufferedImage> fetchDss1Cutout(double ra, double dec) {
        return fetchDss1Cutout(ra, dec, DEFAULT_FOV_DEG, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Fetch a DSS1 cutout centered on the given sky coordinates.
     * Uses SkyView service with STScI fallback.
     */
    public Optional<BufferedImage> fetchDss1Cutout(double ra, double dec, double fovDegrees, int width, int height) {
        // Coordinates are rounded to 5 decimals (about 0.036 arcsec), so 10.123456 and 10.123464
        // both key as 10.12346 and share one entry. The DSS1 prefix keeps these keys apart from
        // HiPS keys, which start with the survey id.
        String cacheKey = String.format(Locale.US, "DSS1:%.5f,%.5f:%.4f:%dx%d", ra, dec, fovDegrees, width, height);
        BufferedImage cached = imageCache.get(cacheKey);
        if (cached != null) {
            return Optional.of(cached);
        }

        Optional<BufferedImage> result = downloadSkyViewDss1Cutout(ra, dec, fovDegrees, width, height);
        if (result.isEmpty()) {
            logger.warn("SkyView DSS1 service failed for " + ra + "," + dec + ", trying STScI fallback...");
            // This request ignores fovDegrees, width and height, yet its image is cached under the
            // key built from them. A later call with the same arguments then gets the STScI image
            // at that service's own size.
            result = downloadStsciPoss1Cutout(ra, dec);
        }

        // Only successful images are cached, so a position that fails is fetched again, over both
        // services, on every call. Two concurrent misses may both download; the later put wins.
        result.ifPresent(image -> imageCache.put(cacheKey, image));
        return result;
    }

    /**
     * size is the field width in degrees; pixels is the output size.
     */
    private Optional<BufferedImage> downloadSkyViewDss1Cutout(double ra, double dec, double fovDegrees, int width, int height) {
        String url = String.format(Locale.US,
                "%s?survey=DSS&position=%.5f,%.5f&size=%.4f&pixels=%d,%d&return=jpg",
                SKYVIEW_DSS1_URL, ra, dec, fovDegrees, width, height);

        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .timeout(TIMEOUT)
                    .header("User-Agent", UserAgentFactory.getUserAgent())
                    .GET()
                    .build();

            HttpResponse<byte[]> response = httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray());

            // Only exactly 200 is accepted. Redirects have already been followed by the client, so
            // 3xx only shows up here when it cannot be followed.
            if (response.statusCode() != 200) {
                logger.warn("SkyView DSS returned HTTP status " + response.statusCode() + " for: " + url);
                return Optional.empty();
            }

            byte[] body = response.body();
            if (body == null || body.length == 0) {
                return Optional.empty();
            }

            // ImageIO.read returns null when no installed reader recognizes the bytes, for example
            // an HTML error page.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(body));
            if (image == null || isImageBlank(image)) {
                return Optional.empty();
            }
            return Optional.of(image);

        } catch (Exception e) {
            logger.warn("Failed to download DSS1 cutout from SkyView (" + url + "): " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Fixed POSS-I red plate as GIF at the service's default size and field.
     */
    private Optional<BufferedImage> downloadStsciPoss1Cutout(double ra, double dec) {
        String url = String.format(Locale.US,
                "%s?r=%.5f&d=%.5f&v=poss1_red&f=gif",
                STSCI_DSS1_URL, ra, dec);

        // Every failure, including a malformed URI or a timeout, ends as an empty result, so the
        // caller's fallback chain never sees an exception.
        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .timeout(TIMEOUT)
                    .header("User-Agent", UserAgentFactory.getUserAgent())
                    .GET()
                    .build();

            HttpResponse<byte[]> response = httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray());

            if (response.statusCode() != 200) {
                logger.warn("STScI POSS-I returned HTTP status " + response.statusCode() + " for: " + url);
                return Optional.empty();
            }

            byte[] body = response.body();
            if (body == null || body.length == 0) {
                return Optional.empty();
            }

            BufferedImage image = ImageIO.read(new ByteArrayInputStream(body));
            if (image == null || isImageBlank(image)) {
                return Optional.empty();
            }
            return Optional.of(image);

        } catch (Exception e) {
            logger.warn("Failed to download DSS1 cutout from STScI (" + url + "): " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Fetch a HiPS cutout and overlay a reticle (cross-hair) at the image center.
     *
     * @param survey HiPS survey identifier
     * @param ra     RA center in degrees
     * @param dec    Dec center in degrees
     * @param fovDegrees field of view in degrees
     * @param width  image width in pixels
     * @param height image height in pixels
     * @return Optional containing the cutout with reticle, or empty
     */
    public Optional<BufferedImage> fetchCutoutWithReticle(String survey, double ra, double dec,
                                                            double fovDegrees, int width, int height) {
        // The reticle is drawn after the cache lookup, so the cache only holds unmarked images and
        // each call builds a new marked copy.
        return fetchCutout(survey, ra, dec, fovDegrees, width, height)
                .map(this::addReticle);
    }

    /**
     * Fetch a HiPS cutout image for the given survey and coordinates.
     *
     * @param survey HiPS survey identifier
     * @param ra RA center in degrees
     * @param dec Dec center in degrees
     * @param fovDegrees field of view in degrees
     * @param width image width in pixels
     * @param height image height in pixels
     * @return Optional containing the decoded image, or empty if fetch fails
     */
    public Optional<BufferedImage> fetchCutout(String survey, double ra, double dec,
                                                double fovDegrees, int width, int height) {
        // The key includes the survey, so the same position in different surveys is cached
        // separately. The field of view uses 4 decimals here (0.05 gives "0.0500") but 5 in the
        // request URL.
        String cacheKey = String.format(Locale.US, "%s:%.5f,%.5f:%.4f:%dx%d", survey, ra, dec, fovDegrees, width, height);
        BufferedImage cached = imageCache.get(cacheKey);
        if (cached != null) {
            return Optional.of(cached);
        }

        // In the worst case both mirrors run into the 6 s request timeout, so one call can block
        // for about 12 s.
        Optional<BufferedImage> result = downloadCutout(PRIMARY_URL, survey, ra, dec, fovDegrees, width, height);
        if (result.isEmpty()) {
            logger.warn("Primary HiPS service failed for " + survey + ", trying fallback...");
            result = downloadCutout(FALLBACK_URL, survey, ra, dec, fovDegrees, width, height);
        }

        result.ifPresent(image -> imageCache.put(cacheKey, image));

        return result;
    }

    private Optional<BufferedImage> downloadCutout(String baseUrl, String survey, double ra, double dec,
                                                    double fovDegrees, int width, int height) {
        // The survey id is inserted without encoding. The "/" in the built-in ids is allowed in a
        // query, while characters that URI.create rejects end in the catch below.
        String url = String.format(Locale.US,
                "%s?hips=%s&ra=%.5f&dec=%.5f&fov=%.5f&width=%d&height=%d&projection=TAN&coordsys=icrs&format=jpg",
                baseUrl, survey, ra, dec, fovDegrees, width, height);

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

            BufferedImage image = ImageIO.read(new ByteArrayInputStream(body));
            if (image == null) {
                return Optional.empty();
            }

            // A decodable but uniform image counts as a failure here, so the fallback mirror is
            // still tried.
            if (isImageBlank(image)) {
                return Optional.empty();
            }

            return Optional.of(image);

        } catch (Exception e) {
            logger.warn("Failed to download sky cutout from " + url + ": " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Check if the image is blank, empty, or a single flat color.
     * hips2fits can return valid-looking images that are actually "no HiPS coverage"
     * which are uniformly black, white, or gray pixels.
     * <p>
     * Samples pixels across the image to detect near-uniform fill colors.
     * </p>
     */
    public static boolean isImageBlank(BufferedImage image) {
        // A null or zero-sized image counts as blank.
        if (image == null) return true;

        int w = image.getWidth();
        int h = image.getHeight();
        if (w <= 0 || h <= 0) return true;

        // Sample up to ~15x15 grid of pixels
        int stepX = Math.max(1, w / 15);
        // The step is at least 1, so images smaller than 15 px are sampled at every pixel. For 200
        // px the step is 13, giving 16 x 16 = 256 samples.
        int stepY = Math.max(1, h / 15);

        int sampleCount = 0;
        int minBrightness = 255;
        int maxBrightness = 0;
        long totalBrightness = 0;

        for (int y = 0; y < h; y += stepY) {
            for (int x = 0; x < w; x += stepX) {
                // getRGB gives packed ARGB; the alpha byte is ignored.
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xFF;
                int g = (rgb >> 8) & 0xFF;
                int b = rgb & 0xFF;

                // Integer mean of the three channels, always in 0..255.
                int brightness = (r + g + b) / 3;
                if (brightness < minBrightness) minBrightness = brightness;
                if (brightness > maxBrightness) maxBrightness = brightness;
                totalBrightness += brightness;
                sampleCount++;
            }
        }

        if (sampleCount == 0) return true;

        // Integer division truncates, so an exact mean of 249.9 counts as 249.
        int avgBrightness = (int) (totalBrightness / sampleCount);
        // Blank if: all pixels very light (>=245), average near-white,
        // or all pixels very dark
        return minBrightness >= 245 || (avgBrightness >= 250) || (maxBrightness <= 5);
    }

    /**
     * Add a reticle (cross-hair) to the center of an image.
     *
     * @param image the source image
     * @return new image with reticle overlay
     */
    public BufferedImage addReticle(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();

        // The copy is opaque RGB, so the caller's image, which may be the cached instance, is
        // never drawn on.
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Draw the original image
            g.drawImage(image, 0, 0, null);

            // Cross-hair parameters
            int cx = w / 2;
            int cy = h / 2;
            // Each arm runs from 10 to 24 px from the center, 14 px long, leaving the target
            // itself uncovered. Images under 48 px clip the arms at the edges.
            int gap = 10;              // Gap between the center and reticle lines
            int armLength = 24;        // Distance from center to the outer end of each arm

            // Dark outline for visibility on bright backgrounds
            g.setColor(new Color(0, 0, 0, 200));
            // The wide dark pass must come before the thin yellow pass; swapped, the outline would
            // cover the yellow line.
            g.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            drawCrossTicks(g, cx, cy, gap, armLength);

            // Bright inner line
            g.setColor(new Color(255, 230, 0));
            g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            drawCrossTicks(g, cx, cy, gap, armLength);

            return result;
        } finally {
            // Releases the graphics context even if drawing throws.
            g.dispose();
        }
    }

    private void drawCrossTicks(Graphics2D g, int cx, int cy, int gap, int armLength) {
        // Left
        g.drawLine(cx - armLength, cy, cx - gap, cy);
        // Right
        g.drawLine(cx + gap, cy, cx + armLength, cy);
        // Top
        g.drawLine(cx, cy - armLength, cx, cy - gap);
        // Bottom
        g.drawLine(cx, cy + gap, cx, cy + armLength);
    }

    /**
     * Clear the image cache.
     */
    public void clearCache() {
        // Cached images are otherwise kept for the life of this instance.
        imageCache.clear();
    }
}
