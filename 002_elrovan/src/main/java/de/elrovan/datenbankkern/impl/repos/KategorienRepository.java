/*
 * Answers category questions about stored objects with QueryDSL queries built from the injected
 * connector's query factory. A data row's objektid points to an object type, and that type's
 * kategorieid points to a category. A name row ties a name to a data row's id. Each method builds
 * a fresh query per call and runs it at once. The only state kept between calls is the connector
 * and the category query path.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;
import com.querydsl.sql.SQLExpressions;
import com.querydsl.sql.SQLQuery;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.querydsl5.Kategorie;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;

import java.sql.SQLException;
import java.util.List;

/**
 * Repository für Kategorie für SQLDatenbankverbinder
 */
public final class KategorienRepository implements IKategorienRepository {

	/**
	 * Supplies the query factory for every method, so each call gets a new, independent query.
	 */
	private final IDatenbankverbinder datenbankverbinder;
	private final QKategorie qKategorie = QKategorie.kategorie;

	@Inject
	public KategorienRepository(final IDatenbankverbinder pDatenbankverbinder) {
		datenbankverbinder = pDatenbankverbinder;
	}

	/**
	 * Gibt das Kategorie-Element aus der Datenbank zurück.
	 *
	 * @param kategorienId id
	 * @return kategorie
	 * @throws SQLException exc
	 */
	@Override
	public Kategorie read(final int kategorienId) throws SQLException {

		SQLQuery<Kategorie> query = datenbankverbinder.getQueryFactory().select(qKategorie).from(qKategorie);
		query = query.where(qKategorie.id.eq(kategorienId));
		// fetchFirst yields null when no category has this id.
		return query.fetchFirst();
	}

	/**
	 * Gibt die Kategorie aus der Datenbank zurück zu der das Objekt,
	 * dessen datenid übergeben wird, gehört.
	 *
	 * @param datenid DatenId
	 * @return kategorie
	 */
	@Override
	public String getKategorieFuerObjekt(final int datenid) {

		QObjekttypen objekttypen = QObjekttypen.objekttypen;
		QDaten daten = QDaten.daten;

		SQLQuery<String> kategorieSubquery = datenbankverbinder.getQueryFactory().select(qKategorie.name).from(qKategorie);

		SQLQuery<Integer> objekttypenSubquery = SQLExpressions.select(objekttypen.kategorieid).from(objekttypen);

		SQLQuery<Integer> datenSubquery = SQLExpressions.select(daten.objektid).from(daten);

		// The chain runs from data id to objektid, then to the object type's kategorieid, and on
		// to the category name. For example, data id 7 with objektid 3, whose type has kategorieid
		// 2, returns the name of category 2.
		objekttypenSubquery = objekttypenSubquery.where(objekttypen.id.eq(datenSubquery.where(daten.id.eq(datenid))));

		kategorieSubquery = kategorieSubquery.where(qKategorie.id.eq(objekttypenSubquery));

		// If any step of the chain matches no row, the outer comparison matches nothing and null
		// is returned.
		return kategorieSubquery.fetchFirst();
	}

	/**
	 * Gibt die Kategorie aus der Datenbank zurück zu dem das Objekt,
	 * das den Namen objektname hat, gehört.
	 *
	 * @param objektname objektname
	 * @return kategorie
	 */
	@Override
	public String getKategorieFuerObjekt(final String objektname) {

		QObjekttypen objekttypen = QObjekttypen.objekttypen;
		QNamen namen = QNamen.namen1;
		QDaten daten = QDaten.daten;

		SQLQuery<String> kategorieSubquery = datenbankverbinder.getQueryFactory().select(qKategorie.name).from(qKategorie);

		SQLQuery<Integer> objekttypenSubquery = SQLExpressions.select(objekttypen.kategorieid).from(objekttypen);
		SQLQuery<Integer> namenSubquery = SQLExpressions.select(namen.datenid).from(namen);
		SQLQuery<Integer> datenSubquery = SQLExpressions.select(daten.objektid).from(daten);

		// The chain starts one step earlier, at the name table. It maps objektname to a datenid
		// and then follows the same path as the id-based overload: datenid to objektid to
		// kategorieid to category name.
		namenSubquery = namenSubquery.where(namen.namen.eq(objektname));
		datenSubquery = datenSubquery.where(daten.id.eq(namenSubquery));
		objekttypenSubquery = objekttypenSubquery.where(objekttypen.id.eq(datenSubquery));

		kategorieSubquery = kategorieSubquery.where(qKategorie.id.eq(objekttypenSubquery));

		// An unknown name leaves every subquery empty, so the result is null.
		return kategorieSubquery.fetchFirst();
	}

	@Override
	public List<String> getKategorien() throws SQLException {

		// The names come back in ascending order, and the list is empty when no categories exist.
		return datenbankverbinder.getQueryFactory().select(qKategorie.name).from(qKategorie).orderBy(qKategorie.name.asc()).fetch();

	}

	@Override
	public List<Integer> getDatenidsFuerKategorie(final String kategoriename) throws SQLException {

		QDaten daten = QDaten.daten;
		QObjekttypen objekttypen = QObjekttypen.objekttypen;

		// Selects the ids of all data rows whose object type belongs to the named category. An
		// unknown category name matches no type, so the list comes back empty.
		SQLQuery<Integer> query = datenbankverbinder.getQueryFactory().select(daten.id).from(daten).where(
				daten.objektid.in(SQLExpressions.select(objekttypen.id).from(objekttypen).where(objekttypen.kategorieid.eq(SQLExpressions.select(qKategorie.id).from(qKategorie).where(qKategorie.name.eq(kategoriename))))));
		return query.fetch();
	}

	/**
	 * Gibt die Anzahl der Objekte zurück, die zur übergebenen Kategorie gehören.
	 *
	 * @param kategorie kategorie
	 * @return anzahl
	 * @throws SQLException exc
	 */
	@Override
	public int getAnzahl(final String kategorie) throws SQLException {

		// Input rejected by Check.isEmpty fails before any query is sent.
		if (Check.isEmpty(kategorie)) {
			throw new IllegalArgumentException("kategorie ist null");
		}

		QDaten daten = QDaten.daten;
		QObjekttypen objekttypen = QObjekttypen.objekttypen;

		SQLQuery<Long> query = datenbankverbinder.getQueryFactory().select(daten.id.count()).from(daten).where(
				daten.objektid.in(SQLExpressions.select(objekttypen.id).from(objekttypen)
						.where(objekttypen.kategorieid.eq(SQLExpressions.select(qKategorie.id).from(qKategorie)
								.where(qKategorie.name.eq(kategorie))))));

		return (int) query.fetchCount();
	}

	/**
	 * Gibt die Anzahl aller Objekte im Katalog zurück.
	 *
	 * @return anzahl
	 */
	@Override
	public int getAnzahlAllerKategorien() {
		QDaten qdaten = QDaten.daten;
		// Counts every data row, whatever its category, and narrows the long result to int.
		return (int) (datenbankverbinder.getQueryFactory()
						.select(qdaten)
						.from(qdaten)
						.fetchCount());
	}

	/**
	 * Ermittelt die id zum übergebenen Kategoriennamen.
	 *
	 * @param kategorienname name
	 * @return id
	 */
	@Override
	public Integer getId(final ObjektKategorie kategorienname) {

		SQLQuery<Integer> query = datenbankverbinder.getQueryFactory().select(qKategorie.id).from(qKategorie);
		// kategorienname is dereferenced here, so it must not be null. The method returns null
		// when no category carries that name.
		query = query.where(qKategorie.name.eq(kategorienname.getKategorienName()));

		return query.fetchFirst();

	}
}
