/*
 * Two overloads working on a Daten row, one together with an IElrovanObjektPruefer and one with an
 * IElrovanObjekt; both may throw SQLException.
 */
package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.IElrovanObjektPruefer;
import de.elrovan.datenbankkern.querydsl5.Daten;

import java.sql.SQLException;

/**
 * Übersetzt zwischen den Namen eines Objektes (Objekttyp, Spektraltyp, ...) und den IDs einer
 * Zeile der Tabelle daten.
 */
public interface IDatenPojoIdMapper {

	void mapIds(IElrovanObjektPruefer pruefer, Daten daten) throws SQLException;

	void mapIds(Daten daten, IElrovanObjekt objektInfo) throws SQLException;

}
