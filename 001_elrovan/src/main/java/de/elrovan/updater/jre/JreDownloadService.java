/*
 * Fetches a semicolon-separated index of available runtime packages and downloads a chosen package
 * into the local temp folder. The constructor derives one base address from the configured
 * homepage host name. Both the index and every package file are resolved against that address, so
 * the file names in the JreUpdateDto entries returned by findInstallableUpdates are the ones
 * downloadSource later appends. Download progress goes both to the log and, as localized text, to
 * the update dialog.
 */
package de.elrovan.updater.jre;

import de.elrovan.core.Check;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.updater.IUpdateDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class JreDownloadService {

    private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(JreDownloadService.class);

    private URL updateIndexDateiURL;
    private String baseUrl;
    private final IUpdateDialog gui;
    private final ISprachcontainer i18n;

    public JreDownloadService(KonfigurationDTO konfiguration, IUpdateDialog gui, ISprachcontainer i18n) {
        this.gui = gui;
        this.i18n = i18n;
        try {
            // A malformed host name surfaces as an IllegalArgumentException, so an instance that
            // was created always holds both addresses.
            baseUrl = "https://www." + konfiguration.getHomepageHostname() + "/jre/";
            updateIndexDateiURL = new URL(baseUrl + "update.txt");
        } catch (MalformedURLException ex) {
            LOGGER.error(ex);
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * @param dto the JreUpdateDto whose source should be downloaded
     * @throws MalformedURLException
     * @throws IOException
     */
    public File downloadSource(JreUpdateDto dto) throws MalformedURLException, IOException {
        // The file lands under temp relative to the working directory. FileOutputStream fails with
        // an IOException if that folder does not exist, and it overwrites an existing file of the
        // same name.
        File downloadedFile = new File("temp" + File.separator + dto.getFileName());
        URL jreUpdateUrl = new URL(baseUrl + dto.getFileName());
        // The expected size is used only for progress: 45.5 MB gives Math.round(45.5 * 1048576) =
        // 47710208 bytes.
        long jreUpdateSizeInBytes = Math.round(dto.getSizeInMb() * 1024 * 1024);
        try (InputStream updateInputStream = jreUpdateUrl.openStream();
                FileOutputStream updateOutputStream = new FileOutputStream(downloadedFile)) {

            byte[] buffer = new byte[0xFFFF];
            int bytesReadInOneLoop = 0;
            long bytesDownloadedTotal = 0;
            int loopCount = 0;
            int myLastPrintedPercent = 0;
            while ((bytesReadInOneLoop = updateInputStream.read(buffer)) != -1) {
                updateOutputStream.write(buffer, 0, bytesReadInOneLoop);
                bytesDownloadedTotal += bytesReadInOneLoop;
                loopCount++;
                // Percent of the expected size so far, e.g. 23855104 of 47710208 bytes gives 50;
                // reads beyond the expected size push it past 100.
                int currentPercent = (int)Math.round(bytesDownloadedTotal * 100.0 / jreUpdateSizeInBytes);
                // Only a rise in the rounded percentage is reported, so many reads within the same
                // percent produce one message rather than one per buffer.
                if (myLastPrintedPercent < currentPercent) {
                    myLastPrintedPercent = currentPercent;
                    LOGGER.info(myLastPrintedPercent + "% downloaded...");
                    gui.appendOutput(i18n.getString("up_m32", myLastPrintedPercent));
                }
            }
        }
        LOGGER.info("jre update download complete");
        gui.appendOutput(i18n.getString("up_m21"));
        return downloadedFile;
    }

    /**
     * find a list of possible jre updates for this computer.
     * @return a List of JreUpdateDto objects.
     * @throws java.io.IOException
     */
    public List<JreUpdateDto> findInstallableUpdates() throws IOException {
        List<JreUpdateDto> result = new ArrayList<>();

        try (BufferedReader updateFileBufferedReader = new BufferedReader(new InputStreamReader(updateIndexDateiURL.openStream()))) {
            for (String zeile = null; (zeile = updateFileBufferedReader.readLine()) != null;) {
                if (Check.isFilled(zeile)) {
                    // Each line reads major;minor;os;file;size, e.g. 17;5;linux;x.tar.gz;45.5.
                    // Lines with fewer than five fields are skipped and extra fields are ignored.
                    // A non-numeric version or size throws NumberFormatException out of this
                    // method.
                    String[] parts = zeile.split(";");
                    if (parts.length >= 5) {
                        JreUpdateDto updateInfo = new JreUpdateDto();
                        updateInfo.setJreMajorVersion(Integer.parseInt(parts[0]));
                        updateInfo.setJreMinorVersion(Integer.parseInt(parts[1]));
                        updateInfo.setRequiredOperatingSystem(parts[2]);
                        updateInfo.setFileName(parts[3]);
                        updateInfo.setSizeInMb(Double.parseDouble(parts[4]));
                        result.add(updateInfo);
                    }
                }
            }
        }
        return result;
    }

}
