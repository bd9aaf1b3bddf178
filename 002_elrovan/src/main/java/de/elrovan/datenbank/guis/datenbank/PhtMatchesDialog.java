/*
 * Swing front end for a Planet Hunters TESS transit match scan run by an IPhtTransitMatchFinder.
 * Start reads the trimmed user name, locks the start and reset buttons, and runs startScan on a
 * separate thread, passing this dialog as the IScanProgress sink. Stop and reset go straight to
 * the finder from the event thread. The finder's callbacks arrive on the scan thread, so each one
 * posts its text or progress change with SwingUtilities.invokeLater, and a finally block restores
 * the buttons when startScan returns or throws.
 */
package de.elrovan.datenbank.guis.datenbank;

import de.elrovan.datenbank.phtmatches.IScanProgress;
import de.elrovan.datenbank.phtmatches.service.IPhtTransitMatchFinder;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Gleicht die Transit-Markierungen eines Planet-Hunters-TESS-Benutzers mit den Planetenkandidaten
 * der Datenbank ab: Eingabe des Benutzernamens, Start, Stopp und Zurücksetzen des Abgleichs und
 * dessen Fortschritt.
 */
public final class PhtMatchesDialog extends Basisdialog implements IScanProgress {

	private final IPhtTransitMatchFinder matchFinder;

	private final JTextField benutzername = new JTextField(20);
	private final JButton startButton = new JButton();
	private final JButton stoppButton = new JButton();
	private final JButton zuruecksetzenButton = new JButton();
	/**
	 * The 0..100 range is only the initial one; updateProgress replaces the maximum with the
	 * finder's own count.
	 */
	private final JProgressBar fortschritt = new JProgressBar(0, 100);
	private final JTextArea ausgabe = new JTextArea();

	/**
	 * @param matchFinder führt den Abgleich aus
	 * @param phtBenutzername zuletzt verwendeter Benutzername (kann null sein)
	 */
	public PhtMatchesDialog(final IPhtTransitMatchFinder matchFinder, final String phtBenutzername) {
		super(BasisdialogId.DATENBANK_PHT_MATCHES);
		this.matchFinder = matchFinder;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(i18n.getString("db_hf_pht"));

		// A null remembered name shows as an empty field, and starteAbgleich refuses to start with
		// an empty name.
		benutzername.setText(phtBenutzername == null ? "" : phtBenutzername);
		startButton.setText(i18n.getString("db_hf_pht_start"));
		stoppButton.setText(i18n.getString("db_hf_pht_stopp"));
		zuruecksetzenButton.setText(i18n.getString("db_hf_pht_zuruecksetzen"));
		// Stop is enabled only while a scan thread runs; starteAbgleich switches it on and the
		// finally block switches it off again.
		stoppButton.setEnabled(false);

		final JPanel eingabe = new JPanel(new FlowLayout(FlowLayout.LEFT));
		eingabe.add(new JLabel(i18n.getString("db_hf_pht_benutzer")));
		eingabe.add(benutzername);
		eingabe.add(startButton);
		eingabe.add(stoppButton);
		eingabe.add(zuruecksetzenButton);
		ausgabe.setEditable(false);
		fortschritt.setStringPainted(true);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(eingabe, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(ausgabe), BorderLayout.CENTER);
		getContentPane().add(fortschritt, BorderLayout.SOUTH);
		// Registers every child of the input row with the GUI designer; the cast holds because
		// only a JLabel, a JTextField and JButtons are added to that panel.
		for (int i = 0; i < eingabe.getComponentCount(); i++) {
			getGuiDesigner().addComponent((JComponent) eingabe.getComponent(i), false);
		}
		getGuiDesigner().addComponent(ausgabe, false);

		startButton.addActionListener(e -> starteAbgleich());
		stoppButton.addActionListener(e -> matchFinder.stopScan());
		zuruecksetzenButton.addActionListener(e -> matchFinder.resetScan());
		resizeToCenter(800, 500);
	}

	/**
	 * Der Abgleich läuft in einem eigenen Thread, bis er endet oder gestoppt wird.
	 */
	private void starteAbgleich() {
		final String name = benutzername.getText().trim();
		// Blank or whitespace-only names do nothing: no thread is started and no button changes.
		if (name.isEmpty()) {
			return;
		}
		ausgabe.setText("");
		fortschritt.setValue(0);
		startButton.setEnabled(false);
		zuruecksetzenButton.setEnabled(false);
		stoppButton.setEnabled(true);
		new Thread(() -> {
			try {
				matchFinder.startScan(name, this);
			} finally {
				// This runs in finally, so a scan that throws still leaves start and reset usable;
				// the button changes are handed back to the event thread.
				SwingUtilities.invokeLater(() -> {
					startButton.setEnabled(true);
					zuruecksetzenButton.setEnabled(true);
					stoppButton.setEnabled(false);
				});
			}
		}, "PHT-Abgleich").start();
	}

	private void zeile(final String text) {
		SwingUtilities.invokeLater(() -> ausgabe.append(text + "\n"));
	}

	@Override
	public void printTextUserHasNoTransits() {
		zeile(i18n.getString("db_hf_pht_keine_transits"));
	}

	@Override
	public void printTextUserTransitCount(final int anzahl) {
		zeile(i18n.getString("db_hf_pht_transits", i18n.toLocalisedInt(anzahl)));
	}

	@Override
	public void printTextScanPlanetCandidateList() {
		zeile(i18n.getString("db_hf_pht_kandidaten"));
	}

	@Override
	public void printTextScanStoppedUser() {
		zeile(i18n.getString("db_hf_pht_gestoppt"));
	}

	@Override
	public void printTextScanStoppedError() {
		zeile(i18n.getString("db_hf_pht_fehler"));
	}

	@Override
	public void updateProgress(final int aktuell, final int max) {
		SwingUtilities.invokeLater(() -> {
			// The maximum is set before the value because JProgressBar clamps the value to its
			// current range. With an old maximum of 100, setValue(150) before setMaximum(300)
			// would show 100 of 300.
			fortschritt.setMaximum(max);
			fortschritt.setValue(aktuell);
		});
	}

	@Override
	public void printScanCurrentlyPcName(final String planetId, final Optional<String> subjectId) {
		// With a subject id the line reads planetId (subject), e.g. X (42); without one it is just
		// planetId.
		zeile(subjectId.map(subject -> planetId + " (" + subject + ")").orElse(planetId));
	}

	@Override
	public void printMsg(final String meldung) {
		zeile(meldung);
	}
}
