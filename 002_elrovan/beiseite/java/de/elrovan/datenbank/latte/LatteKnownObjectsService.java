/*
 * Looks up the known exoplanets and brown dwarfs that orbit a star given by its TIC number, and
 * turns them into DTOs for Latte. The star's record id is found through the name repository: first
 * by its TIC name, then by Gaia DR3 or DR2 names taken from the lightcurve's double-star test. The
 * object repository then reads the star and each orbiting object. Each object is filtered by
 * category or type text, mapped to a DTO with unknown or non-positive values as NaN, and sorted.
 * Missing repositories or any failure give an empty list instead of an exception.
 */
package de.elrovan.datenbank.latte;

import com.google.inject.Injector;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbank.dbmodel.BeanFactory;
import de.elrovan.datenbank.latte.dto.LatteKnownCompanionDto;
import de.elrovan.datenbank.latte.dto.LatteLightcurveData;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenSortierung;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lightweight known-object lookup for Latte.
 * It first tries to resolve planets via repositories and falls back to an empty result cleanly.
 */
public class LatteKnownObjectsService {

	private static final Logger LOGGER = LoggerFactory.getLogger(LatteKnownObjectsService.class);

	/**
	 * Multiplies the Jupiter-radius value to give the Earth-radius field, so 1.0 becomes about
	 * 11.19.
	 */
	private static final double EARTH_IN_JUPITER = 11.194418312950768;

	/**
	 * Each of these fields may be null when the no-argument constructor could not get it from the
	 * injector.
	 */
	private final IElrovanObjektRepository psRepo;
	private final IObjektnamenRepository nameRepo;
	private final IDatenbankverbinder verbinder;

	/**
	 * Any exception from the injector lookup is only logged at debug level, and the fields stay
	 * null. A null psRepo or nameRepo makes findKnownCompanions return an empty list.
	 */
	public LatteKnownObjectsService() {
		IElrovanObjektRepository psRepo = null;
		IObjektnamenRepository nameRepo = null;
		IDatenbankverbinder verbinder = null;
		try {
			Injector injector = BeanFactory.getInjector();
			if (injector != null) {
				psRepo = injector.getInstance(IElrovanObjektRepository.class);
				nameRepo = injector.getInstance(IObjektnamenRepository.class);
				verbinder = injector.getInstance(IDatenbankverbinder.class);
			}
		} catch (Exception e) {
			LOGGER.debug("Repositories ueber BeanFactory konnten nicht initialisiert werden: " + e.getMessage());
		}
		this.psRepo = psRepo;
		this.nameRepo = nameRepo;
		this.verbinder = verbinder;
	}

	public LatteKnownObjectsService(IElrovanObjektRepository psRepo, IObjektnamenRepository nameRepo) {
		this(psRepo, nameRepo, null);
	}

	public LatteKnownObjectsService(IElrovanObjektRepository psRepo, IObjektnamenRepository nameRepo, IDatenbankverbinder verbinder) {
		this.psRepo = psRepo;
		this.nameRepo = nameRepo;
		this.verbinder = verbinder;
	}

	/**
	 * The early returns give the immutable Collections.emptyList(), while a successful lookup
	 * gives a mutable ArrayList, so callers must not modify the result. Any exception during the
	 * lookup is logged as a warning and also yields an empty list.
	 */
	public List<LatteKnownCompanionDto> findKnownCompanions(long ticId, LatteLightcurveData lightcurveData) {
		if (psRepo == null || nameRepo == null) {
			return Collections.emptyList();
		}

		try {
			Integer starDatenId = resolveStarDatenId(ticId, lightcurveData);
			if (starDatenId == null) {
				return Collections.emptyList();
			}

			IElrovanObjekt starObject = psRepo.read(starDatenId);
			List<Integer> companionIds = starObject == null ? null : starObject.getWirdUmkreistVonIDs();
			if (companionIds == null || companionIds.isEmpty()) {
				return Collections.emptyList();
			}

			List<LatteKnownCompanionDto> companions = new ArrayList<>();
			// Null ids and ids that read back as null are skipped. Duplicate ids are not removed,
			// so a repeated id yields a repeated DTO.
			for (Integer companionId : companionIds) {
				if (companionId == null) {
					continue;
				}
				IElrovanObjekt possibleCompanion = psRepo.read(companionId);
				if (possibleCompanion == null) {
					continue;
				}
				if (!isExoplanetOrBrownDwarf(possibleCompanion)) {
					continue;
				}
				companions.add(createDto(companionId, possibleCompanion));
			}

			sortCompanions(companions);
			return companions;
		} catch (Exception e) {
			LOGGER.warn("Fehler bei Abfrage bekannter Exoplaneten/Brauner Zwerge fuer TIC " + ticId, e);
			return Collections.emptyList();
		}
	}

	/**
	 * Tries name lookups in a fixed order and stops at the first hit. For ticId 12345, it calls
	 * readDatenid("TIC 12345"), then getIDFuerNamen("TIC 12345", false), then the Gaia DR3 name,
	 * and then the DR2 name. Blank Gaia ids are not queried.
	 */
	private Integer resolveStarDatenId(long ticId, LatteLightcurveData lightcurveData) throws SQLException {
		Integer datenId = nameRepo.readDatenid("TIC " + ticId);
		if (datenId == null) {
			datenId = nameRepo.getIDFuerNamen("TIC " + ticId, false);
		}
		if (datenId == null && lightcurveData != null && lightcurveData.getDoubleStarTestResult() != null) {
			String gaiaDr3Id = lightcurveData.getDoubleStarTestResult().getGaiaDr3Id();
			if (gaiaDr3Id != null && !gaiaDr3Id.isBlank()) {
				datenId = nameRepo.readDatenid("Gaia DR3 " + gaiaDr3Id);
			}
			if (datenId == null) {
				String gaiaDr2Id = lightcurveData.getDoubleStarTestResult().getGaiaDr2Id();
				if (gaiaDr2Id != null && !gaiaDr2Id.isBlank()) {
					datenId = nameRepo.readDatenid("Gaia DR2 " + gaiaDr2Id);
				}
			}
		}
		return datenId;
	}

	/**
	 * The category check comes first. Otherwise a case-insensitive substring match on the type
	 * decides, so "Erdähnlicher Planet" passes because it contains "planet".
	 */
	private boolean isExoplanetOrBrownDwarf(IElrovanObjekt objekt) {
		ObjektKategorie category = objekt.getCategory();
		if (category == ObjektKategorie.PLANETEN || category == ObjektKategorie.BR_ZWERGE) {
			return true;
		}

		String objekttyp = objekt.getObjekttyp();
		if (objekttyp == null) {
			return false;
		}
		String typLower = objekttyp.toLowerCase(Locale.ROOT);
		return typLower.contains("planet") || typLower.contains("brauner zwerg") || typLower.contains("brown dwarf");
	}

	private LatteKnownCompanionDto createDto(int datenId, IElrovanObjekt objekt) {
		String name = resolveName(datenId, objekt);
		ObjektKategorie category = objekt.getCategory();
		String objekttyp = objekt.getObjekttyp();

		// The BR_ZWERGE category outranks the type text. Recognised German or English types map to
		// English labels, for example "Gasriese" to "Gas Giant", and any other non-blank type is
		// passed through verbatim.
		String kind;
		if (objekttyp != null && !objekttyp.isBlank()) {
			if (category == ObjektKategorie.BR_ZWERGE || objekttyp.equalsIgnoreCase("Brauner Zwerg")) {
				kind = "Brown Dwarf";
			} else if (objekttyp.equalsIgnoreCase("Planet") || objekttyp.equalsIgnoreCase("Exoplanet")) {
				kind = "Exoplanet";
			} else if (objekttyp.equalsIgnoreCase("Gasriese")) {
				kind = "Gas Giant";
			} else if (objekttyp.equalsIgnoreCase("Erdähnlicher Planet") || objekttyp.equalsIgnoreCase("Erdaehnlicher Planet")) {
				kind = "Terrestrial Planet";
			} else {
				kind = objekttyp;
			}
		} else {
			kind = category == ObjektKategorie.BR_ZWERGE ? "Brown Dwarf" : "Exoplanet";
		}

		boolean confirmed = objekt.isEntdeckungBestaetigt();
		// A value flagged unknown, or zero or negative, becomes NaN. A period of 0 therefore
		// becomes NaN, and sortCompanions places that entry after all entries that have a period.
		double periodDays = objekt.isUmlaufszeitUnbekannt() || objekt.getUmlaufszeit() <= 0 ? Double.NaN : objekt.getUmlaufszeit();
		// The value returned by getDurchmesser is passed as the Jupiter-radius field unchanged.
		double radiusJupiter = objekt.isDurchmesserUnbekannt() || objekt.getDurchmesser() <= 0 ? Double.NaN : objekt.getDurchmesser();
		double radiusEarth = Double.isNaN(radiusJupiter) ? Double.NaN : radiusJupiter * EARTH_IN_JUPITER;
		double distance = objekt.isEntfernungUnbekannt() || objekt.getEntfernung() <= 0 ? Double.NaN : objekt.getEntfernung();
		double massJupiter = objekt.isMasseUnbekannt() || objekt.getMasse() <= 0 ? Double.NaN : objekt.getMasse();
		String method = objekt.isEntdeckungsmethodeUnbekannt() ? null : objekt.getEntdeckungsmethode();
		int year = objekt.getEntdeckungsjahr();

		return new LatteKnownCompanionDto(datenId, name, kind, category, confirmed, periodDays, radiusEarth, radiusJupiter, distance, massJupiter, method, year);
	}

	/**
	 * Prefers the first name from the repository sorted by BEKANNTHEIT, then the first non-blank
	 * name on the object, and finally "Object #<id>". A non-blank name is therefore always
	 * returned, which the name comparison in sortCompanions relies on.
	 */
	private String resolveName(int datenId, IElrovanObjekt objekt) {
		try {
			List<String> names = nameRepo.getNamenByDatenId(datenId, ObjektnamenSortierung.BEKANNTHEIT);
			if (names != null && !names.isEmpty() && names.getFirst() != null && !names.getFirst().isBlank()) {
				return names.getFirst();
			}
		} catch (Exception e) {
			// Failure here only skips to the object's own names rather than aborting the
			// companion.
			LOGGER.debug("Fehler beim Laden des Objektnamens fuer ID " + datenId + ": " + e.getMessage());
		}

		if (objekt.getObjektNamen() != null && !objekt.getObjektNamen().isEmpty()) {
			for (String candidate : objekt.getObjektNamen()) {
				if (candidate != null && !candidate.isBlank()) {
					return candidate;
				}
			}
		}

		return "Object #" + datenId;
	}

	/**
	 * Entries with a known period come first in ascending order. Entries with no period follow and
	 * are ordered by name, ignoring case.
	 */
	private void sortCompanions(List<LatteKnownCompanionDto> companions) {
		companions.sort((left, right) -> {
			boolean leftHasPeriod = !Double.isNaN(left.getPeriodDays());
			boolean rightHasPeriod = !Double.isNaN(right.getPeriodDays());
			if (leftHasPeriod && rightHasPeriod) {
				return Double.compare(left.getPeriodDays(), right.getPeriodDays());
			}
			if (leftHasPeriod) {
				return -1;
			}
			if (rightHasPeriod) {
				return 1;
			}
			return left.getName().compareToIgnoreCase(right.getName());
		});
	}
}
