/*
 * Assigns each transit candidate of a star a demographic disposition, then builds one combined
 * verdict and a text summary. evaluate returns a skipped result when transit events, lightcurve
 * data, or both Teff and stellar radius are missing. Otherwise it groups the events into
 * candidates and derives the host-star flags once. It then passes each candidate, with those
 * flags, to evaluateSingleCandidate. The per-candidate dispositions are folded into one status in
 * which the worst wins, and buildDemographicSummary phrases the outcome. All methods are static
 * and share no state, but the summary reads the note text that evaluateSingleCandidate writes.
 */
package de.elrovan.platte.vetting;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.services.LatteTransitAnalysisService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Astrophysical demographic plausibility analysis.
 *
 * Evaluates each detected candidate planet independently using a combination of
 * stellar parameters (Teff, stellar radius, log g) and
 * orbital/planetary parameters (period, radius).
 * Maps them onto documented astrophysical classes:
 *   - Standard match: cleanly matches the core Kepler/TESS transit population.
 *   - Unusual / rare: rare but valid states (e.g. Neptunian Desert or ultra-short period).
 *   - Astrophysically improbable: alternative explanations (binary, grazing, blend) likely.
 */
public final class LatteDemographicPlausibilityService {

    /**
     * Private constructor, so the class is used only through its static evaluate method.
     */
    private LatteDemographicPlausibilityService() {
    }

    /**
     * Returns a skipped result, or a result that holds one CandidateDemographicInfo per grouped
     * candidate (at least one) plus an overall status, disposition and summary. The stellar values
     * and their errors are copied into the result unchanged.
     */
    public static LatteDemographicTestResult evaluate(List<LatteTransitEvent> transitEvents,
                                                      LatteLightcurveData lightcurveData) {
        if (transitEvents == null || transitEvents.isEmpty() || lightcurveData == null) {
            return LatteDemographicTestResult.skipped(
                    "No transit events or lightcurve data available for demographic comparison.");
        }

        // Any of these values may be NaN. Every later test checks for NaN first, so a missing
        // value simply disables the rule that needs it.
        double stellarTeff = lightcurveData.getStellarTeff();
        double stellarTeffErrorLower = lightcurveData.getStellarTeffErrorLower();
        double stellarTeffErrorUpper = lightcurveData.getStellarTeffErrorUpper();
        double stellarRadius = lightcurveData.getStellarRadius();
        double stellarRadiusErrorLower = lightcurveData.getStellarRadiusErrorLower();
        double stellarRadiusErrorUpper = lightcurveData.getStellarRadiusErrorUpper();
        double stellarLogg = lightcurveData.getStellarLogg();

        // Incomplete stellar metadata fallback
        if (Double.isNaN(stellarTeff) && Double.isNaN(stellarRadius)) {
            return LatteDemographicTestResult.skipped(
                    "Stellar parameters (Teff, R_star) unavailable. Demographic comparison skipped.");
        }

        // Group transits to determine individual candidates
        List<LattePotentialPlanet> planets = LatteTransitAnalysisService.groupTransitsIntoPlanets(transitEvents, lightcurveData);

        // Host-star flags apply to every candidate. Hot means Teff of at least 10000 K. Evolved
        // means R_star of at least 8, or log g below 3.2 together with R_star above 4. Fast
        // rotator covers 7500 to under 10000 K, so it never overlaps hot. Example: Teff 6000 K,
        // R_star 5, log g 3.0 sets only the evolved flag.
        boolean isHotStar = !Double.isNaN(stellarTeff) && stellarTeff >= 10000.0;
        boolean isEvolvedStar = (!Double.isNaN(stellarRadius) && stellarRadius >= 8.0) ||
                                (!Double.isNaN(stellarLogg) && stellarLogg < 3.2 && !Double.isNaN(stellarRadius) && stellarRadius > 4.0);
        boolean isFastRotatorStar = !Double.isNaN(stellarTeff) && stellarTeff >= 7500.0 && stellarTeff < 10000.0;

        List<LatteDemographicTestResult.CandidateDemographicInfo> candidateInfos = new ArrayList<>();
        LatteVettingStatus globalStatus = LatteVettingStatus.PASSED;
        LatteDemographicTestResult.Disposition globalDisposition = LatteDemographicTestResult.Disposition.STANDARD_MATCH;

        // Ensures the candidate list is never empty, which the get(0) call below depends on. The
        // single fallback candidate always has a NaN period, so the period-based rules in
        // evaluateSingleCandidate cannot fire for it.
        if (planets.isEmpty()) {
            // Fallback using global transit events mean depth if grouping is empty
            double planetRadiusEarth = Double.NaN;
            double orbitalPeriodDays = Double.NaN;
            
            // Try compute planet radius from global transit depths
            double meanDepth = LatteVettingUtils.computeMeanDepth(transitEvents);
            // Radius in Earth radii is R_star times the square root of the depth fraction, times
            // the scale factor 109.1. Example: R_star 1.0 and a mean depth of 10000 ppm give
            // sqrt(0.01) = 0.1, so 10.91 R_Earth. A non-positive or NaN depth leaves the radius
            // NaN.
            if (!Double.isNaN(stellarRadius) && stellarRadius > 0.0 && meanDepth > 0.0) {
                planetRadiusEarth = stellarRadius * Math.sqrt(meanDepth / 1000000.0) * 109.1;
            }
            
            // The radius bounds scale the planet radius by the stellar radius shifted by its lower
            // or upper error. Example: R_star 1.0, lower error 0.2, Rp 3.0 give a lower bound of
            // 2.4. The lower bound is clamped to at least 0.1. When an error, the radius or R_star
            // is missing, the bound equals Rp itself.
            LatteDemographicTestResult.CandidateDemographicInfo info = evaluateSingleCandidate(
                    "Candidate .01", orbitalPeriodDays, planetRadiusEarth, 
                    !Double.isNaN(stellarRadiusErrorLower) && stellarRadiusErrorLower > 0.0 && !Double.isNaN(planetRadiusEarth) && stellarRadius > 0.0 ? Math.max(0.1, planetRadiusEarth * (stellarRadius - stellarRadiusErrorLower) / stellarRadius) : planetRadiusEarth,
                    !Double.isNaN(stellarRadiusErrorUpper) && stellarRadiusErrorUpper > 0.0 && !Double.isNaN(planetRadiusEarth) && stellarRadius > 0.0 ? planetRadiusEarth * (stellarRadius + stellarRadiusErrorUpper) / stellarRadius : planetRadiusEarth,
                    stellarTeff, stellarTeffErrorLower, stellarRadius, stellarRadiusErrorLower, stellarLogg, isHotStar, isEvolvedStar);
            candidateInfos.add(info);
        } else {
            // Each grouped candidate is evaluated on its own. Only the host-star flags are shared
            // between candidates.
            for (LattePotentialPlanet planet : planets) {
                String candidateName = "Candidate " + planet.getPlanetDesignator();
                // An observed period is preferred over the mean estimated period. With neither,
                // the period stays NaN and the period-based rules are skipped.
                double orbitalPeriodDays = planet.hasObservedPeriod() ? planet.getObservedPeriodDays() : planet.hasEstimatedPeriod() ? planet.getMeanEstimatedPeriodDays() : Double.NaN;
                double planetRadiusEarth = planet.getMeanPlanetRadiusEarth();
                // When the grouping gives no mean radius, the radius is derived from the
                // candidate's own mean depth with the same formula as the fallback branch.
                if (Double.isNaN(planetRadiusEarth) && !Double.isNaN(stellarRadius) && stellarRadius > 0.0) {
                    double depth = planet.getMeanDepthPpm();
                    if (depth > 0.0) {
                        planetRadiusEarth = stellarRadius * Math.sqrt(depth / 1000000.0) * 109.1;
                    }
                }

                LatteDemographicTestResult.CandidateDemographicInfo info = evaluateSingleCandidate(
                        candidateName, orbitalPeriodDays, planetRadiusEarth,
                        !Double.isNaN(stellarRadiusErrorLower) && stellarRadiusErrorLower > 0.0 && !Double.isNaN(planetRadiusEarth) && stellarRadius > 0.0 ? Math.max(0.1, planetRadiusEarth * (stellarRadius - stellarRadiusErrorLower) / stellarRadius) : planetRadiusEarth,
                        !Double.isNaN(stellarRadiusErrorUpper) && stellarRadiusErrorUpper > 0.0 && !Double.isNaN(planetRadiusEarth) && stellarRadius > 0.0 ? planetRadiusEarth * (stellarRadius + stellarRadiusErrorUpper) / stellarRadius : planetRadiusEarth,
                        stellarTeff, stellarTeffErrorLower, stellarRadius, stellarRadiusErrorLower, stellarLogg, isHotStar, isEvolvedStar);
                candidateInfos.add(info);
            }
        }

        // Folds the candidates into one overall result. IMPROBABLE always wins, and UNUSUAL_RARE
        // only upgrades a result that is still STANDARD_MATCH. Either one sets the status to
        // WARNING. If every candidate is a standard match, the status stays PASSED.
        for (LatteDemographicTestResult.CandidateDemographicInfo info : candidateInfos) {
            if (info.disposition() == LatteDemographicTestResult.Disposition.ASTROPHYSICALLY_IMPROBABLE) {
                globalStatus = LatteVettingStatus.WARNING;
                globalDisposition = LatteDemographicTestResult.Disposition.ASTROPHYSICALLY_IMPROBABLE;
            } else if (info.disposition() == LatteDemographicTestResult.Disposition.UNUSUAL_RARE) {
                if (globalDisposition != LatteDemographicTestResult.Disposition.ASTROPHYSICALLY_IMPROBABLE) {
                    globalStatus = LatteVettingStatus.WARNING;
                    globalDisposition = LatteDemographicTestResult.Disposition.UNUSUAL_RARE;
                }
            }
        }

        // Safe because both branches above add at least one entry. The top-level planet radius and
        // period in the result come from this first candidate only.
        LatteDemographicTestResult.CandidateDemographicInfo first = candidateInfos.get(0);
        String summary = buildDemographicSummary(candidateInfos, stellarTeff, stellarTeffErrorLower, stellarRadius, stellarRadiusErrorLower, stellarLogg,
                isHotStar, isEvolvedStar, isFastRotatorStar, globalDisposition);

        return new LatteDemographicTestResult(globalStatus, globalDisposition, stellarTeff, stellarTeffErrorLower, stellarTeffErrorUpper,
                stellarRadius, stellarRadiusErrorLower, stellarRadiusErrorUpper, first.planetRadiusEarth(), first.orbitalPeriodDays(), candidateInfos, summary);
    }

    /**
     * Checks the rules in a fixed order and returns at the first match: hot star, evolved star,
     * fast rotator, Neptunian Desert, ultra-short-period giant, then standard match. Because of
     * this order, a star flag overrides any planet parameters. For example, a hot host gives
     * IMPROBABLE even for a small planet on a long orbit.
     */
    private static LatteDemographicTestResult.CandidateDemographicInfo evaluateSingleCandidate(String candidateName, double orbitalPeriodDays,
                                                                                               double rp, double rpLower, double rpUpper, double teff,
                                                                                               double teffErrLower, double rStar, double rStarErrLower,
                                                                                               double logg, boolean isHotStar, boolean isEvolvedStar) {
        // Recomputed from teff with the same bounds that evaluate uses, so it always equals the
        // caller's flag.
        boolean isFastRotatorStar = !Double.isNaN(teff) && teff >= 7500.0 && teff < 10000.0;

        if (isHotStar) {
            // The suffix is added only when Teff minus its lower error falls below 10000 K.
            // Example: 10500 K with an error of 800 K gives 9700 K, so the suffix appears.
            String significanceSuffix = (!Double.isNaN(teffErrLower) && teffErrLower > 0.0 && (teff - teffErrLower) < 10000.0)
                    ? String.format(Locale.US, " - 1-sigma lower bound %.0f K reaches late B/A-type boundary", teff - teffErrLower) : "";
            return new LatteDemographicTestResult.CandidateDemographicInfo(
                    candidateName,
                    LatteVettingStatus.WARNING,
                    LatteDemographicTestResult.Disposition.ASTROPHYSICALLY_IMPROBABLE,
                    rp,
                    orbitalPeriodDays,
                    String.format(Locale.US, "Hot massive host star (Teff = %.0f K, spectral class B/O%s)", teff, significanceSuffix)
            );
        }

        if (isEvolvedStar) {
            // The suffix is added only when R_star minus its lower error drops below 8. A star
            // that is flagged through the log g branch, with R_star between 4 and 8, therefore
            // always gets the suffix whenever a positive lower error is present.
            String significanceSuffix = (!Double.isNaN(rStarErrLower) && rStarErrLower > 0.0 && (rStar - rStarErrLower) < 8.0)
                    ? String.format(Locale.US, " - 1-sigma lower bound %.1f R_sun reaches subgiant regime", rStar - rStarErrLower) : "";
            return new LatteDemographicTestResult.CandidateDemographicInfo(
                    candidateName,
                    LatteVettingStatus.WARNING,
                    LatteDemographicTestResult.Disposition.ASTROPHYSICALLY_IMPROBABLE,
                    rp,
                    orbitalPeriodDays,
                    String.format(Locale.US, "Evolved giant host star (R_star = %.1f R_sun%s%s)", rStar,
                            !Double.isNaN(logg) ? String.format(Locale.US, ", log g = %.2f", logg) : "", significanceSuffix)
            );
        }

        if (isFastRotatorStar) {
            return new LatteDemographicTestResult.CandidateDemographicInfo(
                    candidateName,
                    LatteVettingStatus.WARNING,
                    LatteDemographicTestResult.Disposition.UNUSUAL_RARE,
                    rp,
                    orbitalPeriodDays,
                    String.format(Locale.US, "Fast-rotating A-type host star (Teff = %.0f K)", teff)
            );
        }

        // Desert window: period under 3.5 d, Rp from 2.5 to 8.0 inclusive, and Teff either unknown
        // or above 4000 K. Example: P 2.0 d and Rp 4.0 on a 5500 K star match. This rule runs
        // before the ultra-short rule, so a 0.5 d planet of 6 R_Earth counts as desert.
        if (!Double.isNaN(orbitalPeriodDays) && orbitalPeriodDays < 3.5
                && !Double.isNaN(rp) && rp >= 2.5 && rp <= 8.0
                && (Double.isNaN(teff) || teff > 4000.0)) {
            // The range suffix is added only when a bound crosses outside 2.5 to 8.0 and at least
            // one bound differs from Rp. Example: Rp 3.0 with bounds 2.4 to 3.6 shows the range.
            // Without the suffix the text ends in a plain R_Earth unit.
            String significanceSuffix = (!Double.isNaN(rpLower) && !Double.isNaN(rpUpper) && (rpLower < 2.5 || rpUpper > 8.0) && (rpLower != rp || rpUpper != rp))
                    ? String.format(Locale.US, " (%.1f - %.1f) R_Earth - 1-sigma radius uncertainty extends outside desert boundary", rpLower, rpUpper) : "";
            return new LatteDemographicTestResult.CandidateDemographicInfo(
                    candidateName,
                    LatteVettingStatus.WARNING,
                    LatteDemographicTestResult.Disposition.UNUSUAL_RARE,
                    rp,
                    orbitalPeriodDays,
                    String.format(Locale.US, "Neptunian Desert (P = %.2f d, Rp = %.1f%s)", orbitalPeriodDays, rp,
                            significanceSuffix.isEmpty() ? " R_Earth" : significanceSuffix)
            );
        }

        // Applies only to radii above 8.0 and periods under 0.8 d. Radii from 2.5 to 8.0 at such
        // periods were already caught by the desert rule.
        if (!Double.isNaN(orbitalPeriodDays) && orbitalPeriodDays < 0.8
                && !Double.isNaN(rp) && rp > 8.0) {
            return new LatteDemographicTestResult.CandidateDemographicInfo(
                    candidateName,
                    LatteVettingStatus.WARNING,
                    LatteDemographicTestResult.Disposition.UNUSUAL_RARE,
                    rp,
                    orbitalPeriodDays,
                    String.format(Locale.US, "Ultra-short period gas giant (P = %.2f d, Rp = %.1f R_Earth)", orbitalPeriodDays, rp)
            );
        }

        String notes;
        // A standard match whose upper radius bound reaches 2.5 on a short orbit gets a note
        // saying it borders the desert. The status and disposition stay PASSED and STANDARD_MATCH.
        if (!Double.isNaN(orbitalPeriodDays) && orbitalPeriodDays < 3.5 && !Double.isNaN(rp) && rp < 2.5 && !Double.isNaN(rpUpper) && rpUpper >= 2.5) {
            notes = String.format(Locale.US, "Standard demographic match (Rp = %.1f R_Earth, P = %.2f d - upper 1-sigma bound %.1f R_Earth borders Neptunian Desert)", rp, orbitalPeriodDays, rpUpper);
        } else {
            notes = String.format(Locale.US, "Standard demographic match (Rp = %.1f R_Earth, P = %.2f d)", rp, orbitalPeriodDays);
        }
        return new LatteDemographicTestResult.CandidateDemographicInfo(
                candidateName,
                LatteVettingStatus.PASSED,
                LatteDemographicTestResult.Disposition.STANDARD_MATCH,
                rp,
                orbitalPeriodDays,
                notes
        );
    }

    /**
     * Host-star flags are tested before candidate dispositions. When only one candidate exists,
     * its own disposition and notes shape the text. When several exist, IMPROBABLE can only come
     * from the hot or evolved flags, which return early. So in the final listing branch the global
     * disposition is UNUSUAL_RARE, which matches its header.
     */
    private static String buildDemographicSummary(List<LatteDemographicTestResult.CandidateDemographicInfo> infos,
                                                  double teff, double teffErrLo,
                                                  double rStar, double rStarErrLo,
                                                  double logg, boolean isHot,
                                                  boolean isEvolved, boolean isFast,
                                                  LatteDemographicTestResult.Disposition global) {
        // Single candidate: the summary gives the longer explanation for whichever rule applied.
        if (infos.size() == 1) {
            LatteDemographicTestResult.CandidateDemographicInfo single = infos.get(0);
            
            if (isHot) {
                String significanceSuffix = (!Double.isNaN(teffErrLo) && teffErrLo > 0.0 && (teff - teffErrLo) < 10000.0)
                        ? String.format(Locale.US, " Lower 1-sigma bound (%.0f K) reaches late B/A-type boundary.", teff - teffErrLo) : "";
                return String.format(Locale.US,
                        "WARNING: Astrophysically improbable / high blend suspicion. Hot massive host star (Teff = %.0f K, spectral class B/O). Transiting planets around stars > 10,000 K are virtually unknown; high risk of grazing binary, reflection effect or blend.%s",
                        teff, significanceSuffix);
            }

            if (isEvolved) {
                String significanceSuffix = (!Double.isNaN(rStarErrLo) && rStarErrLo > 0.0 && (rStar - rStarErrLo) < 8.0)
                        ? String.format(Locale.US, " Lower 1-sigma bound (%.1f R_sun) reaches subgiant regime.", rStar - rStarErrLo) : "";
                return String.format(Locale.US,
                        "WARNING: Astrophysically improbable / high blend suspicion. Evolved giant host star (R_star = %.1f R_sun%s). Detectable transit dips on giant stars typically indicate stellar companions or background blends rather than planetary transits.%s",
                        rStar,
                        !Double.isNaN(logg) ? String.format(Locale.US, ", log g = %.2f", logg) : "",
                        significanceSuffix);
            }

            if (isFast) {
                return String.format(Locale.US,
                        "WARNING: Unusual / rare parameter space. Fast-rotating A-type host star (Teff = %.0f K). Less than 0.5%% of confirmed transit planets orbit A-type stars; verify transit symmetry and check for rotational pulsations.",
                        teff);
            }

            if (single.disposition() == LatteDemographicTestResult.Disposition.UNUSUAL_RARE) {
                // Tells the desert case from the ultra-short case by searching the note for the
                // phrase written in evaluateSingleCandidate. Rewording that note would send desert
                // candidates to the ultra-short text.
                if (single.notes().contains("Neptunian Desert")) {
                    return String.format(Locale.US,
                            "WARNING: Unusual / rare parameter space. Candidate lies in the 'Neptunian Desert' (P = %.2f d, Rp = %.1f R_Earth). Core-powered photoevaporation strongly depletes this demographic region; careful blend vetting recommended.",
                            single.orbitalPeriodDays(), single.planetRadiusEarth());
                } else {
                    return String.format(Locale.US,
                            "WARNING: Unusual / rare parameter space. Ultra-short period gas giant (P = %.2f d, Rp = %.1f R_Earth). Extremely rare demographic class subject to rapid tidal orbital decay and Roche lobe overflow.",
                            single.orbitalPeriodDays(), single.planetRadiusEarth());
                }
            }

            // Reached only when the single candidate is a standard match.
            return buildSingleStandardMatchSummary(single, teff, rStar);
        }

        // Multiple candidates
        if (isHot) {
            // Because the star flags apply to every candidate, one sentence covers all of them
            // without per-candidate detail.
            return String.format(Locale.US,
                    "WARNING: Astrophysically improbable / high blend suspicion. Hot massive host star (Teff = %.0f K, spectral class B/O). Affects all %d candidates.",
                    teff, infos.size());
        }
        if (isEvolved) {
            return String.format(Locale.US,
                    "WARNING: Astrophysically improbable / high blend suspicion. Evolved giant host star (R_star = %.1f R_sun%s). Affects all %d candidates.",
                    rStar, !Double.isNaN(logg) ? String.format(Locale.US, ", log g = %.2f", logg) : "", infos.size());
        }
        if (isFast) {
            return String.format(Locale.US,
                    "WARNING: Unusual / rare parameter space. Fast-rotating A-type host star (Teff = %.0f K). Affects all %d candidates.",
                    teff, infos.size());
        }

        // Every candidate passed, so each one's radius and period are listed after the header.
        if (global == LatteDemographicTestResult.Disposition.STANDARD_MATCH) {
            StringBuilder sb = new StringBuilder(String.format(Locale.US,
                    "PASSED: Standard demographic match. All %d candidates align with core Kepler/TESS transit population (Teff = %.0f K, R_star = %.2f R_sun).",
                    infos.size(), teff, rStar));
            for (LatteDemographicTestResult.CandidateDemographicInfo info : infos) {
                sb.append(String.format(Locale.US, " %s: Rp = %.1f R_Earth, P = %.2f d;",
                        info.candidateName(), info.planetRadiusEarth(), info.orbitalPeriodDays()));
            }
            return sb.toString();
        }

        // At least one candidate flagged; list each candidate's outcome
        StringBuilder sb = new StringBuilder("WARNING: Unusual / rare parameter space.");
        // Flagged candidates show their notes from evaluateSingleCandidate, and passing ones show
        // a short PASSED entry. Every entry ends with a semicolon.
        for (LatteDemographicTestResult.CandidateDemographicInfo info : infos) {
            if (info.status() != LatteVettingStatus.PASSED) {
                sb.append(String.format(Locale.US, " %s: %s;", info.candidateName(), info.notes()));
            } else {
                sb.append(String.format(Locale.US, " %s: PASSED (Rp = %.1f R_Earth, P = %.2f d);",
                        info.candidateName(), info.planetRadiusEarth(), info.orbitalPeriodDays()));
            }
        }
        return sb.toString();
    }

    /**
     * Builds a comma-separated parameter list that omits any value that is NaN or not positive. If
     * all four values are missing, the parentheses stay empty.
     */
    private static String buildSingleStandardMatchSummary(LatteDemographicTestResult.CandidateDemographicInfo single,
                                                         double teff,
                                                         double rStar) {
        StringBuilder sb = new StringBuilder("PASSED: Standard demographic match. Candidate parameters (");
        // Tracks whether a value has already been written, so a separator goes only between values
        // and never before the first.
        boolean hasPrevious = false;
        if (!Double.isNaN(single.planetRadiusEarth()) && single.planetRadiusEarth() > 0.0) {
            sb.append(String.format(Locale.US, "Rp = %.2f R_Earth", single.planetRadiusEarth()));
            hasPrevious = true;
        }
        if (!Double.isNaN(single.orbitalPeriodDays()) && single.orbitalPeriodDays() > 0.0) {
            if (hasPrevious) sb.append(", ");
            sb.append(String.format(Locale.US, "P = %.2f d", single.orbitalPeriodDays()));
            hasPrevious = true;
        }
        if (!Double.isNaN(teff) && teff > 0.0) {
            if (hasPrevious) sb.append(", ");
            sb.append(String.format(Locale.US, "Teff = %.0f K", teff));
            hasPrevious = true;
        }
        if (!Double.isNaN(rStar) && rStar > 0.0) {
            if (hasPrevious) sb.append(", ");
            sb.append(String.format(Locale.US, "R_star = %.2f R_sun", rStar));
        }
        sb.append(") align with the core population of confirmed Kepler/TESS transit exoplanets.");
        return sb.toString();
    }
}
