package de.elrovan.guidesigner;

/**
 * Ein Modul von Elrovan (z.B. Datenbank, Sternkarte, Lichtkurvenanalyse), das vom Hauptprogramm
 * aus geöffnet werden kann.
 */
public interface IElrovanModul {

	/**
	 * Öffnet das Hauptfenster des Moduls.
	 */
	void showDialog();
}
