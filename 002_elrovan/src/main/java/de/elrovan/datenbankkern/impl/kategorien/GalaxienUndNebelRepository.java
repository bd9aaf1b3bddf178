/*
 * Reads the lookup lists of galaxy forms, galaxy types and nebula forms, each ordered by id so
 * that the table order is kept. Nebula forms can be narrowed to one object type by matching the
 * type's name in a subquery.
 */
package de.elrovan.datenbankkern.impl.kategorien;

import com.google.inject.Inject;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.core.Check;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.kategorien.IGalaxienUndNebelRepository;
import de.elrovan.datenbankkern.querydsl5.QGalaxienart;
import de.elrovan.datenbankkern.querydsl5.QGalaxienform;
import de.elrovan.datenbankkern.querydsl5.QNebelform;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;

import java.sql.SQLException;
import java.util.List;

/**
 * Read only repository für Galaxienformen, Galaxienarten und Nebelformen.
 */
public final class GalaxienUndNebelRepository implements IGalaxienUndNebelRepository {

	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public GalaxienUndNebelRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public List<String> getGalaxienformen() throws SQLException {
		final QGalaxienform q = QGalaxienform.galaxienform;
		// Returns all form names in ascending id order.
		return datenbankverbinder.getQueryFactory().select(q.form).from(q).orderBy(q.id.asc()).fetch();
	}

	@Override
	public List<String> getNebelformen(final String objekttyp) throws SQLException {
		final QNebelform q = QNebelform.nebelform;
		final QObjekttypen objekttypen = QObjekttypen.objekttypen;
		// When Check.isEmpty reports the type name as empty, no filter applies and every nebula
		// form is returned.
		if (Check.isEmpty(objekttyp)) {
			return datenbankverbinder.getQueryFactory().select(q.form).from(q).orderBy(q.id.asc()).fetch();
		}
		// Keeps the forms whose oid is among the ids of object types with this name. An unknown
		// type name gives an empty list.
		return datenbankverbinder.getQueryFactory()
				.select(q.form)
				.from(q)
				.where(q.oid.in(SQLExpressions.select(objekttypen.id).from(objekttypen).where(objekttypen.typ.eq(objekttyp))))
				.orderBy(q.id.asc())
				.fetch();
	}

	@Override
	public List<String> getGalaxienarten() throws SQLException {
		final QGalaxienart q = QGalaxienart.galaxienart;
		// Returns all galaxy type names in ascending id order.
		return datenbankverbinder.getQueryFactory().select(q.art).from(q).orderBy(q.id.asc()).fetch();
	}

}
