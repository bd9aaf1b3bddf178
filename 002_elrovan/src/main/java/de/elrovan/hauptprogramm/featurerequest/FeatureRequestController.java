/*
 * Wires the send button of one reusable FeatureRequestDialog to a routine that checks the
 * description and builds a DTO from the configured version, the description and the e-mail. The
 * DTO is saved on a SwingWorker thread. The button stays disabled and a wait cursor is shown until
 * done() runs on the event thread; done() restores both and reports success or failure.
 */
package de.elrovan.hauptprogramm.featurerequest;

import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.web.connector.featurerequest.FeatureRequestClientService;
import de.elrovan.web.connector.featurerequest.FeatureRequestDtoV1;
import de.elrovan.web.connector.featurerequest.FeatureRequestSaveFailedException;

import java.awt.Cursor;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Controller für "Hilfe → bug melden": zeigt das Formular und sendet die Meldung mit der
 * installierten Version an den Server. Der Dialog wird einmal erzeugt und wiederverwendet.
 */
public final class FeatureRequestController {

	private final KonfigurationDTO konfig;
	private final FeatureRequestDialog dialog;

	public FeatureRequestController(final KonfigurationDTO konfig) {
		this.konfig = konfig;
		this.dialog = new FeatureRequestDialog();
		this.dialog.getSendenButton().addActionListener(e -> senden());
	}

	public void showDialog() {
		dialog.showDialog();
	}

	private void senden() {
		final String beschreibung = dialog.getBeschreibung().getText().trim();
		// A description of only blanks counts as empty after trim, and then nothing is sent.
		if (beschreibung.isEmpty()) {
			JOptionPane.showMessageDialog(dialog, dialog.getI18n().getString("h_feature_leer"),
					dialog.getI18n().getString("h_feature_titel"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		final FeatureRequestDtoV1 dto = new FeatureRequestDtoV1();
		dto.setElrovanVersion(konfig.getVersion());
		dto.setDescription(beschreibung);
		// The e-mail is optional and may be sent as an empty string.
		dto.setEmail(dialog.getEmail().getText().trim());

		// Disabling the button prevents a second send while one is still running.
		dialog.getSendenButton().setEnabled(false);
		dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// Das Senden läuft außerhalb des Event-Threads, damit die Oberfläche nicht wartet.
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws FeatureRequestSaveFailedException {
				new FeatureRequestClientService(konfig).save(dto);
				return null;
			}

			@Override
			protected void done() {
				dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				dialog.getSendenButton().setEnabled(true);
				// get() rethrows a failure from doInBackground wrapped in ExecutionException,
				// which selects the error message.
				try {
					get();
					JOptionPane.showMessageDialog(dialog, dialog.getI18n().getString("h_feature_erfolg"),
							dialog.getI18n().getString("h_feature_titel"), JOptionPane.INFORMATION_MESSAGE);
					// Only on success is the description cleared and the dialog hidden, and the
					// e-mail stays filled in. After a failure the text stays, so the user can send
					// it again.
					dialog.getBeschreibung().setText("");
					dialog.setVisible(false);
				} catch (final ExecutionException | InterruptedException e) {
					// Der Client hat den Fehler bereits protokolliert.
					JOptionPane.showMessageDialog(dialog, dialog.getI18n().getString("h_feature_fehler"),
							dialog.getI18n().getString("h_feature_titel"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}.execute();
	}
}
