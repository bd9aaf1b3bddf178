/*
 * Maps galaxy types in the galaxienart table between their type text and their key, using the
 * query factory of the injected IDatenbankverbinder. getId turns a text into a key and read turns
 * a key back into the whole row. Both return null for a null argument without querying, and null
 * when no row matches.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IGalaxienartenRepository;
import de.elrovan.datenbankkern.querydsl5.Galaxienart;
import de.elrovan.datenbankkern.querydsl5.QGalaxienart;

import java.sql.SQLException;

/**
 * Repository für Galaxienarten (Tabelle galaxienart).
 */
public final class GalaxienartenRepository implements IGalaxienartenRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QGalaxienart qGalaxienart = QGalaxienart.galaxienart;

	@Inject
	public GalaxienartenRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public Integer getId(final String art) throws SQLException {
		if (art == null) {
			return null;
		}
		// The text comparison is exact and case-sensitive. If several rows carry the same text,
		// fetchFirst returns only one of their ids.
		return datenbankverbinder.getQueryFactory()
				.select(qGalaxienart.id)
				.from(qGalaxienart)
				.where(qGalaxienart.art.eq(art))
				.fetchFirst();
	}

	@Override
	public Galaxienart read(final Integer id) throws SQLException {
		if (id == null) {
			return null;
		}
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qGalaxienart)
				.where(qGalaxienart.id.eq(id))
				.fetchFirst();
	}

}
