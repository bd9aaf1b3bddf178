package de.elrovan.platte.vetting;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.services.LatteTransitAnalysisService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Service for performing Odd-Even Transit Depth Comparison tests.
 * 
 * <p>This test compares the transit depth of odd-numbered transits with even-numbered transits.
 * If the signal is a true planetary transit, the depth should be consistent across all transits.
 * A significant statistical difference indicates that the signal is likely an eclipsing binary
 * system eclipsing at P/2 or an independent companion at an integer multiple of P.</p>
 * 
 * <p>Additionally, for multi-candidate systems, this service detects eclipsing binary (EB)
 * pair-associations (matching period, phase offset ~0.5) and performs odd-even depth comparisons
 * between the pair's members instead of between transits within the same planet.</p>
 */
public final class LatteOddEvenService {
    
    private LatteOddEvenService() {
        // Utility class
    }
    
    /**
     * Performs the Odd-Even Transit Depth Comparison test on a single set of transit events.
     * 
     * <p><strong>Multi-sector data:</strong> When transits span multiple sectors, strict depth
     * consistency is not guaranteed due to crowding, aperture differences, and instrumental
     * systematics. This method applies robustness measures:</p>
     * <ol>
     *   <li>Transits with insufficient data (due to gaps) are excluded from depth averaging</li>
     *   <li>Transits are split by orbital phase parity (proxy for odd/even), not temporal index</li>
     * </ol>
     * 
     * @param events the transit events to analyze
     * @param lightcurveData the light curve data for calculating proper uncertainties
     * @return the test result
     */
    public static LatteOddEvenTestResult evaluateOddEven(
            List<LatteTransitEvent> events, LatteLightcurveData lightcurveData) {
        if (events == null || events.size() < 2) {
            // Not applicable, but passed is true, so too few transits never counts as a failed
            // test.
            return new LatteOddEvenTestResult(false, 0.0, 0.0, 0.0, 0.0, true,
                    "At least 2 transits required for Odd-Even depth comparison.");
        }
        
        // Sorting a copy leaves the caller's list untouched, and the parity and spacing steps
        // below rely on ascending time.
        List<LatteTransitEvent> sortedEvents = new ArrayList<>(events);
        sortedEvents.sort(Comparator.comparingDouble(LatteTransitEvent::getTransitTime));
        
        int n = sortedEvents.size();
        
        // Estimate the orbital period from the smallest event spacing (used for phase-based splitting)
        double referenceTime = sortedEvents.get(0).getTransitTime();
        double averagedPeriod = 0.0;
        double minimumInterval = Double.MAX_VALUE;
        for (int i = 0; i < n - 1; i++) {
            double interval = sortedEvents.get(i + 1).getTransitTime() -
                    sortedEvents.get(i).getTransitTime();
            // Gaps of 0.05 d or less are ignored, so duplicate or near-coincident events cannot
            // shrink the period estimate to almost zero. Example: times 0, 3.0, 9.0 give a period
            // of 3.0 d.
            if (interval > 0.05 && interval < minimumInterval) {
                minimumInterval = interval;
            }
        }
        // If every gap was 0.05 d or less, the period stays 0 and parity falls back to index order
        // below.
        if (minimumInterval < Double.MAX_VALUE) {
            averagedPeriod = minimumInterval;
        }
        
        List<LatteTransitEvent> evenTransits = new ArrayList<>();
        List<LatteTransitEvent> oddTransits = new ArrayList<>();
        
        int incompleteTransitsExcluded = 0;
        for (int i = 0; i < n; i++) {
            LatteTransitEvent event = sortedEvents.get(i);
            
            // Skip incomplete transits when data is available
            boolean isIncomplete = lightcurveData != null &&
                    LatteTransitAnalysisService.isIncompleteTransit(event, lightcurveData);
            
            // Excluded transits still count toward the time spacing above, because the period is
            // estimated before this loop.
            if (isIncomplete) {
                incompleteTransitsExcluded++;
                continue; // Skip this incomplete transit
            }
            
            // Determine parity by orbital phase rather than by temporal index.
            // This handles multi-sector data with varying sampling more robustly.
            int phaseParity;
            if (averagedPeriod > 0.05) {
                // Rounding to the nearest epoch keeps parity right across a missed transit.
                // Example: times 0, 2, 6 with period 2 give epochs 0, 1, 3, so even, odd, odd.
                // Index order would give even, odd, even.
                double phase = (event.getTransitTime() - referenceTime) / averagedPeriod;
                int nearestPhaseInt = (int) Math.round(phase);
                phaseParity = Math.abs(nearestPhaseInt) % 2;
            } else {
                // Fallback to temporal index if period cannot be estimated
                phaseParity = i % 2;
            }
            
            if (phaseParity == 0) {
                evenTransits.add(event);
            } else {
                oddTransits.add(event);
            }
        }
        
        // If we have incomplete transits and insufficient valid ones, skip the test
        if (evenTransits.isEmpty() || oddTransits.isEmpty()) {
            String message;
            if (incompleteTransitsExcluded > 0) {
                message = String.format(Locale.US,
                        "Odd-Even depth comparison skipped: Insufficient complete transits " +
                        "in both odd and even phases (%d incomplete transit(s) excluded due to data gaps).",
                        incompleteTransitsExcluded);
            } else {
                message = "At least 1 odd and 1 even transit required for Odd-Even depth comparison.";
            }
            // Same as the early return: not applicable, and not a veto.
            return new LatteOddEvenTestResult(false, 0.0, 0.0, 0.0, 0.0, true, message);
        }
        
        double oddDepthPpm = LatteVettingUtils.computeMeanDepth(evenTransits);
        double evenDepthPpm = LatteVettingUtils.computeMeanDepth(oddTransits);
        
        // Compute standard errors using proper noise estimation when available
        double oddError = computeStandardError(evenTransits, oddDepthPpm, lightcurveData);
        double evenError = computeStandardError(oddTransits, evenDepthPpm, lightcurveData);
        
        double difference = Math.abs(oddDepthPpm - evenDepthPpm);
        double combinedError = Math.sqrt(oddError * oddError + evenError * evenError);
        // Keeps the division finite. Both errors are already floored at 5 ppm by the helpers, so
        // this only acts as a backstop.
        if (combinedError <= 0.0) {
            combinedError = 5.0; // fallback minimum error in ppm
        }
        
        // Example: depths of 1000 and 1060 ppm with a combined error of 20 ppm give 3.0 sigma,
        // which fails. 2.9 sigma would pass.
        double significance = difference / combinedError;
        // Tolerance of 3 sigma to account for crowding/aperture differences in multi-sector data
        boolean passed = significance < 3.0;
        
        String summary = buildOddEvenSummary(oddDepthPpm, evenDepthPpm, significance, passed, sortedEvents, lightcurveData);
        
        return new LatteOddEvenTestResult(true, oddDepthPpm, evenDepthPpm,
                difference, significance, passed, summary);
    }
    
    /**
     * Performs an enhanced Odd-Even test for candidate events, routed through the candidate's
     * own detected transits.
     * 
     * <p>If the initial single-planet test already fails, this result is preserved (hard veto).
     * Otherwise, the transit events are grouped into independent planet candidates and
     * eclipsing binary pair-associations are detected. If an EB pair (matching period, phase ~0.5)
     * is found involving this candidate, the odd-even test compares the per-planet mean depths
     * between the pair's members instead of between transits.</p>
     * 
     * @param allActiveEvents the events active for the current candidate
     * @param allCandidateEvents all events from all candidates for multi-candidate detection
     * @param lightcurveData light curve data for noise estimation
     * @param currentCandidateName name of the current candidate iteration
     * @return the enhanced test result
     */
    public static LatteOddEvenTestResult evaluateCandidateOddEven(
            List<LatteTransitEvent> allActiveEvents,
            List<LatteTransitEvent> allCandidateEvents,
            LatteLightcurveData lightcurveData,
            String currentCandidateName) {
        
        // First run the standard test; if it fails, that hard veto is preserved
        LatteOddEvenTestResult baseResult = evaluateOddEven(allActiveEvents, lightcurveData);
        // Only a failed verdict that was actually applicable is final. A passing or not-applicable
        // base result may still be overridden by an EB pair failure.
        if (baseResult != null && baseResult.isApplicable() && !baseResult.isPassed()) {
            return baseResult;
        }
        
        // Only check EB pairs when the full event set is a multi-planet system
        if (allCandidateEvents == null || allActiveEvents == null ||
                allCandidateEvents.size() <= allActiveEvents.size()) {
            return baseResult;
        }
        
        List<LattePotentialPlanet> allPlanets =
                LatteTransitAnalysisService.groupTransitsIntoPlanets(allCandidateEvents, lightcurveData);
        if (allPlanets == null || allPlanets.size() < 2) {
            return baseResult;
        }
        
        // Identify the potential planet for the current active candidate
        LattePotentialPlanet currentPlanet = findMatchingPlanet(allPlanets, allActiveEvents, currentCandidateName);
        if (currentPlanet == null) {
            return baseResult;
        }
        
        // Check if this candidate forms an EB pair with any other detected candidate
        for (LattePotentialPlanet other : allPlanets) {
            // Identity comparison: the planet matched for this candidate is never paired with
            // itself.
            if (other == currentPlanet) continue;
            
            LatteEbPairInfo pairInfo = checkEbPartner(currentPlanet, other);
            // Stops at the first partner in list order. Further pairs are not examined.
            if (pairInfo != null) {
                return evaluateEbPairOddEven(currentPlanet, other, pairInfo,
                        lightcurveData, currentCandidateName, baseResult);
            }
        }
        
        return baseResult;
    }
    
    /**
     * Evaluates odd-even depth consistency for multi-candidate systems.
     * 
     * <p>When the system contains multiple independent planet candidates, an eclipsing binary
     * is expected to show different depths for odd and even transits of the same candidate.
     * The odd-even test is applied per-candidate (i.e., transits are split into odd/even
     * and compared using their per-candidate mean depths).</p>
     * 
     * @param allEvents all transit events
     * @param lightcurveData light curve data for noise estimation
     * @return the test result
     */
    public static LatteOddEvenTestResult evaluateSystemOddEven(
            List<LatteTransitEvent> allEvents,
            LatteLightcurveData lightcurveData) {
        
        if (allEvents == null || allEvents.size() < 2) {
            return evaluateOddEven(allEvents, lightcurveData);
        }
        
        // Group into potential planets
        List<LattePotentialPlanet> planets =
                LatteTransitAnalysisService.groupTransitsIntoPlanets(allEvents, lightcurveData);
        
        if (planets == null || planets.size() <= 1) {
            // Single candidate: use standard test
            return evaluateOddEven(allEvents, lightcurveData);
        }
        
        // Multi-candidate: check for EB pair-associations first
        for (int i = 0; i < planets.size(); i++) {
            for (int j = i + 1; j < planets.size(); j++) {
                LattePotentialPlanet p1 = planets.get(i);
                LattePotentialPlanet p2 = planets.get(j);
                LatteEbPairInfo pairInfo = checkEbPartner(p1, p2);
                if (pairInfo != null) {
                    LatteOddEvenTestResult ebResult = evaluateEbPairOddEven(
                            p1, p2, pairInfo, lightcurveData,
                            "Candidate " + p1.getPlanetDesignator(), null);
                    // A passing pair does not end the search. Other pairs and the per-candidate
                    // tests still run.
                    if (!ebResult.isPassed()) {
                        return ebResult;
                    }
                }
            }
        }
        
        // Check each candidate individually using the standard odd-even test
        boolean anyApplicable = false;
        // A candidate with too few transits or no odd/even split is not applicable and is skipped
        // rather than treated as a pass or a failure.
        for (LattePotentialPlanet planet : planets) {
            LatteOddEvenTestResult result = evaluateOddEven(planet.getTransitEvents(), lightcurveData);
            if (result.isApplicable()) {
                anyApplicable = true;
                if (!result.isPassed()) {
                    return result; // An EB signal or depth inconsistency was found
                }
            }
        }
        
        // This aggregate pass carries zero depths, difference and significance. Only the summary
        // describes it.
        if (anyApplicable) {
            return new LatteOddEvenTestResult(true, 0.0, 0.0, 0.0, 0.0, true,
                    String.format(Locale.US,
                            "PASSED: Multi-candidate system with %d independent planet candidates. " +
                            "Odd-Even depth consistency verified per candidate.", planets.size()));
        }
        
        // No multi-transit candidates found on any planet
        return evaluateOddEven(allEvents, lightcurveData);
    }
    
    private static LattePotentialPlanet findMatchingPlanet(
            List<LattePotentialPlanet> planets,
            List<LatteTransitEvent> targetEvents,
            String candidateName) {
        if (targetEvents == null || targetEvents.isEmpty()) return null;
        
        // Try to find a planet whose transit events match the active candidate's events
        double referenceEpoch = targetEvents.get(0).getTransitTime();
        
        // A name match wins over an epoch match, and the first planet in list order that satisfies
        // either is returned. The epoch tolerance is 0.01 d, about 14.4 minutes.
        for (LattePotentialPlanet planet : planets) {
            // Check if the candidate name ends with the planet's designator
            if (candidateName != null && !candidateName.isEmpty() &&
                    candidateName.endsWith(planet.getPlanetDesignator())) {
                return planet;
            }
            // Fallback: check if any of the planet's transits match the target epoch
            for (LatteTransitEvent pe : planet.getTransitEvents()) {
                if (Math.abs(pe.getTransitTime() - referenceEpoch) < 0.01) {
                    return planet;
                }
            }
        }
        return null;
    }
    
    /**
     * Checks whether two candidates form an eclipsing binary pair-association
     * (matching periods within 5% and a phase offset of ~0.5).
     * 
     * @param p1 first candidate
     * @param p2 second candidate
     * @return pair info if EB pair is detected, null otherwise
     */
    private static LatteEbPairInfo checkEbPartner(LattePotentialPlanet p1, LattePotentialPlanet p2) {
        if (p1 == null || p2 == null) return null;
        
        List<LatteTransitEvent> e1 = p1.getTransitEvents();
        List<LatteTransitEvent> e2 = p2.getTransitEvents();
        if (e1 == null || e1.isEmpty() || e2 == null || e2.isEmpty()) return null;
        
        // Both periods observed: they must agree within 5%
        if (p1.hasObservedPeriod() && p2.hasObservedPeriod()) {
            double per1 = p1.getObservedPeriodDays();
            double per2 = p2.getObservedPeriodDays();
            
            // Relative gap against the longer period. Example: 3.00 and 3.12 d give 0.12 / 3.12 ≈
            // 0.038, which is within 5%.
            if (Math.abs(per1 - per2) / Math.max(per1, per2) > 0.05) {
                return null;
            }
            
            double t1 = e1.get(0).getTransitTime();
            double t2 = e2.get(0).getTransitTime();
            
            double diff = Math.abs(t2 - t1);
            // Phase uses only the first event of each candidate and the first candidate's period.
            // Example: P = 4.0 d, first transits at 10.0 and 12.1 d, so 2.1 / 4.0 = 0.525, folded
            // to 0.475, which matches.
            double phase = (diff / per1) % 1.0;
            if (phase > 0.5) phase = 1.0 - phase; // Get value in [0, 0.5]
            
            // After folding, phase lies in [0, 0.5], so the accepted band is 0.35 to 0.5.
            if (phase >= 0.35 && phase <= 0.65) {
                return new LatteEbPairInfo(per1, phase);
            }
            return null;
        }
        
        // Fallback if only one period was observed:
        // Look at relative positions and durations.
        LattePotentialPlanet periodicP = p1.hasObservedPeriod() ? p1 : (p2.hasObservedPeriod() ? p2 : null);
        // When neither has a period, periodicP is null and the check below returns null.
        LattePotentialPlanet otherP = periodicP == p1 ? p2 : p1;
        
        if (periodicP != null && otherP != null) {
            double period = periodicP.getObservedPeriodDays();
            double otherT = otherP.getTransitEvents().get(0).getTransitTime();
            double periodicT = periodicP.getTransitEvents().get(0).getTransitTime();
            
            double phase = (Math.abs(otherT - periodicT) / period) % 1.0;
            if (phase > 0.5) phase = 1.0 - phase;
            
            if (phase >= 0.35 && phase <= 0.65) {
                // Durations of both eclipses must agree within a factor of 2.5
                double durationRatio = periodicP.getEffectiveMeanDurationHours()
                        / Math.max(0.1, otherP.getEffectiveMeanDurationHours());
                if (Math.max(durationRatio, 1.0 / durationRatio) <= 2.5) {
                    return new LatteEbPairInfo(period, phase);
                }
            }
        }
        return null;
    }
    
    /**
     * Evaluates odd-even depth parity between two EB-paired candidates.
     */
    private static LatteOddEvenTestResult evaluateEbPairOddEven(
            LattePotentialPlanet primary,
            LattePotentialPlanet secondary,
            LatteEbPairInfo pairInfo,
            LatteLightcurveData lightcurveData,
            String currentCandidateName,
            LatteOddEvenTestResult baseResult) {
        
        // Compute per-planet mean depths
        List<LatteTransitEvent> primaryEvents = primary.getTransitEvents();
        List<LatteTransitEvent> secondaryEvents = secondary.getTransitEvents();
        
        // The pair compares stored per-planet mean depths, not odd and even transits within one
        // planet. The errors come from each planet's own transit scatter.
        double primaryDepth = primary.getMeanDepthPpm();
        double secondaryDepth = secondary.getMeanDepthPpm();
        
        double primaryError = computeStandardError(primaryEvents, primaryDepth, lightcurveData);
        double secondaryError = computeStandardError(secondaryEvents, secondaryDepth, lightcurveData);
        
        double difference = Math.abs(primaryDepth - secondaryDepth);
        double combinedError = Math.sqrt(primaryError * primaryError + secondaryError * secondaryError);
        if (combinedError <= 0.0) {
            combinedError = 5.0;
        }
        
        double significance = difference / combinedError;
        boolean passed = significance < 3.0;
        
        // Determine which name to use in the report
        String targetName = currentCandidateName != null && !currentCandidateName.isEmpty() ?
                currentCandidateName : "Candidate " + primary.getPlanetDesignator();
        String secondaryName = "Candidate " + secondary.getPlanetDesignator();
        
        String summary;
        // A failed pair always overrides the base result and reports primary and secondary depths
        // in the odd and even fields.
        if (!passed) {
            summary = String.format(Locale.US,
                    "WARNING: Significant depth difference between %s (%.0f ppm) and alternating %s (%.0f ppm) at phase %.2f (P = %.3f d, %.1f sigma). Suspected eclipsing binary.",
                    targetName, primaryDepth, secondaryName, secondaryDepth, pairInfo.phaseOffset, pairInfo.periodDays, significance);
            return new LatteOddEvenTestResult(true, primaryDepth, secondaryDepth,
                    difference, significance, false, summary);
        } else {
            // On a pass, an applicable base result is kept. The pair summary is returned only when
            // there is no applicable base, as in the system-wide check, where base is null.
            if (baseResult != null && baseResult.isApplicable()) {
                return baseResult;
            }
            summary = String.format(Locale.US,
                    "PASSED: Depths consistent within %.1f sigma between %s (%.0f ppm) and alternating %s (%.0f ppm) at phase %.2f (P = %.3f d).",
                    significance, targetName, primaryDepth, secondaryName, secondaryDepth, pairInfo.phaseOffset, pairInfo.periodDays);
            return new LatteOddEvenTestResult(true, primaryDepth, secondaryDepth,
                    difference, significance, true, summary);
        }
    }
    
    private static String buildOddEvenSummary(double oddDepth, double evenDepth, double significance,
            boolean passed, List<LatteTransitEvent> events, LatteLightcurveData lightcurveData) {
        // Identify whether transits span multiple sectors
        Set<Integer> sectors = new TreeSet<>();
        for (LatteTransitEvent e : events) {
            // Sector 0 or below means unknown and is left out. If no sector is known, the summary
            // carries no sector label.
            int sec = resolveEventSector(e, lightcurveData);
            if (sec > 0) {
                sectors.add(sec);
            }
        }
        
        String incompleteSuffix = "";
        if (lightcurveData != null) {
            // Recomputed over all sorted events, so the count matches the exclusions made in
            // evaluateOddEven for the same data.
            List<de.elrovan.platte.dto.LatteIncompleteTransitWarning> incomplete =
                    LatteTransitAnalysisService.findIncompleteTransits(events, lightcurveData);
            if (!incomplete.isEmpty()) {
                incompleteSuffix = String.format(Locale.US,
                        " [Note: %d transit(s) affected by data gaps / missing data excluded from comparison]",
                        incomplete.size());
            }
        }
        
        if (sectors.isEmpty()) {
            if (passed) {
                return String.format(Locale.US,
                        "PASSED: Odd (%.0f ppm) and even (%.0f ppm) depths consistent within %.1f sigma.%s",
                        oddDepth, evenDepth, significance, incompleteSuffix.isEmpty() ? "" : " " + incompleteSuffix);
            } else {
                return String.format(Locale.US,
                        "WARNING: Significant depth difference between odd (%.0f ppm) and even (%.0f ppm) transits (%.1f sigma). Suspected eclipsing binary.%s",
                        oddDepth, evenDepth, significance, incompleteSuffix.isEmpty() ? "" : " " + incompleteSuffix);
            }
        }
        
        // Build per-sector label with CROWDSAP if available
        List<String> labels = new ArrayList<>();
        for (int sec : sectors) {
            LatteLightcurveData secData = lightcurveData;
            // Only multi-sector data has per-sector CROWDSAP. Otherwise the whole light curve's
            // value labels every sector.
            if (lightcurveData != null && lightcurveData.isMultiSector()) {
                secData = lightcurveData.getSectorData(sec);
            }
            if (secData != null && secData.hasCrowdsap()) {
                labels.add(String.format(Locale.US, "Sec %d (CROWDSAP=%.3f)", sec, secData.getCrowdsap()));
            } else {
                labels.add(String.format(Locale.US, "Sec %d", sec));
            }
        }
        String sectorList = String.join(", ", labels);
        
        if (sectors.size() > 1) {
            // Multi-sector system: inter-sector aperture/dilution systematics are expected
            if (passed) {
                return String.format(Locale.US,
                        "PASSED: Odd (%.0f ppm) and even (%.0f ppm) depths consistent within %.1f sigma. " +
                        "Transits observed across different sectors: %s.",
                        oddDepth, evenDepth, significance, sectorList);
            } else {
                return String.format(Locale.US,
                        "WARNING: Significant depth difference between odd (%.0f ppm) and even (%.0f ppm) transits " +
                        "(%.1f sigma). Transits lie in different sectors: %s. Depth difference may stem from " +
                        "inter-sector aperture/dilution differences rather than an EB.",
                        oddDepth, evenDepth, significance, sectorList);
            }
        } else {
            // Single sector: inter-sector systematics are ruled out
            if (passed) {
                return String.format(Locale.US,
                        "PASSED: Odd (%.0f ppm) and even (%.0f ppm) depths consistent within %.1f sigma. " +
                        "All transits observed within same sector: %s.%s",
                        oddDepth, evenDepth, significance, sectorList,
                        incompleteSuffix.isEmpty() ? "" : " " + incompleteSuffix);
            } else {
                return String.format(Locale.US,
                        "WARNING: Significant depth difference between odd (%.0f ppm) and even (%.0f ppm) transits " +
                        "(%.1f sigma). All transits lie in same sector: %s. Inter-sector aperture/dilution " +
                        "systematics ruled out (suspected eclipsing binary).%s",
                        oddDepth, evenDepth, significance, sectorList,
                        incompleteSuffix.isEmpty() ? "" : " " + incompleteSuffix);
            }
        }
    }
    
    /**
     * Lookup order: the event's own sector, then the sector covering its transit time, then the
     * light curve's sector. 0 means unknown.
     */
    private static int resolveEventSector(LatteTransitEvent event, LatteLightcurveData lightcurveData) {
        if (event == null) return 0;
        if (event.getSector() > 0) {
            return event.getSector();
        }
        if (lightcurveData != null) {
            LatteLightcurveData secData =
                    lightcurveData.getSectorDataForTime(event.getTransitTime());
            if (secData != null && secData.getSector() > 0) {
                return secData.getSector();
            }
            if (lightcurveData.getSector() > 0) {
                return lightcurveData.getSector();
            }
        }
        return 0;
    }
    
    private static double computeStandardError(List<LatteTransitEvent> events, double meanDepth,
            LatteLightcurveData lightcurveData) {
        // Empty lists only arise from callers that pass planet event lists. The odd/even groups
        // are checked as non-empty before use.
        if (events.isEmpty()) {
            return 10.0; // arbitrary fallback
        }
        // A single transit has no sample variance (n − 1 = 0), so the photometric scatter estimate
        // is used instead.
        if (events.size() == 1) {
            return estimateTransitDepthError(events.get(0), lightcurveData);
        }
        double variance = 0.0;
        for (LatteTransitEvent event : events) {
            variance += Math.pow(event.getDepthPpm() - meanDepth, 2);
        }
        // Sample variance. Example: depths 1000, 1100, 1200 with mean 1100 give a variance of
        // 20000 / 2 = 10000, sigma 100, and a standard error of 100 / √3 ≈ 57.7 ppm, floored at 5.
        variance /= (events.size() - 1);
        double sigma = Math.sqrt(variance);
        return Math.max(5.0, sigma / Math.sqrt(events.size()));
    }
    
    /**
     * Estimates the photometric uncertainty (in ppm) of a single transit depth measurement.
     * 
     * <p>The estimate is computed from the out-of-transit flux scatter.</p>
     */
    private static double estimateTransitDepthError(
            LatteTransitEvent event, LatteLightcurveData lightcurveData) {
        if (lightcurveData == null || lightcurveData.getDataPointCount() == 0 || event == null) {
            return 100.0; // conservative fallback
        }
        
        double[] times = lightcurveData.getTime();
        double[] fluxes = lightcurveData.getFlux();
        int n = lightcurveData.getDataPointCount();
        // The 0.05 d floor only widens the baseline window. The in-transit window still uses the
        // event's start and end times.
        double duration = Math.max(event.getDurationDays(), 0.05);
        double tStart = event.getStartTime();
        double tEnd = event.getEndTime();
        
        // Out-of-transit region: within 1.5 durations (at least 0.2 d) but excluding the in-transit window
        double baseWindow = Math.max(duration * 1.5, 0.2);
        List<Double> outFlux = new ArrayList<>();
        int inCount = 0;
        for (int i = 0; i < n; i++) {
            double t = times[i];
            double f = fluxes[i];
            // NaN and non-positive flux points are skipped and count neither in nor out of
            // transit.
            if (Double.isNaN(f) || f <= 0.0) continue;
            
            if (t >= tStart && t <= tEnd) {
                inCount++;
            } else if ((t >= tStart - baseWindow && t < tStart) || (t > tEnd && t <= tEnd + baseWindow)) {
                outFlux.add(f);
            }
        }
        
        // Needs at least 4 baseline points for a usable scatter and at least 2 in-transit points
        // to average over.
        if (outFlux.size() < 4 || inCount < 2) {
            return 100.0; // conservative fallback when statistics are not robust
        }
        
        double mean = 0.0;
        for (double f : outFlux) mean += f;
        mean /= outFlux.size();
        
        double var = 0.0;
        for (double f : outFlux) var += Math.pow(f - mean, 2);
        var /= (outFlux.size() - 1);
        double sdFlux = Math.sqrt(var);
        
        // Scaling by 1e6 reads as ppm only for flux normalized near 1. Example: sdFlux 0.0005 and
        // 25 in-transit points give 0.0001, which is 100 ppm.
        double depthError = (sdFlux / Math.sqrt(inCount)) * 1_000_000.0;
        return Math.max(5.0, depthError);
    }
    
    /**
     * Internal helper class to store eclipsing binary pair-association parameters.
     */
    private static class LatteEbPairInfo {
        private final double periodDays;
        private final double phaseOffset;
        
        LatteEbPairInfo(double periodDays, double phaseOffset) {
            this.periodDays = periodDays;
            this.phaseOffset = phaseOffset;
        }
    }
}
