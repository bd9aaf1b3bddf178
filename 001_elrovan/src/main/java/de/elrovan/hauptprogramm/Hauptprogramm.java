/*
 * Program entry point. main checks the logger, reads the configuration or its defaults and
 * installs the bug report. It then either runs the command-line database mode or takes the desktop
 * path: process registration, language, look and feel, opening the database and finally, on the
 * Swing event thread, either the installation or the main window. programmSchliessen is the common
 * exit for all paths: it closes the database and the process entry created earlier, then ends the
 * JVM. The -sql mode reads a script file, splits it with teileSqlAnweisungen and runs the pieces
 * one by one.
 */
package de.elrovan.hauptprogramm;

import de.elrovan.bugreport.main.BugreportDialog;
import de.elrovan.datenbankkern.BeanFactory;
import de.elrovan.datenbankkern.Datenbanksteuerer;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.errorlogger.api.Modulnummer;
import de.elrovan.guidesigner.GuiDesignerFabrik;
import de.elrovan.hauptprogramm.api.IHauptprogramm;
import de.elrovan.hauptprogramm.install.BetriebssystemerkennungDialog;
import de.elrovan.konfigurator.api.IKonfigurator;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;
import de.elrovan.mutex.IMutex;
import de.elrovan.mutex.Mutex;
import de.elrovan.mutex.ProcessTypes;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Hauptklasse Hauptprogramm: Einstiegspunkt von <code>elrovan.jar</code>.
 * <ul>
 * <li>ohne Parameter: Logging und Bugreport, Prozessregistrierung, Sprache und Aussehen aus der
 * Konfiguration, Datenbank öffnen, dann beim ersten Start (noch keine Konfiguration) die
 * Installation, sonst das Hauptfenster;</li>
 * <li>mit Parametern (so ruft das Update-Tool auf): <code>-sql &lt;Datei&gt;</code> führt die
 * SQL-Datei auf der Datenbank aus, alle anderen (<code>-s</code>, <code>-import &lt;Datei&gt;</code>,
 * ...) gehen an das Datenbankmodul ({@link de.elrovan.datenbank.Start#main(String[])}).</li>
 * </ul>
 */
public class Hauptprogramm implements IHauptprogramm {

	/**
	 * Legt das Update-Tool ab, wenn es sich selbst aktualisiert hat; das Hauptprogramm setzt dann
	 * das Update fort.
	 */
	static final String UPDATER_NEU = "updater.new";

	/**
	 * A script runs here only when this text is the first argument and exactly one file name
	 * follows it.
	 */
	private static final String PARAMETER_SQL = "-sql";

	private static final ILogging LOGGER = LoggingFactory.getLoggerForModule(Modulnummer.HAUPTLOG);

	private IMutex mutex;

	/**
	 * @param args leer für den normalen Start, sonst der Modus der Datenbank (siehe Klassenbeschreibung)
	 * @throws IOException Fehler im Datenbankmodus
	 */
	public static void main(final String[] args) throws IOException {
		// Without a ready logger the program does not run, as in the updater.
		if (!LOGGER.isBereit()) {
			JOptionPane.showMessageDialog(null, "Fehler beim Erstellen der Logdatei 'elrovan.log'!"
					+ "\nCan't create the logfile 'elrovan.log'!", "Schwerer Fehler / Fatal Error", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		final Hauptprogramm hauptprogramm = new Hauptprogramm();
		// The configuration is read before the bug report dialog, which receives it, and before
		// the argument check, so both modes use the same settings.
		final KonfigurationDTO konfig = leseKonfigurationOderStandard();
		LoggingFactory.addBugreport(new BugreportDialog(konfig));

		// This check comes before the process registration, so the command-line mode leaves mutex
		// null and programmSchliessen skips removing a process entry.
		if (args != null && args.length > 0) {
			hauptprogramm.starteDatenbankModus(konfig, args);
			return;
		}

		LOGGER.info("Elrovan wird gestartet...");
		hauptprogramm.registriereProzess();
		// Der Sprachcontainer liest die Sprache selbst aus der Konfiguration (ohne Konfiguration: deutsch).
		SprachcontainerFabrik.getSprachcontainer();
		// The look and feel is set before any window exists, so every dialog created later uses
		// it.
		setzeAussehen(konfig);
		// The database is opened on the main thread before any window appears; if that fails, the
		// program ends with -1 and never shows the interface.
		if (!hauptprogramm.oeffneDatenbank(konfig)) {
			final ISprachcontainer i18n = SprachcontainerFabrik.getSprachcontainer();
			JOptionPane.showMessageDialog(null, i18n.getString("h_datenbank_fehler"), i18n.getString("h_datenbank_fehler_titel"),
					JOptionPane.ERROR_MESSAGE);
			hauptprogramm.programmSchliessen(null, -1);
			return;
		}
		// Window creation runs on the event thread, and only after the database is ready.
		SwingUtilities.invokeLater(hauptprogramm::starteOberflaeche);
	}

	/**
	 * Ohne Konfigurationsdatei ist das Programm noch nicht installiert: dann beginnt die
	 * Installation mit der Sprachauswahl, sonst öffnet sich das Hauptfenster. Hat sich das
	 * Update-Tool selbst aktualisiert, setzt das Hauptfenster das Update fort.
	 */
	void starteOberflaeche() {
		if (isInstalliert()) {
			LOGGER.info("Konfiguration gefunden, starte Hauptfenster");
			// The updater file is looked up relative to the working directory; if it exists, the
			// main window is told to continue the update.
			new StartDialog(this, false, new File(UPDATER_NEU).exists());
		} else {
			LOGGER.info("keine Konfiguration gefunden, starte Installation");
			new BetriebssystemerkennungDialog(this).zeigeSprachauswahl();
		}
	}

	/**
	 * Wie im Update-Tool gilt nur eine fehlende Konfigurationsdatei als "nicht installiert". Eine
	 * unlesbare meldet das Hauptfenster selbst.
	 */
	private static boolean isInstalliert() {
		try {
			KonfiguratorFabrik.getKonfigurator().read();
			return true;
		} catch (final FileNotFoundException e) {
			// Only a missing file counts as not installed. A normal read, or any other I/O
			// failure, counts as installed, so the main window opens and reports the problem
			// itself.
			return false;
		} catch (final IOException e) {
			return true;
		}
	}

	@Override
	public void setzteInstallationFort() {
		// Die Einstellungen der Installation lesen und schreiben die Konfiguration: sie wird hier mit
		// den Standardwerten und der Version aus conf/elrovan.conf angelegt.
		try {
			// A failure here is only logged; the start dialog opens either way.
			KonfiguratorFabrik.getKonfigurator().updateConfigurationFromOldConfFile();
		} catch (final IOException e) {
			LOGGER.error(e);
		}
		// This is the same constructor as in starteOberflaeche, with the second flag set and no
		// updater continuation.
		new StartDialog(this, true, false);
	}

	/**
	 * Schließt das Fenster (kann null sein), die Datenbank und den Prozesseintrag, dann die JVM.
	 *
	 * @param dialog das aufrufende Fenster oder null
	 * @param nummer Exit-Code: 0 normal, -1 bei Fehler oder Schließen des Hauptfensters
	 */
	@Override
	public void programmSchliessen(final JFrame dialog, final int nummer) {
		if (dialog != null) {
			dialog.dispose();
		}
		// Each cleanup step catches and logs its own failure, so a database that will not close
		// never prevents the process entry removal or the exit.
		try {
			Datenbanksteuerer.schliessen();
		} catch (final SQLException | RuntimeException e) {
			LOGGER.warn("Datenbank konnte nicht geschlossen werden", e);
		}
		// mutex is null in command-line mode and when creating it failed.
		if (mutex != null) {
			try {
				mutex.prozessBeendet();
			} catch (final IOException e) {
				LOGGER.warn("Prozesseintrag konnte nicht entfernt werden", e);
			}
		}
		LOGGER.info("Elrovan beendet (" + nummer + ")");
		System.exit(nummer);
	}

	/**
	 * Trägt das Hauptprogramm in temp/processes.log ein; das Update-Tool warnt dann vor laufenden
	 * Programmen.
	 */
	private void registriereProzess() {
		try {
			// If the constructor throws, mutex stays null. If only prozessGestartet throws, mutex
			// is already set and closing still calls prozessBeendet.
			mutex = new Mutex(ProcessTypes.HAUPTPROGRAMM);
			mutex.prozessGestartet();
		} catch (final IOException e) {
			LOGGER.warn("Prozess konnte nicht registriert werden", e);
		}
	}

	private boolean oeffneDatenbank(final KonfigurationDTO konfig) {
		// The path is relative to the working directory: a database name x gives database/x on
		// Unix-like systems.
		final String pfad = "database" + File.separator + konfig.getDatenbankName();
		try {
			Datenbanksteuerer.oeffnen(true, pfad);
			LOGGER.info("Datenbank geöffnet: " + pfad);
			return true;
		} catch (final IOException | SQLException | ClassNotFoundException | RuntimeException e) {
			LOGGER.error("Datenbank konnte nicht geöffnet werden: " + pfad, e);
			return false;
		}
	}

	/**
	 * Die Befehlszeile des Update-Tools: <code>-sql &lt;Datei&gt;</code> wird hier ausgeführt, alles
	 * andere vom Datenbankmodul. Die Ausgaben auf System.out liest das Update-Tool mit.
	 */
	void starteDatenbankModus(final KonfigurationDTO konfig, final String[] args) throws IOException {
		LOGGER.info("Elrovan gestartet mit Parametern " + String.join(" ", args));
		// On failure this exits directly with -1, without going through programmSchliessen; the
		// update tool reads the message printed to System.out.
		if (!oeffneDatenbank(konfig)) {
			System.out.println("Datenbank konnte nicht geöffnet werden / can't open the database");
			System.exit(-1);
		}
		// Any other form, including -sql with a missing or extra argument, goes to the database
		// module below.
		if (PARAMETER_SQL.equals(args[0]) && args.length == 2) {
			int code = 0;
			try {
				final int anzahl = fuehreSqlDateiAus(new File(args[1]));
				System.out.println(args[1] + ": " + anzahl + " SQL-Anweisungen ausgeführt");
			} catch (final IOException | SQLException e) {
				LOGGER.error("Fehler beim Ausführen von " + args[1], e);
				System.out.println(args[1] + ": " + e.getLocalizedMessage());
				code = -1;
			}
			// The exit code is 0 after all statements ran and -1 after the first failure; the
			// count is printed only on success.
			programmSchliessen(null, code);
		} else {
			try {
				de.elrovan.datenbank.Start.main(args);
			} catch (final IllegalArgumentException e) {
				// unbekannter Modus, Zahl oder fehlende Importdatei: beenden wie -sql im Fehlerfall
				LOGGER.warn("Fehler im Datenbankmodus " + String.join(" ", args), e);
				// Printed for the update tool in the same form as the -sql errors: the arguments,
				// a colon, then the message.
				System.out.println(String.join(" ", args) + ": " + e.getLocalizedMessage());
				programmSchliessen(null, -1);
			}
		}
	}

	/**
	 * Führt die Anweisungen einer SQL-Datei nacheinander auf der geöffneten Datenbank aus.
	 *
	 * @return Anzahl der ausgeführten Anweisungen
	 */
	static int fuehreSqlDateiAus(final File datei) throws IOException, SQLException {
		final IDatenbankverbinder verbinder = BeanFactory.getInjector().getInstance(IDatenbankverbinder.class);
		// The whole file is read at once as UTF-8, so a missing or unreadable file raises
		// IOException before any statement runs.
		final List<String> anweisungen = teileSqlAnweisungen(Files.readString(datei.toPath(), StandardCharsets.UTF_8));
		for (final String anweisung : anweisungen) {
			// Statements run in file order. The first SQLException ends the loop, so later
			// statements are not run and no count is returned.
			verbinder.query(anweisung);
		}
		return anweisungen.size();
	}

	/**
	 * Trennt ein SQL-Skript an den Semikolons außerhalb von Zeichenketten. Zeilen, die mit
	 * <code>--</code> beginnen, sind Kommentare.
	 */
	static List<String> teileSqlAnweisungen(final String skript) {
		final StringBuilder ohneKommentare = new StringBuilder();
		// \R matches \n, \r\n and \r, so scripts split into lines the same way whatever their line
		// endings. A line whose trimmed text starts with -- is dropped whole, but a -- that
		// follows code on the same line is kept.
		for (final String zeile : skript.split("\\R")) {
			if (!zeile.trim().startsWith("--")) {
				ohneKommentare.append(zeile).append('\n');
			}
		}
		final List<String> anweisungen = new ArrayList<>();
		final StringBuilder aktuelle = new StringBuilder();
		boolean inZeichenkette = false;
		// Each single quote flips the string state, so a doubled quote inside a string flips twice
		// and leaves the state unchanged. For example, "UPDATE t SET n='a;b';\nSELECT 1;" yields
		// "UPDATE t SET n='a;b'" and "SELECT 1", without the separating semicolons.
		for (final char zeichen : ohneKommentare.toString().toCharArray()) {
			if (zeichen == '\'') {
				inZeichenkette = !inZeichenkette;
			}
			if (zeichen == ';' && !inZeichenkette) {
				fuegeAnweisungHinzu(anweisungen, aktuelle);
			} else {
				aktuelle.append(zeichen);
			}
		}
		// This flushes the text after the last semicolon, so a final statement without one is
		// still returned; an empty remainder is skipped.
		fuegeAnweisungHinzu(anweisungen, aktuelle);
		return anweisungen;
	}

	private static void fuegeAnweisungHinzu(final List<String> anweisungen, final StringBuilder aktuelle) {
		// Trimming plus the emptiness check drop blank pieces, such as those between ;; or after
		// the final semicolon.
		final String anweisung = aktuelle.toString().trim();
		if (!anweisung.isEmpty()) {
			anweisungen.add(anweisung);
		}
		// Clearing the buffer lets the same builder collect the next statement.
		aktuelle.setLength(0);
	}

	/**
	 * Beim ersten Start gibt es noch keine Konfiguration; bis die Installation sie anlegt, gelten
	 * die Standardwerte.
	 */
	private static KonfigurationDTO leseKonfigurationOderStandard() {
		final IKonfigurator konfigurator = KonfiguratorFabrik.getKonfigurator();
		try {
			// Any IOException, a missing file included, falls back to the defaults; isInstalliert
			// makes the installation decision separately later.
			return konfigurator.read();
		} catch (final IOException e) {
			LOGGER.info("keine lesbare Konfiguration, verwende Standardwerte: " + e);
			return konfigurator.getDefault();
		}
	}

	/**
	 * Schriftgröße und Look and Feel (z.B. "Nimbus") aus der Konfiguration; ein unbekanntes
	 * Aussehen lässt das Standardaussehen von Swing.
	 */
	private static void setzeAussehen(final KonfigurationDTO konfig) {
		// The font size is passed to the GUI designer first, whether or not the theme is found.
		GuiDesignerFabrik.init(konfig.getSchriftgroesseInPixel());
		final String theme = konfig.getGuiTheme();
		for (final UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			// Names are compared exactly, including case. The first installed look and feel with a
			// matching name is tried, and the method returns whether or not setting it worked.
			if (info.getName().equals(theme)) {
				try {
					UIManager.setLookAndFeel(info.getClassName());
				} catch (final ReflectiveOperationException | UnsupportedLookAndFeelException e) {
					LOGGER.warn("Aussehen '" + theme + "' konnte nicht gesetzt werden", e);
				}
				return;
			}
		}
		// Reached only when no installed look and feel has this name; Swing's current one stays in
		// place.
		LOGGER.warn("Aussehen '" + theme + "' ist nicht vorhanden");
	}
}
