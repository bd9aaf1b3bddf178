/*
 * Answers time-based questions about daten from its stamp column: ids from a given day or later,
 * the distinct days present, counts of rows newer than an instant, and the stamp of a named
 * object. Each method runs one query through the shared query factory. Failures are logged and
 * turned into an empty or zero result, except in getZuletztAktualisiert, which returns null.
 */
package de.elrovan.datenbank.dbmodel.basis;

import com.google.inject.Inject;
import com.querydsl.sql.SQLQuery;

import de.elrovan.datenbank.dbmodel.api.ITimestampDAO;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.impl.cache.IdCacheDAO;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public final class TimestampDAO implements ITimestampDAO {

	private final ILogging logging = LoggingFactory.getLoggerForClass(getClass());

	private final IDatenbankverbinder datenbankverbinder;
	private final IdCacheDAO idCacheDAO;

	@Inject
	public TimestampDAO(IDatenbankverbinder datenbankverbinder, IdCacheDAO idCacheDAO) {
		this.datenbankverbinder = datenbankverbinder;
		this.idCacheDAO = idCacheDAO;
	}

	@Override
	public List<Integer> getIDsFuerTag(String tag) {
		try {
			final QDaten qDaten = QDaten.daten;

			// tag must have the yyyy-mm-dd form that Timestamp.valueOf accepts; otherwise it
			// throws IllegalArgumentException, which is caught below as a RuntimeException. The
			// upper bound is the last microsecond of the day, so between includes the whole day.
			final Timestamp beginOfDay = Timestamp.valueOf(tag + " 00:00:00.0");
			final Timestamp endOfDay = Timestamp.valueOf(tag + " 23:59:59.999999");

			final List<Integer> results = datenbankverbinder.getQueryFactory().select(qDaten.id)
					.from(qDaten)
					.where(qDaten.stamp.between(beginOfDay, endOfDay))
					.orderBy(qDaten.id.asc())
					.fetch();

			return results != null ? results : new ArrayList<>();
		} catch (RuntimeException e) {
			logging.error("Fehler in getIDsFuerTag(" + tag + ")", e);
			return new ArrayList<>();
		}
	}

	@Override
	public List<Integer> getIDsNachTag(String tag) {
		try {
			final QDaten qDaten = QDaten.daten;

			final Timestamp beginOfDay = Timestamp.valueOf(tag + " 00:00:00.0");

			final List<Integer> results = datenbankverbinder.getQueryFactory().select(qDaten.id)
					.from(qDaten)
					.where(qDaten.stamp.goe(beginOfDay))
					.orderBy(qDaten.id.asc())
					.fetch();

			return results != null ? results : new ArrayList<>();
		} catch (RuntimeException e) {
			logging.error("Fehler in getIDsNachTag(" + tag + ")", e);
			return new ArrayList<>();
		}
	}

	@Override
	public List<String> getZeitraeume() {
		final QDaten qDaten = QDaten.daten;

		String datum;
		String letztesDatum = "";
		final List<String> zeitraeume = new ArrayList<>();
		try {
			final List<Timestamp> results = datenbankverbinder.getQueryFactory().select(qDaten.stamp)
					.from(qDaten)
					.orderBy(qDaten.stamp.asc())
					.fetch();

			for (Timestamp jetzigesDatum : results) {
				// Timestamp.toString begins with yyyy-mm-dd, so the first ten characters are the
				// day. Because the stamps arrive sorted, comparing with the previous day lists
				// each day once.
				datum = jetzigesDatum.toString().substring(0, 10);

				if (!datum.equals(letztesDatum)) {
					zeitraeume.add(datum);
					letztesDatum = datum;
				}
			}

		} catch (Exception e) {
			logging.error(e);
		}

		return zeitraeume;
	}

	@Override
	public long countInsertedIdsAfterDate(Instant lastConfidence) {
		final QDaten qDaten = QDaten.daten;

		try {
			final SQLQuery<?> query = datenbankverbinder.getQueryFactory().selectFrom(qDaten)
					.where(qDaten.stamp.after(new Timestamp(lastConfidence.toEpochMilli())));

			return query.fetchCount();
		} catch (Exception e) {
			logging.error(e);
			return 0L;
		}
	}

	@Override
	public Timestamp getZuletztAktualisiert(String objektName) throws SQLException {
		final QDaten qDaten = QDaten.daten;
		final QNamen qNamen = QNamen.namen1;

		try {
			// No order is set, so with several matching name rows the first row returned decides
			// the stamp; an unknown name yields null, the same value as after an error.
			return datenbankverbinder.getQueryFactory().select(qDaten.stamp)
					.from(qDaten)
					.leftJoin(qNamen)
					.on(qDaten.id.eq(qNamen.datenid))
					.where(qNamen.namen.eq(objektName))
					.fetchFirst();
		} catch (Exception e) {
			logging.error("Fehler in getZuletztAktualisiert(" + objektName + "):\n" + e.toString(), e);
			return null;
		}
	}

	@Override
	public long countInsertedExoplanetIdsAfterDate(Instant lastConfidence) {
		final QDaten qDaten = QDaten.daten;

		try {
			// Same count as countInsertedIdsAfterDate, restricted to the object types that the id
			// cache lists as planets.
			final SQLQuery<?> query = datenbankverbinder.getQueryFactory().selectFrom(qDaten)
					.where(qDaten.stamp.after(new Timestamp(lastConfidence.toEpochMilli()))
							.and(qDaten.objektid.in(idCacheDAO.getObjekttypenidsPlaneten())));

			return query.fetchCount();
		} catch (Exception e) {
			logging.error(e);
			return 0L;
		}
	}
}
