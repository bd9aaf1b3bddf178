/*
 * Looks up names and data ids in both directions, and saves, counts and lists names. Single
 * lookups return null when nothing matches, and only getIDFuerNamen can ignore case. save replaces
 * the whole name set of an object, and the classifier passed in decides the flags stored with each
 * name. The list and count methods declare no checked exception, unlike the single lookups and
 * save.
 */
package de.elrovan.datenbankkern.api.repos;

import java.sql.SQLException;
import java.util.List;

/**
 * Repository für die Namen der Objekte (Tabelle namen).
 */
public interface IObjektnamenRepository {

	/**
	 * @return Datenid des Objektes mit genau diesem Namen oder null
	 */
	Integer readDatenid(String name) throws SQLException;

	/**
	 * @param exakt
	 *            true: der Name muss genau übereinstimmen, false: Groß-/Kleinschreibung wird nicht
	 *            beachtet
	 * @return Datenid des Objektes mit diesem Namen oder null
	 */
	Integer getIDFuerNamen(String name, boolean exakt) throws SQLException;

	/**
	 * @return alle Namen des Objektes in der gewünschten Sortierung, leer wenn keine vorhanden
	 */
	List<String> getNamenByDatenId(int datenId, ObjektnamenSortierung sortierung);

	/**
	 * Ersetzt die Namen des Objektes durch die übergebenen. Die Flags für Eigennamen und
	 * Bayer-/Flamsteed-/GCVS2-Namen setzt der Klassifizierer (ohne Klassifizierer bleiben sie false).
	 */
	void save(List<String> namen, Integer datenId, ObjektnamenKlassifiziererService klassifizierer) throws SQLException;

	/**
	 * @return die verschiedenen Datenids, auf die die übergebenen Namen verweisen
	 */
	List<Integer> getIdsFuerNamen(List<String> namen);

	/**
	 * @return ob die in der Datenbank vorhandenen Namen der Liste höchstens einem Objekt gehören (keins: neues Objekt)
	 */
	boolean gehoertZuEinerDatenid(List<String> namen);

	/**
	 * @param sortiert ob die Namen alphabetisch sortiert geliefert werden
	 * @return alle Namen der Datenbank
	 */
	List<String> getAllNames(boolean sortiert);

	/**
	 * Takes no argument and returns a long, unlike countNamen, which counts only the names passed
	 * to it.
	 */
	long countNames();

	/**
	 * @return wie viele der übergebenen Namen in der Datenbank stehen
	 */
	int countNamen(List<String> namen);

}
