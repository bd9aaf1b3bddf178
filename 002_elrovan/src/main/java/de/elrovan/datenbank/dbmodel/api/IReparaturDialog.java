/*
 * Receives progress from a long repair: text lines are appended, and the percentage is either
 * stepped, set directly or read back.
 */
package de.elrovan.datenbank.dbmodel.api;

/**
 * Fortschrittsanzeige der Datenbank-Reparatur.
 */
public interface IReparaturDialog {

	/**
	 * @param text Zeile, die an die Ausgabe angehängt wird
	 */
	void setText(String text);

	void incrementFortschritt();

	/**
	 * @param prozent Fortschritt in Prozent
	 */
	void setFortschritt(int prozent);

	/**
	 * @return Fortschritt in Prozent
	 */
	int getFortschritt();
}
