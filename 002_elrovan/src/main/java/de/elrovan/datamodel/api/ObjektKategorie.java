/*
 * Maps each object category to the German name stored in the category table; getKategorienName
 * turns a constant into that name and parse turns a stored name back into the constant. UNDEFINED
 * is a placeholder for objects whose category is not yet set.
 */
package de.elrovan.datamodel.api;

/**
 * Kategorie eines Elrovan Objekts. Der Kategorienname ist der Name der Kategorie in der
 * Datenbanktabelle kategorie (siehe StandarddatenImporter).
 */
public enum ObjektKategorie {

	ASTEROIDEN("Asteroiden"),

	BR_ZWERGE("Braune Zwerge"),

	GALAXIENHAUFEN("Galaxienhaufen"),

	GALAXIE_NEBEL("Galaxien und Nebel"),

	KOMETEN("Kometen"),

	METEOR("Meteoriten und Krater"),

	MONDE("Monde"),

	PLANETEN("Planeten"),

	SONSTIGES("Sonstiges"),

	STERNBILDER("Sternbilder"),

	STERNE("Sterne"),

	STERNHAUFEN("Sternhaufen"),

	/**
	 * Noch keine Kategorie gesetzt; steht in keiner Datenbanktabelle.
	 */
	UNDEFINED("");

	private final String kategorienName;

	ObjektKategorie(final String kategorienName) {
		this.kategorienName = kategorienName;
	}

	/**
	 * @return der Name der Kategorie in der Datenbank, z.B. "Braune Zwerge"
	 */
	public String getKategorienName() {
		return kategorienName;
	}

	/**
	 * Ermittelt die Kategorie zum Namen aus der Datenbank.
	 *
	 * @param dbName Name der Kategorie in der Datenbank, z.B. "Galaxien und Nebel"
	 * @return die Kategorie
	 * @throws IllegalArgumentException wenn es keine Kategorie mit diesem Namen gibt
	 */
	public static ObjektKategorie parse(final String dbName) {
		for (final ObjektKategorie kategorie : values()) {
			if (kategorie.kategorienName.equals(dbName)) {
				return kategorie;
			}
		}
		// Reached when no name matches exactly and case-sensitively; a null argument matches
		// nothing as well, so parse(null) throws with the message unbekannte Kategorie 'null'.
		throw new IllegalArgumentException("unbekannte Kategorie '" + dbName + "'");
	}
}
