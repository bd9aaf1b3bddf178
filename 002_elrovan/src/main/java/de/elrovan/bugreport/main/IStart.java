package de.elrovan.bugreport.main;

import javax.swing.JTextArea;

/**
 * Die Schnittstelle des Bug-Report-Dialogs zu seinen Threads.
 */
public interface IStart {

	/**
	 * Zeigt die Meldung, dass der Bericht versendet wurde.
	 */
	void zeigeSendenErfolgreich();

	/**
	 * @return die Anzahl der Zeilen, die bereits eingelesen wurden
	 */
	int getZeilenBereitsEingelesen();

	/**
	 * @param zeilenBereitsGelesen
	 *            die Anzahl der Zeilen, die bereits eingelesen wurden
	 */
	void setZeilenBereitsEingelesen(int zeilenBereitsGelesen);

	/**
	 * @return die Anzahl der Zeilen des gesammelten Textes
	 */
	int getLines();

	/**
	 * Hängt den Text der Komponente an den gesammelten Text an.
	 *
	 * @param area
	 *            die Komponente mit den neuen Zeilen
	 */
	void appendText(JTextArea area);

	/**
	 * Gibt den Senden-Knopf wieder frei.
	 */
	void entsperreSendenButton();

	/**
	 * Schließt den Bug-Report.
	 */
	void beendeBugReport();

	/**
	 * Setzt oder löst die Sperre des Werkzeugs.
	 *
	 * @param sperren
	 *            true zum Sperren, false zum Lösen
	 * @return true, wenn die Sperre geschrieben werden konnte
	 */
	boolean sperreTool(boolean sperren);
}
