/*
 * Reads, searches, counts and writes the notes attached to database objects. Saving an empty note
 * removes it, and notes are found by data id or by text they contain.
 */
package de.elrovan.datenbank.dbmodel.notizen.api;

import de.elrovan.datamodel.api.IElrovanObjekt;

import java.util.List;

/**
 * Notizen zu den Objekten der Datenbank.
 */
public interface INotizenService {

	/**
	 * @param suchtext Text, der in der Notiz vorkommt
	 * @return Namen der Objekte, deren Notiz den Text enthält
	 */
	List<String> findObjekteMitNotiz(String suchtext);

	/**
	 * @param elrovanObjekt das Objekt
	 * @param notiz die neue Notiz (leer löscht sie)
	 */
	void saveNotiz(IElrovanObjekt elrovanObjekt, String notiz);

	long countNotizen();

	/**
	 * @param datenId Datenid des Objekts
	 * @return die Notiz des Objekts
	 */
	String getByDatenid(Integer datenId);
}
