/*
 * Shows transit-search candidates in a read-only table and, for the selected row, draws a chart.
 * The chart has the phase-folded light curve, a binned average and a simple transit-shaped model
 * curve. The constructor builds the widgets first and then fills the table. Filling the table
 * selects row 0, which fires the selection listener that draws the first chart and enables Apply.
 * Table rows map to candidates by their index in tlsResult's list, because the model keeps list
 * order and no row sorter is set. Apply passes the selected candidates to the callback and closes
 * the dialog, while Close only disposes it.
 */
package de.elrovan.platte.tls;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.platte.dto.LatteLightcurveData;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class LatteTlsDialog extends Basisdialog {

    /**
     * A 3-pixel circle centred on each point, used for the raw scatter series.
     */
    private static final Shape POINT_SHAPE = new Ellipse2D.Double(-1.5, -1.5, 3.0, 3.0);
    /**
     * Alpha 140 makes the scatter points partly transparent, so dense regions show as darker
     * overlap.
     */
    private static final Color POINT_COLOR = new Color(70, 130, 180, 140);
    private static final Color TLS_MODEL_COLOR = new Color(30, 144, 255);

    private final LatteLightcurveData lightcurveData;
    private final LatteTlsResult tlsResult;
    /**
     * Receives the chosen candidates on Apply; when null, Apply only closes the dialog.
     */
    private final Consumer<List<LatteTlsCandidate>> onApplyTransits;

    private JTable tableCandidates;
    private DefaultTableModel tableModel;
    private JPanel chartContainer;
    private ChartPanel chartPanel;
    private JButton buttonApply;
    private JButton buttonClose;

    public LatteTlsDialog(LatteLightcurveData lightcurveData, LatteTlsResult tlsResult,
                          Consumer<List<LatteTlsCandidate>> onApplyTransits) {
        super(BasisdialogId.DATENBANK_LATTE);
        this.lightcurveData = lightcurveData;
        this.tlsResult = tlsResult;
        this.onApplyTransits = onApplyTransits;

        // initComponents must run first. Selecting row 0 in populateCandidates triggers the
        // listener, which uses buttonApply and chartContainer.
        initComponents();
        populateCandidates();
    }

    private void initComponents() {
        setTitle(getI18n().getString("platte_gui143"));
        setSize(880, 620);
        setMinimumSize(new Dimension(720, 500));
        setLocationRelativeTo(null);
        setLayout(new BorderLayout());

        String[] columns = {
            getI18n().getString("platte_gui56"),
            getI18n().getString("platte_gui57"),
            getI18n().getString("platte_gui60"),
            getI18n().getString("platte_gui61"),
            getI18n().getString("platte_gui62"),
            "Transits"
        };
        // Overrides editability so every cell is read-only and the table stays a pure view of the
        // candidates.
        tableModel = new DefaultTableModel(columns, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        tableCandidates = new JTable(tableModel);
        tableCandidates.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The getValueIsAdjusting check skips the intermediate events sent while a selection is
        // still being dragged.
        tableCandidates.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                int selectedCount = tableCandidates.getSelectedRowCount();
                buttonApply.setEnabled(selectedCount > 0);

                // Update phase-folded chart for selected (primary) candidate
                int selectedRow = tableCandidates.getSelectedRow();
                // getSelectedRow returns the lowest selected index, so with several rows selected
                // the chart shows the topmost one. It is -1 when the selection clears, and the
                // chart is then left as it was.
                if (selectedRow >= 0 && selectedRow < tlsResult.getCandidates().size()) {
                    LatteTlsCandidate candidate = tlsResult.getCandidates().get(selectedRow);
                    updatePhaseChart(candidate);
                }
            }
        });

        JScrollPane tableScroll = new JScrollPane(tableCandidates);
        tableScroll.setPreferredSize(new Dimension(850, 140));

        // Phase-folded chart container
        chartContainer = new JPanel(new BorderLayout());
        chartContainer.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScroll, chartContainer);
        // Gives the table a quarter of any extra height on resize and the chart the rest.
        splitPane.setResizeWeight(0.25);
        add(splitPane, BorderLayout.CENTER);

        // Buttons
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 8));
        buttonApply = new JButton(getI18n().getString("platte_gui55"));
        buttonApply.setEnabled(false);
        buttonApply.addActionListener(e -> {
            int[] selectedRows = tableCandidates.getSelectedRows();
            List<LatteTlsCandidate> selected = new ArrayList<>();
            // A view row index equals the candidate's position in the list, because rows were
            // added in list order and are never sorted.
            for (int row : selectedRows) {
                if (row >= 0 && row < tlsResult.getCandidates().size()) {
                    selected.add(tlsResult.getCandidates().get(row));
                }
            }
            // With no valid selection the dialog stays open and the callback is not called.
            if (!selected.isEmpty()) {
                if (onApplyTransits != null) {
                    onApplyTransits.accept(selected);
                }
                dispose();
            }
        });
        buttonPanel.add(buttonApply);

        buttonClose = new JButton(getI18n().getString("platte_gui74"));
        buttonClose.addActionListener(e -> dispose());
        buttonPanel.add(buttonClose);

        add(buttonPanel, BorderLayout.SOUTH);
    }

    private void populateCandidates() {
        // Clears existing rows first, so a repeated call does not append duplicates.
        tableModel.setRowCount(0);
        List<LatteTlsCandidate> candidates = tlsResult.getCandidates();

        for (LatteTlsCandidate candidate : candidates) {
            // Single transits have no meaningful period, so a label replaces the number.
            String periodLabel = candidate.isSingleTransit()
                ? "Single Transit"
                : String.format(java.util.Locale.US, "%.4f", candidate.getPeriodDays());

            Object[] row = {
                periodLabel,
                String.format(java.util.Locale.US, "%.4f", candidate.getEpochBtjd()),
                String.format(java.util.Locale.US, "%.2f", candidate.getDurationHours()),
                String.format(java.util.Locale.US, "%.0f", candidate.getDepthPpm()),
                String.format(java.util.Locale.US, "%.1f", candidate.getSde()),
                candidate.getTransitTimes().size()
            };
            tableModel.addRow(row);
        }

        if (!candidates.isEmpty()) {
            // Selecting the first row draws the chart for the candidate at index 0, which
            // LatteTlsResult also returns as the best candidate.
            tableCandidates.setRowSelectionInterval(0, 0);
        }
    }

    private void updatePhaseChart(LatteTlsCandidate candidate) {
        // On missing data or candidate this returns early and keeps whatever chart is currently
        // shown.
        if (lightcurveData == null || candidate == null) return;

        double period = candidate.getPeriodDays();
        // A non-positive period cannot be used for folding, so such a candidate is drawn like a
        // single transit.
        boolean isSingle = candidate.isSingleTransit() || period <= 0;
        double t0 = candidate.getEpochBtjd();

        double[] time = lightcurveData.getTime();
        double[] flux = lightcurveData.getFlux();
        // Loops run to getDataPointCount, so time and flux must hold at least that many entries.
        int n = lightcurveData.getDataPointCount();

        // Compute median flux for normalization
        double[] sortedFlux = new double[n];
        // Only non-NaN, positive fluxes enter the median. The same filter drops points from the
        // plot below.
        int validCount = 0;
        for (int i = 0; i < n; i++) {
            if (!Double.isNaN(flux[i]) && flux[i] > 0) {
                sortedFlux[validCount++] = flux[i];
            }
        }
        java.util.Arrays.sort(sortedFlux, 0, validCount);
        // For an even count this takes the upper middle value; for example, sorted [1, 2, 3, 4]
        // gives index 2, which is 3. With no valid points it falls back to 1.0, so the division
        // below stays defined.
        double medianFlux = validCount > 0 ? sortedFlux[validCount / 2] : 1.0;
        if (medianFlux <= 0) medianFlux = 1.0;

        // Build phase-folded series
        XYSeries scatterSeries = new XYSeries("Phase-Folded Flux", false, true);

        // Collect phase data
        List<Double> phases = new ArrayList<>();
        List<Double> normalizedFluxes = new ArrayList<>();

        double durationHours = candidate.getDurationHours();
        double durationDays = durationHours / 24.0;

        // For single transits, use a local window around T0 instead of the period
        double windowSize = isSingle ? Math.max(1.0, durationDays * 6.0) : period;

        // In single mode the window is six durations but at least one day. For example, a 3 h
        // transit gives max(1, 0.125 × 6 = 0.75) = 1 day, so only points within ±0.5 d of T0 are
        // kept.
        for (int i = 0; i < n; i++) {
            double t = time[i];
            double f = flux[i];
            if (Double.isNaN(t) || Double.isNaN(f) || f <= 0) continue;

            double phase;
            if (isSingle) {
                // For single transit, center the transit window at 0
                double dt = t - t0;
                if (Math.abs(dt) > windowSize / 2.0) continue;
                // Dividing by the window width maps the kept points onto [-0.5, 0.5], the same
                // range the folded case produces.
                phase = dt / windowSize;
            } else {
                // Java's % keeps the sign of the dividend, so points before T0 give negative
                // values. Adding 1 moves them into [0, 1), and values above 0.5 then shift down so
                // the transit sits at phase 0. Example with P = 2 and t − t0 = −0.5: −0.25, then
                // 0.75, then −0.25.
                double rawPhase = ((t - t0) % period) / period;
                if (rawPhase < 0) rawPhase += 1.0;
                if (rawPhase > 0.5) rawPhase -= 1.0;
                phase = rawPhase;
            }

            // Dividing by the median puts the out-of-transit baseline near 1.0, which the baseline
            // marker and model assume.
            double normalizedFlux = f / medianFlux;
            scatterSeries.add(phase, normalizedFlux);
            phases.add(phase);
            normalizedFluxes.add(normalizedFlux);
        }

        // Binned average series
        XYSeries binnedSeries = new XYSeries("Binned Average", false, true);
        // 100 bins of width 0.01 cover phases from −0.5 to 0.5.
        int numBins = 100;
        double binWidth = 1.0 / numBins;
        double[] binPhaseSum = new double[numBins];
        double[] binFluxSum = new double[numBins];
        int[] binCount = new int[numBins];

        double minPhase = -0.5;
        for (int i = 0; i < phases.size(); i++) {
            double ph = phases.get(i);
            // For example, phase −0.5 falls in bin 0 and phase 0.003 in floor(50.3) = 50. The
            // range check drops any index outside 0 to 99.
            int bin = (int) Math.floor((ph - minPhase) / binWidth);
            if (bin >= 0 && bin < numBins) {
                binPhaseSum[bin] += ph;
                binFluxSum[bin] += normalizedFluxes.get(i);
                binCount[bin]++;
            }
        }

        for (int i = 0; i < numBins; i++) {
            if (binCount[i] > 0) {
                // Each non-empty bin is plotted at the mean phase of its points, not at the bin
                // centre. Empty bins are skipped, so the line joins across gaps.
                binnedSeries.add(binPhaseSum[i] / binCount[i], binFluxSum[i] / binCount[i]);
            }
        }

        // TLS model (limb-darkened transit shape for visualization)
        XYSeries modelSeries = new XYSeries("TLS Model Fit", false, true);
        // Half the transit duration in phase units, measured against the period or the
        // single-transit window. For example, 3 h with P = 2 d gives 0.125 / 2 / 2 = 0.03125.
        double halfDurationPhase = durationDays / windowSize / 2.0;
        // Converts ppm to a fraction, so 1000 ppm becomes 0.001.
        double depth = candidate.getDepthPpm() / 1_000_000.0;
        int modelPoints = 160;

        for (int i = 0; i <= modelPoints; i++) {
            // The loop yields 161 points from −0.5 to 0.5 inclusive, in steps of 1/160.
            double phase = minPhase + (i * (1.0 / modelPoints));
            // Distance from the centre is measured in half-durations. A zero half-width yields
            // 2.0, which keeps the model flat at 1.0.
            double distFromCenter = halfDurationPhase > 0 ? Math.abs(phase) / halfDurationPhase : 2.0;

            double modelFlux = 1.0;
            if (distFromCenter <= 1.0) {
                // Inside the transit the dip is depth × (1 − 0.35·(1 − √(1 − d²))). That gives the
                // full depth at the centre (d = 0) and 0.65 of it at the edge (d = 1), which
                // produces a rounded bottom.
                modelFlux = 1.0 - depth * Math.max(0.0,
                    1.0 - 0.35 * (1.0 - Math.sqrt(Math.max(0.0, 1.0 - distFromCenter * distFromCenter))));
            }
            modelSeries.add(phase, modelFlux);
        }

        // Build chart
        XYSeriesCollection dataset = new XYSeriesCollection();
        // The order in which series are added fixes the renderer indices 0, 1 and 2 configured
        // below.
        dataset.addSeries(scatterSeries);
        dataset.addSeries(binnedSeries);
        dataset.addSeries(modelSeries);

        String title = isSingle
            ? String.format(java.util.Locale.US, "TLS Single Transit (T0 = %.4f, Dur = %.2fh, Depth = %.0f ppm)",
                t0, durationHours, candidate.getDepthPpm())
            : String.format(java.util.Locale.US, "TLS Transit (P = %.4f d, T0 = %.4f, Dur = %.2fh)",
                period, t0, durationHours);

        // The three false flags turn off the legend, tooltips and URLs.
        JFreeChart chart = ChartFactory.createXYLineChart(
            title,
            isSingle ? "Phase (relative to window)" : "Phase",
            "Normalized Flux",
            dataset,
            PlotOrientation.VERTICAL,
            false,
            false,
            false
        );

        XYPlot plot = chart.getXYPlot();
        plot.setBackgroundPaint(new Color(250, 250, 252));
        plot.setDomainGridlinePaint(new Color(220, 220, 220));
        plot.setRangeGridlinePaint(new Color(220, 220, 220));

        // Set domain axis range to focus on transit
        NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
        // Both modes and the model produce phases within [−0.5, 0.5], so this fixed range shows
        // the whole fold.
        domainAxis.setRange(-0.5, 0.5);

        // Add transit duration shading marker
        IntervalMarker transitMarker = new IntervalMarker(
            -halfDurationPhase,
            halfDurationPhase
        );
        transitMarker.setPaint(new Color(225, 240, 255, 140));
        transitMarker.setOutlinePaint(new Color(140, 180, 240));
        transitMarker.setOutlineStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
            10f, new float[]{4f, 4f}, 0f));
        transitMarker.setLabel(String.format(java.util.Locale.US, "Transit Duration (%.2f h)", durationHours));
        transitMarker.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
        transitMarker.setLabelAnchor(RectangleAnchor.TOP);
        transitMarker.setLabelTextAnchor(org.jfree.chart.ui.TextAnchor.TOP_CENTER);
        transitMarker.setLabelPaint(new Color(60, 110, 180));
        // Shades the span from −halfDurationPhase to +halfDurationPhase behind the data to mark
        // the expected transit.
        plot.addDomainMarker(transitMarker, Layer.BACKGROUND);

        // Add vertical center line
        org.jfree.chart.plot.ValueMarker centerMarker = new org.jfree.chart.plot.ValueMarker(0);
        centerMarker.setPaint(new Color(220, 50, 50, 150));
        centerMarker.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
            10f, new float[]{3f, 3f}, 0f));
        // The dashed red line marks the transit centre at phase 0.
        plot.addDomainMarker(centerMarker, Layer.BACKGROUND);

        // Add horizontal baseline marker
        org.jfree.chart.plot.ValueMarker baselineMarker = new org.jfree.chart.plot.ValueMarker(1.0);
        baselineMarker.setPaint(new Color(160, 160, 160, 150));
        baselineMarker.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
            10f, new float[]{2f, 2f}, 0f));
        // The grey line marks the normalised baseline flux of 1.0.
        plot.addRangeMarker(baselineMarker, Layer.BACKGROUND);

        // Auto-range Y-axis with some padding
        if (validCount >= 10) {
            // The 0.5th and 99.5th percentiles of all valid fluxes trim outliers; with 1000 points
            // these are indices 5 and 995. With fewer than 10 points the axis keeps JFreeChart's
            // automatic range.
            double low = sortedFlux[(int) (validCount * 0.005)];
            double high = sortedFlux[(int) (validCount * 0.995)];
            double depthNorm = 1.0 - depth;
            // The range always spans the model, from 1 − 1.5·depth to 1 + 0.5·depth, and widens if
            // the percentiles reach further. Depth 0.001 gives at least 0.9985 to 1.0005.
            double lowForRange = Math.min(depthNorm - 0.5 * depth, low / medianFlux);
            double highForRange = Math.max(1.0 + 0.5 * depth, high / medianFlux);
            double range = highForRange - lowForRange;
            // Adds 8 % padding on each side, or a fixed 0.005 when the span is zero.
            double padding = range > 0 ? range * 0.08 : 0.005;
            plot.getRangeAxis().setRange(new org.jfree.data.Range(lowForRange - padding, highForRange + padding));
        }

        // Series 0 is drawn as points only, series 1 as a thick dark line with markers, and series
        // 2 as a line only.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        // Scatter series
        renderer.setSeriesLinesVisible(0, false);
        renderer.setSeriesShapesVisible(0, true);
        renderer.setSeriesShape(0, POINT_SHAPE);
        renderer.setSeriesPaint(0, POINT_COLOR);
        // Binned series
        renderer.setSeriesLinesVisible(1, true);
        renderer.setSeriesShapesVisible(1, true);
        renderer.setSeriesShape(1, new Ellipse2D.Double(-2, -2, 4, 4));
        renderer.setSeriesPaint(1, new Color(20, 25, 35));
        renderer.setSeriesStroke(1, new BasicStroke(2.2f));
        // Model series
        renderer.setSeriesLinesVisible(2, true);
        renderer.setSeriesShapesVisible(2, false);
        renderer.setSeriesPaint(2, TLS_MODEL_COLOR);
        renderer.setSeriesStroke(2, new BasicStroke(2.2f));
        plot.setRenderer(renderer);

        // Replaces the previous chart on every selection change. revalidate and repaint make Swing
        // lay out and show the new panel.
        chartContainer.removeAll();
        chartPanel = new ChartPanel(chart);
        // Lets the mouse wheel zoom the chart.
        chartPanel.setMouseWheelEnabled(true);
        chartContainer.add(chartPanel, BorderLayout.CENTER);
        chartContainer.revalidate();
        chartContainer.repaint();
    }
}
