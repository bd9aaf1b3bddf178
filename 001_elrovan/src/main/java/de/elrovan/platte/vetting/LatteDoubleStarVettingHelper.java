/*
 * Decides two vetting verdicts for a light-curve target from catalog and Gaia DR3 data.
 * resolveDoubleStarStatus scans the binarity cross-match items in three ranked passes and returns
 * the first hit, or else PASSED or SKIPPED. resolveGaiaAstrometryStatus derives a host density
 * range from stellar radius and mass (or log g). It compares that range with the circular-orbit
 * density implied by the averaged transit duration, depth and impact parameter. It then passes the
 * Gaia RUWE, multi-peak, harmonic-amplitude and BP/RP-excess values, with the density result, to a
 * ranked case list whose first match becomes the verdict. All methods are static and hold no
 * state.
 */
package de.elrovan.platte.vetting;

import de.elrovan.platte.dto.LatteDoubleStarItem;
import de.elrovan.platte.dto.LatteDoubleStarTestResult;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.services.LatteTransitAnalysisService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static holder that cannot be instantiated; package-private, so only code in this package calls
 * it.
 */
final class LatteDoubleStarVettingHelper {

    private LatteDoubleStarVettingHelper() {}

    /**
     * Resolves the Binarity / Double Star status based on Gaia DR3 and catalog cross-match results.
     */
    public static LatteVettingService.LatteDoubleStarVettingInfo resolveDoubleStarStatus(LatteLightcurveData data) {
        // A null target, a null test result, or a null or empty item list all give SKIPPED rather
        // than PASSED.
        if (data == null || data.getDoubleStarTestResult() == null || data.getDoubleStarTestResult().getItems() == null || data.getDoubleStarTestResult().getItems().isEmpty()) {
            return new LatteVettingService.LatteDoubleStarVettingInfo(
                    LatteVettingStatus.SKIPPED,
                    "No Gaia DR3 / catalog binarity cross-match data available.",
                    "Stellar Binarity / Gaia NSS"
            );
        }

        List<LatteDoubleStarItem> items = data.getDoubleStarTestResult().getItems();

        // First pass: any binary-flagged item whose catalog name contains "eclips", "tess" or
        // "vsx" (case-insensitive) fails the target. The whole list is scanned before the Gaia
        // non-single-star pass, so an eclipsing-binary match later in the list outranks an earlier
        // NSS item.
        for (LatteDoubleStarItem item : items) {
            if (item.isBinaryFlag()) {
                String lowerCaseName = item.getCatalogName() != null ? item.getCatalogName().toLowerCase(Locale.ROOT) : "";
                if (lowerCaseName.contains("eclips") || lowerCaseName.contains("tess") || lowerCaseName.contains("vsx")) {
                    return new LatteVettingService.LatteDoubleStarVettingInfo(
                            LatteVettingStatus.FAILED,
                            "Confirmed Eclipsing Binary in " + item.getCatalogName() + " (" + item.getResult() + ")",
                            "Known Eclipsing Binary (" + item.getCatalogName() + ")"
                    );
                }
            }
        }

        for (LatteDoubleStarItem item : items) {
            String catName = item.getCatalogName() != null ? item.getCatalogName() : "";
            // Unlike the other passes, this match is case-sensitive, and it needs the binary flag
            // as well as the name.
            if (catName.contains("Non-Single Star") && item.isBinaryFlag()) {
                return new LatteVettingService.LatteDoubleStarVettingInfo(
                        LatteVettingStatus.WARNING,
                        "Flagged as Gaia DR3 Non-Single Star (" + item.getResult() + ")",
                        "Gaia Non-Single Star (NSS)"
                );
            }
        }

        // Third pass: any other binary-flagged catalog gives a companion warning. Names containing
        // "ruwe", "multi-peak" or "ipd" are excluded, so those Gaia flags do not warn here;
        // resolveGaiaAstrometryStatus evaluates the same quantities.
        for (LatteDoubleStarItem item : items) {
            if (item.isBinaryFlag()) {
                String lowerCaseName = item.getCatalogName() != null ? item.getCatalogName().toLowerCase(Locale.ROOT) : "";
                if (!(lowerCaseName.contains("ruwe") || lowerCaseName.contains("multi-peak") || lowerCaseName.contains("ipd"))) {
                    return new LatteVettingService.LatteDoubleStarVettingInfo(
                            LatteVettingStatus.WARNING,
                            "Known binary/multiple star flag in " + item.getCatalogName() + " (" + item.getResult() + ")",
                            "Stellar Companion (" + item.getCatalogName() + ")"
                    );
                }
            }
        }

        // Reached when no binary-flagged item matched any pass, including when no item is flagged
        // at all.
        return new LatteVettingService.LatteDoubleStarVettingInfo(
                LatteVettingStatus.PASSED,
                "Confirmed single star in Gaia DR3 NSS (non_single_star = 0) and no catalog EB matches.",
                "Stellar Binarity / Gaia NSS"
        );
    }

    /**
     * Resolves the Astrometry/Gaia status without transit events.
     */
    public static LatteVettingService.LatteGaiaAstrometryVettingInfo resolveGaiaAstrometryStatus(LatteLightcurveData data) {
        // With no transit events the density comparison yields a null rhoCirc, so the verdict
        // rests on the Gaia fields alone.
        return resolveGaiaAstrometryStatus(data, null);
    }

    /**
     * Resolves the Astrometry/Gaia status, combining Gaia IPD/RUWE, harmonic parameters, and photo-eccentric density.
     */
    public static LatteVettingService.LatteGaiaAstrometryVettingInfo resolveGaiaAstrometryStatus(LatteLightcurveData data,
                                                                                                 List<LatteTransitEvent> transitEvents) {
        // data may be null; every later read of dsData or data is null-guarded.
        LatteDoubleStarTestResult dsData = data != null ? data.getDoubleStarTestResult() : null;

        // Calculate the target stellar density and error bounds
        TargetDensityRange densityRange = calculateTargetDensity(data);
        Double rhoTarget = densityRange != null ? densityRange.nominal() : null;

        // Calculate the photo-eccentric density
        PhotoEccentricDensityResult ecResult = calculatePhotoEccentricDensity(data, transitEvents, densityRange);

        Double ruwe = dsData != null ? dsData.getRuwe() : null;
        Integer ipdFracMultiPeak = dsData != null ? dsData.getIpdFracMultiPeak() : null;
        Double harmonicAmp = dsData != null ? dsData.getIpdGofHarmonicAmplitude() : null;
        Double bpRpExcess = dsData != null ? dsData.getPhotBpRpExcessFactor() : null;

        boolean astrometricDataAvailable = ruwe != null || ipdFracMultiPeak != null || harmonicAmp != null || bpRpExcess != null;
        // A density comparison needs both a host density (radius plus mass or log g) and transit
        // events that give a usable duration and period.
        boolean densityDataAvailable = rhoTarget != null && ecResult.rhoCirc() != null;

        // SKIPPED only when both sources are missing; either one alone is enough to build a
        // verdict.
        if (!astrometricDataAvailable && !densityDataAvailable) {
            return createGaiaAstrometryInfo(
                    LatteVettingStatus.SKIPPED,
                    "No Gaia DR3 astrometric data and stellar density comparison unavailable.",
                    ruwe, ipdFracMultiPeak, harmonicAmp, bpRpExcess, rhoTarget, ecResult.rhoCirc(), ecResult.densityRatio(),
                    "Unresolved BEB & Sub-Arcsecond Blend Exclusion"
            );
        }

        // The builder re-reads the four Gaia fields from dsData itself; only rhoTarget and the
        // density result are passed on.
        return buildGaiaAstrometryVerdict(dsData, rhoTarget, ecResult);
    }

    /**
     * Nominal host density, plus lower and upper values built from the 1-sigma radius and mass
     * errors; it is null rather than partly filled when the density cannot be derived.
     */
    record TargetDensityRange(Double nominal, Double lower, Double upper) {}

    /**
     * Returns null when the radius is missing, NaN or non-positive, or when neither the catalog
     * mass nor the log g fallback gives a positive mass.
     */
    private static TargetDensityRange calculateTargetDensity(LatteLightcurveData data) {
        if (data == null || !data.hasStellarRadius()) {
            return null;
        }
        double rStar = data.getStellarRadius();
        if (Double.isNaN(rStar) || rStar <= 0.0) {
            return null;
        }

        double mStar = data.hasStellarMass() ? data.getStellarMass() : Double.NaN;
        if (Double.isNaN(mStar) || mStar <= 0.0) {
            // The log g fallback uses M = 10^(logg − gSun) × R². For example, a log g equal to
            // gSun and R = 2 gives M = 4.
            if (!Double.isNaN(data.getStellarLogg()) && data.getStellarLogg() > 0.0) {
                double gSun = 4.4379;
                mStar = Math.pow(10.0, data.getStellarLogg() - gSun) * (rStar * rStar);
            }
        }
        if (Double.isNaN(mStar) || mStar <= 0.0) {
            return null;
        }
        
        // Density scales as M/R³ in the units of the inputs. For example, M = 1 and R = 2 give
        // 0.125.
        double nominal = mStar / Math.pow(rStar, 3.0);
        
        double radErrLower = data.hasStellarRadiusError() ? data.getStellarRadiusErrorLower() : Double.NaN;
        double radErrUpper = data.hasStellarRadiusError() ? data.getStellarRadiusErrorUpper() : Double.NaN;
        double massErrLower = data.hasStellarMassError() ? data.getStellarMassErrorLower() : Double.NaN;
        double massErrUpper = data.hasStellarMassError() ? data.getStellarMassErrorUpper() : Double.NaN;

        // Error terms that are NaN or non-positive leave that bound at the nominal value. Lowered
        // radius and mass are floored at 0.01 so the cube stays positive.
        double rLow = rStar;
        double rHigh = rStar;
        if (!Double.isNaN(radErrLower) && radErrLower > 0) {
            rLow = Math.max(0.01, rStar - radErrLower);
        }
        if (!Double.isNaN(radErrUpper) && radErrUpper > 0) {
            rHigh = rStar + radErrUpper;
        }

        double mLow = mStar;
        double mHigh = mStar;
        if (!Double.isNaN(massErrLower) && massErrLower > 0) {
            mLow = Math.max(0.01, mStar - massErrLower);
        }
        if (!Double.isNaN(massErrUpper) && massErrUpper > 0) {
            mHigh = mStar + massErrUpper;
        }

        // The lower bound divides the smallest mass by the largest radius, and the upper bound the
        // reverse. For R = 1 ± 0.1 and M = 1 ± 0.1: lower = 0.9/1.331 ≈ 0.676, upper = 1.1/0.729 ≈
        // 1.509.
        double lower = mLow / Math.pow(rHigh, 3.0);
        double upper = mHigh / Math.pow(rLow, 3.0);
        return new TargetDensityRange(nominal, lower, upper);
    }

    // Helper DTO for Photo-Eccentric Density calculations
    private record PhotoEccentricDensityResult(Double rhoCirc, Double densityRatio, boolean densityMismatch, boolean definiteMismatch, String densityDetails) {}

    /**
     * Calculates the photo-eccentric transit density and compares it to the target host star density.
     */
    private static PhotoEccentricDensityResult calculatePhotoEccentricDensity(LatteLightcurveData data,
                                                                              List<LatteTransitEvent> transitEvents,
                                                                              TargetDensityRange densityRange) {
        // No events returns an all-null result, which makes densityDataAvailable false upstream.
        if (transitEvents == null || transitEvents.isEmpty()) {
            return new PhotoEccentricDensityResult(null, null, false, false, null);
        }

        // Each average ignores NaN and non-positive values. With no valid duration the result is
        // NaN and the method returns early below; depth and impact parameter default to 0 instead.
        double avgT14Hours = transitEvents.stream()
                .mapToDouble(LatteTransitEvent::getEffectiveDurationHours)
                .filter(v -> !Double.isNaN(v) && v > 0.0)
                .average()
                .orElse(Double.NaN);

        double avgDepthPpm = transitEvents.stream()
                .mapToDouble(LatteTransitEvent::getDepthPpm)
                .filter(v -> !Double.isNaN(v) && v > 0.0)
                .average()
                .orElse(0.0);

        double avgImpactParameter = transitEvents.stream()
                .mapToDouble(LatteTransitEvent::getImpactParameter)
                .filter(v -> !Double.isNaN(v) && v >= 0.0)
                .average()
                .orElse(0.0);

        double combinedPeriodDays = resolvePeriodDays(transitEvents, data);

        if (Double.isNaN(avgT14Hours) || avgT14Hours <= 0.0 || Double.isNaN(combinedPeriodDays) || combinedPeriodDays <= 0.0) {
            return new PhotoEccentricDensityResult(null, null, false, false, null);
        }

        // The radius ratio comes from the depth; 10000 ppm gives p = 0.1, and a missing depth
        // gives p = 0.
        double pOverRs = avgDepthPpm > 0 ? Math.sqrt(avgDepthPpm / 1e6) : 0.0;
        // An impact parameter at or beyond 1 + p (or negative) is replaced by a central transit, b
        // = 0.
        double b = (avgImpactParameter >= 0.0 && avgImpactParameter < (1.0 + pOverRs)) ? avgImpactParameter : 0.0;

        // Calculate circular and photo-eccentric density
        double KAuR = 5.98215; // solar density units for period in days and T14 in hours
        // For a 10-day period and T14 = 3 h: 5.98215 × 10 / 27 ≈ 2.216.
        double rhoConventional = KAuR * combinedPeriodDays / Math.pow(avgT14Hours, 3.0);
        // The 0.01 floor keeps the square root real and positive for grazing geometries. For
        // example, p = 0, b = 1 gives a factor of 0.1, cubed to 0.001. The factor never exceeds 1,
        // so rhoCirc ≤ rhoConventional. With p = 0.1 and b = 0.5: sqrt(0.96)/1.1 ≈ 0.891, cubed ≈
        // 0.707, so rhoCirc ≈ 1.566.
        double circFactor = Math.sqrt(Math.max(0.01, Math.pow(1.0 + pOverRs, 2.0) - Math.pow(b, 2.0))) / (1.0 + pOverRs);
        double currentRhoCirc = rhoConventional * Math.pow(circFactor, 3.0);

        // Evaluate density ratio
        if (densityRange == null || densityRange.nominal() == null || densityRange.nominal() <= 0.0) {
            String details = "Stellar density comparison skipped (stellar radius/mass missing).";
            return new PhotoEccentricDensityResult(currentRhoCirc, null, false, false, details);
        }

        double rhoTarget = densityRange.nominal();
        // The nominal ratio uses the impact-corrected density. The conservative ratio uses the
        // uncorrected one, which is never smaller because circFactor ≤ 1.
        double nominalRatio = currentRhoCirc / rhoTarget;
        double conservativeRatio = rhoConventional / rhoTarget;

        // Best case divides the larger uncorrected density by the lowest host density, giving the
        // largest ratio. Worst case divides the corrected density by the highest host density,
        // giving the smallest. Each falls back to its nominal counterpart when a bound is missing.
        double bestCaseRatio = conservativeRatio;
        if (densityRange.lower() != null && densityRange.lower() > 0.0) {
            bestCaseRatio = rhoConventional / densityRange.lower();
        }
        double worstCaseRatio = nominalRatio;
        if (densityRange.upper() != null && densityRange.upper() > 0.0) {
            worstCaseRatio = currentRhoCirc / densityRange.upper();
        }

        boolean currentMismatch = false;
        boolean definiteMismatch = false;
        String details;

        // Too-long branch: the transit lasts longer than the host density allows. With a
        // conservative ratio of 0.05, durationRatio = cbrt(20) ≈ 2.7, reported as "~2.7x". The
        // 1e-6 floor avoids division by zero. The mismatch counts as definite only if even the
        // best-case ratio stays below 0.1.
        if (conservativeRatio < 0.1) {
            currentMismatch = true;
            double durationRatio = Math.cbrt(1.0 / Math.max(1e-6, conservativeRatio));
            if (bestCaseRatio < 0.1) {
                definiteMismatch = true;
                details = String.format(Locale.US, "Transit duration ~%.1fx too long for host density (rho_*,circ = %.4f rho_Sun vs rho_*,target = %.3f rho_Sun, ratio = %.3f). Even best-case 1-sigma stellar bounds (ratio = %.3f < 0.10) cannot explain duration. Probable blended BEB in aperture.", durationRatio, currentRhoCirc, rhoTarget, conservativeRatio, bestCaseRatio);
            } else {
                details = String.format(Locale.US, "Transit duration nominal ~%.1fx too long for host density (rho_*,circ = %.4f rho_Sun vs rho_*,target = %.3f rho_Sun, ratio = %.3f), but consistent within 1-sigma stellar parameter uncertainty (best-case ratio = %.3f >= 0.10). Potential blend or eccentric orbit.", durationRatio, currentRhoCirc, rhoTarget, conservativeRatio, bestCaseRatio);
            }
        } else if (nominalRatio > 25.0 && conservativeRatio > 25.0) {
            currentMismatch = true;
            if (worstCaseRatio > 25.0) {
                definiteMismatch = true;
            }
            details = String.format(Locale.US, "Transit duration significantly too short for host density (rho_*,circ = %.2f rho_Sun vs rho_*,target = %.3f rho_Sun, ratio = %.1f). Incompatible with circular orbit around host (potential blend/high-e).", currentRhoCirc, rhoTarget, nominalRatio);
        } else {
            details = String.format(Locale.US, "Stellar density consistent: rho_*,circ = %.3f rho_Sun vs rho_*,target = %.3f rho_Sun (ratio = %.2f).", currentRhoCirc, rhoTarget, nominalRatio);
        }

        // The nominal ratio is the one reported as densityRatio; definiteMismatch is recorded
        // alongside densityMismatch.
        return new PhotoEccentricDensityResult(currentRhoCirc, nominalRatio, currentMismatch, definiteMismatch, details);
    }

    /**
     * Period for the density formula: the observed period of the first grouped planet, else its
     * mean estimated period, else the first event that has an estimated period. It returns NaN if
     * none applies.
     */
    private static double resolvePeriodDays(List<LatteTransitEvent> transitEvents, LatteLightcurveData data) {
        double combinedPeriodDays = Double.NaN;
        // Only the first planet from the grouping is used, even when the events form several.
        List<LattePotentialPlanet> potentialPlanets = LatteTransitAnalysisService.groupTransitsIntoPlanets(transitEvents, data);
        if (potentialPlanets != null && !potentialPlanets.isEmpty()) {
            LattePotentialPlanet firstPlanet = potentialPlanets.get(0);
            if (firstPlanet.hasObservedPeriod()) {
                combinedPeriodDays = firstPlanet.getObservedPeriodDays();
            } else if (firstPlanet.getMeanEstimatedPeriodDays() > 0.0) {
                combinedPeriodDays = firstPlanet.getMeanEstimatedPeriodDays();
            }
        }
        if (Double.isNaN(combinedPeriodDays) || combinedPeriodDays <= 0.0) {
            for (LatteTransitEvent ev : transitEvents) {
                if (ev.hasEstimatedPeriod()) {
                    combinedPeriodDays = ev.getEstimatedPeriodDays();
                    break;
                }
            }
        }
        return combinedPeriodDays;
    }

    /**
     * Builds the final verdict based on Gaia astrometric data and stellar density comparison.
     */
    private static LatteVettingService.LatteGaiaAstrometryVettingInfo buildGaiaAstrometryVerdict(
            LatteDoubleStarTestResult dsData,
            Double rhoTarget,
            PhotoEccentricDensityResult ecResult) {

        Double ruwe = dsData != null ? dsData.getRuwe() : null;
        Integer ipdFracMultiPeak = dsData != null ? dsData.getIpdFracMultiPeak() : null;
        Double harmonicAmp = dsData != null ? dsData.getIpdGofHarmonicAmplitude() : null;
        Double bpRpExcess = dsData != null ? dsData.getPhotBpRpExcessFactor() : null;

        // Thresholds: any multi-peak percentage above 0, RUWE above 1.4 (high) or 1.2 (moderate),
        // harmonic amplitude above 0.1, BP/RP excess above 1.5. moderateRuweFlag is also true
        // whenever highRuweFlag is, so the moderate case only fires for 1.2 < RUWE ≤ 1.4.
        boolean multiPeakFlag = ipdFracMultiPeak != null && ipdFracMultiPeak > 0;
        boolean highRuweFlag = ruwe != null && ruwe > 1.4;
        boolean moderateRuweFlag = ruwe != null && ruwe > 1.2;
        boolean harmonicAmpFlag = harmonicAmp != null && harmonicAmp > 0.1;
        boolean bpRpExcessFlag = bpRpExcess != null && bpRpExcess > 1.5;
        
        boolean anyAstrometricFlag = multiPeakFlag || highRuweFlag || moderateRuweFlag || harmonicAmpFlag || bpRpExcessFlag;
        boolean astrometricDataAvailable = ruwe != null || ipdFracMultiPeak != null || harmonicAmp != null || bpRpExcess != null;

        Double rhoCirc = ecResult.rhoCirc();
        Double densityRatio = ecResult.densityRatio();
        boolean densityMismatch = ecResult.densityMismatch();
        String densityDetails = ecResult.densityDetails();

        String ruweStr = ruwe != null ? String.format(Locale.US, "%.3f", ruwe) : "N/A";
        // A missing multi-peak value is shown as "0%", while the other missing values are shown as
        // "N/A".
        String multiPeakStr = ipdFracMultiPeak != null ? ipdFracMultiPeak + "%" : "0%";
        String harmonicAmpStr = harmonicAmp != null ? String.format(Locale.US, "%.4f", harmonicAmp) : "N/A";
        String bpRpExcessStr = bpRpExcess != null ? String.format(Locale.US, "%.3f", bpRpExcess) : "N/A";

        // Case 1: Astrometric anomaly + density mismatch
        if (densityMismatch && anyAstrometricFlag) {
            List<String> astrometricAnomalies = new ArrayList<>();
            // At most one RUWE entry is listed, so a high RUWE is not also reported as moderate.
            if (highRuweFlag) {
                astrometricAnomalies.add(String.format(Locale.US, "RUWE = %.3f (> 1.4)", ruwe));
            } else if (moderateRuweFlag) {
                astrometricAnomalies.add(String.format(Locale.US, "RUWE = %.3f (> 1.2)", ruwe));
            }
            if (multiPeakFlag) {
                astrometricAnomalies.add(String.format(Locale.US, "multi-peak = %d%% (> 0%%)", ipdFracMultiPeak));
            }
            if (harmonicAmpFlag) {
                astrometricAnomalies.add(String.format(Locale.US, "harmonic_amplitude = %.4f (> 0.1)", harmonicAmp));
            }
            if (bpRpExcessFlag) {
                astrometricAnomalies.add(String.format(Locale.US, "bp_rp_excess = %.3f (> 1.5)", bpRpExcess));
            }
            
            String astroPart = String.join(", ", astrometricAnomalies);
            String details = String.format(Locale.US, "WARNING: Astrometric anomaly/multi-peak AND stellar density mismatch. Gaia: %s. %s Probable unresolved companion / BEB.", astroPart, densityDetails);
            return createGaiaAstrometryInfo(LatteVettingStatus.WARNING, details, ruwe, ipdFracMultiPeak, harmonicAmp, bpRpExcess, rhoTarget, rhoCirc, densityRatio, "Unresolved BEB: Astrometry & Density Mismatch");
        }

        // Case 2: Density mismatch only
        if (densityMismatch) {
            String details = String.format(Locale.US, "WARNING: Drastic stellar density mismatch (photo-eccentric effect). %s Gaia astrometry: RUWE = %s, multi-peak = %s, harmonic_amp = %s, bp_rp_excess = %s.", densityDetails, ruweStr, multiPeakStr, harmonicAmpStr, bpRpExcessStr);
            return createGaiaAstrometryInfo(LatteVettingStatus.WARNING, details, ruwe, ipdFracMultiPeak, harmonicAmp, bpRpExcess, rhoTarget, rhoCirc, densityRatio, "Unresolved BEB: Photo-Eccentric Density Mismatch");
        }

        // Case 3: Gaia Multi-Peak & High RUWE
        if (multiPeakFlag && highRuweFlag) {
            // densityDetails is null when no transit events or no usable duration and period were
            // available; the density text is appended only when present.
            String densityPart = densityDetails != null ? " " + densityDetails : "";
            String details = String.format(Locale.US, "WARNING: Strong unresolved binary indicator. RUWE = %.3f (> 1.4: astrometric wobble < 0.5'') and ipd_frac_multi_peak = %d%% (> 0%%: overlapping double peaks in scans). Probable blended companion / BEB.%s", ruwe, ipdFracMultiPeak, densityPart);
            return createGaiaAstrometryInfo(LatteVettingStatus.WARNING, details, ruwe, ipdFracMultiPeak, harmonicAmp, bpRpExcess, rhoTarget, rhoCirc, densityRatio, "Unresolved BEB: Gaia Multi-Peak & High RUWE");
        }

        // Case 4: Gaia Multi-Peak
        if (multiPeakFlag) {
            String densityPart = densityDetails != null ? " " + densityDetails : "";
            String details = String.format(Locale.US, "WARNING: Unresolved binary detected. Overlapping double peaks in %d%% of Gaia scans (ipd_frac_multi_peak > 0%%). RUWE = %s. Potential blend / BEB source.%s", ipdFracMultiPeak, ruweStr, densityPart);
            return createGaiaAstrometryInfo(LatteVettingStatus.WARNING, details, ruwe, ipdFracMultiPeak, harmonicAmp, bpRpExcess, rhoTarget, rhoCirc, densityRatio, "Unresolved BEB: Gaia IPD Multi-Peak (> 0%)");
        }

        // Case 5: High RUWE
        if (highRuweFlag) {
            String densityPart = densityDetails != null ? " " + densityDetails : "";
            String details = String.format(Locale.US, "WARNING: Elevated RUWE = %.3f (> 1.4: astrometric wobble / photocenter jitter). Indicates probable unresolved companion in the sub-arcsec regime (< 0.5''). Potential blended binary (BEB).%s", ruwe, densityPart);
            return createGaiaAstrometryInfo(LatteVettingStatus.WARNING, details, ruwe, ipdFracMultiPeak, harmonicAmp, bpRpExcess, rhoTarget, rhoCirc, densityRatio, "Unresolved BEB: Gaia High RUWE (> 1.4)");
        }

        // Case 6: Moderate RUWE
        if (moderateRuweFlag) {
            String densityPart = densityDetails != null ? " " + densityDetails : "";
            String details = String.format(Locale.US, "WARNING: Moderately elevated RUWE = %.3f (> 1.2). Photocenter disturbance suggests possible unresolved companion.%s", ruwe, densityPart);
            return createGaiaAstrometryInfo(LatteVettingStatus.WARNING, details, ruwe, ipdFracMultiPeak, harmonicAmp, bpRpExcess, rhoTarget, rhoCirc, densityRatio, "Unresolved BEB: Gaia Moderate RUWE (> 1.2)");
        }

        // Case 7: Harmonic amplitude + BP/RP excess
        if (harmonicAmpFlag && bpRpExcessFlag) {
            String densityPart = densityDetails != null ? " " + densityDetails : "";
            String details = String.format(Locale.US, "WARNING: Gaia astrometric PSF elongation AND photometric excess detected. ipd_gof_harmonic_amplitude = %.4f (> 0.1) and phot_bp_rp_excess_factor = %.3f (> 1.5). Probable unresolved companion or blended background binary (BEB).%s", harmonicAmp, bpRpExcess, densityPart);
            return createGaiaAstrometryInfo(LatteVettingStatus.WARNING, details, ruwe, ipdFracMultiPeak, harmonicAmp, bpRpExcess, rhoTarget, rhoCirc, densityRatio, "Unresolved BEB: Gaia Harmonic Amplitude & BP/RP Excess");
        }

        // Case 8: Harmonic amplitude flag
        if (harmonicAmpFlag) {
            String densityPart = densityDetails != null ? " " + densityDetails : "";
            String details = String.format(Locale.US, "WARNING: Gaia PSF centroid harmonic variation / elongation detected. ipd_gof_harmonic_amplitude = %.4f (> 0.1 indicates elongated PSF). Strong indicator of an unresolved binary companion in the sub-arcsec regime (~0.1-0.5'').%s", harmonicAmp, densityPart);
            return createGaiaAstrometryInfo(LatteVettingStatus.WARNING, details, ruwe, ipdFracMultiPeak, harmonicAmp, bpRpExcess, rhoTarget, rhoCirc, densityRatio, "Unresolved BEB: Gaia Harmonic Amplitude (> 0.1)");
        }

        // Case 9: BP/RP excess flag
        if (bpRpExcessFlag) {
            String densityPart = densityDetails != null ? " " + densityDetails : "";
            String details = String.format(Locale.US, "WARNING: Elevated Gaia BP/RP photometric excess factor detected. phot_bp_rp_excess_factor = %.3f (> 1.5 indicates anomalous flux in prisms). Points to background blend contamination or close companion.%s", bpRpExcess, densityPart);
            return createGaiaAstrometryInfo(LatteVettingStatus.WARNING, details, ruwe, ipdFracMultiPeak, harmonicAmp, bpRpExcess, rhoTarget, rhoCirc, densityRatio, "Unresolved BEB: Gaia BP/RP Excess (> 1.5)");
        }

        // Case 10: All passed
        String baseDetails = astrometricDataAvailable 
                ? String.format(Locale.US, "Clean single-star astrometry: RUWE = %s (<= 1.2), ipd_frac_multi_peak = %s, harmonic_amp = %s (<= 0.1), bp_rp_excess = %s (<= 1.5).", 
                        ruweStr, multiPeakStr, harmonicAmpStr, bpRpExcessStr)
                : "Gaia astrometry unavailable.";
        // Reached only when no Gaia flag is set and no density mismatch was found. With neither
        // density text nor Gaia data, the details are just "Gaia astrometry unavailable."
        String densityPart = densityDetails != null ? " " + densityDetails : (astrometricDataAvailable ? " Unresolved companion unlikely." : "");
        String details = baseDetails + densityPart;

        return createGaiaAstrometryInfo(LatteVettingStatus.PASSED, details, ruwe, ipdFracMultiPeak, harmonicAmp, bpRpExcess, rhoTarget, rhoCirc, densityRatio, "Unresolved BEB & Sub-Arcsecond Blend Exclusion");
    }

    /**
     * Creates the Gaia astrometry vetting info, appending the survey image inspection note to the details.
     */
    private static LatteVettingService.LatteGaiaAstrometryVettingInfo createGaiaAstrometryInfo(
            LatteVettingStatus status, String details, Double ruwe, Integer ipdFracMultiPeak,
            Double harmonicAmp, Double bpRpExcess, Double rhoStar, Double rhoCirc,
            Double densityRatio, String impact) {
        // The manual-inspection note is appended to every outcome, SKIPPED included; a null
        // details string yields the note alone.
        String fullDetails = (details != null ? details : "") + " [Note: Manually inspect the 5 multi-epoch survey images in Section 5 to check for proper-motion background blends.]";
        return new LatteVettingService.LatteGaiaAstrometryVettingInfo(
                status, fullDetails, ruwe, ipdFracMultiPeak,
                harmonicAmp, bpRpExcess, rhoStar, rhoCirc, densityRatio, impact
        );
    }
}
