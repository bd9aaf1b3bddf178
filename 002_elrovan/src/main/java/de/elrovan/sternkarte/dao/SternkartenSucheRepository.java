/*
 * Offers prefix search over object names for the star chart, using one query that joins each name
 * to its data row.
 */
package de.elrovan.sternkarte.dao;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QNamen;

import java.util.List;

/**
 * Suche nach Objektnamen für die Sternkarte.
 */
public class SternkartenSucheRepository {

	private final IDatenbankverbinder datenbankverbinder;

	/**
	 * Konstruktor.
	 *
	 * @param datenbankverbinder Datenbankverbindung
	 */
	@Inject
	public SternkartenSucheRepository(IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	/**
	 * Sucht die Namen der Objekte mit Koordinaten, die mit dem Text beginnen (ohne Beachtung der
	 * Groß-/Kleinschreibung).
	 *
	 * @param anfang Anfang des Namens
	 * @param maximal höchstens so viele Namen
	 * @return alphabetisch sortierte Namen
	 */
	public List<String> sucheNamen(String anfang, int maximal) {
		// The join is per name row and the list holds names, so one object can add several
		// entries.
		final QNamen n = QNamen.namen1;
		// Each coordinate is compared on its own, so a row is left out when either RA or DECL is
		// exactly 0. Sorting comes before the limit, so maximal = 50 returns the alphabetically
		// first 50 matches.
		final QDaten daten = QDaten.daten;
		// Objekte mit (0|0) als RA|DECL zeigt die Sternkarte nicht
		return datenbankverbinder.getQueryFactory().select(n.namen).from(n).join(daten).on(n.datenid.eq(daten.id))
				.where(n.namen.startsWithIgnoreCase(anfang)
						.and(daten.ra.ne((double) 0))
						.and(daten.decl.ne((double) 0)))
				.orderBy(n.namen.asc())
				.limit(maximal)
				.fetch();
	}
}
