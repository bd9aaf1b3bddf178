package de.elrovan.datenbank.importierer.api;

import java.io.IOException;

/**
 * Ein Importierer, der eine Datei in die Datenbank einliest.
 */
public interface FileImporter {

    /**
     * Liest die Datei ein und speichert die Objekte.
     *
     * @return true, wenn der Import bis zum Ende lief
     * @throws IOException IOException
     */
    boolean importiereCsvDatei() throws IOException;

    /**
     * @return true, wenn der Zwischenstand gespeichert wurde
     */
    boolean speichereZwischenstand();
}
