/*
 * Deletes lib/window.jar and the four name files under temp, behind the same daten count check of
 * 20000 that the version 62 step uses. All deletions go through deleteDirectoryQuietly, so the
 * caller sees no result from them. The only declared failure is an SQLException from the count
 * query.
 */
package de.elrovan.datenbankkern.impl.migration;

import com.google.inject.Inject;

import de.elrovan.dateihelfer.FolderDeleteUtil;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * cleaning of temp files
 */
public final class Version65Migrator implements DatabaseUpdater {

	private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(Version65Migrator.class);
	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public Version65Migrator(IDatenbankverbinder databaseConnector) {
		this.datenbankverbinder = databaseConnector;
	}

	@Override
	public void update() throws SQLException {
		LOGGER.debug("starting DB migration to Version " + updateToVersion());
		QDaten qdaten = QDaten.daten;
		long countAll = datenbankverbinder.getQueryFactory()
				.select(qdaten.id.count())
				.from(qdaten)
				.fetchCount();
		// Below the threshold nothing is deleted, so the name files read by the version 62 step
		// stay in temp.
		if (countAll < 20000) {
			// projekt ist zu klein..
			return;
		}
		FolderDeleteUtil.deleteDirectoryQuietly(new File("lib" + File.separator + "window.jar"));
		for (String filename : Arrays.asList("namen.txt", "namen2.txt", "namen3.txt", "namen4.txt")) {
			FolderDeleteUtil.deleteDirectoryQuietly(new File("temp" + File.separator + filename));
		}
	}

	@Override
	public int updateToVersion() {
		return 65;
	}

}
