package de.elrovan.hauptprogramm.konfiguration.api;

import de.elrovan.datamodel.api.IKoordinate;
import de.elrovan.konfigurator.api.Land;

/**
 * Transferobjekt fuer das setzen eines neuen Beobachtungsstandortes
 */
public final class BeobachtungsortDto {
    /**
     * setBeobachtungsstandort in the dialog reads land, ortsname and koordinate, for ANDERE also
     * landName; landName does not select the land.
     */
    private Land land;
    private String ortsname;
    private IKoordinate koordinate;
    private String landName;
    private String bildzoomAlgorithmus;

    public IKoordinate getKoordinate() {
        return koordinate;
    }

    public void setKoordinate(IKoordinate koordinate) {
        this.koordinate = koordinate;
    }

    public Land getLand() {
        return land;
    }

    public void setLand(Land land) {
        this.land = land;
    }

    public String getLandName() {
        return landName;
    }

    public void setLandName(String landName) {
        this.landName = landName;
    }

    /**
     * The dialog joins this name and the coordinate as "Name (Koordinate)"; a name containing " ("
     * is split at that point when read back.
     */
    public String getOrtsname() {
        return ortsname;
    }

    public void setOrtsname(String ortsname) {
        this.ortsname = ortsname;
    }

    public String getBildzoomAlgorithmus() {
        return bildzoomAlgorithmus;
    }

    public void setBildzoomAlgorithmus(String bildzoomAlgorithmus) {
        this.bildzoomAlgorithmus = bildzoomAlgorithmus;
    }
}
