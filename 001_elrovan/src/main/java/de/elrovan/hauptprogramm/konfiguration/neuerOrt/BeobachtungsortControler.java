/*
 * Checks the longitude, place name and country entered in a BeobachtungsortDialog and, only if
 * every check passes, builds a BeobachtungsortDto and passes it to the injected service, then
 * hides the dialog. The constructor creates the dialog, and showDialog attaches the save-button
 * listener and shows it. Each save click runs all range and length checks, showing one localized
 * error message for each failing check. Parse failures and any failure inside saving end in a
 * single logged error message instead.
 */
package de.elrovan.hauptprogramm.konfiguration.neuerOrt;

import de.elrovan.datamodel.api.IKoordinate;
import de.elrovan.datamodel.impl.Koordinate;
import de.elrovan.hauptprogramm.konfiguration.api.BeobachtungsortDto;
import de.elrovan.konfigurator.api.Land;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JOptionPane;

public final class BeobachtungsortControler {
	private final BeobachtungsortDialog dialog;

	private final IBeobachtungsortService service;

	public BeobachtungsortControler(IBeobachtungsortService service) {
		this.service = service;
		dialog = new BeobachtungsortDialog();
	}

	public void showDialog() {
		dialog.speichernButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pruefeEingabenUndSpeichere();
			}
		});
		dialog.setVisible(true);
	}

	/**
	 * Reads the three longitude fields again instead of reusing the validated values, so it must
	 * only run after pruefeEingabenUndSpeichere has accepted them; e.g. "5", "24", "00" gives
	 * Koordinate(5, 24, 0.0).
	 */
	private IKoordinate erzeugeKoordinate() {
		int stunden = Integer.parseInt(dialog.laengeStunden.getText());
		int minuten = Integer.parseInt(dialog.laengeMinuten.getText());
		double sekunden = Double.parseDouble(dialog.laengeSekunden.getText());
		return new Koordinate(stunden, minuten, sekunden);
	}

	private void pruefeEingabenUndSpeichere() {
		// Counts failed checks; every failure also opens its own modal message, so several
		// messages can appear one after another.
		int fehlerAnzahl = 0;
		// A non-numeric field throws NumberFormatException at its parse, which skips all later
		// checks and goes straight to the catch below.
		try {
			// Eingabeprüfung:
			// Durch Grad (0 bis unter 360)
			int stunden = Integer.parseInt(dialog.laengeStunden.getText());
			// Whole degrees must lie in 0..359; e.g. 360 and -1 are both rejected.
			if ((stunden >= 360) || (stunden < 0)) {
				zeigeUngueltigeEingabeFehlermeldung("h_neuerort_f1");
				fehlerAnzahl++;
			}
			// Durch Minuten (<60')
			int minuten = Integer.parseInt(dialog.laengeMinuten.getText());
			if ((minuten >= 60) || (minuten < 0)) {
				zeigeUngueltigeEingabeFehlermeldung("h_neuerort_f2");
				fehlerAnzahl++;
			}
			// Durch Sekunden (<60'')
			double sekunden = Double.parseDouble(dialog.laengeSekunden.getText());
			// Seconds are a double, so 59.99 passes and 60.0 fails.
			if ((sekunden >= 60) || (sekunden < 0)) {
				zeigeUngueltigeEingabeFehlermeldung("h_neuerort_f3");
				fehlerAnzahl++;
			}
			// Durch Ortsname-Länge (>=3)
			if (dialog.ortsName.getText().length() < 3) {
				zeigeUngueltigeEingabeFehlermeldung("h_neuerort_f4");
				fehlerAnzahl++;
			}
			// Durch Land-Länge (>=3)
			if (dialog.landAlternativ.getText().length() < 3) {
				zeigeUngueltigeEingabeFehlermeldung("h_neuerort_f5");
				fehlerAnzahl++;
			}
			// Durch Ortsname-Inhalte (kein ° und ( erlaubt)
			if ((dialog.ortsName.getText().indexOf(BeobachtungsortDialog.GRAD_ZEICHEN) > -1)
					|| (dialog.ortsName.getText().indexOf('(') > -1)) {
				zeigeUngueltigeEingabeFehlermeldung("h_neuerort_f5");
				fehlerAnzahl++;
			}

			if (fehlerAnzahl == 0) { // Erst wenn bislang keine Fehler gefunden
										// wurden, wird das Speichervorgang
										// gestartet.
				speichereNeuenOrt();
				// Reached only when speichereNeuenOrt returned normally; if it throws, the dialog
				// stays open for another try.
				dialog.setVisible(false);
			}
		}
		catch (NumberFormatException e) {
			loggeUndZeigeFehlermeldung(e);
		} catch (IOException e) {
			loggeUndZeigeFehlermeldung(e);
		}
	}

	/**
	 * Shows a modal error whose text is looked up by the given key and whose title is always the
	 * "ungueltige_eingabe" text.
	 */
	private void zeigeUngueltigeEingabeFehlermeldung(String schluessel) {
		JOptionPane.showMessageDialog(dialog, dialog.getSprachcontainer().getString(schluessel), dialog
				.getSprachcontainer().getString("ungueltige_eingabe"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Logs the exception, then shows the generic save-failure text followed by the exception's
	 * toString on a new line.
	 */
	private void loggeUndZeigeFehlermeldung(Exception e) {
		dialog.getLogger().error(e);
		JOptionPane.showMessageDialog(dialog,
				dialog.getSprachcontainer().getString("h_neuerort_f6") + "\n" + e.toString(), dialog
						.getSprachcontainer().getString("h_neuerort_f7"), JOptionPane.ERROR_MESSAGE);

	}

	/**
	 * Fuegt den neuen Beobachtungsort ueber den Service hinzu
	 */
	private void speichereNeuenOrt() throws IOException {
		// The selected entry's text is compared with the same localized labels that fill the combo
		// box; any entry that matches none of the three keeps Land.ANDERE.
		try {
			// Ermittle Land, in dem dieser liegt
			Land land = Land.ANDERE;
			if (dialog.landComboBox.getSelectedItem().toString()
					.equals(dialog.getSprachcontainer().getString("land_d"))) {
				land = Land.DEUTSCHLAND;
			} else if (dialog.landComboBox.getSelectedItem().toString().equals(
					dialog.getSprachcontainer().getString("land_oe"))) {
				land = Land.OESTERREICH;
			} else if (dialog.landComboBox.getSelectedItem().toString().equals(
					dialog.getSprachcontainer().getString("land_s"))) {
				land = Land.SCHWEIZ;
			}
			

			BeobachtungsortDto dto = new BeobachtungsortDto();
			dto.setLand(land);
			// Only the ANDERE case carries a free country name; for the three known countries the
			// name stays unset.
			if (land == Land.ANDERE) {
				dto.setLandName(dialog.landAlternativ.getText());
			}
			dto.setKoordinate(erzeugeKoordinate());
			dto.setOrtsname(dialog.ortsName.getText());

			service.save(dto);

			// Positive Rückmeldung via JOptionPane
			JOptionPane.showMessageDialog(dialog, dialog.getSprachcontainer().getString("h_neuerort_m1"), dialog
			        .getSprachcontainer().getString("h_neuerort_m_titel1"), JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			// Every failure is logged here and leaves as an IOException, unwrapped if it already
			// was one, so the caller's IOException handler reports it; the success message is
			// shown only when service.save returned.
			dialog.getLogger().error(e);
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			throw new IOException(e);
		}
	}

}
