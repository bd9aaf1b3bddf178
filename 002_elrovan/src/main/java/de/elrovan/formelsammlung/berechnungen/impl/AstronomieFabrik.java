/*
 * Registers the astronomy formulas with FormelFabrik, each as a key, an input count and a creator
 * that checks the inputs and returns an IFormel that computes later. Most of them hand the
 * computation to helpers of the data model and turn a missing result into ArithmeticException.
 */
package de.elrovan.formelsammlung.berechnungen.impl;

import de.elrovan.datamodel.formeln.EarthSimilarityIndexExoplanetCalculator;
import de.elrovan.datamodel.formeln.SternHelligkeitUtil;
import de.elrovan.datamodel.helfer.HabitateZoneRechner;
import de.elrovan.datamodel.impl.ElrovanObjekt;
import de.elrovan.datenbank.berechnungen.ExoplanetCalculationsUtil;
import de.elrovan.simulationen.dbmodel.kategorien.SptypTemperaturUtil;

/**
 * Formeln der Kategorie Astronomie (fs_gui7): Helligkeit, Spektraltyp, habitable Zone,
 * Einstrahlung und Erdähnlichkeit.
 */
public final class AstronomieFabrik extends FormelFabrik {

	/**
	 * Meldet die Formeln an.
	 */
	public AstronomieFabrik() {
		// Entfernung in Lichtjahren, scheinbare Helligkeit in mag
		formel("fs_ast_abshell", 2, w -> {
			// Only the distance must be positive, because an apparent magnitude may be zero or
			// negative.
			positiv(w[0]);
			return zahl(() -> SternHelligkeitUtil.berechneAbsoluteHelligkeit(w[0], w[1]));
		});
		// Oberflächentemperatur in Kelvin; unter 1900 K gibt es keinen Spektraltyp
		formel("fs_ast_spektraltyp", 1, w -> {
			positiv(w[0]);
			return runden -> {
				try {
					// The spectral type text is returned as it is, so runden has no effect. The
					// helper's IllegalArgumentException is rethrown as ArithmeticException, the
					// exception IFormel.berechne declares.
					return SptypTemperaturUtil.getSptypForTemperature(w[0]);
				} catch (IllegalArgumentException e) {
					throw new ArithmeticException(e.getMessage());
				}
			};
		});
		// absolute Helligkeit in mag; Ergebnis innerer und äußerer Rand in AE
		formel("fs_ast_hz", 1, w -> runden -> {
			final ElrovanObjekt stern = new ElrovanObjekt();
			stern.setAbsoluteHelligkeit(w[0]);
			final HabitateZoneRechner rechner = new HabitateZoneRechner();
			// A false return means no zone could be derived from the magnitude.
			if (!rechner.berechne(stern)) {
				throw new ArithmeticException("absolute Helligkeit unbekannt: " + w[0]);
			}
			// Each edge is formatted on its own and the two are joined with " - ", e.g. 0.95 and
			// 1.67 with runden give "0.95 - 1.67" in a locale that uses a decimal point.
			return formatiere(rechner.getInnereHZ(), runden) + " - " + formatiere(rechner.getAussereHZ(), runden);
		});
		// Sterntemperatur in Kelvin, Sternradius in Sonnenradien, große Halbachse in AE
		formel("fs_ast_einstrahlung", 3, w -> {
			positiv(w[0], w[1], w[2]);
			return zahl(() -> vorhanden(ExoplanetCalculationsUtil.calculateInsolationFlux(w[0], w[1], w[2])));
		});
		// Sterndurchmesser in Sonnendurchmessern, Sterntemperatur in Kelvin, Planetendurchmesser in
		// Jupiterdurchmessern, Abstand in AE
		formel("fs_ast_esi", 4, w -> {
			positiv(w[0], w[1], w[2], w[3]);
			return zahl(() -> {
				final ElrovanObjekt stern = new ElrovanObjekt();
				stern.setDurchmesser(w[0]);
				stern.setTemperatur(w[1]);
				final ElrovanObjekt planet = new ElrovanObjekt();
				planet.setDurchmesser(w[2]);
				planet.setEntfernung(w[3]);
				// An empty ESI becomes ArithmeticException, so berechne reports it as no result.
				return new EarthSimilarityIndexExoplanetCalculator().calcESI(stern, planet)
						.orElseThrow(() -> new ArithmeticException("kein ESI"));
			});
		});
	}
}
