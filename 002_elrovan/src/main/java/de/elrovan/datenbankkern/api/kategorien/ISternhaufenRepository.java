package de.elrovan.datenbankkern.api.kategorien;

import java.sql.SQLException;
import java.util.List;

/**
 * Repository für die Kategorie Sternhaufen.
 */
public interface ISternhaufenRepository {

	/**
	 * @param objekttyp Objekttyp, zu dem die Sternhaufenformen gehören; leer oder null für alle
	 */
	List<String> getSternhaufenformen(String objekttyp) throws SQLException;

}
