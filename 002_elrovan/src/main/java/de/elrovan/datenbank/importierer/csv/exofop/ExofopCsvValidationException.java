/*
 * Checked exception signalling that an ExoFOP CSV file does not have the expected structure; it
 * carries only a message.
 */
package de.elrovan.datenbank.importierer.csv.exofop;

/**
 * Eine ExoFOP-CSV-Datei hat nicht den erwarteten Aufbau.
 */
public class ExofopCsvValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExofopCsvValidationException(final String message) {
        super(message);
    }
}
