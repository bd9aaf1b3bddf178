/*
 * Each constant's German name serves two lookups at once, the database row and the translation
 * key, so editing one text must keep both in step. Constants map one-to-one to names, with no
 * reverse lookup here.
 */
package de.elrovan.datamodel.api;

/**
 * Objekttypen von Sternen. Der Typname ist der Objekttyp in der Datenbank (Tabelle objekttypen,
 * siehe StandarddatenImporter) und zugleich der Schlüssel für die Übersetzung.
 */
public enum StarObjectType {

	SINGLE_STAR("Einzelstern"),

	DOUBLE_STAR_REAL("Doppelstern physisch"),

	DOUBLE_STAR_OPTICAL("Doppelstern optisch"),

	MULTI_STAR_SYSTEM("Mehrfachsternensystem"),

	ECLIPSING_BINARY("Bedeckungsveraenderlicher"),

	ECLIPSING_BINARY_CANDIDATE("Bedeckungsveraenderlicher Kandidat"),

	WHITE_DWARF("Weisser Zwerg");

	private final String typeName;

	StarObjectType(final String typeName) {
		this.typeName = typeName;
	}

	/**
	 * @return der Objekttyp, wie er in der Datenbank steht
	 */
	public String getTypeName() {
		return typeName;
	}
}
