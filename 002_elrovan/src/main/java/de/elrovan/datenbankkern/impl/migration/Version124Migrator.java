/*
 * Moves the schema to version 124 by passing project XESP, the label "China" and three object
 * names to MigrationHelper.addPlanetsToDiscovererProject. The helper is built in the constructor
 * from the same injected connector, and an SQLException from it propagates out of update.
 */
package de.elrovan.datenbankkern.impl.migration;

import com.google.inject.Inject;

import de.elrovan.datamodel.api.EntdeckerProjekte;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.util.List;

public final class Version124Migrator implements DatabaseUpdater {

	private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(Version124Migrator.class);
	private final IDatenbankverbinder datenbankverbinder;
	private final MigrationHelper helper;

	@Inject
	public Version124Migrator(IDatenbankverbinder databaseConnector) {
		this.datenbankverbinder = databaseConnector;
		this.helper = new MigrationHelper(databaseConnector);
	}

	@Override
	public void update() throws SQLException {
		LOGGER.debug("starting DB migration to Version " + updateToVersion());
		helper.addPlanetsToDiscovererProject(EntdeckerProjekte.XESP, "China", List.of("TIC 75878355.02", "TOI 2134.02", "TOI-2134 c"));
	}

	@Override
	public int updateToVersion() {
		return 124;
	}

}
