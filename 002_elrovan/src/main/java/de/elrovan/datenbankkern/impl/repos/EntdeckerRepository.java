package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;
import com.querydsl.core.NonUniqueResultException;
import com.querydsl.sql.SQLExpressions;
import com.querydsl.sql.dml.SQLDeleteClause;
import com.querydsl.sql.dml.SQLInsertClause;
import com.querydsl.sql.dml.SQLUpdateClause;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.kategorien.IPlanetenRepository;
import de.elrovan.datenbankkern.api.repos.EntdeckerTyp;
import de.elrovan.datenbankkern.api.repos.IEntdeckerRepository;
import de.elrovan.datenbankkern.querydsl5.Entdecker;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QEntdecker;
import de.elrovan.datenbankkern.querydsl5.QZtentdecker;

import java.sql.SQLException;
import java.util.List;

/**
 * A discoverer is identified by surname plus an optional first name; the type column may be null,
 * and such rows are treated as persons in the queries below.
 */
public final class EntdeckerRepository implements IEntdeckerRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QEntdecker qEntdecker = QEntdecker.entdecker;
	private final IPlanetenRepository planetenRepo;

	@Inject
	public EntdeckerRepository(final IDatenbankverbinder theDatenbankverbinder,
			final IPlanetenRepository thePlanetenRepo) {
		datenbankverbinder = theDatenbankverbinder;
		planetenRepo = thePlanetenRepo;
	}

	/**
	 * Liefert die ID des Entdeckers, dessen Nachname und Vorname den übergebenen Strings entsprechen.
	 *
	 * @param nachname der übergebene Nachname
	 * @param vorname  der übergebene Vorname
	 * @return die ID des Entdeckers mit angegebenem Nachname und Vorname, oder <code>null</code>, falls der Entdecker nicht gefunden wurde
	 * @throws SQLException wenn ein SQL-Fehler auftritt
	 */
	@Override
	public Integer getId(final String nachname, final String vorname) throws SQLException {
		try {
			// A null, empty or literal "null" first name (any case) searches by surname only.
			// fetchFirst then returns one of possibly several discoverers sharing that surname
			// instead of failing.
			if ((vorname == null) || vorname.isEmpty() || "null".equalsIgnoreCase(vorname)) {
				return datenbankverbinder.getQueryFactory().select(qEntdecker.id).from(qEntdecker)
						.where(qEntdecker.nachname.eq(nachname)).fetchFirst();
			} else {
				return datenbankverbinder.getQueryFactory().select(qEntdecker.id).from(qEntdecker)
						.where(qEntdecker.nachname.eq(nachname).and(qEntdecker.vorname.eq(vorname))).fetchFirst();
			}
		} catch (final NonUniqueResultException ex) {
			throw new SQLException("Aufruf mit Nachname '" + nachname + "' und Vorname '" + vorname + "' nicht eindeutig!",
					ex);
		}
	}

	/**
	 * Liest einen <code>Entdecker</code> aus.
	 *
	 * @param entdeckerid die ID des Entdeckers
	 * @return der ausgelesene <code>Entdecker</code>, oder <code>null</code>, wenn er nicht existiert
	 * @throws SQLException wenn ein SQL-Fehler auftritt
	 */
	@Override
	public Entdecker read(final int entdeckerid) throws SQLException {
		return datenbankverbinder.getQueryFactory().select(qEntdecker).from(qEntdecker)
				.where(qEntdecker.id.eq(entdeckerid)).fetchFirst();
	}

	@Override
	public List<Entdecker> getEntdecker() throws SQLException {
		return datenbankverbinder.getQueryFactory().select(qEntdecker).from(qEntdecker)
				.orderBy(qEntdecker.nachname.asc()).fetch();
	}

	/**
	 * Fügt einen <code>Entdecker</code> hinzu oder aktualisiert ihn, falls er schon existiert.
	 *
	 * @param vorname        der Vorname des Entdeckers
	 * @param suchVorname    Suche nach dem Entdecker mit diesem Vornamen
	 * @param nachname       der Nachname des Entdeckers
	 * @param fachgebiet     das Fachgebiet des Entdeckers
	 * @param theEntdeckerTyp der Typ des Entdeckers
	 * @return <code>true</code>, wenn der Entdecker hinzugefügt oder aktualisiert wurde
	 * @throws SQLException wenn ein SQL-Fehler auftritt
	 */
	@Override
	public boolean save(final String vorname, final String suchVorname, final String nachname, final String fachgebiet,
						final EntdeckerTyp theEntdeckerTyp) throws SQLException {

		// The surname must have at least two characters after trimming, so "X" or " X " is
		// rejected.
		if (nachname.trim().length() < 2) {
			throw new IllegalArgumentException("Entdeckername '" + nachname.trim() + "' zu kurz zum hinzuf\u00fcgen!");
		}

		final Entdecker entdecker = new Entdecker();
		entdecker.setFachgebiet(fachgebiet);
		entdecker.setNachname(nachname);
		// A literal "null" or empty first name leaves the column unset. Only the exact lowercase
		// "null" counts here, unlike the case-insensitive check in getId.
		if (!"null".equals(vorname) && !"".equals(vorname)) {
			entdecker.setVorname(vorname);
		}

		// Without a type the typ column is left unset, which the queries below treat like a
		// person.
		if (theEntdeckerTyp != null) {
			entdecker.setTyp(theEntdeckerTyp.getType());
		}

		// The existing row is found by suchVorname but written with vorname, so a first name can
		// be changed. Example: suchVorname "Jon" with vorname "John" turns the "Jon" row into
		// "John". Without a search first name only a row of this surname without a first name is
		// updated, not any one that getId finds by the surname alone.
		final Integer entdeckerid = ((suchVorname == null) || suchVorname.isEmpty() || "null".equalsIgnoreCase(suchVorname))
				? datenbankverbinder.getQueryFactory().select(qEntdecker.id).from(qEntdecker)
						.where(qEntdecker.nachname.eq(nachname).and(qEntdecker.vorname.isNull().or(qEntdecker.vorname.isEmpty()))).fetchFirst()
				: getId(nachname, suchVorname);
		if (entdeckerid != null) {
			entdecker.setId(entdeckerid);
			final SQLUpdateClause update = datenbankverbinder.getNewSqlUpdateClause(qEntdecker);
			update.populate(entdecker).where(qEntdecker.id.eq(entdeckerid));
			// True only if exactly one row was updated.
			return update.execute() == 1;
		} else {
			final SQLInsertClause insert = datenbankverbinder.getNewSqlInsertClause(qEntdecker);
			insert.populate(entdecker);
			return insert.execute() == 1;
		}
	}

	@Override
	public void saveExoplanetDiscovererPerson(final String vorname, final String nachname) throws SQLException {

		// No lookup of an existing entry here: every call inserts a new row, with a fixed field of
		// expertise and type PERSON.
		if (nachname.trim().length() < 2) {
			throw new IllegalArgumentException("Entdeckername '" + nachname + "' zu kurz zum hinzuf\u00fcgen!");
		}

		final Entdecker entdecker = new Entdecker();
		entdecker.setFachgebiet("Exoplanet discoverer");
		entdecker.setVorname(vorname);
		entdecker.setNachname(nachname);
		entdecker.setTyp(EntdeckerTyp.PERSON.getType());

		final SQLInsertClause insert = datenbankverbinder.getNewSqlInsertClause(qEntdecker);
		insert.populate(entdecker).execute();
	}

	/**
	 * Löscht einen Entdecker, dessen Zuordnungen zuvor gelöscht werden müssen.
	 *
	 * @param nachname Nachname des zu löschenden Entdeckers
	 * @param vorname Vorname des zu löschenden Entdeckers
	 * @return <code>true</code>, wenn der Entdecker gelöscht wurde
	 * @throws SQLException wenn ein SQL-Fehler auftritt
	 */
	@Override
	public boolean delete(final String nachname, final String vorname) throws SQLException {
		// Deletion is refused while assignment rows still reference the discoverer; an unknown
		// discoverer already fails in this call with IllegalArgumentException. For ids 3 and 7 the
		// message lists "3, 7, ".
		final List<Integer> objektids = getObjektidsFuerEntdecker(nachname, vorname);
		if (!objektids.isEmpty()) {
			final StringBuilder muell = new StringBuilder(objektids.size());
			for (final Integer objektid : objektids) {
				muell.append(objektid.intValue()).append(", ");
			}
			throw new IllegalArgumentException(
					"Der Entdecker '" + nachname + "' kann nicht geloescht werden, weil noch " + objektids.size()
							+ " Objekte (" + muell.toString() + ") darauf verweisen!");
		}
		final SQLDeleteClause delete = datenbankverbinder.getNewSqlDeleteClause(qEntdecker);
		delete.where(qEntdecker.id.eq(getId(nachname, vorname)));
		// True only if exactly one row was deleted.
		return delete.execute() == 1;
	}

	@Override
	public List<Entdecker> findAllWithSameLastname() {
		// A separate alias lets the subquery count over its own instance of the table. The result
		// is every row whose surname occurs more than once, ordered by surname, then first name.
		final QEntdecker subEntdecker = new QEntdecker("subEntdecker");

		return datenbankverbinder.getQueryFactory().select(qEntdecker).from(qEntdecker)
				.where(qEntdecker.nachname.in(SQLExpressions.select(subEntdecker.nachname).from(subEntdecker)
						.groupBy(subEntdecker.nachname).having(subEntdecker.nachname.count().gt(1))))
				.orderBy(qEntdecker.nachname.asc(), qEntdecker.vorname.asc()).fetch();
	}

	@Override
	public List<Entdecker> findAllWithSameFirstname() {
		final QEntdecker subEntdecker = new QEntdecker("subEntdecker");

		// Only persons (type PERSON or null) are counted and returned, so a project sharing a
		// first name with a person is not listed. Rows with a null first name never match the IN
		// condition.
		return datenbankverbinder.getQueryFactory().select(qEntdecker).from(qEntdecker).where(qEntdecker.vorname.in(
				// @formatter:off
				SQLExpressions.select(subEntdecker.vorname).from(subEntdecker)
					.where(subEntdecker.typ.eq(EntdeckerTyp.PERSON.getType()).or(subEntdecker.typ.isNull()))
					.groupBy(subEntdecker.vorname)
					.having(subEntdecker.vorname.count().gt(1)))
					.and(qEntdecker.typ.eq(EntdeckerTyp.PERSON.getType()).or(qEntdecker.typ.isNull()))
				// @formatter:on
		).orderBy(qEntdecker.vorname.asc(), qEntdecker.nachname.asc()).fetch();
	}

	/**
	 * Holt die IDs der Objekte, die auf den Entdecker verweisen.
	 *
	 * @param nachname Nachname des zu löschenden Entdeckers
	 * @param vorname  Vorname des zu löschenden Entdeckers
	 * @return Liste der Objekt-IDs
	 * @throws SQLException wenn ein SQL-Fehler auftritt
	 */
	@Override
	public List<Integer> getObjektidsFuerEntdecker(final String nachname, final String vorname) throws SQLException {
		final Integer entdeckerid = getId(nachname, vorname);
		if (entdeckerid == null) {
			throw new IllegalArgumentException("Entdecker '" + vorname + " " + nachname + "' existiert nicht!");
		}
		final QZtentdecker qZtentdecker = QZtentdecker.ztentdecker;
		return datenbankverbinder.getQueryFactory().select(qZtentdecker.datenid).from(qZtentdecker)
				.where(qZtentdecker.entdeckerid.eq(entdeckerid)).fetch();
	}

	@Override
	public Entdecker findByLastnameFirstname(final String nachname, final String vorname) {
		// fetchOne returns null if nothing matches and throws NonUniqueResultException if more
		// than one row matches.
		return datenbankverbinder.getQueryFactory().select(qEntdecker).from(qEntdecker)
				.where(qEntdecker.nachname.eq(nachname).and(qEntdecker.vorname.eq(vorname))).fetchOne();
	}

	@Override
	public List<Entdecker> findByLastname(final String nachname) {
		return datenbankverbinder.getQueryFactory().select(qEntdecker).from(qEntdecker)
				.where(qEntdecker.nachname.eq(nachname)).fetch();
	}

	@Override
	public List<Entdecker> findAllDiscovererPersons() {
		return datenbankverbinder.getQueryFactory().select(qEntdecker).from(qEntdecker)
				.where(qEntdecker.typ.eq(EntdeckerTyp.PERSON.getType()).or(qEntdecker.typ.isNull()))
				.orderBy(qEntdecker.nachname.asc()).fetch();
	}

	@Override
	public List<Entdecker> findAllExoplanetDiscovererPersons() {
		final QDaten qDaten = QDaten.daten;
		final QZtentdecker qZtentdecker = QZtentdecker.ztentdecker;

		// Distinct is required because the join yields one row per linked planet, and a person
		// with several planets would otherwise appear several times.
		return datenbankverbinder.getQueryFactory().selectDistinct(qEntdecker).from(qEntdecker)
				.join(qZtentdecker).on(qEntdecker.id.eq(qZtentdecker.entdeckerid))
				.join(qDaten).on(qDaten.id.eq(qZtentdecker.datenid))
				.where(qDaten.objektid.in(planetenRepo.getObjekttypenidsPlaneten())
						.and(qEntdecker.typ.eq(EntdeckerTyp.PERSON.getType()).or(qEntdecker.typ.isNull())))
				.orderBy(qEntdecker.nachname.asc()).fetch();
	}

	@Override
	public List<Entdecker> findAllDiscovererTeams() {
		return datenbankverbinder.getQueryFactory().select(qEntdecker).from(qEntdecker)
				.where(qEntdecker.typ.eq(EntdeckerTyp.PROJECT.getType()))
				.orderBy(qEntdecker.nachname.asc()).fetch();
	}

	@Override
	public List<Entdecker> findAllSpaceTelescopes() {
		return datenbankverbinder.getQueryFactory().select(qEntdecker).from(qEntdecker)
				.where(qEntdecker.typ.eq(EntdeckerTyp.SPACE_TELESCOPE.getType()))
				.orderBy(qEntdecker.nachname.asc()).fetch();
	}

	@Override
	public void updateFirstName(final Integer entdeckerId, final String vorname) throws SQLException {
		// No existence check: an unknown id updates no row and raises no error.
		datenbankverbinder.getNewSqlUpdateClause(qEntdecker).set(qEntdecker.vorname, vorname)
				.where(qEntdecker.id.eq(entdeckerId))
				.execute();
	}

}
