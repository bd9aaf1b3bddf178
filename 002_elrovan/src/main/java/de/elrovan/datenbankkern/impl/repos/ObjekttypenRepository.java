/*
 * Reads object types from objekttypen, either by their type text or by their key. It also resolves
 * the type text of an object from one of its names by joining three tables. A null text returns
 * null without querying.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IObjekttypenRepository;
import de.elrovan.datenbankkern.querydsl5.Objekttypen;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;

import java.sql.SQLException;

/**
 * Repository für Objekttypen (Tabelle objekttypen).
 */
public final class ObjekttypenRepository implements IObjekttypenRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QObjekttypen qObjekttypen = QObjekttypen.objekttypen;

	@Inject
	public ObjekttypenRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public Objekttypen read(final String typ) throws SQLException {
		if (typ == null) {
			return null;
		}
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qObjekttypen)
				.where(qObjekttypen.typ.eq(typ))
				.fetchFirst();
	}

	/**
	 * The int key cannot be null, so this overload always queries, and it returns null when no row
	 * matches.
	 */
	@Override
	public Objekttypen read(final int id) throws SQLException {
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qObjekttypen)
				.where(qObjekttypen.id.eq(id))
				.fetchFirst();
	}

	@Override
	public String getObjekttypFuerObjekt(final String objektname) throws SQLException {
		if (objektname == null) {
			return null;
		}
		final QDaten daten = QDaten.daten;
		final QNamen namen = QNamen.namen1;
		// The join follows namen.datenid to daten.id, then daten.objektid to objekttypen.id. A
		// name such as "M31" therefore resolves to its datenid, then to an objektid, then to the
		// typ text. A break at any step returns null, and the name must match exactly.
		return datenbankverbinder.getQueryFactory()
				.select(qObjekttypen.typ)
				.from(namen)
				.join(daten)
				.on(daten.id.eq(namen.datenid))
				.join(qObjekttypen)
				.on(qObjekttypen.id.eq(daten.objektid))
				.where(namen.namen.eq(objektname))
				.fetchFirst();
	}

}
