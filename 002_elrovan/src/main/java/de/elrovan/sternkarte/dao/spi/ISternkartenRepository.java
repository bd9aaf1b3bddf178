/*
 * Data access the star chart needs: loading objects into a Sternkartenobjekt by magnitude range,
 * constellation names and bounds, name lookups, coordinates and short labels.
 * SternkartenDaoModules binds it to SternkartenRepository, and Sternkartenlader calls it both when
 * building the chart and when the user changes it.
 */
package de.elrovan.sternkarte.dao.spi;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ISternbild;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.sternkarte.impl.Sternkartenobjekt;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Repository für die Darstellung des Himmels in der Sternkarte.
 */
public interface ISternkartenRepository {

	/**
	 * Fügt der Sternkarte alle Objekte mit einer scheinbaren Helligkeit im Bereich und alle
	 * Dunkelnebel hinzu.
	 *
	 * @param shVon kleinste scheinbare Helligkeit
	 * @param shBis größte scheinbare Helligkeit
	 * @param sternkarte Ziel der Objekte
	 * @return true, wenn alle Objekte hinzugefügt wurden
	 */
	boolean getSternkarte(double shVon, double shBis, Sternkartenobjekt sternkarte);

	/**
	 * @return Namen aller Objekte, die in der Sternkarte gesucht werden können
	 */
	List<String> getNamesSternkarte();

	/**
	 * Sternkartenlader lists these names after the whole-sky entry of its range box, so the first
	 * name here sits at index 1 of the box.
	 */
	List<String> getSternbilderNamen(SternbildSprache sprache) throws SQLException;

	/**
	 * @return false, wenn es kein Sternbild mit diesem Namen gibt
	 */
	boolean getSternbildDatenMinimal(ISternbild sternbild, String sternbildname) throws SQLException;

	/**
	 * Sternkartenlader passes this language straight into getSternbilderNamen.
	 */
	SternbildSprache getSternbildsprache();

	/**
	 * @return Namen und Koordinaten der Sterne bis 6 mag
	 */
	Map<String, DecimalCoordinate> loadStarsUpTo6Mag();

	String getObjekttypForObjekt(String textname) throws SQLException;

	Integer getIDFuerNamen(String textname) throws SQLException;

	Set<String> getBilderFuerDatenid(int datenid) throws SQLException;

	IElrovanObjekt read(Integer datenid) throws SQLException;

	/**
	 * @return Objekt, in dem nur Helligkeit und Koordinaten gesetzt sind, oder null
	 */
	IElrovanObjekt readCoordsShOnly(String name) throws SQLException;

	/**
	 * List form of the lookup above, for several names in one call.
	 */
	List<IElrovanObjekt> readCoordsShOnly(List<String> names) throws SQLException;

	/**
	 * @return je Datenid ein kurzer Bayer- (griechisch), Flamsteed- oder GCVS2-Name
	 */
	Map<Integer, String> loadBayerFlamsteedGcvs2Names();
}
