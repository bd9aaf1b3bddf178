/*
 * Access to the link tables between data ids and constellations, images and discoverers. It adds
 * and reads constellation images, resolves the constellation and discoverers of a data id, saves
 * links with or without images, and deletes one link or every link of a discoverer.
 */
package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datenbankkern.querydsl5.Entdecker;
import de.elrovan.datenbankkern.querydsl5.Sternbilder;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Repository für Zwischentabellen.
 * 
 *
 */
public interface IZwischentabellenRepository {

	void addBildFuerSternbild(String sternbildname, String bild) throws SQLException;

	Set<String> getBilder(int datenid) throws SQLException;

	Sternbilder getSternbild(int datenid) throws SQLException;

	String getSternbildFuerDatenid(int datenid) throws SQLException;

	List<Entdecker> getEntdecker(int datenid) throws SQLException;

	void save(Integer datenid, Integer id, Set<String> bilder) throws SQLException;

	void save(Integer datenid, Integer id) throws SQLException;

	List<Integer> getEntdeckerIdsInZwischentabelle(int datenid);

	void deleteLink(int idValue, int entdeckerid) throws SQLException;

	void deleteEntdecker(Integer id) throws SQLException;

	/**
	 * Because the result is void, discoverer names and counts come back in the two lists the
	 * caller passes in.
	 */
	void getEntdeckerFuerObjektIds(List<Integer> objektIds, List<String> entdeckerNamen, List<Integer> entdeckerAnzahlen)
			throws SQLException;

}
