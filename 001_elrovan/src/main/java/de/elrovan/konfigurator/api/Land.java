/*
 * Four countries, each with a fixed file name that is set in the constructor and returned by
 * getKonfigurationsdateiname.
 */
package de.elrovan.konfigurator.api;

public enum Land {
    DEUTSCHLAND("geodt.conf"),
    OESTERREICH("geooest.conf"),
    SCHWEIZ("geoschw.conf"),
    ANDERE("georest.conf");

    private String dateiname;

    Land(String dateiname) {
        this.dateiname = dateiname;
    }

    public String getKonfigurationsdateiname() {
        return dateiname;
    }
}
