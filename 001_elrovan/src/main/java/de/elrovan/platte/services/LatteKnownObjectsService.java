/*
 * Lists the known planets and brown dwarfs orbiting a target star, and reads the star's known age,
 * both from the local object database. A star is located by name through the names repository,
 * with Gaia identifiers as fallbacks. Its orbiting-object ids are then loaded one at a time,
 * filtered by category or type text, turned into display DTOs and sorted by orbital period. Each
 * DTO gathers a display name, an English type label, numeric values with NaN for unknown or
 * non-positive entries, and a discoverer text from a separate database query. Without repositories
 * the public methods return empty results, and without a connector the discoverer text is "-".
 */
package de.elrovan.platte.services;

import com.google.inject.Injector;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbank.dbmodel.BeanFactory;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.EntdeckerTyp;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenSortierung;
import de.elrovan.datenbankkern.querydsl5.Entdecker;
import de.elrovan.datenbankkern.querydsl5.QEntdecker;
import de.elrovan.datenbankkern.querydsl5.QZtentdecker;
import de.elrovan.platte.dto.LatteKnownCompanionDto;
import de.elrovan.platte.dto.LatteLightcurveData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service zur Abfrage und Aufbereitung bekannter Exoplaneten und Brauner Zwerge (Braune Zwerge),
 * die zu einem Stern (z.B. in der lokalen Datenbank) bisher entdeckt wurden.
 * <p>
 * Der Service arbeitet auf dem
 * {@link IElrovanObjektRepository} und {@link IObjektnamenRepository}.
 */
public class LatteKnownObjectsService {
    private static final Logger LOGGER = LoggerFactory.getLogger(LatteKnownObjectsService.class);

    /**
     * All three fields may be null when the no-argument constructor cannot reach the injector.
     * Both repositories are needed for any lookup, while the connector is needed only for
     * discoverer texts.
     */
    private final IElrovanObjektRepository psRepo;
    private final IObjektnamenRepository nameRepo;
    private final IDatenbankverbinder verbinder;

    /**
     * Standard-Konstruktor für Produktivbetrieb über BeanFactory (Guice).
     */
    public LatteKnownObjectsService() {
        // This constructor takes every dependency from the injector. A failure stops at the first
        // dependency that cannot be resolved; that one and those after it stay null, and the
        // failure is only logged at debug level.
        IElrovanObjektRepository repo = null;
        IObjektnamenRepository names = null;
        IDatenbankverbinder dbVerbinder = null;
        try {
            Injector injector = BeanFactory.getInjector();
            if (injector != null) {
                repo = injector.getInstance(IElrovanObjektRepository.class);
                names = injector.getInstance(IObjektnamenRepository.class);
                dbVerbinder = injector.getInstance(IDatenbankverbinder.class);
            }
        } catch (Exception e) {
            LOGGER.debug("Repositories ueber BeanFactory konnten nicht initialisiert werden: " + e.getMessage());
        }
        this.psRepo = repo;
        this.nameRepo = names;
        this.verbinder = dbVerbinder;
    }

    /**
     * Erweiterter Konstruktor mit Dependency Injection, ohne Datenbankverbinder.
     */
    public LatteKnownObjectsService(IElrovanObjektRepository psRepo, IObjektnamenRepository nameRepo) {
        // Without a connector, every DTO built by this instance reports "-" as its discoverer.
        this(psRepo, nameRepo, null);
    }

    /**
     * Konstruktor mit Datenbankverbinder für die Entdeckerabfrage.
     */
    public LatteKnownObjectsService(IElrovanObjektRepository psRepo,
                                    IObjektnamenRepository nameRepo,
                                    IDatenbankverbinder verbinder) {
        this.psRepo = psRepo;
        this.nameRepo = nameRepo;
        this.verbinder = verbinder;
    }

    /**
     * Ermittelt alle bekannten Exoplaneten und Braune Zwerge, die den angegebenen Stern umkreisen.
     *
     * @param ticId TIC-ID des Zielsterns.
     * @param data  LATTE-Analyseergebnisse (wird für Gaia-ID Fallbacks genutzt).
     * @return Eine Liste mit bekannten Exoplaneten und Braunen Zwergen, sortiert nach Umlaufszeit.
     */
    public List<LatteKnownCompanionDto> findKnownCompanions(long ticId, LatteLightcurveData data) {
        // Both repositories are needed to map the name to an id and to read objects. Without them
        // the result is an immutable empty list, as on every early return below.
        if (this.psRepo == null || this.nameRepo == null) {
            return Collections.emptyList();
        }

        try {
            // 1. Objekt des Sterns in der DB finden
            Integer datenId = resolveStarDatenId(ticId, data);
            if (datenId == null) {
                return Collections.emptyList();
            }

            // 2. Stern laden und umkreisende Objekte abrufen
            IElrovanObjekt starObjekt = psRepo.read(datenId);
            // A star whose list of orbiting ids is null or empty has no companions to report.
            if (starObjekt == null || starObjekt.getWirdUmkreistVonIDs() == null || starObjekt.getWirdUmkreistVonIDs().isEmpty()) {
                return Collections.emptyList();
            }

            List<LatteKnownCompanionDto> companions = new ArrayList<>();
            // Each orbiting id is read separately, which means one repository call per companion.
            // Null ids and ids for which read returns null are skipped without logging.
            for (Integer companionId : starObjekt.getWirdUmkreistVonIDs()) {
                if (companionId == null) {
                    continue;
                }
                IElrovanObjekt companionObjekt = psRepo.read(companionId);
                if (companionObjekt == null) {
                    continue;
                }

                // Filter: Nur Exoplaneten und Braune Zwerge akzeptieren
                if (isExoplanetOrBrownDwarf(companionObjekt)) {
                    // The companion's own id is passed on, so the name and discoverer lookups use
                    // it rather than the star's id.
                    LatteKnownCompanionDto dto = createDto(companionId, companionObjekt);
                    companions.add(dto);
                }
            }

            // 3. Sortierung
            sortCompanions(companions);

            // On success a mutable list is returned, while every other path returns an immutable
            // empty list.
            return companions;

        } catch (Exception e) {
            // Any exception, even one raised for a single companion, discards the whole result
            // rather than just that entry.
            LOGGER.warn("Fehler bei Abfrage bekannter Exoplaneten/Brauner Zwerge fuer TIC " + ticId, e);
            return Collections.emptyList();
        }
    }

    /**
     * Ermittelt bekannte Alter (in Milliarden Jahren) des Zielsterns (z.B. in der lokalen Datenbank).
     *
     * @param ticId TIC-ID des Zielsterns.
     * @param data  LATTE-Analyseergebnisse (wird für Gaia-ID Fallbacks genutzt).
     * @return Ein Optional mit dem bekannten Alter in Milliarden Jahren (Gyr),
     *         oder Optional.empty(), wenn kein Alter bekannt ist.
     */
    public Optional<Double> findStellarAgeGyr(long ticId, LatteLightcurveData data) {
        if (this.psRepo == null || this.nameRepo == null) {
            return Optional.empty();
        }

        try {
            Integer datenId = resolveStarDatenId(ticId, data);
            if (datenId == null) {
                return Optional.empty();
            }

            IElrovanObjekt starObjekt = psRepo.read(datenId);
            // Only a known, strictly positive age is reported. A stored age of 0 gives an empty
            // Optional, just like an unknown age.
            if (starObjekt != null && !starObjekt.isAlterInMrdJahreUnbekannt()
                    && starObjekt.getAlterInMrdJahre() > 0) {
                return Optional.of(starObjekt.getAlterInMrdJahre());
            }
        } catch (Exception e) {
            // Lookup errors are logged at debug level and also end in Optional.empty(), so callers
            // cannot tell an error from an unknown age.
            LOGGER.debug("Fehler bei Abfrage des Sternalters fuer TIC " + ticId, e);
        }
        return Optional.empty();
    }

    /**
     * Uses the same lookup order as LatteHrdService: the exact TIC name, then getIDFuerNamen with
     * the same name, then the Gaia DR3 and Gaia DR2 identifiers from the double-star test result.
     * It returns null when all of these fail, and a SQLException goes up to the callers, which
     * catch it.
     */
    private Integer resolveStarDatenId(long ticId, LatteLightcurveData data) throws SQLException {
        // Versuch 1: Über TIC ID
        Integer datenId = nameRepo.readDatenid("TIC " + ticId);
        if (datenId == null) {
            datenId = nameRepo.getIDFuerNamen("TIC " + ticId, false);
        }

        // Versuch 2: Fallback über Gaia DR3 ID
        if (datenId == null && data != null && data.getDoubleStarTestResult() != null) {
            String gaiaDr3Id = data.getDoubleStarTestResult().getGaiaDr3Id();
            if (gaiaDr3Id != null && !gaiaDr3Id.isBlank()) {
                // Blank Gaia identifiers are skipped, so a bare "Gaia DR3 " prefix with no id is
                // never queried.
                datenId = nameRepo.readDatenid("Gaia DR3 " + gaiaDr3Id);
            }
            // Versuch 3: Fallback über Gaia DR2 ID
            if (datenId == null) {
                String gaiaDr2Id = data.getDoubleStarTestResult().getGaiaDr2Id();
                if (gaiaDr2Id != null && !gaiaDr2Id.isBlank()) {
                    datenId = nameRepo.readDatenid("Gaia DR2 " + gaiaDr2Id);
                }
            }
        }
        return datenId;
    }

    /**
     * A companion qualifies by category PLANETEN or BR_ZWERGE. Otherwise its type text is checked,
     * ignoring case, for the substrings "planet", "brauner zwerg" or "brown dwarf".
     */
    private boolean isExoplanetOrBrownDwarf(IElrovanObjekt obj) {
        ObjektKategorie cat = obj.getCategory();
        if (cat == ObjektKategorie.PLANETEN || cat == ObjektKategorie.BR_ZWERGE) {
            return true;
        }
        // Typ-Textfallback
        String objType = obj.getObjekttyp();
        if (objType != null) {
            // Locale.ROOT keeps the lowercase conversion independent of the default locale. For
            // example, "Heisser Jupiter-Planet" contains "planet" and qualifies, while a bare
            // "Gasriese" with another category does not.
            String lowerType = objType.toLowerCase(Locale.ROOT);
            if (lowerType.contains("planet") || lowerType.contains("brauner zwerg") || lowerType.contains("brown dwarf")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the display record for one companion object. Every numeric value that is unknown or
     * not positive becomes NaN, and the method text stays null when unknown. The name and
     * discoverer come from extra repository and database lookups.
     */
    private LatteKnownCompanionDto createDto(int id, IElrovanObjekt obj) {
        // 1. Name ermitteln
        String finalName = resolveName(id, obj);

        // 2. Normalisiere den Objekttyp und die Kategorie
        ObjektKategorie cat = obj.getCategory();
        String rawType = obj.getObjekttyp();
        String finalType;
        if (rawType != null && !rawType.isBlank()) {
            finalType = rawType;
            // Category BR_ZWERGE overrides any type text, so an object of that category typed
            // "Gasriese" is still labelled "Brown Dwarf". Type text that matches none of the
            // branches is passed through unchanged.
            if (cat == ObjektKategorie.BR_ZWERGE || rawType.equalsIgnoreCase("Brauner Zwerg")) {
                finalType = "Brown Dwarf";
            } else if (rawType.equalsIgnoreCase("Planet") || rawType.equalsIgnoreCase("Exoplanet")) {
                finalType = "Exoplanet";
            } else if (rawType.equalsIgnoreCase("Gasriese")) {
                finalType = "Gas Giant";
            } else if (rawType.equalsIgnoreCase("Erdähnlicher Planet") || rawType.equalsIgnoreCase("Erdaehnlicher Planet")) {
                finalType = "Terrestrial Planet";
            }
        } else {
            // Without type text the label follows the category alone, with "Exoplanet" as the
            // default for anything that is not a brown dwarf.
            finalType = (cat == ObjektKategorie.BR_ZWERGE) ? "Brown Dwarf" : "Exoplanet";
        }

        // 3. Bestätigungsstatus
        boolean confirmed = obj.isEntdeckungBestaetigt();

        // 4. Umlaufszeit
        double periodDays = Double.NaN;
        if (!obj.isUmlaufszeitUnbekannt()) {
            double val = obj.getUmlaufszeit();
            if (val > 0) {
                periodDays = val;
            }
        }

        // 5. Durchmesser (Datenbankwert)
        double diameter = Double.NaN;
        if (!obj.isDurchmesserUnbekannt()) {
            double valRaw = obj.getDurchmesser();
            if (valRaw > 0) {
                diameter = valRaw;
            }
        }

        // 5a. Umgerechneter Durchmesser (Faktor 11.194418312950768)
        double diameterConverted = Double.NaN;
        // The converted diameter is the database diameter times a fixed factor; for example, 2.0
        // becomes about 22.39. It stays NaN whenever the database diameter is unknown or not
        // positive.
        if (!Double.isNaN(diameter)) {
            diameterConverted = diameter * 11.194418312950768;
        }

        // 6. Entfernung
        double distance = Double.NaN;
        if (!obj.isEntfernungUnbekannt()) {
            double dist = obj.getEntfernung();
            if (dist > 0) {
                distance = dist;
            }
        }

        // 7. Masse
        double mass = Double.NaN;
        if (!obj.isMasseUnbekannt()) {
            double m = obj.getMasse();
            if (m > 0) {
                mass = m;
            }
        }

        // 8. Entdeckungsmethode
        String method = null;
        // The discovery method is read only when it is marked as known; otherwise null is passed
        // on.
        if (!obj.isEntdeckungsmethodeUnbekannt()) {
            method = obj.getEntdeckungsmethode();
        }

        // 9. Entdeckungsjahr
        int discoveryYear = obj.getEntdeckungsjahr();

        // 10. Entdecker/Institution
        String discoveredBy = resolveDiscoverer(id);

        // 11. BibCode
        String bibCode = obj.getBibCode();

        // The constructor takes the converted diameter before the database diameter, so swapping
        // these two arguments would mislabel both values.
        return new LatteKnownCompanionDto(id, finalName, finalType, cat,
                confirmed, periodDays, diameterConverted, diameter,
                distance, mass,
                method, discoveryYear, discoveredBy, bibCode);
    }

    /**
     * Ermittelt den Entdecker/Projekt für ein Objekt anhand seiner Datenbank-ID.
     * Falls kein Projekt gefunden wird, wird bei genau einem Entdecker dessen Name,
     * sonst die Anzahl der Entdecker geliefert.
     */
    private String resolveDiscoverer(int datenId) {
        // "-" is the shared result for a missing connector, for no linked discoverers and for any
        // query error.
        if (this.verbinder == null) {
            return "-";
        }
        try {
            QEntdecker qEntdecker = QEntdecker.entdecker;
            QZtentdecker qZtEntdecker = QZtentdecker.ztentdecker;

            // The link table connects discoverer rows to data ids, and one query fetches every
            // discoverer linked to this id.
            List<Entdecker> discoverers = this.verbinder.getQueryFactory()
                    .select(qEntdecker)
                    .from(qEntdecker)
                    .join(qZtEntdecker).on(qEntdecker.id.eq(qZtEntdecker.entdeckerid))
                    .where(qZtEntdecker.datenid.eq(datenId))
                    .fetch();

            if (discoverers == null || discoverers.isEmpty()) {
                return "-";
            }

            // 1. Wenn ein Projekt dabei ist, wird dieses als Einziges zurückgegeben
            for (Entdecker e : discoverers) {
                // The first project entry with a non-blank surname is returned alone, ahead of any
                // individual discoverers. "First" follows the order in which the query delivers
                // the rows.
                if (e.getTyp() != null
                        && e.getTyp().equals(EntdeckerTyp.PROJECT.getType())
                        && e.getNachname() != null && !e.getNachname().isBlank()) {
                    return e.getNachname();
                }
            }

            // 2. Andernfalls: Zähle Entdecker
            int count = discoverers.size();
            // Otherwise the count covers all rows, including project entries without a usable
            // name. For example, three linked people give "3 different discoverers", while one
            // person gives the formatted name.
            if (count == 1) {
                return formatSingleDiscovererName(discoverers.get(0));
            }
            return count + " different discoverers";
        } catch (Exception ex) {
            LOGGER.debug("Fehler beim Ermitteln des Entdeckers fuer ID " + datenId + ": " + ex.getMessage());
            return "-";
        }
    }

    /**
     * Formatiert den Namen eines einzelnen Entdeckers.
     */
    static String formatSingleDiscovererName(Entdecker e) {
        // The method is package-private and static, so it can be used without a service instance.
        // Null input, and an entry with neither name part, both yield "1 discoverer".
        if (e == null) {
            return "1 discoverer";
        }
        // Both parts are trimmed. A first name and a surname are joined by one space, and if only
        // one part is non-empty it is returned alone.
        String v = e.getVorname() != null ? e.getVorname().trim() : "";
        String n = e.getNachname() != null ? e.getNachname().trim() : "";
        if (!v.isEmpty() && !n.isEmpty()) {
            return v + " " + n;
        } else if (!n.isEmpty()) {
            return n;
        } else if (!v.isEmpty()) {
            return v;
        }
        return "1 discoverer";
    }

    /**
     * Tries the first non-blank entry of the names sorted by BEKANNTHEIT, then the first non-blank
     * entry of the object's own name list, and finally "Object #" plus the id, such as "Object
     * #42". It never returns null, and the name comparison in sortCompanions relies on that.
     */
    private String resolveName(int id, IElrovanObjekt obj) {
        try {
            List<String> names = nameRepo.getNamenByDatenId(id, ObjektnamenSortierung.BEKANNTHEIT);
            if (names != null && !names.isEmpty() && names.getFirst() != null && !names.getFirst().isBlank()) {
                return names.getFirst();
            }
        } catch (Exception e) {
            // A failed name query only moves the lookup on to the object's own names.
            LOGGER.debug("Fehler beim Laden des Objektnamens fuer ID " + id + ": " + e.getMessage());
        }
        if (obj.getObjektNamen() != null && !obj.getObjektNamen().isEmpty()) {
            for (String name : obj.getObjektNamen()) {
                if (name != null && !name.isBlank()) {
                    return name;
                }
            }
        }
        return "Object #" + id;
    }

    private void sortCompanions(List<LatteKnownCompanionDto> companions) {
        // Companions with a known period come first in ascending order, and those without one
        // follow, sorted by name ignoring case. For example, periods 3.5, none ("b"), 1.2 and none
        // ("A") end up as 1.2, 3.5, "A", "b". List.sort is stable, so equal periods keep their
        // loading order.
        companions.sort((a, b) -> {
            boolean aHasPeriod = !Double.isNaN(a.getPeriodDays());
            boolean bHasPeriod = !Double.isNaN(b.getPeriodDays());

            if (aHasPeriod && bHasPeriod) {
                // Aufsteigend nach Umlaufszeit
                return Double.compare(a.getPeriodDays(), b.getPeriodDays());
            } else if (aHasPeriod) {
                return -1; // a mit Umlaufszeit kommt vor b ohne Umlaufszeit
            } else if (bHasPeriod) {
                return 1;  // b mit Umlaufszeit kommt vor a ohne Umlaufszeit
            }
            // Beide ohne Umlaufszeit -> alphabetisch nach Name
            return a.getName().compareToIgnoreCase(b.getName());
        });
    }
}
