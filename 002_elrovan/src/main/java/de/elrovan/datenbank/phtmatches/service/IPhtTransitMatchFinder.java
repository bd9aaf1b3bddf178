package de.elrovan.datenbank.phtmatches.service;

import de.elrovan.datenbank.phtmatches.IScanProgress;

/**
 * Gleicht die PHT-Transitmarkierungen eines Nutzers mit den Planetenkandidaten ab.
 */
public interface IPhtTransitMatchFinder {

	/**
	 * Startet den Abgleich für den PHT-Nutzer; kehrt erst nach dem Ende zurück.
	 */
	void startScan(String phtUsername, IScanProgress progresse);

	/** hält einen laufenden Abgleich an */
	void stopScan();

	/** setzt die Ergebnisse aller bisherigen Abgleiche zurück */
	void resetScan();
}
