package de.elrovan.updater;

import de.elrovan.bugreport.main.BugreportDialog;
import de.elrovan.core.JavaVersionHelperUtil;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.errorlogger.api.Modulnummer;
import de.elrovan.guidesigner.GuiDesignerFabrik;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Main-Dialogklasse: zeigt nach dem start direkt den Updater an
 */
public final class Start {

    private static final ILogging LOGGER = LoggingFactory.getLoggerForModule(Modulnummer.UPDATE);
    private final String elrovanVersion;
    private final boolean testModus;
    private final boolean updateFortsetzen;

    /**
     * Konstruktor der Klasse
     *
     * @param elrovanVersion version der elrovan, die ausgehend von der aufrufenden Instanz uebergeben wurde
     * @param testModus test-parameter
     * @param updateFortsetzen
     * @throws IOException
     */
    private Start(final String elrovanVersion, final boolean testModus, final boolean updateFortsetzen) throws IOException {
        this.elrovanVersion = elrovanVersion;
        this.testModus = testModus;
        this.updateFortsetzen = updateFortsetzen;

        // Without a ready logger the updater does not run and exits with code 0.
        if (!LOGGER.isBereit()) {
            JOptionPane.showMessageDialog(null, "Fehler beim Erstellen der Logdatei 'update.log'!"
             + "\nCan't create the logfile 'update.log'!",
             "Schwerer Fehler / Fatal Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        // Read here only to build the bug report dialog; showUpdateDialog reads the configuration
        // again.
        final KonfigurationDTO konfiguration = KonfiguratorFabrik.getKonfigurator().read();
        LoggingFactory.addBugreport(new BugreportDialog(konfiguration));
        LOGGER.info("Update-Prozess gestartet mit Elrovan Version " + elrovanVersion + " im Testmodus " + testModus + " ...");
    }

    private void showUpdateDialog() throws IOException {
        try {
            final KonfigurationDTO konfiguration = KonfiguratorFabrik.getKonfigurator().read();

            GuiDesignerFabrik.init(konfiguration.getSchriftgroesseInPixel());
            LOGGER.setLogdateigroesseInKB(konfiguration.getLogFileInKb());

            String version = elrovanVersion;
            if (version == null) {
                // erster start ohne parameter, dann einfach uns aus der datei lesen
                version = konfiguration.getVersion();
            }
            final ISprachcontainer sprache = SprachcontainerFabrik.getSprachcontainer();
            // The database heap is never below 2560 MB: a configured 1024 becomes 2560, a
            // configured 4096 stays.
            int datenbankRamInMb = konfiguration.getXmxInMB();
            if (datenbankRamInMb < 2560) {
                datenbankRamInMb = 2560;
            }
            new UpdateGui(sprache, version, testModus, datenbankRamInMb, updateFortsetzen, konfiguration).setVisible(true);
        } catch (final FileNotFoundException ex) {
            // elrovan ist nicht installiert, starte main modul
            JOptionPane.showMessageDialog(null, "Bitte installieren Sie das Programm zuerst!"
             + "\nPlease install Elrovan before use!", "Elrovan ist nicht installiert", JOptionPane.ERROR_MESSAGE);
            // Any FileNotFoundException in this block is taken as not installed. The main program
            // is then started with a fixed 2560 MB heap instead of the configured value.
            Runtime.getRuntime().exec(new String[] {JavaVersionHelperUtil.getCurrentJavaPath(), "-Xmx2560m", "-XX:+UseStringDeduplication", "-jar", "elrovan.jar"});

        }
    }

    /**
     * Startet das UpdateModul und uebergibt die Version, die aktuell installiert ist
     *
     * @param args[0] mit Elrovan Version: muss immer uebergeben werden. Kann auch null sein beim allerersten Start.
     * @param args[1] mit Parameter zum Aktivieren des Testmodus. Optional.
     * @throws java.io.IOException
     */
    public static void main(final String[] args) throws IOException {
        // Stays null when no arguments are given; the version is then read from the configuration.
        String version = null;
        boolean testmodus = false;
        boolean updateFortsetzen = false;

        if (args != null && args.length > 0) {
            version = args[0].trim();

            // A second argument counts only when exactly two are given, so -test and -update
            // exclude each other.
            if ((args.length == 2) && "-test".equals(args[1])) {
                LOGGER.info("parameter test detected");
                testmodus = true;
            } else if ((args.length == 2) && "-update".equals(args[1])) {
                LOGGER.info("parameter updateFortsetzen detected");
                updateFortsetzen = true;
            } else {
                LOGGER.info("no other parameter detected");
            }
        } else {

            LOGGER.warn("update started without parameter");
        }
        final Start app = new Start(version, testmodus, updateFortsetzen);
        app.showUpdateDialog();

    }

}
