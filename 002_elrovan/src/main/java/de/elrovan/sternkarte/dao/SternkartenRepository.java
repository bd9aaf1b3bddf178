/*
 * Reads sky data for the star map from the database with QueryDSL queries and passes the remaining
 * lookups on to injected repositories. getSternkarte runs two queries, objects within a magnitude
 * range and dark nebulae stored with magnitude -100, and hands each result to
 * getSternkarteObjekteFuerQuery. That method splits the tuples into batches, enriches them in
 * parallel DatenveredelungTask workers and adds the results to the given Sternkartenobjekt on the
 * calling thread. Constellation codes are cached in one map that is filled on first use and shared
 * with every task. Further methods build name-to-coordinate maps for bright stars and short
 * Bayer/Flamsteed labels per object id.
 */
package de.elrovan.sternkarte.dao;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.querydsl.core.Tuple;
import com.querydsl.sql.SQLQuery;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ISternbild;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datamodel.impl.ElrovanObjekt;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.ISternkartenBasisDao;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IObjekttypenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.ISternbilderRepository;
import de.elrovan.datenbankkern.api.repos.IZwischentabellenRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenSortierung;
import de.elrovan.datenbankkern.impl.cache.IdCacheDAO;
import de.elrovan.datenbankkern.querydsl5.Daten;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.datenbankkern.querydsl5.QSpektraltyp;
import de.elrovan.datenbankkern.querydsl5.QZt;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sternkarte.dao.spi.DecimalCoordinate;
import de.elrovan.sternkarte.dao.spi.ISternkartenRepository;
import de.elrovan.sternkarte.impl.Sternkartenobjekt;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Repository für die Darstellung des Himmels in der Sternkarte.
 *
 */
public final class SternkartenRepository implements ISternkartenRepository {

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	/** bietet die Basis-DAO-Funktionalitäten. */
	private final ISternkartenBasisDao basisDao;
	private final IObjekttypenRepository objekttypenRepository;
	private final IZwischentabellenRepository zwischentabellenRepository;
	private final IElrovanObjektRepository elrovanObjektRepository;
	private final IObjektnamenRepository objektnamenRepository;
	private final IDatenbankverbinder datenbankverbinder;
	private final ISternbilderRepository sternbilderRepository;
	private final IdCacheDAO idCacheDAO;
	/** Cache der Sternbild-Codes je Sternbild-ID. */
	private final Map<Integer, String> sternbildIdUndCode;

	/**
	 * Konstruktor mit Injection der benötigten Repositories.
	 *
	 * @param basisDao Zugriff auf die Basisklasse
	 * @param objekttypenRepository Zugriff auf die Objekttypen
	 * @param zwischentabellenRepository Zugriff auf die Zwischentabellen
	 * @param elrovanObjektRepository Zugriff auf die Objekte
	 * @param objektnamenRepository Zugriff auf die Objektnamen
	 * @param datenbankverbinder Datenbankverbindung
	 * @param sternbilderRepository Zugriff auf die Sternbilder
	 * @param idCacheDAO Cache der Objekttypen-IDs
	 */
	@Inject
	public SternkartenRepository(ISternkartenBasisDao basisDao,
								 IObjekttypenRepository objekttypenRepository,
								 IZwischentabellenRepository zwischentabellenRepository,
								 IElrovanObjektRepository elrovanObjektRepository,
								 IObjektnamenRepository objektnamenRepository,
								 IDatenbankverbinder datenbankverbinder,
								 ISternbilderRepository sternbilderRepository,
								 IdCacheDAO idCacheDAO) {
		this.basisDao = basisDao;
		this.objekttypenRepository = objekttypenRepository;
		this.zwischentabellenRepository = zwischentabellenRepository;
		this.elrovanObjektRepository = elrovanObjektRepository;
		this.objektnamenRepository = objektnamenRepository;
		this.datenbankverbinder = datenbankverbinder;
		this.sternbilderRepository = sternbilderRepository;
		this.idCacheDAO = idCacheDAO;
		// Starts empty; getSternkarteObjekteFuerQuery fills it on first use and passes this same
		// instance to every worker task.
		this.sternbildIdUndCode = new HashMap<>();
	}

	/**
	 * Returns true only if both queries and their processing succeed. Because of the
	 * short-circuiting &&, the dark-nebula query does not run when the first batch fails. Any
	 * exception while building or fetching a query is logged and yields false, and objects already
	 * added to sternkarte stay there.
	 */
	@Override
	public boolean getSternkarte(double shVon, double shBis, Sternkartenobjekt sternkarte) {

		final QDaten daten   = QDaten.daten;
		final QObjekttypen objekttypen = QObjekttypen.objekttypen;
		final QKategorie kat = QKategorie.kategorie;
		final QSpektraltyp spektraltyp = QSpektraltyp.spektraltyp;
		final QZt zt = QZt.zt;
		// between is inclusive at both ends, and objects with RA or Dec exactly 0 are left out of
		// both queries.
		try {
			// Erster Select: alle Objekte mit scheinbarer Helligkeit im Bereich.
			// Joins auf Spektraltyp (da null erlaubt, leftJoin) und Zt
			// Zweiter Select: die Dunkelnebel, die mangels scheinbarer Helligkeit sonst nicht auftauchen.
			return getSternkarteObjekteFuerQuery(datenbankverbinder.getQueryFactory()
					.select(daten.id, kat.name, spektraltyp.typ, daten.ra,
							daten.decl, daten.sh, daten.durchmesser, zt.sternbildid)
					.from(daten, kat, objekttypen)
					.leftJoin(spektraltyp)	.on(daten.spektralklasse.eq(spektraltyp.id))
					.leftJoin(zt). on(zt.datenid.eq(daten.id)).where(
							daten.sh.between(shVon, shBis)
							// ignoriere Objekte, die (0|0) als RA|DECL haben
							.and(daten.ra.ne((double) 0))
							.and(daten.decl.ne((double) 0))
							.and(daten.objektid.eq(objekttypen.id))
							.and(objekttypen.kategorieid.eq(kat.id))
							).fetch(), sternkarte)
							// Dunkelnebel haben als Helligkeit -100 eingetragen
							&& getSternkarteObjekteFuerQuery(datenbankverbinder.getQueryFactory()
									.select(daten.id, kat.name, spektraltyp.typ, daten.ra,
											daten.decl, daten.sh, daten.durchmesser, zt.sternbildid)
									.from(daten, kat, objekttypen)
									.leftJoin(spektraltyp)	.on(daten.spektralklasse.eq(spektraltyp.id))
									.leftJoin(zt). on(zt.datenid.eq(daten.id)).where(
											objekttypen.typ.eq("Dunkelnebel")
											.and(daten.objektid.eq(objekttypen.id))
											.and(objekttypen.kategorieid.eq(kat.id))
											.and(daten.sh.eq((double) -100))
											.and(daten.ra.ne((double) 0))
											.and(daten.decl.ne((double) 0))
											).fetch(), sternkarte);
		} catch (Exception e) {
			logger.error(e);
			return false;
		}
	}

	/**
	 * Bereitet die Tupel parallel auf und fügt sie der Sternkarte hinzu.
	 * @param tuples Ergebnis der Abfrage
	 * @param sternkarte Ziel der aufbereiteten Objekte
	 * @return true, wenn alle Objekte verarbeitet wurden
	 */
	private boolean getSternkarteObjekteFuerQuery(List<Tuple> tuples, Sternkartenobjekt sternkarte) {
		try {

			// Loaded only while the map is empty; if findAll returns no constellations, the load
			// is attempted again on every call.
			if (sternbildIdUndCode.isEmpty()) {
				sternbilderRepository.findAll()
						.forEach(sternbild -> sternbildIdUndCode.put(sternbild.getId(), sternbild.getSternbildCode()));
			}
			final List<Callable<List<SternkartenObjektVorverarbeitungDto>>> tasks = new ArrayList<>();
			// große Ergebnisse werden auf die verfügbaren Prozessoren aufgeteilt
			int teilGroessen = tuples.size() / Runtime.getRuntime().availableProcessors();
			// Example: 1000 tuples on 8 processors give teilGroessen 125 and 8 batches of 125;
			// 1001 tuples give 8 batches of 125 plus one batch of 1. With 400 or fewer tuples,
			// including none, there is a single batch.
			List<List<Tuple>> teilresultate = tuples.size() > 400 ? Lists.partition(tuples, teilGroessen) : Arrays.asList(tuples);
			for (List<Tuple> teilresultat : teilresultate) {
				var datenVeredelungTask = new DatenveredelungTask(teilresultat, objektnamenRepository, sternbildIdUndCode);
				tasks.add(datenVeredelungTask);
			}
			// There is one thread per batch, so all batches run at once; teilresultate always
			// holds at least one list, so the pool size is never 0.
			ExecutorService executor = Executors.newFixedThreadPool(tasks.size());
			// invokeAll blocks until every task finishes or 15 seconds pass, and cancels the tasks
			// still unfinished at that point.
			List<Future<List<SternkartenObjektVorverarbeitungDto>>> futures = executor.invokeAll(tasks, 15, TimeUnit.SECONDS);
			// Accepts no new tasks; the threads end once idle.
			executor.shutdown();

			// Futures come back in task order, so objects are added batch by batch in the original
			// tuple order. Only this thread calls sternkarte.add.
			for (var future : futures) {
				// All futures are already done after invokeAll, so get does not wait. A cancelled
				// task throws CancellationException, a RuntimeException, and a failed task throws
				// ExecutionException.
				List<SternkartenObjektVorverarbeitungDto> objektVorverarbeitungDtos = future.get(20, TimeUnit.SECONDS);
				objektVorverarbeitungDtos.forEach(objektVorverarbeitungDto -> {
					sternkarte.add(objektVorverarbeitungDto.getDatenId(), objektVorverarbeitungDto.getKategorie(), objektVorverarbeitungDto.getRa(), objektVorverarbeitungDto.getDecl(), objektVorverarbeitungDto.getSh(),
							objektVorverarbeitungDto.getSptyp(), objektVorverarbeitungDto.getDurchmesser(), objektVorverarbeitungDto.getObjektname(), objektVorverarbeitungDto.getSternbild());
				});
			}

			executor.shutdownNow();
			return true;
		} catch (RuntimeException | InterruptedException | ExecutionException | TimeoutException e) {
			// Any failure, including a task cut off by the 15-second limit, is logged and yields
			// false; objects from earlier batches remain in sternkarte.
			logger.error(e);
			return false;
		}
	}


	/**
	 * Returns every name of objects whose type belongs to one of the six cached type groups. An
	 * object with several names contributes each of them.
	 */
	@Override
	public List<String> getNamesSternkarte() {
		final List<Integer> objekttypenzucher = new ArrayList<>();
		objekttypenzucher.addAll(idCacheDAO.getObjekttypenidsBraunezwerge());
		objekttypenzucher.addAll(idCacheDAO.getObjekttypenidsGalaxienhaufen());
		objekttypenzucher.addAll(idCacheDAO.getObjekttypenidsGalaxienundnebel());
		objekttypenzucher.addAll(idCacheDAO.getObjekttypenidsSonstiges());
		objekttypenzucher.addAll(idCacheDAO.getObjekttypenidsSterne());
		objekttypenzucher.addAll(idCacheDAO.getObjekttypenidsSternhaufen());

		final QNamen n   = QNamen.namen1;
		final QDaten daten   = QDaten.daten;
		// The strict gt comparisons exclude any object whose magnitude, RA or Dec is -100 or
		// lower, which drops the dark nebulae stored with magnitude -100.
		SQLQuery<String> q = datenbankverbinder.getQueryFactory().select(n.namen).from(n).join(daten).on(n.datenid.eq(daten.id))
				.where(daten.objektid.in(objekttypenzucher).and(daten.sh.gt((double) -100))
						.and(daten.ra.gt((double) -100)).and(daten.decl.gt((double) -100)));

		return q.fetch();
	}

	@Override
	public List<String> getSternbilderNamen(SternbildSprache sprache) throws SQLException {
		return basisDao.getSternbilderNamen(sprache);
	}

	@Override
	public boolean getSternbildDatenMinimal(ISternbild sternbild, String sternbildname) throws SQLException {
		return basisDao.getSternbildDatenMinimal(sternbild, sternbildname);
	}



	@Override
	public SternbildSprache getSternbildsprache() {
		return basisDao.getSternbildsprache();
	}
	@Override
	public Map<String,DecimalCoordinate> loadStarsUpTo6Mag() {
		try {
			final QDaten d = QDaten.daten;
			final QNamen n = QNamen.namen1;
			// The left join keeps stars that have no name row, with a null name. The magnitude
			// filter includes both -2 and 6.01.
			SQLQuery<Tuple> sqlquery = datenbankverbinder.getQueryFactory()
					.select(d.id  , d.ra   , d.decl   , n.namen)
					.from(d)
					.leftJoin(n)
					.on(n.datenid.eq(d.id))
					.where(d.objektid.in(idCacheDAO.getObjekttypenidsSterne())
							.and(d.sh.between((double) -2, 6.01)));
			List<Tuple> fetch = sqlquery.fetch();


			logger.debug("found " + fetch.size() + " star names between -2 and 6 mag");
			// Keyed by name: a star with several names gets one entry per name, and when two stars
			// share a name the later row's coordinates win.
			Map<String,DecimalCoordinate> namenUndKoordinaten = new HashMap<>();
			for (Tuple daten2 : fetch) {
				Double ra = daten2.get(d.ra);
				Double decl = daten2.get(d.decl);
				DecimalCoordinate coordinate = new DecimalCoordinate(ra, decl);
				String namenObject = daten2.get(n.namen);
				if (namenObject != null) {
					namenUndKoordinaten.put(namenObject, coordinate);
				} else {
					// The join gave no name, so the names are read directly by data id and the
					// first one is used.
					Integer id = daten2.get(d.id);
					// ohne Namen aus dem Join: Namen separat nachlesen
					List<String> namen = objektnamenRepository.getNamenByDatenId(id, ObjektnamenSortierung.KEINE_SORTIERUNG);
					if (namen != null &&  ! namen.isEmpty()) {
						logger.warn("objekt id " + id + " (" + Arrays.toString(namen.toArray()) +  ") falsch gejoint?");
						namenUndKoordinaten.put(namen.get(0), coordinate);
					} else {
						// A star without any name is logged and left out of the map.
						logger.error("Objekt mit id " + id + " hat keine namen?", null);
					}
				}
			}

			return namenUndKoordinaten;
		} catch (RuntimeException ex) {
			// A runtime failure is logged and yields an empty, immutable map.
			logger.error("loadStarsUpTo6Mag()", ex);
			return Map.of();
		}
	}


	@Override
	public String getObjekttypForObjekt(String textname) throws SQLException {
		return objekttypenRepository.getObjekttypFuerObjekt(textname);
	}

	@Override
	public Integer getIDFuerNamen(String textname) throws SQLException {
		return objektnamenRepository.getIDFuerNamen(textname, true);
	}

	@Override
	public Set<String> getBilderFuerDatenid(int datenid) throws SQLException {
		return zwischentabellenRepository.getBilder(datenid);
	}

	@Override
	public IElrovanObjekt read(Integer datenid) throws SQLException {
		return elrovanObjektRepository.read(datenid);
	}

	/**
	 * fetchFirst returns at most one data row whose names include the given name, or null when
	 * none matches. The returned object carries only magnitude, RA and Dec.
	 */
	@Override
	public IElrovanObjekt readCoordsShOnly(String name) throws SQLException {
		final QDaten daten = QDaten.daten;
		final QNamen namen = QNamen.namen1;
		Daten dbdaten = datenbankverbinder.getQueryFactory().select(daten)
		.from(daten)
		.leftJoin(namen).on(daten.id.eq(namen.datenid))
		.where(namen.namen.eq(name))
		.fetchFirst();

		if (dbdaten == null) {
			return null;
		}

		IElrovanObjekt elrovanObjekt = new ElrovanObjekt();
		elrovanObjekt.setScheinbareHelligkeit(dbdaten.getSh());
		elrovanObjekt.setRA(dbdaten.getRa());
		elrovanObjekt.setDECL(dbdaten.getDecl());

		return elrovanObjekt;
	}

	@Override
	public List<IElrovanObjekt> readCoordsShOnly(List<String> names) throws SQLException {
		final QDaten daten = QDaten.daten;
		final QNamen namen = QNamen.namen1;
		// One object is built per matching name row, so a data row matched by two listed names
		// appears twice. The order follows the database rather than the input list, and the
		// results carry no name to pair them with the input.
		List<Daten> dbdaten = datenbankverbinder.getQueryFactory().select(daten)
		.from(daten)
		.leftJoin(namen).on(daten.id.eq(namen.datenid))
		.where(namen.namen.in(names))
		.fetch();

		if (dbdaten == null) {
			return List.of();
		}

		List<IElrovanObjekt> liste = new ArrayList<>();

		for (Daten daten2 : dbdaten) {
			IElrovanObjekt elrovanObjekt = new ElrovanObjekt();
			elrovanObjekt.setScheinbareHelligkeit(daten2.getSh());
			elrovanObjekt.setRA(daten2.getRa());
			elrovanObjekt.setDECL(daten2.getDecl());
			liste.add(elrovanObjekt);
		}
		return liste;
	}

	@Override
	public Map<Integer, String> loadBayerFlamsteedGcvs2Names() {
		try {

			final QNamen namen = QNamen.namen1;
			// Only flagged names are read, and names ending in " b" are skipped.
			List<Tuple> fetch = datenbankverbinder.getQueryFactory().select(namen.datenid, namen.namen)
					.from(namen)
					.where( namen.isbayerflamsteedgcvs2.isTrue().and(namen.namen.endsWith(" b").not()))
					.fetch();

			logger.debug("found " + fetch.size() + " bayer and flamsteed stars");
			Map<Integer, String> result = new HashMap<>();
			BayerNameToGreekService bayerNameToGreekService = new BayerNameToGreekService();
			for (Tuple daten2 : fetch) {

				Integer id = daten2.get(namen.datenid);
				String name = daten2.get(namen.namen);

				String bayernameGriechisch = resolveShortName(name, bayerNameToGreekService);

				// Keeps one label per object id, which depends on the row order. A later name
				// replaces the stored one only if the stored label does not start with a letter.
				// Example: "12 Lyr" stores "12", and a following "alpha Lyr" replaces it because
				// '1' is not a letter.
				String bisherigerName = result.get(id);
				// nur ein Name je Objekt
				if (bisherigerName == null) {
					result.put(id, bayernameGriechisch);
				} else {
					// ein bisheriger Name, der nicht mit einem Buchstaben beginnt, wird ersetzt
					if (! Character.isLetter(bisherigerName.charAt(0))) {
						result.put(id, bayernameGriechisch);
					}
				}
			}
			return result;
		} catch (RuntimeException ex) {
			// An empty name makes charAt throw StringIndexOutOfBoundsException, which turns the
			// whole call into an empty map.
			logger.error("loadBayerFlamsteedNames()", ex);
			return Collections.emptyMap();
		}

	}

	/**
	 * Takes the first space-separated token and converts it only when it starts with a letter and
	 * has at least two characters. "12 Lyr" gives "12", "b Cen" gives "b", and "alpha Lyr" sends
	 * "alpha" to the service. A name made only of spaces splits into no tokens and is returned
	 * unchanged.
	 */
	private String resolveShortName(String name, BayerNameToGreekService bayerNameToGreekService) {
		// nur der erste Teil des Namens; Bayer-Namen werden in griechische Zeichen umgesetzt
		String bayernameGriechisch = name;
		String[] teile = bayernameGriechisch.split(" ");
		if (teile.length > 0) {
			bayernameGriechisch = teile[0];
			if (Character.isLetter(bayernameGriechisch.charAt(0)) && bayernameGriechisch.length() >= 2) {
				bayernameGriechisch = bayerNameToGreekService.resolveFromBayerName(bayernameGriechisch);
				logger.trace("aus '" + name + "' wird '" + bayernameGriechisch + "'");
			}
		}
		return bayernameGriechisch;
	}
}
