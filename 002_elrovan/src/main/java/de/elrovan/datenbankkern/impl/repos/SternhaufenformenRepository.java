/*
 * Maps star cluster forms in the sternhaufenform table to their key and back. A form is identified
 * by its text together with an object type id. A null argument or a missing row gives null, and a
 * null argument sends no query.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.ISternhaufenformenRepository;
import de.elrovan.datenbankkern.querydsl5.Sternhaufenform;
import de.elrovan.datenbankkern.querydsl5.QSternhaufenform;

import java.sql.SQLException;

/**
 * Repository für Sternhaufenformen (Tabelle sternhaufenform); jede Form gehört zu einem Objekttyp.
 */
public final class SternhaufenformenRepository implements ISternhaufenformenRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QSternhaufenform qSternhaufenform = QSternhaufenform.sternhaufenform;

	@Inject
	public SternhaufenformenRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public Integer getId(final String form, final int objekttypId) throws SQLException {
		if (form == null) {
			return null;
		}
		// Text and object type must both match. The same form text stored for another type is not
		// found, so a caller needs the right objekttypId first.
		return datenbankverbinder.getQueryFactory()
				.select(qSternhaufenform.id)
				.from(qSternhaufenform)
				.where(qSternhaufenform.form.eq(form).and(qSternhaufenform.oid.eq(objekttypId)))
				.fetchFirst();
	}

	@Override
	public Sternhaufenform read(final Integer id) throws SQLException {
		if (id == null) {
			return null;
		}
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qSternhaufenform)
				.where(qSternhaufenform.id.eq(id))
				.fetchFirst();
	}

}
