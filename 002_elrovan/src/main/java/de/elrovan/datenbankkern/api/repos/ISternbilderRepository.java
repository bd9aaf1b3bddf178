/*
 * Finds constellations: ids from a code or a name in several languages, a full row by id, a
 * composed ISternbild, name forms such as the genitive and the Latin name, and lists of names or
 * of id and code pairs.
 */
package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datamodel.api.ISternbild;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datenbankkern.querydsl5.Sternbilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Repository für Sternbilder.
 */
public interface ISternbilderRepository {

	/**
	 * @param codeOderName lateinisches Kürzel (z.B. "Ori") oder Name des Sternbildes
	 * @return ID des Sternbildes oder null
	 */
	Integer getId(String codeOderName) throws SQLException;

	/**
	 * @param name deutscher, englischer oder lateinischer Name des Sternbildes
	 * @return ID des Sternbildes oder null
	 */
	Integer getIdVonNamen(String name) throws SQLException;

	Sternbilder read(int id) throws SQLException;

	/**
	 * @return das Sternbild mit seinen Bildern und den Namen der enthaltenen Objekte oder null
	 */
	ISternbild getSternbild(String name) throws SQLException;

	String getSternbildGenitiv(String name) throws SQLException;

	String getSternbildLateinisch(String name) throws SQLException;

	/**
	 * The language argument chooses which language the returned names are in.
	 */
	List<String> getSternbilderNamen(SternbildSprache sprache) throws SQLException;

	/**
	 * Unlike the other methods, findAll declares no SQLException.
	 */
	List<SternbildIdUndCode> findAll();

}
