package de.elrovan.datenbankkern.api;

/**
 * Beobachter, der über das Ende einer Speicheroperation auf der Datenbank informiert wird.
 */
public interface IDatenbankBeobachter {

	/**
	 * Wird nach dem Speichern eines Objektes aufgerufen.
	 *
	 * @param e
	 *            aufgetretener Fehler oder null
	 * @param erfolg
	 *            ob das Speichern erfolgreich war
	 * @param objektname
	 *            Name des betroffenen Objektes
	 */
	void nachBatchEnde(Exception e, boolean erfolg, String objektname);

}
