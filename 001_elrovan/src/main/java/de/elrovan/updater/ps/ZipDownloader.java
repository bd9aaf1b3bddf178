/*
 * Streams one zip archive from the ps or pstest folder on the configured homepage into a local
 * file, reporting progress and speed to the update dialog. Once the download is complete, it
 * compares the file's CRC32 with the value listed under the local name in the parallel name and
 * CRC lists. The given UpdateThread's interrupt flag is checked after every read; when it is set,
 * the partial file is deleted and false is returned. Network errors show a warning dialog and
 * return false. True is returned only after a complete download whose CRC matches.
 */
package de.elrovan.updater.ps;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.errorlogger.api.Modulnummer;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.updater.IUpdateDialog;
import de.elrovan.updater.UpdateThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public final class ZipDownloader {
    private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(ZipDownloader.class);

    private final UpdateThread updateThread;
    private final ILogging logging;
    private final ISprachcontainer sprache;
    private final IUpdateDialog gui;

    private final String baseURL;

    /**
     * The test flag picks the pstest folder instead of ps; the base URL is fixed for the object's
     * lifetime.
     */
    public ZipDownloader(final UpdateThread updateThread, final ISprachcontainer sprache, final IUpdateDialog gui, boolean isTestVersion, final KonfigurationDTO config) {
        this.updateThread = updateThread;
        logging = LoggingFactory.getLoggerForModule(Modulnummer.UPDATE);
        this.sprache = sprache;
        this.gui = gui;

        if (isTestVersion) {
        	LOGGER.info("use test URL");
            // Testversion
            baseURL = "https://www." + config.getHomepageHostname() + "/pstest/";
        } else {
        	LOGGER.info("use live URL");
            // Liveversion
        	baseURL = "https://www." + config.getHomepageHostname() + "/ps/";
        }
    }


    /**
     * laedt eine Datei (Zip_Datei) vom Server herunter
     *
     * @param zipDateiname        ZIP-Dateiname auf dem Server
     * @param elrovanVersion lokaler Dateiname der Zip-Datei
     * @param groesseInMB         Dateigroesse in Megabyte
     * @param zipDateiNamen       bekannte Zip-Dateinamen
     * @param crcWerte            CRC32-Werte zu den Zip-Dateinamen
     * @return Downloaderfolgreich?
     */
    public boolean download(final String zipDateiname, final String elrovanVersion, final double groesseInMB, final List<String> zipDateiNamen, final List<Long> crcWerte) {
        // The server name is only used in the URL; the local file is named by elrovanVersion,
        // relative to the working directory, and an existing file is overwritten.
        try (InputStream inputStream = new URL(baseURL + zipDateiname).openStream();
             FileOutputStream fileOutputStream = new FileOutputStream(elrovanVersion)) {
            final byte[] data = new byte[65535];

            int totalBytesDownloaded = 0;
            // Starting at 19 makes the first read hit 20, so progress appears after the first
            // chunk and then after every 20th read.
            int anzahl = 19;

            int read;

            long startTime = System.currentTimeMillis();

            while ((read = inputStream.read(data)) != -1) {
                /*
                 * Download-Prozess unterbrechen oder normal fortfahren?
                 */
                if (updateThread.isInterrupted()) {
                    /*
                     * defekte Zip-Datei loeschen
                     */
                    if (!new File(elrovanVersion).delete()) {
                        logging.warn("konnte defekte zip-Datei nicht loeschen!");
                    }

                    // Returning here closes both streams through try-with-resources.
                    return false;
                } else {
                    fileOutputStream.write(data, 0, read);

                    totalBytesDownloaded += read;

                    if (++anzahl % 20 == 0) {
                        long endTime = System.currentTimeMillis();
                        // startTime is reset after every chunk, so this spans only the current
                        // read and write, not the whole download.
                        long timeElapsed = endTime - startTime;

                        // A zero-millisecond chunk is skipped to avoid dividing by zero in the
                        // speed calculation.
                        if (timeElapsed > 0) {
                            zeigeDownloadGeschwindigkeit(timeElapsed, read);
                        }
                        
                        // Truncates to two decimals: 3 MiB of a 7 MB download gives 3/7*100*100 =
                        // 4285.7, cut to 4285, then 42.85 percent.
                        final double prozent = (int) (totalBytesDownloaded / 1048576.0 * 100 / groesseInMB * 100) / 100.0;
                        
                        zeigeDownloadFortschritt(totalBytesDownloaded, prozent);
                    }

                    startTime = System.currentTimeMillis();
                }
            }

            // Reached only after end of stream, i.e. the whole file was written.
            gui.appendOutput("Update (" + groesseInMB + " MB) " + sprache.getString("up_m21") + "...\n");
            // Resets the speed display once the transfer is over.
            gui.showDownloadSpeed(0.0);

            /*
             * CRC32 Check
             */
            int pos = zipDateiNamen.indexOf(elrovanVersion);
            
            if (pos > -1) {
                long threadFingerabdruck = getFingerabdruck(new File(elrovanVersion));
                long populaersterFingerabdruck = crcWerte.get(pos);
                
                // On mismatch the downloaded file stays on disk and false is returned.
                if (threadFingerabdruck == populaersterFingerabdruck) {
                    gui.appendOutput("CRC ok...");
                } else {
                    String msg = "CRC-Error: zip '" + elrovanVersion + "' " + sprache.getString("up_m24") + " ("+ threadFingerabdruck + "!=" + populaersterFingerabdruck + ")";
                    
                    logging.warn(msg);
                    gui.appendOutput(msg);
                    
                    return false;
                }
            } else {
                final String fehlermeldung = "Kein CRC32 fuer '" + elrovanVersion + "' gefunden!";
                
                logging.warn(fehlermeldung);
                
                gui.appendOutput(fehlermeldung);
                
                return false;
            }
        } catch (final SocketException e) {
            logging.warn("download(" + zipDateiname + "," + elrovanVersion + "," + groesseInMB + ")", e);

            zeigeFehlermeldungWennDownloadFehlschlaegt(e);

            return false;
        } catch (final IOException e) {
            logging.warn("download(" + zipDateiname + "," + elrovanVersion + "," + groesseInMB + ")", e);

            zeigeFehlermeldungWennDownloadFehlschlaegt(e);

            return false;
        }

        return true;
    }


    /**
     * zeigt eine kurze Dialog-Mitteilung, dass der Download fehlgeschlagen ist
     *
     * @param e derzeitige Netzwerk-Ausnahme
     */
    private void zeigeFehlermeldungWennDownloadFehlschlaegt(final IOException e) {
        // Builds the message from two localized parts around the exception text; the dialog has no
        // parent and blocks the calling thread until dismissed.
        final String fehlermeldung = sprache.getString("up_m28_1") + " " + e.getLocalizedMessage() + "\n" + sprache.getString("up_m28_2");
        final int messageType = JOptionPane.WARNING_MESSAGE;
        final String titel = sprache.getString("up_m8");

        JOptionPane.showMessageDialog(null, fehlermeldung, titel, messageType);
    }


    /**
     * zeigt den bereits erfolgten Download in Byte sowie in Prozent an
     *
     * @param totalBytesDownloaded bisherige Downloadgroesse in Byte
     * @param prozent              bisheriger Downloadfortschritt in Prozent
     */
    private void zeigeDownloadFortschritt(final int totalBytesDownloaded, final double prozent) {
        // Above 1 MiB shows MB truncated to two decimals, e.g. 1572864 bytes gives 1.5 MB;
        // otherwise integer KB, e.g. 800000 bytes gives 781 KB.
        if (totalBytesDownloaded > 1048576) {
            final String fortschritt = (int) (totalBytesDownloaded / 1048576.0 * 100) / 100.0 + " MB " + sprache.getString("up_m19") + "... (" + prozent + "% " + sprache.getString("up_m20") + ")";
            
            gui.appendOutput(fortschritt);
        } else {
            final String fortschritt = totalBytesDownloaded / 1024 + " KB " + sprache.getString("up_m19") + "... (" + prozent + "% " + sprache.getString("up_m20") + ")";
            
            gui.appendOutput(fortschritt);
        }
    }


    /**
     * berechnet und zeigt die derzeitige Downloadgeschwindigkeit
     *
     * @param zeit        Downloaddauer in Millisekunden
     * @param heruntergeladeneBytes zuletzt gelesene Bytes
     */
    private void zeigeDownloadGeschwindigkeit(final long zeit, final int heruntergeladeneBytes) {
        // KB per second from one chunk: 65535 bytes in 50 ms gives 1000/50 * 63.999 ≈ 1280 KB/s.
        double downloadgeschwindigkeit = 1000.0 / zeit * (heruntergeladeneBytes / 1024.0);

        // Values at or below zero or at 1048576 and above are not shown.
        if ((downloadgeschwindigkeit > 0) && (downloadgeschwindigkeit < 1048576)) {
            gui.showDownloadSpeed(downloadgeschwindigkeit);
        }
    }

    
    /**
     * berechnet den Fingerabdruck der Datei
     *
     * @param datei Datei, dessen Fingerabdruck analysiert werden soll
     * @return Fingerabdruck
     */
    long getFingerabdruck(final File datei) {
        // A read error is logged and yields 0, which then goes into the CRC comparison.
        long ergebnis = 0;

        try {
            ergebnis = FileUtils.checksumCRC32(datei);
        } catch (IOException e) {
            logging.error("getFingerabdruck(" + datei.getName() + ")", e);
        }

        return ergebnis;
    }
}
