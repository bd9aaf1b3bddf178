package de.elrovan.datenbankkern.api.kategorien;

import java.util.List;

/**
 * Repository für die Kategorie Planeten.
 */
public interface IPlanetenRepository {

	/**
	 * @return IDs aller Objekttypen der Kategorie Planeten
	 */
	List<Integer> getObjekttypenidsPlaneten();

	/**
	 * @return Datenids aller Planeten außerhalb des Sonnensystems, deren Entdeckung bestätigt ist
	 */
	List<Integer> getDatenIdsConfirmedExoplanets();

}
