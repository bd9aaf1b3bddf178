/*
 * Maps galaxy forms in the galaxienform table between their form text and their key, using the
 * query factory of the injected IDatenbankverbinder. getId resolves a text to a key and read loads
 * the row for a key. A null argument returns null without a query, and so does a missing row.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IGalaxienformenRepository;
import de.elrovan.datenbankkern.querydsl5.Galaxienform;
import de.elrovan.datenbankkern.querydsl5.QGalaxienform;

import java.sql.SQLException;

/**
 * Repository für Galaxienformen (Tabelle galaxienform).
 */
public final class GalaxienformenRepository implements IGalaxienformenRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QGalaxienform qGalaxienform = QGalaxienform.galaxienform;

	@Inject
	public GalaxienformenRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public Integer getId(final String form) throws SQLException {
		if (form == null) {
			return null;
		}
		// Only an exact, case-sensitive match counts, so "sb" does not find a row stored as "SB".
		// With duplicates, fetchFirst yields one id.
		return datenbankverbinder.getQueryFactory()
				.select(qGalaxienform.id)
				.from(qGalaxienform)
				.where(qGalaxienform.form.eq(form))
				.fetchFirst();
	}

	@Override
	public Galaxienform read(final Integer id) throws SQLException {
		if (id == null) {
			return null;
		}
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qGalaxienform)
				.where(qGalaxienform.id.eq(id))
				.fetchFirst();
	}

}
