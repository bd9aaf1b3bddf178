/*
 * Collects a target's starspot test outcome: an overall status, rotation period, transit duration,
 * their ratio, rotation SNR, flat-bottom ratio, a summary, optional periodogram arrays for
 * plotting, and per-candidate results. Applicability and pass are derived from the overall status.
 * getStatusForCandidate looks a candidate up by name in two passes before falling back to that
 * status. The skipped factory builds the form used when the test does not apply.
 */
package de.elrovan.platte.vetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Result of the LATTE stellar activity (starspot) test.
 */
public class LatteStarspotTestResult {

    private final LatteVettingStatus overallStatus;

    private final double rotPeriodDays;
    private final double transitDurationHours;
    private final double durationRatio;

    private final double rotSnr;

    private final double flatBottomRatio;

    // Summary
    private final String summary;

    // Periodogram data (for plotting)
    private final double[] periodogramPeriods;
    private final double[] periodogramPowers;
    private final List<LatteStarspotCandidateResult> candidateResults;

    public LatteStarspotTestResult(LatteVettingStatus status,
                                   double rotPeriodDays,
                                   double transitDurationHours,
                                   double durationRatio,
                                   double rotSnr,
                                   double flatBottomRatio,
                                   String summary,
                                   double[] periodogramPeriods,
                                   double[] periodogramPowers) {
        // Delegates with an empty candidate list, so getStatusForCandidate returns the overall
        // status for results built here.
        this(status, rotPeriodDays, transitDurationHours, durationRatio, rotSnr, flatBottomRatio,
            summary, periodogramPeriods, periodogramPowers, Collections.emptyList());
    }

    public LatteStarspotTestResult(LatteVettingStatus status,
                                   double rotPeriodDays,
                                   double transitDurationHours,
                                   double durationRatio,
                                   double rotSnr,
                                   double flatBottomRatio,
                                   String summary,
                                   double[] periodogramPeriods,
                                   double[] periodogramPowers,
                                   List<LatteStarspotCandidateResult> candidateResults) {
        // A null status defaults to SKIPPED and a null summary to an empty string, so a null
        // status makes isApplicable false.
        this.overallStatus = status != null ? status : LatteVettingStatus.SKIPPED;
        this.rotPeriodDays = rotPeriodDays;
        this.transitDurationHours = transitDurationHours;
        this.durationRatio = durationRatio;
        this.rotSnr = rotSnr;
        this.flatBottomRatio = flatBottomRatio;
        this.summary = summary != null ? summary : "";
        this.periodogramPeriods = periodogramPeriods;
        this.periodogramPowers = periodogramPowers;
        // The list is copied before being wrapped, so later changes to the caller's list do not
        // reach this result, and callers cannot modify the list returned by getCandidateResults.
        this.candidateResults = candidateResults != null
            ? Collections.unmodifiableList(new ArrayList<>(candidateResults))
            : Collections.emptyList();
    }

    /**
     * Builds a not-applicable result: every numeric metric is NaN and both periodogram arrays are
     * null, so hasPeriodogramData returns false.
     */
    public static LatteStarspotTestResult skipped(String summary) {
        return new LatteStarspotTestResult(
            LatteVettingStatus.SKIPPED,
            Double.NaN,
            Double.NaN,
            Double.NaN,
            Double.NaN,
            Double.NaN,
            summary,
            null,
            null,
            Collections.emptyList()
        );
    }

    public LatteVettingStatus getStatus() {
        return overallStatus;
    }

    public boolean isApplicable() {
        return overallStatus != LatteVettingStatus.SKIPPED;
    }

    public boolean isPassed() {
        return overallStatus == LatteVettingStatus.PASSED;
    }

    public double getRotPeriodDays() {
        return rotPeriodDays;
    }

    public double getTransitDurationHours() {
        return transitDurationHours;
    }

    public double getDurationRatio() {
        return durationRatio;
    }

    public double getRotSnr() {
        return rotSnr;
    }

    public double getFlatBottomRatio() {
        return flatBottomRatio;
    }

    // Summary
    public String getSummary() {
        return summary;
    }

    // Periodogram
    public double[] getPeriodogramPeriods() {
        // Returns a clone, so changes made by the caller do not alter the stored periods; null
        // stays null.
        return periodogramPeriods != null ? periodogramPeriods.clone() : null;
    }

    public double[] getPeriodogramPowers() {
        return periodogramPowers != null ? periodogramPowers.clone() : null;
    }

    public boolean hasPeriodogramData() {
        // True only when both arrays exist, are non-empty and pair up one to one; for example, 200
        // periods with 199 powers gives false.
        return periodogramPeriods != null && periodogramPowers != null
            && periodogramPeriods.length > 0 && periodogramPeriods.length == periodogramPowers.length;
    }

    public List<LatteStarspotCandidateResult> getCandidateResults() {
        return candidateResults;
    }

    /**
     * Returns the status for a candidate, matching names flexibly.
     * Falls back to the overall status if no candidate matches.
     */
    public LatteVettingStatus getStatusForCandidate(String candidateName) {
        if (candidateResults == null || candidateResults.isEmpty() || candidateName == null) {
            return overallStatus;
        }
        // Exact and normalized matches are preferred over containment, so "candidate 10" is not
        // taken for "candidate 1".
        String query = candidateName.replaceAll("^(?i)(?:candidate|planet)\\s*", "").trim();
        // First pass: exact case-sensitive equality, or equality after stripping a leading
        // "candidate" or "planet" (any case) and whitespace, so "Candidate 2" and "planet 2" both
        // reduce to "2". A query that reduces to empty, such as "Planet", uses only the exact
        // test.
        for (LatteStarspotCandidateResult result : candidateResults) {
            String name = result.getCandidateName();
            if (candidateName.equals(name) || (!query.isEmpty()
                    && name.replaceAll("^(?i)(?:candidate|planet)\\s*", "").trim().equals(query))) {
                return result.getStatus();
            }
        }
        // Second pass, reached only when nothing matched above: case-sensitive containment either
        // way, taking the first result in list order. For example, "TOI-1 Candidate 2" contains
        // "Candidate 2".
        for (LatteStarspotCandidateResult result : candidateResults) {
            if (candidateName.contains(result.getCandidateName())
                    || result.getCandidateName().contains(candidateName)) {
                return result.getStatus();
            }
            String normalized = candidateName.replaceAll("^(?i)(?:candidate|planet)\\s*", "").trim();
            String candidateNormalized = result.getCandidateName().replaceAll("^(?i)(?:candidate|planet)\\s*", "").trim();
            if (!normalized.isEmpty() && candidateNormalized.equals(normalized)) {
                return result.getStatus();
            }
        }
        return overallStatus;
    }
}
