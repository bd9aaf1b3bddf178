/*
 * Opens a new info dialog on each call, passing the version and last-update date from the
 * configuration held since construction.
 */
package de.elrovan.hauptprogramm;

import de.elrovan.konfigurator.api.KonfigurationDTO;

/**
 * Controller für "Hilfe → Info" (F2).
 */
public final class ProgramminfoControler {

	private final KonfigurationDTO konfig;

	public ProgramminfoControler(final KonfigurationDTO konfig) {
		this.konfig = konfig;
	}

	public void showDialog() {
		new ProgramminfoDialog(konfig.getVersion(), konfig.getZuletztAktualisiertDatum()).showDialog();
	}
}
