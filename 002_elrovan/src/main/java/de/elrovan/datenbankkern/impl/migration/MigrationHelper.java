/*
 * Bundles the database writes that migration steps share. It creates discoverers and links them to
 * planets, creates objects with their names, reads and rewrites data rows, and adds alias names.
 * Every lookup goes through readDatenid, which maps a name to a data id by taking the first
 * matching name row. Each operation checks for existing rows before it inserts. Running the same
 * migration twice therefore adds no duplicates for discoverers, links or names.
 */
package de.elrovan.datenbankkern.impl.migration;

import de.elrovan.datamodel.api.EntdeckerProjekte;
import de.elrovan.datamodel.api.EntdeckerWeltraumteleskope;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.exceptions.ElrovanSQLException;
import de.elrovan.datenbankkern.api.repos.EntdeckerTyp;
import de.elrovan.datenbankkern.querydsl5.Daten;
import de.elrovan.datenbankkern.querydsl5.Entdecker;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QEntdecker;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.datenbankkern.querydsl5.QZtentdecker;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Gemeinsame Schritte der Migratoren: Entdecker-Projekte und Weltraumteleskope anlegen und mit
 * Planeten verknüpfen, Objekte anlegen, lesen und ändern, Namen ergänzen. Schritte, die schon
 * ausgeführt sind, werden übersprungen.
 */
public final class MigrationHelper {

	private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(MigrationHelper.class);

	/** Autor der durch eine Migration angelegten Objekte. */
	static final String AUTOR = "Migration";

	/**
	 * Used for every query and write; the caller supplies it, because this class has no injection
	 * constructor.
	 */
	private final IDatenbankverbinder datenbankverbinder;

	public MigrationHelper(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	/**
	 * Legt das Projekt als Entdecker an, falls es noch nicht existiert, und verknüpft es mit den
	 * genannten Planeten.
	 *
	 * @param planetNames Namen der Planeten oder null
	 */
	public void addPlanetsToDiscovererProject(final EntdeckerProjekte projekt, final String fachgebiet,
			final List<String> planetNames) throws SQLException {
		addPlanetsToDiscoverer(projekt.getNameInDatabase(), fachgebiet, EntdeckerTyp.PROJECT, planetNames);
	}

	/**
	 * Legt das Weltraumteleskop als Entdecker an, falls es noch nicht existiert, und verknüpft es
	 * mit den genannten Planeten.
	 *
	 * @param planetNames Namen der Planeten oder null
	 */
	public void addPlanetsToSpaceTelescope(final EntdeckerWeltraumteleskope teleskop, final String fachgebiet,
			final List<String> planetNames) throws SQLException {
		addPlanetsToDiscoverer(teleskop.getNameInDatabase(), fachgebiet, EntdeckerTyp.SPACE_TELESCOPE, planetNames);
	}

	/**
	 * Finds or creates the discoverer by last name alone, and then adds any missing links between
	 * the discoverer and the named planets.
	 */
	private void addPlanetsToDiscoverer(final String nachname, final String fachgebiet, final EntdeckerTyp typ,
			final List<String> planetNames) throws SQLException {
		final QEntdecker qEntdecker = QEntdecker.entdecker;
		// Takes the first match on the last name, so the type and field of study play no part in
		// finding an existing discoverer.
		Integer entdeckerId = datenbankverbinder.getQueryFactory()
				.select(qEntdecker.id)
				.from(qEntdecker)
				.where(qEntdecker.nachname.eq(nachname))
				.fetchFirst();
		// The new discoverer gets an empty first name, and the generated key becomes the id used
		// for linking.
		if (entdeckerId == null) {
			final Entdecker entdecker = new Entdecker();
			entdecker.setNachname(nachname);
			entdecker.setVorname("");
			entdecker.setFachgebiet(fachgebiet);
			entdecker.setTyp(typ.getType());
			entdeckerId = datenbankverbinder.getNewSqlInsertClause(qEntdecker)
					.populate(entdecker)
					.executeWithKey(qEntdecker.id);
		}
		// With null planets only the discoverer is ensured; an empty list has the same effect.
		if (planetNames == null) {
			return;
		}
		final QZtentdecker qZtentdecker = QZtentdecker.ztentdecker;
		for (final String planetName : planetNames) {
			// Unknown planet names are logged and skipped, and the remaining names are still
			// processed.
			final Integer datenid = readDatenid(planetName);
			if (datenid == null) {
				LOGGER.warn("found no object for name '" + planetName + "'");
				continue;
			}
			// Looks for an existing link between this data id and this discoverer, so that a
			// repeated run inserts no second link row.
			final boolean verknuepft = datenbankverbinder.getQueryFactory()
					.select(qZtentdecker.id)
					.from(qZtentdecker)
					.where(qZtentdecker.datenid.eq(datenid).and(qZtentdecker.entdeckerid.eq(entdeckerId)))
					.fetchFirst() != null;
			if (!verknuepft) {
				datenbankverbinder.getNewSqlInsertClause(qZtentdecker)
						.set(qZtentdecker.datenid, datenid)
						.set(qZtentdecker.entdeckerid, entdeckerId)
						.execute();
			}
		}
	}

	/**
	 * Legt ein Objekt des Objekttyps mit den übergebenen Namen an. Existiert einer der Namen schon,
	 * wird nichts angelegt.
	 *
	 * @throws ElrovanSQLException wenn der Objekttyp nicht existiert
	 */
	public void createElrovanObjekt(final List<String> names, final String objekttyp) throws SQLException {
		// If any of the names already exists, nothing is created at all, including names not yet
		// stored. The check runs before the type lookup, so an unknown type raises an error only
		// when an object would actually be created.
		for (final String name : names) {
			if (readDatenid(name) != null) {
				LOGGER.info("object '" + name + "' already exists, not created");
				return;
			}
		}
		final QObjekttypen qObjekttypen = QObjekttypen.objekttypen;
		final Integer objekttypId = datenbankverbinder.getQueryFactory()
				.select(qObjekttypen.id)
				.from(qObjekttypen)
				.where(qObjekttypen.typ.eq(objekttyp))
				.fetchFirst();
		if (objekttypId == null) {
			throw new ElrovanSQLException("Objekttyp '" + objekttyp + "' existiert nicht");
		}
		final QDaten qDaten = QDaten.daten;
		// Only the type, the author and the current time are set on the new row.
		final Daten daten = new Daten();
		daten.setObjektid(objekttypId);
		daten.setAutor(AUTOR);
		daten.setStamp(new Timestamp(System.currentTimeMillis()));
		// The generated data id receives one name row for each entry of names. A name listed twice
		// is inserted twice.
		final Integer datenid = datenbankverbinder.getNewSqlInsertClause(qDaten)
				.populate(daten)
				.executeWithKey(qDaten.id);
		final QNamen qNamen = QNamen.namen1;
		for (final String name : names) {
			datenbankverbinder.getNewSqlInsertClause(qNamen)
					.set(qNamen.datenid, datenid)
					.set(qNamen.namen, name)
					.execute();
		}
	}

	/**
	 * @return die Zeile des Objektes mit diesem Namen oder null
	 */
	public Daten readElrovanObject(final String name) throws SQLException {
		// The row is found through the first name row that matches.
		final Integer datenid = readDatenid(name);
		if (datenid == null) {
			return null;
		}
		final QDaten qDaten = QDaten.daten;
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qDaten)
				.where(qDaten.id.eq(datenid))
				.fetchFirst();
	}

	/**
	 * Schreibt alle gesetzten Werte der Zeile zurück.
	 */
	public void updateElrovanObjekt(final Daten daten) throws SQLException {
		final QDaten qDaten = QDaten.daten;
		// Matches on the row's own id, so the Daten passed in must come from a read, such as
		// readElrovanObject.
		datenbankverbinder.getNewSqlUpdateClause(qDaten)
				.populate(daten)
				.where(qDaten.id.eq(daten.getId()))
				.execute();
	}

	/**
	 * Ergänzt das Objekt mit dem Namen existingName um den Namen newName. Fehlt das Objekt oder
	 * gibt es den neuen Namen schon, geschieht nichts.
	 */
	public void addNamen(final String existingName, final String newName) throws SQLException {
		// A missing existing object is logged and ignored.
		final Integer datenid = readDatenid(existingName);
		if (datenid == null) {
			LOGGER.warn("found no object for name '" + existingName + "'");
			return;
		}
		// Skips the insert when the new name is already used by any object, not only this one.
		if (readDatenid(newName) != null) {
			return;
		}
		final QNamen qNamen = QNamen.namen1;
		datenbankverbinder.getNewSqlInsertClause(qNamen)
				.set(qNamen.datenid, datenid)
				.set(qNamen.namen, newName)
				.execute();
	}

	/**
	 * Returns null when no name matches. With duplicate names, whichever row the database returns
	 * first decides the result.
	 */
	private Integer readDatenid(final String name) {
		final QNamen qNamen = QNamen.namen1;
		return datenbankverbinder.getQueryFactory()
				.select(qNamen.datenid)
				.from(qNamen)
				.where(qNamen.namen.eq(name))
				.fetchFirst();
	}

}
