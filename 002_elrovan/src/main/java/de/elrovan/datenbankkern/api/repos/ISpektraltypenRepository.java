/*
 * The two getId overloads differ in their second argument: a String is looked up in spektraltyp
 * and a double in spektraltyp2. read and read2 are the matching reads by id.
 */
package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datenbankkern.querydsl5.Spektraltyp;
import de.elrovan.datenbankkern.querydsl5.Spektraltyp2;

import java.sql.SQLException;

/**
 * Repository für Spektraltypen (Tabellen spektraltyp und spektraltyp2).
 */
public interface ISpektraltypenRepository {

	/**
	 * @return ID des Spektraltyps der Kategorie oder null
	 */
	Integer getId(Integer kategorieId, String typ) throws SQLException;

	/**
	 * @return ID des Unterspektraltyps (Tabelle spektraltyp2) oder null
	 */
	Integer getId(Integer kategorieId, double typ2) throws SQLException;

	Spektraltyp read(Integer id) throws SQLException;

	Spektraltyp2 read2(Integer id) throws SQLException;

}
