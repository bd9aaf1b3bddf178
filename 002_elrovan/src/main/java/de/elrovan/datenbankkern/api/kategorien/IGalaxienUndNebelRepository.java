/*
 * Three lookups that return name lists for galaxy forms, nebula forms and galaxy kinds; each one
 * may throw SQLException.
 */
package de.elrovan.datenbankkern.api.kategorien;

import java.sql.SQLException;
import java.util.List;

/**
 * Repository für die Kategorie Galaxien und Nebel.
 */
public interface IGalaxienUndNebelRepository {

	List<String> getGalaxienformen() throws SQLException;

	/**
	 * @param objekttyp Objekttyp, zu dem die Nebelformen gehören; leer oder null für alle
	 */
	List<String> getNebelformen(String objekttyp) throws SQLException;

	List<String> getGalaxienarten() throws SQLException;

}
