/*
 * Links survey projects to objects they found, then moves notes into a separate notizen table and
 * reorganizes the name and discoverer indexes. update looks up or creates the NGTS and QES project
 * rows and adds ztentdecker link rows for their objects. It then probes for the notizen table,
 * runs the DDL only when that probe fails, and always finishes with importNotizen.
 * insertDiscoverer stores the generated key on the bean, so a newly created project has an id for
 * the link rows that follow.
 */
package de.elrovan.datenbankkern.impl.migration;

import com.google.inject.Inject;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.dateihelfer.FolderDeleteUtil;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.EntdeckerTyp;
import de.elrovan.datenbankkern.querydsl5.Daten;
import de.elrovan.datenbankkern.querydsl5.Entdecker;
import de.elrovan.datenbankkern.querydsl5.Namen;
import de.elrovan.datenbankkern.querydsl5.Notizen;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QEntdecker;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.datenbankkern.querydsl5.QNotizen;
import de.elrovan.datenbankkern.querydsl5.QZtentdecker;
import de.elrovan.datenbankkern.querydsl5.Ztentdecker;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;

public final class Version18Migrator implements DatabaseUpdater {

	private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(Version18Migrator.class);
	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public Version18Migrator(IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public void update() throws SQLException {
		LOGGER.debug("starting DB migration to Version " + updateToVersion());
		// add projects as discoverers
		QEntdecker qEntdecker = QEntdecker.entdecker;
		// The project is looked up by surname so that an existing row is reused. Either way
		// ngtsProject has an id afterwards, because insertDiscoverer writes the generated key onto
		// the bean.
		Entdecker ngtsProject = datenbankverbinder.getQueryFactory()
				.selectFrom(qEntdecker)
				.where(qEntdecker.nachname.eq("Next-Generation Transit Survey (NGTS)"))
				.fetchFirst();
		if (ngtsProject == null) {
			ngtsProject = new Entdecker();
			ngtsProject.setFachgebiet("NGTS is a ground-based robotic search for exoplanets");
			ngtsProject.setNachname("Next-Generation Transit Survey (NGTS)");
			ngtsProject.setVorname("");
			ngtsProject.setTyp(EntdeckerTyp.PROJECT.getType());
			insertDiscoverer(ngtsProject);
		}
		QDaten qDaten = QDaten.daten;
		QNamen qNamen = QNamen.namen1;
		// Finds the daten row whose id is the datenid of the namen entry "NGTS-1 b". If that name
		// is absent the result is null and no link row is written.
		Daten ngtsDaten = datenbankverbinder.getQueryFactory()
				.selectFrom(qDaten)
				.where(qDaten.id.eq(SQLExpressions.select(qNamen.datenid).from(qNamen).where(qNamen.namen.eq("NGTS-1 b"))))
				.fetchFirst();
		if (ngtsDaten != null) {
			QZtentdecker qZtentdecker = QZtentdecker.ztentdecker;
			Ztentdecker ztEntdecker = new Ztentdecker();
			ztEntdecker.setDatenid(ngtsDaten.getId());
			ztEntdecker.setEntdeckerid(ngtsProject.getId());
			datenbankverbinder.getNewSqlInsertClause(qZtentdecker).populate(ztEntdecker).execute();
		}
		// Qatar Exoplanet Survey(QES)
		Entdecker qesProject = datenbankverbinder.getQueryFactory()
				.selectFrom(qEntdecker)
				.where(qEntdecker.nachname.eq("Qatar Exoplanet Survey (QES)"))
				.fetchFirst();
		if (qesProject == null) {
			qesProject = new Entdecker();
			qesProject.setFachgebiet("transit survey");
			qesProject.setNachname("Qatar Exoplanet Survey (QES)");
			qesProject.setVorname("");
			qesProject.setTyp(EntdeckerTyp.PROJECT.getType());
			insertDiscoverer(qesProject);
		}
		// Links every namen row that meets both conditions. For example, "Qatar-1 b" matches,
		// while "Qatar-1" and "WASP-1 b" do not. An object with several matching names gets one
		// link row per name.
		for (Namen n : datenbankverbinder.getQueryFactory()
				.selectFrom(qNamen)
				.where(qNamen.namen.startsWith("Qatar-").and(qNamen.namen.endsWith("b")))
				.fetch()) {
			QZtentdecker qZtentdecker = QZtentdecker.ztentdecker;
			Ztentdecker ztEntdecker = new Ztentdecker();
			ztEntdecker.setDatenid(n.getDatenid());
			ztEntdecker.setEntdeckerid(qesProject.getId());
			datenbankverbinder.getNewSqlInsertClause(qZtentdecker).populate(ztEntdecker).execute();
		}
		// Version18: import notes and reorganize tables
		// test if migration already occured
		boolean notizenExist;
		// Any exception from counting notizen rows is taken to mean the table is missing. The DDL
		// below runs only in that case, so the new table, the column drop and the index changes
		// are applied once.
		try {
			QNotizen qNotizen = QNotizen.notizen;
			datenbankverbinder.getQueryFactory().selectFrom(qNotizen).fetchCount();
			notizenExist = true;
		} catch (Exception e) {
			notizenExist = false;
		}
		if (!notizenExist) {
			// The table must exist before importNotizen runs. The UNIQUE datenid allows one note
			// per object, and ON DELETE CASCADE removes the note together with its daten row.
			datenbankverbinder.query("CREATE TABLE notizen (id IDENTITY, datenid INTEGER NOT NULL UNIQUE, notiz VARCHAR(1073741824) NOT NULL, FOREIGN KEY (datenid) REFERENCES daten (id) ON DELETE CASCADE);");
			datenbankverbinder.query("ALTER TABLE daten DROP COLUMN Notiz;");
			datenbankverbinder.query("DROP INDEX objektnamen IF EXISTS;");
			datenbankverbinder.query("CREATE INDEX idx_objektnamen_datenid ON namen (namen, datenid);");
			datenbankverbinder.query("DROP INDEX objektnamenids IF EXISTS;");
			datenbankverbinder.query("CREATE INDEX idx_objektnamen_id ON namen (namen, id);");
			datenbankverbinder.query("DROP INDEX entdeckerids IF EXISTS;");
			datenbankverbinder.query("CREATE INDEX idx_entdeckername_id ON Entdecker (nachname, id);");
			datenbankverbinder.query("DROP INDEX entdeckungsmethodenids IF EXISTS;");
		}
		// Runs whether or not the DDL ran, so a rerun still imports a notes file if one is
		// present.
		importNotizen(qNamen);
	}

	/**
	 * Reads temp/notizen.csv, resolves each name to a datenid through namen, and inserts a note
	 * only where that object has none yet. It then deletes the file and two note database
	 * directories. An IOException is logged and swallowed, while an SQLException propagates to
	 * update.
	 */
	private void importNotizen(QNamen qNamen) throws SQLException {
		try {
			QNotizen qNotizen = QNotizen.notizen;
			File tempdatei = new File("temp/notizen.csv");
			if (tempdatei.exists()) {
				for (String buffer : Files.readAllLines(tempdatei.toPath(), StandardCharsets.UTF_8)) {
					// A line without ";" is skipped. The note is all text after the first ";".
					String[] records = buffer.split(";", 2);
					if (records.length < 2) {
						continue;
					}
					String name = records[0];
					String notiz = records[1];
					Integer datenid = datenbankverbinder.getQueryFactory()
							.select(qNamen.datenid)
							.from(qNamen)
							.where(qNamen.namen.eq(name))
							.fetchFirst();
					if (datenid != null) {
						Notizen bestehendeNotiz = datenbankverbinder.getQueryFactory()
								.selectFrom(qNotizen)
								.where(qNotizen.datenid.eq(datenid))
								.fetchFirst();
						// keine Notiz vorhanden? -> hinzufügen
						if (bestehendeNotiz == null) {
							Notizen neueNotiz = new Notizen();
							neueNotiz.setDatenid(datenid);
							neueNotiz.setNotiz(notiz);
							datenbankverbinder.getNewSqlInsertClause(qNotizen).populate(neueNotiz).execute();
						}
					} else {
						LOGGER.warn("found no object for name '" + name + "'");
					}
				}
				// The file is removed only after every line has been handled. An exception while
				// reading or inserting leaves the file in place for a later run.
				tempdatei.delete();
			} else {
				LOGGER.warn("file nicht gefunden: " + tempdatei.getAbsolutePath());
			}
			File dbnotizen = new File("database/database-notizen");
			if (dbnotizen.exists()) {
				FolderDeleteUtil.deleteDirectory(dbnotizen, false);
			}
			dbnotizen = new File("database/database-notizen2_2");
			if (dbnotizen.exists()) {
				FolderDeleteUtil.deleteDirectory(dbnotizen, false);
			}
		} catch (IOException e) {
			LOGGER.error(e);
		}
	}

	@Override
	public int updateToVersion() {
		return 18;
	}

	/**
	 * Inserts the discoverer and stores the key generated for qEntdecker.id on the bean. The
	 * ztentdecker inserts in update rely on that id.
	 */
	private void insertDiscoverer(Entdecker discoverer) throws SQLException {
		QEntdecker qEntdecker = QEntdecker.entdecker;
		discoverer.setId(datenbankverbinder.getNewSqlInsertClause(qEntdecker).populate(discoverer).executeWithKey(qEntdecker.id));
	}

}
