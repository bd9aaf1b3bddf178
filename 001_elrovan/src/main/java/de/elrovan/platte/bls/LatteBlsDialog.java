package de.elrovan.platte.bls;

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
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Dialog that presents BLS search results.
 * <p>
 * The dialog is structured as follows:
 * <ul>
 *   <li><b>Top half:</b> a table listing all detected BLS candidates (period, epoch,
 *       duration, depth, SDE, transit count).</li>
 *   <li><b>Bottom half:</b> a phase-fold chart that updates whenever the user selects
 *       a different row in the table. The phase curve shows all light curve data points
 *       folded on the candidate's period, a binned average and the BLS box model drawn
 *       as a line series.</li>
 * </ul>
 * Two buttons are available:
 * <ul>
 *   <li><b>Apply:</b> passes the selected candidates to the callback and closes the
 *       dialog.</li>
 *   <li><b>Close:</b> closes the dialog without making any changes.</li>
 * </ul>
 * </p>
 *
 */
public class LatteBlsDialog extends Basisdialog {

	// -------------------------------------------------------------------------
	//  Constants
	// -------------------------------------------------------------------------

	/** Small circle shape used as the default phase-point glyph. */
	private static final Shape POINT_SHAPE =
			new Ellipse2D.Double(-1.5, -1.5, 3.0, 3.0);

	/** Light steel-blue for phase points. */
	private static final Color POINT_COLOR = new Color(70, 130, 180, 140);

	/** Crimson for the transit box model. */
	private static final Color BOX_COLOR = new Color(220, 20, 60);

	// -------------------------------------------------------------------------
	//  State
	// -------------------------------------------------------------------------

	/** The underlying data set that was analysed. */
	private final LatteLightcurveData lightcurveData;

	/** The BLS search result to display. */
	private final LatteBlsResult blsResult;

	/** Callback invoked when the user clicks the apply button. */
	private final Consumer<List<LatteBlsCandidate>> onApplyTransits;

	// -------------------------------------------------------------------------
	//  UI components
	// -------------------------------------------------------------------------

	private JTable tableCandidates;
	private DefaultTableModel tableModel;
	private JPanel chartContainer;
	private ChartPanel chartPanel;
	private JButton buttonApply;
	private JButton buttonClose;

	// -------------------------------------------------------------------------
	//  Constructor
	// -------------------------------------------------------------------------

	/**
	 * Creates the dialog.
	 *
	 * @param lightcurveData  the light curve data used for the phase-fold chart
	 * @param blsResult       the BLS search result
	 * @param onApplyTransits callback that receives the selected candidates when
	 *                        the user clicks the apply button
	 */
	public LatteBlsDialog(final LatteLightcurveData lightcurveData,
	                       final LatteBlsResult blsResult,
	                       final Consumer<List<LatteBlsCandidate>> onApplyTransits) {
		super(BasisdialogId.DATENBANK_LATTE);
		this.lightcurveData = lightcurveData;
		this.blsResult = blsResult;
		this.onApplyTransits = onApplyTransits;
		initComponents();
		// initComponents must run first. populateCandidates fills tableModel and selects row 0,
		// which fires the selection listener that uses buttonApply and chartContainer.
		populateCandidates();
	}

	// -------------------------------------------------------------------------
	//  Initialisation
	// -------------------------------------------------------------------------

	/**
	 * Initialises all Swing components and wires event listeners.
	 */
	private void initComponents() {
		setTitle(getI18n().getString("platte_gui54"));
		setSize(880, 620);
		setMinimumSize(new Dimension(720, 500));
		setLocationRelativeTo(null);
		setLayout(new BorderLayout());

		// ---- Top: candidate table ----
		String[] columns = {
				getI18n().getString("platte_gui56"),
				getI18n().getString("platte_gui57"),
				getI18n().getString("platte_gui60"),
				getI18n().getString("platte_gui61"),
				getI18n().getString("platte_gui62"),
				"Transits",
		};
		tableModel = new DefaultTableModel(columns, 0) {
			// The table is read-only, and no row sorter is installed. A view row index is
			// therefore the index into blsResult.getCandidates(), which the listener and Apply
			// both rely on.
			@Override public boolean isCellEditable(int row, int col) { return false; }
		};
		tableCandidates = new JTable(tableModel);
		tableCandidates.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tableCandidates.getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
			// Skips the intermediate events of a mouse drag, so the chart is rebuilt once per
			// finished selection.
			if (!e.getValueIsAdjusting()) {
				int count = tableCandidates.getSelectedRowCount();
				buttonApply.setEnabled(count > 0);
				// Update phase chart with the first selected candidate
				int row = tableCandidates.getSelectedRow();
				// getSelectedRow gives the lowest selected index, so with several rows selected
				// the chart shows the topmost one. A value of -1 means nothing is selected, and
				// the chart is left as it is.
				if (row >= 0 && row < blsResult.getCandidates().size()) {
					LatteBlsCandidate candidate = blsResult.getCandidates().get(row);
					updatePhaseChart(candidate);
				}
			}
		});

		JScrollPane scrollTable = new JScrollPane(tableCandidates);
		scrollTable.setPreferredSize(new Dimension(850, 140));

		// ---- Bottom: phase chart ----
		chartContainer = new JPanel(new BorderLayout());
		chartContainer.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

		// ---- Split pane: table on top, chart on bottom ----
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollTable, chartContainer);
		splitPane.setResizeWeight(0.25);
		add(splitPane, BorderLayout.CENTER);

		// ---- Bottom button bar ----
		JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 8));

		buttonApply = new JButton(getI18n().getString("platte_gui55"));
		// Enabled by the selection listener once at least one row is selected.
		buttonApply.setEnabled(false);
		buttonApply.addActionListener(e -> {
			int[] selectedRows = tableCandidates.getSelectedRows();
			List<LatteBlsCandidate> selected = new ArrayList<LatteBlsCandidate>();
			for (int idx : selectedRows) {
				// Rows follow candidate order, so selected holds candidates in ascending row
				// order, i.e. rank order.
				if (idx >= 0 && idx < blsResult.getCandidates().size()) {
					selected.add(blsResult.getCandidates().get(idx));
				}
			}
			// With nothing valid selected the dialog stays open. A null callback still closes it.
			if (!selected.isEmpty()) {
				if (onApplyTransits != null) {
					onApplyTransits.accept(selected);
				}
				dispose();
			}
		});
		panelButtons.add(buttonApply);

		buttonClose = new JButton(getI18n().getString("platte_gui74"));
		buttonClose.addActionListener(e -> dispose());
		panelButtons.add(buttonClose);

		add(panelButtons, BorderLayout.SOUTH);
	}

	// -------------------------------------------------------------------------
	//  Table population
	// -------------------------------------------------------------------------

	/**
	 * Fills the candidate table with all candidates of the BLS search.
	 */
	private void populateCandidates() {
		tableModel.setRowCount(0);
		List<LatteBlsCandidate> candidates = blsResult.getCandidates();
		for (LatteBlsCandidate c : candidates) {
			Object[] row = {
					String.format(Locale.US, "%.4f", c.getPeriodDays()),
					String.format(Locale.US, "%.4f", c.getEpochBtjd()),
					String.format(Locale.US, "%.2f", c.getDurationHours()),
					String.format(Locale.US, "%.0f", c.getDepthPpm()),
					String.format(Locale.US, "%.1f", c.getSde()),
					c.getTransitTimes().size(),
			};
			tableModel.addRow(row);
		}
		if (!candidates.isEmpty()) {
			// Selecting the first row fires the listener, which enables Apply and draws the
			// initial chart. An empty result leaves the chart area blank and Apply disabled.
			tableCandidates.setRowSelectionInterval(0, 0);
		}
	}

	// -------------------------------------------------------------------------
	//  Phase chart
	// -------------------------------------------------------------------------

	/**
	 * Builds a phase-fold chart for the given candidate and replaces the current
	 * chart panel contents.
	 * <p>
	 * The phase curve is computed as
	 * {@code phase = ((btjd - epoch) mod period) / period}, which maps every data
	 * point to the range [-0.5, 0.5].
	 * </p>
	 *
	 * @param candidate the candidate whose period and epoch define the phase grid
	 */
	private void updatePhaseChart(final LatteBlsCandidate candidate) {
		if (lightcurveData == null || candidate == null) {
			return;
		}

		double period = candidate.getPeriodDays();
		double epoch = candidate.getEpochBtjd();
		double[] btjd = lightcurveData.getTime();
		double[] fluxAll = lightcurveData.getFlux();
		int n = lightcurveData.getDataPointCount();

		// ---- Compute the median of the valid flux values ----
		// Sort a temporary copy to find the median robustly.
		double[] sorted = new double[n];
		// Only fluxes that are not NaN and are positive count. They fill the first nValid slots of
		// sorted, and the rest stays unused. The same sorted prefix is reused later for the y-axis
		// percentiles.
		int nValid = 0;
		for (int i = 0; i < n; i++) {
			if (!Double.isNaN(fluxAll[i]) && fluxAll[i] > 0) {
				sorted[nValid++] = fluxAll[i];
			}
		}
		Arrays.sort(sorted, 0, nValid);
		// For an even count this takes the upper middle element, e.g. nValid = 4 takes index 2.
		// With no valid points 1.0 is used, so the normalisation below never divides by zero.
		double medianFlux = (nValid > 0) ? sorted[nValid / 2] : 1.0;
		if (medianFlux <= 0) {
			medianFlux = 1.0;
		}

		// ---- Build the raw phase-folded data series ----
		XYSeries rawSeries = new XYSeries("Phase-Folded Flux", false, true);

		// Collect binned data for an averaged series
		// 100 bins over the full [-0.5, 0.5) range
		final int BIN_COUNT = 100;
		double binWidth = 1.0 / BIN_COUNT;
		double[] binPhaseSum = new double[BIN_COUNT];
		double[] binFluxSum = new double[BIN_COUNT];
		int[] binCount = new int[BIN_COUNT];

		// Keep the individual points for the averaged series
		List<Double> phaseColl = new ArrayList<>();
		List<Double> fluxColl = new ArrayList<>();

		for (int i = 0; i < n; i++) {
			double t = btjd[i];
			double f = fluxAll[i];
			// Same acceptance rule as the median, so every plotted point is normalised by a median
			// of its own kind.
			if (Double.isNaN(t) || Double.isNaN(f) || f <= 0) {
				continue;
			}

			// Java's % keeps the sign of t - epoch, so points before the epoch give a negative
			// value. It is shifted into [0, 1) and then into (-0.5, 0.5]. Example with period 2: t
			// - epoch = -2.5 gives -0.25 → 0.75 → -0.25, and t - epoch = 3.2 gives 0.6 → -0.4.
			double phase = (t - epoch) % period / period;
			if (phase < 0) phase += 1.0;
			if (phase > 0.5) phase -= 1.0; // centre around 0

			double normalised = f / medianFlux;
			rawSeries.add(phase, normalised);
			phaseColl.add(phase);
			fluxColl.add(normalised);
		}

		// ---- Bin the phase-folded data ----
		XYSeries binnedSeries = new XYSeries("Binned Average", false, true);
		for (int i = 0; i < phaseColl.size(); i++) {
			double ph = phaseColl.get(i);
			// Bin index counts from the left edge, e.g. phase -0.123 → 0.377 / 0.01 → bin 37. A
			// phase of exactly +0.5 gives index 100 and is skipped by the bounds check.
			int bin = (int) Math.floor((ph - (-0.5)) / binWidth);
			if (bin >= 0 && bin < BIN_COUNT) {
				binPhaseSum[bin] += ph;
				binFluxSum[bin] += fluxColl.get(i);
				binCount[bin]++;
			}
		}
		for (int i = 0; i < BIN_COUNT; i++) {
			if (binCount[i] > 0) {
				// Each bin is plotted at the mean phase of its points, not at its centre. Empty
				// bins are left out, so the line joins the neighbouring filled bins.
				binnedSeries.add(binPhaseSum[i] / binCount[i], binFluxSum[i] / binCount[i]);
			}
		}

		// ---- Build the BLS model series (flat-bottomed box) ----
		// The model is drawn as a line series forming the classic transit box:
		//   phase -0.5 .. -halfDurPhase → flux = 1.0 (out-of-transit)
		//   -halfDurPhase .. +halfDurPhase → flux = 1.0 - depth/1e6
		//   +halfDurPhase .. +0.5 → flux = 1.0 (out-of-transit)
		XYSeries modelSeries = new XYSeries("BLS Model Fit", false, true);

		// This is the duration as a fraction of the period, then halved for the box edges.
		// Example: 3 h at P = 2 d gives 0.125 d / 2 = 0.0625, so the box spans phase ±0.03125.
		double halfDurDays = (candidate.getDurationHours() / 24.0) / period;
		double halfDurPhase = halfDurDays / 2.0;
		double depthRatio = candidate.getDepthPpm() / 1_000_000.0;

		// Outer wings (out-of-transit)
		modelSeries.add(-0.5, 1.0);
		// The series is unsorted and allows duplicate x values. Two points at the same phase draw
		// each vertical box edge, so the insertion order here is what shapes the box.
		modelSeries.add(-halfDurPhase, 1.0);

		// Transit floor
		modelSeries.add(-halfDurPhase, 1.0 - depthRatio);
		modelSeries.add(+halfDurPhase, 1.0 - depthRatio);

		// Back to out-of-transit
		modelSeries.add(+halfDurPhase, 1.0);
		modelSeries.add(+0.5, 1.0);

		// ---- Assemble the dataset ----
		XYSeriesCollection dataset = new XYSeriesCollection();
		// The order of addSeries fixes the renderer indices 0, 1 and 2 styled below.
		dataset.addSeries(rawSeries);     // scatter (shown with opacity)
		dataset.addSeries(binnedSeries);  // averaged bins
		dataset.addSeries(modelSeries);   // model box

		// ---- Create the chart ----
		JFreeChart chart = ChartFactory.createXYLineChart(
				String.format(Locale.US, "%s (P = %.4f d, T0 = %.4f)",
						getI18n().getString("platte_gui58"), period, epoch),
				"Phase",
				"Normalized Flux",
				dataset,
				PlotOrientation.VERTICAL,
				false,   // no legend
				false,
				false);

		// ---- Style the chart ----
		XYPlot plot = (XYPlot) chart.getXYPlot();
		plot.setBackgroundPaint(new Color(250, 250, 252));
		plot.setDomainGridlinePaint(new Color(220, 220, 220));
		plot.setRangeGridlinePaint(new Color(220, 220, 220));

		// Domain axis: phase from -0.5 to +0.5
		NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
		xAxis.setRange(-0.5, 0.5);

		// Draw the transit-duration indicator as a subtle background band
		IntervalMarker durationBand = new IntervalMarker(-halfDurPhase, halfDurPhase);
		durationBand.setPaint(new Color(230, 240, 255, 130));
		durationBand.setOutlinePaint(new Color(160, 190, 230));
		durationBand.setOutlineStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10.0f, new float[]{4, 4}, 0.0f));
		durationBand.setLabel(String.format(Locale.US, "Transit Duration (%.2f h)",
				candidate.getDurationHours()));
		durationBand.setLabelFont(new Font("SansSerif", Font.PLAIN, 10));
		durationBand.setLabelAnchor(RectangleAnchor.TOP);
		durationBand.setLabelTextAnchor(TextAnchor.TOP_CENTER);
		durationBand.setLabelPaint(new Color(100, 130, 180));
		plot.addDomainMarker(durationBand, Layer.BACKGROUND);

		// Draw the reference line at phase 0 (transit centre)
		ValueMarker centreLine = new ValueMarker(0.0);
		centreLine.setPaint(new Color(200, 50, 50, 150));
		centreLine.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10.0f, new float[]{3, 3}, 0.0f));
		plot.addDomainMarker(centreLine, Layer.BACKGROUND);

		// Draw normalised flux = 1.0 reference line
		ValueMarker fluxOne = new ValueMarker(1.0);
		fluxOne.setPaint(new Color(160, 160, 160, 150));
		fluxOne.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10.0f, new float[]{2, 2}, 0.0f));
		plot.addRangeMarker(fluxOne, Layer.BACKGROUND);

		// Y-axis: cover the 0.5 %–99.5 % flux percentiles and the model depth, plus 8 % padding
		if (nValid >= 10) {
			// Indices stay below nValid, e.g. nValid = 1000 reads sorted[5] and sorted[995]. The
			// limits also reach 1.5 × depth below 1 and 0.5 × depth above, so the box floor stays
			// visible. With fewer than 10 points the axis keeps its automatic range.
			double p005 = sorted[(int) (nValid * 0.005)] / medianFlux;
			double p995 = sorted[(int) (nValid * 0.995)] / medianFlux;
			double yMin = Math.min(1.0 - depthRatio * 1.5, p005);
			double yMax = Math.max(1.0 + depthRatio * 0.5, p995);
			double span = yMax - yMin;
			// A flat span still gets 0.005 of padding, so the range is never empty.
			double padding = span > 0 ? span * 0.08 : 0.005;
			plot.getRangeAxis().setRange(new Range(yMin - padding, yMax + padding));
		}

		// ---- Renderers ----
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

		// Scatter: small dots, no lines
		renderer.setSeriesLinesVisible(0, false);
		renderer.setSeriesShapesVisible(0, true);
		renderer.setSeriesShape(0, POINT_SHAPE);
		renderer.setSeriesPaint(0, POINT_COLOR);

		// Binned average: thick line with circle markers
		renderer.setSeriesLinesVisible(1, true);
		renderer.setSeriesShapesVisible(1, true);
		renderer.setSeriesShape(1, new Ellipse2D.Double(-2, -2, 4, 4));
		renderer.setSeriesPaint(1, new Color(20, 25, 35));
		renderer.setSeriesStroke(1, new BasicStroke(2.2f));

		// Model box: crimson line, no shapes
		renderer.setSeriesLinesVisible(2, true);
		renderer.setSeriesShapesVisible(2, false);
		renderer.setSeriesPaint(2, BOX_COLOR);
		renderer.setSeriesStroke(2, new BasicStroke(2.0f));

		plot.setRenderer(renderer);

		// ---- Replace the chart panel ----
		chartContainer.removeAll();
		chartPanel = new ChartPanel(chart);
		chartPanel.setMouseWheelEnabled(true);
		chartContainer.add(chartPanel, BorderLayout.CENTER);
		chartContainer.revalidate();
		chartContainer.repaint();
	}
}
