/*
 * Groups a target's transit events into candidate planets and reduces each candidate's vetting
 * checks to one disposition. The vetting service runs the checks, and a candidate-specific
 * odd-even result may replace its odd-even outcome. Each of the 24 tests then becomes a PASSED,
 * WARNING, FAILED or SKIPPED status. Any FAILED makes the candidate a false positive, otherwise
 * any WARNING gives caution, otherwise it is a planet candidate. The status array and the
 * test-name array are parallel: a reason is looked up by the same index as its status, so both
 * must keep the same order and length. Every entry point is static.
 */
package de.elrovan.platte.vetting;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.pulsation.LatteCandidatePulsationResult;
import de.elrovan.platte.pulsation.LattePulsationResult;
import de.elrovan.platte.services.LatteTransitAnalysisService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Service responsible for performing automated vetting and grouping transit events
 * into Candidate Planet disposition summaries.
 */
public final class LatteCandidateDispositionService {

    /**
     * The class holds no state and is never instantiated, so callers use the static methods
     * directly.
     */
    private LatteCandidateDispositionService() {}

    /**
     * Groups transit events into planets and evaluates the vetting disposition for each planet.
     *
     * @param data       The light curve data.
     * @param events     List of detected transit events (transits) for the target.
     * @param targetName Target identifier (may be {@code null}).
     * @param vettingService Service instance for performing vetting tests.
     * @return List of candidate planet disposition results.
     */
    public static List<LatteCandidateDisposition> evaluateAllCandidateDispositions(
            LatteLightcurveData data,
            List<LatteTransitEvent> events,
            String targetName,
            LatteVettingService vettingService) {

        // Null or empty input returns an empty list without grouping or vetting. The vetting
        // service is not touched on this path.
        if (events == null || events.isEmpty()) {
            return Collections.emptyList();
        }

        // Grouping sees the full event list. Each candidate is then vetted on its own events, but
        // the full list is still passed on, so transit numbers in the summary count across the
        // whole target.
        List<LattePotentialPlanet> candidatePlanets = LatteTransitAnalysisService.groupTransitsIntoPlanets(events, data);
        List<LatteCandidateDisposition> results = new ArrayList<>();

        // If grouping yields nothing, every event is vetted as a single candidate ".01". This
        // means non-empty input always produces at least one disposition.
        if (candidatePlanets != null && !candidatePlanets.isEmpty()) {
            for (LattePotentialPlanet cp : candidatePlanets) {
                // The designator goes after "Candidate Planet ". Because the result starts with
                // "Candidate", the name normalisation further down keeps it unchanged.
                String cpName = "Candidate Planet " + cp.getPlanetDesignator();
                List<LatteTransitEvent> cpEvents = cp.getTransitEvents();
                results.add(evaluateCandidateDisposition(cpName, cpEvents, data, events, targetName, vettingService));
            }
        } else {
            // Fallback: all transits belong to candidate .01
            results.add(evaluateCandidateDisposition("Candidate Planet .01", events, data, events, targetName, vettingService));
        }

        return results;
    }

    /**
     * Evaluates the vetting disposition for a specific Candidate Planet.
     *
     * @param candidateName The name of the candidate (e.g. "Candidate Planet .01").
     * @param candidateEvents Transits assigned to this candidate planet.
     * @param data The light curve data.
     * @param targetName Target identifier (may be {@code null}).
     * @param vettingService Service instance for performing vetting tests.
     * @return The candidate disposition.
     */
    public static LatteCandidateDisposition evaluateCandidateDisposition(
            String candidateName,
            List<LatteTransitEvent> candidateEvents,
            LatteLightcurveData data,
            String targetName,
            LatteVettingService vettingService) {
        // Passing the candidate's own events as the full list numbers the transits T1..Tn within
        // the candidate itself, e.g. "3 transits (T1, T2, T3)".
        return evaluateCandidateDisposition(candidateName, candidateEvents, data, candidateEvents, targetName, vettingService);
    }

    /**
     * Evaluates the vetting disposition for a specific candidate, using candidate-specific test logic.
     *
     * @param candidateName The name of the candidate.
     * @param candidateEvents Transits assigned to this candidate planet.
     * @param data The light curve data.
     * @param allTransitEvents All transit events (for relative indexing in descriptions).
     * @param targetName Target identifier.
     * @param vettingService Service instance for performing vetting tests.
     * @return The candidate disposition.
     */
    public static LatteCandidateDisposition evaluateCandidateDisposition(
            String candidateName,
            List<LatteTransitEvent> candidateEvents,
            LatteLightcurveData data,
            List<LatteTransitEvent> allTransitEvents,
            String targetName,
            LatteVettingService vettingService) {

        // Run automated pre-vetting
        LatteVettingResult vetting = vettingService.performVetting(data, candidateEvents);

        // Append Odd-Even test
        LatteOddEvenTestResult oddEvenResult = LatteOddEvenService.evaluateCandidateOddEven(candidateEvents, allTransitEvents, data, candidateName);
        // The candidate-specific odd-even result is applied only when it is applicable. Otherwise
        // the vetting service's own odd-even flags stay in place and still feed oddEvenStatus
        // below.
        if (oddEvenResult != null && oddEvenResult.isApplicable()) {
            vetting = vetting.withOddEvenResult(oddEvenResult);
        }

        // Extract pulsation result
        LattePulsationResult pulsationResult = (data != null) ? data.getPulsationResult() : null;

        // Format description of which transits are included
        String transitsSummary = resolveTransitSummary(candidateEvents, allTransitEvents);

        // Standardized candidate name
        String resolvedCandidateName = "Candidate Planet .01";
        // Normalisation examples: null or "" gives "Candidate Planet .01", "Planet .02" gives
        // "Candidate Planet .02", ".03" gives "Candidate Planet .03". The per-candidate lookups
        // below use the raw candidateName, not this resolved form.
        if (candidateName != null && !candidateName.isEmpty()) {
            if (candidateName.startsWith("Candidate")) {
                resolvedCandidateName = candidateName;
            } else if (candidateName.startsWith("Planet")) {
                resolvedCandidateName = "Candidate " + candidateName;
            } else {
                resolvedCandidateName = "Candidate Planet " + candidateName;
            }
        }

        List<String> failedReasons = new ArrayList<>();
        List<String> warningReasons = new ArrayList<>();

        // After the loop these four counters sum to statuses.length.
        int passed = 0, warnings = 0, failed = 0, skipped = 0;

        // Momentum-dump overlap can only pass or warn. It never fails the candidate and is never
        // skipped.
        LatteVettingStatus momStatus = vetting.isMomentumDumpPassed()
                ? LatteVettingStatus.PASSED : LatteVettingStatus.WARNING;
        // The TPF status only checks that data and transits exist: SKIPPED if either is missing,
        // otherwise PASSED.
        LatteVettingStatus tpfStatus = resolveTpfStatus(data, candidateEvents);
        // An applicable noise test that does not pass is a WARNING, not FAILED, so it can lead to
        // caution but never to a false positive.
        LatteVettingStatus noiseStatus = !vetting.isPhotometricNoiseApplicable()
                ? LatteVettingStatus.SKIPPED
                : (vetting.isPhotometricNoisePassed()
                ? LatteVettingStatus.PASSED
                : LatteVettingStatus.WARNING);
        // Unlike most tests, missing data or transits give PASSED here rather than SKIPPED.
        LatteVettingStatus incompleteStatus = resolveIncompleteTransitStatus(data, candidateEvents);
        // For these result objects, a missing result means SKIPPED. A present one supplies its own
        // status, which may be any value, including FAILED.
        LatteVettingStatus sapPdcsapStatus = vetting.getSapVsPdcsapResult() != null
                ? vetting.getSapVsPdcsapResult().getStatus()
                : LatteVettingStatus.SKIPPED;
        LatteVettingStatus apertureStatus = vetting.getApertureSizeResult() != null
                ? vetting.getApertureSizeResult().getStatus()
                : LatteVettingStatus.SKIPPED;
        LatteVettingStatus backgroundStatus = vetting.getBackgroundSpikeResult() != null
                ? vetting.getBackgroundSpikeResult().getStatus()
                : LatteVettingStatus.SKIPPED;

        // Odd-even, secondary eclipse and ellipsoidal checks map a failure to FAILED. Any one of
        // them alone makes the candidate a false positive.
        LatteVettingStatus oddEvenStatus = !vetting.isOddEvenApplicable()
                ? LatteVettingStatus.SKIPPED
                : (vetting.isOddEvenPassed() ? LatteVettingStatus.PASSED : LatteVettingStatus.FAILED);
        LatteVettingStatus secondaryStatus = !vetting.isSecondaryApplicable()
                ? LatteVettingStatus.SKIPPED
                : (vetting.isSecondaryPassed() ? LatteVettingStatus.PASSED : LatteVettingStatus.FAILED);
        LatteVettingStatus ellipsoidalStatus = !vetting.isEllipsoidalApplicable()
                ? LatteVettingStatus.SKIPPED
                : (vetting.isEllipsoidalPassed() ? LatteVettingStatus.PASSED : LatteVettingStatus.FAILED);
        // The detailed nearby-blend status wins when both the result and its status are non-null.
        // Only otherwise do the boolean flags decide, and there a failure gives WARNING.
        LatteVettingStatus nebStatus = (vetting.getNearbyBlendResult() != null && vetting.getNearbyBlendResult().getStatus() != null)
                ? vetting.getNearbyBlendResult().getStatus()
                : (!vetting.isNearbyBlendApplicable()
                ? LatteVettingStatus.SKIPPED
                : (vetting.isNearbyBlendPassed() ? LatteVettingStatus.PASSED : LatteVettingStatus.WARNING));
        LatteVettingStatus offsetStatus = vetting.getCentroidOffsetResult() != null
                ? vetting.getCentroidOffsetResult().getStatus()
                : LatteVettingStatus.SKIPPED;
        LatteVettingStatus shiftStatus = vetting.getCentroidMotionResult() != null
                ? vetting.getCentroidMotionResult().getStatus()
                : LatteVettingStatus.SKIPPED;
        LatteVettingStatus neighboursStatus = vetting.getNearestNeighboursResult() != null
                ? vetting.getNearestNeighboursResult().getStatus()
                : LatteVettingStatus.SKIPPED;
        // The double-star and Gaia checks return both a status and a caveat text. That text is
        // used as the test name, so their failure and warning reasons are worded by the vetting
        // service.
        LatteVettingService.LatteDoubleStarVettingInfo dsInfo =
                LatteVettingService.resolveDoubleStarStatus(data);
        LatteVettingStatus dsStatus = dsInfo.status();
        LatteVettingService.LatteGaiaAstrometryVettingInfo gaiaInfo =
                LatteVettingService.resolveGaiaAstrometryStatus(data, candidateEvents);
        LatteVettingStatus gaStatus = gaiaInfo.status();

        // Per-candidate results are queried by the raw candidate name, so one shared result can
        // grade several candidates differently.
        LatteVettingStatus radiusStatus = vetting.getPlanetaryRadiusResult() != null
                ? vetting.getPlanetaryRadiusResult().getStatusForCandidate(candidateName)
                : LatteVettingStatus.SKIPPED;
        // Like the nearby-blend check, Roche prefers the detailed result. The boolean fallback
        // here maps a failure to FAILED rather than WARNING.
        LatteVettingStatus rocheStatus = vetting.getRocheTestResult() != null
                ? vetting.getRocheTestResult().getStatusForCandidate(candidateName)
                : (!vetting.isRocheApplicable()
                ? LatteVettingStatus.SKIPPED
                : (vetting.isRochePassed() ? LatteVettingStatus.PASSED : LatteVettingStatus.FAILED));
        LatteVettingStatus demographicStatus = vetting.getDemographicResult() != null
                ? vetting.getDemographicResult().getStatusForCandidate(candidateName)
                : LatteVettingStatus.SKIPPED;
        LatteVettingStatus stellarAgeStatus = vetting.getStellarAgeResult() != null
                ? vetting.getStellarAgeResult().getStatus()
                : LatteVettingStatus.SKIPPED;
        LatteVettingStatus spotStatus = vetting.getStarspotResult() != null
                ? vetting.getStarspotResult().getStatusForCandidate(candidateName)
                : LatteVettingStatus.SKIPPED;

        // Both pulsation statuses come from the light-curve data, not from the vetting result, so
        // they are SKIPPED when data is null.
        LatteVettingStatus pulsationT1Status = (pulsationResult != null) ? pulsationResult.getTest1Status() : LatteVettingStatus.SKIPPED;
        LatteVettingStatus pulsationT2Status = resolvePulsationTest2Status(pulsationResult, candidateName);

        LatteVettingStatus transitAsyStatus = vetting.getTransitAsymmetryResult() != null
                ? vetting.getTransitAsymmetryResult().getStatusForCandidate(candidateName)
                : LatteVettingStatus.SKIPPED;

        // This order must match testNames index for index. A new test needs an entry at the same
        // position in both arrays, or reasons get the wrong names or the name lookup overruns.
        LatteVettingStatus[] statuses = new LatteVettingStatus[] {
                momStatus,
                tpfStatus,
                noiseStatus,
                incompleteStatus,
                sapPdcsapStatus,
                apertureStatus,
                backgroundStatus,
                oddEvenStatus,
                secondaryStatus,
                ellipsoidalStatus,
                nebStatus,
                offsetStatus,
                shiftStatus,
                neighboursStatus,
                dsStatus,
                gaStatus,
                radiusStatus,
                rocheStatus,
                demographicStatus,
                stellarAgeStatus,
                spotStatus,
                pulsationT1Status,
                pulsationT2Status,
                transitAsyStatus
        };

        String[] testNames = new String[] {
                "Momentum Dump Overlap",
                "Target Pixel File (TPF) Vetting",
                "Photometric Noise Limit",
                "Transit Flank Completeness",
                "SAP vs. PDCSAP Flux Consistency",
                "Aperture Size Retention",
                "Background Flux Spike",
                "Odd-Even Depth Consistency",
                "Secondary Eclipse (Phase 0.5)",
                "Ellipsoidal Phase Modulation (Twin EB Test)",
                "Nearby Blend / NEB Exclusion",
                "Centroid Offset (2D Gauss)",
                "Centroid Time-Series Shift",
                "Nearest Neighbours Correlation",
                dsInfo.caveatReason(),
                gaiaInfo.caveatReason(),
                "Physical Planet Radius Limit",
                "Roche Limit & Orbital Distance",
                "Demographic Plausibility (Host & Population)",
                "Stellar Age & YSO / Pre-Main Sequence",
                "Starspot & Rotational Modulation",
                "Pulsation Pre-Whitening (Test 1)",
                "Pulsation Phase Drift (Test 2)",
                "Transit Ingress/Egress Asymmetry"
        };

        // Any status other than FAILED, WARNING or PASSED, including null, falls into the skipped
        // branch and counts as skipped.
        for (int i = 0; i < statuses.length; i++) {
            LatteVettingStatus st = statuses[i];
            if (st == LatteVettingStatus.FAILED) {
                failed++;
                failedReasons.add(testNames[i]);
            } else if (st == LatteVettingStatus.WARNING) {
                warnings++;
                warningReasons.add(testNames[i]);
            } else if (st == LatteVettingStatus.PASSED) {
                passed++;
            } else { // SKIPPED
                skipped++;
            }
        }

        int total = statuses.length;
        // Skipped tests are excluded from the evaluated count. For example, 24 tests with 6
        // skipped gives 18 evaluated.
        int evaluated = total - skipped;

        LatteVettingDisposition disposition;
        // One failure outweighs any number of warnings and passes. If every test is skipped, there
        // are no failures or warnings, so the result is still PLANET_CANDIDATE.
        if (failed > 0) {
            disposition = LatteVettingDisposition.FALSE_POSITIVE;
        } else if (warnings > 0) {
            disposition = LatteVettingDisposition.CAUTION;
        } else {
            disposition = LatteVettingDisposition.PLANET_CANDIDATE;
        }

        // Locale.US fixes the number formatting. Example: 15 passed, 1 warning, 2 failed, 6
        // skipped gives "18/24 tests evaluated: 15 passed, 1 warning, 2 failed, 6 skipped". Only
        // "warning" is pluralised.
        String summary = String.format(Locale.US,
                "%d/%d tests evaluated: %d passed, %d warning%s, %d failed, %d skipped",
                evaluated, total,
                passed,
                warnings, warnings == 1 ? "" : "s",
                failed,
                skipped);

        // The verdict text names only the deciding category. A false positive lists its failures
        // but not its warnings, though warningReasons is still stored on the result.
        String verdictDetails;
        if (disposition == LatteVettingDisposition.PLANET_CANDIDATE) {
            verdictDetails = "High-confidence planet candidate. All evaluated astrophysical and instrumental tests passed.";
        } else if (disposition == LatteVettingDisposition.CAUTION) {
            verdictDetails = "Candidate requires caution. Caveats flagged: " + String.join(", ", warningReasons) + ".";
        } else {
            verdictDetails = "Likely false positive (EB/Blend/Artifact). Disqualifying flags: " + String.join(", ", failedReasons) + ".";
        }

        // Both reason lists are handed to the builder even when empty, alongside the counts.
        return new LatteCandidateDisposition.Builder()
                .candidateName(resolvedCandidateName)
                .transitsSummary(transitsSummary)
                .transitEvents(candidateEvents)
                .disposition(disposition)
                .vettingResult(vetting)
                .totalTests(total)
                .evaluatedCount(evaluated)
                .passedCount(passed)
                .warningCount(warnings)
                .failedCount(failed)
                .skippedCount(skipped)
                .failedReasons(failedReasons)
                .warningReasons(warningReasons)
                .summary(summary)
                .verdictDetails(verdictDetails)
                .build();
    }

    /**
     * Returns SKIPPED when there is no pulsation result or no pulsation was detected. Otherwise it
     * takes the first per-candidate entry whose name contains candidateName, so "Planet .01"
     * matches an entry named "Candidate Planet .01". If no entry matches, or the name or list is
     * null, it falls back to the aggregate test-2 status.
     */
    private static LatteVettingStatus resolvePulsationTest2Status(LattePulsationResult result, String candidateName) {
        if (result == null || !result.isPulsationDetected()) {
            return LatteVettingStatus.SKIPPED;
        }
        if (candidateName != null && result.getCandidateResults() != null) {
            for (LatteCandidatePulsationResult cand : result.getCandidateResults()) {
                if (cand.getCandidateName() != null && (cand.getCandidateName().endsWith(candidateName) || cand.getCandidateName().contains(candidateName))) {
                    return cand.getStatus(true);
                }
            }
        }
        return result.getTest2Status();
    }

    private static LatteVettingStatus resolveIncompleteTransitStatus(LatteLightcurveData data, List<LatteTransitEvent> transitEvents) {
        // Missing inputs are treated as complete, i.e. PASSED.
        if (transitEvents == null || transitEvents.isEmpty() || data == null) {
            return LatteVettingStatus.PASSED;
        }
        // anyMatch stops at the first incomplete transit. A single incomplete flank is enough to
        // raise a WARNING.
        boolean hasIncomplete = transitEvents.stream()
                .anyMatch(t -> LatteTransitAnalysisService.isIncompleteTransit(t, data));
        return hasIncomplete ? LatteVettingStatus.WARNING : LatteVettingStatus.PASSED;
    }

    private static LatteVettingStatus resolveTpfStatus(LatteLightcurveData data, List<LatteTransitEvent> transitEvents) {
        if (data == null || transitEvents == null || transitEvents.isEmpty()) {
            return LatteVettingStatus.SKIPPED;
        }
        return LatteVettingStatus.PASSED;
    }

    /**
     * Builds text such as "2 transits (T2, T4)" when the candidate's events are the 2nd and 4th of
     * the full list. Without a full list to number against, it gives the count alone.
     */
    private static String resolveTransitSummary(List<LatteTransitEvent> events, List<LatteTransitEvent> allEvents) {
        if (events == null || events.isEmpty()) {
            return "0 transits";
        }
        if (allEvents == null || allEvents.isEmpty()) {
            return events.size() + " transit" + (events.size() == 1 ? "" : "s");
        }

        List<Integer> transitNums = new ArrayList<>();
        for (LatteTransitEvent event : events) {
            // indexOf matches with equals and returns the first hit, so equal events get the same
            // number. Events not found are left out of the T list but still counted in the total.
            int idx = allEvents.indexOf(event);
            if (idx >= 0) {
                transitNums.add(idx + 1);
            }
        }

        // If none of the events are found in the full list, the bracketed numbering is dropped and
        // only the count is shown.
        if (transitNums.isEmpty()) {
            return events.size() + " transit" + (events.size() == 1 ? "" : "s");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(events.size()).append(" transit").append(events.size() == 1 ? "" : "s");
        sb.append(" (T");
        for (int i = 0; i < transitNums.size(); i++) {
            if (i > 0) sb.append(", T");
            sb.append(transitNums.get(i));
        }
        sb.append(")");
        return sb.toString();
    }
}
