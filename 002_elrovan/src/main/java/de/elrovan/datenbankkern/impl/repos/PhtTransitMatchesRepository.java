/*
 * Works on pht_transit_matches. findUnprocessedList reads the rows whose checked flag is false, in
 * key order. save writes a bean back by insert or update, depending on whether it has an id.
 * resetScanResults returns every row to the unchecked state, which brings the whole table back
 * into findUnprocessedList.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IPhtTransitMatchesRepository;
import de.elrovan.datenbankkern.querydsl5.PhtTransitMatches;
import de.elrovan.datenbankkern.querydsl5.QPhtTransitMatches;

import java.sql.SQLException;
import java.util.List;

/**
 * Repository für die Tabelle pht_transit_matches.
 */
public final class PhtTransitMatchesRepository implements IPhtTransitMatchesRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QPhtTransitMatches qMatches = QPhtTransitMatches.phtTransitMatches;

	@Inject
	public PhtTransitMatchesRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public List<PhtTransitMatches> findUnprocessedList() throws SQLException {
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qMatches)
				.where(qMatches.checked.isFalse())
				.orderBy(qMatches.id.asc())
				.fetch();
	}

	@Override
	public void save(final PhtTransitMatches eintrag) throws SQLException {
		if (eintrag.getId() == null) {
			// A bean without an id is inserted from all of its properties through populate. The
			// generated key is stored back on the bean, so a second save of the same bean updates
			// the row instead of inserting a new one.
			eintrag.setId(datenbankverbinder.getNewSqlInsertClause(qMatches)
					.populate(eintrag)
					.executeWithKey(qMatches.id));
		} else {
			datenbankverbinder.getNewSqlUpdateClause(qMatches)
					.populate(eintrag)
					.where(qMatches.id.eq(eintrag.getId()))
					.execute();
		}
	}

	@Override
	public void resetScanResults() throws SQLException {
		// There is no where clause, so every row gets checked set to false and matchedSubjectId
		// set to null.
		datenbankverbinder.getNewSqlUpdateClause(qMatches)
				.set(qMatches.checked, false)
				.setNull(qMatches.matchedSubjectId)
				.execute();
	}

}
