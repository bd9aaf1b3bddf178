/*
 * Object types are read by name or by id, and getObjekttypFuerObjekt goes from an object's name to
 * the name of its type.
 */
package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datenbankkern.querydsl5.Objekttypen;

import java.sql.SQLException;

/**
 * Repository für Objekttypen.
 */
public interface IObjekttypenRepository {

	/**
	 * @return Objekttyp mit diesem Namen oder null
	 */
	Objekttypen read(String typ) throws SQLException;

	Objekttypen read(int id) throws SQLException;

	/**
	 * @return Objekttyp des Objektes mit diesem Namen oder null
	 */
	String getObjekttypFuerObjekt(String objektname) throws SQLException;

}
