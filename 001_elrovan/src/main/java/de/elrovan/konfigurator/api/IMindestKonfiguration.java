package de.elrovan.konfigurator.api;

import java.io.IOException;

/**
 * Diese Schnittstelle sagt aus, was an (Mindest-) Methoden in einer
 * Konfiguration inne sein muss.
 */
public interface IMindestKonfiguration {

    void lesen() throws IOException;

    void schreiben() throws IOException;

    /**
     * Unlike lesen and schreiben, this declares no IOException, so callers need no handler for it.
     */
    void ladeStandardKonfiguration();
}
