package de.elrovan.formelsammlung.berechnungen.api;

/**
 * Eine Formel, deren Eingabewerte schon feststehen.
 */
public interface IFormel {

	/**
	 * Berechnet das Ergebnis.
	 *
	 * @param runden true, wenn das Ergebnis auf 4 Nachkommastellen gerundet werden soll
	 * @return das Ergebnis als Text in der Zahlschreibweise der eingestellten Sprache
	 * @throws ArithmeticException wenn die Eingabewerte kein Ergebnis ergeben
	 */
	String berechne(boolean runden);
}
