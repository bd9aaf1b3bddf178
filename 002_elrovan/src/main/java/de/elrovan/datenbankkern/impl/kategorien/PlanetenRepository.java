/*
 * Answers planet queries. It takes the planet object type ids from the shared id cache and uses
 * them to filter data rows for confirmed exoplanets.
 */
package de.elrovan.datenbankkern.impl.kategorien;

import com.google.inject.Inject;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.api.kategorien.IPlanetenRepository;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QNamen;

import java.util.List;

/**
 * Repository für die Kategorie Planeten.
 */
public final class PlanetenRepository implements IPlanetenRepository {

	private final IIdCacheDAO idCache;

	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public PlanetenRepository(final IIdCacheDAO idCache, final IDatenbankverbinder datenbankverbinder) {
		this.idCache = idCache;
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public List<Integer> getObjekttypenidsPlaneten() {
		// Passes the request on to the cache, which queries again on each call while no planet
		// types exist yet.
		return idCache.getObjekttypenidsPlaneten();
	}

	@Override
	public List<Integer> getDatenIdsConfirmedExoplanets() {
		final QDaten qDaten = QDaten.daten;
		final QNamen qNamen = QNamen.namen1;
		// A row counts when its type is a planet type, its discovery is confirmed, and it does not
		// belong to the object named "Sonne". The isNull branch is needed because SQL NOT IN
		// yields unknown for a null zugehoerigkeit, and such rows would otherwise drop out.
		return datenbankverbinder.getQueryFactory()
				.select(qDaten.id)
				.from(qDaten)
				.where(qDaten.objektid.in(getObjekttypenidsPlaneten())
						.and(qDaten.entdeckungbestaetigt.isTrue())
						.and(qDaten.zugehoerigkeit.isNull().or(qDaten.zugehoerigkeit.notIn(
								SQLExpressions.select(qNamen.datenid).from(qNamen).where(qNamen.namen.eq("Sonne"))))))
				.fetch();
	}

}
