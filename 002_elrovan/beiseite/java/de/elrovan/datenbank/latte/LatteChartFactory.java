package de.elrovan.datenbank.latte;

import de.elrovan.datenbank.latte.dto.LatteLightcurveData;
import de.elrovan.datenbank.latte.dto.LatteNearbyTarget;
import de.elrovan.datenbank.latte.dto.LattePotentialPlanet;
import de.elrovan.datenbank.latte.dto.LatteTransitEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTitleAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.HorizontalAlignment;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.chart.ui.VerticalAlignment;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * JFreeChart factory for LATTE lightcurve visualization.
 */
public final class LatteChartFactory {

    /**
     * This is a static-only factory and is never instantiated.
     */
    private LatteChartFactory() {}

    // ── Lightcurve Chart Panel ────────────────────────────────────────

    /**
     * Create a ChartPanel showing the lightcurve with mouse-wheel zoom.
     *
     * @param data      parsed lightcurve data
     * @param title     chart title
     * @param xAxisLabel x-axis label
     * @param yAxisLabel y-axis label
     * @return configured ChartPanel
     */
    public static ChartPanel createChartPanel(LatteLightcurveData data,
                                               String title,
                                               String xAxisLabel,
                                               String yAxisLabel) {
        JFreeChart chart = createChart(data, title, xAxisLabel, yAxisLabel);

        ChartPanel panel = new ChartPanel(chart);
        // Zoom results on both axes pass through the bounds clamp that createChart installs for
        // non-empty data.
        panel.setMouseWheelEnabled(true);

        // Mouse wheel: zoom both axes around the cursor position
        panel.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // A negative rotation zooms in and anything else zooms out, including a rotation
                // of 0. Both zooms are anchored at the cursor pixel. On non-empty data, the axis
                // listeners then clamp the result to the data bounds.
                if (e.getWheelRotation() < 0) {
                    panel.zoomInBoth(e.getX(), e.getY());
                } else {
                    panel.zoomOutBoth(e.getX(), e.getY());
                }
            }
        });

        return panel;
    }

    /**
     * Create a JFreeChart from lightcurve data (without binned overlay).
     *
     * @param data       lightcurve data (may be null for empty chart)
     * @param title      chart title
     * @param xAxisLabel x-axis label
     * @param yAxisLabel y-axis label
     * @return configured JFreeChart
     */
    public static JFreeChart createChart(LatteLightcurveData data,
                                          String title,
                                          String xAxisLabel,
                                          String yAxisLabel) {
        // binCount 5 has no effect here, because binned is false.
        return createChart(data, title, xAxisLabel, yAxisLabel, false, 5);
    }

    /**
     * Create a JFreeChart from lightcurve data.
     *
     * @param data       lightcurve data (may be null for empty chart)
     * @param title      chart title
     * @param xAxisLabel x-axis label
     * @param yAxisLabel y-axis label
     * @param binned     whether to overlay a binned series
     * @param binCount   bin size passed to the binning routine (must be &gt; 1 for binning)
     * @return configured JFreeChart
     */
    public static JFreeChart createChart(LatteLightcurveData data,
                                          String title,
                                          String xAxisLabel,
                                          String yAxisLabel,
                                          boolean binned,
                                          int binCount) {
        // XYSeries: autosort=false (data is time-ordered), allowDuplicateXValues=true
        XYSeries series = new XYSeries("Flux", false, true);

        // getDataPointCount() sets the loop length, so the time and flux arrays must each hold at
        // least that many entries.
        if (data != null) {
            double[] times = data.getTime();
            double[] fluxes = data.getFlux();
            int n = data.getDataPointCount();
            for (int i = 0; i < n; i++) {
                series.add(times[i], fluxes[i]);
            }
        }

        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series);
        boolean hasBinnedSeries = false;

        // Binning needs binCount > 1 and at least one point. Row 0 of the result is read as times
        // and row 1 as fluxes, and the flux row must be at least as long as the time row.
        if (binned && data != null && data.getDataPointCount() > 0 && binCount > 1) {
            double[][] binnedData = LatteLightcurveService.binLightcurve(data.getTime(), data.getFlux(), binCount);
            double[] binnedTime = binnedData[0];
            double[] binnedFlux = binnedData[1];

            // If binning yields no points, hasBinnedSeries stays false and the chart uses
            // single-series styling.
            if (binnedTime.length > 0) {
                XYSeries binnedSeries = new XYSeries("Binned", false, true);
                for (int i = 0; i < binnedTime.length; i++) {
                    binnedSeries.add(binnedTime[i], binnedFlux[i]);
                }
                dataset.addSeries(binnedSeries);
                hasBinnedSeries = true;
            }
        }

        JFreeChart chart = ChartFactory.createScatterPlot(
                title, xAxisLabel, yAxisLabel,
                dataset,
                PlotOrientation.VERTICAL,
                false,  // no legend
                true,   // tooltips
                false   // no URLs
        );

        XYPlot plot = chart.getXYPlot();
        plot.setBackgroundPaint(java.awt.Color.WHITE);
        plot.setDomainGridlinePaint(new java.awt.Color(220, 220, 220));
        plot.setRangeGridlinePaint(new java.awt.Color(220, 220, 220));
        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);
        // FORWARD draws series 0 first, so the binned series (index 1) is painted on top of the
        // raw points.
        plot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);

        // Scatter plot rendering: only shapes, no lines
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        if (hasBinnedSeries) {
            renderer.setSeriesShape(0, new Ellipse2D.Double(-0.9, -0.9, 1.8, 1.8));
            // Raw points are small and partly transparent (alpha 160), so the dark binned points
            // stay readable over dense data.
            renderer.setSeriesPaint(0, new Color(160, 185, 220, 160));

            renderer.setSeriesShape(1, new Ellipse2D.Double(-2.2, -2.2, 4.4, 4.4));
            renderer.setSeriesPaint(1, new Color(20, 20, 20));
        } else {
            renderer.setSeriesShape(0, new Ellipse2D.Double(-1.5, -1.5, 3.0, 3.0));
            renderer.setSeriesPaint(0, new java.awt.Color(30, 80, 180));
        }
        plot.setRenderer(renderer);

        // Axis formatting
        NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
        // Including zero would squash both time values and flux values near 1.0 into a thin strip.
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setAutoRangeIncludesZero(false);
        rangeAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));

        // Momentum dump markers (orange vertical lines)
        if (data != null && data.hasMomentumDumps()) {
            addMomentumDumpMarkers(plot, data);
        }

        // Constrain zooming: prevents panning/scrolling beyond data bounds
        if (data != null && data.getDataPointCount() > 0) {
            applyDataBoundsConstraint(plot, data);
        }

        return chart;
    }

    /**
     * Update the transit markers on the plot (dashed transit-center lines only).
     * Replaces all existing domain markers and adds one labelled line per
     * transit time.
     *
     * Prefer the event-based variant to also show transit-window shading.
     */
    public static void updateTransitMarkers(XYPlot plot, List<Double> transitTimes) {
        if (plot == null)
            return;

        // This clears every domain marker, including the momentum-dump lines that createChart
        // added, and does not restore them.
        plot.clearDomainMarkers();

        if (transitTimes == null || transitTimes.isEmpty())
            return;

        for (int i = 0; i < transitTimes.size(); i++) {
            double t = transitTimes.get(i);
            ValueMarker marker = new ValueMarker(t);
            marker.setPaint(new java.awt.Color(220, 30, 30));
            marker.setStroke(new java.awt.BasicStroke(1.5f,
                    java.awt.BasicStroke.CAP_ROUND,
                    java.awt.BasicStroke.JOIN_ROUND,
                    1.0f,
                    new float[] { 6.0f, 4.0f },
                    0.0f));
            // The label is 1-based in list order. For example, the first time 1330.12345 becomes
            // "#1: 1330.1235".
            marker.setLabel(String.format(java.util.Locale.US, "#%d: %.4f", i + 1, t));
            marker.setLabelAnchor(org.jfree.chart.ui.RectangleAnchor.TOP_LEFT);
            marker.setLabelTextAnchor(org.jfree.chart.ui.TextAnchor.TOP_LEFT);
            marker.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 10));
            marker.setLabelPaint(new java.awt.Color(180, 0, 0));
            plot.addDomainMarker(marker);
        }
    }

    // ── LatteTransitEvent overloads (preferred) ──────────────────────

    /**
     * Update transit event markers (shaded window + transit center line).
     * Replaces all existing domain markers.
     *
     * <p>
     * For each transit event, adds two domain markers:
     * <ol>
     *   <li>An {@link IntervalMarker} (light red filled region) spanning
     *       the full transit window [startTime, endTime]</li>
     *   <li>A dashed {@link ValueMarker} at the transit center with a label</li>
     * </ol>
     *
     * @param plot   the XYPlot
     * @param events list of transit events (start, center, end); may be null or empty
     */
    public static void updateTransitEventMarkers(XYPlot plot,
                                                 List<LatteTransitEvent> events) {
        // This passes null data, so any momentum-dump markers already on the plot are removed and
        // not re-added.
        updateTransitEventMarkers(plot, events, null);
    }

    /**
     * Update transit event markers and restore momentum-dump markers.
     *
     * @param plot the XYPlot
     * @param events transit events; may be null or empty
     * @param data lightcurve data containing momentum dump times; may be null
     */
    public static void updateTransitEventMarkers(XYPlot plot,
                                                 List<LatteTransitEvent> events,
                                                 LatteLightcurveData data) {
        if (plot == null)
            return;

        // Clearing first and then re-adding the momentum dumps puts them into the BACKGROUND
        // layer, beneath the transit windows and lines.
        plot.clearDomainMarkers();

        // Re-add momentum dump markers first (background layer)
        if (data != null && data.hasMomentumDumps()) {
            addMomentumDumpMarkers(plot, data);
        }

        if (events == null || events.isEmpty())
            return;

        for (int i = 0; i < events.size(); i++) {
            LatteTransitEvent ev = events.get(i);

            // ── Shaded transit window (background) ────────────────────
            org.jfree.chart.plot.IntervalMarker interval = new org.jfree.chart.plot.IntervalMarker(
                    ev.getStartTime(), ev.getEndTime());
            interval.setPaint(new java.awt.Color(255, 200, 200, 90)); // light red fill
            interval.setOutlinePaint(new java.awt.Color(220, 60, 60, 150)); // red border
            interval.setOutlineStroke(new java.awt.BasicStroke(1.0f,
                    java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER,
                    1.0f, new float[] { 3.0f, 3.0f }, 0.0f));
            // The window goes in the background layer and the centre line in the foreground, so
            // shading sits behind the data points and the line in front of them.
            plot.addDomainMarker(interval, org.jfree.chart.ui.Layer.BACKGROUND);

            // ── Dashed line at transit center ─────────────────────────
            ValueMarker marker = new ValueMarker(ev.getTransitTime());
            marker.setPaint(new java.awt.Color(220, 30, 30));
            marker.setStroke(new java.awt.BasicStroke(1.5f,
                    java.awt.BasicStroke.CAP_ROUND,
                    java.awt.BasicStroke.JOIN_ROUND,
                    1.0f,
                    new float[] { 6.0f, 4.0f },
                    0.0f));
            // Locale.US fixes the decimal point. For example, event 2 at 1330.12345 with a 2.5 h
            // duration is labelled "#2: 1330.1235 (2.5h)".
            marker.setLabel(String.format(Locale.US, "#%d: %.4f (%.1fh)",
                    i + 1, ev.getTransitTime(), ev.getDurationHours()));
            marker.setLabelAnchor(org.jfree.chart.ui.RectangleAnchor.TOP_LEFT);
            marker.setLabelTextAnchor(org.jfree.chart.ui.TextAnchor.TOP_LEFT);
            marker.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 10));
            marker.setLabelPaint(new java.awt.Color(180, 0, 0));
            plot.addDomainMarker(marker, org.jfree.chart.ui.Layer.FOREGROUND);
        }
    }

    /**
     * Create a cutout chart for a single transit event: shows ONLY data points
     * within ±halfWindow days of the given transit event, with a transit
     * marker at the transit center.
     * Includes background flux panel when available.
     *
     * @param data       full lightcurve data
     * @param transitTime individual transit time
     * @param index      transit index (1-based for display)
     * @param halfWindow half-window in days
     * @return configured JFreeChart
     */
    public static JFreeChart createTransitCutoutChart(LatteLightcurveData data,
            double transitTime,
            int index,
            double halfWindow) {
        // halfWindow must be > 0. With winStart ≥ winEnd, setting the domain range below throws,
        // because JFreeChart requires lower < upper for an axis range.
        double winStart = transitTime - halfWindow;
        double winEnd = transitTime + halfWindow;

        // If background flux is available, build a combined chart (flux + bkg stacked)
        if (data != null && data.hasBackgroundFlux()) {
            return createCombinedTransitCutoutChart(data, transitTime, index, winStart, winEnd);
        }

        // ── Fallback: single series (no background data) ──────────
        XYSeries series = new XYSeries("CutoutFlux", false, true);

        // MAX_VALUE and -MAX_VALUE are sentinels. They stay inverted until a point in the window
        // updates them.
        double yMin = Double.MAX_VALUE;
        double yMax = -Double.MAX_VALUE;
        int ptsInWindow = 0;

        if (data != null) {
            double[] times = data.getTime();
            double[] fluxes = data.getFlux();
            int n = data.getDataPointCount();

            for (int i = 0; i < n; i++) {
                // The window is inclusive at both ends, so points at exactly winStart or winEnd
                // are kept.
                if (times[i] < winStart || times[i] > winEnd)
                    continue;
                series.add(times[i], fluxes[i]);
                if (fluxes[i] < yMin)
                    yMin = fluxes[i];
                if (fluxes[i] > yMax)
                    yMax = fluxes[i];
                ptsInWindow++;
            }
        }

        XYSeriesCollection dataset = new XYSeriesCollection(series);

        JFreeChart chart = ChartFactory.createScatterPlot(
                String.format(Locale.US, "Transit #%d: Center t = %.4f d (BTJD)", index, transitTime),
                "Time (BTJD = BJD - 2457000)",
                "Normalized Flux",
                dataset,
                PlotOrientation.VERTICAL,
                false, true, false);

        XYPlot plot = chart.getXYPlot();
        plot.setBackgroundPaint(java.awt.Color.WHITE);
        plot.setDomainGridlinePaint(new java.awt.Color(220, 220, 220));
        plot.setRangeGridlinePaint(new java.awt.Color(220, 220, 220));

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        renderer.setSeriesShape(0, new Ellipse2D.Double(-2.0, -2.0, 4.0, 4.0));
        renderer.setSeriesPaint(0, new java.awt.Color(30, 80, 180));
        plot.setRenderer(renderer);

        NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
        domainAxis.setAutoRangeIncludesZero(false);
        // The time range is always the window, even when no point falls inside it.
        domainAxis.setRange(new Range(winStart, winEnd));
        domainAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setAutoRangeIncludesZero(false);
        rangeAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));

        // The flux range is fixed only if a point fell in the window; otherwise it stays on
        // auto-range. The padding is 15%, or ±0.005 for a flat window. For example, fluxes
        // 0.995–1.001 give pad 0.0009 → [0.9941, 1.0019].
        if (ptsInWindow > 0 && yMin <= yMax) {
            double yRange = yMax - yMin;
            double pad = yRange > 0 ? yRange * 0.15 : 0.005;
            rangeAxis.setRange(new Range(yMin - pad, yMax + pad));
        }

        addTransitMarker(plot, transitTime);
        return chart;
    }

    /**
     * Creates a combined transit cutout chart with flux and background flux
     * on stacked Y-axes sharing the same X time axis.
     *
     * Uses a CombinedDomainXYPlot with two XYPlot subplots:
     * <ul>
     *   <li>Top: Normalized Flux</li>
     *   <li>Bottom: Background Flux</li>
     * </ul>
     */
    private static JFreeChart createCombinedTransitCutoutChart(LatteLightcurveData data,
            double transitTime,
            int index,
            double winStart,
            double winEnd) {
        // ── Build flux series ──
        XYSeries fluxSeries = new XYSeries("TargetFlux", false, true);
        // The background series is filled in the same pass as the flux series, from the same time
        // indices.
        XYSeries bkgSeries = new XYSeries("BackgroundFlux", false, true);

        double fyMin = Double.MAX_VALUE, fyMax = -Double.MAX_VALUE;
        double byMin = Double.MAX_VALUE, byMax = -Double.MAX_VALUE;
        int ptsInWindow = 0;

        double[] times = data.getTime();
        double[] fluxes = data.getFlux();
        double[] bkgFluxes = data.getBackgroundFlux();
        int n = data.getDataPointCount();

        for (int i = 0; i < n; i++) {
            if (times[i] < winStart || times[i] > winEnd)
                continue;

            fluxSeries.add(times[i], fluxes[i]);
            if (fluxes[i] < fyMin)
                fyMin = fluxes[i];
            if (fluxes[i] > fyMax)
                fyMax = fluxes[i];

            // Background values exist only where bkgFluxes has an index. The background series can
            // therefore be shorter than the flux series, or empty.
            if (bkgFluxes != null && i < bkgFluxes.length) {
                bkgSeries.add(times[i], bkgFluxes[i]);
                if (bkgFluxes[i] < byMin)
                    byMin = bkgFluxes[i];
                if (bkgFluxes[i] > byMax)
                    byMax = bkgFluxes[i];
            }

            ptsInWindow++;
        }

        // ── Build subplot 1: Normalized Flux ──
        XYPlot fluxPlot = new XYPlot();
        fluxPlot.setDataset(new XYSeriesCollection(fluxSeries));

        styleCutoutPlot(fluxPlot, new java.awt.Color(30, 80, 180));

        NumberAxis fluxAxis = new NumberAxis("Norm. Flux");
        fluxAxis.setAutoRangeIncludesZero(false);
        fluxAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
        if (ptsInWindow > 0 && fyMin <= fyMax) {
            double fp = fyMax - fyMin;
            double fpp = fp > 0 ? fp * 0.15 : 0.005;
            fluxAxis.setRange(new Range(fyMin - fpp, fyMax + fpp));
        }
        fluxPlot.setRangeAxis(fluxAxis);

        // Markers belong to one plot, so the transit line is added to each subplot separately.
        addTransitMarker(fluxPlot, transitTime);

        // ── Build subplot 2: Background Flux ──
        XYPlot bkgPlot = new XYPlot();
        bkgPlot.setDataset(new XYSeriesCollection(bkgSeries));

        styleCutoutPlot(bkgPlot, new java.awt.Color(200, 100, 0));

        // Background axis: 15% padding around the data range
        NumberAxis bkgAxis = new NumberAxis("Bkg Flux (e-/s)");
        bkgAxis.setAutoRangeIncludesZero(false);
        bkgAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
        // byMin <= byMax is checked separately, because ptsInWindow counts flux points even when
        // no background value was found.
        if (ptsInWindow > 0 && byMin <= byMax) {
            double bp = byMax - byMin;
            // The flat-data padding is 1.0 here, against 0.005 for normalized flux, because this
            // axis is in e-/s rather than normalized units.
            double bpp = bp > 0 ? bp * 0.15 : 1.0;
            bkgAxis.setRange(new Range(byMin - bpp, byMax + bpp));
        }
        bkgPlot.setRangeAxis(bkgAxis);

        addTransitMarker(bkgPlot, transitTime);

        // ── Add momentum dump markers (orange dashed lines, like standard chart) ──
        if (data != null && data.hasMomentumDumps()) {
            double[] mdTimes = data.getMomentumDumpTimes();
            for (double mdTime : mdTimes) {
                // Only dumps inside the window are drawn, and each goes on both subplots so the
                // line appears across the whole stack.
                if (mdTime >= winStart && mdTime <= winEnd) {
                    addMomentumDumpMarkerToPlot(fluxPlot, mdTime);
                    addMomentumDumpMarkerToPlot(bkgPlot, mdTime);
                }
            }
        }

        // ── Combine into CombinedDomainXYPlot ──
        NumberAxis domainAxis = new NumberAxis("Time (BTJD = BJD - 2457000)");
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
        domainAxis.setRange(new Range(winStart, winEnd));

        // The subplots have no domain axis of their own. This shared axis and its fixed window
        // apply to both of them.
        CombinedDomainXYPlot combinedPlot = new CombinedDomainXYPlot(domainAxis);
        combinedPlot.setGap(10.0);
        // Weights 2 and 1 give the flux panel two thirds of the height and the background panel
        // one third.
        combinedPlot.add(fluxPlot, 2);
        combinedPlot.add(bkgPlot, 1);
        combinedPlot.setOrientation(PlotOrientation.VERTICAL);

        String chartTitle = String.format(Locale.US,
                "Transit #%d: Center t = %.4f d (BTJD) - Flux & Background",
                index, transitTime);

        JFreeChart chart = new JFreeChart(chartTitle,
                JFreeChart.DEFAULT_TITLE_FONT, combinedPlot, false);
        return chart;
    }

    /**
         * Applies common styling to a sub-plot in a combined cutout chart.
         */
        private static void styleCutoutPlot(XYPlot plot, java.awt.Color dataColor) {
            plot.setBackgroundPaint(java.awt.Color.WHITE);
            plot.setDomainGridlinePaint(new java.awt.Color(220, 220, 220));
            plot.setRangeGridlinePaint(new java.awt.Color(220, 220, 220));
            plot.setDomainCrosshairVisible(true);
            plot.setRangeCrosshairVisible(true);

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        renderer.setSeriesShape(0, new java.awt.geom.Ellipse2D.Double(-2.0, -2.0, 4.0, 4.0));
        renderer.setSeriesPaint(0, dataColor);
        plot.setRenderer(renderer);
    }

    /**
     * Helper: adds a transit event marker (vertical dashed red line) to a plot.
     */
    private static void addTransitMarker(XYPlot plot, double transitTime) {
        ValueMarker marker = new ValueMarker(transitTime);
        marker.setPaint(new java.awt.Color(210, 30, 30));
        marker.setStroke(new java.awt.BasicStroke(1.8f,
                java.awt.BasicStroke.CAP_ROUND, java.awt.BasicStroke.JOIN_ROUND,
                1.0f, new float[] { 5.0f, 4.0f }, 0.0f));
        marker.setLabel(String.format(Locale.US, "t = %.4f", transitTime));
        marker.setLabelAnchor(org.jfree.chart.ui.RectangleAnchor.TOP_LEFT);
        marker.setLabelTextAnchor(org.jfree.chart.ui.TextAnchor.TOP_LEFT);
        marker.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 10));
        marker.setLabelPaint(new java.awt.Color(180, 0, 0));
        // The one-argument addDomainMarker uses the FOREGROUND layer, so this line is drawn over
        // the data points. The label reads, for example, "t = 1330.1235".
        plot.addDomainMarker(marker);
    }

    /**
     * Adds vertical dashed orange markers at each momentum dump time.
     *
     * @param plot the XYPlot to mark up
     * @param data lightcurve data with momentum dump times
     */
    public static void addMomentumDumpMarkers(XYPlot plot, LatteLightcurveData data) {
        // Nothing is added for a null plot or null data, or when the data reports no momentum
        // dumps.
        if (plot == null || data == null || !data.hasMomentumDumps()) return;

        double[] mdTimes = data.getMomentumDumpTimes();
        for (double mTime : mdTimes) {
            addMomentumDumpMarkerToPlot(plot, mTime);
        }
    }

    /** Helper: adds a single momentum dump marker to a plot. */
    private static void addMomentumDumpMarkerToPlot(XYPlot plot, double mdTime) {
        ValueMarker marker = new ValueMarker(mdTime);
        marker.setPaint(new java.awt.Color(230, 120, 20, 180));
        marker.setStroke(new java.awt.BasicStroke(1.2f,
                java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER,
                1.0f, new float[]{4.0f, 4.0f}, 0.0f));
        marker.setLabel("MD");
        marker.setLabelAnchor(org.jfree.chart.ui.RectangleAnchor.BOTTOM_LEFT);
        marker.setLabelTextAnchor(org.jfree.chart.ui.TextAnchor.BOTTOM_LEFT);
        marker.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 8));
        marker.setLabelPaint(new java.awt.Color(200, 100, 0));
        // Dumps use the BACKGROUND layer and bottom-anchored labels, so they sit under the data.
        // Their labels also stay clear of the top-anchored transit labels.
        plot.addDomainMarker(marker, org.jfree.chart.ui.Layer.BACKGROUND);
    }

    /**
     * Create a cutout chart for a LatteTransitEvent (shows only points within
     * transit window with transit center marker and shaded interval).
     *
     * @param data     full lightcurve data
     * @param event    transit event with start/center/end times
     * @param index    transit index (1-based for display)
     * @param halfWindow half-window in days
     * @return configured JFreeChart
     */
    public static JFreeChart createTransitCutoutChart(LatteLightcurveData data,
                                                       LatteTransitEvent event,
                                                       int index,
                                                       double halfWindow) {
        // A null event centres the cutout at t = 0.0 and adds no interval shading.
        JFreeChart chart = createTransitCutoutChart(data, event != null ? event.getTransitTime() : 0.0,
                                                     index, halfWindow);
        if (event != null) {
            addEventIntervalMarker(chart, event);
        }
        return chart;
    }

    /**
     * Adds a shaded IntervalMarker for the given transit event to the chart's plot.
     */
    private static void addEventIntervalMarker(JFreeChart chart, LatteTransitEvent event) {
        if (chart == null || event == null) return;

        // A chart with background flux is a combined plot, so the shading goes on each subplot.
        // Otherwise it goes on the single XYPlot.
        if (chart.getPlot() instanceof CombinedDomainXYPlot) {
            CombinedDomainXYPlot cp = (CombinedDomainXYPlot) chart.getPlot();
            for (Object sub : cp.getSubplots()) {
                if (sub instanceof XYPlot) {
                    addIntervalMarkerToPlot((XYPlot) sub, event);
                }
            }
        } else if (chart.getPlot() instanceof XYPlot) {
            addIntervalMarkerToPlot((XYPlot) chart.getPlot(), event);
        }
    }

    private static void addIntervalMarkerToPlot(XYPlot plot, LatteTransitEvent event) {
        org.jfree.chart.plot.IntervalMarker interval = new org.jfree.chart.plot.IntervalMarker(
                event.getStartTime(), event.getEndTime());
        interval.setPaint(new java.awt.Color(255, 210, 210, 80));
        interval.setOutlinePaint(new java.awt.Color(220, 60, 60, 160));
        interval.setOutlineStroke(new java.awt.BasicStroke(1.2f,
                java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER,
                1.0f, new float[] { 4.0f, 3.0f }, 0.0f));
        plot.addDomainMarker(interval, org.jfree.chart.ui.Layer.BACKGROUND);
    }

    /**
     * Create a report overview chart of the full lightcurve with transit-center markers.
     *
     * @param data       lightcurve data
     * @param ticId      TESS Input Catalog ID
     * @param sector     sector number
     * @param transitTimes transit times to mark
     * @return configured JFreeChart
     */
    public static JFreeChart createReportOverviewChart(LatteLightcurveData data,
                                                        long ticId,
                                                        int sector,
                                                        List<Double> transitTimes) {
        JFreeChart chart = createChart(data,
                String.format(Locale.US, "TIC %d - Sector %d (Full Lightcurve)", ticId, sector),
                "Time (BTJD = BJD - 2457000)",
                "Normalized Flux");
        // This variant calls updateTransitMarkers, which also clears the momentum-dump markers
        // drawn by createChart. The event variant below passes data to restore them.
        updateTransitMarkers(chart.getXYPlot(), transitTimes);
        return chart;
    }

    /**
     * Create a report overview chart with LatteTransitEvent markers (transit windows).
     *
     * @param data          lightcurve data
     * @param ticId         TESS Input Catalog ID
     * @param sector        sector number
     * @param transitEvents transit events to mark (start/center/end)
     * @return configured JFreeChart
     */
    public static JFreeChart createReportOverviewChartWithEvents(LatteLightcurveData data,
                                                                   long ticId,
                                                                   int sector,
                                                                   List<LatteTransitEvent> transitEvents) {
        JFreeChart chart = createChart(data,
                String.format(Locale.US, "TIC %d - Sector %d (Full Lightcurve)", ticId, sector),
                "Time (BTJD = BJD - 2457000)",
                "Normalized Flux");
        // Passing data here re-adds the momentum-dump markers that clearDomainMarkers removes.
        updateTransitEventMarkers(chart.getXYPlot(), transitEvents, data);
        return chart;
    }

    // ── Axis Constraint ───────────────────────────────────────────────

    /**
     * Constrains axis zooming/panning to prevent scrolling beyond data bounds.
     * Adds AxisChangeListeners that clamp the visible range to the data range
     * plus padding (2% on time, 5% on flux).
     * Without this, the user could zoom out infinitely beyond the data.
     * Uses a guard flag to avoid infinite listener recursion.
     */
    private static void applyDataBoundsConstraint(XYPlot plot, LatteLightcurveData data) {
        // Padding: 2% on X axis (tighter), 5% on Y axis (keeps data visible with margin)
        double timeRange = data.getMaxTime() - data.getMinTime();
        // The padding also guarantees a positive axis length when all times or all fluxes are
        // equal. For example, times 1325.0–1350.0 give pad 0.5 → [1324.5, 1350.5], and fluxes
        // 0.99–1.01 give pad 0.001 → [0.989, 1.011]. A single time value gets ±1.0 d and a flat
        // flux gets ±0.05.
        double timePad = timeRange > 0 ? timeRange * 0.02 : 1.0;
        final double minTime = data.getMinTime() - timePad;
        final double maxTime = data.getMaxTime() + timePad;
        double fluxRange = data.getMaxFlux() - data.getMinFlux();
        double fluxPad = fluxRange > 0 ? fluxRange * 0.05 : 0.05;
        final double minFlux = data.getMinFlux() - fluxPad;
        final double maxFlux = data.getMaxFlux() + fluxPad;

        // Set initial axis range to data bounds (with padding)
        plot.getDomainAxis().setRange(new Range(minTime, maxTime));
        plot.getRangeAxis().setRange(new Range(minFlux, maxFlux));

        // X-axis constraint: clamp visible range to data bounds
        // Guard prevents infinite recursion when setRange() triggers axisChanged()
        plot.getDomainAxis().addChangeListener(new AxisChangeListener() {
            // The flag is per listener. axis.setRange() below fires axisChanged() again
            // synchronously on this same listener, and without the flag the clamp would re-enter
            // itself.
            private boolean adjusting = false;

            @Override
            public void axisChanged(AxisChangeEvent event) {
                // Guard: skip if we're already adjusting (prevents infinite recursion)
                if (adjusting) return;
                // The axis is fetched from the plot on every event rather than captured, so a null
                // axis just ends the handler.
                ValueAxis axis = plot.getDomainAxis();
                if (axis == null) return;
                Range visible = axis.getRange();
                double lower = visible.getLowerBound();
                double upper = visible.getUpperBound();
                boolean changed = false;
                // A NaN bound, or one outside the padded data span, is clamped to the edge of that
                // span.
                if (Double.isNaN(lower) || lower < minTime) { lower = minTime; changed = true; }
                if (Double.isNaN(upper) || upper > maxTime) { upper = maxTime; changed = true; }
                // If clamping leaves an empty or inverted range (for example, the user zoomed
                // fully past one edge), the view resets to the full padded span.
                // ValueAxis.setRange needs a positive length.
                if (lower >= upper) { lower = minTime; upper = maxTime; changed = true; }
                if (changed) {
                    adjusting = true;
                    // The flag is reset in finally, so an exception from setRange cannot leave the
                    // listener permanently disabled.
                    try {
                        axis.setRange(new Range(lower, upper));
                    } finally {
                        adjusting = false;
                    }
                }
            }
        });

        // Y-axis constraint: clamp visible range to data bounds
        // Same guard pattern as X-axis listener
        plot.getRangeAxis().addChangeListener(new AxisChangeListener() {
            private boolean adjusting = false;

            @Override
            public void axisChanged(AxisChangeEvent event) {
                if (adjusting) return;
                ValueAxis axis = plot.getRangeAxis();
                if (axis == null) return;
                Range visible = axis.getRange();
                double lower = visible.getLowerBound();
                double upper = visible.getUpperBound();
                boolean changed = false;
                if (Double.isNaN(lower) || lower < minFlux) { lower = minFlux; changed = true; }
                if (Double.isNaN(upper) || upper > maxFlux) { upper = maxFlux; changed = true; }
                if (lower >= upper) { lower = minFlux; upper = maxFlux; changed = true; }
                if (changed) {
                    adjusting = true;
                    try {
                        axis.setRange(new Range(lower, upper));
                    } finally {
                        adjusting = false;
                    }
                }
            }
        });
    }

    /**
     * Creates a combined centroid motion chart for a single transit cutout.
     * Shows two stacked sub-panels: Column centroid (top) and Row centroid (bottom).
     * Each sub-panel has dual Y-axes:
     *   Primary axis (black): MOM_CENTR (flux-weighted centroid)
     *   Secondary axis (red):  POS_CORR (motion correction)
     *
     * Data columns used:
     *   MOM_CENTR1 = column center of flux
     *   POS_CORR1  = column position correction
     *   MOM_CENTR2 = row center of flux
     *   POS_CORR2  = row position correction
     *
     * @param data       full lightcurve data
     * @param transitTime transit center time (BTJD)
     * @param index      transit index (for chart title)
     * @param halfWindow half-window in days (cutout window size)
     * @return configured JFreeChart with combined dual-axis centroid sub-panels
     */
    public static JFreeChart createCentroidChart(LatteLightcurveData data,
                                                  double transitTime,
                                                  int index,
                                                  double halfWindow) {
        double winStart = transitTime - halfWindow;
        double winEnd = transitTime + halfWindow;

        XYSeries colSeries = new XYSeries("Mom Column (CCD)", false, true);
        XYSeries colPvSeries = new XYSeries("Motion Corr Col (pixel)", false, true);
        XYSeries rowSeries = new XYSeries("Mom Row (CCD)", false, true);
        XYSeries rowPvSeries = new XYSeries("Motion Corr Row (pixel)", false, true);

        if (data != null) {
            double[] times = data.getTime();
            double[] momCol = data.getMomCentr1();
            double[] momRow = data.getMomCentr2();
            double[] posCol = data.getPosCorr1();
            double[] posRow = data.getPosCorr2();
            int n = data.getDataPointCount();

            for (int i = 0; i < n; i++) {
                if (times[i] < winStart || times[i] > winEnd) continue;

                // Each series skips its own NaN values and missing indices, so the four series can
                // differ in length and in which times they contain.
                if (momCol != null && i < momCol.length && !Double.isNaN(momCol[i])) {
                    colSeries.add(times[i], momCol[i]);
                }
                if (posCol != null && i < posCol.length && !Double.isNaN(posCol[i])) {
                    colPvSeries.add(times[i], posCol[i]);
                }
                if (momRow != null && i < momRow.length && !Double.isNaN(momRow[i])) {
                    rowSeries.add(times[i], momRow[i]);
                }
                if (posRow != null && i < posRow.length && !Double.isNaN(posRow[i])) {
                    rowPvSeries.add(times[i], posRow[i]);
                }
            }
        }

        // ── Sub-panel 1: Column centroid (dual axis: black primary, red secondary) ──
        XYPlot colPlot = createDualAxisSubplot(colSeries, "Centroid Col (pix)",
                java.awt.Color.BLACK, colPvSeries, "Motion Col (pix)",
                new java.awt.Color(200, 30, 30));
        addTransitMarker(colPlot, transitTime);

        // ── Sub-panel 2: Row centroid (dual axis: black primary, red secondary) ──
        XYPlot rowPlot = createDualAxisSubplot(rowSeries, "Centroid Row (pix)",
                java.awt.Color.BLACK, rowPvSeries, "Motion Row (pix)",
                new java.awt.Color(200, 30, 30));
        addTransitMarker(rowPlot, transitTime);

        // ── Combined plot ──
        NumberAxis domainAxis = new NumberAxis("Time (BTJD = BJD - 2457000)");
        domainAxis.setRange(new Range(winStart, winEnd));
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));

        CombinedDomainXYPlot combined = new CombinedDomainXYPlot(domainAxis);
        combined.setGap(10.0);
        // Equal weights give the column and row panels the same height.
        combined.add(colPlot, 1);
        combined.add(rowPlot, 1);
        combined.setOrientation(PlotOrientation.VERTICAL);

        String title = String.format(Locale.US,
                "Transit #%d Centroid Positions: Flux-Weighted (black) & Local Motion (red)",
                index);
        JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, combined, false);
        return chart;
    }

    /**
     * Creates a single sub-panel with dual Y-axes (primarySeries on axis 0, secondarySeries on axis 1).
     * Both axes share the same X-axis (time) and are auto-ranged to their respective data.
     *
     * @param primarySeries primary data (Y-axis 0, color = primaryColor)
     * @param primaryLabel  label for primary Y-axis
     * @param primaryColor  color for primary axis label and dots
     * @param secondarySeries secondary data (Y-axis 1, color = secondaryColor)
     * @param secondaryLabel label for secondary Y-axis
     * @param secondaryColor color for secondary axis label and dots
     * @return configured XYPlot with dual Y-axes
     */
    private static XYPlot createDualAxisSubplot(XYSeries primarySeries, String primaryLabel,
                                                 java.awt.Color primaryColor,
                                                 XYSeries secondarySeries, String secondaryLabel,
                                                 java.awt.Color secondaryColor) {
        XYPlot plot = new XYPlot();
        plot.setBackgroundPaint(java.awt.Color.WHITE);
        plot.setDomainGridlinePaint(new java.awt.Color(220, 220, 220));
        plot.setRangeGridlinePaint(new java.awt.Color(220, 220, 220));

        // Dataset 0 → primary Y-axis
        XYSeriesCollection pDataset = new XYSeriesCollection(primarySeries);
        plot.setDataset(0, pDataset);

        XYLineAndShapeRenderer pRenderer = new XYLineAndShapeRenderer(false, true);
        pRenderer.setSeriesShape(0, new Ellipse2D.Double(-2.0, -2.0, 4.0, 4.0));
        pRenderer.setSeriesPaint(0, primaryColor);
        plot.setRenderer(0, pRenderer);

        NumberAxis pAxis = new NumberAxis(primaryLabel);
        pAxis.setAutoRangeIncludesZero(false);
        pAxis.setLabelPaint(primaryColor);
        pAxis.setTickLabelPaint(primaryColor);
        pAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10));
        plot.setRangeAxis(0, pAxis);

        // Dataset 1 → secondary Y-axis (only if data present)
        if (secondarySeries != null && secondarySeries.getItemCount() > 0) {
            XYSeriesCollection sDataset = new XYSeriesCollection(secondarySeries);
            plot.setDataset(1, sDataset);

            XYLineAndShapeRenderer sRenderer = new XYLineAndShapeRenderer(false, true);
            sRenderer.setSeriesShape(0, new Ellipse2D.Double(-1.8, -1.8, 3.6, 3.6));
            sRenderer.setSeriesPaint(0, secondaryColor);
            plot.setRenderer(1, sRenderer);

            NumberAxis sAxis = new NumberAxis(secondaryLabel);
            sAxis.setAutoRangeIncludesZero(false);
            sAxis.setLabelPaint(secondaryColor);
            sAxis.setTickLabelPaint(secondaryColor);
            sAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10));
            plot.setRangeAxis(1, sAxis);

            // Without this mapping, dataset 1 would be drawn against axis 0 and share the centroid
            // scale.
            plot.mapDatasetToRangeAxis(1, 1); // dataset 1 → axis 1
        }

        return plot;
    }

    /**
     * Creates an aperture size test chart for a single transit cutout.
     * Shows the unbinned TESS pipeline aperture flux, the pipeline flux binned 7:1,
     * and the small aperture flux binned 7:1.
     *
     * @param data       full lightcurve data
     * @param transitTime transit center time (BTJD)
     * @param index      transit index (for chart title)
     * @param halfWindow half-window in days (cutout window size)
     * @return configured JFreeChart showing both apertures
     */
    public static JFreeChart createApertureSizeChart(LatteLightcurveData data,
                                                      double transitTime,
                                                      int index,
                                                      double halfWindow) {
        double winStart = transitTime - halfWindow;
        double winEnd = transitTime + halfWindow;

        XYSeries rawSeries = new XYSeries("TESS unbinned", false, true);
        XYSeries tessSeries = new XYSeries("TESS ap", false, true);
        XYSeries smallSeries = new XYSeries("Small ap", false, true);

        double yMin = Double.MAX_VALUE;
        double yMax = -Double.MAX_VALUE;

        if (data != null) {
            double[] times = data.getTime();
            double[] fluxes = data.getFlux();
            double[] smallFlux = data.getSmallApertureFlux();
            int n = data.getDataPointCount();

            // Collect window points (for binning)
            List<Double> tawTList = new ArrayList<>();
            List<Double> tawFList = new ArrayList<>();
            List<Double> tawSmallList = smallFlux != null ? new ArrayList<>() : null;

            for (int i = 0; i < n; i++) {
                if (times[i] < winStart || times[i] > winEnd) continue;
                double t = times[i];
                double f = fluxes[i];
                rawSeries.add(t, f);
                if (f < yMin) yMin = f;
                if (f > yMax) yMax = f;

                tawTList.add(t);
                tawFList.add(f);

                // A small-aperture value is collected only for finite values at existing indices.
                // Any gap makes the list shorter than the window, and small-aperture binning is
                // then skipped.
                if (tawSmallList != null && i < smallFlux.length && !Double.isNaN(smallFlux[i])) {
                    tawSmallList.add(smallFlux[i]);
                }
            }

            // Bin: groups of 7:1, no overlap, average time and flux per bin
            int totalPts = tawTList.size();
            // Only whole groups of 7 consecutive in-window points are binned, and the remainder is
            // dropped. For example, 23 points give 3 bins from the first 21.
            for (int i = 0; i + 7 <= totalPts; i += 7) {
                double ts = 0.0;
                double fs = 0.0;
                for (int k = 0; k < 7; k++) {
                    ts += tawTList.get(i + k);
                    fs += tawFList.get(i + k);
                }
                double bt = ts / 7.0;
                double bf = fs / 7.0;
                tessSeries.add(bt, bf);

                // The lengths must match, because small-aperture values are indexed by the same
                // positions as the times. After a gap, the indices would pair the wrong points.
                if (tawSmallList != null && tawSmallList.size() == totalPts) {
                    double s = 0.0;
                    for (int k = 0; k < 7; k++) {
                        s += tawSmallList.get(i + k);
                    }
                    double sf = s / 7.0;
                    smallSeries.add(bt, sf);
                    // The y range covers the raw flux and the small-aperture bins. Pipeline bins
                    // are means of raw points, so they fall inside the raw range.
                    if (sf < yMin) yMin = sf;
                    if (sf > yMax) yMax = sf;
                }
            }
        }

        // ── Build three-series plot manually ──
        XYSeriesCollection collection = new XYSeriesCollection();
        collection.addSeries(rawSeries);
        collection.addSeries(tessSeries);
        collection.addSeries(smallSeries);

        NumberAxis domainAxis = new NumberAxis("Time (BTJD = BJD - 2457000)");
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setRange(new Range(winStart, winEnd));
        domainAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));

        NumberAxis rangeAxis = new NumberAxis("Normalized Flux");
        rangeAxis.setAutoRangeIncludesZero(false);
        rangeAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
        if (yMin <= yMax && yMin < Double.MAX_VALUE) {
            double yRange = yMax - yMin;
            double pad = yRange > 0 ? yRange * 0.12 : 0.005;
            rangeAxis.setRange(new Range(yMin - pad, yMax + pad));
        }

        // The renderer is passed as null here and set below. Series indices 0, 1 and 2 are raw,
        // pipeline-binned and small-binned.
        XYPlot plot = new XYPlot(collection, domainAxis, rangeAxis, null);
        plot.setBackgroundPaint(java.awt.Color.WHITE);
        plot.setDomainGridlinePaint(new java.awt.Color(220, 220, 220));
        plot.setRangeGridlinePaint(new java.awt.Color(220, 220, 220));
        plot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);

        // Raw: gray squares; binned TESS ap: blue dots; binned small ap: red dots
        XYLineAndShapeRenderer rawRenderer = new XYLineAndShapeRenderer(false, true);
        rawRenderer.setSeriesPaint(0, new Color(100, 100, 100, 130));
        rawRenderer.setSeriesShape(0, new java.awt.geom.Rectangle2D.Double(-1.2, -1.2, 2.4, 2.4));
        rawRenderer.setSeriesPaint(1, new Color(30, 80, 210));
        rawRenderer.setSeriesShape(1, new Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        rawRenderer.setSeriesPaint(2, new java.awt.Color(220, 20, 40));
        rawRenderer.setSeriesShape(2, new Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        plot.setRenderer(rawRenderer);

        addTransitMarker(plot, transitTime);

        String chartTitle = String.format(Locale.US,
                "Transit #%d Aperture Size Test (Pipeline vs. Small Aperture)",
                index);
        // This chart shows a legend, unlike the other cutouts, to tell the three series apart.
        JFreeChart chart = new JFreeChart(chartTitle, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        return chart;
    }

    /**
     * Creates a Nearest Neighbour comparison chart.
     * Shows the target star plus nearby TESS stars as stacked sub-charts,
     * each with a compact Y-axis and color-coded labels.
     * 
     * Title: "*** TIC xxx  Tmag = xx.x ***"
     * Each neighbour: "TIC xxx  Tmag = xx.x  d = xx.xx arcmins"
     * Each sub-chart has its own Y-axis range (normalized per series).
     *
     * @param data       target TESS pipeline lightcurve
     * @param neighbours nearby TESS target stars with their lightcurves
     * @param transits   transit centre times (BTJD) for vertical transit markers
     * @return configured combined JFreeChart with stacked sub-charts
     */
    public static JFreeChart createNearestNeighboursChart(LatteLightcurveData data,
                                                           List<LatteNearbyTarget> neighbours,
                                                           List<Double> transits) {
        // ── Color scheme: target first, then neighbours in order ──
        java.awt.Color[] colors = {
            new java.awt.Color(210, 30, 30),     // target = dark red
            new java.awt.Color(230, 110, 0),     // neighbour 1 = dark orange
            new java.awt.Color(180, 150, 0),     // neighbour 2 = dark yellow
            new java.awt.Color(40, 140, 60),     // neighbour 3 = dark green
            new java.awt.Color(40, 90, 200),     // neighbour 4 = medium blue
            new java.awt.Color(10, 30, 120),     // neighbour 5+ = dark navy
        };

        // ── Time axis (shared, same range for all sub-charts) ──
        double tMin = (data != null) ? data.getMinTime() : 0.0;
        double tMax = (data != null) ? data.getMaxTime() : 1.0;
        NumberAxis domainAxis = new NumberAxis("Time (BTJD = BJD - 2457000)");
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setRange(new Range(tMin, tMax));
        domainAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));

        // ── Combined plot: target + neighbours as stacked sub-plots ──
        CombinedDomainXYPlot combined = new CombinedDomainXYPlot(domainAxis);
        // A gap of 0 makes the stacked panels touch.
        combined.setGap(0.0); 
        combined.setOrientation(PlotOrientation.VERTICAL);

        // ── Target sub-chart (first) ──
        double targetTmag = (data != null) ? data.getTessMag() : Double.NaN;
        String targetTitle;
        // The magnitude is omitted when data is null or the magnitude is NaN.
        if (!Double.isNaN(targetTmag)) {
            // Format TIC ID as integer string
            String tidStr = String.format(java.util.Locale.US, "%d", data.getTicId());
            targetTitle = String.format(Locale.US, "*** TIC %s  Tmag = %.2f ***", tidStr, targetTmag);
        } else {
            String tidStr = (data != null) ? String.format(java.util.Locale.US, "%d", data.getTicId()) : "0";
            targetTitle = String.format(Locale.US, "*** TIC %s ***", tidStr);
        }
        // Compute binned data for target (bin size 5)
        double[][] targetBinned = (data != null) 
            ? LatteLightcurveService.binLightcurve(data.getTime(), data.getFlux(), 5) 
            : null;
        // Null data becomes empty arrays, so the target subplot is still added as the first (top)
        // panel.
        XYPlot targetPlot = createNeighbourSubplot(
                data != null ? data.getTime() : new double[]{},
                data != null ? data.getFlux() : new double[]{},
                targetBinned != null ? targetBinned[0] : new double[]{},
                targetBinned != null ? targetBinned[1] : new double[]{},
                targetTitle, colors[0], transits);
        combined.add(targetPlot, 1);  // weight 1 → equal height share

        // ── Neighbour sub-charts ──
        if (neighbours != null) {
            for (int i = 0; i < neighbours.size(); i++) {
                LatteNearbyTarget nb = neighbours.get(i);
                // The target uses colors[0] and neighbours start at colors[1]. For example,
                // neighbour i = 0 gets orange, and i ≥ 4 all get the last colour (navy).
                java.awt.Color color = colors[Math.min(i + 1, colors.length - 1)];

                String title;
                if (!Double.isNaN(nb.getTessMag())) {
                    title = String.format(Locale.US, "TIC %d  Tmag = %.2f  d = %.2f arcmins",
                            nb.getTicId(), nb.getTessMag(), nb.getDistanceArcmin());
                } else {
                    title = String.format(Locale.US, "TIC %d  d = %.2f arcmins",
                            nb.getTicId(), nb.getDistanceArcmin());
                }

                XYPlot nbPlot = createNeighbourSubplot(
                        nb.getTime(), nb.getFlux(),
                        nb.getBinnedTime(), nb.getBinnedFlux(),
                        title, color, transits);
                combined.add(nbPlot, 1);  // weight 1 → equal height share
            }
        }

        // ── Build JFreeChart (no legend) ──
        JFreeChart chart = new JFreeChart("LCs of Nearby Stars (5 Closest TESS TP Stars)",
                JFreeChart.DEFAULT_TITLE_FONT, combined, false);
        return chart;
    }

    /**
     * Creates a single sub-chart for the nearest neighbours stacked layout.
     * Each sub-chart has its own Y-axis showing normalized flux.
     *
     * @param times      time values
     * @param fluxes     flux values
     * @param binnedTime binned time values
     * @param binnedFlux binned flux values
     * @param title      label shown in top-right corner
     * @param color      color for the data series
     * @param transits   transit time markers
     * @return configured XYPlot sub-chart
     */
    private static XYPlot createNeighbourSubplot(double[] times, double[] fluxes,
                                                  double[] binnedTime, double[] binnedFlux,
                                                  String title,
                                                  java.awt.Color color,
                                                  List<Double> transits) {
        XYSeries rawSeries = new XYSeries(title, false, true);
        XYSeries binSeries = new XYSeries("binned", false, true);

        double yMin = Double.MAX_VALUE;
        double yMax = -Double.MAX_VALUE;

        if (times != null && fluxes != null) {
            // Only indices present in both arrays are used. NaN fluxes are still plotted but never
            // change yMin/yMax, because comparisons with NaN are false.
            int n = Math.min(times.length, fluxes.length);
            for (int i = 0; i < n; i++) {
                double f = fluxes[i];
                rawSeries.add(times[i], f);
                if (f < yMin) yMin = f;
                if (f > yMax) yMax = f;
            }
        }

        if (binnedTime != null && binnedFlux != null) {
            int bn = Math.min(binnedTime.length, binnedFlux.length);
            for (int i = 0; i < bn; i++) {
                binSeries.add(binnedTime[i], binnedFlux[i]);
            }
        }

        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(rawSeries);
        dataset.addSeries(binSeries);

        // ── Y-axis: normalized flux, 12% padding around the raw data range ──
        NumberAxis yAxis = new NumberAxis("Norm. Flux");
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 8));
        yAxis.setTickLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 8));
        // The padding is 12% of the raw range, or ±0.005 when flat. Binned points do not widen it.
        if (yMin <= yMax && yMin < Double.MAX_VALUE) {
            double yRange = yMax - yMin;
            double pad = yRange > 0 ? yRange * 0.12 : 0.005;
            yAxis.setRange(new Range(yMin - pad, yMax + pad));
        }

        XYPlot plot = new XYPlot();
        plot.setDataset(dataset);
        plot.setRangeAxis(yAxis);
        plot.setBackgroundPaint(java.awt.Color.WHITE);
        plot.setDomainGridlinePaint(new java.awt.Color(230, 230, 230));
        plot.setRangeGridlinePaint(new java.awt.Color(230, 230, 230));
        plot.setInsets(new org.jfree.chart.ui.RectangleInsets(2, 2, 2, 2));

        // Renderer: raw series first, binned series drawn on top
        plot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);

        // 1) RAW / unbinned data: series color, small dots
        renderer.setSeriesPaint(0, color);
        renderer.setSeriesShape(0, new java.awt.geom.Ellipse2D.Double(-1.2, -1.2, 2.4, 2.4));

        // 2) BINNED data: black, slightly larger dots
        renderer.setSeriesPaint(1, java.awt.Color.BLACK);
        renderer.setSeriesShape(1, new java.awt.geom.Ellipse2D.Double(-1.5, -1.5, 3.0, 3.0));

        plot.setRenderer(renderer);

        // ── Transit markers: a default marker at x=NaN first, then each transit ──
        plot.addDomainMarker(new ValueMarker(Double.NaN));

        if (transits != null) {
            for (double t : transits) {
                ValueMarker marker = new ValueMarker(t);
                marker.setPaint(new java.awt.Color(30, 30, 30, 180));
                marker.setStroke(new java.awt.BasicStroke(1.5f,
                        java.awt.BasicStroke.CAP_ROUND, java.awt.BasicStroke.JOIN_ROUND,
                        1.0f, new float[]{5.0f, 4.0f}, 0.0f));
                plot.addDomainMarker(marker);
            }
        }

        // ── Label in top-right corner (color-coded) ──
        XYTitleAnnotation subtitle = new XYTitleAnnotation(0.98, 0.9,
                new TextTitle(title,
                        new java.awt.Font("SansSerif", java.awt.Font.BOLD, 9),
                        color,
                        RectangleEdge.TOP,
                        HorizontalAlignment.RIGHT,
                        VerticalAlignment.TOP,
                        new org.jfree.chart.ui.RectangleInsets(1, 1, 1, 1)),
                RectangleAnchor.TOP_RIGHT);
        plot.addAnnotation(subtitle);

        return plot;
    }

    // ── Phase-Folded Transit Chart ──────────────────────────────────

    private static final java.awt.Color[] PHASE_TRANSIT_COLORS = {
        new java.awt.Color(30, 110, 220),   // blue
        new java.awt.Color(220, 60, 40),     // red
        new java.awt.Color(40, 160, 70),     // green
        new java.awt.Color(160, 50, 200),    // purple
        new java.awt.Color(230, 130, 20),    // orange
        new java.awt.Color(0, 160, 180),     // teal
        new java.awt.Color(180, 100, 50),    // brown
        new java.awt.Color(100, 100, 100),   // gray (for high transit counts)
    };

    /**
     * Creates a phase-folded transit chart for a single planet candidate.
     * Shows each transit individually in its own color, plus a binned
     * average to reveal transit timing consistency.
     *
     * Features:
     * - Each transit plotted separately in its own color
     * - Time from mid-transit on x-axis (hours)
     * - Binned average overlay (dark bold line) across all transits
     * - Transit duration bracket (faint shaded region)
     * - Statistics subtitle: observed period (if available), mean duration,
     *   mean depth and estimated period
     *
     * @param data        lightcurve data
     * @param planet      potential planet candidate (with transit events)
     * @param allTransits all transit events, used to derive the global transit numbers; may be null
     * @return configured JFreeChart
     */
    public static JFreeChart createPhaseFoldedChart(LatteLightcurveData data,
                                                     LattePotentialPlanet planet,
                                                     List<LatteTransitEvent> allTransits) {
        // ── Extract data ──
        double duration = (planet != null && !Double.isNaN(planet.getMeanDurationHours()))
                ? planet.getMeanDurationHours() : 3.0;
        // The window is at least ±12 h and otherwise 2.5 durations either side. For example, a 3 h
        // duration gives max(12, 7.5) = 12 h (0.5 d), and a 6 h duration gives 15 h (0.625 d).
        double windowHalfHours = Math.max(12.0, duration * 2.5);
        double windowHalfDays = windowHalfHours / 24.0;

        // Collect per-transit time-from-midtransit (hours) and normalized flux
        XYSeriesCollection dataset = new XYSeriesCollection();
        List<LatteTransitEvent> events = planet != null ? planet.getTransitEvents() : java.util.List.of();

        // For each binning: collect all folded points for averaging
        List<Double> foldTimes = new ArrayList<>(); // hours from mid-transit
        List<Double> foldFluxes = new ArrayList<>();
        double yMin = Double.MAX_VALUE;
        double yMax = -Double.MAX_VALUE;

        for (int ti = 0; ti < events.size(); ti++) {
            LatteTransitEvent ev = events.get(ti);
            // Compute the global transit number (#N) from the full list
            int globalNum = -1;
            if (allTransits != null) {
                for (int gi = 0; gi < allTransits.size(); gi++) {
                    // Events are matched to the full list by transit time within 1e-4 d (about 8.6
                    // s). The first match wins, and the number is 1-based.
                    if (Math.abs(allTransits.get(gi).getTransitTime() - ev.getTransitTime()) < 1e-4) {
                        globalNum = gi + 1;
                        break;
                    }
                }
            }
            // If no match is found, or allTransits is null, the event's position within this
            // planet falls back in as its number.
            if (globalNum <= 0) globalNum = ti + 1;
            String transitLabel = String.format(Locale.US, "Transit #%d (t0=%.2f)",
                    globalNum, ev.getTransitTime());
            XYSeries transitSeries = new XYSeries(transitLabel, false, true);

            if (data == null) {
                // An empty series is still added when data is null. This keeps series indices
                // matched to event indices, so colours and the binned-average index stay correct.
                dataset.addSeries(transitSeries);
                continue;
            }

            double[] times = data.getTime();
            double[] fluxes = data.getFlux();
            int n = data.getDataPointCount();
            double tc = ev.getTransitTime();

            // Each event scans the whole lightcurve on its own. A point that lies within
            // windowHalfDays of two transit centres goes into both series and is counted twice in
            // the folded average.
            for (int i = 0; i < n; i++) {
                if (Math.abs(times[i] - tc) > windowHalfDays) continue;

                double flux = fluxes[i];
                double hrsFromMid = (times[i] - tc) * 24.0;
                transitSeries.add(hrsFromMid, flux);

                foldTimes.add(hrsFromMid);
                foldFluxes.add(flux);

                if (flux < yMin) yMin = flux;
                if (flux > yMax) yMax = flux;
            }

            dataset.addSeries(transitSeries);
        }

        // ── Binned average (dark bold) ──
        // 45 equal-width bins across the full window [-windowHalfHours, +windowHalfHours].
        XYSeries binnedSeries = new XYSeries("Binned Average", false, true);
        if (!foldTimes.isEmpty()) {
            int nBins = 45;
            double binTotalWidth = windowHalfHours * 2.0;
            double binWidth = binTotalWidth / nBins;
            double[] binSums = new double[nBins];
            double[] binTimeSums = new double[nBins];
            int[] binCounts = new int[nBins];

            for (int i = 0; i < foldTimes.size(); i++) {
                double t = foldTimes.get(i);
                double f = foldFluxes.get(i);
                // This is the offset from the left edge of the window divided by the bin width.
                // For example, with windowHalfHours = 12 the bin width is 24/45 ≈ 0.533 h, and t =
                // -11.9 h gives (0.1 / 0.533) → bin 0. A point at exactly +12 h maps to bin 45 and
                // is dropped by the range check.
                int bi = (int) ((t - (-windowHalfHours)) / binWidth);
                if (bi < 0 || bi >= nBins || Double.isNaN(f)) continue;
                binTimeSums[bi] += t;
                binSums[bi] += f;
                binCounts[bi]++;
            }

            for (int bi = 0; bi < nBins; bi++) {
                if (binCounts[bi] == 0) continue;
                // The x value is the mean time of the points in the bin, not the bin centre, so a
                // bin holding a few points sits where its data actually lies.
                binnedSeries.add(binTimeSums[bi] / binCounts[bi],
                                 binSums[bi] / binCounts[bi]);
            }
        }
        // The binned series is added after every per-transit series, so its index is always
        // events.size(). The renderer setup below relies on this: transit i sits at index i and
        // the average sits at binIdx.
        dataset.addSeries(binnedSeries);

        // ── Build chart title ──
        StringBuilder titleSb = new StringBuilder();
        for (int i = 0; i < events.size(); i++) {
            if (i > 0) titleSb.append(", ");
            LatteTransitEvent ev = events.get(i);
            // This repeats the lookup used for the series labels, so the title numbers agree with
            // the legend. Change both places together.
            int gNum = -1;
            if (allTransits != null) {
                for (int gi = 0; gi < allTransits.size(); gi++) {
                    if (Math.abs(allTransits.get(gi).getTransitTime() - ev.getTransitTime()) < 1e-4) {
                        gNum = gi + 1;
                        break;
                    }
                }
            }
            titleSb.append("#").append(gNum > 0 ? gNum : i + 1);
        }

        // ".01" is the designator shown when planet is null.
        String desig = planet != null ? planet.getPlanetDesignator() : ".01";
        JFreeChart chart = ChartFactory.createScatterPlot(
                String.format(Locale.US, "Phase-Folded Transits - Planet %s (Transits: %s)",
                        desig, titleSb.toString()),
                "Time from Mid-Transit (hours)",
                "Normalized Flux",
                dataset,
                PlotOrientation.VERTICAL,
                true,   // legend
                false,  // tooltips
                false   // URLs
        );

        // ── Transit statistics subtitle ──
        String statsStr;
        // The observed period is included only when the planet reports one. With a null planet
        // there is no subtitle.
        if (planet != null && planet.hasObservedPeriod()) {
            // Show observed period when available
            statsStr = String.format(Locale.US,
                    "Obs. Period: %.4f d  |  Mean Duration: %.2f h  |  Mean Depth: %.0f ppm  |  Est. Period: ~ %.1f d",
                    planet.getObservedPeriodDays(), planet.getMeanDurationHours(),
                    planet.getMeanDepthPpm(), planet.getMeanEstimatedPeriodDays());
        } else if (planet != null) {
            statsStr = String.format(Locale.US,
                    "Mean Duration: %.2f h  |  Mean Depth: %.0f ppm  |  Est. Period: ~ %.1f d",
                    planet.getMeanDurationHours(), planet.getMeanDepthPpm(),
                    planet.getMeanEstimatedPeriodDays());
        } else {
            statsStr = "";
        }
        if (!statsStr.isEmpty()) {
            TextTitle subtitle = new TextTitle(statsStr,
                    new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10));
            chart.addSubtitle(subtitle);
        }

        XYPlot plot = chart.getXYPlot();
        plot.setBackgroundPaint(java.awt.Color.WHITE);
        plot.setDomainGridlinePaint(new java.awt.Color(225, 225, 225));
        plot.setRangeGridlinePaint(new java.awt.Color(225, 225, 225));
        plot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);

        // ── Rendering ──
        // Per-transit colors, shapes only (each series gets its own color)
        // Binned average: own color, bold line with shapes
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        for (int i = 0; i < events.size(); i++) {
            // Colours cycle every 8 transits. For example, transit index 8 gets the same blue as
            // index 0.
            renderer.setSeriesPaint(i, PHASE_TRANSIT_COLORS[i % PHASE_TRANSIT_COLORS.length]);
            renderer.setSeriesShape(i, new Ellipse2D.Double(-2.0, -2.0, 4.0, 4.0));
            renderer.setSeriesLinesVisible(i, false);
            renderer.setSeriesShapesVisible(i, true);
        }
        // Binned average: dark, bold, thick, shape-based
        int binIdx = events.size();
        renderer.setSeriesPaint(binIdx, new java.awt.Color(20, 25, 35));
        renderer.setSeriesStroke(binIdx, new BasicStroke(2.2f));
        renderer.setSeriesShape(binIdx, new Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        renderer.setSeriesLinesVisible(binIdx, true);
        renderer.setSeriesShapesVisible(binIdx, true);
        plot.setRenderer(renderer);

        // ── Axis formatting ──
        NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
        domainAxis.setAutoRangeIncludesZero(true);
        // setRange turns auto-range off, so the ±windowHalfHours window stays fixed whatever the
        // zero-inclusion flag says.
        domainAxis.setRange(new org.jfree.data.Range(-windowHalfHours, windowHalfHours));
        domainAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setAutoRangeIncludesZero(false);
        rangeAxis.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
        // The flux range is fixed only when some points were folded, with 15% padding or ±0.005
        // when flat.
        if (!foldFluxes.isEmpty() && yMin <= yMax) {
            double yRange = yMax - yMin;
            double pad = yRange > 0 ? yRange * 0.15 : 0.005;
            rangeAxis.setRange(new org.jfree.data.Range(yMin - pad, yMax + pad));
        }

        // ── Markers ──
        double durHalfHours = duration / 2.0;
        org.jfree.chart.plot.IntervalMarker durationBand = new org.jfree.chart.plot.IntervalMarker(
                -durHalfHours, durHalfHours);
        durationBand.setPaint(new java.awt.Color(230, 240, 255, 120));
        durationBand.setOutlinePaint(new java.awt.Color(160, 190, 230));
        durationBand.setOutlineStroke(new BasicStroke(1.0f,
                BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
                new float[]{4.0f, 4.0f}, 0.0f));
        durationBand.setLabel("Transit Duration (" + String.format(Locale.US, "%.2f h", duration) + ")");
        durationBand.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 9));
        durationBand.setLabelAnchor(RectangleAnchor.TOP);
        durationBand.setLabelTextAnchor(TextAnchor.TOP_CENTER);
        durationBand.setLabelPaint(new java.awt.Color(100, 130, 180));
        plot.addDomainMarker(durationBand, org.jfree.chart.ui.Layer.BACKGROUND);

        ValueMarker centerMarker = new ValueMarker(0.0);
        centerMarker.setPaint(new java.awt.Color(200, 50, 50, 150));
        centerMarker.setStroke(new BasicStroke(1.0f,
                BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
                new float[]{3.0f, 3.0f}, 0.0f));
        plot.addDomainMarker(centerMarker, org.jfree.chart.ui.Layer.BACKGROUND);

        // This is a range (flux) marker, not a time marker. It draws a reference line at flux 1.0.
        ValueMarker unityMarker = new ValueMarker(1.0);
        unityMarker.setPaint(new java.awt.Color(160, 160, 160, 150));
        unityMarker.setStroke(new BasicStroke(1.0f,
                BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
                new float[]{2.0f, 2.0f}, 0.0f));
        plot.addRangeMarker(unityMarker, org.jfree.chart.ui.Layer.BACKGROUND);

        // Legend
        org.jfree.chart.title.LegendTitle legend = chart.getLegend();
        // getLegend() may be null, so this is guarded. The legend is enabled above.
        if (legend != null) {
            legend.setPosition(RectangleEdge.BOTTOM);
            legend.setItemFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 9));
        }

        return chart;
    }
}
