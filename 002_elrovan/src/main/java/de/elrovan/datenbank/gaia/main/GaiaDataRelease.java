/*
 * Names a Gaia data release and the schema prefix its archive tables use in ADQL queries.
 */
package de.elrovan.datenbank.gaia.main;

/**
 * Datenfreigabe des Gaia-Archivs mit dem Schema ihrer Tabellen.
 */
public enum GaiaDataRelease {

	DR3("gaiadr3");

	private final String schema;

	GaiaDataRelease(final String schema) {
		this.schema = schema;
	}

	/**
	 * @return Schema der Tabellen im Gaia-Archiv, z.B. "gaiadr3"
	 */
	public String getSchema() {
		return schema;
	}
}
