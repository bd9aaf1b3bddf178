/*
 * Builds the JFreeChart charts for one transit of a light curve and for grids of many transits,
 * all from the time and flux arrays of a LatteLightcurveData. Single-transit cutouts keep the
 * samples inside a window around the transit time, fit the flux axis to them with padding, and
 * mark the transit center. They become a two-panel flux and background chart when background flux
 * is present. The event-based overloads add the event's interval shading, a trapezoid fit curve
 * and an incomplete-transit title. The side-by-side methods split a transit list into rows of
 * subplots that share one flux axis, whose range is computed once across all rows.
 */
package de.elrovan.platte.charts;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.services.LatteLightcurveService;
import de.elrovan.platte.services.LatteTransitAnalysisService;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.CombinedRangeXYPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Holds only static factory methods and has no instance state; every chart is built fresh, and its
 * plots and markers are not reused across calls.
 */
public final class LatteTransitCutoutChartFactory {

    /**
     * Default number of transit subplots per side-by-side chart, and the fallback when a caller
     * passes a row size of zero or less.
     */
    public static final int MAX_TRANSITS_PER_ROW = 4;

    private LatteTransitCutoutChartFactory() {
    }

    /**
     * Takes a window of halfWindowDays on each side of transitTime. For example, transitTime
     * 1500.0 and halfWindowDays 0.25 give the domain 1499.75 to 1500.25. A null data still yields
     * a valid, empty chart.
     */
    public static JFreeChart createTransitCutoutChart(
            LatteLightcurveData data,
            double transitTime,
            int transitNumber,
            double halfWindowDays) {

        double xMin = transitTime - halfWindowDays;
        double xMax = transitTime + halfWindowDays;

        // Background flux switches to the two-panel layout, which rebuilds its own series, so
        // nothing below runs for that case.
        if (data != null && data.hasBackgroundFlux()) {
            return createCombinedTransitCutoutChart(data, transitTime, transitNumber, xMin, xMax);
        }

        // The series is unsorted and allows duplicate x values, so points keep their array order
        // and repeated timestamps are all plotted.
        XYSeries series = new XYSeries("CutoutFlux", false, true);

        // Sentinels that any real flux replaces; if none does, the range check further down leaves
        // the axis on auto-range.
        double minFlux = Double.MAX_VALUE;
        double maxFlux = -Double.MAX_VALUE;
        int n = 0;

        if (data != null) {
            double[] t = data.getTime();
            double[] f = data.getFlux();
            int pointCount = data.getDataPointCount();

            for (int i = 0; i < pointCount; i++) {
                double time = t[i];

                // NaN times fail this check and are skipped
                if (!(time >= xMin && time <= xMax)) {
                    continue;
                }

                // NaN flux is still added to the series, but both comparisons below are false for
                // NaN, so it never moves the min or max.
                double flux = f[i];

                series.add(time, flux);

                if (flux < minFlux) {
                    minFlux = flux;
                }

                if (flux > maxFlux) {
                    maxFlux = flux;
                }

                n++;
            }
        }

        XYSeriesCollection dataset = new XYSeriesCollection(series);

        // Legend off, tooltips on, URLs off; the single series needs no legend.
        JFreeChart chart = ChartFactory.createScatterPlot(
                String.format(Locale.US, "Transit #%d: Center t = %.4f d (BTJD)", transitNumber, transitTime),
                "Time (BTJD = BJD - 2457000)",
                "Normalized Flux",
                dataset,
                PlotOrientation.VERTICAL,
                false,
                true,
                false);

        XYPlot plot = chart.getXYPlot();

        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(220, 220, 220));
        plot.setRangeGridlinePaint(new Color(220, 220, 220));

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        renderer.setSeriesShape(0, new Ellipse2D.Double(-2, -2, 4, 4));
        renderer.setSeriesPaint(0, new Color(30, 80, 180));
        plot.setRenderer(renderer);

        // The cast holds because createScatterPlot builds NumberAxis instances for both axes.
        NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setRange(new Range(xMin, xMax));
        domainAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 11));

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setAutoRangeIncludesZero(false);
        rangeAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 11));

        // Pads by 15 percent of the flux span, or by 0.005 when all points are equal. For example,
        // 0.99 to 1.01 gives span 0.02 and pad 0.003, so the axis runs from 0.987 to 1.013. If
        // every flux was NaN, min stays above max and auto-range is kept.
        if (n > 0 && minFlux <= maxFlux) {
            double span = maxFlux - minFlux;
            double pad = span > 0 ? span * 0.15 : 0.005;
            rangeAxis.setRange(new Range(minFlux - pad, maxFlux + pad));
        }

        addTransitMarker(plot, transitTime);

        return chart;
    }

    /**
     * Builds two stacked subplots, target flux above background flux, that share one fixed time
     * axis. It expects data to be non-null with background flux, and reads the three arrays by the
     * same index up to getDataPointCount.
     */
    private static JFreeChart createCombinedTransitCutoutChart(
            LatteLightcurveData data,
            double transitTime,
            int transitNumber,
            double xMin,
            double xMax) {

        XYSeries fluxSeries = new XYSeries("TargetFlux", false, true);
        XYSeries bkgSeries = new XYSeries("BackgroundFlux", false, true);

        // Separate extremes for target and background, because the two panels have their own range
        // axes and value scales.
        double minF = Double.MAX_VALUE, maxF = -Double.MAX_VALUE;
        double minB = Double.MAX_VALUE, maxB = -Double.MAX_VALUE;
        int n = 0;

        double[] t = data.getTime();
        double[] f = data.getFlux();
        double[] b = data.getBackgroundFlux();
        int pointCount = data.getDataPointCount();

        for (int i = 0; i < pointCount; i++) {
            double time = t[i];

            if (!(time >= xMin && time <= xMax)) {
                continue;
            }

            double flux = f[i];

            fluxSeries.add(time, flux);

            if (flux < minF) {
                minF = flux;
            }

            if (flux > maxF) {
                maxF = flux;
            }

            // A background point is added only when the background array reaches this index, so
            // its series can be shorter than the flux series.
            if (b != null && i < b.length) {
                double bflux = b[i];

                bkgSeries.add(time, bflux);

                if (bflux < minB) {
                    minB = bflux;
                }

                if (bflux > maxB) {
                    maxB = bflux;
                }
            }

            // n counts in-window target samples only; the background range below also requires n >
            // 0, but its own min and max must be valid as well.
            n++;
        }

        // 1. PLOT Target Flux (oben)
        XYPlot fluxPlot = new XYPlot();
        fluxPlot.setDataset(new XYSeriesCollection(fluxSeries));
        styleCutoutPlot(fluxPlot, new Color(30, 80, 180));

        NumberAxis fluxRangeAxis = new NumberAxis("Norm. Flux");
        fluxRangeAxis.setAutoRangeIncludesZero(false);
        fluxRangeAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 11));

        // Same 15 percent padding rule as the single-panel chart, with a 0.005 minimum for a flat
        // flux.
        if (n > 0 && minF <= maxF) {
            double span = maxF - minF;
            double pad = span > 0 ? span * 0.15 : 0.005;
            fluxRangeAxis.setRange(new Range(minF - pad, maxF + pad));
        }
        fluxPlot.setRangeAxis(fluxRangeAxis);
        addTransitMarker(fluxPlot, transitTime);

        // 2. PLOT Background Flux (unten)
        XYPlot bkgPlot = new XYPlot();
        bkgPlot.setDataset(new XYSeriesCollection(bkgSeries));
        styleCutoutPlot(bkgPlot, new Color(200, 100, 0));

        NumberAxis bkgRangeAxis = new NumberAxis("Bkg Flux (e-/s)");
        bkgRangeAxis.setAutoRangeIncludesZero(false);
        bkgRangeAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 11));

        // The flat-case fallback pad of 1.0 is much larger than the 0.005 used for normalized
        // flux, matching the e-/s scale of this axis label.
        if (n > 0 && minB <= maxB) {
            double span = maxB - minB;
            double pad = span > 0 ? span * 0.15 : 1.0; // min padding for background values
            bkgRangeAxis.setRange(new Range(minB - pad, maxB + pad));
        }
        bkgPlot.setRangeAxis(bkgRangeAxis);
        addTransitMarker(bkgPlot, transitTime);

        // Momentum Dumps
        if (data != null && data.hasMomentumDumps()) {
            // Each dump time inside the window is drawn on both panels, so the two markers line up
            // on the shared time axis.
            for (double dumpTime : data.getMomentumDumpTimes()) {
                if (dumpTime >= xMin && dumpTime <= xMax) {
                    addMomentumDumpMarkerToPlot(fluxPlot, dumpTime);
                    addMomentumDumpMarkerToPlot(bkgPlot, dumpTime);
                }
            }
        }

        // 3. COMBINE
        NumberAxis combinedDomainAxis = new NumberAxis("Time (BTJD = BJD - 2457000)");
        combinedDomainAxis.setAutoRangeIncludesZero(false);
        combinedDomainAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        combinedDomainAxis.setRange(new Range(xMin, xMax)); // FIXES the X-AXIS Range across all subplots

        // CombinedDomainXYPlot replaces each subplot's own domain axis with this one, so both
        // panels show exactly xMin to xMax.
        CombinedDomainXYPlot combinedPlot = new CombinedDomainXYPlot(combinedDomainAxis);
        combinedPlot.setGap(10.0);
        // Adding the flux plot first makes it subplot index 0, which addTransitFitCurve relies on
        // when it picks the first XYPlot.
        combinedPlot.add(fluxPlot, 2); // Target Flux gets weight 2 (more height)
        combinedPlot.add(bkgPlot, 1); // Background Flux gets weight 1
        combinedPlot.setOrientation(PlotOrientation.VERTICAL);

        String title = String.format(Locale.US, "Transit #%d: Center t = %.4f d (BTJD) - Flux & Background",
                transitNumber, transitTime);

        // Legend disabled, as in the single-panel chart.
        return new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, combinedPlot, false);
    }

    /**
     * Shared look for the two combined subplots: white background, light gridlines, visible
     * crosshairs and 4-pixel circles with no connecting lines.
     */
    private static void styleCutoutPlot(XYPlot plot, Color seriesColor) {
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(220, 220, 220));
        plot.setRangeGridlinePaint(new Color(220, 220, 220));
        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        renderer.setSeriesShape(0, new Ellipse2D.Double(-2, -2, 4, 4));
        renderer.setSeriesPaint(0, seriesColor);
        plot.setRenderer(renderer);
    }

    /**
     * Draws a dashed red vertical line (5 on, 4 off) at the transit time, labelled with it to four
     * decimals; the one-argument addDomainMarker places it in the foreground over the points.
     */
    private static void addTransitMarker(XYPlot plot, double transitTime) {
        ValueMarker marker = new ValueMarker(transitTime);
        marker.setPaint(new Color(210, 30, 30));
        marker.setStroke(new BasicStroke(1.8f,
                BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND,
                1.0f,
                new float[] {5f, 4f},
                0f));
        marker.setLabel(String.format(Locale.US, "t = %.4f", transitTime));
        marker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
        marker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
        marker.setLabelFont(new Font("SansSerif", Font.BOLD, 10));
        marker.setLabelPaint(new Color(180, 0, 0));
        plot.addDomainMarker(marker);
    }

    /**
     * Marks a momentum dump with a thin dashed orange line labelled MD at the bottom; it sits on
     * the background layer so data points stay visible on top of it.
     */
    private static void addMomentumDumpMarkerToPlot(XYPlot plot, double dumpTime) {
        ValueMarker marker = new ValueMarker(dumpTime);
        marker.setPaint(new Color(230, 120, 20, 180));
        marker.setStroke(new BasicStroke(1.2f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 1.0f, new float[] {4f, 4f}, 0f));
        marker.setLabel("MD");
        marker.setLabelAnchor(RectangleAnchor.BOTTOM_LEFT);
        marker.setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);
        marker.setLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        marker.setLabelPaint(new Color(200, 100, 0));
        plot.addDomainMarker(marker, Layer.BACKGROUND);
    }

    /**
     * A null event falls back to transit time 0.0, so the window centers on zero and gets no
     * interval shading, fit or incomplete flag. Shading is added before the fit curve, which then
     * draws on the first subplot.
     */
    public static JFreeChart createTransitCutoutChart(LatteLightcurveData data, LatteTransitEvent transitEvent,
            int transitNumber, double halfWindowDays) {
        JFreeChart chart = createTransitCutoutChart(data, transitEvent != null ? transitEvent.getTransitTime() : 0.0,
                transitNumber, halfWindowDays);
        if (transitEvent != null) {
            addEventIntervalMarker(chart, transitEvent);
            addTransitFitCurve(chart, transitEvent, data, halfWindowDays);
            
            // The title gets a suffix and a dark orange paint only when
            // LatteTransitAnalysisService reports the event as incomplete for this data.
            if (data != null && LatteTransitAnalysisService.isIncompleteTransit(transitEvent, data)) {
                if (chart.getTitle() != null) {
                    chart.getTitle().setText(chart.getTitle().getText() + " [INCOMPLETE - IGNORED]");
                    chart.getTitle().setPaint(new Color(180, 50, 0));
                }
            }
        }
        return chart;
    }

    /**
     * Overlays a trapezoid transit model on the flux plot: baseline, linear ingress, flat bottom
     * at the event depth, linear egress. It returns without drawing when the depth is zero or less
     * or no positive duration is found.
     */
    private static void addTransitFitCurve(JFreeChart chart, LatteTransitEvent event, LatteLightcurveData data, double halfWindowDays) {
        if (chart == null || event == null || event.getDepthPpm() <= 0)
            return;
        double t0 = event.getTransitTime();
        // Prefers the effective duration and falls back to the plain duration when the effective
        // one is NaN or not positive.
        double tdur = event.getEffectiveDurationDays();
        if (Double.isNaN(tdur) || tdur <= 0)
            tdur = event.getDurationDays();
        if (Double.isNaN(tdur) || tdur <= 0)
            return;
        // Depth in ppm becomes a fraction; for example 10000 ppm gives lambda 0.01 and k 0.1.
        double lambda = event.getDepthPpm() / 1_000_000.0;
        double k = Math.sqrt(lambda);
        double b = event.hasImpactParameter() ? event.getImpactParameter() : 0.0;
        if (Double.isNaN(b) || b < 0) {
            b = 0.0;
        }
        // Caps the impact parameter at 1 + k so the outer chord term below cannot go negative
        // beyond the 0.001 floor.
        b = Math.min(1 + k, b);
        // L is the full outer chord, floored at sqrt(0.001) so the ratio below never divides by
        // zero.
        double L = Math.sqrt(Math.max(0.001, Math.pow(1 + k, 2) - Math.pow(b, 2)));
        // l is the inner chord and is zero when b exceeds 1 - k, which turns the trapezoid into a
        // V with no flat bottom.
        double l = (b <= 1 - k) ? Math.sqrt(Math.max(0.0, Math.pow(1 - k, 2) - Math.pow(b, 2))) : 0.0;
        // epsilon is the flat-to-total duration ratio. For k 0.1 and b 0: L 1.1, l 0.9, epsilon
        // about 0.818.
        double epsilon = (L > 1e-6) ? (l / L) : 0.0;
        if (Double.isNaN(epsilon) || epsilon < 0) {
            epsilon = 0.0;
        }
        if (epsilon > 1) {
            epsilon = 1.0;
        }
        // Half the flat-bottom width; with tdur 0.1 d and epsilon 0.818 this is about 0.041 d on
        // each side of t0.
        double tF = 0.5 * tdur * epsilon;
        XYPlot plot = null;
        // Takes the first XYPlot subplot of a combined chart, which is the target-flux panel, so
        // the background panel never gets the curve.
        if (chart.getPlot() instanceof CombinedDomainXYPlot combined) {
            for (Object subObj : combined.getSubplots()) {
                if (subObj instanceof XYPlot sub) {
                    plot = sub;
                    break;
                }
            }
        } else if (chart.getPlot() instanceof XYPlot p) {
            plot = p;
        }
        if (plot == null)
            return;

        // Out-of-transit fluxes set the model baseline; anything between tStart and tEnd is
        // excluded.
        List<Double> outOfTransitFluxes = new ArrayList<>();
        double tStart = t0 - 0.5 * tdur;
        double tEnd = t0 + 0.5 * tdur;

        // Use actual transit block bounds if available to be safe
        if (event.getStartTime() > 0 && event.getEndTime() > event.getStartTime()) {
            // The exclusion zone only ever widens to cover the event's own start and end, never
            // narrows.
            tStart = Math.min(tStart, event.getStartTime());
            tEnd = Math.max(tEnd, event.getEndTime());
        }

        // Reads points already plotted in series 0 of dataset 0, so it only sees samples inside
        // the chart window.
        XYDataset fluxDataset = plot.getDataset(0);
        if (fluxDataset != null && fluxDataset.getSeriesCount() > 0) {
            int items = fluxDataset.getItemCount(0);
            for (int i = 0; i < items; i++) {
                double x = fluxDataset.getXValue(0, i);
                double y = fluxDataset.getYValue(0, i);
                if (!Double.isNaN(y) && (x < tStart || x > tEnd)) {
                    outOfTransitFluxes.add(y);
                }
            }
        }

        // Fallback: If out of block are too few, look at the whole window passed
        if (outOfTransitFluxes.size() < 3 && data != null && data.getDataPointCount() > 0) {
            double[] dx = data.getTime();
            double[] dy = data.getFlux();
            // Rescans the raw arrays over the given half-window, or 0.5 d when that is not
            // positive. Points already collected may be added again here; the median tolerates
            // this.
            double window = halfWindowDays > 0 ? halfWindowDays : 0.5;
            double winMin = t0 - window;
            double winMax = t0 + window;
            int n = data.getDataPointCount();
            for (int i = 0; i < n; i++) {
                double x = dx[i];
                if (x >= winMin && x <= winMax) {
                    double y = dy[i];
                    if (!Double.isNaN(y) && (x < tStart || x > tEnd)) {
                        outOfTransitFluxes.add(y);
                    }
                }
            }
        }

        // Takes the element at index size/2 of the sorted list, which is the upper median for an
        // even count; for [0.998, 0.999, 1.000, 1.001] it picks 1.000. With no out-of-transit
        // points it uses the maximum plotted flux, and with no points at all it uses 1.0.
        double baseFlux = 1.0;
        if (!outOfTransitFluxes.isEmpty()) {
            Collections.sort(outOfTransitFluxes);
            baseFlux = outOfTransitFluxes.get(outOfTransitFluxes.size() / 2);
        } else if (fluxDataset != null && fluxDataset.getSeriesCount() > 0 && fluxDataset.getItemCount(0) > 0) {
            // Fallback to max flux in the dataset
            double maxFlux = -Double.MAX_VALUE;
            for (int i = 0; i < fluxDataset.getItemCount(0); i++) {
                double y = fluxDataset.getYValue(0, i);
                if (!Double.isNaN(y) && y > maxFlux)
                    maxFlux = y;
            }
            if (maxFlux > -Double.MAX_VALUE)
                baseFlux = maxFlux;
        }

        // Bottom of the trapezoid; a baseline of 1.0 and depth 0.01 give 0.99.
        double bottomFlux = baseFlux * (1.0 - lambda);
        XYSeries fitSeries = new XYSeries(
                String.format(Locale.US, "Transit Fit (dur=%.2f h, b=%.2f)", event.getEffectiveDurationHours(), b),
                false,
                true);
        // Two flank points 0.005 d outside the transit edges extend the baseline slightly past
        // first and last contact.
        double delta = 0.005;
        // The six points must stay in increasing time order, because the series is not auto-sorted
        // and is drawn as a connected line.
        fitSeries.add(t0 - 0.5 * tdur - delta, baseFlux);
        fitSeries.add(t0 - 0.5 * tdur, baseFlux);
        fitSeries.add(t0 - tF, bottomFlux);
        fitSeries.add(t0 + tF, bottomFlux);
        fitSeries.add(t0 + 0.5 * tdur, baseFlux);
        fitSeries.add(t0 + 0.5 * tdur + delta, baseFlux);
        // Dataset index 1 keeps the scatter data at index 0 untouched and gets its own line-only
        // renderer.
        int fitDatasetIndex = 1;
        plot.setDataset(fitDatasetIndex, new XYSeriesCollection(fitSeries));
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
        renderer.setSeriesPaint(0, Color.BLACK);
        renderer.setSeriesStroke(0, new BasicStroke(1.8f));
        plot.setRenderer(fitDatasetIndex, renderer);
        // FORWARD draws datasets in index order, so the fit line is painted over the scatter
        // points.
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
        
        // Ensure Y-axis contains the bottom flux
        ValueAxis rangeAxis = plot.getRangeAxis();
        if (rangeAxis != null) {
            // Widens the axis only if the curve's bottom or baseline falls outside it, then
            // re-pads by 10 percent of the new span, or by 0.005 if the span is zero.
            Range currentRange = rangeAxis.getRange();
            double min = currentRange.getLowerBound();
            double max = currentRange.getUpperBound();
            double newMin = Math.min(min, bottomFlux);
            double newMax = Math.max(max, baseFlux);
            if (newMin < min || newMax > max) {
                double span = newMax - newMin;
                double pad = span > 0 ? span * 0.1 : 0.005;
                rangeAxis.setRange(new Range(newMin - pad, newMax + pad));
            }
        }
    }

    /**
     * Applies the event's start-to-end shading to every XYPlot subplot of a combined chart, or to
     * the single plot otherwise.
     */
    private static void addEventIntervalMarker(JFreeChart chart, LatteTransitEvent transitEvent) {
        if (chart == null || transitEvent == null)
            return;
        if (chart.getPlot() instanceof CombinedDomainXYPlot combined) {
            for (Object subObj : combined.getSubplots()) {
                if (subObj instanceof XYPlot sub) {
                    addIntervalMarkerToPlot(sub, transitEvent);
                }
            }
        } else if (chart.getPlot() instanceof XYPlot plot) {
            addIntervalMarkerToPlot(plot, transitEvent);
        }
    }

    /**
     * Shades the event interval from its start time to its end time with a translucent red fill
     * and a dashed outline on the background layer, so data points draw over it.
     */
    private static void addIntervalMarkerToPlot(XYPlot plot, LatteTransitEvent transitEvent) {
        double tStart = transitEvent.getStartTime();
        double tEnd = transitEvent.getEndTime();
        IntervalMarker marker = new IntervalMarker(tStart, tEnd);
        marker.setPaint(new Color(255, 210, 210, 80));
        marker.setOutlinePaint(new Color(220, 60, 60, 160));
        marker.setOutlineStroke(
                new BasicStroke(1.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[] { 4f, 3f }, 0f));
        plot.addDomainMarker(marker, Layer.BACKGROUND);
    }

    /**
     * Plots PDCSAP flux as blue circles and SAP flux as orange squares in one window around
     * transitTime, with a legend and a y-range spanning both series.
     */
    public static JFreeChart createSapVsPdcsapChart(
            LatteLightcurveData data,
            double transitTime,
            int transitNumber,
            double halfWindowDays) {

        double xMin = transitTime - halfWindowDays;
        double xMax = transitTime + halfWindowDays;

        XYSeries pdcsapSeries = new XYSeries("PDCSAP", false, true);
        XYSeries sapSeries = new XYSeries("SAP", false, true);

        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        int n = 0;

        if (data != null) {
            double[] t = data.getTime();
            double[] pdcsapFlux = data.getFlux();
            double[] sapFlux = data.getSapFlux();
            int pointCount = data.getDataPointCount();

            for (int i = 0; i < pointCount; i++) {
                double time = t[i];

                if (!(time >= xMin && time <= xMax)) {
                    continue;
                }

                // A missing or short PDCSAP array turns the value into NaN, which the check below
                // skips.
                double pdcsap = pdcsapFlux != null && i < pdcsapFlux.length
                        ? pdcsapFlux[i]
                        : Double.NaN;

                if (!Double.isNaN(pdcsap)) {
                    pdcsapSeries.add(time, pdcsap);

                    if (pdcsap < minY) {
                        minY = pdcsap;
                    }

                    if (pdcsap > maxY) {
                        maxY = pdcsap;
                    }

                    // n counts points from both series together; it only guards the range setting
                    // and is not used as a per-series count.
                    n++;
                }

                if (sapFlux != null && i < sapFlux.length) {
                    double sap = sapFlux[i];

                    if (!Double.isNaN(sap)) {
                        sapSeries.add(time, sap);

                        if (sap < minY) {
                            minY = sap;
                        }

                        if (sap > maxY) {
                            maxY = sap;
                        }

                        n++;
                    }
                }
            }
        }

        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(pdcsapSeries);

        // The SAP series is added only when non-empty, so it exists as series index 1 only when it
        // has points.
        if (sapSeries.getItemCount() > 0) {
            dataset.addSeries(sapSeries);
        }

        // Legend enabled so the two flux series can be told apart.
        JFreeChart chart = ChartFactory.createScatterPlot(
                String.format(Locale.US, "Transit #%d: SAP vs. PDCSAP Flux (t0 = %.4f d)", transitNumber, transitTime),
                "Time (BTJD = BJD - 2457000)",
                "Normalized Flux",
                dataset,
                PlotOrientation.VERTICAL,
                true,
                true,
                false);

        XYPlot plot = chart.getXYPlot();

        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(220, 220, 220));
        plot.setRangeGridlinePaint(new Color(220, 220, 220));

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        renderer.setSeriesShape(0, new Ellipse2D.Double(-2, -2, 4, 4));
        renderer.setSeriesPaint(0, new Color(30, 80, 180));

        // Renderer settings for series 1 apply only when SAP points exist, matching the
        // conditional addSeries above.
        if (sapSeries.getItemCount() > 0) {
            renderer.setSeriesShape(1, new Rectangle2D.Double(-2, -2, 4, 4));
            renderer.setSeriesPaint(1, new Color(220, 110, 20));
        }

        plot.setRenderer(renderer);

        NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setRange(new Range(xMin, xMax));
        domainAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 11));

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setAutoRangeIncludesZero(false);
        rangeAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 11));

        // One range covers both series, so one flux type can set the limits for both; padding
        // follows the 15 percent rule with a 0.005 minimum.
        if (n > 0 && minY <= maxY) {
            double span = maxY - minY;
            double pad = span > 0 ? span * 0.15 : 0.005;
            rangeAxis.setRange(new Range(minY - pad, maxY + pad));
        }

        // A thinner marker labelled t0 at the top right, unlike the top-left label from
        // addTransitMarker.
        ValueMarker marker = new ValueMarker(transitTime);
        marker.setPaint(new Color(200, 30, 30));
        marker.setStroke(new BasicStroke(1.2f,
                BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND,
                1.0f,
                new float[] {4f, 3f},
                0f));
        marker.setLabel(String.format(Locale.US, "t0=%.4f", transitTime));
        marker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
        marker.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
        marker.setLabelFont(new Font("SansSerif", Font.PLAIN, 9));
        marker.setLabelPaint(new Color(180, 0, 0));
        plot.addDomainMarker(marker);

        return chart;
    }

    public static JFreeChart createSapVsPdcsapChart(
            LatteLightcurveData data,
            LatteTransitEvent transitEvent,
            int transitNumber,
            double halfWindowDays) {

        // A null event falls back to transit time 0.0.
        double transitTime = transitEvent != null ? transitEvent.getTransitTime() : 0.0;

        return createSapVsPdcsapChart(
                data,
                transitTime,
                transitNumber,
                halfWindowDays);
    }

    /**
     * Uses MAX_TRANSITS_PER_ROW as the row size.
     */
    public static List<JFreeChart> createAllTransitsSideBySideCharts(
            LatteLightcurveData data,
            List<LatteTransitEvent> transitEvents) {

        return createAllTransitsSideBySideCharts(data, transitEvents, MAX_TRANSITS_PER_ROW);
    }

    public static List<JFreeChart> createAllTransitsSideBySideCharts(
            LatteLightcurveData data,
            List<LatteTransitEvent> transitEvents,
            int maxTransitsPerRow) {

        // No events still yields a one-element list holding an empty titled chart, so callers
        // always get at least one chart.
        if (transitEvents == null || transitEvents.isEmpty()) {
            return List.of(createAllTransitsSideBySideChart(data, Collections.emptyList()));
        }

        // A non-positive row size falls back to MAX_TRANSITS_PER_ROW.
        int chunkSize = maxTransitsPerRow > 0 ? maxTransitsPerRow : MAX_TRANSITS_PER_ROW;
        // Computed once over all events and passed to every chunk, so all returned charts share
        // the same flux scale.
        Range globalFluxRange = calculateGlobalCutoutFluxRange(data, transitEvents);

        List<JFreeChart> charts = new ArrayList<>();
        int total = transitEvents.size();

        // When everything fits in one row, a single chart keeps the plain title; passing chunkSize
        // as maxSubplots still pads it with empty slots.
        if (total <= chunkSize) {
            // Wenn es passt, nur EIN Bild zurückgeben
            return List.of(createAllTransitsSideBySideChart(
                    data,
                    transitEvents,
                    0,
                    globalFluxRange,
                    "Individual Marked Transits (Side-by-Side)",
                    chunkSize));
        }

        // Ansonsten die Liste in Chunks zerlegen und Bilder generieren
        for (int start = 0; start < total; start += chunkSize) {
            // For 10 transits and chunk size 4, the starts 0, 4 and 8 give ranges 1 to 4, 5 to 8
            // and 9 to 10; the last chart is padded with two empty slots.
            int end = Math.min(start + chunkSize, total);
            // subList is a view over the caller's list, not a copy.
            List<LatteTransitEvent> subList = transitEvents.subList(start, end);

            String title = String.format(Locale.US,
                    "Individual Marked Transits (Side-by-Side - Transits %d to %d of %d)",
                    start + 1, end, total);

            charts.add(createAllTransitsSideBySideChart(
                    data,
                    subList,
                    start,
                    globalFluxRange,
                    title,
                    chunkSize));
        }

        return charts;
    }

    /**
     * No start offset, no preset range, the default title and no padding.
     */
    public static JFreeChart createAllTransitsSideBySideChart(LatteLightcurveData data, List<LatteTransitEvent> transitEvents) {

        return createAllTransitsSideBySideChart(data, transitEvents, 0, null, null, 0);
    }

    public static JFreeChart createAllTransitsSideBySideChart(
            LatteLightcurveData data, List<LatteTransitEvent> transitEvents,
            int startIndex, Range globalFluxRange, String chartTitle) {

        return createAllTransitsSideBySideChart(data, transitEvents, startIndex, globalFluxRange, chartTitle, 0);
    }

    /**
     * Lays one subplot per non-null event side by side under a shared flux axis. A non-null
     * globalFluxRange is used as is; otherwise the axis comes from the points actually plotted,
     * padded by 12 percent.
     */
    public static JFreeChart createAllTransitsSideBySideChart(
            LatteLightcurveData data, List<LatteTransitEvent> transitEvents,
            int startIndex, Range globalFluxRange, String chartTitle, int maxSubplots) {

        NumberAxis commonRangeAxis = new NumberAxis("Norm. Flux");
        commonRangeAxis.setAutoRangeIncludesZero(false);
        commonRangeAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
        commonRangeAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 8));

        // CombinedRangeXYPlot gives every subplot this one range axis, so all cutouts share a
        // vertical scale.
        CombinedRangeXYPlot combinedPlot = new CombinedRangeXYPlot(commonRangeAxis);
        combinedPlot.setGap(8.0);
        combinedPlot.setOrientation(PlotOrientation.VERTICAL);

        String title = chartTitle != null ? chartTitle
                : "Individual Marked Transits (Side-by-Side)";

        // The empty chart keeps the shared axis but has no subplots.
        if (transitEvents == null || transitEvents.isEmpty()) {
            JFreeChart emptyChart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, combinedPlot, false);
            emptyChart.setBackgroundPaint(Color.WHITE);
            return emptyChart;
        }

        // One-element arrays act as mutable out-parameters: each subplot call updates the shared
        // min, max and has-point flag.
        double[] globalFluxRangeHolder = new double[] { Double.MAX_VALUE, -Double.MAX_VALUE };
        boolean[] hasAnyFluxPoint = new boolean[] { false };

        for (int i = 0; i < transitEvents.size(); i++) {
            LatteTransitEvent event = transitEvents.get(i);

            if (event == null) {
                continue;
            }

            // Numbers follow the position in the full list, so startIndex 4 and i 0 give #5; a
            // null event is skipped but still uses up its number.
            int transitNumber = startIndex + i + 1;

            XYPlot subplot = createTransitSideBySideSubplot(
                    data,
                    event,
                    transitNumber,
                    globalFluxRangeHolder,
                    hasAnyFluxPoint);

            combinedPlot.add(subplot, 1);
        }

        // Fill remaining slots if maxSubplots is set, to guarantee same width for all
        // chunks
        if (maxSubplots > 0) {
            // Empty placeholders fill the row up to maxSubplots so every chunk gives its subplots
            // equal widths.
            int currentCount = combinedPlot.getSubplots().size();
            for (int i = currentCount; i < maxSubplots; i++) {
                combinedPlot.add(createEmptySubplot(), 1);
            }
        }

        // The accumulated extremes are used only when no range was given; if no point was found,
        // the axis stays on auto-range.
        if (globalFluxRange != null) {
            commonRangeAxis.setRange(globalFluxRange);
        } else if (hasAnyFluxPoint[0] && globalFluxRangeHolder[0] <= globalFluxRangeHolder[1]) {
            double span = globalFluxRangeHolder[1] - globalFluxRangeHolder[0];
            double pad = span > 0.0 ? span * 0.12 : 0.005;

            commonRangeAxis.setRange(new Range(
                    globalFluxRangeHolder[0] - pad,
                    globalFluxRangeHolder[1] + pad));
        }

        JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, combinedPlot, false);
        chart.setBackgroundPaint(Color.WHITE);

        if (chart.getTitle() != null) {
            chart.getTitle().setFont(new Font("SansSerif", Font.BOLD, 10));
        }

        return chart;
    }

    /**
     * An invisible, borderless placeholder with an empty dataset and no range axis or renderer,
     * used only to take up a slot.
     */
    private static XYPlot createEmptySubplot() {
        NumberAxis domainAxis = new NumberAxis();
        domainAxis.setVisible(false);
        XYPlot plot = new XYPlot(new XYSeriesCollection(), domainAxis, null, null);
        plot.setOutlineVisible(false);
        plot.setBackgroundPaint(null);
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(false);
        return plot;
    }

    /**
     * Builds one cutout subplot for a side-by-side chart: raw points, an optional binned curve,
     * the transit and interval markers, and any momentum dumps in the window. Its null range axis
     * is supplied by the combined plot.
     */
    private static XYPlot createTransitSideBySideSubplot(
            LatteLightcurveData data,
            LatteTransitEvent event,
            int transitNumber,
            double[] globalFluxRangeHolder,
            boolean[] hasAnyFluxPoint) {

        double durationHours = event.getDurationHours();

        // Half-window is 2.5 times the duration in hours converted to days, at least 0.3 d, or 0.5
        // d when the duration is not positive. For example 3 h gives 0.3125 d and 2 h gives 0.3 d.
        double halfWindowDays = durationHours > 0
                ? Math.max(0.3, durationHours * 2.5 / 24.0)
                : 0.5;

        double transitTime = event.getTransitTime();
        double xMin = transitTime - halfWindowDays;
        double xMax = transitTime + halfWindowDays;

        // The times and fluxes are also kept in lists because binLightcurve needs plain arrays.
        XYSeries rawSeries = new XYSeries("Transit #" + transitNumber, false, true);

        List<Double> times = new ArrayList<>();
        List<Double> fluxValues = new ArrayList<>();

        if (data != null) {
            double[] t = data.getTime();
            double[] f = data.getFlux();
            int pointCount = data.getDataPointCount();

            for (int i = 0; i < pointCount; i++) {
                double time = t[i];

                if (!(time >= xMin && time <= xMax)) {
                    continue;
                }

                double flux = f[i];

                // Unlike the single cutout, NaN fluxes are skipped here, so they never reach the
                // series, the binning or the shared range.
                if (Double.isNaN(flux)) {
                    continue;
                }

                rawSeries.add(time, flux);

                times.add(time);
                fluxValues.add(flux);

                // Both holders may be null, in which case the subplot is built without reporting
                // its range.
                if (globalFluxRangeHolder != null) {
                    if (flux < globalFluxRangeHolder[0]) {
                        globalFluxRangeHolder[0] = flux;
                    }

                    if (flux > globalFluxRangeHolder[1]) {
                        globalFluxRangeHolder[1] = flux;
                    }
                }

                if (hasAnyFluxPoint != null) {
                    hasAnyFluxPoint[0] = true;
                }
            }
        }

        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(rawSeries);

        // Binning runs only with at least 10 points; targetBins is then at least 2, so the
        // division below never divides by zero.
        if (times.size() >= 10) {
            // For 100 points targetBins is 25 and the value passed to binLightcurve is 4; for 1000
            // points it is 25 and 40.
            int targetBins = Math.min(25, times.size() / 4);

            double[] timeArray = new double[times.size()];
            double[] fluxArray = new double[fluxValues.size()];

            for (int i = 0; i < times.size(); i++) {
                timeArray[i] = times.get(i);
                fluxArray[i] = fluxValues.get(i);
            }

            double[][] binnedData = LatteLightcurveService.binLightcurve(
                    timeArray,
                    fluxArray,
                    Math.max(2, times.size() / targetBins));

            // Row 0 of the result is used as x and row 1 as y.
            if (binnedData != null && binnedData[0].length > 0) {
                XYSeries binnedSeries = new XYSeries("Binned #" + transitNumber, false, true);

                for (int i = 0; i < binnedData[0].length; i++) {
                    binnedSeries.add(binnedData[0][i], binnedData[1][i]);
                }

                dataset.addSeries(binnedSeries);
            }
        }

        NumberAxis domainAxis = new NumberAxis(
                String.format(Locale.US, "T0=%.2f", transitTime));

        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setRange(new Range(xMin, xMax));
        domainAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        domainAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 7));

        // Null range axis and renderer: the range axis comes from the enclosing
        // CombinedRangeXYPlot and the renderer is set just below.
        XYPlot subplot = new XYPlot(
                dataset,
                domainAxis,
                null,
                null);

        subplot.setBackgroundPaint(Color.WHITE);
        subplot.setDomainGridlinePaint(new Color(225, 225, 225));
        subplot.setRangeGridlinePaint(new Color(225, 225, 225));

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

        // Series 0 is small translucent dots only; series 1, when present, is the binned curve
        // drawn in black with lines and larger points.
        renderer.setSeriesLinesVisible(0, false);
        renderer.setSeriesShapesVisible(0, true);
        renderer.setSeriesPaint(0, new Color(50, 110, 210, 160));
        renderer.setSeriesShape(0, new Ellipse2D.Double(-1.2, -1.2, 2.4, 2.4));

        if (dataset.getSeriesCount() > 1) {
            renderer.setSeriesLinesVisible(1, true);
            renderer.setSeriesShapesVisible(1, true);
            renderer.setSeriesPaint(1, new Color(20, 20, 20));
            renderer.setSeriesStroke(1, new BasicStroke(1.5f));
            renderer.setSeriesShape(1, new Ellipse2D.Double(-2.0, -2.0, 4.0, 4.0));
        }

        subplot.setRenderer(renderer);

        ValueMarker transitMarker = new ValueMarker(transitTime);
        transitMarker.setPaint(new Color(220, 30, 30));

        transitMarker.setStroke(new BasicStroke(1.2f,
                BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND,
                1.0f,
                new float[] {4f, 3f},
                0f));

        transitMarker.setLabel(String.format(Locale.US, "#%d", transitNumber));
        transitMarker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
        transitMarker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
        transitMarker.setLabelFont(new Font("SansSerif", Font.BOLD, 9));
        transitMarker.setLabelPaint(new Color(180, 0, 0));

        subplot.addDomainMarker(transitMarker);

        // Adds the same event interval shading used by the single-transit chart.
        addIntervalMarkerToPlot(subplot, event);

        // Only dumps inside this subplot's window are marked.
        if (data != null && data.hasMomentumDumps()) {
            for (double dumpTime : data.getMomentumDumpTimes()) {
                if (dumpTime >= xMin && dumpTime <= xMax) {
                    addMomentumDumpMarkerToPlot(subplot, dumpTime);
                }
            }
        }

        return subplot;
    }

    /**
     * Scans each non-null event's window, with the same half-window rule as
     * createTransitSideBySideSubplot, and returns the padded min and max of the non-NaN fluxes. It
     * returns null when there are no inputs or no usable points.
     */
    private static Range calculateGlobalCutoutFluxRange(LatteLightcurveData data, List<LatteTransitEvent> transitEvents) {
        if (data == null || transitEvents == null || transitEvents.isEmpty()) {
            return null;
        }

        double globalMin = Double.MAX_VALUE;
        double globalMax = -Double.MAX_VALUE;
        boolean hasFluxPoint = false;

        double[] x = data.getTime();
        double[] y = data.getFlux();
        int pointCount = data.getDataPointCount();

        // A null array or zero point count returns null, so callers then fall back to per-chart
        // ranges.
        if (x == null || y == null || pointCount == 0) {
            return null;
        }

        for (LatteTransitEvent event : transitEvents) {
            if (event == null) {
                continue;
            }

            double durationHours = event.getDurationHours();

            double halfWindowDays = durationHours > 0
                    ? Math.max(0.3, durationHours * 2.5 / 24.0)
                    : 0.5;

            double transitTime = event.getTransitTime();
            double xMin = transitTime - halfWindowDays;
            double xMax = transitTime + halfWindowDays;

            for (int i = 0; i < pointCount; i++) {
                double time = x[i];

                if (!(time >= xMin && time <= xMax)) {
                    continue;
                }

                double flux = y[i];

                if (Double.isNaN(flux)) {
                    continue;
                }

                if (flux < globalMin) {
                    globalMin = flux;
                }

                if (flux > globalMax) {
                    globalMax = flux;
                }

                hasFluxPoint = true;
            }
        }

        // Returns null if no point was found, so the caller then uses per-chart accumulation.
        if (!hasFluxPoint || globalMin > globalMax) {
            return null;
        }

        double span = globalMax - globalMin;
        // Pads by 12 percent of the span, or by 0.005 when flat; for example 0.98 to 1.00 gives
        // pad 0.0024, so the range is 0.9776 to 1.0024.
        double pad = span > 0 ? span * 0.12 : 0.005;

        return new Range(globalMin - pad, globalMax + pad);
    }
}
