/*
 * Hands out the lists of object type ids per category and the data id of the sun. Both web page
 * classes pass the planet list straight into an SQL IN condition.
 */
package de.elrovan.datenbankkern.api.cache;

import java.sql.SQLException;
import java.util.List;

/**
 * Zwischenspeicher für häufig benötigte IDs: die Objekttyp-IDs je Kategorie und die Datenid der
 * Sonne. Die Werte werden beim ersten Zugriff aus der geöffneten Datenbank gelesen.
 */
public interface IIdCacheDAO {

	List<Integer> getObjekttypenidsSterne();

	/**
	 * Both web page classes use this list as the filter that selects planet rows.
	 */
	List<Integer> getObjekttypenidsPlaneten();

	List<Integer> getObjekttypenidsBraunezwerge();

	List<Integer> getObjekttypenidsMonde();

	List<Integer> getObjekttypenidsSternhaufen();

	List<Integer> getObjekttypenidsGalaxienundnebel();

	List<Integer> getObjekttypenidsGalaxienhaufen();

	List<Integer> getObjekttypenidsSonstiges();

	/**
	 * @return Datenid des Objektes "Sonne" oder -1, wenn es nicht in der Datenbank steht
	 * @throws SQLException wenn die Datenbank nicht gelesen werden kann
	 */
	int getDatenIdSonne() throws SQLException;

}
