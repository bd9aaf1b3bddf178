/*
 * Renders preview images of a pixel flux grid as AWT BufferedImages: a strip of three panels for
 * in-transit, out-of-transit and difference flux, and a single difference-flux panel with nearby
 * catalogue stars, an optional BEB/NEB marker, a 2D Gaussian fit ellipse and a legend drawn over
 * it. Each public entry point creates an RGB image, paints it white and hands one Graphics2D to
 * private renderers. The two shorter difference-flux overloads forward to the full one, passing
 * NaN or null for the inputs they lack. Panel geometry is computed once and passed to the overlay
 * renderers in a PlotContext, so stars, target circle and marker share one square and centre.
 */
package de.elrovan.platte.charts;

import de.elrovan.datenbank.gaia.nearby.NearbyStarDto;
import de.elrovan.platte.analysis.LatteGaussian2dFitter;
import de.elrovan.platte.dto.LatteApertureImageData;
import de.elrovan.platte.dto.LatteGaussian2dFitResult;
import de.elrovan.platte.dto.LatteTransitPixelFluxData;
import de.elrovan.platte.dto.LatteWcsInfo;
import de.elrovan.platte.services.LatteSkySurveyService;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Locale;

/**
 * Factory für die Vorschaubilder des subpixel-genauen Differenz-Flusses.
 * Enthält die Render-Operationen für drei Roh-Pixel-Panels (In-Transit,
 * Out-of-Transit, Differenz) sowie das "Difference Flux + Nearby Stars"-Panel mit
 * Gaia-Sternen, BEB/NEB-Markierung und 2D-Gauß-Fit-Ellipse.
 */
public final class LatteDifferenceFluxImageFactory {

    /**
     * Private constructor: the class only offers static factory methods, so it is never
     * instantiated.
     */
    private LatteDifferenceFluxImageFactory() {}

    /** Bildschirm-Koordinaten des Panels und der Targetposition. */
    private static final class PlotContext {
        private final int px;
        private final int py;
        private final int plotSize;
        /**
         * Centre of the square plot in screen coordinates, e.g. (250, 235) for px=50, py=35,
         * plotSize=400; the target circle, the no-WCS star exclusion test and the off-panel
         * BEB/NEB arrow all measure from this point.
         */
        private final double targetScreenX;
        private final double targetScreenY;
        /**
         * Half the displayed sky extent in arcseconds, handed unchanged to
         * LatteImageUtils.projectSkyToScreen by every WCS overlay; it is only read on those WCS
         * paths.
         */
        private final double halfSkySize;

        private PlotContext(int px, int py, int plotSize, double halfSkySize) {
            this.px = px;
            this.py = py;
            this.plotSize = plotSize;
            this.halfSkySize = halfSkySize;
            this.targetScreenX = px + plotSize / 2.0;
            this.targetScreenY = py + plotSize / 2.0;
        }
    }

    /**
     * Erzeugt Vorschaubild des subpixel-genauen Differenz-Flusses inklusive
     * Rohpixel-Renderings für In Transit, Out of Transit und Differenz.
     *
     * @param data           Rohdaten des subpixel-genauen Differenz-Flusses
     * @param transitTime    Mitte des betrachteten Transits
     * @param width          Bildbreite
     * @param height         Bildhöhe
     * @return Vorschaubild im gewünschten Format
     */
    public static BufferedImage createTransitPixelFluxImage(LatteTransitPixelFluxData data, double transitTime, int width, int height) {
        // TYPE_INT_RGB has no alpha channel, so the white fill below is the background of every
        // pixel that no panel paints.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            // Weißer Hintergrund
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);

            // With null data the caller still gets a blank white image of the requested size
            // rather than null, and the finally block still disposes the graphics.
            if (data == null) {
                return image;
            }

            // Integer division gives three equal panels; any remainder stays white at the right
            // edge, e.g. width 1000 gives 333 px panels and one spare column.
            int panelWidth = width / 3;
            // One WCS object serves all three panels so they are oriented alike; when it is null
            // each panel falls back to native pixel rendering.
            LatteWcsInfo wcsInfo = data.getWcsInfo();
            // The embedded newline is split by renderFluxSubplot into a two-line header; Locale.US
            // forces a decimal point, e.g. transitTime 1234.567 prints as "t = 1234.57 days".
            String tInLabel = String.format(Locale.US, "t = %.2f days\nIn Transit Flux", transitTime);
            String tOutLabel = "Out of Transit Flux";
            String diffLabel = "Difference Flux";

            // 1. In Transit (links)
            renderFluxSubplot(g, 0, 0, panelWidth, height, data.getInTransitFlux(), tInLabel, wcsInfo);
            // 2. Out of Transit (mitte)
            renderFluxSubplot(g, panelWidth, 0, panelWidth, height, data.getOutOfTransitFlux(), tOutLabel, wcsInfo);
            // 3. Difference Flux (rechts)
            renderFluxSubplot(g, 2 * panelWidth, 0, panelWidth, height, data.getDifferenceFlux(), diffLabel, wcsInfo);
        } finally {
            // Disposing in finally releases the graphics context on every exit, including the
            // early return for null data.
            g.dispose();
        }
        return image;
    }

    /**
     * Erzeugt Vorschau-Overlay-Bild des Differenz-Flusses vor weißem Hintergrund,
     * welches die Lage der Gaia-Sterne im dargestellten Ausschnitt einträgt.
     *
     * @param data        Rohdaten des subpixel-genauen Differenz-Flusses
     * @param apertureData optionaler Maskendatensatz mit WCS-Informationen und
     *                     benachbarten Sternen
     * @param transitTime Mitte des betrachteten Transits
     * @param width       Bildbreite
     * @param height      Bildhöhe
     * @return Vorschaubild im gewünschten Format
     */
    public static BufferedImage createDifferenceFluxWithStarsImage(LatteTransitPixelFluxData data, LatteApertureImageData apertureData, double transitTime, int width, int height) {
        // NaN for tmag and deltaMagCrit turns off the critical/sub-critical star colouring, the
        // Δmag title and the Δmag legend entries further down.
        return createDifferenceFluxWithStarsImage(data, apertureData, transitTime, Double.NaN, Double.NaN, width, height);
    }

    /**
     * Erzeugt Vorschau-Overlay-Bild des Differenz-Flusses vor weißem Hintergrund,
     * welches die Lage der Gaia-Sterne im dargestellten Ausschnitt einträgt.
     *
     * @param data        Rohdaten des subpixel-genauen Differenz-Flusses
     * @param apertureData optionaler Maskendatensatz mit WCS-Informationen und
     *                     benachbarten Sternen
     * @param transitTime Mitte des betrachteten Transits
     * @param tmag TESS-Magnitude des Zielsterns
     * @param deltaMagCrit kritische Differenzhelligkeit (Delta_Mag_crit)
     * @param width       Bildbreite
     * @param height      Bildhöhe
     * @return Vorschaubild im gewünschten Format
     */
    public static BufferedImage createDifferenceFluxWithStarsImage(LatteTransitPixelFluxData data, LatteApertureImageData apertureData, double transitTime, double tmag, double deltaMagCrit, int width, int height) {
        // A null nebTic with NaN coordinates makes renderHighlightedNebMarker return at once and
        // selects the non-BEB title and subtitle, giving the plain nearby-stars view.
        return createDifferenceFluxWithNebHighlightImage(data, apertureData, transitTime, tmag, deltaMagCrit, null, Double.NaN, Double.NaN, width, height);
    }

    /**
     * Erzeugt Vorschau-Overlay-Bild des Differenz-Flusses vor weißem Hintergrund,
     * welches die Lage der Gaia-Sterne im dargestellten Ausschnitt einträgt und
     * optional einen identifizierten BEB/NEB hervorhebt.
     *
     * @param data        Rohdaten des subpixel-genauen Differenz-Flusses
     * @param apertureData optionaler Maskendatensatz mit WCS-Informationen und
     *                     benachbarten Sternen
     * @param transitTime Mitte des betrachteten Transits
     * @param tmag TESS-Magnitude des Zielsterns
     * @param deltaMagCrit kritische Differenzhelligkeit (Delta_Mag_crit)
     * @param nebTic TIC-Identifikator des identifizierten BEB/NEB (oder {@code null})
     * @param nebRa R.A. des identifizierten BEB/NEB (oder {@code NaN})
     * @param nebDec Dec des identifizierten BEB/NEB (oder {@code NaN})
     * @param width       Bildbreite
     * @param height      Bildhöhe
     * @return Vorschaubild im gewünschten Format
     */
    public static BufferedImage createDifferenceFluxWithNebHighlightImage(LatteTransitPixelFluxData data, LatteApertureImageData apertureData, double transitTime, double tmag, double deltaMagCrit, Long nebTic, double nebRa, double nebDec, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            // Weißer Hintergrund
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);

            // Only a null or zero-row grid is rejected here; the column count is then read from
            // row 0, so every row is expected to be as long as the first.
            if (data == null || data.getDifferenceFlux() == null || data.getDifferenceFlux().length == 0) {
                return image;
            }

            double[][] diffFlux = data.getDifferenceFlux();
            int rows = diffFlux.length;
            int cols = diffFlux[0].length;

            // Ermittle Min/Max für Skalierung
            double minVal = Double.MAX_VALUE;
            // Starting from +MAX_VALUE and -MAX_VALUE and skipping NaN cells, the colour range
            // covers only the numeric cells present.
            double maxVal = -Double.MAX_VALUE;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    double v = diffFlux[r][c];
                    if (!Double.isNaN(v)) {
                        if (v < minVal) minVal = v;
                        if (v > maxVal) maxVal = v;
                    }
                }
            }
            // A constant grid gives min == max; widening by 1.0 keeps a range of non-zero width,
            // e.g. a grid of all 5.0 is scaled over 5.0..6.0.
            if (minVal >= maxVal) {
                maxVal = minVal + 1.0;
            }

            // Layout-Dimensionen und zentrierte quadratische Platzierung in der Bildmitte
            int headerMargin = 35;
            int footerMargin = 50;
            // The 160 px right strip holds the colour bar (12 px gap plus 12 px bar), its value
            // labels and the legend, which starts 55 px past the bar.
            int colorbarRightMargin = 160;
            int leftMargin = 50;
            int avW = width - colorbarRightMargin - leftMargin;
            int avH = height - headerMargin - footerMargin;
            // The plot is the largest square fitting the free area; for a 900x600 image avW =
            // 900-160-50 = 690, avH = 600-35-50 = 515, so plotSize = 515, px = 50+(690-515)/2 =
            // 137 and py = 35.
            int plotSize = Math.min(avW, avH);

            int px = leftMargin + (avW - plotSize) / 2;
            int py = headerMargin + (avH - plotSize) / 2;

            // Extrahiere und prüfe WCS-Informationen für eine georeferenzierte Ausgabe
            LatteWcsInfo wcsInfo = data.getWcsInfo();
            // WCS attached to the flux data takes precedence; the aperture data's WCS is used only
            // when the flux data has none. A null result here switches every later step to
            // pixel-grid placement.
            if (wcsInfo == null && apertureData != null) {
                wcsInfo = apertureData.getWcsInfo();
            }

            // Ermittle den 2D-Gauß-Fit des Differenz-Flusses, um Ellipse und Orientierung anzuzeigen
            LatteGaussian2dFitResult fit = data.getGaussianFitResult();
            // A fit stored with the data is reused; a new fit is computed only for grids of at
            // least 3x3, so smaller grids without a stored fit show no ellipse or subtitle.
            if (fit == null && rows >= 3 && cols >= 3) {
                fit = LatteGaussian2dFitter.fit(diffFlux, wcsInfo);
            }

            // Titel im Kopfbereich
            g.setColor(new Color(30, 30, 30));
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
            String titleStr;
            // Title precedence: an identified BEB/NEB TIC wins over a Δmag_crit value, which wins
            // over the plain title.
            if (nebTic != null) {
                titleStr = String.format(Locale.US, "Difference Flux & Identified BEB/NEB Location (TIC %d, t = %.2f days)", nebTic, transitTime);
            } else if (!Double.isNaN(deltaMagCrit)) {
                titleStr = String.format(Locale.US, "Difference Flux & Nearby Stars (Δmag_crit = %.2f mag, t = %.2f days)", deltaMagCrit, transitTime);
            } else {
                titleStr = String.format(Locale.US, "Difference Flux & Nearby Stars (t = %.2f days)", transitTime);
            }
            FontMetrics fm = g.getFontMetrics();
            int titleW = fm.stringWidth(titleStr);
            // The title is centred over the plot square rather than the whole image; its baseline
            // sits 18 px above the header bottom, leaving the line at headerMargin - 5 for the fit
            // subtitle.
            g.drawString(titleStr, px + (plotSize - titleW) / 2, headerMargin - 18);

            // Zusätzliche Zeile für Ergebnisse der 2D-Gauß-Anpassung
            boolean fitAvailable = fit != null && !Double.isNaN(fit.getX0()) && !Double.isNaN(fit.getOffsetArcsec()) && fit.getSemiMajor3SigmaPixels() > 0;
            if (fitAvailable) {
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
                boolean inside3Sigma = fit.isTargetInside3Sigma();
                // A NaN tmag never counts as saturated, because the test requires a number before
                // comparing it with 6.0.
                boolean isSaturated = !Double.isNaN(tmag) && tmag <= 6.0;

                String colorKey;
                Color textColor;
                // Status precedence: a target inside the 3σ ellipse is reported green even when
                // saturated; the saturation caution only replaces the red outside warning.
                if (inside3Sigma) {
                    colorKey = "On-target (inside 3σ error ellipse)";
                    textColor = new Color(22, 101, 52); // Green
                } else if (isSaturated) {
                    colorKey = "CAUTION: Saturated target (Tmag ≤ 6.0), fit affected by blooming columns";
                    textColor = new Color(194, 65, 12); // Orange/Amber warning
                } else {
                    colorKey = "WARNING: Outside 3σ error ellipse";
                    textColor = new Color(185, 28, 28); // Red
                }

                g.setColor(textColor);
                // With a BEB/NEB identified the subtitle names it as the reference of the offset;
                // the offset and sigma values are printed as the fit result supplies them.
                String offsetSubtitle = nebTic != null
                        ? String.format(Locale.US, "2D Gauss Centroid Offset: %.2f\" (%.1f sigma) vs. Identified BEB/NEB - %s", fit.getOffsetArcsec(), fit.getOffsetSigma(), colorKey)
                        : String.format(Locale.US, "2D Gauss Centroid Offset: %.2f\" (%.1f sigma) - %s", fit.getOffsetArcsec(), fit.getOffsetSigma(), colorKey);
                int subtitleW = g.getFontMetrics().stringWidth(offsetSubtitle);
                g.drawString(offsetSubtitle, px + (plotSize - subtitleW) / 2, headerMargin - 5);
            }

            // These three values are only read on WCS paths below (ellipse points, centroid,
            // stars, BEB/NEB marker); without WCS every overlay uses pixel-grid scaling instead.
            double halfSkySize = wcsInfo != null ? LatteImageUtils.computeHalfSkySizeArcsec(wcsInfo, rows, cols) : 100.0;
            double targetRa = wcsInfo != null ? wcsInfo.getTargetRaEpoch() : 0.0;
            double targetDec = wcsInfo != null ? wcsInfo.getTargetDecEpoch() : 0.0;

            // Rendering: Entweder mit oder ohne Gegen-Rotation
            if (wcsInfo != null) {
                // The min/max passed here are also printed on the colour bar below, so bar labels
                // and pixel colours share one scale.
                LatteImageUtils.renderRotatedPixelsAndMask(g, px, py, plotSize, diffFlux, null, null, minVal, maxVal, wcsInfo);
            } else {
                LatteImageUtils.renderNativePixelsAndMask(g, px, py, plotSize, diffFlux, null, null, minVal, maxVal);
            }

            // Zeichne Panel-Rahmen
            g.setColor(new Color(120, 120, 120));
            g.setStroke(new BasicStroke(1.0f));
            g.drawRect(px, py, plotSize, plotSize);

            // Zeichne die Kompassrose
            int compassSize = 20;
            // The compass centre sits 32 px in from the top-right corner of the plot square.
            LatteImageUtils.drawCompassRose(g, px + plotSize - 32, py + 32, compassSize);

            // Zeichne 2D-Gaußsche 3-Sigma-Ellipse und Schwerpunktsposition, falls erfolgreich
            if (fitAvailable) {
                double[][] ellipsePx = fit.getEllipsePointsPixels();
                // Fewer than three points enclose no area, so both the ellipse and the centroid
                // cross inside this block are skipped.
                if (ellipsePx != null && ellipsePx.length > 2) {
                    Path2D.Double ellipsePath = new Path2D.Double();
                    boolean first = true;

                    for (double[] pt : ellipsePx) {
                        // Each ellipse point is (column, row) in pixel coordinates, column first.
                        double col = pt[0];
                        double row = pt[1];

                        double sx, sy;
                        if (wcsInfo != null) {
                            // With WCS the pixel point is turned into sky coordinates and
                            // projected with the same target position and half-size as the stars
                            // and the BEB/NEB marker.
                            double[] sky = wcsInfo.pixelToWorld(col, row);
                            double[] screen = LatteImageUtils.projectSkyToScreen(sky[0], sky[1], targetRa, targetDec, halfSkySize, px, py, plotSize);
                            sx = screen[0];
                            sy = screen[1];
                        } else {
                            // Without WCS rows are flipped so row 0 lands at the bottom, and +0.5
                            // puts the point at the pixel centre; in a 10x10 grid drawn 400 px
                            // wide the scale is 40, so column 0, row 0 maps to (px+20, py+380).
                            double nCols = cols;
                            double nRows = rows;
                            double scaleX = plotSize / nCols;
                            double scaleY = plotSize / nRows;
                            sx = px + (col + 0.5) * scaleX;
                            sy = py + (nRows - 0.5 - row) * scaleY;
                        }

                        if (first) {
                            ellipsePath.moveTo(sx, sy);
                            first = false;
                        } else {
                            ellipsePath.lineTo(sx, sy);
                        }
                    }
                    ellipsePath.closePath();

                    Color ringColor = new Color(13, 148, 136); // Teal
                    // Alpha 40 of 255 leaves the pixels visible through the fill; the opaque ring
                    // is drawn afterwards so it stays on top.
                    Color fillColor = new Color(13, 148, 136, 40);

                    g.setColor(fillColor);
                    g.fill(ellipsePath);

                    g.setColor(ringColor);
                    g.setStroke(new BasicStroke(1.8f));
                    g.draw(ellipsePath);

                    // Berechne die 2D-Gauß-Schwerpunktposition
                    double skyFx, skyFy;
                    if (wcsInfo != null) {
                        // With WCS the centroid is placed from the fit's sky position; without,
                        // from its pixel centre X0/Y0 with the same row flip and half-pixel shift
                        // as the ellipse.
                        double[] screen = LatteImageUtils.projectSkyToScreen(fit.getFitRa(), fit.getFitDec(), targetRa, targetDec, halfSkySize, px, py, plotSize);
                        skyFx = screen[0];
                        skyFy = screen[1];
                    } else {
                        double nCols = cols;
                        double nRows = rows;
                        double scaleX = plotSize / nCols;
                        double scaleY = plotSize / nRows;
                        skyFx = px + (fit.getX0() + 0.5) * scaleX;
                        skyFy = py + (nRows - 0.5 - fit.getY0()) * scaleY;
                    }

                    // Zeichne Kreuz als Schwerpunktsmarker
                    g.setColor(ringColor);
                    g.setStroke(new BasicStroke(2.0f));
                    // Two 10 px strokes centred on the rounded centroid form a plus sign in the
                    // ring colour.
                    g.drawLine((int) Math.round(skyFx - 5.0), (int) Math.round(skyFy), (int) Math.round(skyFx + 5.0), (int) Math.round(skyFy));
                    g.drawLine((int) Math.round(skyFx), (int) Math.round(skyFy - 5.0), (int) Math.round(skyFx), (int) Math.round(skyFy + 5.0));
                }
            }

            // Zeichne Himmelsachsen
            LatteImageUtils.drawSkyAxes(g, px, py, plotSize);

            // Zeichne Viridis-Farbskala rechts des Quadrates
            int cbX = px + plotSize + 12;
            int cbW = 12;
            int cbH = plotSize;
            
            for (int r = 0; r < cbH; r++) {
                // Row r gets ratio 1 - r/cbH, so the top row shows the maximum colour 1.0 and the
                // bottom row approaches 0 without reaching it, e.g. with cbH = 400 the last row is
                // 1/400.
                double ratio = 1.0 - ((double) r / cbH);
                Color col = LatteImageUtils.getViridisColor(ratio);
                g.setColor(col);
                g.fillRect(cbX, py + r, cbW, 1);
            }
            
            g.setColor(new Color(120, 120, 120));
            g.drawRect(cbX, py, cbW, cbH);
            
            // Skalen-Beschriftungen der Viridis-Leiste
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
            g.setColor(new Color(50, 50, 50));
            
            String valMaxStr = LatteImageUtils.formatFluxValue(maxVal);
            String valMinStr = LatteImageUtils.formatFluxValue(minVal);
            
            // The maximum label's baseline is 9 px below the top and the minimum label's baseline
            // sits on the bottom edge, matching the bar's direction.
            g.drawString(valMaxStr, cbX + cbW + 4, py + 9);
            g.drawString(valMinStr, cbX + cbW + 4, py + cbH);

            // The context is built from the final square so every overlay below uses exactly this
            // geometry and centre.
            PlotContext ctx = new PlotContext(px, py, plotSize, halfSkySize);

            // Stars are drawn before the target circle and BEB/NEB marker so those stay on top;
            // the legend comes last, outside the plot.
            renderGaiaStarsOverlay(g, apertureData, wcsInfo, targetRa, targetDec, tmag, deltaMagCrit, cols, rows, ctx);

            Color targetColor = new Color(37, 99, 235);

            // Markiere Zielstern mit einem Kreis in der Panelmitte
            double sourceRadius = 6.0;
            // The target circle is always at the panel centre with a fixed 6 px radius, with or
            // without WCS.
            Ellipse2D sourceEllipse = new Ellipse2D.Double(
                    ctx.targetScreenX - sourceRadius,
                    ctx.targetScreenY - sourceRadius,
                    sourceRadius * 2.0,
                    sourceRadius * 2.0);
            g.setColor(targetColor);
            g.setStroke(new BasicStroke(1.8f));
            g.draw(sourceEllipse);

            renderHighlightedNebMarker(g, nebTic, nebRa, nebDec, wcsInfo, targetRa, targetDec, ctx);

            // The legend starts 55 px right of the colour bar, clear of its value labels, and 15
            // px below the plot top.
            renderDifferenceFluxLegend(g, cbX + cbW + 55, py + 15, targetColor, fit, deltaMagCrit, nebTic);

        } finally {
            g.dispose();
        }
        return image;
    }

    /**
     * Draws each nearby star as a circle sized by magnitude, red when its magnitude difference to
     * the target is at most deltaMagCrit and grey otherwise, with stars near the target skipped
     * and drawing clipped to the plot square.
     */
    private static void renderGaiaStarsOverlay(Graphics2D g, LatteApertureImageData apertureImageData, LatteWcsInfo wcsInfo, double targetRa, double targetDec, double tmag, double deltaMagCrit, int cols, int rows, PlotContext ctx) {
        Color criticalColor = new Color(220, 38, 38);
        Color slightlyFaintColor = new Color(140, 145, 155);

        if (apertureImageData == null || apertureImageData.getNearbyStars() == null) {
            return;
        }

        List<NearbyStarDto> stars = apertureImageData.getNearbyStars();
        // The caller's clip is saved so circles reaching past the square are cut at its border; it
        // is put back after the loop.
        Shape previousClip = g.getClip();
        int px = ctx.px;
        int py = ctx.py;
        int plotSize = ctx.plotSize;
        double targetScreenX = ctx.targetScreenX;
        double targetScreenY = ctx.targetScreenY;
        double halfSkySize = ctx.halfSkySize;
        g.clipRect(px, py, plotSize, plotSize);

        for (NearbyStarDto star : stars) {
            double ra = star.getRa();
            double dec = star.getDec();
            double sx, sy;

            if (wcsInfo != null) {
                // These offsets use absolute differences, RA scaled by the cosine of the target's
                // declination, and only decide which stars to drop; e.g. 0.01° of RA at dec 60°
                // gives 36 * 0.5 = 18 arcsec.
                double dRaArcsec = Math.abs(ra - targetRa) * 3600.0 * Math.cos(Math.toRadians(targetDec));
                double dDecArcsec = Math.abs(dec - targetDec) * 3600.0;
                double sepArcsec = Math.hypot(dRaArcsec, dDecArcsec);
                // Zielstern selbst: sehr nah oder nah mit ähnlicher Helligkeit
                boolean isTarget = sepArcsec < 3.0
                        || (!Double.isNaN(tmag) && !Double.isNaN(star.getMag()) && Math.abs(star.getMag() - tmag) < 0.6 && sepArcsec < 60.0);
                // A star within 3 arcsec, or within 60 arcsec and 0.6 mag of tmag, is taken as the
                // target and skipped, as is any star over 120 arcsec off in either axis; e.g. 45
                // arcsec away at mag 10.3 against tmag 10.0 is skipped.
                if (isTarget || dRaArcsec > 120.0 || dDecArcsec > 120.0) {
                    continue;
                }

                double[] screen = LatteImageUtils.projectSkyToScreen(ra, dec, targetRa, targetDec, halfSkySize, px, py, plotSize);
                sx = screen[0];
                sy = screen[1];
            } else {
                // Without WCS the star's own pixel position is mapped like the ellipse points, and
                // a star landing within 6 px of the centre is treated as the target.
                double pixelX = star.getPixelX();
                double pixelY = star.getPixelY();
                double previewScaleX = plotSize / (double) cols;
                double previewScaleY = plotSize / (double) rows;
                sx = px + (pixelX + 0.5) * previewScaleX;
                sy = py + (rows - 0.5 - pixelY) * previewScaleY;

                if (Math.hypot(sx - targetScreenX, sy - targetScreenY) < 6.0) {
                    continue;
                }
            }

            // Screen points outside the square are dropped outright, so only circles centred
            // inside are drawn and the clip only trims their edges.
            if (sx < px || sx > px + plotSize || sy < py || sy > py + plotSize) {
                continue;
            }

            // Bildschirmradius skaliert linear mit der Gaia-Magnitude des Sterns
            double magVal = star.getMag();
            // The radius grows 2 px per magnitude brighter than 19 with a 5.5 px floor: mag 12
            // gives 14 px, while mag 17 gives 4 and is raised to 5.5.
            double ellipseRadius = Math.max(5.5, (19.0 - magVal) * 2.0);
            Ellipse2D starEllipse = new Ellipse2D.Double(sx - ellipseRadius, sy - ellipseRadius, ellipseRadius * 2.0, ellipseRadius * 2.0);

            // Differenzmagnitude Delta_Mag = mag_gaia - tmag
            double delta_mag = (!Double.isNaN(tmag) && !Double.isNaN(magVal)) ? magVal - tmag : Double.NaN;
            // Critical means at most deltaMagCrit magnitudes fainter than the target, and any NaN
            // input makes it non-critical; e.g. mag 14.2, tmag 12.0, crit 2.5 gives Δ 2.2, which
            // is critical.
            boolean isCritical = !Double.isNaN(delta_mag) && !Double.isNaN(deltaMagCrit) && delta_mag <= deltaMagCrit;

            Color activeStroke;
            // Without a threshold every star keeps the grey stroke.
            if (Double.isNaN(deltaMagCrit)) {
                activeStroke = slightlyFaintColor;
            } else {
                activeStroke = isCritical ? criticalColor : slightlyFaintColor;
            }

            // Weißer Halo unter der farbigen Umrandung zur besseren Sichtbarkeit
            g.setColor(new Color(255, 255, 255, 230));
            // The wider, almost opaque white stroke goes first so the coloured stroke on top gets
            // a light border; critical stars get thicker strokes in both passes.
            g.setStroke(new BasicStroke(isCritical ? 3.0f : 2.4f));
            g.draw(starEllipse);

            // Farbige Stroke-Zeichnung der Sternellipse (kritische vs. subkritische BEB-Kandidaten)
            g.setColor(activeStroke);
            g.setStroke(new BasicStroke(isCritical ? 1.8f : 1.4f));
            g.draw(starEllipse);
        }

        g.setClip(previousClip);
    }

    /**
     * Marks the identified BEB/NEB: a double ring with crosshair and TIC banner when its projected
     * position lies in the square, else an arrow near the square edge pointing toward it with a
     * banner giving its angular distance. Nothing is drawn without a TIC, with NaN coordinates or
     * without WCS.
     */
    private static void renderHighlightedNebMarker(Graphics2D g, Long nebTic, double nebRa, double nebDec, LatteWcsInfo wcsInfo, double targetRa, double targetDec, PlotContext ctx) {
        int px = ctx.px;
        int py = ctx.py;
        int plotSize = ctx.plotSize;
        double targetScreenX = ctx.targetScreenX;
        double targetScreenY = ctx.targetScreenY;
        double halfSkySize = ctx.halfSkySize;

        if (nebTic == null || Double.isNaN(nebRa) || Double.isNaN(nebDec)) {
            return;
        }

        // Placing the marker needs the WCS projection, so without WCS the marker is left out
        // entirely.
        double[] sky = (wcsInfo != null)
                ? LatteImageUtils.projectSkyToScreen(nebRa, nebDec, targetRa, targetDec, halfSkySize, px, py, plotSize)
                : null;
        if (sky == null) {
            return;
        }

        double sx = sky[0];
        double sy = sky[1];

        Color neonRed = new Color(225, 29, 72);
        if (sx >= px && sx <= px + plotSize && sy >= py && sy <= py + plotSize) {
            // Im Panel: Fadenkreuz-Markierung mit TIC-ID-Banner
            double rMax = 11.0;
            Ellipse2D nebGaussian = new Ellipse2D.Double(sx - rMax, sy - rMax, rMax * 2.0, rMax * 2.0);
            Ellipse2D nebRing = new Ellipse2D.Double(sx - 6.0, sy - 6.0, 12.0, 12.0);
            
            g.setColor(neonRed);
            g.setStroke(new BasicStroke(2.2f));
            g.draw(nebGaussian);
            g.setStroke(new BasicStroke(1.4f));
            g.draw(nebRing);
            g.drawLine((int) Math.round(sx - 15.0), (int) Math.round(sy), (int) Math.round(sx + 15.0), (int) Math.round(sy));
            g.drawLine((int) Math.round(sx), (int) Math.round(sy - 15.0), (int) Math.round(sx), (int) Math.round(sy + 15.0));
            
            String banner = "BEB/NEB: TIC " + nebTic;
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 10));
            FontMetrics fm = g.getFontMetrics();
            int strW = fm.stringWidth(banner);
            int strH = fm.getHeight();
            
            // Positioniere Banner so, dass er im Bild bleibt
            int bx = (int) Math.round(sx + 15.0);
            int by = (int) Math.round(sy - 4.0);
            if (bx + strW > px + plotSize - 5) {
                bx = (int) Math.round(sx - strW - 15.0);
            }
            if (by - strH < py + 5) {
                by = (int) Math.round(sy + 20.0);
            }
            
            // Banner mit Hintergrund
            g.setColor(new Color(255, 255, 255, 220));
            // The rounded box extends 3 px beyond the text on each side and starts strH-3 above
            // the baseline, giving the text a translucent white backing.
            g.fillRoundRect(bx - 3, by - strH + 3, strW + 6, strH + 2, 4, 4);
            g.setColor(neonRed);
            g.drawRoundRect(bx - 3, by - strH + 3, strW + 6, strH + 2, 4, 4);
            g.drawString(banner, bx, by);
        } else {
            // Outside the square only the direction from the centre is used; a point within 1 px
            // of the centre gives no usable direction, so nothing is drawn.
            double dx = sx - targetScreenX;
            double dy = sy - targetScreenY;
            double len = Math.hypot(dx, dy);
            if (len <= 1.0) {
                return;
            }

            double ux = dx / len;
            double uy = dy / len;
            double safeMargin = 14.0;
            // The arrow tip lies on a circle 14 px inside half the plot width, so it stays inside
            // the square in any direction; for plotSize 400 that radius is 186 px.
            double innerRadius = (plotSize / 2.0) - safeMargin;

            double edgeX = targetScreenX + ux * innerRadius;
            double edgeY = targetScreenY + uy * innerRadius;

            // Berechne die Winkel-Distanz in Bogenminuten
            double distArcmin = LatteSkySurveyService.calculateAngularDistanceArcmin(targetRa, targetDec, nebRa, nebDec);
            String banner = String.format(Locale.US, "BEB/NEB: TIC %d (%.1f')", nebTic, distArcmin);

            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 9));
            FontMetrics fm = g.getFontMetrics();
            int strW = fm.stringWidth(banner);
            int strH = fm.getHeight();

            // Platziere Banner-Text am Innenrand der Quadrats-Grenze nahe am Sternpfeil
            double bannerDist = innerRadius - 22.0;
            double bx = targetScreenX + ux * bannerDist;
            double by = targetScreenY + uy * bannerDist;

            int minX = px + 4;
            int maxX = px + plotSize - strW - 4;
            int minY = py + strH + 2;
            int maxY = py + plotSize - 4;

            int bxI = (int) Math.round(bx - strW / 2.0);
            // The text is centred horizontally on that point, and moving the baseline down by a
            // third of the text height roughly centres it vertically.
            int byI = (int) Math.round(by + strH / 3.0);

            bxI = Math.max(minX, Math.min(maxX, bxI));
            byI = Math.max(minY, Math.min(maxY, byI));

            // Hintergrund für den Außenbanner-Text
            g.setColor(new Color(255, 255, 255, 235));
            g.fillRoundRect(bxI - 3, byI - strH + 2, strW + 6, strH + 2, 4, 4);
            g.setColor(neonRed);
            g.setStroke(new BasicStroke(1.2f));
            g.drawRoundRect(bxI - 3, byI - strH + 2, strW + 6, strH + 2, 4, 4);
            g.drawString(banner, bxI, byI);

            // Zeichne dezenten Pfeil am Quadratsrand, der die Richtung zum BEB/NEB angibt
            double tipX = edgeX;
            double tipY = edgeY;

            double arrowLen = 10.0;
            double arrowWidth = 3.5;
            // The shaft runs 10 px back from the tip along the direction; the filled head reaches
            // 6 px back and 3.5 px to each side along the perpendicular (-uy, ux).
            double tailX = tipX - ux * arrowLen;
            double tailY = tipY - uy * arrowLen;

            g.setColor(neonRed);
            g.setStroke(new BasicStroke(2.0f));
            g.drawLine((int) Math.round(tailX), (int) Math.round(tailY), (int) Math.round(tipX), (int) Math.round(tipY));

            // Gefüllte Pfeilspitze
            double wx = -uy * arrowWidth;
            double wy = ux * arrowWidth;

            Path2D arHead = new Path2D.Double();
            arHead.moveTo(tipX, tipY);
            arHead.lineTo(tipX - ux * 6.0 + wx, tipY - uy * 6.0 + wy);
            arHead.lineTo(tipX - ux * 6.0 - wx, tipY - uy * 6.0 - wy);
            arHead.closePath();
            g.fill(arHead);
        }
    }

    /**
     * Draws a vertical legend whose entries mirror the plot: the target circle always, the fit
     * ellipse for a converged fit, red and grey entries with a threshold or one grey entry
     * without, the BEB/NEB ring when a TIC is given, and a closing size note. legendY moves 20 to
     * 22 px per entry, so left-out entries leave no gaps; cbX already arrives offset past the
     * colour bar.
     */
    private static void renderDifferenceFluxLegend(Graphics2D g, int cbX, int py, Color targetColor, LatteGaussian2dFitResult fit, double deltaMagCrit, Long nebTic) {
        Color criticalColor = new Color(220, 38, 38);
        Color slightlyFaintColor = new Color(140, 145, 155);

        int legendY = py;
        g.setColor(new Color(40, 40, 40));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 11));
        g.drawString("Legend", cbX, legendY);
        legendY += 20;

        // Targetstern
        Ellipse2D targetLegEl = new Ellipse2D.Double(cbX + 4, legendY - 9, 12.0, 12.0);
        g.setColor(targetColor);
        g.setStroke(new BasicStroke(1.8f));
        g.draw(targetLegEl);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
        g.setColor(new Color(40, 40, 40));
        g.drawString("Target star", cbX + 24, legendY);

        // This entry follows the fit's convergence flag, which is separate from the caller's
        // fitAvailable test that decides whether the ellipse is drawn.
        if (fit != null && fit.isConverged()) {
            legendY += 20;
            Color teal = new Color(13, 148, 136);
            Ellipse2D legEllipse = new Ellipse2D.Double(cbX + 2, legendY - 8, 16.0, 10.0);
            g.setColor(new Color(13, 148, 136, 40));
            g.fill(legEllipse);
            g.setColor(teal);
            g.setStroke(new BasicStroke(1.8f));
            g.draw(legEllipse);
            // Zeichne Kreuz in Legende
            g.drawLine(cbX + 10, legendY - 5, cbX + 10, legendY - 1);
            g.drawLine(cbX + 8, legendY - 3, cbX + 12, legendY - 3);
            
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
            g.setColor(new Color(40, 40, 40));
            g.drawString("Fitted source (3σ)", cbX + 24, legendY);
        }

        // Gaia-Sterne oder BEB-Kandidaten
        if (!Double.isNaN(deltaMagCrit)) {
            legendY += 22;
            // Kritischer Stern (Delta_Mag <= Delta_Mag_crit)
            Ellipse2D critLeg = new Ellipse2D.Double(cbX + 3, legendY - 10, 14.0, 14.0);
            g.setColor(criticalColor);
            g.setStroke(new BasicStroke(1.8f));
            g.draw(critLeg);
            g.setColor(new Color(40, 40, 40));
            g.drawString("Δmag ≤ Δmag_crit (Potential blend)", cbX + 24, legendY);

            legendY += 22;
            // Subkritischer Stern (Delta_Mag > Delta_Mag_crit)
            Ellipse2D belowLeg = new Ellipse2D.Double(cbX + 3, legendY - 10, 14.0, 14.0);
            g.setColor(slightlyFaintColor);
            g.setStroke(new BasicStroke(1.3f));
            g.draw(belowLeg);
            g.setColor(new Color(40, 40, 40));
            g.drawString("Δmag > Δmag_crit (Ruled out)", cbX + 24, legendY);

            legendY += 20;
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
            g.setColor(new Color(60, 60, 60));
            g.drawString("Gaia DR2 (G < 18 mag)", cbX + 24, legendY);
        } else {
            legendY += 22;
            Ellipse2D starLeg = new Ellipse2D.Double(cbX + 3, legendY - 10, 14.0, 14.0);
            g.setColor(slightlyFaintColor);
            g.setStroke(new BasicStroke(1.5f));
            g.draw(starLeg);
            g.setColor(new Color(40, 40, 40));
            g.drawString("Gaia DR2 (mag < 18)", cbX + 24, legendY);
        }

        if (nebTic != null) {
            legendY += 22;
            Color neonRed = new Color(225, 29, 72);
            Ellipse2D outerGaussian = new Ellipse2D.Double(cbX + 2, legendY - 9, 14.0, 14.0);
            Ellipse2D innerRing = new Ellipse2D.Double(cbX + 5, legendY - 6, 8.0, 8.0);

            g.setColor(neonRed);
            g.setStroke(new BasicStroke(2.0f));
            g.draw(outerGaussian);
            g.setStroke(new BasicStroke(1.2f));
            g.draw(innerRing);

            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 10));
            g.setColor(new Color(40, 40, 40));
            g.drawString("Identified BEB/NEB", cbX + 24, legendY);
        }

        // A smaller 16 px step is enough for the single line of smaller italic text.
        legendY += 16;
        g.setFont(new Font(Font.SANS_SERIF, Font.ITALIC, 9));
        g.setColor(new Color(100, 100, 100));
        g.drawString("Size indicates brightness", cbX + 24, legendY);
    }

    /** Zeichnet einen Rohdaten-Subplot des Flusses in das Bild. */
    private static void renderFluxSubplot(Graphics2D g, int dx, int dy, int w, int h, double[][] flux,
            String title, LatteWcsInfo wcsInfo) {
        // A null grid, no rows or an empty first row leaves the panel white, title included.
        if (flux == null || flux.length == 0 || flux[0].length == 0) {
            return;
        }

        int rows = flux.length;
        int cols = flux[0].length;

        // Each panel is scaled to its own min/max, so colours are not comparable between the three
        // panels; a constant grid is widened by 1.0 as in the main panel.
        double minVal = Double.MAX_VALUE;
        double maxVal = -Double.MAX_VALUE;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                double v = flux[r][c];
                if (!Double.isNaN(v)) {
                    if (v < minVal) minVal = v;
                    if (v > maxVal) maxVal = v;
                }
            }
        }
        if (minVal >= maxVal) {
            maxVal = minVal + 1.0;
        }

        int headerH = 42;
        int footerH = 20;
        int leftMargin = 25;
        int cbW = 65;

        int avW = w - leftMargin - cbW;
        int avH = h - headerH - footerH;
        // For a 333x500 panel avW = 333-25-65 = 243 and avH = 500-42-20 = 438, so the square is
        // 243 px and py = dy + 42 + 97.
        int plotSize = Math.min(avW, avH);

        int px = dx + leftMargin + (avW - plotSize) / 2;
        int py = dy + headerH + (avH - plotSize) / 2;

        // Titel im Rahmen
        g.setColor(new Color(30, 30, 30));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
        FontMetrics fm = g.getFontMetrics();
        // Only the first two lines of the split title are drawn; a single line is centred at
        // baseline 26, two lines at 18 and 34.
        String[] lines = title.split("\n");
        if (lines.length == 1) {
            int strW = fm.stringWidth(lines[0]);
            g.drawString(lines[0], dx + (w - strW) / 2, dy + 26);
        } else {
            int strW1 = fm.stringWidth(lines[0]);
            g.drawString(lines[0], dx + (w - strW1) / 2, dy + 18);
            int strW2 = fm.stringWidth(lines[1]);
            g.drawString(lines[1], dx + (w - strW2) / 2, dy + 34);
        }

        if (wcsInfo != null) {
            LatteImageUtils.renderRotatedPixelsAndMask(g, px, py, plotSize, flux, null, null, minVal, maxVal, wcsInfo);
        } else {
            LatteImageUtils.renderNativePixelsAndMask(g, px, py, plotSize, flux, null, null, minVal, maxVal);
        }

        // Rahmen des Pixel-Plots
        g.setColor(new Color(120, 120, 120));
        g.setStroke(new BasicStroke(1.0f));
        g.drawRect(px, py, plotSize, plotSize);

        // Kompass zeichnen
        LatteImageUtils.drawCompassRose(g, px + plotSize - 26, py + 26, 16);

        // The colour bar sits 12 px right of the plot; the 65 px right margin leaves room for it
        // and its value labels.
        int scW = 12;
        int scH = plotSize;
        int scX = px + plotSize + 12;

        // As in the main panel, row r gets ratio 1 - r/scH, so the maximum colour is at the top
        // and matches the label drawn there.
        for (int r = 0; r < scH; r++) {
            double ratio = 1.0 - ((double) r / scH);
            Color col = LatteImageUtils.getViridisColor(ratio);
            g.setColor(col);
            g.fillRect(scX, py + r, scW, 1);
        }
        g.setColor(new Color(120, 120, 120));
        g.drawRect(scX, py, scW, scH);

        // Skalen-Beschriftungen
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
        g.setColor(new Color(50, 50, 50));

        String valMaxStr = LatteImageUtils.formatFluxValue(maxVal);
        String valMinStr = LatteImageUtils.formatFluxValue(minVal);

        g.drawString(valMaxStr, scX + scW + 4, py + 9);
        g.drawString(valMinStr, scX + scW + 4, py + scH);
    }
}
