/*
 * Mutable result of the double-star catalog search. DoubleStarCatalogService always sets both
 * fields: either a trimmed catalog name with a green light, or an empty name with a red light.
 */
package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.guidesigner.icons.IconPoolCustom;

/**
 * Ergebnis der Suche eines Namens in den Doppelsternkatalogen.
 */
public class DoubleStarDto {

    /** gefundener Name aus einem Doppelsternkatalog, leer wenn keiner */
    private String starName;

    /** Ampel: grün = in einem Doppelsternkatalog, rot = in keinem */
    private IconPoolCustom doubleStarStatus;

    public String getStarName() {
        return starName;
    }

    public void setStarName(final String starName) {
        this.starName = starName;
    }

    public IconPoolCustom getDoubleStarStatus() {
        return doubleStarStatus;
    }

    public void setDoubleStarStatus(final IconPoolCustom doubleStarStatus) {
        this.doubleStarStatus = doubleStarStatus;
    }
}
