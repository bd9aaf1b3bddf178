/*
 * Brings the database schema up to date by reading the stored version and then running the
 * registered migration steps. Each step class is built by the Guice injector, and the steps are
 * sorted by the version they reach. Every step above the stored version runs, and each reached
 * version is written back right after its step. A run that fails part way therefore resumes at the
 * first step that has not finished. The stored version is read once before the loop and is never
 * read again while the loop runs.
 */
package de.elrovan.datenbankkern.impl;

import com.google.inject.Inject;
import com.google.inject.Injector;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.impl.migration.DatabaseUpdater;
import de.elrovan.datenbankkern.impl.migration.Version11Migrator;
import de.elrovan.datenbankkern.impl.migration.Version124Migrator;
import de.elrovan.datenbankkern.impl.migration.Version135Migrator;
import de.elrovan.datenbankkern.impl.migration.Version18Migrator;
import de.elrovan.datenbankkern.impl.migration.Version23Migrator;
import de.elrovan.datenbankkern.impl.migration.Version27Migrator;
import de.elrovan.datenbankkern.impl.migration.Version62Migrator;
import de.elrovan.datenbankkern.impl.migration.Version65Migrator;
import de.elrovan.datenbankkern.impl.migration.Version94Migrator;
import de.elrovan.datenbankkern.querydsl5.QDbversion;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;

/**
 * Bringt eine bestehende Datenbank auf den aktuellen Stand: Die Version steht in der Tabelle
 * dbversion (keine Zeile = Version 0). Alle Migratoren mit einer höheren Version laufen
 * aufsteigend; nach jedem Schritt wird dessen Version gespeichert.
 */
public final class Datenbankmigrator {

	private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(Datenbankmigrator.class);

	/** Alle Migrationsschritte; die Reihenfolge ergibt sich aus ihrer Version. */
	private static final List<Class<? extends DatabaseUpdater>> MIGRATOREN = List.of(Version11Migrator.class,
			Version18Migrator.class, Version23Migrator.class, Version27Migrator.class, Version62Migrator.class,
			Version65Migrator.class, Version94Migrator.class, Version124Migrator.class, Version135Migrator.class);

	/**
	 * Gives access to the query factory and the update and insert clauses for the dbversion table.
	 */
	private final IDatenbankverbinder datenbankverbinder;
	/**
	 * Builds each migration step so that the steps get their own injected dependencies.
	 */
	private final Injector injector;

	/**
	 * Greift noch nicht auf die Datenbank zu, da die Instanz vor dem Öffnen entsteht.
	 */
	@Inject
	public Datenbankmigrator(final IDatenbankverbinder datenbankverbinder, final Injector injector) {
		this.datenbankverbinder = datenbankverbinder;
		this.injector = injector;
	}

	/**
	 * @return gespeicherte Version der Datenbank, 0 wenn keine gespeichert ist
	 */
	public int getDatenbankVersion() throws SQLException {
		// Takes the maximum of the column, so the highest value counts if the table holds several
		// rows. Over an empty table the aggregate yields null, which is the 0 case below.
		final QDbversion q = QDbversion.dbversion1;
		final Integer version = datenbankverbinder.getQueryFactory()
				.select(q.dbversion.max())
				.from(q)
				.fetchFirst();
		return version == null ? 0 : version;
	}

	/**
	 * Führt alle Migratoren aus, deren Version über der gespeicherten liegt. Ein Fehler bricht ab;
	 * die zuletzt erreichte Version bleibt gespeichert.
	 */
	public void migriere() throws SQLException {
		// Read only once, so every step is compared with the version as it stood before this run.
		final int version = getDatenbankVersion();
		// Sorting by updateToVersion makes the order of MIGRATOREN irrelevant. For example, with a
		// stored version of 62 the loop runs 65, 94, 124 and 135 in that order.
		final List<DatabaseUpdater> updater = MIGRATOREN.stream()
				.<DatabaseUpdater>map(injector::getInstance)
				.sorted(Comparator.comparingInt(DatabaseUpdater::updateToVersion))
				.toList();
		for (final DatabaseUpdater schritt : updater) {
			// The comparison is strict, so a step whose version equals the stored one is skipped.
			if (schritt.updateToVersion() > version) {
				LOGGER.info("migriere Datenbank auf Version " + schritt.updateToVersion());
				schritt.update();
				// The version is saved after every successful step, not once at the end, so an
				// exception in a later step leaves this version in place.
				speichereVersion(schritt.updateToVersion());
			}
		}
	}

	/**
	 * Upserts the single version value. The update has no where clause and sets every row, and
	 * only an empty table leads to the insert.
	 */
	private void speichereVersion(final int version) throws SQLException {
		final QDbversion q = QDbversion.dbversion1;
		final long geaendert = datenbankverbinder.getNewSqlUpdateClause(q)
				.set(q.dbversion, version)
				.execute();
		// When no row was changed, the table is empty, as on a first migration, and one row is
		// created.
		if (geaendert == 0) {
			datenbankverbinder.getNewSqlInsertClause(q)
					.set(q.dbversion, version)
					.execute();
		}
	}

}
