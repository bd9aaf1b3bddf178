/*
 * Runs the local elrovan.jar in up to three child JVMs, chosen by which files exist in the working
 * directory: update.sql triggers a table update, and update.xml triggers a schema run followed by
 * an import. After the import, update.xml is copied into the database folder and deleted. Every
 * child gets the current Java path, an -Xmx heap from the constructor value and a mode flag.
 * starteDatenbank waits for each process to end, so the steps never overlap. Child output is
 * either forwarded line by line to the update dialog or drained in daemon threads and dropped.
 */
package de.elrovan.updater.ps;

import de.elrovan.core.JavaVersionHelperUtil;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.errorlogger.api.Modulnummer;
import de.elrovan.updater.IUpdateDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

/**
 * Datenbank-Updater startet drei JVM-Aufrufe:
 *
 * <ol>
 * <li>Datenbank-Tabellen anlegen</li>
 * <li>XML-Schema anlegen</li>
 * <li>alte Dateien importieren</li>
 * </ol>
 */
public final class DatenbankUpdater {
    private final ILogging logging;

    /**
     * Heap size passed to every child JVM, e.g. 512 becomes "-Xmx512m".
     */
    private final int datenbankRamInMb;
    private final IUpdateDialog gui;


    /**
     * Konstruktor
     *
     * @param datenbankRamInMb   RAM-Verbrauch des Datenbankservers in MB
     * @param updateDialog       Update-Fenster
     */
    public DatenbankUpdater(final int datenbankRamInMb, final IUpdateDialog updateDialog) {
        logging = LoggingFactory.getLoggerForModule(Modulnummer.UPDATE);

        this.datenbankRamInMb = datenbankRamInMb;
        gui = updateDialog;
    }


    /**
     * Update starten
     *
     * @throws IOException          Fehler beim Datenbank-Start
     * @throws InterruptedException Fehler beim Datenbank-Start
     */
    public void starteUpdate() throws IOException, InterruptedException {
        // The SQL step does not depend on the XML step; with neither file present the method does
        // nothing.
        if (new File("update.sql").exists()) {
            updateDatenbankTabellen();
        }

        final File alteDatenbankDatei = new File("update.xml");
        if (alteDatenbankDatei.exists()) {
            // The schema run comes before the import, in the order the class comment lists, and
            // each call returns only after its process has ended.
            erzeugeXMLSchema();
            importiereXMLDatei();

            // The copy is made before deleting; if deletion fails, update.xml stays and the next
            // starteUpdate runs schema and import again, so the failure is only logged.
            FileUtils.copyFile(alteDatenbankDatei, new File("database" + File.separator
                    + alteDatenbankDatei.getName()));
            if (!alteDatenbankDatei.delete()) {
                logging.warn("konnte " + alteDatenbankDatei.getName() + " nicht loeschen");
            }
        }
    }


    /**
     * legt die noetigen Datenbank-Tabellen an
     *
     * @throws IOException          Fehler beim Ausfuehren der SQL-Datei
     * @throws InterruptedException Fehler beim Ausfuehren der SQL-Datei
     */
    private void updateDatenbankTabellen() throws IOException, InterruptedException {
        starteDatenbank("sql", "update.sql", true);
    }


    /**
     * schreibt XML-Schema
     *
     * @throws IOException          Fehler beim Erzeugen des Datenbank-Schemas
     * @throws InterruptedException Fehler beim Erzeugen des Datenbank-Schemas
     */
    private void erzeugeXMLSchema() throws IOException, InterruptedException {
        // The empty parameter makes starteDatenbank drop the last command element, so no file
        // argument is passed; output is discarded.
        final Process prozess = starteDatenbank("s", "", false);

        // exitValue is available here because starteDatenbank has already waited for the process.
        logging.info("XML-Schema geschrieben: " + prozess.exitValue());
    }


    /**
     * alte lokale Elrovan-Datenbank importieren (XML-Datei)
     *
     * @throws IOException          Fehler beim Importieren der Datenbank-Dateien
     * @throws InterruptedException Fehler beim Importieren der Datenbank-Dateien
     */
    private void importiereXMLDatei() throws IOException, InterruptedException {
        starteDatenbank("import", "update.xml", true);
    }


    /**
     * führt SQL-Statements, im XML-Schreiber oder im XML-Importer aus
     *
     * @param mode            Modus: s, sql oder import (-s, -sql, -import)
     * @param parameter       zu verarbeitende Datei
     * @param ausgabeMoeglich beim Aufruf Ausgaben protokollieren oder ignorieren?
     * @return Aufruf des Datenbank-Programmes
     * @throws IOException          Fehler beim Datenbank-Start
     * @throws InterruptedException Fehler beim Datenbank-Start
     */
    private Process starteDatenbank(final String mode, final String parameter, final boolean ausgabeMoeglich) throws IOException, InterruptedException {
        // Example: mode "sql", parameter "update.sql", 512 MB gives [java path, -Xmx512m,
        // -XX:+UseStringDeduplication, -jar, elrovan.jar, -sql, update.sql]; elrovan.jar is
        // resolved against the working directory.
        final String[] befehl = {JavaVersionHelperUtil.getCurrentJavaPath(), "-Xmx" + datenbankRamInMb + "m", "-XX:+UseStringDeduplication", "-jar", "elrovan.jar", "-" + mode, parameter};
        // An empty parameter drops the last array element, so the child never receives an empty
        // argument.
        final Process prozess = Runtime.getRuntime().exec(parameter.isEmpty() ? Arrays.copyOf(befehl, befehl.length - 1) : befehl);

        if (ausgabeMoeglich) {
            // Stderr is drained in the background while stdout is read here, so the child cannot
            // stall on a full error pipe.
            leereStrom(prozess.getErrorStream());
            /*
             * Ausgaben mitschneiden
             */
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(prozess.getInputStream()))) {
                String zeile;

                /*
                 * Ausgaben des Programms auslesen
                 */
                while ((zeile = reader.readLine()) != null) {
                    gui.appendOutput(zeile);
                }
            }
            // Reached only after stdout hit end of stream, so this wait is normally short.
            prozess.waitFor();
        } else {
            // Nothing else reads these pipes, so both are drained before waiting to keep the child
            // from blocking on full output buffers.
            leereStrom(prozess.getInputStream());
            leereStrom(prozess.getErrorStream());
            prozess.waitFor();
        }

        return prozess;
    }


    /**
     * liest einen Ausgabestrom im Hintergrund aus und verwirft den Inhalt
     *
     * @param strom auszulesender Strom
     */
    private void leereStrom(final InputStream strom) {
        // Reads to end of stream in 8 KB chunks and closes the stream through try-with-resources;
        // a read error is only logged.
        final Thread leser = new Thread(() -> {
            try (InputStream s = strom) {
                final byte[] puffer = new byte[8192];
                while (s.read(puffer) != -1) {
                    // Inhalt verwerfen
                }
            } catch (final IOException e) {
                logging.warn("Ausgabe des Datenbank-Programms nicht lesbar: " + e.getMessage());
            }
        });
        // As a daemon the reader never keeps the application alive after the updater ends.
        leser.setDaemon(true);
        leser.start();
    }
}
