/*
 * Runs the BLS and TLS period searches and the vetting diagnostics off the event dispatch thread
 * and turns their results into transit events on the controller. Each search first checks the data
 * and puts the dialog into a busy state. It then runs either behind a cancellable loading screen,
 * whose timeout scales with the sector count, or, for a single sector, on the controller's
 * executor. Results return to the event thread via invokeLater, where a candidate dialog opens.
 * Its callback feeds the chosen candidates through addTransitsFromCandidate, which skips
 * near-duplicates, and then finishApplyingTransits, which sorts, refreshes and jumps to the first
 * transit. Vetting follows the same busy/cancel pattern and also hands its dialog out through a
 * future.
 */
package de.elrovan.platte;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.statusfenster.AsyncLoadingScreenCallbackExecutor;
import de.elrovan.platte.bls.LatteBlsCandidate;
import de.elrovan.platte.bls.LatteBlsDialog;
import de.elrovan.platte.bls.LatteBlsResult;
import de.elrovan.platte.bls.LatteBlsService;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.services.LatteTransitAnalysisService;
import de.elrovan.platte.tls.LatteTlsCandidate;
import de.elrovan.platte.tls.LatteTlsDialog;
import de.elrovan.platte.tls.LatteTlsResult;
import de.elrovan.platte.tls.LatteTlsService;
import de.elrovan.platte.vetting.LatteVettingDialog;
import de.elrovan.platte.vetting.LatteVettingResult;
import de.elrovan.platte.vetting.LatteVettingService;

import java.awt.Cursor;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Search and vetting logic for {@link LatteDialogController}.
 * Details: see {@link LatteDialogController}.
 */
class LatteDialogSearchHandler {

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    private final LatteDialogController controller;

    LatteDialogSearchHandler(LatteDialogController controller) {
        this.controller = controller;
    }

    private LatteDialog getDialog() { return controller.getDialog(); }

    void handleBlsSearch() {
        LatteLightcurveData data = controller.getCurrentData();
        // With no data or fewer than 50 points this returns silently, and the button stays
        // enabled.
        if (data == null || data.getDataPointCount() < 50) return;

        LatteDialog dialog = getDialog();
        // Busy state: wait cursor, status text and a disabled BLS button. Every completion path
        // below restores the cursor and the button.
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dialog.setStatusText(dialog.getI18n().getString("platte_gui52"));
        dialog.getButtonBls().setEnabled(false);

        // Selecting all sectors, or data that spans several sectors, uses the cancellable loading
        // screen.
        boolean isMultiSector = dialog.isAllSectorsSelected()
                || (data != null && data.isMultiSector());

        if (isMultiSector) {
            int sectorCount = data != null ? data.getSectors().size() : 1;
            // The timeout is 30 s per sector with a floor of 3 min. Four sectors give 120 000,
            // raised to 180 000 ms; ten give 300 000 ms. The long arithmetic and the clamp keep
            // the int cast from overflowing.
            int timeoutMs = (int) Math.min(Integer.MAX_VALUE,
                    Math.max(180_000L, (long) sectorCount * 30_000L));
            AsyncLoadingScreenCallbackExecutor executor = new AsyncLoadingScreenCallbackExecutor(timeoutMs);
            // Cancel restores the UI here, because the worker then returns without touching it.
            // The TLS button is re-enabled as well, though only the BLS button was disabled.
            executor.setOnCancelCallback(() -> SwingUtilities.invokeLater(() -> {
                dialog.setCursor(Cursor.getDefaultCursor());
                dialog.getButtonBls().setEnabled(true);
                dialog.getButtonTls().setEnabled(true);
                dialog.setStatusText(dialog.getI18n().getString("platte_gui135"));
            }));
            executor.execute(dialog, () -> executeBlsSearch(executor));
        } else {
            // A single sector runs without a loading screen. The null executor means the run
            // cannot be cancelled and its result is always shown.
            controller.getExecutorService().submit(() -> executeBlsSearch(null));
        }
    }

    /**
     * Worker body, run off the event thread. It reads the current data again at run time, so it
     * works on whatever the controller holds then, not the data checked in handleBlsSearch.
     */
    private void executeBlsSearch(AsyncLoadingScreenCallbackExecutor executor) {
        LatteDialog dialog = getDialog();
        try {
            LatteBlsResult blsResult = LatteBlsService.runBls(controller.getCurrentData());

            // A cancelled run drops its result; the cancel callback has already reset the UI.
            if (executor != null && executor.isCancelled()) return;

            SwingUtilities.invokeLater(() -> {
                dialog.setCursor(Cursor.getDefaultCursor());
                dialog.getButtonBls().setEnabled(true);
                dialog.getButtonTls().setEnabled(true);

                // No candidates gives a status text and an information box with the same message.
                // Otherwise the candidate dialog opens, with applyBlsCandidates as the callback
                // for the candidates the user picks.
                if (blsResult.getCandidates().isEmpty()) {
                    dialog.setStatusText(dialog.getI18n().getString("platte_gui53"));
                    JOptionPane.showMessageDialog(dialog,
                            dialog.getI18n().getString("platte_gui53"),
                            dialog.getI18n().getString("platte_gui50"),
                            JOptionPane.INFORMATION_MESSAGE);
                } else {
                    dialog.setStatusText(MessageFormat.format("{0} BLS-Kandidaten gefunden.",
                            blsResult.getCandidates().size()));
                    LatteBlsDialog blsDialog = new LatteBlsDialog(controller.getCurrentData(), blsResult, this::applyBlsCandidates);
                    blsDialog.setLocationRelativeTo(dialog);
                    blsDialog.setVisible(true);
                }
            });
        } catch (Exception ex) {
            // Failures after a cancel are dropped without logging.
            if (executor != null && executor.isCancelled()) return;
            logger.error("Fehler bei BLS-Suche", ex);
            SwingUtilities.invokeLater(() -> {
                dialog.setCursor(Cursor.getDefaultCursor());
                dialog.getButtonBls().setEnabled(true);
                dialog.getButtonTls().setEnabled(true);
                dialog.setStatusText("BLS-Fehler: " + ex.getMessage());
            });
        }
    }

    void handleTlsSearch() {
        LatteLightcurveData data = controller.getCurrentData();
        if (data == null || data.getDataPointCount() < 50) return;

        LatteDialog dialog = getDialog();
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dialog.setStatusText(dialog.getI18n().getString("platte_gui141"));
        dialog.getButtonTls().setEnabled(false);

        boolean isMultiSector = dialog.isAllSectorsSelected()
                || (data != null && data.isMultiSector());

        if (isMultiSector) {
            int sectorCount = data != null ? data.getSectors().size() : 1;
            // TLS gets a longer budget: 45 s per sector and at least 4 min, so eight sectors give
            // 360 000 ms.
            int timeoutMs = (int) Math.min(Integer.MAX_VALUE,
                    Math.max(240_000L, (long) sectorCount * 45_000L));
            AsyncLoadingScreenCallbackExecutor executor = new AsyncLoadingScreenCallbackExecutor(timeoutMs);
            // Unlike the BLS cancel path, only the TLS button is re-enabled here.
            executor.setOnCancelCallback(() -> SwingUtilities.invokeLater(() -> {
                dialog.setCursor(Cursor.getDefaultCursor());
                dialog.getButtonTls().setEnabled(true);
                dialog.setStatusText(dialog.getI18n().getString("platte_gui135"));
            }));
            executor.execute(dialog, () -> executeTlsSearch(executor));
        } else {
            controller.getExecutorService().submit(() -> executeTlsSearch(null));
        }
    }

    /**
     * Same flow as executeBlsSearch, except that only the TLS button is restored and the
     * candidates go to applyTlsCandidates.
     */
    private void executeTlsSearch(AsyncLoadingScreenCallbackExecutor executor) {
        LatteDialog dialog = getDialog();
        try {
            LatteTlsResult tlsResult = LatteTlsService.runTls(controller.getCurrentData());

            if (executor != null && executor.isCancelled()) return;

            SwingUtilities.invokeLater(() -> {
                dialog.setCursor(Cursor.getDefaultCursor());
                dialog.getButtonTls().setEnabled(true);

                if (tlsResult.getCandidates().isEmpty()) {
                    dialog.setStatusText(dialog.getI18n().getString("platte_gui142"));
                    JOptionPane.showMessageDialog(dialog,
                            dialog.getI18n().getString("platte_gui142"),
                            dialog.getI18n().getString("platte_gui139"),
                            JOptionPane.INFORMATION_MESSAGE);
                } else {
                    dialog.setStatusText(MessageFormat.format("{0} TLS-Kandidaten gefunden.",
                            tlsResult.getCandidates().size()));
                    LatteTlsDialog tlsDialog = new LatteTlsDialog(controller.getCurrentData(), tlsResult, this::applyTlsCandidates);
                    tlsDialog.setLocationRelativeTo(dialog);
                    tlsDialog.setVisible(true);
                }
            });
        } catch (Exception ex) {
            if (executor != null && executor.isCancelled()) return;
            logger.error("Fehler bei TLS-Suche", ex);
            SwingUtilities.invokeLater(() -> {
                dialog.setCursor(Cursor.getDefaultCursor());
                dialog.getButtonTls().setEnabled(true);
                dialog.setStatusText("TLS-Fehler: " + ex.getMessage());
            });
        }
    }

    /**
     * Adds transit events for the windows of each non-null candidate directly into the
     * controller's live list, then finishes once with the total. Null or empty input, or missing
     * data, does nothing.
     */
    void applyTlsCandidates(List<LatteTlsCandidate> candidates) {
        LatteLightcurveData data = controller.getCurrentData();
        if (candidates == null || candidates.isEmpty() || data == null) return;

        List<LatteTransitEvent> events = controller.getTransitEventsListInternal();
        int totalAdded = 0;
        int currentSector = controller.getCurrentSector();

        for (LatteTlsCandidate candidate : candidates) {
            if (candidate == null) continue;
            // The same events list is used for every candidate, so a later candidate's windows are
            // checked against transits added from earlier ones.
            totalAdded += addTransitsFromCandidate(candidate.getTransitWindows(), candidate.getDurationHours(), data, events, currentSector);
        }

        finishApplyingTransits(totalAdded, "platte_gui144");
    }

    /**
     * Single-candidate entry point; a null candidate is ignored.
     */
    void applyTlsCandidate(LatteTlsCandidate candidate) {
        if (candidate != null) {
            applyTlsCandidates(Collections.singletonList(candidate));
        }
    }

    void applyBlsCandidates(List<LatteBlsCandidate> candidates) {
        LatteLightcurveData data = controller.getCurrentData();
        if (candidates == null || candidates.isEmpty() || data == null) return;

        List<LatteTransitEvent> events = controller.getTransitEventsListInternal();
        int totalAdded = 0;
        int currentSector = controller.getCurrentSector();

        for (LatteBlsCandidate candidate : candidates) {
            if (candidate == null) continue;
            totalAdded += addTransitsFromCandidate(candidate.getTransitWindows(), candidate.getDurationHours(), data, events, currentSector);
        }

        finishApplyingTransits(totalAdded, "platte_gui59");
    }

    void applyBlsCandidate(LatteBlsCandidate candidate) {
        if (candidate != null) {
            applyBlsCandidates(Collections.singletonList(candidate));
        }
    }

    /**
     * Returns how many windows became new events. A window counts as a duplicate when its center
     * lies within 70 % of the transit duration of any existing event's time. Example: 3 h is 0.125
     * d, so the tolerance is 0.0875 d; a window [1500.00, 1500.10] has its center at 1500.05 and
     * is skipped if an event sits at 1500.12 (distance 0.07). Each window needs at least two
     * entries.
     */
    private int addTransitsFromCandidate(List<double[]> windows, double durationHours,
            LatteLightcurveData data, List<LatteTransitEvent> events, int currentSector) {
        int count = 0;
        double durationDays = durationHours / 24.0;
        double tolerance    = durationDays * 0.7;
        for (double[] win : windows) {
            double t1     = win[0];
            double t2     = win[1];
            double center = (t1 + t2) / 2;
            boolean duplicate = false;
            for (LatteTransitEvent e : events) {
                if (Math.abs(e.getTransitTime() - center) < tolerance) { duplicate = true; break; }
            }
            if (!duplicate) {
                // The transit is analysed from the data between t1 and t2. The duplicate check
                // used the window center, not this analysed time.
                LatteTransitEvent transit = LatteTransitAnalysisService.analyzeTransit(t1, t2, data);
                if (data != null) {
                    // The sector comes from the sector data holding the analysed transit time if
                    // that number is positive. Otherwise the currently shown sector is used if
                    // positive; failing both, the value stays as analyzeTransit set it.
                    LatteLightcurveData sectorData = data.getSectorDataForTime(transit.getTransitTime());
                    if (sectorData != null && sectorData.getSector() > 0) {
                        transit.setSector(sectorData.getSector());
                    } else if (currentSector > 0) {
                        transit.setSector(currentSector);
                    }
                }
                events.add(transit);
                count++;
            }
        }
        return count;
    }

    /**
     * Runs only when something was added; with nothing added, the status text is left unchanged.
     */
    private void finishApplyingTransits(int totalAdded, String msgKey) {
        if (totalAdded > 0) {
            List<LatteTransitEvent> events = controller.getTransitEventsListInternal();
            // Sorts ascending by time so that index 0 is the earliest transit; refreshTransits
            // then works from the sorted list.
            events.sort((a, b) -> Double.compare(a.getTransitTime(), b.getTransitTime()));
            controller.refreshTransits();
            // The count is passed to the message as argument {0}.
            String msg = MessageFormat.format(getDialog().getI18n().getString(msgKey), totalAdded);
            getDialog().setStatusText(msg);
            
            // Springe zum ersten Transit der sortierten Liste
            if (!events.isEmpty()) {
                getDialog().getListTransits().setSelectedIndex(0);
                controller.handleJumpTransit();
            }
        }
    }

    /**
     * Runs the vetting in the background and shows the result in a {@link LatteVettingDialog}.
     * When called off the event dispatch thread, waits up to 30 seconds and returns the
     * dialog; otherwise, or if no data/transits are loaded or the computation fails,
     * returns {@code null}.
     */
    LatteVettingDialog handleShowVettingDiagnostics() {
        // With no data or no transits, this returns null at once without any message.
        LatteLightcurveData data = controller.getCurrentData();
        List<LatteTransitEvent> transits = controller.getTransitEvents();
        if (data == null || transits.isEmpty()) return null;

        LatteDialog dialog = getDialog();
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dialog.getButtonVetting().setEnabled(false);
        dialog.setStatusText(dialog.getI18n().getString("bitte_warten"));

        // The loading screen times out after 60 s. Its cancel callback restores the cursor and the
        // vetting button.
        AsyncLoadingScreenCallbackExecutor executor = new AsyncLoadingScreenCallbackExecutor(60_000);
        executor.setOnCancelCallback(() -> SwingUtilities.invokeLater(() -> {
            dialog.setCursor(Cursor.getDefaultCursor());
            dialog.getButtonVetting().setEnabled(true);
            dialog.setStatusText(dialog.getI18n().getString("platte_gui135"));
        }));

        // Completed with the created dialog, so a caller off the EDT can wait for it.
        CompletableFuture<LatteVettingDialog> future = new CompletableFuture<>();
        executor.execute(dialog, () -> {
            try {
                LatteVettingResult result = new LatteVettingService().performVetting(data, transits);
                // If cancelled after computing, the future gets null and no dialog is shown; the
                // cancel callback has already restored the UI.
                if (executor.isCancelled()) { future.complete(null); return; }
                // The dialog is built on the event thread and the future is completed there after
                // setVisible returns, so a waiting caller gets the dialog only after that call.
                SwingUtilities.invokeLater(() -> {
                    try {
                        dialog.setCursor(Cursor.getDefaultCursor());
                        dialog.getButtonVetting().setEnabled(true);
                        dialog.setStatusText(dialog.getI18n().getString("platte_gui135"));
                        LatteVettingDialog vettingDialog = new LatteVettingDialog(result);
                        vettingDialog.setLocationRelativeTo(dialog);
                        vettingDialog.setVisible(true);
                        future.complete(vettingDialog);
                    } catch (Exception e) {
                        // An error while building the dialog goes to the future; the cursor and
                        // button were already restored by the earlier lines.
                        future.completeExceptionally(e);
                    }
                });
            } catch (Exception ex) {
                logger.error("Fehler beim automatischen Vetting", ex);
                SwingUtilities.invokeLater(() -> {
                    dialog.setCursor(Cursor.getDefaultCursor());
                    dialog.getButtonVetting().setEnabled(true);
                    dialog.setStatusText("Vetting-Fehler: " + ex.getMessage());
                });
                // Completed right after the UI reset is queued, so a waiting caller sees the
                // failure at once while the status text updates later on the event thread.
                future.completeExceptionally(ex);
            }
        });
        // On the EDT the dialog is created later via invokeLater, so waiting here would block it;
        // only callers on other threads wait for the dialog.
        if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
            // A timeout, an interruption or a failed computation all end here: the error is logged
            // and null is returned.
            try { return future.get(30, TimeUnit.SECONDS); } catch (Exception e) {
                logger.error("Timeout oder Fehler beim Warten auf Vetting-Dialog im Test", e);
                return null;
            }
        }
        return null;
    }

    void handleShowHelp() {
        // Opens the help dialog centred over the main dialog; it shares no state with the
        // searches.
        LatteHelpDialog helpDialog = new LatteHelpDialog();
        helpDialog.setLocationRelativeTo(getDialog());
        helpDialog.setVisible(true);
    }
}
