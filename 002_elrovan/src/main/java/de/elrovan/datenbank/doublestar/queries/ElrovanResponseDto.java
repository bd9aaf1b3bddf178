/*
 * Mutable result of the local database search: the object type, a status light graded from that
 * type, and an insertion-ordered set of the object's names.
 */
package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.guidesigner.icons.IconPoolCustom;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Ergebnis der Suche eines Sterns in der lokalen Elrovan-Datenbank.
 */
public class ElrovanResponseDto {

    /** Objekttyp laut Datenbank (Sprachschlüssel, z.B. "Bedeckungsveraenderlicher") */
    private String objectType;

    /** Ampel: grün = Doppel-/Mehrfachstern oder Bedeckungsveränderlicher, gelb = Kandidat oder optisch */
    private IconPoolCustom isDoubleStar;

    /** alle Namen des Objektes in der Datenbank, der gefundene zuerst */
    private final Set<String> elrovanStarNames = new LinkedHashSet<>();

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(final String objectType) {
        this.objectType = objectType;
    }

    public IconPoolCustom getIsDoubleStar() {
        return isDoubleStar;
    }

    public void setIsDoubleStar(final IconPoolCustom isDoubleStar) {
        this.isDoubleStar = isDoubleStar;
    }

    /**
     * Returns the live set, not a copy, so callers fill it directly. Being a LinkedHashSet, it
     * drops duplicates and keeps the first-added name first, even if that name is added again.
     */
    public Set<String> getElrovanStarNames() {
        return elrovanStarNames;
    }
}
