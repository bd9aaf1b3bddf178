/*
 * Reads the star cluster form names in ascending id order, either all of them or only those whose
 * oid belongs to the object types with the given type name.
 */
package de.elrovan.datenbankkern.impl.kategorien;

import com.google.inject.Inject;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.core.Check;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.kategorien.ISternhaufenRepository;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.datenbankkern.querydsl5.QSternhaufenform;

import java.sql.SQLException;
import java.util.List;

/**
 * Read only repository für Sternhaufenformen.
 */
public final class SternhaufenRepository implements ISternhaufenRepository {

	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public SternhaufenRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public List<String> getSternhaufenformen(final String objekttyp) throws SQLException {
		final QSternhaufenform q = QSternhaufenform.sternhaufenform;
		final QObjekttypen objekttypen = QObjekttypen.objekttypen;
		// When Check.isEmpty reports the type name as empty, no filter applies and every form is
		// returned.
		if (Check.isEmpty(objekttyp)) {
			return datenbankverbinder.getQueryFactory().select(q.form).from(q).orderBy(q.id.asc()).fetch();
		}
		// The subquery collects the ids of the object types with this name, and an unknown name
		// gives an empty list. This mirrors the nebula form lookup.
		return datenbankverbinder.getQueryFactory()
				.select(q.form)
				.from(q)
				.where(q.oid.in(SQLExpressions.select(objekttypen.id).from(objekttypen).where(objekttypen.typ.eq(objekttyp))))
				.orderBy(q.id.asc())
				.fetch();
	}

}
