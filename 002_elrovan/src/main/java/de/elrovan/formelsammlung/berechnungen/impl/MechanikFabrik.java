/*
 * Registers the orbit and body formulas. Each creator checks its inputs with positiv, and with
 * exzentrizitaet for eccentricities, then passes the work to helpers of the simulation and the
 * data model. Missing helper results become ArithmeticException, so berechne reports them like
 * other missing results.
 */
package de.elrovan.formelsammlung.berechnungen.impl;

import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.formeln.DensityCalculator;
import de.elrovan.datamodel.formeln.EscapeVelocityCalculator;
import de.elrovan.datamodel.impl.ElrovanObjekt;
import de.elrovan.datenbank.berechnungen.ExoplanetCalculationsUtil;
import de.elrovan.simulationen.exoplanetensystem.PlanetenbahnFormelUtil;

/**
 * Formeln der Kategorie Mechanik (fs_gui8): Bahnen nach Kepler, Bahn- und Fluchtgeschwindigkeit,
 * Dichte.
 */
public final class MechanikFabrik extends FormelFabrik {

	/**
	 * Meldet die Formeln an.
	 */
	public MechanikFabrik() {
		// Umlaufszeit in Tagen, Masse des Zentralkörpers in Sonnenmassen; Ergebnis in AE
		formel("fs_mech_kepler", 2, w -> {
			positiv(w[0], w[1]);
			// A null from the Kepler helper means there is no axis, and vorhanden turns it into
			// ArithmeticException.
			return zahl(() -> vorhanden(ExoplanetCalculationsUtil.calculateSemiMajorAxisFromPeriodAndMass(w[0], w[1])));
		});
		// große Halbachse in AE, Umlaufszeit in Tagen; Ergebnis in km/s
		formel("fs_mech_bahngeschw", 2, w -> {
			positiv(w[0], w[1]);
			return zahl(() -> PlanetenbahnFormelUtil.calcBahngeschwindigkeit(w[0], w[1]));
		});
		// Masse in Jupitermassen, Durchmesser in Jupiterdurchmessern; Ergebnis in km/s
		formel("fs_mech_flucht", 2, w -> {
			positiv(w[0], w[1]);
			return zahl(() -> new EscapeVelocityCalculator().calculateSecondCosmicVelocity(w[0], w[1])
					.orElseThrow(() -> new ArithmeticException("keine Fluchtgeschwindigkeit")));
		});
		// Masse in Jupitermassen, Durchmesser in Jupiterdurchmessern; Ergebnis in g/cm³
		formel("fs_mech_dichte", 2, w -> {
			positiv(w[0], w[1]);
			return zahl(() -> {
				final ElrovanObjekt planet = new ElrovanObjekt();
				// The planet object receives its category, mass and diameter before the density
				// helper reads it.
				planet.setCategory(ObjektKategorie.PLANETEN);
				planet.setMasse(w[0]);
				planet.setDurchmesser(w[1]);
				return DensityCalculator.calcDensityInGcmCubic(planet)
						.orElseThrow(() -> new ArithmeticException("keine Dichte"));
			});
		});
		// große Halbachse, Exzentrizität; Ergebnis in der Einheit der großen Halbachse
		formel("fs_mech_kleineha", 2, w -> {
			positiv(w[0]);
			// The eccentricity has its own check because 0 (a circle) is allowed, and positiv
			// would reject it.
			exzentrizitaet(w[1]);
			return zahl(() -> PlanetenbahnFormelUtil.calcKleineHalbachse(w[0], w[1]));
		});
		// große Halbachse, Exzentrizität, wahre Anomalie in Grad; Ergebnis in der Einheit der großen
		// Halbachse
		formel("fs_mech_abstand", 3, w -> {
			positiv(w[0]);
			exzentrizitaet(w[1]);
			// The angle is entered in degrees and converted to radians, e.g. 90 becomes π/2.
			return zahl(() -> PlanetenbahnFormelUtil.getEntfernungVomStern2(w[0], w[1], Math.toRadians(w[2])));
		});
	}

	/**
	 * @param e Exzentrizität einer Ellipsenbahn
	 * @throws NumberFormatException wenn e nicht in [0, 1) liegt
	 */
	private static void exzentrizitaet(final double e) {
		// NaN fails this test too, and so do values of 1 and above.
		if (!(e >= 0.0 && e < 1.0)) {
			throw new NumberFormatException("Exzentrizität muss in [0, 1) liegen: " + e);
		}
	}
}
