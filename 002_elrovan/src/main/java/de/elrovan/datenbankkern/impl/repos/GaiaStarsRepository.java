/*
 * Reads and writes the Gaia values of a star. A row is keyed by data id, and at most one row is
 * kept for each object. Saving builds the values from the object's known fields, then updates the
 * existing row or inserts a new one.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;
import com.querydsl.core.types.Projections;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.GaiaStarsEntity;
import de.elrovan.datenbankkern.api.repos.IGaiaStarsRepository;
import de.elrovan.datenbankkern.querydsl5.GaiaStars;
import de.elrovan.datenbankkern.querydsl5.QGaiaStars;

import java.sql.SQLException;

/**
 * Repository für die Gaia-Daten der Sterne (Tabelle gaia_stars, höchstens ein Eintrag je Objekt).
 */
public final class GaiaStarsRepository implements IGaiaStarsRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QGaiaStars qGaiaStars = QGaiaStars.gaiaStars;

	@Inject
	public GaiaStarsRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public GaiaStarsEntity readByDatenId(final Integer datenId) throws SQLException {
		// Projections.bean maps the table's columns onto GaiaStarsEntity properties; the result is
		// null when no row exists.
		return datenbankverbinder.getQueryFactory()
				.select(Projections.bean(GaiaStarsEntity.class, qGaiaStars.all()))
				.from(qGaiaStars)
				.where(qGaiaStars.datenid.eq(datenId))
				.fetchFirst();
	}

	@Override
	public void save(final IElrovanObjekt objekt) throws SQLException {
		// The data id is the key of the Gaia row, so the object must have been saved before.
		if (objekt.getDatenid() == null) {
			throw new IllegalArgumentException("Elrovan Objekt noch nicht gespeichert");
		}
		final GaiaStars gaia = new GaiaStars();
		gaia.setDatenid(objekt.getDatenid());
		if (!objekt.isGaiaNonSingleUnbekannt()) {
			// The enum is stored by its constant name.
			gaia.setNonSingle(objekt.getGaiaNonSingle().name());
		}
		if (!objekt.isGaiaRvErrorUnbekannt()) {
			gaia.setRvError(objekt.getGaiaRvError());
		}
		if (!objekt.isGaiaRuweUnbekannt()) {
			gaia.setRuwe(objekt.getGaiaRuwe());
		}
		if (!objekt.isGaiaAstroExNoiseSigUnbekannt()) {
			gaia.setAstroExNoiseSig(objekt.getGaiaAstroExNoiseSig());
		}

		// Looks up the existing row, which decides between update and insert.
		final Integer id = datenbankverbinder.getQueryFactory()
				.select(qGaiaStars.id)
				.from(qGaiaStars)
				.where(qGaiaStars.datenid.eq(objekt.getDatenid()))
				.fetchFirst();
		if (id != null) {
			// Unbekannte Werte überschreiben gespeicherte Werte mit null.
			datenbankverbinder.getNewSqlUpdateClause(qGaiaStars)
					.set(qGaiaStars.nonSingle, gaia.getNonSingle())
					.set(qGaiaStars.rvError, gaia.getRvError())
					.set(qGaiaStars.ruwe, gaia.getRuwe())
					.set(qGaiaStars.astroExNoiseSig, gaia.getAstroExNoiseSig())
					.where(qGaiaStars.id.eq(id))
					.execute();
		} else if (gaia.getNonSingle() != null || gaia.getRvError() != null || gaia.getRuwe() != null
				|| gaia.getAstroExNoiseSig() != null) {
			// Ohne bekannte Gaia-Werte wird keine Zeile angelegt.
			datenbankverbinder.getNewSqlInsertClause(qGaiaStars).populate(gaia).execute();
		}
	}

}
