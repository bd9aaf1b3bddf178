/*
 * Registers the photon energy, hydrogen line and decay formulas, computed directly from the
 * physical constants above.
 */
package de.elrovan.formelsammlung.berechnungen.impl;

/**
 * Formeln der Kategorie Atomphysik (fs_gui12): Photonen, Wasserstofflinien, Zerfall.
 */
public final class AtomphysikFabrik extends FormelFabrik {

	/** Plancksches Wirkungsquantum in J s. */
	private static final double PLANCK = 6.62607015e-34;
	/** Lichtgeschwindigkeit in m/s. */
	private static final double LICHTGESCHWINDIGKEIT = 2.99792458e8;
	/** Elementarladung in C (Joule je Elektronenvolt). */
	private static final double ELEMENTARLADUNG = 1.602176634e-19;
	/** Rydberg-Konstante des Wasserstoffs in 1/m. */
	private static final double RYDBERG_WASSERSTOFF = 1.0967758e7;

	/**
	 * Meldet die Formeln an.
	 */
	public AtomphysikFabrik() {
		// Wellenlänge in nm; Ergebnis in eV
		formel("fs_at_photon", 1, w -> {
			positiv(w[0]);
			// Energy is h·c/λ, converted from joules to eV. For example, 500 nm gives about
			// 3.973e-19 J, which is "2.4797" with runden.
			return zahl(() -> PLANCK * LICHTGESCHWINDIGKEIT / (w[0] * 1.0e-9) / ELEMENTARLADUNG);
		});
		// unteres und oberes Niveau (ganze Zahlen, n1 < n2); Ergebnis in nm
		formel("fs_at_wasserstoff", 2, w -> {
			// Rejects non-integers and n2 <= n1. For example, n1 = 2 and n2 = 3 give 1/4 - 1/9 =
			// 0.1389, and 1e9 / (R · 0.1389) is about 656.47 nm.
			if (w[0] < 1.0 || w[0] != Math.rint(w[0]) || w[1] <= w[0] || w[1] != Math.rint(w[1])) {
				throw new NumberFormatException("Niveaus müssen ganze Zahlen mit 1 <= n1 < n2 sein: " + w[0] + ", " + w[1]);
			}
			return zahl(() -> 1.0e9 / (RYDBERG_WASSERSTOFF * (1.0 / (w[0] * w[0]) - 1.0 / (w[1] * w[1]))));
		});
		// Anfangsmenge, Halbwertszeit, Zeit (gleiche Zeiteinheit)
		formel("fs_at_zerfall", 3, w -> {
			// Only the half-life is checked. For example, 100, 10 and 20 give 100 · 0.5^2 = 25.
			positiv(w[1]);
			return zahl(() -> w[0] * Math.pow(0.5, w[2] / w[1]));
		});
	}
}
