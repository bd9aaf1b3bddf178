/*
 * Builds, for each central object of the chosen kind, the total mass of its confirmed planets
 * alongside the object's own mass. The query joins the data table with itself under two aliases,
 * linking planet rows to their central object through zugehoerigkeit. Central objects are picked
 * by a filter built from the enum and the cached ids. Rows are summed per central object and
 * turned into SystemMassen, with brown dwarf masses converted to solar masses on the way.
 */
package de.elrovan.simulationen.dbmodel.kategorien;

import com.google.inject.Inject;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.BooleanExpression;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.simulationen.dbmodel.kategorien.api.IPlanetenDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.SystemMassen;
import de.elrovan.simulationen.dbmodel.kategorien.api.ZentralobjektTyp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Abfragen zu Planeten und ihren Zentralobjekten. Als Eager Singleton gebunden: der Konstruktor
 * greift nicht auf die Datenbank zu.
 */
public final class PlanetenDAO implements IPlanetenDAO {

	/**
	 * Braune Zwerge stehen in Jupitermassen in der Datenbank, Sterne in Sonnenmassen
	 * (1,991e30 kg / 1,898e27 kg).
	 */
	private static final double JUPITERMASSEN_PRO_SONNENMASSE = 1.991e30 / 1.898e27;

	/**
	 * Supplies the data id of the Sun and the object type id lists that classify rows as planets,
	 * stars or brown dwarfs.
	 */
	private final IIdCacheDAO idCache;
	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public PlanetenDAO(final IIdCacheDAO idCache, final IDatenbankverbinder datenbankverbinder) {
		this.idCache = idCache;
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public List<SystemMassen> getSonnenMasseUndPlanetenMasse(final ZentralobjektTyp zentralobjektTyp) throws SQLException {
		// Planet and central object are rows of the same table, so two separate aliases are needed
		// to join one row to another.
		final QDaten planet = new QDaten("planet");
		final QDaten zentralobjekt = new QDaten("zentralobjekt");
		// Read once so NUR_SONNE and NUR_STERNE test against the same id; NUR_STERNE excludes it,
		// so the Sun's system never appears under both choices.
		final int datenIdSonne = idCache.getDatenIdSonne();
		// A switch expression over the enum must cover every constant, so a new ZentralobjektTyp
		// stops this from compiling until it gets a case.
		final BooleanExpression auswahlZentralobjekt = switch (zentralobjektTyp) {
			case NUR_SONNE -> zentralobjekt.id.eq(datenIdSonne);
			case NUR_BRAUNE_ZWERGE -> zentralobjekt.objektid.in(idCache.getObjekttypenidsBraunezwerge());
			case NUR_STERNE -> zentralobjekt.objektid.in(idCache.getObjekttypenidsSterne()).and(zentralobjekt.id.ne(datenIdSonne));
		};
		// Only masses above zero pass, which also drops null masses. Grouping by id and mass
		// yields one row per central object, ordered by id. A central object with no qualifying
		// planet gives no row.
		final List<Tuple> zeilen = datenbankverbinder.getQueryFactory()
				.select(zentralobjekt.id, zentralobjekt.masse, planet.masse.sum())
				.from(planet)
				.join(zentralobjekt).on(planet.zugehoerigkeit.eq(zentralobjekt.id))
				.where(planet.objektid.in(idCache.getObjekttypenidsPlaneten())
						.and(planet.entdeckungbestaetigt.isTrue())
						.and(planet.masse.gt(0.0))
						.and(zentralobjekt.masse.gt(0.0))
						.and(auswahlZentralobjekt))
				.groupBy(zentralobjekt.id, zentralobjekt.masse)
				.orderBy(zentralobjekt.id.asc())
				.fetch();
		final List<SystemMassen> result = new ArrayList<>(zeilen.size());
		for (final Tuple zeile : zeilen) {
			// The gt(0.0) filter excludes null central masses, so this unboxing never meets a
			// null.
			double zentralobjektMasse = zeile.get(zentralobjekt.masse);
			if (zentralobjektTyp == ZentralobjektTyp.NUR_BRAUNE_ZWERGE) {
				// For example, a brown dwarf stored as 50 Jupiter masses becomes 50 / about 1049 ≈
				// 0.048 solar masses, the unit SystemMassen expects.
				zentralobjektMasse = zentralobjektMasse / JUPITERMASSEN_PRO_SONNENMASSE;
			}
			// The planet sum is left in Jupiter masses, the unit of the record's first component.
			result.add(new SystemMassen(zeile.get(planet.masse.sum()), zentralobjektMasse));
		}
		return result;
	}

}
