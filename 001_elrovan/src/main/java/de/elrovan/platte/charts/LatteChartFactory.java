package de.elrovan.platte.charts;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteNearbyTarget;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.pulsation.LattePulsationResult;
import de.elrovan.platte.pulsation.LatteTransitPulsationInfo;
import de.elrovan.platte.services.LatteLightcurveService;
import de.elrovan.platte.vetting.LatteStarspotTestResult;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.util.List;
import java.util.Locale;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.MouseWheelHandler;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Factory class for creating JFreeChart visualizations.
 * <p>
 * Lightcurve charts and their markers are built here; the remaining charts
 * are delegated to specialized factory classes:
 * <ul>
 *   <li>{@link LatteTransitCutoutChartFactory} &ndash; transit cutout,
 *       SAP-vs-PDCSAP, side-by-side compositions</li>
 *   <li>{@link LatteDiagnosticChartFactory} &ndash; centroid, aperture, nearby,
 *       phase-folded, periodogram diagnostics</li>
 *   <li>{@link LatteHrdChartFactory} &ndash; Hertzsprung-Russell diagrams</li>
 *   <li>{@link LattePulsationChartFactory} &ndash; pulsation river, depth,
 *       3-panel residual diagnostics</li>
 * </ul>
 *
 * @see LatteTransitCutoutChartFactory
 * @see LatteDiagnosticChartFactory
 * @see LatteHrdChartFactory
 * @see LattePulsationChartFactory
 */
public final class LatteChartFactory {

    // Re-export HRD colors for consumers that reference LatteChartFactory.COLOR_HRD_*
    public static final Color COLOR_HRD_O = LatteHrdChartFactory.COLOR_HRD_O;
    /**
     * These fields are the same Color objects as in LatteHrdChartFactory, not copies with matching
     * values.
     */
    public static final Color COLOR_HRD_B = LatteHrdChartFactory.COLOR_HRD_B;
    public static final Color COLOR_HRD_A = LatteHrdChartFactory.COLOR_HRD_A;
    public static final Color COLOR_HRD_A_OUTLINE = LatteHrdChartFactory.COLOR_HRD_A_OUTLINE;
    public static final Color COLOR_HRD_F = LatteHrdChartFactory.COLOR_HRD_F;
    public static final Color COLOR_HRD_G = LatteHrdChartFactory.COLOR_HRD_G;
    public static final Color COLOR_HRD_K = LatteHrdChartFactory.COLOR_HRD_K;
    public static final Color COLOR_HRD_M = LatteHrdChartFactory.COLOR_HRD_M;
    public static final Color COLOR_HRD_TARGET = LatteHrdChartFactory.COLOR_HRD_TARGET;

    private LatteChartFactory() {
        // Utility class
    }

    // =========================================================================
    //  Core lightcurve chart creation
    // =========================================================================

    /** Create a chart panel. */
    public static ChartPanel createChartPanel(LatteLightcurveData data, String title,
                                              String xLabel, String yLabel) {
        // This uses the no-binning PDCSAP form of createChart.
        JFreeChart chart = createChart(data, title, xLabel, yLabel);
        ChartPanel chartPanel = new ChartPanel(chart);
        // Wheel zoom must be enabled first, because that is what registers the MouseWheelHandler
        // the loop below looks for.
        chartPanel.setMouseWheelEnabled(true);
        // These in and out factors apply to the panel's own zoom actions. The wheel step is set
        // separately on the handler.
        chartPanel.setZoomInFactor(0.85);
        chartPanel.setZoomOutFactor(1.15);
        // The handler's zoom factor sets the zoom per wheel notch. 0.08 is a finer step than the
        // panel factors above.
        for (java.awt.event.MouseWheelListener listener : chartPanel.getMouseWheelListeners()) {
            if (listener instanceof MouseWheelHandler) {
                ((MouseWheelHandler) listener).setZoomFactor(0.08);
            }
        }
        return chartPanel;
    }

    /** Create a basic scatter plot of the lightcurve. */
    public static JFreeChart createChart(LatteLightcurveData data, String title,
                                         String xLabel, String yLabel) {
        return createChart(data, title, xLabel, yLabel, false, 5);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // CHART CREATION
    // ═══════════════════════════════════════════════════════════════════════

    public static JFreeChart createChart(LatteLightcurveData data, String title, String xLabel, String yLabel,
                                         boolean showBinned, int binMinutes) {
        return createChart(data, title, xLabel, yLabel, showBinned, binMinutes, false);
    }

    /**
     * Create a scatter plot of the lightcurve with an optional binned overlay.
     *
     * @param showBinned Whether to show binned overlay
     * @param binMinutes Bin size (ignored if showBinned is false or the value is not above 1)
     * @param useSap     If true and data has SAP flux, plot SAP instead of default PDCSAP
     */
    public static JFreeChart createChart(LatteLightcurveData data, String title, String xLabel, String yLabel,
                                         boolean showBinned, int binMinutes, boolean useSap) {
        String seriesName = useSap ? "SAP Flux" : "PDCSAP Flux";
        // autoSort is off and duplicate X values are allowed, so points keep their array order and
        // repeated timestamps are all kept.
        XYSeries series = new XYSeries(seriesName, false, true); // Sort by X

        // SAP is used only when it is requested and present. Otherwise PDCSAP is used, or an empty
        // array when data is null.
        double[] flux = (useSap && data != null && data.hasSapFlux())
                ? data.getSapFlux()
                : (data != null ? data.getFlux() : new double[0]);

        if (data != null) {
            double[] time = data.getTime();
            // Only the shorter length of the two arrays is walked, so time and flux arrays of
            // different lengths do not overrun. NaN flux points are dropped, but NaN times are not
            // checked.
            int n = Math.min(time.length, flux.length);
            for (int i = 0; i < n; i++) {
                if (!Double.isNaN(flux[i])) {
                    series.add(time[i], flux[i]);
                }
            }
        }

        XYSeriesCollection collection = new XYSeriesCollection();
        collection.addSeries(series);

        // Binned data series (if requested)
        boolean hasBinnedSeries = false;
        // Binning needs a bin size above 1 minute and non-empty flux. The full, unfiltered time
        // and flux arrays go in, and the result holds bin times in [0] and bin fluxes in [1].
        if (showBinned && data != null && flux.length > 0 && binMinutes > 1) {
            double[][] binned = LatteLightcurveService.binLightcurve(data.getTime(), flux, binMinutes);
            double[] binnedTime = binned[0];
            double[] binnedFlux = binned[1];
            // The binned series is added only when binning produced points. Otherwise the chart
            // falls back to the single-series styling below.
            if (binnedTime.length > 0) {
                XYSeries binnedSeries = new XYSeries("Binned", false, true);
                for (int i = 0; i < binnedTime.length; i++) {
                    binnedSeries.add(binnedTime[i], binnedFlux[i]);
                }
                collection.addSeries(binnedSeries);
                hasBinnedSeries = true;
            }
        }

        // The scatter plot is created with the legend off, tooltips on and URLs off.
        JFreeChart chart = ChartFactory.createScatterPlot(
                title,
                xLabel,
                yLabel,
                collection,
                PlotOrientation.VERTICAL,
                false,  // no legend
                true,
                false
        );

        // Configure plot appearance
        XYPlot plot = chart.getXYPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(220, 220, 220));
        plot.setRangeGridlinePaint(new Color(220, 220, 220));
        // Crosshairs are enabled on both axes.
        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);
        // FORWARD draws series 0 (raw) first, so series 1 (binned) is painted on top of it.
        plot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);

        // Shapes only, no connecting lines
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);

        // Plot SAP as orange/brownish, PDCSAP as blue
        Color dataColor = useSap ? new Color(220, 110, 20) : new Color(30, 80, 180);
        Color binnedColor = useSap ? new Color(230, 175, 120, 160) : new Color(160, 185, 220, 160);

        // Series index 0 is always the raw data and index 1 the binned data, so these style calls
        // depend on the order in which the series were added above.
        if (hasBinnedSeries) {
            // Small, faded points for the raw data
            renderer.setSeriesShape(0, new java.awt.geom.Ellipse2D.Double(-0.9, -0.9, 1.8, 1.8));
            // With a binned overlay, the raw points use the pale colour, which has alpha 160, and
            // a 1.8 px dot. This lets the 4.4 px near-black bins stand out against them.
            renderer.setSeriesPaint(0, binnedColor);
            // Larger dark points for the binned series
            renderer.setSeriesShape(1, new java.awt.geom.Ellipse2D.Double(-2.2, -2.2, 4.4, 4.4));
            renderer.setSeriesPaint(1, new Color(20, 20, 20));
        } else {
            // Small filled circles for the raw data
            renderer.setSeriesShape(0, new java.awt.geom.Ellipse2D.Double(-1.5, -1.5, 3.0, 3.0));
            renderer.setSeriesPaint(0, dataColor);
        }

        plot.setRenderer(renderer);

        // Customize axes
        NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
        // Zero is kept out of both auto-ranges because BTJD times and normalized flux near 1 lie
        // far from zero, and including it would squash the data into a thin strip.
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 12));

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setAutoRangeIncludesZero(false);
        rangeAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 12));

        // Add momentum dump markers if available
        if (data != null && data.hasMomentumDumps()) {
            addMomentumDumpMarkers(plot, data);
        }

        // Limit scrollwheel zooming
        if (data != null && data.getDataPointCount() > 0) {
            // The flux that was actually plotted, SAP or PDCSAP, is passed through so that the
            // range clamp matches the drawn points.
            applyDataBoundsConstraint(plot, data, flux);
        }

        return chart;
    }


    // ═══════════════════════════════════════════════════════════════════════
    // VERTICAL MARKER HELPERS (Transit Events & Momentum Dumps)
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Update event markers with red background shading on a lightcurve chart.
     *
     * @param plot   The XY plot to update
     * @param events List of transit events with start/end times
     */
    public static void updateTransitEventMarkers(XYPlot plot, List<LatteTransitEvent> events) {
        updateTransitEventMarkers(plot, events, null);
    }

    /**
     * Update event markers with background shading on a lightcurve chart.
     * Also adds momentum dump markers if data is provided.
     *
     * @param plot   The XY plot to update
     * @param events List of transit events with start/end times
     * @param data   The lightcurve data (may be null to skip momentum dumps)
     */
    public static void updateTransitEventMarkers(XYPlot plot, List<LatteTransitEvent> events, LatteLightcurveData data) {
        if (plot == null) return;
        // clearDomainMarkers removes markers in every layer, including momentum dumps. That is why
        // the dumps are re-added right after it, before the transit markers.
        plot.clearDomainMarkers();

        // Add momentum dump markers if data is available
        if (data != null && data.hasMomentumDumps()) {
            addMomentumDumpMarkers(plot, data);
        }

        if (events == null || events.isEmpty()) {
            return;
        }

        // Labels count from 1 in list order. Example label: "#1: 1234.5678 (2.50h)". Locale.US
        // keeps the decimal point a dot regardless of the default locale.
        for (int i = 0; i < events.size(); i++) {
            LatteTransitEvent event = events.get(i);

            // Red background shading for the transit window
            IntervalMarker band = new IntervalMarker(event.getStartTime(), event.getEndTime());
            band.setPaint(new Color(255, 200, 200, 90));           // Light red fill with transparency
            band.setOutlinePaint(new Color(220, 60, 60, 150));     // Red border
            band.setOutlineStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[]{3.0f, 3.0f}, 0f));
            // The shaded window sits in the BACKGROUND layer so data points stay visible over it.
            // The mid-transit line is placed in FOREGROUND below.
            plot.addDomainMarker(band, org.jfree.chart.ui.Layer.BACKGROUND);

            // Red dashed line at mid-transit time
            double midTransitTime = event.getTransitTime();
            ValueMarker timeMarker = new ValueMarker(midTransitTime);
            timeMarker.setPaint(new Color(220, 30, 30));  // Bright red
            timeMarker.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
                    1.0f, new float[]{6.0f, 4.0f}, 0.0f));

            // Label with event number, time and duration
            String labelText = String.format(Locale.US, "#%d: %.4f (%.2fh)", i + 1, midTransitTime, event.getDurationHours());
            timeMarker.setLabel(labelText);
            timeMarker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
            timeMarker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
            timeMarker.setLabelFont(new Font("SansSerif", Font.BOLD, 10));
            timeMarker.setLabelPaint(new Color(180, 0, 0));

            plot.addDomainMarker(timeMarker, org.jfree.chart.ui.Layer.FOREGROUND);
        }
    }

    /**
     * Update event markers on a lightcurve chart (for simple time lists).
     *
     * @param plot The XY plot to update
     * @param times List of event times to mark
     */
    public static void updateTransitMarkers(XYPlot plot, List<Double> times) {
        if (plot == null) return;
        // This also removes the momentum-dump markers that createChart added, and this method does
        // not put them back.
        plot.clearDomainMarkers();
        if (times == null || times.isEmpty()) {
            return;
        }

        for (int i = 0; i < times.size(); i++) {
            double time = times.get(i);
            ValueMarker timeMarker = new ValueMarker(time);
            timeMarker.setPaint(new Color(220, 30, 30));  // Bright red
            timeMarker.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
                    1.0f, new float[]{6.0f, 4.0f}, 0.0f));

            // Label with event number and time
            String labelText = String.format(Locale.US, "#%d: %.4f", i + 1, time);
            timeMarker.setLabel(labelText);
            timeMarker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
            timeMarker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
            timeMarker.setLabelFont(new Font("SansSerif", Font.BOLD, 10));
            timeMarker.setLabelPaint(new Color(180, 0, 0));

            // With no layer given, the marker goes in the plot's default foreground layer.
            plot.addDomainMarker(timeMarker);
        }
    }

    /**
     * Add momentum dump markers to a lightcurve chart.
     * Momentum dumps are spacecraft desaturation maneuvers that cause brief data anomalies.
     *
     * @param plot The XY plot to add markers to (does NOT clear existing markers)
     * @param data The lightcurve data containing momentum dump times
     */
    public static void addMomentumDumpMarkers(XYPlot plot, LatteLightcurveData data) {
        // This method never clears anything, so calling it twice on the same plot draws every dump
        // line twice.
        if (plot == null || data == null || !data.hasMomentumDumps()) return;

        double[] mdTimes = data.getMomentumDumpTimes();
        for (double mdTime : mdTimes) {
            ValueMarker mdMarker = new ValueMarker(mdTime);
            mdMarker.setPaint(new Color(230, 120, 20, 180));  // Orange, semi-transparent
            mdMarker.setStroke(new BasicStroke(1.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f,
                    new float[]{4.0f, 4.0f}, 0.0f));  // Dashed line

            // Small "MD" label at bottom of chart
            mdMarker.setLabel("MD");
            mdMarker.setLabelAnchor(RectangleAnchor.BOTTOM_LEFT);
            mdMarker.setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);
            mdMarker.setLabelFont(new Font("SansSerif", Font.PLAIN, 8));
            mdMarker.setLabelPaint(new Color(200, 100, 0));

            // Dump lines go in the background so data points and transit lines draw over them.
            plot.addDomainMarker(mdMarker, org.jfree.chart.ui.Layer.BACKGROUND);
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // REPORT-SPECIFIC CHARTS
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Create a report-style overview chart WITH transit event background shading.
     *
     * @param data    The lightcurve data (may be full multi-sector or specific sector)
     * @param ticId   The TIC ID for the title
     * @param sector  The sector number (use 0 for "all sectors" title)
     * @param events  List of transit events with start/end times
     * @return the overview chart
     */
    public static JFreeChart createReportOverviewChartWithEvents(LatteLightcurveData data, long ticId, int sector, List<LatteTransitEvent> events) {
        String title;
        // A positive sector always wins the title. A sector of zero or below gives an "All
        // Sectors" title, which lists the sectors only when data is multi-sector.
        if (sector > 0) {
            title = String.format(Locale.US, "TIC %d - Sector %d (Full Lightcurve)", ticId, sector);
        } else if (data != null && data.isMultiSector()) {
            title = String.format(Locale.US, "TIC %d - All Sectors (%s) (Full Lightcurve)",
                    ticId, data.getSectorsString());
        } else {
            title = String.format(Locale.US, "TIC %d - All Sectors (Full Lightcurve)", ticId);
        }
        // This uses the default chart without binning or SAP, and then redraws the domain markers
        // with the transit windows.
        JFreeChart chart = createChart(data, title, "Time (BTJD = BJD - 2457000)", "Normalized Flux");
        updateTransitEventMarkers(chart.getXYPlot(), events, data);
        return chart;
    }

    /**
     * Create a report-style overview chart that shows transit times as marker lines.
     *
     * @param data    The lightcurve data (may be full multi-sector or specific sector)
     * @param ticId   The TIC ID for the title
     * @param sector  The sector number (use 0 for "all sectors" title)
     * @param times   List of transit times to mark
     * @return the overview chart
     */
    public static JFreeChart createReportOverviewChart(LatteLightcurveData data, long ticId, int sector, List<Double> times) {
        String title;
        // The title rules here match createReportOverviewChartWithEvents.
        if (sector > 0) {
            title = String.format(Locale.US, "TIC %d - Sector %d (Full Lightcurve)", ticId, sector);
        } else if (data != null && data.isMultiSector()) {
            title = String.format(Locale.US, "TIC %d - All Sectors (%s) (Full Lightcurve)",
                    ticId, data.getSectorsString());
        } else {
            title = String.format(Locale.US, "TIC %d - All Sectors (Full Lightcurve)", ticId);
        }
        JFreeChart chart = createChart(data, title, "Time (BTJD = BJD - 2457000)", "Normalized Flux");
        updateTransitMarkers(chart.getXYPlot(), times);
        return chart;
    }

    public static void applyDataBoundsConstraint(XYPlot plot, LatteLightcurveData data) {
        // The flux bounds here come from getFlux (PDCSAP), not from SAP flux.
        applyDataBoundsConstraint(plot, data, data != null ? data.getFlux() : null);
    }

    /**
     * Apply data bounds constraint with actual flux data range calculation.
     * This properly calculates min/max flux from the actual data array.
     */
    private static void applyDataBoundsConstraint(XYPlot plot, LatteLightcurveData data, double[] flux) {
        // data must be non-null here, because it is dereferenced before any check. Each caller in
        // this class tests for null first.
        double timeRange = data.getMaxTime() - data.getMinTime();
        // The pad is 2% of the time span, or a fixed 1.0 when all times are equal. Example: times
        // 1000..1027 give a span of 27 and a pad of 0.54, so the bounds are 999.46..1027.54.
        double timePadding = timeRange > 0 ? timeRange * 0.02 : 1.0;
        final double absoluteMinTime = data.getMinTime() - timePadding;
        final double absoluteMaxTime = data.getMaxTime() + timePadding;

        // Calculate actual flux data range
        double dataMinFlux = data.getMinFlux();
        double dataMaxFlux = data.getMaxFlux();

        // If flux array is provided, calculate actual min/max
        if (flux != null && flux.length > 0) {
            double minFlux = Double.POSITIVE_INFINITY;
            double maxFlux = Double.NEGATIVE_INFINITY;
            for (double f : flux) {
                if (!Double.isNaN(f)) {
                    if (f < minFlux) minFlux = f;
                    if (f > maxFlux) maxFlux = f;
                }
            }
            // If every flux value is NaN, min stays +Infinity and max stays -Infinity. The test
            // then fails, and the min and max stored in data are kept.
            if (minFlux <= maxFlux) {
                dataMinFlux = minFlux;
                dataMaxFlux = maxFlux;
            }
        }

        double fluxRange = dataMaxFlux - dataMinFlux;
        // The pad is 5% of the flux span, or 0.05 when the span is zero. Example: 0.99..1.01 gives
        // a span of 0.02 and a pad of 0.001, so the bounds are 0.989..1.011.
        double fluxPadding = fluxRange > 0 ? fluxRange * 0.05 : 0.05;  // 5% padding
        final double absoluteMinFlux = dataMinFlux - fluxPadding;
        final double absoluteMaxFlux = dataMaxFlux + fluxPadding;

        // Set initial bounds to actual data range for better visibility
        plot.getDomainAxis().setRange(new Range(absoluteMinTime, absoluteMaxTime));
        // Both axes start at the full padded bounds. The listeners added next then keep any zoom
        // or pan inside these same limits.
        plot.getRangeAxis().setRange(new Range(absoluteMinFlux, absoluteMaxFlux));

        // The listener rereads the axis from the plot on each event. Clamping moves only the bound
        // that overshoots, so a view dragged past one edge gets narrower rather than shifted back
        // into range.
        plot.getDomainAxis().addChangeListener(new AxisChangeListener() {
            // The guard stops re-entry. axis.setRange below fires another change event to this
            // same listener, and without the flag each correction would start one more nested
            // pass.
            private boolean adjusting = false;
            @Override
            public void axisChanged(AxisChangeEvent event) {
                if (adjusting) return;
                ValueAxis axis = plot.getDomainAxis();
                if (axis == null) return;
                Range range = axis.getRange();

                double lower = range.getLowerBound();
                double upper = range.getUpperBound();
                boolean needsCorrection = false;

                // A NaN bound compares false against everything, so it is tested on its own and
                // replaced by the outer limit.
                if (Double.isNaN(lower) || lower < absoluteMinTime) {
                    lower = absoluteMinTime;
                    needsCorrection = true;
                }
                if (Double.isNaN(upper) || upper > absoluteMaxTime) {
                    upper = absoluteMaxTime;
                    needsCorrection = true;
                }
                // This catches views that lie wholly outside the bounds. Example with bounds
                // 999.46..1027.54: a view of 1030..1040 only has its upper end clamped, to
                // 1027.54, which leaves lower above upper. The view is then reset to the full
                // bounds.
                if (lower >= upper) {
                    lower = absoluteMinTime;
                    upper = absoluteMaxTime;
                    needsCorrection = true;
                }

                if (needsCorrection) {
                    adjusting = true;
                    try {
                        axis.setRange(new Range(lower, upper));
                    } finally {
                        adjusting = false;
                    }
                }
            }
        });

        // This mirrors the domain listener, with the padded flux limits as the clamp bounds.
        plot.getRangeAxis().addChangeListener(new AxisChangeListener() {
            private boolean adjusting = false;
            @Override
            public void axisChanged(AxisChangeEvent event) {
                if (adjusting) return;
                ValueAxis axis = plot.getRangeAxis();
                if (axis == null) return;
                Range range = axis.getRange();

                double lower = range.getLowerBound();
                double upper = range.getUpperBound();
                boolean needsCorrection = false;

                if (Double.isNaN(lower) || lower < absoluteMinFlux) {
                    lower = absoluteMinFlux;
                    needsCorrection = true;
                }
                if (Double.isNaN(upper) || upper > absoluteMaxFlux) {
                    upper = absoluteMaxFlux;
                    needsCorrection = true;
                }
                // Example with bounds 0.989..1.011: a view of 1.02..1.05 is clamped to
                // 1.02..1.011, which is inverted, so the view resets to the full flux bounds.
                if (lower >= upper) {
                    lower = absoluteMinFlux;
                    upper = absoluteMaxFlux;
                    needsCorrection = true;
                }

                if (needsCorrection) {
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

    // =========================================================================
    //  Delegated methods
    // =========================================================================

    // --- Transit Cutout / SAP-vs-PDCSAP / Side-by-Side ---

    /** @see LatteTransitCutoutChartFactory#createTransitCutoutChart(LatteLightcurveData, double, int, double) */
    public static JFreeChart createTransitCutoutChart(LatteLightcurveData data, double transitTime, int duration, double windowDays) {
        // The delegating methods from here on only forward their arguments. All their behaviour
        // lives in the named factory class.
        return LatteTransitCutoutChartFactory.createTransitCutoutChart(data, transitTime, duration, windowDays);
    }

    /** @see LatteTransitCutoutChartFactory#createTransitCutoutChart(LatteLightcurveData, LatteTransitEvent, int, double) */
    public static JFreeChart createTransitCutoutChart(LatteLightcurveData data, LatteTransitEvent event, int duration, double windowDays) {
        return LatteTransitCutoutChartFactory.createTransitCutoutChart(data, event, duration, windowDays);
    }

    /** @see LatteTransitCutoutChartFactory#createSapVsPdcsapChart(LatteLightcurveData, double, int, double) */
    public static JFreeChart createSapVsPdcsapChart(LatteLightcurveData data, double transitTime, int duration, double windowDays) {
        return LatteTransitCutoutChartFactory.createSapVsPdcsapChart(data, transitTime, duration, windowDays);
    }

    /** @see LatteTransitCutoutChartFactory#createSapVsPdcsapChart(LatteLightcurveData, LatteTransitEvent, int, double) */
    public static JFreeChart createSapVsPdcsapChart(LatteLightcurveData data, LatteTransitEvent event, int duration, double windowDays) {
        return LatteTransitCutoutChartFactory.createSapVsPdcsapChart(data, event, duration, windowDays);
    }

    /** @see LatteTransitCutoutChartFactory#createAllTransitsSideBySideChart(LatteLightcurveData, List) */
    public static JFreeChart createAllTransitsSideBySideChart(LatteLightcurveData data, List<LatteTransitEvent> transits) {
        return LatteTransitCutoutChartFactory.createAllTransitsSideBySideChart(data, transits);
    }

    /** @see LatteTransitCutoutChartFactory#createAllTransitsSideBySideChart(LatteLightcurveData, List, int, Range, String, int) */
    public static JFreeChart createAllTransitsSideBySideChart(
            LatteLightcurveData data,
            List<LatteTransitEvent> transits,
            int duration,
            Range window,
            String title,
            int valueAxisLabelWidth) {
        return LatteTransitCutoutChartFactory.createAllTransitsSideBySideChart(
                data, transits, duration, window, title, valueAxisLabelWidth);
    }

    /** @see LatteTransitCutoutChartFactory#createAllTransitsSideBySideCharts(LatteLightcurveData, List) */
    public static java.util.List<JFreeChart> createAllTransitsSideBySideCharts(LatteLightcurveData data, List<LatteTransitEvent> transits) {
        return LatteTransitCutoutChartFactory.createAllTransitsSideBySideCharts(data, transits);
    }

    /** @see LatteTransitCutoutChartFactory#createAllTransitsSideBySideCharts(LatteLightcurveData, List, int) */
    public static java.util.List<JFreeChart> createAllTransitsSideBySideCharts(LatteLightcurveData data, List<LatteTransitEvent> transits, int exampleTransitCount) {
        return LatteTransitCutoutChartFactory.createAllTransitsSideBySideCharts(data, transits, exampleTransitCount);
    }

    // --- Diagnostic Charts ---

    /** @see LatteDiagnosticChartFactory#createCentroidChart(LatteLightcurveData, double, int, double) */
    public static JFreeChart createCentroidChart(LatteLightcurveData data, double transitTime, int duration, double windowDays) {
        return LatteDiagnosticChartFactory.createCentroidChart(data, transitTime, duration, windowDays);
    }

    /** @see LatteDiagnosticChartFactory#createApertureSizeChart(LatteLightcurveData, double, int, double) */
    public static JFreeChart createApertureSizeChart(LatteLightcurveData data, double transitTime, int duration, double windowDays) {
        return LatteDiagnosticChartFactory.createApertureSizeChart(data, transitTime, duration, windowDays);
    }

    /** @see LatteDiagnosticChartFactory#sliceNearbyTargetForSector(LatteNearbyTarget, double, double) */
    public static LatteNearbyTarget sliceNearbyTargetForSector(LatteNearbyTarget nearby, double tMin, double tMax) {
        return LatteDiagnosticChartFactory.sliceNearbyTargetForSector(nearby, tMin, tMax);
    }

    /** @see LatteDiagnosticChartFactory#createNearestNeighboursChart(LatteLightcurveData, List, List) */
    public static JFreeChart createNearestNeighboursChart(LatteLightcurveData data, List<LatteNearbyTarget> nearbyTargets, List<Double> transitTimes) {
        return LatteDiagnosticChartFactory.createNearestNeighboursChart(data, nearbyTargets, transitTimes);
    }

    /** @see LatteDiagnosticChartFactory#createNearestNeighboursChart(LatteLightcurveData, List, List, double) */
    public static JFreeChart createNearestNeighboursChart(LatteLightcurveData data, List<LatteNearbyTarget> nearbyTargets, List<Double> transitTimes, double windowDays) {
        return LatteDiagnosticChartFactory.createNearestNeighboursChart(data, nearbyTargets, transitTimes, windowDays);
    }

    /** @see LatteDiagnosticChartFactory#createPhaseFoldedChart(LatteLightcurveData, LattePotentialPlanet, List) */
    public static JFreeChart createPhaseFoldedChart(LatteLightcurveData data, LattePotentialPlanet planet, List<LatteTransitEvent> transitEvents) {
        return LatteDiagnosticChartFactory.createPhaseFoldedChart(data, planet, transitEvents);
    }

    /** @see LatteDiagnosticChartFactory#createOotRotationPeriodogramChart(LatteStarspotTestResult, long) */
    public static JFreeChart createOotRotationPeriodogramChart(LatteStarspotTestResult result, long ticId) {
        return LatteDiagnosticChartFactory.createOotRotationPeriodogramChart(result, ticId);
    }

    // --- HRD Charts ---

    /** @see LatteHrdChartFactory#createCrossShape(double, double) */
    public static Shape createCrossShape(double size, double stroke) {
        return LatteHrdChartFactory.createCrossShape(size, stroke);
    }

    /** @see LatteHrdChartFactory#createHrdChart(java.util.List, long, double, double) */
    public static JFreeChart createHrdChart(java.util.List<double[]> allPoints, long ticId, double targetTeff, double targetRadius) {
        return LatteHrdChartFactory.createHrdChart(allPoints, ticId, targetTeff, targetRadius);
    }

    // --- Pulsation Charts ---

    /** @see LattePulsationChartFactory#createPulsationPhaseRiverChart(LattePulsationResult) */
    public static JFreeChart createPulsationPhaseRiverChart(LattePulsationResult pulsationResult) {
        return LattePulsationChartFactory.createPulsationPhaseRiverChart(pulsationResult);
    }

    /** @see LattePulsationChartFactory#createPulsationPhaseRiverChart(LattePulsationResult, String, List) */
    public static JFreeChart createPulsationPhaseRiverChart(LattePulsationResult pulsationResult, String title, List<LatteTransitPulsationInfo> transitInfos) {
        return LattePulsationChartFactory.createPulsationPhaseRiverChart(pulsationResult, title, transitInfos);
    }

    /** @see LattePulsationChartFactory#createPulsationDepthConsistencyChart(List) */
    public static JFreeChart createPulsationDepthConsistencyChart(List<LatteTransitPulsationInfo> transitInfos) {
        return LattePulsationChartFactory.createPulsationDepthConsistencyChart(transitInfos);
    }

    /** @see LattePulsationChartFactory#createPulsationDepthConsistencyChart(List, String) */
    public static JFreeChart createPulsationDepthConsistencyChart(List<LatteTransitPulsationInfo> transitInfos, String sectorInfo) {
        return LattePulsationChartFactory.createPulsationDepthConsistencyChart(transitInfos, sectorInfo);
    }

    /** @see LattePulsationChartFactory#createPulsation3PanelResidualChart(LatteLightcurveData, LattePulsationResult, List) */
    public static JFreeChart createPulsation3PanelResidualChart(LatteLightcurveData data, LattePulsationResult pulsationResult, List<LatteTransitEvent> transitEvents) {
        return LattePulsationChartFactory.createPulsation3PanelResidualChart(data, pulsationResult, transitEvents);
    }
}
