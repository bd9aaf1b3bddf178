/*
 * Lists and id lookups for spectral types and luminosity classes, where names or values go in and
 * Integer ids come out; every method may throw SQLException.
 */
package de.elrovan.datenbankkern.api.kategorien;

import java.sql.SQLException;
import java.util.List;

/**
 * Read only repository für Spektraltypen und Leuchtkraftklassen.
 */
public interface ISterneRepository {

	/**
	 * @param kategorieName Kategorie, leer oder null für alle Kategorien
	 */
	List<String> getSpektraltypen(String kategorieName) throws SQLException;

	/**
	 * Here the spectral subtypes are numbers, unlike the string lists returned by the other
	 * getters.
	 */
	List<Double> getSpektraltypen2(boolean alleWerte) throws SQLException;

	List<String> getLeuchtkraftklassen() throws SQLException;

	Integer getIDFuerSpektraltyp(String typ, String kategorieName) throws SQLException;

	Integer getIDFuerSpektraltyp2(double typ) throws SQLException;

	Integer getIDFuerLeuchtkraftklasse(String typ) throws SQLException;

}
