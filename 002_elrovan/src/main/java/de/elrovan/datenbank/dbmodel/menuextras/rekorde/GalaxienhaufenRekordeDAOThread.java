/*
 * Finds the nearest and farthest galaxy clusters in the database and hands two formatted result
 * rows to an observer. run first checks that the cluster category has entries, then looks up the
 * cluster object-type id. It queries the extreme distances in one statement and scans the rows for
 * the matching names. call wraps run so the work can be submitted to an executor. The result list
 * lives in the instance, so a second run on the same object appends to the rows of the first.
 */
package de.elrovan.datenbank.dbmodel.menuextras.rekorde;

import com.querydsl.core.Tuple;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GalaxienhaufenRekordeDAOThread implements Callable<Void> {

	/**
	 * Sent together with the result list in observer.addErgebnis at the end of run.
	 */
	private static final int AUFRUFER_ID = 10;
	private final List<String> ergebnis = new ArrayList<>();
	private final ILogging logger;
	private final IRekordeDAOObserver observer;
	private final ISprachcontainer i18n;
	private final IKategorienRepository kategorienRepository;
	private final IDatenbankverbinder datenbankverbinder;

	public GalaxienhaufenRekordeDAOThread(ISprachcontainer i18n,
	                                      IRekordeDAOObserver observer,
	                                      IKategorienRepository kategorienRepository, IDatenbankverbinder datenbankverbinder) {
		this.observer = observer;
		this.i18n = i18n;
		this.logger = LoggingFactory.getLoggerForClass(getClass());
		this.kategorienRepository = kategorienRepository;
		this.datenbankverbinder = datenbankverbinder;
	}

	public void run() {
		try {
			// When the cluster category has no entries, the method returns inside the try, before
			// the observer call at the end, so the observer receives nothing in that case.
			boolean kategorieVorhanden = kategorienRepository.getAnzahl(ObjektKategorie.GALAXIENHAUFEN.getKategorienName()) > 0;
			if (!kategorieVorhanden) {
				return;
			}
			QDaten daten = QDaten.daten;
			QNamen namen1 = QNamen.namen1;
			QObjekttypen objekttypen = QObjekttypen.objekttypen;

			long start = System.currentTimeMillis();
			Integer galaxienhaufenId = datenbankverbinder.getQueryFactory()
					.select(objekttypen.id)
					.from(objekttypen)
					.where(objekttypen.typ.eq("Galaxienhaufen"))
					.fetchOne();

			// The union yields at most two distance values: the smallest positive distance and the
			// largest distance of the cluster type. The outer query then returns every cluster row
			// with one of those distances, joined with its names. An object with several names, or
			// several objects at the same distance, therefore give several rows.
			List<Tuple> resultSet = datenbankverbinder.getQueryFactory()
					.select(daten.entfernung, namen1.namen)
					.from(daten)
					.leftJoin(namen1).on(daten.id.eq(namen1.datenid))
					.where(daten.entfernung.in(
						SQLExpressions.union(
							SQLExpressions
									.select(daten.entfernung.min())
									.from(daten)
									.where(daten.objektid.eq(galaxienhaufenId).and(daten.entfernung.gt(0.0))),
							SQLExpressions
									.select(daten.entfernung.max())
									.from(daten)
									.where(daten.objektid.eq(galaxienhaufenId))
						)
					).and(daten.objektid.eq(galaxienhaufenId)))
					.fetch();
			String nearest = null;
			String farthest = null;
			double minEntfernung = 0.0;
			double maxEntfernung = 0.0;
			// Both extremes start from the first row. Later rows replace them only on a strictly
			// greater or smaller distance, so among equal distances the first name encountered
			// wins. The else-if is enough because a value above the current maximum cannot also be
			// below the current minimum.
			for (Tuple zeile : resultSet) {
				String name = zeile.get(namen1.namen);
				double entfernung = zeile.get(daten.entfernung);
				if (nearest == null) {
					nearest = name;
					minEntfernung = entfernung;
				}
				if (farthest == null) {
					farthest = name;
					maxEntfernung = entfernung;
				}
				if (entfernung > maxEntfernung) {
					farthest = name;
					maxEntfernung = entfernung;
				} else if (entfernung < minEntfernung) {
					nearest = name;
					minEntfernung = entfernung;
				}
			}
			// Each row has the form label;name;distance ly, with the distance formatted for the
			// current language.
			ergebnis.add(i18n.getString("db_m407") + ";" + nearest + ";" + i18n.toLocalisedDouble(minEntfernung) + " ly");
			ergebnis.add(i18n.getString("db_m408") + ";" + farthest + ";" + i18n.toLocalisedDouble(maxEntfernung) + " ly");
			long ende = System.currentTimeMillis();
			logger.debug("collect galaxy cluster data needs " + (ende - start) + " ms");
		} catch (RuntimeException | SQLException e) {
			logger.error(e);
		}
		// Ergebnis der Arbeit zurück an den Aufrufer
		observer.addErgebnis(ergebnis, AUFRUFER_ID);
	}

	@Override
	public Void call() throws Exception {
		run();
		return null;
	}

}
