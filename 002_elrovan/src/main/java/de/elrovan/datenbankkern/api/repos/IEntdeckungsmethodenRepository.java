/*
 * Covers discovery methods: lookup by name, read by id, the full list of names, and creation of a
 * method. save takes only the method name.
 */
package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datenbankkern.querydsl5.Entdeckungsmethode;

import java.sql.SQLException;
import java.util.List;

/**
 * Repository für Entdeckungsmethoden.
 */
public interface IEntdeckungsmethodenRepository {

	Integer getId(String methode) throws SQLException;

	Entdeckungsmethode read(Integer id) throws SQLException;

	/**
	 * @return alle Entdeckungsmethoden, alphabetisch sortiert
	 */
	List<String> getEntdeckungsmethoden() throws SQLException;

	/**
	 * Legt eine neue Entdeckungsmethode an.
	 */
	void save(String methode) throws SQLException;

}
