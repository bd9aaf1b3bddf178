/*
 * Galaxy kinds are looked up by name for their id and read back as a row by id.
 */
package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datenbankkern.querydsl5.Galaxienart;

import java.sql.SQLException;

/**
 * Repository für Galaxienarten.
 */
public interface IGalaxienartenRepository {

	Integer getId(String art) throws SQLException;

	Galaxienart read(Integer id) throws SQLException;

}
