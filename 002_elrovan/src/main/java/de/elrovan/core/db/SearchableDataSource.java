package de.elrovan.core.db;

import java.util.List;

/**
 * Datenquelle, die waehrend der Eingabe durchsucht werden kann (z.B. Objektnamen).
 */
public interface SearchableDataSource {

	/**
	 * @param text eingegebener Suchtext
	 * @return passende Eintraege, nie null
	 */
	List<String> search(String text);
}
