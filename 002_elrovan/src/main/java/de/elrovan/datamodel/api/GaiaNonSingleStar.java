/*
 * Holds one constant per combination of the three solution bits, in ascending bit value: the
 * ordinal equals the bit sum, e.g. ECLIPSING_BINARY is 4 and ASTRO_ECLIPSING_BINARY is 1 + 4 = 5,
 * with UNKNOWN at 0 for no bit. Each constant carries an English label for display.
 */
package de.elrovan.datamodel.api;

/**
 * Einstufung eines Sterns im Gaia DR3 "non single star" Katalog. Das Feld non_single_star von
 * Gaia DR3 ist ein Bitfeld: Bit 1 astrometrische, Bit 2 spektroskopische und Bit 4 bedeckende
 * Lösung. Gespeichert (Datenbank, XML-Export) wird der Name der Konstante, höchstens 30 Zeichen.
 */
public enum GaiaNonSingleStar {

	UNKNOWN("unknown"),

	ASTROMETRIC_BINARY("astrometric binary"),

	SPECTROSCOPIC_BINARY("spectroscopic binary"),

	ASTRO_SPECTRO_BINARY("astrometric and spectroscopic binary"),

	ECLIPSING_BINARY("eclipsing binary"),

	ASTRO_ECLIPSING_BINARY("astrometric and eclipsing binary"),

	SPECTRO_ECLIPSING_BINARY("spectroscopic and eclipsing binary"),

	ASTRO_SPECTRO_ECLIPSING_BINARY("astrometric, spectroscopic and eclipsing binary");

	/**
	 * Display label only; the stored form is the constant name.
	 */
	private final String lesbarerText;

	GaiaNonSingleStar(final String lesbarerText) {
		this.lesbarerText = lesbarerText;
	}

	/**
	 * @return lesbare Beschreibung, z.B. "eclipsing binary"
	 */
	public String toReadableString() {
		return lesbarerText;
	}
}
