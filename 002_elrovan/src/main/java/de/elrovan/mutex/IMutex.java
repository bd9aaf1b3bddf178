package de.elrovan.mutex;

import java.io.IOException;

/**
 * Prozessregister: merkt sich, welche Programmteile gerade laufen.
 */
public interface IMutex {

	/**
	 * @return true, wenn das Register angelegt werden konnte
	 */
	boolean isBereit();

	/**
	 * Traegt den Prozess als gestartet ein.
	 */
	void prozessGestartet() throws IOException;

	/**
	 * Traegt den Prozess wieder aus.
	 */
	void prozessBeendet() throws IOException;

	/**
	 * @return true, wenn der Prozess bereits eingetragen ist
	 */
	boolean istBereitsGestartet() throws IOException;

	/**
	 * Traegt alle Prozesse aus.
	 */
	void alleProzesseBeenden() throws IOException;
}
