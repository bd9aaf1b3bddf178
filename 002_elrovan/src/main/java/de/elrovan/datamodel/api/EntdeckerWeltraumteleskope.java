/*
 * Fixed set of space telescope discoverers, each holding the name stored in the database. The
 * Discoverer methods give an empty first name, that name as last and telescope name, and never a
 * person. isTelescope lets code holding only a raw stored name tell a telescope apart from other
 * discoverers.
 */
package de.elrovan.datamodel.api;

/**
 * Weltraumteleskope, die als Entdecker in der Datenbank stehen (Tabelle Entdecker, Typ
 * SPACE_TELESCOPE). Der Name in der Datenbank steht in der Spalte Nachname.
 */
public enum EntdeckerWeltraumteleskope implements Discoverer {

	CHEOPS("CHEOPS"),

	COROT("CoRoT"),

	GAIA("Gaia"),

	HUBBLE("Hubble"),

	JWST("James Webb Space Telescope (JWST)"),

	KEPLER("Kepler"),

	SPITZER("Spitzer"),

	TESS("Transiting Exoplanet Survey Satellite (TESS)");

	private final String nameInDatabase;

	EntdeckerWeltraumteleskope(final String nameInDatabase) {
		this.nameInDatabase = nameInDatabase;
	}

	/**
	 * @return der Name des Teleskops in der Datenbank (Spalte Nachname)
	 */
	public String getNameInDatabase() {
		return nameInDatabase;
	}

	/**
	 * Prüft, ob der Name (aus der Datenbank) ein Weltraumteleskop bezeichnet.
	 *
	 * @param name Name in der Datenbank
	 * @return true, wenn es ein Weltraumteleskop mit diesem Namen gibt
	 */
	public static boolean isTelescope(final String name) {
		// Linear scan over all constants using exact, case-sensitive equals against the stored
		// name, not the constant name; a null name or one differing only in case returns false.
		for (final EntdeckerWeltraumteleskope teleskop : values()) {
			if (teleskop.nameInDatabase.equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getFirstname() {
		return "";
	}

	@Override
	public String getLastname() {
		return nameInDatabase;
	}

	@Override
	public String getProjectOrTelescopeName() {
		return nameInDatabase;
	}

	@Override
	public boolean isPerson() {
		return false;
	}
}
