package de.elrovan.datenbank.api;

import de.elrovan.datamodel.api.SternbildSprache;

import java.sql.SQLException;

/**
 * Einsprungpunkt des Datenbankmoduls, wie ihn andere Module (Hauptprogramm, Voting) und die
 * Import- und Reparatur-Threads sehen.
 */
public interface IStart {

	/**
	 * Öffnet das Hauptfenster der Datenbank (beim ersten Aufruf wird es erzeugt).
	 */
	void showDialog();

	/**
	 * Schließt die Datenbank und beendet das Programm, wenn es in einem Kommandozeilenmodus läuft.
	 */
	void exitApp();

	/**
	 * @return Die Sprache der Sternbildnamen
	 */
	SternbildSprache getSternbildSprache();

	/**
	 * @param sternbildSprache Die Sprache der Sternbildnamen
	 */
	void setSternbildSprache(SternbildSprache sternbildSprache);

	/**
	 * Zeigt das Objekt im Hauptfenster an.
	 *
	 * @param name Name des Objekts
	 * @throws SQLException Fehler beim Lesen
	 */
	void springeZuObjekt(String name) throws SQLException;
}
