/*
 * Holds a single static distance-modulus formula that takes the distance in light years and
 * converts it to parsecs first.
 */
package de.elrovan.datamodel.formeln;

/**
 * Formeln zur Helligkeit von Sternen.
 */
public final class SternHelligkeitUtil {

	/**
	 * Lichtjahre je Parsec.
	 */
	private static final double LJ_PRO_PARSEC = 3.2616;

	private SternHelligkeitUtil() {
		// Utility Class -> kann nicht instanziert werden
	}

	/**
	 * Berechnet die absolute Helligkeit aus Entfernung und scheinbarer Helligkeit (Entfernungsmodul):
	 * M = m + 5 - 5 * log10(d in pc).
	 *
	 * @param entfernung Entfernung in Lichtjahren (größer 0)
	 * @param scheinbareHelligkeit scheinbare Helligkeit in mag
	 * @return absolute Helligkeit in mag
	 */
	public static double berechneAbsoluteHelligkeit(final double entfernung, final double scheinbareHelligkeit) {
		final double entfernungInParsec = entfernung / LJ_PRO_PARSEC;
		// At 32.616 ly (10 pc) M equals m; at 326.16 ly M = m − 5. A distance of 0 gives positive
		// infinity, a negative one NaN.
		return scheinbareHelligkeit + 5.0 - 5.0 * Math.log10(entfernungInParsec);
	}
}
