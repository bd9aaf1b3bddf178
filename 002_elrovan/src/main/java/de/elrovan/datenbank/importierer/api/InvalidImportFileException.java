/*
 * Extends RuntimeException, so importers can throw it from methods without a throws clause; only a
 * message is kept, no cause.
 */
package de.elrovan.datenbank.importierer.api;

/**
 * Die Importdatei ist inhaltlich fehlerhaft (z.B. doppelte Objektnamen).
 */
public class InvalidImportFileException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidImportFileException(final String message) {
        super(message);
    }
}
