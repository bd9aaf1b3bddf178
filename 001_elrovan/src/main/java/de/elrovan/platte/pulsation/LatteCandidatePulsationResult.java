/*
 * Immutable record of one candidate's pulsation test outcome: its name, a pass flag, per-transit
 * phase entries, a verdict string and detail text.
 */
package de.elrovan.platte.pulsation;

import de.elrovan.platte.vetting.LatteVettingStatus;

import java.util.Collections;
import java.util.List;

/**
 * Per-candidate pulsation test results.
 */
public class LatteCandidatePulsationResult {

    private final String candidateName;
    private final boolean passed;
    private final List<LatteTransitPulsationInfo> transitPhaseInfos;
    private final String verdict;
    private final String details;

    public LatteCandidatePulsationResult(String candidateName,
                                         boolean passed,
                                         List<LatteTransitPulsationInfo> transitPhaseInfos,
                                         String verdict,
                                         String details) {
        this.candidateName = candidateName;
        this.passed = passed;
        // A null list becomes an empty list. Otherwise the caller's list is wrapped in an
        // unmodifiable view, so the getter cannot be used to change it.
        this.transitPhaseInfos = transitPhaseInfos != null
                ? Collections.unmodifiableList(transitPhaseInfos) : Collections.emptyList();
        this.verdict = verdict;
        this.details = details;
    }

    public String getCandidateName() {
        return candidateName;
    }

    public boolean isPassed() {
        return passed;
    }

    /**
     * The result does not store whether pulsation was found, so the caller supplies it. False
     * gives SKIPPED whatever the pass flag; otherwise passed gives PASSED and failed gives
     * WARNING.
     */
    public LatteVettingStatus getStatus(boolean pulsationDetected) {
        if (!pulsationDetected) return LatteVettingStatus.SKIPPED;
        return passed ? LatteVettingStatus.PASSED : LatteVettingStatus.WARNING;
    }

    public List<LatteTransitPulsationInfo> getTransitPhaseInfos() {
        return transitPhaseInfos;
    }

    public String getVerdict() {
        return verdict;
    }

    public String getDetails() {
        return details;
    }
}
