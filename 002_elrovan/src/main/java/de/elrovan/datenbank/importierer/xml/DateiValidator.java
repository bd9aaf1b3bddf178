/*
 * Warns the user with a Swing dialog when an imported XML file was written with an older XML
 * export version than the program's own. The whole file is read as UTF-8, and every line starting
 * with the export marker comment is parsed. Its major and minor numbers are then compared with
 * those of the program's version string.
 */
package de.elrovan.datenbank.importierer.xml;

import com.google.common.io.Files;

import de.elrovan.datenbank.xmlschema.XMLSchemaGenerator;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

public final class DateiValidator {

    private final ILogging logging = LoggingFactory.getLoggerForClass(getClass());
    private final ISprachcontainer sprache = SprachcontainerFabrik.getSprachcontainer();

    /**
     * Prüft, ob die Version der XML-Datei mit der Programm-Version zusammenpasst.
     * Ist dies der Fall, wird nichts unternommen. Ist sie älter als die Programm-Version,
     * wird eine Warnung angezeigt.
     *
     * @param datei Die XML-Datei
     */
    @SuppressWarnings("java:S2259")
    protected void checkXMLVersion(File datei) {
        // This is read once, before the file, and must have the form major.minor, for example 2.5.
        String programmXmlVersion = XMLSchemaGenerator.getXmlversion();
        try {
            for (String zeile : Files.readLines(datei, StandardCharsets.UTF_8)) {
                if (zeile.startsWith("<!-- Elrovan XML Export Version")) {
                    // Version der XML-Datei ermitteln
                    String dateiVersion = zeile.substring(zeile.indexOf(" Version ") + 9, zeile.indexOf(','));
                    // The version is the text after " Version " up to the first comma. For a
                    // marker with "Version 2.3," this gives "2.3", so major is 2 and minor is 3.
                    int dateiVersionMajor = Integer.parseInt(dateiVersion.substring(0, dateiVersion.indexOf('.')));
                    int dateiVersionMinor = Integer.parseInt(
                            dateiVersion.substring(dateiVersion.indexOf('.') + 1, dateiVersion.length()));
                    // Version des Programms ermitteln
                    int progVersionMajor = Integer.parseInt(
                            programmXmlVersion.substring(0, programmXmlVersion.indexOf('.')));
                    int progVersionMinor = Integer.parseInt(
                            programmXmlVersion.substring(programmXmlVersion.indexOf('.') + 1, programmXmlVersion.length()));
                    // Versionen gegenüberstellen
                    if (dateiVersionMajor < progVersionMajor
                            || (dateiVersionMajor == progVersionMajor && dateiVersionMinor < progVersionMinor)) {
                        // The dialog appears only for an older file. File 2.3 against program 2.5
                        // shows it because minor 3 is less than 5, while 3.0 against 2.5, or equal
                        // versions, stay silent.
                        JOptionPane.showMessageDialog(null,
                                sprache.getString("db_m177_1") + " (" + zeile + ") " + sprache.getString("db_m177_2")
                                        + programmXmlVersion +
                                        sprache.getString("db_m177_3"),
                                sprache.getString("db_m177_titel"),
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        } catch (IOException e) {
            // Only read errors are caught and logged. A marker line without a comma or a dot makes
            // substring or parseInt throw to the caller.
            logging.warn(e);
        }
    }
}
