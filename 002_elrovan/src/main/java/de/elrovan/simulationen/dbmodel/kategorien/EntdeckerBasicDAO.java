/*
 * Counts, for each requested discoverer surname, the distinct data entries linked through the
 * ztentdecker join table. It uses a single grouped QueryDSL query.
 */
package de.elrovan.simulationen.dbmodel.kategorien;

import com.google.inject.Inject;
import com.querydsl.core.Tuple;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.querydsl5.QEntdecker;
import de.elrovan.datenbankkern.querydsl5.QZtentdecker;
import de.elrovan.simulationen.dbmodel.kategorien.api.IEntdeckerBasicDAO;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Grundlegende Abfragen zu Entdeckern.
 */
public final class EntdeckerBasicDAO implements IEntdeckerBasicDAO {

	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public EntdeckerBasicDAO(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public Map<String, Integer> getEntdeckerUndAnzahl(final List<String> namen) {
		// A LinkedHashMap keeps the input order, and seeding every name with 0 means names without
		// any match still appear with a count of 0.
		final Map<String, Integer> result = new LinkedHashMap<>();
		for (final String name : namen) {
			result.put(name, 0);
		}
		// Skips the query for an empty list, so an empty in clause is never built.
		if (namen.isEmpty()) {
			return result;
		}
		final QEntdecker entdecker = QEntdecker.entdecker;
		final QZtentdecker ztentdecker = QZtentdecker.ztentdecker;
		// Joins discoverers to their links and counts distinct datenid per surname. Duplicate
		// names in the input collapse to one map key.
		final List<Tuple> zeilen = datenbankverbinder.getQueryFactory()
				.select(entdecker.nachname, ztentdecker.datenid.countDistinct())
				.from(entdecker)
				.join(ztentdecker).on(ztentdecker.entdeckerid.eq(entdecker.id))
				.where(entdecker.nachname.in(namen))
				.groupBy(entdecker.nachname)
				.fetch();
		for (final Tuple zeile : zeilen) {
			// The count comes back as a Long and is narrowed with intValue, overwriting the seeded
			// 0.
			result.put(zeile.get(entdecker.nachname), zeile.get(ztentdecker.datenid.countDistinct()).intValue());
		}
		return result;
	}

}
