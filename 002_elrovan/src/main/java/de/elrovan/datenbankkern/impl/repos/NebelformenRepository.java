/*
 * Maps nebula forms in the nebelform table to their key and back. A form is identified by its text
 * together with an object type id, not by the text alone. Null arguments return null without a
 * query, and so does a missing row.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.INebelformenRepository;
import de.elrovan.datenbankkern.querydsl5.Nebelform;
import de.elrovan.datenbankkern.querydsl5.QNebelform;

import java.sql.SQLException;

/**
 * Repository für Nebelformen (Tabelle nebelform); jede Form gehört zu einem Objekttyp.
 */
public final class NebelformenRepository implements INebelformenRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QNebelform qNebelform = QNebelform.nebelform;

	@Inject
	public NebelformenRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public Integer getId(final String form, final int objekttypId) throws SQLException {
		if (form == null) {
			return null;
		}
		// Both conditions must hold. The same form text stored under object type 4 is not found
		// when objekttypId is 5, and the method then returns null.
		return datenbankverbinder.getQueryFactory()
				.select(qNebelform.id)
				.from(qNebelform)
				.where(qNebelform.form.eq(form).and(qNebelform.oid.eq(objekttypId)))
				.fetchFirst();
	}

	@Override
	public Nebelform read(final Integer id) throws SQLException {
		if (id == null) {
			return null;
		}
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qNebelform)
				.where(qNebelform.id.eq(id))
				.fetchFirst();
	}

}
