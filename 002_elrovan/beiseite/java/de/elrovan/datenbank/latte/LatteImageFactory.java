package de.elrovan.datenbank.latte;

import de.elrovan.datenbank.gaia.nearby.NearbyStarDto;
import de.elrovan.datenbank.latte.dto.LatteApertureImageData;
import de.elrovan.datenbank.latte.dto.LattePerPixelLightcurveData;
import de.elrovan.datenbank.latte.dto.LatteTransitPixelFluxData;
import de.elrovan.datenbank.latte.dto.LatteWcsInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Locale;

/**
 * Static helpers that draw the LATTE figures into new RGB BufferedImages. Each public method
 * creates, fills and disposes its own Graphics2D, and returns a plain white image when the input
 * data is null.
 */
public final class LatteImageFactory {

    /**
     * Only static methods; the class is not meant to be instantiated.
     */
    private LatteImageFactory() {}

    /**
     * Creates a side-by-side comparison of both aperture masks on a full 2D
     * rendered image.
     *
     * @param apertureData contains the target and mask data
     * @param panelWidth total width of the combined image (each panel gets half)
     * @param panelHeight total height of the combined image
     * @return BufferedImage with small (left) and pipeline (right) apertures
     */
    public static BufferedImage createAperturePixelImage(LatteApertureImageData apertureData,
                                                         int panelWidth, int panelHeight) {
        BufferedImage image = new BufferedImage(panelWidth, panelHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            
            // Background: white
            g.setColor(Color.WHITE);
            // Filled before the null check, so that missing data still yields a blank white image.
            g.fillRect(0, 0, panelWidth, panelHeight);

            // Only the flux image is required. The masks may be null (no outline is drawn), and a
            // null WCS selects the unrotated renderer.
            if (apertureData == null || apertureData.getTargetPixelImage() == null) {
                return image;
            }

            double[][] image2D = apertureData.getTargetPixelImage();
            boolean[][] smallMask = apertureData.getSmallApertureMask();
            boolean[][] pipelineMask = apertureData.getPipelineApertureMask();
            LatteWcsInfo wcsInfo = apertureData.getWcsInfo();

            // Integer division: with an odd width, the last column stays white.
            int halfW = panelWidth / 2;

            // Render left panel: small aperture (~60% size) in red
            renderSingleAperturePanel(g, 0, 0, halfW, panelHeight, image2D, smallMask, "Aperture: small (~60 %)", new Color(220, 20, 40), wcsInfo);

            // Render right panel: pipeline aperture in blue
            renderSingleAperturePanel(g, halfW, 0, halfW, panelHeight, image2D, pipelineMask, "Aperture: pipeline (100 %)", new Color(0, 150, 230), wcsInfo);
        } finally {
            // Disposed in finally so that the context is released on the early return and on
            // exceptions as well.
            g.dispose();
        }

        return image;
    }

    /**
     * Renders a single panel showing a flux image with an overlaid aperture mask.
     * The flux pixels are filled in with a viridis-like colormap (dark purple →
     * teal → yellow).
     * If WCS projection info is provided, the image is rotated so that
     * the y-axis (Dec) points North.
     */
    private static void renderSingleAperturePanel(Graphics2D g, int panelX, int panelY,
                                                  int panelWidth, int panelHeight,
                                                  double[][] flux2D, boolean[][] mask,
                                                  String title, Color maskColor,
                                                  LatteWcsInfo wcsInfo) {
        // The grid must have at least one row; the column count is taken from row 0 for all rows.
        int rows = flux2D.length;
        int cols = flux2D[0].length;

        // Find min/max of finite values
        double minVal = Double.MAX_VALUE;
        double maxVal = -Double.MAX_VALUE;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                double value = flux2D[row][col];
                if (!Double.isNaN(value)) {
                    if (value < minVal) minVal = value;
                    if (value > maxVal) maxVal = value;
                }
            }
        }
        // For a constant image min equals max. Widening the range by 1 keeps the divisor in the
        // normalisation non-zero. Example: all values 5.0 give the range 5 to 6, and every pixel
        // gets norm 0 (darkest). NaN values are left out of the range.
        if (minVal >= maxVal) {
            maxVal = minVal + 1;
        }

        // Title
        int titleHeight = 36;
        // Draw area (below title) with margins for axes
        int axisLabelMargin = 40;
        int axisTickMargin = 15;
        int leftMargin = axisLabelMargin + axisTickMargin;
        int rightMargin = 25;
        int bottomMargin = axisLabelMargin;
        // Example: a 400x400 panel gives drawWidth 400 - 55 - 25 = 320 and drawHeight 400 - 36 -
        // 40 = 324, so squareSide is 320 and the square is centred 2 px lower within the height.
        int drawWidth = panelWidth - leftMargin - rightMargin;
        int drawHeight = panelHeight - titleHeight - bottomMargin;
        // Keep the image square — compute the largest square that fits
        int squareSide = Math.min(drawWidth, drawHeight);
        int drawX = panelX + leftMargin + (drawWidth - squareSide) / 2;
        int drawY = panelY + titleHeight + (drawHeight - squareSide) / 2;

        // Draw title text centered above the panel
        g.setColor(new Color(30, 30, 30));
        g.setFont(new Font("SansSerif", Font.BOLD, 14));
        FontMetrics titleFm = g.getFontMetrics();
        int titleWidth = titleFm.stringWidth(title);
        g.drawString(title, panelX + (panelWidth - titleWidth) / 2, panelY + 24);

        // Determine whether to render with WCS rotation (North up)
        if (wcsInfo != null) {
            // Render in the target's sky frame: rotate so Dec=North is up.
            renderRotatedPixelsAndMask(g, drawX, drawY, squareSide, flux2D, mask,
                                       maskColor, minVal, maxVal, wcsInfo);
        } else {
            // Fallback: no WCS info — render in instrument pixel frame (Y flipped)
            renderNativePixelsAndMask(g, drawX, drawY, squareSide, flux2D, mask,
                                      maskColor, minVal, maxVal);
        }

        // Panel border
        g.setColor(new Color(120, 120, 120));
        g.setStroke(new BasicStroke(1f));
        g.drawRect(drawX, drawY, squareSide, squareSide);

        // Compass rose (N up, E to the left)
        drawCompassRose(g, drawX + squareSide - 32, drawY + 32, 20);

        // ---- Axis labels and tick marks ----
        drawSkyAxes(g, drawX, drawY, squareSide);
    }

    /**
     * Renders flux pixels as filled convex quadrilaterals in sky orientation.
     * Each CCD pixel's four corners are projected from sky coordinates (RA/Dec)
     * onto the screen using East-left / North-up convention, ensuring all pixels
     * rotate consistently with the sky frame.
     * Aperture mask boundaries are drawn for external edges only.
     */
    private static void renderRotatedPixelsAndMask(Graphics2D g, int drawX, int drawY,
                                                    int drawSize, double[][] flux2D,
                                                    boolean[][] mask, Color maskColor,
                                                    double minVal, double maxVal,
                                                    LatteWcsInfo wcsInfo) {
        int rows = flux2D.length;
        int cols = flux2D[0].length;
        double targetRa = wcsInfo.getTargetRa();
        double targetDec = wcsInfo.getTargetDec();

        // Computed once per panel, so every corner and every overlaid star share one scale.
        double halfSkyArcsec = computeHalfSkySizeArcsec(wcsInfo, rows, cols);

        // Pre-compute screen coordinates for every pixel corner.
        // Corner (row r, col c) corresponds to the pixel-edge point
        // (x = c - 0.5, y = r - 0.5) in pixel space.
        double[][][] corner = new double[rows + 1][cols + 1][2];
        for (int r = 0; r <= rows; r++) {
            for (int c = 0; c <= cols; c++) {
                double[] radec = wcsInfo.pixelToWorld(c - 0.5, r - 0.5);
                double[] scr = projectSkyToScreen(radec[0], radec[1],
                                                   targetRa, targetDec, halfSkyArcsec,
                                                   drawX, drawY, drawSize);
                corner[r][c] = scr;
            }
        }

        // Draw each pixel as a filled convex quadrilateral (sky-oriented)
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                double value = flux2D[row][col];
                // A NaN flux gives a NaN norm, which getViridisColor maps to the darkest colour.
                double norm = (value - minVal) / (maxVal - minVal);
                Color color = getViridisColor(norm);

                // The corners are passed in perimeter order so the path does not cross itself.
                // After rotation "tl" is the pixel-space corner and not necessarily the top-left
                // one on screen.
                Path2D.Double poly = createQuadPath(corner[row][col],
                                                    corner[row][col + 1],
                                                    corner[row + 1][col + 1],
                                                    corner[row + 1][col]);
                g.setColor(color);
                g.fill(poly);
            }
        }

        // Draw aperture mask outlines (sky-oriented)
        if (mask != null) {
            g.setColor(maskColor);
            g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    // An edge is drawn only where the neighbour across it is outside the mask or
                    // off the grid. Shared inner edges are skipped, so a connected mask shows one
                    // outline. The bounds tests come first so that the index -1 or cols is never
                    // read. The mask is indexed with the same rows and cols as the flux grid.
                    if (!mask[row][col]) continue;

                    double[] tl = corner[row][col];
                    double[] tr = corner[row][col + 1];
                    double[] br = corner[row + 1][col + 1];
                    double[] bl = corner[row + 1][col];

                    // Draw edge if no neighboring pixel exists
                    if (row == 0 || !mask[row - 1][col]) {
                        g.draw(new Line2D.Double(tl[0], tl[1], tr[0], tr[1]));
                    }
                    if (col == cols - 1 || !mask[row][col + 1]) {
                        g.draw(new Line2D.Double(tr[0], tr[1], br[0], br[1]));
                    }
                    if (row == rows - 1 || !mask[row + 1][col]) {
                        g.draw(new Line2D.Double(br[0], br[1], bl[0], bl[1]));
                    }
                    if (col == 0 || !mask[row][col - 1]) {
                        g.draw(new Line2D.Double(bl[0], bl[1], tl[0], tl[1]));
                    }
                }
            }
        }
    }

    /**
     * Fallback renderer: draws flux pixels (no sky rotation) with Y-flip.
     * Aperture mask boundaries are drawn for external edges.
     */
    private static void renderNativePixelsAndMask(Graphics2D g, int drawX, int drawY,
                                                   int drawSize, double[][] flux2D,
                                                   boolean[][] mask, Color maskColor,
                                                   double minVal, double maxVal) {
        int rows = flux2D.length;
        int cols = flux2D[0].length;
        // A non-square grid is stretched into the square, so its pixels are drawn as rectangles.
        double pixelWidth = (double) drawSize / cols;
        double pixelHeight = (double) drawSize / rows;

        // Draw flux pixels with viridis colormap — flip Y so row 0 is at bottom
        for (int row = 0; row < rows; row++) {
            // Row 0 goes to the bottom. For example, row rows - 1 starts at drawY.
            double screenY = drawY + (rows - 1 - row) * pixelHeight;
            for (int col = 0; col < cols; col++) {
                double value = flux2D[row][col];
                double norm = (value - minVal) / (maxVal - minVal);
                Color color = getViridisColor(norm);
                double screenX = drawX + col * pixelWidth;
                g.setColor(color);
                // The extra half pixel makes neighbouring rectangles overlap, which hides the thin
                // antialiasing seams between them.
                g.fill(new Rectangle2D.Double(screenX, screenY, pixelWidth + 0.5, pixelHeight + 0.5));
            }
        }

        // Draw aperture mask outlines — flip Y
        if (mask != null) {
            g.setColor(maskColor);
            g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    if (!mask[row][col]) continue;
                    double px = drawX + col * pixelWidth;
                    double px2 = drawX + (col + 1) * pixelWidth;
                    // py is the lower screen edge of the cell and py2 the upper one, because rows
                    // are flipped. Row + 1 therefore sits above on screen and is tested against
                    // py2.
                    double py = drawY + (rows - row) * pixelHeight;
                    double py2 = drawY + (rows - 1 - row) * pixelHeight;
                    if (row == rows - 1 || !mask[row + 1][col]) {
                        g.draw(new Line2D.Double(px, py2, px2, py2));
                    }
                    if (row == 0 || !mask[row - 1][col]) {
                        g.draw(new Line2D.Double(px, py, px2, py));
                    }
                    if (col == 0 || !mask[row][col - 1]) {
                        g.draw(new Line2D.Double(px, py2, px, py));
                    }
                    if (col == cols - 1 || !mask[row][col + 1]) {
                        g.draw(new Line2D.Double(px2, py2, px2, py));
                    }
                }
            }
        }
    }

    /** Builds a closed 2D path from the four screen corners of a CCD pixel. */
    private static Path2D.Double createQuadPath(double[] tl, double[] tr,
                                                 double[] br, double[] bl) {
        Path2D.Double path = new Path2D.Double();
        path.moveTo(tl[0], tl[1]);
        path.lineTo(tr[0], tr[1]);
        path.lineTo(br[0], br[1]);
        path.lineTo(bl[0], bl[1]);
        path.closePath();
        return path;
    }

    /**
     * Computes the half-size of the sky view in arcseconds from rows/cols
     * and the WCS scale, with a 1.08x margin.
     */
    private static double computeHalfSkySizeArcsec(LatteWcsInfo wcsInfo, int rows, int cols) {
        double targetRa = wcsInfo.getTargetRa();
        double targetDec = wcsInfo.getTargetDec();
        double cosDec = Math.cos(Math.toRadians(targetDec));
        // Test all four corners of the pixel grid
        double[][] corners = {
            {-0.5, -0.5}, {cols - 0.5, -0.5}, {cols - 0.5, rows - 0.5}, {-0.5, rows - 0.5}
        };
        double maxOffset = 0.0;
        for (double[] corner : corners) {
            double[] radec = wcsInfo.pixelToWorld(corner[0], corner[1]);
            // RA offset is negated so that East (increasing RA) lands on negative screen X, i.e.
            // to the left, and scaled by cos(Dec) to give true angular distance. This must match
            // projectSkyToScreen, or the view size will not fit the projected pixels.
            double dRa = -(radec[0] - targetRa) * cosDec * 3600.0;
            double dDec = (radec[1] - targetDec) * 3600.0;
            // Takes the larger of the East and North extents over all four grid corners, so a
            // rotated grid still fits in the square. Example: an unrotated 11x11 grid at 21" per
            // pixel has corners 5.5 px out, giving 115.5"; times 1.08 that is about 124.7".
            maxOffset = Math.max(maxOffset, Math.max(Math.abs(dRa), Math.abs(dDec)));
        }
        // A maximum offset under 1" means the WCS maps the whole grid onto almost one sky point.
        // Example of the fallback: an 11x11 grid gives 11 * 21 / 2 = 115.5".
        if (maxOffset < 1.0) {
            // Fallback: assume 21 arcsec per pixel
            maxOffset = Math.max(rows, cols) * 21.0 / 2.0;
        }
        // Small safety margin: 8%
        return maxOffset * 1.08;
    }

    /**
     * Projects a sky coordinate (RA, Dec) onto the screen.
     * North maps to screen Y (up), East to screen X (left), with uniform
     * scaling: 1 arcsec = (drawSize/2) / halfSkyArcsec screen pixels.
     */
    private static double[] projectSkyToScreen(double ra, double dec,
                                                double targetRa, double targetDec,
                                                double halfSkyArcsec,
                                                int drawX, int drawY, int drawSize) {
        double cosDec = Math.cos(Math.toRadians(targetDec));
        // East offset (from target RA, in arcsec)
        double dRa = -(ra - targetRa) * cosDec * 3600.0;
        // North offset (from target Dec, in arcsec)
        double dDec = (dec - targetDec) * 3600.0;
        // Uniform scale: same for both axes (square)
        double scrX = drawX + drawSize / 2.0 + dRa / halfSkyArcsec * (drawSize / 2.0);
        double scrY = drawY + drawSize / 2.0 - dDec / halfSkyArcsec * (drawSize / 2.0); // flip Y (North up)
        return new double[]{scrX, scrY};
    }

    /** Renders axis tick marks and labels for the sky panel. */
    private static void drawSkyAxes(Graphics2D g, int drawX, int drawY, int drawSize) {
        // Offset values along the bottom edge (in arcmin)
        String ccArc = "+2'";     // bottom-left corner: +2'
        String midArc = "0'";     // center of the edge
        String cornerArc = "-2'"; // bottom-right corner: -2'

        g.setColor(new Color(50, 50, 50));
        g.setFont(new Font("SansSerif", Font.PLAIN, 10));
        FontMetrics fm = g.getFontMetrics();

        // Bottom edge: left corner, center, right corner
        g.drawString(ccArc, drawX - fm.stringWidth(ccArc) / 2, drawY + drawSize + 14);
        g.drawString(midArc, drawX + drawSize / 2 - fm.stringWidth(midArc) / 2, drawY + drawSize + 14);
        g.drawString(cornerArc, drawX + drawSize - fm.stringWidth(cornerArc) / 2, drawY + drawSize + 14);

        // Left edge, stacked from bottom to top: bottomArc at bottom, leftMidArc in the middle, leftTopArc at top
        String bottomArc = "-2'";
        String leftMidArc = "0'";
        String leftTopArc = "+2'";

        g.drawString(bottomArc, drawX - fm.stringWidth(bottomArc) - 6, drawY + drawSize);
        g.drawString(leftMidArc, drawX - fm.stringWidth(leftMidArc) - 6, drawY + drawSize / 2 + fm.getAscent() / 2);
        g.drawString(leftTopArc, drawX - fm.stringWidth(leftTopArc) - 6, drawY + fm.getAscent());

        // Axis labels
        g.setFont(new Font("SansSerif", Font.PLAIN, 11));
        FontMetrics labelFm = g.getFontMetrics();

        // RA label at bottom
        String raLabel = "relative RA (East ← West)";
        g.drawString(raLabel, drawX + (drawSize - labelFm.stringWidth(raLabel)) / 2, drawY + drawSize + 30);

        // Dec label on the left (rotated)
        String decLabel = "relative Dec (South → North)";
        AffineTransform saved = g.getTransform();
        // Moves the origin left of the square to the bottom of the vertically centred text span.
        // After the -90° rotation the label reads from bottom to top.
        g.translate(drawX - 38, drawY + (drawSize + labelFm.stringWidth(decLabel)) / 2);
        g.rotate(-Math.PI / 2);
        g.drawString(decLabel, 0, 0);
        // Restores the transform so that later drawing on this graphics context is not rotated.
        g.setTransform(saved);
    }

    /** Draws a small compass rose showing N (up) and E (left). */
    private static void drawCompassRose(Graphics2D g, int cx, int cy, int radius) {
        // Background box for visibility against dark pixels
        g.setColor(new Color(255, 255, 255, 180));
        // For radius 20 the box spans cx - 26 to cx + 18, which covers the East arrow, the N label
        // and part of the E label. Alpha 180 keeps the pixels underneath faintly visible.
        g.fillRoundRect(cx - radius - 6, cy - radius - 6,
                        radius + 24, radius + 24, 6, 6);
        g.setColor(new Color(160, 160, 160));
        g.setStroke(new BasicStroke(0.8f));
        g.drawRoundRect(cx - radius - 6, cy - radius - 6,
                        radius + 24, radius + 24, 6, 6);

        // Vertical line (N-S)
        g.setColor(new Color(40, 40, 40));
        g.setStroke(new BasicStroke(1.5f));
        g.drawLine(cx, cy, cx, cy - radius);
        g.drawLine(cx, cy - radius, cx - 3, cy - radius + 5);
        g.drawLine(cx, cy - radius, cx + 3, cy - radius + 5);

        // Horizontal line (E-W)
        g.drawLine(cx, cy, cx - radius, cy);
        g.drawLine(cx - radius, cy, cx - radius + 5, cy - 3);
        g.drawLine(cx - radius, cy, cx - radius + 5, cy + 3);

        // Labels
        g.setFont(new Font("SansSerif", Font.BOLD, 9));
        FontMetrics fm = g.getFontMetrics();
        g.drawString("N", cx - fm.stringWidth("N") / 2, cy - radius - 2);
        g.drawString("E", cx - radius - fm.stringWidth("E") - 2, cy + fm.getAscent() / 2 - 1);
    }

    /**
     * Viridis-like colormap approximation.
     * Maps [0,1] to dark purple → blue → teal → green → yellow.
     */
    private static Color getViridisColor(double t) {
        // NaN and out-of-range values are mapped to the end colours, so the interpolation only
        // sees values strictly between 0 and 1.
        if (Double.isNaN(t) || t <= 0.0) {
            return new Color(68, 1, 84); // viridis-darkest
        }
        if (t >= 1.0) {
            return new Color(253, 231, 36); // viridis-brightest
        }
        // Viridis control points: (position, R, G, B)
        double[][] stops = {
            {0.00, 68, 1, 84},
            {0.25, 59, 82, 139},
            {0.50, 33, 144, 140},
            {0.75, 93, 201, 99},
            {1.00, 253, 231, 36}
        };
        for (int i = 0; i < stops.length - 1; i++) {
            double x0 = stops[i][0];
            double x1 = stops[i + 1][0];
            if (t >= x0 && t <= x1) {
                double frac = (t - x0) / (x1 - x0);
                int r = (int) Math.round(stops[i][1] + frac * (stops[i + 1][1] - stops[i][1]));
                int g = (int) Math.round(stops[i][2] + frac * (stops[i + 1][2] - stops[i][2]));
                int b = (int) Math.round(stops[i][3] + frac * (stops[i + 1][3] - stops[i][3]));
                return new Color(Math.clamp(r, 0, 255),
                                Math.clamp(g, 0, 255),
                                Math.clamp(b, 0, 255));
            }
        }
        // Not reached for t strictly between 0 and 1, because the segments cover the whole of [0,
        // 1].
        return new Color(253, 231, 36);
    }

    /**
     * Creates a three-panel figure showing:
     * 1. In-transit flux
     * 2. Out-of-transit flux
     * 3. The difference image
     * 
     * The panels are arranged horizontally, each showing a single flux snapshot.
     * 
     * @param fluxData contains in-transit, out-of-transit, and difference flux arrays
     * @param transitTime the transit time for labeling
     * @param width total width of the output image
     * @param height total height of the output image
     * @return BufferedImage with three side-by-side flux panels
     */
    public static BufferedImage createTransitPixelFluxImage(LatteTransitPixelFluxData fluxData,
                                                             double transitTime,
                                                             int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);

            if (fluxData == null) {
                return image;
            }

            // Divide width among 3 panels
            int panelWidth = width / 3;

            LatteWcsInfo wcsInfo = fluxData.getWcsInfo();
            // Panel 1: In-transit flux
            String inTransitTitle = String.format(Locale.US, "t = %.2f days\nIn Transit Flux", transitTime);
            renderFluxSubplot(g, 0, 0, panelWidth, height, fluxData.getInTransitFlux(), inTransitTitle, wcsInfo);

            // Panel 2: Out-of-transit flux
            String outOfTransitTitle = "Out of Transit Flux";
            renderFluxSubplot(g, panelWidth, 0, panelWidth, height, fluxData.getOutOfTransitFlux(), outOfTransitTitle, wcsInfo);

            // Panel 3: Difference flux
            String diffFluxTitle = "Difference Flux";
            renderFluxSubplot(g, 2 * panelWidth, 0, panelWidth, height, fluxData.getDifferenceFlux(), diffFluxTitle, wcsInfo);
        } finally {
            g.dispose();
        }

        return image;
    }

    /**
     * Renders a single flux subplot panel showing a 2D pixel array with WCS rotation.
     * Used for in-transit, out-of-transit, and difference flux visualization.
     */
    private static void renderFluxSubplot(Graphics2D g, int panelX, int panelY, 
                                          int panelWidth, int panelHeight,
                                          double[][] flux2D, String title,
                                          LatteWcsInfo wcsInfo) {
        // A missing or empty array leaves this panel blank while the other panels are still drawn.
        if (flux2D == null || flux2D.length == 0 || flux2D[0].length == 0) {
            return;
        }

        int rows = flux2D.length;
        int cols = flux2D[0].length;

        // Find min/max of finite values
        double minVal = Double.MAX_VALUE;
        double maxVal = -Double.MAX_VALUE;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                double value = flux2D[row][col];
                if (!Double.isNaN(value)) {
                    if (value < minVal) minVal = value;
                    if (value > maxVal) maxVal = value;
                }
            }
        }
        if (minVal >= maxVal) {
            maxVal = minVal + 1;
        }

        // Title height
        int titleHeight = 42;
        // Draw area (below title) with margins for axes
        int leftMargin = 25;
        int rightMargin = 65;
        int bottomMargin = 20;
        // Account for colorbar on the right
        int drawWidth = panelWidth - leftMargin - rightMargin;
        // Example: a 400x400 panel gives drawWidth 310 and drawHeight 338, so the 310 px square
        // leaves 65 px on the right for the colour bar (12 px wide, at +12) and its labels.
        int drawHeight = panelHeight - titleHeight - bottomMargin;
        // Keep the image square — compute the largest square that fits
        int squareSide = Math.min(drawWidth, drawHeight);
        int drawX = panelX + leftMargin + (drawWidth - squareSide) / 2;
        int drawY = panelY + titleHeight + (drawHeight - squareSide) / 2;

        // Draw title text centered above the panel (bold)
        g.setColor(new Color(30, 30, 30));
        g.setFont(new Font("SansSerif", Font.BOLD, 12));
        FontMetrics titleFm = g.getFontMetrics();
        
        // Split title by newline if it contains one
        String[] titleLines = title.split("\\n");
        if (titleLines.length == 1) {
            // Single line title
            int titleWidth = titleFm.stringWidth(titleLines[0]);
            g.drawString(titleLines[0], panelX + (panelWidth - titleWidth) / 2, panelY + 26);
        } else {
            // Multi-line title (two lines)
            int line1Width = titleFm.stringWidth(titleLines[0]);
            g.drawString(titleLines[0], panelX + (panelWidth - line1Width) / 2, panelY + 18);
            int line2Width = titleFm.stringWidth(titleLines[1]);
            g.drawString(titleLines[1], panelX + (panelWidth - line2Width) / 2, panelY + 34);
        }

        // Determine whether to render with WCS rotation (North up)
        if (wcsInfo != null) {
            // Flux panels are drawn without a mask outline.
            renderRotatedPixelsAndMask(g, drawX, drawY, squareSide, flux2D, null,
                                       null, minVal, maxVal, wcsInfo);
        } else {
            // Fallback: no WCS info — render in instrument pixel frame (Y flipped)
            renderNativePixelsAndMask(g, drawX, drawY, squareSide, flux2D, null,
                                      null, minVal, maxVal);
        }

        // Panel border
        g.setColor(new Color(120, 120, 120));
        g.setStroke(new BasicStroke(1f));
        g.drawRect(drawX, drawY, squareSide, squareSide);

        // Compass rose (N up, E to the left)
        drawCompassRose(g, drawX + squareSide - 26, drawY + 26, 16);

        // ---- Colorbar on the right ----
        int colorbarWidth = 12;
        int colorbarX = drawX + squareSide + 12;
        int colorbarHeight = squareSide;
        
        // Draw colorbar with Viridis gradient
        for (int y = 0; y < colorbarHeight; y++) {
            // The top of the bar maps to 1.0 (maximum) and the bottom row stays just above 0.
            // Example: a height of 200 gives 1.0 at y = 0 and 0.005 at y = 199.
            double normalizedValue = 1.0 - (double) y / colorbarHeight;
            Color col = getViridisColor(normalizedValue);
            g.setColor(col);
            g.fillRect(colorbarX, drawY + y, colorbarWidth, 1);
        }
        
        // Colorbar border
        g.setColor(new Color(120, 120, 120));
        g.drawRect(colorbarX, drawY, colorbarWidth, colorbarHeight);
        
        // Colorbar labels
        g.setFont(new Font("SansSerif", Font.PLAIN, 9));
        g.setColor(new Color(50, 50, 50));
        
        // Format the colorbar limits
        String maxTick = formatFluxValue(maxVal);
        String minTick = formatFluxValue(minVal);
        
        // Draw on the right side of colorbar (outside)
        g.drawString(maxTick, colorbarX + colorbarWidth + 4, drawY + 9);
        g.drawString(minTick, colorbarX + colorbarWidth + 4, drawY + colorbarHeight);
    }

    /**
     * Formats flux values using scientific notation where appropriate.
     */
    private static String formatFluxValue(double value) {
        // Very large or very small non-zero values use scientific notation. Examples: 12345 gives
        // "1.2e+04", 0.005 gives "5.0e-03", 250.4 gives "250", 3.14159 gives "3.1" and 0 gives
        // "0.0".
        if (Math.abs(value) >= 10000 || (Math.abs(value) < 0.01 && Math.abs(value) > 0)) {
            return String.format(Locale.US, "%.1e", value);
        } else if (Math.abs(value) >= 100) {
            return String.format(Locale.US, "%.0f", value);
        } else {
            return String.format(Locale.US, "%.1f", value);
        }
    }

    /**
     * Creates a background image showing the target field
     * with nearby Gaia stars overlaid as green dots.
     *
     * Layout (when a DSS2 or 2MASS image is provided):
     *   Left: TPF flux image + stars
     *   Right: DSS2 and 2MASS color images side by side
     *
     * @param apertureData contains the target data and nearby stars
     * @param sector the TESS sector for the label
     * @param imageWidth total width of the image
     * @param imageHeight total height of the image
     * @return BufferedImage with target field and nearby stars
     */
    public static BufferedImage createTargetFieldImage(LatteApertureImageData apertureData,
                                                        int sector,
                                                        int imageWidth, int imageHeight) {
        // With no background images the single-panel layout is used, with the legend on the right.
        return createTargetFieldImage(apertureData, null, null, sector, imageWidth, imageHeight);
    }

    /**
     * Overload that accepts DSS2 and 2MASS background images.
     * When provided, the DSS2 and 2MASS images are placed side by side on the right.
     */
    public static BufferedImage createTargetFieldImage(LatteApertureImageData apertureData,
                                                        BufferedImage dss2Image,
                                                        BufferedImage twoMassImage,
                                                        int sector,
                                                        int imageWidth, int imageHeight) {
        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            // Background: white
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, imageWidth, imageHeight);

            // An image with no rows returns a blank white image here.
            if (apertureData == null || apertureData.getTargetPixelImage() == null ||
                apertureData.getTargetPixelImage().length == 0) {
                return image;
            }

            double[][] flux2D = apertureData.getTargetPixelImage();
            int rows = flux2D.length;
            int cols = flux2D[0].length;

            // Find min/max of finite values in the flux image
            double minVal = Double.MAX_VALUE;
            double maxVal = -Double.MAX_VALUE;
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    double value = flux2D[row][col];
                    if (!Double.isNaN(value)) {
                        if (value < minVal) minVal = value;
                        if (value > maxVal) maxVal = value;
                    }
                }
            }
            if (minVal >= maxVal) {
                maxVal = minVal + 1;
            }

            // Layout: if any image is present, put TPF on left and images on right in two columns
            boolean hasImages = dss2Image != null || twoMassImage != null;
            int titleHeight = 35;
            int bottomMargin = 50;
            int leftMargin = 50;
            // With background images the TPF panel takes 52 % of the width; without them 160 px is
            // kept on the right for the legend. Example: a width of 1000 gives 520 or 840.
            int tpfWidth = hasImages ? (int)(imageWidth * 0.52) : imageWidth - 160;
            
            // Fit square in the TPF panel
            int drawWidth = tpfWidth - leftMargin;
            int drawHeight = imageHeight - titleHeight - bottomMargin;
            int squareSide = Math.min(drawWidth, drawHeight);
            int drawX = leftMargin + (drawWidth - squareSide) / 2;
            int drawY = titleHeight + (drawHeight - squareSide) / 2;

            // Title
            g.setColor(new Color(30, 30, 30));
            g.setFont(new Font("SansSerif", Font.BOLD, 12));
            String title = "Average TPF Flux & Nearby Stars (Sector " + sector + ")";
            FontMetrics titleFm = g.getFontMetrics();
            // Centred over the TPF square rather than the whole image.
            g.drawString(title, drawX + (squareSide - titleFm.stringWidth(title)) / 2, titleHeight - 14);

            LatteWcsInfo wcsInfo = apertureData.getWcsInfo();

            // Get half-size for star positioning
            double halfSkySizeArcsec = wcsInfo != null ? computeHalfSkySizeArcsec(wcsInfo, rows, cols) : 100.0;
            double targetRa = wcsInfo != null ? wcsInfo.getTargetRa() : 0.0;
            double targetDec = wcsInfo != null ? wcsInfo.getTargetDec() : 0.0;

            // Render the TPF image
            if (wcsInfo != null) {
                renderRotatedPixelsAndMask(g, drawX, drawY, squareSide, flux2D, null,
                                          null, minVal, maxVal, wcsInfo);
            } else {
                renderNativePixelsAndMask(g, drawX, drawY, squareSide, flux2D, null,
                                         null, minVal, maxVal);
            }

            // Panel border
            g.setColor(new Color(120, 120, 120));
            g.setStroke(new BasicStroke(1f));
            g.drawRect(drawX, drawY, squareSide, squareSide);

            // Compass rose
            drawCompassRose(g, drawX + squareSide - 32, drawY + 32, 20);

            // Axis labels
            drawSkyAxes(g, drawX, drawY, squareSide);

            // Draw nearby stars as green dots
            double targetPixelCenterX = drawX + squareSide / 2.0;
            double targetPixelCenterY = drawY + squareSide / 2.0;
            Color starColor = new Color(34, 197, 94, 210);
            Color starStrokeColor = new Color(20, 130, 45);

            for (NearbyStarDto star : apertureData.getNearbyStars()) {
                double starRa = star.getRa();
                double starDec = star.getDec();

                double[] starScreen;
                if (wcsInfo != null) {
                    // A flat-sky angular separation, in arcseconds, from the target. Anything
                    // within 3" is treated as the target itself and skipped, so it does not hide
                    // the target marker.
                    double dRaArcsec = Math.abs(starRa - targetRa) * 3600.0 * Math.cos(Math.toRadians(targetDec));
                    double dDecArcsec = Math.abs(starDec - targetDec) * 3600.0;
                    double offsetArcsec = Math.hypot(dRaArcsec, dDecArcsec);
                    if (offsetArcsec < 3.0) continue;
                    starScreen = projectSkyToScreen(starRa, starDec, targetRa, targetDec,
                                                    halfSkySizeArcsec, drawX, drawY, squareSide);
                } else {
                    double pixelX = star.getPixelX();
                    double pixelY = star.getPixelY();
                    // The +0.5 moves a pixel coordinate to the centre of its cell. Y is flipped in
                    // the same way as renderNativePixelsAndMask, so pixelY 0 lands in the centre
                    // of the bottom row.
                    double visualX = drawX + (pixelX + 0.5) * ((double) squareSide / cols);
                    double visualY = drawY + (rows - 0.5 - pixelY) * ((double) squareSide / rows);
                    starScreen = new double[]{visualX, visualY};
                    double starPixDist = Math.hypot(starScreen[0] - targetPixelCenterX, starScreen[1] - targetPixelCenterY);
                    // Without WCS the skip radius is in screen pixels, 6 px from the centre of the
                    // square.
                    if (starPixDist < 6.0) continue;
                }

                double scrX = starScreen[0];
                double scrY = starScreen[1];
                // The 10 px tolerance keeps dots whose centre lies just outside the frame. The
                // negated form also skips NaN coordinates, because every comparison with NaN is
                // false.
                if (!(scrX >= drawX - 10 && scrX <= drawX + squareSide + 10 &&
                      scrY >= drawY - 10 && scrY <= drawY + squareSide + 10)) {
                    continue;
                }

                // Brighter stars (lower magnitude) get larger dots. Example: mag 12 gives a radius
                // of 11.2 px, and from about mag 17.1 onwards the radius stays at the 3 px
                // minimum.
                double dotRadius = Math.max(3.0, (19.0 - star.getMag()) * 1.6);
                Ellipse2D.Double dot = new Ellipse2D.Double(
                    scrX - dotRadius, scrY - dotRadius, dotRadius * 2, dotRadius * 2);
                g.setColor(starColor);
                g.fill(dot);
                g.setColor(starStrokeColor);
                g.setStroke(new BasicStroke(1.2f));
                g.draw(dot);
            }

            // Draw target star as a red star (filled 5-pointed star at the screen center)
            drawStar(g, targetPixelCenterX, targetPixelCenterY, 9.0, Color.RED);

            // Legend: to the right of the TPF panel without images, below it with images
            if (!hasImages) {
                int legendX = drawX + squareSide + 25;
                int legendY = drawY + 15;
                g.setColor(new Color(40, 40, 40));
                g.setFont(new Font("SansSerif", Font.BOLD, 11));
                g.drawString("Legend", legendX, legendY);
            
            legendY += 22;
            drawStar(g, legendX + 10, legendY - 3, 7, Color.RED);
            g.setFont(new Font("SansSerif", Font.PLAIN, 10));
            g.setColor(new Color(40, 40, 40));
            g.drawString("Target star", legendX + 24, legendY);
            
            legendY += 22;
            Ellipse2D.Double legendDot = new Ellipse2D.Double(
                legendX + 3, legendY - 10, 14, 14);
            g.setColor(starColor);
            g.fill(legendDot);
            g.setColor(starStrokeColor);
            g.setStroke(new BasicStroke(1.2f));
            g.draw(legendDot);
            g.setColor(new Color(40, 40, 40));
            g.drawString("Gaia DR2 (mag < 18)", legendX + 24, legendY);
            
            legendY += 16;
            g.setFont(new Font("SansSerif", Font.ITALIC, 9));
            g.setColor(new Color(100, 100, 100));
            g.drawString("Size indicates brightness", legendX + 24, legendY);
            } else {
                // Legend for the TPF panel (below the panel)
                int legendStartY = drawY + squareSide + 48;
                int legendOffsetX = drawX;
                
                drawStar(g, legendOffsetX + 5, legendStartY - 3, 6, Color.RED);
                g.setFont(new Font("SansSerif", Font.PLAIN, 10));
                g.setColor(new Color(40, 40, 40));
                g.drawString("Target star", legendOffsetX + 16, legendStartY);

                Ellipse2D.Double legendDot = new Ellipse2D.Double(
                    legendOffsetX + 90, legendStartY - 8, 10, 10);
                g.setColor(starColor);
                g.fill(legendDot);
                g.setColor(starStrokeColor);
                g.setStroke(new BasicStroke(1.0f));
                g.draw(legendDot);
                g.setColor(new Color(40, 40, 40));
                g.drawString("Gaia DR2 (mag < 18)", legendOffsetX + 105, legendStartY);
            }

            // Right panel: DSS2 and 2MASS images side by side (if available)
            if (hasImages) {
                int rightX = drawX + squareSide + 30;
                int rightWidth = imageWidth - rightX - 25;
                int imgSpace = 15;
                // Each image is as large as half the remaining width or the draw height less 10
                // allows, whichever is smaller. Example: at 1000x500, rightX is 522, rightWidth is
                // 453 and singleImgSize is min(219, 405) = 219.
                int singleImgSize = Math.min((rightWidth - imgSpace) / 2, drawHeight - 10);
                
                int img1X = rightX; // DSS2 on left
                int img2X = rightX + singleImgSize + imgSpace; // 2MASS on right
                // Centres the images vertically against the TPF square.
                int imgTop = drawY + (squareSide - singleImgSize) / 2;
                
                // DSS2 (left)
                g.setColor(new Color(30, 30, 30));
                g.setFont(new Font("SansSerif", Font.BOLD, 11));
                String dss2Title = "DSS2 Color (3')";
                FontMetrics fm1 = g.getFontMetrics();
                g.drawString(dss2Title, img1X + (singleImgSize - fm1.stringWidth(dss2Title)) / 2, imgTop - 8);
                
                if (dss2Image != null) {
                    // The source image is scaled to a square regardless of its aspect ratio.
                    g.drawImage(dss2Image, img1X, imgTop, singleImgSize, singleImgSize, null);
                } else {
                    g.setColor(new Color(240, 240, 240));
                    g.fillRect(img1X, imgTop, singleImgSize, singleImgSize);
                    g.setColor(new Color(120, 120, 120));
                    g.setFont(new Font("SansSerif", Font.ITALIC, 10));
                    g.drawString("N/A", img1X + singleImgSize / 2 - 10, imgTop + singleImgSize / 2);
                }
                g.setColor(new Color(120, 120, 120));
                g.setStroke(new BasicStroke(1f));
                g.drawRect(img1X, imgTop, singleImgSize, singleImgSize);
                
                // 2MASS (right)
                String twoMassTitle = "2MASS Color (3')";
                FontMetrics fm2 = g.getFontMetrics();
                g.setColor(new Color(30, 30, 30));
                g.drawString(twoMassTitle, img2X + (singleImgSize - fm2.stringWidth(twoMassTitle)) / 2, imgTop - 8);
                
                if (twoMassImage != null) {
                    g.drawImage(twoMassImage, img2X, imgTop, singleImgSize, singleImgSize, null);
                } else {
                    g.setColor(new Color(240, 240, 240));
                    g.fillRect(img2X, imgTop, singleImgSize, singleImgSize);
                    g.setColor(new Color(120, 120, 120));
                    g.setFont(new Font("SansSerif", Font.ITALIC, 10));
                    g.drawString("N/A", img2X + singleImgSize / 2 - 10, imgTop + singleImgSize / 2);
                }
                g.setColor(new Color(120, 120, 120));
                g.setStroke(new BasicStroke(1f));
                g.drawRect(img2X, imgTop, singleImgSize, singleImgSize);
            }

        } finally {
            g.dispose();
        }

        return image;
    }

    /** Draws a 5-pointed star at the given center with the specified radius. */
    private static void drawStar(Graphics2D g, double centerX, double centerY,
                                  double outerRadius, Color color) {
        int points = 5;
        double innerRadius = outerRadius * 0.45;
        Path2D star = new Path2D.Double();
        for (int i = 0; i < points * 2; i++) {
            // Ten vertices 36° apart, alternating between outer and inner radius. Starting at -90°
            // points the first tip up, since screen Y grows downwards.
            double angle = Math.PI * i / points - Math.PI / 2; // start pointing up
            double r = (i % 2 == 0) ? outerRadius : innerRadius;
            double sx = centerX + Math.cos(angle) * r;
            double sy = centerY + Math.sin(angle) * r;
            if (i == 0) {
                star.moveTo(sx, sy);
            } else {
                star.lineTo(sx, sy);
            }
        }
        star.closePath();
        g.setColor(color);
        g.fill(star);
        g.setColor(new Color(160, 0, 0));
        g.setStroke(new BasicStroke(1f));
        g.draw(star);
    }

    /**
     * Renders a per-pixel light curve grid centered on T0.
     * Each cell shows the Viridis color for mean flux, scatter points for the
     * light curve, and a red mask overlay if the pixel is in the pipeline aperture.
     */
    public static BufferedImage createPerPixelLightcurveImage(LattePerPixelLightcurveData lcData, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            // Background: white
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);

            if (lcData == null) return image;

            int rows = lcData.getRows();
            int cols = lcData.getCols();
            if (rows <= 0 || cols <= 0) return image;

            double[][] mean2D = lcData.getMeanFlux();
            boolean[][] pipelineMask = lcData.getPipelineMask();
            double transitTime = lcData.getTransitTime();

            // Compute min/max of mean flux for Viridis color mapping
            double minVal = Double.MAX_VALUE;
            double maxVal = -Double.MAX_VALUE;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    double v = mean2D[r][c];
                    if (!Double.isNaN(v)) {
                        if (v < minVal) minVal = v;
                        if (v > maxVal) maxVal = v;
                    }
                }
            }
            if (minVal >= maxVal) maxVal = minVal + 1;

            // Layout margins
            int topMargin = 36;
            int bottomMargin = 40;
            int leftMargin = 55;
            int rightMargin = 25;
            int drawW = width - leftMargin - rightMargin;
            int drawH = height - topMargin - bottomMargin;

            // Title: T0 = X.XXXX ± 1.5 d (bold)
            g.setColor(new Color(30, 30, 30));
            g.setFont(new Font("SansSerif", Font.BOLD, 13));
            String titleStr = String.format(Locale.US, "T0 = %.4f \u00b1 1.5 d", transitTime);
            FontMetrics fm = g.getFontMetrics();
            g.drawString(titleStr, (width - fm.stringWidth(titleStr)) / 2, topMargin - 12);

            // Cell dimensions
            double cellW = (double) drawW / cols;
            double cellH = (double) drawH / rows;

            // Time range for local light curves: T0 ± 1.5 days
            double localTMin = transitTime - 1.5;
            double localTMax = transitTime + 1.5;

            // Draw each cell
            for (int r = 0; r < rows; r++) {
                // Flip row so r=0 is at bottom
                int cellRow = rows - 1 - r;
                // Both edges come from the same rounded running position, so neighbouring cells
                // share an edge exactly with no gaps. Cell heights may differ by 1 px. Example:
                // drawH 424 over 11 rows gives a cellH of about 38.5 and heights of 38 or 39.
                int cellTop = topMargin + (int) Math.round(cellRow * cellH);
                int cellBot = topMargin + (int) Math.round((cellRow + 1) * cellH);
                int cellPixH = cellBot - cellTop;

                for (int c = 0; c < cols; c++) {
                    int cellLeft = leftMargin + (int) Math.round(c * cellW);
                    int cellRight = leftMargin + (int) Math.round((c + 1) * cellW);
                    int cellPixW = cellRight - cellLeft;

                    // Fill cell with Viridis color based on mean flux
                    double normVal = (mean2D[r][c] - minVal) / (maxVal - minVal);
                    Color cellColor = getViridisColor(normVal);
                    g.setColor(cellColor);
                    g.fillRect(cellLeft, cellTop, cellPixW, cellPixH);

                    // Thin dark border around each cell
                    g.setColor(new Color(40, 40, 40, 80));
                    g.setStroke(new BasicStroke(0.5f));
                    g.drawRect(cellLeft, cellTop, cellPixW, cellPixH);

                    // Draw light curve scatter plot points
                    double[] tArr = lcData.getPixelTime(r, c);
                    double[] fArr = lcData.getPixelFlux(r, c);
                    // A cell with no series keeps only its colour fill. fArr is read with the same
                    // indices as tArr.
                    if (tArr == null || fArr == null || tArr.length == 0) continue;

                    // Find flux range for this cell's light curve
                    double fMinCell = Double.MAX_VALUE;
                    double fMaxCell = -Double.MAX_VALUE;
                    for (double fv : fArr) {
                        if (!Double.isNaN(fv)) {
                            if (fv < fMinCell) fMinCell = fv;
                            if (fv > fMaxCell) fMaxCell = fv;
                        }
                    }
                    double fRange = fMaxCell - fMinCell;
                    // If the series is flat, or all NaN (then the range is -Infinity), a fixed
                    // window from 0.98 to 1.02 is used instead of the data range.
                    if (fRange < 1e-4) {
                        fMinCell = 0.98;
                        fMaxCell = 1.02;
                    } else {
                        // 8 % padding keeps the extreme points off the cell border. Example: a
                        // range of 0.01 becomes 0.0016 wider.
                        double pad = fRange * 0.08;
                        fMinCell -= pad;
                        fMaxCell += pad;
                    }

                    // Color for light curve data points: black on bright cells,
                    // white on dark cells
                    boolean bgBright = normVal > 0.55;
                    Color dotColor = bgBright ? Color.BLACK : Color.WHITE;
                    Color dotColorTransit = bgBright ? new Color(220, 40, 0) : new Color(255, 200, 0);

                    int lcMargin = 2;
                    int lcW = cellPixW - 2 * lcMargin;
                    int lcH = cellPixH - 2 * lcMargin;
                    for (int k = 0; k < tArr.length; k++) {
                        double tv = tArr[k];
                        double fv = fArr[k];
                        if (Double.isNaN(tv) || Double.isNaN(fv)) continue;
                        // Only points within T0 ± 1.5 d are plotted, which matches the range
                        // stated in the title.
                        if (tv < localTMin || tv > localTMax) continue;

                        // Time maps linearly across the cell. Example: tv = T0 lands halfway
                        // across lcW.
                        int px = cellLeft + lcMargin + (int) Math.round((tv - localTMin) / (localTMax - localTMin) * lcW);
                        // Subtracted from the cell bottom so that higher flux plots higher in the
                        // cell.
                        int py = cellTop + cellPixH - lcMargin - (int) Math.round((fv - fMinCell) / (fMaxCell - fMinCell) * lcH);

                        // Highlight data near transit time
                        boolean nearTransit = Math.abs(tv - transitTime) < 0.1;
                        g.setColor(nearTransit ? dotColorTransit : dotColor);
                        g.fillRect(px, py, 1, 1);
                    }
                }
            }

            // Draw red aperture mask border around pipeline aperture cells (thick)
            g.setColor(Color.RED);
            g.setStroke(new BasicStroke(3f));
            for (int r = 0; r < rows; r++) {
                int cellRow = rows - 1 - r;
                int cellTop = topMargin + (int) Math.round(cellRow * cellH);
                int cellBot = topMargin + (int) Math.round((cellRow + 1) * cellH);
                for (int c = 0; c < cols; c++) {
                    // A null mask, or one smaller than the grid, simply leaves those cells without
                    // an outline.
                    if (pipelineMask == null || r >= pipelineMask.length || c >= pipelineMask[r].length) continue;
                    if (!pipelineMask[r][c]) continue;

                    int cellLeft = leftMargin + (int) Math.round(c * cellW);
                    int cellRight = leftMargin + (int) Math.round((c + 1) * cellW);

                    // Draw only external edges of the mask region
                    // Top edge (if neighbor above is not in mask)
                    if (r == rows - 1 || r + 1 >= pipelineMask.length || c >= pipelineMask[r + 1].length || !pipelineMask[r + 1][c]) {
                        g.drawLine(cellLeft, cellTop, cellRight, cellTop);
                    }
                    // Bottom edge
                    if (r == 0 || c >= pipelineMask[r - 1].length || !pipelineMask[r - 1][c]) {
                        g.drawLine(cellLeft, cellBot, cellRight, cellBot);
                    }
                    // Left edge
                    if (c == 0 || !pipelineMask[r][c - 1]) {
                        g.drawLine(cellLeft, cellTop, cellLeft, cellBot);
                    }
                    // Right edge
                    if (c == cols - 1 || c + 1 >= pipelineMask[r].length || !pipelineMask[r][c + 1]) {
                        g.drawLine(cellRight, cellTop, cellRight, cellBot);
                    }
                }
            }

            // Axis labels and tick marks
            g.setFont(new Font("SansSerif", Font.PLAIN, 10));
            g.setColor(new Color(60, 60, 60));

            // Column tick labels (bottom)
            int colStart = lcData.getStartCol();
            int rowStart = lcData.getStartRow();
            // This is one past the last column, since startCol + cols is exclusive.
            int colEnd = colStart + cols;
            String colStartStr = String.valueOf(colStart);
            String colEndStr = String.valueOf(colEnd);
            g.drawString(colStartStr, leftMargin, topMargin + drawH + 14);
            g.drawString(colEndStr, leftMargin + drawW - g.getFontMetrics().stringWidth(colEndStr), topMargin + drawH + 14);

            // Row tick labels (left)
            int rowEnd = rowStart + rows;
            String rowStartStr = String.valueOf(rowStart);
            String rowEndStr = String.valueOf(rowEnd);
            int tickLen = 5;
            int rowStartW = g.getFontMetrics().stringWidth(rowStartStr);
            int rowEndW = g.getFontMetrics().stringWidth(rowEndStr);
            // The start row label goes at the bottom and the end row label at the top, to match
            // the flipped rows.
            g.drawString(rowStartStr, leftMargin - rowStartW - tickLen, topMargin + drawH);
            g.drawString(rowEndStr, leftMargin - rowEndW - tickLen, topMargin + 10);

            // Axis labels (bold)
            g.setFont(new Font("SansSerif", Font.BOLD, 11));
            String xLabel = "column (pixel)";
            g.drawString(xLabel, leftMargin + (drawW - g.getFontMetrics().stringWidth(xLabel)) / 2, topMargin + drawH + 28);

            // Y axis label (rotated)
            AffineTransform saved = g.getTransform();
            // After a -90° rotation, drawing at (x, y) lands at screen (y, -x). The first argument
            // is therefore the negated screen Y, placed at the bottom of the vertically centred
            // span, and the text reads upward.
            g.rotate(-Math.PI / 2);
            String yLabel = "row (pixel)";
            g.drawString(yLabel, -(topMargin + (drawH + g.getFontMetrics().stringWidth(yLabel)) / 2), leftMargin - 32);
            // Restores the transform so that later drawing is not rotated.
            g.setTransform(saved);

        } finally {
            g.dispose();
        }

        return image;
    }
}
