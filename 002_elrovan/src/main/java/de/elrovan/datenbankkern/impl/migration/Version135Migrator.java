/*
 * Moves the database to version 135. It makes sure daten has a bibCode column, creates one object
 * and fills in its values, attaches KOBE to a discoverer project, adds a name alias and creates
 * two white-dwarf objects. The row work goes through MigrationHelper, which wraps the same
 * connector used for the direct SQL calls.
 */
package de.elrovan.datenbankkern.impl.migration;

import com.google.inject.Inject;

import de.elrovan.datamodel.api.EntdeckerProjekte;
import de.elrovan.datamodel.api.StarObjectType;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.querydsl5.Daten;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.util.List;

public final class Version135Migrator implements DatabaseUpdater {

	private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(Version135Migrator.class);
	private final IDatenbankverbinder datenbankverbinder;
	private final MigrationHelper helper;

	@Inject
	public Version135Migrator(IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
		this.helper = new MigrationHelper(datenbankverbinder);
	}

	@Override
	public void update() throws SQLException {
		LOGGER.debug("starting DB migration to Version " + updateToVersion());
		try {
			// This probe throws an SQLException when the bibCode column does not exist, and only
			// then is the nullable VARCHAR(19) column added. A rerun therefore leaves an existing
			// column untouched.
			datenbankverbinder.query("SELECT bibCode FROM daten WHERE bibCode IS NOT NULL;");
		} catch (SQLException e) {
			datenbankverbinder.query("ALTER TABLE daten ADD COLUMN bibCode VARCHAR(19) NULL;");
		}
		helper.createElrovanObjekt(List.of("2017 OF201"), "Kleinplanet");
		// The object is read back by the name that was just passed to createElrovanObjekt, so the
		// creation must come first. The four values set below are stored only when
		// updateElrovanObjekt runs.
		Daten oumuamua = helper.readElrovanObject("2017 OF201");
		oumuamua.setEntfernung(878.9134619798807);
		oumuamua.setDurchmesser(700d);
		oumuamua.setUmlaufszeit(9517384.203756295);
		oumuamua.setExzentritaet(0.9485184863826539);
		helper.updateElrovanObjekt(oumuamua);
		helper.addPlanetsToDiscovererProject(EntdeckerProjekte.KOBE, "K-dwarfs Orbited By habitable Exoplanets (KOBE)", null);
		helper.addNamen("HIP 5957", "KOBE-1");

		helper.createElrovanObjekt(List.of("ZTF J123016.59-265551.34", "GALEX J123016.6-265551", "Gaia DR2 3475360576690175616", "Gaia DR3 3475360576690175616"), StarObjectType.WHITE_DWARF.getTypeName());
		helper.createElrovanObjekt(List.of("ZTF J182848.77+230838.0", "ZTF J182848.76+230838.0", "Gaia DR2 4529477698683435264", "Gaia DR3 4529477698683435264"), StarObjectType.WHITE_DWARF.getTypeName());
	}

	@Override
	public int updateToVersion() {
		return 135;
	}

}
