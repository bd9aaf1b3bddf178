package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datenbankkern.querydsl5.PhtTransitMatches;

import java.sql.SQLException;
import java.util.List;

/**
 * Repository für die Abgleiche von Planetenkandidaten mit Planet-Hunters-TESS-Transits.
 */
public interface IPhtTransitMatchesRepository {

	/**
	 * @return alle noch nicht geprüften Einträge
	 */
	List<PhtTransitMatches> findUnprocessedList() throws SQLException;

	/**
	 * Legt den Eintrag an (ohne ID) oder aktualisiert ihn.
	 */
	void save(PhtTransitMatches eintrag) throws SQLException;

	/**
	 * Setzt alle Einträge auf ungeprüft und entfernt die gefundenen Subjects.
	 */
	void resetScanResults() throws SQLException;

}
