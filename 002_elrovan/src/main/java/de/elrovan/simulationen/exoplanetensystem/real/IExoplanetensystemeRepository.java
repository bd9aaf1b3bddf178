package de.elrovan.simulationen.exoplanetensystem.real;

import de.elrovan.datenbankkern.querydsl5.Daten;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Read access to exoplanet systems. The two counting methods throw SQLException, while
 * findPlanetsByStarName reports failures as an empty map.
 */
public interface IExoplanetensystemeRepository {

    /**
     * Liest alle Exoplanetensysteme und deren Namen aus.
     */
    Map<String, Integer> getExoplanetensysteme() throws SQLException;

    /**
     * Liest mit Hilfe eines Suchstrings Exoplaneten für Sterne aus und gibt sie als Liste mit Treffern der Sternnamen
     * zurück.
     *
     * @throws SQLException
     */
    Map<String, Integer> getExoplanetsByName(final String searchName) throws SQLException;

    /**
     * Liest die Planeten des Planetensystems anhand des Sternnamens ein.
     *
     * @param sternname Name des Sterns, zu dem die Planeten eingelesen werden sollen
     * @return Map aller Planeten zum übergebenen Stern mit ihren Namen, kann eine leere Map sein
     */
    Map<Daten, List<String>> findPlanetsByStarName(String sternname);

}
