/*
 * Renders the target-field figure into a white RGB image. The mean flux array is scaled between
 * its finite minimum and maximum and drawn into a square panel at the left, rotated by the WCS
 * when there is one and in native pixel order otherwise. The panel is then overlaid with the
 * aperture mask, frame, compass, sky axes, nearby-star dots and a red target marker. If any survey
 * cutout is non-null, the cutouts fill a three-column grid on the right and the legend goes below
 * the panel; with no cutouts the legend sits to the right. The four shorter overloads all forward
 * to the eleven-argument method, passing null images and NaN magnitudes for what they lack.
 */
package de.elrovan.platte.charts;

import de.elrovan.datenbank.gaia.nearby.NearbyStarDto;
import de.elrovan.platte.dto.LatteApertureImageData;
import de.elrovan.platte.dto.LatteWcsInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

/**
 * Factory for the target field image of the PDF report (section 4).
 *
 * Layout:
 * <ul>
 *   <li><b>Left</b> — mean TPF flux with the pipeline aperture, nearby Gaia stars, target marker,
 *   compass and sky axes.</li>
 *   <li><b>Right</b> — the survey cutouts (DSS1, DSS2, 2MASS, AllWISE, TESS) in a grid of three
 *   columns.</li>
 * </ul>
 * Every survey image may be null; its cell then shows "N/A".
 */
public final class LatteTargetFieldImageFactory {

    /**
     * Semi-transparent fill (alpha 210) shared by plotted stars and legend dots, so the legend
     * looks the same as the panel.
     */
    private static final Color STAR_COLOR = new Color(34, 197, 94, 210);
    private static final Color STAR_STROKE_COLOR = new Color(20, 130, 45);
    /**
     * Outline of stars rated critical; it is drawn 2.2 px wide, against 1.2 px for the normal
     * STAR_STROKE_COLOR outline.
     */
    private static final Color CRITICAL_STROKE_COLOR = new Color(220, 38, 38);
    /**
     * Colour handed to both pixel renderers for drawing the pipeline aperture mask.
     */
    private static final Color APERTURE_COLOR = new Color(255, 80, 80);

    private LatteTargetFieldImageFactory() {
    }

    /**
     * Target field without survey images; the legend stands to the right of the TPF panel.
     */
    public static BufferedImage createTargetFieldImage(LatteApertureImageData apertureData,
                                                       int sector, int imageWidth, int imageHeight) {
        // NaN for both magnitudes turns off the critical rating, so no star gets a red outline and
        // the legend has no Δmag entry.
        return createTargetFieldImage(apertureData, null, null, null, null, null, sector,
                Double.NaN, Double.NaN, imageWidth, imageHeight);
    }

    /**
     * Target field with DSS2 and 2MASS images.
     */
    public static BufferedImage createTargetFieldImage(LatteApertureImageData apertureData,
                                                       BufferedImage dss2Image,
                                                       BufferedImage twoMassImage,
                                                       int sector, int imageWidth, int imageHeight) {
        // Only the DSS2 and 2MASS cells can hold images and the other three show N/A; if both of
        // these are null too, the side-legend layout is used instead of the grid.
        return createTargetFieldImage(apertureData, null, dss2Image, twoMassImage, null, null, sector,
                Double.NaN, Double.NaN, imageWidth, imageHeight);
    }

    /**
     * Target field with DSS2 and 2MASS images; stars at most {@code deltaMagCrit} fainter than the
     * target ({@code tessMag}) are outlined in red.
     */
    public static BufferedImage createTargetFieldImage(LatteApertureImageData apertureData,
                                                       BufferedImage dss2Image,
                                                       BufferedImage twoMassImage,
                                                       int sector, double tessMag, double deltaMagCrit,
                                                       int imageWidth, int imageHeight) {
        // Passes the magnitudes through, so red outlines appear once both are non-NaN.
        return createTargetFieldImage(apertureData, null, dss2Image, twoMassImage, null, null, sector,
                tessMag, deltaMagCrit, imageWidth, imageHeight);
    }

    /**
     * Target field with DSS1, DSS2, 2MASS and AllWISE images.
     */
    public static BufferedImage createTargetFieldImage(LatteApertureImageData apertureData,
                                                       BufferedImage dss1Image,
                                                       BufferedImage dss2Image,
                                                       BufferedImage twoMassImage,
                                                       BufferedImage allWiseImage,
                                                       int sector, double tessMag, double deltaMagCrit,
                                                       int imageWidth, int imageHeight) {
        // The TESS cell is always N/A through this overload.
        return createTargetFieldImage(apertureData, dss1Image, dss2Image, twoMassImage, allWiseImage, null, sector,
                tessMag, deltaMagCrit, imageWidth, imageHeight);
    }

    /**
     * Target field with all five survey images.
     *
     * @param apertureData mean TPF flux, aperture, WCS and nearby Gaia stars; null gives a blank image
     * @param dss1Image DSS1 red cutout or null
     * @param dss2Image DSS2 colour cutout or null
     * @param twoMassImage 2MASS colour cutout or null
     * @param allWiseImage AllWISE colour cutout or null
     * @param tessImage TESS cutout or null
     * @param sector sector for the title; 0 or less shows "All"
     * @param tessMag TESS magnitude of the target (NaN if unknown)
     * @param deltaMagCrit largest magnitude difference of a star that could cause the signal (NaN if unknown)
     * @param imageWidth total width in pixels
     * @param imageHeight total height in pixels
     * @return the rendered image
     */
    public static BufferedImage createTargetFieldImage(LatteApertureImageData apertureData,
                                                       BufferedImage dss1Image,
                                                       BufferedImage dss2Image,
                                                       BufferedImage twoMassImage,
                                                       BufferedImage allWiseImage,
                                                       BufferedImage tessImage,
                                                       int sector, double tessMag, double deltaMagCrit,
                                                       int imageWidth, int imageHeight) {
        // TYPE_INT_RGB has no alpha, so the white fill below is the background for every later
        // drawing.
        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();

        // The finally block disposes the Graphics2D on every exit, including the early blank
        // return.
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            g.setColor(Color.WHITE);
            g.fillRect(0, 0, imageWidth, imageHeight);

            // An image with no rows returns a blank white image here.
            if (apertureData == null || apertureData.getTargetPixelImage() == null
                    || apertureData.getTargetPixelImage().length == 0) {
                return image;
            }

            double[][] flux2D = apertureData.getTargetPixelImage();
            int rows = flux2D.length;
            // The column count comes from the first row alone; that row exists because an empty
            // array has already returned above.
            int cols = flux2D[0].length;

            // Min/max of the finite values sets the colour scale.
            double minVal = Double.MAX_VALUE;
            // Starts at -MAX_VALUE, not MIN_VALUE, because Double.MIN_VALUE is the smallest
            // positive double.
            double maxVal = -Double.MAX_VALUE;
            for (double[] row : flux2D) {
                for (double value : row) {
                    if (Double.isFinite(value)) {
                        minVal = Math.min(minVal, value);
                        maxVal = Math.max(maxVal, value);
                    }
                }
            }
            // If no value is finite, min is still above max; a fixed 0..1 range is used instead,
            // for example for an all-NaN image.
            if (minVal > maxVal) {
                minVal = 0.0;
                maxVal = 1.0;
            } else if (minVal == maxVal) {
                // A flat image, for example all 5.0, gets the range 5..6, so the colour span is
                // never zero.
                maxVal = minVal + 1;
            }

            // The order of images and titles must match, and it also fixes the grid cells: DSS1,
            // DSS2 and 2MASS in the first row, AllWISE and TESS in the second.
            BufferedImage[] surveyImages = {dss1Image, dss2Image, twoMassImage, allWiseImage, tessImage};
            String[] surveyTitles = {"DSS1 Red (3')", "DSS2 Color (3')", "2MASS Color (3')",
                    "AllWISE Color (3')", "TESS (3')"};
            // A single non-null cutout is enough to switch to the grid layout.
            boolean hasImages = false;
            for (BufferedImage img : surveyImages) {
                hasImages |= img != null;
            }

            int titleHeight = 35;
            int bottomMargin = 50;
            int leftMargin = 50;
            // With survey images the TPF panel takes 42 % of the width; without them 160 px stay
            // free on the right for the legend.
            int tpfWidth = hasImages ? (int) (imageWidth * 0.42) : imageWidth - 160;

            // Example: a 1000 x 500 image with cutouts gives tpfWidth 420, drawWidth 370 and
            // drawHeight 415, so squareSide is 370 at drawX 50 and drawY 35 + 22 = 57.
            int drawWidth = tpfWidth - leftMargin;
            int drawHeight = imageHeight - titleHeight - bottomMargin;
            // At least 10 px, so the panel keeps a size even when the margins leave no room.
            int squareSide = Math.max(10, Math.min(drawWidth, drawHeight));
            // Math.max(0, …) stops the square from moving left or up when the space is smaller
            // than the 10 px minimum.
            int drawX = leftMargin + Math.max(0, (drawWidth - squareSide) / 2);
            int drawY = titleHeight + Math.max(0, (drawHeight - squareSide) / 2);

            g.setColor(new Color(30, 30, 30));
            g.setFont(new Font("SansSerif", Font.BOLD, 12));
            String title = "Average TPF Flux & Nearby Stars (Sector " + (sector > 0 ? String.valueOf(sector) : "All") + ")";
            FontMetrics titleFm = g.getFontMetrics();
            // The title is centred over the square, not over the whole TPF column, and its
            // baseline is 14 px above the top of the title band.
            g.drawString(title, drawX + (squareSide - titleFm.stringWidth(title)) / 2, titleHeight - 14);

            LatteWcsInfo wcsInfo = apertureData.getWcsInfo();
            boolean[][] aperture = apertureData.getPipelineApertureMask();
            // A mask whose shape differs from the flux array is dropped, and the panel is then
            // drawn without an aperture.
            if (aperture != null && (aperture.length != rows || aperture[0].length != cols)) {
                aperture = null;
            }

            // When wcsInfo is null the values 100.0 and 0.0 are never read, because the star loop
            // then places stars by pixel coordinates.
            double halfSkySizeArcsec = wcsInfo != null ? LatteImageUtils.computeHalfSkySizeArcsec(wcsInfo, rows, cols) : 100.0;
            double targetRa = wcsInfo != null ? wcsInfo.getTargetRaEpoch() : 0.0;
            double targetDec = wcsInfo != null ? wcsInfo.getTargetDecEpoch() : 0.0;

            // The clip keeps rotated pixel quads inside the square panel.
            java.awt.Shape oldClip = g.getClip();
            g.clipRect(drawX, drawY, squareSide, squareSide);
            if (wcsInfo != null) {
                LatteImageUtils.renderRotatedPixelsAndMask(g, drawX, drawY, squareSide, flux2D, aperture,
                        APERTURE_COLOR, minVal, maxVal, wcsInfo);
            } else {
                LatteImageUtils.renderNativePixelsAndMask(g, drawX, drawY, squareSide, flux2D, aperture,
                        APERTURE_COLOR, minVal, maxVal);
            }
            // Restoring the previous clip lets the frame, compass, stars and legends draw outside
            // the square.
            g.setClip(oldClip);

            g.setColor(new Color(120, 120, 120));
            g.setStroke(new BasicStroke(1f));
            g.drawRect(drawX, drawY, squareSide, squareSide);

            LatteImageUtils.drawCompassRose(g, drawX + squareSide - 32, drawY + 32, 20);
            if (wcsInfo != null) {
                LatteImageUtils.drawSkyAxes(g, drawX, drawY, squareSide);
            }

            // Both the target marker and the 6 px overlap test in native mode use the panel
            // centre.
            double targetScreenX = drawX + squareSide / 2.0;
            double targetScreenY = drawY + squareSide / 2.0;
            // Both magnitudes must be known; otherwise no star is rated critical and the legends
            // leave out the Δmag entry.
            boolean canRateStars = !Double.isNaN(tessMag) && !Double.isNaN(deltaMagCrit);

            // getNearbyStars() is iterated with no null check, so it must return a collection,
            // which may be empty.
            for (NearbyStarDto star : apertureData.getNearbyStars()) {
                double[] starScreen;
                if (wcsInfo != null) {
                    // A star within 3" of the target is the target itself and is not drawn twice.
                    double dRaArcsec = Math.abs(star.getRa() - targetRa) * 3600.0 * Math.cos(Math.toRadians(targetDec));
                    double dDecArcsec = Math.abs(star.getDec() - targetDec) * 3600.0;
                    if (Math.hypot(dRaArcsec, dDecArcsec) < 3.0) {
                        continue;
                    }
                    starScreen = LatteImageUtils.projectSkyToScreen(star.getRa(), star.getDec(), targetRa, targetDec,
                            halfSkySizeArcsec, drawX, drawY, squareSide);
                } else {
                    // Same row flip as renderNativePixelsAndMask: pixelY 0 is the bottom row.
                    double visualX = drawX + (star.getPixelX() + 0.5) * ((double) squareSide / cols);
                    // With 11 rows on 330 px, pixelY 0 gives 10.5 · 30 = 315 px below drawY, which
                    // is the bottom row.
                    double visualY = drawY + (rows - 0.5 - star.getPixelY()) * ((double) squareSide / rows);
                    starScreen = new double[]{visualX, visualY};
                    // Without WCS the target is recognised by screen distance, so any star within
                    // 6 px of the panel centre is skipped.
                    if (Math.hypot(visualX - targetScreenX, visualY - targetScreenY) < 6.0) {
                        continue;
                    }
                }

                // Stars more than 10 px beyond the square are skipped; those inside that margin
                // are drawn partly outside the panel, which works because the clip has been
                // restored.
                double scrX = starScreen[0];
                double scrY = starScreen[1];
                // The negated form also skips NaN coordinates.
                if (!(scrX >= drawX - 10 && scrX <= drawX + squareSide + 10
                        && scrY >= drawY - 10 && scrY <= drawY + squareSide + 10)) {
                    continue;
                }

                // Brighter stars get larger dots, with a 3 px minimum from about mag 17.1 on.
                double dotRadius = Math.max(3.0, (19.0 - star.getMag()) * 1.6);
                // Example: mag 10 gives a radius of (19 − 10) · 1.6 = 14.4 px and mag 15 gives 6.4
                // px.
                Ellipse2D.Double dot = new Ellipse2D.Double(scrX - dotRadius, scrY - dotRadius, dotRadius * 2, dotRadius * 2);
                // A star at most deltaMagCrit fainter than the target could cause the transit depth.
                boolean critical = canRateStars && !Double.isNaN(star.getMag()) && star.getMag() - tessMag <= deltaMagCrit;
                // The fill is drawn before the outline so it does not cover the stroke.
                g.setColor(STAR_COLOR);
                g.fill(dot);
                g.setColor(critical ? CRITICAL_STROKE_COLOR : STAR_STROKE_COLOR);
                // The stroke is set for each star because its width depends on that star's rating.
                g.setStroke(new BasicStroke(critical ? 2.2f : 1.2f));
                g.draw(dot);
            }

            // Drawn after the loop so the target marker lies on top of any star dots.
            LatteImageUtils.drawStar(g, targetScreenX, targetScreenY, 9.0, Color.RED);

            if (!hasImages) {
                drawSideLegend(g, drawX + squareSide + 25, drawY + 15, canRateStars, deltaMagCrit);
            } else {
                drawBottomLegend(g, drawX, drawY + squareSide + 46, canRateStars, deltaMagCrit);
                // The grid runs from 45 px right of the square to 20 px before the right edge, and
                // from 25 px below the top to 10 px above the bottom.
                drawSurveyGrid(g, surveyImages, surveyTitles, drawX + squareSide + 45, imageWidth - 20,
                        titleHeight - 10, imageHeight - 10);
            }
        } finally {
            // Releases the graphics context whatever path the method took.
            g.dispose();
        }

        return image;
    }

    /**
     * Legend to the right of the TPF panel (layout without survey images).
     */
    private static void drawSideLegend(Graphics2D g, int legendX, int legendY, boolean canRateStars, double deltaMagCrit) {
        g.setColor(new Color(40, 40, 40));
        g.setFont(new Font("SansSerif", Font.BOLD, 11));
        g.drawString("Legend", legendX, legendY);

        // Each entry moves the baseline down 22 px; the symbols are shifted upward so they sit
        // beside their text.
        legendY += 22;
        LatteImageUtils.drawStar(g, legendX + 10, legendY - 3, 7, Color.RED);
        g.setFont(new Font("SansSerif", Font.PLAIN, 10));
        g.setColor(new Color(40, 40, 40));
        g.drawString("Target star", legendX + 24, legendY);

        legendY += 22;
        // A 14 px dot whose top is 10 px above the text baseline.
        drawLegendDot(g, legendX + 3, legendY - 10, 14, false);
        g.drawString("Gaia DR2 (mag < 18)", legendX + 24, legendY);

        // The Δmag row appears only when stars were rated, so it shows only when red outlines can
        // occur.
        if (canRateStars) {
            legendY += 22;
            drawLegendDot(g, legendX + 3, legendY - 10, 14, true);
            // Locale.US keeps the decimal point whatever the default locale is, so 2.5 never
            // prints as 2,5.
            g.drawString(String.format(java.util.Locale.US, "\u0394mag \u2264 %.1f", deltaMagCrit), legendX + 24, legendY);
        }

        // A smaller 16 px step for the italic footnote.
        legendY += 16;
        g.setFont(new Font("SansSerif", Font.ITALIC, 9));
        g.setColor(new Color(100, 100, 100));
        g.drawString("Size indicates brightness", legendX + 24, legendY);
    }

    /**
     * One-line legend below the TPF panel (layout with survey images).
     */
    private static void drawBottomLegend(Graphics2D g, int x, int y, boolean canRateStars, double deltaMagCrit) {
        // All entries share one baseline, 46 px below the panel, at fixed offsets 0, 90 and 225 px
        // from the panel's left edge.
        LatteImageUtils.drawStar(g, x + 5, y - 3, 6, Color.RED);
        g.setFont(new Font("SansSerif", Font.PLAIN, 10));
        g.setColor(new Color(40, 40, 40));
        g.drawString("Target star", x + 16, y);

        drawLegendDot(g, x + 90, y - 8, 10, false);
        g.drawString("Gaia DR2 (mag < 18)", x + 105, y);

        if (canRateStars) {
            drawLegendDot(g, x + 225, y - 8, 10, true);
            g.drawString(String.format(java.util.Locale.US, "\u0394mag \u2264 %.1f", deltaMagCrit), x + 240, y);
        }
    }

    /**
     * Draws the same fill and outline as a plotted star, with (x, y) as the top-left corner of the
     * bounding box, then resets the text colour because the callers draw their labels right after
     * without setting it.
     */
    private static void drawLegendDot(Graphics2D g, int x, int y, int size, boolean critical) {
        Ellipse2D.Double legendDot = new Ellipse2D.Double(x, y, size, size);
        g.setColor(STAR_COLOR);
        g.fill(legendDot);
        g.setColor(critical ? CRITICAL_STROKE_COLOR : STAR_STROKE_COLOR);
        g.setStroke(new BasicStroke(critical ? 2.2f : 1.2f));
        g.draw(legendDot);
        g.setColor(new Color(40, 40, 40));
    }

    /**
     * Draws the survey cutouts in three columns; each cell is a square with its title above.
     */
    private static void drawSurveyGrid(Graphics2D g, BufferedImage[] images, String[] titles,
                                       int left, int right, int top, int bottom) {
        int columns = 3;
        // Ceiling division: five images need two rows.
        int gridRows = (images.length + columns - 1) / columns;
        int gap = 12;
        int labelHeight = 16;
        // The cell side is the smaller of the width share and the height share; with left 465,
        // right 980, top 25 and bottom 490 it is min(491 / 3, 421 / 2) = min(163, 210) = 163.
        int cell = Math.min((right - left - (columns - 1) * gap) / columns,
                (bottom - top - gridRows * labelHeight - (gridRows - 1) * gap) / gridRows);
        // If the area is too small, nothing is drawn and the right side stays white.
        if (cell <= 0) {
            return;
        }
        g.setFont(new Font("SansSerif", Font.BOLD, 11));
        for (int i = 0; i < images.length; i++) {
            // Index i fills the cells left to right and then wraps, so i = 4 (TESS) lands in
            // column 1 of row 1.
            int cx = left + (i % columns) * (cell + gap);
            // cy is the top of the image; the title baseline sits 4 px above it, inside the 16 px
            // label band.
            int cy = top + labelHeight + (i / columns) * (cell + labelHeight + gap);

            g.setColor(new Color(30, 30, 30));
            // The font is set again for each cell because the N/A branch leaves a 10 pt italic
            // font behind.
            g.setFont(new Font("SansSerif", Font.BOLD, 11));
            FontMetrics fm = g.getFontMetrics();
            g.drawString(titles[i], cx + (cell - fm.stringWidth(titles[i])) / 2, cy - 4);

            if (images[i] != null) {
                // The cutout is scaled to the square cell whatever its aspect ratio.
                g.drawImage(images[i], cx, cy, cell, cell, null);
            } else {
                g.setColor(new Color(240, 240, 240));
                g.fillRect(cx, cy, cell, cell);
                g.setColor(new Color(120, 120, 120));
                g.setFont(new Font("SansSerif", Font.ITALIC, 10));
                // N/A is placed with a fixed 10 px shift left of centre, not with a measured text
                // width.
                g.drawString("N/A", cx + cell / 2 - 10, cy + cell / 2);
            }
            g.setColor(new Color(120, 120, 120));
            g.setStroke(new BasicStroke(1f));
            g.drawRect(cx, cy, cell, cell);
        }
    }
}
