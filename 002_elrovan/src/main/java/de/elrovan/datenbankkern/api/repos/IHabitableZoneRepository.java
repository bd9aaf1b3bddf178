package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datamodel.api.IElrovanObjekt;

import java.sql.SQLException;
import java.util.Optional;

/**
 * Repository für Habitable Zones.
 *
 */
public interface IHabitableZoneRepository {

    /**
     * Derives the zone from the object's data and stores it, so getInnerAndOuterHZ later reads the
     * stored values.
     */
    void calculateAndSave(IElrovanObjekt elrovanObjekt) throws SQLException;

    /**
	 * Getter für die Habitable Zones von Planeten Objekten
	 *
	 * @param datenid
	 *            der ID des Objektes in der Datenbank
	 * @return ein Paar aus inneren und äußeren Wert der Habitable Zone
	 *         oder ein Optional.empty falls das Objekt nicht vom Typ ein Planet
	 *         ist oder zu keinem Stern gehört
	 */
	Optional<Pair<Double, Double>> getInnerAndOuterHZ(int datenid);

	/**
	 * Removes the stored zone of the object with this data id.
	 */
	void delete(int datenId) throws SQLException;
}
