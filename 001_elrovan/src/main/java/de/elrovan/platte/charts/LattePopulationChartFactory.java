/*
 * Builds JFreeChart scatter plots that set one star's candidate planets against a background
 * population of known planets, with orbital period, incident flux or equilibrium temperature on x
 * and planet radius on y. Every public builder takes the same path: population points fill the
 * first one or two series, an optional Solar System reference series may follow, then each
 * candidate with usable values gets its own single-point series plus a text label, while running
 * minima and maxima widen a default frame for both axes. Styling addresses series by insertion
 * index, so the candidate lists kept beside the dataset must stay in step with the order in which
 * series are added. Both axes are the nested RoundLogAxis, which computes its own ticks and labels
 * per decade, and the temperature charts share helpers for the habitable-zone boxes and the Solar
 * System reference points.
 */
package de.elrovan.platte.charts;

import de.elrovan.datenbank.berechnungen.ExoplanetCalculationsUtil;
import de.elrovan.platte.dto.LatteExoplanetPopulationItem;
import de.elrovan.platte.dto.LattePotentialPlanet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYBoxAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.LogAxis;
import org.jfree.chart.axis.LogTick;
import org.jfree.chart.axis.TickType;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Holds only static builders and shared constants; each builder creates a new dataset, plot,
 * renderer and axes per call, so charts share no state apart from the public Color constants.
 */
public final class LattePopulationChartFactory {

    /**
     * The population dot series uses the same red, green and blue values but builds its own Color
     * with alpha 180, so changing this constant does not recolour those dots.
     */
    public static final Color COLOR_POP_CONFIRMED = new Color(70, 130, 180); // Steel Blue
    public static final Color COLOR_POP_PHT_CONFIRMED = new Color(34, 139, 34); // Deep PHT Green
    public static final Color COLOR_POP_PHT_CANDIDATE = new Color(30, 144, 255); // Dodger Blue
    /**
     * Paints the candidate crosses in all four builders; the candidate label text uses a separate,
     * darker red.
     */
    public static final Color COLOR_POP_TARGET = new Color(220, 20, 60); // Crimson/Red (matches candidate cross)
    public static final Color COLOR_POP_SOLAR_SYSTEM = new Color(255, 140, 0); // Dark Orange

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private LattePopulationChartFactory() {
    }

    /**
     * Plots orbital period against radius: series 0 holds the population and series 1 onward hold
     * one candidate each, in the order candidates pass the filter. Null lists are treated as
     * empty, so with both lists null the chart still shows the default 0.3 to 2000 day by 0.4 to
     * 30 R_E frame.
     */
    public static JFreeChart createConfirmedExoplanetsPopulationChart(
        List<LatteExoplanetPopulationItem> confirmedPopulation,
        List<LattePotentialPlanet> candidates,
        long ticId
    ) {
        // Series are indexed by insertion order, and the renderer styling below addresses them by
        // that index, so the population series must be added before any candidate series.
        XYSeriesCollection dataset = new XYSeriesCollection();

        // Population series (background dots representing all confirmed exoplanets)
        XYSeries popSeries = new XYSeries("Confirmed Transit Exoplanets (Elrovan DB)",
            false, // do not sort the series
            true
        );

        // Default frame. The loops below can only widen it: a lower bound is replaced only by a
        // smaller value, and an upper bound only by a larger one.
        double minX = 0.3;
        double maxX = 2000.0;
        double minY = 0.4;
        double maxY = 30.0;

        if (confirmedPopulation != null) {
            for (LatteExoplanetPopulationItem item : confirmedPopulation) {
                // Items with a non-positive period or radius are skipped because they cannot sit
                // on a log axis; NaN fails the comparison as well and is skipped the same way.
                if (item != null && item.periodDays() > 0 && item.radiusEarth() > 0) {
                    popSeries.add(item.periodDays(), item.radiusEarth());

                    // Update bounds for background point's margins
                    if (item.periodDays() < minX) {
                        // Keeps a 30 percent margin past the extreme point, floored at 0.1 to
                        // match the axis's smallest value. For example, a period of 0.2 d gives
                        // minX = max(0.1, 0.14) = 0.14, while 0.12 d gives 0.1.
                        minX = Math.max(0.1, item.periodDays() * 0.7);
                    }
                    if (item.periodDays() > maxX) {
                        // For example, a period of 3000 d lifts maxX to 3900; a later period
                        // between 2000 and 3900 no longer changes it, because the test compares
                        // against the current maxX.
                        maxX = item.periodDays() * 1.3;
                    }
                    if (item.radiusEarth() < minY) {
                        minY = Math.max(0.2, item.radiusEarth() * 0.7);
                    }
                    if (item.radiusEarth() > maxY) {
                        maxY = item.radiusEarth() * 1.3;
                    }
                }
            }
        }
        // Added even when empty, which keeps the population at index 0 so candidate series start
        // at index 1.
        dataset.addSeries(popSeries);

        // Collect candidates with a valid period and radius and add each of them as its own series
        List<LattePotentialPlanet> renderedCandidates = new ArrayList<>();
        if (candidates != null) {
            for (LattePotentialPlanet candidate : candidates) {
                // An observed period takes precedence over the mean estimated one. The label loop
                // below repeats this exact choice, and the two must stay identical so that label
                // and marker coincide.
                double p = candidate.hasObservedPeriod() ? candidate.getObservedPeriodDays() : candidate.getMeanEstimatedPeriodDays();
                double r = candidate.getMeanPlanetRadiusEarth();
                // Only candidates that pass this test get a series and an entry in
                // renderedCandidates, so renderedCandidates.get(i) is the candidate held by series
                // 1 + i.
                if (!Double.isNaN(p) && p > 0 && !Double.isNaN(r) && r > 0) {
                    renderedCandidates.add(candidate);

                    // Add candidate as an individual data series with its own legend entry
                    String planetName = candidate.getPlanetDesignator() != null ? candidate.getPlanetDesignator() : "Candidate";
                    // Locale.US fixes the decimal point whatever the default locale is. The legend
                    // name also serves as the series key; for example, designator b with P =
                    // 3.14159 and Rp = 1.5 yields Candidate b (P = 3.14 d, Rp = 1.50 R_E).
                    String legendName = String.format(Locale.US, "Candidate %s (P = %.2f d, Rp = %.2f R_E)", planetName, p, r);
                    // Same constructor flags as the population series: no automatic sorting, and
                    // duplicate x values are allowed.
                    XYSeries candidateSeries = new XYSeries(legendName, false, true);
                    candidateSeries.add(p, r);
                    dataset.addSeries(candidateSeries);

                    // Update bounds so the candidate is not clipped on the plot edges
                    if (p < minX) {
                        minX = Math.max(0.1, p * 0.7);
                    }
                    if (p > maxX) {
                        maxX = p * 1.3;
                    }
                    if (r < minY) {
                        minY = Math.max(0.2, r * 0.7);
                    }
                    if (r > maxY) {
                        maxY = r * 1.3;
                    }
                }
            }
        }

        // Log axes with ticks at round multiples (see RoundLogAxis)
        RoundLogAxis xAxis = new RoundLogAxis("Orbital Period P (days)");
        // Matches the 0.1 floor applied to minX above, so the computed range and the axis limit
        // agree.
        xAxis.setSmallestValue(0.1);
        // Set after all points are scanned, so the final widened bounds are used; RoundLogAxis
        // derives its ticks from this range.
        xAxis.setRange(minX, maxX);
        xAxis.setNumberFormatOverride(new DecimalFormat("0.##"));
        xAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 11));
        xAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 10));

        RoundLogAxis yAxis = new RoundLogAxis("Planet Radius Rp (R_Earth)");
        yAxis.setSmallestValue(0.2);
        yAxis.setRange(minY, maxY);
        yAxis.setNumberFormatOverride(new DecimalFormat("0.##"));
        yAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 11));
        yAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 10));

        // The renderer is passed as null here and attached once it is fully styled, near the end
        // of the method.
        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, null);
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(225, 225, 225));
        plot.setRangeGridlinePaint(new Color(225, 225, 225));

        // Draw series in the order they were added to the dataset,
        // so that candidate markers (added after population series) are rendered on top of the blue dots
        plot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);

        // --- Population series renderer (background scatter) ---
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        // Shape outlines are drawn with the per-series outline paints set below instead of the
        // fill paint.
        renderer.setUseOutlinePaint(true);

        // Series 0: Population (Steel Blue translucent)
        renderer.setSeriesPaint(0, new Color(70, 130, 180, 180));
        // A 4 by 4 pixel circle centred on the data point, since shape coordinates are offsets
        // from the point.
        renderer.setSeriesShape(0, new java.awt.geom.Ellipse2D.Double(-2, -2, 4, 4));
        renderer.setSeriesOutlinePaint(0, new Color(40, 80, 120));
        renderer.setSeriesOutlineStroke(0, new BasicStroke(0.5f));
        renderer.setSeriesLinesVisible(0, false);
        renderer.setSeriesShapesVisible(0, true);

        // --- Individual candidate series renderers (crimson X crosses) ---
        for (int i = 0; i < renderedCandidates.size(); i++) {
            // Offset by one because series 0 is the population. This lines up only while
            // renderedCandidates and the dataset receive candidates in the same order.
            int seriesIdx = 1 + i;
            LattePotentialPlanet candidate = renderedCandidates.get(i);

            renderer.setSeriesPaint(seriesIdx, COLOR_POP_TARGET);
            renderer.setSeriesShape(seriesIdx, LatteChartFactory.createCrossShape(7.0, 3.5));
            renderer.setSeriesOutlinePaint(seriesIdx, Color.BLACK);
            renderer.setSeriesOutlineStroke(seriesIdx, new BasicStroke(1.2f));
            renderer.setSeriesLinesVisible(seriesIdx, false);
            renderer.setSeriesShapesVisible(seriesIdx, true);

            // Add an annotation text label right above each target marker
            double p = candidate.hasObservedPeriod() ? candidate.getObservedPeriodDays() : candidate.getMeanEstimatedPeriodDays();
            // Recomputed with the same expressions as the filter above, so both values are
            // positive and not NaN for every candidate in this list.
            double r = candidate.getMeanPlanetRadiusEarth();
            String designator = candidate.getPlanetDesignator() != null ? candidate.getPlanetDesignator() : "";

            // The label sits at 1.25 times the radius, which on a log axis is a fixed gap of about
            // 0.1 decade: a radius of 2 puts the label base at 2.5 and a radius of 20 puts it at
            // 25. With the bottom-centre anchor, the text rises from that point.
            XYTextAnnotation annotation = new XYTextAnnotation(
                String.format(Locale.US, "+ TIC %d %s (%.1fd, %.1f R_E)", ticId, designator, p, r),
                p,
                r * 1.25 // slightly offset above the point's center
            );
            annotation.setFont(new Font("SansSerif", Font.BOLD, 9));
            annotation.setPaint(new Color(180, 0, 0)); // dark crimson
            annotation.setTextAnchor(TextAnchor.BOTTOM_CENTER);
            annotation.setBackgroundPaint(new Color(255, 255, 255, 220));
            annotation.setOutlinePaint(Color.BLACK);
            annotation.setOutlineStroke(new BasicStroke(0.7f));
            annotation.setOutlineVisible(true);
            plot.addAnnotation(annotation);
        }

        // Attaches the renderer that carries all per-series styles; the text annotations were
        // already added to the plot itself.
        plot.setRenderer(renderer);
        // The right inset is wider than the others, leaving extra space at the plot's right edge;
        // the chart padding below does the same.
        plot.setInsets(new RectangleInsets(4, 8, 4, 18));

        // The final true requests a legend, which lists the population series and one entry per
        // candidate; it is then moved below the plot with a 9 point font.
        JFreeChart chart = new JFreeChart(
            "Confirmed Transit Exoplanets Population (Period vs Radius)",
            JFreeChart.DEFAULT_TITLE_FONT,
            plot,
            true
        );
        chart.setBackgroundPaint(Color.WHITE);
        chart.setPadding(new RectangleInsets(4, 4, 4, 18));

        org.jfree.chart.title.LegendTitle legend = chart.getLegend();
        if (legend != null) {
            legend.setPosition(RectangleEdge.BOTTOM);
            legend.setItemFont(new Font("SansSerif", Font.PLAIN, 9));
        }
        return chart;
    }

    /**
     * Builds the Confirmed Transit Exoplanets Population Chart on log axes using Incident Insolation (S in S_Earth)
     * on the horizontal axis and Planet Radius on the vertical axis. Plots the rocky habitable zone and the
     * Hycean candidate zone.
     */
    public static JFreeChart createInsolationRadiusPopulationChart(
        List<LatteExoplanetPopulationItem> confirmedPopulation,
        List<LattePotentialPlanet> candidates,
        long ticId
    ) {
        // Passing NaN for all three stellar values makes every candidate fall back to its own
        // stored stellar parameters in the overload below.
        return createInsolationRadiusPopulationChart(confirmedPopulation, candidates, ticId, Double.NaN, Double.NaN, Double.NaN);
    }

    /**
     * Plots incident flux against radius. Each stellar argument that is NaN or not positive is
     * replaced, per candidate, by that candidate's own value. A caller can therefore override a
     * single parameter, for example teff 5800 with NaN radius and mass, and keep the rest.
     */
    public static JFreeChart createInsolationRadiusPopulationChart(
        List<LatteExoplanetPopulationItem> confirmedPopulation,
        List<LattePotentialPlanet> candidates,
        long ticId,
        double stellarTeff,
        double stellarRadius,
        double stellarMass
    ) {
        XYSeriesCollection dataset = new XYSeriesCollection();

        // Population series (background dots)
        XYSeries popSeries = new XYSeries("Confirmed Transit Exoplanets (Elrovan DB)", false, true);
        // The default frame spans five decades of flux; the floor used when widening the lower
        // bound is 0.01.
        double minX = 0.1;
        double maxX = 10000.0;
        double minY = 0.4;
        double maxY = 30.0;

        if (confirmedPopulation != null) {
            for (LatteExoplanetPopulationItem item : confirmedPopulation) {
                // Population items are taken only when hasInsolation() holds; their period plays
                // no part in this chart.
                if (item != null && item.hasInsolation() && item.radiusEarth() > 0) {
                    double s = item.insolationEarth();
                    double r = item.radiusEarth();

                    popSeries.add(s, r);

                    // Same 30 percent widening as in the period chart; for example, a flux of 0.05
                    // gives minX = max(0.01, 0.035) = 0.035.
                    if (s < minX) minX = Math.max(0.01, s * 0.7);
                    if (s > maxX) maxX = s * 1.3;
                    if (r < minY) minY = Math.max(0.2, r * 0.7);
                    if (r > maxY) maxY = r * 1.3;
                }
            }
        }
        dataset.addSeries(popSeries);

        List<LattePotentialPlanet> renderedCandidates = new ArrayList<>();
        // Holds the computed flux of each rendered candidate at the same index, so the styling
        // loop reuses it instead of repeating the stellar fallbacks.
        List<Double> candidateFluxes = new ArrayList<>();
        if (candidates != null) {
            for (LattePotentialPlanet candidate : candidates) {
                double teff = (Double.isNaN(stellarTeff) || stellarTeff <= 0.0) ? candidate.getStellarTeff() : stellarTeff;
                double radius = (Double.isNaN(stellarRadius) || stellarRadius <= 0.0) ? candidate.getStellarRadius() : stellarRadius;
                double mass = (Double.isNaN(stellarMass) || stellarMass <= 0.0) ? candidate.getStellarMass() : stellarMass;

                // The flux comes from the candidate, using the chosen stellar values; the NaN and
                // sign test below decides whether the candidate is drawn at all.
                double s = candidate.calculateInsolationFlux(teff, radius, mass);
                double r = candidate.getMeanPlanetRadiusEarth();

                // Candidates whose flux or radius is NaN or not positive get no series, no label
                // and no list entry, which keeps list index i tied to series 1 + i.
                if (!Double.isNaN(s) && s > 0 && !Double.isNaN(r) && r > 0) {
                    renderedCandidates.add(candidate);
                    candidateFluxes.add(s);

                    String planetName = candidate.getPlanetDesignator() != null ? candidate.getPlanetDesignator() : "Candidate";
                    String legendName = String.format(Locale.US, "Candidate %s (S = %.2f S_E, Rp = %.2f R_E)", planetName, s, r);
                    XYSeries candidateSeries = new XYSeries(legendName, false, true);
                    candidateSeries.add(s, r);
                    dataset.addSeries(candidateSeries);

                    if (s < minX) minX = Math.max(0.01, s * 0.7);
                    if (s > maxX) maxX = s * 1.3;
                    if (r < minY) minY = Math.max(0.2, r * 0.7);
                    if (r > maxY) maxY = r * 1.3;
                }
            }
        }

        // Create custom rounded Logarithmic X axis for Insolation
        RoundLogAxis xAxis = new RoundLogAxis("Incident Stellar Flux S (S_Earth)");
        // Matches the 0.01 floor used for minX.
        xAxis.setSmallestValue(0.01);
        xAxis.setRange(minX, maxX);
        xAxis.setNumberFormatOverride(new DecimalFormat("0.##"));
        xAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 11));
        xAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 10));

        // Create custom rounded Logarithmic Y axis for Planet Radius
        RoundLogAxis yAxis = new RoundLogAxis("Planet Radius Rp (R_Earth)");
        yAxis.setSmallestValue(0.2);
        yAxis.setRange(minY, maxY);
        yAxis.setNumberFormatOverride(new DecimalFormat("0.##"));
        yAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 11));
        yAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 10));

        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, null);
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(225, 225, 225));
        plot.setRangeGridlinePaint(new Color(225, 225, 225));
        // Population dots are drawn first and candidate crosses over them, as in the period chart.
        plot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        renderer.setUseOutlinePaint(true);

        // --- Zoning Constants ---
        final double SOLAR = 1.0;
        // Flux bounds of the boxes below. BIG_START and HYCEAN_MAX also bound the Rocky HZ label
        // test in the candidate loop, so changing them moves the box and the label rule together.
        final double BIG_START = 0.25;
        final double BIG_END = 10.4;
        final double RSUB_START = 0.36;
        final double RSUB_END = 1.11;
        final double HYCEAN_MAX = 1.76;
        // Radius limit shared by the top edge of the green boxes, the bottom edge of the
        // big-planet box and the Rocky HZ label test.
        final double RPSEUDO_MAX = 1.6;
        final double RBIG_MAX = 2.6;
        // The lower edge of the green boxes lies below the y axis floor of 0.2, so each box
        // reaches the bottom of the plot whatever minY turns out to be.
        final double ROCKY_BG_MIN_Y = 0.01;

        // 1. Plot HABITABLE ZONE region (S between 0.36 and 1.11, R <= 1.6)
        XYBoxAnnotation hzBox = new XYBoxAnnotation(
            RSUB_START,
            ROCKY_BG_MIN_Y,
            RSUB_END,
            RPSEUDO_MAX,
            new BasicStroke(1.0f),
            new Color(0, 100, 0, 160), // Deep Green border
            new Color(34, 139, 34, 55) // Translucent Forest Green background
        );
        // Renderer annotations on the background layer are drawn before the series, so the boxes
        // stay behind the dots and crosses.
        renderer.addAnnotation(hzBox, Layer.BACKGROUND);

        // 2. Plot HABITABLE EDGE REGION (S between 0.25 and 0.36, R <= 1.6)
        XYBoxAnnotation hEdgeBoxInner = new XYBoxAnnotation(
            BIG_START,
            ROCKY_BG_MIN_Y,
            RSUB_START,
            RPSEUDO_MAX,
            new BasicStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{3.0f, 3.0f}, 0.0f),
            new Color(46, 139, 87, 130), // Dashed Sea Green border
            new Color(144, 238, 144, 50) // Translucent Light Green background
        );
        // The three green boxes meet at RSUB_START and RSUB_END and cover flux 0.25 to 1.76
        // without gaps.
        renderer.addAnnotation(hEdgeBoxInner, Layer.BACKGROUND);

        // 3. Plot HABITABLE EDGE REGION (S between 1.11 and 1.76, R <= 1.6)
        XYBoxAnnotation hEdgeBoxOuter = new XYBoxAnnotation(
            RSUB_END,
            ROCKY_BG_MIN_Y,
            HYCEAN_MAX,
            RPSEUDO_MAX,
            new BasicStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{3.0f, 3.0f}, 0.0f),
            new Color(46, 139, 87, 130), // Dashed Sea Green border
            new Color(144, 238, 144, 50) // Translucent Light Green background
        );
        // Its right edge is HYCEAN_MAX, not BIG_END, so the green band closes at 1.76.
        renderer.addAnnotation(hEdgeBoxOuter, Layer.BACKGROUND);

        // 4. Plot BIG-PLANET REGION (S between 0.25 and 10.4, 1.6 < R <= 2.6)
        XYBoxAnnotation bigPlanetBox = new XYBoxAnnotation(
            BIG_START,
            RPSEUDO_MAX,
            BIG_END,
            RBIG_MAX,
            new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{4.0f, 4.0f}, 0.0f),
            new Color(0, 128, 128, 160), // Dashed Teal border
            new Color(64, 224, 208, 50) // Translucent Turquoise background
        );
        // Stacked directly above the green band: its bottom edge is RPSEUDO_MAX, the green boxes'
        // top edge, and it spans the wider flux range from BIG_START to BIG_END.
        renderer.addAnnotation(bigPlanetBox, Layer.BACKGROUND);

        // 5. Draw SOLAR FLUX boundary vertical line marker (S = 1.0)
        org.jfree.chart.plot.ValueMarker solarMarker = new org.jfree.chart.plot.ValueMarker(
            SOLAR,
            new Color(65, 105, 225, 160), // Royal Blue
            new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]{3.0f, 3.0f}, 0.0f)
        );
        // A vertical dashed line at flux 1.0, labelled at its lower left.
        solarMarker.setLabel("Earth Flux (1.0 S_E)");
        solarMarker.setLabelFont(new Font("SansSerif", Font.ITALIC, 8));
        solarMarker.setLabelPaint(new Color(65, 105, 225));
        solarMarker.setLabelAnchor(RectangleAnchor.BOTTOM_LEFT);
        // Domain markers attach to the plot rather than to the renderer; on the background layer
        // this one is also drawn beneath the data points.
        plot.addDomainMarker(solarMarker, Layer.BACKGROUND);

        // Population series (Steel Blue translucent)
        renderer.setSeriesPaint(0, new Color(70, 130, 180, 180));
        renderer.setSeriesShape(0, new java.awt.geom.Ellipse2D.Double(-2, -2, 4, 4));
        renderer.setSeriesOutlinePaint(0, new Color(40, 80, 120));
        renderer.setSeriesOutlineStroke(0, new BasicStroke(0.5f));
        renderer.setSeriesLinesVisible(0, false);
        renderer.setSeriesShapesVisible(0, true);

        // Individual candidate series (Crimson X crosses)
        for (int i = 0; i < renderedCandidates.size(); i++) {
            // Series 0 is the population, so candidate i is series 1 + i.
            int seriesIdx = 1 + i;
            LattePotentialPlanet candidate = renderedCandidates.get(i);
            // The flux stored when this candidate passed the filter, so the label shows the same
            // value as the legend and the marker.
            double s = candidateFluxes.get(i);
            double r = candidate.getMeanPlanetRadiusEarth();

            renderer.setSeriesPaint(seriesIdx, COLOR_POP_TARGET);
            renderer.setSeriesShape(seriesIdx, LatteChartFactory.createCrossShape(7.0, 3.5));
            renderer.setSeriesOutlinePaint(seriesIdx, Color.BLACK);
            renderer.setSeriesOutlineStroke(seriesIdx, new BasicStroke(1.2f));
            renderer.setSeriesLinesVisible(seriesIdx, false);
            renderer.setSeriesShapesVisible(seriesIdx, true);

            // Add text label above each marker
            String designator = candidate.getPlanetDesignator() != null ? candidate.getPlanetDesignator() : "";
            
            // An empty tag leaves the label without any zone text.
            String zoneTag = "";
            // Rocky HZ covers exactly the three green boxes: flux 0.25 to 1.76 with radius at most
            // 1.6. For example, s = 0.3 and r = 1.2 is tagged Rocky HZ. This test runs first, so a
            // point that meets both conditions gets the Rocky tag.
            if (r <= RPSEUDO_MAX && s >= BIG_START && s <= HYCEAN_MAX) {
                zoneTag = " [Rocky HZ]";
            } else if (ExoplanetCalculationsUtil.isHyceanCandidateInsolation(r, s)) {
                zoneTag = " [Hycean HZ]";
            }

            // Example: ticId 123, designator b, s = 0.8 and r = 1.1 give + TIC 123 b [Rocky HZ]
            // (0.8 S_E, 1.1 R_E), placed at y = 1.375.
            XYTextAnnotation annotation = new XYTextAnnotation(
                String.format(Locale.US, "+ TIC %d %s%s (%.1f S_E, %.1f R_E)", ticId, designator, zoneTag, s, r),
                s,
                r * 1.25
            );
            annotation.setFont(new Font("SansSerif", Font.BOLD, 9));
            annotation.setPaint(new Color(180, 0, 0));
            annotation.setTextAnchor(TextAnchor.BOTTOM_CENTER);
            annotation.setBackgroundPaint(new Color(255, 255, 255, 220));
            annotation.setOutlinePaint(Color.BLACK);
            annotation.setOutlineStroke(new BasicStroke(0.7f));
            annotation.setOutlineVisible(true);
            plot.addAnnotation(annotation);
        }

        plot.setRenderer(renderer);
        plot.setInsets(new RectangleInsets(4, 8, 4, 18));

        // Title, background, padding and legend are set up as in the period chart; only the title
        // text differs.
        JFreeChart chart = new JFreeChart(
            "Known Exoplanet Population (Insolation vs Radius)",
            JFreeChart.DEFAULT_TITLE_FONT,
            plot,
            true
        );
        chart.setBackgroundPaint(Color.WHITE);
        chart.setPadding(new RectangleInsets(4, 4, 4, 18));

        org.jfree.chart.title.LegendTitle legend = chart.getLegend();
        if (legend != null) {
            legend.setPosition(RectangleEdge.BOTTOM);
            legend.setItemFont(new Font("SansSerif", Font.PLAIN, 9));
        }
        return chart;
    }

    /**
     * Builds the Planetary Equilibrium Temperature vs Radius Chart on logarithmic axes (X axis from 40 K to 2500 K,
     * Y axis from 0.3 R_E to 30.0 R_E by default, widened to fit the data). Plots the Solar System planets in orange
     * as reference.
     */
    public static JFreeChart createHabitableZoneTemperatureChart(
        List<LatteExoplanetPopulationItem> confirmedPopulation,
        List<LattePotentialPlanet> candidates,
        long ticId
    ) {
        // Delegates with NaN stellar values, so each candidate uses its own stellar parameters.
        return createHabitableZoneTemperatureChart(confirmedPopulation, candidates, ticId, Double.NaN, Double.NaN, Double.NaN);
    }

    /**
     * Plots equilibrium temperature against radius: series 0 is the population, series 1 the Solar
     * System reference planets, and candidates start at series 2. Stellar arguments that are NaN
     * or not positive fall back to each candidate's own values.
     */
    public static JFreeChart createHabitableZoneTemperatureChart(
        List<LatteExoplanetPopulationItem> confirmedPopulation,
        List<LattePotentialPlanet> candidates,
        long ticId,
        double stellarTeff,
        double stellarRadius,
        double stellarMass
    ) {
        XYSeriesCollection dataset = new XYSeriesCollection();

        // Confirmed exoplanet population
        XYSeries popSeries = new XYSeries("Confirmed Transit Exoplanets (Elrovan DB)", false, true);
        // Default frame of 40 to 2500 K. Widening floors minX at 30 K, which matches the axis's
        // smallest value.
        double minX = 40.0;
        double maxX = 2500.0;
        double minY = 0.3;
        double maxY = 30.0;

        if (confirmedPopulation != null) {
            for (LatteExoplanetPopulationItem item : confirmedPopulation) {
                // Requires hasInsolation() as well as a positive radius; the temperature then gets
                // its own NaN and sign check below.
                if (item != null && item.hasInsolation() && item.radiusEarth() > 0) {
                    double teq = item.equilibriumTemperatureK();
                    double r = item.radiusEarth();
                    if (!Double.isNaN(teq) && teq > 0.0) {
                        popSeries.add(teq, r);

                        // For example, teq = 35 K gives minX = max(30, 24.5) = 30, and teq = 3000
                        // K gives maxX = 3900.
                        if (teq < minX) minX = Math.max(30.0, teq * 0.7);
                        if (teq > maxX) maxX = teq * 1.3;
                        if (r < minY) minY = Math.max(0.2, r * 0.7);
                        if (r > maxY) maxY = r * 1.3;
                    }
                }
            }
        }
        dataset.addSeries(popSeries);

        // Add Solar System Planetary data series
        XYSeries solarSeries = createSolarSystemSeries();
        // Added second, so the Solar System points are series 1 and candidates begin at series 2.
        dataset.addSeries(solarSeries);

        List<LattePotentialPlanet> renderedCandidates = new ArrayList<>();
        // Parallel to renderedCandidates: index i holds the temperature shown by series 2 + i.
        List<Double> candidateTemps = new ArrayList<>();
        if (candidates != null) {
            for (LattePotentialPlanet candidate : candidates) {
                double teff = (Double.isNaN(stellarTeff) || stellarTeff <= 0.0) ? candidate.getStellarTeff() : stellarTeff;
                double srad = (Double.isNaN(stellarRadius) || stellarRadius <= 0.0) ? candidate.getStellarRadius() : stellarRadius;
                double mass = (Double.isNaN(stellarMass) || stellarMass <= 0.0) ? candidate.getStellarMass() : stellarMass;

                // Computed once here with the chosen stellar values and stored, so the styling
                // loop does not recompute it.
                double teq = candidate.calculateEquilibriumTemperatureK(teff, srad, mass);
                double r = candidate.getMeanPlanetRadiusEarth();

                if (!Double.isNaN(teq) && teq > 0 && !Double.isNaN(r) && r > 0) {
                    renderedCandidates.add(candidate);
                    candidateTemps.add(teq);

                    String planetName = candidate.getPlanetDesignator() != null ? candidate.getPlanetDesignator() : "Candidate";
                    String legendName = String.format(Locale.US, "Candidate %s (Teq = %.0f K, Rp = %.2f R_E)", planetName, teq, r);
                    XYSeries candidateSeries = new XYSeries(legendName, false, true);
                    candidateSeries.add(teq, r);
                    dataset.addSeries(candidateSeries);

                    if (teq < minX) minX = Math.max(30.0, teq * 0.7);
                    if (teq > maxX) maxX = teq * 1.3;
                    if (r < minY) minY = Math.max(0.2, r * 0.7);
                    if (r > maxY) maxY = r * 1.3;
                }
            }
        }

        // Create custom rounded Logarithmic X axis for Temperature
        RoundLogAxis xAxis = new RoundLogAxis("Equilibrium Temperature Teq (K)");
        xAxis.setSmallestValue(30.0);
        xAxis.setRange(minX, maxX);
        xAxis.setNumberFormatOverride(new DecimalFormat("0.#"));
        xAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 11));
        xAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 10));

        // Create custom rounded Logarithmic Y axis for Planet Radius
        RoundLogAxis yAxis = new RoundLogAxis("Planet Radius Rp (R_Earth)");
        yAxis.setSmallestValue(0.2);
        yAxis.setRange(minY, maxY);
        yAxis.setNumberFormatOverride(new DecimalFormat("0.##"));
        yAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 11));
        yAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 10));

        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, null);
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(225, 225, 225));
        plot.setRangeGridlinePaint(new Color(225, 225, 225));

        // draw in the order they were added (dots behind, crosses on top)
        plot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);

        // --- Render series styles ---
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        renderer.setUseOutlinePaint(true);

        // 1. Add Habitable Zones as background annotations
        addHabitableZoneTemperatureRegions(plot, renderer, minX, maxX);

        // 2. Series 0: Population (Steel Blue translucent)
        renderer.setSeriesPaint(0, new Color(70, 130, 180, 180));
        renderer.setSeriesShape(0, new java.awt.geom.Ellipse2D.Double(-2, -2, 4, 4));
        renderer.setSeriesOutlinePaint(0, new Color(40, 80, 120));
        renderer.setSeriesOutlineStroke(0, new BasicStroke(0.5f));
        renderer.setSeriesLinesVisible(0, false);
        renderer.setSeriesShapesVisible(0, true);

        // 3. Series 1: Solar System planets
        renderer.setSeriesPaint(1, COLOR_POP_SOLAR_SYSTEM); // Dark Orange
        // A 9 by 9 pixel circle centred on the point, larger than the 4 pixel population dots.
        renderer.setSeriesShape(1, new java.awt.geom.Ellipse2D.Double(-4.5, -4.5, 9.0, 9.0));
        renderer.setSeriesOutlinePaint(1, Color.BLACK);
        renderer.setSeriesOutlineStroke(1, new BasicStroke(1.0f));
        renderer.setSeriesLinesVisible(1, false);
        renderer.setSeriesShapesVisible(1, true);
        // Tooltip names are looked up by item index. This works only because the Solar System
        // series is not auto-sorted and its points are added in the same order as the name array.
        renderer.setSeriesToolTipGenerator(1, (ds, series, item) -> getSolarSystemPlanetName(item));

        // Add Solar System text annotations
        addSolarSystemAnnotations(plot);

        // 4. Individual candidate series (Crimson X crosses)
        for (int i = 0; i < renderedCandidates.size(); i++) {
            // Offset 2 skips the population series (0) and the Solar System series (1).
            int seriesIdx = 2 + i;
            LattePotentialPlanet candidate = renderedCandidates.get(i);
            // The temperature recorded when this candidate passed the filter.
            double teq = candidateTemps.get(i);
            double r = candidate.getMeanPlanetRadiusEarth();

            renderer.setSeriesPaint(seriesIdx, COLOR_POP_TARGET);
            renderer.setSeriesShape(seriesIdx, LatteChartFactory.createCrossShape(7.0, 3.5));
            renderer.setSeriesOutlinePaint(seriesIdx, Color.BLACK);
            renderer.setSeriesOutlineStroke(seriesIdx, new BasicStroke(1.2f));
            renderer.setSeriesLinesVisible(seriesIdx, false);
            renderer.setSeriesShapesVisible(seriesIdx, true);

            // Add text label offset above each marker
            String designator = candidate.getPlanetDesignator() != null ? candidate.getPlanetDesignator() : "";

            String zoneTag = "";
            // Rocky HZ spans the three green boxes drawn by addHabitableZoneTemperatureRegions,
            // 195 to 320 K with radius at most 1.6, so these literals must change together with
            // that method's box bounds. For example, teq = 300 K with r = 1.0 is tagged Rocky HZ,
            // while teq = 330 K is not.
            if (r <= 1.6 && teq >= 195.0 && teq <= 320.0) {
                zoneTag = " [Rocky HZ]";
            } else if (ExoplanetCalculationsUtil.isHyceanCandidate(r, teq)) {
                zoneTag = " [Hycean HZ]";
            }

            // The offset factor here is 1.3, above the 1.25 used by the period and flux charts;
            // for example, r = 2 puts the label base at 2.6.
            XYTextAnnotation annotation = new XYTextAnnotation(
                String.format(Locale.US, "+ TIC %d %s%s (%.0f K, %.1f R_E)", ticId, designator, zoneTag, teq, r),
                teq,
                r * 1.3
            );
            annotation.setFont(new Font("SansSerif", Font.BOLD, 9));
            annotation.setPaint(new Color(180, 0, 0));
            annotation.setTextAnchor(TextAnchor.BOTTOM_CENTER);
            // The label background is slightly more opaque than in the period and flux charts
            // (alpha 230 of 255).
            annotation.setBackgroundPaint(new Color(255, 255, 255, 230));
            annotation.setOutlinePaint(Color.BLACK);
            annotation.setOutlineStroke(new BasicStroke(0.7f));
            annotation.setOutlineVisible(true);
            plot.addAnnotation(annotation);
        }

        plot.setRenderer(renderer);
        plot.setInsets(new RectangleInsets(4, 8, 4, 18));

        JFreeChart chart = new JFreeChart(
            "Planetary Equilibrium Temperature & Habitable Zone (Teq vs Radius)",
            JFreeChart.DEFAULT_TITLE_FONT,
            plot,
            true
        );
        chart.setBackgroundPaint(Color.WHITE);
        chart.setPadding(new RectangleInsets(4, 4, 4, 18));

        org.jfree.chart.title.LegendTitle legend = chart.getLegend();
        if (legend != null) {
            legend.setPosition(RectangleEdge.BOTTOM);
            legend.setItemFont(new Font("SansSerif", Font.PLAIN, 9));
        }
        return chart;
    }

    /**
     * Delegates with NaN stellar values, so each candidate uses its own stellar parameters.
     */
    public static JFreeChart createPhtHabitableZoneTemperatureChart(
        List<LatteExoplanetPopulationItem> phtPopulation,
        List<LattePotentialPlanet> phtCandidates,
        long ticId
    ) {
        return createPhtHabitableZoneTemperatureChart(phtPopulation, phtCandidates, ticId, Double.NaN, Double.NaN, Double.NaN);
    }

    /**
     * Temperature chart for a population split by isConfirmed(): series 0 holds confirmed items,
     * series 1 the rest, series 2 the Solar System planets, and candidates start at series 3.
     */
    public static JFreeChart createPhtHabitableZoneTemperatureChart(
        List<LatteExoplanetPopulationItem> phtPopulation,
        List<LattePotentialPlanet> phtCandidates,
        long ticId,
        double stellarTeff,
        double stellarRadius,
        double stellarMass
    ) {
        XYSeriesCollection dataset = new XYSeriesCollection();

        // Both population series are filled by the loop below, and each item goes to one or the
        // other according to isConfirmed().
        XYSeries popSeries = new XYSeries("PHT Confirmed Exoplanets (Elrovan DB)", false, true);
        XYSeries unconfCandidateSeries = new XYSeries("PHT Candidates (Elrovan DB)", false, true);

        double minX = 40.0;
        double maxX = 2500.0;
        double minY = 0.3;
        double maxY = 30.0;

        if (phtPopulation != null) {
            for (LatteExoplanetPopulationItem item : phtPopulation) {
                if (item != null && item.hasInsolation() && item.radiusEarth() > 0) {
                    double teq = item.equilibriumTemperatureK();
                    double r = item.radiusEarth();
                    if (!Double.isNaN(teq) && teq > 0.0) {
                        // Confirmed and unconfirmed items both widen the same bounds below.
                        if (item.isConfirmed()) {
                            popSeries.add(teq, r);
                        } else {
                            unconfCandidateSeries.add(teq, r);
                        }

                        if (teq < minX) minX = Math.max(30.0, teq * 0.7);
                        if (teq > maxX) maxX = teq * 1.3;
                        if (r < minY) minY = Math.max(0.2, r * 0.7);
                        if (r > maxY) maxY = r * 1.3;
                    }
                }
            }
        }
        // Added in a fixed order even when empty, so the indices 0, 1 and 2 used for styling stay
        // valid.
        dataset.addSeries(popSeries);
        dataset.addSeries(unconfCandidateSeries);

        // The helper builds a new Solar System series on each call, so this chart gets its own
        // copy.
        dataset.addSeries(createSolarSystemSeries());

        List<LattePotentialPlanet> renderedCandidates = new ArrayList<>();
        List<Double> candidateTemps = new ArrayList<>();
        if (phtCandidates != null) {
            for (LattePotentialPlanet candidate : phtCandidates) {
                double teff = (Double.isNaN(stellarTeff) || stellarTeff <= 0.0) ? candidate.getStellarTeff() : stellarTeff;
                double srad = (Double.isNaN(stellarRadius) || stellarRadius <= 0.0) ? candidate.getStellarRadius() : stellarRadius;
                double mass = (Double.isNaN(stellarMass) || stellarMass <= 0.0) ? candidate.getStellarMass() : stellarMass;

                double teq = candidate.calculateEquilibriumTemperatureK(teff, srad, mass);
                double r = candidate.getMeanPlanetRadiusEarth();

                // Same filter as the other temperature chart; list index i maps to series 3 + i.
                if (!Double.isNaN(teq) && teq > 0 && !Double.isNaN(r) && r > 0) {
                    renderedCandidates.add(candidate);
                    candidateTemps.add(teq);

                    String planetName = candidate.getPlanetDesignator() != null ? candidate.getPlanetDesignator() : "Candidate";
                    String legendName = String.format(Locale.US, "Candidate %s (Teq = %.0f K, Rp = %.2f R_E)", planetName, teq, r);
                    XYSeries candidateSeries = new XYSeries(legendName, false, true);
                    candidateSeries.add(teq, r);
                    dataset.addSeries(candidateSeries);

                    if (teq < minX) minX = Math.max(30.0, teq * 0.7);
                    if (teq > maxX) maxX = teq * 1.3;
                    if (r < minY) minY = Math.max(0.2, r * 0.7);
                    if (r > maxY) maxY = r * 1.3;
                }
            }
        }

        // Create custom rounded Logarithmic X axis for Temperature
        RoundLogAxis xAxis = new RoundLogAxis("Equilibrium Temperature Teq (K)");
        xAxis.setSmallestValue(30.0);
        xAxis.setRange(minX, maxX);
        xAxis.setNumberFormatOverride(new DecimalFormat("0.#"));
        xAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 11));
        xAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 10));

        // Create custom rounded Logarithmic Y axis for Planet Radius
        RoundLogAxis yAxis = new RoundLogAxis("Planet Radius Rp (R_Earth)");
        yAxis.setSmallestValue(0.2);
        yAxis.setRange(minY, maxY);
        yAxis.setNumberFormatOverride(new DecimalFormat("0.##"));
        yAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 11));
        yAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 10));

        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, null);
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(225, 225, 225));
        plot.setRangeGridlinePaint(new Color(225, 225, 225));
        plot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        renderer.setUseOutlinePaint(true);

        // Add Habitable Zones as background annotations
        addHabitableZoneTemperatureRegions(plot, renderer, minX, maxX);

        // Series 0: PHT Confirmed (Green dots)
        renderer.setSeriesPaint(0, COLOR_POP_PHT_CONFIRMED); // Deep Green dots
        // 5 pixel dots, slightly larger than the 4 pixel dots of the plain population charts.
        renderer.setSeriesShape(0, new java.awt.geom.Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        renderer.setSeriesOutlinePaint(0, new Color(30, 100, 50));
        renderer.setSeriesOutlineStroke(0, new BasicStroke(0.6f));
        renderer.setSeriesLinesVisible(0, false);
        renderer.setSeriesShapesVisible(0, true);

        // Series 1: PHT Unconfirmed Candidates (Dodger blue dots)
        renderer.setSeriesPaint(1, COLOR_POP_PHT_CANDIDATE);
        renderer.setSeriesShape(1, new java.awt.geom.Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        renderer.setSeriesOutlinePaint(1, new Color(40, 70, 180));
        renderer.setSeriesOutlineStroke(1, new BasicStroke(0.6f));
        renderer.setSeriesLinesVisible(1, false);
        renderer.setSeriesShapesVisible(1, true);

        // Series 2: Solar System Planetary reference data series
        renderer.setSeriesPaint(2, COLOR_POP_SOLAR_SYSTEM); // Orange
        renderer.setSeriesShape(2, new java.awt.geom.Ellipse2D.Double(-4.5, -4.5, 9.0, 9.0));
        renderer.setSeriesOutlinePaint(2, Color.BLACK);
        renderer.setSeriesOutlineStroke(2, new BasicStroke(1.0f));
        renderer.setSeriesLinesVisible(2, false);
        renderer.setSeriesShapesVisible(2, true);
        // The Solar System is series 2 here, so the tooltip generator is attached to index 2; its
        // item indices map to names as in the other temperature chart.
        renderer.setSeriesToolTipGenerator(2, (ds, series, item) -> getSolarSystemPlanetName(item));

        // Add Solar System text annotations
        addSolarSystemAnnotations(plot);

        // Individual candidate series (Crimson X crosses)
        for (int i = 0; i < renderedCandidates.size(); i++) {
            // Offset 3 skips the confirmed, unconfirmed and Solar System series.
            int seriesIdx = 3 + i;
            LattePotentialPlanet candidate = renderedCandidates.get(i);
            double teq = candidateTemps.get(i);
            double r = candidate.getMeanPlanetRadiusEarth();

            renderer.setSeriesPaint(seriesIdx, COLOR_POP_TARGET);
            renderer.setSeriesShape(seriesIdx, LatteChartFactory.createCrossShape(7.0, 3.5));
            renderer.setSeriesOutlinePaint(seriesIdx, Color.BLACK);
            renderer.setSeriesOutlineStroke(seriesIdx, new BasicStroke(1.2f));
            renderer.setSeriesLinesVisible(seriesIdx, false);
            renderer.setSeriesShapesVisible(seriesIdx, true);

            String designator = candidate.getPlanetDesignator() != null ? candidate.getPlanetDesignator() : "";

            String zoneTag = "";
            // Same 195 to 320 K and 1.6 R_E rule as in the other temperature chart, matching the
            // shared zone boxes.
            if (r <= 1.6 && teq >= 195.0 && teq <= 320.0) {
                zoneTag = " [Rocky HZ]";
            } else if (ExoplanetCalculationsUtil.isHyceanCandidate(r, teq)) {
                zoneTag = " [Hycean HZ]";
            }

            XYTextAnnotation annotation = new XYTextAnnotation(
                String.format(Locale.US, "+ TIC %d %s%s (%.0f K, %.1f R_E)", ticId, designator, zoneTag, teq, r),
                teq,
                r * 1.3
            );
            annotation.setFont(new Font("SansSerif", Font.BOLD, 9));
            annotation.setPaint(new Color(180, 0, 0));
            annotation.setTextAnchor(TextAnchor.BOTTOM_CENTER);
            annotation.setBackgroundPaint(new Color(255, 255, 255, 230));
            annotation.setOutlinePaint(Color.BLACK);
            annotation.setOutlineStroke(new BasicStroke(0.7f));
            annotation.setOutlineVisible(true);
            plot.addAnnotation(annotation);
        }

        plot.setRenderer(renderer);
        plot.setInsets(new RectangleInsets(4, 8, 4, 18));

        JFreeChart chart = new JFreeChart(
            "Planet Hunters TESS (PHT) Temperatures & Habitable Zone (Teq vs Radius)",
            JFreeChart.DEFAULT_TITLE_FONT,
            plot,
            true
        );
        chart.setBackgroundPaint(Color.WHITE);
        chart.setPadding(new RectangleInsets(4, 4, 4, 18));

        org.jfree.chart.title.LegendTitle legend = chart.getLegend();
        if (legend != null) {
            legend.setPosition(RectangleEdge.BOTTOM);
            legend.setItemFont(new Font("SansSerif", Font.PLAIN, 9));
        }
        return chart;
    }

    /**
     * Returns a new series on each call, holding the eight planets with equilibrium temperature in
     * K on x and radius in Earth radii on y, in Mercury to Neptune order.
     */
    private static org.jfree.data.xy.XYSeries createSolarSystemSeries() {
        // Auto-sorting is off, which keeps item 0 as Mercury through item 7 as Neptune. With
        // sorting on, the series would reorder by temperature and put Neptune first, and the names
        // from getSolarSystemPlanetName would no longer match.
        org.jfree.data.xy.XYSeries solarSeries = new org.jfree.data.xy.XYSeries(
            "Solar System Reference Planets (Mercury to Neptune)", false, true
        );

        // Mercury
        solarSeries.add(440.0, 0.383);
        // Venus
        solarSeries.add(328.0, 0.949);
        // Earth
        solarSeries.add(278.4, 1.0);
        // Mars
        solarSeries.add(226.0, 0.532);
        // Jupiter
        solarSeries.add(122.0, 11.209);
        // Saturn
        solarSeries.add(90.0, 9.449);
        // Uranus
        solarSeries.add(63.5, 4.007);
        // Neptune
        solarSeries.add(50.8, 3.883);

        return solarSeries;
    }

    /**
     * Maps an item index of the Solar System series to a name; the array order mirrors the add
     * order in createSolarSystemSeries.
     */
    private static String getSolarSystemPlanetName(int itemIndex) {
        String[] names = {"Mercury", "Venus", "Earth", "Mars", "Jupiter", "Saturn", "Uranus", "Neptune"};
        // Indices outside 0 to 7 return an empty string rather than throwing.
        if (itemIndex >= 0 && itemIndex < names.length) {
            return names[itemIndex];
        }
        return "";
    }

    /**
     * Writes one label per reference planet, repeating the coordinates from
     * createSolarSystemSeries, so both places must change together. The gas giants use a smaller
     * factor of 1.22; for example, Jupiter's label base lands at 11.209 × 1.22 ≈ 13.7 R_E.
     */
    private static void addSolarSystemAnnotations(XYPlot plot) {
        // Mercury
        addPlanetAnnotation(plot, "Mercury", 440.0, 0.383, 1.35, new Color(139, 69, 19)); // brown
        // Venus
        addPlanetAnnotation(plot, "Venus", 328.0, 0.949, 1.35, new Color(160, 82, 45)); // sienna/tan
        // Earth
        addPlanetAnnotation(plot, "Earth", 278.4, 1.000, 1.35, new Color(34, 139, 34)); // green
        // Mars
        addPlanetAnnotation(plot, "Mars", 226.0, 0.532, 1.35, new Color(178, 34, 34)); // firebrick red
        // Jupiter
        addPlanetAnnotation(plot, "Jupiter", 122.0, 11.209, 1.22, new Color(184, 115, 51)); // copper
        // Saturn
        addPlanetAnnotation(plot, "Saturn", 90.0, 9.449, 1.22, new Color(205, 133, 63)); // light copper
        // Uranus
        addPlanetAnnotation(plot, "Uranus", 63.5, 4.007, 1.30, new Color(70, 130, 180)); // steelblue
        // Neptune
        addPlanetAnnotation(plot, "Neptune", 50.8, 3.883, 1.30, new Color(65, 105, 225)); // royalblue
    }

    /**
     * Places the label at y times yOffsetMultiplier, which on the log y axis is a constant visual
     * gap above the point; the bottom-centre anchor makes the text rise from there, and the
     * outline uses the text colour.
     */
    private static void addPlanetAnnotation(XYPlot plot, String name, double x, double y, double yOffsetMultiplier, Color color) {
        XYTextAnnotation anno = new XYTextAnnotation(name, x, y * yOffsetMultiplier);
        anno.setFont(new Font("SansSerif", Font.BOLD, 8));
        anno.setPaint(color);
        anno.setTextAnchor(TextAnchor.BOTTOM_CENTER);
        anno.setBackgroundPaint(new Color(255, 255, 255, 210)); // translucent white background
        anno.setOutlinePaint(color);
        anno.setOutlineStroke(new BasicStroke(0.6f));
        anno.setOutlineVisible(true);
        plot.addAnnotation(anno);
    }

    /**
     * Adds four zone boxes and an Earth temperature marker for the temperature charts. The boxes
     * go to the renderer passed in, so they appear only if that renderer is the one later set on
     * the plot; the marker goes to the plot directly.
     */
    private static void addHabitableZoneTemperatureRegions(XYPlot plot, XYLineAndShapeRenderer renderer, double minX, double maxX) {
        // These radius bounds match the literal 1.6 in the candidate zone tests of both
        // temperature charts.
        final double RPSEUDO_MAX = 1.6;
        final double RBIG_MAX = 2.6;
        // 0.05 lies below the y axis floor of 0.2, so the green boxes reach the bottom of the
        // plot.
        final double ROCKY_BG_MIN_Y = 0.05;

        // Rocky habitable region box (Teq from 215 K to 285 K, Radius up to 1.6 R_E)
        XYBoxAnnotation rockyBox = new XYBoxAnnotation(
            215.0,                    // 215.0 K (Left bound)
            ROCKY_BG_MIN_Y,           // 0.05 (Min Y bound to cover everything below)
            285.0,                    // 285.0 K (Right bound)
            RPSEUDO_MAX,              // 1.6 R_E (Top bound)
            new java.awt.BasicStroke(1.0f),
            new Color(0, 100, 0, 160), // deep green border
            new Color(34, 139, 34, 55) // translucent forest green background
        );
        // Together with the two edge boxes, it covers 195 to 320 K in contiguous steps: 195 to
        // 215, 215 to 285 and 285 to 320.
        renderer.addAnnotation(rockyBox, org.jfree.chart.ui.Layer.BACKGROUND);

        // Subhabitable cold edge (Teq from 195 K to 215 K)
        XYBoxAnnotation hlowedge = new XYBoxAnnotation(
            195.0,                    // 195.0 K (Left bound)
            ROCKY_BG_MIN_Y,           // 0.05 (Min Y)
            215.0,                    // 215.0 K (Right bound)
            RPSEUDO_MAX,              // 1.6 R_E (Top bound)
            new java.awt.BasicStroke(0.8f, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER, 10.0f, new float[]{3.0f, 3.0f}, 0.0f),
            new Color(46, 139, 87, 130),
            new Color(144, 238, 144, 50)
        );
        renderer.addAnnotation(hlowedge, org.jfree.chart.ui.Layer.BACKGROUND);

        // Subhabitable warm edge (Teq from 285 K to 320 K)
        XYBoxAnnotation hiboxEdge = new XYBoxAnnotation(
            285.0,                    // 285.0 K (Left bound)
            ROCKY_BG_MIN_Y,           // 0.05 (Min Y)
            320.0,                    // 320.0 K (Right bound)
            RPSEUDO_MAX,              // 1.6 R_E (Top bound)
            new java.awt.BasicStroke(0.8f, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER, 10.0f, new float[]{3.0f, 3.0f}, 0.0f),
            new Color(46, 139, 87, 130), // sea green dash border
            new Color(144, 238, 144, 50) // transparent light green fill
        );
        renderer.addAnnotation(hiboxEdge, org.jfree.chart.ui.Layer.BACKGROUND);

        // Big planet region (200 K to 500 K, 1.6 < Rp <= 2.6 R_E)
        XYBoxAnnotation bigBand = new XYBoxAnnotation(
            200.0,
            RPSEUDO_MAX,
            500.0,
            RBIG_MAX,
            new java.awt.BasicStroke(1.0f, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER, 10.0f, new float[]{4.0f, 4.0f}, 0.0f),
            new Color(0, 128, 128, 160), // teal border
            new Color(64, 224, 208, 50) // transparent turquoise
        );
        // Sits on top of the green boxes in y, from 1.6 to 2.6 R_E, and spans 200 to 500 K, a
        // wider temperature range than the green band.
        renderer.addAnnotation(bigBand, org.jfree.chart.ui.Layer.BACKGROUND);

        // Earth equilibrium temperature marker (278.4 K)
        org.jfree.chart.plot.ValueMarker earthMarker = new org.jfree.chart.plot.ValueMarker(
            278.4,
            new Color(34, 139, 34, 180),
            new java.awt.BasicStroke(1.0f, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER, 10.0f, new float[]{3.0f, 3.0f}, 0.0f)
        );
        // 278 K is the rounded form of the 278.4 K at which the marker is drawn; the Earth point
        // of the Solar System series lies on this line.
        earthMarker.setLabel("Earth (278 K)");
        earthMarker.setLabelFont(new Font("SansSerif", Font.PLAIN, 8));
        earthMarker.setLabelPaint(new Color(0, 100, 0));
        // Anchors the label at the top left of the line, with a 4 pixel offset on each side; the
        // flux chart's marker label sits at the bottom left instead.
        earthMarker.setLabelAnchor(org.jfree.chart.ui.RectangleAnchor.TOP_LEFT);
        earthMarker.setLabelOffset(new org.jfree.chart.ui.RectangleInsets(4, 4, 4, 4));
        // The background layer draws the line beneath the data points.
        plot.addDomainMarker(earthMarker, org.jfree.chart.ui.Layer.BACKGROUND);
    }

    /**
     * Builds the Planet Hunters TESS (PHT) Exoplanets Population Chart on logarithmic axes (X axis from 0.3 days to
     * 2000 days, Y axis from 0.4 R_E to 30.0 R_E by default, widened to fit the data). Marks the given candidates.
     */
    public static JFreeChart createPhtExoplanetsPopulationChart(
        List<LatteExoplanetPopulationItem> phtPopulation,
        List<LattePotentialPlanet> phtCandidates,
        long ticId
    ) {
        // Period chart for a split population: series 0 is confirmed, series 1 unconfirmed, and
        // candidates start at series 2.
        XYSeriesCollection dataset = new XYSeriesCollection();

        // PHT population, split into confirmed planets and unconfirmed candidates
        XYSeries popSeries = new XYSeries("PHT Confirmed Exoplanets", false, true);
        XYSeries unconfCandidateSeries = new XYSeries("PHT Candidates (Unconfirmed)", false, true);

        // Same default frame and 0.1 and 0.2 floors as the confirmed-population period chart.
        double minX = 0.3;
        double maxX = 2000.0;
        double minY = 0.4;
        double maxY = 30.0;

        if (phtPopulation != null) {
            for (LatteExoplanetPopulationItem item : phtPopulation) {
                if (item != null && item.periodDays() > 0 && item.radiusEarth() > 0) {
                    // Confirmed and unconfirmed items both widen the same shared bounds.
                    if (item.isConfirmed()) {
                        popSeries.add(item.periodDays(), item.radiusEarth());
                    } else {
                        unconfCandidateSeries.add(item.periodDays(), item.radiusEarth());
                    }

                    // Update bounds
                    if (item.periodDays() < minX) {
                        minX = Math.max(0.1, item.periodDays() * 0.7);
                    }
                    if (item.periodDays() > maxX) {
                        maxX = item.periodDays() * 1.3;
                    }
                    if (item.radiusEarth() < minY) {
                        minY = Math.max(0.2, item.radiusEarth() * 0.7);
                    }
                    if (item.radiusEarth() > maxY) {
                        maxY = item.radiusEarth() * 1.3;
                    }
                }
            }
        }
        dataset.addSeries(popSeries);
        // Added even if empty, so the candidate series start at index 2.
        dataset.addSeries(unconfCandidateSeries);

        // Collect individual PHT candidates
        List<LattePotentialPlanet> renderedCandidates = new ArrayList<>();
        if (phtCandidates != null) {
            for (LattePotentialPlanet candidate : phtCandidates) {
                // An observed period is preferred, as in the label loop below; both places must
                // make the same choice or the label and the cross drift apart.
                double p = candidate.hasObservedPeriod() ? candidate.getObservedPeriodDays() : candidate.getMeanEstimatedPeriodDays();
                double r = candidate.getMeanPlanetRadiusEarth();
                if (!Double.isNaN(p) && p > 0 && !Double.isNaN(r) && r > 0) {
                    renderedCandidates.add(candidate);

                    String planetName = candidate.getPlanetDesignator() != null ? candidate.getPlanetDesignator() : "Candidate";
                    // Legend names here start with Report Candidate; as in the other charts, each
                    // name doubles as the series key.
                    String legendName = String.format(Locale.US, "Report Candidate %s (P = %.2f d, Rp = %.2f R_E)", planetName, p, r);
                    XYSeries candidateSeries = new XYSeries(legendName, false, true);
                    candidateSeries.add(p, r);
                    dataset.addSeries(candidateSeries);

                    if (p < minX) minX = Math.max(0.1, p * 0.7);
                    if (p > maxX) maxX = p * 1.3;
                    if (r < minY) minY = Math.max(0.2, r * 0.7);
                    if (r > maxY) maxY = r * 1.3;
                }
            }
        }

        // Create log axes
        RoundLogAxis xAxis = new RoundLogAxis("Orbital Period P (days)");
        xAxis.setSmallestValue(0.1);
        xAxis.setRange(minX, maxX);
        xAxis.setNumberFormatOverride(new DecimalFormat("0.##"));
        xAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 11));
        xAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 10));

        RoundLogAxis yAxis = new RoundLogAxis("Planet Radius Rp (R_Earth)");
        yAxis.setSmallestValue(0.2);
        yAxis.setRange(minY, maxY);
        yAxis.setNumberFormatOverride(new DecimalFormat("0.##"));
        yAxis.setLabelFont(new Font("SansSerif", Font.BOLD, 11));
        yAxis.setTickLabelFont(new Font("SansSerif", Font.PLAIN, 10));

        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, null);
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(new Color(225, 225, 225));
        plot.setRangeGridlinePaint(new Color(225, 225, 225));
        plot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        renderer.setUseOutlinePaint(true);

        // Series 0: PHT Confirmed (Green dots)
        renderer.setSeriesPaint(0, COLOR_POP_PHT_CONFIRMED); // Deep Green
        // Confirmed dots use a 5 pixel circle, and unconfirmed ones a slightly smaller 4.4 pixel
        // circle.
        renderer.setSeriesShape(0, new java.awt.geom.Ellipse2D.Double(-2.5, -2.5, 5.0, 5.0));
        renderer.setSeriesOutlinePaint(0, new Color(20, 80, 20));
        renderer.setSeriesOutlineStroke(0, new BasicStroke(0.6f));
        renderer.setSeriesLinesVisible(0, false);
        renderer.setSeriesShapesVisible(0, true);

        // Series 1: PHT Unconfirmed Candidates (Dodger blue dots)
        renderer.setSeriesPaint(1, COLOR_POP_PHT_CANDIDATE); // Dodger Blue
        renderer.setSeriesShape(1, new java.awt.geom.Ellipse2D.Double(-2.2, -2.2, 4.4, 4.4));
        renderer.setSeriesOutlinePaint(1, new Color(20, 90, 180));
        renderer.setSeriesOutlineStroke(1, new BasicStroke(0.6f));
        renderer.setSeriesLinesVisible(1, false);
        renderer.setSeriesShapesVisible(1, true);

        // Individual PHT candidates (Crimson X crosses)
        for (int i = 0; i < renderedCandidates.size(); i++) {
            // Candidates start after the two population series.
            int seriesIdx = 2 + i;
            LattePotentialPlanet candidate = renderedCandidates.get(i);

            renderer.setSeriesPaint(seriesIdx, COLOR_POP_TARGET);
            renderer.setSeriesShape(seriesIdx, LatteChartFactory.createCrossShape(7.0, 3.5));
            renderer.setSeriesOutlinePaint(seriesIdx, Color.BLACK);
            renderer.setSeriesOutlineStroke(seriesIdx, new BasicStroke(1.2f));
            renderer.setSeriesLinesVisible(seriesIdx, false);
            renderer.setSeriesShapesVisible(seriesIdx, true);

            // Text label above candidate
            double p = candidate.hasObservedPeriod() ? candidate.getObservedPeriodDays() : candidate.getMeanEstimatedPeriodDays();
            // Recomputed with the filter's expressions, so every candidate in the list has a
            // positive, non-NaN p and r.
            double r = candidate.getMeanPlanetRadiusEarth();
            String designator = candidate.getPlanetDesignator() != null ? candidate.getPlanetDesignator() : "";

            // Example: ticId 42, designator c, p = 12.345 and r = 2.0 give + TIC 42 c (12.3d, 2.0
            // R_E), placed at y = 2.5.
            XYTextAnnotation annotation = new XYTextAnnotation(
                String.format(Locale.US, "+ TIC %d %s (%.1fd, %.1f R_E)", ticId, designator, p, r),
                p,
                r * 1.25
            );
            annotation.setFont(new Font("SansSerif", Font.BOLD, 9));
            annotation.setPaint(new Color(180, 0, 0));
            annotation.setTextAnchor(TextAnchor.BOTTOM_CENTER);
            annotation.setBackgroundPaint(new Color(255, 255, 255, 220));
            annotation.setOutlinePaint(Color.BLACK);
            annotation.setOutlineStroke(new BasicStroke(0.7f));
            annotation.setOutlineVisible(true);
            plot.addAnnotation(annotation);
        }

        plot.setRenderer(renderer);
        plot.setInsets(new RectangleInsets(4, 8, 4, 18));

        JFreeChart chart = new JFreeChart(
            "Planet Hunters TESS (PHT) Population (Period vs Radius)",
            JFreeChart.DEFAULT_TITLE_FONT,
            plot,
            true
        );
        chart.setBackgroundPaint(Color.WHITE);
        chart.setPadding(new RectangleInsets(4, 4, 4, 18));

        org.jfree.chart.title.LegendTitle legend = chart.getLegend();
        if (legend != null) {
            legend.setPosition(RectangleEdge.BOTTOM);
            legend.setItemFont(new Font("SansSerif", Font.PLAIN, 9));
        }
        return chart;
    }

    /**
     * Subclass of {@link LogAxis} that places ticks at every multiple 1 to 9 of each power of 10.
     * Depending on how many decades the range spans, the multiples {1..9}, {1, 2, 3, 5} or {1, 2, 5}
     * become labelled major ticks; the other multiples become unlabelled minor ticks.
     */
    static class RoundLogAxis extends org.jfree.chart.axis.LogAxis {
        /**
         * Log base 10 fits buildTicks, which places ticks at multiples of powers of ten.
         */
        RoundLogAxis(String label) {
            super(label);
            setBase(10.0);
        }

        /**
         * Replaces LogAxis's own tick calculation for an axis on the top or bottom edge, building
         * the ticks from the current range.
         */
        @Override
        protected java.util.List<org.jfree.chart.axis.ValueTick> refreshTicksHorizontal(java.awt.Graphics2D g2, java.awt.geom.Rectangle2D dataArea, org.jfree.chart.ui.RectangleEdge edge) {
            org.jfree.data.Range range = getRange();
            java.util.List<org.jfree.chart.axis.ValueTick> ticks = new java.util.ArrayList<>();
            java.awt.Font labelFont = getTickLabelFont();
            // The graphics font is set to the tick label font when both are present.
            if (g2 != null && labelFont != null) {
                g2.setFont(labelFont);
            }
            // Labels hang below the ticks on a bottom axis and sit above them on a top axis,
            // through the vertical part of the anchor.
            TextAnchor anchor = edge == RectangleEdge.TOP ? TextAnchor.BOTTOM_CENTER : TextAnchor.TOP_CENTER;
            
            // true enables the horizontal edge shift of anchors in buildTicks.
            buildTicks(ticks, range, anchor, labelFont, edge, true);
            return ticks;
        }

        @Override
        protected java.util.List<org.jfree.chart.axis.ValueTick> refreshTicksVertical(java.awt.Graphics2D g2, java.awt.geom.Rectangle2D dataArea, org.jfree.chart.ui.RectangleEdge edge) {
            org.jfree.data.Range range = getRange();
            java.util.List<org.jfree.chart.axis.ValueTick> ticks = new java.util.ArrayList<>();
            java.awt.Font labelFont = getTickLabelFont();
            if (g2 != null && labelFont != null) {
                g2.setFont(labelFont);
            }
            // On a right-hand axis, labels start at the tick and extend right; on any other edge,
            // they end at the tick.
            TextAnchor anchor = (edge == RectangleEdge.RIGHT) ? TextAnchor.CENTER_LEFT : TextAnchor.CENTER_RIGHT;
            
            // false: vertical axes keep one anchor for every tick.
            buildTicks(ticks, range, anchor, labelFont, edge, false);
            return ticks;
        }

        /**
         * Adds one MAJOR or MINOR tick for every multiple 1 to 9 of each power of ten inside the
         * range; which multiples are major depends on how many decades the range spans. The list
         * stays empty when the bounds are not positive and increasing.
         */
        private void buildTicks(java.util.List<org.jfree.chart.axis.ValueTick> ticks, org.jfree.data.Range range, TextAnchor anchor, java.awt.Font labelFont, org.jfree.chart.ui.RectangleEdge edge, boolean isHorizontal) {
            double lower = range.getLowerBound();
            double upper = range.getUpperBound();

            // Guard against invalid bounds
            if (lower <= 0.0 || upper <= 0.0 || lower >= upper) {
                // An empty tick list results for such ranges, since log10 of a non-positive bound
                // is undefined.
                return;
            }

            // Determine a factor count to include, depending on the range's width in log-dex
            double rangeDecades = Math.log10(upper / lower);
            
            double[] keyFactors;
            // For example, 0.4 to 30 R_E spans log10(75) ≈ 1.88 decades and gets {1, 2, 3, 5}; 0.3
            // to 2000 days spans log10(6667) ≈ 3.82 and gets {1, 2, 5}; 10 to 120 spans 1.08 and
            // labels all nine multiples.
            if (rangeDecades <= 1.2) {
                // Very narrow range (e.g. ~1 decade). Show everything from 1 to 9!
                keyFactors = new double[]{1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0};
            } else if (rangeDecades <= 2.2) {
                // Medium range. Use {1, 2, 3, 5}.
                keyFactors = new double[]{1.0, 2.0, 3.0, 5.0};
            } else {
                // Wide range. Use classic round-ish multiples {1, 2, 5}.
                keyFactors = new double[]{1.0, 2.0, 5.0};
            }

            // The exponents bracket the range. For example, 0.3 to 2000 gives floor(-0.52) = -1
            // and ceil(3.30) = 4, so powers 0.1 through 10000 are scanned, and the range test
            // below drops values outside.
            int minExp = (int) Math.floor(Math.log10(lower));
            int maxExp = (int) Math.ceil(Math.log10(upper));

            for (int exponent = minExp; exponent <= maxExp; exponent++) {
                double power = Math.pow(10.0, exponent);
                // Multiples run from 1 to 9 only, since 10 × 10^e is the 1 of the next exponent
                // and would otherwise be added twice.
                for (int f = 1; f <= 9; f++) {
                    // Compute tick value
                    double val = f * power;
                    // Round to prevent small floating point drift
                    val = Math.round(val * 1e6) / 1e6;

                    // Values were rounded to six decimals just before this test, so 3 × 0.1 =
                    // 0.30000000000000004 becomes 0.3. The 1e-9 tolerance keeps ticks that land
                    // exactly on a bound, such as 2000 for an upper bound of 2000.
                    if (val < lower - 1e-9 || val > upper + 1e-9) {
                        continue;
                    }

                    // Is this factor a "label-worthy" multiple on this axis?
                    boolean isKeyMultiplier = false;
                    // Compares the integer multiple f with each key factor; f is exact, so the
                    // tolerance only absorbs the double comparison.
                    for (double key : keyFactors) {
                        if (Math.abs(f - key) < 0.0001) {
                            isKeyMultiplier = true;
                            break;
                        }
                    }

                    // Determine dynamic anchor to prevent edge cutoff:
                    // If we are within 0.04 dex of the boundary, shift the anchor inward!
                    TextAnchor dynamicAnchor = anchor;
                    // Only horizontal axes shift anchors. 0.04 decade is a factor of about 1.096,
                    // so with upper = 2000 any tick above about 1825 counts as near the right end.
                    if (isHorizontal) {
                        double distToUpperDex = Math.log10(upper / val);
                        double distToLowerDex = Math.log10(val / lower);
                        // Near the upper end, the label is right-aligned to end at the tick; near
                        // the lower end, it is left-aligned to start there, so the text stays
                        // within the axis span. The upper test wins if both apply in a very narrow
                        // range.
                        if (distToUpperDex < 0.04) {
                            dynamicAnchor = edge == RectangleEdge.TOP ? TextAnchor.BOTTOM_RIGHT : TextAnchor.TOP_RIGHT;
                        } else if (distToLowerDex < 0.04) {
                            dynamicAnchor = edge == RectangleEdge.TOP ? TextAnchor.BOTTOM_LEFT : TextAnchor.TOP_LEFT;
                        }
                    }

                    if (isKeyMultiplier) {
                        // Major tick with formatted label string
                        String labelStr;
                        // Whole numbers from 1 upward print without decimals (2000, not 2000.0);
                        // values from 0.1 to below 1 get one decimal (0.5), and smaller values get
                        // two (0.03).
                        if (val >= 1.0 && Math.abs(val - Math.round(val)) < 1e-3) {
                            labelStr = String.valueOf((long) Math.round(val));
                        } else if (val >= 0.1) {
                            labelStr = String.format(Locale.US, "%.1f", val);
                        } else {
                            labelStr = String.format(Locale.US, "%.2f", val);
                        }
                        
                        // Carries the tick label font as a text attribute when one is set.
                        java.text.AttributedString attrLabel = new java.text.AttributedString(labelStr);
                        if (labelFont != null) {
                            attrLabel.addAttribute(TextAttribute.FONT, labelFont);
                        }
                        // Major ticks carry the text label and the anchor, which may have been
                        // shifted.
                        LogTick tick = new LogTick(TickType.MAJOR, val, attrLabel, dynamicAnchor);
                        ticks.add(tick);
                    } else {
                        // Minor tick (unlabeled line marker)
                        LogTick tick = new LogTick(TickType.MINOR, val, null, dynamicAnchor);
                        // Minor ticks have no label text, only a tick mark.
                        ticks.add(tick);
                    }
                }
            }
        }
    }
}
