/*
 * Mouse listener that pulls an object name out of a label's HTML link and asks the DatenbankDialog
 * to jump to it. It logs instead of throwing when the jump fails or no dialog was given.
 */
package de.elrovan.datenbank.guis.doublestar;

import de.elrovan.core.Check;
import de.elrovan.datenbank.DatenbankDialog;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;

import javax.swing.JLabel;

/**
 * Mouse-Listener auf ein {@link JLabel} mit einem Link der Form &lt;a href="NAME"&gt;link&lt;/a&gt;.
 * Beim Klick wird das Objekt NAME im Datenbankfenster angezeigt.
 */
public class JLabelElrovanListener extends MouseAdapter {

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
	private final DatenbankDialog datenbankDialog;

	/**
	 * @param datenbankDialog das Datenbankfenster; ohne Fenster (null) bleibt der Klick ohne Wirkung
	 */
	public JLabelElrovanListener(final DatenbankDialog datenbankDialog) {
		this.datenbankDialog = datenbankDialog;
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		if (e.getSource() instanceof JLabel label && Check.isFilled(label.getText()) && label.getText().contains("<a href=\"")) {
			// 9 is the length of the opening <a href=" marker; for <a href="M31">link</a> the name
			// comes out as M31 after the cut on the next line.
			String name = label.getText().substring(label.getText().indexOf("<a href=\"") + 9);
			name = name.substring(0, name.indexOf("\">link"));
			springeZuObjekt(name);
		}
	}

	private void springeZuObjekt(final String name) {
		if (datenbankDialog != null) {
			try {
				datenbankDialog.springeZuObjekt(name);
				datenbankDialog.toFront();
			} catch (final SQLException | RuntimeException ex) {
				logger.error("object=" + name, ex);
			}
		} else {
			logger.info("no database window to show '" + name + "'");
		}
	}
}
