/*
 * Brings the database to version 94 by making sure each discoverer project and each space
 * telescope listed in the two enums has a row in the discoverer table. For each constant it looks
 * up discoverer rows whose surname equals the constant's database name. Only when that lookup
 * comes back empty does it pass the constant to MigrationHelper to add it, so constants that
 * already have a matching surname are skipped.
 */
package de.elrovan.datenbankkern.impl.migration;

import com.google.inject.Inject;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.EntdeckerProjekte;
import de.elrovan.datamodel.api.EntdeckerWeltraumteleskope;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.querydsl5.Entdecker;
import de.elrovan.datenbankkern.querydsl5.QEntdecker;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.util.List;

/**
 * Migrates the database to version 94.
 *
 */
public final class Version94Migrator implements DatabaseUpdater {

	private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(Version94Migrator.class);

	private final IDatenbankverbinder datenbankverbinder;
	private final MigrationHelper helper;

	@Inject
	public Version94Migrator(final IDatenbankverbinder theDatenbankverbinder) {
		datenbankverbinder = theDatenbankverbinder;
		// The helper is built on the same connector, so its writes go through the same query
		// factory used for the lookups below.
		helper = new MigrationHelper(theDatenbankverbinder);
	}

	@Override
	public void update() throws SQLException {
		LOGGER.debug("starting DB migration to Version " + updateToVersion());

		final QEntdecker qEntdecker = QEntdecker.entdecker;

		/*
		 * Add entries for discoverer projects
		 */
		for (final EntdeckerProjekte entdecker : EntdeckerProjekte.values()) {
			// Matching is on surname alone, ignoring first name and type, so any existing row with
			// that surname, even a person, suppresses the addition.
			final List<Entdecker> result = datenbankverbinder.getQueryFactory().select(qEntdecker).from(qEntdecker)
					.where(qEntdecker.nachname.eq(entdecker.getNameInDatabase())).fetch();

			if (Check.isEmpty(result)) {
				helper.addPlanetsToDiscovererProject(entdecker, "", null);
			}
		}

		/*
		 * Add entries for discoverer space telescopes.
		 */
		for (final EntdeckerWeltraumteleskope entdecker : EntdeckerWeltraumteleskope.values()) {
			final List<Entdecker> result = datenbankverbinder.getQueryFactory().select(qEntdecker).from(qEntdecker)
					.where(qEntdecker.nachname.eq(entdecker.getNameInDatabase())).fetch();

			if (Check.isEmpty(result)) {
				helper.addPlanetsToSpaceTelescope(entdecker, "", null);
			}
		}
	}

	@Override
	public int updateToVersion() {
		// This number also appears in the start message logged by update.
		return 94;
	}
}
