/*
 * Runs the whole update on a background thread: first a local JRE is updated, then every pending
 * Elrovan update is installed in ascending order, and finally the dialog is notified. The
 * installed version string is turned into an integer in the constructor and handed to
 * ElrovanDownloadService to find the installable updates. Each update is confirmed by the user,
 * downloaded by ZipDownloader, unpacked by ZipExtractorService, followed by a DatenbankUpdater run
 * and archiving of the zip. Progress goes to the IUpdateDialog, and a successful run ends by
 * launching elrovan.jar and exiting this JVM.
 */
package de.elrovan.updater;

import de.elrovan.core.JavaVersionHelperUtil;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.updater.jre.JreUpdateService;
import de.elrovan.updater.ps.DatenbankUpdater;
import de.elrovan.updater.ps.ElrovanDownloadService;
import de.elrovan.updater.ps.ElrovanUpdateDto;
import de.elrovan.updater.ps.ZipDownloader;
import de.elrovan.updater.ps.ZipExtractorService;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.tuple.Pair;

/**
 *
 * bietet alle noetigen methoden um die elrovan zu updaten
 *
 *
 *
 *
 */
public class UpdateThread extends Thread {

    private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(UpdateThread.class);
    // aktuelle Version
    private int versionAktuell = 512;
    private final int datenbankRamInMb;
    /**
     * Cleared after the first update the user confirms, so the quiz question is asked at most once
     * per run even when several updates are installed.
     */
    private boolean quizZeigen = true;
    private final KonfigurationDTO konfiguration;
    private final ISprachcontainer sprache;
    private final IUpdateDialog gui;
    private final ZipDownloader zipDownloader;
    private final ElrovanDownloadService elrovanDownloadService;
    private final ZipExtractorService zipExtractorService;
    /**
     * Becomes true once more than three updates were found and the batch confirmation was shown;
     * it is read within the package through isShowConfirmIncrementalUpdate.
     */
    private boolean showConfirmIncrementalUpdate;

    /**
     * Konstruktor
     *
     * @param elrovanVersion version der elrovan, die ausgehend von der aufrufenden Instanz uebergeben wurde
     * @param gui
     * @param sprache
     * @param testModus
     * @param datenbankRamInMb
     * @param konfiguration
     */
    public UpdateThread(final String elrovanVersion, final IUpdateDialog gui, final ISprachcontainer sprache,
     final boolean testModus, final int datenbankRamInMb, final KonfigurationDTO konfiguration) {
        super();
        this.sprache = sprache;
        this.datenbankRamInMb = datenbankRamInMb;
        this.konfiguration = konfiguration;

        // nun die version von String nach int konvertieren und pruefen, ob die uebergebene version in Ordnung ist
        // z.Bsp.: "2.3.2" oder "2.32" ergeben int "232"
        switch (elrovanVersion.length()) {
            // With three characters the middle digit is padded with a zero, e.g. "2.3" gives
            // "2"+"0"+"3" = 203. Only the characters at fixed positions are read, so the
            // separators are never checked, and a non-digit makes parseInt throw
            // NumberFormatException.
            case 3:
                versionAktuell = Integer.parseInt(elrovanVersion.substring(0, 1) + "0" + elrovanVersion.substring(2, 3));
                break;
            case 4:
                versionAktuell = Integer.parseInt(elrovanVersion.substring(0, 1) + elrovanVersion.substring(2, 4));
                break;
            case 5:
                versionAktuell = Integer.parseInt(elrovanVersion.substring(0, 1)
                 + elrovanVersion.substring(2, 3) + elrovanVersion.substring(4, 5));
                break;
            // Every other length is rejected, so the initial value 512 is always replaced or the
            // constructor fails.
            default:
                throw new IllegalArgumentException("Die Version '" + elrovanVersion + "' hat nicht die richtige Laenge!");
        }

        LOGGER.info("elrovan-version: " + versionAktuell);
        this.gui = gui;
        zipDownloader = new ZipDownloader(this, sprache, gui, testModus, konfiguration);
        elrovanDownloadService = new ElrovanDownloadService(testModus, konfiguration);
        zipExtractorService = new ZipExtractorService(this.sprache, this.gui);
    }

    boolean isShowConfirmIncrementalUpdate() {
        return showConfirmIncrementalUpdate;
    }

    public int getVersionAktuell() {
        return versionAktuell;
    }

    @Override
    public void run() {
        // The steps run strictly in sequence on this thread; updateDone is reached only if neither
        // step ends the JVM, since updateElrovan, upgradeJre and starteHauptprogramm can call
        // System.exit.
        updateJre();
        updateElrovan();
        gui.updateDone();
    }

    /**
     * führt das update der Elrovan durch
     */
    void updateElrovan() {
        try {
            boolean erfolgreich = false;

            gui.appendOutput("\n\n" + sprache.getString("up_m9"));

            // The two lists are fetched once and reused for every download, passed as the left and
            // right arguments of ZipDownloader.download.
            final Pair<List<String>, List<Long>> downloadInfos = elrovanDownloadService.readZipFilesAndCrcHashs();

            // ermittle alle updates, die seit der eigenen version moeglich sind und installiere sie nacheinander
            gui.appendOutput(sprache.getString("up_m10") + "\n");
            final List<ElrovanUpdateDto> updates = elrovanDownloadService.findInstallableUpdates(versionAktuell);
            // With more than three pending updates, e.g. four, the user is asked to confirm
            // installing them one after another; only an explicit No stops before any download,
            // while closing the dialog gives CLOSED_OPTION and continues.
            if (updates.size() > 3) {
                showConfirmIncrementalUpdate = true;
                final String message = sprache.getString("up_m30", updates.size());
                final int answer = JOptionPane.showConfirmDialog(gui.getDialog(), message,
                 sprache.getString("up_m30_titel"), JOptionPane.YES_NO_OPTION);
                if (answer == JOptionPane.NO_OPTION) {
                    gui.appendOutput(sprache.getString("up_m8"));
                    return;
                }
            }

            for (final ElrovanUpdateDto update : updates) {

                // When an update needs a newer Java, an available local JRE is upgraded first;
                // without a local JRE the user is told and the JVM exits, abandoning this and all
                // later updates.
                if (!JavaVersionHelperUtil.isVersionCompatible(update.getRequireJavaVersion())) {
                    if (JavaVersionHelperUtil.isLocalJreAvailable()) {
                        gui.appendOutput(sprache.getString("up_m40", update.getRequireJavaVersion()));
                        upgradeJre(update.getRequireJavaVersion());
                    } else {
                        // benoetigte Java-Version fehlt und keine lokale JRE installiert: hier abbrechen
                        final String message = sprache.getString("up_m27", update.getRequireJavaVersion());
                        JavaVersionHelperUtil
                         .showJavaUpdateRequiredMessage((JFrame) gui.getDialog(), message, sprache.getString("up_m27_titel"));
                        System.exit(0);
                    }

                }

                // A declined, failed or interrupted update stops the loop and leaves later updates
                // for the next run; erfolgreich then stays false, so the main program is not
                // launched at the end.
                erfolgreich = downloadAndInstallSingleUpdate(update, downloadInfos);
                if (!erfolgreich) {
                    break;
                } else {
                    // wenn updater.new existiert, wurde das Update-Tool selbst aktualisiert; dann muss das
                    // Hauptprogramm neu gestartet werden
                    if (new File("updater.new").exists()) {
                        // Launching exits the JVM unless starting the process fails, so the
                        // remaining updates are not installed in this run.
                        starteHauptprogramm(true);
                    }
                }
            }

            // A loop left by break also reaches this check, which aborts with the cancel message
            // when the thread was interrupted.
            if (isInterrupted()) {
                gui.appendOutput(sprache.getString("up_m8"));
                return;
            }
            gui.appendOutput(sprache.getString("up_m18"));

            // erfolgreich reflects only the last update tried and stays false when the list was
            // empty, so nothing is launched in that case.
            if (erfolgreich) {
                // Hauptprogramm starten und dieses Fenster beenden
                starteHauptprogramm(false);
            }
        } catch (final UnknownHostException ex) {
            // Update-Server ist nicht erreichbar
            final String message = sprache.getString("up_m39") + "\n" + ex.getLocalizedMessage();
            // This catch precedes the general one because UnknownHostException is an IOException;
            // an unreachable server is shown as a dialog instead of as a line in the output.
            JOptionPane.showMessageDialog(gui.getDialog(), message, sprache.getString("up_m8"), JOptionPane.ERROR_MESSAGE);
        } catch (final RuntimeException | IOException | InterruptedException | URISyntaxException ex) {
            gui.appendOutput("\n" + sprache.getString("db_f16") + " " + ex.getLocalizedMessage());
            LOGGER.error(ex);
        }
    }

    /**
     * Passes the installed Java major version to JreUpdateService; failures are only logged, so
     * the Elrovan update still runs afterwards.
     */
    void updateJre() {
        try {
            if (JavaVersionHelperUtil.isLocalJreAvailable()) {
                LOGGER.info("search for Java updates and install them...");

                gui.appendOutput("\n\n");
                new JreUpdateService(konfiguration, gui, sprache).searchAndInstallUpdates(JavaVersionHelperUtil.getInstalledJavaMajorVersion());
                LOGGER.info("finished Java updates");
            } else {
                LOGGER.info("no local JRE found, skip JRE update process");
            }
        } catch (final RuntimeException | IOException ex) {
            LOGGER.error(ex);
        }
    }

    /**
     * Unlike updateJre, a RuntimeException here ends the JVM with status -2, because the pending
     * Elrovan update that triggered this call needs that Java version.
     */
    void upgradeJre(final int javaVersion) {
        try {
            if (JavaVersionHelperUtil.isLocalJreAvailable()) {
                LOGGER.info("search for the required Java " + javaVersion + " upgrade and install them...");

                gui.appendOutput("\n\n");
                new JreUpdateService(konfiguration, gui, sprache).searchAndInstallUpdates(javaVersion);
                LOGGER.info("finished Java " + javaVersion + " upgrade");
            } else {
                LOGGER.info("no local JRE found, skip JRE upgrade process");
            }
        } catch (final RuntimeException ex) {
            LOGGER.error(ex);
            LOGGER.info("Java " + javaVersion + " upgrade failed; exit Elrovan Update");
            // let's break the updater process here
            System.exit(-2);
        }
    }

    /**
     * startet das Hauptprogramm (elrovan.jar)
     */
    private void starteHauptprogramm(final boolean nachUpdate) {
        try {
            // After a self-update the user only sees a restart notice; otherwise the manual path
            // from getLinkZumHandbuch is opened first, if the desktop supports it.
            if (nachUpdate) {
                JOptionPane.showMessageDialog(null, sprache.getString("up_m29"),
                 sprache.getString("up_m29_titel"), JOptionPane.INFORMATION_MESSAGE);
            } else if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().open(new File(sprache.getLinkZumHandbuch()));
            }
            // The heap size is the value given to the constructor, which Start raises to at least
            // 2560 MB; the new process runs separately and this JVM exits immediately afterwards.
            Runtime.getRuntime().exec(new String[] {JavaVersionHelperUtil.getCurrentJavaPath(), "-Xmx" + datenbankRamInMb
             + "m", "-XX:+UseStringDeduplication", "-jar", "elrovan.jar"});

            System.exit(0);
        } catch (final IOException ex2) {
            // An IOException from opening the manual or from starting the process skips the exit,
            // so the updater keeps running and shows the error.
            LOGGER.error(ex2);
            JOptionPane.showMessageDialog(null, sprache.getString("start_hilfe-starten_ioException")
             + "\n" + ex2.toString(), sprache.getString("start_hilfe-starten_error_titel"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns true only when the user confirmed, the zip was downloaded without interruption and
     * it was extracted; the database update and archiving run only after a successful extraction.
     */
    private boolean downloadAndInstallSingleUpdate(final ElrovanUpdateDto update,
     final Pair<List<String>, List<Long>> downloadInfos) throws IOException, InterruptedException {
        // install single update from server
        final int option = JOptionPane.showConfirmDialog(null, sprache.getString("up_m25")
         + " " + update.getSizeInMb() + sprache.getString("up_m25_2"), sprache.getString("up_gui2"), JOptionPane.YES_NO_OPTION);
        // Only an explicit No declines here; closing the dialog proceeds with the download.
        if (option == JOptionPane.NO_OPTION) {
            return false;
        }

        if (quizZeigen) {
            zeigeQuiz();
            quizZeigen = false;
        }

        gui.appendOutput(sprache.getString("up_m11") + " '" + update.getFileName() + "' " + sprache.getString("up_m12"));
        final boolean downloaded = zipDownloader.download(update.getFileName(),
         update.getFileName(), update.getSizeInMb(), downloadInfos.getLeft(), downloadInfos.getRight());
        gui.appendOutput(sprache.getString("up_m13") + " " + downloaded);
        if (downloaded && !isInterrupted()) {
            gui.appendOutput(sprache.getString("up_m14"));
            boolean entpackeZipDatei = zipExtractorService.entpackeZipDatei(update.getFileName());
            if (entpackeZipDatei) {
                // The cancel button is switched off just for the duration of the DatenbankUpdater
                // run and switched back on afterwards.
                gui.enableUpdateCancelButton(false);
                new DatenbankUpdater(datenbankRamInMb, gui).starteUpdate();

                gui.appendOutput("");
                gui.enableUpdateCancelButton(true);
                zipExtractorService.archiviereAktuelleUpdateZip(update);
            }
            // The downloaded zip is scheduled for deletion when the JVM exits, whether or not
            // extraction succeeded.
            new File(update.getFileName()).deleteOnExit();
            gui.appendOutput(sprache.getString("up_m16") + " " + entpackeZipDatei + "\n");
            if (entpackeZipDatei) {
                gui.appendOutput(sprache.getString("up_m17"));
                return true;
            }
            gui.appendOutput(sprache.getString("up_m8"));
        } else {
            gui.appendOutput(sprache.getString("up_m8"));
        }
        return false;
    }

    /**
     * Fragt, ob waehrend der Downloads ein kleines Quiz gezeigt werden soll, und startet es bei Zustimmung.
     */
    private void zeigeQuiz() throws IOException {
        // Only Yes opens the quiz; No or closing the dialog skips it. Because quizZeigen is
        // cleared either way, the question is not asked again.
        final int option = JOptionPane.showConfirmDialog(null, sprache.getString("up_m26"), sprache.getString("up_m26_titel"), JOptionPane.YES_NO_OPTION);
        if (option == JOptionPane.YES_OPTION) {
            de.elrovan.quiz.Start quiz = new de.elrovan.quiz.Start();
            quiz.showDialog();
        }
    }
}
