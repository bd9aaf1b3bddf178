/*
 * Infers the exoplanet project behind a discovery by two independent routes. One route matches
 * planet names against fixed name prefixes. The other draws conclusions from the discoverers
 * already known together with the discovery year. Both routes return an empty Optional when
 * nothing fits, so callers can try one and then the other.
 */
package de.elrovan.datenbank.importierer.csv.base;

import de.elrovan.datamodel.api.Discoverer;
import de.elrovan.datamodel.api.EntdeckerProjekte;
import de.elrovan.datamodel.api.EntdeckerWeltraumteleskope;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Erkennt das Exoplaneten-Projekt einer Entdeckung an den Planetennamen oder an den Entdeckern.
 */
public final class ExoplanetDiscoveryProjectDetectorUtil {

    /** Namenspraefixe der Projekte, die ihre Planeten nach sich benennen */
    private static final Map<String, EntdeckerProjekte> NAMENSPRAEFIXE = Map.ofEntries(
            Map.entry("WASP-", EntdeckerProjekte.WASP),
            Map.entry("HAT-P-", EntdeckerProjekte.HAT),
            Map.entry("HATS-", EntdeckerProjekte.HAT_SOUTH),
            Map.entry("KELT-", EntdeckerProjekte.KELT),
            Map.entry("CoRoT-", EntdeckerProjekte.COROT_TEAM),
            Map.entry("Qatar-", EntdeckerProjekte.QATAR),
            Map.entry("NGTS-", EntdeckerProjekte.NGTS),
            Map.entry("TrES-", EntdeckerProjekte.TRES),
            Map.entry("XO-", EntdeckerProjekte.XO),
            Map.entry("OGLE-", EntdeckerProjekte.OGLE),
            Map.entry("MOA-", EntdeckerProjekte.MOA),
            Map.entry("KMT-", EntdeckerProjekte.KMT),
            Map.entry("TRAPPIST-", EntdeckerProjekte.TRAPPIST),
            Map.entry("SPECULOOS-", EntdeckerProjekte.SPECULOOS),
            Map.entry("DMPP-", EntdeckerProjekte.DMPP),
            Map.entry("EPIC ", EntdeckerProjekte.EPIC),
            Map.entry("GJ 1214", EntdeckerProjekte.MEARTH));

    /**
     * Private constructor, because only the static methods are used.
     */
    private ExoplanetDiscoveryProjectDetectorUtil() {
    }

    /**
     * @param planetNames Namen des Planeten
     * @return Projekt, nach dem einer der Namen benannt ist
     */
    public static Optional<EntdeckerProjekte> detectProjectFromPlanetNames(final List<String> planetNames) {
        // Returns at the first match; names are taken in list order. For example "WASP-12 b" gives
        // WASP, "HATS-3 b" gives HAT_SOUTH and "HAT-P-7 b" gives HAT. A null list gives empty.
        if (planetNames == null) {
            return Optional.empty();
        }
        for (final String name : planetNames) {
            if (name == null) {
                continue;
            }
            for (final Map.Entry<String, EntdeckerProjekte> praefix : NAMENSPRAEFIXE.entrySet()) {
                // Names are trimmed and then compared with case, so "wasp-12 b" matches nothing.
                // The map iterates in no fixed order, which matters only if two prefixes could
                // match the same name.
                if (name.trim().startsWith(praefix.getKey())) {
                    return Optional.of(praefix.getValue());
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Erkennt ein Projekt an den Entdeckern: ist schon ein Projekt darunter, wird keines ergaenzt;
     * das Weltraumteleskop ergibt sein Team (CoRoT) bzw. ab 2018 bei TESS-Entdeckungen mit
     * Planet-Hunters-Mitgliedern das Projekt Planet Hunters TESS.
     *
     * @param discoverers Entdecker des Planeten
     * @param year Entdeckungsjahr (0, wenn unbekannt)
     * @return erkanntes Projekt
     */
    public static Optional<Discoverer> detectProjectByDiscoverers(final Set<Discoverer> discoverers, final int year) {
        // A null or empty set gives empty.
        if (discoverers == null || discoverers.isEmpty()) {
            return Optional.empty();
        }
        for (final Discoverer discoverer : discoverers) {
            // If a project is already among the discoverers, no second one is inferred.
            if (discoverer instanceof EntdeckerProjekte) {
                return Optional.empty();
            }
        }
        // CoRoT is checked first and does not depend on the year. It therefore wins over Kepler or
        // TESS in the same set.
        if (discoverers.contains(EntdeckerWeltraumteleskope.COROT)) {
            return Optional.of(EntdeckerProjekte.COROT_TEAM);
        }
        // The year bound means a year of 0, meaning unknown, never produces EPIC.
        if (discoverers.contains(EntdeckerWeltraumteleskope.KEPLER) && year >= 2014) {
            // K2-Mission: Kandidaten aus dem EPIC
            return Optional.of(EntdeckerProjekte.EPIC);
        }
        // From here on, TESS must be present and the year must be 2018 or later. An unknown year
        // of 0 again gives empty.
        if (!discoverers.contains(EntdeckerWeltraumteleskope.TESS) || year < 2018) {
            return Optional.empty();
        }
        for (final Discoverer discoverer : discoverers) {
            // The person's last name is matched case-insensitively as a substring, so a last name
            // "Planet Hunters TESS" matches. Entries that are not persons are ignored.
            if (discoverer.isPerson() && discoverer.getLastname() != null
                    && discoverer.getLastname().toLowerCase(Locale.ROOT).contains("planet hunters")) {
                return Optional.of(EntdeckerProjekte.PLANET_HUNTERS_TESS);
            }
        }
        return Optional.empty();
    }
}
