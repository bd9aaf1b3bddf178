/*
 * Reads the absolute magnitude, spectral type and luminosity class of star objects in one joined
 * query and flattens each row into three strings.
 */
package de.elrovan.datenbank.dbmodel.basis;

import com.google.inject.Inject;
import com.querydsl.core.Tuple;

import de.elrovan.datamodel.api.ILeuchtkraftklassenDao;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QLumin;
import de.elrovan.datenbankkern.querydsl5.QSpektraltyp;
import de.elrovan.datenbankkern.querydsl5.QSpektraltyp2;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.util.List;

/**
 * Klasse für Queries auf die DB in Zusammenhang mit Leuchtkraftklassen.
 */
public final class LeuchtkraftklassenDao implements ILeuchtkraftklassenDao {

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	private final IDatenbankverbinder datenbankverbinder;
	private final IIdCacheDAO idCacheDAO;

	@Inject
	public LeuchtkraftklassenDao(IDatenbankverbinder datenbankverbinder, IIdCacheDAO idCacheDAO) {
		this.datenbankverbinder = datenbankverbinder;
		this.idCacheDAO = idCacheDAO;
	}

	/**
	 * Erzeugt eine Liste von Spektraltypen, absoluten Helligkeiten, Leuchtkraftklassen fuer jedes
	 * Objekt, wo nicht <code>null</code> oder 'unbekannt'.
	 *
	 * @return 2D-Array, <br>
	 *         Array[i][0] = String absHelligkeit <br>
	 *         Array[i][1] = String Spektraltyp <br>
	 *         Array[i][2] = String Leuchtkraftklassen
	 */
	@Override
	public String[][] findAbsHelligkeitSpTypLk() {
		final QDaten qdaten = QDaten.daten;
		final QLumin qlumin = QLumin.lumin;
		final QSpektraltyp qsp1 = QSpektraltyp.spektraltyp;
		final QSpektraltyp2 qsp2 = QSpektraltyp2.spektraltyp2;

		try {
			// The where clause requires a non-null qlumin.typ, so that left join only keeps rows
			// with a match. Objects are limited to the star type ids from the id cache, and rows
			// with ah of -100 or below, or with typ "unbekannt" in spektraltyp or lumin, are
			// dropped.
			final List<Tuple> results = datenbankverbinder.getQueryFactory().select(qdaten.ah, qsp1.typ, qsp2.typ,
					qlumin.typ)
					.from(qdaten)
					.leftJoin(qdaten.sptypFk, qsp1)
					.leftJoin(qdaten.sptyp2Fk, qsp2)
					.leftJoin(qdaten.luminFk, qlumin)
					.where(qlumin.typ.isNotNull().and(qdaten.objektid.in(idCacheDAO.getObjekttypenidsSterne()))
							.and(qdaten.spektralklasse.isNotNull().and(qdaten.ah.isNotNull())
									.and(qdaten.ah.gt(Double.valueOf(-100)))
									.and(qsp1.typ.ne("unbekannt")))
							.and(qlumin.typ.ne("unbekannt")))
					.fetch();

			// The array is sized to the row count before the null check, so each skipped row
			// leaves a trailing entry of three nulls.
			final String[][] ausgabe = new String[results.size()][3];
			int index = 0;
			for (Tuple tuple : results) {
				final Double absMag = tuple.get(qdaten.ah);
				final String sp1 = tuple.get(qsp1.typ);
				final Double sp2 = tuple.get(qsp2.typ);
				final String lk = tuple.get(qlumin.typ);

				if (absMag != null && sp2 != null) {
					// The spectral string joins the letter from spektraltyp with the number from
					// spektraltyp2; for example, "G" and 2.0 give "G2.0".
					ausgabe[index] = new String[] {absMag.toString(), sp1 + sp2.toString(), lk};
					index++;
				} else {
					logger.warn("absMag " + absMag + " oder sptyp2 " + sp2 + " ist null");
				}
			}
			return ausgabe;
		} catch (Exception e) {
			logger.error("Fehler in findAbsHelligkeitSpTypLk()", e);
			// Any failure is logged and gives an empty array, so callers cannot tell an error from
			// an empty result.
			return new String[0][0];
		}
	}
}
