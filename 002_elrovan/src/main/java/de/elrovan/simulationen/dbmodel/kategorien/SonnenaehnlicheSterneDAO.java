/*
 * Counts how the stars in the data table split into unknown, dissimilar and sun-like groups, one
 * property at a time (mass, metallicity, absolute magnitude, B-V colour, age, spectral type,
 * luminosity class), plus a combined check over all properties. Each per-property method runs
 * three Querydsl count queries in a fixed order and appends the results, so callers read index 0
 * as unknown, 1 as dissimilar and 2 as similar. The star rows are chosen by the object type ids
 * from the id cache, and the similar count leaves out the row whose id the cache gives as the sun.
 * The combined method also appends the ids of the matching stars after the three counts.
 */
package de.elrovan.simulationen.dbmodel.kategorien;

import com.google.inject.Inject;
import com.querydsl.sql.SQLExpressions;
import com.querydsl.sql.SQLQuery;

import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QLumin;
import de.elrovan.datenbankkern.querydsl5.QObjektalter;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.datenbankkern.querydsl5.QSpektraltyp;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.simulationen.dbmodel.kategorien.api.ISonnenaehnlicheSterneDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.SonnenaehnlicheSterneDto;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Injected through Guice; all state lives in the final fields, and every query builds a fresh
 * query from the connector's query factory.
 */
public final class SonnenaehnlicheSterneDAO implements ISonnenaehnlicheSterneDAO {

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	/**
	 * Supplies the object type ids that mark a data row as a star and the data row id of the sun,
	 * which the similar counts leave out.
	 */
	private final IIdCacheDAO idCache;
	/**
	 * Resolves spectral type names such as "G" or "unbekannt" to ids for the star category.
	 */
	private final IDatenbankService datenbankService;
	/**
	 * Gives the total number of objects in a category; only the combined method uses it, to derive
	 * the dissimilar count.
	 */
	private final IKategorienRepository kategorienRepository;
	/**
	 * Source of the Querydsl query factory that every count and id query runs on.
	 */
	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public SonnenaehnlicheSterneDAO(final IIdCacheDAO idCache, final IDatenbankService datenbankService, final IKategorienRepository kategorienRepository,
			final IDatenbankverbinder datenbankverbinder) {
		super();
		this.idCache = idCache;
		this.datenbankService = datenbankService;
		this.kategorienRepository = kategorienRepository;
		this.datenbankverbinder = datenbankverbinder;
	}

	/**
	 * Returns [unknown, dissimilar, similar] star counts by mass, or an empty list if any query
	 * throws SQLException. A mass of 0 counts as unknown. Bounds are exclusive for similar and
	 * inclusive for dissimilar, so with minimal 0.8 and maximal 1.2 a mass of 0.8 is dissimilar,
	 * 1.0 similar and 0 unknown.
	 */
	@Override
	public List<Integer> getMasseSonnenaehnlicherSterne(final double minimal, final double maximal) {
		final List<Integer> result = new ArrayList<>();

		final QDaten daten = QDaten.daten;
		try {
			// Start time for the debug log only. The three queries below must stay in this order
			// because callers read the result by index.
			final long timeStart = System.currentTimeMillis();
			// unbekannte
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(daten.count()).from(daten).where(daten.masse.eq(Double.valueOf(0))
					.and(daten.objektid.in((idCache.getObjekttypenidsSterne())))).fetchCount()));

			// unähnliche
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(daten.count()).from(daten)
					.where(daten.objektid.in((idCache.getObjekttypenidsSterne())).and(daten.masse.loe(Double.valueOf(minimal)).or(daten.masse.goe(Double.valueOf(maximal))))
							.and(daten.masse.ne(Double.valueOf(0)))).fetchCount()));

			// ähnliche
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(daten.count()).from(daten)
					.where(daten.objektid.in((idCache.getObjekttypenidsSterne())).and(daten.masse.gt(Double.valueOf(minimal)).and(daten.masse.lt(Double.valueOf(maximal))))
							.and(daten.id.ne(Integer.valueOf(idCache.getDatenIdSonne()))))
					.fetchCount()));

			logger.debug("getMasseSonnenaehnlicherSterne dauerte " + (System.currentTimeMillis() - timeStart) + " ms");
		} catch (final SQLException e) {
			// After a failure the partial list is dropped and an empty list is returned, so
			// callers get either all three counts or none.
			logger.error(e);
			return Collections.emptyList();
		}
		return result;
	}

	/**
	 * Same three-bucket layout as the mass counts, on the metallicity column, where the value -100
	 * puts a star into the unknown bucket and is excluded from the dissimilar bucket. Returns an
	 * empty list if a query throws SQLException.
	 */
	@Override
	public List<Integer> getMetalSonnenaehnlicherSterne(final double minimal, final double maximal) {
		final List<Integer> result = new ArrayList<>();

		final QDaten daten = QDaten.daten;
		try {
			final long timeStart = System.currentTimeMillis();
			// unbekannte
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(daten.count()).from(daten)
					.where(daten.objektid.in((idCache.getObjekttypenidsSterne())).and(daten.metallizitaet.eq(Double.valueOf(-100)))).fetchCount()));

			// unähnliche
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(daten.count()).from(daten).where(daten.objektid.in((idCache.getObjekttypenidsSterne()))
					.and(daten.metallizitaet.loe(Double.valueOf(minimal)).or(daten.metallizitaet.goe(Double.valueOf(maximal)))).and(daten.metallizitaet.ne(Double.valueOf(-100))))
					.fetchCount()));

			// ähnliche
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(daten.count()).from(daten)
					.where(daten.objektid.in((idCache.getObjekttypenidsSterne()))
							.and(daten.metallizitaet.gt(Double.valueOf(minimal)).and(daten.metallizitaet.lt(Double.valueOf(maximal))))
							.and(daten.id.ne(Integer.valueOf(idCache.getDatenIdSonne()))))
					.fetchCount()));

			logger.debug("getMetalSonnenaehnlicherSterne dauerte " + (System.currentTimeMillis() - timeStart) + " ms");
		} catch (final SQLException e) {
			logger.error(e);
			return Collections.emptyList();
		}
		return result;
	}

	/**
	 * Same three-bucket layout on the absolute magnitude column, with -100 as the unknown value. A
	 * value exactly at minimal or maximal lands in the dissimilar count, since only the similar
	 * count uses strict bounds.
	 */
	@Override
	public List<Integer> getAHSonnenaehnlicherSterne(final double minimal, final double maximal) {
		final List<Integer> result = new ArrayList<>();

		final QDaten daten = QDaten.daten;
		try {
			final long timeStart = System.currentTimeMillis();
			// unbekannte
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(daten.count()).from(daten)
					.where(daten.objektid.in((idCache.getObjekttypenidsSterne())).and(daten.ah.eq(Double.valueOf(-100)))).fetchCount()));

			// unähnliche
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(daten.count()).from(daten)
					.where(daten.objektid.in((idCache.getObjekttypenidsSterne())).and(daten.ah.loe(Double.valueOf(minimal)).or(daten.ah.goe(Double.valueOf(maximal))))
							.and(daten.ah.ne(Double.valueOf(-100))))
					.fetchCount()));

			// ähnliche
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(daten.count()).from(daten)
					.where(daten.objektid.in((idCache.getObjekttypenidsSterne())).and(daten.ah.gt(Double.valueOf(minimal)).and(daten.ah.lt(Double.valueOf(maximal))))
							.and(daten.id.ne(Integer.valueOf(idCache.getDatenIdSonne()))))
					.fetchCount()));

			logger.debug("getAHSonnenaehnlicherSterne dauerte " + (System.currentTimeMillis() - timeStart) + " ms");
		} catch (final SQLException e) {
			logger.error(e);
			return Collections.emptyList();
		}
		return result;
	}

	/**
	 * Same three-bucket layout on the B-V column, with -100 as the unknown value; only the similar
	 * count excludes the sun's row.
	 */
	@Override
	public List<Integer> getBVSonnenaehnlicherSterne(final double minimal, final double maximal) {
		final List<Integer> result = new ArrayList<>();

		final QDaten daten = QDaten.daten;
		try {
			final long timeStart = System.currentTimeMillis();
			// unbekannte
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(daten.count()).from(daten)
					.where(daten.objektid.in((idCache.getObjekttypenidsSterne())).and(daten.bv.eq(Double.valueOf(-100)))).fetchCount()));

			// unähnliche
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(daten.count()).from(daten)
					.where(daten.objektid.in((idCache.getObjekttypenidsSterne())).and(daten.bv.loe(Double.valueOf(minimal)).or(daten.bv.goe(Double.valueOf(maximal))))
							.and(daten.bv.ne(Double.valueOf(-100))))
					.fetchCount()));

			// ähnliche
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(daten.count()).from(daten)
					.where(daten.objektid.in((idCache.getObjekttypenidsSterne())).and(daten.bv.gt(Double.valueOf(minimal)).and(daten.bv.lt(Double.valueOf(maximal))))
							.and(daten.id.ne(Integer.valueOf(idCache.getDatenIdSonne()))))
					.fetchCount()));

			logger.debug("getBVSonnenaehnlicherSterne dauerte " + (System.currentTimeMillis() - timeStart) + " ms");
		} catch (final SQLException e) {
			logger.error(e);
			return Collections.emptyList();
		}
		return result;
	}

	/**
	 * Age lives in a separate table, so a star counts as unknown when its data id has no row
	 * there. The dissimilar and similar counts start from the age table and join the data rows to
	 * filter on the star object types.
	 */
	@Override
	public List<Integer> getAlterSonnenaehnlicherSterne(final double minimal, final double maximal) {
		final List<Integer> result = new ArrayList<>();
		// Unlike the methods above, an SQLException here is logged with the bounds and whatever
		// counts were already added are returned, so the list may hold fewer than three entries.
		try {
			final QDaten d = QDaten.daten;
			final QObjektalter alter = QObjektalter.objektalter;

			final long timeStart = System.currentTimeMillis();

			// unbekannte
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(d.count()).from(d)
					.where(d.id.notIn(SQLExpressions.select(alter.datenid).from(alter)).and(d.objektid.in((idCache.getObjekttypenidsSterne())))).fetchCount()));

			// unähnliche
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(alter.count()).from(alter).leftJoin(d).on(alter.datenid.eq(d.id))
					.where(alter.alter.loe(Double.valueOf(minimal)).or(alter.alter.goe(Double.valueOf(maximal))).and(d.objektid.in((idCache.getObjekttypenidsSterne()))))
					.fetchCount()));

			// ähnliche
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(alter.count()).from(alter).leftJoin(d).on(alter.datenid.eq(d.id))
					.where(alter.alter.gt(Double.valueOf(minimal)).and(alter.alter.lt(Double.valueOf(maximal)))).where(d.objektid.in(idCache.getObjekttypenidsSterne()))
					.where(d.id.ne(Integer.valueOf(idCache.getDatenIdSonne()))).fetchCount()));

			logger.debug("getAlterSonnenaehnlicherSterne dauerte " + (System.currentTimeMillis() - timeStart) + " ms");
		} catch (final SQLException e) {
			// The bounds go into the log message so a failed call can be matched to its arguments.
			logger.error("getAlterSonnenaehnlicherSterne(" + minimal + "," + maximal + ")", e);
		}
		return result;
	}

	/**
	 * Spectral type counts need no bounds: unknown means the "unbekannt" type id or no spectral
	 * class at all, similar means type "G" minus the sun, and dissimilar means every other type.
	 */
	@Override
	public List<Integer> getSpektraltypSonnenaehnlicherSterne() {
		final List<Integer> result = new ArrayList<>();
		try {

			final long timeStart = System.currentTimeMillis();

			// Both ids are looked up once per call through the database service, scoped to the
			// star category name, and reused in all three queries.
			final int unbekanntId = datenbankService.getIDFuerSpektraltyp("unbekannt", ObjektKategorie.STERNE.getKategorienName());

			final int gId = datenbankService.getIDFuerSpektraltyp("G", ObjektKategorie.STERNE.getKategorienName());

			// Measures only the two id lookups, separate from the query timings below.
			logger.debug("getSpektraltypSonnenaehnlicherSterne (ids ermitteln) dauerte " + (System.currentTimeMillis() - timeStart) + " ms");

			final QDaten d = QDaten.daten;

			// A null spectral class is counted here together with the "unbekannt" id, so rows
			// without a class land in the unknown bucket.
			final long timeUS = System.currentTimeMillis();

			// unbekannt
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(d.count()).from(d)
					.where(d.spektralklasse.eq(Integer.valueOf(unbekanntId)).or(d.spektralklasse.isNull()).and(d.objektid.in(idCache.getObjekttypenidsSterne())))
					.fetchCount()));

			logger.debug("getSpektraltypSonnenaehnlicherSterne (unbekannte werte ermitteln) dauerte " + (System.currentTimeMillis() - timeUS) + " ms");

			// The dissimilar count excludes both the "G" id and the unknown id, so no row falls
			// into two buckets.
			final long timeA = System.currentTimeMillis();

			// unähnlich
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(d.count()).from(d)
					.where(d.spektralklasse.notIn(gId, unbekanntId).and(d.objektid.in(idCache.getObjekttypenidsSterne()))).fetchCount()));

			logger.debug("getSpektraltypSonnenaehnlicherSterne (unähnliche werte ermitteln) dauerte " + (System.currentTimeMillis() - timeA) + " ms");

			// Only the similar bucket drops the sun's data row, matching the other count methods.
			final long timeSA = System.currentTimeMillis();

			// sonnenähnlich
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(d.count()).from(d)
					.where(d.spektralklasse.eq(Integer.valueOf(gId)).and(d.objektid.in(idCache.getObjekttypenidsSterne())).and(d.id.ne(Integer.valueOf(idCache.getDatenIdSonne()))))
					.fetchCount()));

			logger.debug("getSpektraltypSonnenaehnlicherSterne (sonnenähnliche werte ermitteln) dauerte " + (System.currentTimeMillis() - timeSA) + " ms");

		} catch (RuntimeException | SQLException e) {
			logger.error(e);
		}
		return result;
	}

	/**
	 * Luminosity class counts: unknown is the "unbekannt" class or a null class, dissimilar is any
	 * other non-null class except "V", and similar is class "V" minus the sun.
	 */
	@Override
	public List<Integer> getLeuchtkraftklasseSonnenaehnlicherSterne() {
		final List<Integer> result = new ArrayList<>();
		try {
			final long timeStart = System.currentTimeMillis();

			final QDaten d = QDaten.daten;

			// These lookups throw IllegalArgumentException when a class name is missing; the catch
			// below handles only SQLException, so that exception leaves this method.
			final int leuchtkraftklassenID = getLeuchtkraftklassenID("unbekannt");
			final int leuchtkraftklassenIDV = getLeuchtkraftklassenID("V");

			// Summe aller Unbekannten
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(d.count()).from(d)
					.where(d.lumin.eq(Integer.valueOf(leuchtkraftklassenID)).or(d.lumin.isNull()).and(d.objektid.in(idCache.getObjekttypenidsSterne()))).fetchCount()));

			// Summe aller nicht V-Typen
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(d.count()).from(d)
					.where(d.lumin.notIn(leuchtkraftklassenID, leuchtkraftklassenIDV).and(d.lumin.isNotNull()).and(d.objektid.in(idCache.getObjekttypenidsSterne())))
					.fetchCount()));

			// Summe aller V-Typen
			result.add(Integer.valueOf((int) datenbankverbinder.getQueryFactory().select(d.count()).from(d)
					.where(d.lumin.eq(Integer.valueOf(leuchtkraftklassenIDV)).and(d.objektid.in(idCache.getObjekttypenidsSterne())).and(d.id.ne(Integer.valueOf(idCache.getDatenIdSonne()))))
					.fetchCount()));

			logger.debug("getLeuchtkraftklasseSonnenaehnlicherSterne dauerte " + (System.currentTimeMillis() - timeStart) + " ms");
		} catch (final SQLException e) {
			logger.error(e);
		}
		return result;
	}

	/**
	 * Checks every property at once. The returned list holds the unknown count, the dissimilar
	 * count, the similar count and then the data ids of every similar star, so its length is 3
	 * plus the number of matches.
	 */
	@Override
	public List<Integer> getSonnenaehnlicheSterne2(final SonnenaehnlicheSterneDto dto) {
		final double masseMinimal = dto.getMasseMinimal();
		final double masseMaximal = dto.getMasseMaximal();
		final double bvMinimal = dto.getBvMinimal();
		final double bvMaximal = dto.getBvMaximal();
		final double absoluteHelligkeitMinimal = dto.getAbsoluteHelligkeitMinimal();
		final double absoluteHelligkeitMaximal = dto.getAbsoluteHelligkeitMaximal();
		final double metalMinimal = dto.getMetalMinimal();
		final double metalMaximal = dto.getMetalMaximal();
		final double alterMaximal = dto.getAlterMaximal();
		final double alterMinimal = dto.getAlterMinimal();
		final List<Integer> result = new ArrayList<>();
		try {
			final long timeStart = System.currentTimeMillis();
			final QDaten d = QDaten.daten;
			final QObjekttypen obj = QObjekttypen.objekttypen;
			final QKategorie kat = QKategorie.kategorie;
			final QObjektalter alter = QObjektalter.objektalter;
			final QSpektraltyp spek = QSpektraltyp.spektraltyp;
			final QLumin lumin = QLumin.lumin;

			// Read once so the sun can be left out of both the unknown and the similar query.
			final int datenIdSonne = idCache.getDatenIdSonne();
			// Subquery for the id of the star category; it narrows the spectral type lookups below
			// to star spectral types.
			final SQLQuery<Integer> istStern = SQLExpressions.select(kat.id).from(kat).where(kat.name.eq(ObjektKategorie.STERNE.getKategorienName()));

			// Unbekannte Werte
			final long timeUS = System.currentTimeMillis();
			// Subqueries for the "unbekannt" spectral type and luminosity class ids, compared
			// inside the unknown query rather than fetched beforehand.
			final SQLQuery<Integer> spektralsub = SQLExpressions.select(spek.id).from(spek).where(spek.typ.eq("unbekannt").and(spek.kid.eq(istStern)));
			final SQLQuery<Integer> luminsub = SQLExpressions.select(lumin.id).from(lumin).where(lumin.typ.eq("unbekannt"));

			// A star is unknown if any single property has its unknown marker: the unknown
			// spectral type or luminosity class, mass 0, B-V, metallicity or absolute magnitude
			// -100, or no age row. A star is counted once even if several properties are unknown.
			final Long unbekannteAnzahl = datenbankverbinder.getQueryFactory().select(d.id.count()).from(d)
					.where(d.objektid.in((idCache.getObjekttypenidsSterne())).and(d.id.ne(Integer.valueOf(datenIdSonne))).and(
							d.spektralklasse.eq(spektralsub).or(d.lumin.eq(luminsub)).or(d.masse.eq(Double.valueOf(0))).or(d.bv.eq(Double.valueOf(-100)))
									.or(d.metallizitaet.eq(Double.valueOf(-100))).or(d.ah.eq(Double.valueOf(-100))).or(d.id.notIn(SQLExpressions.select(alter.datenid).from(alter)))))
					.fetchOne();

			// A null count is treated as 0 so the list always starts with a number.
			final int anzahlUnbekannt = unbekannteAnzahl != null ? unbekannteAnzahl.intValue() : 0;
			result.add(Integer.valueOf(anzahlUnbekannt));

			logger.debug("sterne mit unbekannten werten ermitteln dauerte " + (System.currentTimeMillis() - timeUS) + " ms");

			// Start of the similar selection, timed for the debug log.
			final long timeSä = System.currentTimeMillis();
			// Sterne, deren Werte alle innerhalb der Parameter liegen
			final SQLQuery<Integer> spektralsub2 = SQLExpressions.select(spek.id).from(spek).where(spek.typ.eq("G").and(spek.kid.eq(istStern)));
			// Similar stars must have spectral type "G" and luminosity class "V" in addition to
			// lying strictly inside every numeric range.
			final SQLQuery<Integer> luminsub2 = SQLExpressions.select(lumin.id).from(lumin).where(lumin.typ.eq("V"));

			// The inner join with the age table drops stars without an age row, which the unknown
			// query counts as unknown. The ids are fetched instead of only counted because they
			// are appended to the result.
			final List<Integer> selectSpektral = datenbankverbinder.getQueryFactory().select(d.id).from(d).join(alter).on(d.id.eq(alter.datenid))
					.where(d.objektid.in(idCache.getObjekttypenidsSterne()).and(d.id.ne(Integer.valueOf(datenIdSonne))).and(d.spektralklasse.eq(spektralsub2)).and(d.lumin.eq(luminsub2))
							.and(d.masse.gt(Double.valueOf(masseMinimal)).and(d.masse.lt(Double.valueOf(masseMaximal)))).and(d.bv.gt(Double.valueOf(bvMinimal)).and(d.bv.lt(Double.valueOf(bvMaximal))))
							.and(d.metallizitaet.gt(Double.valueOf(metalMinimal)).and(d.metallizitaet.lt(Double.valueOf(metalMaximal))))
							.and(d.ah.gt(Double.valueOf(absoluteHelligkeitMinimal)).and(d.ah.lt(Double.valueOf(absoluteHelligkeitMaximal))))
							.and(alter.alter.gt(Double.valueOf(alterMinimal)).and(alter.alter.lt(Double.valueOf(alterMaximal)))))
					.fetch();

			logger.debug("sonnenähnliche werte ermitteln dauerte " + (System.currentTimeMillis() - timeSä) + " ms");

			final long timeA = System.currentTimeMillis();
			// Alle Sterne die die parameter nicht komplett innehalb haben

			result.add(Integer.valueOf(kategorienRepository.getAnzahl(ObjektKategorie.STERNE.getKategorienName()) - (anzahlUnbekannt + selectSpektral.size() + 1)));
			// The similar count must come before the ids, so callers find it at index 2 and the
			// ids from index 3 on.
			result.add(Integer.valueOf(selectSpektral.size()));

			result.addAll(selectSpektral);
			logger.debug("unähnliche werte ermitteln dauerte " + (System.currentTimeMillis() - timeA) + " ms");

			logger.debug("getSonnenaehnlicheSterne2 dauerte " + (System.currentTimeMillis() - timeStart) + " ms");
		} catch (SQLException | RuntimeException e) {
			// On failure the list keeps whatever was added before the error, so callers may get
			// fewer than three leading counts.
			logger.error("getSonnenaehnlicheSterne2(" + masseMinimal + "," + masseMaximal + "," + bvMinimal + "," + bvMaximal + "," + absoluteHelligkeitMinimal + ","
					+ absoluteHelligkeitMaximal + "," + metalMinimal + "," + metalMaximal + ")", e);
		}
		return result;
	}

	/**
	 * Looks up the id of a luminosity class by its name. Both a missing row and a failing query
	 * end in IllegalArgumentException, so the caller never gets a made-up id.
	 */
	private int getLeuchtkraftklassenID(final String typ) {
		try {
			final QLumin lumin = QLumin.lumin;
			// fetchOne expects at most one row for the name.
			final Integer lID = datenbankverbinder.getQueryFactory().select(lumin.id).from(lumin).where(lumin.typ.eq(typ)).fetchOne();
			// A missing class is turned into an exception here, which the catch below logs and
			// wraps again.
			if (lID == null) {
				throw new IllegalArgumentException("keine Leuchtkraftklasse für '" + typ + "' gefunden!");
			}
			return lID.intValue();
		} catch (final RuntimeException e) {
			logger.error("getLeuchtkraftklassenID(" + typ + ")", e);
			// The first exception is kept as the cause, so the log and the thrown exception both
			// show the original failure.
			throw new IllegalArgumentException("Datenbankfehler beim Abrufen der Leuchtkraftklasse für '" + typ + "'", e);
		}
	}
}
