/*
 * Selects database objects whose names are "TIC " followed by a bare number, oldest stamp first,
 * looks each one up in the TESS Input Catalog through VizierTicCatalogQueryService and fills in
 * only the values the object still lacks. downloadAndSave drives the loop. It reads the object,
 * checks that it is a star, queries the catalogue and passes the result to uebernehme. It then
 * either writes the whole object back with a new stamp or refreshes only the stamp through
 * erneuereStamp. Every path that does not throw gives the candidate a newer stamp, so later runs
 * with a limit move on to other stars. A candidate whose processing throws keeps its old stamp.
 */
package de.elrovan.datenbank;

import com.google.inject.Injector;
import com.querydsl.core.Tuple;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.datenbank.tic.VizierTicCatalogDto;
import de.elrovan.datenbank.tic.VizierTicCatalogQueryService;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

/**
 * Ergaenzt Sterne der Datenbank mit einem Namen "TIC &lt;id&gt;" um die Werte des TESS Input
 * Catalog (VizieR IV/39): Koordinaten, Entfernung, Helligkeit, B-V, Temperatur, Radius und Masse,
 * soweit sie noch unbekannt sind (Startparameter -star_update [Anzahl]). Die am laengsten nicht
 * geaenderten oder abgeglichenen Sterne kommen zuerst.
 */
public final class StarDataOnlineUpdater {

	/**
	 * The trailing space is part of the prefix, and its length is also what substring cuts off to
	 * reach the number, so "TIC 1000" yields 1000.
	 */
	private static final String TIC_PRAEFIX = "TIC ";
	/**
	 * Factor from catalogue parsecs to the stored distance: 10 pc becomes 32.616.
	 */
	private static final double LICHTJAHRE_JE_PARSEC = 3.2616;

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
	private final IDatenbankverbinder datenbankverbinder;
	private final IElrovanObjektRepository elrovanObjektRepository;
	private final Injector injector;
	/**
	 * One query service is reused for every candidate of a run.
	 */
	private final VizierTicCatalogQueryService ticService = new VizierTicCatalogQueryService();

	public StarDataOnlineUpdater(final Injector injector) {
		this.injector = injector;
		this.datenbankverbinder = injector.getInstance(IDatenbankverbinder.class);
		this.elrovanObjektRepository = injector.getInstance(IElrovanObjektRepository.class);
	}

	/**
	 * @param limit hoechstens so viele Sterne werden abgefragt
	 * @return Anzahl der geaenderten Sterne
	 */
	public int downloadAndSave(final int limit) {
		final QNamen qNamen = QNamen.namen1;
		final QDaten qDaten = QDaten.daten;
		// The dot test drops "TIC 150428135.01", and the pattern "TIC % %" drops "TIC 1001 b"
		// because of its second space. Ordering by datenid after stamp fixes the order when stamps
		// tie, and limit caps how many catalogue queries one run makes.
		final List<Tuple> kandidaten = datenbankverbinder.getQueryFactory()
				.select(qNamen.datenid, qNamen.namen)
				.from(qNamen).join(qDaten).on(qDaten.id.eq(qNamen.datenid))
				// Planetennamen wie "TIC 150428135.01" oder "TIC 172900988 b" gehoeren nicht dazu
				.where(qNamen.namen.startsWith(TIC_PRAEFIX).and(qNamen.namen.contains(".").not())
						.and(qNamen.namen.like(TIC_PRAEFIX + "% %").not()))
				.orderBy(qDaten.stamp.asc(), qNamen.datenid.asc())
				.limit(limit)
				.fetch();
		logger.info(kandidaten.size() + " Sterne werden mit dem TIC abgeglichen (Limit " + limit + ")");
		int geaendert = 0;
		for (final Tuple kandidat : kandidaten) {
			final String name = kandidat.get(qNamen.namen);
			try {
				// trim tolerates trailing blanks; a name such as "TIC x1" passes the query filter
				// but makes parseLong throw NumberFormatException, which the catch below logs.
				final long ticId = Long.parseLong(name.substring(TIC_PRAEFIX.length()).trim());
				final IElrovanObjekt objekt = elrovanObjektRepository.read(kandidat.get(qNamen.datenid));
				// Objects of other categories that carry a TIC name, such as brown dwarfs, only
				// get a new stamp, so they stop holding a place at the front of the queue.
				if (!ObjektKategorie.STERNE.equals(objekt.getCategory())) {
					erneuereStamp(kandidat.get(qNamen.datenid));
					continue;
				}
				final Optional<VizierTicCatalogDto> tic = ticService.findByTicId(ticId);
				if (tic.isEmpty()) {
					logger.info("TIC kennt " + name + " nicht");
					erneuereStamp(kandidat.get(qNamen.datenid));
					continue;
				}
				// The loaded object is wrapped in an ElrovanObjektPruefer so that isGeaendert can
				// tell whether uebernehme set anything.
				final ElrovanObjektPruefer stern = new ElrovanObjektPruefer(injector.getInstance(
						de.elrovan.datamodel.api.ElrovanObjektPrueferDAO.class), objekt);
				uebernehme(tic.get(), stern);
				// Only a changed star is written back, with its stamp set on the object so the
				// update stores it too; an unchanged one only has its stamp column renewed.
				if (stern.isGeaendert()) {
					stern.setStamp(new java.sql.Timestamp(System.currentTimeMillis()));
					elrovanObjektRepository.update(stern, false, injector.getInstance(Katalogerkenner.class));
					geaendert++;
					logger.info("Sterndaten ergaenzt fuer " + name);
				} else {
					erneuereStamp(kandidat.get(qNamen.datenid));
				}
			} catch (final IOException | SQLException | RuntimeException e) {
				logger.warn("Sterndaten fuer " + name + " nicht aktualisiert: " + e.getMessage());
			}
		}
		logger.info(geaendert + " von " + kandidaten.size() + " Sternen aktualisiert");
		return geaendert;
	}

	/**
	 * Setzt den Zeitstempel eines uebersprungenen Kandidaten, damit der naechste Lauf andere Sterne
	 * waehlt.
	 */
	private void erneuereStamp(final Integer datenid) throws SQLException {
		final QDaten qDaten = QDaten.daten;
		// Touches only the stamp column of the daten row with that id; an id without a row updates
		// nothing.
		datenbankverbinder.getNewSqlUpdateClause(qDaten)
				.set(qDaten.stamp, new java.sql.Timestamp(System.currentTimeMillis()))
				.where(qDaten.id.eq(datenid))
				.execute();
	}

	/**
	 * Each value is set only if the star reports it unknown and the catalogue supplies it, so
	 * values already present are never overwritten.
	 */
	private static void uebernehme(final VizierTicCatalogDto tic, final ElrovanObjektPruefer stern) {
		if (stern.isRaUnbekannt() && tic.getRaJ2000() != null) {
			// Dividing by 15 turns degrees into hours: 82.5 becomes 5.5.
			stern.setRA(tic.getRaJ2000() / 15.0);
		}
		if (stern.isDeclUnbekannt() && tic.getDeclJ2000() != null) {
			stern.setDECL(tic.getDeclJ2000());
		}
		if (stern.isEntfernungUnbekannt() && tic.getDistanceInPc() != null) {
			stern.setEntfernung(tic.getDistanceInPc() * LICHTJAHRE_JE_PARSEC);
		}
		if (stern.isScheinbareHelligkeitUnbekannt() && tic.getVmag() != null) {
			stern.setScheinbareHelligkeit(tic.getVmag());
		}
		// Needs both magnitudes and keeps three decimals: B 6.4567 and V 5.8 give 0.6567, times
		// 1000 is 656.7, rounded 657, divided by 1000 is 0.657.
		if (stern.isBVUnbekannt() && tic.getBmag() != null && tic.getVmag() != null) {
			stern.setBV(Math.round((tic.getBmag() - tic.getVmag()) * 1000) / 1000.0);
		}
		if (stern.isTemperaturUnbekannt() && tic.getTemperatureInKelvin() != null) {
			stern.setTemperatur(tic.getTemperatureInKelvin());
		}
		if (stern.isDurchmesserUnbekannt() && tic.getRadius() != null) {
			stern.setDurchmesser(tic.getRadius());
		}
		if (stern.isMasseUnbekannt() && tic.getMass() != null) {
			stern.setMasse(tic.getMass());
		}
	}
}
