/*
 * Counts confirmed planets discovered in a given year, optionally narrowed to one discovery method
 * by name, and lists all method names. Both counts restrict the data table to the planet object
 * type ids from the id cache and to confirmed discoveries.
 */
package de.elrovan.simulationen.dbmodel.planeten;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QEntdeckungsmethode;

import java.util.List;

/**
 * Zählt entdeckte Exoplaneten nach Entdeckungsjahr und Entdeckungsmethode. Gezählt werden nur
 * Planeten mit bestätigter Entdeckung.
 */
public final class EntdeckungsjahrRepository implements IEntdeckungsjahrRepository {

	private final IIdCacheDAO idCache;
	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public EntdeckungsjahrRepository(final IIdCacheDAO idCache, final IDatenbankverbinder datenbankverbinder) {
		this.idCache = idCache;
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public int countPlanetenProJahr(final int jahr) {
		final QDaten daten = QDaten.daten;
		// A count with no grouping always yields exactly one row, zero when nothing matches, so
		// fetchOne() has a value here. intValue narrows the Long, which only matters above
		// Integer.MAX_VALUE.
		return datenbankverbinder.getQueryFactory().select(daten.id.count()).from(daten)
				.where(daten.objektid.in(idCache.getObjekttypenidsPlaneten())
						.and(daten.entdeckungbestaetigt.isTrue())
						.and(daten.entdeckungsjahr.eq(jahr)))
				.fetchOne().intValue();
	}

	@Override
	public int countPlanetenNachMethode(final int jahr, final String entdeckungsmethode) {
		final QDaten daten = QDaten.daten;
		final QEntdeckungsmethode methode = QEntdeckungsmethode.entdeckungsmethode;
		// The inner join means a planet without a matching method row is never counted here.
		// Summing this over every method of a year can therefore fall below countPlanetenProJahr
		// for that year. The method name must equal the stored text exactly.
		return datenbankverbinder.getQueryFactory().select(daten.id.count()).from(daten)
				.join(methode).on(daten.entdeckungsmethode.eq(methode.id))
				.where(daten.objektid.in(idCache.getObjekttypenidsPlaneten())
						.and(daten.entdeckungbestaetigt.isTrue())
						.and(daten.entdeckungsjahr.eq(jahr))
						.and(methode.methode.eq(entdeckungsmethode)))
				.fetchOne().intValue();
	}

	@Override
	public List<String> getAlleEntdeckungsmethoden() {
		final QEntdeckungsmethode methode = QEntdeckungsmethode.entdeckungsmethode;
		// Ordered by id, so repeated calls return the names in the same order.
		return datenbankverbinder.getQueryFactory().select(methode.methode).from(methode).orderBy(methode.id.asc()).fetch();
	}

}
