package de.elrovan.simulationen.dbmodel.kategorien.api;

import java.sql.SQLException;
import java.util.List;

/**
 * Abfragen zu Planeten und ihren Zentralobjekten.
 */
public interface IPlanetenDAO {

	/**
	 * Liefert je Zentralobjekt der gewählten Art die Summe der Massen seiner bestätigten Planeten
	 * und seine eigene Masse. Berücksichtigt werden nur Planeten und Zentralobjekte mit bekannter
	 * Masse.
	 *
	 * @param zentralobjektTyp welche Zentralobjekte (Sterne, Sonne, Braune Zwerge)
	 * @return ein Eintrag je Planetensystem, kann leer sein
	 */
	List<SystemMassen> getSonnenMasseUndPlanetenMasse(ZentralobjektTyp zentralobjektTyp) throws SQLException;

}
