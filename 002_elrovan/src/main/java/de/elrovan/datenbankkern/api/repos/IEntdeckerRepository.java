package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datenbankkern.querydsl5.Entdecker;

import java.sql.SQLException;
import java.util.List;

/**
 * Repository für Entdecker.
 * 
 *
 */
public interface IEntdeckerRepository {

	/**
	 * Einen Entdecker über seine ID auslesen.
	 * 
	 * @param id ID des gesuchten Entdeckers
	 * @return Entdecker mit der passenden ID
	 * @throws SQLException falls während der Verbindung mit der Datenbank ein Fehler auftritt
	 */
	Entdecker read(int id) throws SQLException;

	/**
	 * Returns every stored discoverer, of every type.
	 */
	List<Entdecker> getEntdecker() throws SQLException;

	/**
	 * First and last name are matched as a pair. In this interface the last name comes first,
	 * except in the two save methods.
	 */
	Integer getId(String lastName, String firstName) throws SQLException;

	/**
	 * The type decides whether the entry appears among persons, teams or space telescopes in the
	 * findAll methods. Unlike the other methods, the first name comes first here: an existing entry
	 * is found by last name and suchVorname and is then written with vorname.
	 */
	boolean save(String vorname, String suchVorname, String nachname, String fachgebiet, EntdeckerTyp entdeckerTyp)
			throws SQLException;

	/**
	 * Stores a person so that findAllExoplanetDiscovererPersons returns them. The first name comes
	 * first.
	 */
	void saveExoplanetDiscovererPerson(String vorname, String nachname) throws SQLException;

	/**
	 * Deletes by name pair, not by id. The result reports whether the deletion took place.
	 */
	boolean delete(String lastName, String firstName) throws SQLException;

	List<Entdecker> findAllWithSameLastname();

	List<Entdecker> findAllWithSameFirstname();

	/**
	 * Returns the data ids of the objects linked to the discoverer with this name pair.
	 */
	List<Integer> getObjektidsFuerEntdecker(String lastName, String firstName) throws SQLException;

	/**
	 * Ermöglicht die Suche nach einem Entdecker anhand des Vor- und Nachnamens als
	 * Objekt
	 * 
	 * @param lastName  Nachname der gesuchten Person
	 * @param firstName Vorname der gesuchten Person
	 * @return Datenbankobjekt Entdecker, falls der Entdecker existiert, sonst null.
	 */
	Entdecker findByLastnameFirstname(String lastName, String firstName);

	/**
	 * Ermöglicht die Suche nach einem Entdecker anhand des Nachnamens
	 * 
	 * @param lastname Nachname der gesuchten Entdecker
	 * @return eine Liste aller Entdecker mit dem entsprechenden Nachnamen
	 */
	List<Entdecker> findByLastname(String lastname);

	/**
	 * Liefert eine Liste aller Personen, die Exoplaneten entdeckt haben
	 * 
	 * @return eine Liste aller Personen, welche Exoplaneten entdeckt haben, ist
	 *         keine Person hinterlegt liefert die Methode eine leere Liste zurück
	 */
	List<Entdecker> findAllExoplanetDiscovererPersons();

	/**
	 * Liefert eine Liste aller Personen, unabhängig davon, ob diese Exoplaneten entdeckt haben oder nicht
	 * @return eine Liste aller Entdecker vom Typ Einzelperson, ist keine Person hinterlegt
	 *             liefert die Methode eine leere Liste zurück
	 */
	List<Entdecker> findAllDiscovererPersons();

	/**
	 * Liefert eine Liste aller Teams
	 * 
	 * @return eine Liste aller Entdecker vom Typ Team, ist kein Team hinterlegt
	 *         liefert die Methode eine leere Liste zurück
	 */
	List<Entdecker> findAllDiscovererTeams();

	/**
	 * Liefert eine Liste aller Weltraumteleskope
	 * 
	 * @return eine Liste aller Entdecker vom Typ Weltraumteleskop, ist kein
	 *         Weltraumteleskop hinterlegt liefert die Methode eine leere Liste
	 *         zurück
	 */
	List<Entdecker> findAllSpaceTelescopes();

	/**
	 * Changes only the first name of the entry with this id; the last name is kept.
	 */
	void updateFirstName(Integer id, String firstName) throws SQLException;

}
