/*
 * Note storage: delete by link id, read note text by data id, save text, count.
 */
package de.elrovan.datenbankkern.api.repos;

import java.sql.SQLException;

/**
 * Repository für Notizen.
 *
 *
 */
public interface INotizenRepository {

	void delete(int linkid) throws SQLException;

	String getByDatenid(Integer datenid) throws SQLException;

	void save(Integer selectedItem, String text) throws SQLException;

	int countAll();
}
