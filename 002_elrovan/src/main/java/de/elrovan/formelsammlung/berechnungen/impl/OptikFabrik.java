/*
 * Registers the telescope and refraction formulas as plain expressions over the inputs.
 */
package de.elrovan.formelsammlung.berechnungen.impl;

/**
 * Formeln der Kategorie Optik (fs_gui9): Fernrohr und Brechung.
 */
public final class OptikFabrik extends FormelFabrik {

	/** Bogensekunden je Radiant. */
	private static final double BOGENSEKUNDEN_PRO_RADIANT = 180.0 * 3600.0 / Math.PI;

	/**
	 * Meldet die Formeln an.
	 */
	public OptikFabrik() {
		// Brennweite des Objektivs und des Okulars, gleiche Einheit
		formel("fs_opt_vergroesserung", 2, w -> {
			positiv(w[0], w[1]);
			return zahl(() -> w[0] / w[1]);
		});
		// Wellenlänge in nm, Öffnung in mm; Ergebnis nach Rayleigh in Bogensekunden
		formel("fs_opt_aufloesung", 2, w -> {
			positiv(w[0], w[1]);
			// Converts nm and mm to metres. For example, 550 nm and 100 mm give 1.22 · 5.5e-7 /
			// 0.1 = 6.71e-6 rad, and at about 206264.8 arcseconds per radian that is about
			// "1.384".
			return zahl(() -> 1.22 * (w[0] * 1.0e-9) / (w[1] * 1.0e-3) * BOGENSEKUNDEN_PRO_RADIANT);
		});
		// Öffnung und Pupillendurchmesser des Auges in mm
		formel("fs_opt_licht", 2, w -> {
			positiv(w[0], w[1]);
			return zahl(() -> Math.pow(w[0] / w[1], 2.0));
		});
		// Brechzahlen n1 und n2, Einfallswinkel in Grad; bei Totalreflexion kein Ergebnis
		formel("fs_opt_brechung", 3, w -> {
			positiv(w[0], w[1]);
			// The angle is not checked. Under total reflection, e.g. 1.5, 1 and 60°, the sine is
			// above 1, asin gives NaN and formatiere throws ArithmeticException.
			return zahl(() -> Math.toDegrees(Math.asin(w[0] / w[1] * Math.sin(Math.toRadians(w[2])))));
		});
	}
}
