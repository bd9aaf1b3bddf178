/*
 * Two author lookups, the list of distinct authors and the data ids for one author; both may throw
 * SQLException.
 */
package de.elrovan.datenbankkern.api.repos;

import java.sql.SQLException;
import java.util.List;

/**
 * Repository für die Autoren der Datensätze (Spalte daten.autor).
 */
public interface IAutorRepository {

	/**
	 * @return alle verschiedenen Autoren, alphabetisch sortiert
	 */
	List<String> getAutoren() throws SQLException;

	List<Integer> getDatenIdsFuerAutor(String autor) throws SQLException;

}
