/*
 * Galaxy forms are looked up by name for their id and read back as a row by id.
 */
package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datenbankkern.querydsl5.Galaxienform;

import java.sql.SQLException;

/**
 * Repository für Galaxienformen.
 */
public interface IGalaxienformenRepository {

	Integer getId(String form) throws SQLException;

	Galaxienform read(Integer id) throws SQLException;

}
