package de.elrovan.datenbankkern.api;

import de.elrovan.datamodel.api.ISternbild;
import de.elrovan.datamodel.api.SternbildSprache;

import java.sql.SQLException;
import java.util.List;

/**
 * Service für Datenbank-spezifische Funktionen, welche nicht direkt auf der
 * Datenebene arbeiten
 * 
 *
 */
public interface IDatenbankService {

	/**
	 * Gibt die IDs aller Datensätze in der Datenbank zurück
	 * @return Liste mit allen Datenbankids in der Datenbank
	 * @throws SQLException
	 */
	List<Integer> getAllDatenids() throws SQLException;

	/**
	 * Löscht alle Tabellen der Datenbank. Nicht umkehrbar!
	 * @return
	 * @throws SQLException
	 */
	boolean dropAllTables() throws SQLException;

	/**
	 * Erstellt alle benötigten Tabellen in der Datenbank
	 * @return
	 * @throws SQLException
	 */
	boolean createAllTables() throws SQLException;

	/**
	 * Maps a constellation name as shown in a dialog to its Latin name.
	 */
	String getSternbildLateinisch(String name) throws SQLException;

	/**
	 * Selects the language used for constellation names; getSternbildsprache returns the value set
	 * here.
	 */
	void setSternbildsprache(SternbildSprache sternbildsprache);

	SternbildSprache getSternbildsprache();

	List<String> getSpektraltypen(String kategorieName) throws SQLException;

	/**
	 * Without alleWerte, 0.25 and 10 to 13 in half steps are left out.
	 */
	List<Double> getSpektraltypen2(boolean alleWerte) throws SQLException;

	List<String> getLeuchtkraftklassen() throws SQLException;

	/**
	 * Looks up the id of a spectral type within the Kategorie named kategorieName, both passed as
	 * text.
	 */
	Integer getIDFuerSpektraltyp(String typ, String kategorieName) throws SQLException;

	Integer getIDFuerLeuchtkraftklasse(String typ) throws SQLException;

	List<Integer> getObjekttypenidsPlaneten() throws SQLException;

	/**
	 * Takes the language explicitly instead of using the one stored via setSternbildsprache.
	 */
	List<String> getSternbilderNamen(SternbildSprache sternbildsprache) throws SQLException;

	String getSternbildGenitiv(String selectedItem) throws SQLException;

	List<String> getGalaxienformen() throws SQLException;

	List<String> getObjekttypen(String kategorie) throws SQLException;

	List<String> getNebelformen(String objekttyp) throws SQLException;

	List<String> getGalaxienarten() throws SQLException;

	List<String> getSternhaufenformen(String objekttyp) throws SQLException;

	/**
	 * Fills the passed object with all data of the named constellation rather than returning a new
	 * one.
	 */
	boolean getAllDataSternbild(ISternbild sternbild, String sternbildname) throws SQLException;

	List<String> getAutoren() throws SQLException;

	List<Integer> getDatenIdsFuerAutor(String autor) throws SQLException;

}
