/*
 * Adds one project discoverer row for DMPP. update fills an Entdecker bean with the enum's
 * database name and the PROJECT type, then inserts it through the injected connector. No existing
 * row is looked up, and an SQLException from the insert propagates to the caller.
 */
package de.elrovan.datenbankkern.impl.migration;

import com.google.inject.Inject;

import de.elrovan.datamodel.api.EntdeckerProjekte;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.EntdeckerTyp;
import de.elrovan.datenbankkern.querydsl5.Entdecker;
import de.elrovan.datenbankkern.querydsl5.QEntdecker;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;

public final class Version27Migrator implements DatabaseUpdater {

	private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(Version27Migrator.class);
	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public Version27Migrator(IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public void update() throws SQLException {
		LOGGER.debug("starting DB migration to Version " + updateToVersion());
		QEntdecker qEntdecker = QEntdecker.entdecker;
		Entdecker dmpp = new Entdecker();
		dmpp.setFachgebiet("find interessting exoplanets for detailed study");
		dmpp.setNachname(EntdeckerProjekte.DMPP.getNameInDatabase());
		dmpp.setVorname("");
		dmpp.setTyp(EntdeckerTyp.PROJECT.getType());
		datenbankverbinder.getNewSqlInsertClause(qEntdecker).populate(dmpp).execute();
	}

	@Override
	public int updateToVersion() {
		return 27;
	}

}
