/*
 * Looks up images from a String or by id, and creates new image rows, with create returning the
 * new id.
 */
package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datenbankkern.querydsl5.Bilder;

import java.sql.SQLException;

/**
 * Repository für Bilder.
 */
public interface IBilderRepository {

	Integer getId(String bild) throws SQLException;

	/**
	 * @return ID des neu angelegten Bildes
	 */
	Integer create(Bilder bild) throws SQLException;

	Bilder read(Integer id) throws SQLException;

}
