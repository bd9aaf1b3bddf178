/*
 * Starts the program surface on the Swing event thread, once without and once with a configuration
 * file in a temporary folder, and checks which window appears by comparing frame counts taken
 * before the start. The anonymous Hauptprogramm subclass records exit codes in exitCode instead of
 * ending the JVM. Integer.MIN_VALUE there means no exit was requested. Each test first points
 * KonfiguratorFabrik.init at its own file. After each test, aufraeumen resets it with null and
 * disposes every window. warteBis polls a condition for up to 30 s, and findeMeldung finds a
 * visible option pane so the test thread can answer it.
 */
package de.elrovan.hauptprogramm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elrovan.datenbankkern.Datenbanksteuerer;
import de.elrovan.hauptprogramm.install.BetriebssystemerkennungDialog;
import de.elrovan.hauptprogramm.konfiguration.fachlich.FachlichAllgemeinDto;
import de.elrovan.hauptprogramm.konfiguration.fachlich.KonfigurationsServiceFachlich;
import de.elrovan.hauptprogramm.konfiguration.fachlich.KonfigurationssubdialogFachlich;
import de.elrovan.konfigurator.api.IKonfigurator;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;

import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Der Start wählt ohne Konfiguration die Installation, mit Konfiguration das Hauptfenster.
 * Fenster: unter Xvfb ausführen.
 */
class HauptprogrammTest {

    @TempDir
    Path ordner;

    /**
     * Beendet nicht die JVM des Tests, sondern merkt sich den Exit-Code.
     */
    private final AtomicInteger exitCode = new AtomicInteger(Integer.MIN_VALUE);

    /**
     * The only Hauptprogramm the tests start; overriding programmSchliessen lets a test wait for
     * or assert an exit code without leaving the test run.
     */
    private final Hauptprogramm hauptprogramm = new Hauptprogramm() {
        @Override
        public void programmSchliessen(final JFrame dialog, final int nummer) {
            exitCode.set(nummer);
        }
    };

    @AfterEach
    void aufraeumen() throws Exception {
        // Runs after every test, so the next test begins with its own init call and no windows
        // left over; invokeAndWait makes disposal finish on the event thread before the next test
        // starts.
        KonfiguratorFabrik.init(null);
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @Test
    void ohneKonfigurationBeginntDieInstallation() throws Exception {
        // The fresh temp folder holds no globalConfig.xml, which is the case under test here.
        KonfiguratorFabrik.init(ordner.resolve("globalConfig.xml").toString());
        // Frame.getFrames also lists frames disposed by earlier tests, so the test takes baselines
        // and compares against them rather than against zero.
        final long installationsDialoge = anzahl(BetriebssystemerkennungDialog.class);
        final long hauptfenster = anzahl(StartDialog.class);

        // invokeLater keeps the test thread free to poll for and answer the dialogs while the
        // event thread runs the start.
        SwingUtilities.invokeLater(hauptprogramm::starteOberflaeche);

        // Die Installation beginnt mit der Sprachauswahl; abbrechen beendet das Programm normal.
        warteBis(() -> findeMeldung().isPresent());
        assertEquals(installationsDialoge + 1, anzahl(BetriebssystemerkennungDialog.class));
        // No StartDialog may be added on this path; the baseline from before the start is the
        // upper bound.
        assertTrue(anzahl(StartDialog.class) <= hauptfenster);
        final JOptionPane sprachauswahl = findeMeldung().orElseThrow();
        // Setting the value on the option pane closes it as if Cancel were chosen; this runs on
        // the event thread like any Swing change.
        SwingUtilities.invokeAndWait(() -> sprachauswahl.setValue(JOptionPane.CANCEL_OPTION));
        // Exit code 0 is the normal end recorded by the override.
        warteBis(() -> exitCode.get() == 0);
    }

    @Test
    void mitKonfigurationOeffnetSichDasHauptfenster() throws Exception {
        final String datei = ordner.resolve("globalConfig.xml").toString();
        KonfiguratorFabrik.init(datei);
        final IKonfigurator konfigurator = KonfiguratorFabrik.getKonfigurator();
        final KonfigurationDTO konfig = konfigurator.getDefault();
        // A version must be set: KonfiguratorTest shows that write throws IllegalStateException
        // without one.
        konfig.setVersion("1.0");
        // The current date, formatted as day.month.year.
        konfig.setZuletztAktualisiertDatum(LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
        // These flags and the ones below switch off every optional start feature before the file
        // is written.
        konfig.setIntroZeigen(false);
        konfig.setFilmFensterZeigen(false);
        konfig.setNachUpdatesSuchen(false);
        konfig.setVotingActive(false);
        konfig.setAnonymeBenutzerstatistikSenden(false);
        konfig.setSendWindowAccess(false);
        konfigurator.write(konfig);
        final long installationsDialoge = anzahl(BetriebssystemerkennungDialog.class);

        SwingUtilities.invokeLater(hauptprogramm::starteOberflaeche);

        // Checking isShowing skips StartDialogs disposed by earlier tests that Frame.getFrames
        // still lists.
        warteBis(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof StartDialog && f.isShowing()));
        assertTrue(anzahl(BetriebssystemerkennungDialog.class) <= installationsDialoge);
        // Meldungen des Hauptfensters (z.B. fehlende Finsternisdaten im Testordner) bestätigen.
        for (int i = 0; i < 20; i++) {
            final Optional<JOptionPane> meldung = findeMeldung();
            if (meldung.isPresent()) {
                SwingUtilities.invokeAndWait(() -> meldung.get().setValue(JOptionPane.OK_OPTION));
            }
            Thread.sleep(100);
        }
        // The value is still the initial Integer.MIN_VALUE, so nothing in the start or the
        // confirmed messages called programmSchliessen.
        assertEquals(Integer.MIN_VALUE, exitCode.get());
    }

    @Test
    void gespeicherterBeobachtungsortIstInDenEinstellungenAusgewaehlt() throws Exception {
        KonfiguratorFabrik.init(ordner.resolve("globalConfig.xml").toString());
        final IKonfigurator konfigurator = KonfiguratorFabrik.getKonfigurator();
        final KonfigurationDTO konfig = konfigurator.getDefault();
        konfig.setVersion("1.0");
        konfigurator.write(konfig);
        final FachlichAllgemeinDto gelesen = new KonfigurationsServiceFachlich(
                KonfiguratorFabrik.getBeobachtungskonfiguration(), konfigurator, null).read();

        // Round trip through the settings subdialog: the data read from the configuration go in,
        // and holeDaten returns what a save would store.
        final KonfigurationssubdialogFachlich fachlich = new KonfigurationssubdialogFachlich();
        fachlich.setzeDaten(gelesen);

        // unverändert speichern behält den Ort der Konfiguration
        assertEquals(konfig.getBeobachtungsortStadt(), fachlich.holeDaten().getOrt());
    }

    @Test
    void unbekannterDatenbankModusEndetMitFehlercode() throws Exception {
        // "-quatsch" is an option the database mode does not know; the override records the
        // resulting code instead of exiting.
        hauptprogramm.starteDatenbankModus(KonfiguratorFabrik.getKonfigurator().getDefault(), new String[] {"-quatsch"});
        // The database is closed before the assertion, so later tests do not inherit an open
        // database even when this one fails.
        Datenbanksteuerer.schliessen();
        assertEquals(-1, exitCode.get());
    }

    private static long anzahl(final Class<?> fensterart) {
        // Counts every frame of the type, showing or not; callers compare the count with a
        // baseline.
        return Arrays.stream(Frame.getFrames()).filter(fensterart::isInstance).count();
    }

    private static Optional<JOptionPane> findeMeldung() {
        // Only the first child of each visible dialog's content pane is checked; dialogs whose
        // first child is not a JOptionPane are filtered out, and the first match wins.
        return Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing())
                .map(w -> ((JDialog) w).getContentPane().getComponent(0))
                .filter(JOptionPane.class::isInstance)
                .map(JOptionPane.class::cast)
                .findFirst();
    }

    private static void warteBis(final BooleanSupplier bedingung) throws InterruptedException {
        // Deadline 30 s ahead; the condition is rechecked every 50 ms, and the assertion fails
        // with "Zeitüberschreitung" once the deadline passes.
        final long ende = System.currentTimeMillis() + 30000;
        while (!bedingung.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < ende, "Zeitüberschreitung");
            Thread.sleep(50);
        }
    }
}
