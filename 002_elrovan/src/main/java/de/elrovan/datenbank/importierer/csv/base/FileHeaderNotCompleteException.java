/*
 * Unchecked exception for a CSV header that lacks an expected column. CtoiCsvZuDtoKonverter throws
 * it when "CTOI" or "TIC ID" is missing.
 */
package de.elrovan.datenbank.importierer.csv.base;

/**
 * Im Kopf der CSV-Datei fehlt eine erwartete Spalte.
 */
public class FileHeaderNotCompleteException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FileHeaderNotCompleteException(final String message) {
        super(message);
    }
}
