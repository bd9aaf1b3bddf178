/*
 * Reports which program modules are currently recorded as running. It reads a shared log file,
 * temp/processes.log relative to the working directory, in which each line holds a process key.
 * The constructor builds a map from each ProcessTypes key to a display name and creates the file
 * if it is missing. getLaufendeProzesse translates the known keys in the file to those names, and
 * leereProzessLog truncates the file. I/O errors are logged and never thrown to the caller.
 */
package de.elrovan.updater;

import com.google.common.io.Files;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.errorlogger.api.Modulnummer;
import de.elrovan.mutex.ProcessTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * dient dazu zu prüfen, ob das Programm wegen eines laufenden msds gesperrt wird
 *
 *
 *
 */
public final class ProzessBlocker {

    private final ILogging logging = LoggingFactory.getLoggerForModule(Modulnummer.UPDATE);
    private File processesLog;
    /**
     * Maps each process key that may appear as a line in the log to the module name returned by
     * getLaufendeProzesse; a line whose key is not in this map is ignored.
     */
    private Map<String, String> keys;

    /**
     *
     * Konstruktor
     */
    public ProzessBlocker() {
        try {
            keys = new HashMap<>();
            keys.put(ProcessTypes.SIMMULATIONEN.getKey(), "Simulationen");
            keys.put(ProcessTypes.DATENBANK.getKey(), "Datenbank");
            keys.put(ProcessTypes.LEBEN.getKey(), "Leben");
            keys.put(ProcessTypes.FORMELSAMMLUNG.getKey(), "Formelsammlung");
            keys.put(ProcessTypes.UMRECHNER.getKey(), "Umrechner");
            keys.put(ProcessTypes.HAUPTPROGRAMM.getKey(), "Hauptprogramm");
            keys.put(ProcessTypes.BUGREPORT.getKey(), "Bugreport");
            keys.put(ProcessTypes.INSTALLER.getKey(), "Installer");

            // The path is relative to the working directory; if the temp folder does not exist,
            // createNewFile throws an IOException, which is only logged, so processesLog is still
            // set but the file is missing.
            processesLog = new File("temp" + File.separator + "processes.log");
            if (!processesLog.exists()) {
                // createNewFile returns false when the file already exists at that moment; that
                // case only produces a warning.
                if (!processesLog.createNewFile()) {
                    logging.warn("konnte Datei nicht erzeugen: '" + processesLog.getName() + "'");
                }
            }
        } catch (final IOException ex) {
            logging.error(ex);
        }
    }

    /**
     *
     * leert des logfile mit den laufenden processen
     *
     * @return true bei erfolg, sonst false
     */
    public boolean leereProzessLog() {
        // Opening with append set to false truncates the file to zero length; writing an empty
        // string adds nothing, so getLaufendeProzesse returns an empty list until new keys are
        // written.
        try (OutputStreamWriter output = new OutputStreamWriter(new FileOutputStream(processesLog, false), Charset.forName("UTF-8"))) {
            output.write("");
            return true;
        } catch (final IOException ex) {
            logging.error(ex);
            return false;
        }
    }

    /**
     *
     * gibt eine liste aller prozesse, die auf dem rechner gerade ausgefuehrt werden, zurueck
     *
     * @return Liste aller laufenden prozesse
     */
    public List<String> getLaufendeProzesse() {
        final List<String> ausgabe = new ArrayList<>();
        try {
            // The whole file is read before the loop, so an IOException leaves the result empty
            // rather than partially filled.
            final List<String> zeilen = Files.readLines(processesLog, Charset.forName("UTF-8"));
            for (final String zeile : zeilen) {
                // Lines are trimmed before the lookup, so surrounding whitespace or a trailing
                // carriage return still matches; a key listed twice is reported twice.
                if (keys.get(zeile.trim()) != null) {
                    ausgabe.add(keys.get(zeile.trim()));
                }
            }
        } catch (final IOException ex) {
            logging.error(ex);
        }
        return ausgabe;
    }

}
