/*
 * Runs database queries over planet, star and name records and keeps an in-memory set of object
 * names for lookups. Most planet queries share one filter: the row's object type must belong to
 * the planet category, and its zugehoerigkeit must differ from the data id that the name "Sonne"
 * points to. The diagnostic searches report what they find only as debug log lines, and
 * sucheFehlerhafteDaten runs four of them in a row. The name set starts empty and is filled from
 * the repository on the first cache lookup; updateObjektnamenCache replaces its contents later.
 */
package de.elrovan.datenbank.dbmodel.basis;

import static com.querydsl.sql.SQLExpressions.select;

import com.google.inject.Inject;
import com.querydsl.core.Tuple;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbank.dbmodel.api.IDAOhighService;
import de.elrovan.datenbank.dbmodel.api.IReparaturDialog;
import de.elrovan.datenbank.dbmodel.api.ObjectChangeLogDto;
import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenSortierung;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.datenbankkern.querydsl5.QNotizen;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.datenbankkern.querydsl5.QZt;
import de.elrovan.datenbankkern.querydsl5.QZtentdecker;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.swing.JFrame;

/**
 * Implementierung der IDAOhighService-Schnittstelle.
 *
 */

public final class DAOhighService implements IDAOhighService
{
	/**
	 * Logger für Log-Ausgaben.
	 */
	private final ILogging logger;

	/**
	 * Sprachcontainer für i18n.
	 */
	private final ISprachcontainer i18n;

	/**
	 * Repository zum Auslesen der Objektnamen.
	 */
	private final IObjektnamenRepository objektnamenRepository;

	/**
	 * Repository zum Auslesen der Objektkategorien.
	 */
	private final IKategorienRepository kategorienRepository;

	/**
	 * Service für Datenbankoperationen.
	 */
	private final IDatenbankService datenbankService;

	/**
	 * Verbindungsmanager für die Datenbank.
	 */
	private final IDatenbankverbinder datenbankverbinder;

	/**
	 * QueryDSL-Daten.
	 */
	private final QDaten qDaten = de.elrovan.datenbankkern.querydsl5.QDaten.daten;

	/**
	 * QueryDSL-Objekttypen.
	 */
	private final QObjekttypen qObjekttypen = de.elrovan.datenbankkern.querydsl5.QObjekttypen.objekttypen;

	/**
	 * QueryDSL-Kategorie.
	 */
	private final QKategorie qKategorie = de.elrovan.datenbankkern.querydsl5.QKategorie.kategorie;

	/**
	 * Cache für Objektnamen.
	 */
	private final Set<String> objektnamenCache;

	/**
	 * Konstruktor für die Klasse DAOhighService.
	 *
	 * @param objektnamenRepository Repository für Objektnamen
	 * @param kategorienRepository  Repository für Kategorien
	 * @param datenbankService      Service für Datenbankoperationen
	 * @param datenbankverbinder    Verbindungsmanager für die Datenbank
	 */
	@Inject
	public DAOhighService(
			IObjektnamenRepository objektnamenRepository, IKategorienRepository kategorienRepository,
			IDatenbankService datenbankService, IDatenbankverbinder datenbankverbinder)
	{
		// The logger and the language container come from static factories, not from injection, so
		// only the four repositories and services below can be swapped in tests.
		logger = LoggingFactory.getLoggerForClass(DAOhighService.class);
		i18n = SprachcontainerFabrik.getSprachcontainer();
		this.objektnamenRepository = objektnamenRepository;
		this.kategorienRepository = kategorienRepository;
		this.datenbankService = datenbankService;
		this.datenbankverbinder = datenbankverbinder;

		// Starts empty on purpose: an empty set is the signal that makes fillCacheIfNeeded load
		// all names before the first lookup.
		objektnamenCache = new HashSet<>();
	}

	/**
	 * The four searches only write debug output, so they run only when debug logging is enabled,
	 * and each is timed in milliseconds. Three of them catch their own RuntimeExceptions.
	 * findeExoplanetenOhneEntdeckungsjahr does not, so its failures land in the catch below, and
	 * any search after it would then be skipped.
	 */
	public void sucheFehlerhafteDaten()
	{
		try
		{
			if (logger.isDebugEnabled())
			{
				long start1 = System.currentTimeMillis();
				searchNonUpdatedExoplanets();
				logger.debug("suche exoplaneten die lange nicht aktualisiert wurden dauerte " //$NON-NLS-1$
						+ (System.currentTimeMillis() - start1) + " ms"); //$NON-NLS-1$

				long start2 = System.currentTimeMillis();
				findeExoplanetenOhneEntdecker();
				logger.debug("suche exoplaneten ohne entdecker dauerte " //$NON-NLS-1$
						+ (System.currentTimeMillis() - start2) + " ms"); //$NON-NLS-1$

				long start3 = System.currentTimeMillis();
				findeExoplanetenOhneStern();
				logger.debug("suche exoplaneten ohne stern dauerte " //$NON-NLS-1$
						+ (System.currentTimeMillis() - start3) + " ms"); //$NON-NLS-1$

				long start4 = System.currentTimeMillis();
				findeExoplanetenOhneEntdeckungsjahr();
				logger.debug("suche exoplaneten ohne entdeckungsjahr dauerte " //$NON-NLS-1$
						+ (System.currentTimeMillis() - start4) + " ms"); //$NON-NLS-1$
			}
		}
		catch (RuntimeException e)
		{
			logger.error(e);
		}
	}

	/**
	 * Counts unconfirmed planets outside the "Sonne" system. Under SQL three-valued logic, the ne
	 * comparison is unknown for rows whose zugehoerigkeit is NULL, so planets without a parent are
	 * excluded from this count.
	 */
	@Override
	public long countNichtBestaetigteExoplaneten() throws SQLException
	{
		// The namen1 alias is used for the subquery that resolves the data id of the name "Sonne".
		QNamen namen2 = QNamen.namen1;
		return datenbankverbinder.getQueryFactory().selectFrom(qDaten)
				.where(qDaten.objektid.in(
								select(qObjekttypen.id)
									.from(qObjekttypen)
									.where(
										qObjekttypen.kategorieid.eq(
												select(qKategorie.id)
													.from(qKategorie)
													.where(qKategorie.name.eq(ObjektKategorie.PLANETEN.getKategorienName())))))
						.and(qDaten.entdeckungbestaetigt.isFalse())
						.and(qDaten.zugehoerigkeit.ne(
								select(namen2.datenid)
									.from(namen2)
									.where(namen2.namen.eq("Sonne"))))) //$NON-NLS-1$
				.fetchCount();
	}

	/**
	 * Same query as countNichtBestaetigteExoplaneten with the confirmation flag reversed. The two
	 * counts together cover every planet that has a non-NULL parent other than "Sonne".
	 */
	@Override
	public long countBestaetigteExoplaneten()
	{
		QNamen namen2 = QNamen.namen1;
		return datenbankverbinder.getQueryFactory().selectFrom(qDaten)
				.where(qDaten.objektid.in(
								select(qObjekttypen.id)
									.from(qObjekttypen)
									.where(
										qObjekttypen.kategorieid.eq(
												select(qKategorie.id)
													.from(qKategorie)
													.where(qKategorie.name.eq(ObjektKategorie.PLANETEN.getKategorienName())))))
						.and(qDaten.entdeckungbestaetigt.isTrue())
						.and(qDaten.zugehoerigkeit.ne(
								select(namen2.datenid)
									.from(namen2)
									.where(namen2.namen.eq("Sonne"))))) //$NON-NLS-1$
				.fetchCount();
	}

	/**
	 * The reverse of the exoplanet filter: it counts planet-category rows whose zugehoerigkeit
	 * equals the data id of "Sonne".
	 */
	@Override
	public long countUnserSonnensystem()
	{
		QNamen namen2 = QNamen.namen1;
		return datenbankverbinder.getQueryFactory().selectFrom(qDaten)
				.where(qDaten.zugehoerigkeit.eq(
								select(namen2.datenid)
									.from(namen2)
									.where(namen2.namen.eq("Sonne")))
						.and(qDaten.objektid.in(
										select(qObjekttypen.id)
											.from(qObjekttypen)
											.where(
												qObjekttypen.kategorieid.eq(
														select(qKategorie.id)
															.from(qKategorie)
															.where(qKategorie.name.eq(ObjektKategorie.PLANETEN.getKategorienName()))))))) //$NON-NLS-1$
				.fetchCount();
	}

	/**
	 * Finds confirmed exoplanets whose data id never appears in the discoverer link table and logs
	 * one debug line per planet, using the first name the repository returns.
	 */
	public void findeExoplanetenOhneEntdecker()
	{
		try
		{
			logger.debug("Suche nach Exoplaneten ohne Entdecker..."); //$NON-NLS-1$
			QZtentdecker ztentdecker = QZtentdecker.ztentdecker;
			QNamen namen2 = QNamen.namen1;

			List<Integer> all = datenbankverbinder.getQueryFactory().select(qDaten.id).from(qDaten)
					.where(qDaten.objektid.in(
								select(qObjekttypen.id)
									.from(qObjekttypen)
									.where(
										qObjekttypen.kategorieid.eq(
												select(qKategorie.id)
													.from(qKategorie)
													.where(qKategorie.name.eq(ObjektKategorie.PLANETEN.getKategorienName())))))
							.and(qDaten.id.notIn(
								select(ztentdecker.datenid)
									.from(ztentdecker)))
							.and(qDaten.zugehoerigkeit.ne(
								select(namen2.datenid)
									.from(namen2)
									.where(namen2.namen.eq("Sonne")))) //$NON-NLS-1$
							.and(qDaten.entdeckungbestaetigt.isTrue()))
							.fetch();
			
			for (Integer id : all)
			{
				// Each id costs a separate repository call. A RuntimeException raised here ends
				// the loop, so ids after it go unreported and the catch logs the error.
				String objektname = objektnamenRepository.getNamenByDatenId(id, ObjektnamenSortierung.KEINE_SORTIERUNG).getFirst();
				logger.debug("Keine Entdecker für den bestätigten Exoplaneten '" + objektname + "' gefunden!"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			logger.debug("Suche erfolgreich beendet!"); //$NON-NLS-1$
		}
		catch (RuntimeException e)
		{
			logger.error(e);
		}
	}

	/**
	 * Returns true as soon as at least one planet-category row has a NULL zugehoerigkeit. It
	 * returns false when none is found or when the query fails, so a caller cannot tell "none
	 * found" from "error".
	 */
	public boolean findeExoplanetenOhneStern()
	{
		try
		{
			logger.debug("Suche nach Exoplaneten ohne Stern/Br. Zwerg..."); //$NON-NLS-1$

			List<Integer> all = datenbankverbinder.getQueryFactory().select(qDaten.id).from(qDaten)
					.where(qDaten.objektid.in(
								select(qObjekttypen.id)
									.from(qObjekttypen)
									.where(
										qObjekttypen.kategorieid.eq(
												select(qKategorie.id)
													.from(qKategorie)
													.where(qKategorie.name.eq(ObjektKategorie.PLANETEN.getKategorienName())))))
						.and(qDaten.zugehoerigkeit.isNull()))
						.fetch();

			boolean result = false;
			for (Integer id : all)
			{
				String objektname = objektnamenRepository.getNamenByDatenId(id, ObjektnamenSortierung.KEINE_SORTIERUNG).getFirst();
				logger.debug("Keinen Stern oder Braunen Zwerg für den Exoplaneten '" + objektname + "' gefunden!");
				result = true;
			}

			logger.debug("Suche erfolgreich beendet!"); //$NON-NLS-1$
			return result;
		}
		catch (RuntimeException e)
		{
			logger.error(e);
			return false;
		}
	}

	/**
	 * Makes an exact, case-sensitive match against the HashSet and returns 1 or 0. The set may be
	 * filled from the database on this first call.
	 */
	@Override
	public int isObjektInDatenbankCache(String name) throws SQLException
	{
		fillCacheIfNeeded();

		if (objektnamenCache.contains(name))
		{
			return 1;
		}
		return 0;
	}

	/**
	 * Loads names only while the set is empty. If the repository has no names, the set stays empty
	 * and every lookup queries again. Both SQL and runtime failures are rethrown as
	 * IllegalStateException, so callers see an unchecked exception instead of the declared
	 * SQLException.
	 */
	private void fillCacheIfNeeded()
	{
		try
		{
			if (!objektnamenCache.isEmpty())
			{
				return;
			}

			long start = System.currentTimeMillis();
			updateObjektnamenCache();
			logger.debug("update objektnamen cache dauerte " + (System.currentTimeMillis() - start) + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (RuntimeException | SQLException e)
		{
			logger.error(e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * An empty list returns -1, so callers can tell it apart from 0 hits. Duplicates are counted
	 * one by one: ["Mars", "Mars"] returns 2 when "Mars" is cached.
	 */
	@Override
	public int isObjektInDatenbankCache(List<String> name) throws SQLException
	{
		if (name.isEmpty())
		{
			return -1;
		}

		fillCacheIfNeeded();

		int trefferzahl = 0;

		for (String s : name)
		{
			if (objektnamenCache.contains(s))
			{
				trefferzahl++;
			}
		}

		return trefferzahl;
	}

	/**
	 * Both branches clear the set first, so names removed from the database disappear here too.
	 * When Check.isFilled rejects the repository result, the set ends up empty and the next lookup
	 * reloads it.
	 */
	@Override
	public synchronized void updateObjektnamenCache() throws SQLException
	{
		List<String> objektnamenNeu = objektnamenRepository.getAllNames(false);
		if (Check.isFilled(objektnamenNeu))
		{
			logger.debug("update cache mit " + objektnamenNeu.size() + " objektnamen"); //$NON-NLS-1$ //$NON-NLS-2$
			objektnamenCache.clear();
			objektnamenCache.addAll(objektnamenNeu);
		}
		else
		{
			objektnamenCache.clear();
		}
	}

	@Override
	public List<String> getKategorien() throws SQLException
	{
		return kategorienRepository.getKategorien();
	}

	/**
	 * The constellation category returns the constant 88 without a query. Every other category
	 * name is counted by the repository.
	 */
	@Override
	public long countKategorie(String kategorie) throws SQLException
	{
		if (ObjektKategorie.STERNBILDER.getKategorienName().equals(kategorie))
		{
			return 88;
		}
		else
		{
			return kategorienRepository.getAnzahl(kategorie);
		}
	}

	/**
	 * Returns the anzahl rows with the newest stamp, newest first. Each entry carries its first
	 * object name and a localised time string. A RuntimeException stops the loop, but the entries
	 * built before it are still returned.
	 */
	@Override
	public List<ObjectChangeLogDto> getObjectChangeLog(int anzahl)
	{
		List<ObjectChangeLogDto> result = new ArrayList<>();

		try
		{
			List<Tuple> tuple = datenbankverbinder.getQueryFactory()
					.select(qDaten.id, qDaten.stamp)
					.from(qDaten).orderBy(qDaten.stamp.desc()).limit(anzahl).fetch();

			for (Tuple t : tuple)
			{
				// Column 0 is the id and column 1 the stamp, in the order given to select. The id
				// is unboxed to int.
				int datenid = t.get(0, Integer.class);
				String objektname = objektnamenRepository.getNamenByDatenId(datenid, ObjektnamenSortierung.KEINE_SORTIERUNG).getFirst();
				Timestamp timestamp = t.get(1, Timestamp.class);
				ObjectChangeLogDto dto = new ObjectChangeLogDto();
				dto.setObjectName(objektname);
				dto.setTimestamp(timestamp);
				dto.setTimestampI18n(i18n.toLocalisedDateTime(timestamp));
				result.add(dto);
			}
		}
		catch (RuntimeException e)
		{
			logger.error("error in getObjectChangeLog(" + anzahl + "): " + e.toString(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return result;
	}

	/**
	 * Picks uniformly from the ids of rows that have an image. The list is not deduplicated, so an
	 * object with three image rows appears three times and is three times as likely to be picked.
	 * An empty list yields "".
	 */
	@Override
	public String getZufallsObjekt() throws SQLException
	{
		List<Integer> datenids = this.getDatenids(true, false);
		if (datenids.isEmpty())
		{
			return ""; //$NON-NLS-1$
		}

		// nextInt(n) returns a value from 0 to n-1. For example, with 5 ids the index is 0 to 4,
		// so it always passes the range check below.
		int zufallszahl = new Random().nextInt(datenids.size());

		if (zufallszahl > -1 && zufallszahl < datenids.size())
		{
			logger.info("Zufallszahl: " + zufallszahl + ", datenid: " + datenids.get(zufallszahl) + ", ids-size: " + datenids.size()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String objektname = objektnamenRepository.getNamenByDatenId(datenids.get(zufallszahl), ObjektnamenSortierung.KEINE_SORTIERUNG)
					.getFirst();
			logger.info("Zufallszahl: " + zufallszahl + ", datenid: " + datenids.get(zufallszahl) + ", Objektname: " + objektname); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return objektname;
		}

		logger.warn("Zufallszahl ungeeignet: " + zufallszahl); //$NON-NLS-1$
		return "Merkur"; //$NON-NLS-1$
	}

	/**
	 * Three modes. With images and notes, it returns image-link ids that also have notes. With
	 * images only, it returns all image-link ids. With notes only, it returns note ids. Requesting
	 * neither throws IllegalArgumentException. The goe(0) checks drop rows with negative ids. Ids
	 * can repeat, because there is one result per link row.
	 */
	@Override
	public List<Integer> getDatenids(boolean mitBildern, boolean mitNotizen) throws SQLException
	{
		QZt zt = QZt.zt;
		QNotizen notizen = QNotizen.notizen;

		if (mitBildern && mitNotizen)
		{
			return datenbankverbinder.getQueryFactory().select(zt.datenid).from(zt)
					.where(zt.bildid.goe(0)
							.and(zt.datenid.goe(0))
							.and(zt.datenid.in(
									select(notizen.datenid)
											.from(notizen)))).fetch();
		}
		else if (mitBildern)
		{
			return datenbankverbinder.getQueryFactory().select(zt.datenid).from(zt)
					.where(zt.bildid.goe(0)
							.and(zt.datenid.goe(0))).fetch();
		}
		else if (mitNotizen)
		{
			return datenbankverbinder.getQueryFactory().select(notizen.datenid).from(notizen).fetch();
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Drops all tables and then recreates them, updating the dialog's text before each step and
	 * advancing its progress after each successful step. If either step returns false, the method
	 * returns false at once without advancing. An SQLException is logged and shown in a message
	 * box that uses the dialog as its parent window.
	 */
	@Override
	public boolean createDB(IReparaturDialog dialog)
	{
		try
		{
			dialog.setText(this.i18n.getString("db_m307")); //$NON-NLS-1$
			this.logger.info("loesche event. vorhandene Tabellen..."); //$NON-NLS-1$

			if (datenbankService.dropAllTables() == false)
			{
				return false;
			}

			dialog.incrementFortschritt();
			dialog.setText(this.i18n.getString("db_m308")); //$NON-NLS-1$
			this.logger.info("erstelle Tabellen neu..."); //$NON-NLS-1$

			if (datenbankService.createAllTables() == false)
			{
				return false;
			}

			dialog.incrementFortschritt();
			dialog.setText(this.i18n.getString("db_m309")); //$NON-NLS-1$
			this.logger.info("createDB(): fertig"); //$NON-NLS-1$

			return true;
		}
		catch (SQLException e)
		{
			this.logger.error(e);
			this.logger.showErrorMessageBox((JFrame) dialog, i18n.getString("db_f16") + "\n" //$NON-NLS-1$ //$NON-NLS-2$
							+ e.toString(), i18n.getString("db_f4_titel")); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * The left join emits one row per name. A planet with several names is therefore logged
	 * several times, and a planet with no name is logged as null. A discovery year of NULL or 0
	 * counts as missing. There is no try/catch here, so exceptions go to the caller.
	 */
	public void findeExoplanetenOhneEntdeckungsjahr()
	{
		QNamen namen2 = QNamen.namen1;
		datenbankverbinder.getQueryFactory().select(namen2.namen).from(qDaten).leftJoin(namen2).on(qDaten.id.eq(namen2.datenid))
				.where(qDaten.objektid.in(
								select(qObjekttypen.id)
									.from(qObjekttypen)
									.where(
										qObjekttypen.kategorieid.eq(
												select(qKategorie.id)
													.from(qKategorie)
													.where(qKategorie.name.eq(ObjektKategorie.PLANETEN.getKategorienName())))))
						.and(
							qDaten.entdeckungsjahr.isNull().or(qDaten.entdeckungsjahr.eq(0)))
						.and(qDaten.zugehoerigkeit.ne(
								select(namen2.datenid)
									.from(namen2)
									.where(namen2.namen.eq("Sonne"))))) //$NON-NLS-1$
				.fetch().stream().forEach(exoNameOhneJahr -> logger.debug("Exoplanet '" + exoNameOhneJahr + "' hat kein entdeckungsjahr!")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Lists confirmed exoplanets outside the "Sonne" system whose stamp is older than the cutoff,
	 * logging each planet's first name and its last stamp.
	 */
	private void searchNonUpdatedExoplanets()
	{
		try
		{
			QNamen namen2 = QNamen.namen1;

			// The cutoff is five 365-day years: 5 × 31,536,000 = 157,680,000 seconds. Leap days
			// are ignored, so it lands a day or two short of five calendar years.
			long seconds = (5L * 31536000L);
			Timestamp mind5yearsOld = Timestamp.from(Instant.now().minusSeconds(seconds));
			
			List<Tuple> results = datenbankverbinder.getQueryFactory().select(qDaten.id, qDaten.stamp).from(qDaten)
					.where(qDaten.objektid.in(
									select(qObjekttypen.id)
										.from(qObjekttypen)
										.where(
											qObjekttypen.kategorieid.eq(
													select(qKategorie.id)
														.from(qKategorie)
														.where(qKategorie.name.eq(ObjektKategorie.PLANETEN.getKategorienName())))))
							.and(qDaten.stamp.lt(mind5yearsOld))
							.and(qDaten.zugehoerigkeit.ne(
									select(namen2.datenid)
										.from(namen2)
										.where(namen2.namen.eq("Sonne")))) //$NON-NLS-1$
							.and(qDaten.entdeckungbestaetigt.isTrue())) // Aktualisierungen von nicht bestätigten
																		// Exoplaneten wird ignoriert.
							.fetch();


			for (Tuple tuple : results)
			{
				int datenid = tuple.get(qDaten.id);
				// get(0) picks the first returned name, the same choice getFirst makes in the
				// other methods.
				String exoName = objektnamenRepository.getNamenByDatenId(datenid, ObjektnamenSortierung.KEINE_SORTIERUNG).get(0);
				logger.debug("Exoplanet '" + exoName + "' wurde seit dem " + tuple.get(qDaten.stamp) + " nicht mehr aktualisiert!"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		catch (RuntimeException e)
		{
			logger.error(e);
		}
	}

	/**
	 * Same idea for the star category, with a 15-year cutoff (15 × 31,536,000 = 473,040,000
	 * seconds). There is no confirmation filter and no "Sonne" exclusion here.
	 */
	private void searchNonUpdatedStars()
	{
		try
		{
			long seconds = (15L * 31536000L);
			Timestamp fifteenYearsOld = Timestamp.from(Instant.now().minusSeconds(seconds));

			List<Tuple> results = datenbankverbinder.getQueryFactory().select(qDaten.id, qDaten.stamp).from(qDaten)
					.where(qDaten.objektid.in(
									select(qObjekttypen.id)
										.from(qObjekttypen)
										.where(
											qObjekttypen.kategorieid.eq(
													select(qKategorie.id)
														.from(qKategorie)
														.where(qKategorie.name.eq(ObjektKategorie.STERNE.getKategorienName())))))
							.and(qDaten.stamp.lt(fifteenYearsOld))).fetch();

			for (Tuple tuple : results)
			{
				int datenid = tuple.get(qDaten.id);
				String sternName = objektnamenRepository.getNamenByDatenId(datenid, ObjektnamenSortierung.KEINE_SORTIERUNG).getFirst();
				logger.debug("Stern '" + sternName + "' wurde seit dem " + tuple.get(qDaten.stamp) + " nicht mehr aktualisiert!"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		catch (RuntimeException e)
		{
			logger.error(e);
		}
	}
}
