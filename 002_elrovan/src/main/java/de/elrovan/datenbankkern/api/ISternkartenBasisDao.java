/*
 * Basic star-map contract: it lists constellation names in a given language, fills a
 * caller-supplied ISternbild with minimal data, and reports the current constellation language.
 */
package de.elrovan.datenbankkern.api;

import de.elrovan.datamodel.api.ISternbild;
import de.elrovan.datamodel.api.SternbildSprache;

import java.sql.SQLException;
import java.util.List;

/**
 * Stellt grundlegende Methoden für die Sternkarten bereit
 *
 */
public interface ISternkartenBasisDao {

	List<String> getSternbilderNamen(SternbildSprache sternbildsprache) throws SQLException;

	boolean getSternbildDatenMinimal(ISternbild sternbild, String sternbildname) throws SQLException;

	SternbildSprache getSternbildsprache();

}
