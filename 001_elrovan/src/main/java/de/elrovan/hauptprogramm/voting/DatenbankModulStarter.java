package de.elrovan.hauptprogramm.voting;

import de.elrovan.datenbank.api.IStart;

/**
 * Öffnet das Datenbankmodul, damit die Voting-Übersicht zu einem Objekt springen kann
 * (GRASP: indirection; implementiert vom ElrovanModulLoader).
 */
public interface DatenbankModulStarter {

	/**
	 * Startet das Datenbankmodul beim ersten Aufruf, zeigt es bei jedem weiteren erneut an.
	 *
	 * @return das Datenbankmodul
	 */
	IStart starteDatenbank();
}
