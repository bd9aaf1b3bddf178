/*
 * Adds two Entdecker rows that share the same field description. One is of type PROJECT with the
 * name "TESS Project", the other is of type SPACE_TELESCOPE with the name from the TESS enum
 * entry. Each row is built as a bean and inserted through a new insert clause from the injected
 * connector, without checking for existing rows.
 */
package de.elrovan.datenbankkern.impl.migration;

import com.google.inject.Inject;

import de.elrovan.datamodel.api.EntdeckerWeltraumteleskope;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.EntdeckerTyp;
import de.elrovan.datenbankkern.querydsl5.Entdecker;
import de.elrovan.datenbankkern.querydsl5.QEntdecker;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;

public final class Version23Migrator implements DatabaseUpdater {

	private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(Version23Migrator.class);
	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public Version23Migrator(IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public void update() throws SQLException {
		LOGGER.debug("starting DB migration to Version " + updateToVersion());
		QEntdecker qEntdecker = QEntdecker.entdecker;
		Entdecker tessProject = new Entdecker();
		tessProject.setFachgebiet("space telescope to find exoplanets by transit method");
		tessProject.setNachname("TESS Project");
		tessProject.setVorname("");
		tessProject.setTyp(EntdeckerTyp.PROJECT.getType());
		// Nothing is caught here, so an SQLException from this insert stops update before the
		// telescope row is written.
		datenbankverbinder.getNewSqlInsertClause(qEntdecker).populate(tessProject).execute();
		Entdecker tessTelescope = new Entdecker();
		tessTelescope.setFachgebiet("space telescope to find exoplanets by transit method");
		tessTelescope.setNachname(EntdeckerWeltraumteleskope.TESS.getNameInDatabase());
		tessTelescope.setVorname("");
		tessTelescope.setTyp(EntdeckerTyp.SPACE_TELESCOPE.getType());
		datenbankverbinder.getNewSqlInsertClause(qEntdecker).populate(tessTelescope).execute();
	}

	@Override
	public int updateToVersion() {
		return 23;
	}

}
