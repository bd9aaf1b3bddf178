/*
 * Collects log text into a read-only text area, lets the user add a description, name and e-mail
 * address, and hands the combined report to SendenThread. open(modus) builds the components,
 * checks and sets the lock file, labels the GUI, chooses an extra log file from modus and shows
 * the dialog; starteArbeit then reads the logs and schedules AktualisierenThread timers. Those
 * timers use getZeilenBereitsEingelesen, appendText and setZeilenBereitsEingelesen to append lines
 * that were added to the files later. All timers share the single zeilenBereitsGelesen counter.
 * The lock file is set to true on open and back to false on cancel, on close and after a
 * successful send.
 */
package de.elrovan.bugreport.main;

import com.google.common.io.Files;

import de.elrovan.errorlogger.api.IBugreport;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.GregorianCalendar;
import java.util.Timer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Diese Klasse enthält die GUI, die eingelesenen Log-Dateien werden
 * entsprechend ausgewertet, überprüft, zusammengesetzt und danach versendet.
 */
public final class BugreportDialog extends Basisdialog implements IStart, IBugreport {

	/**
	 * Die Sprachklasse
	 */
	private final ISprachcontainer	sprache						= SprachcontainerFabrik.getSprachcontainer();
	/**
	 * Die Konfigurationsklasse
	 */
	private final KonfigurationDTO	globaleKonfig;
	/**
	 * Die Semaphor-Datei
	 */
	private File					semaphor;
	/**
	 * Zeilen, welche <b>nicht</b> geprüft werden müssen, weil sie bereits
	 * eingelesen wurden
	 */
	private int						zeilenBereitsGelesen;
	/**
	 * Holds the collected log text that is checked before sending and placed at the start of the
	 * report; it is created in open after initComponents, so getLines, appendText and
	 * createErrorReportText need open to have run first.
	 */
	private JTextArea				logfileOutputs;
	private JButton					abbrechenButton;
	private JTextField				emailTextField;
	private JTextArea				fehlerbeschreibungTextField;
	private JButton					infoButton;
	private JLabel					jLabel1;
	private JLabel					jLabel2;
	private JLabel					jLabel3;
	private JLabel					jLabel4;
	private JLabel					jLabel5;
	private JScrollPane				jScrollPane1;
	private JTextField				nameTextField;
	private JButton					sendenButton;
	private JButton					voransichtButton;

	/**
	 * C'tor BugReport
	 *
	 * @param globaleKonfig
	 *            Die Konfigurationsklasse
	 */
	public BugreportDialog(KonfigurationDTO globaleKonfig) {
		super(BasisdialogId.BUGREPORT);
		this.globaleKonfig = globaleKonfig;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void zeigeSendenErfolgreich() {
		// SendenThread calls this after a successful send, just before it calls beendeBugReport.
		JOptionPane.showMessageDialog(this,
				i18n.getString("bug_m12"),
				i18n.getString("bug_m12_titel"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Beschriftet sämtliche globalen Bezeichnungen der GUI-Komponenten
	 */
	private void beschrifteGUI() {
		// Runs after initComponents, so this title replaces the one set there.
		this.setTitle("Elrovan Bug Report");
		this.jLabel1.setText(this.sprache.getString("bug_gui1"));
		this.jLabel2.setText(this.sprache.getString("bug_gui2"));
		this.jLabel3.setText(this.sprache.getString("bug_gui3"));
		this.jLabel4.setText(this.sprache.getString("bug_gui4"));
		this.jLabel5.setText(this.sprache.getString("bug_gui9"));
		this.voransichtButton.setText(this.sprache.getString("bug_gui5"));
		this.sendenButton.setText(this.sprache.getString("bug_gui6"));
		this.infoButton.setText(this.sprache.getString("bug_gui7"));
		this.abbrechenButton.setText(this.sprache.getString("bug_gui8"));
	}

	/**
	 * Liest die Log-Dateien ein und startet anschließend deren Überwachung.
	 *
	 * @param pfad
	 *            Der vollständige Pfad zur auszuwertenden Log-Datei
	 */
	private void starteArbeit(final String pfad) {
		// Erst primär angegebene Dateien auslesen...
		if (pfad.endsWith(".log")) {
			// Reading the primary log sets the shared counter to its line count, so its timer
			// later skips those lines; with 40 lines the counter becomes 40 and only a 41st line
			// is appended on the next tick.
			leseLogDatei(new File(pfad));
		}

		// ... dann das Hauptlogfile des Hauptprogramms...
		this.logfileOutputs.append("\n\n");
		// The path is relative to the working directory.
		final File file = new File("logs" + File.separator + "elrovan.log");
		if (file.exists()) {
			// Only a failure on the main log closes the dialog; a failure on the primary log is
			// only reported by the message that leseLogDatei shows.
			if (!leseLogDatei(file)) {
				beendeBugReport();
			}
		}

		// ... und wenn die beiden eben Log-Dateien übertragen wurden, diese
		// überwachen
		if (pfad.endsWith(".log")) {
			// Each Timer first fires after 3000 ms and then every 3000 ms on its own thread, not
			// on the Swing event thread.
			new Timer().schedule(new AktualisierenThread(this, pfad, this.sprache), 3000, 3000);
		}
		if (file.exists()) {
			// This timer and the one for the primary log read and write the same
			// zeilenBereitsGelesen counter.
			new Timer().schedule(new AktualisierenThread(this, file.getAbsolutePath(), this.sprache), 3000, 3000);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getZeilenBereitsEingelesen() {
		// Each AktualisierenThread reads this on every tick and skips that many leading lines of
		// its file.
		return this.zeilenBereitsGelesen;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setZeilenBereitsEingelesen(int zeilenBereitsGelesen) {
		// The value is a count of lines, which is also the index of the first line still unread;
		// leseLogDatei and AktualisierenThread set it.
		this.zeilenBereitsGelesen = zeilenBereitsGelesen;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getLines() {
		// Counts the lines in the collected text area, not in any log file.
		return this.logfileOutputs.getLineCount();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void appendText(final JTextArea area) {
		// Only the text is taken over; AktualisierenThread builds the passed area as a temporary
		// buffer that starts with a separator header.
		this.logfileOutputs.append(area.getText());
	}

	/**
	 * Ermittelt, ob die Sperre aktiv ist
	 *
	 * @return true, wenn eine Sperre aufgelegt ist
	 */
	private boolean sperreAktiv() {
		// The lock counts as active only if the file exists and its first line parses as true
		// under Boolean.parseBoolean; any other content, including false, counts as unlocked. For
		// an empty file getFirst throws NoSuchElementException, which is not caught here and
		// reaches the catch in open.
		try {
			return this.semaphor.exists()
					? Boolean.parseBoolean(Files.readLines(this.semaphor, StandardCharsets.UTF_8)
							.getFirst())
					: false;
		} catch (final IOException e) {
			// A read error counts as unlocked.
			getLogger().error(e);
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void entsperreSendenButton() {
		// SendenThread calls this when the reachability check or the send fails, which re-enables
		// the button disabled in sendenButtonActionPerformed.
		this.sendenButton.setEnabled(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beendeBugReport() {
		getLogger().debug("beende bugreport...");
		dispose();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean sperreTool(boolean sperren) {
		// newOutputStream creates or truncates the file, so it holds only true or false with no
		// line break, which sperreAktiv reads as the first line.
		try (OutputStream out = java.nio.file.Files.newOutputStream(Path.of(this.semaphor.getAbsolutePath()))) {
			out.write(Boolean.toString(sperren).getBytes());
			return true;
		} catch (final IOException e) {
			getLogger().error("sperreTool(" + sperren + ")", e);
			JOptionPane.showMessageDialog(this,
					this.sprache.getString("db_f16") + "\n" + e.toString(),
					this.sprache.getString("db_f4_titel"),
					JOptionPane.ERROR_MESSAGE);
			// Callers in this class ignore this result; the user has already seen the error
			// message.
			return false;
		}
	}

	/**
	 * Liest eine Log-Datei ein, so dass die Informationen in der dazugehörigen
	 * Komponenten ergänzt werden.
	 *
	 * @param file
	 *            Die einzulesende Datei
	 * @return true, wenn kein Fehler auftrat
	 */
	private boolean leseLogDatei(final File file) {
		try {
			int z = 0;
			// z counts the lines appended, and each line is followed by a line break.
			for (final String s : Files.readLines(file, StandardCharsets.UTF_8)) {
				this.logfileOutputs.append(s + "\n");
				z++;
			}
			// The main log never moves the counter, so the counter keeps the line count of the
			// primary log.
			if (!"elrovan.log".equals(file.getName())) {
				setZeilenBereitsEingelesen(z);
			}

			return true;
		} catch (final IOException e) {
			getLogger().error("leseLogDatei(" + file.getName() + ")", e);
			JOptionPane.showMessageDialog(this,
					this.sprache.getString("bug_f1") + file.getName() + this.sprache.getString("bug_f2") + "\n"
							+ this.sprache.getString("bug_f3"),
					this.sprache.getString("db_f4_titel"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Dient der Erstellung der GUI
	 */
	private void initComponents() {
		this.jLabel1 = new JLabel();
		this.jLabel2 = new JLabel();
		this.jLabel3 = new JLabel();
		this.jScrollPane1 = new JScrollPane();
		this.fehlerbeschreibungTextField = new JTextArea();
		this.jLabel4 = new JLabel();
		this.emailTextField = new JTextField();
		this.sendenButton = new JButton();
		this.infoButton = new JButton();
		this.abbrechenButton = new JButton();
		this.jLabel5 = new JLabel();
		this.nameTextField = new JTextField();
		this.voransichtButton = new JButton();

		// DISPOSE_ON_CLOSE closes the window, and the listener below also releases the lock when
		// the window is closed.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Elrovan Bug Report v1.2");
		setResizable(false);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent evt) {
				formWindowClosing(evt);
			}
		});
		// With a null layout every component needs its own setBounds; otherwise it keeps a size of
		// zero and stays invisible.
		getContentPane().setLayout(null);

		// These texts are placeholders; beschrifteGUI replaces every label and button text from
		// the language container right afterwards.
		this.jLabel1.setText("<html>Es trat leider ein Fehler beim Verwenden "
				+ "von Elrovan auf. Sie haben jetzt die Moeglichkeit"
				+ "<br>diesen Fehler zu melden, um dass dieser behoben werden kann.</html>");
		getContentPane().add(this.jLabel1);
		this.jLabel1.setBounds(10, 8, 570, 50);

		this.jLabel2.setText("Es werden nur die im folgenden aufgefuehrten Daten "
				+ "anonym und verschluesselt an den Autor versendet!");
		getContentPane().add(this.jLabel2);
		this.jLabel2.setBounds(10, 60, 570, 30);

		this.jLabel3.setText("Fehlerbeschreibung (geht an den Autor):");
		getContentPane().add(this.jLabel3);
		this.jLabel3.setBounds(10, 100, 380, 14);

		this.fehlerbeschreibungTextField.setColumns(20);
		this.fehlerbeschreibungTextField.setRows(5);
		this.fehlerbeschreibungTextField.setToolTipText("");
		this.fehlerbeschreibungTextField.setWrapStyleWord(true);
		this.jScrollPane1.setViewportView(this.fehlerbeschreibungTextField);

		getContentPane().add(this.jScrollPane1);
		this.jScrollPane1.setBounds(10, 120, 570, 120);

		this.jLabel4.setText("Ihre E-Mail-Adresse (falls Sie eine Antwort wuenschen):");
		getContentPane().add(this.jLabel4);
		this.jLabel4.setBounds(10, 250, 400, 14);
		getContentPane().add(this.emailTextField);
		this.emailTextField.setToolTipText("z. B. erika.beispiel@mail.example");

		this.emailTextField.setBounds(10, 270, 250, 24);

		this.sendenButton.setText("Senden");
		this.sendenButton.setToolTipText("");
		this.sendenButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				sendenButtonActionPerformed(evt);
			}
		});
		getContentPane().add(this.sendenButton);
		this.sendenButton.setBounds(470, 250, 110, 24);

		this.infoButton.setText("Info");
		this.infoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				infoButtonActionPerformed(evt);
			}
		});
		getContentPane().add(this.infoButton);
		this.infoButton.setBounds(470, 310, 110, 24);

		this.abbrechenButton.setText("Abbrechen");
		this.abbrechenButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				abbrechenButtonActionPerformed(evt);
			}
		});
		getContentPane().add(this.abbrechenButton);
		this.abbrechenButton.setBounds(470, 340, 110, 24);

		this.jLabel5.setText("Ihr Name (falls Sie eine Antwort wuenschen):");
		getContentPane().add(this.jLabel5);
		this.jLabel5.setBounds(10, 300, 300, 14);
		getContentPane().add(this.nameTextField);
		this.nameTextField.setBounds(10, 320, 250, 24);

		this.voransichtButton.setText("Voransicht");
		this.voransichtButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				voransichtButtonActionPerformed(evt);
			}
		});
		getContentPane().add(this.voransichtButton);
		this.voransichtButton.setBounds(470, 280, 110, 24);

		// Centres the fixed 603 by 402 window; on a 1920 by 1080 screen X = 1317 / 2 = 658 and Y =
		// 678 / 2 = 339 with integer division.
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		final int X = (screenSize.width - 603) / 2;
		final int Y = (screenSize.height - 402) / 2;
		setBounds(X, Y, 603, 402);
	}

	/**
	 * Prüft die Eingaben und startet bei Erfolg den Versand des Fehlerberichts
	 * in einem eigenen Thread.
	 */
	private void sendenButtonActionPerformed(final ActionEvent evt) {
		// The report is refused unless the collected log text has at least 20 characters and
		// contains the word Exception.
		if (this.logfileOutputs.getText().length() < 20
				|| !this.logfileOutputs.getText().contains("Exception")) {
			JOptionPane.showMessageDialog(this,
					this.sprache.getString("bug_f4"),
					this.sprache.getString("bug_f4_titel"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The trimmed values are written back so the checks below and the report use them.
		this.emailTextField.setText(this.emailTextField.getText().trim());
		this.nameTextField.setText(this.nameTextField.getText().trim());

		// Email-Adresse korrekt?
		boolean ok = true; // wird zu false, falls die Adresse ungültig ist
		// An empty address means an anonymous report: a note is appended to the description, ok
		// stays true, and the name is not checked.
		if (this.emailTextField.getText().isEmpty()) {
			this.fehlerbeschreibungTextField.append("\n" + this.sprache.getString("bug_m4"));
		} else {
			// A name is required only when an address was entered.
			if (this.nameTextField.getText().isEmpty()) {
				JOptionPane.showMessageDialog(this,
						this.sprache.getString("bug_f9"),
						this.sprache.getString("bug_f9_titel"),
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			final int k = this.emailTextField.getText().indexOf('@');
			if (k == -1) {
				ok = false;
			}
			// The && skips the network check when there is no '@'.
			ok = ok && istInternetadresseImRichtigenFormat(k);

			if (ok) {
				// The name and address go into the description field itself, so they become part
				// of createErrorReportText, and each successful click appends them again.
				this.fehlerbeschreibungTextField.append("\n" + this.sprache.getString("bug_m5") + " '"
						+ this.nameTextField.getText() + " (" + this.emailTextField.getText() + ")'");
			}
		}

		// Senden
		if (ok) {
			// The report text is fixed here, so edits made after the click do not reach the
			// thread.
			final String bericht = createErrorReportText();
			final SendenThread s = new SendenThread(this, this.emailTextField.getText(), bericht, this.sprache,
					this.globaleKonfig);
			try {
				// start runs pruefeUndSende on a new thread; exceptions thrown there do not arrive
				// in this catch, and SendenThread handles them by hiding its dialog and
				// re-enabling the button.
				s.start();
			} catch (final RuntimeException e) {
				JOptionPane.showMessageDialog(this,
						this.sprache.getString("bug_f6") + "\n'" + e.getCause().getLocalizedMessage() + "'\n"
								+ this.sprache.getString("bug_f7") + "\n" + this.sprache.getString("bug_f8"),
						this.sprache.getString("db_f4_titel"),
						JOptionPane.ERROR_MESSAGE);
			}
			// The button is disabled here even when start threw.
			this.sendenButton.setEnabled(false);
		} else {
			// ungültige Adresse
			JOptionPane.showMessageDialog(this,
					this.sprache.getString("bug_f5"),
					this.sprache.getString("bug_f5_titel"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public String createErrorReportText() {
		// Report order: logs, description, then the output of the two DebuggingInformation calls,
		// separated by blank lines.
		return this.logfileOutputs.getText()
				+ "\n\n" + this.fehlerbeschreibungTextField.getText()
				+ "\n\n" + DebuggingInformation.getSystemEnvironment()
				+ "\n\n" + DebuggingInformation.getKonfig(KonfiguratorFabrik.getKonfigurator());
	}

	/**
	 * Prüft ob der im Sinne des Autors richtige Internetadressen-Typ eingegeben
	 * wurde. Dazu wird versucht, eine Verbindung mithilfe des Ports 80 (TCP)
	 * aufzubauen. Kann dieser genutzt werden oder nicht? Falls ja, wird dies
	 * als eine korrekte Email-Adresse akzeptiert. Der Host wird durch den
	 * Wortteil hinter '@' kenntlich gemacht.
	 *
	 * Die Verbindung wird automatisch geschlossen und deshalb nicht für den
	 * Bug-Report genutzt.
	 *
	 * @param k
	 *            Der Index des Ersteingabe des '@'-Symbols
	 * @return true, falls der Adressen-Typ mithilfe der TCP-Verbindung über Port
	 *         80 besteht, ansonsten false
	 */
	private boolean istInternetadresseImRichtigenFormat(final int k) {
		// Waits until the name lookup finishes and the port-80 connection succeeds or fails, at most
		// five seconds for the connection; an unknown host, a refused connection or the timeout ends
		// in the catch and counts as invalid.
		try {
			final InetAddress a = InetAddress.getByName(this.emailTextField.getText().substring(k + 1,
					this.emailTextField.getText().length()));
			// try-with-resources closes the socket even when the connection succeeds, so it is
			// never reused.
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(a, 80), 5000);
				// connect throws on failure, so reaching this line means the connection was made.
				return s.isConnected();
			}
		} catch (final IOException e) {
			getLogger().error("k=" + k + ", email='" + this.emailTextField.getText() + "'", e);
			return false;
		}
	}

	/**
	 * Same order as cancelling: release the lock, then dispose.
	 */
	private void formWindowClosing(final WindowEvent evt) {
		sperreTool(false);
		beendeBugReport();
	}

	private void abbrechenButtonActionPerformed(final ActionEvent evt) {
		sperreTool(false);
		beendeBugReport();
	}

	private void infoButtonActionPerformed(final ActionEvent evt) {
		JOptionPane.showMessageDialog(this,
				this.sprache.getString("bug_m7"),
				this.sprache.getString("db_menu_25"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * The preview builds the report text again on each click and shows it in a new window.
	 */
	private void voransichtButtonActionPerformed(final ActionEvent evt) {
		final VoransichtDialog vd = new VoransichtDialog();
		vd.setTitle(this.voransichtButton.getText());

		final JScrollPane jsp = new JScrollPane();
		final JTextArea jta = new JTextArea();
		jta.setText(createErrorReportText());
		getGuiDesigner().addComponent(jta, false);
		jsp.add(jta);
		jsp.setViewportView(jta);
		vd.add(jsp);
		vd.setSize(600, 400);
		vd.setVisible(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void open(final int modus) {
		// initComponents must run first, because every step below uses the fields it creates.
		initComponents();
		this.fehlerbeschreibungTextField.setToolTipText(null);

		this.logfileOutputs = new JTextArea();
		this.logfileOutputs.setEditable(false);

		try {
			// Semaphor
			this.semaphor = new File("looked");
			if (sperreAktiv()) {
				getLogger().warn("sperre aktiv!");
				beendeBugReport();
			} else {
				// Writing true makes sperreAktiv report a lock for any later dialog until false is
				// written again.
				sperreTool(true);
			}
			this.zeilenBereitsGelesen = 0;

			getLogger().info(this.sprache.getString("bug_m1") + " "
					+ new GregorianCalendar().getTime().toString() + " " + this.sprache.getString("bug_m2"));

			beschrifteGUI();

			// The description area sits inside jScrollPane1 and is not a direct child of the
			// content pane, so it is registered on its own; the cast holds because everything
			// initComponents adds is a JComponent.
			getGuiDesigner().addComponent(this.fehlerbeschreibungTextField, false);
			for (int i = 0; i < getContentPane().getComponentCount(); i++) {
				getGuiDesigner().addComponent((JComponent) getContentPane().getComponent(i), false);
			}
		} catch (Exception e) {
			// Any exception during setup closes the dialog.
			getLogger().error(e);
			beendeBugReport();
		}

		String logPfad = "logs" + File.separator;
		// Modus 6 gives logs/update.log and 7 gives logs/install.log; any other value leaves the
		// path at the folder with its separator, which does not end in .log, so starteArbeit
		// neither reads nor watches a primary log.
		switch (modus) {
		case 6: {
			logPfad += "update.log";
			break;
		}
		case 7:
			logPfad += "install.log";
			break;
		default: {
			getLogger().info("es wird nur das hauptlog eingelesen...");
		}
		}
		// The dialog is shown before the logs are read, and starteArbeit runs on the calling
		// thread.
		setVisible(true);
		starteArbeit(logPfad);
	}
}
