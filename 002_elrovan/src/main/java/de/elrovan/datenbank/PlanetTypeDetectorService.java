package de.elrovan.datenbank;

/**
 * Bestimmt den Planetentyp (z.B. Gesteinsplanet, Gasriese) aus dem Radius.
 */
public interface PlanetTypeDetectorService {

	/**
	 * @param radiusInEarthRadii Radius in Erdradien
	 * @return Bezeichnung des Planetentyps in der eingestellten Sprache
	 */
	String getType(double radiusInEarthRadii);
}
