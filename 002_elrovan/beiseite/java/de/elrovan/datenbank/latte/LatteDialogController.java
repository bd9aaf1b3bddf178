/*
 * Drives the light-curve dialog: it wires every button, list, key and chart-mouse event of the
 * dialog to handler methods that load data, change the displayed curve and manage a list of marked
 * transits. A TIC ID typed by the user leads to a sector lookup and then a load, which sets
 * currentData; spike filtering, pulsation cleaning and binning then replace or redraw that curve.
 * Transits come from two chart clicks, manual input or a BLS candidate, are kept sorted by time,
 * and feed the PDF, pyaneti export and vetting actions. Slow work runs off the Swing event thread
 * and posts its UI updates back with SwingUtilities.invokeLater.
 */
package de.elrovan.datenbank.latte;

import de.elrovan.datenbank.latte.bls.LatteBlsCandidate;
import de.elrovan.datenbank.latte.bls.LatteBlsDialog;
import de.elrovan.datenbank.latte.bls.LatteBlsResult;
import de.elrovan.datenbank.latte.bls.LatteBlsService;
import de.elrovan.datenbank.latte.dto.LatteLightcurveData;
import de.elrovan.datenbank.latte.dto.LatteTransitEvent;
import de.elrovan.datenbank.latte.pulsation.LattePulsationResult;
import de.elrovan.datenbank.latte.pulsation.LattePulsationService;
import de.elrovan.datenbank.latte.vetting.LatteVettingDialog;
import de.elrovan.datenbank.latte.vetting.LatteVettingResult;
import de.elrovan.datenbank.latte.vetting.LatteVettingService;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.statusfenster.AsyncLoadingScreenCallbackExecutor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.JTextComponent;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.data.Range;

/**
 * Controller für den LatteDialog.
 */
public class LatteDialogController {

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	/**
	 * The dialog whose controls are read and updated; every handler reaches the UI through it.
	 */
	private final LatteDialog dialog;
	private final LatteLightcurveService lightcurveService;
	private final LattePdfReportService pdfReportService;
	private final LattePyanetiExportService pyanetiExportService;
	private final LattePulsationService pulsationService;
	/**
	 * A single-thread executor, so sector lookups, pyaneti exports and BLS searches run one at a
	 * time in submission order; it is shut down by disposeDialog.
	 */
	private final ExecutorService executorService;

	/**
	 * Marked transits, kept sorted by transit time after each addition, so an index into the
	 * transit list widget is also an index into this list.
	 */
	private final List<LatteTransitEvent> transitEvents = new ArrayList<>();
	/**
	 * Start time of an interval whose first click is set and whose second click is still missing;
	 * null when no interval is half-marked.
	 */
	private Double pendingTransitStart = null;
	/**
	 * The dashed orange marker drawn at pendingTransitStart, kept so it can be removed from the
	 * plot again.
	 */
	private ValueMarker pendingMarker = null;

	/** Primäre, originale "Rohdaten" passend zur geladenen TIC. */
	private LatteLightcurveData rawData;

	/** Die aktuell angezeigte Lichtkurve. */
	private LatteLightcurveData currentData;

	/** Lichtkurve vor der Pulsationsbereinigung, zum Zurückschalten. */
	private LatteLightcurveData unwhitenedData;

	/**
	 * True while currentData holds the pre-whitened curve and unwhitenedData holds the curve to
	 * return to.
	 */
	private boolean pulsationCleaned = false;

	/**
	 * TIC ID and sector of the last successful load, used for the chart title and the PDF report
	 * rather than the current contents of the input fields.
	 */
	private long currentTicId;
	private int currentSector;

	/**
	 * Each shorter constructor fills the missing services with new default instances and
	 * delegates, ending in the five-argument constructor.
	 */
	public LatteDialogController() {
		this(new LatteDialog(), new LatteLightcurveService(), new LattePdfReportService(),
				new LattePyanetiExportService());
	}

	public LatteDialogController(LatteDialog dialog, LatteLightcurveService lightcurveService) {
		this(dialog, lightcurveService, new LattePdfReportService(), new LattePyanetiExportService());
	}

	public LatteDialogController(LatteDialog dialog, LatteLightcurveService lightcurveService,
			LattePdfReportService pdfReportService) {
		this(dialog, lightcurveService, pdfReportService, new LattePyanetiExportService());
	}

	public LatteDialogController(LatteDialog dialog, LatteLightcurveService lightcurveService,
			LattePdfReportService pdfReportService, LattePyanetiExportService pyanetiExportService) {
		this(dialog, lightcurveService, pdfReportService, pyanetiExportService, new LattePulsationService());
	}

	public LatteDialogController(LatteDialog dialog, LatteLightcurveService lightcurveService,
			LattePdfReportService pdfReportService, LattePyanetiExportService pyanetiExportService,
			LattePulsationService pulsationService) {
		this.dialog = dialog;
		this.lightcurveService = lightcurveService;
		this.pdfReportService = pdfReportService;
		this.pyanetiExportService = pyanetiExportService;
		// Only the pulsation service is replaced by a default when null; the other services are
		// stored as given.
		this.pulsationService = (pulsationService != null) ? pulsationService : new LattePulsationService();
		this.executorService = Executors.newSingleThreadExecutor();

		// Listeners are attached last, after all fields are set, because the handlers read those
		// fields.
		initListeners();
	}

	private void initListeners() {
		// Pressing Enter in the TIC field starts the same sector lookup as the button, with no
		// follow-up action.
		dialog.getButtonFindSectors().addActionListener(e -> handleFindSectors(null));
		dialog.getTextFieldTicId().addActionListener(e -> handleFindSectors(null));
		dialog.getButtonLoad().addActionListener(e -> handleLoadLightcurve());
		dialog.getButtonZoomIn().addActionListener(e -> handleZoomIn());
		dialog.getButtonZoomOut().addActionListener(e -> handleZoomOut());
		dialog.getButtonResetZoom().addActionListener(e -> handleResetZoom());
		dialog.getButtonFilterSpikes().addActionListener(e -> handleFilterSpikes());
		dialog.getButtonCleanPulsation().addActionListener(e -> handleCleanPulsation());
		dialog.getToggleBinning().addActionListener(e -> handleToggleBinning());
		dialog.getComboBoxBinFactor().addActionListener(e -> handleBinFactorChanged());
		dialog.getToggleMarkTransit().addActionListener(e -> handleToggleMarkTransit());

		setupKeyboardNavigation();

		dialog.getButtonAddTransitManual().addActionListener(e -> handleAddTransitManual());
		dialog.getButtonRemoveTransit().addActionListener(e -> handleRemoveTransit());
		dialog.getButtonClearTransits().addActionListener(e -> handleClearTransits());
		dialog.getButtonJumpTransit().addActionListener(e -> handleJumpTransit());
		dialog.getButtonGeneratePdf().addActionListener(e -> handleGeneratePdfReport());
		dialog.getButtonPyanetiExport().addActionListener(e -> handleExportPyaneti());
		dialog.getButtonBls().addActionListener(e -> handleBlsSearch());
		dialog.getButtonVetting().addActionListener(e -> handleShowVettingDiagnostics());
		dialog.getMenuItemHelp().addActionListener(e -> handleShowHelp());
		dialog.getListTransits().addListSelectionListener(e -> handleTransitListSelection());

		// Only clicks are handled; mouse movement is ignored.
		dialog.getChartPanel().addChartMouseListener(new ChartMouseListener() {
			@Override
			public void chartMouseClicked(ChartMouseEvent chartMouseEvent) {
				handleChartClicked(chartMouseEvent);
			}

			@Override
			public void chartMouseMoved(ChartMouseEvent chartMouseEvent) {
			}
		});
	}

	/**
	 * Shows the dialog on the Swing event thread rather than the caller's thread.
	 */
	public void showDialog() {
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
	}

	/**
	 * shutdownNow interrupts a running background task and drops queued ones; handlers that check
	 * isShutdown afterwards skip new work.
	 */
	public void disposeDialog() {
		executorService.shutdownNow();
		dialog.dispose();
	}

	public LatteDialog getDialog() {
		return dialog;
	}

	/**
	 * Builds a new list of just the transit times, in sorted order, and returns it read-only.
	 */
	public List<Double> getTransitTimes() {
		List<Double> times = new ArrayList<>();
		for (LatteTransitEvent e : transitEvents)
			times.add(e.getTransitTime());
		return Collections.unmodifiableList(times);
	}

	/**
	 * A read-only view over the live list, so later additions and removals show through it.
	 */
	public List<LatteTransitEvent> getTransitEvents() {
		return Collections.unmodifiableList(transitEvents);
	}

	public LatteLightcurveData getCurrentData() {
		return currentData;
	}

	// ----- Event Handler -----

	void handleFindSectors(Runnable onSectorsFound) {
		// Rejects non-numeric, zero and negative IDs with a warning before any UI state changes.
		String text = dialog.getTextFieldTicId().getText().trim();
		long ticId;
		try {
			ticId = Long.parseLong(text);
			if (ticId <= 0)
				throw new NumberFormatException("TIC ID must be positive");
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(dialog, dialog.getI18n().getString("db_gui221"),
					dialog.getI18n().getString("db_f121_titel"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Both the Find and the Load buttons are disabled while the lookup runs; on success or
		// failure only the Find button is re-enabled here.
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dialog.getButtonFindSectors().setEnabled(false);
		dialog.getButtonLoad().setEnabled(false);
		String msg = MessageFormat.format(dialog.getI18n().getString("db_gui226"), String.valueOf(ticId));
		dialog.setStatusText(msg);

		if (executorService.isShutdown())
			return;
		// The lookup runs on the worker thread; results and errors are handed back to the event
		// thread before touching Swing components.
		executorService.submit(() -> {
			try {
				List<Integer> sectors = lightcurveService.getAvailableSectors(ticId);
				SwingUtilities.invokeLater(() -> {
					dialog.setSectors(sectors);
					dialog.getButtonFindSectors().setEnabled(true);
					dialog.setCursor(Cursor.getDefaultCursor());
					if (sectors.isEmpty()) {
						String noSectorsTxt = MessageFormat.format(dialog.getI18n().getString("db_gui227"),
								String.valueOf(ticId));
						dialog.setStatusText(noSectorsTxt);
					} else {
						String readyMsg = MessageFormat.format(dialog.getI18n().getString("db_gui228"),
								String.valueOf(sectors.size()));
						dialog.setStatusText(readyMsg);
						// The follow-up action runs only when at least one sector was found and
						// the controller has not been disposed in the meantime.
						if (onSectorsFound != null && !executorService.isShutdown())
							onSectorsFound.run();
					}
				});
			} catch (Exception e) {
				logger.error("Fehler beim Ermitteln der TESS-Sektoren", e);
				SwingUtilities.invokeLater(() -> {
					dialog.getButtonFindSectors().setEnabled(true);
					dialog.setCursor(Cursor.getDefaultCursor());
					String errMsg = MessageFormat.format(dialog.getI18n().getString("db_gui225"), e.getMessage());
					dialog.setStatusText(errMsg);
					JOptionPane.showMessageDialog(dialog, e.getMessage(), dialog.getI18n().getString("fehler_titel"),
							JOptionPane.ERROR_MESSAGE);
				});
			}
		});
	}

	void handleLoadLightcurve() {
		String text = dialog.getTextFieldTicId().getText().trim();
		long ticId;
		try {
			ticId = Long.parseLong(text);
			if (ticId <= 0)
				throw new NumberFormatException("TIC ID must be positive");
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(dialog, dialog.getI18n().getString("db_gui221"),
					dialog.getI18n().getString("db_f121_titel"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// The sector comes from the combo box filled by the sector lookup; with no selection the
		// load stops with a warning.
		Integer selectedSector = (Integer) dialog.getComboBoxSector().getSelectedItem();
		if (selectedSector == null) {
			JOptionPane.showMessageDialog(dialog, dialog.getI18n().getString("db_gui222"),
					dialog.getI18n().getString("db_f121_titel"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		int sector = selectedSector.intValue();

		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dialog.getButtonLoad().setEnabled(false);
		String msg = MessageFormat.format(dialog.getI18n().getString("db_gui223"), String.valueOf(ticId),
				String.valueOf(sector));
		dialog.setStatusText(msg);

		if (executorService.isShutdown())
			return;
		// This load runs through the loading-screen executor rather than executorService; the
		// isShutdown check above still keeps a disposed controller from starting it.
		AsyncLoadingScreenCallbackExecutor asyncExecutor = new AsyncLoadingScreenCallbackExecutor(15000);
		asyncExecutor.execute(dialog, () -> {
			try {
				asyncExecutor.setProgress(0);
				// Progress reports from the service are forwarded to the loading screen.
				LatteLightcurveData data = lightcurveService.loadLightcurve(ticId, sector,
						(progress) -> asyncExecutor.setProgress(progress));
				SwingUtilities.invokeLater(() -> {
					// Beide Speicherpuffer sicher initialisiert
					this.rawData = data;
					this.currentData = data;
					this.unwhitenedData = null;
					this.pulsationCleaned = false;
					dialog.getButtonCleanPulsation().setEnabled(true);
					dialog.getButtonCleanPulsation().setText(dialog.getI18n().getString("db_gui333"));
					dialog.getButtonCleanPulsation().setToolTipText(dialog.getI18n().getString("db_gui334"));

					this.currentTicId = ticId;
					this.currentSector = sector;
					// Transits and a half-marked interval belong to the previous curve and are
					// discarded.
					transitEvents.clear();
					clearPendingMarker();

					// keepView is false so the new chart fits the new data instead of reusing the
					// old axis ranges.
					updateChartDisplay(false);

					String title = MessageFormat.format(dialog.getI18n().getString("db_gui214"),
							String.valueOf(ticId), String.valueOf(sector));
					String loadedMsg = MessageFormat.format(dialog.getI18n().getString("db_gui224"),
							String.valueOf(data.getDataPointCount()));
					dialog.setStatusText(title + " - " + loadedMsg + " " + dialog.getI18n().getString("db_gui220"));

					dialog.getButtonFilterSpikes().setEnabled(true);
					dialog.getToggleBinning().setEnabled(true);
					dialog.getButtonBls().setEnabled(true);
					dialog.getToggleMarkTransit().setEnabled(true);
					dialog.getButtonAddTransitManual().setEnabled(true);
					// The bin factor box is enabled only if binning is already switched on.
					dialog.getComboBoxBinFactor().setEnabled(dialog.getToggleBinning().isSelected());

					dialog.getButtonLoad().setEnabled(true);
					dialog.setCursor(Cursor.getDefaultCursor());
				});
			} catch (Exception e) {
				logger.error("Fehler beim Laden der Lichtkurve", e);
				SwingUtilities.invokeLater(() -> {
					dialog.getButtonFilterSpikes().setEnabled(true);
					dialog.getButtonLoad().setEnabled(true);
					dialog.setCursor(Cursor.getDefaultCursor());
					String errMsg = MessageFormat.format(dialog.getI18n().getString("db_gui225"), e.getMessage());
					dialog.setStatusText(errMsg);
					JOptionPane.showMessageDialog(dialog, e.getMessage(), dialog.getI18n().getString("fehler_titel"),
							JOptionPane.ERROR_MESSAGE);
				});
			}
		});
	}

	void handleZoomIn() {
		// resizeRange scales the axis length around its centre: 0.8 shrinks a 10-day view to 8
		// days, and 1.25 in handleZoomOut turns 8 back into 10, so the two buttons undo each
		// other.
		zoomAxes(0.8);
	}

	void handleZoomOut() {
		zoomAxes(1.25);
	}

	/**
	 * Zooms both axes by the same factor; does nothing when no chart is shown.
	 */
	private void zoomAxes(double factor) {
		ChartPanel panel = dialog.getChartPanel();
		if (panel == null || panel.getChart() == null)
			return;
		org.jfree.chart.plot.XYPlot plot = panel.getChart().getXYPlot();
		org.jfree.chart.axis.ValueAxis domainAxis = plot.getDomainAxis();
		if (domainAxis != null)
			domainAxis.resizeRange(factor);
		org.jfree.chart.axis.ValueAxis rangeAxis = plot.getRangeAxis();
		if (rangeAxis != null)
			rangeAxis.resizeRange(factor);
	}

	void handleResetZoom() {
		ChartPanel panel = dialog.getChartPanel();
		if (panel == null || currentData == null || currentData.getDataPointCount() <= 0)
			return;
		org.jfree.chart.JFreeChart chart = panel.getChart();
		if (chart == null)
			return;
		org.jfree.chart.plot.XYPlot plot = chart.getXYPlot();
		// Fits both axes to the data with a margin: times 1000 to 1027 give a range of 27 and 2 %
		// padding of 0.54, so the axis runs from 999.46 to 1027.54; flux uses 5 %.
		double xRange = currentData.getMaxTime() - currentData.getMinTime();
		// A zero range (a single point or constant values) gets fixed padding so the axis range is
		// never empty.
		double xPadding = (xRange > 0) ? xRange * 0.02 : 1.0;
		plot.getDomainAxis().setRange(
				new org.jfree.data.Range(currentData.getMinTime() - xPadding, currentData.getMaxTime() + xPadding));
		double yRange = currentData.getMaxFlux() - currentData.getMinFlux();
		double yPadding = (yRange > 0) ? yRange * 0.05 : 0.05;
		plot.getRangeAxis().setRange(
				new org.jfree.data.Range(currentData.getMinFlux() - yPadding, currentData.getMaxFlux() + yPadding));
	}

	void handleToggleBinning() {
		boolean isSelected = dialog.getToggleBinning().isSelected();
		dialog.getComboBoxBinFactor().setEnabled(isSelected);
		// Binning changes only the drawing, so the current zoom is kept.
		updateChartDisplay(true);
	}

	void handleBinFactorChanged() {
		// Changing the factor redraws only while binning is on; otherwise the value just waits for
		// the next toggle.
		if (dialog.getToggleBinning().isSelected()) {
			updateChartDisplay(true);
		}
	}

	void handleFilterSpikes() {
		if (currentData == null || currentData.getDataPointCount() == 0)
			return;

		// The filter returns a new curve; removed is the difference in point counts and picks
		// which status text is shown.
		LatteLightcurveData filteredData = currentData.filterUpwardSpikes();
		int removed = currentData.getDataPointCount() - filteredData.getDataPointCount();

		currentData = filteredData;
		updateChartDisplay(true);

		String result = (removed > 0) ? MessageFormat.format(dialog.getI18n().getString("db_gui257"),
				removed, currentData.getDataPointCount()) : dialog.getI18n().getString("db_gui258");
		dialog.setStatusText(result);
	}

	/**
	 * Schaltet zwischen der pulsationsbereinigten und der ursprünglichen Lichtkurve um.
	 */
	void handleCleanPulsation() {
		if (currentData == null || currentData.getDataPointCount() == 0)
			return;

		// Second press: go back to the curve saved before cleaning. Any spike filtering done on
		// the cleaned curve is dropped with it.
		if (pulsationCleaned) {
			// Toggeln zurück auf Rohversion
			if (unwhitenedData != null)
				this.currentData = unwhitenedData;
			unwhitenedData = null;
			pulsationCleaned = false;
			dialog.getButtonCleanPulsation().setText(dialog.getI18n().getString("db_gui333"));
			dialog.getButtonCleanPulsation().setToolTipText(dialog.getI18n().getString("db_gui334"));

			updateChartDisplay(true);
			dialog.setStatusText(dialog.getI18n().getString("db_gui339"));
			return;
		}

		// Pulsationen analysieren und entfernen
		LattePulsationResult pulsRes = pulsationService.analyze(currentData, currentData.getDoubleStarTestResult(),
				transitEvents);
		// The curve is switched only when pulsation is detected and a pre-whitened curve exists;
		// otherwise the state stays as it was and only a status text appears.
		if (pulsRes.isPulsationDetected() && pulsRes.getPreWhitenedData() != null) {
			// The current curve is saved before the switch so the next press can restore it.
			this.unwhitenedData = currentData;
			this.currentData = pulsRes.getPreWhitenedData();
			// The analysis result is attached to the cleaned curve, so it travels with the data
			// into later steps.
			this.currentData.setPulsationResult(pulsRes);
			this.pulsationCleaned = true;

			dialog.getButtonCleanPulsation().setText(dialog.getI18n().getString("db_gui337"));
			dialog.getButtonCleanPulsation().setToolTipText(dialog.getI18n().getString("db_gui338"));

			updateChartDisplay(true);
			// The dominant period is formatted with a dot as decimal separator, e.g. "3.25 h",
			// whatever the default locale.
			String metrics = String.format(Locale.US, "%.2f h", pulsRes.getDominantPeriodHours());
			String msg = MessageFormat.format(dialog.getI18n().getString("db_gui335"), metrics,
					pulsRes.getModes().size());
			dialog.setStatusText(msg);
		} else {
			dialog.setStatusText(dialog.getI18n().getString("db_gui336"));
		}
	}

	/**
	 * Rebuilds the whole chart from currentData; with keepView the old axis ranges are read before
	 * the chart is replaced and applied to the new one.
	 */
	private void updateChartDisplay(boolean keepView) {
		if (currentData == null)
			return;

		Range currentXRange = null;
		Range currentYRange = null;
		ChartPanel panel = dialog.getChartPanel();

		if (keepView && panel != null && panel.getChart() != null) {
			org.jfree.chart.plot.XYPlot plot = panel.getChart().getXYPlot();
			if (plot != null) {
				currentXRange = plot.getDomainAxis().getRange();
				currentYRange = plot.getRangeAxis().getRange();
			}
		}

		String title = MessageFormat.format(dialog.getI18n().getString("db_gui214"), String.valueOf(currentTicId),
				String.valueOf(currentSector));
		boolean doBin = dialog.getToggleBinning() != null && dialog.getToggleBinning().isSelected();
		int binFactor = getSelectedBinFactor();

		JFreeChart chart = LatteChartFactory.createChart(currentData, title, dialog.getI18n().getString("db_gui215"),
				dialog.getI18n().getString("db_gui216"), doBin, binFactor);

		// Both ranges are needed to restore the view; if there was no chart before, the new chart
		// keeps its own ranges.
		if (currentXRange != null && currentYRange != null) {
			chart.getXYPlot().getDomainAxis().setRange(currentXRange);
			chart.getXYPlot().getRangeAxis().setRange(currentYRange);
		}

		dialog.setChart(chart);

		// Transit markers and the list are rebuilt after setChart so they are drawn on the new
		// plot.
		refreshTransits();

		// A new chart has no pending marker, so a half-marked interval gets its marker drawn again
		// with the same colour and dash pattern.
		if (pendingTransitStart != null) {
			pendingMarker = new ValueMarker(pendingTransitStart);
			pendingMarker.setPaint(new Color(255, 140, 0));
			pendingMarker.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f,
					new float[] { 4.0f, 4.0f }, 0.0f));
			chart.getXYPlot().addDomainMarker(pendingMarker);
		}
	}

	/**
	 * Reads the bin factor from the combo text by dropping every non-digit: "10x" gives 10; a
	 * missing box, no selection or no digits at all give 5.
	 */
	private int getSelectedBinFactor() {
		if (dialog.getComboBoxBinFactor() == null)
			return 5;
		Object selectedItem = dialog.getComboBoxBinFactor().getSelectedItem();
		if (selectedItem == null)
			return 5;
		String str = selectedItem.toString().replaceAll("[^0-9]", "");
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 5;
		}
	}

	/**
	 * Arrow keys pan the chart while this dialog is showing and active; the dispatcher is
	 * registered with the global focus manager, so it sees key events of every window.
	 */
	private void setupKeyboardNavigation() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
			@Override
			public boolean dispatchKeyEvent(KeyEvent e) {
				if (dialog.isShowing() && dialog.isActive()) {
					java.awt.Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager()
							.getFocusOwner();
					// Returning false when a text field has focus lets arrow keys move the caret
					// there as usual.
					if (focusOwner instanceof JTextComponent) {
						return false;
					}
					if (e.getID() == KeyEvent.KEY_PRESSED) {
						switch (e.getKeyCode()) {
						// Returning true consumes the key, so no other component reacts to it;
						// every other key passes on.
						case KeyEvent.VK_LEFT -> {
							panChart(-0.15, 0);
							return true;
						}
						case KeyEvent.VK_RIGHT -> {
							panChart(0.15, 0);
							return true;
						}
						case KeyEvent.VK_UP -> {
							panChart(0, 0.15);
							return true;
						}
						case KeyEvent.VK_DOWN -> {
							panChart(0, -0.15);
							return true;
						}
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Shifts each axis by a fraction of its visible length: with 10 days visible, the left arrow
	 * (-0.15) moves the view 1.5 days earlier; a zero fraction leaves that axis unchanged.
	 */
	private void panChart(double fractionX, double fractionY) {
		ChartPanel panel = dialog.getChartPanel();
		if (panel == null || panel.getChart() == null)
			return;
		org.jfree.chart.plot.XYPlot plot = panel.getChart().getXYPlot();
		if (plot == null)
			return;

		if (fractionX != 0) {
			org.jfree.chart.axis.ValueAxis axis = plot.getDomainAxis();
			org.jfree.data.Range range = axis.getRange();
			double shift = range.getLength() * fractionX;
			axis.setRange(new org.jfree.data.Range(range.getLowerBound() + shift, range.getUpperBound() + shift));
		}
		if (fractionY != 0) {
			org.jfree.chart.axis.ValueAxis axis = plot.getRangeAxis();
			org.jfree.data.Range range = axis.getRange();
			double shift = range.getLength() * fractionY;
			axis.setRange(new org.jfree.data.Range(range.getLowerBound() + shift, range.getUpperBound() + shift));
		}
	}

	/**
	 * While marking is on, mouse zoom is switched off so clicks and drags on the chart mark
	 * intervals instead of zooming; a half-marked interval is dropped whenever the toggle changes.
	 */
	void handleToggleMarkTransit() {
		boolean active = dialog.getToggleMarkTransit().isSelected();
		clearPendingMarker();

		ChartPanel panel = dialog.getChartPanel();
		if (panel != null) {
			panel.setMouseZoomable(!active, !active);
			panel.setCursor(active ? Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR) : Cursor.getDefaultCursor());
		}
		if (active) {
			dialog.setStatusText(dialog.getI18n().getString("db_gui233"));
		} else {
			dialog.setStatusText("");
		}
	}

	/**
	 * Forgets the first click and removes its marker from the chart that is currently shown.
	 */
	private void clearPendingMarker() {
		pendingTransitStart = null;
		if (pendingMarker != null) {
			ChartPanel panel = dialog.getChartPanel();
			if (panel != null && panel.getChart() != null) {
				panel.getChart().getXYPlot().removeDomainMarker(pendingMarker);
			}
			pendingMarker = null;
		}
	}

	/**
	 * Marking works with the toggle on or with Shift held during a click, and only with the left
	 * mouse button.
	 */
	private void handleChartClicked(org.jfree.chart.ChartMouseEvent chartEvent) {
		if (currentData == null || currentData.getDataPointCount() == 0)
			return;
		java.awt.event.MouseEvent me = chartEvent.getTrigger();

		boolean isTransitMarkingActive = dialog.getToggleMarkTransit().isSelected() || me.isShiftDown();
		if (me.getButton() != java.awt.event.MouseEvent.BUTTON1 || !isTransitMarkingActive)
			return;

		ChartPanel panel = dialog.getChartPanel();
		// The click is converted from screen to Java2D coordinates and then to a time value on the
		// domain axis; clicks outside the data area are ignored.
		Point2D p = panel.translateScreenToJava2D(me.getPoint());
		org.jfree.chart.plot.XYPlot plot = panel.getChart().getXYPlot();
		Rectangle2D plotArea = panel.getScreenDataArea();

		if (plotArea != null && plotArea.contains(p)) {
			double xPlot = plot.getDomainAxis().java2DToValue(p.getX(), plotArea, plot.getDomainAxisEdge());
			handleTransitIntervalClick(xPlot);
		}
	}

	/**
	 * Two clicks make one interval: the first stores the start and draws a marker, the second
	 * closes the interval.
	 */
	private void handleTransitIntervalClick(double clickXPlot) {
		if (pendingTransitStart == null) {
			pendingTransitStart = clickXPlot;

			ChartPanel panel = dialog.getChartPanel();
			if (panel != null && panel.getChart() != null) {
				pendingMarker = new ValueMarker(clickXPlot);
				pendingMarker.setPaint(new Color(255, 140, 0));
				pendingMarker.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f,
						new float[] { 4.0f, 4.0f }, 0.0f));
				panel.getChart().getXYPlot().addDomainMarker(pendingMarker);
			}
			String msg = MessageFormat.format(dialog.getI18n().getString("db_gui251"),
					String.format(Locale.US, "%.4f", clickXPlot));
			dialog.setStatusText(msg);
		} else {
			// min and max order the endpoints, so marking from right to left gives the same
			// interval.
			double start = Math.min(pendingTransitStart, clickXPlot);
			double end = Math.max(pendingTransitStart, clickXPlot);
			// The pending state is cleared before the interval is added, so the next click starts
			// a new interval.
			clearPendingMarker();
			addTransitInterval(start, end);
		}
	}

	public void addTransit(double transitTimePlot) {
		// A single time becomes an interval of 0.05 on each side, 0.1 wide in the time axis units.
		addTransitInterval(transitTimePlot - 0.05, transitTimePlot + 0.05);
	}

	/**
	 * Does nothing without data; the interval is measured against currentData, so it reflects the
	 * curve shown at that moment, filtered or cleaned.
	 */
	public void addTransitInterval(double tStart, double tEnd) {
		if (currentData == null || currentData.getDataPointCount() == 0)
			return;

		LatteTransitEvent ev = LatteTransitAnalysisService.analyzeTransit(tStart, tEnd, currentData);
		transitEvents.add(ev);
		// Sorting after each addition keeps list indices equal to list positions, which remove and
		// jump rely on.
		transitEvents.sort((e1, e2) -> Double.compare(e1.getTransitTime(), e2.getTransitTime()));

		refreshTransits();
		String msgTmpl = MessageFormat.format(dialog.getI18n().getString("db_gui245"),
				String.format(Locale.US, "%.4f", ev.getTransitTime()));
		String currMsg = MessageFormat.format(dialog.getI18n().getString("db_gui250"),
				String.valueOf(transitEvents.size()));
		dialog.setStatusText(msgTmpl + " " + currMsg);
	}

	/**
	 * Rebuilds the list widget from scratch in list order, e.g. "T1: 1354.2100 d (2.4h, 850 ppm)",
	 * then redraws the chart markers and the button states.
	 */
	private void refreshTransits() {
		DefaultListModel<String> model = dialog.getListModelTransits();
		model.clear();
		for (int i = 0; i < transitEvents.size(); i++) {
			LatteTransitEvent ev = transitEvents.get(i);
			String line = String.format(Locale.US, "T%d: %.4f d (%.1fh, %.0f ppm)", i + 1, ev.getTransitTime(),
					ev.getDurationHours(), ev.getDepthPpm());
			model.addElement(line);
		}

		ChartPanel panel = dialog.getChartPanel();
		if (panel != null && panel.getChart() != null) {
			LatteChartFactory.updateTransitEventMarkers(panel.getChart().getXYPlot(), transitEvents, currentData);
		}

		boolean hasTransits = !transitEvents.isEmpty();
		dialog.getButtonClearTransits().setEnabled(hasTransits);
		// Export, report and vetting need both a curve and at least one transit.
		dialog.getButtonGeneratePdf().setEnabled(currentData != null && hasTransits);
		dialog.getButtonPyanetiExport().setEnabled(currentData != null && hasTransits);
		dialog.getButtonVetting().setEnabled(currentData != null && hasTransits);

		// Rebuilding the model can change the selection, so the selection-dependent buttons are
		// updated here too.
		handleTransitListSelection();
	}

	/**
	 * Remove and Jump are enabled only for a selected index that is within the transit list.
	 */
	private void handleTransitListSelection() {
		int idx = dialog.getListTransits().getSelectedIndex();
		boolean valid = idx >= 0 && idx < transitEvents.size();
		dialog.getButtonRemoveTransit().setEnabled(valid);
		dialog.getButtonJumpTransit().setEnabled(valid);

		// Focus is handed back to the chart after the current event finishes; requestFocus is the
		// fallback when the in-window request is refused.
		SwingUtilities.invokeLater(() -> {
			if (!dialog.getChartPanel().requestFocusInWindow()) {
				dialog.getChartPanel().requestFocus();
			}
		});
	}

	void handleRemoveTransit() {
		int idx = dialog.getListTransits().getSelectedIndex();
		if (idx >= 0 && idx < transitEvents.size()) {
			// The list index is also an index into transitEvents, because refreshTransits builds
			// the list in the same order.
			transitEvents.remove(idx);
			refreshTransits();
		}
	}

	void handleClearTransits() {
		// Clearing also drops a half-marked interval and its marker.
		clearPendingMarker();
		transitEvents.clear();
		refreshTransits();
	}

	void handleJumpTransit() {
		int idx = dialog.getListTransits().getSelectedIndex();
		if (idx >= 0 && idx < transitEvents.size()) {
			double tim = transitEvents.get(idx).getTransitTime();
			ChartPanel panel = dialog.getChartPanel();
			if (panel != null && panel.getChart() != null) {
				// Shows a window one time unit wide centred on the transit; the flux axis is left
				// as it is.
				double winHalf = 0.5;
				panel.getChart().getXYPlot().getDomainAxis().setRange(new Range(tim - winHalf, tim + winHalf));
			}
		}
	}

	void handleAddTransitManual() {
		if (currentData == null || currentData.getDataPointCount() == 0) {
			JOptionPane.showMessageDialog(dialog, dialog.getI18n().getString("db_gui240"),
					dialog.getI18n().getString("db_f121_titel"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// The prompt is pre-filled with the midpoint of the data's time range, with three
		// decimals.
		String defaultVal = String.format(Locale.US, "%.3f",
				(currentData.getMinTime() + currentData.getMaxTime()) / 2.0);
		String input = JOptionPane.showInputDialog(dialog, dialog.getI18n().getString("db_gui252"), defaultVal);
		if (input != null && !input.trim().isEmpty()) {
			try {
				String trim = input.trim();
				// Input is split on commas, semicolons and spaces: "1354.1 1354.3" gives a start
				// and an end, a single value gives a centre time for addTransit; extra parts are
				// ignored.
				String[] parts = trim.split("[,; ]+");
				if (parts.length >= 2) {
					double tStart = Double.parseDouble(parts[0].replace(',', '.'));
					double tEnd = Double.parseDouble(parts[1].replace(',', '.'));
					addTransitInterval(tStart, tEnd);
				} else {
					double time = Double.parseDouble(parts[0].replace(',', '.'));
					addTransit(time);
				}
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(dialog, dialog.getI18n().getString("db_gui221"),
						dialog.getI18n().getString("fehler_titel"), JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	void handleGeneratePdfReport() {
		if (!validateForPdfExport())
			return;

		// TIC ID and sector come from the loaded curve, not from the input fields, so later
		// edits of the fields do not change the report.
		long ticId = currentTicId;
		// currentTicId is still 0 before the first successful load, which stops the report here.
		if (ticId <= 0)
			return;
		int sector = currentSector;

		File targetFile = choosePdfTargetFile(ticId, sector);
		if (targetFile == null)
			return;

		executePdfGeneration(targetFile, ticId, sector);
	}

	/**
	 * Shared by the PDF report and the pyaneti export: both need a loaded curve with points and at
	 * least one transit, and show a warning otherwise.
	 */
	private boolean validateForPdfExport() {
		if (currentData == null || currentData.getDataPointCount() == 0) {
			JOptionPane.showMessageDialog(dialog, dialog.getI18n().getString("db_gui240"),
					dialog.getI18n().getString("db_f121_titel"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (transitEvents.isEmpty()) {
			JOptionPane.showMessageDialog(dialog, dialog.getI18n().getString("db_gui241"),
					dialog.getI18n().getString("db_f121_titel"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Returns -1 for text that is not a number; the caller's check for ticId <= 0 then stops the
	 * export.
	 */
	private long parseTicIdSafely() {
		try {
			return Long.parseLong(dialog.getTextFieldTicId().getText().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private File choosePdfTargetFile(long ticId, int sector) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(dialog.getI18n().getString("db_gui237"));
		FileNameExtensionFilter filter = new FileNameExtensionFilter(dialog.getI18n().getString("db_gui247"), "pdf");
		fileChooser.setFileFilter(filter);

		// The suggested name holds the TIC and sector, e.g. PLATTE_TIC_123_Sector_7_Report.pdf.
		String defaultName = String.format(Locale.US, "PLATTE_TIC_%d_Sector_%d_Report.pdf", ticId, sector);
		fileChooser.setSelectedFile(new File(defaultName));

		if (fileChooser.showSaveDialog(dialog) != JFileChooser.APPROVE_OPTION)
			return null;

		File targetFile = fileChooser.getSelectedFile();
		// A name without ".pdf" in any letter case gets the extension appended; an existing file
		// is overwritten only after a Yes in the confirmation dialog.
		if (!targetFile.getName().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
			targetFile = new File(targetFile.getParentFile(), targetFile.getName() + ".pdf");
		}

		if (targetFile.exists()) {
			String confMsg = MessageFormat.format(dialog.getI18n().getString("db_gui248"), targetFile.getName());
			int choice = JOptionPane.showConfirmDialog(dialog, confMsg, dialog.getI18n().getString("db_m254_titel"),
					JOptionPane.YES_NO_OPTION);
			if (choice != JOptionPane.YES_OPTION)
				return null;
		}
		return targetFile;
	}

	private void executePdfGeneration(File targetFile, long ticId, int sector) {
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		String waitMsg = MessageFormat.format(dialog.getI18n().getString("db_gui244"), String.valueOf(ticId),
				String.valueOf(sector));
		dialog.setStatusText(waitMsg);
		dialog.getButtonGeneratePdf().setEnabled(false);

		// The report is written under the loading screen; on success the file is opened, on
		// failure the error is shown as status text and in a dialog.
		AsyncLoadingScreenCallbackExecutor pdfExecutor = new AsyncLoadingScreenCallbackExecutor(180000);
		pdfExecutor.execute(dialog, () -> {
			try {
				// currentData and transitEvents are read by the background task as they are at
				// that time.
				pdfReportService.generateReportForEvents(targetFile, ticId, sector, currentData, transitEvents);
				SwingUtilities.invokeLater(() -> {
					dialog.setCursor(Cursor.getDefaultCursor());
					dialog.getButtonGeneratePdf().setEnabled(true);
					String sucMsg = MessageFormat.format(dialog.getI18n().getString("db_gui249"),
							targetFile.getAbsolutePath());
					dialog.setStatusText(sucMsg);
					openPdfInBrowserOrSystem(targetFile);
				});
			} catch (Exception e) {
				logger.error("Fehler beim Erstellen des PDF-Reports", e);
				SwingUtilities.invokeLater(() -> {
					dialog.setCursor(Cursor.getDefaultCursor());
					dialog.getButtonGeneratePdf().setEnabled(true);
					String errMsg = MessageFormat.format(dialog.getI18n().getString("db_gui243"), e.getMessage());
					dialog.setStatusText(errMsg);
					JOptionPane.showMessageDialog(dialog, errMsg, dialog.getI18n().getString("fehler_titel"),
							JOptionPane.ERROR_MESSAGE);
				});
			}
		});
	}

	/**
	 * Opening runs on its own thread so the desktop call cannot block the event thread; OPEN is
	 * tried first, then BROWSE, and a failure is only logged.
	 */
	private void openPdfInBrowserOrSystem(File targetFile) {
		Thread opener = new Thread(() -> {
			try {
				if (java.awt.Desktop.isDesktopSupported()) {
					java.awt.Desktop desktop = java.awt.Desktop.getDesktop();
					if (desktop.isSupported(java.awt.Desktop.Action.OPEN)) {
						desktop.open(targetFile);
					} else if (desktop.isSupported(java.awt.Desktop.Action.BROWSE)) {
						desktop.browse(targetFile.toURI());
					}
				}
			} catch (Exception ex) {
				logger.warn(
						"PDF-Report konnte nicht im Standardprogramm oder Browser geöffnet werden: " + targetFile,
						ex);
			}
		}, "LattePdfOpener");
		opener.start();
	}

	void handleExportPyaneti() {
		if (!validateForPdfExport()) {
			return;
		}

		// TIC and sector come from the loaded curve if it carries positive values; otherwise from
		// the input field, the combo box, or sector 1 as the last fallback.
		Integer selSector = (Integer) dialog.getComboBoxSector().getSelectedItem();
		long ticId = (currentData != null && currentData.getTicId() > 0) ? currentData.getTicId()
				: parseTicIdSafely();
		int sector = (currentData != null && currentData.getSector() > 0) ? currentData.getSector()
				: (selSector != null ? selSector.intValue() : 1);
		if (ticId <= 0) {
			return;
		}

		File targetDir = choosePyanetiTargetDirectory(ticId, sector);
		if (targetDir == null) {
			return;
		}

		executePyanetiExport(targetDir, ticId, sector);
	}

	/**
	 * Only directories can be chosen; the default name pads the sector to three digits, e.g.
	 * pyaneti_TIC_123_s007.
	 */
	private File choosePyanetiTargetDirectory(long ticId, int sector) {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(dialog.getI18n().getString("db_gui285"));
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setAcceptAllFileFilterUsed(false);

		String defaultDirName = String.format(Locale.US, "pyaneti_TIC_%d_s%03d", ticId, sector);
		fileChooser.setSelectedFile(new File(defaultDirName));

		if (fileChooser.showSaveDialog(dialog) != JFileChooser.APPROVE_OPTION) {
			return null;
		}

		File selectedDir = fileChooser.getSelectedFile();
		if (selectedDir == null) {
			return null;
		}
		// If the chosen path is an existing file, its parent directory is used instead.
		if (selectedDir.exists() && !selectedDir.isDirectory()) {
			selectedDir = selectedDir.getParentFile();
		}

		// Vorhandene Exportdateien im Zielverzeichnis erst nach Rückfrage überschreiben
		File datFile = new File(selectedDir, String.format(Locale.US, "tic_%d_s%03d_lc.dat", ticId, sector));
		File pyFile = new File(selectedDir, "input_fit.py");
		if (datFile.exists() || pyFile.exists()) {
			String confMsg = MessageFormat.format(dialog.getI18n().getString("db_gui248"),
					selectedDir.getName() + " (" + pyFile.getName() + " / " + datFile.getName() + ")");
			int choice = JOptionPane.showConfirmDialog(dialog, confMsg,
					dialog.getI18n().getString("db_m254_titel"), JOptionPane.YES_NO_OPTION);
			if (choice != JOptionPane.YES_OPTION) {
				return null;
			}
		}
		return selectedDir;
	}

	private void executePyanetiExport(File targetDirectory, long ticId, int sector) {
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dialog.setStatusText(dialog.getI18n().getString("db_gui289"));
		dialog.getButtonPyanetiExport().setEnabled(false);

		// Runs on the shared single-thread executor, so it waits for any running sector lookup or
		// BLS search.
		executorService.submit(() -> {
			try {
				List<File> files = pyanetiExportService.exportPyaneti(targetDirectory, ticId, sector, currentData,
						transitEvents);
				SwingUtilities.invokeLater(() -> {
					dialog.setCursor(Cursor.getDefaultCursor());
					dialog.getButtonPyanetiExport().setEnabled(true);
					dialog.setStatusText(dialog.getI18n().getString("db_gui220"));

					// Missing entries in the returned file list become empty names in the message.
					String f1 = (files.size() > 0) ? files.get(0).getName() : "";
					String f2 = (files.size() > 1) ? files.get(1).getName() : "";
					String msg = MessageFormat.format(dialog.getI18n().getString("db_gui286"),
							targetDirectory.getAbsolutePath(), f1, f2);
					
					JOptionPane.showMessageDialog(dialog, msg,
							dialog.getI18n().getString("db_gui287"), JOptionPane.INFORMATION_MESSAGE);
				});
			} catch (Exception ex) {
				logger.error("Fehler beim Pyaneti-Export", ex);
				SwingUtilities.invokeLater(() -> {
					dialog.setCursor(Cursor.getDefaultCursor());
					dialog.getButtonPyanetiExport().setEnabled(true);
					dialog.setStatusText(dialog.getI18n().getString("db_gui220"));
					String errMsg = MessageFormat.format(dialog.getI18n().getString("db_gui288"), ex.getMessage());
					JOptionPane.showMessageDialog(dialog, errMsg, dialog.getI18n().getString("fehler_titel"),
							JOptionPane.ERROR_MESSAGE);
				});
			}
		});
	}

	void handleBlsSearch() {
		// The search needs at least 50 data points; with fewer, the button does nothing.
		if (currentData == null || currentData.getDataPointCount() < 50)
			return;

		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dialog.setStatusText(dialog.getI18n().getString("db_gui261"));
		dialog.getButtonBls().setEnabled(false);

		executorService.submit(() -> {
			try {
				LatteBlsResult res = LatteBlsService.runBls(currentData);
				SwingUtilities.invokeLater(() -> {
					dialog.setCursor(Cursor.getDefaultCursor());
					dialog.getButtonBls().setEnabled(true);

					if (res.getCandidates().isEmpty()) {
						dialog.setStatusText(dialog.getI18n().getString("db_gui262"));
						JOptionPane.showMessageDialog(dialog, dialog.getI18n().getString("db_gui262"),
								dialog.getI18n().getString("db_gui259"), JOptionPane.INFORMATION_MESSAGE);
						return;
					}

					// One or more candidates open a dialog that calls applyBlsCandidate for the
					// candidate the user picks.
					dialog.setStatusText(MessageFormat.format("{0} BLS-Kandidaten gefunden.", res.getCandidates().size()));
					LatteBlsDialog blsDialog = new LatteBlsDialog(currentData, res, this::applyBlsCandidate);
					blsDialog.setLocationRelativeTo(dialog);
					blsDialog.setVisible(true);
				});
			} catch (Exception ex) {
				logger.error("Fehler bei BLS-Suche", ex);
				SwingUtilities.invokeLater(() -> {
					dialog.setCursor(Cursor.getDefaultCursor());
					dialog.getButtonBls().setEnabled(true);
					dialog.setStatusText("BLS-Fehler: " + ex.getMessage());
				});
			}
		});
	}

	/**
	 * Vetting runs directly on the event thread; the method returns the opened dialog, or null
	 * when there is no curve or no transit.
	 */
	LatteVettingDialog handleShowVettingDiagnostics() {
		if (currentData == null || transitEvents.isEmpty()) {
			return null;
		}
		LatteVettingService vettingService = new LatteVettingService();
		LatteVettingResult res = vettingService.performVetting(currentData, transitEvents);

		LatteVettingDialog vettingDialog = new LatteVettingDialog(res);
		vettingDialog.setLocationRelativeTo(dialog);
		vettingDialog.setVisible(true);
		return vettingDialog;
	}

	void handleShowHelp() {
		LatteHelpDialog helpDialog = new LatteHelpDialog();
		helpDialog.setLocationRelativeTo(dialog);
		helpDialog.setVisible(true);
	}

	/**
	 * Adds each transit window of the candidate that is not already covered by a marked transit.
	 */
	void applyBlsCandidate(LatteBlsCandidate c) {
		if (c == null || currentData == null)
			return;

		int addedCount = 0;
		java.util.List<double[]> windows = c.getTransitWindows();
		for (double[] window : windows) {
			double tS = window[0];
			double tE = window[1];
			double center = (tS + tE) / 2.0;

			boolean overlaps = false;
			for (LatteTransitEvent existing : transitEvents) {
				// A window is skipped if an existing event lies within 0.7 of the candidate
				// duration of its centre: 3 h is 0.125 d, giving a 0.0875 d limit. Events added
				// earlier in this loop count too.
				if (Math.abs(existing.getTransitTime() - center) < (c.getDurationHours() / 24.0) * 0.7) {
					overlaps = true;
					break;
				}
			}
			if (!overlaps) {
				LatteTransitEvent ev = LatteTransitAnalysisService.analyzeTransit(tS, tE, currentData);
				transitEvents.add(ev);
				addedCount++;
			}
		}

		if (addedCount > 0) {
			// The list is sorted once after all additions instead of once per event.
			transitEvents.sort((e1, e2) -> Double.compare(e1.getTransitTime(), e2.getTransitTime()));
			refreshTransits();
			String statusMsg = MessageFormat.format(dialog.getI18n().getString("db_gui268"), addedCount);
			dialog.setStatusText(statusMsg);

			if (!transitEvents.isEmpty()) {
				// Selecting the first transit and jumping to it shows the result on the chart
				// right away.
				dialog.getListTransits().setSelectedIndex(0);
				handleJumpTransit();
			}
		}
	}
}
