/*
 * Collects orbital period and radius for the confirmed planets credited to one space telescope.
 * Data rows are joined through the link table ztentdecker to the discoverer table, and the
 * telescope is matched by its database name against the discoverer's surname. Each row becomes an
 * ErgebnisXYDto, with the diameter converted to Earth radii.
 */
package de.elrovan.simulationen.dbmodel.kategorien;

import com.google.inject.Inject;
import com.querydsl.core.Tuple;

import de.elrovan.datamodel.api.EntdeckerWeltraumteleskope;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QEntdecker;
import de.elrovan.datenbankkern.querydsl5.QZtentdecker;
import de.elrovan.simulationen.dbmodel.api.ErgebnisXYDto;
import de.elrovan.simulationen.dbmodel.kategorien.api.IPlanetenTeleskopeDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Abfragen zu Planeten, die von Weltraumteleskopen entdeckt wurden.
 */
public final class PlanetenTeleskopeDAO implements IPlanetenTeleskopeDAO {

	/**
	 * Planetendurchmesser stehen in Jupiterdurchmessern in der Datenbank; ein Jupiterradius sind
	 * 11,209 Erdradien.
	 */
	private static final double ERDRADIEN_PRO_JUPITERRADIUS = 11.209;

	private final IIdCacheDAO idCache;
	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public PlanetenTeleskopeDAO(final IIdCacheDAO idCache, final IDatenbankverbinder datenbankverbinder) {
		this.idCache = idCache;
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public List<ErgebnisXYDto> findPlanetRadiusBySpaceTelescope(final EntdeckerWeltraumteleskope weltraumteleskop) {
		final QDaten daten = QDaten.daten;
		final QZtentdecker ztentdecker = QZtentdecker.ztentdecker;
		final QEntdecker entdecker = QEntdecker.entdecker;
		// There is no grouping or distinct, so a planet linked to the same telescope by several
		// ztentdecker rows appears once per link. Null, zero or negative periods and diameters are
		// filtered out. With no orderBy, row order is whatever the database returns.
		final List<Tuple> zeilen = datenbankverbinder.getQueryFactory()
				.select(daten.umlaufszeit, daten.durchmesser)
				.from(daten)
				.join(ztentdecker).on(ztentdecker.datenid.eq(daten.id))
				.join(entdecker).on(ztentdecker.entdeckerid.eq(entdecker.id))
				.where(entdecker.nachname.eq(weltraumteleskop.getNameInDatabase())
						.and(daten.objektid.in(idCache.getObjekttypenidsPlaneten()))
						.and(daten.entdeckungbestaetigt.isTrue())
						.and(daten.umlaufszeit.gt(0.0))
						.and(daten.durchmesser.gt(0.0)))
				.fetch();
		final List<ErgebnisXYDto> result = new ArrayList<>(zeilen.size());
		for (final Tuple zeile : zeilen) {
			// The ratio of diameters equals the ratio of radii, so one factor converts both. For
			// example, a stored value of 0.5 gives 0.5 × 11.209 ≈ 5.60 Earth radii.
			result.add(new ErgebnisXYDto(zeile.get(daten.umlaufszeit), zeile.get(daten.durchmesser) * ERDRADIEN_PRO_JUPITERRADIUS));
		}
		return result;
	}

}
