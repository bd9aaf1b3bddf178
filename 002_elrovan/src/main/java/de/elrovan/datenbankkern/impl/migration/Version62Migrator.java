/*
 * Adds the boolean isEigenname column to namen and sets it to true for the names listed in four
 * text files under temp. update first probes for the column and adds it if the probe fails. It
 * then stops for small databases and otherwise runs one bulk update per file.
 */
package de.elrovan.datenbankkern.impl.migration;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.Arrays;
import java.util.List;

public final class Version62Migrator implements DatabaseUpdater {

	private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(Version62Migrator.class);
	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public Version62Migrator(IDatenbankverbinder databaseConnector) {
		this.datenbankverbinder = databaseConnector;
	}

	@Override
	public void update() throws SQLException {
		LOGGER.debug("starting DB migration to Version " + updateToVersion());
		try {
			// If this query succeeds, the column already exists and the step returns. Only a
			// SQLSyntaxErrorException leads to the ALTER; other SQL errors propagate to the
			// caller.
			datenbankverbinder.query("SELECT * FROM namen WHERE isEigenname IS true;");
			// version 62 already in db
			return;
		} catch (SQLSyntaxErrorException e) {
			datenbankverbinder.query("ALTER TABLE namen ADD COLUMN isEigenname BOOLEAN DEFAULT false NOT NULL;");
		}
		QDaten qdaten = QDaten.daten;
		long countAll = datenbankverbinder.getQueryFactory()
				.select(qdaten.id.count())
				.from(qdaten)
				.fetchCount();
		// When the count result is below 20000, the new column keeps its default of false
		// everywhere and no file is read.
		if (countAll < 20000) {
			// projekt ist zu klein..
			return;
		}
		QNamen qnamen = QNamen.namen1;
		for (String filename : Arrays.asList("namen.txt", "namen2.txt", "namen3.txt", "namen4.txt")) {
			// Each file is handled on its own: a missing file or a failed update is logged and the
			// loop moves on. For example, a missing namen2.txt still lets namen3.txt be applied.
			try {
				List<String> names = Files.readAllLines(new File("temp" + File.separator + filename).toPath(), StandardCharsets.UTF_8);
				datenbankverbinder.getNewSqlUpdateClause(qnamen)
						.set(qnamen.iseigenname, true)
						.where(qnamen.namen.in(names))
						.execute();
				LOGGER.info("Datei " + filename + " erfolgreich verarbeitet.");
			} catch (IOException | RuntimeException e) {
				LOGGER.error("Fehler beim Verarbeiten der " + filename + " Datei", e);
			}
		}
	}

	@Override
	public int updateToVersion() {
		return 62;
	}

}
