/*
 * Checked exception for an unknown language code; as an IOException it passes through throws
 * clauses declared for I/O.
 */
package de.elrovan.sprachcontainer.api;

import java.io.IOException;

/**
 * Wird geworfen, wenn eine Sprache nicht unterstuetzt wird.
 */
public final class UnsupportedLanguageException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param sprache die nicht unterstuetzte Sprache bzw. deren Code
	 */
	public UnsupportedLanguageException(final String sprache) {
		// The code goes into the message as given, so a null code reads "null".
		super("unsupported language: " + sprache);
	}
}
