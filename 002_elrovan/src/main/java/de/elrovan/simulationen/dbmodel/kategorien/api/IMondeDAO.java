/*
 * Declares moon queries: discoverer tallies filled into two caller lists, and moon names looked up
 * by planet and distance.
 */
package de.elrovan.simulationen.dbmodel.kategorien.api;

import java.util.List;

/**
 * Abfragen zu Monden.
 */
public interface IMondeDAO {

	void getEntdeckerVonMonden(List<String> entdeckerNamen, List<Integer> entdeckerAnzahlen);

	List<String> getMoonsByPlanet(String planet, double entfernung);

}
