/*
 * Builds three kinds of JFreeChart charts from pulsation-analysis results: a cosine "river" plot
 * with transits placed by their pulsation phase, a per-transit local-depth plot with a mean line,
 * and a three-panel stack of raw flux, harmonic model and pre-whitened residuals around each
 * transit. Each public method turns its inputs into XYSeries, sets up axes and renderers, and
 * wraps the plot in a white-background chart. The three-panel chart depends on a fixed series
 * order: one series per drawn transit, then one binned-average series. `createBinnedAverageSeries`
 * produces that last series, and `styleResidualSubplot` colours the series by the same indices.
 * The only shared state is the constant colour palette.
 */
package de.elrovan.platte.charts;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.pulsation.LattePulsationMode;
import de.elrovan.platte.pulsation.LattePulsationResult;
import de.elrovan.platte.pulsation.LatteTransitPulsationInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Factory for pulsation-analysis charts: the phase river plot, the local depth
 * consistency plot and the phase-folded raw / model / residual panels.
 */
public final class LattePulsationChartFactory {

    /**
     * Private so the class is used only through its static factory methods.
     */
    private LattePulsationChartFactory() {
        // Utility class
    }

    /**
     * Eight colours for the per-transit scatter series, picked by series index modulo the array
     * length, so the ninth transit reuses the first colour.
     */
    private static final Color[] PHASE_TRANSIT_COLORS = {
            new Color(30, 110, 220), new Color(220, 60, 40), new Color(40, 160, 70),
            new Color(160, 50, 200), new Color(230, 130, 20), new Color(0, 160, 180),
            new Color(180, 100, 50), new Color(100, 100, 100)
    };

    public static JFreeChart createPulsationPhaseRiverChart(LattePulsationResult result) {
        // Passes no epoch label and takes the phase infos from the result. A null result gives
        // null infos, and the other overload then falls back to a 1000 ppm amplitude.
        return createPulsationPhaseRiverChart(result, null,
                result != null ? result.getTransitPhaseInfos() : null);
    }

    public static JFreeChart createPulsationPhaseRiverChart(LattePulsationResult result, String epochLabel, List<LatteTransitPulsationInfo> infos) {
        // The JFreeChart flags (autoSort false, duplicates allowed) keep points in insertion
        // order, so the curve's line follows the 0→1 phase loop and transits at equal phase are
        // all kept.
        XYSeries curveSeries = new XYSeries("Pulsation Wave", false, true);
        XYSeries transitSeries = new XYSeries("Transits", false, true);

        // Without a result, the 1000 ppm default still gives the wave and the labels a scale.
        double amp = (result != null) ? result.getDominantAmplitudePpm() : 1000.0;

        // Draw oscillation curve phi = 0.0 to 1.0
        int points = 100;
        // Makes 101 samples (i = 0..100) so both phi = 0 and phi = 1 are included; e.g. i = 25
        // gives phi 0.25 and value amp·cos(π/2) ≈ 0.
        for (int i = 0; i <= points; i++) {
            double phi = (double) i / points;
            double val = amp * Math.cos(2.0 * Math.PI * phi);
            curveSeries.add(phi, val);
        }

        // Transits folded positions
        if (infos != null) {
            for (LatteTransitPulsationInfo info : infos) {
                if (info != null) {
                    double phi = info.getPulsationPhase();
                    // Each transit is projected onto the same cosine, so its marker sits exactly
                    // on the curve at its phase rather than at a measured flux.
                    double val = amp * Math.cos(2.0 * Math.PI * phi);
                    transitSeries.add(phi, val);
                }
            }
        }

        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(curveSeries);
        dataset.addSeries(transitSeries);

        NumberAxis xAxis = new NumberAxis("Pulsation Phase (\u03c6)");
        // A small margin beyond [0, 1] keeps markers at phase 0 or 1 from being clipped at the
        // plot edge.
        xAxis.setRange(-0.02, 1.02);
        xAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
        xAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 9));

        NumberAxis yAxis = new NumberAxis("Rel. Flux (\u0394 ppm)");
        // Zero stays on the axis, and the 8% margins leave room for the labels that are pushed
        // past the curve's peaks.
        yAxis.setAutoRangeIncludesZero(true);
        yAxis.setLowerMargin(0.08);
        yAxis.setUpperMargin(0.08);
        yAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
        yAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 9));

        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, null);
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(220, 220, 220));
        plot.setRangeGridlinePaint(new Color(220, 220, 220));

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        // Curve is lines-only
        renderer.setSeriesLinesVisible(0, true);
        renderer.setSeriesShapesVisible(0, false);
        renderer.setSeriesPaint(0, new Color(59, 130, 246));
        renderer.setSeriesStroke(0, new BasicStroke(1.8f));

        // Transits are shape-only
        renderer.setSeriesLinesVisible(1, false);
        renderer.setSeriesShapesVisible(1, true);
        renderer.setSeriesPaint(1, new Color(220, 38, 38));
        renderer.setSeriesShape(1, new Ellipse2D.Double(-4.0, -4.0, 8.0, 8.0));

        plot.setRenderer(renderer);

        // Add text annotations
        if (infos != null) {
            for (LatteTransitPulsationInfo info : infos) {
                if (info != null) {
                    double phi = info.getPulsationPhase();
                    double val = amp * Math.cos(2.0 * Math.PI * phi);
                    // Labels move toward zero by 16% of the amplitude. With amp 1000 and phi 0,
                    // the point is at 1000 and its label at 840, anchored TOP_CENTER so it hangs
                    // below. At phi 0.5 the point is at −1000 and the label at −840, anchored
                    // BOTTOM_CENTER so it sits above.
                    double offset = (val >= 0) ? -amp * 0.16 : amp * 0.16;
                    XYTextAnnotation annotation = new XYTextAnnotation(String.format(Locale.US, "#%d", info.getTransitIndex()), phi, val + offset);
                    annotation.setFont(new Font("SansSerif", Font.BOLD, 9));
                    annotation.setPaint(new Color(185, 28, 28));
                    annotation.setTextAnchor(val >= 0 ? TextAnchor.TOP_CENTER : TextAnchor.BOTTOM_CENTER);
                    plot.addAnnotation(annotation);
                }
            }
        }

        // A null, empty or whitespace-only epoch label falls back to the generic title.
        String title = (epochLabel != null && !epochLabel.trim().isEmpty())
                ? "River Plot (\u03c6) - " + epochLabel
                : "River Plot: Transit Alignment across Pulsation Phase (\u03c6)";

        JFreeChart chart = new JFreeChart(
                title,
                JFreeChart.DEFAULT_TITLE_FONT,
                plot,
                true
        );
        chart.setBackgroundPaint(Color.WHITE);
        LegendTitle legend = chart.getLegend();
        // The legend is null-checked before styling, even though the chart was built with legend
        // enabled.
        if (legend != null) {
            legend.setPosition(RectangleEdge.BOTTOM);
            legend.setItemFont(new Font("SansSerif", Font.PLAIN, 8));
        }
        return chart;
    }

    public static JFreeChart createPulsationDepthConsistencyChart(List<LatteTransitPulsationInfo> list) {
        // Delegates with no epoch label, so the generic title is used.
        return createPulsationDepthConsistencyChart(list, null);
    }

    public static JFreeChart createPulsationDepthConsistencyChart(List<LatteTransitPulsationInfo> list, String epochLabel) {
        // Points keep list order, so the connecting line follows the input order, not increasing
        // transit index.
        XYSeries localSeries = new XYSeries("Local Depth", false, true);

        double sum = 0.0;
        int count = 0;
        // These sentinels are only replaced when at least one non-null info exists; the later
        // range code checks count and min <= max before using them.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;

        if (list != null) {
            for (LatteTransitPulsationInfo info : list) {
                if (info != null) {
                    double depth = info.getLocalDepthPpm();
                    localSeries.add((double) info.getTransitIndex(), depth);
                    sum += depth;
                    count++;
                    if (depth < min) min = depth;
                    if (depth > max) max = depth;
                }
            }
        }
        // An empty or all-null list gives mean 0, and no mean marker is drawn in that case.
        double mean = count > 0 ? sum / count : 0.0;

        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(localSeries);

        NumberAxis xAxis = new NumberAxis("Transit Event #");
        xAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        xAxis.setAutoRangeIncludesZero(false);
        // The domain is fitted to the smallest and largest transit index with a half-unit margin;
        // e.g. indices 3..7 give an axis from 2.5 to 7.5. If every entry is null, minIdx stays
        // above maxIdx and the axis auto-ranges.
        if (list != null && !list.isEmpty()) {
            int minIdx = Integer.MAX_VALUE;
            int maxIdx = Integer.MIN_VALUE;
            for (LatteTransitPulsationInfo info : list) {
                if (info != null) {
                    minIdx = Math.min(minIdx, info.getTransitIndex());
                    maxIdx = Math.max(maxIdx, info.getTransitIndex());
                }
            }
            if (minIdx <= maxIdx) {
                xAxis.setRange(minIdx - 0.5, maxIdx + 0.5);
            }
        } else if (count > 0) {
            xAxis.setRange(0.5, count + 0.5);
        }
        xAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
        xAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 9));

        NumberAxis yAxis = new NumberAxis("Depth (ppm)");
        yAxis.setAutoRangeIncludesZero(false);
        if (count > 0 && min <= max) {
            // Padding is 30% of the larger of the data spread and 20% of the mean, with a 100 ppm
            // floor. For depths 900..1100 with mean 1000: max(200, 200)·0.3 = 60, raised to 100,
            // so the axis runs 800..1200. The lower bound is clamped at 0.
            double padding = Math.max(Math.max(max - min, mean * 0.2) * 0.3, 100.0);
            double rangeMin = Math.max(0.0, min - padding);
            double rangeMax = max + padding;
            yAxis.setRange(rangeMin, rangeMax);
        }
        yAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
        yAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 9));

        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, null);
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(220, 220, 220));
        plot.setRangeGridlinePaint(new Color(220, 220, 220));

        // Both lines and shapes are drawn, so each transit shows as a dot joined to its neighbour
        // in list order.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);
        renderer.setSeriesPaint(0, new Color(16, 185, 129)); // Single teal series
        renderer.setSeriesStroke(0, new BasicStroke(1.5f));
        renderer.setSeriesShape(0, new Ellipse2D.Double(-3.5, -3.5, 7.0, 7.0));

        plot.setRenderer(renderer);

        // Mean depth line
        if (count > 0) {
            // A dashed horizontal line at the mean depth, labelled with the mean rounded to whole
            // ppm.
            ValueMarker consensusMarker = new ValueMarker(mean);
            consensusMarker.setPaint(new Color(100, 116, 139));
            consensusMarker.setStroke(new BasicStroke(1.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[]{4.0f, 3.0f}, 0.0f));
            consensusMarker.setLabel(String.format(Locale.US, "Mean: %.0f ppm", mean));
            consensusMarker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
            consensusMarker.setLabelTextAnchor(TextAnchor.BOTTOM_RIGHT);
            consensusMarker.setLabelFont(new Font("SansSerif", Font.PLAIN, 8));
            consensusMarker.setLabelPaint(new Color(71, 85, 105));
            plot.addRangeMarker(consensusMarker);
        }

        String title = (epochLabel != null && !epochLabel.trim().isEmpty())
                ? "Depth Consistency - " + epochLabel
                : "Local Depth Consistency across Epochs";

        JFreeChart chart = new JFreeChart(
                title,
                JFreeChart.DEFAULT_TITLE_FONT,
                plot,
                true
        );
        chart.setBackgroundPaint(Color.WHITE);
        LegendTitle legend = chart.getLegend();
        if (legend != null) {
            legend.setPosition(RectangleEdge.BOTTOM);
            legend.setItemFont(new Font("SansSerif", Font.PLAIN, 8));
        }
        return chart;
    }

    public static JFreeChart createPulsation3PanelResidualChart(LatteLightcurveData originalLc, LattePulsationResult result, List<LatteTransitEvent> events) {
        // Three hours is the fallback when no event has a positive duration. Non-positive
        // durations are left out of the mean.
        double meanTransitDuration = 3.0;
        if (events != null && !events.isEmpty()) {
            double sumDur = 0.0;
            int countDur = 0;
            for (LatteTransitEvent e : events) {
                if (e != null && e.getDurationHours() > 0.0) {
                    sumDur += e.getDurationHours();
                    countDur++;
                }
            }
            if (countDur > 0) {
                meanTransitDuration = sumDur / countDur;
            }
        }
        // The half-width of the view is 2.5 mean durations, but at least 8 h. A 3 h mean gives
        // max(8, 7.5) = 8 h (≈0.333 d); a 4 h mean gives 10 h.
        double zoomMarginHrs = Math.max(8.0, meanTransitDuration * 2.5);
        double zoomMarginDays = zoomMarginHrs / 24.0;

        // Null events are dropped first, so the loop index, the series index and the palette
        // colour all match for every drawn transit.
        List<LatteTransitEvent> toDraw = new ArrayList<>();
        if (events != null) {
            for (LatteTransitEvent e : events) {
                if (e != null) toDraw.add(e);
            }
        }

        // 1. Raw dataset collection
        XYSeriesCollection rawCollection = new XYSeriesCollection();
        List<Double> rawX = new ArrayList<>();
        List<Double> rawY = new ArrayList<>();
        double rawMinY = Double.MAX_VALUE, rawMaxY = -Double.MAX_VALUE;

        // 2. Model dataset collection
        XYSeriesCollection modelCollection = new XYSeriesCollection();
        XYSeries resampledModelSeries = new XYSeries("Harmonic Model", false, true);

        // 3. Residual dataset collection
        XYSeriesCollection residualCollection = new XYSeriesCollection();
        List<Double> residX = new ArrayList<>();
        List<Double> residY = new ArrayList<>();
        double residMinY = Double.MAX_VALUE, residMaxY = -Double.MAX_VALUE;

        LatteLightcurveData residualData = (result != null) ? result.getPreWhitenedData() : null;
        // With no result, the model has no modes and the residual panel gets only empty series.
        List<LattePulsationMode> modes = (result != null) ? result.getModes() : java.util.List.of();

        for (int i = 0; i < toDraw.size(); i++) {
            LatteTransitEvent event = toDraw.get(i);
            // Each transit gets its own series in both the raw and residual collections, with the
            // same name in each.
            double centralTime = event.getTransitTime();

            String seriesName = String.format(Locale.US, "#%d (t0=%.2f)", i + 1, centralTime);

            XYSeries rawSeries = new XYSeries(seriesName, false, true);
            XYSeries residSeries = new XYSeries(seriesName, false, true);

            // Extract phase-folded points for both the raw light curve and the pre-whitened residuals
            if (originalLc != null) {
                double[] t = originalLc.getTime();
                double[] f = originalLc.getFlux();
                int n = originalLc.getDataPointCount();
                for (int k = 0; k < n; k++) {
                    double timeVal = t[k];
                    // The window test is in days, inclusive at both ends, so a point can fall
                    // inside the windows of two close transits and be plotted for each of them.
                    if (Math.abs(timeVal - centralTime) <= zoomMarginDays) {
                        double fluxVal = f[k];
                        // NaN fluxes are skipped, so they affect neither the min/max range nor the
                        // binned average.
                        if (!Double.isNaN(fluxVal)) {
                            // Time is shifted to this transit's centre and converted to hours,
                            // which overlays all transits on one shared axis.
                            double xHours = (timeVal - centralTime) * 24.0;
                            rawSeries.add(xHours, fluxVal);
                            // The pooled lists collect points from every transit and feed the
                            // single binned-average series.
                            rawX.add(xHours);
                            rawY.add(fluxVal);
                            if (fluxVal < rawMinY) rawMinY = fluxVal;
                            if (fluxVal > rawMaxY) rawMaxY = fluxVal;
                        }
                    }
                }
            }

            if (residualData != null) {
                double[] tRes = residualData.getTime();
                double[] fRes = residualData.getFlux();
                int nRes = residualData.getDataPointCount();
                for (int k = 0; k < nRes; k++) {
                    double timeVal = tRes[k];
                    if (Math.abs(timeVal - centralTime) <= zoomMarginDays) {
                        double resFluxVal = fRes[k];
                        if (!Double.isNaN(resFluxVal)) {
                            double xHours = (timeVal - centralTime) * 24.0;
                            residSeries.add(xHours, resFluxVal);
                            residX.add(xHours);
                            residY.add(resFluxVal);
                            if (resFluxVal < residMinY) residMinY = resFluxVal;
                            if (resFluxVal > residMaxY) residMaxY = resFluxVal;
                        }
                    }
                }
            }

            // The series is added even when empty, so series index i stays tied to transit i and
            // its palette colour.
            rawCollection.addSeries(rawSeries);
            residualCollection.addSeries(residSeries);
        }

        int binCount = 40;
        // Adding the binned series after the loop puts it at index toDraw.size(), which is the
        // index `styleResidualSubplot` styles as the black binned line.
        rawCollection.addSeries(createBinnedAverageSeries("Raw Binned", rawX, rawY, zoomMarginHrs, binCount));
        residualCollection.addSeries(createBinnedAverageSeries("Resid. Binned", residX, residY, zoomMarginHrs, binCount));

        // Sample harmonic model curves at view resolution
        int modelSamples = 120;
        // The model is evaluated around the first drawn transit only. With no transits it is
        // centred on time 0.
        double firstTransitTime = !toDraw.isEmpty() ? toDraw.getFirst().getTransitTime() : 0.0;
        for (int j = 0; j <= modelSamples; j++) {
            // Makes 121 evenly spaced samples across the window; with an 8 h margin, j = 0 gives
            // −8 h, j = 60 gives 0 and j = 120 gives +8 h.
            double xHours = -zoomMarginHrs + (2.0 * zoomMarginHrs) * j / modelSamples;
            // Hours are converted back to absolute days because the modes are evaluated at
            // absolute times.
            double absD = firstTransitTime + (xHours / 24.0);
            double sumCyclic = 0.0;
            if (modes != null) {
                for (LattePulsationMode m : modes) {
                    if (m != null) {
                        sumCyclic += m.evaluate(absD);
                    }
                }
            }
            // The mode contributions are added to a baseline of 1.0.
            resampledModelSeries.add(xHours, 1.0 + sumCyclic);
        }
        modelCollection.addSeries(resampledModelSeries);

        // --- RAW Subplot ---
        XYPlot rawPlot = new XYPlot();
        rawPlot.setDataset(rawCollection);
        styleResidualSubplot(rawPlot, toDraw.size(), new Color(30, 80, 180));
        NumberAxis rawYAxis = new NumberAxis("Raw Flux");
        rawYAxis.setAutoRangeIncludesZero(false);
        rawYAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 9));
        rawYAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        // The min <= max check holds only once at least one point was seen; otherwise the axis
        // keeps its auto range.
        if (rawMinY <= rawMaxY && !rawY.isEmpty()) {
            double rangeY = rawMaxY - rawMinY;
            // Pads the range by 12%, e.g. a span of 0.01 gives 0.0012 on each side. A flat series
            // (span 0) gets a fixed 0.005 so the range is not degenerate.
            double paddingY = (rangeY > 0.0) ? rangeY * 0.12 : 0.005;
            rawYAxis.setRange(new Range(rawMinY - paddingY, rawMaxY + paddingY));
        }
        rawPlot.setRangeAxis(rawYAxis);
        // Draws a dashed vertical line at x = 0 hours, i.e. at mid-transit.
        addZeroMarkerToResidualSubplot(rawPlot);

        // --- MODEL Subplot ---
        XYPlot modelPlot = new XYPlot();
        modelPlot.setDataset(modelCollection);
        modelPlot.setBackgroundPaint(Color.WHITE);
        modelPlot.setDomainGridlinePaint(new Color(220, 220, 220));
        modelPlot.setRangeGridlinePaint(new Color(220, 220, 220));
        // The model panel draws lines only and relies on auto-ranging, since no explicit y range
        // is set.
        XYLineAndShapeRenderer modelRenderer = new XYLineAndShapeRenderer(true, false);
        modelRenderer.setSeriesPaint(0, new Color(217, 119, 6));
        modelRenderer.setSeriesStroke(0, new BasicStroke(1.6f));
        modelPlot.setRenderer(modelRenderer);
        NumberAxis modelYAxis = new NumberAxis("Pulsation Model");
        modelYAxis.setAutoRangeIncludesZero(false);
        modelYAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 9));
        modelYAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        modelPlot.setRangeAxis(modelYAxis);
        addZeroMarkerToResidualSubplot(modelPlot);

        // --- RESIDUALS Subplot ---
        XYPlot residualPlot = new XYPlot();
        residualPlot.setDataset(residualCollection);
        styleResidualSubplot(residualPlot, toDraw.size(), new Color(16, 185, 129));
        NumberAxis residYAxis = new NumberAxis("Cleaned Residuals");
        residYAxis.setAutoRangeIncludesZero(false);
        residYAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 9));
        residYAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        if (residMinY <= residMaxY && !residY.isEmpty()) {
            double rangeY = residMaxY - residMinY;
            double paddingY = (rangeY > 0.0) ? rangeY * 0.12 : 0.005;
            residYAxis.setRange(new Range(residMinY - paddingY, residMaxY + paddingY));
        }
        residualPlot.setRangeAxis(residYAxis);
        addZeroMarkerToResidualSubplot(residualPlot);

        // This single axis, fixed to ±zoomMarginHrs, becomes the shared x axis of all three
        // subplots; the subplots were created without their own domain axis.
        NumberAxis xAxis = new NumberAxis("Time from Mid-Transit (hours)");
        xAxis.setRange(new Range(-zoomMarginHrs, zoomMarginHrs));
        xAxis.setAutoRangeIncludesZero(false);
        xAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
        xAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 9));

        CombinedDomainXYPlot combinedPlot = new CombinedDomainXYPlot(xAxis);
        combinedPlot.setGap(8.0);
        // The weights 3:2:3 give the raw and residual panels 3/8 of the height each and the model
        // panel 2/8.
        combinedPlot.add(rawPlot, 3);
        combinedPlot.add(modelPlot, 2);
        combinedPlot.add(residualPlot, 3);
        combinedPlot.setOrientation(PlotOrientation.VERTICAL);

        String title = "Phase-Folded Pre-Whitening & Residuals (Raw -> Model -> Residuals)";

        // The legend is off, so the per-transit series names appear nowhere on the chart.
        JFreeChart chart = new JFreeChart(
                title,
                JFreeChart.DEFAULT_TITLE_FONT,
                combinedPlot,
                false
        );
        chart.setBackgroundPaint(Color.WHITE);
        return chart;
    }

    private static XYSeries createBinnedAverageSeries(String seriesName, List<Double> x, List<Double> y, double rangeHrs, int numBins) {
        XYSeries binSeries = new XYSeries(seriesName, false, true);
        // Null or empty input, or a non-positive bin count, returns an empty but named series, so
        // the caller's series index still lines up.
        if (x == null || x.isEmpty() || numBins <= 0) {
            return binSeries;
        }
        // The window [−rangeHrs, +rangeHrs] is split into equal bins; e.g. 8 h and 40 bins gives
        // 0.4 h per bin.
        double binWidth = (2.0 * rangeHrs) / numBins;
        double[] binSumsX = new double[numBins];
        double[] binSumsY = new double[numBins];
        int[] binCounts = new int[numBins];

        for (int i = 0; i < x.size(); i++) {
            double xVal = x.get(i);
            // The y list is read by the same index as x, so both lists must be the same length.
            double yVal = y.get(i);
            // The index is the offset from the left edge divided by the bin width, truncated. With
            // 8 h and 0.4 h bins, x = −7.9 gives 0 and x = 0.0 gives 20. A point exactly at
            // +rangeHrs gives index numBins and is skipped by the bounds check.
            int binIdx = (int) ((xVal - (-rangeHrs)) / binWidth);
            if (binIdx >= 0 && binIdx < numBins) {
                binSumsX[binIdx] += xVal;
                binSumsY[binIdx] += yVal;
                binCounts[binIdx]++;
            }
        }

        for (int b = 0; b < numBins; b++) {
            if (binCounts[b] > 0) {
                // Each bin is drawn at the mean x and mean y of its own points, not at the bin
                // centre. Empty bins add nothing, so the line joins straight across gaps.
                binSeries.add(binSumsX[b] / binCounts[b], binSumsY[b] / binCounts[b]);
            }
        }
        return binSeries;
    }

    private static void styleResidualSubplot(XYPlot plot, int numEpochs, Color binnedColor) {
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(220, 220, 220));
        plot.setRangeGridlinePaint(new Color(220, 220, 220));
        // FORWARD order draws series by increasing index, so the binned series (highest index) is
        // drawn over the transit scatter.
        plot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

        // The transit series get small dots without lines, coloured from the palette by index.
        for (int i = 0; i < numEpochs; i++) {
            Color c = PHASE_TRANSIT_COLORS[i % PHASE_TRANSIT_COLORS.length];
            renderer.setSeriesPaint(i, c);
            renderer.setSeriesShape(i, new Ellipse2D.Double(-1.8, -1.8, 3.6, 3.6));
            renderer.setSeriesLinesVisible(i, false);
            renderer.setSeriesShapesVisible(i, true);
        }

        // Binned average
        int binIdx = numEpochs;
        renderer.setSeriesPaint(binIdx, new Color(20, 25, 35));
        renderer.setSeriesStroke(binIdx, new BasicStroke(1.8f));
        renderer.setSeriesShape(binIdx, new Ellipse2D.Double(-2.2, -2.2, 4.4, 4.4));
        renderer.setSeriesLinesVisible(binIdx, true);
        renderer.setSeriesShapesVisible(binIdx, true);

        plot.setRenderer(renderer);
    }

    private static void addZeroMarkerToResidualSubplot(XYPlot plot) {
        // The marker is added to the domain axis, so at 0.0 it shows as a vertical dashed line at
        // mid-transit rather than a horizontal zero-flux line.
        ValueMarker zeroMarker = new ValueMarker(0.0);
        zeroMarker.setPaint(new Color(220, 50, 50, 180));
        zeroMarker.setStroke(new BasicStroke(1.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[]{4.0f, 3.0f}, 0.0f));
        plot.addDomainMarker(zeroMarker);
    }
}
