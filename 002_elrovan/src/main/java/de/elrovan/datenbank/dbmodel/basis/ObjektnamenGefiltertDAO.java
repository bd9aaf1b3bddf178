/*
 * Lists the object names of one category in ascending order, optionally narrowed by the filter
 * configuration. getNamenFuerKategorie checks the index and then either asks the database service
 * for constellation names or runs the query from getSqlQueryFuerKategorie. That query joins names
 * to objects, object types and categories. It then adds the conditions from the injected
 * IFilterDAO and one extra check against the zt table.
 */
package de.elrovan.datenbank.dbmodel.basis;

import com.google.inject.Inject;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.sql.SQLExpressions;
import com.querydsl.sql.SQLQuery;

import de.elrovan.datenbank.dbmodel.api.FilterkonfigurationDto;
import de.elrovan.datenbank.dbmodel.api.IFilterDAO;
import de.elrovan.datenbank.dbmodel.api.IObjektnamenFilterDAO;
import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.datenbankkern.querydsl5.QZt;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class ObjektnamenGefiltertDAO implements IObjektnamenFilterDAO {

	private final ILogging logging = LoggingFactory.getLoggerForClass(getClass());

	private final IFilterDAO filterService;
	private final IKategorienRepository kategorienRepository;
	private final IDatenbankService datenbankService;
	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public ObjektnamenGefiltertDAO(IFilterDAO filterService, IKategorienRepository kategorienRepository,
			IDatenbankService datenbankService, IDatenbankverbinder datenbankverbinder) {
		this.filterService = filterService;
		this.kategorienRepository = kategorienRepository;
		this.datenbankService = datenbankService;
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public List<String> getNamenFuerKategorie(int kategorieIndex, boolean filterAktiv,
			FilterkonfigurationDto filterKonfiguration) {
		List<String> ergebnisse = new ArrayList<>();

		try {
			final List<String> kategorien = kategorienRepository.getKategorien();

			// Indices out of range, including negative ones, give an empty list without touching
			// the database.
			if (kategorien.size() <= kategorieIndex || kategorieIndex < 0) {
				return ergebnisse;
			}

			final String kategorieName = kategorien.get(kategorieIndex);
			logging.debug("gewaehlte Kategorie: " + kategorieName + " (index " + kategorieIndex + ")");

			// Kategorie 9 liefert die Sternbildnamen in der eingestellten Sprache
			if (kategorieIndex == 9) {
				// Index 9 bypasses both the name query and the filter, so filter settings have no
				// effect on this category.
				ergebnisse = datenbankService.getSternbilderNamen(datenbankService.getSternbildsprache());
			} else {
				final SQLQuery<String> query = getSqlQueryFuerKategorie(kategorieIndex, filterAktiv, filterKonfiguration,
						kategorieName);

				ergebnisse = query.fetch();
			}
		} catch (SQLException | RuntimeException e) {
			logging.error("Fehler in getNamenFuerKategorie(" + kategorieIndex + "," + filterAktiv + ")", e);
		}
		return ergebnisse;
	}

	/**
	 * filterKonfiguration is only read when filterAktiv is true.
	 */
	private SQLQuery<String> getSqlQueryFuerKategorie(int kategorieIndex, boolean filterAktiv,
			FilterkonfigurationDto filterKonfiguration, String kategorieName) throws SQLException {
		final QNamen qNamen = QNamen.namen1;
		final QDaten qDaten = QDaten.daten;
		final QObjekttypen qObjekttypen = QObjekttypen.objekttypen;
		final QKategorie qKategorie = QKategorie.kategorie;
		final QZt qZt = QZt.zt;

		final SQLQuery<String> ergebnis = datenbankverbinder.getQueryFactory().select(qNamen.namen)
				.from(qNamen)
				.join(qDaten)
				.on(qNamen.datenid.eq(qDaten.id))
				.join(qObjekttypen)
				.on(qDaten.objektid.eq(qObjekttypen.id))
				.join(qKategorie)
				.on(qObjekttypen.kategorieid.eq(qKategorie.id))
				.where(qKategorie.name.eq(kategorieName));

		if (filterAktiv) {

			// Filtering needs both switches: filterAktiv here and the configuration's own
			// isFilterAktiv. If the latter is off, the returned builder is empty and only the zt
			// check below can still apply.
			final BooleanBuilder bedingungen = filterService.erzeugeSQLBedingungen(
					kategorieIndex, filterKonfiguration);

			ergebnis.where(bedingungen);

			{ // nur Objekte mit einem Eintrag in zt, dessen bildid groesser 0 ist
				final String dsoZurechenbar = filterKonfiguration.getParameterWert(kategorieIndex, 8);

				// Parameter 8 turns the check on for any value other than null, empty or "false",
				// so "true" and any other text both enable it.
				if (!(dsoZurechenbar == null || dsoZurechenbar.isEmpty() || "false".equals(dsoZurechenbar))) {
					ergebnis.where(qDaten.id.in(SQLExpressions.select(qZt.datenid)
							.from(qZt).where(qZt.bildid.gt(Integer.valueOf(0)))));
				}
			}
		}

		// The ascending name order is applied after all where clauses.
		ergebnis.orderBy(qNamen.namen.asc());

		return ergebnis;
	}
}
