/*
 * Computes the ESI of an exoplanet from two objects: the planet's diameter gives its radius in
 * Earth units, and the stellar flux it receives is the star's luminosity divided by the squared
 * orbital distance. Luminosity and distance each come from a helper that tries a direct value or
 * formula first and a fallback second. Any missing input makes the result empty rather than
 * guessed.
 */
package de.elrovan.datamodel.formeln;

import de.elrovan.datamodel.api.IElrovanObjekt;

import java.util.Optional;

/**
 * Earth Similarity Index (ESI) eines Exoplaneten aus Radius und Strahlungsfluss relativ zur Erde
 * (Planetary Habitability Laboratory):
 * ESI = 1 - sqrt(((R - 1) / (R + 1))² / 2 + ((S - 1) / (S + 1))² / 2).
 */
public class EarthSimilarityIndexExoplanetCalculator {

	private static final double ERDDURCHMESSER_KM = 12742.0;
	private static final double SONNENTEMPERATUR_K = 5778.0;
	private static final double ABSOLUTE_HELLIGKEIT_SONNE = 4.83;

	/**
	 * @param stern der Mutterstern (Durchmesser in Sonnendurchmessern, Temperatur in Kelvin, sonst
	 *            die absolute Helligkeit; Masse in Sonnenmassen)
	 * @param planet der Planet (Durchmesser in Jupiterdurchmessern, Entfernung in AE, sonst
	 *            Umlaufszeit in Tagen)
	 * @return ESI zwischen 0 und 1 (Erde = 1); leer, wenn Radius, Leuchtkraft oder Abstand fehlen
	 */
	public Optional<Double> calcESI(final IElrovanObjekt stern, final IElrovanObjekt planet) {
		if (planet.isDurchmesserUnbekannt() || planet.getDurchmesser() <= 0.0) {
			return Optional.empty();
		}
		final Optional<Double> leuchtkraft = berechneLeuchtkraft(stern);
		final Optional<Double> abstand = berechneAbstand(stern, planet);
		if (leuchtkraft.isEmpty() || abstand.isEmpty()) {
			return Optional.empty();
		}
		// Diameter ratio equals radius ratio: 1 Jupiter diameter is 142984 km / 12742 km, about
		// 11.2 Earth radii.
		final double radius = planet.getDurchmesser() * EscapeVelocityCalculator.JUPITERDURCHMESSER_M / 1000.0
				/ ERDDURCHMESSER_KM;
		final double fluss = leuchtkraft.get() / (abstand.get() * abstand.get());

		final double r = (radius - 1.0) / (radius + 1.0);
		final double s = (fluss - 1.0) / (fluss + 1.0);
		// Radius 2 and flux 1 give r = 1/3 and s = 0, so ESI = 1 − sqrt(0.0556), about 0.76; Earth
		// values give r = s = 0 and ESI 1.
		return Optional.of(1.0 - Math.sqrt(0.5 * (r * r + s * s)));
	}

	/**
	 * @return Leuchtkraft in Sonnenleuchtkräften: L = R² (T / 5778 K)^4, sonst aus der absoluten
	 *         Helligkeit
	 */
	static Optional<Double> berechneLeuchtkraft(final IElrovanObjekt stern) {
		if (!stern.isDurchmesserUnbekannt() && stern.getDurchmesser() > 0.0
				&& !stern.isTemperaturUnbekannt() && stern.getTemperatur() > 0.0) {
			// Stefan–Boltzmann relative to the Sun: a star of diameter 2 at 5778 K gives 4.
			return Optional.of(Math.pow(stern.getDurchmesser(), 2.0)
					* Math.pow(stern.getTemperatur() / SONNENTEMPERATUR_K, 4.0));
		}
		if (!stern.isAbsoluteHelligkeitUnbekannt()) {
			// Each 2.5 mag brighter than the Sun multiplies luminosity by 10, e.g. M = −0.17 gives
			// 10^2 = 100.
			return Optional.of(Math.pow(10.0, (ABSOLUTE_HELLIGKEIT_SONNE - stern.getAbsoluteHelligkeit()) / 2.5));
		}
		return Optional.empty();
	}

	/**
	 * @return große Halbachse in AE: die Entfernung, sonst nach dem 3. Keplerschen Gesetz aus
	 *         Umlaufszeit und Sternmasse
	 */
	private static Optional<Double> berechneAbstand(final IElrovanObjekt stern, final IElrovanObjekt planet) {
		if (!planet.isEntfernungUnbekannt() && planet.getEntfernung() > 0.0) {
			return Optional.of(planet.getEntfernung());
		}
		if (!planet.isUmlaufszeitUnbekannt() && planet.getUmlaufszeit() > 0.0
				&& !stern.isMasseUnbekannt() && stern.getMasse() > 0.0) {
			// With a in AU, P in years and M in solar masses, a³ = M P²: 730.5 days around mass 1
			// gives cbrt(4), about 1.59 AU.
			final double jahre = planet.getUmlaufszeit() / 365.25;
			return Optional.of(Math.cbrt(stern.getMasse() * jahre * jahre));
		}
		return Optional.empty();
	}
}
