/*
 * Two overloads: one takes an IElrovanObjektPruefer, a Daten row and an object type id, and the
 * other takes a Daten row and an IElrovanObjekt. The type id is needed only for the nebula and
 * star cluster forms.
 */
package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.IElrovanObjektPruefer;
import de.elrovan.datenbankkern.querydsl5.Daten;

import java.sql.SQLException;

/**
 * Übersetzt Galaxienform, Galaxienart, Nebelform und Sternhaufenform zwischen Namen und IDs.
 */
public interface IDatenPojoIdDeepSkyMapper {

	/**
	 * @param objekttypId ID des Objekttyps, zu dem Nebel- und Sternhaufenformen gehören
	 */
	void mapIds(IElrovanObjektPruefer pruefer, Daten daten, int objekttypId) throws SQLException;

	void mapIds(Daten daten, IElrovanObjekt objektInfo) throws SQLException;

}
