/*
 * Shows BLS candidates in a read-only, single-selection table. Selecting a row redraws a
 * phase-folded scatter of the light curve, normalised to its median, with a rectangular box model
 * on top. Apply passes the selected candidate to the callback and closes the dialog. Table rows
 * map one-to-one to candidate list indices because populateCandidates adds rows in list order and
 * no sorter is set. The constructor builds the widgets before filling the table, because filling
 * selects the first row and the selection listener uses buttonApply and chartContainer.
 */
package de.elrovan.datenbank.latte.bls;

import de.elrovan.datenbank.latte.dto.LatteLightcurveData;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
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
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Dialog for displaying BLS analysis results.
 * Shows found transit candidates in a table and visualizes the phase-folded
 * transit shape for the selected candidate.
 */
public class LatteBlsDialog extends Basisdialog {

	/**
	 * A 3-pixel circle offset by half its size so it is centred on each data point.
	 */
	private static final Shape POINT_SHAPE = new Ellipse2D.Double(-1.5, -1.5, 3.0, 3.0);
	/**
	 * Alpha 140 makes the points partly transparent, so dense regions build up visibly.
	 */
	private static final Color POINT_COLOR = new Color(70, 130, 180, 140);
	private static final Color BOX_COLOR = new Color(220, 20, 60);

	private final LatteLightcurveData lightcurveData;
	private final LatteBlsResult blsResult;
	/**
	 * May be null, in which case Apply only closes the dialog.
	 */
	private final Consumer<LatteBlsCandidate> onApplyTransits;

	private JTable tableCandidates;
	private DefaultTableModel tableModel;
	private JPanel chartContainer;
	/**
	 * Replaced on every selection change.
	 */
	private ChartPanel chartPanel;
	private JButton buttonApply;
	private JButton buttonClose;

	/**
	 * Creates the BLS results dialog.
	 *
	 * @param lightcurveData the lightcurve data for phase-folding
	 * @param blsResult      the BLS analysis result
	 * @param onApplyTransits callback when user selects a candidate and wants to apply its transits
	 */
	public LatteBlsDialog(LatteLightcurveData lightcurveData, LatteBlsResult blsResult,
	                      Consumer<LatteBlsCandidate> onApplyTransits) {
		super(BasisdialogId.DATENBANK_LATTE);
		this.lightcurveData = lightcurveData;
		this.blsResult = blsResult;
		this.onApplyTransits = onApplyTransits;

		// initComponents must run before populateCandidates, because the auto-selection fires the
		// listener that touches the chart area and buttonApply.
		initComponents();
		populateCandidates();
	}

	private void initComponents() {
		setTitle(getI18n().getString("db_gui263"));
		setSize(880, 620);
		setMinimumSize(new Dimension(720, 500));
		setLocationRelativeTo(null);
		setLayout(new BorderLayout());

		// Candidate table
		String[] columns = {
			getI18n().getString("db_gui265"),  // Period (days)
			getI18n().getString("db_gui266"),  // Epoch BTJD
			getI18n().getString("db_gui269"),  // Duration (h)
			getI18n().getString("db_gui270"),  // Depth (ppm)
			getI18n().getString("db_gui271"),  // SDE
			"Transits"
		};
		tableModel = new DefaultTableModel(columns, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				// No cell can be edited, so the formatted text cannot drift from the candidate
				// objects.
				return false;
			}
		};
		tableCandidates = new JTable(tableModel);
		tableCandidates.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableCandidates.getSelectionModel().addListSelectionListener(e -> {
			// Skipping intermediate events during a drag means the chart is rebuilt once per final
			// selection.
			if (!e.getValueIsAdjusting()) {
				int row = tableCandidates.getSelectedRow();
				// The row index is used directly as a candidate index, which holds while rows
				// follow list order.
				if (row >= 0 && row < blsResult.getCandidates().size()) {
					LatteBlsCandidate candidate = blsResult.getCandidates().get(row);
					updatePhaseChart(candidate);
					buttonApply.setEnabled(true);
				} else {
					buttonApply.setEnabled(false);
				}
			}
		});

		JScrollPane tableScroll = new JScrollPane(tableCandidates);
		tableScroll.setPreferredSize(new Dimension(850, 140));

		// Phase-folded chart area
		chartContainer = new JPanel(new BorderLayout());
		chartContainer.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

		// Top: table, bottom: chart
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScroll, chartContainer);
		// The table receives 25% of extra height, the chart 75%.
		splitPane.setResizeWeight(0.25);
		add(splitPane, BorderLayout.CENTER);

		// Bottom button panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 8));

		buttonApply = new JButton(getI18n().getString("db_gui264"));
		buttonApply.setEnabled(false);
		buttonApply.addActionListener(e -> {
			int row = tableCandidates.getSelectedRow();
			if (row >= 0 && row < blsResult.getCandidates().size()) {
				LatteBlsCandidate candidate = blsResult.getCandidates().get(row);
				if (onApplyTransits != null) {
					onApplyTransits.accept(candidate);
				}
				// The dialog only closes when a valid row is selected, whether or not a callback
				// exists.
				dispose();
			}
		});
		buttonPanel.add(buttonApply);

		buttonClose = new JButton(getI18n().getString("db_gui283"));
		buttonClose.addActionListener(e -> dispose());
		buttonPanel.add(buttonClose);

		add(buttonPanel, BorderLayout.SOUTH);
	}

	private void populateCandidates() {
		// Clearing first keeps rows from duplicating if the method runs again.
		tableModel.setRowCount(0);
		List<LatteBlsCandidate> candidates = blsResult.getCandidates();
		for (LatteBlsCandidate c : candidates) {
			Object[] row = {
				String.format(Locale.US, "%.4f", c.getPeriodDays()),
				String.format(Locale.US, "%.4f", c.getEpochBtjd()),
				String.format(Locale.US, "%.2f", c.getDurationHours()),
				String.format(Locale.US, "%.0f", c.getDepthPpm()),
				String.format(Locale.US, "%.1f", c.getSde()),
				c.getTransitTimes().size()
			};
			tableModel.addRow(row);
		}
		// Auto-select first row
		if (!candidates.isEmpty()) {
			// Selecting the first row fires the listener, so the chart appears and Apply is
			// enabled without user action.
			tableCandidates.setRowSelectionInterval(0, 0);
		}
	}

	/**
	 * Creates a phase-folded chart for the selected candidate.
	 * Phase-folding: phase = ((time - T0) mod P) / P, mapped to [-0.5, 0.5] centered on transit.
	 */
	private void updatePhaseChart(LatteBlsCandidate candidate) {
		// On null input the previous chart stays in place.
		if (lightcurveData == null || candidate == null) {
			return;
		}

		double periodDays = candidate.getPeriodDays();
		double epochBtjd = candidate.getEpochBtjd();

		double[] time = lightcurveData.getTime();
		double[] flux = lightcurveData.getFlux();
		int count = lightcurveData.getDataPointCount();

		// Compute median flux for normalization
		double[] sortedFlux = new double[count];
		int fCount = 0;
		for (int i = 0; i < count; i++) {
			if (!Double.isNaN(flux[i]) && flux[i] > 0) {
				// Only the first fCount slots are filled and sorted; NaN and non-positive flux are
				// excluded.
				sortedFlux[fCount++] = flux[i];
			}
		}
		Arrays.sort(sortedFlux, 0, fCount);
		// Takes the upper median; the level falls back to 1.0 when no valid flux exists.
		double medianFlux = fCount > 0 ? sortedFlux[fCount / 2] : 1.0;
		if (medianFlux <= 0) {
			medianFlux = 1.0;
		}

		// Create phase-folded scatter data
		XYSeries phaseSeries = new XYSeries("Phase-Folded Flux", false, true);
		for (int i = 0; i < count; i++) {
			double t = time[i];
			double f = flux[i];
			if (Double.isNaN(t) || Double.isNaN(f) || f <= 0) {
				continue;
			}
			// Java's % keeps the dividend's sign, so negative results are shifted by +1 and then
			// folded into [-0.5, 0.5]; for example, P = 2, T0 = 10 and t = 9.5 give −0.25.
			double phase = ((t - epochBtjd) % periodDays) / periodDays;
			if (phase < 0.0) {
				phase += 1.0;
			}
			// Map to [-0.5, 0.5] with transit at 0
			if (phase > 0.5) {
				phase -= 1.0;
			}
			phaseSeries.add(phase, f / medianFlux);
		}

		// Model overlay: flat flux with transit dip
		XYSeries modelSeries = new XYSeries("BLS Model Fit", false, true);
		// Converts hours to a fraction of the period; for example, 3 h at P = 2 d gives 0.0625, so
		// each half is 0.03125.
		double durationPhase = (candidate.getDurationHours() / 24.0) / periodDays;
		double halfDur = durationPhase / 2.0;
		double depthFraction = candidate.getDepthPpm() / 1.0e6;

		// Draw model box: flat baseline with rectangular dip
		modelSeries.add(-0.5, 1.0);
		// Repeated x values at ±halfDur draw vertical box walls, which works because the series
		// keeps duplicates and does not sort.
		modelSeries.add(-halfDur, 1.0);
		modelSeries.add(-halfDur, 1.0 - depthFraction);
		modelSeries.add(halfDur, 1.0 - depthFraction);
		modelSeries.add(halfDur, 1.0);
		modelSeries.add(0.5, 1.0);

		XYSeriesCollection dataset = new XYSeriesCollection();
		dataset.addSeries(phaseSeries);
		dataset.addSeries(modelSeries);

		// Legend, tooltips and URLs are all disabled.
		JFreeChart chart = ChartFactory.createXYLineChart(
			String.format(Locale.US, "%s (P = %.4f d, T0 = %.4f)",
				getI18n().getString("db_gui267"), periodDays, epochBtjd),
			"Phase", "Normalized Flux", dataset, PlotOrientation.VERTICAL, false, false, false);

		XYPlot plot = chart.getXYPlot();
		plot.setBackgroundPaint(new Color(250, 250, 252));
		plot.setDomainGridlinePaint(new Color(220, 220, 220));
		plot.setRangeGridlinePaint(new Color(220, 220, 220));
		// The domain is fixed to one full phase cycle.
		plot.getDomainAxis().setRange(-0.5, 0.5);

		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		// Series 0 (the data) is drawn as markers only, and series 1 (the model) as a 2-pixel line
		// only.
		renderer.setSeriesLinesVisible(0, false);
		renderer.setSeriesShapesVisible(0, true);
		renderer.setSeriesShape(0, POINT_SHAPE);
		renderer.setSeriesPaint(0, POINT_COLOR);
		renderer.setSeriesLinesVisible(1, true);
		renderer.setSeriesShapesVisible(1, false);
		renderer.setSeriesPaint(1, BOX_COLOR);
		renderer.setSeriesStroke(1, new BasicStroke(2.0f));
		plot.setRenderer(renderer);

		// The old chart is removed first, and revalidate and repaint are needed for Swing to lay
		// out and draw the new child panel.
		chartContainer.removeAll();
		chartPanel = new ChartPanel(chart);
		chartPanel.setMouseWheelEnabled(true);
		chartContainer.add(chartPanel, BorderLayout.CENTER);
		chartContainer.revalidate();
		chartContainer.repaint();
	}
}
