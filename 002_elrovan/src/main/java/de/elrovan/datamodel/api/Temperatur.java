/*
 * Converts a surface temperature to a spectral type with subclass: it asks SptypTemperaturUtil for
 * the type letter, then for that type's temperature range, and places the temperature within it.
 */
package de.elrovan.datamodel.api;

import de.elrovan.datenbankkern.api.repos.Pair;
import de.elrovan.simulationen.dbmodel.kategorien.SptypTemperaturUtil;

/**
 * Ermittelt den Spektraltyp eines Sterns aus seiner Oberflächentemperatur.
 */
public class Temperatur {

	private static final double NULLPUNKT_KELVIN = 273.15;

	/**
	 * Ermittelt den Spektraltyp mit Unterklasse, z.B. 5778 K = "G2". Die Unterklasse teilt den
	 * Temperaturbereich des Spektraltyps (SptypTemperaturUtil) linear in zehn Teile, 0 am heißen
	 * Ende.
	 *
	 * @param temperatur Oberflächentemperatur
	 * @param inCelsius true, wenn die Temperatur in °C statt in Kelvin angegeben ist
	 * @return Spektraltyp mit Unterklasse
	 * @throws IllegalArgumentException wenn die Temperatur außerhalb der bekannten Spektraltypen liegt
	 */
	public String getSpektraltypFuerStern(final double temperatur, final boolean inCelsius) {
		// Celsius is shifted to Kelvin first, e.g. 25 °C becomes 298.15 K.
		final double kelvin = inCelsius ? temperatur + NULLPUNKT_KELVIN : temperatur;
		final String sptyp = SptypTemperaturUtil.getSptypForTemperature(kelvin);
		final Pair<Double, Double> bereich = SptypTemperaturUtil.getTemperatureForSptyp(sptyp);
		final double min = bereich.getLeft();
		final double max = bereich.getRight();
		// Distance down from the hot end as a fraction of the range, times ten: for a range of
		// 5000 to 6000 K, 5778 K gives floor(2.22) = 2.
		int unterklasse = (int) Math.floor((max - kelvin) / (max - min) * 10.0);
		// heißer als das Maximum (nur bei O) oder Rundung am Rand
		unterklasse = Math.max(0, Math.min(9, unterklasse));
		return sptyp + unterklasse;
	}
}
