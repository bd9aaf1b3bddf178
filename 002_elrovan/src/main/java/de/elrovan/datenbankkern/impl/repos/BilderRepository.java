/*
 * Looks up, creates and reads rows of the image table, and maps a null argument to a null result
 * without querying.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IBilderRepository;
import de.elrovan.datenbankkern.querydsl5.Bilder;
import de.elrovan.datenbankkern.querydsl5.QBilder;

import java.sql.SQLException;

/**
 * Repository für Bilder (Tabelle bilder).
 */
public final class BilderRepository implements IBilderRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QBilder qBilder = QBilder.bilder;

	@Inject
	public BilderRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public Integer getId(final String bild) throws SQLException {
		// A null name short-circuits to null without a query; for an unknown name the query itself
		// returns null.
		if (bild == null) {
			return null;
		}
		return datenbankverbinder.getQueryFactory()
				.select(qBilder.id)
				.from(qBilder)
				.where(qBilder.bild.eq(bild))
				.fetchFirst();
	}

	@Override
	public Integer create(final Bilder bild) throws SQLException {
		// Returns the key generated for the new row.
		return datenbankverbinder.getNewSqlInsertClause(qBilder)
				.populate(bild)
				.executeWithKey(qBilder.id);
	}

	@Override
	public Bilder read(final Integer id) throws SQLException {
		// A null id gives null, as does an id without a row.
		if (id == null) {
			return null;
		}
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qBilder)
				.where(qBilder.id.eq(id))
				.fetchFirst();
	}

}
