/*
 * Infers the space telescope of a discovery from the planet names, and only when none of the known
 * discoverers is already a telescope. Name prefixes are mapped to Kepler, TESS or CoRoT. For
 * example "CoRoT-7 b" gives COROT here, while the project detector's prefix table gives COROT_TEAM
 * for the same name.
 */
package de.elrovan.datenbank.importierer.csv.base;

import de.elrovan.datamodel.api.EntdeckerWeltraumteleskope;
import de.elrovan.datenbank.ads.ExoplanetenEntdecker;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Erkennt das Weltraumteleskop einer Entdeckung an den Planetennamen, wenn es noch nicht unter den
 * Entdeckern steht.
 */
public final class ExoplanetDiscoverySpaceTelescopeDetectorUtil {

    /**
     * Private constructor, because only the static method is used.
     */
    private ExoplanetDiscoverySpaceTelescopeDetectorUtil() {
    }

    /**
     * @param entdecker bisher erkannte Entdecker
     * @param namen Namen des Planeten
     * @return Teleskop, das nach den Namen die Entdeckung gemacht hat und noch nicht eingetragen ist
     */
    public static Optional<EntdeckerWeltraumteleskope> detect(final Set<ExoplanetenEntdecker> entdecker, final List<String> namen) {
        // Only the name list is checked for null; the discoverer set is iterated directly.
        if (namen == null) {
            return Optional.empty();
        }
        for (final ExoplanetenEntdecker e : entdecker) {
            // Any discoverer whose last name isTelescope recognises stops the search, so no second
            // telescope is added.
            if (EntdeckerWeltraumteleskope.isTelescope(e.nachname())) {
                return Optional.empty();
            }
        }
        for (final String name : namen) {
            if (name == null) {
                continue;
            }
            final String n = name.trim();
            // Trimmed names are checked in list order and the first matching prefix decides.
            // "KOI-" and "K2-" count as Kepler as well as "Kepler-".
            if (n.startsWith("Kepler-") || n.startsWith("KOI-") || n.startsWith("K2-")) {
                return Optional.of(EntdeckerWeltraumteleskope.KEPLER);
            }
            if (n.startsWith("TOI-")) {
                return Optional.of(EntdeckerWeltraumteleskope.TESS);
            }
            if (n.startsWith("CoRoT-")) {
                return Optional.of(EntdeckerWeltraumteleskope.COROT);
            }
        }
        return Optional.empty();
    }
}
