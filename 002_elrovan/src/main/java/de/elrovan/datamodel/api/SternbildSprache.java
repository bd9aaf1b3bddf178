/*
 * Selects the language for constellation names; settings store the constant name, while getSprache
 * gives the older display text, so the two must not be mixed up when reading saved values.
 */
package de.elrovan.datamodel.api;

/**
 * Sprache, in der die Namen der Sternbilder angezeigt werden. Gespeichert wird der Name der
 * Konstante.
 */
public enum SternbildSprache {

	DEUTSCH("deutsch"),

	ENGLISCH("englisch"),

	LATEINISCH("lateinisch"),

	/**
	 * Lateinische Abkürzung (z.B. "Ori"); wird im Konfigurationsdialog nicht angeboten.
	 */
	LATEINISCH_ABK("lateinisch (Abk.)");

	private final String sprache;

	SternbildSprache(final String sprache) {
		this.sprache = sprache;
	}

	/**
	 * @return der angezeigte Text der Sprache; wie in der alten datenbank.conf ("lateinisch")
	 */
	public String getSprache() {
		return sprache;
	}
}
