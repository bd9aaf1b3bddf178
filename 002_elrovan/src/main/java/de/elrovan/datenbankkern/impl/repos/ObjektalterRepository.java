/*
 * Keeps one age value per data id in objektalter. save looks for an existing row through getId and
 * then either updates or inserts. read and getId filter on datenid, while delete works on the row
 * key.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IObjektalterRepository;
import de.elrovan.datenbankkern.querydsl5.Objektalter;
import de.elrovan.datenbankkern.querydsl5.QObjektalter;

import java.sql.SQLException;

/**
 * Repository für das Alter der Objekte (Tabelle objektalter, höchstens ein Eintrag je Objekt).
 */
public final class ObjektalterRepository implements IObjektalterRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QObjektalter qObjektalter = QObjektalter.objektalter;

	@Inject
	public ObjektalterRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public void save(final Integer datenId, final double alter) throws SQLException {
		// Looking up the row first means an existing entry is updated in place instead of a second
		// row being inserted. A null from getId means that no row exists for this datenId yet.
		final Integer id = getId(datenId);
		if (id == null) {
			datenbankverbinder.getNewSqlInsertClause(qObjektalter)
					.set(qObjektalter.datenid, datenId)
					.set(qObjektalter.alter, alter)
					.execute();
		} else {
			datenbankverbinder.getNewSqlUpdateClause(qObjektalter)
					.set(qObjektalter.alter, alter)
					.where(qObjektalter.id.eq(id))
					.execute();
		}
	}

	@Override
	public Objektalter read(final Integer datenId) throws SQLException {
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qObjektalter)
				.where(qObjektalter.datenid.eq(datenId))
				.fetchFirst();
	}

	@Override
	public Integer getId(final Integer datenId) throws SQLException {
		return datenbankverbinder.getQueryFactory()
				.select(qObjektalter.id)
				.from(qObjektalter)
				.where(qObjektalter.datenid.eq(datenId))
				.fetchFirst();
	}

	@Override
	public void delete(final Integer id) throws SQLException {
		// delete expects the row key that getId returns, not the data id. For example, if datenId
		// 7 is stored in row 12, the call must be delete(12).
		datenbankverbinder.getNewSqlDeleteClause(qObjektalter)
				.where(qObjektalter.id.eq(id))
				.execute();
	}

}
