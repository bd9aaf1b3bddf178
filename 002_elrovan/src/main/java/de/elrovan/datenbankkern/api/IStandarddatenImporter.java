/*
 * Declares one call that loads the standard data into the database.
 */
package de.elrovan.datenbankkern.api;

import java.sql.SQLException;

public interface IStandarddatenImporter {

	/**
	 * Standarddaten in Datenbank einlesen.
	 * 
	 */
	void importiereInitialDaten() throws SQLException;

}
