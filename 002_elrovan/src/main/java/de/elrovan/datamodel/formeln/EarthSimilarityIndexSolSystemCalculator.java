/*
 * Rates a solar system planet's likeness to Earth by turning diameter and mass into radius,
 * density and escape velocity relative to Earth, adding temperature relative to 288 K, and
 * multiplying one weighted factor per quantity. It shares the Jupiter constants of
 * EscapeVelocityCalculator.
 */
package de.elrovan.datamodel.formeln;

import java.util.Optional;

/**
 * Earth Similarity Index (ESI) eines Planeten des Sonnensystems nach Schulze-Makuch et al. (2011)
 * aus Radius, Dichte, Fluchtgeschwindigkeit und Oberflächentemperatur, jeweils relativ zur Erde:
 * ESI = Produkt über (1 - |(x - x0) / (x + x0)|)^(w / n) mit n = 4.
 */
public class EarthSimilarityIndexSolSystemCalculator {

	private static final double ERDMASSE_KG = 5.972e24;
	private static final double ERDDURCHMESSER_KM = 12742.0;
	private static final double ERDTEMPERATUR_K = 288.0;

	private static final double GEWICHT_RADIUS = 0.57;
	private static final double GEWICHT_DICHTE = 1.07;
	private static final double GEWICHT_FLUCHTGESCHWINDIGKEIT = 0.70;
	private static final double GEWICHT_TEMPERATUR = 5.58;
	private static final double ANZAHL_PARAMETER = 4.0;

	/**
	 * @param durchmesser Durchmesser in Jupiterdurchmessern
	 * @param masse Masse in Jupitermassen
	 * @param temperatur mittlere Oberflächentemperatur in Kelvin
	 * @return ESI zwischen 0 und 1 (Erde = 1); leer, wenn ein Wert nicht größer 0 ist
	 */
	public Optional<Double> calcESI(final double durchmesser, final double masse, final double temperatur) {
		// Keeps the radius nonzero for the divisions below and every relative value positive.
		if (durchmesser <= 0.0 || masse <= 0.0 || temperatur <= 0.0) {
			return Optional.empty();
		}
		final double radius = durchmesser * EscapeVelocityCalculator.JUPITERDURCHMESSER_M / 1000.0 / ERDDURCHMESSER_KM;
		// One Jupiter mass is about 317.8 Earth masses.
		final double masseErde = masse * EscapeVelocityCalculator.JUPITERMASSE_KG / ERDMASSE_KG;
		// Relative density M/R³ and relative escape velocity sqrt(M/R) hold because the constants
		// cancel when dividing by Earth's own values.
		final double dichte = masseErde / Math.pow(radius, 3.0);
		final double fluchtgeschwindigkeit = Math.sqrt(masseErde / radius);

		final double esi = faktor(radius, GEWICHT_RADIUS)
				* faktor(dichte, GEWICHT_DICHTE)
				* faktor(fluchtgeschwindigkeit, GEWICHT_FLUCHTGESCHWINDIGKEIT)
				* faktor(temperatur / ERDTEMPERATUR_K, GEWICHT_TEMPERATUR);
		return Optional.of(esi);
	}

	/**
	 * @param relativ Wert relativ zur Erde (Erde = 1)
	 */
	private static double faktor(final double relativ, final double gewicht) {
		// The factor is 1 for an Earth value and falls toward 0 as the value departs from 1;
		// temperature 576 K (x = 2) gives (2/3)^(5.58/4), about 0.57.
		return Math.pow(1.0 - Math.abs((relativ - 1.0) / (relativ + 1.0)), gewicht / ANZAHL_PARAMETER);
	}
}
