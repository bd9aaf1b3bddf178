/*
 * Checked exception that carries a ready-made user message when the program lacks the access
 * rights it needs in its program directory.
 */
package de.elrovan.hauptprogramm.install;

/**
 * Elrovan hat im Programmverzeichnis nicht die nötigen Zugriffsrechte (siehe {@link Zugriffsrechte}).
 */
public final class NoExecutionRightsException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message die Meldung für den Benutzer (deutsch und englisch)
	 */
	public NoExecutionRightsException(final String message) {
		super(message);
	}
}
