package de.elrovan.formelsammlung.berechnungen.api;

/**
 * Erzeugt die Formeln einer Kategorie.
 */
public interface IFabrik {

	/**
	 * Erzeugt eine Formel mit ihren Eingabewerten. Werte, die die Formel nicht braucht, werden
	 * nicht beachtet.
	 *
	 * @param key Schlüssel der Formel
	 * @param w1 erster Eingabewert
	 * @param w2 zweiter Eingabewert
	 * @param w3 dritter Eingabewert
	 * @param w4 vierter Eingabewert
	 * @param w5 fünfter Eingabewert
	 * @param w6 sechster Eingabewert
	 * @param w7 siebter Eingabewert
	 * @param w8 achter Eingabewert
	 * @return die Formel
	 * @throws IllegalArgumentException bei einem unbekannten Schlüssel
	 * @throws NumberFormatException bei einem ungültigen Wert
	 */
	IFormel getFormelFuerEnum(String key, double w1, double w2, double w3, double w4, double w5,
			double w6, double w7, double w8);

	/**
	 * @param key Schlüssel der Formel
	 * @return Anzahl der Eingabewerte der Formel (0 bis 8)
	 * @throws IllegalArgumentException bei einem unbekannten Schlüssel
	 */
	int getAnzahlParameter(String key);
}
