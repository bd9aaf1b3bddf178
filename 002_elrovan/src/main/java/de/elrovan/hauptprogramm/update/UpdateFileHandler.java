/*
 * Runs once at program start to finish an update. It moves a waiting new updater over the current
 * one and then deletes the already executed SQL script. All paths are relative to the working
 * directory. Each of the two steps runs on its own, so a failure in the first does not stop the
 * second.
 */
package de.elrovan.hauptprogramm.update;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Räumt nach einem Update auf. Das Update-Tool kann sich nicht selbst ersetzen, solange es läuft:
 * es legt sein neues Programm als <code>updater.new</code> ab und startet das Hauptprogramm neu.
 * Dieses ersetzt dann <code>updater.jar</code> durch <code>updater.new</code>, bevor es das
 * Update-Tool zum Fortsetzen wieder startet. Die bereits ausgeführte <code>update.sql</code> wird
 * entfernt, damit das nächste Update sie nicht ein zweites Mal ausführt.
 */
public final class UpdateFileHandler {

	private static final String UPDATER_NEU = "updater.new";
	private static final String UPDATER = "updater.jar";
	private static final String UPDATE_SQL = "update.sql";

	private final ILogging logger = LoggingFactory.getLoggerForClass(UpdateFileHandler.class);

	/**
	 * Fehler werden nur protokolliert, der Start des Programms geht weiter.
	 */
	public void verarbeiteUpdateDatei() {
		final File updaterNeu = new File(UPDATER_NEU);
		if (updaterNeu.exists()) {
			try {
				// REPLACE_EXISTING overwrites the old jar; without it the move would fail as long
				// as updater.jar exists.
				Files.move(updaterNeu.toPath(), new File(UPDATER).toPath(), StandardCopyOption.REPLACE_EXISTING);
				logger.info(UPDATER + " durch " + UPDATER_NEU + " ersetzt");
			} catch (final IOException e) {
				logger.warn(UPDATER + " konnte nicht ersetzt werden", e);
			}
		}
		final File updateSql = new File(UPDATE_SQL);
		// delete is only tried when the file exists, and a false result is only logged.
		if (updateSql.exists() && !updateSql.delete()) {
			logger.warn(UPDATE_SQL + " konnte nicht gelöscht werden");
		}
	}
}
