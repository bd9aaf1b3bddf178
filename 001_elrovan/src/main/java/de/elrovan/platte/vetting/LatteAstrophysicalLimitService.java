/*
 * Static helpers that turn stellar parameters and user-marked transit events into two physical
 * plausibility checks: whether the implied planet radius is possible, and whether the orbit lies
 * outside the Roche limit. Both evaluate methods take stellar radius (and, for Roche, mass) from
 * the lightcurve data when present, otherwise from the first marked transit. They then group
 * transits into candidates with LatteTransitAnalysisService.groupTransitsIntoPlanets, score each
 * candidate PASSED, WARNING or FAILED, and copy the worst-scoring candidate into the top-level
 * result fields beside a per-candidate list and a summary string. The radius-bin tables and the
 * TESS noise model feed these checks, and no state is kept between calls.
 */
package de.elrovan.platte.vetting;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.services.LatteTransitAnalysisService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LatteAstrophysicalLimitService {

    private LatteAstrophysicalLimitService() {
        // Utility class
    }

    /**
     * Estimates the planet bulk density based on size thresholds.
     *
     * @param radE Radius in Earth units
     * @return Estimated bulk density in g/cm^3
     */
    public static double estimatePlanetDensity(double radE) {
        // Bins are inclusive upper bounds, so 2.0 R_Earth gives 4.0 and 2.0001 gives 2.2; a NaN or
        // non-positive radius falls back to 1.33, the same value as the 9.5 to 14 R_Earth bin.
        if (Double.isNaN(radE) || radE <= 0) return 1.33; // default density for unknown radius
        if (radE <= 1.25) return 5.51; // terrestrial
        if (radE <= 2.0) return 4.0;   // super-Earth (rocky)
        if (radE <= 3.5) return 2.2;   // sub-Neptune (mini-Neptune)
        if (radE <= 6.0) return 1.64;  // Neptune / ice-giant
        if (radE <= 9.5) return 0.85;  // Sub-Saturn
        if (radE <= 14.0) return 1.33;  // Jupiter
        return 0.70;                   // Hot Jupiter / bloated
    }

    /**
     * Returns a human-readable label describing the planet class based on Earth radius size.
     *
     * @param radE Radius in Earth units
     * @return Planet class label
     */
    public static String getPlanetClassName(double radE) {
        // Bin edges match estimatePlanetDensity, so the label and the density chosen for one
        // radius always come from the same bin; an unknown or non-positive radius gets "Gas
        // Giant", a label no positive radius produces.
        if (Double.isNaN(radE) || radE <= 0) return "Gas Giant";
        if (radE <= 1.25) return "Terrestrial";
        if (radE <= 2.0) return "Super-Earth";
        if (radE <= 3.5) return "Sub-Neptune";
        if (radE <= 6.0) return "Neptune";
        if (radE <= 9.5) return "Sub-Saturn";
        if (radE <= 14.0) return "Jupiter";
        return "Hot Jupiter";
    }

    /**
     * Models TESS 1-hour typical photometric noise in ppm for a given star's apparent magnitude.
     *
     * @param tessMag TESS Magnitude
     * @return Noise in ppm per hour
     */
    public static double computeTessOneHourNoisePpm(double tessMag) {
        // A NaN or non-positive magnitude skips the model and returns a fixed 115 ppm.
        if (Double.isNaN(tessMag) || tessMag <= 0) return 115.0;
        double noiseBase = 60.0;
        double sigma10 = 100.0;
        // The three terms are added in quadrature: a 60 ppm floor, a term growing as
        // 10^(0.2(T-10)) and one growing as 10^(0.4(T-10)); at T = 10 this gives sqrt(3600 + 10000
        // + 100) ≈ 117 ppm, at T = 12 about 266 ppm.
        double noiseCdpp = sigma10 * Math.pow(10.0, 0.2 * (tessMag - 10.0));
        double noiseShoot = 10.0 * Math.pow(10.0, 0.4 * (tessMag - 10.0));
        return Math.sqrt(noiseBase * noiseBase + noiseCdpp * noiseCdpp + noiseShoot * noiseShoot);
    }

    /**
     * Calculates the smallest planet detectable in a single TESS transit based on 7.1 sigma SNR limits.
     *
     * @param rStarRs Stellar Radius in Solar radii
     * @param tessMag TESS Magnitude
     * @param duration Transit duration in hours (fallback if 0)
     * @return Minimum detectable planet radius in Earth units
     */
    public static double computeMinDetectablePlanetRadiusEarth(double rStarRs, double tessMag, double duration) {
        // Without a positive stellar radius no physical size can be formed, so the limit is NaN.
        if (Double.isNaN(rStarRs) || rStarRs <= 0) return Double.NaN;
        double durH = (Double.isNaN(duration) || duration <= 0) ? 2.5 : duration;
        double sigma1h = computeTessOneHourNoisePpm(tessMag);
        // Noise falls as 1/sqrt(hours), so longer transits lower the smallest detectable depth.
        double noiseFull = sigma1h / Math.sqrt(durH);
        double depthMinPpm = 7.1 * noiseFull; // 7.1 sigma SNR threshold
        double depthMinFrac = depthMinPpm / 1e6;
        double minRpRs = Math.sqrt(depthMinFrac);
        // 109.2 converts solar radii to Earth radii. Worked case: unknown Tmag gives 115 ppm, over
        // 2.5 h that is 72.7 ppm, times 7.1 is 516 ppm, whose square root is Rp/R* ≈ 0.0227, so a
        // 1 R_Sun star gives about 2.48 R_Earth.
        return minRpRs * rStarRs * 109.2;
    }

    /**
     * Evaluates Physical Planetary Radius Limit Test.
     */
    public static LattePlanetaryRadiusTestResult evaluatePlanetaryRadius(
            List<LatteTransitEvent> markedTransits, LatteLightcurveData data) {

        // Without marked transits there is nothing to measure, so an early result with only the
        // message and no radius is returned.
        if (markedTransits == null || markedTransits.isEmpty()) {
            return new LattePlanetaryRadiusTestResult(false, Double.NaN, 0.0, Double.NaN, Double.NaN, true, "No marked transit events to evaluate physical planet radius.");
        }

        // Radius and its errors are chosen independently: the radius can come from the lightcurve
        // data while the errors come from the first transit if only the data lacks errors.
        double rStar = (data != null && data.hasStellarRadius()) ? data.getStellarRadius() : markedTransits.get(0).getStellarRadius();
        double rStarErrLow = (data != null && data.hasStellarRadiusError()) ? data.getStellarRadiusErrorLower() : markedTransits.get(0).getStellarRadiusErrorLower();
        double rStarErrHigh = (data != null && data.hasStellarRadiusError()) ? data.getStellarRadiusErrorUpper() : markedTransits.get(0).getStellarRadiusErrorUpper();

        // An unknown stellar radius skips the test but still reports the mean depth of all marked
        // transits.
        if (Double.isNaN(rStar) || rStar <= 0) {
            double rawDepthPpm = LatteVettingUtils.computeMeanDepth(markedTransits);
            return new LattePlanetaryRadiusTestResult(false, Double.NaN, rawDepthPpm, Double.NaN, Double.NaN, true, "SKIPPED (N/A): Stellar radius unknown. Cannot calculate physical planetary radius.");
        }

        // Fallback duration in hours for candidates lacking their own: the first marked transit's
        // duration, or 2.5 h when that is not positive.
        double tTotalH = (markedTransits.get(0).getDurationDays() > 0) ? markedTransits.get(0).getDurationDays() * 24.0 : 2.5;
        // A NaN magnitude is passed on, and the noise model then uses its fixed 115 ppm.
        double tessMag = (data != null && !Double.isNaN(data.getTessMag())) ? data.getTessMag() : Double.NaN;

        List<LattePotentialPlanet> groups = LatteTransitAnalysisService.groupTransitsIntoPlanets(markedTransits, data);
        
        List<LattePlanetaryRadiusTestResult.CandidateRadiusInfo> candidateEvidences = new ArrayList<>();
        boolean allPassed = true;
        LattePlanetaryRadiusTestResult.CandidateRadiusInfo bestCandidate = null;

        // If grouping finds no candidates, all marked transits are scored together as a single
        // ".01" candidate using their mean depth.
        if (groups.isEmpty()) {
            String cDesig = "Candidate .01";
            double depthPpm = LatteVettingUtils.computeMeanDepth(markedTransits);
            double depthH = (markedTransits.get(0).getDurationDays() > 0) ? markedTransits.get(0).getDurationDays() * 24.0 : tTotalH;
            
            LattePlanetaryRadiusTestResult.CandidateRadiusInfo evidence = evaluateSingleCandidateRadius(cDesig, depthPpm, depthH, rStar, rStarErrLow, rStarErrHigh, tessMag);
            candidateEvidences.add(evidence);
            bestCandidate = evidence;
            allPassed = evidence.passed();
        } else {
            for (LattePotentialPlanet group : groups) {
                double pDepthPpm = group.getMeanDepthPpm();
                // The group's stored mean depth is preferred; a NaN or non-positive value is
                // recomputed from the group's own transits.
                if (Double.isNaN(pDepthPpm) || pDepthPpm <= 0.0) {
                    pDepthPpm = LatteVettingUtils.computeMeanDepth(group.getTransitEvents());
                }
                
                double pDepthH = group.getEffectiveMeanDurationHours();
                // A missing group duration falls back to the first marked transit's duration, then
                // to 2.5 h.
                if (Double.isNaN(pDepthH) || pDepthH <= 0.0) {
                    pDepthH = (markedTransits.get(0).getDurationDays() > 0) ? markedTransits.get(0).getDurationDays() * 24.0 : tTotalH;
                }
                
                String cDesig = "Candidate " + group.getPlanetDesignator();
                LattePlanetaryRadiusTestResult.CandidateRadiusInfo evidence = evaluateSingleCandidateRadius(cDesig, pDepthPpm, pDepthH, rStar, rStarErrLow, rStarErrHigh, tessMag);
                candidateEvidences.add(evidence);

                // Worst status wins: FAILED replaces WARNING or PASSED, WARNING replaces PASSED,
                // and on equal status the larger radius in Jupiter units wins. For PASSED 1.1,
                // WARNING 2.2, PASSED 1.5 R_Jup the WARNING candidate stays chosen.
                boolean isBetter = false;
                if (bestCandidate == null) {
                    isBetter = true;
                } else {
                    if (evidence.status() == LatteVettingStatus.FAILED && bestCandidate.status() != LatteVettingStatus.FAILED) {
                        isBetter = true;
                    } else if (evidence.status() == LatteVettingStatus.WARNING && bestCandidate.status() == LatteVettingStatus.PASSED) {
                        isBetter = true;
                    } else if (evidence.status() == bestCandidate.status() && evidence.planetRadiusJupiter() > bestCandidate.planetRadiusJupiter()) {
                        isBetter = true;
                    }
                }
                if (isBetter) {
                    bestCandidate = evidence;
                }
            }
            // bestCandidate holds the worst status seen, so this flag follows whether that
            // candidate passed.
            allPassed = bestCandidate != null && bestCandidate.passed();
        }

        String summary = buildPlanetaryRadiusSummary(candidateEvidences, allPassed, rStar, tessMag);

        // bestCandidate is set on the first pass of either branch, so it is non-null here; the
        // top-level depth and radii describe the worst candidate while candidateEvidences keeps
        // each one.
        return new LattePlanetaryRadiusTestResult(
                true,
                rStar,
                rStarErrLow,
                rStarErrHigh,
                bestCandidate.depthPpm(),
                bestCandidate.planetRadiusJupiter(),
                bestCandidate.planetRadiusEarth(),
                bestCandidate.minDetectableRadiusEarth(),
                bestCandidate.minDetectableRadiusJupiter(),
                candidateEvidences,
                allPassed,
                summary
        );
    }

    private static LattePlanetaryRadiusTestResult.CandidateRadiusInfo evaluateSingleCandidateRadius(
            String cDesig, double depthPpm, double durationHours, double rStar,
            double rStarErrLow, double rStarErrHigh, double tessMag) {
        
        // Depth is the squared radius ratio, so its square root gives Rp/R*; 9.73 and 109.2
        // convert solar radii to Jupiter and Earth radii. Example: 10000 ppm around a 1 R_Sun star
        // gives Rp/R* = 0.1, i.e. 0.973 R_Jup or 10.9 R_Earth.
        double depthFrac = depthPpm / 1e6;
        double ratio = Math.sqrt(depthFrac);
        
        double rPRj = ratio * rStar * 9.73;
        double rPRe = ratio * rStar * 109.2;

        double minDetectableEarth = computeMinDetectablePlanetRadiusEarth(rStar, tessMag, durationHours);
        // 11.209 Earth radii per Jupiter radius.
        double minDetectableJupiter = minDetectableEarth / 11.209;

        // A missing or non-positive error collapses that bound to the nominal radius; the lower
        // bound is clamped at 0.01 R_Sun so an error larger than the radius cannot yield zero or a
        // negative size.
        double rStarLow = (Double.isNaN(rStarErrLow) || rStarErrLow <= 0.0) ? rStar : Math.max(0.01, rStar - rStarErrLow);
        double rStarHigh = (Double.isNaN(rStarErrHigh) || rStarErrHigh <= 0.0) ? rStar : rStar + rStarErrHigh;

        double rPRjLow = ratio * rStarLow * 9.73;
        double rPRjHigh = ratio * rStarHigh * 9.73;
        double rPReLow = ratio * rStarLow * 109.2;
        double rPReHigh = ratio * rStarHigh * 109.2;

        // Stars of 5 R_Sun or more count as evolved, which adds a stricter 1.8 R_Jup warning
        // threshold.
        boolean isEvolved = rStar >= 5.0;
        // True when either bound is a number, including zero; it only picks the message form that
        // shows a bracketed range.
        boolean hasErrors = !Double.isNaN(rStarErrLow) || !Double.isNaN(rStarErrHigh);

        LatteVettingStatus status;
        String notes;

        // Checks run from strictest to loosest and the first match sets the status. Example: Rp/R*
        // = 0.2 with R* = 1.4 ± 0.2 R_Sun gives 2.72 R_Jup nominal but 2.34 at the lower bound, so
        // it lands in the second branch as WARNING.
        if (rPRjLow > 2.5) {
            status = LatteVettingStatus.FAILED;
            if (hasErrors) {
                notes = String.format(java.util.Locale.US,
                        "Implied planet radius (%.2f [%.2f - %.2f] R_Jup) exceeds physical limit (2.5 R_Jup) even at lower 1-sigma bound for R* = %.2f R_Sun. Definite false positive / EB.",
                        rPRj, rPRjLow, rPRjHigh, rStar);
            } else {
                notes = String.format(java.util.Locale.US,
                        "Implied planet radius (%.2f R_Jup) exceeds physical limit (2.5 R_Jup) for R* = %.2f R_Sun. Likely EB.",
                        rPRj, rStar);
            }
        } else if (rPRj > 2.5) {
            status = LatteVettingStatus.WARNING;
            notes = String.format(java.util.Locale.US,
                    "Implied planet radius (%.2f [%.2f - %.2f] R_Jup) exceeds physical limit (2.5 R_Jup), but overlaps allowed range within 1-sigma stellar radius uncertainty for R* = %.2f R_Sun; most likely not a planet (probable EB or blend).",
                    rPRj, rPRjLow, rPRjHigh, rStar);
        } else if (rPRj > 2.0) {
            status = LatteVettingStatus.WARNING;
            if (hasErrors) {
                notes = String.format(java.util.Locale.US,
                        "Implied planet radius (%.2f [%.2f - %.2f] R_Jup) is suspiciously large (> 2.0 R_Jup) for R* = %.2f R_Sun; high blend / EB suspicion.",
                        rPRj, rPRjLow, rPRjHigh, rStar);
            } else {
                notes = String.format(java.util.Locale.US,
                        "Implied planet radius (%.2f R_Jup) is suspiciously large (> 2.0 R_Jup) for R* = %.2f R_Sun. Likely EB.",
                        rPRj, rStar);
            }
        } else if (isEvolved && rPRj > 1.8) {
            status = LatteVettingStatus.WARNING;
            notes = String.format(java.util.Locale.US,
                    "Evolved giant star (R* = %.2f R_Sun). Implied size (%.2f R_Jup) suggests non-planetary eclipse.",
                    rStar, rPRj);
        } else {
            status = LatteVettingStatus.PASSED;
            if (hasErrors) {
                notes = String.format(java.util.Locale.US,
                        "Implied planet radius (%.2f [%.2f - %.2f] R_Jup / %.1f [%.1f - %.1f] R_Earth) is within physical limits for R* = %.2f R_Sun.",
                        rPRj, rPRjLow, rPRjHigh, rPRe, rPReLow, rPReHigh, rStar);
            } else {
                notes = String.format(java.util.Locale.US,
                        "Implied planet radius (%.2f R_Jup / %.1f R_Earth) is within physical limits for R* = %.2f R_Sun.",
                        rPRj, rPRe, rStar);
            }
        }

        return new LattePlanetaryRadiusTestResult.CandidateRadiusInfo(
                cDesig, depthPpm, rPRj, rPRjLow, rPRjHigh, rPRe, rPReLow, rPReHigh,
                minDetectableEarth, minDetectableJupiter, status, notes
        );
    }

    private static String buildPlanetaryRadiusSummary(List<LattePlanetaryRadiusTestResult.CandidateRadiusInfo> evidences,
                                                      boolean allPassed, double rStar, double tessMag) {
        // The detection limit quoted is the first candidate's; candidates share the star and
        // magnitude but may differ in duration, so others can have a different limit.
        double minDetectableEarth = evidences.isEmpty() ? Double.NaN : evidences.get(0).minDetectableRadiusEarth();
        String detectStr = !Double.isNaN(minDetectableEarth)
                ? String.format(java.util.Locale.US, " (TESS min detection limit: Rp,min = %.1f R_Earth%s)",
                        minDetectableEarth, !Double.isNaN(tessMag) ? String.format(java.util.Locale.US, " for Tmag = %.1f", tessMag) : "")
                : "";

        // With one candidate, any status other than PASSED, FAILED included, is prefixed
        // "WARNING:".
        if (evidences.size() == 1) {
            LattePlanetaryRadiusTestResult.CandidateRadiusInfo single = evidences.get(0);
            if (single.status() == LatteVettingStatus.PASSED) {
                return String.format(java.util.Locale.US, "PASSED: %s%s", single.notes(), detectStr);
            } else {
                return String.format(java.util.Locale.US, "WARNING: %s%s", single.notes(), detectStr);
            }
        } else {
            StringBuilder sb = new StringBuilder();
            if (allPassed) {
                sb.append(String.format(java.util.Locale.US,
                        "PASSED: All %d candidates within physical limits for R* = %.2f R_Sun (max 2.5 R_Jup%s).",
                        evidences.size(), rStar, detectStr));
                for (LattePlanetaryRadiusTestResult.CandidateRadiusInfo ev : evidences) {
                    sb.append(String.format(java.util.Locale.US, " %s: Rp = %.2f R_Jup (%.1f R_Earth);",
                            ev.candidateName(), ev.planetRadiusJupiter(), ev.planetRadiusEarth()));
                }
            } else {
                // When some candidate did not pass, each non-passing candidate contributes its
                // full notes and each passing one only its radii.
                sb.append(String.format(java.util.Locale.US,
                        "WARNING: Physical planet radius limit evaluation%s.", detectStr));
                for (LattePlanetaryRadiusTestResult.CandidateRadiusInfo ev : evidences) {
                    if (!ev.passed()) {
                        sb.append(String.format(java.util.Locale.US, " %s: %s;", ev.candidateName(), ev.notes()));
                    } else {
                        sb.append(String.format(java.util.Locale.US, " %s: PASSED (%.2f R_Jup / %.1f R_Earth);",
                                ev.candidateName(), ev.planetRadiusJupiter(), ev.planetRadiusEarth()));
                    }
                }
            }
            return sb.toString();
        }
    }

    /**
     * Evaluates Roche Limit and semi-major axis Test.
     *
     * @param markedTransits List of marked transits
     * @param data           Lightcurve data
     * @return Complete Roche limit Result
     */
    public static LatteRocheTestResult evaluateRocheLimit(
            List<LatteTransitEvent> markedTransits, LatteLightcurveData data) {

        if (markedTransits == null || markedTransits.isEmpty()) {
            // Without marked transits the result is not applicable and counts zero candidates.
            return LatteRocheTestResult.notApplicable(Double.NaN, Double.NaN, 0, "No marked transit events to evaluate Roche limit.");
        }

        // Stellar radius and its errors are taken in the same order as in the radius test:
        // lightcurve data first, then the first marked transit.
        double rStar = (data != null && data.hasStellarRadius()) ? data.getStellarRadius() : markedTransits.get(0).getStellarRadius();
        double rStarErrLow = (data != null && data.hasStellarRadiusError()) ? data.getStellarRadiusErrorLower() : markedTransits.get(0).getStellarRadiusErrorLower();
        double rStarErrHigh = (data != null && data.hasStellarRadiusError()) ? data.getStellarRadiusErrorUpper() : markedTransits.get(0).getStellarRadiusErrorUpper();

        // Surface gravity is kept only when it is a positive number; otherwise it stays NaN and
        // cannot be used to derive a mass.
        double logg = (data != null && !Double.isNaN(data.getStellarLogg()) && data.getStellarLogg() > 0) ? data.getStellarLogg() : Double.NaN;

        double mStar = (data != null && data.hasStellarMass()) ? data.getStellarMass() : markedTransits.get(0).getStellarMass();
        double mStarErrLow = (data != null && data.hasStellarMassError()) ? data.getStellarMassErrorLower() : markedTransits.get(0).getStellarMassErrorLower();
        double mStarErrHigh = (data != null && data.hasStellarMassError()) ? data.getStellarMassErrorUpper() : markedTransits.get(0).getStellarMassErrorUpper();

        // Derive stellar mass from surface gravity and radius when no mass is known
        if ((Double.isNaN(mStar) || mStar <= 0) && !Double.isNaN(rStar) && rStar > 0 && !Double.isNaN(logg) && logg > 0) {
            // From g proportional to M/R², with 4.4379 as the solar log g: M = 10^(logg - 4.4379)
            // · R². Example: logg 4.0 and R = 1.5 R_Sun give about 0.82 M_Sun. The mass errors are
            // left as read.
            mStar = Math.pow(10.0, logg - 4.4379) * rStar * rStar;
        }

        // Both a positive radius and a positive mass, given or derived, are needed past this
        // point.
        if (Double.isNaN(rStar) || rStar <= 0 || Double.isNaN(mStar) || mStar <= 0) {
            return LatteRocheTestResult.notApplicable(mStar, rStar, mStarErrLow, mStarErrHigh, rStarErrLow, rStarErrHigh, markedTransits.size(), "SKIPPED (N/A): Stellar mass or radius unknown. Cannot calculate Roche limit or semi-major axis.");
        }

        List<LattePotentialPlanet> groups = LatteTransitAnalysisService.groupTransitsIntoPlanets(markedTransits, data);
        
        if (groups.isEmpty()) {
            return LatteRocheTestResult.notApplicable(mStar, rStar, mStarErrLow, mStarErrHigh, rStarErrLow, rStarErrHigh, 0, "SKIPPED (N/A): No planet candidates identified.");
        }

        List<LatteRocheTestResult.CandidateInfo> evidences = new ArrayList<>();
        boolean allPassed = true;
        LatteRocheTestResult.CandidateInfo bestCandidate = null;
        double minRatio = Double.MAX_VALUE;
        
        for (LattePotentialPlanet group : groups) {
            // The observed period is preferred over the mean estimate; a group with no positive
            // period is skipped entirely and appears in no list.
            double pPeriod = group.hasObservedPeriod() ? group.getObservedPeriodDays() : group.getMeanEstimatedPeriodDays();
            if (Double.isNaN(pPeriod) || pPeriod <= 0) {
                continue;
            }
            
            // Compute semi-major axis in AU and R_star units
            double aAu = Math.cbrt(mStar * Math.pow(pPeriod / 365.25, 2.0));
            double aRs = aAu * 215.032 / rStar;
            
            // Compute planet radius and estimated density
            double planetRadEarth = group.getMeanPlanetRadiusEarth();
            // A missing group radius is rebuilt from the group's mean depth the same way as in the
            // radius test.
            if ((Double.isNaN(planetRadEarth) || planetRadEarth <= 0) && group.getMeanDepthPpm() > 0 && rStar > 0) {
                double rpRs = Math.sqrt(group.getMeanDepthPpm() / 1e6);
                planetRadEarth = rpRs * rStar * 109.2;
            }
            // A radius that is still NaN gets the default density 1.33 g/cm^3.
            double density = estimatePlanetDensity(planetRadEarth);
            
            // Compute Roche Limit in AU and R_star units
            double rRocheRs = 2.44 * Math.cbrt(1.4084 * (mStar / Math.pow(rStar, 3.0)) / density);
            double rRocheAu = rRocheRs * rStar * 0.00465047;
            
            // Compute Roche Limit using stellar error bounds to check 1-sigma compatible ranges
            double mStarLow = (Double.isNaN(mStarErrLow) || mStarErrLow <= 0.0) ? mStar : Math.max(0.01, mStar - mStarErrLow);
            double mStarHigh = (Double.isNaN(mStarErrHigh) || mStarErrHigh <= 0.0) ? mStar : mStar + mStarErrHigh;
            double rStarLow = (Double.isNaN(rStarErrLow) || rStarErrLow <= 0.0) ? rStar : Math.max(0.01, rStar - rStarErrLow);
            double rStarHigh = (Double.isNaN(rStarErrHigh) || rStarErrHigh <= 0.0) ? rStar : rStar + rStarErrHigh;
            
            double aAuLowMass = Math.cbrt(mStarLow * Math.pow(pPeriod / 365.25, 2.0));
            double aAuHighMass = Math.cbrt(mStarHigh * Math.pow(pPeriod / 365.25, 2.0));
            // Pairs the wider high-mass orbit with the smallest radius, giving the largest a/R*
            // the 1-sigma bounds allow.
            double aRsLowRadius = aAuHighMass * 215.032 / rStarLow;
            
            // The constant is 2.44 × 0.00465047, since the stellar radius cancels when the Roche
            // limit is expressed in AU; using the lower mass gives the smallest Roche distance
            // within the bounds.
            double rRocheAuLowMass = 0.011347146800000001 * Math.cbrt(1.4084 * mStarLow / density); // lower Roche limit
            
            // a/a_Roche with the denominator floored at 1e-6 AU; it is used only to pick the
            // closest candidate among equal statuses.
            double ratio = aAu / Math.max(1e-06, rRocheAu);

            // Evaluate pass/warning/fail criteria
            LatteVettingStatus status;
            boolean isStrictlyOutside = false;

            // PASSED needs the nominal orbit outside both the nominal Roche limit and the star.
            // WARNING needs only the most favourable 1-sigma combination to clear them; otherwise
            // the result is FAILED. Any non-pass clears allPassed.
            if (aAu > rRocheAu && aRs > 1.0) {
                status = LatteVettingStatus.PASSED;
                isStrictlyOutside = true;
            } else if (aAuHighMass > rRocheAuLowMass && aRsLowRadius > 1.0) {
                status = LatteVettingStatus.WARNING;
                isStrictlyOutside = false;
                allPassed = false;
            } else {
                status = LatteVettingStatus.FAILED;
                isStrictlyOutside = false;
                allPassed = false;
            }
            
            String className = getPlanetClassName(planetRadEarth);
            
            LatteRocheTestResult.CandidateInfo evidence = new LatteRocheTestResult.CandidateInfo(
                    "Candidate " + group.getPlanetDesignator(),
                    pPeriod,
                    aAu,
                    aRs,
                    rRocheAu,
                    rRocheRs,
                    density,
                    className,
                    status,
                    isStrictlyOutside
            );
            evidences.add(evidence);
            
            // Track worst-case for summary text
            boolean shouldUpdateBest = false;
            // Same worst-first choice as the radius test, but ties go to the smallest a/a_Roche;
            // minRatio changes only together with bestCandidate, so it always holds the chosen
            // candidate's ratio.
            if (bestCandidate == null) {
                shouldUpdateBest = true;
            } else {
                if (status == LatteVettingStatus.FAILED && bestCandidate.status() != LatteVettingStatus.FAILED) {
                    shouldUpdateBest = true;
                } else if (status == LatteVettingStatus.WARNING && bestCandidate.status() == LatteVettingStatus.PASSED) {
                    shouldUpdateBest = true;
                } else if (status == bestCandidate.status()) {
                    if (ratio < minRatio) {
                        shouldUpdateBest = true;
                    }
                }
            }
            
            if (shouldUpdateBest) {
                bestCandidate = evidence;
                minRatio = ratio;
            }
        }

        // Reached when every group lacked a usable period.
        if (evidences.isEmpty()) {
            return LatteRocheTestResult.notApplicable(mStar, rStar, groups.size(), "N/A: Orbital period could not be determined. Cannot evaluate Roche limit.");
        }

        // Build summary message
        String summary;
        if (allPassed) {
            // With several passing candidates the chosen one is the closest to its limit; it is
            // named first, and the loop adds each other candidate by reference comparison.
            if (evidences.size() == 1) {
                String classStr = bestCandidate.planetClassName() != null ? " [" + bestCandidate.planetClassName() + "]" : "";
                summary = String.format(java.util.Locale.US,
                        "PASSED: Semi-major axis a = %.4f AU (%.1f R*) is outside the Roche limit (a_Roche = %.4f AU / %.1f R*, rho_p = %.2f g/cm^3%s).",
                        bestCandidate.semiMajorAxisAu(), bestCandidate.semiMajorAxisRStar(), bestCandidate.rocheRadiusAu(), bestCandidate.rocheRadiusRStar(), bestCandidate.planetDensityGcm3(), classStr);
            } else {
                StringBuilder sb = new StringBuilder();
                String classStr = bestCandidate.planetClassName() != null ? " [" + bestCandidate.planetClassName() + "]" : "";
                sb.append(String.format(java.util.Locale.US,
                        "PASSED: All %d candidates are outside the Roche limit (closest: %s with a = %.4f AU vs. a_Roche = %.4f AU, rho_p = %.2f g/cm^3%s).",
                        evidences.size(), bestCandidate.candidateName(), bestCandidate.semiMajorAxisAu(), bestCandidate.rocheRadiusAu(), bestCandidate.planetDensityGcm3(), classStr));
                for (LatteRocheTestResult.CandidateInfo ev : evidences) {
                    if (ev != bestCandidate) {
                        String evClassStr = ev.planetClassName() != null ? " [" + ev.planetClassName() + "]" : "";
                        sb.append(String.format(java.util.Locale.US,
                                " %s: a = %.4f AU vs. a_Roche = %.4f AU (rho_p = %.2f g/cm^3%s);",
                                ev.candidateName(), ev.semiMajorAxisAu(), ev.rocheRadiusAu(), ev.planetDensityGcm3(), evClassStr));
                    }
                }
                summary = sb.toString();
            }
        } else {
            // Any non-pass, WARNING included, reports the worst candidate with the "INSIDE the
            // Roche limit" wording.
            String classStr = bestCandidate.planetClassName() != null ? " [" + bestCandidate.planetClassName() + "]" : "";
            summary = String.format(java.util.Locale.US,
                    "WARNING: Semi-major axis a = %.4f AU (%.1f R*) is INSIDE the Roche limit (a_Roche = %.4f AU / %.1f R*, rho_p = %.2f g/cm^3%s). Tidal disruption expected.",
                    bestCandidate.semiMajorAxisAu(), bestCandidate.semiMajorAxisRStar(), bestCandidate.rocheRadiusAu(), bestCandidate.rocheRadiusRStar(), bestCandidate.planetDensityGcm3(), classStr);
        }

        // Stellar errors are attached after construction through withStellarErrors rather than
        // passed to the constructor.
        return new LatteRocheTestResult(
                true,
                mStar,
                rStar,
                bestCandidate.semiMajorAxisAu(),
                bestCandidate.semiMajorAxisRStar(),
                bestCandidate.rocheRadiusAu(),
                bestCandidate.rocheRadiusRStar(),
                bestCandidate.planetDensityGcm3(),
                evidences.size(),
                allPassed,
                evidences,
                summary
        ).withStellarErrors(mStarErrLow, mStarErrHigh, rStarErrLow, rStarErrHigh);
    }
}
