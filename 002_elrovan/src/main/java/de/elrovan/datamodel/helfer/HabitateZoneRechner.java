/*
 * Derives a star's luminosity relative to the Sun from the first usable data, turns it into inner
 * and outer habitable-zone radii, and separately checks whether an orbit distance lies between two
 * radii. berechne keeps its result in the two fields that the getters read. Each call clears both
 * fields first, so after a failed call both getters return null rather than a previous star's
 * values. isPlanetInHz uses no stored state: the caller passes the bounds, for example the getter
 * values after a successful berechne.
 */
package de.elrovan.datamodel.helfer;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.formeln.SternHelligkeitUtil;

/**
 * Berechnet die habitable Zone eines Sterns aus seiner Leuchtkraft L (in Sonnenleuchtkräften):
 * innerer Rand sqrt(L / 1.1) AE, äußerer Rand sqrt(L / 0.53) AE.
 */
public class HabitateZoneRechner {

	private static final double SONNENTEMPERATUR_K = 5778.0;
	private static final double ABSOLUTE_HELLIGKEIT_SONNE = 4.83;
	private static final double FLUSS_INNEN = 1.1;
	private static final double FLUSS_AUSSEN = 0.53;
	private static final double TAGE_PRO_JAHR = 365.25;

	private Double innereHZ;
	private Double aussereHZ;

	/**
	 * Berechnet die Ränder der habitablen Zone. Die Leuchtkraft kommt aus Durchmesser (in
	 * Sonnendurchmessern) und Temperatur (Kelvin), sonst aus der absoluten Helligkeit, sonst aus
	 * scheinbarer Helligkeit und Entfernung (Lichtjahre).
	 *
	 * @param stern der Stern
	 * @return true, wenn die Ränder berechnet werden konnten
	 */
	public boolean berechne(final IElrovanObjekt stern) {
		innereHZ = null;
		aussereHZ = null;
		final double leuchtkraft;
		if (!stern.isDurchmesserUnbekannt() && stern.getDurchmesser() > 0.0
				&& !stern.isTemperaturUnbekannt() && stern.getTemperatur() > 0.0) {
			// Stefan–Boltzmann scaling L = D² · (T/5778)⁴. A star with diameter 1 and 5778 K gives
			// L = 1, hence edges of about 0.953 and 1.374 AE. Both diameter and temperature must
			// be known and positive, otherwise the next source is tried.
			leuchtkraft = Math.pow(stern.getDurchmesser(), 2.0) * Math.pow(stern.getTemperatur() / SONNENTEMPERATUR_K, 4.0);
		} else if (!stern.isAbsoluteHelligkeitUnbekannt()) {
			// Unlike the first branch, any known absolute magnitude is accepted here, including
			// zero or negative values.
			leuchtkraft = ausAbsoluterHelligkeit(stern.getAbsoluteHelligkeit());
		} else if (!stern.isScheinbareHelligkeitUnbekannt() && !stern.isEntfernungUnbekannt() && stern.getEntfernung() > 0.0) {
			leuchtkraft = ausAbsoluterHelligkeit(
					SternHelligkeitUtil.berechneAbsoluteHelligkeit(stern.getEntfernung(), stern.getScheinbareHelligkeit()));
		} else {
			return false;
		}
		innereHZ = Math.sqrt(leuchtkraft / FLUSS_INNEN);
		aussereHZ = Math.sqrt(leuchtkraft / FLUSS_AUSSEN);
		return true;
	}

	private static double ausAbsoluterHelligkeit(final double absoluteHelligkeit) {
		// Each 2.5 magnitudes brighter than the Sun's 4.83 multiplies the luminosity by 10. An
		// absolute magnitude of -0.17 gives 10² = 100, so the inner edge is sqrt(100 / 1.1) ≈ 9.53
		// AE.
		return Math.pow(10.0, (ABSOLUTE_HELLIGKEIT_SONNE - absoluteHelligkeit) / 2.5);
	}

	/**
	 * @return innerer Rand in AE, null vor einer erfolgreichen Berechnung
	 */
	public Double getInnereHZ() {
		return innereHZ;
	}

	/**
	 * @return äußerer Rand in AE, null vor einer erfolgreichen Berechnung
	 */
	public Double getAussereHZ() {
		return aussereHZ;
	}

	/**
	 * Prüft, ob ein Planet in der habitablen Zone liegt. Ohne Entfernung wird die große Halbachse
	 * aus der Umlaufszeit bestimmt, für einen Stern von einer Sonnenmasse.
	 *
	 * @param innen innerer Rand in AE
	 * @param aussen äußerer Rand in AE
	 * @param entfernung Entfernung zum Stern in AE, 0 wenn unbekannt
	 * @param umlaufszeit Umlaufszeit in Tagen, 0 wenn unbekannt
	 * @return true, wenn der Planet zwischen den Rändern liegt (einschließlich)
	 * @throws IllegalArgumentException wenn Entfernung und Umlaufszeit unbekannt sind oder die
	 *             Ränder nicht passen
	 */
	public boolean isPlanetInHz(final double innen, final double aussen, final double entfernung, final double umlaufszeit) {
		// The bounds are validated before the distance, so invalid bounds fail even when distance
		// and period are also unknown. Equal bounds are allowed.
		if (innen <= 0.0 || aussen < innen) {
			throw new IllegalArgumentException("habitable Zone " + innen + " - " + aussen + " AE ist ungültig");
		}
		final double abstand;
		// A positive distance always takes precedence over the orbital period.
		if (entfernung > 0.0) {
			abstand = entfernung;
		} else if (umlaufszeit > 0.0) {
			final double jahre = umlaufszeit / TAGE_PRO_JAHR;
			// Kepler's third law for one solar mass, a = P^(2/3) with P in years. 730.5 days are 2
			// years, giving cbrt(4) ≈ 1.587 AE.
			abstand = Math.cbrt(jahre * jahre);
		} else {
			throw new IllegalArgumentException("Entfernung und Umlaufszeit sind unbekannt");
		}
		return abstand >= innen && abstand <= aussen;
	}
}
