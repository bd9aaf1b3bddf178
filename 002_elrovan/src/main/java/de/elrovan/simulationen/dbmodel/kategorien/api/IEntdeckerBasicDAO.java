package de.elrovan.simulationen.dbmodel.kategorien.api;

import java.util.List;
import java.util.Map;

/**
 * Grundlegende Abfragen zu Entdeckern.
 */
public interface IEntdeckerBasicDAO {

	/**
	 * Zählt die Objekte, die den Entdeckern mit den übergebenen (Nach-)Namen zugeordnet sind.
	 *
	 * @param namen Nachnamen der Entdecker (bei Teams und Teleskopen deren Name)
	 * @return je Name die Anzahl seiner Objekte, in der Reihenfolge der Namen; 0 für Namen ohne
	 *         Objekte
	 */
	Map<String, Integer> getEntdeckerUndAnzahl(List<String> namen);

}
