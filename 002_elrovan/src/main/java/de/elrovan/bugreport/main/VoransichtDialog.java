/*
 * Frame that disposes itself when closed and lets the platform choose its position; it adds no
 * content of its own.
 */
package de.elrovan.bugreport.main;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Zeigt die Voransicht des Fehlerberichts, so wie er versendet würde.
 */
public final class VoransichtDialog extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * C'tor VoransichtDialog
	 */
	public VoransichtDialog() {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setLocationByPlatform(true);
	}
}
