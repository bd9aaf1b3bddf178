/*
 * Resolves spectral types and sub-spectral types to their keys and loads their rows. spektraltyp
 * rows are found by type text, optionally narrowed to a category. spektraltyp2 rows are found by a
 * numeric value. read and read2 load rows from the two tables, whose keys are separate, so the
 * same number can name different rows in each.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.ISpektraltypenRepository;
import de.elrovan.datenbankkern.querydsl5.QSpektraltyp;
import de.elrovan.datenbankkern.querydsl5.QSpektraltyp2;
import de.elrovan.datenbankkern.querydsl5.Spektraltyp;
import de.elrovan.datenbankkern.querydsl5.Spektraltyp2;

import java.sql.SQLException;

/**
 * Repository für Spektraltypen. Die Spektraltypen gehören zu einer Kategorie, die Unterspektraltypen
 * (spektraltyp2) gelten für alle Kategorien.
 */
public final class SpektraltypenRepository implements ISpektraltypenRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QSpektraltyp qSpektraltyp = QSpektraltyp.spektraltyp;
	private final QSpektraltyp2 qSpektraltyp2 = QSpektraltyp2.spektraltyp2;

	@Inject
	public SpektraltypenRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public Integer getId(final Integer kategorieId, final String typ) throws SQLException {
		if (typ == null) {
			return null;
		}
		// Without a category, the first row with this text in any category is returned. With a
		// category, text and kid must both match. For example, "G" under category 3 is not found
		// when only category 2 has it.
		if (kategorieId == null) {
			return datenbankverbinder.getQueryFactory()
					.select(qSpektraltyp.id)
					.from(qSpektraltyp)
					.where(qSpektraltyp.typ.eq(typ))
					.fetchFirst();
		}
		return datenbankverbinder.getQueryFactory()
				.select(qSpektraltyp.id)
				.from(qSpektraltyp)
				.where(qSpektraltyp.typ.eq(typ).and(qSpektraltyp.kid.eq(kategorieId)))
				.fetchFirst();
	}

	@Override
	public Integer getId(final Integer kategorieId, final double typ2) throws SQLException {
		// kategorieId does not enter this query. typ2 is compared with exact double equality, so
		// 5.0 finds only a stored 5.0 and not 5.00001.
		return datenbankverbinder.getQueryFactory()
				.select(qSpektraltyp2.id)
				.from(qSpektraltyp2)
				.where(qSpektraltyp2.typ.eq(typ2))
				.fetchFirst();
	}

	@Override
	public Spektraltyp read(final Integer id) throws SQLException {
		if (id == null) {
			return null;
		}
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qSpektraltyp)
				.where(qSpektraltyp.id.eq(id))
				.fetchFirst();
	}

	@Override
	public Spektraltyp2 read2(final Integer id) throws SQLException {
		// This reads from spektraltyp2, so an id from the String overload of getId must not be
		// passed here.
		if (id == null) {
			return null;
		}
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qSpektraltyp2)
				.where(qSpektraltyp2.id.eq(id))
				.fetchFirst();
	}

}
