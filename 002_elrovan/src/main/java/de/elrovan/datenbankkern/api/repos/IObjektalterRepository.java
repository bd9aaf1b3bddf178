package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datenbankkern.querydsl5.Objektalter;

import java.sql.SQLException;

/**
 * Repository für das Alter der Objekte (höchstens ein Eintrag je Objekt).
 */
public interface IObjektalterRepository {

	/**
	 * Legt das Alter an oder aktualisiert es.
	 */
	void save(Integer datenId, double alter) throws SQLException;

	/**
	 * @return Alterseintrag des Objektes oder null
	 */
	Objektalter read(Integer datenId) throws SQLException;

	/**
	 * @return ID des Alterseintrags des Objektes oder null
	 */
	Integer getId(Integer datenId) throws SQLException;

	/**
	 * Löscht den Alterseintrag mit dieser ID.
	 */
	void delete(Integer id) throws SQLException;

}
