package de.elrovan.datamodel.api;

/**
 * Format, in dem Koordinaten angezeigt werden. Gespeichert wird der Name der Konstante.
 */
public enum KoordinatenFormat {

	/**
	 * Dezimal, z.B. 5,51h.
	 */
	STUNDEN_DEZIMAL,

	/**
	 * Stunden, Minuten und Sekunden, z.B. 5h 30m 36s.
	 */
	STUNDEN_MINUTEN_SEKUNDEN;
}
