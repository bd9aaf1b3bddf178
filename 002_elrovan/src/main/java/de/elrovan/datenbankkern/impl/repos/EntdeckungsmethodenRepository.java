/*
 * Manages the discovery method table: name to id, id to row, a sorted list of all names, and
 * inserting new names.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IEntdeckungsmethodenRepository;
import de.elrovan.datenbankkern.querydsl5.Entdeckungsmethode;
import de.elrovan.datenbankkern.querydsl5.QEntdeckungsmethode;

import java.sql.SQLException;
import java.util.List;

/**
 * Repository für Entdeckungsmethoden (Tabelle entdeckungsmethode).
 */
public final class EntdeckungsmethodenRepository implements IEntdeckungsmethodenRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QEntdeckungsmethode qEntdeckungsmethode = QEntdeckungsmethode.entdeckungsmethode;

	@Inject
	public EntdeckungsmethodenRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public Integer getId(final String methode) throws SQLException {
		// Null yields null without a query. Otherwise the first row with an exactly equal name is
		// returned.
		if (methode == null) {
			return null;
		}
		return datenbankverbinder.getQueryFactory()
				.select(qEntdeckungsmethode.id)
				.from(qEntdeckungsmethode)
				.where(qEntdeckungsmethode.methode.eq(methode))
				.fetchFirst();
	}

	@Override
	public Entdeckungsmethode read(final Integer id) throws SQLException {
		if (id == null) {
			return null;
		}
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qEntdeckungsmethode)
				.where(qEntdeckungsmethode.id.eq(id))
				.fetchFirst();
	}

	@Override
	public List<String> getEntdeckungsmethoden() throws SQLException {
		// Returns the method names sorted by name rather than by id.
		return datenbankverbinder.getQueryFactory()
				.select(qEntdeckungsmethode.methode)
				.from(qEntdeckungsmethode)
				.orderBy(qEntdeckungsmethode.methode.asc())
				.fetch();
	}

	@Override
	public void save(final String methode) throws SQLException {
		// Rejects null and blank names. No duplicate check is made here, so saving an existing
		// name again inserts another row unless the database prevents it.
		if (methode == null || methode.isBlank()) {
			throw new IllegalArgumentException("Entdeckungsmethode ist leer");
		}
		datenbankverbinder.getNewSqlInsertClause(qEntdeckungsmethode)
				.set(qEntdeckungsmethode.methode, methode)
				.execute();
	}

}
