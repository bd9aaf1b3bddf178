/*
 * Runs a set of binary-star checks for one TIC target and collects them into a single sorted
 * result. It first resolves the target's aliases through SesameService and derives a Gaia DR2
 * name, a Gaia DR3 number, a KIC name and a CoRoT number from them. SIMBAD is judged on the
 * caller's thread from the data Sesame already returned. The other catalog lookups are wrapped as
 * CatalogTask callables and run together on a per-call thread pool under one shared deadline. Each
 * task yields LatteDoubleStarItem entries, and a task that times out or throws is replaced by a
 * placeholder item. The Gaia task can write back a DR3 number through a shared AtomicLong, which
 * the final result reports.
 */
package de.elrovan.platte.services;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.StarObjectType;
import de.elrovan.datenbank.doublestar.queries.CorotBinaryDto;
import de.elrovan.datenbank.doublestar.queries.DoubleStarCatalogService;
import de.elrovan.datenbank.doublestar.queries.DoubleStarDto;
import de.elrovan.datenbank.doublestar.queries.EclipsingBinaryCatalogDto;
import de.elrovan.datenbank.doublestar.queries.GalahSurveyDto;
import de.elrovan.datenbank.doublestar.queries.KeltFalsePositiveDto;
import de.elrovan.datenbank.doublestar.queries.KeplerEbCatalogService;
import de.elrovan.datenbank.doublestar.queries.SesameResponseDto;
import de.elrovan.datenbank.doublestar.queries.SesameService;
import de.elrovan.datenbank.doublestar.queries.SimbadObjectTypTrafficLightService;
import de.elrovan.datenbank.doublestar.queries.SuperWaspFalsePositiveDto;
import de.elrovan.datenbank.doublestar.queries.TessTenThousandService;
import de.elrovan.datenbank.doublestar.queries.VivaceDto;
import de.elrovan.datenbank.doublestar.queries.VizierCorotBinariesService;
import de.elrovan.datenbank.doublestar.queries.VizierGalahSurveySb2Service;
import de.elrovan.datenbank.doublestar.queries.VizierKeltFalsePositiveService;
import de.elrovan.datenbank.doublestar.queries.VizierSuperWaspFalsePositiveService;
import de.elrovan.datenbank.doublestar.queries.VizierTessEbCatalogService;
import de.elrovan.datenbank.doublestar.queries.VizierTessOBAtypeEbCatalogService;
import de.elrovan.datenbank.doublestar.queries.VizierVivaceCatalogService;
import de.elrovan.datenbank.gaia.doublestar.GaiaAstrometricDto;
import de.elrovan.datenbank.gaia.doublestar.GaiaDoubleStarIndicatorService;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.datenbank.vizier.UrlQueryUtil;
import de.elrovan.datenbank.vsx.AavsoDatabaseApiClient;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.icons.IconPoolCustom;
import de.elrovan.platte.dto.LatteDoubleStarItem;
import de.elrovan.platte.dto.LatteDoubleStarTestResult;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Service for performing exhaustive double star checks for a given TIC ID.
 *
 * Checks multiple catalogs and archives:
 * - SIMBAD
 * - Double Star Catalog (WDS/CCDM/ADS/IDS)
 * - Gaia DR3 (Non-Single Star flag, RUWE, Astrometric Excess Noise, IPD Multi-Peak, BP/RP Excess Factor, RV)
 * - Dedicated Binary Catalogs (TESS EB, Kepler EB, CoRoT, SuperWASP, KELT, GALAH, VIVACE)
 * - AAVSO/VSX International Variable Star Index
 */
public class LatteDoubleStarService {

    private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(LatteDoubleStarService.class);
    /**
     * The limit applies to the whole batch in one invokeAll call, not to each query. Every catalog
     * task must finish within these 18 seconds of the batch starting, including tasks that first
     * wait for a free pool thread.
     */
    private static final int TIMEOUT_SECONDS = 18;

    /**
     * Performs a full double star check sequence for the given TIC ID.
     * Catalog queries run in parallel threads with a shared 18-second timeout.
     *
     * @param ticId  the TIC ID of the target star
     * @param coordinatesJ2000Ra  RRR.RRRR
     * @param coordinatesJ2000Dec  +-DD.DDDD
     * @return aggregated check results, empty items if TIC ID is invalid
     */
    public LatteDoubleStarTestResult performDoubleStarCheck(long ticId, double coordinatesJ2000Ra, double coordinatesJ2000Dec) {
        // Zero or negative TIC ids return a result with no items before any network query is made.
        if (ticId <= 0) {
            return new LatteDoubleStarTestResult(ticId, Collections.emptyList());
        }

        SesameService sesameService = new SesameService();
        // If the Sesame lookup throws, the error is only logged at debug level and the check goes
        // on with an empty Optional. Every derived identifier is then null or 0, so the Kepler,
        // CoRoT, GALAH and VIVACE queries return their "no identifier" item without contacting a
        // server.
        Optional<SesameResponseDto> sesameDto = Optional.empty();
        try {
            sesameDto = sesameService.querySesame(ticId);
        } catch (Exception e) {
            LOGGER.debug("Sesame query failed for TIC " + ticId, e);
        }

        // The alias set is empty when Sesame returned nothing, so each extract helper below finds
        // no match and returns null or 0.
        Set<String> starNames = sesameDto.map(SesameResponseDto::getNames).orElse(Collections.emptySet());
        String gaiaDr2Name = extractGaiaDr2Name(sesameDto);
        long gaiaDr3Id = extractGaiaDr3Id(starNames);
        String starKickName = extractKicName(starNames);
        String starCorotName = extractCorotId(starNames);
        // The Gaia task runs on a pool thread and may learn the DR3 number from its response. This
        // holder carries that number back to the caller, who reads it after all futures are done.
        // It starts with the alias-derived value, and addGaiaIndicatorsFromDto only replaces it
        // while it is still 0.
        AtomicLong finalGaiaDr3Id = new AtomicLong(gaiaDr3Id);

        // Items from every source end up here: the SIMBAD item first, then the items taken from
        // each future in task order.
        List<LatteDoubleStarItem> results = Collections.synchronizedList(new ArrayList<>());

        // Zuerst SIMBAD anhand der bereits geladenen Sesame-Daten auswerten
        results.add(evaluateSimbad(ticId, sesameDto));

        // Katalogabfragen definieren und parallel mit gemeinsamem Timeout ausfuehren
        ExecutorService executor = Executors.newFixedThreadPool(8);
        // A task's catalog name and query id are used only to label the placeholder item when that
        // task times out or fails. The list order must match the future order, because results are
        // paired with tasks by index.
        List<CatalogTask> tasks = new ArrayList<>();

        // Single-item queries are wrapped in List.of so that every task has the same return type
        // as the Gaia task, which can return several items.
        tasks.add(new CatalogTask("Double Star Catalogs (WDS/CCDM/ADS)", "Star aliases", () -> List.of(queryDoubleStarCatalog(starNames))));
        // Picks the most specific identifier for labelling a failed Gaia task. For example, with
        // no DR2 name and DR3 number 12345 this gives "Gaia DR3 12345"; with neither, it falls
        // back to "TIC " plus the TIC id.
        String gaiaQueryId = Check.isFilled(gaiaDr2Name) ? gaiaDr2Name : (gaiaDr3Id > 0 ? "Gaia DR3 " + gaiaDr3Id : "TIC " + ticId);
        tasks.add(new CatalogTask("Gaia DR3 Astrometry / Indicators", gaiaQueryId, () -> {
            List<LatteDoubleStarItem> gaiaItems = new ArrayList<>();
            // The Gaia task fills a local list, and its items reach results only through the
            // returned future. If the task is cancelled at the deadline, items it had already
            // produced are discarded and one timeout item takes their place.
            evaluateGaiaIndicators(ticId, gaiaDr2Name, gaiaDr3Id, coordinatesJ2000Ra, coordinatesJ2000Dec, gaiaItems, finalGaiaDr3Id);
            return gaiaItems;
        }));
        tasks.add(new CatalogTask("TESS Eclipsing Binary Catalog (Prsa+ 2022)", "TIC " + ticId, () -> List.of(queryTessEbCatalog(ticId))));
        tasks.add(new CatalogTask("TESS O/B/A-type EB Catalog (IJspeert+ 2021)", "TIC " + ticId, () -> List.of(queryTessObaEbCatalog(ticId))));
        tasks.add(new CatalogTask("TESS 10,000 EB Candidates (Armstrong+ 2021)", "TIC " + ticId, () -> List.of(queryTessTenThousandCatalog(ticId))));
        // When no KIC name is known, the label becomes a placeholder, and queryKeplerEbCatalog
        // itself returns a "No KIC identifier" item without querying.
        tasks.add(new CatalogTask("Kepler Eclipsing Binary Catalog (Kirk+ 2016)", Check.isFilled(starKickName) ? starKickName : "KIC designation", () -> List.of(queryKeplerEbCatalog(starKickName))));
        tasks.add(new CatalogTask("SuperWASP Variable / FP Catalog (Schanche+ 2019)", "TIC " + ticId, () -> List.of(querySuperWaspCatalog(ticId))));
        tasks.add(new CatalogTask("KELT Transit False Positive Catalog (Collins+ 2018)", "TIC " + ticId, () -> List.of(queryKeltCatalog(ticId))));
        tasks.add(new CatalogTask("CoRoT Binaries Catalog (Deleuil+ 2018)", Check.isFilled(starCorotName) ? "CoRoT " + starCorotName : "CoRoT designation", () -> List.of(queryCorotCatalog(starCorotName))));
        tasks.add(new CatalogTask("GALAH Survey Spectroscopic Binaries (Traven+ 2020)", Check.isFilled(gaiaDr2Name) ? gaiaDr2Name : "Gaia DR2 designation", () -> List.of(queryGalahSurveyCatalog(gaiaDr2Name))));
        tasks.add(new CatalogTask("VIVACE Variable Classification Ensemble (Molnar+ 2022)", gaiaDr3Id > 0 ? "Gaia DR3 " + gaiaDr3Id : "Gaia DR3 designation", () -> List.of(queryVivaceCatalog(gaiaDr3Id))));
        // The raw coordinates are passed through unchanged; queryAavsoCatalog replaces NaN or
        // infinite values itself.
        tasks.add(new CatalogTask("AAVSO International Variable Star Index (VSX)", "TIC " + ticId, () -> List.of(queryAavsoCatalog(ticId, coordinatesJ2000Ra, coordinatesJ2000Dec, gaiaDr3Id))));

        // invokeAll takes the bare callables, and this loop keeps them in the same order as tasks.
        List<Callable<List<LatteDoubleStarItem>>> actions = new ArrayList<>();
        for (CatalogTask t : tasks) {
            actions.add(t.action);
        }

        List<Future<List<LatteDoubleStarItem>>> futures = null;
        try {
            // Blocks until every task has finished or the 18-second deadline passes. Tasks still
            // unfinished at the deadline are cancelled, including ones still queued. The returned
            // futures are in the same order as actions.
            futures = executor.invokeAll(actions, TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller. futures stays null in this case, so
            // the returned result holds only the SIMBAD item.
            Thread.currentThread().interrupt();
            LOGGER.warn("Doppelsternabfrage unterbrochen fuer TIC " + ticId);
        } finally {
            // The pool belongs to this call alone, so shutting it down here frees its threads.
            // Cancelled tasks receive no further work.
            executor.shutdown();
        }

        if (futures != null) {
            for (int i = 0; i < tasks.size(); i++) {
                CatalogTask task = tasks.get(i);
                Future<List<LatteDoubleStarItem>> f = futures.get(i);

                // A cancelled future means the task did not finish before the shared deadline.
                if (f.isCancelled()) {
                    LOGGER.warn("Doppelsternabfrage Timeout fuer " + task.catalogName + ": TIC " + ticId);
                    results.add(new LatteDoubleStarItem(task.catalogName, task.queryId, "Timeout (Query timed out)", false, "Query timed out"));
                } else {
                    try {
                        // get does not block here, because invokeAll returns only when every
                        // future is done or cancelled.
                        List<LatteDoubleStarItem> result = f.get();
                        if (result != null) {
                            results.addAll(result);
                        }
                    } catch (ExecutionException e) {
                        // Failures are classified in a fixed order: any timeout or interrupt
                        // anywhere in the cause chain, then an HTTP 5xx error, then everything
                        // else. Most query methods turn the exceptions they catch into items, so
                        // this path mainly handles the Gaia task, which catches nothing.
                        Throwable cause = e.getCause();
                        if (isTimeoutOrInterruptedException(cause)) {
                            LOGGER.warn("Doppelsternabfrage Timeout/Unterbrochen fuer " + task.catalogName + ": TIC " + ticId);
                            results.add(new LatteDoubleStarItem(task.catalogName, task.queryId, "Timeout (Query timed out)", false, "Query timed out"));
                        } else if (UrlQueryUtil.isHttp5xx(cause)) {
                            LOGGER.warn("Doppelsternabfrage Server nicht erreichbar (HTTP 5xx) fuer " + task.catalogName + ": TIC " + ticId);
                            // Every 5xx error gets the same status text. The exception message, or
                            // a fixed fallback when the cause is null, goes into the detail field.
                            results.add(new LatteDoubleStarItem(task.catalogName, task.queryId, "Server unavailable (HTTP 503)", false, cause != null ? cause.getMessage() : "Server unavailable"));
                        } else {
                            // Throwables that are not Exceptions, such as Errors, are wrapped so
                            // they can be passed to the logger's error method.
                            Exception ex = cause instanceof Exception ? (Exception) cause : new Exception(cause);
                            LOGGER.error("Fehler bei Doppelsternabfrage fuer " + task.catalogName + ": TIC " + ticId, ex);
                            results.add(new LatteDoubleStarItem(task.catalogName, task.queryId, "Check unavailable", false, cause != null ? cause.getMessage() : "Execution error"));
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        LOGGER.warn("Doppelsternabfrage unterbrochen fuer " + task.catalogName + ": TIC " + ticId);
                        // An interrupt while collecting results is reported with the timeout
                        // status, but its detail text says "Query interrupted".
                        results.add(new LatteDoubleStarItem(task.catalogName, task.queryId, "Timeout (Query timed out)", false, "Query interrupted"));
                    }
                }
            }
        }
        // The synchronized list is copied into a plain list before sorting. List.sort is stable,
        // so items that the comparator ranks as equal keep their insertion order. In particular,
        // Gaia items stay in the order addGaiaIndicatorsFromDto produced them.
        List<LatteDoubleStarItem> sortedResults = new ArrayList<>(results);
        sortedResults.sort(LatteDoubleStarService::compareDoubleStarItems);

        // Only the Sesame-derived DR2 name is cleaned, for example "Gaia DR2 123" becomes "123".
        // The DR3 value comes from the holder, so it may have been filled in from the Gaia
        // response even when Sesame listed no DR3 alias.
        String gaiaDr2Cleaned = cleanGaiaId(gaiaDr2Name);
        String gaiaDr3Cleaned = finalGaiaDr3Id.get() > 0 ? String.valueOf(finalGaiaDr3Id.get()) : null;
        return new LatteDoubleStarTestResult(ticId, gaiaDr2Cleaned, gaiaDr3Cleaned, sortedResults);
    }

    /**
     * Ranks items by catalog name, and the order of the tests matters. "Gaia DR3 Astrometric
     * Excess Noise" reaches rank 5 because no earlier test matches it. "Gaia DR3 IPD Harmonic
     * Amplitude" stops at rank 3 on "IPD". A Gaia name that matches no keyword, such as "Gaia DR3
     * Astrometry / Indicators", gets rank 7. Null items or null names get 999, which places them
     * last.
     */
    public static int getDoubleStarItemSortPriority(LatteDoubleStarItem item) {
        if (item == null || item.getCatalogName() == null) return 999;
        String name = item.getCatalogName().trim();

        // Astrometry / Gaia DR3 parameters first (priority 1 to 7)
        if (name.startsWith("Gaia")) {
            if (name.contains("Non-Single") || name.contains("Multiplicity")) return 1;
            if (name.contains("RUWE")) return 2;
            if (name.contains("IPD") || name.contains("Multi-Peak") || name.contains("Peak") || name.contains("Harmonic")) return 3;
            if (name.contains("BP/RP") || name.contains("Excess Factor")) return 4;
            if (name.contains("Excess Noise") || name.contains("Noise")) return 5;
            if (name.contains("Radial Velocity") || name.contains("RV")) return 6;
            return 7; // Other Gaia DR3 checks
        }

        // Astronomical Databases / catalogs second (priority 10)
        return 10;
    }

    /**
     * Comparator used for the final sort. Lower rank comes first, and items within the Gaia ranks
     * compare as equal, so the stable sort keeps their order. Among rank-10 catalog items, binary
     * matches come before non-matches and ties are ordered by catalog name. For example, a binary
     * TESS item precedes a non-binary AAVSO item, which in turn precedes a non-binary SIMBAD item.
     */
    public static int compareDoubleStarItems(LatteDoubleStarItem left, LatteDoubleStarItem right) {
        int pLeft = getDoubleStarItemSortPriority(left);
        int pRight = getDoubleStarItemSortPriority(right);
        if (pLeft != pRight) {
            return Integer.compare(pLeft, pRight);
        }
        // If same priority
        if (pLeft < 10) {
            return 0; // preserve insertion order inside the Gaia group
        }
        // Both are Astronomical Databases: sort by binary status first (true at the top), then alphabetically
        if (left.isBinaryFlag() != right.isBinaryFlag()) {
            return left.isBinaryFlag() ? -1 : 1;
        }
        // A null catalog name compares as an empty string, which sorts before any named item.
        String leftName = left.getCatalogName() != null ? left.getCatalogName() : "";
        String rightName = right.getCatalogName() != null ? right.getCatalogName() : "";
        return leftName.compareTo(rightName);
    }

    /**
     * Uses the Sesame response already fetched, so SIMBAD costs no extra request. A missing
     * response or an empty short object type both give the "Not in SIMBAD" item.
     */
    private LatteDoubleStarItem evaluateSimbad(long ticId, Optional<SesameResponseDto> sesameDto) {
        String stat = "TIC " + ticId;
        if (sesameDto.isEmpty() || Check.isEmpty(sesameDto.get().getSimbadObjectTypeShort())) {
            return new LatteDoubleStarItem("SIMBAD Astronomical Database", stat, "No entry / Not in SIMBAD", false, "Target not cataloged in SIMBAD");
        }
        SesameResponseDto dto = sesameDto.get();
        String typeOriginal = dto.getSimbadObjectTypeOriginal();
        String simbadShort = dto.getSimbadObjectTypeShort();
        SimbadObjectTypTrafficLightService simbadService = new SimbadObjectTypTrafficLightService();
        // Only a green traffic light for the short SIMBAD type counts as binary. Every other light
        // value is reported as single.
        boolean isBinary = simbadService.getTrafficLightForDoubleStar(simbadShort) == IconPoolCustom.AMPEL_GRUEN;
        String measurement = typeOriginal + (isBinary ? " (Eclipsing Binary / Multiple Star)" : " (Single Star / Non-EB)");
        return new LatteDoubleStarItem("SIMBAD Astronomical Database", stat, measurement, isBinary, null);
    }

    /**
     * Looks up all aliases in the visual double-star catalogs.
     */
    private LatteDoubleStarItem queryDoubleStarCatalog(Set<String> starNames) {
        try {
            Katalogerkenner helper = new Katalogerkenner();
            DoubleStarCatalogService dscService = new DoubleStarCatalogService(helper);
            DoubleStarDto dto = dscService.getDoubleStarCatalog(starNames);
            // A match needs three things: a non-null DTO, a green status and a filled star name.
            // The resolved name then replaces "Star aliases" as the query id.
            if (dto != null && dto.getDoubleStarStatus() == IconPoolCustom.AMPEL_GRUEN && Check.isFilled(dto.getStarName())) {
                return new LatteDoubleStarItem("Double Star Catalogs (WDS/CCDM/ADS)", dto.getStarName(),
                        dto.getStarName() + " (Multiple Star Catalog Match)", true, "Resolved as component of known double/multiple star system");
            }
            return new LatteDoubleStarItem("Double Star Catalogs (WDS/CCDM/ADS)", "Star aliases", "No entry (Not in WDS/CCDM/ADS/IDS)", false, "No match in known visual double star catalogs");
        } catch (IOException | RuntimeException e) {
            LOGGER.debug("Double star catalog search failed: " + e.getMessage());
            return new LatteDoubleStarItem("Double Star Catalogs (WDS/CCDM/ADS)", "Star aliases", "Check unavailable", false, e.getMessage());
        }
    }

    /**
     * Queries Gaia in up to three steps: by DR2 name, then by DR3 number, then by cone position.
     * Each step runs only if the previous ones returned nothing. The position step is skipped if
     * either coordinate is NaN. Exceptions from the Gaia service are not caught here, so they
     * surface in the caller as an ExecutionException on this task's future.
     */
    private void evaluateGaiaIndicators(long ticId, String gaiaDr2, long gaiaDr3, double ra, double dec, List<LatteDoubleStarItem> resultItems, AtomicLong finalGaiaDr3Id) {
        GaiaDoubleStarIndicatorService gaiaService = new GaiaDoubleStarIndicatorService();
        Optional<GaiaAstrometricDto> astroOpt = Optional.empty();

        // Try query 1: by gaiaDr2 name
        if (Check.isFilled(gaiaDr2)) {
            astroOpt = gaiaService.queryGaia(gaiaDr2);
        }
        // Try query 2: by gaiaDr3 id
        if (astroOpt.isEmpty() && gaiaDr3 > 0) {
            astroOpt = gaiaService.queryGaiaByGaiaDr3(gaiaDr3);
        }
        // Try query 3: by coordinates
        if (astroOpt.isEmpty() && !Double.isNaN(ra) && !Double.isNaN(dec)) {
            // RA is passed divided by 15 (degrees to hours)
            astroOpt = gaiaService.queryGaiaByCoordinates(ra / 15.0, dec);
        }

        // Uses the same fallback chain as the Gaia task label, so item labels match the
        // placeholder used on failure.
        String gaiaStat = Check.isFilled(gaiaDr2) ? gaiaDr2 : (gaiaDr3 > 0 ? "Gaia DR3 " + gaiaDr3 : "TIC " + ticId);
        if (astroOpt.isEmpty()) {
            // With no Gaia match, this single item is the task's whole output.
            resultItems.add(new LatteDoubleStarItem("Gaia DR3 Multiplicity", gaiaStat, "No Gaia DR3 match", false, "No astrometric data returned"));
            return;
        }
        GaiaAstrometricDto dto = astroOpt.get();
        addGaiaIndicatorsFromDto(dto, gaiaStat, resultItems, finalGaiaDr3Id);
    }

    /**
     * Turns one Gaia record into indicator items, in a fixed order that the sort later keeps. Each
     * indicator is emitted only when its value is present, except radial velocity, which always
     * yields an item. Every threshold is a strict greater-than.
     */
    void addGaiaIndicatorsFromDto(GaiaAstrometricDto dto, String gaiaStat, List<LatteDoubleStarItem> resultItems, AtomicLong finalGaiaDr3Id) {
        if (dto.getGaiaDr3Id() > 0) {
            // compareAndSet from 0 keeps an alias-derived DR3 number and only fills the holder
            // when it was still empty.
            finalGaiaDr3Id.compareAndSet(0L, dto.getGaiaDr3Id());
        }
        // 1. Non-single star flag
        if (dto.getIsSingleStar() != null) {
            // The single-star flag has three states: null skips the item, FALSE flags a binary,
            // and TRUE reports a single star.
            if (Boolean.FALSE.equals(dto.getIsSingleStar())) {
                String typeDesc = dto.getNonSingleStarType() != null ? dto.getNonSingleStarType().toReadableString() : "Non-single";
                resultItems.add(new LatteDoubleStarItem("Gaia DR3 Non-Single Star", gaiaStat,
                        "Non-Single Star (" + typeDesc + ")", true, "Flagged as binary/multiple system in Gaia DR3 NSS catalog"));
            } else {
                resultItems.add(new LatteDoubleStarItem("Gaia DR3 Non-Single Star", gaiaStat,
                        "Single Star (non_single_star = 0)", false, "No binary solution in Gaia DR3 NSS"));
            }
        }

        // 2. RUWE
        if (dto.getRuwe() != null) {
            double ruwe = dto.getRuwe();
            // For example, RUWE 1.4 exactly is not flagged, while 1.401 is flagged.
            boolean isHigh = ruwe > 1.4;
            String ruweDesc = String.format(Locale.US, "RUWE = %.3f %s", ruwe, isHigh ? "(> 1.4: Astrometric wobble / Binary candidate)" : "(<= 1.4: Good astrometric fit)");
            resultItems.add(new LatteDoubleStarItem("Gaia DR3 RUWE", gaiaStat, ruweDesc, isHigh,
                    isHigh ? "Elevated RUWE often indicates unresolved companion" : "Consistent with single star"));
        }

        // 3. Astrometric Excess Noise (AEN & AENS)
        Double aen = dto.getAstrometricExcessNoise();
        Double aens = dto.getAstrometricExcessNoiseSignificance();
        // When both values are present, only AEN > 0.5 together with AENS > 2.0 flags a binary.
        // For example, AEN 0.8 with AENS 1.5 takes the "not statistically significant" branch and
        // is not flagged. When only one value is present, that value's own threshold decides.
        if (aen != null || aens != null) {
            boolean isHigh;
            String aenDesc;
            String aenEvaluation;

            if (aen != null && aens != null) {
                isHigh = aen > 0.5 && aens > 2.0;
                if (isHigh) {
                    aenDesc = String.format(Locale.US, "AEN = %.2f mas, AENS = %.2f (> 0.5 mas & > 2.0: Significant excess noise)", aen, aens);
                    aenEvaluation = "Significant astrometric excess noise (AEN > 0.5 mas and AENS > 2.0) suggests unresolved binary";
                } else if (aens > 2.0 && aen <= 0.5) {
                    aenDesc = String.format(Locale.US, "AEN = %.2f mas, AENS = %.2f (AENS > 2.0, but AEN <= 0.5 mas: physically small noise)", aen, aens);
                    aenEvaluation = "Statistically elevated significance but small physical noise; consistent with single star";
                } else if (aen > 0.5 && aens <= 2.0) {
                    aenDesc = String.format(Locale.US, "AEN = %.2f mas, AENS = %.2f (AENS <= 2.0: Not statistically significant)", aen, aens);
                    aenEvaluation = "Astrometric noise not statistically significant; consistent with single star";
                } else {
                    aenDesc = String.format(Locale.US, "AEN = %.2f mas, AENS = %.2f (<= 0.5 mas & <= 2.0: Normal)", aen, aens);
                    aenEvaluation = "Normal single-star noise";
                }
            } else if (aen != null) {
                isHigh = aen > 0.5;
                aenDesc = String.format(Locale.US, "AEN = %.2f mas %s", aen, isHigh ? "(> 0.5 mas: Elevated excess noise)" : "(<= 0.5 mas: Normal)");
                aenEvaluation = isHigh ? "Elevated astrometric excess noise suggests binary" : "Normal single-star noise";
            } else {
                isHigh = aens > 2.0;
                aenDesc = String.format(Locale.US, "AENS = %.2f %s", aens, isHigh ? "(> 2.0: Significant excess noise)" : "(<= 2.0: Normal)");
                aenEvaluation = isHigh ? "Significant astrometric excess noise suggests binary" : "Normal single-star noise";
            }
            resultItems.add(new LatteDoubleStarItem("Gaia DR3 Astrometric Excess Noise", gaiaStat, aenDesc, isHigh, aenEvaluation));
        }

        // 4. IPD Multi-Peak
        if (dto.getIpdFracMultiPeak() != null) {
            int multiPeak = dto.getIpdFracMultiPeak();
            // The value is printed as a percentage. For example, 3 gives "3%" and is flagged,
            // since any value above 0 counts.
            boolean isHigh = multiPeak > 0;
            String peakDesc = String.format(Locale.US, "ipd_frac_multi_peak = %d%% %s", multiPeak, isHigh ? "(> 0%: Overlapping double peaks detected)" : "(= 0%: Single point source)");
            resultItems.add(new LatteDoubleStarItem("Gaia DR3 IPD Multi-Peak", gaiaStat, peakDesc, isHigh,
                    isHigh ? "Overlapping peaks in Gaia scans suggest unresolved companion" : "Clean single peak scans"));
        }

        // 5. IPD Harmonic Amplitude
        if (dto.getIpdGofHarmonicAmplitude() != null) {
            double harmonic = dto.getIpdGofHarmonicAmplitude();
            // For example, an amplitude of 0.1 is reported as a symmetrical PSF, and 0.1001 is
            // flagged.
            boolean isHigh = harmonic > 0.1;
            String harmonicDesc = String.format(Locale.US, "ipd_gof_harmonic_amplitude = %.4f %s", harmonic, isHigh ? "(> 0.1: Elongated PSF / Binary candidate)" : "(<= 0.1: Symmetrical PSF)");
            resultItems.add(new LatteDoubleStarItem("Gaia DR3 IPD Harmonic Amplitude", gaiaStat, harmonicDesc, isHigh,
                    isHigh ? "Centroid harmonic variation indicates unresolved companion (~0.1-0.5'')" : "Symmetrical single-star PSF"));
        }

        // 6. BP/RP Excess Factor
        if (dto.getPhotBpRpExcessFactor() != null) {
            double excessFactor = dto.getPhotBpRpExcessFactor();
            // For example, an excess factor of 1.5 counts as normal, and 1.51 is flagged as a
            // blend or companion.
            boolean isHigh = excessFactor > 1.5;
            String excessDesc = String.format(Locale.US, "phot_bp_rp_excess_factor = %.3f %s", excessFactor, isHigh ? "(> 1.5: Photometric excess / Blend)" : "(<= 1.5: Normal flux ratio)");
            resultItems.add(new LatteDoubleStarItem("Gaia DR3 BP/RP Excess Factor", gaiaStat, excessDesc, isHigh,
                    isHigh ? "Elevated BP/RP flux excess suggests background blend or companion" : "Normal BP/RP flux ratio"));
        }

        // 7. Radial Velocity (RV)
        if (dto.getRvErrorInMeterPerSeconds() != null) {
            // Both values arrive in m/s and are divided by 1000. For example, an error of 7200 m/s
            // becomes 7.2 km/s, which is above 5.0 and so flagged. A missing mean is printed as
            // 0.00 km/s.
            double rvError = dto.getRvErrorInMeterPerSeconds() / 1000.0; // in km/s
            double rvMean = dto.getRvInMeterPerSeconds() != null ? dto.getRvInMeterPerSeconds().doubleValue() / 1000.0 : 0.0;
            boolean isHigh = rvError > 5.0;
            String rvDesc = String.format(Locale.US, "RV = %.2f +- %.2f km/s %s", rvMean, rvError, isHigh ? "(High RV error: Possible SB)" : "(Normal RV dispersion)");
            resultItems.add(new LatteDoubleStarItem("Gaia DR3 Radial Velocity Error", gaiaStat, rvDesc, isHigh,
                    isHigh ? "Large RV error may reflect orbital velocity changes" : "Stable radial velocity"));
        } else {
            // With no RV error value, an explicit "No entry" item is added, so the RV row is
            // present whenever Gaia returned a record.
            resultItems.add(new LatteDoubleStarItem("Gaia DR3 Radial Velocity Error", gaiaStat, "No entry (No RV data in Gaia DR3)", false, "No radial velocity measurement available in Gaia DR3"));
        }
    }

    /**
     * Passes the TIC id as a string. Any match counts as binary, and the record's link goes into
     * the detail field. Every exception becomes an "unavailable" item, so this task never fails
     * through its future.
     */
    private LatteDoubleStarItem queryTessEbCatalog(long ticId) {
        String stat = "TIC " + ticId;
        VizierTessEbCatalogService service = new VizierTessEbCatalogService();
        try {
            Optional<EclipsingBinaryCatalogDto> opt = service.query(String.valueOf(ticId));
            if (opt.isPresent()) {
                EclipsingBinaryCatalogDto dto = opt.get();
                String desc = dto.getPeriodInDays() != null ? String.format(Locale.US, "P = %.4f d", dto.getPeriodInDays()) : "Period unknown";
                return new LatteDoubleStarItem("TESS Eclipsing Binary Catalog (Prsa+ 2022)", stat, "Eclipsing Binary (" + desc + ")", true, dto.getLink());
            } else {
                return new LatteDoubleStarItem("TESS Eclipsing Binary Catalog (Prsa+ 2022)", stat, "No entry (Not cataloged as TESS EB)", false, "No match in Prsa et al. catalog");
            }
        } catch (Exception e) {
            LOGGER.debug("TESS EB query error: " + e.getMessage());
            return new LatteDoubleStarItem("TESS Eclipsing Binary Catalog (Prsa+ 2022)", stat, "Query unavailable", false, e.getMessage());
        }
    }

    /**
     * Follows the same match-equals-binary pattern as queryTessEbCatalog, using the O/B/A-type
     * catalog service.
     */
    private LatteDoubleStarItem queryTessObaEbCatalog(long ticId) {
        String stat = "TIC " + ticId;
        VizierTessOBAtypeEbCatalogService service = new VizierTessOBAtypeEbCatalogService();
        try {
            Optional<EclipsingBinaryCatalogDto> opt = service.query(String.valueOf(ticId));
            if (opt.isPresent()) {
                EclipsingBinaryCatalogDto dto = opt.get();
                String desc = dto.getPeriodInDays() != null ? String.format(Locale.US, "P = %.4f d", dto.getPeriodInDays()) : "Period unknown";
                return new LatteDoubleStarItem("TESS O/B/A-type EB Catalog (IJspeert+ 2021)", stat, "Eclipsing Binary (" + desc + ")", true, dto.getLink());
            } else {
                return new LatteDoubleStarItem("TESS O/B/A-type EB Catalog (IJspeert+ 2021)", stat, "No entry", false, "No match in IJspeert et al. catalog");
            }
        } catch (Exception e) {
            LOGGER.debug("TESS OBA EB query error: " + e.getMessage());
            return new LatteDoubleStarItem("TESS O/B/A-type EB Catalog (IJspeert+ 2021)", stat, "Query unavailable", false, e.getMessage());
        }
    }

    /**
     * Follows the same pattern as well, but a match is labelled as an eclipsing-binary candidate.
     */
    private LatteDoubleStarItem queryTessTenThousandCatalog(long ticId) {
        String stat = "TIC " + ticId;
        TessTenThousandService service = new TessTenThousandService();
        try {
            Optional<EclipsingBinaryCatalogDto> opt = service.query(String.valueOf(ticId));
            if (opt.isPresent()) {
                EclipsingBinaryCatalogDto dto = opt.get();
                String desc = dto.getPeriodInDays() != null ? String.format(Locale.US, "P = %.4f d", dto.getPeriodInDays()) : "Period unknown";
                return new LatteDoubleStarItem("TESS 10,000 EB Candidates (Armstrong+ 2021)", stat, "Eclipsing Binary Candidate (" + desc + ")", true, dto.getLink());
            } else {
                return new LatteDoubleStarItem("TESS 10,000 EB Candidates (Armstrong+ 2021)", stat, "No entry", false, "No match in Armstrong et al. catalog");
            }
        } catch (Exception e) {
            LOGGER.debug("TESS 10k EB query error: " + e.getMessage());
            return new LatteDoubleStarItem("TESS 10,000 EB Candidates (Armstrong+ 2021)", stat, "Query unavailable", false, e.getMessage());
        }
    }

    /**
     * Returns early without querying when no KIC name is known. The KIC name itself serves as the
     * item's query id.
     */
    private LatteDoubleStarItem queryKeplerEbCatalog(String kickName) {
        if (Check.isEmpty(kickName)) {
            return new LatteDoubleStarItem("Kepler Eclipsing Binary Catalog (Kirk+ 2016)", "KIC designation", "No KIC identifier (Not in Kepler FOV)", false, "Star not observed by original Kepler primary mission");
        }
        KeplerEbCatalogService service = new KeplerEbCatalogService();
        try {
            EclipsingBinaryCatalogDto dto = service.findEntry(kickName);
            // A returned entry counts only if its status is green. Any other status is reported as
            // "No entry", just like a missing entry.
            if (dto != null && dto.getEntryStatus() == IconPoolCustom.AMPEL_GRUEN) {
                String desc = dto.getPeriodInDays() != null ? String.format(Locale.US, "P = %.4f d", dto.getPeriodInDays()) : "Period unknown";
                return new LatteDoubleStarItem("Kepler Eclipsing Binary Catalog (Kirk+ 2016)", kickName, "Eclipsing Binary (" + desc + ")", true, dto.getLink());
            } else {
                return new LatteDoubleStarItem("Kepler Eclipsing Binary Catalog (Kirk+ 2016)", kickName, "No entry (Not cataloged as Kepler EB)", false, "No EB detection in Kepler database");
            }
        } catch (Exception e) {
            LOGGER.debug("Kepler EB query error: " + e.getMessage());
            return new LatteDoubleStarItem("Kepler Eclipsing Binary Catalog (Kirk+ 2016)", kickName, "Query unavailable", false, e.getMessage());
        }
    }

    /**
     * Unlike the eclipsing-binary catalogs, a SuperWASP entry is not automatically binary. Only a
     * green flag status marks it as a stellar false positive.
     */
    private LatteDoubleStarItem querySuperWaspCatalog(long ticId) {
        String stat = "TIC " + ticId;
        VizierSuperWaspFalsePositiveService service = new VizierSuperWaspFalsePositiveService();
        try {
            Optional<SuperWaspFalsePositiveDto> opt = service.querySuperWasp(ticId);
            if (opt.isPresent()) {
                SuperWaspFalsePositiveDto dto = opt.get();
                boolean isHigh = dto.getFlagStatus() == IconPoolCustom.AMPEL_GRUEN;
                String fpDesc = dto.getFlag();
                // A follow-up flag, when filled, is appended in parentheses to the flag text.
                if (Check.isFilled(dto.getFollowupFlag())) {
                    fpDesc += " (" + dto.getFollowupFlag() + ")";
                }
                return new LatteDoubleStarItem("SuperWASP Variable / FP Catalog (Schanche+ 2019)", stat, fpDesc + (isHigh ? " (Stellar False Positive)" : ""), isHigh, dto.getLink());
            } else {
                return new LatteDoubleStarItem("SuperWASP Variable / FP Catalog (Schanche+ 2019)", stat, "No entry", false, "No SuperWASP false positive entry");
            }
        } catch (Exception e) {
            LOGGER.debug("SuperWASP query error: " + e.getMessage());
            return new LatteDoubleStarItem("SuperWASP Variable / FP Catalog (Schanche+ 2019)", stat, "Query unavailable", false, e.getMessage());
        }
    }

    /**
     * A KELT entry is flagged only when its status is green. The type text and any period are
     * shown in either case.
     */
    private LatteDoubleStarItem queryKeltCatalog(long ticId) {
        String stat = "TIC " + ticId;
        VizierKeltFalsePositiveService service = new VizierKeltFalsePositiveService();
        try {
            Optional<KeltFalsePositiveDto> opt = service.query(String.valueOf(ticId));
            if (opt.isPresent()) {
                KeltFalsePositiveDto dto = opt.get();
                boolean isHigh = dto.getStatus() == IconPoolCustom.AMPEL_GRUEN;
                String desc = dto.getType();
                if (dto.getPeriodInDays() != null) {
                    desc += String.format(Locale.US, " (P = %.4f d)", dto.getPeriodInDays());
                }
                return new LatteDoubleStarItem("KELT Transit False Positive Catalog (Collins+ 2018)", stat, desc + (isHigh ? " (False Positive)" : ""), isHigh, dto.getLink());
            } else {
                return new LatteDoubleStarItem("KELT Transit False Positive Catalog (Collins+ 2018)", stat, "No entry", false, "No KELT false positive entry");
            }
        } catch (Exception e) {
            LOGGER.debug("KELT query error: " + e.getMessage());
            return new LatteDoubleStarItem("KELT Transit False Positive Catalog (Collins+ 2018)", stat, "Query unavailable", false, e.getMessage());
        }
    }

    /**
     * Returns early when no CoRoT number was found among the aliases. Otherwise any match counts
     * as binary.
     */
    private LatteDoubleStarItem queryCorotCatalog(String corotId) {
        if (Check.isEmpty(corotId)) {
            return new LatteDoubleStarItem("CoRoT Binaries Catalog (Deleuil+ 2018)", "CoRoT designation", "No CoRoT identifier (Not in CoRoT FOV)", false, "Star not observed by CoRoT mission");
        }
        VizierCorotBinariesService service = new VizierCorotBinariesService();
        try {
            Optional<CorotBinaryDto> opt = service.query(corotId);
            if (opt.isPresent()) {
                CorotBinaryDto dto = opt.get();
                String desc = dto.getPeriodInDays() != null ? String.format(Locale.US, "P = %.4f d", dto.getPeriodInDays()) : "Period unknown";
                // The query id is rebuilt as "CoRoT " plus the bare number that extractCorotId
                // returned.
                return new LatteDoubleStarItem("CoRoT Binaries Catalog (Deleuil+ 2018)", "CoRoT " + corotId, "Binary (" + desc + ")", true, dto.getLink());
            } else {
                return new LatteDoubleStarItem("CoRoT Binaries Catalog (Deleuil+ 2018)", "CoRoT " + corotId, "No entry (Not cataloged as CoRoT binary)", false, "No binary detection in CoRoT catalog");
            }
        } catch (Exception e) {
            LOGGER.debug("CoRoT query error: " + e.getMessage());
            return new LatteDoubleStarItem("CoRoT Binaries Catalog (Deleuil+ 2018)", "CoRoT " + corotId, "Query unavailable", false, e.getMessage());
        }
    }

    /**
     * Looks up the target by its Gaia DR2 designation. Any match is reported as a detected SB2,
     * with no further checks on the record.
     */
    private LatteDoubleStarItem queryGalahSurveyCatalog(String gaiaDr2) {
        if (Check.isEmpty(gaiaDr2)) {
            return new LatteDoubleStarItem("GALAH Survey Spectroscopic Binaries (Traven+ 2020)", "Gaia DR2 designation", "No Gaia DR2 ID", false, "Star not cross-identified with Gaia DR2");
        }
        VizierGalahSurveySb2Service service = new VizierGalahSurveySb2Service();
        try {
            Optional<GalahSurveyDto> opt = service.query(gaiaDr2);
            if (opt.isPresent()) {
                GalahSurveyDto dto = opt.get();
                return new LatteDoubleStarItem("GALAH Survey Spectroscopic Binaries (Traven+ 2020)", gaiaDr2, "Spectroscopic Binary (SB2 detected)", true, dto.getLink());
            } else {
                return new LatteDoubleStarItem("GALAH Survey Spectroscopic Binaries (Traven+ 2020)", gaiaDr2, "No entry (Not cataloged as SB2)", false, "No spectroscopic binary signal in GALAH Survey");
            }
        } catch (Exception e) {
            LOGGER.debug("GALAH Survey query error: " + e.getMessage());
            return new LatteDoubleStarItem("GALAH Survey Spectroscopic Binaries (Traven+ 2020)", gaiaDr2, "Query unavailable", false, e.getMessage());
        }
    }

    /**
     * Returns early when no DR3 number is available. A null type from the catalog is shown as
     * "Variable".
     */
    private LatteDoubleStarItem queryVivaceCatalog(long gaiaDr3) {
        if (gaiaDr3 <= 0) {
            return new LatteDoubleStarItem("VIVACE Variable Classification Ensemble (Molnar+ 2022)", "Gaia DR3 designation", "No Gaia DR3 ID", false, "Star not cross-identified with Gaia DR3");
        }
        VizierVivaceCatalogService service = new VizierVivaceCatalogService();
        try {
            Optional<VivaceDto> opt = service.query(gaiaDr3);
            if (opt.isPresent()) {
                VivaceDto dto = opt.get();
                String type = dto.getType() != null ? dto.getType() : "Variable";
                // Binary status comes from case-insensitive substring matches on the type text
                // alone.
                boolean isBinary = type.toLowerCase(Locale.ROOT).contains("eclipsing") ||
                        type.toLowerCase(Locale.ROOT).contains("binary") ||
                        type.toLowerCase(Locale.ROOT).contains("ew") ||
                        type.toLowerCase(Locale.ROOT).contains("ea") ||
                        type.toLowerCase(Locale.ROOT).contains("eb");
                // The period is appended only after the binary test, so the added text cannot
                // affect it.
                if (dto.getPeriodInDays() != null) {
                    type += String.format(Locale.US, " (P = %.4f d)", dto.getPeriodInDays());
                }
                return new LatteDoubleStarItem("VIVACE Variable Classification Ensemble (Molnar+ 2022)", "Gaia DR3 " + gaiaDr3, type + (isBinary ? " (Eclipsing Binary)" : ""), isBinary, dto.getLink());
            } else {
                return new LatteDoubleStarItem("VIVACE Variable Classification Ensemble (Molnar+ 2022)", "Gaia DR3 " + gaiaDr3, "No entry", false, "No variable classification in VIVACE catalog");
            }
        } catch (Exception e) {
            LOGGER.debug("VIVACE query error: " + e.getMessage());
            return new LatteDoubleStarItem("VIVACE Variable Classification Ensemble (Molnar+ 2022)", "Gaia DR3 " + gaiaDr3, "Query unavailable", false, e.getMessage());
        }
    }

    /**
     * Queries by TIC id, position and DR3 number together.
     */
    private LatteDoubleStarItem queryAavsoCatalog(long ticId, double ra, double dec, long gaiaDr3) {
        String stat = "TIC " + ticId;
        // NaN or infinite coordinates are replaced by 0.0 before the client is called.
        double safeRa = Double.isNaN(ra) || Double.isInfinite(ra) ? 0.0 : ra;
        double safeDec = Double.isNaN(dec) || Double.isInfinite(dec) ? 0.0 : dec;
        AavsoDatabaseApiClient client = new AavsoDatabaseApiClient();
        try {
            Optional<StarObjectType> opt = client.fetchObjectType(ticId, safeRa, safeDec, gaiaDr3);
            if (opt.isPresent()) {
                StarObjectType type = opt.get();
                // Exactly four object types count as binary. An optical double is reported but not
                // flagged.
                boolean isBinary = StarObjectType.DOUBLE_STAR_REAL.equals(type)
                        || StarObjectType.ECLIPSING_BINARY.equals(type)
                        || StarObjectType.ECLIPSING_BINARY_CANDIDATE.equals(type)
                        || StarObjectType.MULTI_STAR_SYSTEM.equals(type);
                String measurement = mapStarObjectTypeToEnglish(type);
                // The detail field holds a VSX query URL built from the TIC id.
                return new LatteDoubleStarItem("AAVSO International Variable Star Index (VSX)", stat, measurement, isBinary, "https://vsx.aavso.org/index.php?view=query.votable&ident=TIC+" + ticId);
            } else {
                return new LatteDoubleStarItem("AAVSO International Variable Star Index (VSX)", stat, "No entry", false, "No match in AAVSO/VSX database");
            }
        } catch (Exception e) {
            LOGGER.debug("AAVSO/VSX query error: " + e.getMessage());
            return new LatteDoubleStarItem("AAVSO International Variable Star Index (VSX)", stat, "Query unavailable", false, e.getMessage());
        }
    }

    /**
     * Produces readable labels for the types handled here. Any other type falls back to its own
     * type name, and null becomes "Variable Star".
     */
    private String mapStarObjectTypeToEnglish(StarObjectType type) {
        if (type == null) return "Variable Star";
        return switch (type) {
            case ECLIPSING_BINARY -> "Eclipsing Binary";
            case ECLIPSING_BINARY_CANDIDATE -> "Eclipsing Binary Candidate";
            case DOUBLE_STAR_REAL -> "Physical Double Star";
            case DOUBLE_STAR_OPTICAL -> "Optical Double Star";
            case MULTI_STAR_SYSTEM -> "Multiple Star System";
            case SINGLE_STAR -> "Single Star";
            default -> type.getTypeName();
        };
    }

    /**
     * Prefers the dedicated Gaia name field of the Sesame response. Otherwise it returns the first
     * alias the set yields that starts with "Gaia DR2 ", or null if there is none.
     */
    private String extractGaiaDr2Name(Optional<SesameResponseDto> dto) {
        if (dto.isPresent() && Check.isFilled(dto.get().getGaiaName())) {
            return dto.get().getGaiaName();
        }
        if (dto.isPresent() && dto.get().getNames() != null) {
            for (String name : dto.get().getNames()) {
                if (name.startsWith("Gaia DR2 ")) {
                    return name;
                }
            }
        }
        return null;
    }

    /**
     * Strips the 9-character prefix "Gaia DR3 " and parses the rest. For example, "Gaia DR3 12345"
     * gives 12345. An alias that does not parse is logged and skipped, and the search goes on; 0
     * means none was found.
     */
    private long extractGaiaDr3Id(Set<String> names) {
        if (names == null) return 0L;
        for (String name : names) {
            if (name.startsWith("Gaia DR3 ")) {
                try {
                    return Long.parseLong(name.substring(9).trim());
                } catch (NumberFormatException e) {
                    LOGGER.debug("Could not parse Gaia DR3 ID from: " + name);
                }
            }
        }
        return 0L;
    }

    /**
     * Returns the whole alias, prefix included, for example "KIC 123", because that is the form
     * queryKeplerEbCatalog expects.
     */
    private String extractKicName(Set<String> names) {
        if (names == null) return null;
        for (String name : names) {
            if (name.startsWith("KIC ")) return name;
        }
        return null;
    }

    /**
     * The prefix test ignores case, and only the second space-separated token is returned. For
     * example, "CoRoT 102" gives "102".
     */
    private String extractCorotId(Set<String> names) {
        if (names == null) return null;
        for (String name : names) {
            if (name.toLowerCase(Locale.ROOT).startsWith("corot ")) {
                String[] parts = name.split(" ");
                if (parts.length > 1) {
                    return parts[1].trim();
                }
            }
        }
        return null;
    }

    /**
     * Walks the whole cause chain, so a timeout wrapped by another exception is still detected.
     * The class-name test also catches timeout types that do not extend the JDK timeout
     * exceptions.
     */
    private static boolean isTimeoutOrInterruptedException(Throwable e) {
        Throwable current = e;
        while (current != null) {
            if (current instanceof TimeoutException || current instanceof InterruptedException ||
                    current instanceof SocketTimeoutException || current.getClass().getName().contains("Timeout")) {
                return true;
            }
            current = current.getCause();
        }
        return false;
    }

    /**
     * Pairs a query action with the labels used for its placeholder item when it fails or times
     * out.
     */
    private record CatalogTask(String catalogName, String queryId, Callable<List<LatteDoubleStarItem>> action) {
    }

    /**
     * Removes a "Gaia DR3 ", "Gaia DR2 ", "Gaia DR1 " or bare "Gaia " prefix. The 9-character
     * prefixes are tested first, so "Gaia DR2 77" gives "77" and not "DR2 77".
     */
    private String cleanGaiaId(String rawGaia) {
        if (Check.isEmpty(rawGaia)) {
            return null;
        }
        String cleaned = rawGaia.trim();
        if (cleaned.startsWith("Gaia DR3 ")) {
            cleaned = cleaned.substring(9).trim();
        } else if (cleaned.startsWith("Gaia DR2 ")) {
            cleaned = cleaned.substring(9).trim();
        } else if (cleaned.startsWith("Gaia DR1 ")) {
            cleaned = cleaned.substring(9).trim();
        } else if (cleaned.startsWith("Gaia ")) {
            cleaned = cleaned.substring(5).trim();
        }
        // A name made only of a prefix ends up empty here and is reported as null.
        return cleaned.isEmpty() ? null : cleaned;
    }
}
