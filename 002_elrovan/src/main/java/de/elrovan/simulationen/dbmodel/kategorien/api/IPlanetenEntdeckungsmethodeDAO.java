package de.elrovan.simulationen.dbmodel.kategorien.api;

import java.util.List;

/**
 * Statistik der Entdeckungsmethoden.
 */
public interface IPlanetenEntdeckungsmethodeDAO {

	/**
	 * Zählt die bestätigten Objekte der übergebenen Objekttypen je Entdeckungsmethode.
	 *
	 * @param objekttypIds IDs der Objekttypen, z.B. die der Braunen Zwerge
	 * @return je Entdeckungsmethode mit mindestens einem Objekt ein Eintrag, die häufigste zuerst
	 */
	List<EntdeckungsMethodenStatistik> getAnzahlObjekteProEntdeckungsmethode(List<Integer> objekttypIds);

}
