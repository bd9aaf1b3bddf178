/*
 * Declares planet discoverer tallies, both as EntdeckerResult records and as a map from team name
 * to count.
 */
package de.elrovan.simulationen.dbmodel.kategorien.api;

import java.util.List;
import java.util.Map;

/**
 * Entdecker von Planeten und ihre Anzahl Entdeckungen.
 */
public interface IPlanetenEntdeckerDAO {

	List<EntdeckerResult> getEntdeckerVonPlaneten();

	Map<String, Integer> getEntdeckerteamsUndAnzahlEntdeckungen();

}
