/*
 * Collects evidence on whether one TIC target is a double or multiple star and returns it with
 * cleaned Gaia identifiers. performDoubleStarCheck makes one Sesame lookup first. From it come a
 * Gaia DR2 name, a Gaia DR3 id, a KIC name and a CoRoT id. It then runs twelve query tasks on an
 * eight-thread pool, each appending LatteDoubleStarItem rows to one shared synchronized list.
 * After a bounded wait the rows are copied and sorted with compareDoubleStarItems so that Gaia
 * indicators come before external catalogs. The Gaia task can also supply a DR3 id through a
 * shared AtomicLong, which the result reads only after the tasks end.
 */
package de.elrovan.datenbank.latte;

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
import de.elrovan.datenbank.latte.dto.LatteDoubleStarItem;
import de.elrovan.datenbank.latte.dto.LatteDoubleStarTestResult;
import de.elrovan.datenbank.vsx.AavsoDatabaseApiClient;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.icons.IconPoolCustom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Orchestrates comprehensive double/multiple star diagnostic checks for the LaTTE workflow.
 *
 * <p>This service coordinates SIMBAD resolution (astronomical identity), Gaia DR3 non-single star
 * flags and astrometric indicators (RUWE, excess noise, radial velocity error), traditional
 * multiple-star catalogs (WDS/CCDM/ADS/IDS), eclipsing/spectroscopic binary catalogs, and
 * period-search false-positive surveys.</p>
 *
 * <p>All per-item descriptions are standardized to English.</p>
 */
public class LatteDoubleStarService {

    private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(LatteDoubleStarService.class);
    /**
     * This bounds the whole invokeAll batch, not each task. Tasks still running when the 15
     * seconds run out are cancelled, and the method continues with whatever rows the list holds at
     * that point.
     */
    private static final int TIMEOUT_SECONDS = 15;

    /**
     * Performs the overall parallelized double star check logic.
     */
    public LatteDoubleStarTestResult performDoubleStarCheck(long ticId, double ra, double dec) {
        // A non-positive TIC id returns at once, with no Sesame call and no tasks. The
        // two-argument constructor is used, so the result carries no Gaia identifiers.
        if (ticId <= 0) {
            return new LatteDoubleStarTestResult(ticId, Collections.emptyList());
        }

        // 1. Initial SESAME query to resolve cross-references (names and Gaia IDs)
        SesameService sesameService = new SesameService();
        // This starts empty, so a thrown Sesame exception leaves every extractor below working on
        // an absent response instead of aborting the check.
        Optional<SesameResponseDto> sesameOpt = Optional.empty();
        try {
            sesameOpt = sesameService.querySesame(ticId);
        } catch (Exception ex) {
            // The failure is logged only at debug level. The check goes on and the SIMBAD row then
            // reports the target as not cataloged.
            LOGGER.debug("Sesame query failed for TIC " + ticId, ex);
        }

        // An absent response gives an empty set. The extractors then return 0 or null, and the
        // catalogs keyed on those ids add "no identifier" rows without a lookup.
        Set<String> names = sesameOpt.map(SesameResponseDto::getNames).orElse(Collections.emptySet());
        // The response's own Gaia name is preferred, with an alias starting "Gaia DR2 " as
        // fallback. This value feeds both the Gaia indicator lookup and the GALAH query.
        String gaiaDr2Name = extractGaiaDr2Name(sesameOpt);
        // 0 stands for "unknown" here; every consumer tests for > 0 before using the id.
        long gaiaDr3Id = extractGaiaDr3Id(names);
        String kicName = extractKicName(names);
        String corotId = extractCorotId(names);

        // This is shared with the Gaia task so that an id found by name or coordinate lookup still
        // reaches the final result. The local gaiaDr3Id never changes, so the VIVACE and AAVSO
        // tasks only ever see the Sesame-derived value.
        AtomicLong resolvedGaiaDr3 = new AtomicLong(gaiaDr3Id);

        // Thread-safe collection for async query items
        List<LatteDoubleStarItem> asyncItems = Collections.synchronizedList(new ArrayList<>());

        // Add SIMBAD entry
        asyncItems.add(evaluateSimbad(ticId, sesameOpt));

        // Parallel building of query tasks
        ExecutorService executor = Executors.newFixedThreadPool(8);
        // Tasks return null because their results travel through asyncItems. The Gaia task writes
        // to the list itself and may add zero to four indicator rows, or one "no match" row.
        List<Callable<Void>> tasks = new ArrayList<>();

        // Task: Classic Double Star Catalogs (WDS/CCDM/ADS/IDS)
        tasks.add(() -> {
            // Most tasks add one row built by a query method that catches its own lookup failures,
            // so one unavailable catalog still shows up as a row.
            asyncItems.add(queryDoubleStarCatalog(names));
            return null;
        });

        // Task: Gaia DR3 Multiplicity Indicators (NSS / RUWE / Excess Noise / RV Error)
        tasks.add(() -> {
            evaluateGaiaIndicators(ticId, gaiaDr2Name, gaiaDr3Id, ra, dec, asyncItems, resolvedGaiaDr3);
            return null;
        });

        // Task: TESS Eclipsing Binary Catalog (Prsa et al. 2022)
        tasks.add(() -> {
            asyncItems.add(queryTessEbCatalog(ticId));
            return null;
        });

        // Task: TESS O/B/A-type EB Catalog (IJspeert et al. 2021)
        tasks.add(() -> {
            asyncItems.add(queryTessObaEbCatalog(ticId));
            return null;
        });

        // Task: TESS 10,000 EB Search Candidates (Armstrong et al. 2021)
        tasks.add(() -> {
            asyncItems.add(queryTessTenThousandCatalog(ticId));
            return null;
        });

        // Task: Kepler Eclipsing Binary Catalog (Kirk et al. 2016)
        tasks.add(() -> {
            // kicName may be null. queryKeplerEbCatalog turns that into a "no KIC identifier" row
            // without creating a service.
            asyncItems.add(queryKeplerEbCatalog(kicName));
            return null;
        });

        // Task: SuperWASP Variable Catalog / False Positives
        tasks.add(() -> {
            asyncItems.add(querySuperWaspCatalog(ticId));
            return null;
        });

        // Task: KELT Transit False Positive Catalog
        tasks.add(() -> {
            asyncItems.add(queryKeltCatalog(ticId));
            return null;
        });

        // Task: CoRoT Binaries Catalog (Deleuil et al. 2018)
        tasks.add(() -> {
            // corotId holds only the bare number taken from the alias; the query method adds the
            // "CoRoT " prefix back for the row label.
            asyncItems.add(queryCorotCatalog(corotId));
            return null;
        });

        // Task: GALAH Survey Spectroscopic Binaries (SB2)
        tasks.add(() -> {
            // This uses the DR2 name as resolved before the tasks start. A DR2 name found later by
            // the Gaia task is never passed here.
            asyncItems.add(queryGalahSurveyCatalog(gaiaDr2Name));
            return null;
        });

        // Task: VIVACE Variable Classification Ensemble
        tasks.add(() -> {
            // gaiaDr3Id is the pre-task value, so this row says "No Gaia DR3 ID" even when the
            // parallel Gaia task finds one.
            asyncItems.add(queryVivaceCatalog(gaiaDr3Id));
            return null;
        });

        // Task: AAVSO International Variable Star Index (VSX)
        tasks.add(() -> {
            asyncItems.add(queryAavsoCatalog(ticId, ra, dec, gaiaDr3Id));
            return null;
        });

        try {
            // invokeAll blocks until every task finishes or the timeout expires. Exceptions thrown
            // inside a task stay in its Future, and those Futures are discarded, so one failing
            // catalog does not stop the others.
            executor.invokeAll(tasks, TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it. The method does not
            // rethrow; it goes on to sort and return the rows collected so far.
            Thread.currentThread().interrupt();
            LOGGER.warn("Double star query tasks interrupted for TIC " + ticId);
        } finally {
            // The pool is created on every call, so it must be shut down here to release its
            // threads. shutdown refuses new tasks but does not interrupt running ones.
            executor.shutdown();
        }

        // Sort items according to visual priority
        List<LatteDoubleStarItem> sortedItems = new ArrayList<>(asyncItems);
        sortedItems.sort(LatteDoubleStarService::compareDoubleStarItems);

        // Clean and trim Gaia codes
        String cleanedDr2 = cleanGaiaId(gaiaDr2Name);
        // The AtomicLong is read after the tasks, so a DR3 id found by the Gaia task is reported
        // even when Sesame had none. A remaining 0 becomes null.
        String finalDr3 = resolvedGaiaDr3.get() > 0 ? String.valueOf(resolvedGaiaDr3.get()) : null;

        // The DR2 value is reported without its "Gaia DR2 " prefix, while the DR3 value is the
        // plain number as text.
        return new LatteDoubleStarTestResult(ticId, cleanedDr2, finalDr3, sortedItems);
    }

    /**
     * Determines the visual table sorting priority: Gaia multiplicity indicators come first
     * (1 = Non-Single Star / Multiplicity), external catalogs follow with 10.
     */
    public static int getDoubleStarItemSortPriority(LatteDoubleStarItem item) {
        // A missing row or catalog name falls into the last bucket, 999.
        if (item == null || item.getCatalogName() == null) {
            return 999;
        }

        // The name is trimmed first, so a leading space does not stop a Gaia name from matching.
        String catalog = item.getCatalogName().trim();
        // The order of the tests decides the bucket. For example, "Gaia DR3 Radial Velocity Error"
        // passes over the Non-Single, RUWE and Noise checks and gets 4, while the "Gaia DR3
        // Multiplicity" fallback row gets 1. A Gaia name matching none of the phrases gets 5.
        if (catalog.startsWith("Gaia")) {
            if (catalog.contains("Non-Single") || catalog.contains("Multiplicity")) {
                return 1; // Priority 1
            } else if (catalog.contains("RUWE")) {
                return 2; // Priority 2
            } else if (catalog.contains("Excess Noise") || catalog.contains("Noise")) {
                return 3; // Priority 3
            } else if (catalog.contains("Radial Velocity") || catalog.contains("RV")) {
                return 4; // Priority 4
            }
            return 5;
        } else {
            // Every name not starting with "Gaia", SIMBAD included, shares bucket 10.
            return 10; // External catalogs (Priority 10)
        }
    }

    /**
     * Comparator implementing alphabetical ordering of external catalogs by: 1. Priority bucket 2. Failure flag
     * (true < false) to push failures up 3. Catalog Name (alphabetical)
     */
    public static int compareDoubleStarItems(LatteDoubleStarItem a, LatteDoubleStarItem b) {
        int priorityA = getDoubleStarItemSortPriority(a);
        int priorityB = getDoubleStarItemSortPriority(b);

        if (priorityA != priorityB) {
            return Integer.compare(priorityA, priorityB);
        }

        // Returning 0 here relies on the stable sort, so Gaia rows in the same bucket keep the
        // order in which they were added to the list.
        if (priorityA < 10) {
            return 0; // keep original order among internal metrics
        }

        // Failures go up before non-failures
        if (a.isBinaryFlag() != b.isBinaryFlag()) {
            return a.isBinaryFlag() ? -1 : 1;
        }

        // Null names compare as empty strings. String.compareTo is case-sensitive, so uppercase
        // initials sort before lowercase ones.
        String nameA = a.getCatalogName() != null ? a.getCatalogName() : "";
        String nameB = b.getCatalogName() != null ? b.getCatalogName() : "";
        return nameA.compareTo(nameB);
    }

    // ==========================================
    // Individual Catalog Queries & Evaluators
    // ==========================================

    private LatteDoubleStarItem evaluateSimbad(long ticId, Optional<SesameResponseDto> sesameOpt) {
        // The SIMBAD row is labelled "TIC <id>" in every branch and is built before the pool
        // starts, on the calling thread.
        String targetName = "TIC " + ticId;
        // An absent response and a response with an empty object type are treated alike: not in
        // SIMBAD, binaryFlag false, and an explanatory note instead of a link.
        if (sesameOpt.isEmpty() || Check.isEmpty(sesameOpt.get().getSimbadObjectType())) {
            return new LatteDoubleStarItem("SIMBAD Astronomical Database", targetName,
                    "No entry / Not in SIMBAD", false, "Target not cataloged in SIMBAD");
        }

        SesameResponseDto sesame = sesameOpt.get();
        String description = sesame.getSimbadObjectType();
        String typeCode = sesame.getSimbadObjectTypeShort();

        // Evaluate traffic light of typeCode
        boolean isMultiple = new SimbadObjectTypTrafficLightService().getTrafficLightForDoubleStar(typeCode)
                == IconPoolCustom.AMPEL_GRUEN;

        // English standardized suffix
        String suffix = isMultiple ? " (Eclipsing Binary / Multiple Star)" : " (Single Star / Non-EB)";

        // Only AMPEL_GRUEN for the short type code counts as multiple. Any other result, including
        // one for an unknown code, gives the single-star suffix. Here the fifth argument is the
        // SIMBAD link, while the not-found branch puts a plain note in the same field.
        return new LatteDoubleStarItem(
                "SIMBAD Astronomical Database",
                targetName,
                description + suffix,
                isMultiple,
                sesame.getSimbadLink()
        );
    }

    /**
     * All Sesame aliases are handed to the catalog service at once. A match needs status
     * AMPEL_GRUEN and a filled star name; any other outcome, a null result included, counts as no
     * entry.
     */
    private LatteDoubleStarItem queryDoubleStarCatalog(Set<String> names) {
        try {
            Katalogerkenner kataloge = new Katalogerkenner();
            DoubleStarCatalogService service = new DoubleStarCatalogService(kataloge);
            DoubleStarDto dto = service.getDoubleStarCatalog(names);

            if (dto != null && dto.getDoubleStarStatus() == IconPoolCustom.AMPEL_GRUEN && Check.isFilled(dto.getStarName())) {
                return new LatteDoubleStarItem(
                        "Double Star Catalogs (WDS/CCDM/ADS)",
                        dto.getStarName(),
                        dto.getStarName() + " (Multiple Star Catalog Match)",
                        true,
                        "Resolved as component of known double/multiple star system"
                );
            } else {
                return new LatteDoubleStarItem(
                        "Double Star Catalogs (WDS/CCDM/ADS)",
                        "Star aliases",
                        "No entry (Not in WDS/CCDM/ADS/IDS)",
                        false,
                        "No match in known visual double star catalogs"
                );
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.debug("Double star catalog search failed: " + e.getMessage());
            return new LatteDoubleStarItem(
                    "Double Star Catalogs (WDS/CCDM/ADS)",
                    "Star aliases",
                    "Check unavailable",
                    false,
                    e.getMessage()
            );
        }
    }

    /**
     * Gaia astrometry is looked up in up to three steps, each tried only when the previous one
     * returned nothing. One row is then added for each indicator the result carries.
     */
    private void evaluateGaiaIndicators(long ticId, String gaiaDr2Name, long gaiaDr3Id, double ra, double dec,
                                        List<LatteDoubleStarItem> asyncItems, AtomicLong resolvedGaiaDr3) {
        GaiaDoubleStarIndicatorService gaiaService = new GaiaDoubleStarIndicatorService();
        Optional<GaiaAstrometricDto> gaiaOpt = Optional.empty();

        // Priority 1: Query by cross-matched Gaia DR2 name
        if (Check.isFilled(gaiaDr2Name)) {
            gaiaOpt = gaiaService.queryGaia(gaiaDr2Name);
        }

        // Priority 2: Query by cross-matched Gaia DR3 SOURCE_ID
        if (gaiaOpt.isEmpty() && gaiaDr3Id > 0) {
            gaiaOpt = gaiaService.queryGaiaByGaiaDr3(gaiaDr3Id);
        }

        // Priority 3: Fallback query by coordinates (RA passed in hours)
        if (gaiaOpt.isEmpty() && !Double.isNaN(ra) && !Double.isNaN(dec)) {
            // ra is divided by 15.0 before the coordinate query, so 150.0 becomes 10.0. A NaN in
            // either coordinate skips this step altogether.
            gaiaOpt = gaiaService.queryGaiaByCoordinates(ra / 15.0, dec);
        }

        // The row label prefers the DR2 name, then "Gaia DR3 <id>", then "TIC <id>". For example,
        // no DR2 name, id 0 and TIC 123 give "TIC 123".
        String targetName = Check.isFilled(gaiaDr2Name) ? gaiaDr2Name :
                (gaiaDr3Id > 0 ? "Gaia DR3 " + gaiaDr3Id : "TIC " + ticId);

        // Without astrometry, exactly one "Gaia DR3 Multiplicity" row is added, and it sorts into
        // bucket 1.
        if (gaiaOpt.isEmpty()) {
            asyncItems.add(new LatteDoubleStarItem(
                    "Gaia DR3 Multiplicity", targetName, "No Gaia DR3 match", false,
                    "No astrometric data returned"
            ));
            return;
        }

        GaiaAstrometricDto dto = gaiaOpt.get();

        // Record the Gaia DR3 ID from the result if none was known yet
        if (dto.getGaiaDr3Id() > 0) {
            // compareAndSet from 0 writes only when Sesame supplied no DR3 id, so an id already
            // known is never replaced by the query result.
            resolvedGaiaDr3.compareAndSet(0, dto.getGaiaDr3Id());
        }

        // 1. Non-Single Star (NSS) Flag
        if (dto.getIsSingleStar() != null) {
            // Only an explicit FALSE counts as non-single. TRUE takes the single-star branch, and
            // null skips the block entirely.
            boolean isNss = Boolean.FALSE.equals(dto.getIsSingleStar());
            if (isNss) {
                // A missing NSS type still yields a flagged row, with the generic text
                // "Non-single".
                String typeStr = dto.getNonSingleStarType() != null
                        ? dto.getNonSingleStarType().toReadableString()
                        : "Non-single";
                asyncItems.add(new LatteDoubleStarItem(
                        "Gaia DR3 Non-Single Star", targetName,
                        "Non-Single Star (" + typeStr + ")", true,
                        "Flagged as binary/multiple system in Gaia DR3 NSS catalog"
                ));
            } else {
                asyncItems.add(new LatteDoubleStarItem(
                        "Gaia DR3 Non-Single Star", targetName,
                        "Single Star (non_single_star = 0)", false,
                        "No binary solution in Gaia DR3 NSS"
                ));
            }
        }

        // 2. RUWE (Renormalised Unit Weight Error)
        if (dto.getRuwe() != null) {
            double ruweVal = dto.getRuwe();
            // The threshold is strict: RUWE of exactly 1.4 counts as normal and 1.401 as high.
            // Locale.US keeps the decimal point fixed whatever the default locale.
            boolean ruweIsHigh = ruweVal > 1.4;
            String desc = String.format(Locale.US, "RUWE = %.3f %s", ruweVal,
                    ruweIsHigh ? "(> 1.4: Astrometric wobble / Binary candidate)" : "(<= 1.4: Good astrometric fit)");
            asyncItems.add(new LatteDoubleStarItem(
                    "Gaia DR3 RUWE", targetName, desc, ruweIsHigh,
                    ruweIsHigh ? "Elevated RUWE often indicates unresolved companion" : "Consistent with single star"
            ));
        }

        // 3. Astrometric Excess Noise
        if (dto.getAstrometricExcessNoiseSignificance() != null) {
            double ensVal = dto.getAstrometricExcessNoiseSignificance();
            // The same strict rule applies at 2.0 for excess-noise significance. For example, 2.0
            // is "Normal" and 2.01 sets the flag; the value is shown with two decimals.
            boolean ensIsHigh = ensVal > 2.0;
            String desc = String.format(Locale.US, "AENS = %.2f %s", ensVal,
                    ensIsHigh ? "(> 2.0: Significant excess noise)" : "(<= 2.0: Normal)");
            asyncItems.add(new LatteDoubleStarItem(
                    "Gaia DR3 Astrometric Excess Noise", targetName, desc, ensIsHigh,
                    ensIsHigh ? "Significant astrometric excess noise suggests binary" : "Normal single-star noise"
            ));
        }

        // 4. Radial Velocity Error Indicator
        if (dto.getRvErrorInMeterPerSeconds() != null) {
            // Both values are divided by 1000 for display in km/s, so an error of 6200 shows as
            // 6.20 km/s and, being above 5.0, sets the flag. A missing RV value prints as 0.00 but
            // does not affect the flag, which depends only on the error.
            double rvErrKms = dto.getRvErrorInMeterPerSeconds() / 1000.0;
            double rvValKms = dto.getRvInMeterPerSeconds() != null
                    ? dto.getRvInMeterPerSeconds().doubleValue() / 1000.0 : 0.0;
            boolean rvErrHigh = rvErrKms > 5.0;
            String desc = String.format(Locale.US, "RV = %.2f +- %.2f km/s %s", rvValKms, rvErrKms,
                    rvErrHigh ? "(High RV error: Possible SB)" : "(Normal RV dispersion)");
            asyncItems.add(new LatteDoubleStarItem(
                    "Gaia DR3 Radial Velocity Error", targetName, desc, rvErrHigh,
                    rvErrHigh ? "Large RV error may reflect orbital velocity changes" : "Stable radial velocity"
            ));
        }
    }

    /**
     * The lookup uses the TIC id as a decimal string. Any returned row counts as an eclipsing
     * binary with no further status check, and the DTO link becomes the note.
     */
    private LatteDoubleStarItem queryTessEbCatalog(long ticId) {
        String targetName = "TIC " + ticId;
        VizierTessEbCatalogService service = new VizierTessEbCatalogService();
        try {
            Optional<EclipsingBinaryCatalogDto> optOpt = service.query(String.valueOf(ticId));
            if (optOpt.isPresent()) {
                EclipsingBinaryCatalogDto dto = optOpt.get();
                // The period is shown with four decimals, so 2.5 days becomes "P = 2.5000 d"; a
                // null period gives "Period unknown".
                String periodStr = dto.getPeriodInDays() != null
                        ? String.format(Locale.US, "P = %.4f d", dto.getPeriodInDays()) : "Period unknown";
                return new LatteDoubleStarItem(
                        "TESS Eclipsing Binary Catalog (Prsa+ 2022)",
                        targetName,
                        "Eclipsing Binary (" + periodStr + ")",
                        true,
                        dto.getLink()
                );
            } else {
                return new LatteDoubleStarItem(
                        "TESS Eclipsing Binary Catalog (Prsa+ 2022)",
                        targetName,
                        "No entry (Not cataloged as TESS EB)",
                        false,
                        "No match in Prsa et al. catalog"
                );
            }
        } catch (Exception e) {
            LOGGER.debug("TESS EB query error: " + e.getMessage());
            return new LatteDoubleStarItem(
                    "TESS Eclipsing Binary Catalog (Prsa+ 2022)", targetName,
                    "Query unavailable", false, e.getMessage()
            );
        }
    }

    /**
     * This follows the TESS EB query exactly but uses the O/B/A-type catalog service and its own
     * labels; any returned row sets binaryFlag.
     */
    private LatteDoubleStarItem queryTessObaEbCatalog(long ticId) {
        String targetName = "TIC " + ticId;
        VizierTessOBAtypeEbCatalogService service = new VizierTessOBAtypeEbCatalogService();
        try {
            Optional<EclipsingBinaryCatalogDto> optOpt = service.query(String.valueOf(ticId));
            if (optOpt.isPresent()) {
                EclipsingBinaryCatalogDto dto = optOpt.get();
                String periodStr = dto.getPeriodInDays() != null
                        ? String.format(Locale.US, "P = %.4f d", dto.getPeriodInDays()) : "Period unknown";
                return new LatteDoubleStarItem(
                        "TESS O/B/A-type EB Catalog (IJspeert+ 2021)",
                        targetName,
                        "Eclipsing Binary (" + periodStr + ")",
                        true,
                        dto.getLink()
                );
            } else {
                return new LatteDoubleStarItem(
                        "TESS O/B/A-type EB Catalog (IJspeert+ 2021)",
                        targetName,
                        "No entry",
                        false,
                        "No match in IJspeert et al. catalog"
                );
            }
        } catch (Exception e) {
            LOGGER.debug("TESS OBA EB query error: " + e.getMessage());
            return new LatteDoubleStarItem(
                    "TESS O/B/A-type EB Catalog (IJspeert+ 2021)", targetName,
                    "Query unavailable", false, e.getMessage()
            );
        }
    }

    /**
     * This follows the same pattern, but a hit is worded as a candidate while still setting
     * binaryFlag true, so it sorts among the confirmed catalog hits.
     */
    private LatteDoubleStarItem queryTessTenThousandCatalog(long ticId) {
        String targetName = "TIC " + ticId;
        TessTenThousandService service = new TessTenThousandService();
        try {
            Optional<EclipsingBinaryCatalogDto> optOpt = service.query(String.valueOf(ticId));
            if (optOpt.isPresent()) {
                EclipsingBinaryCatalogDto dto = optOpt.get();
                String periodStr = dto.getPeriodInDays() != null
                        ? String.format(Locale.US, "P = %.4f d", dto.getPeriodInDays()) : "Period unknown";
                return new LatteDoubleStarItem(
                        "TESS 10,000 EB Candidates (Armstrong+ 2021)",
                        targetName,
                        "Eclipsing Binary Candidate (" + periodStr + ")",
                        true,
                        dto.getLink()
                );
            } else {
                return new LatteDoubleStarItem(
                        "TESS 10,000 EB Candidates (Armstrong+ 2021)",
                        targetName,
                        "No entry",
                        false,
                        "No match in Armstrong et al. catalog"
                );
            }
        } catch (Exception e) {
            LOGGER.debug("TESS 10k EB query error: " + e.getMessage());
            return new LatteDoubleStarItem(
                    "TESS 10,000 EB Candidates (Armstrong+ 2021)", targetName,
                    "Query unavailable", false, e.getMessage()
            );
        }
    }

    /**
     * Without a KIC name no lookup happens, and the row uses the placeholder target "KIC
     * designation".
     */
    private LatteDoubleStarItem queryKeplerEbCatalog(String kicName) {
        if (Check.isEmpty(kicName)) {
            return new LatteDoubleStarItem(
                    "Kepler Eclipsing Binary Catalog (Kirk+ 2016)",
                    "KIC designation",
                    "No KIC identifier (Not in Kepler FOV)",
                    false,
                    "Star not observed by original Kepler primary mission"
            );
        }

        KeplerEbCatalogService service = new KeplerEbCatalogService();
        try {
            // Unlike the Optional-based lookups, this service returns a possibly null DTO with an
            // entry status. Only AMPEL_GRUEN counts as a hit; a null DTO or any other status gives
            // the "No entry" row.
            EclipsingBinaryCatalogDto dto = service.findEntry(kicName);
            if (dto != null && dto.getEntryStatus() == IconPoolCustom.AMPEL_GRUEN) {
                String periodStr = dto.getPeriodInDays() != null
                        ? String.format(Locale.US, "P = %.4f d", dto.getPeriodInDays()) : "Period unknown";
                return new LatteDoubleStarItem(
                        "Kepler Eclipsing Binary Catalog (Kirk+ 2016)",
                        kicName,
                        "Eclipsing Binary (" + periodStr + ")",
                        true,
                        dto.getLink()
                );
            } else {
                return new LatteDoubleStarItem(
                        "Kepler Eclipsing Binary Catalog (Kirk+ 2016)",
                        kicName,
                        "No entry (Not cataloged as Kepler EB)",
                        false,
                        "No EB detection in Kepler database"
                );
            }
        } catch (Exception e) {
            LOGGER.debug("Kepler EB query error: " + e.getMessage());
            return new LatteDoubleStarItem(
                    "Kepler Eclipsing Binary Catalog (Kirk+ 2016)", kicName,
                    "Query unavailable", false, e.getMessage()
            );
        }
    }

    /**
     * A present row does not by itself mean a binary. The flag is set only when the flag status
     * equals AMPEL_GRUEN, and the description is the raw flag text plus any follow-up flag in
     * parentheses.
     */
    private LatteDoubleStarItem querySuperWaspCatalog(long ticId) {
        String targetName = "TIC " + ticId;
        VizierSuperWaspFalsePositiveService service = new VizierSuperWaspFalsePositiveService();
        try {
            Optional<SuperWaspFalsePositiveDto> optOpt = service.querySuperWasp(ticId);
            if (optOpt.isPresent()) {
                SuperWaspFalsePositiveDto dto = optOpt.get();
                boolean isFp = dto.getFlagStatus() == IconPoolCustom.AMPEL_GRUEN;
                String desc = dto.getFlag();
                if (Check.isFilled(dto.getFollowupFlag())) {
                    desc += " (" + dto.getFollowupFlag() + ")";
                }
                return new LatteDoubleStarItem(
                        "SuperWASP Variable / FP Catalog",
                        targetName,
                        desc + (isFp ? " (Stellar False Positive)" : ""),
                        isFp,
                        dto.getLink()
                );
            } else {
                return new LatteDoubleStarItem(
                        "SuperWASP Variable / FP Catalog",
                        targetName,
                        "No entry",
                        false,
                        "No SuperWASP false positive entry"
                );
            }
        } catch (Exception e) {
            LOGGER.debug("SuperWASP query error: " + e.getMessage());
            return new LatteDoubleStarItem(
                    "SuperWASP Variable / FP Catalog", targetName,
                    "Query unavailable", false, e.getMessage()
            );
        }
    }

    /**
     * A hit becomes the type text, then the period, then a false-positive marker if the status is
     * AMPEL_GRUEN. For example, type "EB" with period 1.25 gives "EB (P = 1.2500 d) (False
     * Positive)".
     */
    private LatteDoubleStarItem queryKeltCatalog(long ticId) {
        String targetName = "TIC " + ticId;
        VizierKeltFalsePositiveService service = new VizierKeltFalsePositiveService();
        try {
            Optional<KeltFalsePositiveDto> optOpt = service.query(String.valueOf(ticId));
            if (optOpt.isPresent()) {
                KeltFalsePositiveDto dto = optOpt.get();
                boolean isFp = dto.getStatus() == IconPoolCustom.AMPEL_GRUEN;
                String typeStr = dto.getType();
                if (dto.getPeriodInDays() != null) {
                    typeStr += String.format(Locale.US, " (P = %.4f d)", dto.getPeriodInDays());
                }
                return new LatteDoubleStarItem(
                        "KELT Transit False Positive Catalog",
                        targetName,
                        typeStr + (isFp ? " (False Positive)" : ""),
                        isFp,
                        dto.getLink()
                );
            } else {
                return new LatteDoubleStarItem(
                        "KELT Transit False Positive Catalog",
                        targetName,
                        "No entry",
                        false,
                        "No KELT false positive entry"
                );
            }
        } catch (Exception e) {
            LOGGER.debug("KELT query error: " + e.getMessage());
            return new LatteDoubleStarItem(
                    "KELT Transit False Positive Catalog", targetName,
                    "Query unavailable", false, e.getMessage()
            );
        }
    }

    /**
     * Without a CoRoT id the row uses the placeholder target "CoRoT designation" and no service is
     * created.
     */
    private LatteDoubleStarItem queryCorotCatalog(String corotId) {
        if (Check.isEmpty(corotId)) {
            return new LatteDoubleStarItem(
                    "CoRoT Binaries Catalog (Deleuil+ 2018)",
                    "CoRoT designation",
                    "No CoRoT identifier (Not in CoRoT FOV)",
                    false,
                    "Star not observed by CoRoT mission"
            );
        }

        VizierCorotBinariesService service = new VizierCorotBinariesService();
        try {
            Optional<CorotBinaryDto> optOpt = service.query(corotId);
            if (optOpt.isPresent()) {
                CorotBinaryDto dto = optOpt.get();
                String periodStr = dto.getPeriodInDays() != null
                        ? String.format(Locale.US, "P = %.4f d", dto.getPeriodInDays()) : "Period unknown";
                // The label puts "CoRoT " back in front of the bare id taken from the alias; any
                // returned row counts as a binary.
                return new LatteDoubleStarItem(
                        "CoRoT Binaries Catalog (Deleuil+ 2018)",
                        "CoRoT " + corotId,
                        "Binary (" + periodStr + ")",
                        true,
                        dto.getLink()
                );
            } else {
                return new LatteDoubleStarItem(
                        "CoRoT Binaries Catalog (Deleuil+ 2018)",
                        "CoRoT " + corotId,
                        "No entry (Not cataloged as CoRoT binary)",
                        false,
                        "No binary detection in CoRoT catalog"
                );
            }
        } catch (Exception e) {
            LOGGER.debug("CoRoT query error: " + e.getMessage());
            return new LatteDoubleStarItem(
                    "CoRoT Binaries Catalog (Deleuil+ 2018)", "CoRoT " + corotId,
                    "Query unavailable", false, e.getMessage()
            );
        }
    }

    /**
     * An empty DR2 name short-circuits to a "No Gaia DR2 ID" row. Otherwise any returned GALAH row
     * marks the target as an SB2, with the DTO link as note.
     */
    private LatteDoubleStarItem queryGalahSurveyCatalog(String gaiaDr2Name) {
        if (Check.isEmpty(gaiaDr2Name)) {
            return new LatteDoubleStarItem(
                    "GALAH Survey Spectroscopic Binaries (Traven+ 2020)",
                    "Gaia DR2 designation",
                    "No Gaia DR2 ID",
                    false,
                    "Star not cross-identified with Gaia DR2"
            );
        }

        VizierGalahSurveySb2Service service = new VizierGalahSurveySb2Service();
        try {
            Optional<GalahSurveyDto> optOpt = service.query(gaiaDr2Name);
            if (optOpt.isPresent()) {
                GalahSurveyDto dto = optOpt.get();
                return new LatteDoubleStarItem(
                        "GALAH Survey Spectroscopic Binaries (Traven+ 2020)",
                        gaiaDr2Name,
                        "Spectroscopic Binary (SB2 detected)",
                        true,
                        dto.getLink()
                );
            } else {
                return new LatteDoubleStarItem(
                        "GALAH Survey Spectroscopic Binaries (Traven+ 2020)",
                        gaiaDr2Name,
                        "No entry (Not cataloged as SB2)",
                        false,
                        "No spectroscopic binary signal in GALAH Survey"
                );
            }
        } catch (Exception e) {
            LOGGER.debug("GALAH Survey query error: " + e.getMessage());
            return new LatteDoubleStarItem(
                    "GALAH Survey Spectroscopic Binaries (Traven+ 2020)", gaiaDr2Name,
                    "Query unavailable", false, e.getMessage()
            );
        }
    }

    /**
     * This is guarded on the Sesame-derived DR3 id only, because this task runs in parallel with
     * the Gaia task that might find another one.
     */
    private LatteDoubleStarItem queryVivaceCatalog(long gaiaDr3Id) {
        if (gaiaDr3Id <= 0) {
            return new LatteDoubleStarItem(
                    "VIVACE Variable Classification Ensemble (Molnar+ 2022)",
                    "Gaia DR3 designation",
                    "No Gaia DR3 ID",
                    false,
                    "Star not cross-identified with Gaia DR3"
            );
        }

        VizierVivaceCatalogService service = new VizierVivaceCatalogService();
        try {
            Optional<VivaceDto> optOpt = service.query(gaiaDr3Id);
            if (optOpt.isPresent()) {
                VivaceDto dto = optOpt.get();
                // Missing type text defaults to "Variable", which contains none of the keywords
                // below and so never sets the binary flag.
                String typeStr = dto.getType() != null ? dto.getType() : "Variable";

                String lower = typeStr.toLowerCase(Locale.ROOT);
                // Detection is a case-insensitive substring test on the type text before the
                // period is appended, so "EW" or "Eclipsing" match while the period text cannot.
                boolean isBinary = lower.contains("eclipsing") || lower.contains("binary") ||
                        lower.contains("ew") || lower.contains("ea") || lower.contains("eb");

                if (dto.getPeriodInDays() != null) {
                    typeStr += String.format(Locale.US, " (P = %.4f d)", dto.getPeriodInDays());
                }

                return new LatteDoubleStarItem(
                        "VIVACE Variable Classification Ensemble (Molnar+ 2022)",
                        "Gaia DR3 " + gaiaDr3Id,
                        typeStr + (isBinary ? " (Eclipsing Binary)" : ""),
                        isBinary,
                        dto.getLink()
                );
            } else {
                return new LatteDoubleStarItem(
                        "VIVACE Variable Classification Ensemble (Molnar+ 2022)",
                        "Gaia DR3 " + gaiaDr3Id,
                        "No entry",
                        false,
                        "No variable classification in VIVACE catalog"
                );
            }
        } catch (Exception e) {
            LOGGER.debug("VIVACE query error: " + e.getMessage());
            return new LatteDoubleStarItem(
                    "VIVACE Variable Classification Ensemble (Molnar+ 2022)", "Gaia DR3 " + gaiaDr3Id,
                    "Query unavailable", false, e.getMessage()
            );
        }
    }

    private LatteDoubleStarItem queryAavsoCatalog(long ticId, double ra, double dec, long gaiaDr3Id) {
        String targetName = "TIC " + ticId;
        // NaN or infinite coordinates are replaced by 0.0 before the client call, so the lookup
        // always gets finite numbers; the TIC and DR3 ids are passed with them.
        double safeRa = (!Double.isNaN(ra) && !Double.isInfinite(ra)) ? ra : 0.0;
        double safeDec = (!Double.isNaN(dec) && !Double.isInfinite(dec)) ? dec : 0.0;

        AavsoDatabaseApiClient client = new AavsoDatabaseApiClient();
        try {
            Optional<StarObjectType> ssOpt = client.fetchObjectType(ticId, safeRa, safeDec, gaiaDr3Id);
            if (ssOpt.isPresent()) {
                StarObjectType type = ssOpt.get();
                // Four object types set the binary flag. DOUBLE_STAR_OPTICAL and SINGLE_STAR do
                // not, but both still produce a described row rather than "No entry".
                boolean isMultiple = StarObjectType.DOUBLE_STAR_REAL.equals(type) ||
                        StarObjectType.ECLIPSING_BINARY.equals(type) ||
                        StarObjectType.ECLIPSING_BINARY_CANDIDATE.equals(type) ||
                        StarObjectType.MULTI_STAR_SYSTEM.equals(type);

                // Map to standardized English text
                String englishDesc = mapStarObjectTypeToEnglish(type);

                // The note is a VSX query link built from the TIC id rather than one taken from
                // the response.
                return new LatteDoubleStarItem(
                        "AAVSO International Variable Star Index (VSX)",
                        targetName,
                        englishDesc,
                        isMultiple,
                        "https://vsx.aavso.org/index.php?view=query.votable&ident=TIC+" + ticId
                );
            } else {
                return new LatteDoubleStarItem(
                        "AAVSO International Variable Star Index (VSX)",
                        targetName,
                        "No entry",
                        false,
                        "No match in AAVSO/VSX database"
                );
            }
        } catch (Exception e) {
            LOGGER.debug("AAVSO/VSX query error: " + e.getMessage());
            return new LatteDoubleStarItem(
                    "AAVSO International Variable Star Index (VSX)", targetName,
                    "Query unavailable", false, e.getMessage()
            );
        }
    }

    /**
     * Six constants map to fixed English text, any other constant falls back to its own type name,
     * and null yields "Variable Star".
     */
    private String mapStarObjectTypeToEnglish(StarObjectType type) {
        if (type == null) {
            return "Variable Star";
        }
        switch (type) {
            case ECLIPSING_BINARY: return "Eclipsing Binary";
            case ECLIPSING_BINARY_CANDIDATE: return "Eclipsing Binary Candidate";
            case DOUBLE_STAR_REAL: return "Physical Double Star";
            case DOUBLE_STAR_OPTICAL: return "Optical Double Star";
            case MULTI_STAR_SYSTEM: return "Multiple Star System";
            case SINGLE_STAR: return "Single Star";
            default: return type.getTypeName();
        }
    }

    // ==========================================
    // Extractor Helpers
    // ==========================================

    private String extractGaiaDr2Name(Optional<SesameResponseDto> sesameOpt) {
        // The response's explicit Gaia name wins. Otherwise the first alias starting with "Gaia
        // DR2 ", in the set's iteration order, is returned with its prefix kept. null means
        // neither exists.
        if (sesameOpt.isPresent() && Check.isFilled(sesameOpt.get().getGaiaName())) {
            return sesameOpt.get().getGaiaName();
        }
        if (sesameOpt.isPresent() && sesameOpt.get().getNames() != null) {
            for (String n : sesameOpt.get().getNames()) {
                if (n.startsWith("Gaia DR2 ")) {
                    return n;
                }
            }
        }
        return null;
    }

    /**
     * This returns the numeric part of the first parseable "Gaia DR3 " alias, so "Gaia DR3 1234"
     * gives 1234. Unparsable aliases are logged and skipped, and 0 means none was found.
     */
    private long extractGaiaDr3Id(Set<String> names) {
        if (names == null) {
            return 0L;
        }
        for (String name : names) {
            if (name.startsWith("Gaia DR3 ")) {
                try {
                    return Long.parseLong(name.substring("Gaia DR3 ".length()).trim());
                } catch (NumberFormatException ex) {
                    LOGGER.debug("Could not parse Gaia DR3 ID from: " + name);
                }
            }
        }
        return 0L;
    }

    /**
     * The whole alias, including its "KIC " prefix, is returned. It is passed unchanged to the
     * Kepler lookup and used as that row's label.
     */
    private String extractKicName(Set<String> names) {
        if (names == null) {
            return null;
        }
        for (String name : names) {
            if (name.startsWith("KIC ")) {
                return name;
            }
        }
        return null;
    }

    /**
     * The prefix match ignores case, so "CoRoT 42" and "COROT 42" both yield "42". Only the second
     * space-separated token is returned, and any further words are dropped.
     */
    private String extractCorotId(Set<String> names) {
        if (names == null) {
            return null;
        }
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
     * At most one release prefix is removed, tested from the specific DR3/DR2/DR1 forms down to a
     * bare "Gaia ", so "Gaia DR2 123" becomes "123". A value that ends up empty becomes null.
     */
    private String cleanGaiaId(String gaiaName) {
        if (Check.isEmpty(gaiaName)) {
            return null;
        }
        String clean = gaiaName.trim();
        if (clean.startsWith("Gaia DR3 ")) {
            clean = clean.substring("Gaia DR3 ".length()).trim();
        } else if (clean.startsWith("Gaia DR2 ")) {
            clean = clean.substring("Gaia DR2 ".length()).trim();
        } else if (clean.startsWith("Gaia DR1 ")) {
            clean = clean.substring("Gaia DR1 ".length()).trim();
        } else if (clean.startsWith("Gaia ")) {
            clean = clean.substring("Gaia ".length()).trim();
        }
        return clean.isEmpty() ? null : clean;
    }
}
