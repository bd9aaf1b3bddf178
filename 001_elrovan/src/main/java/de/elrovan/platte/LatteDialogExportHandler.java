/*
 * Runs the dialog's four export actions: a PDF report, a Pyaneti input folder, TESS target pixel
 * files and a plain-text list of transits. Each handle method reads the loaded curve and the
 * transit events from the shared controller and checks them. It then asks the user for a target
 * file or directory, with an overwrite prompt where a clash is found, and writes the output. The
 * PDF and TPF work runs in an AsyncLoadingScreenCallbackExecutor and the Pyaneti export on the
 * controller's executor service; on success or failure each resets the cursor, button and status
 * text on the Swing event thread. The transit list is written directly on the calling thread.
 */
package de.elrovan.platte;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.statusfenster.AsyncLoadingScreenCallbackExecutor;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;

import java.awt.Cursor;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * PDF report, Pyaneti, TPF and transit export flows of the {@link LatteDialog}.
 */
class LatteDialogExportHandler {

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
    /**
     * Source of the loaded data, transit events, services and the dialog itself; the handler keeps
     * no copies of that state and reads it through the controller each time.
     */
    private final LatteDialogController controller;

    LatteDialogExportHandler(LatteDialogController controller) {
        this.controller = controller;
    }

    /**
     * Fetched from the controller on every call; the handler keeps no dialog reference of its own.
     */
    private LatteDialog getDialog() {
        return controller.getDialog();
    }

    /**
     * Entry point for the PDF action: validate, resolve the ID, pick a file, then start
     * generation; any failed step ends the flow, either silently or after its own message.
     */
    void handleGeneratePdfReport() {
        if (!validateForPdfExport()) {
            return;
        }

        // TIC ID and sector come from the loaded curve, not from the input fields, so later
        // edits of the fields do not change the report.
        long ticId = controller.getCurrentTicId();
        // A non-positive TIC ID ends the flow without any message.
        if (ticId <= 0) {
            return;
        }

        // A sector of zero or less selects the label-based or all-sectors file name further down.
        int targetSector = controller.getCurrentSector();
        File targetFile = choosePdfTargetFile(ticId, targetSector);
        if (targetFile == null) {
            return;
        }

        executePdfGeneration(targetFile, ticId, targetSector);
    }

    /**
     * Shows a warning and returns false when there is no curve, the curve has no points, or there
     * are no transit events; the curve check comes first, so with both missing only the curve
     * warning appears.
     */
    private boolean validateForPdfExport() {
        LatteDialog dialog = getDialog();
        LatteLightcurveData data = controller.getCurrentData();
        List<LatteTransitEvent> events = controller.getTransitEvents();

        if (data == null || data.getDataPointCount() == 0) {
            JOptionPane.showMessageDialog(dialog, dialog.getI18n().getString("platte_gui31"),
                    dialog.getI18n().getString("db_f121_titel"), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (events.isEmpty()) {
            JOptionPane.showMessageDialog(dialog, dialog.getI18n().getString("platte_gui32"),
                    dialog.getI18n().getString("db_f121_titel"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Fallback ID from the text field for when the loaded data carries none; surrounding spaces
     * are ignored, and non-numeric text such as "" or "abc" yields -1, which every caller treats
     * as no ID.
     */
    long parseTicIdSafely() {
        try {
            return Long.parseLong(getDialog().getTextFieldTicId().getText().trim());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Suggests a file name from the ID and sector, shows a save dialog filtered to PDF, appends
     * the extension if it is missing and asks before overwriting; returns null when the user
     * cancels or declines.
     */
    private File choosePdfTargetFile(long ticId, int targetSector) {
        LatteDialog dialog = getDialog();
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(dialog.getI18n().getString("platte_gui28"));
        chooser.setFileFilter(new FileNameExtensionFilter(dialog.getI18n().getString("platte_gui38"), "pdf"));
        String currentSectorDisplay = controller.getCurrentSectorDisplay();
        String fileName;
        // A positive sector gives e.g. PLATTE_TIC_123_Sector_5_Report.pdf; otherwise a non-empty
        // sector label that differs from the platte_gui136 text is used after sanitising, and
        // anything else gives the AllSectors name.
        if (targetSector > 0) {
            fileName = String.format(Locale.US, "PLATTE_TIC_%d_Sector_%d_Report.pdf", ticId, targetSector);
        } else if (currentSectorDisplay != null && !currentSectorDisplay.isEmpty() && !currentSectorDisplay.equals(dialog.getI18n().getString("platte_gui136"))) {
            // Every character other than a letter, digit, underscore or hyphen becomes an
            // underscore, so the label "5, 6" turns into "5__6" and no path separator can reach
            // the file name.
            String safeSector = currentSectorDisplay.replaceAll("[^0-9a-zA-Z_-]", "_");
            fileName = String.format(Locale.US, "PLATTE_TIC_%d_Sector_%s_Report.pdf", ticId, safeSector);
        } else {
            fileName = String.format(Locale.US, "PLATTE_TIC_%d_AllSectors_Report.pdf", ticId);
        }
        chooser.setSelectedFile(new File(fileName));

        if (chooser.showSaveDialog(dialog) != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        File targetFile = chooser.getSelectedFile();
        // Locale.ROOT keeps the lowercasing independent of the default locale; "report.PDF" is
        // kept as it is, while "report" becomes "report.pdf" in the same folder.
        if (!targetFile.getName().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
            targetFile = new File(targetFile.getParentFile(), targetFile.getName() + ".pdf");
        }

        // The overwrite check runs on the final name, after the extension has been added.
        if (targetFile.exists()) {
            int confirm = JOptionPane.showConfirmDialog(dialog,
                    MessageFormat.format(dialog.getI18n().getString("platte_gui39"), targetFile.getName()),
                    dialog.getI18n().getString("db_m254_titel"), JOptionPane.YES_NO_OPTION);
            if (confirm != JOptionPane.YES_OPTION) {
                return null;
            }
        }
        return targetFile;
    }

    /**
     * Sets the busy state, then runs the report service inside the loading-screen executor; the
     * service reports progress through executor::setProgress, and the cancel callback, the success
     * path and the error path each reset the cursor, button and status.
     */
    private void executePdfGeneration(File targetFile, long ticId, int targetSector) {
        LatteDialog dialog = getDialog();
        
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        String currentSectorDisplay = controller.getCurrentSectorDisplay();
        // Status text uses the numeric sector if it is positive, otherwise the current sector
        // label, otherwise the platte_gui136 text.
        String sectorStr = (targetSector > 0) ? String.valueOf(targetSector) 
                : (currentSectorDisplay != null && !currentSectorDisplay.isEmpty() ? currentSectorDisplay : dialog.getI18n().getString("platte_gui136"));
        dialog.setStatusText(MessageFormat.format(dialog.getI18n().getString("platte_gui35"), String.valueOf(ticId), sectorStr));
        dialog.getButtonGeneratePdf().setEnabled(false);

        final int generateTimeoutMs = 183000;
        AsyncLoadingScreenCallbackExecutor executor = new AsyncLoadingScreenCallbackExecutor(generateTimeoutMs);
        // The reset is posted with invokeLater, so it runs on the Swing event thread whatever
        // thread invokes the cancel callback.
        executor.setOnCancelCallback(() -> SwingUtilities.invokeLater(() -> {
            dialog.setCursor(Cursor.getDefaultCursor());
            dialog.getButtonGeneratePdf().setEnabled(true);
            dialog.setStatusText(dialog.getI18n().getString("platte_gui135"));
        }));
        executor.setProgress(0);

        executor.execute(dialog, () -> {
            try {
                executor.setProgress(0);
                // Data and events are read again here, so the report uses what the controller
                // holds when the task runs, not what it held when the button was pressed.
                controller.getPdfReportService().generateReportForEvents(
                        targetFile, ticId, targetSector, controller.getCurrentData(), controller.getTransitEvents(), executor::setProgress);
                
                // Cancellation is checked after the service returns and again inside the posted
                // task, because the user can cancel between the two; a cancelled run leaves the UI
                // to the cancel callback and does not open the file.
                if (executor.isCancelled()) return;
                
                SwingUtilities.invokeLater(() -> {
                    if (executor.isCancelled()) return;
                    executor.setProgress(100);
                    dialog.setCursor(Cursor.getDefaultCursor());
                    dialog.getButtonGeneratePdf().setEnabled(true);
                    dialog.setStatusText(MessageFormat.format(dialog.getI18n().getString("platte_gui40"), targetFile.getAbsolutePath()));
                    // The file is opened on the event thread, after the status already shows the
                    // saved path.
                    openPdfInBrowserOrSystem(targetFile);
                });
            } catch (Exception ex) {
                // Errors that arrive after a cancel are dropped without logging and without a
                // dialog.
                if (executor.isCancelled()) return;
                // Timeouts are logged as warnings and shown in a warning dialog; all other errors
                // are logged and shown as errors.
                if (LatteDialogController.isTimeout(ex)) {
                    logger.warn("Timeout bei der PDF-Reporterstellung von MAST", ex);
                } else {
                    logger.error("Fehler bei der PDF-Reporterstellung", ex);
                }
                SwingUtilities.invokeLater(() -> {
                    if (executor.isCancelled()) return;
                    dialog.setCursor(Cursor.getDefaultCursor());
                    dialog.getButtonGeneratePdf().setEnabled(true);
                    dialog.setStatusText(dialog.getI18n().getString("platte_gui11"));
                    
                    // The controller turns the exception into the user-facing text that fills the
                    // platte_gui37 pattern.
                    String friendlyMsg = controller.getFriendlyErrorMessage(ex);
                    String errorMsg = MessageFormat.format(dialog.getI18n().getString("platte_gui37"), friendlyMsg);
                    int msgType = LatteDialogController.isTimeout(ex) ? JOptionPane.WARNING_MESSAGE : JOptionPane.ERROR_MESSAGE;
                    JOptionPane.showMessageDialog(dialog, errorMsg, dialog.getI18n().getString("fehler_titel"), msgType);
                });
            }
        });
    }

    /**
     * Tries Desktop.open, then Desktop.browse with a file URI, then a platform command; each
     * earlier step returns on success and only logs a warning when it throws, and if starting the
     * command throws, the error is logged and a dialog shows the saved path instead.
     */
    private void openPdfInBrowserOrSystem(File pdfFile) {
        LatteDialog dialog = getDialog();
        // A missing file ends the method quietly, so nothing is launched when generation left no
        // file behind.
        if (pdfFile == null || !pdfFile.exists()) {
            return;
        }
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(pdfFile);
                return;
            }
        } catch (Exception ex) {
            // Fallback below.
            logger.warn("Desktop.open() fehlgeschlagen, versuche Browser-Fallback: " + ex.getMessage());
        }
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(pdfFile.toURI());
                return;
            }
        } catch (Exception ex) {
            // Fallback below.
            logger.warn("Desktop.browse() fehlgeschlagen, versuche System-Befehl: " + ex.getMessage());
        }
        // The empty default avoids a null here; a name that contains neither "win" nor "mac" falls
        // through to xdg-open.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        try {
            if (os.contains("win")) {
                new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", pdfFile.getAbsolutePath()).start();
            } else if (os.contains("mac")) {
                new ProcessBuilder("open", pdfFile.getAbsolutePath()).start();
            } else {
                new ProcessBuilder("xdg-open", pdfFile.getAbsolutePath()).start();
            }
        } catch (Exception ex) {
            logger.error("Konnte PDF nicht automatisch oeffnen: " + pdfFile.getAbsolutePath(), ex);
            JOptionPane.showMessageDialog(dialog,
                    MessageFormat.format(dialog.getI18n().getString("platte_gui40"), pdfFile.getAbsolutePath()),
                    dialog.getI18n().getString("db_m254_titel"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Pyaneti flow: the same data and event checks as the PDF export, then ID and sector
     * resolution, a directory choice and a background export.
     */
    void handleExportPyaneti() {
        LatteDialog dialog = getDialog();
        LatteLightcurveData data = controller.getCurrentData();
        List<LatteTransitEvent> events = controller.getTransitEvents();

        if (data == null || data.getDataPointCount() == 0) {
            JOptionPane.showMessageDialog(dialog, dialog.getI18n().getString("platte_gui31"), dialog.getI18n().getString("db_f121_titel"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (events.isEmpty()) {
            JOptionPane.showMessageDialog(dialog, dialog.getI18n().getString("platte_gui32"), dialog.getI18n().getString("db_f121_titel"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        Integer sector = dialog.getSelectedSector();
        boolean isAllSectors = dialog.isAllSectorsSelected();

        // An ID stored in the data wins; the text field is only read when the data has none.
        long ticId = data.getTicId() > 0 ? data.getTicId() : parseTicIdSafely();
        // Sector falls back from the data to the dialog's selection to 1, and an all-sectors
        // selection then forces 0; e.g. data sector 0, selection 7 and all sectors selected gives
        // 0.
        int targetSector = data.getSector() > 0 ? data.getSector() : (sector != null ? sector : 1);
        if (isAllSectors) {
            targetSector = 0;
        }

        // A missing ID ends the flow before any dialog opens and without a message.
        if (ticId <= 0) {
            return;
        }

        File dir = choosePyanetiTargetDirectory(ticId, targetSector);
        if (dir == null) {
            return;
        }

        executePyanetiExport(dir, ticId, targetSector);
    }

    /**
     * Suggests a subfolder name, lets the user pick a directory and asks before replacing the data
     * file or input_fit.py; returns null on cancel or refusal.
     */
    private File choosePyanetiTargetDirectory(long ticId, int targetSector) {
        LatteDialog dialog = getDialog();
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(dialog.getI18n().getString("platte_gui76"));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);

        // TIC 123 in sector 5 gives pyaneti_TIC_123_s005; sector 0 gives
        // pyaneti_TIC_123_all_sectors.
        String subdirName = (targetSector > 0)
                ? String.format(Locale.US, "pyaneti_TIC_%d_s%03d", ticId, targetSector)
                : String.format(Locale.US, "pyaneti_TIC_%d_all_sectors", ticId);
        chooser.setSelectedFile(new File(subdirName));

        int result = chooser.showSaveDialog(dialog);
        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        File selected = chooser.getSelectedFile();
        if (selected == null) {
            return null;
        }

        // If the chosen path is an existing regular file, its parent folder is used; a path that
        // does not exist yet is kept as the directory.
        File dir = selected.exists() && !selected.isDirectory() ? selected.getParentFile() : selected;

        // Pre-Check of files we might overwrite
        String datName = String.format(Locale.US, "tic_%d_s%03d_lc.dat", ticId, targetSector);
        File datFile = new File(dir, datName);
        File fitFile = new File(dir, "input_fit.py");

        if (datFile.exists() || fitFile.exists()) {
            String checkMsg = dir.getName() + " (input_fit.py / " + datName + ")";
            int confirm = JOptionPane.showConfirmDialog(dialog,
                    MessageFormat.format(dialog.getI18n().getString("platte_gui39"), checkMsg),
                    dialog.getI18n().getString("db_m254_titel"), JOptionPane.YES_NO_OPTION);
            if (confirm != JOptionPane.YES_OPTION) {
                return null;
            }
        }

        return dir;
    }

    /**
     * Unlike the PDF and TPF flows, this one runs on the controller's executor service and shows
     * no loading screen; the busy state is reset on both the success and the error path.
     */
    private void executePyanetiExport(File dir, long ticId, int targetSector) {
        LatteDialog dialog = getDialog();
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dialog.setStatusText(dialog.getI18n().getString("platte_gui80"));
        dialog.getButtonPyanetiExport().setEnabled(false);

        controller.getExecutorService().submit(() -> {
            try {
                List<File> created = controller.getPyanetiExportService()
                        .exportPyaneti(dir, ticId, targetSector, controller.getCurrentData(), controller.getTransitEvents());
                SwingUtilities.invokeLater(() -> {
                    dialog.setCursor(Cursor.getDefaultCursor());
                    dialog.getButtonPyanetiExport().setEnabled(true);
                    dialog.setStatusText(dialog.getI18n().getString("platte_gui11"));

                    // The order of the returned list decides the message: index 0 fills the
                    // data-file slot and index 1 the fit-file slot, and a shorter list leaves the
                    // slot empty.
                    String datFileName = created.size() > 0 ? created.get(0).getName() : "";
                    String fitFileName = created.size() > 1 ? created.get(1).getName() : "";

                    String successMsg = MessageFormat.format(dialog.getI18n().getString("platte_gui77"), dir.getAbsolutePath(), datFileName, fitFileName);
                    JOptionPane.showMessageDialog(dialog,
                            successMsg,
                            dialog.getI18n().getString("platte_gui78"), JOptionPane.INFORMATION_MESSAGE);
                });
            } catch (Exception ex) {
                // This path shows ex.getMessage() directly rather than the controller's friendly
                // message.
                logger.error("Fehler beim Pyaneti-Export", ex);
                SwingUtilities.invokeLater(() -> {
                    dialog.setCursor(Cursor.getDefaultCursor());
                    dialog.getButtonPyanetiExport().setEnabled(true);
                    dialog.setStatusText(dialog.getI18n().getString("platte_gui11"));
                    JOptionPane.showMessageDialog(dialog,
                            MessageFormat.format(dialog.getI18n().getString("platte_gui79"), ex.getMessage()),
                            dialog.getI18n().getString("fehler_titel"), JOptionPane.ERROR_MESSAGE);
                });
            }
        });
    }

    /**
     * Builds the list of sectors to fetch, picks a directory and copies each sector's TPF there;
     * no data or no usable ID ends the flow without a message.
     */
    void handleExportTpf() {
        LatteLightcurveData data = controller.getCurrentData();
        if (data == null) {
            return;
        }
        long ticId = data.getTicId() > 0 ? data.getTicId() : parseTicIdSafely();
        if (ticId <= 0) {
            return;
        }
        LatteDialog dialog = getDialog();
        List<Integer> targetSectors = new ArrayList<>();
        // Multi-sector mode comes from the data or from either dialog selection; the sector list
        // is taken from the data first, then from the selected multi-sector item, then from all
        // sectors the dialog offers.
        if (data.isMultiSector() || dialog.isAllSectorsSelected() || dialog.isMultiSectorSelected()) {
            List<Integer> sectors = data.getSectors();
            if (sectors == null || sectors.isEmpty()) {
                if (dialog.isMultiSectorSelected() && dialog.getSelectedSectorItem() != null) {
                    sectors = dialog.getSelectedSectorItem().getMultiSectors();
                } else {
                    sectors = dialog.getAvailableSectors();
                }
            }
            // If every source gives null, targetSectors stays empty and the check below ends the
            // flow.
            if (sectors != null) {
                targetSectors.addAll(sectors);
            }
        } else {
            Integer sector = dialog.getSelectedSector();
            // Same fallback as the other flows: data sector, then selected sector, then 1.
            int sct = data.getSector() > 0 ? data.getSector() : (sector != null ? sector : 1);
            targetSectors.add(sct);
        }
        if (targetSectors.isEmpty()) {
            return;
        }
        File targetDir = chooseTpfTargetDirectory(ticId, targetSectors);
        if (targetDir == null) {
            return;
        }
        executeTpfExport(targetDir, ticId, targetSectors);
    }

    /**
     * No name is suggested here; the method checks each target sector for an existing file and
     * lists all clashes in one prompt, e.g. "tess_123_5_tp.fits, tess_123_6_tp.fits".
     */
    private File chooseTpfTargetDirectory(long ticId, List<Integer> targetSectors) {
        LatteDialog dialog = getDialog();
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(dialog.getI18n().getString("platte_gui148"));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);

        int result = chooser.showSaveDialog(dialog);
        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        File selected = chooser.getSelectedFile();
        if (selected == null) {
            return null;
        }

        File dir = selected.exists() && !selected.isDirectory() ? selected.getParentFile() : selected;

        // Overwrite warning for any sectors
        List<String> conflicts = new ArrayList<>();
        for (int sec : targetSectors) {
            // Built without padding; the copy later uses the downloaded file's own name, so this
            // check catches a clash only when the two names agree.
            String fileName = "tess_" + ticId + "_" + sec + "_tp.fits";
            if (new File(dir, fileName).exists()) {
                conflicts.add(fileName);
            }
        }
        if (!conflicts.isEmpty()) {
            int confirm = JOptionPane.showConfirmDialog(dialog,
                    MessageFormat.format(dialog.getI18n().getString("platte_gui39"), String.join(", ", conflicts)),
                    dialog.getI18n().getString("db_m254_titel"), JOptionPane.YES_NO_OPTION);
            if (confirm != JOptionPane.YES_OPTION) {
                return null;
            }
        }

        return dir;
    }

    /**
     * Downloads or reuses each sector's TPF through the lightcurve service and copies it into the
     * directory, inside a loading screen whose limit grows with the sector count.
     */
    private void executeTpfExport(File dir, long ticId, List<Integer> targetSectors) {
        LatteDialog dialog = getDialog();
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        dialog.setStatusText(dialog.getI18n().getString("platte_gui152"));
        dialog.getButtonTpfExport().setEnabled(false);

        // Per-sector allowance with a floor: 1 sector gives max(180000, 120000) = 180000, 3
        // sectors give 360000; the long arithmetic avoids int overflow, and the clamp keeps the
        // cast to int in range.
        long timeoutMs = Math.max(180000L, targetSectors.size() * 120000L);
        final int limitedTimeout = (int) Math.min(Integer.MAX_VALUE, timeoutMs);
        AsyncLoadingScreenCallbackExecutor executor = new AsyncLoadingScreenCallbackExecutor(limitedTimeout);

        executor.execute(dialog, () -> {
            try {
                List<String> copiedFiles = new ArrayList<>();
                // Sectors run in list order and the first failed download throws, so files already
                // copied for earlier sectors stay in the folder while the success dialog is
                // skipped.
                for (int sector : targetSectors) {
                    File downloaded = controller.getLightcurveService().getOrDownloadTpfFile(ticId, sector, controller.getCurrentData(), null);
                    if (downloaded != null && downloaded.exists()) {
                        File target = new File(dir, downloaded.getName());
                        // REPLACE_EXISTING follows the overwrite the user already confirmed;
                        // without it, an existing target would make Files.copy throw.
                        Files.copy(downloaded.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        copiedFiles.add(target.getName());
                    } else {
                        throw new IOException("Target Pixel File (TPF) fuer Sektor " + sector + " konnte nicht heruntergeladen werden.");
                    }
                }
                SwingUtilities.invokeLater(() -> {
                    dialog.setCursor(Cursor.getDefaultCursor());
                    dialog.getButtonTpfExport().setEnabled(true);
                    dialog.setStatusText(dialog.getI18n().getString("platte_gui11"));
                    String successMsg = MessageFormat.format(dialog.getI18n().getString("platte_gui149"), dir.getAbsolutePath(), String.join("<br>", copiedFiles));
                    JOptionPane.showMessageDialog(dialog, successMsg, dialog.getI18n().getString("platte_gui150"), JOptionPane.INFORMATION_MESSAGE);
                });
            } catch (Exception ex) {
                // Timeouts become warnings and all other errors become errors, both in the log and
                // in the dialog type.
                if (LatteDialogController.isTimeout(ex)) {
                    logger.warn("Timeout beim TPF-Export von MAST", ex);
                } else {
                    logger.error("Fehler beim TPF-Export", ex);
                }
                SwingUtilities.invokeLater(() -> {
                    dialog.setCursor(Cursor.getDefaultCursor());
                    dialog.getButtonTpfExport().setEnabled(true);
                    dialog.setStatusText(dialog.getI18n().getString("platte_gui11"));
                    String errorMsg = MessageFormat.format(dialog.getI18n().getString("platte_gui151"), controller.getFriendlyErrorMessage(ex));
                    int msgType = LatteDialogController.isTimeout(ex) ? JOptionPane.WARNING_MESSAGE : JOptionPane.ERROR_MESSAGE;
                    JOptionPane.showMessageDialog(dialog, errorMsg, dialog.getI18n().getString("fehler_titel"), msgType);
                });
            }
        });
    }

    /**
     * Writes the transit list on the calling thread; missing data or no events end the flow
     * without a message.
     */
    void handleExportTransits() {
        LatteDialog dialog = getDialog();
        LatteLightcurveData data = controller.getCurrentData();
        List<LatteTransitEvent> events = controller.getTransitEvents();

        if (data == null || events.isEmpty()) {
            return;
        }

        long ticId = data.getTicId() > 0 ? data.getTicId() : parseTicIdSafely();
        Integer sector = dialog.getSelectedSector();
        // Same sector fallback as the other flows: data, then selection, then 1.
        int targetSector = data.getSector() > 0 ? data.getSector() : (sector != null ? sector : 1);

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(dialog.getI18n().getString("platte_gui156"));
        chooser.setFileFilter(new FileNameExtensionFilter("Textdatei (*.txt)", "txt"));
        chooser.setAcceptAllFileFilterUsed(true);

        String defaultName;
        // A multi-sector curve always gets the all_sectors name; a single curve of TIC 123 in
        // sector 5 gives transits_TIC_123_s005.txt.
        if (!data.isMultiSector() && targetSector > 0) {
            defaultName = String.format(Locale.US, "transits_TIC_%d_s%03d.txt", ticId, targetSector);
        } else {
            defaultName = String.format(Locale.US, "transits_TIC_%d_all_sectors.txt", ticId);
        }
        chooser.setSelectedFile(new File(defaultName));

        if (chooser.showSaveDialog(dialog) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = chooser.getSelectedFile();
        if (file == null) {
            return;
        }

        // Case-insensitive extension check as in the PDF flow, so "list" becomes "list.txt".
        if (!file.getName().toLowerCase(Locale.US).endsWith(".txt")) {
            file = new File(file.getParentFile(), file.getName() + ".txt");
        }

        if (file.exists()) {
            int overwrite = JOptionPane.showConfirmDialog(dialog,
                    MessageFormat.format(dialog.getI18n().getString("platte_gui39"), file.getName()),
                    dialog.getI18n().getString("db_m254_titel"), JOptionPane.YES_NO_OPTION);
            if (overwrite != JOptionPane.YES_OPTION) {
                return;
            }
        }

        try {
            StringBuilder sb = new StringBuilder();
            // Locale.US keeps the decimal point; e.g. the first event with depth 250 gives
            // epoch_start=1000.100000,epoch_end=1000.200000,epoch_middle=1000.150000,duration_hr=2.4000,transit_depth_ppm=250.00,label="Transit
            // #1".
            for (int i = 0; i < events.size(); i++) {
                // One line per transit: epochs, duration, optional depth and a numbered label
                LatteTransitEvent event = events.get(i);
                sb.append(String.format(Locale.US, "epoch_start=%.6f,epoch_end=%.6f,epoch_middle=%.6f,duration_hr=%.4f",
                        event.getStartTime(), event.getEndTime(), event.getTransitTime(), event.getDurationHours()));
                // Depth is written only when it is a number above zero, so NaN, zero or negative
                // depths leave the field out.
                if (!Double.isNaN(event.getDepthPpm()) && event.getDepthPpm() > 0.0) {
                    sb.append(String.format(Locale.US, ",transit_depth_ppm=%.2f", event.getDepthPpm()));
                }
                sb.append(String.format(Locale.US, ",label=\"Transit #%d\"\n", i + 1));
            }
            // Files.writeString without options creates or truncates the file, which the prompt
            // above has allowed; the success dialog appears only after the write returns.
            Files.writeString(file.toPath(), sb.toString(), StandardCharsets.UTF_8);
            JOptionPane.showMessageDialog(dialog, MessageFormat.format(dialog.getI18n().getString("platte_gui157"), file.getAbsolutePath()), dialog.getI18n().getString("platte_gui158"), JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            logger.error("Fehler beim Transits-Export", ex);
            // Errors show the raw exception message in the platte_gui159 pattern.
            JOptionPane.showMessageDialog(dialog, MessageFormat.format(dialog.getI18n().getString("platte_gui159"), ex.getMessage()), dialog.getI18n().getString("fehler_titel"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
