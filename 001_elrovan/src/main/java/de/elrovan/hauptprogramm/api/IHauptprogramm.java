package de.elrovan.hauptprogramm.api;

import javax.swing.JFrame;

/**
 * Interface fuer die Hauptklasse Hauptprogramm.
 *
 */
public interface IHauptprogramm {

	/**
	 * Setzt die Installation fort.
	 */
	public void setzteInstallationFort();

	/**
	 * Called to close the program, given a dialog and a number.
	 */
	public void programmSchliessen(JFrame dialog, int nummer);

}
