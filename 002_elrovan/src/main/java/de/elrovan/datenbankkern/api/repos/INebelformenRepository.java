/*
 * The name alone is not enough for a lookup; getId also needs the object type id, while read needs
 * only the form id.
 */
package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datenbankkern.querydsl5.Nebelform;

import java.sql.SQLException;

/**
 * Repository für Nebelformen; jede Form gehört zu einem Objekttyp.
 */
public interface INebelformenRepository {

	Integer getId(String form, int objekttypId) throws SQLException;

	Nebelform read(Integer id) throws SQLException;

}
