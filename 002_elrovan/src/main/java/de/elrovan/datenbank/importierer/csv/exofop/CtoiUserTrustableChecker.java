/*
 * Decides whether a CTOI candidate is taken over, based on its submitters' last names. A candidate
 * passes when any one name is in a fixed set made of the project's database name and two more
 * names.
 */
package de.elrovan.datenbank.importierer.csv.exofop;

import de.elrovan.datamodel.api.EntdeckerProjekte;

import java.util.Set;

/**
 * Entscheidet, ob ein CTOI-Kandidat von Einreichern stammt, deren Kandidaten uebernommen werden.
 */
public final class CtoiUserTrustableChecker {

    /** Nachnamen (bzw. Projektnamen) der vertrauenswuerdigen Einreicher */
    private static final Set<String> VERTRAUENSWUERDIG = Set.of(
            EntdeckerProjekte.PLANET_HUNTERS_TESS.getNameInDatabase(),
            "Beispiel",
            "Muster");

    /**
     * @param lastNames Nachnamen der Entdecker eines Kandidaten
     * @return true, wenn einer davon vertrauenswuerdig ist
     */
    public boolean isDiscovererTrustable(final Set<String> lastNames) {
        if (lastNames == null) {
            return false;
        }
        for (final String name : lastNames) {
            // Names are trimmed and then matched exactly, including case. A null set or null
            // entries count as not trustable.
            if (name != null && VERTRAUENSWUERDIG.contains(name.trim())) {
                return true;
            }
        }
        return false;
    }
}
