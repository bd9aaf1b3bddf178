/*
 * Inserts one discoverer row for the JWST space telescope and three project discoverer rows into
 * the Entdecker table. update builds each row as an Entdecker bean and writes it with an insert
 * clause from the injected connector. saveNewProject repeats that pattern for the project rows.
 */
package de.elrovan.datenbankkern.impl.migration;

import com.google.inject.Inject;

import de.elrovan.datamodel.api.EntdeckerProjekte;
import de.elrovan.datamodel.api.EntdeckerWeltraumteleskope;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.EntdeckerTyp;
import de.elrovan.datenbankkern.querydsl5.Entdecker;
import de.elrovan.datenbankkern.querydsl5.QEntdecker;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;

public final class Version11Migrator implements DatabaseUpdater {

	private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(Version11Migrator.class);
	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public Version11Migrator(IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public int updateToVersion() {
		return 11;
	}

	@Override
	public void update() {
		// All inserts share one try block. An SQLException from any of them skips the inserts that
		// follow and is only logged, so update never throws and the step can end with only some
		// rows written.
		try {
			QEntdecker qentdecker = QEntdecker.entdecker;
			Entdecker entdeckerJWST = new Entdecker();
			entdeckerJWST.setNachname(EntdeckerWeltraumteleskope.JWST.getNameInDatabase());
			entdeckerJWST.setTyp(EntdeckerTyp.SPACE_TELESCOPE.getType());
			datenbankverbinder.getNewSqlInsertClause(qentdecker).populate(entdeckerJWST).execute();
			// projekte, die exoplanetenbeobachtungen machen
			saveNewProject(EntdeckerProjekte.SPECULOOS.getNameInDatabase());
			saveNewProject(EntdeckerProjekte.TRAPPIST.getNameInDatabase());
			saveNewProject(EntdeckerProjekte.EPIC.getNameInDatabase());
		} catch (SQLException e) {
			LOGGER.error("Fehler beim Abspeichern von Exoplaneten-Projekten", e);
		}
	}

	/**
	 * Inserts one Entdecker row with the given surname and the PROJECT type, without looking for
	 * an existing row. Any SQLException goes up to update.
	 */
	private void saveNewProject(String nachname) throws SQLException {
		QEntdecker qentdecker = QEntdecker.entdecker;
		Entdecker entdecker = new Entdecker();
		entdecker.setNachname(nachname);
		entdecker.setTyp(EntdeckerTyp.PROJECT.getType());
		datenbankverbinder.getNewSqlInsertClause(qentdecker).populate(entdecker).execute();
	}

}
