/*
 * Maps luminosity classes in the lumin table between their typ text and their key. It uses the
 * query factory of the injected IDatenbankverbinder. A null argument or a missing row gives null,
 * and a null argument sends no query.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.ILeuchtkraftklassenRepository;
import de.elrovan.datenbankkern.querydsl5.Lumin;
import de.elrovan.datenbankkern.querydsl5.QLumin;

import java.sql.SQLException;

/**
 * Repository für Leuchtkraftklassen (Tabelle lumin).
 */
public final class LeuchtkraftklassenRepository implements ILeuchtkraftklassenRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QLumin qLumin = QLumin.lumin;

	@Inject
	public LeuchtkraftklassenRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public Integer getId(final String typ) throws SQLException {
		if (typ == null) {
			return null;
		}
		// The match on typ is exact, so "V" and "v" are different classes. Only the first matching
		// id is returned.
		return datenbankverbinder.getQueryFactory()
				.select(qLumin.id)
				.from(qLumin)
				.where(qLumin.typ.eq(typ))
				.fetchFirst();
	}

	@Override
	public Lumin read(final Integer id) throws SQLException {
		if (id == null) {
			return null;
		}
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qLumin)
				.where(qLumin.id.eq(id))
				.fetchFirst();
	}

}
