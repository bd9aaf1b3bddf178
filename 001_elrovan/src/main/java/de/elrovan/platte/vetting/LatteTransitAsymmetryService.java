/*
 * Decides whether each transit candidate's dip is deeper in its first half than in its second
 * half, and turns that into a PASSED, WARNING, FAILED or SKIPPED verdict. evaluate checks the
 * input, groups the events into candidates through LatteTransitAnalysisService, and runs
 * evaluateCandidate on each group. It then folds the candidate statuses into one overall status
 * and picks a primary candidate whose numbers head the result. evaluateCandidate pools fractional
 * depths (1 - flux) from the left and right halves of every complete event, counts single events
 * that are asymmetric on their own, and looks for a V-shaped profile when the impact parameter is
 * high. The class holds no state, and every call works only from its arguments.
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
 * Service class for evaluating transit depth asymmetry analysis.
 *
 * This test quantitatively compares the transit depth on the left
 * (entry / pre-transit side, the half closer to the start of the transit window)
 * and the right
 * (exit / post-transit side) half of each transit event. Significant asymmetry
 * can indicate a non-planetary origin (stellar flare, disintegrating planet, ...).
 */
public final class LatteTransitAsymmetryService {

    // Minimum transit depth (ppm, larger of the left / right mean depths) for which
    // asymmetry can be meaningfully assessed. Very shallow signals are often dominated by noise.
    private static final double MIN_DEPTH_PPM_FOR_ASYMMETRY = 100.0;

    // Asymmetry sigma thresholds (combined ingress/egress difference significance)
    private static final double WARNING_SIGMA_THRESHOLD = 3.0;
    /**
     * A WARNING needs both this percentage and WARNING_SIGMA_THRESHOLD to be reached; a large but
     * noisy difference, or a significant but small one, is not enough on its own.
     */
    private static final double WARNING_ASYMMETRY_PERCENT = 18.0;

    /**
     * The FAILED pair is used twice: once for the pooled verdict of a candidate, and once to flag
     * a single event as asymmetric inside evaluateCandidate.
     */
    private static final double FAILED_SIGMA_THRESHOLD = 4.5;
    private static final double FAILED_ASYMMETRY_PERCENT = 35.0;

    /**
     * Only static methods are offered, so no instance is ever created.
     */
    private LatteTransitAsymmetryService() {
    }

    /**
     * Evaluate transit depth asymmetry for a list of transit events.
     *
     * @param lightcurveData   available lightcurve data; used to compute in-transit noise
     * @param transitEvents    known/computed transit events, may be empty or null
     * @return asymmetry test result; never null
     */
    public static LatteTransitAsymmetryTestResult evaluate(LatteLightcurveData lightcurveData,
                                                        List<LatteTransitEvent> transitEvents) {
        // Missing or empty input yields a SKIPPED result with NaN numbers instead of an exception,
        // which keeps the documented "never null" return.
        if (lightcurveData == null || transitEvents == null || transitEvents.isEmpty()) {
            return LatteTransitAsymmetryTestResult.skipped(
                    "No transit events or lightcurve data available for asymmetry analysis.");
        }

        double[] time = lightcurveData.getTime();
        double[] flux = lightcurveData.getFlux();
        // At least 20 time points are needed; the lengths of time and flux are not compared here,
        // and evaluateCandidate reads only up to the shorter of the two.
        if (time == null || flux == null || time.length < 20) {
            return LatteTransitAsymmetryTestResult.skipped(
                    "Insufficient lightcurve data points for transit asymmetry analysis.");
        }

        // Group transits into planets (candidates)
        List<LattePotentialPlanet> potentialPlanets = 
                LatteTransitAnalysisService.groupTransitsIntoPlanets(transitEvents, lightcurveData);

        // Create candidate info list
        List<LatteTransitAsymmetryTestResult.CandidateAsymmetryInfo> candidateInfos = new ArrayList<>();
        
        // If grouping yields no planets, all events are evaluated together under the fixed name
        // "Candidate .01", so at least one candidate entry always exists.
        if (potentialPlanets.isEmpty()) {
            // No potential planets grouped, treat as a single candidate
            candidateInfos.add(evaluateCandidate("Candidate .01", lightcurveData, transitEvents));
        } else {
            // Evaluate each potential planet
            for (LattePotentialPlanet planet : potentialPlanets) {
                candidateInfos.add(evaluateCandidate(
                        "Candidate " + planet.getPlanetDesignator(), 
                        lightcurveData, 
                        planet.getTransitEvents()
                ));
            }
        }

        if (candidateInfos.isEmpty()) {
            return LatteTransitAsymmetryTestResult.skipped(
                    "No candidate transit events available for asymmetry analysis.");
        }

        // Aggregate overall status which is the worst status of all candidates
        LatteVettingStatus status = LatteVettingStatus.PASSED;
        // hasSkipped starts true and is cleared by any non-skipped candidate, so the overall
        // status is SKIPPED only when every candidate was skipped.
        boolean hasFailed = false;
        boolean hasWarning = false;
        boolean hasSkipped = true;

        // The primary candidate starts as the first entry and is replaced by priority: FAILED
        // beats WARNING, WARNING beats PASSED or SKIPPED, PASSED beats SKIPPED. Within FAILED or
        // WARNING the higher sigma wins.
        LatteTransitAsymmetryTestResult.CandidateAsymmetryInfo primaryCandidate = candidateInfos.get(0);

        for (LatteTransitAsymmetryTestResult.CandidateAsymmetryInfo info : candidateInfos) {
            if (info.status() != LatteVettingStatus.SKIPPED) {
                hasSkipped = false;
            }
            if (info.status() == LatteVettingStatus.FAILED) {
                hasFailed = true;
            } else if (info.status() == LatteVettingStatus.WARNING) {
                hasWarning = true;
            }

            // Primary candidate selection logic
            if (info.status() == LatteVettingStatus.FAILED) {
                // A FAILED entry takes over from any non-FAILED primary, or from a FAILED one with
                // lower sigma. Example: A WARNING sigma 3.5, B FAILED sigma 5.0, C FAILED sigma
                // 4.8 gives B.
                if (primaryCandidate.status() != LatteVettingStatus.FAILED || info.asymmetrySigma() > primaryCandidate.asymmetrySigma()) {
                    primaryCandidate = info;
                }
            } else if (info.status() == LatteVettingStatus.WARNING) {
                // A WARNING entry never displaces a FAILED primary; it takes over only from PASSED
                // or SKIPPED, or from a weaker WARNING.
                if (primaryCandidate.status() != LatteVettingStatus.FAILED) {
                    if (primaryCandidate.status() != LatteVettingStatus.WARNING || info.asymmetrySigma() > primaryCandidate.asymmetrySigma()) {
                        primaryCandidate = info;
                    }
                }
            } else {
                // A PASSED entry replaces only a SKIPPED primary, so among several PASSED
                // candidates the first one seen stays.
                if (primaryCandidate.status() == LatteVettingStatus.SKIPPED && info.status() == LatteVettingStatus.PASSED) {
                    primaryCandidate = info;
                }
            }
        }

        // Precedence is SKIPPED (all skipped), then FAILED, then WARNING, else PASSED; a mix of
        // SKIPPED and PASSED candidates therefore ends as PASSED.
        if (hasSkipped) {
            status = LatteVettingStatus.SKIPPED;
        } else if (hasFailed) {
            status = LatteVettingStatus.FAILED;
        } else if (hasWarning) {
            status = LatteVettingStatus.WARNING;
        }

        String summary = buildSummary(candidateInfos, status, primaryCandidate);

        // Flag incomplete transits
        List<de.elrovan.platte.dto.LatteIncompleteTransitWarning> incompleteTransits = LatteTransitAnalysisService.findIncompleteTransits(transitEvents, lightcurveData);
        // The count here covers all events passed in, across every candidate. It is appended only
        // when the summary holds no "Note:" yet, so a single PASSED candidate whose own notes
        // already carry such a note is not annotated twice.
        if (!incompleteTransits.isEmpty()) {
            String note = String.format(Locale.US, " [Note: %d transit(s) affected by data gaps / missing data excluded from asymmetry analysis]",
                    incompleteTransits.size());
            if (!summary.contains("Note:")) {
                summary = summary + note;
            }
        }

        // The headline numbers come from the primary candidate; when the primary is SKIPPED they
        // are NaN.
        return new LatteTransitAsymmetryTestResult(
                status,
                primaryCandidate.asymmetryIndexPercent(),
                primaryCandidate.asymmetrySigma(),
                primaryCandidate.leftDepthPpm(),
                primaryCandidate.rightDepthPpm(),
                summary,
                candidateInfos
        );
    }

    /**
     * Works in two passes: first it scans every complete event and pools its samples, counting
     * individually asymmetric events as it goes. It then judges the pooled left and right depths
     * against the thresholds, with the V-shape check able to raise or reword the verdict.
     */
    private static LatteTransitAsymmetryTestResult.CandidateAsymmetryInfo evaluateCandidate(
            String candidateName, 
            LatteLightcurveData lightcurveData, 
            List<LatteTransitEvent> events) {
        
        // A candidate with no events is SKIPPED with NaN numbers and zero counts.
        if (events == null || events.isEmpty()) {
            return new LatteTransitAsymmetryTestResult.CandidateAsymmetryInfo(
                    candidateName, LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN, Double.NaN, Double.NaN, 0, 0,
                    "No transits available for candidate.");
        }

        double[] time = lightcurveData.getTime();
        double[] flux = lightcurveData.getFlux();
        // Using the shorter array length keeps the index inside both arrays when time and flux
        // differ in size.
        int n = Math.min(time.length, flux.length);

        // Accumulate aggregate in-transit deviations (fractional depth = 1 - flux) on each side
        List<Double> leftFractionalDepths = new ArrayList<>();
        List<Double> rightFractionalDepths = new ArrayList<>();
        // The central list takes points within 15% of the duration from the center, and the wing
        // list takes points between 15% and 35%; points farther out feed only the left and right
        // lists.
        List<Double> centralFractionalDepths = new ArrayList<>();
        List<Double> wingFractionalDepths = new ArrayList<>();

        // totalEvaluated counts events with at least 2 samples on each side and a depth of at
        // least 100 ppm. asymmetricCount counts those events that also meet both FAILED
        // thresholds, and incompleteCount counts the events that were dropped.
        int totalEvaluated = 0;
        int asymmetricCount = 0;
        int incompleteCount = 0;

        // Only positive, non-NaN impact parameters enter the sum, maximum and count.
        double totalImpactParameter = 0.0;
        double maxImpactParameter = 0.0;
        int impactParameterCount = 0;

        for (LatteTransitEvent event : events) {
            // A null event is skipped without adding to any counter.
            if (event == null) {
                continue;
            }
            // Events judged incomplete contribute no samples and no impact parameter; they only
            // raise incompleteCount, which feeds the skip and pass messages.
            if (lightcurveData != null && LatteTransitAnalysisService.isIncompleteTransit(event, lightcurveData)) {
                incompleteCount++;
                continue;
            }

            if (!Double.isNaN(event.getImpactParameter()) && event.getImpactParameter() > 0.0) {
                totalImpactParameter += event.getImpactParameter();
                maxImpactParameter = Math.max(maxImpactParameter, event.getImpactParameter());
                impactParameterCount++;
            }

            double start = event.getStartTime();
            double end = event.getEndTime();
            double duration = end - start;
            // Example: start 10.0 and end 10.2 give duration 0.2 and center 10.1.
            double center = (start + end) * 0.5;

            List<Double> leftSamples = new ArrayList<>();
            List<Double> rightSamples = new ArrayList<>();

            // Partition in-transit samples into the left half and the right half around the center
            for (int i = 0; i < n; i++) {
                // Every lightcurve point is scanned once per event, so the cost grows with events
                // times points.
                double t = time[i];
                // The left half is [start, center) and the right half is (center, end]; a point
                // exactly at the center goes to neither side.
                if (t >= start && t < center) {
                    // Each point goes both into the pooled list for the candidate and into the
                    // per-event list used for the single-event check.
                    leftFractionalDepths.add(1.0 - flux[i]);
                    leftSamples.add(1.0 - flux[i]);
                } else if (t > center && t <= end) {
                    rightFractionalDepths.add(1.0 - flux[i]);
                    rightSamples.add(1.0 - flux[i]);
                }

                // Partition samples into central vs wing
                if (duration > 0 && t >= start && t <= end) {
                    double distFromCenter = Math.abs(t - center);
                    // With duration 0.2, points up to 0.03 from the center are central and points
                    // from 0.03 up to 0.07 are wing.
                    if (distFromCenter <= 0.15 * duration) {
                        centralFractionalDepths.add(1.0 - flux[i]);
                    } else if (distFromCenter <= 0.35 * duration) {
                        wingFractionalDepths.add(1.0 - flux[i]);
                    }
                }
            }

            // Per-event primary check
            if (leftSamples.size() >= 2 && rightSamples.size() >= 2) {
                // The single-event check needs at least 2 samples per side; events with fewer
                // still feed the pooled lists.
                double eventLeftDepth = computeMean(leftSamples);
                double eventRightDepth = computeMean(rightSamples);
                double eventLeftPpm = eventLeftDepth * 1_000_000.0;
                double eventRightPpm = eventRightDepth * 1_000_000.0;
                // Absolute values are used, so a brightening counts by its size when it is tested
                // against the 100 ppm floor.
                double maxEventDepth = Math.max(Math.abs(eventLeftPpm), Math.abs(eventRightPpm));

                if (maxEventDepth >= MIN_DEPTH_PPM_FOR_ASYMMETRY) {
                    totalEvaluated++;

                    double eventDiffPpm = Math.abs(eventLeftPpm - eventRightPpm);
                    // The difference is measured against the deeper side: left 1000 ppm and right
                    // 600 ppm give a difference of 400 ppm and 40%.
                    double eventAsymPercent = (eventDiffPpm / maxEventDepth) * 100.0;

                    double varLeft = computeVariance(leftSamples, eventLeftDepth);
                    double varRight = computeVariance(rightSamples, eventRightDepth);
                    // Standard error of each side's mean, from the population variance divided by
                    // the sample count, converted to ppm.
                    double eventErrLeftPpm = Math.sqrt(varLeft / leftSamples.size()) * 1_000_000.0;
                    double eventErrRightPpm = Math.sqrt(varRight / rightSamples.size()) * 1_000_000.0;
                    double eventCombinedSigma = Math.sqrt(eventErrLeftPpm * eventErrLeftPpm + eventErrRightPpm * eventErrRightPpm);
                    // A combined error below 1 ppm, for example from identical samples, is
                    // replaced by 5 ppm so that sigma stays finite.
                    if (eventCombinedSigma < 1.0) {
                        eventCombinedSigma = 5.0;
                    }
                    double eventSigma = eventDiffPpm / eventCombinedSigma;

                    // Single event flagged as asymmetric
                    if (eventSigma >= FAILED_SIGMA_THRESHOLD && eventAsymPercent >= FAILED_ASYMMETRY_PERCENT) {
                        asymmetricCount++;
                    }
                }
            }
        }

        // The pooled test needs at least 6 samples on each side; if any transit was dropped as
        // incomplete, the skip reason names that count.
        if (leftFractionalDepths.size() < 6 || rightFractionalDepths.size() < 6) {
            String skipReason = incompleteCount > 0
                    ? String.format(Locale.US, "Transit asymmetry analysis skipped: %d transit(s) incomplete due to data gaps / missing data.", incompleteCount)
                    : "Insufficient in-transit data points on ingress/egress flanks.";
            // A skipped candidate still reports the event counts gathered so far.
            return new LatteTransitAsymmetryTestResult.CandidateAsymmetryInfo(
                    candidateName, LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN, Double.NaN, Double.NaN, totalEvaluated, asymmetricCount, skipReason);
        }

        double meanLeftDepth = computeMean(leftFractionalDepths);
        double meanRightDepth = computeMean(rightFractionalDepths);
        double leftDepthPpm = meanLeftDepth * 1_000_000.0;
        double rightDepthPpm = meanRightDepth * 1_000_000.0;

        double maxDepth = Math.max(Math.abs(leftDepthPpm), Math.abs(rightDepthPpm));

        // A pooled depth below 100 ppm is PASSED with zero asymmetry and zero sigma, and its
        // asymmetric count is reported as 0.
        if (maxDepth < MIN_DEPTH_PPM_FOR_ASYMMETRY) {
            String notes = String.format(Locale.US,
                    "PASSED: Transit depth (%.0f ppm) too shallow for significant asymmetry detection.", maxDepth);
            return new LatteTransitAsymmetryTestResult.CandidateAsymmetryInfo(
                    candidateName, LatteVettingStatus.PASSED, 0.0, 0.0, leftDepthPpm, rightDepthPpm, totalEvaluated, 0, notes);
        }

        double diffPpm = Math.abs(leftDepthPpm - rightDepthPpm);
        // Example: left 1000 ppm and right 600 ppm give diffPpm 400 and asymmetryPercent 40.
        double asymmetryPercent = (diffPpm / maxDepth) * 100.0;

        // The variance is taken over all pooled points, so depth differences between events widen
        // the error as well as point noise.
        double varianceLeft = computeVariance(leftFractionalDepths, meanLeftDepth);
        double varianceRight = computeVariance(rightFractionalDepths, meanRightDepth);

        double errLeftPpm = Math.sqrt(varianceLeft / leftFractionalDepths.size()) * 1_000_000.0;
        double errRightPpm = Math.sqrt(varianceRight / rightFractionalDepths.size()) * 1_000_000.0;

        // Fallback to per-point estimate if sample propagation yields zero / near zero
        if (errLeftPpm < 1.0 || errRightPpm < 1.0) {
            // Only a side whose error is below 1 ppm is replaced, with mean flux error /
            // sqrt(count). Example: a mean error of 0.001 with 25 left points gives 200 ppm.
            double meanFluxError = computeMeanFluxError(lightcurveData);
            if (meanFluxError > 0) {
                if (errLeftPpm < 1.0) {
                    errLeftPpm = (meanFluxError / Math.sqrt(leftFractionalDepths.size())) * 1_000_000.0;
                }
                if (errRightPpm < 1.0) {
                    errRightPpm = (meanFluxError / Math.sqrt(rightFractionalDepths.size())) * 1_000_000.0;
                }
            }
        }

        // The two side errors are added in quadrature. Example: 30 and 40 ppm give 50 ppm, and a
        // difference of 400 ppm then gives sigma 8.
        double combinedSigma = Math.sqrt(errLeftPpm * errLeftPpm + errRightPpm * errRightPpm);
        if (combinedSigma < 1.0) {
            combinedSigma = 5.0; // Minimum conservative floor
        }

        double asymmetrySigma = diffPpm / combinedSigma;

        // With no usable impact parameters both the sum and the maximum are 0, so avgImpact is 0
        // and no high-impact flag is raised.
        double avgImpact = impactParameterCount > 0 ? totalImpactParameter / impactParameterCount : maxImpactParameter;
        // One event with b above 0.95 is enough, through the maximum, even when the average stays
        // lower.
        boolean hasHighImpact = avgImpact > 0.95 || maxImpactParameter > 0.95;

        boolean isVShapedProfile = false;
        if (hasHighImpact && centralFractionalDepths.size() >= 4 && wingFractionalDepths.size() >= 4) {
            // Example: a central depth of 1400 ppm against a wing depth of 1000 ppm exceeds 1350
            // and is at least 100 ppm, so the profile counts as V-shaped.
            double centralDepth = computeMean(centralFractionalDepths) * 1_000_000.0;
            double wingDepth = computeMean(wingFractionalDepths) * 1_000_000.0;
            // If central depth is notably deeper than the wing depth (>35% deeper)
            if (centralDepth > wingDepth * 1.35 && centralDepth >= MIN_DEPTH_PPM_FOR_ASYMMETRY) {
                isVShapedProfile = true;
            }
        }

        // effectiveImpact appears only in the message text; it does not change the status.
        double effectiveImpact = avgImpact > 0 ? avgImpact : maxImpactParameter;
        LatteVettingStatus evalStatus;
        String notes;

        // Checked top-down: the FAILED pair first, then the WARNING pair, then the V-shape alone.
        if (asymmetrySigma >= FAILED_SIGMA_THRESHOLD && asymmetryPercent >= FAILED_ASYMMETRY_PERCENT) {
            evalStatus = LatteVettingStatus.FAILED;
            // Sanity heuristic: if multiple transits (>= 3) but only an isolated occurrence is asymmetric, 
            // downgrade it to WARNING (e.g. stellar flare / starspot crossing a single transit)
            if (totalEvaluated >= 3 && asymmetricCount <= 1) {
                evalStatus = LatteVettingStatus.WARNING;
                // The message shows at least 1 asymmetric transit even when no single event
                // crossed the thresholds. Example: 5 evaluated events with 1 flagged are
                // downgraded to WARNING.
                notes = String.format(Locale.US,
                        "WARNING: Transit asymmetry observed in %d/%d transits (isolated transit anomaly, e.g. stellar flare or starspot crossing during transit; overall asymmetry = %.1f%%, sigma = %.1f, left = %.0f ppm, right = %.0f ppm). Majority of transits are time-symmetric.",
                        asymmetricCount > 0 ? asymmetricCount : 1, totalEvaluated, asymmetryPercent, asymmetrySigma, leftDepthPpm, rightDepthPpm);
                
                // isLikelyGrazingBinary and the summary builder search notes for "Likely Grazing
                // EB or BEB", so this wording has to stay the same in every branch.
                if (hasHighImpact && isVShapedProfile) {
                    notes += String.format(Locale.US, " In addition, V-shaped transit profile with high impact parameter (b = %.2f > 0.95) indicates Likely Grazing EB or BEB.", effectiveImpact);
                }
            } else {
                notes = String.format(Locale.US,
                        "FAILED: Severe transit asymmetry in %d/%d transits (overall asymmetry = %.1f%%, sigma = %.1f, left = %.0f ppm, right = %.0f ppm). Highly inconsistent with standard symmetric planetary transit. Likely caused by a strong stellar flare, disintegrating planet / exocomet dust tail, or instrumental flux distortion.",
                        asymmetricCount > 0 ? asymmetricCount : 1, totalEvaluated > 0 ? totalEvaluated : 1, asymmetryPercent, asymmetrySigma, leftDepthPpm, rightDepthPpm);
                
                if (hasHighImpact && isVShapedProfile) {
                    notes += String.format(Locale.US, " In addition, V-shaped transit profile with high impact parameter (b = %.2f > 0.95) indicates Likely Grazing EB or BEB.", effectiveImpact);
                }
                // In a genuine FAILED verdict the stored count is raised to at least 1, matching
                // the number in the message.
                asymmetricCount = asymmetricCount > 0 ? asymmetricCount : 1;
            }
        } else if (asymmetrySigma >= WARNING_SIGMA_THRESHOLD && asymmetryPercent >= WARNING_ASYMMETRY_PERCENT) {
            // Reached when the asymmetry meets both WARNING thresholds but not both FAILED ones.
            evalStatus = LatteVettingStatus.WARNING;
            if (hasHighImpact && isVShapedProfile) {
                notes = String.format(Locale.US,
                        "WARNING: V-shaped transit profile with high impact parameter (b = %.2f > 0.95). Likely Grazing EB or BEB (Eclipsing Binary or Background EB). In addition, moderate transit asymmetry detected (asymmetry = %.1f%%, sigma = %.1f, left = %.0f ppm, right = %.0f ppm).",
                        effectiveImpact, asymmetryPercent, asymmetrySigma, leftDepthPpm, rightDepthPpm);
            } else if (totalEvaluated >= 2 && asymmetricCount > 0) {
                // Used when at least 2 events were evaluated and some of them were individually
                // asymmetric.
                notes = String.format(Locale.US,
                        "WARNING: Transit asymmetry observed in %d/%d transits (isolated transit anomaly, e.g. stellar flare or starspot crossing during transit; overall asymmetry = %.1f%%, sigma = %.1f, left = %.0f ppm, right = %.0f ppm). Majority of transits are time-symmetric.",
                        asymmetricCount, totalEvaluated, asymmetryPercent, asymmetrySigma, leftDepthPpm, rightDepthPpm);
            } else {
                notes = String.format(Locale.US,
                        "WARNING: Moderate transit asymmetry detected (asymmetry = %.1f%%, sigma = %.1f, left = %.0f ppm, right = %.0f ppm). Possible causes: Stellar flare contamination, starspot crossing during ingress/egress, or candidate exomoon signature.",
                        asymmetryPercent, asymmetrySigma, leftDepthPpm, rightDepthPpm);
            }
        } else {
            // Below the WARNING thresholds, a V-shaped high-impact profile still raises a WARNING.
            if (hasHighImpact && isVShapedProfile) {
                evalStatus = LatteVettingStatus.WARNING;
                notes = String.format(Locale.US,
                        "WARNING: V-shaped transit profile with high impact parameter (b = %.2f > 0.95). Likely Grazing EB or BEB (Eclipsing Binary or Background EB). Ingress and egress flux deficits are consistent (asymmetry = %.1f%%, sigma = %.1f, left = %.0f ppm, right = %.0f ppm).",
                        effectiveImpact, asymmetryPercent, asymmetrySigma, leftDepthPpm, rightDepthPpm);
                // The asymmetric count is cleared because this WARNING comes from the profile
                // shape, not from asymmetry.
                asymmetricCount = 0; 
            } else {
                evalStatus = LatteVettingStatus.PASSED;
                // The PASSED notes carry the incomplete-transit note for this candidate, and
                // evaluate then skips adding its own because the text already holds "Note:".
                String impactNote = incompleteCount > 0
                        ? String.format(Locale.US, " [Note: %d transit(s) affected by data gaps / missing data excluded from asymmetry analysis]", incompleteCount)
                        : "";
                notes = String.format(Locale.US,
                        "PASSED: Transit profile is time-symmetric around transit center (asymmetry = %.1f%%, sigma = %.1f, left = %.0f ppm, right = %.0f ppm). Ingress and egress flux deficits are consistent.%s",
                        asymmetryPercent, asymmetrySigma, leftDepthPpm, rightDepthPpm, impactNote.isEmpty() ? "" : " " + impactNote);
                asymmetricCount = 0;
            }
        }

        return new LatteTransitAsymmetryTestResult.CandidateAsymmetryInfo(
                candidateName, evalStatus, asymmetryPercent, asymmetrySigma, leftDepthPpm, rightDepthPpm, totalEvaluated, asymmetricCount, notes);
    }

    /**
     * A single candidate's notes are returned word for word. With several candidates the result is
     * a header plus one fragment per candidate, and an overall SKIPPED falls through to the
     * primary candidate's notes.
     */
    private static String buildSummary(List<LatteTransitAsymmetryTestResult.CandidateAsymmetryInfo> infos, 
                                       LatteVettingStatus status, 
                                       LatteTransitAsymmetryTestResult.CandidateAsymmetryInfo primary) {
        if (infos.size() == 1) {
            return infos.get(0).notes();
        }

        if (status == LatteVettingStatus.PASSED) {
            StringBuilder sb = new StringBuilder();
            // Every candidate is listed, including any SKIPPED ones, whose NaN values are
            // formatted as "NaN".
            sb.append(String.format(Locale.US, "PASSED: Transit profiles are time-symmetric for all %d candidates.", infos.size()));
            for (LatteTransitAsymmetryTestResult.CandidateAsymmetryInfo info : infos) {
                sb.append(String.format(Locale.US, " %s: asymmetry = %.1f%%, sigma = %.1f;", 
                        info.candidateName(), info.asymmetryIndexPercent(), info.asymmetrySigma()));
            }
            return sb.toString();
        }

        // Failing candidates contribute their full notes, while the others appear as a bracketed
        // status with their numbers.
        if (status == LatteVettingStatus.FAILED) {
            StringBuilder sb = new StringBuilder();
            sb.append("FAILED: Transit asymmetry detected.");
            for (LatteTransitAsymmetryTestResult.CandidateAsymmetryInfo info : infos) {
                if (info.status() == LatteVettingStatus.FAILED) {
                    sb.append(String.format(Locale.US, " %s: %s;", info.candidateName(), info.notes()));
                } else {
                    sb.append(String.format(Locale.US, " %s: [%s] (asymmetry = %.1f%%, sigma = %.1f);", 
                            info.candidateName(), info.status().name(), info.asymmetryIndexPercent(), info.asymmetrySigma()));
                }
            }
            return sb.toString();
        }

        // WARNING status
        if (status == LatteVettingStatus.WARNING) {
            StringBuilder sb = new StringBuilder();
            // The header switches to the grazing wording if any candidate's notes carry the
            // grazing phrase.
            boolean hasGrazing = false;
            for (LatteTransitAsymmetryTestResult.CandidateAsymmetryInfo info : infos) {
                if (info.notes() != null && info.notes().contains("Likely Grazing EB or BEB")) {
                    hasGrazing = true;
                    break;
                }
            }
            if (hasGrazing) {
                sb.append("WARNING: V-shaped transit profile / likely grazing binary detected.");
            } else {
                sb.append("WARNING: Transit asymmetry observed.");
            }
            for (LatteTransitAsymmetryTestResult.CandidateAsymmetryInfo info : infos) {
                if (info.status() == LatteVettingStatus.WARNING) {
                    sb.append(String.format(Locale.US, " %s: %s;", info.candidateName(), info.notes()));
                } else {
                    sb.append(String.format(Locale.US, " %s: [%s] (asymmetry = %.1f%%, sigma = %.1f);", 
                            info.candidateName(), info.status().name(), info.asymmetryIndexPercent(), info.asymmetrySigma()));
                }
            }
            return sb.toString();
        }
        
        // Reached only for SKIPPED; evaluate always passes a non-null primary.
        return primary != null ? primary.notes() : "Not evaluated.";
    }

    /**
     * An empty list would give 0/0, which is NaN; callers pass lists with at least 2 entries.
     */
    private static double computeMean(List<Double> values) {
        double sum = 0.0;
        for (double v : values) {
            sum += v;
        }
        return sum / values.size();
    }

    /**
     * Population variance: the sum of squares is divided by n, not n - 1.
     */
    private static double computeVariance(List<Double> values, double mean) {
        double sumSq = 0.0;
        for (double v : values) {
            sumSq += (v - mean) * (v - mean);
        }
        return sumSq / values.size();
    }

    /**
     * Averages only positive, non-NaN errors and falls back to 1e-4 when there is no data, no
     * error array, or no usable entry.
     */
    private static double computeMeanFluxError(LatteLightcurveData data) {
        if (data == null) {
            return 1e-4;
        }
        double[] errs = data.getFluxError();
        if (errs == null || errs.length == 0) {
            return 1e-4;
        }
        double sumErr = 0.0;
        int count = 0;
        for (double e : errs) {
            if (!Double.isNaN(e) && e > 0) {
                sumErr += e;
                count++;
            }
        }
        return count > 0 ? sumErr / count : 1e-4;
    }
}
