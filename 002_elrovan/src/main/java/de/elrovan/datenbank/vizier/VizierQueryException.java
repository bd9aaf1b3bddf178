/*
 * Checked exception, so every caller must catch or declare it. The only constructor requires both
 * a message and the underlying cause.
 */
package de.elrovan.datenbank.vizier;

/**
 * Fehler bei einer Katalogabfrage gegen VizieR (Netzwerk, HTTP-Status, Auswertung der Antwort).
 * Die eigentliche Ursache steht als cause in der Ausnahme, z.B. eine {@link VizierHttpException}.
 */
public class VizierQueryException extends Exception {

	private static final long serialVersionUID = 1L;

	public VizierQueryException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
