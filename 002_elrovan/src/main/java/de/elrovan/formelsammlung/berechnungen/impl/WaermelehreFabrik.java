/*
 * Registers the equilibrium temperature and radiation formulas. The first two pass the work to the
 * exoplanet helper, and the others use the constants above.
 */
package de.elrovan.formelsammlung.berechnungen.impl;

import de.elrovan.datenbank.berechnungen.ExoplanetCalculationsUtil;

/**
 * Formeln der Kategorie Wärmelehre (fs_gui11): Strahlung und Gleichgewichtstemperatur.
 */
public final class WaermelehreFabrik extends FormelFabrik {

	/** Wiensche Verschiebungskonstante in nm K. */
	private static final double WIEN_KONSTANTE = 2.897771955e6;
	/** Stefan-Boltzmann-Konstante in W m^-2 K^-4. */
	private static final double STEFAN_BOLTZMANN = 5.670374419e-8;

	/**
	 * Meldet die Formeln an.
	 */
	public WaermelehreFabrik() {
		// Sterntemperatur in Kelvin, Sternradius in Sonnenradien, große Halbachse in AE
		formel("fs_wl_gleichgewicht", 3, w -> {
			positiv(w[0], w[1], w[2]);
			// A null from the helper becomes ArithmeticException through vorhanden.
			return zahl(() -> vorhanden(ExoplanetCalculationsUtil.calculateEquilibriumTemperature(w[0], w[1], w[2])));
		});
		// Einstrahlung in Vielfachen der Einstrahlung der Erde
		formel("fs_wl_gleichgewicht_fluss", 1, w -> {
			positiv(w[0]);
			return zahl(() -> vorhanden(ExoplanetCalculationsUtil.calculateEquilibriumTemperatureFromInsolation(w[0])));
		});
		// Temperatur in Kelvin; Ergebnis in nm
		formel("fs_wl_wien", 1, w -> {
			positiv(w[0]);
			// For example, 5772 K gives 2.897771955e6 / 5772, about 502.04 nm.
			return zahl(() -> WIEN_KONSTANTE / w[0]);
		});
		// Temperatur in Kelvin; Ergebnis in W/m²
		formel("fs_wl_stefan", 1, w -> {
			positiv(w[0]);
			// For example, 5772 K gives about 6.29e7 W/m², which stays below 1e9 and so is shown
			// without an exponent.
			return zahl(() -> STEFAN_BOLTZMANN * Math.pow(w[0], 4.0));
		});
	}
}
