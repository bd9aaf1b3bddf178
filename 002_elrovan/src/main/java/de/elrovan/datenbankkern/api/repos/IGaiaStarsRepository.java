package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datamodel.api.IElrovanObjekt;

import java.sql.SQLException;

/**
 * Repository für Gaia-Daten der Sterne (Tabelle gaia_stars).
 */
public interface IGaiaStarsRepository {

	/**
	 * @return Gaia-Daten des Objektes oder null
	 */
	GaiaStarsEntity readByDatenId(Integer datenId) throws SQLException;

	/**
	 * Legt die Gaia-Daten des (gespeicherten) Objektes an oder aktualisiert sie.
	 */
	void save(IElrovanObjekt objekt) throws SQLException;

}
