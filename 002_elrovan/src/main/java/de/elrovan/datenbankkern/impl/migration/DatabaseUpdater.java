package de.elrovan.datenbankkern.impl.migration;

import java.sql.SQLException;

/**
 * Ein Migrationsschritt der Datenbank.
 */
public interface DatabaseUpdater {

	/**
	 * @return Datenbankversion, die nach diesem Schritt erreicht ist
	 */
	int updateToVersion();

	/**
	 * Führt den Schritt aus.
	 */
	void update() throws SQLException;

}
