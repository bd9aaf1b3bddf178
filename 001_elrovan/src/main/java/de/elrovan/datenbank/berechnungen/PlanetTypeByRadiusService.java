/*
 * Maps a radius in Earth radii to a localized planet class name. Invalid radii get their own key;
 * otherwise a linear scan over the ascending bounds picks a class index, and that index selects
 * the language key.
 */
package de.elrovan.datenbank.berechnungen;

import de.elrovan.datenbank.PlanetTypeDetectorService;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

/**
 * Bestimmt die Planetenklasse aus dem Radius, mit denselben Grenzen wie die Plausibilitätsprüfung
 * des Lichtkurvenmoduls (Erde bis 1,25, Super-Erde bis 2, Sub-Neptun bis 3,5, Neptun bis 6,
 * Sub-Saturn bis 9,5, Jupiter bis 14 Erdradien, darüber aufgeblähter Jupiter).
 */
public class PlanetTypeByRadiusService implements PlanetTypeDetectorService {

    /** Obergrenzen der Klassen in Erdradien */
    private static final double[] GRENZEN = {1.25, 2.0, 3.5, 6.0, 9.5, 14.0};

    /** Sprachschlüssel der Klassen; der letzte gilt oberhalb der letzten Grenze */
    private static final String[] SCHLUESSEL = {"db_planettyp_1", "db_planettyp_2", "db_planettyp_3", "db_planettyp_4", "db_planettyp_5",
        "db_planettyp_6", "db_planettyp_7"};

    @Override
    public String getType(final double radiusInEarthRadii) {
        // NaN, zero and negative radii cannot be classified and get key db_planettyp_0; without
        // this check a negative radius would land in the first class.
        if (Double.isNaN(radiusInEarthRadii) || radiusInEarthRadii <= 0) {
            return SprachcontainerFabrik.getSprachcontainer().getString("db_planettyp_0");
        }
        int klasse = 0;
        // The loop stops at the first bound the radius does not exceed, so bounds are inclusive:
        // 2.0 gives index 1, while 2.5 passes 1.25 and 2.0 and gives index 2 (db_planettyp_3).
        // Above 14, or for infinity, the loop runs out at index 6, the seventh key, so SCHLUESSEL
        // must stay one entry longer than GRENZEN.
        while (klasse < GRENZEN.length && radiusInEarthRadii > GRENZEN[klasse]) {
            klasse++;
        }
        return SprachcontainerFabrik.getSprachcontainer().getString(SCHLUESSEL[klasse]);
    }
}
