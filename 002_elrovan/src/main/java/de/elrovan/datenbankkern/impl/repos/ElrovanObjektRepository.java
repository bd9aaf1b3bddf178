/*
 * Stores astronomical objects as one row in a main data table plus entries in several linked
 * tables, and rebuilds objects from them. Writes go through create or update (setAllData picks one
 * by whether a data id is set). Both validate the object, optionally compute missing values and
 * map it to a Daten row. The row id is then passed to the name, age, constellation, discoverer,
 * note, habitable-zone and Gaia repositories. Reads load the row and assemble an ElrovanObjekt
 * from it and the same repositories, including the parent and child links held in the
 * zugehoerigkeit column. delete clears linked rows before the main row and refuses objects that
 * still have children.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.Discoverer;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.IElrovanObjektPruefer;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.impl.ElrovanObjekt;
import de.elrovan.datamodel.impl.PsObjektService;
import de.elrovan.datenbankkern.api.IDatenbankBeobachter;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.exceptions.ElrovanSQLException;
import de.elrovan.datenbankkern.api.repos.EntdeckerTyp;
import de.elrovan.datenbankkern.api.repos.GaiaStarsEntity;
import de.elrovan.datenbankkern.api.repos.IDatenPojoIdMapper;
import de.elrovan.datenbankkern.api.repos.IEntdeckerRepository;
import de.elrovan.datenbankkern.api.repos.IGaiaStarsRepository;
import de.elrovan.datenbankkern.api.repos.IHabitableZoneRepository;
import de.elrovan.datenbankkern.api.repos.INotizenRepository;
import de.elrovan.datenbankkern.api.repos.IObjektalterRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.ISternbilderRepository;
import de.elrovan.datenbankkern.api.repos.IZwischentabellenRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenKlassifiziererService;
import de.elrovan.datenbankkern.api.repos.ObjektnamenSortierung;
import de.elrovan.datenbankkern.helper.DiscovererMapperUtil;
import de.elrovan.datenbankkern.querydsl5.Daten;
import de.elrovan.datenbankkern.querydsl5.Entdecker;
import de.elrovan.datenbankkern.querydsl5.Objektalter;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QEntdecker;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.datenbankkern.querydsl5.QObjektalter;
import de.elrovan.datenbankkern.querydsl5.QZt;
import de.elrovan.datenbankkern.querydsl5.QZtentdecker;
import de.elrovan.datenbankkern.querydsl5.Sternbilder;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class ElrovanObjektRepository implements IElrovanObjektRepository {

	/** Die Service-Klasse für die Objektdaten. */
	private final PsObjektService psService;

	/**
	 * Shared QueryDSL path for the main data table, used by every query and clause in this class
	 * that touches that table.
	 */
	private final QDaten qDaten = QDaten.daten;
	private final IDatenbankverbinder datenbankverbinder;
	private final IObjektnamenRepository objektnamenRepository;
	private final ISternbilderRepository sternbilderRepository;
	private final IZwischentabellenRepository zwischentabellenRepository;
	private final IEntdeckerRepository entdeckerRepository;
	private final IObjektalterRepository objektalterRepository;
	private final IDatenPojoIdMapper mapper;
	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
	private final INotizenRepository notizenRepo;
	private final IHabitableZoneRepository habitableZoneRepository;
	private final IGaiaStarsRepository gaiaStarRepo;

	/**
	 * Konstruktor.
	 *
	 * @param datenbankverbinder
	 *            Die Datenbankverbindung.
	 * @param objektnamenRepository
	 *            Das Repository für die Bezeichnungen der Objekte.
	 * @param sternbilderRepository
	 *            Das Repository für die Sternbilder.
	 * @param zwischentabellenRepository
	 *            Das Repository für die Zwischentabellen zu anderen
	 *            Objekt-Bezeichnungen, Entdeckern, Sternbildern.
	 * @param entdeckerRepository
	 *            Das Repository für die Entdecker.
	 * @param objektalterRepository
	 *            Das Repository für das Alter der Objekte.
	 * @param mapper
	 *            Hilfsklasse für das Mapping der Objekt-IDs.
	 * @param notizenRepo
	 *            Das Repository für Notizen zu Objekten.
	 * @param habitableZoneRepository
	 *            Das Repository für die habitable Zone.
	 * @param gaiaStarRepo
	 *            Das Repository für die Gaia-Stars.
	 */
	@Inject
	public ElrovanObjektRepository(final IDatenbankverbinder datenbankverbinder,
			final IObjektnamenRepository objektnamenRepository, final ISternbilderRepository sternbilderRepository,
			final IZwischentabellenRepository zwischentabellenRepository, final IEntdeckerRepository entdeckerRepository,
			final IObjektalterRepository objektalterRepository, final IDatenPojoIdMapper mapper,
			final INotizenRepository notizenRepo, final IHabitableZoneRepository habitableZoneRepository,
			final IGaiaStarsRepository gaiaStarRepo) throws IOException {
		this.datenbankverbinder = datenbankverbinder;
		this.objektnamenRepository = objektnamenRepository;
		this.sternbilderRepository = sternbilderRepository;
		this.zwischentabellenRepository = zwischentabellenRepository;
		this.entdeckerRepository = entdeckerRepository;
		this.objektalterRepository = objektalterRepository;
		this.mapper = mapper;
		this.notizenRepo = notizenRepo;
		this.habitableZoneRepository = habitableZoneRepository;
		this.gaiaStarRepo = gaiaStarRepo;
		// The calculation service is created here rather than injected; it is only used when a
		// caller asks for missing values to be computed.
		this.psService = new PsObjektService(false);
	}

	@Override
	public void create(final IElrovanObjektPruefer objekt, final boolean berechnen,
			final ObjektnamenKlassifiziererService objektnamenKlassifizierer) throws SQLException, IOException {
		// create accepts only objects that have no data id yet, so an already stored object cannot
		// be inserted a second time under a new id.
		final Integer datenId = objekt.getDatenid();
		if (datenId != null) {
			throw new IllegalArgumentException(
					"Objekt mit id " + datenId + " kann nicht erneut eingefügt werden!");
		}
		// Validation runs before the row is built, so an invalid object throws before anything is
		// written.
		this.validiereObjektUndBerechneFehlendeDaten(objekt, berechnen);
		final Daten pojo = this.getPojoVomPsObjekt(objekt);

		// The main row must be inserted first, because its generated key is the foreign reference
		// every following linked-table write needs; the key is also written back into the object.
		final Integer neuesDatenObjektId = this.datenbankverbinder.getNewSqlInsertClause(this.qDaten)
				.populate(pojo)
				.executeWithKey(this.qDaten.id);
		objekt.setDatenid(neuesDatenObjektId);

		// Names are saved under the new id; the classifier is passed through unchanged to the name
		// repository.
		this.objektnamenRepository.save(objekt.getObjektNamen(), neuesDatenObjektId, objektnamenKlassifizierer);

		// An age row is written only when the age is known; unknown ages leave the age table
		// untouched.
		if (!objekt.isAlterInMrdJahreUnbekannt()) {
			this.objektalterRepository.save(neuesDatenObjektId, objekt.getAlterInMrdJahre());
		}

		// A constellation link is saved if either the constellation is known or picture entries
		// exist; with neither, no link row is created.
		if (!objekt.isSternbildUnbekannt() || !objekt.getBilder()
				.isEmpty()) {
			final Integer sternbildId = this.sternbilderRepository.getId(objekt.getSternbildLATBezeichnung());
			this.zwischentabellenRepository.save(sternbildId, neuesDatenObjektId, objekt.getBilder());
		}
		// Each discoverer is resolved to an existing discoverer id; discoverers that cannot be
		// resolved are silently skipped, not created.
		for (final Discoverer discoverer : objekt.getDiscoverers()) {
			final Integer id;
			if (discoverer.isPerson()) {
				id = this.entdeckerRepository.getId(discoverer.getLastname(), discoverer.getFirstname());
			} else {
				// Projects and telescopes are looked up by their name in the last-name column;
				// exactly one match is required, none means skip, and two or more throws
				// IllegalArgumentException.
				final List<Entdecker> found = this.entdeckerRepository.findByLastname(discoverer.getProjectOrTelescopeName());
				if (found != null && !found.isEmpty()) {
					if (found.size() != 1) {
						throw new IllegalArgumentException(
								"Discoverer project or telescope " + discoverer + " was found " + found.size() + " times in the database!");
					}
					id = found.getFirst()
							.getId();
				} else {
					id = null;
				}
			}
			if (id != null) {
				this.zwischentabellenRepository.save(neuesDatenObjektId, id);
			}
		}

		// The note is saved for every object, while habitable zone and Gaia data are written only
		// for objects in the STERNE category.
		this.notizenRepo.save(neuesDatenObjektId, objekt.getNotiz());
		if (ObjektKategorie.STERNE.equals(objekt.getCategory())) {
			this.habitableZoneRepository.calculateAndSave(objekt);
			this.gaiaStarRepo.save(objekt);
		}

	}

	@Override
	public List<IElrovanObjekt> read(final List<Integer> ids) throws SQLException {
		// Loads all requested rows in one query and builds each object, keyed by its data id, so
		// that the output order can follow the input list afterwards.
		final Map<Integer, IElrovanObjekt> objektIdObjektMap = this.datenbankverbinder.getQueryFactory()
				.selectFrom(this.qDaten)
				.where(this.qDaten.id.in(ids))
				.fetch()
				.parallelStream()
				.collect(Collectors.toMap(Daten::getId, daten -> {
					try {
						return this.createElrovanObjektForDatenEntity(daten);
					} catch (final SQLException e) {
						this.logger.error(e);
					}
					return null;
				}));
		// Walks the caller's id list so the result keeps its order; ids with no row are skipped,
		// and an id listed twice yields the same object twice.
		final List<IElrovanObjekt> result = new ArrayList<>();
		for (final Integer objektId : ids) {
			final IElrovanObjekt objekt = objektIdObjektMap.get(objektId);
			if (objekt != null) {
				result.add(objekt);
			}
		}
		return result;
	}

	@Override
	public IElrovanObjekt read(final Integer id) throws SQLException {
		// Unlike the list variant, a null id or an id without a row is an error here rather than
		// being skipped.
		if (id == null) {
			throw new IllegalArgumentException("id ist null");
		}
		final Daten daten = this.datenbankverbinder.getQueryFactory()
				.selectFrom(this.qDaten)
				.where(this.qDaten.id.eq(id))
				.fetchOne();
		if (daten == null) {
			throw new IllegalArgumentException("kein Objekt für id " + id + " gefunden");
		}
		final IElrovanObjekt result = this.createElrovanObjektForDatenEntity(daten);
		return result;
	}

	/**
	 * Rebuilds a full object from one data row by copying its columns and then querying each
	 * linked repository with the row id; each linked lookup is a separate database call.
	 */
	private IElrovanObjekt createElrovanObjektForDatenEntity(final Daten daten) throws SQLException {
		final Integer datenId = daten.getId();
		final IElrovanObjekt result = new ElrovanObjekt();
		// Nullable columns are copied only when set, so a missing value leaves the object's own
		// default in place instead of passing null to the setter.
		if (daten.getAh() != null) {
			result.setAbsoluteHelligkeit(daten.getAh());
		}
		if (daten.getAlbedo() != null) {
			result.setAlbedo(daten.getAlbedo());
		}
		result.setAutor(daten.getAutor());
		if (daten.getBv() != null) {
			result.setBV(daten.getBv());
		}
		if (daten.getDecl() != null) {
			result.setDECL(daten.getDecl());
		}
		result.setDatenid(datenId);
		if (daten.getDurchmesser() != null) {
			result.setDurchmesser(daten.getDurchmesser());
		}
		result.setEntdeckungsdatum(daten.getEntdeckungsdatum());
		result.setEntdeckungsjahr(daten.getEntdeckungsjahr());
		result.setBibCode(daten.getBibcode());
		if (daten.getEntfernung() != null) {
			result.setEntfernung(daten.getEntfernung());
		}
		if (daten.getExzentritaet() != null) {
			result.setExzentritaet(daten.getExzentritaet());
		}
		if (daten.getFlaechenhelligkeit() != null) {
			result.setFlaechenhelligkeit(daten.getFlaechenhelligkeit());
		}
		if (daten.getDurchmesser2() != null) {
			result.setGalaxienDurchmesserInLy(daten.getDurchmesser2());
		}
		if (daten.getGeschwindigkeit() != null) {
			result.setGeschwindigkeit(daten.getGeschwindigkeit());
		}
		if (daten.getMasse() != null) {
			result.setMasse(daten.getMasse());
		}
		if (daten.getMetallizitaet() != null) {
			result.setMetallizitaet(daten.getMetallizitaet());
		}
		if (daten.getRa() != null) {
			result.setRA(daten.getRa());
		}
		if (daten.getRotverschiebung() != null) {
			result.setRotverschiebung(daten.getRotverschiebung());
		}
		if (daten.getSh() != null) {
			result.setScheinbareHelligkeit(daten.getSh());
		}
		result.setStamp(daten.getStamp());
		if (daten.getSternentstehung() != null) {
			result.setSternentstehung(daten.getSternentstehung());
		}
		if (daten.getTemperatur() != null) {
			result.setTemperatur(daten.getTemperatur());
		}
		if (daten.getUmlaufszeit() != null) {
			result.setUmlaufszeit(daten.getUmlaufszeit());
		}
		if (daten.getEntdeckungbestaetigt() != null) {
			result.setEntdeckungBestaetigt(daten.getEntdeckungbestaetigt());
		}
		// The id mapper also fills id-based fields of the object from the row; the category check
		// further down reads the object after this call.
		this.mapper.mapIds(daten, result);

		final List<String> objektNamen = this.objektnamenRepository.getNamenByDatenId(datenId, ObjektnamenSortierung.KEINE_SORTIERUNG);
		// Names are held as a set, so duplicate names from the repository collapse and their order
		// is not kept.
		result.setObjektNamen(new HashSet<>(objektNamen));

		// A non-null zugehoerigkeit is the parent's data id; the parent's first name becomes the
		// display name, so the parent needs at least one name, otherwise getFirst on the empty
		// list throws NoSuchElementException.
		if (daten.getZugehoerigkeit() != null) {
			result.setUmkreistDatenId(daten.getZugehoerigkeit());
			final List<String> namenByDatenId = this.objektnamenRepository.getNamenByDatenId(daten.getZugehoerigkeit(),
					ObjektnamenSortierung.KEINE_SORTIERUNG);
			final String umkreistName = namenByDatenId.getFirst();
			result.setUmkreistObjekt(umkreistName);
		}

		// Child objects are found through the reverse of the same zugehoerigkeit link; see
		// setzteKindobjekte.
		this.setzteKindobjekte(datenId, result);
		final Objektalter objektalter = this.objektalterRepository.read(datenId);
		if (objektalter != null) {
			result.setAlterInMrdJahre(objektalter.getAlter());
		}

		result.setBilder(this.zwischentabellenRepository.getBilder(datenId));
		this.setzteSternbild(datenId, result);

		this.setzteEntdecker(datenId, result);

		result.setNotiz(this.notizenRepo.getByDatenid(datenId));

		// Gaia-Daten werden nur für Sterne geladen
		if (result.getCategory()
				.equals(ObjektKategorie.STERNE)) {
			// A star without a Gaia entry keeps its Gaia fields unset; nullable Gaia values are
			// copied only when present.
			final GaiaStarsEntity gaiaStarsEntity = this.gaiaStarRepo.readByDatenId(datenId);
			if (gaiaStarsEntity != null) {
				if (gaiaStarsEntity.getAstroExNoiseSig() != null) {
					result.setGaiaAstroExNoiseSig(gaiaStarsEntity.getAstroExNoiseSig());
				}
				result.setGaiaNonSingle(gaiaStarsEntity.getNonSingleEnum());
				if (gaiaStarsEntity.getRuwe() != null) {
					result.setGaiaRuwe(gaiaStarsEntity.getRuwe());
				}
				if (gaiaStarsEntity.getRvError() != null) {
					result.setGaiaRvError(gaiaStarsEntity.getRvError());
				}
			}
		}

		return result;
	}

	/**
	 * Updatet ein Objekt aus der Datenbank.
	 *
	 * @param pruefer
	 *            das zu aktualisierende Objekt. Falls die Objekt-ID null ist,
	 *            wird versucht, das Objekt über die Objekt-Namen zu ermitteln.
	 *            Wenn das gelingt, wird das Objekt aktualisiert, ansonsten
	 *            entsteht eine IllegalArgumentException.
	 * @param berechnen
	 *            gibt an, ob fehlende Daten berechnet werden sollen.
	 * @param objektnamenKlassifizierer
	 *            Der Klassifizierer für die Objektnamen.
	 * @throws SQLException
	 *             Bei Problemen mit der Datenbank.
	 * @throws IOException
	 *             Bei Fehlern beim Berechnen fehlender Daten.
	 */
	@Override
	public void update(final IElrovanObjektPruefer pruefer, final boolean berechnen,
			final ObjektnamenKlassifiziererService objektnamenKlassifizierer) throws SQLException, IOException {
		// Without a data id, the object is located by its names; the first name that resolves to
		// an id wins and the rest are not checked here.
		Integer datenId = pruefer.getDatenid();
		if (datenId == null) {
			for (final String name : pruefer.getObjektNamen()) {
				final Integer gefundeneId = this.objektnamenRepository.readDatenid(name);
				if (gefundeneId != null) {
					datenId = gefundeneId;
					break;
				}
			}
		}
		// If neither the object nor any of its names yields an id there is nothing to update, so
		// update never falls back to inserting.
		if (datenId == null) {
			throw new IllegalArgumentException("datenId ist null für objekt " + pruefer.getObjektNamen() + "!");
		}
		// The row update uses the id resolved above, not a value written back into the object
		// during validation.
		this.validiereObjektUndBerechneFehlendeDaten(pruefer, berechnen);

		final Daten pojo = this.getPojoVomPsObjekt(pruefer);
		this.datenbankverbinder.getNewSqlUpdateClause(this.qDaten)
				.populate(pojo)
				.where(this.qDaten.id.eq(datenId))
				.execute();
		this.objektnamenRepository.save(pruefer.getObjektNamen(), datenId, objektnamenKlassifizierer);

		// Alter
		if (pruefer.isAlterInMrdJahreUnbekannt()) {
			// An unknown age deletes any existing age row, so clearing the age in the object also
			// clears it in the database.
			final Integer altersId = this.objektalterRepository.getId(datenId);
			if (altersId != null) {
				this.objektalterRepository.delete(altersId);
			}
		} else {
			this.objektalterRepository.save(datenId, pruefer.getAlterInMrdJahre());
		}

		// Sternbild
		final Integer sternbildId = this.sternbilderRepository.getId(pruefer.getSternbildLATBezeichnung());
		// Unlike create, the constellation link is saved unconditionally, so the intermediate
		// table is always brought in line with the object.
		this.zwischentabellenRepository.save(sternbildId, datenId, pruefer.getBilder());

		// Entdecker (bei Sternen nicht aktualisiert)
		if (!ObjektKategorie.STERNE.equals(pruefer.getCategory())) {
			// Syncs discoverer links by difference, e.g. stored [3, 5] and desired [5, 7] saves
			// only the link to 7 and deletes the link to 3; the link to 5 stays. Stars skip this
			// step entirely.
			final List<Integer> bisherigeEntdeckerIds = this.zwischentabellenRepository.getEntdeckerIdsInZwischentabelle(datenId);
			final List<Integer> gewuenschteEntdeckerIds = new ArrayList<>();
			for (final Discoverer discoverer : pruefer.getDiscoverers()) {
				final Integer id;
				if (discoverer.isPerson()) {
					id = this.entdeckerRepository.getId(discoverer.getLastname(), discoverer.getFirstname());
				} else {
					final List<Entdecker> found = this.entdeckerRepository.findByLastname(discoverer.getProjectOrTelescopeName());
					if (found != null && !found.isEmpty()) {
						if (found.size() != 1) {
							throw new IllegalArgumentException(
									"Discoverer project or telescope " + discoverer + " was found " + found.size() + " times in the database!");
						}
						id = found.getFirst()
								.getId();
					} else {
						id = null;
					}
				}
				if (id != null) {
					// Only links that are not stored yet are inserted, so unchanged links are
					// never written twice.
					if (!bisherigeEntdeckerIds.contains(id)) {
						this.zwischentabellenRepository.save(datenId, id);
					}
					gewuenschteEntdeckerIds.add(id);
				}
			}
			// Any stored link not among the desired ids is removed, including all links when the
			// object has no resolvable discoverers.
			for (final Integer entdeckerId : bisherigeEntdeckerIds) {
				if (!gewuenschteEntdeckerIds.contains(entdeckerId)) {
					this.zwischentabellenRepository.deleteLink(datenId, entdeckerId);
				}
			}
		}

		this.notizenRepo.save(datenId, pruefer.getNotiz());
		// As in create, habitable zone and Gaia data are recomputed and saved only for stars.
		if (ObjektKategorie.STERNE.equals(pruefer.getCategory())) {
			this.habitableZoneRepository.calculateAndSave(pruefer);
			this.gaiaStarRepo.save(pruefer);
		}
	}

	@Override
	public void delete(final Integer id) throws SQLException {
		// Pruefen, ob das Objekt Kinder besitzt
		final List<Daten> kinder = this.datenbankverbinder.getQueryFactory()
				.selectFrom(this.qDaten)
				.where(this.qDaten.zugehoerigkeit.eq(id))
				.fetch();
		// Any child row referencing this id blocks the deletion with a
		// SQLIntegrityConstraintViolationException, before anything is removed.
		if (Check.isFilled(kinder)) {
			throw new SQLIntegrityConstraintViolationException(
					"datenid " + id + " hat noch " + kinder.size() + " Kindobjekte und kann nicht gelöscht werden");
		}
		// Linked rows (constellation links, discoverer links, age, note, habitable zone, names)
		// are removed before the main row, so no linked row is left pointing at a deleted data id.
		final QZt qZt = QZt.zt;
		final QZtentdecker qZtEntdecker = QZtentdecker.ztentdecker;
		final QObjektalter qObjektalter = QObjektalter.objektalter;
		final QNamen qNamen = QNamen.namen1;
		this.datenbankverbinder.getNewSqlDeleteClause(qZt)
				.where(qZt.datenid.eq(id))
				.execute();
		this.datenbankverbinder.getNewSqlDeleteClause(qZtEntdecker)
				.where(qZtEntdecker.datenid.eq(id))
				.execute();
		this.datenbankverbinder.getNewSqlDeleteClause(qObjektalter)
				.where(qObjektalter.datenid.eq(id))
				.execute();
		this.notizenRepo.delete(id);
		this.habitableZoneRepository.delete(id);
		this.datenbankverbinder.getNewSqlDeleteClause(qNamen)
				.where(qNamen.datenid.eq(id))
				.execute();
		// The main data row goes last, after everything that references it is gone.
		this.datenbankverbinder.getNewSqlDeleteClause(this.qDaten)
				.where(this.qDaten.id.eq(id))
				.execute();
	}

	@Override
	public IElrovanObjekt read(final String name) throws SQLException {
		// A name that resolves to no id becomes a null id here, which read(Integer) rejects with
		// IllegalArgumentException.
		return this.read(this.objektnamenRepository.readDatenid(name));
	}

	/**
	 * Realisiert das Setzen von allen Daten eines Planeten einschliesslich der
	 * Namen, etc.
	 *
	 * @param objekt
	 *            das Objekt, das geändert werden soll. Falls die ID null ist,
	 *            wird ein neues Objekt eingefügt, ansonsten werden die Daten
	 *            aktualisiert.
	 * @param berechnen
	 *            gibt an, ob fehlende Daten berechnet werden sollen.
	 * @param dbObserver
	 *            der Beobachter, der bei Fehlern benachrichtigt wird.
	 * @param objektnamenKlassifizierer
	 *            der Objektnamen-Klassifizierer.
	 */
	@Override
	public void setAllData(final IElrovanObjektPruefer objekt, final boolean berechnen, final IDatenbankBeobachter dbObserver,
			final ObjektnamenKlassifiziererService objektnamenKlassifizierer) {
		try {
			// A null data id means insert; any other value means update of that row.
			if (objekt.getDatenid() == null) {
				this.create(objekt, berechnen, objektnamenKlassifizierer);
			} else {
				this.update(objekt, berechnen, objektnamenKlassifizierer);
			}
		} catch (SQLException | IOException e) {
			// Database and calculation failures are logged and reported to the observer as failed,
			// labelled with the object's first name; IllegalArgumentException from validation or
			// lookups is not caught and reaches the caller.
			this.logger.error(e);
			dbObserver.nachBatchEnde(new ElrovanSQLException(e.toString()), false, objekt.getObjektNamen()
					.getFirst());
		}
	}

	@Override
	public void updateReferences(final Integer newIdForReferences, final Integer idToReplaceInReferences) throws SQLException {
		// Repoints every object whose parent is the old id to the new id, e.g. all children of 12
		// become children of 40; other rows are untouched.
		this.datenbankverbinder.getNewSqlUpdateClause(this.qDaten)
				.where(this.qDaten.zugehoerigkeit.eq(idToReplaceInReferences))
				.set(this.qDaten.zugehoerigkeit, newIdForReferences)
				.execute();
	}

	private void setzteKindobjekte(final Integer datenId, final IElrovanObjekt result) {
		final Set<String> childrenNames = new HashSet<>();
		final Set<Integer> childrenIds = new HashSet<>();

		// Children are all rows whose zugehoerigkeit equals this id; with none, both sets stay
		// empty and are still set on the object.
		final List<Integer> kindIds = this.datenbankverbinder.getQueryFactory()
				.select(this.qDaten.id)
				.from(this.qDaten)
				.where(this.qDaten.zugehoerigkeit.eq(datenId))
				.fetch();

		// Names of all children are merged into one set, so two children sharing a name contribute
		// it once; ids stay distinct.
		for (final Integer kindId : kindIds) {
			final List<String> namenByDatenId = this.objektnamenRepository.getNamenByDatenId(kindId, ObjektnamenSortierung.KEINE_SORTIERUNG);
			childrenNames.addAll(namenByDatenId);
			childrenIds.add(kindId);
		}

		result.setWirdUmkreistVon(childrenNames);
		result.setWirdUmkreistVonIDs(childrenIds);
	}

	/**
	 * Setzt die Entdecker für das Objekt.
	 *
	 * @param datenId
	 *            die Datenid des Objektes.
	 * @param result
	 *            Objekt, für das die Entdecker gesetzt werden sollen.
	 */
	private void setzteEntdecker(final Integer datenId, final IElrovanObjekt result) throws SQLException {
		final Set<Discoverer> entdecker = new HashSet<>();
		// Each stored discoverer is converted to a Discoverer; one that cannot be mapped is logged
		// as a warning and left out, so a bad entry does not stop the read.
		for (final Entdecker e : this.zwischentabellenRepository.getEntdecker(datenId)) {
			try {
				entdecker.add(DiscovererMapperUtil.mapTo(e));
			} catch (IllegalArgumentException iae) {
				this.logger.warn("discoverer: " + e, iae);
			}
		}
		result.setDiscoverers(entdecker);
	}

	/**
	 * Setzt das Sternbild (falls bekannt) im übergebenen Objekt.
	 *
	 * @param datenId
	 *            Die ID des Objektes.
	 * @param objekt
	 *            Das Objekt, bei dem das Sternbild gesetzt werden soll.
	 */
	private void setzteSternbild(final Integer datenId, final IElrovanObjekt objekt) throws SQLException {
		// With no constellation link, all constellation fields of the object stay unchanged.
		final Sternbilder sternbild = this.zwischentabellenRepository.getSternbild(datenId);
		if (sternbild != null) {
			objekt.setSternbildCode(sternbild.getLatabk());
			objekt.setSternbildDTBezeichnung(sternbild.getDtbezeichnung());
			objekt.setSternbildENGBezeichnung(sternbild.getEngbezeichnung());
			objekt.setSternbildLATBezeichnung(sternbild.getLatbezeichnung());
		}
	}

	/**
	 * Prüft Kategorie, Objekttyp und Namen des Objektes, übernimmt ggf. eine
	 * bereits vorhandene Datenid und berechnet auf Wunsch fehlende Daten.
	 *
	 * @param objekt
	 *            Das zu prüfende Objekt.
	 * @param berechnen
	 *            gibt an, ob fehlende Daten berechnet werden sollen.
	 * @throws SQLException
	 *             bei Problemen mit der Datenbank oder mehrdeutigen Namen.
	 * @throws IOException
	 *             bei Fehlern beim Berechnen fehlender Daten.
	 */
	private void validiereObjektUndBerechneFehlendeDaten(final IElrovanObjekt objekt, final boolean berechnen)
			throws SQLException, IOException {
		// Checks run in a fixed order (category, type, names, ambiguity) and the first failure
		// throws; computation runs only after all of them pass.
		if (objekt.getCategory() == null || objekt.getCategory() == ObjektKategorie.UNDEFINED) {
			throw new IllegalArgumentException("Object category is not set!");
		}
		if (Check.isEmpty(objekt.getObjekttyp())) {
			throw new IllegalArgumentException("Object type is empty!");
		}
		if (Check.isEmpty(objekt.getObjektNamen())) {
			throw new IllegalArgumentException("Object names are empty!");
		}
		// May set the object's data id as a side effect when its names already point to exactly
		// one stored object.
		this.checkMultipleObjects(objekt);
		// Missing values are computed only on request and only after the object passed validation.
		if (berechnen) {
			this.psService.starteBerechnung(objekt);
		}
	}

	/**
	 * Prüft, auf welche vorhandenen Objekte die Namen des übergebenen Objektes
	 * verweisen. Bei genau einer gefundenen Objekt-ID wird diese als Datenid
	 * übernommen, bei keiner erfolgt keine Reaktion. Bei mehr als einer wird
	 * eine Exception geworfen.
	 *
	 * @param objekt
	 *            Das zu prüfende Objekt.
	 * @throws SQLException
	 *             Falls die Namen auf mehrere Objekte verweisen.
	 */
	private void checkMultipleObjects(final IElrovanObjekt objekt) throws SQLException {
		// Collects the distinct stored ids that the object's names point to; names without a
		// stored id are ignored.
		final Set<Integer> objektIds = new HashSet<>();

		for (final String name : objekt.getObjektNamen()) {
			final Integer objektId = this.objektnamenRepository.readDatenid(name);
			if (objektId != null) {
				objektIds.add(objektId);
			}
		}

		// Example: names resolving to 4 and 4 leave one id, so 4 becomes the data id; 4 and 9
		// throw; no matches leave the object as it is.
		if (objektIds.size() == 1) {
			objekt.setDatenid(objektIds.iterator()
					.next());
		} else if (objektIds.size() > 1) {
			throw new ElrovanSQLException("Die Bezeichnungen des Objektes '" + objekt.getObjektNamen()
					.getFirst() + "' verweisen auf mehrere andere Objekte. Das Objekt kann daher nicht gespeichert werden.");
		}
	}

	/**
	 * Copies every scalar field into a new Daten row; nullable values are copied as they are, so a
	 * null field clears the column on update.
	 */
	private Daten getPojoVomPsObjekt(final IElrovanObjektPruefer objekt) throws SQLException {
		final Daten result = new Daten();
		result.setAh(objekt.getAbsoluteHelligkeit());
		result.setAlbedo(objekt.getAlbedo());
		result.setAutor(objekt.getAutor());
		result.setBv(objekt.getBV());
		result.setDecl(objekt.getDECL());
		result.setDurchmesser(objekt.getDurchmesser());
		result.setDurchmesser2(objekt.getGalaxienDurchmesserInLy());
		result.setEntdeckungsdatum(objekt.getEntdeckungsdatum());
		// The discovery year is taken from the last four characters of the discovery date, e.g.
		// "12.03.1995" gives 1995; a suffix that is not a number makes Integer.parseInt throw
		// NumberFormatException.
		if (Check.isFilled(result.getEntdeckungsdatum()) && (result.getEntdeckungsdatum()
				.length() >= 4)) {
			// noinspection MagicNumber
			result.setEntdeckungsjahr(Integer.parseInt(result.getEntdeckungsdatum()
					.substring(result.getEntdeckungsdatum()
							.length() - 4)));
		} else if (objekt.getEntdeckungsjahr() != 0) {
			// Without a usable date, a non-zero stored year is used; zero counts as unset and
			// leaves the year column empty.
			result.setEntdeckungsjahr(objekt.getEntdeckungsjahr());
		}
		result.setBibcode(objekt.getBibCode());
		result.setEntfernung(objekt.getEntfernung());
		result.setExzentritaet(objekt.getExzentritaet());
		result.setFlaechenhelligkeit(objekt.getFlaechenhelligkeit());
		result.setGeschwindigkeit(objekt.getGeschwindigkeit());
		result.setMasse(objekt.getMasse());
		result.setMetallizitaet(objekt.getMetallizitaet());
		result.setRa(objekt.getRA());
		result.setRotverschiebung(objekt.getRotverschiebung());
		result.setSh(objekt.getScheinbareHelligkeit());
		result.setStamp(objekt.getStamp());
		result.setSternentstehung(objekt.getSternentstehung());
		result.setTemperatur(objekt.getTemperatur());
		result.setUmlaufszeit(objekt.getUmlaufszeit());
		result.setEntdeckungbestaetigt(objekt.isEntdeckungBestaetigt());
		// The mapper fills the id columns of the row from the object, the reverse direction of the
		// call used when reading.
		this.mapper.mapIds(objekt, result);
		// A parent data id takes precedence over a parent name; a name that resolves to no id
		// leaves zugehoerigkeit null.
		if (objekt.getUmkreistDatenId() != null) {
			result.setZugehoerigkeit(objekt.getUmkreistDatenId());
		} else if (Check.isFilled(objekt.getUmkreistObjekt())) {
			result.setZugehoerigkeit(this.objektnamenRepository.readDatenid(objekt.getUmkreistObjekt()));
		}
		return result;
	}

	@Override
	public Integer getDiscoveryYear(final int datenid) {
		// Returns null when no row has this id or when the row has no discovery year.
		return this.datenbankverbinder.getQueryFactory()
				.select(this.qDaten.entdeckungsjahr)
				.from(this.qDaten)
				.where(this.qDaten.id.eq(datenid))
				.fetchOne();
	}

	@Override
	public List<IElrovanObjekt> findConfirmedExoplanetsWithoutProjects() throws SQLException {
		final QEntdecker qEntdecker = QEntdecker.entdecker;
		final QZtentdecker qZtentdecker = QZtentdecker.ztentdecker;
		// Selects confirmed rows that have no discoverer link of project type, then loads the full
		// objects in the order the query returned them.
		return this.read(this.datenbankverbinder.getQueryFactory()
				.select(this.qDaten.id)
				.from(this.qDaten)
				.where(this.qDaten.entdeckungbestaetigt.isTrue()
						.and(SQLExpressions.selectOne()
								.from(qZtentdecker)
								.innerJoin(qEntdecker)
								.on(qEntdecker.id.eq(qZtentdecker.entdeckerid))
								.where(qZtentdecker.datenid.eq(this.qDaten.id)
										.and(qEntdecker.typ.eq(EntdeckerTyp.PROJECT.getType())))
								.notExists()))
				.fetch());
	}

	@Override
	public Map<Integer, String> findBibCodesForConfirmedExoplanets() {
		final QZtentdecker qZtentdecker = QZtentdecker.ztentdecker;
		final QEntdecker qEntdecker = QEntdecker.entdecker;
		// The left join matches only person-type or null-type discoverers, and the filter keeps
		// rows where that join found nothing: rows without discoverer links and link rows to other
		// discoverer types. Only confirmed rows with a bibcode qualify. An object with several
		// such rows appears once, and the first bibcode is kept.
		return this.datenbankverbinder.getQueryFactory()
				.select(this.qDaten.id, this.qDaten.bibcode)
				.from(this.qDaten)
				.leftJoin(qZtentdecker)
				.on(qZtentdecker.datenid.eq(this.qDaten.id))
				.leftJoin(qEntdecker)
				.on(qEntdecker.id.eq(qZtentdecker.entdeckerid)
						.and(qEntdecker.typ.eq(EntdeckerTyp.PERSON.getType())
								.or(qEntdecker.typ.isNull())))
				.where(this.qDaten.bibcode.isNotNull()
						.and(this.qDaten.entdeckungbestaetigt.isTrue()
								.and(qEntdecker.id.isNull())))
				.fetch()
				.stream()
				.collect(Collectors.toMap(t -> t.get(this.qDaten.id), t -> t.get(this.qDaten.bibcode), (x, y) -> x));
	}

	@Override
	public void updateBibCode(final String oldBibCode, final String newBibCode) throws SQLException {
		// Replaces the bibcode in every row that carries the old value, so all objects sharing
		// that bibcode change together.
		this.datenbankverbinder.getNewSqlUpdateClause(this.qDaten)
				.set(this.qDaten.bibcode, newBibCode)
				.where(this.qDaten.bibcode.eq(oldBibCode))
				.execute();
	}

}
