/*
 * Counts confirmed objects of the given object types per discovery method. It joins the data table
 * to the method table, groups on the method name and maps each row to an
 * EntdeckungsMethodenStatistik, keeping the query's order.
 */
package de.elrovan.simulationen.dbmodel.kategorien;

import com.google.inject.Inject;
import com.querydsl.core.Tuple;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QEntdeckungsmethode;
import de.elrovan.simulationen.dbmodel.kategorien.api.EntdeckungsMethodenStatistik;
import de.elrovan.simulationen.dbmodel.kategorien.api.IPlanetenEntdeckungsmethodeDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistik der Entdeckungsmethoden.
 */
public final class PlanetenEntdeckungsmethodeDAO implements IPlanetenEntdeckungsmethodeDAO {

	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public PlanetenEntdeckungsmethodeDAO(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public List<EntdeckungsMethodenStatistik> getAnzahlObjekteProEntdeckungsmethode(final List<Integer> objekttypIds) {
		final QDaten daten = QDaten.daten;
		final QEntdeckungsmethode methode = QEntdeckungsmethode.entdeckungsmethode;
		// The inner join leaves out objects whose discovery method id matches no method row.
		// Sorting by count descending and then by name puts methods with equal counts in
		// alphabetical order.
		final List<Tuple> zeilen = datenbankverbinder.getQueryFactory()
				.select(methode.methode, daten.id.count())
				.from(daten)
				.join(methode).on(daten.entdeckungsmethode.eq(methode.id))
				.where(daten.objektid.in(objekttypIds).and(daten.entdeckungbestaetigt.isTrue()))
				.groupBy(methode.methode)
				.orderBy(daten.id.count().desc(), methode.methode.asc())
				.fetch();
		final List<EntdeckungsMethodenStatistik> result = new ArrayList<>(zeilen.size());
		for (final Tuple zeile : zeilen) {
			// The count arrives as a Long and is unboxed into the record's long component.
			result.add(new EntdeckungsMethodenStatistik(zeile.get(methode.methode), zeile.get(daten.id.count())));
		}
		return result;
	}

}
