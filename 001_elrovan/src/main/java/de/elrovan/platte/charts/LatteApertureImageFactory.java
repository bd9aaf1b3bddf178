package de.elrovan.platte.charts;

import de.elrovan.platte.dto.LatteApertureImageData;
import de.elrovan.platte.dto.LatteWcsInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Factory for building the side-by-side aperture comparison image.
 *
 * The image places two panels horizontally:
 * <ul>
 *   <li><b>Left panel</b> — small aperture (~60 %) in red.</li>
 *   <li><b>Right panel</b> — full pipeline aperture in blue.</li>
 * </ul>
 *
 * Both panels show the same pixel image with the same intensity scaling so they can be
 * compared visually.
 */
public final class LatteApertureImageFactory {

    private LatteApertureImageFactory() {
    }

    /**
     * Renders a side-by-side aperture comparison image.
     *
     * @param data   pixel image, aperture masks and WCS info; may be {@code null}.
     * @param width  total image width in pixels — divided equally between the two panels.
     * @param height image height in pixels.
     * @return {@link BufferedImage} (TYPE_INT_RGB), or an empty white image if {@code data}
     *         or its pixel image is {@code null}.
     */
    public static BufferedImage createAperturePixelImage(
            final LatteApertureImageData data, final int width, final int height) {
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);

            // A missing image still returns the white canvas at the requested size.
            if (data == null || data.getTargetPixelImage() == null) {
                return image;
            }

            final double[][] img = data.getTargetPixelImage();
            final boolean[][] apSmall = data.getSmallApertureMask();
            final boolean[][] apFull = data.getPipelineApertureMask();
            final LatteWcsInfo wcs = data.getWcsInfo();

            // With an odd width, the last column stays white.
            final int halfWidth = width / 2;

            // Left panel: small aperture (red)
            renderSingleAperturePanel(g, 0, 0, halfWidth, height, img, apSmall,
                    "Aperture: small (~60 %)", new Color(220, 20, 40), wcs);

            // Right panel: full pipeline aperture (blue)
            renderSingleAperturePanel(g, halfWidth, 0, halfWidth, height, img, apFull,
                    "Aperture: pipeline (100 %)", new Color(0, 150, 230), wcs);
        } finally {
            // Runs on the early return too, so the graphics context is always released.
            g.dispose();
        }
        return image;
    }

    /**
     * Renders one aperture panel (image + mask) with title, frame, compass rose in the
     * upper-right corner and sky axes.
     *
     * @param g          graphics context (Anti-Aliasing already set)
     * @param offX       horizontal offset of the panel in the target image
     * @param offY       vertical offset of the panel
     * @param panelW     panel width
     * @param panelH     panel height
     * @param img        pixel intensity array [row][col]
     * @param mask       aperture mask [row][col]; pixels with {@code true} are marked
     * @param title      panel headline
     * @param frameColor color of the aperture mask overlay
     * @param wcs        WCS info for rotating the pixel raster; {@code null} = native pixel orientation
     */
    private static void renderSingleAperturePanel(final Graphics2D g,
                                                  final int offX, final int offY,
                                                  final int panelW, final int panelH,
                                                  final double[][] img, final boolean[][] mask,
                                                  final String title, final Color frameColor,
                                                  final LatteWcsInfo wcs) {
        // img needs at least one row; every row is read with the first row's length.
        final int rows = img.length;
        final int cols = img[0].length;

        // Calculate the global min/max of the image; ignore NaN
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                final double v = img[r][c];
                if (!Double.isNaN(v)) {
                    if (v < min) min = v;
                    if (v > max) max = v;
                }
            }
        }
        // A constant image gets a range of 1, which keeps the intensity scale from having zero
        // width.
        if (min >= max) max = min + 1;

        // Reserve margins (top, bottom, left, right 25); the square pixel raster is centered in the rest
        final int tMargin = 36;
        final int bMargin = 40;
        final int lMargin = 55;
        final int iW = panelW - lMargin - 25;
        final int iH = panelH - tMargin - bMargin;
        // The raster is square, so non-square panels leave bands beside or above it.
        final int side = Math.min(iW, iH);
        final int prOffX = offX + lMargin + (iW - side) / 2;
        final int prOffY = offY + tMargin + (iH - side) / 2;

        // Title (centered in the entire panel at the top)
        g.setColor(new Color(30, 30, 30));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        final FontMetrics fm = g.getFontMetrics();
        // Baseline 24 keeps the title inside the 36 px top margin.
        g.drawString(title, offX + (panelW - fm.stringWidth(title)) / 2, offY + 24);

        // Pixel raster, rotated per WCS when available
        if (wcs != null) {
            LatteImageUtils.renderRotatedPixelsAndMask(g, prOffX, prOffY, side, img, mask, frameColor, min, max, wcs);
        } else {
            LatteImageUtils.renderNativePixelsAndMask(g, prOffX, prOffY, side, img, mask, frameColor, min, max);
        }

        // Frame in a neutral gray tone so that only the aperture mask is colored
        g.setColor(new Color(120, 120, 120));
        g.setStroke(new BasicStroke(1f));
        g.drawRect(prOffX, prOffY, side, side);

        // Compass rose in the upper-right corner, then the sky axes
        LatteImageUtils.drawCompassRose(g, prOffX + side - 32, prOffY + 32, 20);
        LatteImageUtils.drawSkyAxes(g, prOffX, prOffY, side);
    }

}
