/*
 * Like nebula forms, star cluster forms are found by name plus object type id and read back by id.
 */
package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datenbankkern.querydsl5.Sternhaufenform;

import java.sql.SQLException;

/**
 * Repository für Sternhaufenformen; jede Form gehört zu einem Objekttyp.
 */
public interface ISternhaufenformenRepository {

	Integer getId(String form, int objekttypId) throws SQLException;

	Sternhaufenform read(Integer id) throws SQLException;

}
