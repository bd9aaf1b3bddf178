/*
 * Checked exception that carries only a message, raised when several objects cannot be merged into
 * one.
 */
package de.elrovan.datenbank.importierer.merge;

/**
 * Mehrere Objekte konnten nicht zu einem zusammengefuehrt werden.
 */
public class PsObjectMergeException extends Exception {

    private static final long serialVersionUID = 1L;

    public PsObjectMergeException(final String message) {
        super(message);
    }
}
