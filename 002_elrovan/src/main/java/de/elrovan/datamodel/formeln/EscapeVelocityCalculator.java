/*
 * Converts mass and diameter in Jupiter units to SI, applies sqrt(2GM/r) and rounds the result in
 * km/s; its package-private constants are also used by the ESI calculators.
 */
package de.elrovan.datamodel.formeln;

import java.util.Optional;

/**
 * Berechnet die Fluchtgeschwindigkeit (zweite kosmische Geschwindigkeit) eines Planeten.
 */
public class EscapeVelocityCalculator {

	/**
	 * Gravitationskonstante in m³/(kg s²).
	 */
	static final double G = 6.6743e-11;

	/**
	 * Jupitermasse in kg.
	 */
	static final double JUPITERMASSE_KG = 1.898e27;

	/**
	 * Jupiterdurchmesser in m.
	 */
	static final double JUPITERDURCHMESSER_M = 142984.0 * 1000.0;

	/**
	 * v = sqrt(2 G M / r).
	 *
	 * @param masse Masse in Jupitermassen
	 * @param durchmesser Durchmesser in Jupiterdurchmessern
	 * @return Fluchtgeschwindigkeit in km/s; leer, wenn Masse oder Durchmesser nicht größer 0 sind
	 */
	public Optional<Double> calculateSecondCosmicVelocity(final double masse, final double durchmesser) {
		if (masse <= 0.0 || durchmesser <= 0.0) {
			return Optional.empty();
		}
		final double masseKg = masse * JUPITERMASSE_KG;
		final double radiusM = durchmesser * JUPITERDURCHMESSER_M / 2.0;
		final double vMproS = Math.sqrt(2.0 * G * masseKg / radiusM);
		// auf zwei Nachkommastellen gerundet
		return Optional.of(Math.round(vMproS / 10.0) / 100.0);
	}
}
