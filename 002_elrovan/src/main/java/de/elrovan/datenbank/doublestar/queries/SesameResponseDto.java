/*
 * Collects what one Sesame/SIMBAD lookup returned: the object's names, its object type in three
 * forms, a SIMBAD link and the first Gaia DR2 name. SesameService fills it while parsing the XML
 * reply, adding names straight into the set returned by getNames.
 */
package de.elrovan.datenbank.doublestar.queries;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Antwort des CDS-Namensauflösers Sesame (SIMBAD) zu einem Objekt.
 */
public class SesameResponseDto {

    /** alle Namen des Objektes laut SIMBAD, z.B. "HD 39091", "Gaia DR3 ...", "KIC ..." */
    private final Set<String> names = new LinkedHashSet<>();

    /** SIMBAD-Objekttyp in lesbarer Form der aktuellen Sprache */
    private String simbadObjectType;

    /** SIMBAD-Objekttyp als Kurzform, z.B. "EB*" */
    private String simbadObjectTypeShort;

    /** SIMBAD-Objekttyp, wie ihn Sesame geliefert hat */
    private String simbadObjectTypeOriginal;

    /** Link auf die SIMBAD-Seite des Objektes */
    private String simbadLink;

    /** Gaia-DR2-Name, z.B. "Gaia DR2 4623036865373793408", null wenn keiner */
    private String gaiaName;

    /**
     * Returns the field itself, not a copy, and there is no setter, so callers add names through
     * this set. The LinkedHashSet drops duplicates and keeps first-insertion order, so the main
     * name added first stays first.
     */
    public Set<String> getNames() {
        return names;
    }

    /**
     * SesameService sets this to the mapper's readable name, or to the raw type when no mapping is
     * found.
     */
    public String getSimbadObjectType() {
        return simbadObjectType;
    }

    public void setSimbadObjectType(final String simbadObjectType) {
        this.simbadObjectType = simbadObjectType;
    }

    /**
     * SesameService stores the raw otype here as well as in the original field, so both hold the
     * same text.
     */
    public String getSimbadObjectTypeShort() {
        return simbadObjectTypeShort;
    }

    public void setSimbadObjectTypeShort(final String simbadObjectTypeShort) {
        this.simbadObjectTypeShort = simbadObjectTypeShort;
    }

    public String getSimbadObjectTypeOriginal() {
        return simbadObjectTypeOriginal;
    }

    public void setSimbadObjectTypeOriginal(final String simbadObjectTypeOriginal) {
        this.simbadObjectTypeOriginal = simbadObjectTypeOriginal;
    }

    public String getSimbadLink() {
        return simbadLink;
    }

    public void setSimbadLink(final String simbadLink) {
        this.simbadLink = simbadLink;
    }

    /**
     * SesameService sets this to the first name starting with "Gaia DR2 ", so it stays null when
     * no such alias exists.
     */
    public String getGaiaName() {
        return gaiaName;
    }

    public void setGaiaName(final String gaiaName) {
        this.gaiaName = gaiaName;
    }
}
