/*
 * Luminosity classes are looked up by name for their id and read back as a row by id.
 */
package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datenbankkern.querydsl5.Lumin;

import java.sql.SQLException;

/**
 * Repository für Leuchtkraftklassen (Tabelle lumin).
 */
public interface ILeuchtkraftklassenRepository {

	Integer getId(String typ) throws SQLException;

	Lumin read(Integer id) throws SQLException;

}
