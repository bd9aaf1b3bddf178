/*
 * A SQLException that carries only a message, so any code catching SQLException also receives it.
 */
package de.elrovan.datenbankkern.api.exceptions;

import java.sql.SQLException;

/**
 * Fachlicher Fehler beim Zugriff auf die Datenbank, z.B. mehrdeutige Objektnamen.
 */
public class ElrovanSQLException extends SQLException {

	private static final long serialVersionUID = 1L;

	public ElrovanSQLException(final String meldung) {
		super(meldung);
	}

}
