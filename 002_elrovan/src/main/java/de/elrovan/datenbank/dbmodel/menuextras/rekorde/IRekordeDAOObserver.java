package de.elrovan.datenbank.dbmodel.menuextras.rekorde;

import java.util.List;

/**
 * Empfängt die Ergebnisse der Rekorde-Threads.
 */
public interface IRekordeDAOObserver {

	/**
	 * @param zeilen Zeilen im Format "Bezeichnung;Objektname;Wert"
	 * @param aufruferId Kennung des Threads, der die Zeilen ermittelt hat
	 */
	void addErgebnis(List<String> zeilen, int aufruferId);
}
