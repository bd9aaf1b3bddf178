package de.elrovan.hauptprogramm.konfiguration.api;

/**
 * Interface für die Interaktion mit der Konfiguration
 */
public interface KonfigDialogFachlich {
    /**
     * setzt den Beobachtungsstandort
     */
    void setBeobachtungsstandort(BeobachtungsortDto genauerOrt);
}
