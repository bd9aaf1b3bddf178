package de.elrovan.datenbank.api;

import java.sql.SQLException;

/**
 * Das Hauptfenster der Datenbank, wie es Kontextmenü, Reparatur und Links sehen.
 */
public interface IDatenbankDialog {

	/**
	 * Zeigt das Objekt mit dem Namen im Hauptfenster an.
	 *
	 * @param name Name des Objekts
	 * @throws SQLException Fehler beim Lesen
	 */
	void springeZuObjekt(String name) throws SQLException;

	/**
	 * Wird nach dem Ende einer Reparatur aufgerufen; die Listen des Hauptfensters werden neu geladen.
	 */
	void updateEnde();
}
