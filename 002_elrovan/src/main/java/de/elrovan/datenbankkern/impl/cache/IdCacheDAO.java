/*
 * Lazily reads and memoizes two kinds of data. The first is the object type ids of each category,
 * found by joining the type table to the category table on the category's name. The second is the
 * data id of the object named "Sonne". Concurrent callers are handled by a concurrent map and a
 * volatile field. Two threads that miss at the same time may both query, and the later put
 * replaces the earlier list. Empty id lists and a missing sun are never stored, so every call
 * repeats the query until data exists.
 */
package de.elrovan.datenbankkern.impl.cache;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Zwischenspeicher für die Objekttyp-IDs je Kategorie und die Datenid der Sonne.
 * <p>
 * Die Instanz entsteht als eager Singleton, bevor die Datenbank geöffnet ist; deshalb wird erst
 * beim ersten Zugriff gelesen. Singleton, damit auch die Klassen, die diese Klasse direkt statt
 * über {@link IIdCacheDAO} injizieren, dieselbe Instanz erhalten.
 * </p>
 */
@Singleton
public final class IdCacheDAO implements IIdCacheDAO {

	private static final String SONNE = "Sonne";

	private final IDatenbankverbinder datenbankverbinder;

	/**
	 * Holds only non-empty, unmodifiable lists ordered by ascending id.
	 */
	private final Map<ObjektKategorie, List<Integer>> objekttypenids = new ConcurrentHashMap<>();

	/**
	 * Stays null until a data id for the sun has been found.
	 */
	private volatile Integer datenIdSonne;

	@Inject
	public IdCacheDAO(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	/**
	 * A cache miss runs the join query. Its result is cached only when it is non-empty.
	 */
	private List<Integer> getObjekttypenids(final ObjektKategorie kategorie) {
		List<Integer> ids = objekttypenids.get(kategorie);
		if (ids == null) {
			final QObjekttypen objekttypen = QObjekttypen.objekttypen;
			final QKategorie qKategorie = QKategorie.kategorie;
			// List.copyOf returns an unmodifiable list, so callers can't alter the cached value
			// that other callers share.
			ids = List.copyOf(datenbankverbinder.getQueryFactory()
					.select(objekttypen.id)
					.from(objekttypen)
					.join(qKategorie)
					.on(objekttypen.kategorieid.eq(qKategorie.id))
					.where(qKategorie.name.eq(kategorie.getKategorienName()))
					.orderBy(objekttypen.id.asc())
					.fetch());
			// Leere Ergebnisse werden nicht behalten, damit sie nach dem Befüllen der Datenbank
			// erneut gelesen werden.
			if (!ids.isEmpty()) {
				objekttypenids.put(kategorie, ids);
			}
		}
		return ids;
	}

	@Override
	public List<Integer> getObjekttypenidsSterne() {
		return getObjekttypenids(ObjektKategorie.STERNE);
	}

	@Override
	public List<Integer> getObjekttypenidsPlaneten() {
		return getObjekttypenids(ObjektKategorie.PLANETEN);
	}

	@Override
	public List<Integer> getObjekttypenidsBraunezwerge() {
		return getObjekttypenids(ObjektKategorie.BR_ZWERGE);
	}

	@Override
	public List<Integer> getObjekttypenidsMonde() {
		return getObjekttypenids(ObjektKategorie.MONDE);
	}

	@Override
	public List<Integer> getObjekttypenidsSternhaufen() {
		return getObjekttypenids(ObjektKategorie.STERNHAUFEN);
	}

	@Override
	public List<Integer> getObjekttypenidsGalaxienundnebel() {
		return getObjekttypenids(ObjektKategorie.GALAXIE_NEBEL);
	}

	@Override
	public List<Integer> getObjekttypenidsGalaxienhaufen() {
		return getObjekttypenids(ObjektKategorie.GALAXIENHAUFEN);
	}

	@Override
	public List<Integer> getObjekttypenidsSonstiges() {
		return getObjekttypenids(ObjektKategorie.SONSTIGES);
	}

	@Override
	public int getDatenIdSonne() {
		// Checked without locking. A race between threads only causes an extra identical query,
		// because both threads write the same field.
		if (datenIdSonne == null) {
			final QNamen namen = QNamen.namen1;
			// Takes the first matching name row; the query adds no ordering.
			final Integer id = datenbankverbinder.getQueryFactory()
					.select(namen.datenid)
					.from(namen)
					.where(namen.namen.eq(SONNE))
					.fetchFirst();
			if (id == null) {
				// Ohne Sonne passt -1 auf keine Datenid; nach einem Import wird erneut gelesen.
				return -1;
			}
			// Cached only when found, so a later call after an import repeats the query until the
			// sun exists.
			datenIdSonne = id;
		}
		return datenIdSonne;
	}

}
