package de.elrovan.platte;

import de.elrovan.datenbank.DialogFactory;
import de.elrovan.datenbank.dbmodel.BeanFactory;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.IElrovanModul;
import de.elrovan.guidesigner.statusfenster.AsyncLoadingScreenCallbackExecutor;
import de.elrovan.platte.bls.LatteBlsCandidate;
import de.elrovan.platte.charts.LatteChartFactory;
import de.elrovan.platte.dto.LatteAvailableSectors;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteSectorItem;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.pulsation.LattePulsationResult;
import de.elrovan.platte.pulsation.LattePulsationService;
import de.elrovan.platte.services.LatteLightcurveService;
import de.elrovan.platte.services.LattePdfReportService;
import de.elrovan.platte.services.LattePyanetiExportService;
import de.elrovan.platte.services.LatteTransitAnalysisService;
import de.elrovan.platte.tls.LatteTlsCandidate;
import de.elrovan.platte.vetting.LatteVettingDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

/**
 * Controller for the LATTE Light Curve Viewer.
 *
 * <p>Manages the connection between the GUI ({@link LatteDialog}), chart
 * rendering ({@link LatteChartFactory}), and business logic
 * ({@link LatteLightcurveService}, {@link LattePdfReportService},
 * {@link LattePyanetiExportService}).</p>
 */
public class LatteDialogController implements IElrovanModul {

    private final ILogging logger;
    private final LatteDialog dialog;
    private final LatteLightcurveService lightcurveService;
    private final LattePdfReportService pdfReportService;
    private final LattePyanetiExportService pyanetiExportService;
    private final LattePulsationService pulsationService;
    private final java.util.concurrent.ExecutorService executorService;

    // State
    private final List<LatteTransitEvent> transitEvents = new ArrayList<>();
    private final LatteDialogExportHandler exportHandler;
    private final LatteDialogSearchHandler searchHandler;
    private final LatteDialogInteractionHandler interactionHandler;
    /**
     * Set on every load. The spike filter and pulsation whitening change only currentData, never
     * this field.
     */
    private LatteLightcurveData rawData;      // Immer die unveränderte Lichtkurve (ohne Spike-Filter)
    private LatteLightcurveData currentData;  // Aktuelle angezeigte Lichtkurve (evtl. mit aktivem Filter)
    private LatteLightcurveData unwhitenedData; // Backup ohne Pulsations-Whitening (für Toggle)
    /**
     * While true, unwhitenedData holds the curve shown before cleaning. Both are reset on every
     * new load.
     */
    private boolean pulsationCleaned = false;   // Runtime-Status: wurde Pulsations-Whitening angewendet?
    private long currentTicId;
    /**
     * 0 for multi-sector and all-sector loads. For a single-sector load it is taken from the data
     * when the data reports a positive sector.
     */
    private int currentSector;          // Sector number, 0 for multi-sector loads
    private String currentSectorDisplay; // Display string for titles/status (e.g. "14,15,16,17,18")

    /**
     * Creates a new controller with default services.
     */
    public LatteDialogController() {
        this(new LatteDialog(), new LatteLightcurveService(),
                new LattePdfReportService(), new LattePyanetiExportService());
    }

    /**
     * Creates a new controller with a custom lightcurve service.
     *
     * @param dialog the dialog
     * @param lightcurveService the lightcurve service
     */
    public LatteDialogController(LatteDialog dialog, LatteLightcurveService lightcurveService) {
        this(dialog, lightcurveService, new LattePdfReportService(),
                new LattePyanetiExportService());
    }

    /**
     * Creates a new controller with all custom services (for testing).
     *
     * @param dialog the dialog
     * @param lightcurveService the lightcurve service
     * @param pdfReportService the PDF report service
     */
    public LatteDialogController(LatteDialog dialog, LatteLightcurveService lightcurveService,
            LattePdfReportService pdfReportService) {
        this(dialog, lightcurveService, pdfReportService, new LattePyanetiExportService());
    }

    /**
     * Creates a new controller with all custom services (for testing).
     *
     * @param dialog the dialog
     * @param lightcurveService the lightcurve service
     * @param pdfReportService the PDF report service
     * @param pyanetiExportService the Pyaneti export service
     */
    public LatteDialogController(LatteDialog dialog, LatteLightcurveService lightcurveService,
            LattePdfReportService pdfReportService, LattePyanetiExportService pyanetiExportService) {
        this(dialog, lightcurveService, pdfReportService, pyanetiExportService,
                new LattePulsationService());
    }

    /**
     * Creates a new controller with all custom services including pulsation (for testing).
     *
     * @param dialog               the dialog
     * @param lightcurveService    the lightcurve service
     * @param pdfReportService     the PDF report service
     * @param pyanetiExportService the Pyaneti export service
     * @param pulsationService     the pulsation detection and whitening service
     */
    public LatteDialogController(LatteDialog dialog, LatteLightcurveService lightcurveService,
            LattePdfReportService pdfReportService, LattePyanetiExportService pyanetiExportService,
            LattePulsationService pulsationService) {
        this.logger = LoggingFactory.getLoggerForClass(this.getClass());
        this.dialog = dialog;
        this.lightcurveService = lightcurveService;
        this.pdfReportService = pdfReportService;
        this.pyanetiExportService = pyanetiExportService;
        // Only the pulsation service is replaced by a default when null. The other services are
        // stored as given.
        this.pulsationService = pulsationService != null ? pulsationService : new LattePulsationService();
        // A single thread runs sector searches and other submitted work one at a time, in
        // submission order. Sub-handlers share this executor through getExecutorService.
        this.executorService = java.util.concurrent.Executors.newSingleThreadExecutor();
        this.exportHandler = new LatteDialogExportHandler(this);
        this.searchHandler = new LatteDialogSearchHandler(this);
        this.interactionHandler = new LatteDialogInteractionHandler(this);
        // Listeners are registered last, because initListeners already uses interactionHandler for
        // keyboard navigation.
        this.initListeners();
    }

    /**
     * Registers all event listeners (delegating to sub-handlers where appropriate).
     */
    private void initListeners() {
        // Find sectors button
        this.dialog.getButtonFindSectors().addActionListener(_ -> this.handleFindSectors(null));

        // TIC ID field - Enter triggers sector search
        this.dialog.getTextFieldTicId().addActionListener(_ -> this.handleFindSectors(null));

        // Show multi-sector details as tooltip when user selects a multi-sector item
        this.dialog.getComboBoxSector().addActionListener(_ -> {
            var selected = this.dialog.getSelectedSectorItem();
            if (selected != null && selected.isMultiSector()) {
                // Turns the list's "[14, 15, 16]" form into "14, 15, 16" for the tooltip.
                String sectorList = selected.getMultiSectors().toString()
                        .replace("[", "").replace("]", "");
                this.dialog.getComboBoxSector().setToolTipText(
                        java.text.MessageFormat.format(
                                this.dialog.getI18n().getString("platte_gui222"), sectorList));
            } else {
                // Any other selection clears the tooltip, so it never shows the sectors of an
                // earlier entry.
                this.dialog.getComboBoxSector().setToolTipText(null);
            }
        });

        // Load button
        this.dialog.getButtonLoad().addActionListener(_ -> this.handleLoadLightcurve());

        // Reset zoom button
        this.dialog.getButtonResetZoom().addActionListener(_ -> this.handleResetZoom());

        // Filter spikes button
        this.dialog.getButtonFilterSpikes().addActionListener(_ -> this.handleFilterSpikes());

        // Pulsation cleaning button
        this.dialog.getButtonCleanPulsation().addActionListener(_ -> this.handleCleanPulsation());

        // Flux type switch (PDCSAP / SAP)
        this.dialog.getComboBoxFluxType().addActionListener(_ -> this.updateChartDisplay(true));

        // Binning
        this.dialog.getToggleBinning().addActionListener(_ -> this.handleToggleBinning());
        // A bin factor change redraws only while binning is on.
        this.dialog.getComboBoxBinFactor().addActionListener(_ -> this.handleBinFactorChanged());

        // Transit marking
        this.dialog.getToggleMarkTransit().addActionListener(_ -> this.handleToggleMarkTransit());

        // Keyboard navigation
        this.interactionHandler.setupKeyboardNavigation();

        // Add transit manually button
        this.dialog.getButtonAddTransitManual().addActionListener(_ -> this.handleAddTransitManual());

        // Transit list buttons
        this.dialog.getButtonRemoveTransit().addActionListener(_ -> this.handleRemoveTransit());
        this.dialog.getButtonClearTransits().addActionListener(_ -> this.handleClearTransits());
        this.dialog.getButtonJumpTransit().addActionListener(_ -> this.handleJumpTransit());

        // PDF report button
        this.dialog.getButtonGeneratePdf().addActionListener(_ -> this.handleGeneratePdfReport());

        // Pyaneti export button
        this.dialog.getButtonPyanetiExport().addActionListener(_ -> this.handleExportPyaneti());

        // TPF export button
        this.dialog.getButtonTpfExport().addActionListener(_ -> this.handleExportTpf());

        // Export transit times button
        this.dialog.getButtonTransitExport().addActionListener(_ -> this.handleExportTransits());

        // BLS search button
        this.dialog.getButtonBls().addActionListener(_ -> this.handleBlsSearch());

        // TLS search button
        this.dialog.getButtonTls().addActionListener(_ -> this.handleTlsSearch());

        // Vetting diagnostics button
        this.dialog.getButtonVetting().addActionListener(_ -> this.handleShowVettingDiagnostics());

        // Double-star check button
        this.dialog.getButtonDoubleStar().addActionListener(_ -> this.handleShowDoubleStarCheck());

        // Help button
        this.dialog.getMenuItemHelp().addActionListener(_ -> this.handleShowHelp());

        // Transit list selection - update button states
        this.dialog.getListTransits().addListSelectionListener(e -> this.handleTransitListSelection());

        // Chart mouse listener for transit marking
        this.dialog.getChartPanel().addChartMouseListener(new org.jfree.chart.ChartMouseListener() {
            @Override
            public void chartMouseClicked(org.jfree.chart.ChartMouseEvent event) {
                LatteDialogController.this.handleChartClicked(event);
            }

            @Override
            public void chartMouseMoved(org.jfree.chart.ChartMouseEvent event) {
                // No action needed for mouse move
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showDialog() {
        // Shown via invokeLater, so this can be called from any thread and the dialog is still
        // shown on the event thread.
        SwingUtilities.invokeLater(() -> this.dialog.setVisible(true));
    }

    /**
     * Disposes the dialog and cleans up resources.
     */
    public void disposeDialog() {
        // Interrupts the running task and drops queued ones. Later searches and loads see
        // isShutdown and submit nothing.
        this.executorService.shutdownNow();
        this.dialog.dispose();
    }

    /**
     * Returns the dialog (for testing or external access).
     *
     * @return the LatteDialog
     */
    public LatteDialog getDialog() {
        return this.dialog;
    }

    // =========================================================================
    // Transit list (public API + internal access for sub-handler)
    // =========================================================================

    /**
     * Returns the list of marked transit times.
     *
     * @return unmodifiable list of transit times in days
     */
    public List<Double> getTransitTimes() {
        List<Double> times = new ArrayList<>();
        for (LatteTransitEvent event : this.transitEvents) {
            times.add(event.getTransitTime());
        }
        // Returns a copy, so later changes to the transit list do not show in the returned list.
        return Collections.unmodifiableList(times);
    }

    /**
     * Returns the list of marked transit events.
     *
     * @return unmodifiable list of transit events
     */
    public List<LatteTransitEvent> getTransitEvents() {
        // This is a read-only view, not a copy, so it follows later additions and removals.
        return Collections.unmodifiableList(this.transitEvents);
    }

    /**
     * Package-private access to the modifiable transit list for sub-handlers.
     * External callers should use {@link #getTransitEvents()} instead.
     */
    List<LatteTransitEvent> getTransitEventsListInternal() {
        // Changes made through this list reach the transit list and chart markers only after
        // refreshTransits runs.
        return this.transitEvents;
    }

    /**
     * Returns the current light curve data.
     *
     * @return the data, or {@code null} if none loaded
     */
    public LatteLightcurveData getCurrentData() {
        return this.currentData;
    }

    /**
     * Returns the display string for the current sector selection.
     *
     * @return sector display string (e.g. "14" or "14,15,16,17,18")
     */
    public String getCurrentSectorDisplay() {
        return this.currentSectorDisplay;
    }

    /**
     * Returns the current sector number (0 for multi-sector loads).
     *
     * @return the sector, or 0 if none loaded
     */
    public int getCurrentSector() {
        return this.currentSector;
    }

    /**
     * Returns the current TIC ID.
     *
     * @return the TIC ID
     */
    public long getCurrentTicId() {
        return this.currentTicId;
    }

    /**
     * Package-private access to the lightcurve service for sub-handlers.
     */
    LatteLightcurveService getLightcurveService() {
        return this.lightcurveService;
    }

    /**
     * Package-private access to the PDF report service for sub-handlers.
     */
    LattePdfReportService getPdfReportService() {
        return this.pdfReportService;
    }

    /**
     * Package-private access to the Pyaneti export service for sub-handlers.
     */
    LattePyanetiExportService getPyanetiExportService() {
        return this.pyanetiExportService;
    }

    /**
     * Package-private access to the executor service for sub-handlers.
     */
    java.util.concurrent.ExecutorService getExecutorService() {
        return this.executorService;
    }

    // =========================================================================
    // Event handlers (package-private for testability)
    // =========================================================================

    /**
     * Handles finding available sectors for the entered TIC ID.
     *
     * @param callback run after sectors were found, may be {@code null}
     */
    void handleFindSectors(Runnable	callback) {
        // Leading and trailing spaces are allowed. Empty text, zero, negative numbers and values
        // beyond the long range all get the same warning.
        String ticText = this.dialog.getTextFieldTicId().getText().trim();

        // Validate TIC ID
        long ticId;
        try {
            ticId = Long.parseLong(ticText);
            if (ticId <= 0) {
                throw new NumberFormatException("TIC ID must be positive");
            }
        } catch (NumberFormatException e) {
            javax.swing.JOptionPane.showMessageDialog(
                    this.dialog,
                    this.dialog.getI18n().getString("platte_gui12"),
                    this.dialog.getI18n().getString("db_f121_titel"),
                    javax.swing.JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Show loading state
        this.dialog.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        this.dialog.getButtonFindSectors().setEnabled(false);
        this.dialog.getButtonLoad().setEnabled(false);
        // Lock flux type controls while searching
        this.dialog.getComboBoxFluxType().setEnabled(false);
        String statusMsg = MessageFormat.format(
                this.dialog.getI18n().getString("platte_gui17"), String.valueOf(ticId));
        this.dialog.setStatusText(statusMsg);

        // Guard: don't submit after disposal
        if (this.executorService.isShutdown()) {
            return;
        }

        // Run in background thread
        this.executorService.submit(() -> {
            try {
                LatteAvailableSectors catalogue =
                        this.lightcurveService.getAvailableSectorsInfo(ticId);
                // The "found" message below counts single sectors only. Multi-sector entries are
                // not included.
                List<Integer> sectors = catalogue.getSingleSectors();
                var multiSectors = catalogue.getMultiSectors();

                SwingUtilities.invokeLater(() -> {
                    this.dialog.setSectors(sectors, multiSectors);
                    this.dialog.getButtonFindSectors().setEnabled(true);
                    this.dialog.getComboBoxFluxType().setEnabled(this.currentData != null);
                    this.dialog.setCursor(java.awt.Cursor.getDefaultCursor());

                    // A TIC without any sectors gets a status message only, and the pending
                    // callback is not run.
                    if (sectors.isEmpty() && multiSectors.isEmpty()) {
                        String noSectorsMsg = MessageFormat.format(
                                this.dialog.getI18n().getString("platte_gui18"), String.valueOf(ticId));
                        this.dialog.setStatusText(noSectorsMsg);
                    } else {
                        String foundMsg = MessageFormat.format(
                                this.dialog.getI18n().getString("platte_gui19"),
                                String.valueOf(sectors.size()));
                        this.dialog.setStatusText(foundMsg);
                        // Execute pending callback
                        if (callback != null && !this.executorService.isShutdown()) {
                            callback.run();
                        }
                    }
                });

            } catch (Exception e) {
                if (isTimeout(e)) {
                    // Timeouts are logged as warnings and shown as warnings. All other failures
                    // are logged and shown as errors.
                    this.logger.warn("Timeout beim Ermitteln der TESS-Sektoren von MAST", e);
                } else {
                    this.logger.error("Fehler beim Ermitteln der TESS-Sektoren", e);
                }
                SwingUtilities.invokeLater(() -> {
                    this.dialog.getButtonFindSectors().setEnabled(true);
                    this.dialog.getComboBoxFluxType().setEnabled(this.currentData != null);
                    this.dialog.setCursor(java.awt.Cursor.getDefaultCursor());
                    String errorDetail = getFriendlyErrorMessage(e);
                    String errorMsg = MessageFormat.format(
                            this.dialog.getI18n().getString("platte_gui16"), errorDetail);
                    this.dialog.setStatusText(errorMsg);
                    int messageType = isTimeout(e)
                            ? javax.swing.JOptionPane.WARNING_MESSAGE
                            : javax.swing.JOptionPane.ERROR_MESSAGE;
                    javax.swing.JOptionPane.showMessageDialog(
                            this.dialog,
                            errorDetail,
                            this.dialog.getI18n().getString("fehler_titel"),
                            messageType);
                });
            }
        });
    }

    /**
     * Handles loading the light curve for the entered TIC ID and sector.
     */
    void handleLoadLightcurve() {
        String ticText = this.dialog.getTextFieldTicId().getText().trim();

        // Validate TIC ID
        long ticId;
        try {
            // Same TIC validation as in handleFindSectors: zero, negative, non-numeric and
            // out-of-range input are rejected with one warning.
            ticId = Long.parseLong(ticText);
            if (ticId <= 0) {
                throw new NumberFormatException("TIC ID must be positive");
            }
        } catch (NumberFormatException e) {
            javax.swing.JOptionPane.showMessageDialog(
                    this.dialog,
                    this.dialog.getI18n().getString("platte_gui12"),
                    this.dialog.getI18n().getString("db_f121_titel"),
                    javax.swing.JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Validate sector selection
        boolean loadAll = this.dialog.isAllSectorsSelected();
        boolean multiOnly = this.dialog.isMultiSectorSelected();
        LatteSectorItem selectedItem = this.dialog.getSelectedSectorItem();
        Integer selectedSector = this.dialog.getSelectedSector();

        // A concrete sector is required only when neither "all sectors" nor a multi-sector entry
        // is selected.
        if (!loadAll && !multiOnly && selectedSector == null) {
            javax.swing.JOptionPane.showMessageDialog(
                    this.dialog,
                    this.dialog.getI18n().getString("platte_gui13"),
                    this.dialog.getI18n().getString("db_f121_titel"),
                    javax.swing.JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Multi-sector and all-sector loads use 0 as the sector number. The unboxing of
        // selectedSector cannot see null here, because the check above has already returned in
        // that case.
        final int sectorNumber = (loadAll || multiOnly) ? 0 : selectedSector;
        final String sectorDisplay;
        if (loadAll) {
            sectorDisplay = this.dialog.getI18n().getString("platte_gui136");
        } else if (multiOnly && selectedItem != null) {
            // Use the resolved display name from the selected item (avoids re-parsing)
            sectorDisplay = selectedItem.getDisplayName();
        } else {
            sectorDisplay = String.valueOf(sectorNumber);
        }

        this.dialog.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        this.dialog.getButtonLoad().setEnabled(false);
        String statusMsg = MessageFormat.format(
                this.dialog.getI18n().getString("platte_gui14"),
                String.valueOf(ticId), sectorDisplay);
        this.dialog.setStatusText(statusMsg);

        // Guard: don't submit after disposal
        if (this.executorService.isShutdown()) {
            // After disposal nothing is submitted, and the loading state set above is left as it
            // is.
            return;
        }

        // Determine which sectors to load
        final List<Integer> sectorsToLoad;
        if (loadAll) {
            sectorsToLoad = this.dialog.getAvailableSectors();
        } else if (multiOnly && selectedItem != null) {
            sectorsToLoad = selectedItem.getMultiSectors();
        } else {
            sectorsToLoad = List.of(sectorNumber);
        }

        // Timeout: 60s for a single sector, otherwise 30s per sector (at least 60s)
        final int numSectors = sectorsToLoad.size();
        // The timeout grows with the sector count: 60 s for one sector, otherwise 30 s per sector
        // with a 60 s floor. For example, 5 sectors give 150,000 ms and 1 sector in a multi load
        // still gets 60,000 ms. The product is computed in long and capped at Integer.MAX_VALUE so
        // that a huge sector list cannot overflow the int cast.
        final int timeoutMs = (loadAll || multiOnly)
                ? (int) Math.min(Integer.MAX_VALUE, Math.max(60_000L, (long) numSectors * 30_000L))
                : 60_000;

        // Use progress dialog while loading
        AsyncLoadingScreenCallbackExecutor callbackExecutor =
                new AsyncLoadingScreenCallbackExecutor(timeoutMs);

        // Reset UI when user cancels the loading dialog
        callbackExecutor.setOnCancelCallback(() ->
                SwingUtilities.invokeLater(() -> {
                    // Cancelling restores the controls. The flux type box is re-enabled only if a
                    // previously loaded curve is still shown.
                    this.dialog.getButtonLoad().setEnabled(true);
                    this.dialog.getButtonFilterSpikes().setEnabled(true);
                    this.dialog.getComboBoxFluxType().setEnabled(this.currentData != null);
                    this.dialog.setCursor(java.awt.Cursor.getDefaultCursor());
                    this.dialog.setStatusText(
                            this.dialog.getI18n().getString("platte_gui135"));
                }));

        // The whole load runs inside the progress dialog, which enforces timeoutMs and offers
        // cancellation.
        callbackExecutor.execute(this.dialog, () -> {
            try {
                callbackExecutor.setProgress(0);

                LatteLightcurveData data;
                if (loadAll || multiOnly) {
                    // Load sectors sequentially with progress
                    List<LatteLightcurveData> segments = new ArrayList<>();
                    for (int i = 0; i < numSectors; i++) {
                        // Cancellation is checked only between sectors, so a sector download
                        // already running finishes before the loop stops.
                        if (callbackExecutor.isCancelled()) {
                            return;
                        }
                        final int sectorIndex = i;
                        int sec = sectorsToLoad.get(i);
                        LatteLightcurveData seg = this.lightcurveService.loadLightcurve(
                                ticId, sec, progressPercent ->
                                        callbackExecutor.setProgress(
                                                (int) ((sectorIndex * 100.0 + progressPercent) / numSectors)));
                        // Sectors that return no data are skipped. The load fails only if every
                        // sector came back empty.
                        if (seg != null) {
                            segments.add(seg);
                        }
                    }
                    if (callbackExecutor.isCancelled()) {
                        return;
                    }
                    if (segments.isEmpty()) {
                        throw new java.io.IOException(
                                "No lightcurve data available for any sector of TIC " + ticId);
                    }
                    // The combined curve holds all loaded segments in sector-list order, with each
                    // sector's data kept as its own segment.
                    data = LatteLightcurveData.combine(ticId, segments);
                } else {
                    // Single sector: direct load with progress callback
                    data = this.lightcurveService.loadLightcurve(
                            ticId, sectorNumber, progress -> {
                                callbackExecutor.setProgress(progress);
                            });
                }

                if (callbackExecutor.isCancelled()) {
                    return;
                }
                // A single sector that returns null ends in the error path below, not in an empty
                // chart.
                if (data == null) {
                    throw new java.io.IOException("No lightcurve data available");
                }

                SwingUtilities.invokeLater(() -> {
                    // Checked again on the event thread because the user may cancel after the
                    // background work finished but before this runnable runs. Without it, a
                    // cancelled load would still replace the shown curve.
                    if (callbackExecutor.isCancelled()) {
                        return;
                    }
                    // Speichere rohe Daten (ohne UI-Filter)
                    this.rawData = data;
                    this.currentData = data;
                    // Pulsationssäuberung und Unwhitened-Backup zurücksetzen
                    this.unwhitenedData = null;
                    this.pulsationCleaned = false;
                    this.dialog.getButtonCleanPulsation().setEnabled(true);
                    this.dialog.getButtonCleanPulsation().setText(
                            this.dialog.getI18n().getString("platte_gui124"));
                    this.dialog.getButtonCleanPulsation().setToolTipText(
                            this.dialog.getI18n().getString("platte_gui125"));
                    this.currentTicId = ticId;
                    this.currentSector = sectorNumber;
                    // For a single-sector load, the sector reported by the data wins over the
                    // selected one. Multi-sector data keeps currentSector at 0 and uses its own
                    // sector list for display.
                    if (data.isMultiSector()) {
                        this.currentSectorDisplay = data.getSectorsDisplay();
                    } else if (data.getSector() > 0) {
                        this.currentSector = data.getSector();
                        this.currentSectorDisplay = String.valueOf(data.getSector());
                    } else {
                        this.currentSectorDisplay = sectorDisplay;
                    }
                    // Transits and the pending first click are cleared before the chart is
                    // redrawn, so markers from the old curve are never drawn onto the new one.
                    this.transitEvents.clear();
                    this.interactionHandler.clearPendingMarker();

                    // Zoom is not preserved, since the saved axis ranges would belong to the
                    // previous curve.
                    this.updateChartDisplay(false);

                    // Show success
                    String titleMsg = MessageFormat.format(
                            this.dialog.getI18n().getString("platte_gui5"),
                            String.valueOf(ticId), this.currentSectorDisplay);
                    String pointsMsg = MessageFormat.format(
                            this.dialog.getI18n().getString("platte_gui15"),
                            String.valueOf(data.getDataPointCount()));
                    // Show all loaded sector numbers in status text (comma-separated)
                    String sectorsSuffix = (loadAll || multiOnly || data.isMultiSector())
                            ? " - " + MessageFormat.format(
                                    this.dialog.getI18n().getString("platte_gui222"),
                                    data.getSectorsDisplay())
                            : "";
                    this.dialog.setStatusText(
                            titleMsg + sectorsSuffix + " - " + pointsMsg + " " + this.dialog.getI18n().getString("platte_gui11"));

                    this.dialog.getButtonFilterSpikes().setEnabled(true);
                    this.dialog.getComboBoxFluxType().setEnabled(true);
                    // Always reset to PDCSAP by default
                    this.dialog.getComboBoxFluxType().setSelectedItem("PDCSAP_FLUX");
                    this.dialog.getToggleBinning().setEnabled(true);
                    this.dialog.getButtonBls().setEnabled(true);
                    this.dialog.getButtonTls().setEnabled(true);
                    this.dialog.getToggleMarkTransit().setEnabled(true);
                    this.dialog.getButtonAddTransitManual().setEnabled(true);
                    this.dialog.getButtonTpfExport().setEnabled(true);
                    this.dialog.getButtonTransitExport().setEnabled(!this.transitEvents.isEmpty());
                    // The bin factor box is usable only while binning is switched on, matching
                    // handleToggleBinning.
                    this.dialog.getComboBoxBinFactor().setEnabled(this.dialog.getToggleBinning().isSelected());

                    this.dialog.getButtonLoad().setEnabled(true);
                    this.dialog.setCursor(java.awt.Cursor.getDefaultCursor());
                });

            } catch (Exception e) {
                // A failure after cancellation is neither logged nor shown, since the user has
                // already been told the load was cancelled.
                if (callbackExecutor.isCancelled()) {
                    return;
                }
                if (isTimeout(e)) {
                    this.logger.warn("Timeout beim Laden der Lichtkurve von MAST", e);
                } else {
                    this.logger.error("Fehler beim Laden der Lichtkurve", e);
                }
                SwingUtilities.invokeLater(() -> {
                    if (callbackExecutor.isCancelled()) {
                        return;
                    }
                    this.dialog.getButtonFilterSpikes().setEnabled(true);
                    // The flux type box stays enabled only if an earlier curve is still displayed.
                    this.dialog.getComboBoxFluxType().setEnabled(this.currentData != null);
                    this.dialog.getButtonLoad().setEnabled(true);
                    this.dialog.setCursor(java.awt.Cursor.getDefaultCursor());
                    String errorDetail = getFriendlyErrorMessage(e);
                    String errorMsg = MessageFormat.format(
                            this.dialog.getI18n().getString("platte_gui16"), errorDetail);
                    this.dialog.setStatusText(errorMsg);
                    int messageType = isTimeout(e)
                            ? javax.swing.JOptionPane.WARNING_MESSAGE
                            : javax.swing.JOptionPane.ERROR_MESSAGE;
                    javax.swing.JOptionPane.showMessageDialog(
                            this.dialog,
                            errorDetail,
                            this.dialog.getI18n().getString("fehler_titel"),
                            messageType);
                });
            }
        });
    }

    /**
     * Handles resetting the chart zoom to show the full data range.
     * Delegates to the interaction handler.
     */
    void handleResetZoom() {
        this.interactionHandler.handleResetZoom();
    }

    /**
     * Handles toggling the binning checkbox.
     */
    void handleToggleBinning() {
        boolean enabled = this.dialog.getToggleBinning().isSelected();
        this.dialog.getComboBoxBinFactor().setEnabled(enabled);
        this.updateChartDisplay(true);
    }

    /**
     * Handles changing the bin factor.
     */
    void handleBinFactorChanged() {
        if (this.dialog.getToggleBinning().isSelected()) {
            this.updateChartDisplay(true);
        }
    }

    /**
     * Handles filtering upward spikes from the light curve.
     */
    void handleFilterSpikes() {
        if (this.currentData == null || this.currentData.getDataPointCount() == 0) {
            return;
        }
        // Filtering works on the displayed curve, so pressing again filters the already filtered
        // data. The result replaces currentData.
        LatteLightcurveData filtered = this.currentData.filterUpwardSpikes();
        // For example, 20,000 points before and 19,950 after gives 50 removed.
        int removed = this.currentData.getDataPointCount() - filtered.getDataPointCount();
        this.currentData = filtered;
        this.updateChartDisplay(true);

        String statusText = removed > 0
                ? MessageFormat.format(
                        this.dialog.getI18n().getString("platte_gui48"),
                        removed, this.currentData.getDataPointCount())
                : this.dialog.getI18n().getString("platte_gui49");
        this.dialog.setStatusText(statusText);
    }

    /**
     * Handles the pulsation cleaning (whitening) button.
     *
     * <p>If no pulsation cleaning has been applied yet: runs the pulsation
     * analysis and shows the whitened data if a pulsation was detected.
     * If it has been applied: restores the original data.</p>
     */
    void handleCleanPulsation() {
        if (this.currentData == null || this.currentData.getDataPointCount() == 0) {
            return;
        }

        // Wenn bereits pulsationsgesäubert: Original wiederherstellen
        if (this.pulsationCleaned) {
            if (this.unwhitenedData != null) {
                this.currentData = this.unwhitenedData;
                this.unwhitenedData = null;
            }
            this.pulsationCleaned = false;

            // Button zurück auf "Säubern"
            this.dialog.getButtonCleanPulsation().setText(
                    this.dialog.getI18n().getString("platte_gui124"));
            this.dialog.getButtonCleanPulsation().setToolTipText(
                    this.dialog.getI18n().getString("platte_gui125"));

            this.updateChartDisplay(true);
            this.dialog.setStatusText(this.dialog.getI18n().getString("platte_gui130"));
            return;
        }

        // Erste Nutzung: Analyse + Anwenden
        LattePulsationResult result = this.pulsationService.analyze(
                this.currentData,
                this.currentData.getDoubleStarTestResult(),
                this.transitEvents);

        // Without a detected pulsation or whitened data, nothing changes. The button stays in its
        // "clean" state.
        if (!result.isPulsationDetected() || result.getPreWhitenedData() == null) {
            this.dialog.setStatusText(this.dialog.getI18n().getString("platte_gui127"));
            return;
        }

        // Original (Unwhitened) sichern, Whitened anstelle des Originals anzeigen
        this.unwhitenedData = this.currentData;
        this.currentData = result.getPreWhitenedData();
        // Both curves carry the same result, so it stays available whichever one is displayed
        // after toggling.
        this.currentData.setPulsationResult(result);
        this.unwhitenedData.setPulsationResult(result);
        this.pulsationCleaned = true;

        // Button zu "Original wiederherstellen" wechseln
        this.dialog.getButtonCleanPulsation().setText(
                this.dialog.getI18n().getString("platte_gui128"));
        this.dialog.getButtonCleanPulsation().setToolTipText(
                this.dialog.getI18n().getString("platte_gui129"));

        // Chart aktualisieren
        this.updateChartDisplay(true);

        String statusMsg = MessageFormat.format(
                this.dialog.getI18n().getString("platte_gui126"),
                String.format(java.util.Locale.US, "%.2f h",
                        result.getDominantPeriodHours()),
                result.getModes().size());
        this.dialog.setStatusText(statusMsg);
    }

    /**
     * Updates the chart display with current data.
     *
     * @param preserveZoom if true, saves and restores the current axis ranges
     */
    private void updateChartDisplay(boolean preserveZoom) {
        if (this.currentData == null) {
            return;
        }

        // Save current axis ranges before recreating the chart
        org.jfree.data.Range savedDomainRange = null;
        org.jfree.data.Range savedRangeRange = null;
        org.jfree.chart.ChartPanel chartPanel = this.dialog.getChartPanel();
        // Ranges are saved only when zoom should be kept and a chart already exists. On the first
        // draw, the new chart uses its own default ranges.
        if (preserveZoom && chartPanel != null && chartPanel.getChart() != null) {
            org.jfree.chart.plot.XYPlot plot = chartPanel.getChart().getXYPlot();
            if (plot != null) {
                savedDomainRange = plot.getDomainAxis().getRange();
                savedRangeRange = plot.getRangeAxis().getRange();
            }
        }

        // Sector text for the chart title
        String sectorText;
        // Title sector priority: the multi-sector list from the data, then a positive sector
        // number, then the stored display string, then the "all sectors" label.
        if (this.currentData != null && this.currentData.isMultiSector()) {
            sectorText = this.currentData.getSectorsDisplay();
        } else if (this.currentSector > 0) {
            sectorText = String.valueOf(this.currentSector);
        } else if (this.currentSectorDisplay != null && !this.currentSectorDisplay.isEmpty()) {
            sectorText = this.currentSectorDisplay;
        } else {
            sectorText = this.dialog.getI18n().getString("platte_gui136");
        }
        String title = MessageFormat.format(
            this.dialog.getI18n().getString("platte_gui5"),
            String.valueOf(this.currentTicId),
            sectorText);

        boolean binningEnabled = this.dialog.getToggleBinning() != null
                && this.dialog.getToggleBinning().isSelected();
        int binFactor = this.getSelectedBinFactor();

        boolean useSap = this.dialog.isSapSelected();

        org.jfree.chart.JFreeChart chart = LatteChartFactory.createChart(
            this.currentData,
            title,
            this.dialog.getI18n().getString("platte_gui6"),
            this.dialog.getI18n().getString("platte_gui7"),
            binningEnabled,
            binFactor,
            useSap);

        // Restore axis ranges if we saved them
        if (savedDomainRange != null && savedRangeRange != null) {
            chart.getXYPlot().getDomainAxis().setRange(savedDomainRange);
            chart.getXYPlot().getRangeAxis().setRange(savedRangeRange);
        }

        this.dialog.setChart(chart);

        // Restore transit markers after recreating the chart
        this.refreshTransits();

        // If in marking mode, re-add the pending marker so the first click isn't lost
        if (this.interactionHandler.getPendingTransitStart() != null) {
            org.jfree.chart.plot.ValueMarker marker = new org.jfree.chart.plot.ValueMarker(
                    this.interactionHandler.getPendingTransitStart());
            marker.setPaint(new java.awt.Color(255, 140, 0));
            // A 1.5 px dashed line, with 4 px dash and 4 px gap, in orange, distinguishes the
            // pending start from finished transits.
            marker.setStroke(new java.awt.BasicStroke(1.5f,
                    java.awt.BasicStroke.CAP_ROUND, java.awt.BasicStroke.JOIN_ROUND,
                    1.0f, new float[] {4.0f, 4.0f}, 0.0f));
            chart.getXYPlot().addDomainMarker(marker);
            this.interactionHandler.setPendingMarker(marker);
        }
    }

    /**
     * Gets the selected bin factor from the combo box.
     *
     * @return the bin factor, or 5 if none can be determined
     */
    private int getSelectedBinFactor() {
        if (this.dialog.getComboBoxBinFactor() == null) {
            return 5;
        }
        Object selected = this.dialog.getComboBoxBinFactor().getSelectedItem();
        if (selected == null) {
            return 5;
        }
        // Only the digits of the entry are kept, so an entry like "10x" gives 10. An entry with no
        // digits parses "" and falls back to 5.
        String text = selected.toString().replaceAll("[^0-9]", "");
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 5;
        }
    }

    // =========================================================================
    // Transit marking – 2-click workflow (delegated to LatteDialogInteractionHandler)
    // =========================================================================

    /**
     * Handles toggling the transit marking mode.
     * Delegates to {@link LatteDialogInteractionHandler#handleToggleMarkTransit()}.
     */
    void handleToggleMarkTransit() {
        this.interactionHandler.handleToggleMarkTransit();
    }

    /**
     * Handles chart mouse clicks for transit marking (2-click workflow).
     * Delegated to {@link LatteDialogInteractionHandler#handleChartClicked(org.jfree.chart.ChartMouseEvent)}.
     *
     * @param event the mouse event
     */
    private void handleChartClicked(org.jfree.chart.ChartMouseEvent event) {
        this.interactionHandler.handleChartClicked(event);
    }

    /**
     * Adds a transit event at the given time using a default ±0.05 d interval.
     * Delegates to {@link #addTransitInterval(double, double)}.
     *
     * @param transitTime the transit time in days
     */
    public void addTransit(double transitTime) {
        // For example, a transit at 1500.00 d is analysed over 1499.95 to 1500.05 d, a window of
        // 0.1 d (2.4 h).
        this.addTransitInterval(transitTime - 0.05, transitTime + 0.05);
    }

    /**
     * Adds a transit event from a marked interval.
     *
     * <p>The interval is analyzed by the {@link LatteTransitAnalysisService}
     * to build the {@link LatteTransitEvent}.</p>
     *
     * @param startTime interval start in days
     * @param endTime   interval end in days
     */
    public void addTransitInterval(double startTime, double endTime) {
        // Without loaded data the call does nothing and gives no status message.
        if (this.currentData == null || this.currentData.getDataPointCount() == 0) {
            return;
        }

        LatteTransitEvent event = LatteTransitAnalysisService.analyzeTransit(
                startTime, endTime, this.currentData);

        // Set sector from the data segment containing the transit
        if (this.currentData != null) {
            LatteLightcurveData sectorSeg = this.currentData.getSectorDataForTime(
                    event.getTransitTime());
            // The sector is taken from the segment that contains the transit, falling back to
            // currentSector. If neither is positive, for example in a multi-sector load outside
            // every segment, no sector is set.
            if (sectorSeg != null && sectorSeg.getSector() > 0) {
                event.setSector(sectorSeg.getSector());
            } else if (this.currentSector > 0) {
                event.setSector(this.currentSector);
            }
        }

        this.transitEvents.add(event);
        // The list is kept sorted by transit time. refreshTransits builds the JList model in the
        // same order, so a list index selects the same element in transitEvents. Removal and
        // jumping rely on this.
        this.transitEvents.sort((a, b) ->
                Double.compare(a.getTransitTime(), b.getTransitTime()));

        this.refreshTransits();
        String statusMsg = MessageFormat.format(
                this.dialog.getI18n().getString("platte_gui36"),
                String.format(java.util.Locale.US, "%.4f", event.getTransitTime()));
        String countMsg = MessageFormat.format(
                this.dialog.getI18n().getString("platte_gui41"),
                String.valueOf(this.transitEvents.size()));
        this.dialog.setStatusText(statusMsg + " " + countMsg);
    }

    /**
     * Refreshes the transit list and chart markers.
     */
    void refreshTransits() {
        DefaultListModel<String> model = this.dialog.getListModelTransits();
        model.clear();
        for (int i = 0; i < this.transitEvents.size(); i++) {
            LatteTransitEvent event = this.transitEvents.get(i);
            // Produces entries like "T1: 1500.1234 d (2.50h, 850 ppm)". Locale.US keeps the
            // decimal point independent of the user's locale.
            model.addElement(String.format(java.util.Locale.US, "T%d: %.4f d (%.2fh, %.0f ppm)",
                    i + 1, event.getTransitTime(), event.getDurationHours(), event.getDepthPpm()));
        }

        // Update chart markers
        if (this.dialog.getChartPanel() != null && this.dialog.getChartPanel().getChart() != null) {
            // Markers are redrawn on the chart currently shown. Callers that replace the chart
            // must call this afterwards.
            LatteChartFactory.updateTransitEventMarkers(
                    this.dialog.getChartPanel().getChart().getXYPlot(),
                    this.transitEvents, this.currentData);
        }

        // Enable/disable buttons depending on data and transit list state
        boolean hasData = this.currentData != null;
        boolean hasTransits = !this.transitEvents.isEmpty();
        this.dialog.getButtonClearTransits().setEnabled(hasTransits);
        // PDF, Pyaneti, transit export and vetting need both data and at least one transit. TPF
        // export needs only data.
        this.dialog.getButtonGeneratePdf().setEnabled(hasData && hasTransits);
        this.dialog.getButtonPyanetiExport().setEnabled(hasData && hasTransits);
        this.dialog.getButtonTransitExport().setEnabled(hasData && hasTransits);
        this.dialog.getButtonTpfExport().setEnabled(hasData);
        this.dialog.getButtonVetting().setEnabled(hasData && hasTransits);

        // Update Remove/Jump button states based on current selection
        this.handleTransitListSelection();
    }

    /**
     * Updates the Remove and Jump button enabled states based on the
     * transit list selection. Also moves focus back to the chart.
     */
    private void handleTransitListSelection() {
        int selectedIdx = this.dialog.getListTransits().getSelectedIndex();
        // The index is bounds-checked against transitEvents, not only against the list, so a stale
        // selection cannot reach past the event list.
        boolean hasSelection = selectedIdx >= 0 && selectedIdx < this.transitEvents.size();
        this.dialog.getButtonRemoveTransit().setEnabled(hasSelection);
        this.dialog.getButtonJumpTransit().setEnabled(hasSelection);
        // JList clicks steal focus – force it back to the chart panel
        SwingUtilities.invokeLater(() -> {
            // requestFocusInWindow can refuse, for example when the window is not focused.
            // requestFocus is the fallback.
            if (!this.dialog.getChartPanel().requestFocusInWindow()) {
                this.dialog.getChartPanel().requestFocus();
            }
        });
    }

    /**
     * Handles removing the selected transit.
     */
    void handleRemoveTransit() {
        int selectedIndex = this.dialog.getListTransits().getSelectedIndex();
        if (selectedIndex >= 0 && selectedIndex < this.transitEvents.size()) {
            // Removing shifts later entries, and the refresh renumbers T1..Tn.
            this.transitEvents.remove(selectedIndex);
            this.refreshTransits();
        }
    }

    /**
     * Handles clearing all transit markers.
     */
    void handleClearTransits() {
        // The pending first click of a half-marked interval is dropped too, so a later click does
        // not pair with it.
        this.interactionHandler.clearPendingMarker();
        this.transitEvents.clear();
        this.refreshTransits();
    }

    /**
     * Handles jumping to the selected transit in the chart.
     */
    void handleJumpTransit() {
        int selectedIndex = this.dialog.getListTransits().getSelectedIndex();
        if (selectedIndex >= 0 && selectedIndex < this.transitEvents.size()) {
            LatteTransitEvent event = this.transitEvents.get(selectedIndex);
            double time = event.getTransitTime();
            org.jfree.chart.ChartPanel chartPanel = this.dialog.getChartPanel();
            if (chartPanel != null && chartPanel.getChart() != null) {
                // Centre view on the transit (±0.5 d window)
                org.jfree.chart.plot.XYPlot plot = chartPanel.getChart().getXYPlot();
                // Only the time axis changes, to a 1 d window centred on the transit. The flux
                // axis keeps its current range.
                plot.getDomainAxis().setRange(new org.jfree.data.Range(time - 0.5, time + 0.5));
            }
        }
    }

    /**
     * Handles adding a transit manually.
     * Delegated to LatteDialogInteractionHandler.
     */
    void handleAddTransitManual() {
        this.interactionHandler.handleAddTransitManual();
    }

    /**
     * Generates a PDF report for the marked transits.
     * Delegated to LatteDialogExportHandler.
     */
    void handleGeneratePdfReport() {
        this.exportHandler.handleGeneratePdfReport();
    }

    /**
     * Handles the Pyaneti export.
     * Delegated to LatteDialogExportHandler.
     */
    void handleExportPyaneti() {
        this.exportHandler.handleExportPyaneti();
    }

    /**
     * Handles exporting the target pixel file (TPF).
     * Delegated to LatteDialogExportHandler.
     */
    void handleExportTpf() {
        this.exportHandler.handleExportTpf();
    }

    /**
     * Handles exporting the marked transit times.
     * Delegated to LatteDialogExportHandler.
     */
    void handleExportTransits() {
        this.exportHandler.handleExportTransits();
    }

    /**
     * Handles the BLS (Box-Least-Squares) period search.
     * Delegated to LatteDialogSearchHandler.
     */
    void handleBlsSearch() {
        this.searchHandler.handleBlsSearch();
    }

    /**
     * Handles the TLS (Transit Least-Squares) period search.
     * Delegated to LatteDialogSearchHandler.
     */
    void handleTlsSearch() {
        this.searchHandler.handleTlsSearch();
    }

    /**
     * Applies TLS candidates.
     * Delegated to LatteDialogSearchHandler.
     */
    void applyTlsCandidates(List<LatteTlsCandidate> candidates) {
        this.searchHandler.applyTlsCandidates(candidates);
    }

    /**
     * Applies a single TLS candidate.
     * Delegated to LatteDialogSearchHandler.
     */
    void applyTlsCandidate(LatteTlsCandidate candidate) {
        this.searchHandler.applyTlsCandidate(candidate);
    }

    /**
     * Applies BLS candidates.
     * Delegated to LatteDialogSearchHandler.
     */
    void applyBlsCandidates(List<LatteBlsCandidate> candidates) {
        this.searchHandler.applyBlsCandidates(candidates);
    }

    /**
     * Applies a single BLS candidate.
     * Delegated to LatteDialogSearchHandler.
     */
    void applyBlsCandidate(LatteBlsCandidate candidate) {
        this.searchHandler.applyBlsCandidate(candidate);
    }

    /**
     * Shows the integrated vetting diagnostics dialog.
     * Delegated to LatteDialogSearchHandler.
     */
    LatteVettingDialog handleShowVettingDiagnostics() {
        return this.searchHandler.handleShowVettingDiagnostics();
    }

    /**
     * Shows the double-star check dialog.
     * Uses the TIC-ID from the current lightcurve (takes priority over text field).
     */
    void handleShowDoubleStarCheck() {
        String identifier = this.dialog.getTextFieldTicId().getText().trim();

        // If a lightcurve is loaded, prioritize its TIC-ID
        if (this.currentTicId > 0) {
            identifier = String.valueOf(this.currentTicId);
        }

        DialogFactory dialogFactory = new DialogFactory(BeanFactory.getInjector());
        dialogFactory.showDoubleStarCheckDialog(identifier);
    }

    /**
     * Handles the help button.
     * Delegated to LatteDialogSearchHandler.
     */
    void handleShowHelp() {
        this.searchHandler.handleShowHelp();
    }

    // =========================================================================
    // Error-handling helpers
    // =========================================================================

    /**
     * Checks whether the given exception (or any of its causes) is due to a
     * timeout. This covers {@link java.net.http.HttpTimeoutException},
     * {@link java.net.SocketTimeoutException}, {@link java.util.concurrent.TimeoutException}
     * and messages mentioning a timeout.
     *
     * @param e the exception to check
     * @return {@code true} if a timeout was detected
     */
    static boolean isTimeout(Throwable e) {
        Throwable current = e;
        // Walks the whole cause chain, because timeouts usually arrive wrapped in other
        // exceptions.
        while (current != null) {
            if (current instanceof java.net.http.HttpTimeoutException
                    || current instanceof java.net.SocketTimeoutException
                    || current instanceof java.util.concurrent.TimeoutException) {
                return true;
            }
            String msg = current.getMessage();
            if (msg != null) {
                // Locale.ROOT keeps lowercasing independent of the user's locale. Matches messages
                // such as "Read timed out" or "Connect timeout".
                String lower = msg.toLowerCase(java.util.Locale.ROOT);
                if (lower.contains("timeout")
                        || lower.contains("timed out")
                        || lower.contains("time out")) {
                    return true;
                }
            }
            current = current.getCause();
        }
        return false;
    }

    /**
     * Converts an exception into a user-friendly error message.
     *
     * @param e the exception
     * @return a translated timeout message, otherwise the exception message
     */
    String getFriendlyErrorMessage(Throwable e) {
        if (e == null) {
            // A null exception yields an empty message, not an exception.
            return "";
        }
        if (isTimeout(e)) {
            return this.dialog.getI18n().getString("platte_gui138");
        }
        // Exceptions without a message fall back to toString, which at least names the exception
        // class.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

}
