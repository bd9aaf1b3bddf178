/*
 * Gathers module-wide queries behind one interface: object counts, lookups of data ids by name
 * through a cache, the recent change log, random and filtered id lists, and the full rebuild of
 * the database with progress reported to an IReparaturDialog.
 */
package de.elrovan.datenbank.dbmodel.api;

import java.sql.SQLException;
import java.util.List;

/**
 * Übergreifende Abfragen des Datenbankmoduls (Zähler, Objektnamen-Cache, Änderungsprotokoll,
 * Neuanlage der Datenbank).
 */
public interface IDAOhighService {

	/**
	 * Of the three object counts, only this one declares SQLException, so callers must handle it
	 * separately from the other two.
	 */
	long countNichtBestaetigteExoplaneten() throws SQLException;

	long countBestaetigteExoplaneten();

	long countUnserSonnensystem();

	/**
	 * @param name Objektname
	 * @return Datenid des Objekts im Namens-Cache, sonst 0 oder kleiner
	 * @throws SQLException Fehler beim Laden des Caches
	 */
	int isObjektInDatenbankCache(String name) throws SQLException;

	/**
	 * @param name Objektnamen
	 * @return Datenid des ersten gefundenen Namens, -1 bei leerer Liste
	 * @throws SQLException Fehler beim Laden des Caches
	 */
	int isObjektInDatenbankCache(List<String> name) throws SQLException;

	void updateObjektnamenCache() throws SQLException;

	List<String> getKategorien() throws SQLException;

	long countKategorie(String kategorie) throws SQLException;

	/**
	 * @param anzahl Anzahl der Einträge
	 * @return die zuletzt geänderten Objekte, die neuesten zuerst
	 */
	List<ObjectChangeLogDto> getObjectChangeLog(int anzahl);

	String getZufallsObjekt() throws SQLException;

	List<Integer> getDatenids(boolean mitBildern, boolean mitNotizen) throws SQLException;

	/**
	 * Löscht alle Tabellen und legt die Datenbank neu an.
	 *
	 * @param dialog Fortschrittsanzeige
	 * @return true bei Erfolg
	 */
	boolean createDB(IReparaturDialog dialog);
}
