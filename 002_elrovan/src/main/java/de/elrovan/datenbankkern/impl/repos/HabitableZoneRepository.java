/*
 * Stores, reads and deletes one habitable-zone row, holding an inner and an outer bound, per Daten
 * id. calculateAndSave accepts only objects that already have a Daten id and skips anything that
 * is not a star. For stars it runs HabitateZoneRechner and, if the calculation succeeds, writes
 * the bounds, updating the existing row for that Daten id or inserting a new one.
 * getInnerAndOuterHZ returns the bounds as a pair, or an empty Optional when no row exists.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.helfer.HabitateZoneRechner;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IHabitableZoneRepository;
import de.elrovan.datenbankkern.api.repos.Pair;
import de.elrovan.datenbankkern.querydsl5.HabitableZone;
import de.elrovan.datenbankkern.querydsl5.QHabitableZone;

import java.sql.SQLException;
import java.util.Optional;

public class HabitableZoneRepository implements IHabitableZoneRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QHabitableZone qHabitableZone = QHabitableZone.habitableZone;

	@Inject
	public HabitableZoneRepository(final IDatenbankverbinder theDatenbankverbinder) {
		datenbankverbinder = theDatenbankverbinder;
	}

	@Override
	public void calculateAndSave(final IElrovanObjekt objekt) throws SQLException {
		// The Daten id is the key of the zone row. This check comes before the category test, so
		// an unsaved non-star also throws.
		if (objekt.getDatenid() == null) {
			throw new IllegalArgumentException("Elrovan Objekt noch nicht gespeichert");
		}

		// Non-stars return without touching any zone row already stored for them.
		if (!ObjektKategorie.STERNE.equals(objekt.getCategory())) {
			return;
		}

		final HabitateZoneRechner rechner = new HabitateZoneRechner();
		// If the calculation fails, nothing is written and a previously stored zone stays as it
		// was.
		if (rechner.berechne(objekt)) {
			boolean neu = false;
			// lesen
			HabitableZone zone = datenbankverbinder.getQueryFactory().selectFrom(qHabitableZone)
					.where(qHabitableZone.datenid.eq(objekt.getDatenid())).fetchOne();
			// neu records whether a row existed, so the same zone object can feed either the
			// insert or the update below.
			if (zone == null) {
				neu = true;
				zone = new HabitableZone();
				zone.setDatenid(objekt.getDatenid());
			}

			zone.setInnerHz(rechner.getInnereHZ());
			zone.setOuterHz(rechner.getAussereHZ());

			if (neu) {
				datenbankverbinder.getNewSqlInsertClause(qHabitableZone).populate(zone).execute();
			} else {
				datenbankverbinder.getNewSqlUpdateClause(qHabitableZone).populate(zone)
						.where(qHabitableZone.datenid.eq(zone.getDatenid()))
						.execute();
			}
		}
	}

	@Override
	public Optional<Pair<Double, Double>> getInnerAndOuterHZ(final int datenid) {
		// fetchOne throws a QueryDSL NonUniqueResultException if more than one row has this Daten
		// id.
		final HabitableZone result = datenbankverbinder.getQueryFactory().selectFrom(qHabitableZone)
				.where(qHabitableZone.datenid.eq(datenid))
				.fetchOne();

		if (result == null) {
			return Optional.empty();
		} else {
			return Optional.of(Pair.of(result.getInnerHz(), result.getOuterHz()));
		}
	}

	@Override
	public void delete(final int datenid) throws SQLException {
		datenbankverbinder.getNewSqlDeleteClause(qHabitableZone).where(qHabitableZone.datenid.eq(datenid)).execute();
	}
}
