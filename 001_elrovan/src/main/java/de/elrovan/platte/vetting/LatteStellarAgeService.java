package de.elrovan.platte.vetting;

import de.elrovan.platte.dto.LatteDoubleStarItem;
import de.elrovan.platte.dto.LatteDoubleStarTestResult;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.services.LatteKnownObjectsService;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Service for analyzing stellar evolutionary stages and Young Stellar Objects (YSOs).
 * <p>
 * Young stars (below 50 Myr) and Pre-Main Sequence (PMS) objects suffer from high magnetic 
 * starspot activity, circumstellar dust disks, and proto-planetary clouds, which mimic 
 * exoplanet transit signals (such as 'dipper stars' or rotational artifacts).
 * <p>
 * This service checks for:
 * <ul>
 *   <li>Direct SIMBAD YSO flags and spectral classification keywords (e.g., "t tau", "herbig").</li>
 *   <li>AAVSO VSX catalog keywords (e.g., "yso", "tts", "ctts").</li>
 *   <li>Extracted stellar age from catalog models or the local database, with 1-sigma error margin support.</li>
 *   <li>Stellar physical parameters (Teff, Radius, log g) compatible with the inflated
 *       radius and low surface gravity of the Pre-Main Sequence (Hayashi phase).</li>
 * </ul>
 */
public final class LatteStellarAgeService {

    /**
     * Entries must stay lowercase, because they are compared against text lowercased with
     * Locale.ROOT. They match as substrings, so a short entry such as "or*" or "ae*" also hits any
     * longer text that contains it.
     */
    private static final String[] SIMBAD_YSO_KEYWORDS = {
            "y*o", "y*?", "young stellar object", "junges stellares objekt", // SIMBAD YSO flags
            "t tau", "t-tauri", "tt*", "tt?",               // T Tauri classes
            "herbig", "ae*", "ae?", "orion", "or*",         // Herbig classes & Orion Variables
            "fu ori", "fu*",                                // FU Orionis outbursts
            "pre-main sequence", "pr*"                      // Pre-Main sequence markers
    };

    /**
     * Same rule as the SIMBAD list: lowercase entries, matched as substrings of the lowercased
     * result or details text.
     */
    private static final String[] VSX_YSO_KEYWORDS = {
            "yso", "tts", "ctts", "wtts", "uxor", "young stellar object", "t tauri"
    };

    private LatteStellarAgeService() {
    }

    /**
     * Checks run in a fixed order and the first decisive one returns: catalog flags, then numeric
     * age, then Teff/radius/log g. A catalog hit therefore wins even when a mature age is known.
     * When the age comes from the database, it is written back into data.
     */
    public static LatteStellarAgeTestResult evaluate(LatteLightcurveData data, List<LatteTransitEvent> events) {
        if (data == null) {
            return LatteStellarAgeTestResult.skipped("Lightcurve data unavailable. Stellar youth & YSO check skipped.");
        }

        // 1. Scan existing Double Star / Catalog Scan Test Results for explicit YSO flags
        LatteDoubleStarTestResult catalogScanResult = data.getDoubleStarTestResult();
        if (catalogScanResult != null && catalogScanResult.getItems() != null) {
            for (LatteDoubleStarItem item : catalogScanResult.getItems()) {
                // The catalog name is matched case-sensitively ("SIMBAD", "VSX", "AAVSO"), unlike
                // result and details, which are lowercased.
                String sourceCatalog = item.getCatalogName() != null ? item.getCatalogName() : "";
                String resultText = item.getResult() != null ? item.getResult().toLowerCase(Locale.ROOT) : "";
                String detailText = item.getDetails() != null ? item.getDetails().toLowerCase(Locale.ROOT) : "";

                // The first flagged item returns at once and later items are not scanned. A name
                // containing both SIMBAD and VSX is tested against SIMBAD first.
                if (sourceCatalog.contains("SIMBAD")) {
                    if (isSimbadYsoType(resultText) || isSimbadYsoType(detailText)) {
                        // The message quotes the original-case result, not the lowercased copy.
                        String msg = "WARNING: Target identified as Young Stellar Object (YSO) in SIMBAD: '" + item.getResult()
                                + "'. High risk of circumstellar dust clumps, disk warps or magnetic starspots mimicking transits.";
                        // A classification carries no numeric age, so NaN is reported.
                        return new LatteStellarAgeTestResult(
                                LatteVettingStatus.WARNING,
                                Double.NaN,
                                "SIMBAD Astronomical Database",
                                msg
                        );
                    }
                }
                if (sourceCatalog.contains("VSX") || sourceCatalog.contains("AAVSO")) {
                    if (isVsxYsoType(resultText) || isVsxYsoType(detailText)) {
                        String msg = "WARNING: Target classified as young variable / YSO in AAVSO VSX: '" + item.getResult()
                                + "'. Potential dipper star or pre-main sequence variability.";
                        return new LatteStellarAgeTestResult(
                                LatteVettingStatus.WARNING,
                                Double.NaN,
                                "AAVSO Variable Star Index (VSX)",
                                msg
                        );
                    }
                }
            }
        }

        // 2. Extract or retrieve known stellar age from model parameters or the local database
        double age = data.getStellarAgeGyr();
        String source = null;
        // NaN, zero or a negative age all count as unknown and fall through to the database
        // lookup.
        if (!Double.isNaN(age) && age > 0.0) {
            source = "Stellar Parameters / Gaia FLAME";
        } else {
            // Check local database
            try {
                LatteKnownObjectsService kos = new LatteKnownObjectsService();
                Optional<Double> knownAge = kos.findStellarAgeGyr(data.getTicId(), data);
                // Non-positive database ages are treated like no entry.
                if (knownAge.isPresent() && knownAge.get() > 0.0) {
                    age = knownAge.get();
                    source = "Local Elrovan Database";
                    // Writing the age back into data lets later users of the same data skip this
                    // lookup.
                    data.setStellarAgeGyr(age);
                }
            } catch (Exception ignored) {
                // Lookup failures are ignored; the age stays unavailable
            }
        }

        // Error bars are always read from data, even when the age came from the database.
        double errLow = data.getStellarAgeErrorLower();
        double errHigh = data.getStellarAgeErrorUpper();
        // True if either bound is present, even if it is zero or negative. Such bounds do not
        // widen the range below.
        boolean hasAnyAgeError = !Double.isNaN(errLow) || !Double.isNaN(errHigh);

        // 3. Evaluate stellar age if we have a number
        if (!Double.isNaN(age) && age > 0.0) {
            double ageMyr = age * 1000.0; // 1 Gyr = 1000 Myr
            // Example: age 0.03 Gyr, errLow 0.01, errHigh 0.025 gives 30 Myr nominal and a range
            // of 20–55 Myr. The lower end is clamped at 0 when errLow exceeds the age.
            double minAgeMyr = (!Double.isNaN(errLow) && errLow > 0.0) ? Math.max(0.0, (age - errLow) * 1000.0) : ageMyr;
            double maxAgeMyr = (!Double.isNaN(errHigh) && errHigh > 0.0) ? (age + errHigh) * 1000.0 : ageMyr;

            // Only the nominal age decides youth. Exactly 50 Myr counts as mature, whatever the
            // error bars say.
            if (ageMyr < 50.0) { // Extreme youth (< 50 Myr)
                // Both youth branches return WARNING. The range check only changes the message,
                // e.g. 55 ≥ 50 in the example above.
                if (hasAnyAgeError && maxAgeMyr >= 50.0) {
                    // Nominal value is extremely young, but within 1-sigma it reaches the mature main-sequence regime
                    String msg = String.format(Locale.US,
                            "WARNING: Youth suggested by nominal stellar age (age = %.1f Myr < 50 Myr, source: %s), "
                            + "but 1-sigma uncertainty reaches mature regime (%.1f - %.1f Myr). "
                            + "Elevated caution for circumstellar dust clumps ('dipper' events) or active starspots.",
                            ageMyr, source, minAgeMyr, maxAgeMyr);
                    return new LatteStellarAgeTestResult(
                            LatteVettingStatus.WARNING,
                            age,
                            errLow,
                            errHigh,
                            source,
                            msg
                    );
                } else {
                    // Either no error bars, or the error bars are also entirely in the extreme youth regime
                    String errStr = hasAnyAgeError
                            ? String.format(Locale.US, " [%.1f - %.1f]", minAgeMyr, maxAgeMyr)
                            : "";
                    String msg = String.format(Locale.US,
                            "WARNING: Extreme youth confirmed by stellar age (age = %.1f%s Myr < 50 Myr, source: %s). "
                            + "High risk of circumstellar dust clumps ('dipper' events), disk warps or extreme magnetic starspots.",
                            ageMyr, errStr, source);
                    return new LatteStellarAgeTestResult(LatteVettingStatus.WARNING, age, errLow, errHigh, source, msg);
                }
            } else {
                // Mature, stable main sequence
                String errStr = hasAnyAgeError
                        ? String.format(Locale.US, " [%.2f - %.2f]", Math.max(0.0, age - (Double.isNaN(errLow) ? 0.0 : errLow)), age + (Double.isNaN(errHigh) ? 0.0 : errHigh))
                        : "";
                String msg = String.format(Locale.US,
                        "PASSED: Mature stellar age (age = %.2f%s Gyr / %.0f Myr, source: %s). "
                        + "Target is well beyond circumstellar dust disk dispersal epoch.",
                        age, errStr, ageMyr, source);
                return new LatteStellarAgeTestResult(LatteVettingStatus.PASSED, age, errLow, errHigh, source, msg);
            }
        }

        // 4. Try physical parameter-based PMS (Pre-Main Sequence) evidence
        double teff = data.getStellarTeff();
        double radius = data.getStellarRadius();
        double logg = data.getStellarLogg();

        // Log g alone does not enter this step. Any parameter that is missing or out of range
        // gives PASSED. Example: 3500 K, 1.5 R_sun, log g 3.9 gives WARNING; the same values
        // without log g give PASSED.
        if (!Double.isNaN(teff) || !Double.isNaN(radius)) {
            // PMS stars on the Hayashi contraction track are cool, inflated and have low surface gravity.
            // All three parameters must fall inside the PMS-compatible ranges.
            boolean tempCompatibleWithPMS = !Double.isNaN(teff) && teff >= 2500.0 && teff <= 4200.0;
            boolean radiusCompatibleWithPMS = !Double.isNaN(radius) && radius >= 0.8 && radius <= 4.0;
            boolean loggCompatibleWithPMS = !Double.isNaN(logg) && logg >= 3.4 && logg <= 4.3;

            if (tempCompatibleWithPMS && radiusCompatibleWithPMS && loggCompatibleWithPMS) {
                String msg = String.format(Locale.US,
                        "WARNING: Stellar parameters consistent with Pre-Main Sequence (PMS) "
                        + "contraction (Teff = %.0f K, R* = %.2f R_sun, log g = %.2f). "
                        + "Elevated likelihood of youth (< 50 Myr) and associated circumstellar variability.",
                        teff, radius, logg);
                return new LatteStellarAgeTestResult(
                        LatteVettingStatus.WARNING,
                        Double.NaN,
                        "Pre-Main Sequence (PMS) Hayashi Contraction Rule",
                        msg
                );
            }

            String loggStr = !Double.isNaN(logg) ? String.format(Locale.US, ", log g = %.2f", logg) : "";
            String msg = String.format(Locale.US,
                    "PASSED: Stellar parameters (Teff = %.0f K, R* = %.2f R_sun%s) consistent with standard "
                    + "main-sequence dwarf. No signs of pre-main sequence contraction or YSO status.",
                    Double.isNaN(teff) ? 0.0 : teff, Double.isNaN(radius) ? 0.0 : radius, loggStr);
            return new LatteStellarAgeTestResult(
                    LatteVettingStatus.PASSED,
                    Double.NaN,
                    "Main-Sequence Dwarf Parameters",
                    msg
            );
        }

        // 5. Fully unavailable
        return LatteStellarAgeTestResult.skipped(
                "Stellar age and pre-main sequence indicators unavailable (missing age, catalog classifications, and stellar parameters).");
    }

    /**
     * Null or blank text never matches.
     */
    private static boolean isSimbadYsoType(String type) {
        if (type == null || type.isBlank()) {
            return false;
        }
        for (String keyword : SIMBAD_YSO_KEYWORDS) {
            if (type.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isVsxYsoType(String type) {
        if (type == null || type.isBlank()) {
            return false;
        }
        for (String keyword : VSX_YSO_KEYWORDS) {
            if (type.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
