/*
 * Deprecated contract that adds getter and setter pairs for a database name, an image zoom
 * algorithm and a constellation language, plus a date kept as long.
 */
package de.elrovan.konfigurator.api;

/**
 * Konfiguration für die Datenbankeinstellungen.
 */

@Deprecated
public interface IDatenbankkonfiguration extends IMindestKonfiguration {

    String getDatenbankName();

    String getBildZoomAlgorithmus();

    String getSpracheDerSternbilder();

    long getDatenbankDatum();

    void setDatenbankName(String datenbankName);

    void setBildZoomAlgorithmus(String bildZoomAlgorithmus);

    void setSpracheDerSternbilder(String sprache);

    void setDatenbankDatum(long datenbankDatum);

}
