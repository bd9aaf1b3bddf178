/*
 * Deprecated contract that exposes all its settings as one HauptkonfigurationDaten object, read by
 * getDaten and replaced by setDaten.
 */
package de.elrovan.konfigurator.api;

import java.io.IOException;

/**
 * Hauptkonfiguration für diverse Einstellungen in der Konfigurationsdatei
 */
@Deprecated
public interface IHauptkonfiguration extends IMindestKonfiguration {

    void aktualisiereKonfigDateiMitNewDatei() throws IOException;

    HauptkonfigurationDaten getDaten();

    void setDaten(HauptkonfigurationDaten daten);
}
