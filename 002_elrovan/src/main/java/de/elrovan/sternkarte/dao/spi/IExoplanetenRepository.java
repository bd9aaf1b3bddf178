package de.elrovan.sternkarte.dao.spi;

import java.util.Set;

/**
 * Repository für die Exoplaneten-Option der Sternkarte.
 */
public interface IExoplanetenRepository {

	/**
	 * @return Datenids aller Objekte, denen mindestens ein Planet zugeordnet ist
	 */
	Set<Integer> getDatenIdsMitPlaneten();
}
