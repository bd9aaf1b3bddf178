package de.elrovan.hauptprogramm.threads.api;

/**
 * Die Kachel "letztes Voting" des Hauptfensters (siehe LastVotingTimerTask).
 */
public interface IVotingLabel {

	/**
	 * Zeigt den Text zum zuletzt abgegebenen Voting.
	 *
	 * @param text der lokalisierte Text
	 */
	void setLastVotingText(String text);

	/**
	 * Schaltet die Voting-Übersicht ab, wenn der Voting-Dienst nichts liefert.
	 */
	void disableVotingOverview();
}
