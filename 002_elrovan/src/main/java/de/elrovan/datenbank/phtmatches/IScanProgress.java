package de.elrovan.datenbank.phtmatches;

import java.util.Optional;

/**
 * Rückmeldungen des PHT-Abgleichs an die Oberfläche.
 */
public interface IScanProgress {

	/** der Nutzer hat keine Transite markiert */
	void printTextUserHasNoTransits();

	/** Anzahl der vom Nutzer markierten Transite */
	void printTextUserTransitCount(int anzahl);

	/** die Liste der Planetenkandidaten wird durchsucht */
	void printTextScanPlanetCandidateList();

	/** der Nutzer hat den Abgleich angehalten */
	void printTextScanStoppedUser();

	/** der Abgleich wurde wegen eines Fehlers beendet */
	void printTextScanStoppedError();

	/** Fortschritt: aktueller Kandidat von max */
	void updateProgress(int aktuell, int max);

	/** der Kandidat (und ggf. das Subject), der gerade geprüft wird */
	void printScanCurrentlyPcName(String planetId, Optional<String> subjectId);

	/** freie Meldung */
	void printMsg(String meldung);
}
