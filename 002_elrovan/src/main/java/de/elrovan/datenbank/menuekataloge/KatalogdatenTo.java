/*
 * Collects the result of a catalog count in two separate maps keyed by abbreviation. The getters
 * return the live maps, so callers fill and read them in place. Nothing keeps the two key sets in
 * step.
 */
package de.elrovan.datenbank.menuekataloge;

import java.util.HashMap;
import java.util.Map;

/**
 * Ergebnis der Katalogzählung: je Katalogabkürzung ein Beispielname und die Anzahl der Objekte.
 */
public final class KatalogdatenTo {

	private final Map<String, String> beispielFuerAbk = new HashMap<>();

	private final Map<String, Integer> anzahlFuerAbk = new HashMap<>();

	/**
	 * @return Beispielname je Abkürzung ("" wenn keiner gefunden wurde), veränderbar
	 */
	public Map<String, String> getBeispielFuerAbk() {
		// The map itself is returned, so changes by the caller are visible to every later reader.
		return beispielFuerAbk;
	}

	/**
	 * @return Anzahl der Objekte je Abkürzung, veränderbar
	 */
	public Map<String, Integer> getAnzahlFuerAbk() {
		return anzahlFuerAbk;
	}
}
