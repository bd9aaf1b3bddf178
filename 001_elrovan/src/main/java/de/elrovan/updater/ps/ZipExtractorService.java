/*
 * Unpacks a downloaded update zip through Zip.unzip and acts as its observer: info text is
 * forwarded to the update dialog, and warnings are only logged. Extraction failures are logged and
 * reported as false rather than thrown. A second method copies the installed zip into an updates
 * folder in the working directory.
 */
package de.elrovan.updater.ps;

import de.elrovan.dateihelfer.IZipBeobachter;
import de.elrovan.dateihelfer.Zip;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.updater.IUpdateDialog;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

import org.apache.commons.io.FileUtils;

public class ZipExtractorService implements IZipBeobachter {
    private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(ZipExtractorService.class);

    private final ISprachcontainer i18n;

    private final IUpdateDialog gui;

    public ZipExtractorService(final ISprachcontainer i18n, final IUpdateDialog gui) {
        this.i18n = i18n;
        this.gui = gui;
    }


    /**
     * entpackt die Dateien eines Updates
     *
     * @param zipDateiname zu entpackende Zip-Datei
     * @return Updateergebnis
     */
    public boolean entpackeZipDatei(final String zipDateiname) {
        try {
            gui.appendOutput(zipDateiname);

            // Passes this object as observer together with two localized texts for the unzip
            // routine.
            Zip.unzip(new File(zipDateiname), this, i18n.getString("up_m22"), i18n.getString("up_m23"));
        } catch (final ZipException e) {
            LOGGER.error("entpackeZipDatei(" + zipDateiname + ")", e);
            return false;
        } catch (final IOException e) {
            LOGGER.error("entpackeZipDatei(" + zipDateiname + ")", e);
            return false;
        }

        return true;
    }


    /**
     * archiviere Update, welches gerade ausgefuehrt wurde
     *
     * @param dtoUpdate Informationen ueber das derzeitige zu installierende Update
     * @throws IOException Fehler beim Kopieren der Zip-Datei
     */
    public void archiviereAktuelleUpdateZip(final ElrovanUpdateDto dtoUpdate) throws IOException {
        final File verzeichnis = new File("updates");

        // The folder is created only when missing; if creation fails, a warning is logged and the
        // copy is skipped instead of throwing.
        if (!verzeichnis.exists() && !verzeichnis.mkdir()) {
            LOGGER.warn("updates Verzeichnis fehlt");
        } else {
            // Copies under the same name into updates, replacing an existing copy; a copy error
            // propagates as IOException.
            FileUtils.copyFile(new File(dtoUpdate.getFileName()), new File("updates" + File.separator + dtoUpdate.getFileName()));
        }
    }

    @Override
    public void setInfoText(final String msg) {
        gui.appendOutput(msg);
    }

    @Override
    public void setWarningText(final String msg, final Exception e) {
        // Warnings go only to the log and never appear in the update dialog.
        LOGGER.warn(msg, e);
    }
}
