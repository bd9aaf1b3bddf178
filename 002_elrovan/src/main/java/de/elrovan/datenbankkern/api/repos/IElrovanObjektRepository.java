package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.IElrovanObjektPruefer;
import de.elrovan.datenbankkern.api.IDatenbankBeobachter;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Repository für Elrovan Objekte.
 *
 */
public interface IElrovanObjektRepository {

	/**
	 * Setzt Lebensdauer für Sterne und Entstehungszeit für Planeten
	 * 
	 * @param elrovanObjektPruefer
	 *            Objekt, welches geprüft werden soll
	 * @param berechnen
	 *            gibt an, ob fehlende Daten berechnet werden sollen.
	 * @param beobachter
	 *            Methode, die auf ein Ergebnis reagiert
	 * @throws SQLException
	 *             wenn ein Fehler bei der Verbindung zur Datenbank auftritt
	 */
	void setAllData(IElrovanObjektPruefer elrovanObjektPruefer, boolean berechnen,
			IDatenbankBeobachter beobachter, ObjektnamenKlassifiziererService objektnamenKlassifiziererService)
			throws SQLException;

	/**
	 * Erstellt ein Objekt in der Datenbank
	 * 
	 * @param elrovanObjektPruefer
	 *            Objekt, welches erstellt werden soll
	 * @param berechnen
	 *            gibt an, ob fehlende Daten berechnet werden sollen.
	 * @throws SQLException
	 *             wenn ein Fehler bei der Verbindung zur Datenbank auftritt
	 * @throws IOException
	 */
	void create(IElrovanObjektPruefer elrovanObjektPruefer, boolean berechnen,
			ObjektnamenKlassifiziererService objektnamenKlassifiziererService) throws SQLException, IOException;

	/**
	 * Löscht ein Objekt
	 *
	 * @param id
	 *            ID für das zu löschende Objekt
	 * @throws SQLException
	 *             falls während der Verbindung mit der Datenbank ein Fehler auftritt
	 */
	void delete(Integer id) throws SQLException;

	/**
	 * Liest die Daten für Elrovan Objekte anhand von übergebenen IDs
	 *
	 * @param idList
	 *            Liste von Integers, welche die IDs der Objekte repräsentieren
	 * @return Liste vom Typ {@link IElrovanObjekt} mit den gewünschten Daten
	 *         oder eine leere Liste, wenn die die Liste von IDs leer ist
	 * @throws SQLException
	 *             wenn ein Fehler bei der Verbindung zur Datenbank auftritt
	 */
	List<IElrovanObjekt> read(List<Integer> idList) throws SQLException;

	/**
	 * Liest die Daten für Elrovan Objekte anhand ihrer ID
	 *
	 * @param id
	 *            ID des gesuchten Objektes
	 * @return Objekt vom Typ {@link IElrovanObjekt} oder null, falls das
	 *         Objekt mit dieser ID nicht existiert
	 * @throws SQLException
	 *             wenn ein Fehler bei der Verbindung zur Datenbank auftritt
	 */
	IElrovanObjekt read(Integer id) throws SQLException;

	/**
	 * Liest anhand eines übergebenen Objektnamens die kompletten Daten für
	 * Elrovan Objekte
	 *
	 * @param name
	 *            String, der den Namen jedes der gesuchten Objekte repräsentiert
	 * @return Objekt vom Typ {@link IElrovanObjekt} oder null, falls das
	 *         Objekt mit diesem Namen nicht existiert
	 * @throws SQLException
	 *             wenn ein Fehler bei der Verbindung zur Datenbank auftritt
	 */
	IElrovanObjekt read(String name) throws SQLException;

	/**
	 * Aktualisiert ein Elrovan Objekt anhand des übergebenen Parameters
	 *
	 * @param objekt
	 *            Objekt, das aktualisiert werden soll
	 * @throws SQLException
	 *             falls während der Verbindung mit der Datenbank ein Fehler auftritt
	 * @throws IOException
	 */
	void update(IElrovanObjektPruefer objekt, boolean berechnen, ObjektnamenKlassifiziererService objektnamenKlassifiziererService)
			throws SQLException, IOException;

	/**
	 * Moves the orbit references from idToReplaceInReferences to newIdForReferences.
	 */
	void updateReferences(Integer newIdForReferences, Integer idToReplaceInReferences) throws SQLException;

	/**
	 * Maps Integer ids of confirmed exoplanets to their bibliographic codes.
	 */
	Map<Integer, String> findBibCodesForConfirmedExoplanets();

	/**
	 * The old code comes first, followed by the new code.
	 */
	void updateBibCode(String oldBibCode, String newBibCode) throws SQLException;

	/**
	 * Returns the discovery year of the object with this data id.
	 */
	Integer getDiscoveryYear(int datenid);

	/**
	 * Returns confirmed exoplanets that have no project linked. Unlike the bibcode lookup, this
	 * method declares SQLException.
	 */
	List<IElrovanObjekt> findConfirmedExoplanetsWithoutProjects() throws SQLException;
}
