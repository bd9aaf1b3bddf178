/*
 * Declares the database reads a validity checker uses: lists of allowed values for categories,
 * object types, spectral data and galaxy, nebula and cluster forms, plus checks whether names or
 * an id exist. Every method may throw SQLException, so callers must handle a failed query. Some
 * lists can be narrowed by a category or object type argument.
 */
package de.elrovan.datamodel.api;

import java.sql.SQLException;
import java.util.List;

/**
 * Datenbankzugriff, mit dem der ElrovanObjektPruefer die Werte eines Objekts gegen die
 * Nachschlagetabellen der Datenbank prüft.
 */
public interface ElrovanObjektPrueferDAO {

	List<String> getEntdeckungsmethoden() throws SQLException;

	/**
	 * @param objekte Objektnamen
	 * @return wie viele der Namen in der Datenbank einem Objekt zugeordnet sind
	 */
	int isObjektInDatenbank(List<String> objekte) throws SQLException;

	/**
	 * @param id Datenid
	 * @return true, wenn es ein Objekt mit dieser Datenid gibt
	 */
	boolean isObjectInDB(Integer id) throws SQLException;

	List<String> getKategorien() throws SQLException;

	/**
	 * @param kategorie Name der Kategorie in der Datenbank; leer oder null für alle
	 */
	List<String> getObjekttypen(String kategorie) throws SQLException;

	/**
	 * @param kategorie Name der Kategorie in der Datenbank; leer oder null für alle
	 */
	List<String> getSpektraltypen(String kategorie) throws SQLException;

	/**
	 * Unlike the other lookups this one yields numbers, so callers compare its entries as Double
	 * values, not strings.
	 */
	List<Double> getSpektraltypen2(boolean alleWerte) throws SQLException;

	List<String> getLeuchtkraftklassen() throws SQLException;

	List<String> getGalaxienformen() throws SQLException;

	List<String> getGalaxienarten() throws SQLException;

	/**
	 * @param objekttyp Objekttyp; leer oder null für alle
	 */
	List<String> getNebelformen(String objekttyp) throws SQLException;

	/**
	 * @param objekttyp Objekttyp; leer oder null für alle
	 */
	List<String> getSternhaufenformen(String objekttyp) throws SQLException;
}
