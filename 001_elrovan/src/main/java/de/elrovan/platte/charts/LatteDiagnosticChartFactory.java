/*
 * Builds JFreeChart diagnostic charts for transit vetting from lightcurve arrays: centroid and
 * aperture-size plots in a window around one transit time, a stacked plot of the target and up to
 * five nearby stars, a phase-folded overlay of one planet's transits, and an out-of-transit
 * periodogram. Each public chart method works alone and keeps no state: it filters or bins the
 * input arrays into XYSeries, sets axis ranges explicitly and attaches markers. Private helpers
 * build the dual-axis and neighbour subplots and the red transit-time marker. The neighbours chart
 * calls sliceNearbyTargetForSector to trim each neighbour to the target's time span before
 * building its panel.
 */
package de.elrovan.platte.charts;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteNearbyTarget;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.services.LatteLightcurveService;
import de.elrovan.platte.vetting.LatteStarspotTestResult;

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
import org.jfree.chart.annotations.XYTitleAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.HorizontalAlignment;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.VerticalAlignment;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Central factory class building diagnostic transit charts (centroid, aperture,
 * nearest neighbors, phase-folded, out-of-transit periodogram).
 */
public final class LatteDiagnosticChartFactory {

    /** Color palette for multi-transit phase-folded charts. */
    private static final Color[] PHASE_TRANSIT_COLORS = {
        new Color(30, 110, 220),   // Blue
        new Color(220, 60, 40),    // Red
        new Color(40, 160, 70),    // Green
        new Color(160, 50, 200),   // Purple
        new Color(230, 130, 20),   // Orange
        new Color(0, 160, 180),    // Teal
        new Color(180, 100, 50),   // Brown
        new Color(100, 100, 100)   // Dark Gray
    };

    private LatteDiagnosticChartFactory() {
        // Utility class
    }

    /**
     * Builds the centroid diagnostic chart showing the x (column) and y (row)
     * centroid positions of both the flux-weighted centroid and the
     * motion-corrected centroid, filtered to the transit time window.
     *
     * @param data         the lightcurve data, may be {@code null}
     * @param centerTime   the expected transit center time [BTJD]
     * @param transitNumber the sequential number of the transit
     * @param halfWindow   the half-window size in days
     * @return a {@code JFreeChart} containing the centroid diagnostic plot
     */
    public static JFreeChart createCentroidChart(LatteLightcurveData data, double centerTime, int transitNumber, double halfWindow) {
        // The window is symmetric about centerTime and includes both ends; e.g. centerTime 1500.0
        // with halfWindow 0.5 keeps times 1499.5 through 1500.5. The same bounds later fix the
        // shared time axis, so the plot spans the window even when few or no samples fall inside
        // it.
        double xMin = centerTime - halfWindow;
        double xMax = centerTime + halfWindow;

        // XYSeries(key, false, true) turns off auto-sorting and allows repeated x values, so
        // points keep the order of the time array and duplicate timestamps are accepted. Each
        // centroid quantity has its own series, so a NaN in one array drops that sample only from
        // that series.
        XYSeries seriesCols = new XYSeries("Mom Column (CCD)", false, true);
        XYSeries seriesPosCorr1 = new XYSeries("Motion Corr Col (pixel)", false, true);

        XYSeries seriesRows = new XYSeries("Mom Row (CCD)", false, true);
        XYSeries seriesPosCorr2 = new XYSeries("Motion Corr Row (pixel)", false, true);

        if (data != null) {
            double[] time = data.getTime();
            double[] momCentr1 = data.getMomCentr1();
            double[] momCentr2 = data.getMomCentr2();
            double[] posCorr1 = data.getPosCorr1();
            double[] posCorr2 = data.getPosCorr2();
            // The loop runs to getDataPointCount and indexes time with no length check, so time
            // must hold at least that many entries; the four centroid arrays are checked one by
            // one and may be null or shorter, in which case the missing samples are skipped.
            int points = data.getDataPointCount();

            for (int i = 0; i < points; i++) {
                double t = time[i];
                if (t >= xMin && t <= xMax) {
                    // Column values go to the top panel: the flux-weighted column is drawn against
                    // the left axis and the motion-corrected column against the right axis.
                    if (momCentr1 != null && i < momCentr1.length && !Double.isNaN(momCentr1[i])) {
                        seriesCols.add(t, momCentr1[i]);
                    }
                    if (posCorr1 != null && i < posCorr1.length && !Double.isNaN(posCorr1[i])) {
                        seriesPosCorr1.add(t, posCorr1[i]);
                    }

                    // Row values go to the bottom panel, paired in the same left/right way as the
                    // columns.
                    if (momCentr2 != null && i < momCentr2.length && !Double.isNaN(momCentr2[i])) {
                        seriesRows.add(t, momCentr2[i]);
                    }
                    if (posCorr2 != null && i < posCorr2.length && !Double.isNaN(posCorr2[i])) {
                        seriesPosCorr2.add(t, posCorr2[i]);
                    }
                }
            }
        }

        // Create column subplot (Top)
        XYPlot subplotCol = createDualAxisSubplot(seriesCols, "Centroid Col (pix)", Color.BLACK,
                seriesPosCorr1, "Motion Col (pix)", new Color(200, 30, 30));
        // Domain markers belong to each XYPlot, not to the combined plot, so the marker is added
        // to both panels to show the same dashed line at centerTime.
        addTransitMarker(subplotCol, centerTime);

        // Create row subplot (Bottom)
        XYPlot subplotRow = createDualAxisSubplot(seriesRows, "Centroid Row (pix)", Color.BLACK,
                seriesPosCorr2, "Motion Row (pix)", new Color(200, 30, 30));
        addTransitMarker(subplotRow, centerTime);

        // Setup shared domain axis
        NumberAxis domainAxis = new NumberAxis("Time (BTJD = BJD - 2457000)");
        // A fixed range rather than auto-ranging keeps the axis on the requested window even when
        // the data cover only part of it.
        domainAxis.setRange(new Range(xMin, xMax));
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 11));

        // Both panels are drawn against this one shared time axis, so column and row values line
        // up in time; equal weights of 1 give them equal height and the 10-pixel gap separates
        // them.
        CombinedDomainXYPlot combinedPlot = new CombinedDomainXYPlot(domainAxis);
        combinedPlot.setGap(10.0);
        combinedPlot.add(subplotCol, 1);
        combinedPlot.add(subplotRow, 1);
        combinedPlot.setOrientation(PlotOrientation.VERTICAL);

        // Locale.US keeps the number formatting independent of the default locale. The legend is
        // off (last constructor argument false), so the colour words in the title are the only key
        // to which points are which.
        String cnTitle = String.format(java.util.Locale.US, "Transit #%d Centroid Positions: Flux-Weighted (black) & Local Motion (red)", transitNumber);
        return new JFreeChart(cnTitle, JFreeChart.DEFAULT_TITLE_FONT, combinedPlot, false);
    }

    /**
     * Builds one panel with two independent range axes: the left series on axis 0 with 4-pixel
     * dots, the right series on axis 1 with slightly smaller dots and its own auto-range. No
     * domain axis is set here; the caller's combined plot supplies the shared time axis. Axis
     * label and tick colours match the series colours to tie each scale to its points.
     */
    private static XYPlot createDualAxisSubplot(XYSeries seriesLeft, String labelLeft, Color colorLeft,
                                                XYSeries seriesRight, String labelRight, Color colorRight) {
        XYPlot plot = new XYPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(220, 220, 220));
        plot.setRangeGridlinePaint(new Color(220, 220, 220));

        // Left Axis (Series 0)
        XYSeriesCollection dsLeft = new XYSeriesCollection(seriesLeft);
        plot.setDataset(0, dsLeft);
        // XYLineAndShapeRenderer(false, true) draws shapes only, so each sample is a separate dot
        // with no line joining it to its neighbours.
        XYLineAndShapeRenderer rendLeft = new XYLineAndShapeRenderer(false, true);
        rendLeft.setSeriesShape(0, new Ellipse2D.Double(-2, -2, 4, 4));
        rendLeft.setSeriesPaint(0, colorLeft);
        plot.setRenderer(0, rendLeft);
        NumberAxis axisLeft = new NumberAxis(labelLeft);
        // Excluding zero lets auto-ranging fit only the spread of the values, so small centroid
        // shifts remain visible instead of being flattened against a zero baseline.
        axisLeft.setAutoRangeIncludesZero(false);
        axisLeft.setLabelPaint(colorLeft);
        axisLeft.setTickLabelPaint(colorLeft);
        axisLeft.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
        plot.setRangeAxis(0, axisLeft);

        // Right Axis (Series 1)
        if (seriesRight != null && seriesRight.getItemCount() > 0) {
            XYSeriesCollection dsRight = new XYSeriesCollection(seriesRight);
            plot.setDataset(1, dsRight);
            XYLineAndShapeRenderer rendRight = new XYLineAndShapeRenderer(false, true);
            rendRight.setSeriesShape(0, new Ellipse2D.Double(-1.8, -1.8, 3.6, 3.6));
            rendRight.setSeriesPaint(0, colorRight);
            plot.setRenderer(1, rendRight);
            NumberAxis axisRight = new NumberAxis(labelRight);
            axisRight.setAutoRangeIncludesZero(false);
            axisRight.setLabelPaint(colorRight);
            axisRight.setTickLabelPaint(colorRight);
            axisRight.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
            plot.setRangeAxis(1, axisRight);
            // Dataset 1 must be mapped to axis 1 explicitly; otherwise it would be plotted against
            // axis 0 and both series would share one scale.
            plot.mapDatasetToRangeAxis(1, 1);
        }

        return plot;
    }

    /**
     * Builds the aperture size diagnostic chart comparing the default pipeline
     * aperture flux, an independently extracted smaller aperture flux, and
     * non-overlapping 7-point bin averages for both.
     *
     * @param data          the lightcurve data, may be {@code null}
     * @param centerTime    the expected transit center time [BTJD]
     * @param transitNumber the sequential number of the transit
     * @param halfWindow    the half-window size in days
     * @return a {@code JFreeChart} containing the diagnostic plot
     */
    public static JFreeChart createApertureSizeChart(LatteLightcurveData data, double centerTime, int transitNumber, double halfWindow) {
        // Same inclusive window as the centroid chart; these bounds also fix the time axis below.
        double xMin = centerTime - halfWindow;
        double xMax = centerTime + halfWindow;

        // The three series are added to the dataset at indices 0, 1 and 2, which the renderer
        // styles by index: unbinned pipeline flux, 7-point binned pipeline flux and 7-point binned
        // small-aperture flux.
        XYSeries seriesRaw = new XYSeries("TESS unbinned", false, true);
        XYSeries seriesPipeAp = new XYSeries("TESS ap", false, true);
        XYSeries seriesSmallAp = new XYSeries("Small ap", false, true);

        // The min/max start inverted so the first value sets both; if no value is ever seen, minY
        // stays at Double.MAX_VALUE, which the range check below detects.
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;

        if (data != null) {
            double[] time = data.getTime();
            double[] flux = data.getFlux();
            double[] smallFlux = data.getSmallApertureFlux();
            int points = data.getDataPointCount();

            // Non-overlapping 7-point bins
            int binSize = 7;
            // Every in-window sample is collected, NaNs included, so bins group consecutive
            // samples by position rather than by valid values. smallFList stays null when there is
            // no small-aperture array, which turns off all small-aperture work below.
            java.util.List<Double> rawTList = new java.util.ArrayList<>();
            java.util.List<Double> rawFList = new java.util.ArrayList<>();
            java.util.List<Double> smallFList = (smallFlux != null) ? new java.util.ArrayList<>() : null;

            for (int i = 0; i < points; i++) {
                double t = time[i];
                if (t >= xMin && t <= xMax) {
                    // Only the raw series and the y range skip NaN flux here; the lists below
                    // still receive the sample.
                    double f = flux[i];
                    if (!Double.isNaN(f)) {
                        seriesRaw.add(t, f);
                        if (f < minY) minY = f;
                        if (f > maxY) maxY = f;
                    }
                    rawTList.add(t);
                    rawFList.add(f);
                    if (smallFList != null) {
                        // A small-aperture array shorter than the time array is padded with NaN,
                        // which the averaging then ignores.
                        double sf = (i < smallFlux.length) ? smallFlux[i] : Double.NaN;
                        smallFList.add(sf);
                    }
                }
            }

            int n = rawTList.size();
            // Bins start at 0, 7, 14 and so on, and a trailing partial group is dropped. Example:
            // n = 20 gives bins over samples 0–6 and 7–13, and samples 14–19 appear only as raw
            // points.
            for (int i = 0; i + binSize <= n; i += binSize) {
                double sumT = 0;
                double sumF = 0;
                int countPipe = 0;
                for (int j = 0; j < binSize; j++) {
                    sumT += rawTList.get(i + j);
                    double f = rawFList.get(i + j);
                    if (!Double.isNaN(f)) {
                        sumF += f;
                        countPipe++;
                    }
                }
                // The bin time averages all seven timestamps, including those whose flux is NaN,
                // while the flux mean uses only non-NaN values; a bin whose seven fluxes are all
                // NaN adds no pipeline point.
                double avgT = sumT / binSize;
                if (countPipe > 0) {
                    seriesPipeAp.add(avgT, sumF / countPipe);
                }

                if (smallFList != null) {
                    double sumSF = 0;
                    int countSmall = 0;
                    for (int j = 0; j < binSize; j++) {
                        double sf = smallFList.get(i + j);
                        if (!Double.isNaN(sf)) {
                            sumSF += sf;
                            countSmall++;
                        }
                    }
                    // Only small-aperture averages widen the y range; pipeline bin averages are
                    // means of raw values already counted, so they always lie within the raw
                    // min/max.
                    if (countSmall > 0) {
                        double avgSF = sumSF / countSmall;
                        seriesSmallAp.add(avgT, avgSF);
                        if (avgSF < minY) minY = avgSF;
                        if (avgSF > maxY) maxY = avgSF;
                    }
                }
            }

            // Fewer points than one bin: average everything into a single point
            if (seriesPipeAp.isEmpty() && n > 0) {
                double sumT = 0;
                double sumF = 0;
                int countPipe = 0;
                for (int i = 0; i < n; i++) {
                    sumT += rawTList.get(i);
                    double f = rawFList.get(i);
                    if (!Double.isNaN(f)) {
                        sumF += f;
                        countPipe++;
                    }
                }
                double avgT = sumT / n;
                if (countPipe > 0) {
                    seriesPipeAp.add(avgT, sumF / countPipe);
                }

                if (smallFList != null) {
                    double sumSF = 0;
                    int countSmall = 0;
                    for (int i = 0; i < n; i++) {
                        double sf = smallFList.get(i);
                        if (!Double.isNaN(sf)) {
                            sumSF += sf;
                            countSmall++;
                        }
                    }
                    if (countSmall > 0) {
                        double avgSF = sumSF / countSmall;
                        seriesSmallAp.add(avgT, avgSF);
                        if (avgSF < minY) minY = avgSF;
                        if (avgSF > maxY) maxY = avgSF;
                    }
                }
            }
        }

        // The add order fixes the renderer indices styled below; reordering these calls would swap
        // the colours and shapes between series.
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(seriesRaw);
        dataset.addSeries(seriesPipeAp);
        dataset.addSeries(seriesSmallAp);

        NumberAxis domainAxis = new NumberAxis("Time (BTJD = BJD - 2457000)");
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setRange(new Range(xMin, xMax));
        domainAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 11));

        NumberAxis rangeAxis = new NumberAxis("Normalized Flux");
        rangeAxis.setAutoRangeIncludesZero(false);
        rangeAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 11));

        // Adjust vertical range if dimensions are valid
        if (minY <= maxY && minY < Double.MAX_VALUE) {
            double span = maxY - minY;
            double margin = span > 0 ? span * 0.12 : 0.005;
            rangeAxis.setRange(new Range(minY - margin, maxY + margin));
        }

        XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, null);
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(220, 220, 220));
        plot.setRangeGridlinePaint(new Color(220, 220, 220));
        // FORWARD renders series in index order, so the binned points (series 1 and 2) are painted
        // over the semi-transparent raw points (series 0).
        plot.setSeriesRenderingOrder(org.jfree.chart.plot.SeriesRenderingOrder.FORWARD);

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        
        // Series 0: Raw data
        renderer.setSeriesPaint(0, new Color(100, 100, 100, 130));
        renderer.setSeriesShape(0, new Rectangle2D.Double(-1.2, -1.2, 2.4, 2.4));
        
        // Series 1: TESS ap (default aperture)
        renderer.setSeriesPaint(1, new Color(30, 80, 210));
        renderer.setSeriesShape(1, new java.awt.geom.Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));

        // Series 2: Small ap
        renderer.setSeriesPaint(2, new Color(220, 20, 40));
        // The two binned series share the same 5-pixel circle and differ only by colour, blue for
        // the pipeline aperture and red for the small aperture.
        renderer.setSeriesShape(2, new java.awt.geom.Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        
        plot.setRenderer(renderer);

        // Add transit marker
        addTransitMarker(plot, centerTime);

        String apTitle = String.format(java.util.Locale.US, "Transit #%d Aperture Size Test (Pipeline vs. Small Aperture)", transitNumber);
        // Unlike the centroid chart, the legend is on here, since the three series are told apart
        // only by colour.
        return new JFreeChart(apTitle, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
    }

    /**
     * Slices a nearby target's lightcurve for the specific sector, adding 0.5 days
     * of padding to either side.
     *
     * @param target    the source nearby target data
     * @param startTime the sector start time
     * @param endTime   the sector end time
     * @return the sliced target, or the given target if nothing needs to be cut
     */
    public static LatteNearbyTarget sliceNearbyTargetForSector(LatteNearbyTarget target, double startTime, double endTime) {
        // A null target yields null, and a target with a null time or flux array, or an empty time
        // array, is returned unchanged.
        if (target == null) return null;
        double[] time = target.getTime();
        double[] flux = target.getFlux();
        if (time == null || flux == null || time.length == 0) return target;

        // The half-day margin widens the kept range on both sides; e.g. a span of 1410.0 to 1437.0
        // keeps times 1409.5 through 1437.5. The neighbours chart uses the same 0.5 d padding when
        // choosing transit markers.
        double margin = 0.5;
        double sliceMin = startTime - margin;
        double sliceMax = endTime + margin;

        int count = 0;
        // Only indices present in both arrays are considered, so extra entries in the longer array
        // are never copied.
        int n = Math.min(time.length, flux.length);
        for (int i = 0; i < n; i++) {
            if (time[i] >= sliceMin && time[i] <= sliceMax) {
                count++;
            }
        }

        // When every paired sample lies in range, the same object is returned with its existing
        // binned arrays, and no copy or rebinning is made.
        if (count == n) {
            return target;
        }

        // With no sample in range, a target is built with the same identity fields but four empty
        // arrays; the neighbours chart then tags it as having no data in the sector.
        if (count == 0) {
            return new LatteNearbyTarget(
                    target.getTicId(), target.getRa(), target.getDec(), target.getTessMag(), target.getDistanceArcmin(),
                    new double[0], new double[0], new double[0], new double[0]
            );
        }

        // The second pass copies in-range samples in their original order; count from the first
        // pass sizes the arrays exactly, so k ends equal to count.
        double[] slicedTime = new double[count];
        double[] slicedFlux = new double[count];
        int k = 0;
        for (int i = 0; i < n; i++) {
            if (time[i] >= sliceMin && time[i] <= sliceMax) {
                slicedTime[k] = time[i];
                slicedFlux[k] = flux[i];
                k++;
            }
        }

        // The binned arrays are rebuilt from the sliced samples, passing the same argument 5 that
        // the neighbours chart uses for the target, so binned points come only from the slice; a
        // null result gives empty binned arrays.
        double[][] slicedBinned = LatteLightcurveService.binLightcurve(slicedTime, slicedFlux, 5);

        return new LatteNearbyTarget(
                target.getTicId(), target.getRa(), target.getDec(), target.getTessMag(), target.getDistanceArcmin(),
                slicedTime, slicedFlux,
                slicedBinned != null ? slicedBinned[0] : new double[0],
                slicedBinned != null ? slicedBinned[1] : new double[0]
        );
    }

    /**
     * Builds the nearest neighbours diagnostic chart showing the target star and
     * the nearest neighbouring stars using {@code CombinedDomainXYPlot}.
     *
     * @param targetData the target's lightcurve data, may be {@code null}
     * @param neighbours the nearby targets list, {@code null} means no neighbour
     *                   plots are added
     * @param otherTmags transit times [BTJD] to mark in every subplot
     * @return a {@code JFreeChart} containing the combined plot
     */
    public static JFreeChart createNearestNeighboursChart(LatteLightcurveData targetData,
            List<LatteNearbyTarget> neighbours, List<Double> otherTmags) {
        // Passing NaN as the critical delta magnitude turns off magnitude classification: no
        // neighbour reaches the blend group in the sort, and only the distance rule beyond 3.5
        // arcmin changes a label or colour.
        return createNearestNeighboursChart(targetData, neighbours, otherTmags, Double.NaN);
    }

    /**
     * Builds the nearest neighbours diagnostic chart showing the target star and
     * the nearest neighbouring stars using {@code CombinedDomainXYPlot}.
     *
     * @param targetData the target's lightcurve data, may be {@code null}
     * @param neighbours the nearby targets list, {@code null} means no neighbour
     *                   plots are added
     * @param otherTmags transit times [BTJD] to mark in every subplot
     * @param deltaMmlsCrit the critical delta magnitude; NaN disables blend classification
     * @return a {@code JFreeChart} containing the combined plot
     */
    public static JFreeChart createNearestNeighboursChart(LatteLightcurveData targetData,
            List<LatteNearbyTarget> neighbours, List<Double> otherTmags, double deltaMmlsCrit) {
        // Index 0 colours the target and indices 1 to 5 colour up to five neighbours in sorted
        // order; the classification below can replace a neighbour's colour with red or grey.
        Color[] colours = new Color[]{
            new Color(210, 30, 30),
            new Color(230, 110, 0),
            new Color(180, 150, 0),
            new Color(40, 140, 60),
            new Color(40, 90, 200),
            new Color(10, 30, 120)
        };

        // Explicit time-axis range so every subplot spans the same BTJD interval.
        double tMin = (targetData != null) ? targetData.getMinTime() : 0.0;
        // Without target data the axis spans 0 to 1, and neighbours are still sliced to that span
        // plus the half-day padding.
        double tMax = (targetData != null) ? targetData.getMaxTime() : 1.0;

        NumberAxis domainAxis = new NumberAxis("Time (BTJD = BJD - 2457000)");
        domainAxis.setAutoRangeIncludesZero(false);
        domainAxis.setRange(new Range(tMin, tMax));
        domainAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 11));

        CombinedDomainXYPlot combinedPlot = new CombinedDomainXYPlot(domainAxis);
        // A zero gap stacks the panels edge to edge, each keeping its own y axis under the shared
        // time axis.
        combinedPlot.setGap(0.0);
        combinedPlot.setOrientation(PlotOrientation.VERTICAL);

        // targetTmag is NaN without target data, which makes every delta magnitude NaN and so
        // removes magnitude grouping in the sort and magnitude labels on the panels.
        double targetTmag = (targetData != null) ? targetData.getTessMag() : Double.NaN;

        String sectorSuffix = (targetData != null && targetData.getSector() > 0)
                ? String.format(java.util.Locale.US, " (Sector %d)", targetData.getSector())
                : "";

        String targetLabel;
        // The magnitude appears in the label only when known; with no target data the TIC number
        // is printed as 0.
        if (!Double.isNaN(targetTmag)) {
            targetLabel = String.format(java.util.Locale.US, "*** TIC %d%s  Tmag = %.2f ***", targetData.getTicId(), sectorSuffix, targetTmag);
        } else {
            targetLabel = String.format(java.util.Locale.US, "*** TIC %d%s ***", (targetData != null) ? targetData.getTicId() : 0L, sectorSuffix);
        }

        // Bin the target data
        double[][] binned = null;
        if (targetData != null) {
            // The target is binned with argument 5; the binned points are drawn in black over the
            // raw points of its panel.
            binned = LatteLightcurveService.binLightcurve(targetData.getTime(), targetData.getFlux(), 5);
        }

        // Keep only transit times within the plotted time interval (0.5 d padding)
        List<Double> filteredOtherMags = new ArrayList<>();
        // Only transit times within the axis span plus 0.5 d are kept, and each kept time becomes
        // a dashed marker in every panel. Example: with tMin 1410.0, a time of 1409.6 is kept and
        // 1409.4 is dropped. A null list gives no markers.
        if (otherTmags != null) {
            for (Double t : otherTmags) {
                if (t >= tMin - 0.5 && t <= tMax + 0.5) {
                    filteredOtherMags.add(t);
                }
            }
        }

        // The target panel is added first, so it sits at the top of the stack, above all neighbour
        // panels.
        XYPlot targetPlot = createNeighbourSubplot(
                targetData != null ? targetData.getTime() : new double[0],
                targetData != null ? targetData.getFlux() : new double[0],
                binned != null ? binned[0] : new double[0],
                binned != null ? binned[1] : new double[0],
                targetLabel, colours[0], filteredOtherMags
        );
        combinedPlot.add(targetPlot, 1);

        List<LatteNearbyTarget> sortedNeighbours = new ArrayList<>();
        // The neighbours are copied before sorting, so the caller's list keeps its order.
        if (neighbours != null) {
            sortedNeighbours.addAll(neighbours);
            // Ranks neighbours in three groups: 1 = within 3.5 arcmin with Δmag (neighbour Tmag
            // minus target Tmag) at most the criterion; 2 = within 3.5 arcmin but fainter than the
            // criterion or with unknown Δmag; 3 = beyond 3.5 arcmin or with NaN distance. Within a
            // group the order is by distance, Double.compare putting NaN last. Example: criterion
            // 2.0, target Tmag 10: A at 3.0' with Tmag 11.5 is group 1, B at 1.0' with Tmag 14 is
            // group 2, so A precedes the closer B.
            sortedNeighbours.sort((n1, n2) -> {
                double d1 = n1.getDistanceArcmin();
                double d2 = n2.getDistanceArcmin();
                double tmag1 = n1.getTessMag();
                double tmag2 = n2.getTessMag();
                
                double delta1 = (!Double.isNaN(targetTmag) && !Double.isNaN(tmag1)) ? (tmag1 - targetTmag) : Double.NaN;
                double delta2 = (!Double.isNaN(targetTmag) && !Double.isNaN(tmag2)) ? (tmag2 - targetTmag) : Double.NaN;
                
                boolean inBlend1 = !Double.isNaN(d1) && d1 <= 3.5;
                boolean inBlend2 = !Double.isNaN(d2) && d2 <= 3.5;
                
                boolean isPotBlend1 = inBlend1 && !Double.isNaN(delta1) && !Double.isNaN(deltaMmlsCrit) && delta1 <= deltaMmlsCrit;
                boolean isPotBlend2 = inBlend2 && !Double.isNaN(delta2) && !Double.isNaN(deltaMmlsCrit) && delta2 <= deltaMmlsCrit;
                
                // Group 1: Potential Blends, Group 2: Inside Radius but out of magnitude, Group 3: Outside radius
                int group1 = isPotBlend1 ? 1 : (inBlend1 ? 2 : 3);
                int group2 = isPotBlend2 ? 1 : (inBlend2 ? 2 : 3);
                
                if (group1 != group2) {
                    return Integer.compare(group1, group2);
                }
                return Double.compare(d1, d2);
            });
        }

        List<LatteNearbyTarget> topNearest = new ArrayList<>();
        for (LatteNearbyTarget n : sortedNeighbours) {
            // At most five neighbours are shown, taken after sorting so that potential blends come
            // before stars that are merely closer.
            if (topNearest.size() >= 5) break;
            topNearest.add(n);
        }

        for (int i = 0; i < topNearest.size(); i++) {
            LatteNearbyTarget n = topNearest.get(i);
            
            LatteNearbyTarget slicedN = n;
            // Slicing is skipped for a neighbour without data points or when the axis span is not
            // increasing; the original object is then plotted as is.
            if (tMin < tMax && n.getDataPointCount() > 0) {
                slicedN = sliceNearbyTargetForSector(n, tMin, tMax);
            }

            // Math.min keeps the index inside the palette; with at most five neighbours, i + 1
            // runs from 1 to 5.
            Color nColour = colours[Math.min(i + 1, colours.length - 1)];
            
            double nTmag = n.getTessMag();
            double deltaMml = (!Double.isNaN(targetTmag) && !Double.isNaN(nTmag)) ? (nTmag - targetTmag) : Double.NaN;
            String suffix = "";
            
            // Distance takes precedence: beyond 3.5 arcmin the panel is grey and tagged outside
            // whatever its magnitude. Otherwise a red or grey tag needs both Δmag and the
            // criterion; e.g. Δmag 1.50 with criterion 2.00 gives "(Δmag = 1.50 ≤ 2.00 [POTENTIAL
            // BLEND])". A NaN distance leaves the palette colour and no tag.
            boolean outsideBlend = !Double.isNaN(n.getDistanceArcmin()) && n.getDistanceArcmin() > 3.5;
            if (outsideBlend) {
                suffix = " [OUTSIDE BLEND RADIUS]";
                nColour = new Color(120, 125, 135);
            } else if (!Double.isNaN(deltaMml) && !Double.isNaN(deltaMmlsCrit)) {
                if (deltaMml <= deltaMmlsCrit) {
                    suffix = String.format(java.util.Locale.US, " (Δmag = %.2f ≤ %.2f [POTENTIAL BLEND])", deltaMml, deltaMmlsCrit);
                    nColour = new Color(220, 38, 38); // red
                } else {
                    suffix = String.format(java.util.Locale.US, " (Δmag = %.2f > %.2f [RULED OUT])", deltaMml, deltaMmlsCrit);
                    nColour = new Color(120, 125, 135); // dark grey
                }
            }

            // The no-data tag is checked on the sliced target and appended after any
            // classification tag, so a panel can carry both.
            if (slicedN.getDataPointCount() == 0) {
                suffix += " [NO DATA IN SECTOR]";
            }

            String label;
            // The neighbour's magnitude is printed only when known; the distance is always
            // formatted, showing NaN when unknown.
            if (!Double.isNaN(nTmag)) {
                label = String.format(java.util.Locale.US, "TIC %d  Tmag = %.2f  d = %.2f arcmins%s", n.getTicId(), nTmag, n.getDistanceArcmin(), suffix);
            } else {
                label = String.format(java.util.Locale.US, "TIC %d  d = %.2f arcmins%s", n.getTicId(), n.getDistanceArcmin(), suffix);
            }

            // Neighbour panels plot the sliced arrays and share the same filtered transit markers
            // as the target panel.
            XYPlot nPlot = createNeighbourSubplot(
                    slicedN.getTime(), slicedN.getFlux(),
                    slicedN.getBinnedTime(), slicedN.getBinnedFlux(),
                    label, nColour, filteredOtherMags
            );
            combinedPlot.add(nPlot, 1);
        }

        String chartSectorSuffix = (targetData != null && targetData.getSector() > 0)
                ? String.format(java.util.Locale.US, " - Sector %d", targetData.getSector())
                : "";

        String combTitle;
        // The title shows the critical delta magnitude and the red/grey key only when a criterion
        // was given.
        if (!Double.isNaN(deltaMmlsCrit)) {
            combTitle = String.format(java.util.Locale.US, "LCs of Nearby Stars%s (r ≤ 4.0', Δmag_crit = %.2f mag, Red = Blend, Grey = Ruled out)", chartSectorSuffix, deltaMmlsCrit);
        } else {
            combTitle = String.format(java.util.Locale.US, "LCs of Nearby Stars%s (Closest TESS TP Stars, r ≤ 4.0')", chartSectorSuffix);
        }
        return new JFreeChart(combTitle, JFreeChart.DEFAULT_TITLE_FONT, combinedPlot, false);
    }

    /**
     * Builds one stacked panel: raw flux is clipped to a robust median window and drawn in the
     * given colour, binned flux is drawn in black unclipped, the y range comes from percentiles of
     * the clipped flux, and the label is drawn inside the panel's top-right corner.
     */
    private static XYPlot createNeighbourSubplot(double[] time, double[] flux,
                                                 double[] binnedTime, double[] binnedFlux,
                                                 String plotTitle, Color lineColor,
                                                 java.util.List<Double> tessTransitTimes) {
        XYSeries seriesRaw = new XYSeries(plotTitle, false, true);
        XYSeries seriesBinned = new XYSeries("binned", false, true);

        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;

        if (time != null && flux != null) {
            // Only indices present in both arrays are used, pairing each flux with its time.
            int n = Math.min(time.length, flux.length);
            java.util.List<Double> valid = new java.util.ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                double f = flux[i];
                // Only positive finite fluxes feed the median and spread estimates.
                if (Double.isNaN(f) || Double.isInfinite(f) || f <= 0.0) continue;
                valid.add(f);
            }

            if (!valid.isEmpty()) {
                // Robust clipping window: median +/- 8 sigma, sigma estimated from the MAD
                Collections.sort(valid);
                // Index size/2 takes the upper middle value for even sizes; e.g. four sorted
                // values give index 2.
                double median = valid.get(valid.size() / 2);

                java.util.List<Double> deviations = new java.util.ArrayList<>(valid.size());
                for (double v : valid) {
                    deviations.add(Math.abs(v - median));
                }
                Collections.sort(deviations);
                double mad = deviations.get(deviations.size() / 2);
                // 1.4826 × MAD estimates the standard deviation for normally distributed values;
                // when the MAD is 1e-6 or less, a fixed 0.010 is used instead so the window does
                // not collapse.
                double sigma = mad > 1.0E-6 ? 1.4826 * mad : 0.010;

                // The ±8 sigma window is also held within 0.1 and 2.5 times the median. Example:
                // median 1.0 and MAD 0.002 give sigma 0.0029652 and bounds 0.97628 to 1.02372,
                // well inside 0.1 to 2.5.
                double lowerBound = Math.max(0.10 * median, median - 8.0 * sigma);
                double upperBound = Math.min(2.5 * median, median + 8.0 * sigma);

                java.util.List<Double> finiteFlux = new java.util.ArrayList<>(valid.size());
                for (int i = 0; i < n; i++) {
                    double f = flux[i];
                    // The second pass rereads flux by index to keep each value with its time;
                    // since the median is positive, the lower bound is too, so non-positive fluxes
                    // are still excluded.
                    if (Double.isNaN(f) || Double.isInfinite(f)) continue;
                    if (f < lowerBound || f > upperBound) continue;
                    seriesRaw.add(time[i], f);
                    finiteFlux.add(f);
                }

                if (!finiteFlux.isEmpty()) {
                    Collections.sort(finiteFlux);
                    // The y range uses the 0.5th and 99.5th percentiles of the clipped flux.
                    // Example: 1000 values give indices 5 and 995; a single value gives 0 for
                    // both.
                    int idxLow = (int) Math.round(finiteFlux.size() * 0.005);
                    int idxHigh = (int) Math.min(finiteFlux.size() - 1, Math.round(finiteFlux.size() * 0.995));
                    minY = finiteFlux.get(Math.max(0, idxLow));
                    maxY = finiteFlux.get(idxHigh);
                }
            }
        }

        // Binned points drop only NaN or infinite values; they are not clipped and do not affect
        // the y range.
        if (binnedTime != null && binnedFlux != null) {
            int bn = Math.min(binnedTime.length, binnedFlux.length);
            for (int i = 0; i < bn; i++) {
                if (Double.isNaN(binnedFlux[i]) || Double.isInfinite(binnedFlux[i])) continue;
                seriesBinned.add(binnedTime[i], binnedFlux[i]);
            }
        }

        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(seriesRaw);
        dataset.addSeries(seriesBinned);

        NumberAxis yAxis = new NumberAxis("Norm. Flux");
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        yAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        // With no clipped flux, minY and maxY keep their sentinels and the axis falls back to
        // 0.980–1.020.
        if (minY > maxY || minY >= Double.MAX_VALUE) {
            yAxis.setRange(new Range(0.980, 1.020));
        } else {
            // The 0.006 minimum only sets the padding: a flat set at 1.0 gives padding 0.0009 and
            // an axis 0.9991–1.0009, while values 0.99 to 1.01 give padding 0.003 and an axis
            // 0.987–1.013.
            double range = Math.max(0.006, maxY - minY);   
            double padding = range * 0.15; 
            yAxis.setRange(new Range(minY - padding, maxY + padding));
        }

        XYPlot subPlot = new XYPlot();
        subPlot.setDataset(dataset);
        subPlot.setRangeAxis(yAxis);
        subPlot.setBackgroundPaint(Color.WHITE);
        subPlot.setDomainGridlinePaint(new Color(230, 230, 230));
        subPlot.setRangeGridlinePaint(new Color(230, 230, 230));
        subPlot.setInsets(new RectangleInsets(2, 2, 2, 2));
        // FORWARD order paints the black binned series (index 1) over the coloured raw series
        // (index 0).
        subPlot.setSeriesRenderingOrder(org.jfree.chart.plot.SeriesRenderingOrder.FORWARD);

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        renderer.setSeriesPaint(0, lineColor);
        renderer.setSeriesShape(0, new Ellipse2D.Double(-1.2, -1.2, 2.4, 2.4));
        renderer.setSeriesPaint(1, Color.BLACK);
        renderer.setSeriesShape(1, new Ellipse2D.Double(-1.5, -1.5, 3.0, 3.0));
        subPlot.setRenderer(renderer);

        subPlot.addDomainMarker(new ValueMarker(Double.NaN));

        // Each transit time becomes a dark, semi-transparent dashed vertical line in this panel.
        if (tessTransitTimes != null) {
            for (Double tt : tessTransitTimes) {
                ValueMarker marker = new ValueMarker(tt);
                marker.setPaint(new Color(30, 30, 30, 180));
                marker.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[]{5.0f, 4.0f}, 0.0f));
                subPlot.addDomainMarker(marker);
            }
        }

        // Stacked subplots have no titles of their own, so the label is drawn as an annotation
        // anchored at its top-right corner at 98% across and 92% up the data area, in relative
        // coordinates.
        TextTitle titleLabel = new TextTitle(
                plotTitle,
                new Font("SansSerif", Font.BOLD, 9),
                lineColor,
                RectangleEdge.TOP,
                HorizontalAlignment.RIGHT,
                VerticalAlignment.TOP,
                new RectangleInsets(2, 5, 2, 5)
        );
        titleLabel.setBackgroundPaint(new Color(255, 255, 255, 235));
        titleLabel.setFrame(new BlockBorder(new Color(220, 226, 235)));
        subPlot.addAnnotation(new XYTitleAnnotation(0.98, 0.92, titleLabel, RectangleAnchor.TOP_RIGHT));

        return subPlot;
    }

    /**
     * Builds the phase-folded chart overlaying all transit windows of the
     * planet, each centered on its own mid-transit time, plus a binned average.
     *
     * @param data          the lightcurve data, may be {@code null}
     * @param planet        the potential planet, may be {@code null}
     * @param transitEvents the list of detected transit events, used for numbering
     * @return a {@code JFreeChart} containing the phase-folded plot
     */
    public static JFreeChart createPhaseFoldedChart(LatteLightcurveData data, LattePotentialPlanet planet, java.util.List<LatteTransitEvent> transitEvents) {
        // The window is 2.5 mean durations but never under 12 hours, and a missing duration
        // defaults to 3 hours. Example: 6 h gives a 15 h window, or 0.625 d, on each side of
        // mid-transit.
        double meanDurationHours = (planet != null && !Double.isNaN(planet.getMeanDurationHours())) ? planet.getMeanDurationHours() : 3.0;
        double windowHours = Math.max(12.0, meanDurationHours * 2.5);
        double windowDays = windowHours / 24.0;

        XYSeriesCollection dataset = new XYSeriesCollection();
        // Only the planet's own transit events are plotted; the transitEvents parameter is used
        // for numbering alone. A null planet gives no transit series, only an empty average
        // series.
        java.util.List<LatteTransitEvent> filteredTE = (planet != null) ? planet.getTransitEvents() : java.util.List.of();

        java.util.List<Double> allPhases = new java.util.ArrayList<>();
        java.util.List<Double> allFluxes = new java.util.ArrayList<>();
        double phaseMinY = Double.MAX_VALUE;
        double phaseMaxY = -Double.MAX_VALUE;

        for (int i = 0; i < filteredTE.size(); i++) {
            LatteTransitEvent te = filteredTE.get(i);

            // The number is the 1-based position of the first event in transitEvents within 0.0001
            // d of this transit; if none matches, its position in the planet's list is used.
            // Example: the planet's second transit matching the fourth event is labelled #4.
            int transitNum = -1;
            if (transitEvents != null) {
                for (int j = 0; j < transitEvents.size(); j++) {
                    if (Math.abs(transitEvents.get(j).getTransitTime() - te.getTransitTime()) < 0.0001) {
                        transitNum = j + 1;
                        break;
                    }
                }
            }
            if (transitNum <= 0) {
                transitNum = i + 1;
            }

            String seriesLabel = String.format(Locale.US, "Transit #%d (t0=%.2f)", transitNum, te.getTransitTime());
            // One series per transit, x in hours from its own mid-transit time; a point within the
            // window of two transits appears in both series.
            XYSeries series = new XYSeries(seriesLabel, false, true);
            if (data != null) {
                double[] time = data.getTime();
                double[] flux = data.getFlux();
                int count = data.getDataPointCount();
                double t0 = te.getTransitTime();
                for (int j = 0; j < count; j++) {
                    double t = time[j];
                    // NaN fluxes are added to the series and the lists; they are skipped by the
                    // min/max comparisons and the bin averages.
                    if (Math.abs(t - t0) <= windowDays) {
                        double f = flux[j];
                        double phaseHours = (t - t0) * 24.0;
                        series.add(phaseHours, f);
                        allPhases.add(phaseHours);
                        allFluxes.add(f);
                        if (f < phaseMinY) phaseMinY = f;
                        if (f > phaseMaxY) phaseMaxY = f;
                    }
                }
            }
            dataset.addSeries(series);
        }

        XYSeries avgSeries = new XYSeries("Binned Average", false, true);
        if (!allPhases.isEmpty()) {
            int binCount = 45;
            // 45 equal bins span both sides of the window; with a 12 h window each bin is 24/45 ≈
            // 0.533 h wide.
            double binWidthHours = (2.0 * windowHours) / binCount;
            double[] binSumPhase = new double[binCount];
            double[] binSumFlux = new double[binCount];
            int[] binCount2 = new int[binCount];

            for (int i = 0; i < allPhases.size(); i++) {
                double ph = allPhases.get(i);
                double f = allFluxes.get(i);
                // Example for the 12 h window: phase −12 h falls in bin 0, phase 0 in bin 22 (22.5
                // truncated), and phase exactly +12 h gives index 45, which is out of range and
                // dropped.
                int binIdx = (int) ((ph - (-windowHours)) / binWidthHours);
                if (binIdx >= 0 && binIdx < binCount && !Double.isNaN(f)) {
                    binSumPhase[binIdx] += ph;
                    binSumFlux[binIdx] += f;
                    binCount2[binIdx]++;
                }
            }

            for (int b = 0; b < binCount; b++) {
                if (binCount2[b] > 0) {
                    // Each average point sits at the mean phase of its members, not at the bin
                    // centre, and empty bins add no point.
                    avgSeries.add(binSumPhase[b] / binCount2[b], binSumFlux[b] / binCount2[b]);
                }
            }
        }
        // The average series is added last, so its index equals the number of transit series,
        // which the renderer styling below relies on.
        dataset.addSeries(avgSeries);

        StringBuilder tEventsStr = new StringBuilder();
        // The title list repeats the series numbering, so each #n in the title matches a legend
        // label.
        for (int i = 0; i < filteredTE.size(); i++) {
            if (i > 0) tEventsStr.append(", ");
            LatteTransitEvent te = filteredTE.get(i);
            int transitNum = -1;
            if (transitEvents != null) {
                for (int j = 0; j < transitEvents.size(); j++) {
                    if (Math.abs(transitEvents.get(j).getTransitTime() - te.getTransitTime()) < 0.0001) {
                        transitNum = j + 1;
                        break;
                    }
                }
            }
            tEventsStr.append("#").append(transitNum > 0 ? transitNum : (i + 1));
        }

        // Without a planet the designator defaults to ".01".
        String designator = (planet != null) ? planet.getPlanetDesignator() : ".01";
        String chartTitle = String.format(Locale.US, "Phase-Folded Transits - Planet %s (Transits: %s)", designator, tEventsStr.toString());

        JFreeChart chart = ChartFactory.createScatterPlot(
                chartTitle,
                "Time from Mid-Transit (hours)",
                "Normalized Flux",
                dataset,
                PlotOrientation.VERTICAL,
                true,
                false,
                false
        );

        String subtitle = "";
        // The observed period is printed only when the planet reports one; the other values are
        // printed either way.
        if (planet != null && planet.hasObservedPeriod()) {
            subtitle = String.format(Locale.US, "Obs. Period: %.4f d  |  Mean Duration: %.2f h  |  Mean Depth: %.0f ppm  |  Calc. Period: ~ %.1f d",
                    planet.getObservedPeriodDays(), planet.getMeanDurationHours(), planet.getMeanDepthPpm(), planet.getMeanEstimatedPeriodDays());
        } else if (planet != null) {
            subtitle = String.format(Locale.US, "Mean Duration: %.2f h  |  Mean Depth: %.0f ppm  |  Calc. Period: ~ %.1f d",
                    planet.getMeanDurationHours(), planet.getMeanDepthPpm(), planet.getMeanEstimatedPeriodDays());
        }
        if (!subtitle.isEmpty()) {
            chart.addSubtitle(new TextTitle(subtitle, new Font("SansSerif", Font.PLAIN, 10)));
        }

        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(225, 225, 225));
        plot.setRangeGridlinePaint(new Color(225, 225, 225));
        plot.setSeriesRenderingOrder(org.jfree.chart.plot.SeriesRenderingOrder.FORWARD);

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        int nSeries = filteredTE.size();
        for (int i = 0; i < nSeries; i++) {
            // Colours cycle through the eight-entry palette, so a ninth transit reuses the first
            // colour.
            Color color = PHASE_TRANSIT_COLORS[i % PHASE_TRANSIT_COLORS.length];
            renderer.setSeriesPaint(i, color);
            renderer.setSeriesShape(i, new Ellipse2D.Double(-2.0, -2.0, 4.0, 4.0));
            renderer.setSeriesLinesVisible(i, false);
            renderer.setSeriesShapesVisible(i, true);
        }
        // The average series is drawn as a thick dark line with dots, set apart from the dots-only
        // transit series.
        int avgIdx = nSeries;
        renderer.setSeriesPaint(avgIdx, new Color(20, 25, 35));
        renderer.setSeriesStroke(avgIdx, new BasicStroke(2.2f));
        renderer.setSeriesShape(avgIdx, new Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        renderer.setSeriesLinesVisible(avgIdx, true);
        renderer.setSeriesShapesVisible(avgIdx, true);

        plot.setRenderer(renderer);

        NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
        xAxis.setAutoRangeIncludesZero(true);
        // The range is fixed to the fold window, centred on mid-transit.
        xAxis.setRange(new Range(-windowHours, windowHours));
        xAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 11));

        NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 11));
        // The y range pads the fluxes by 15% of their span, or ±0.005 when flat; otherwise the
        // axis stays on auto-range.
        if (!allFluxes.isEmpty() && phaseMinY <= phaseMaxY) {
            double span = phaseMaxY - phaseMinY;
            double margin = span > 0 ? span * 0.15 : 0.005;
            yAxis.setRange(new Range(phaseMinY - margin, phaseMaxY + margin));
        }

        // The shaded band spans half the mean duration on each side of zero; e.g. 6 h gives −3 to
        // +3 h. It uses the same 3-hour default as the window.
        double minHalfDur = meanDurationHours / 2.0;
        double maxHalfDur = meanDurationHours / 2.0;
        org.jfree.chart.plot.IntervalMarker durMarker = new org.jfree.chart.plot.IntervalMarker(-minHalfDur, maxHalfDur);
        durMarker.setPaint(new Color(230, 240, 255, 120));
        durMarker.setOutlinePaint(new Color(160, 190, 230));
        durMarker.setOutlineStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{4.0f, 4.0f}, 0.0f));
        durMarker.setLabel("Transit Duration (" + String.format(Locale.US, "%.2f h", meanDurationHours) + ")");
        durMarker.setLabelFont(new Font("SansSerif", Font.PLAIN, 9));
        durMarker.setLabelAnchor(org.jfree.chart.ui.RectangleAnchor.TOP);
        durMarker.setLabelTextAnchor(org.jfree.chart.ui.TextAnchor.TOP_CENTER);
        durMarker.setLabelPaint(new Color(100, 130, 180));
        plot.addDomainMarker(durMarker, org.jfree.chart.ui.Layer.BACKGROUND);

        ValueMarker centerMarker = new ValueMarker(0.0);
        centerMarker.setPaint(new Color(200, 50, 50, 150));
        centerMarker.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{3.0f, 3.0f}, 0.0f));
        plot.addDomainMarker(centerMarker, org.jfree.chart.ui.Layer.BACKGROUND);

        // A dotted horizontal reference line is drawn at flux 1.0, behind the data.
        ValueMarker continuumMarker = new ValueMarker(1.0);
        continuumMarker.setPaint(new Color(160, 160, 160, 150));
        continuumMarker.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{2.0f, 2.0f}, 0.0f));
        plot.addRangeMarker(continuumMarker, org.jfree.chart.ui.Layer.BACKGROUND);

        org.jfree.chart.title.LegendTitle legend = chart.getLegend();
        // The legend is moved to the bottom in a small font to fit one entry per transit plus the
        // average.
        if (legend != null) {
            legend.setPosition(RectangleEdge.BOTTOM);
            legend.setItemFont(new Font("SansSerif", Font.PLAIN, 9));
        }

        return chart;
    }

    /**
     * Builds an Out-of-Transit (OOT) Lomb–Scargle rotational periodogram chart
     * showing spectral power as a function of period.
     * <p>
     * Plots the full power spectrum on a linear period [days] x-axis and spectral
     * power on a linear y-axis. Adds two vertical dashed markers:
     * <ul>
     *   <li>The primary rotational period ({@code P_rot}) in red.</li>
     *   <li>Half the primary rotational period ({@code P_rot / 2}) in dark orange.</li>
     * </ul>
     *
     * @param result  the starspot test result containing out-of-transit periodogram arrays
     * @param ticId   the TESS Input Catalog ID (used for chart title)
     * @return a {@code JFreeChart} containing the OOT rotational periodogram
     */
    public static JFreeChart createOotRotationPeriodogramChart(LatteStarspotTestResult result, long ticId) {
        XYSeries series = new XYSeries("OOT Lomb-Scargle Power", false, true);
        // Periods and powers are paired by index over the periods array, so powers must be at
        // least as long; without a result or periodogram data, an empty chart is built.
        if (result != null && result.hasPeriodogramData()) {
            double[] periods = result.getPeriodogramPeriods();
            double[] powers = result.getPeriodogramPowers();
            for (int i = 0; i < periods.length; i++) {
                series.add(periods[i], powers[i]);
            }
        }

        XYSeriesCollection dataset = new XYSeriesCollection(series);

        // X axis: Period [days]
        NumberAxis xAxis = new NumberAxis("Period [days]");
        xAxis.setAutoRangeIncludesZero(false);
        xAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
        xAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 9));

        // Y Axis: Spectral Power
        NumberAxis yAxis = new NumberAxis("Spectral Power");
        // Including zero keeps the power baseline visible, so peak heights can be read against
        // zero.
        yAxis.setAutoRangeIncludesZero(true);
        yAxis.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
        yAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 9));

        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, null);
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(225, 225, 225));
        plot.setRangeGridlinePaint(new Color(225, 225, 225));

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        renderer.setSeriesLinesVisible(0, true);
        renderer.setSeriesShapesVisible(0, false);
        renderer.setSeriesPaint(0, new Color(30, 80, 175));
        renderer.setSeriesStroke(0, new BasicStroke(1.5f));
        plot.setRenderer(renderer);

        // Add vertical marker lines for P_rot (red) and P_rot/2 (dark orange)
        if (result != null && !Double.isNaN(result.getRotPeriodDays()) && result.getRotPeriodDays() > 0.0) {
            double pRot = result.getRotPeriodDays();

            // Vertical dashed line at P_rot (red)
            org.jfree.chart.plot.ValueMarker posMarker = new org.jfree.chart.plot.ValueMarker(pRot);
            posMarker.setPaint(new Color(210, 30, 30)); // Vivid red
            posMarker.setStroke(new BasicStroke(1.8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[]{5.0f, 3.0f}, 0.0f));
            posMarker.setLabel(String.format(Locale.US, "P_rot = %.2f d", pRot));
            posMarker.setLabelAnchor(org.jfree.chart.ui.RectangleAnchor.TOP_RIGHT);
            posMarker.setLabelTextAnchor(org.jfree.chart.ui.TextAnchor.TOP_RIGHT);
            posMarker.setLabelFont(new Font("SansSerif", Font.BOLD, 10));
            posMarker.setLabelPaint(new Color(180, 15, 15));
            plot.addDomainMarker(posMarker);

            // Vertical dashed line at P_rot / 2 (dark orange)
            double halfPRot = pRot * 0.5;
            org.jfree.chart.plot.ValueMarker halfMarker = new org.jfree.chart.plot.ValueMarker(halfPRot);
            halfMarker.setPaint(new Color(220, 120, 10)); // Dark orange
            halfMarker.setStroke(new BasicStroke(1.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[]{3.0f, 3.0f}, 0.0f));
            halfMarker.setLabel(String.format(Locale.US, "P_rot / 2 = %.2f d", halfPRot));
            halfMarker.setLabelAnchor(org.jfree.chart.ui.RectangleAnchor.TOP_LEFT);
            halfMarker.setLabelTextAnchor(org.jfree.chart.ui.TextAnchor.TOP_LEFT);
            halfMarker.setLabelFont(new Font("SansSerif", Font.PLAIN, 9));
            halfMarker.setLabelPaint(new Color(180, 90, 0));
            plot.addDomainMarker(halfMarker);
        }

        // The chart has no legend, since it holds one series, and gets a smaller bold title font.
        String ootTitle = String.format(Locale.US, "Out-of-Transit Rotational Periodogram (TIC %d)", ticId);
        JFreeChart chart = new JFreeChart(ootTitle, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        chart.setBackgroundPaint(Color.WHITE);
        if (chart.getTitle() != null) {
            chart.getTitle().setFont(new Font("SansSerif", Font.BOLD, 11));
        }

        return chart;
    }

    /**
     * Adds a vertical dashed {@link ValueMarker} labeled with the transit time
     * [BTJD] to the given {@link XYPlot}.
     *
     * @param plot        the target XY plot
     * @param transitTime the transit time [BTJD]
     */
    private static void addTransitMarker(XYPlot plot, double transitTime) {
        // The label shows the time to four decimals; e.g. 1500.123456 is labelled "t = 1500.1235".
        // The caller adds it to each subplot that needs it.
        ValueMarker marker = new ValueMarker(transitTime);
        marker.setPaint(new Color(210, 30, 30)); // Vivid red
        marker.setStroke(new BasicStroke(1.8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[]{5.0f, 4.0f}, 0.0f)); // Dashed style
        marker.setLabel(String.format(Locale.US, "t = %.4f", transitTime));
        marker.setLabelAnchor(org.jfree.chart.ui.RectangleAnchor.TOP_LEFT);
        marker.setLabelTextAnchor(org.jfree.chart.ui.TextAnchor.TOP_LEFT);
        marker.setLabelFont(new Font("SansSerif", Font.BOLD, 10));
        marker.setLabelPaint(new Color(180, 0, 0));
        plot.addDomainMarker(marker);
    }
}
