/*
 * Builds a JFreeChart Hertzsprung-Russell scatter plot from reference stars, given as
 * {temperature, magnitude} pairs, plus an optional target star. createHrdChart filters the
 * references and sorts each into one of seven temperature-class series. It appends the target as
 * an eighth series and then styles every series by its index in the collection, so the series
 * order and the renderer indices must stay aligned. createCrossShape supplies the target marker,
 * and the public colour constants feed the renderer. No state is kept between calls; every call
 * builds new objects.
 */
package de.elrovan.platte.charts;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.util.List;
import java.util.Locale;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Holds only static members; the private constructor prevents instances.
 */
public final class LatteHrdChartFactory {

    // Spektral-Farben nach Harvard-Klassifizierung (samt intuitiven Abstufungen)
    public static final Color COLOR_HRD_O = new Color(30, 90, 240);        // blau (highly saturated)
    public static final Color COLOR_HRD_B = new Color(100, 165, 255);      // hellblau
    public static final Color COLOR_HRD_A = new Color(250, 252, 255);      // weiß (leicht bläulich)
    /**
     * Used only as the outline of series index 2, because the near-white A fill would otherwise
     * barely show against the white plot background.
     */
    public static final Color COLOR_HRD_A_OUTLINE = new Color(120, 135, 160); // dezente Kontur für weiße A-Sterne
    public static final Color COLOR_HRD_F = new Color(245, 220, 90);       // gelb-weiß
    public static final Color COLOR_HRD_G = new Color(255, 195, 10);       // gelb (wie Sonne)
    public static final Color COLOR_HRD_K = new Color(250, 125, 20);       // orange
    public static final Color COLOR_HRD_M = new Color(225, 45, 45);        // rot (intensiv)
    /**
     * Fill colour of the target series at renderer index 7.
     */
    public static final Color COLOR_HRD_TARGET = new Color(240, 20, 60);   // kräftiges Rot-Pink für Target

    private LatteHrdChartFactory() { }

    /**
     * Erstellt ein Kreuz-Symbol (Plus) mit durchgehenden Linien für das Target.
     * 
     * @param size Abstand von der Mitte bis zur Spitze eines Kreuzarms
     * @param armWidth Breite der Kreuzarme
     */
    public static Shape createCrossShape(double size, double armWidth) {
        // Vertices are placed around the origin because JFreeChart centres a series shape on each
        // data point. With size 7 and armWidth 3.5, the plus spans -7..7 on both axes and its arms
        // are 3.5 wide.
        Path2D.Double cross = new Path2D.Double();
        // Despite its name, size is used without halving, so the whole cross is 2*size across.
        double halfSize = size;
        double halfWidth = armWidth / 2.0;
        
        // Umriss des Plus-Symbols, im Uhrzeigersinn ab der oberen Armspitze
        cross.moveTo(-halfWidth, -halfSize);
        cross.lineTo(halfWidth, -halfSize);
        cross.lineTo(halfWidth, -halfWidth);
        cross.lineTo(halfSize, -halfWidth);
        cross.lineTo(halfSize, halfWidth);
        cross.lineTo(halfWidth, halfWidth);
        cross.lineTo(halfWidth, halfSize);
        cross.lineTo(-halfWidth, halfSize);
        cross.lineTo(-halfWidth, halfWidth);
        cross.lineTo(-halfSize, halfWidth);
        cross.lineTo(-halfSize, -halfWidth);
        cross.lineTo(-halfWidth, -halfWidth);
        cross.closePath();
        
        return cross;
    }

    /**
     * Erstellt ein HRD-Diagramm mit Referenzsternen und dem Target.
     *
     * @param references Liste von Referenzsternen mit {Teff (K), M (mag)}
     * @param targetTic TIC-ID des Targets
     * @param targetTeff Effektive Temperatur des Targets
     * @param targetMag Absolute Magnitude des Targets
     */
    public static JFreeChart createHrdChart(List<double[]> references, long targetTic,
            double targetTeff, double targetMag) {
        XYSeriesCollection collection = new XYSeriesCollection();

        // autoSort false keeps insertion order, and allowDuplicateXValues true keeps stars that
        // share a temperature. All seven series are created and added even when empty, so their
        // indices 0 to 6 stay fixed for the renderer.
        XYSeries hu = new XYSeries("25,000 - 45,000 K (O)", false, true);
        XYSeries hb = new XYSeries("10,000 - 25,000 K (B)", false, true);
        XYSeries ha = new XYSeries("7,600 - 10,000 K (A)", false, true);
        XYSeries hf = new XYSeries("6,000 - 7,600 K (F)", false, true);
        XYSeries hg = new XYSeries("5,100 - 6,000 K (G)", false, true);
        XYSeries hk = new XYSeries("3,600 - 5,100 K (K)", false, true);
        XYSeries hm = new XYSeries("2,500 - 3,600 K (M)", false, true);

        // Counts only references that pass the filters below; the count drives the axis-range
        // choice and the title.
        int nRef = 0;
        if (references != null) {
            for (double[] r : references) {
                // Malformed rows are skipped instead of failing the whole chart.
                if (r == null || r.length < 2) {
                    continue;
                }
                double teff = r[0];
                double mStar = r[1];
                // NaN must be tested explicitly because every comparison with NaN is false, so it
                // would slip past the range checks. The bounds are inclusive: teff in [2500,
                // 45000] K and magnitude in [-15, 26].
                if (Double.isNaN(teff) || Double.isNaN(mStar)
                        || teff < 2500 || teff > 45000
                        || mStar < -15.0 || mStar > 26.0) {
                    continue;
                }
                nRef++;

                // Each boundary value falls into the hotter class's lower edge, except at 25000 K.
                // For example, 25000 goes to B, 10000 to B, 7600 to A, 6000 to F, 5100 to G, 3600
                // to K and 3599 to M.
                if (teff > 25000) {
                    hu.add(teff, mStar);  // O
                } else if (teff >= 10000) {
                    hb.add(teff, mStar);  // B
                } else if (teff >= 7600) {
                    ha.add(teff, mStar);  // A
                } else if (teff >= 6000) {
                    hf.add(teff, mStar);  // F
                } else if (teff >= 5100) {
                    hg.add(teff, mStar);  // G
                } else if (teff >= 3600) {
                    hk.add(teff, mStar);  // K
                } else {
                    hm.add(teff, mStar);  // M
                }
            }
        }

        // Reihenfolge für Legende; M rot (intensiv), A hell/weiß
        collection.addSeries(hu);
        collection.addSeries(hb);
        collection.addSeries(ha);
        collection.addSeries(hf);
        collection.addSeries(hg);
        collection.addSeries(hk);
        collection.addSeries(hm);

        // A target needs both values to be non-NaN and a positive temperature; otherwise no eighth
        // series and no annotation are added.
        boolean hasTarget = !Double.isNaN(targetTeff) && !Double.isNaN(targetMag) && targetTeff > 0;
        if (hasTarget) {
            String targetLabel = String.format(Locale.US,
                    "Target TIC %d (Teff = %.0f K, M = %.2f mag)",
                    targetTic, targetTeff, targetMag);
            XYSeries target = new XYSeries(targetLabel, false, true);
            target.add(targetTeff, targetMag);
            collection.addSeries(target);
        }

        // Domain: Temperatur (invertiert), Range: Magnitude (invertiert)
        NumberAxis xAxis = new NumberAxis("Effective Temperature Teff (K)");
        // Both axes are inverted, so hot stars appear on the left and bright (numerically smaller)
        // magnitudes at the top, the usual HRD layout. Turning off autoRangeIncludesZero keeps the
        // auto range from stretching out to 0.
        xAxis.setInverted(true);
        xAxis.setAutoRangeIncludesZero(false);
        xAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 11));
        xAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 10));

        NumberAxis yAxis = new NumberAxis("Absolute Magnitude M (mag)");
        yAxis.setInverted(true);
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 11));
        yAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 10));

        // With no points, auto-ranging has nothing to fit, so a fixed range is set. With only the
        // target, a window of ±5000 K and ±5 mag is centred on it; for example, Teff 5800 gives
        // 1000..10800 K because the lower bound is clamped to 1000.
        if (nRef == 0 && !hasTarget) {
            xAxis.setRange(2500, 25000);
            yAxis.setRange(-6, 16);
        } else if (nRef == 0 && hasTarget) {
            xAxis.setRange(Math.max(1000, targetTeff - 5000), targetTeff + 5000);
            yAxis.setRange(targetMag - 5.0, targetMag + 5.0);
        } else {
            // When references exist, the target is in the same collection, so the auto range with
            // 6% margins on each side covers it too.
            xAxis.setAutoRange(true);
            xAxis.setUpperMargin(0.06);
            xAxis.setLowerMargin(0.06);
            yAxis.setAutoRange(true);
            yAxis.setUpperMargin(0.06);
            yAxis.setLowerMargin(0.06);
        }

        // The renderer is null here and is set further down, after all series styling.
        XYPlot plot = new XYPlot(collection, xAxis, yAxis, null);
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(225, 225, 225));
        plot.setRangeGridlinePaint(new Color(225, 225, 225));
        // FORWARD draws series in index order, so the target at index 7 is painted last, above the
        // reference dots.
        plot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);

        // Lines off and shapes on give a pure scatter plot.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        // Without this, the per-series outline paints and strokes set below are not used.
        renderer.setUseOutlinePaint(true);
        Color[] starColors = { COLOR_HRD_O, COLOR_HRD_B, COLOR_HRD_A, COLOR_HRD_F, COLOR_HRD_G, COLOR_HRD_K, COLOR_HRD_M };
        // A circle 3.5 pixels wide, centred on the data point.
        Ellipse2D.Double pointShape = new Ellipse2D.Double(-1.75, -1.75, 3.5, 3.5);
        for (int i = 0; i < starColors.length; i++) {
            renderer.setSeriesPaint(i, starColors[i]);
            renderer.setSeriesShape(i, pointShape);
            renderer.setSeriesLinesVisible(i, false);
            renderer.setSeriesShapesVisible(i, true);
            // A-Sterne: dezente graue Kontur für Abhebung vom weißen Grund
            if (i == 2) { // A-Serie
                renderer.setSeriesOutlinePaint(i, COLOR_HRD_A_OUTLINE);
                renderer.setSeriesOutlineStroke(i, new BasicStroke(0.8f));
            } else {
                renderer.setSeriesOutlinePaint(i, starColors[i].darker());
                renderer.setSeriesOutlineStroke(i, new BasicStroke(0.4f));
            }
        }
        if (hasTarget) {
            // Kreuz-Symbol (Plus) mit durchgehenden Linien, Linienstärke 3.5 Pixel
            int targetIdx = 7; // Nach den 7 Spektralklassen (O, B, A, F, G, K, M)
            renderer.setSeriesPaint(targetIdx, COLOR_HRD_TARGET);
            renderer.setSeriesShape(targetIdx, createCrossShape(7.0, 3.5));
            renderer.setSeriesOutlinePaint(targetIdx, Color.BLACK);
            renderer.setSeriesOutlineStroke(targetIdx, new BasicStroke(1.5f));
            renderer.setSeriesLinesVisible(targetIdx, false);
            renderer.setSeriesShapesVisible(targetIdx, true);

            // The label's y value is 0.7 mag smaller than the target's. On the inverted axis that
            // places it above the cross, and BOTTOM_CENTER anchors the bottom edge of the text
            // there, so the text does not cover the marker.
            XYTextAnnotation targetAnnot = new XYTextAnnotation(
                    String.format(Locale.US, "+ TIC %d (%.0f K, %.2f mag)",
                            targetTic, targetTeff, targetMag),
                    targetTeff,
                    targetMag - 0.7);
            targetAnnot.setFont(new Font("SansSerif", Font.BOLD, 10));
            targetAnnot.setPaint(new Color(180, 0, 0));
            targetAnnot.setTextAnchor(TextAnchor.BOTTOM_CENTER);
            // An alpha of 220 out of 255 leaves dots under the label faintly visible.
            targetAnnot.setBackgroundPaint(new Color(255, 255, 255, 220));
            targetAnnot.setOutlinePaint(Color.BLACK);
            targetAnnot.setOutlineStroke(new BasicStroke(0.8f));
            targetAnnot.setOutlineVisible(true);
            plot.addAnnotation(targetAnnot);
        }
        plot.setRenderer(renderer);

        // Locale.US with %,d groups thousands with a comma; for example, 12345 gives "12,345
        // Reference Stars".
        String title = nRef > 0
                ? String.format(Locale.US, "Hertzsprung-Russell Diagram (HRD) - %,d Reference Stars", nRef)
                : "Hertzsprung-Russell Diagram (HRD)";

        JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        chart.setBackgroundPaint(Color.WHITE);
        LegendTitle legend = chart.getLegend();
        // Guarded so a chart without a legend is left unchanged.
        if (legend != null) {
            legend.setPosition(RectangleEdge.BOTTOM);
            legend.setItemFont(new Font("SansSerif", Font.PLAIN, 9));
        }
        return chart;
    }
}
