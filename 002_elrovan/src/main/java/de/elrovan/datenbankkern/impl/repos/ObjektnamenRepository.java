/*
 * Stores and queries object names in the namen table, where each datenid can have several names
 * and each name carries two flags: proper name, and Bayer/Flamsteed/GCVS designation. save brings
 * the stored names of one datenid into line with a given list and sets the flags through an
 * optional classifier. The read methods map names to data ids and data ids back to names. search
 * serves prefix lookups, capped at MAX_SUCHTREFFER results. Every query goes through the query
 * factory of the injected IDatenbankverbinder.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;
import com.querydsl.sql.SQLQuery;

import de.elrovan.core.Check;
import de.elrovan.core.db.SearchableDataSource;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenKlassifiziererService;
import de.elrovan.datenbankkern.api.repos.ObjektnamenSortierung;
import de.elrovan.datenbankkern.querydsl5.Namen;
import de.elrovan.datenbankkern.querydsl5.QNamen;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Repository für die Namen der Objekte (Tabelle namen). Dient auch als Datenquelle der
 * Namenssuche in Eingabefeldern.
 */
public final class ObjektnamenRepository implements IObjektnamenRepository, SearchableDataSource {

	/** Höchstzahl der Treffer einer Namenssuche. */
	private static final int MAX_SUCHTREFFER = 50;

	private final IDatenbankverbinder datenbankverbinder;
	private final QNamen qNamen = QNamen.namen1;

	@Inject
	public ObjektnamenRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public Integer readDatenid(final String name) throws SQLException {
		if (name == null) {
			return null;
		}
		return datenbankverbinder.getQueryFactory()
				.select(qNamen.datenid)
				.from(qNamen)
				.where(qNamen.namen.eq(name))
				.fetchFirst();
	}

	@Override
	public Integer getIDFuerNamen(final String name, final boolean exakt) throws SQLException {
		if (name == null) {
			return null;
		}
		// The exact path uses the case-sensitive lookup of readDatenid; the other path compares
		// without regard to case.
		if (exakt) {
			return readDatenid(name);
		}
		// The comparison ignores case, so "m31" finds a row stored as "M31". The result is the
		// datenid of the first matching row.
		return datenbankverbinder.getQueryFactory()
				.select(qNamen.datenid)
				.from(qNamen)
				.where(qNamen.namen.equalsIgnoreCase(name))
				.fetchFirst();
	}

	@Override
	public List<String> getNamenByDatenId(final int datenId, final ObjektnamenSortierung sortierung) {
		final SQLQuery<String> query = datenbankverbinder.getQueryFactory()
				.select(qNamen.namen)
				.from(qNamen)
				.where(qNamen.datenid.eq(datenId));
		// Any other value, including null, leaves the order to the database. BEKANNTHEIT sorts
		// descending on iseigenname, then on isbayerflamsteedgcvs2, and orders equally flagged
		// names alphabetically.
		if (sortierung == ObjektnamenSortierung.ALPHABETISCH) {
			query.orderBy(qNamen.namen.asc());
		} else if (sortierung == ObjektnamenSortierung.BEKANNTHEIT) {
			query.orderBy(qNamen.iseigenname.desc(), qNamen.isbayerflamsteedgcvs2.desc(), qNamen.namen.asc());
		}
		return query.fetch();
	}

	@Override
	public void save(final List<String> namen, final Integer datenId,
			final ObjektnamenKlassifiziererService klassifizierer) throws SQLException {
		// The null check comes before any query, so a null datenId never reaches the delete or
		// insert steps.
		if (datenId == null) {
			throw new IllegalArgumentException("datenId ist null");
		}
		// The LinkedHashSet drops repeated names and keeps the caller's order, so "M31" given
		// twice is inserted once. A null list fails here with an exception.
		final Set<String> neueNamen = new LinkedHashSet<>(namen);

		// Stored rows are keyed by their name text, so each requested name can be matched to its
		// existing row without another query.
		final Map<String, Namen> bisherige = new HashMap<>();
		for (final Namen n : datenbankverbinder.getQueryFactory()
				.selectFrom(qNamen)
				.where(qNamen.datenid.eq(datenId))
				.fetch()) {
			bisherige.put(n.getNamen(), n);
		}

		// nicht mehr vorhandene Namen entfernen
		for (final Namen alt : bisherige.values()) {
			// Deleting happens first. For example, with stored {A, B} and the list [B, C], row A
			// is deleted, B is kept and its flags are checked, and C is inserted.
			if (!neueNamen.contains(alt.getNamen())) {
				datenbankverbinder.getNewSqlDeleteClause(qNamen)
						.where(qNamen.id.eq(alt.getId()))
						.execute();
			}
		}

		for (final String name : neueNamen) {
			// Without a classifier both flags come out false. This means saving with a null
			// klassifizierer also resets the flags of names that are already stored.
			final boolean bayerFlamsteedGcvs2 = klassifizierer != null && klassifizierer.isBayerFlamsteedGcvs2(name);
			final boolean eigenname = klassifizierer != null && klassifizierer.isCommonName(name);
			final Namen alt = bisherige.get(name);
			if (alt == null) {
				datenbankverbinder.getNewSqlInsertClause(qNamen)
						.set(qNamen.datenid, datenId)
						.set(qNamen.namen, name)
						.set(qNamen.isbayerflamsteedgcvs2, bayerFlamsteedGcvs2)
						.set(qNamen.iseigenname, eigenname)
						.execute();
			} else if (!Boolean.valueOf(bayerFlamsteedGcvs2).equals(alt.getIsbayerflamsteedgcvs2())
					|| !Boolean.valueOf(eigenname).equals(alt.getIseigenname())) {
				// A name whose stored flags already equal the computed ones is left alone, so
				// repeating save with the same input writes nothing.
				datenbankverbinder.getNewSqlUpdateClause(qNamen)
						.set(qNamen.isbayerflamsteedgcvs2, bayerFlamsteedGcvs2)
						.set(qNamen.iseigenname, eigenname)
						.where(qNamen.id.eq(alt.getId()))
						.execute();
			}
		}
	}

	@Override
	public List<Integer> getIdsFuerNamen(final List<String> namen) {
		// An empty list returns a new empty list without querying.
		if (Check.isEmpty(namen)) {
			return new ArrayList<>();
		}
		// Names that match no row add nothing. Data ids appear once each, in ascending order.
		return datenbankverbinder.getQueryFactory()
				.selectDistinct(qNamen.datenid)
				.from(qNamen)
				.where(qNamen.namen.in(namen))
				.orderBy(qNamen.datenid.asc())
				.fetch();
	}

	@Override
	public boolean gehoertZuEinerDatenid(final List<String> namen) {
		// The result is true for zero or one distinct datenid. For example, ["M31", "Andromeda"]
		// both on datenid 5 gives [5], which is true. Unknown names give [], which is also true.
		// M31 and M42 on data ids 5 and 9 give false.
		return getIdsFuerNamen(namen).size() <= 1;
	}

	@Override
	public List<String> getAllNames(final boolean sortiert) {
		final SQLQuery<String> query = datenbankverbinder.getQueryFactory()
				.select(qNamen.namen)
				.from(qNamen);
		if (sortiert) {
			query.orderBy(qNamen.namen.asc());
		}
		return query.fetch();
	}

	@Override
	public long countNames() {
		// Counts every row of the table, so one object with three names adds 3.
		return datenbankverbinder.getQueryFactory()
				.select(qNamen.id)
				.from(qNamen)
				.fetchCount();
	}

	@Override
	public int countNamen(final List<String> namen) {
		if (Check.isEmpty(namen)) {
			return 0;
		}
		// Counts how many of the given names exist, with each stored name counted once. For
		// example, ["M31", "Andromeda", "XYZ"] with the first two stored yields 2.
		return (int) datenbankverbinder.getQueryFactory()
				.selectDistinct(qNamen.namen)
				.from(qNamen)
				.where(qNamen.namen.in(namen))
				.fetchCount();
	}

	/**
	 * Liefert die Namen, die mit dem Suchtext beginnen (ohne Beachtung der Groß-/Kleinschreibung),
	 * alphabetisch sortiert und höchstens {@value #MAX_SUCHTREFFER}.
	 */
	@Override
	public List<String> search(final String text) {
		// Empty text gives an empty list rather than the first 50 names of the whole table.
		if (Check.isEmpty(text)) {
			return new ArrayList<>();
		}
		return datenbankverbinder.getQueryFactory()
				.select(qNamen.namen)
				.from(qNamen)
				.where(qNamen.namen.startsWithIgnoreCase(text))
				.orderBy(qNamen.namen.asc())
				.limit(MAX_SUCHTREFFER)
				.fetch();
	}

}
