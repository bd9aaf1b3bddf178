/*
 * Registers current, power and Coulomb force, each a plain expression over w[0] to w[2].
 */
package de.elrovan.formelsammlung.berechnungen.impl;

/**
 * Formeln der Kategorie Elektrizität (fs_gui10).
 */
public final class ElektrizitaetFabrik extends FormelFabrik {

	/** Coulomb-Konstante in N m²/C². */
	private static final double COULOMB_KONSTANTE = 8.9875517923e9;

	/**
	 * Meldet die Formeln an.
	 */
	public ElektrizitaetFabrik() {
		// Spannung in V, Widerstand in Ohm; Ergebnis in A
		formel("fs_el_strom", 2, w -> {
			// Only the resistance must be positive, so a negative voltage gives a negative
			// current.
			positiv(w[1]);
			return zahl(() -> w[0] / w[1]);
		});
		// Spannung in V, Strom in A; Ergebnis in W
		formel("fs_el_leistung", 2, w -> zahl(() -> w[0] * w[1]));
		// Ladungen in C, Abstand in m; Ergebnis in N, negativ bei Anziehung
		formel("fs_el_coulomb", 3, w -> {
			// Only the distance is checked. Opposite charges give a negative product and so a
			// negative result.
			positiv(w[2]);
			return zahl(() -> COULOMB_KONSTANTE * w[0] * w[1] / (w[2] * w[2]));
		});
	}
}
