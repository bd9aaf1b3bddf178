/*
 * Holds the overall asymmetry verdict together with one record per candidate, and lets callers
 * look up a candidate's status or details by name. The constructor normalizes its input: a null
 * status becomes SKIPPED, a null summary becomes empty, and the candidate list is copied. Name
 * lookups match loosely, through case-insensitive equality, substring containment, or an equal
 * digit string, and return the first match in list order. When nothing matches, the status lookup
 * falls back to the overall status.
 */
package de.elrovan.platte.vetting;

import java.util.Collections;
import java.util.List;

/**
 * Result of the Transit Asymmetry Test.
 * Compares left vs. right transit depth symmetry; significant asymmetries
 * can indicate a non-planetary origin (e.g. stellar flare, exocomet dust tail).
 */
public class LatteTransitAsymmetryTestResult {

    /**
     * Never null after construction; a null argument becomes SKIPPED.
     */
    private final LatteVettingStatus status;
    // Overall combined asymmetry across all transits (percent)
    private final double asymmetryIndexPercent;
    // Difference divided by combined standard error
    private final double asymmetrySigma;
    // Mean transit depth on left / right side (ppm)
    private final double leftDepthPpm;
    private final double rightDepthPpm;
    /**
     * Never null; an empty string stands in for a null argument.
     */
    private final String summary;
    // Details for individual candidates/planets
    private final List<CandidateAsymmetryInfo> candidateInfos;

    /**
     * Detailed asymmetry results for an individual planetary candidate.
     */
    public static record CandidateAsymmetryInfo(
            String candidateName,
            LatteVettingStatus status,
            double asymmetryIndexPercent,
            double asymmetrySigma,
            double leftDepthPpm,
            double rightDepthPpm,
            int totalEvaluatedTransits,
            int asymmetricTransits,
            String notes) {
        
        /**
         * True when the service wrote its grazing phrase into the notes, which it does only for
         * V-shaped, high-impact profiles.
         */
        public boolean isLikelyGrazingBinary() {
            return notes != null && notes.contains("Likely Grazing EB or BEB");
        }
    }

    public LatteTransitAsymmetryTestResult(LatteVettingStatus status,
                                         double asymmetryIndexPercent,
                                         double asymmetrySigma,
                                         double leftDepthPpm,
                                         double rightDepthPpm,
                                         String summary) {
        // Delegates with an empty candidate list.
        this(status, asymmetryIndexPercent, asymmetrySigma, leftDepthPpm, rightDepthPpm, summary, Collections.emptyList());
    }

    public LatteTransitAsymmetryTestResult(LatteVettingStatus status,
                                         double asymmetryIndexPercent,
                                         double asymmetrySigma,
                                         double leftDepthPpm,
                                         double rightDepthPpm,
                                         String summary,
                                         List<CandidateAsymmetryInfo> candidateInfos) {
        this.status = status != null ? status : LatteVettingStatus.SKIPPED;
        this.asymmetryIndexPercent = asymmetryIndexPercent;
        this.asymmetrySigma = asymmetrySigma;
        this.leftDepthPpm = leftDepthPpm;
        this.rightDepthPpm = rightDepthPpm;
        this.summary = summary != null ? summary : "";
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
        // show here, and it throws a NullPointerException if an element is null.
        this.candidateInfos = candidateInfos != null ? List.copyOf(candidateInfos) : Collections.emptyList();
    }

    public static LatteTransitAsymmetryTestResult skipped(String summary) {
        // A skipped result has NaN for all four numbers and no candidates.
        return new LatteTransitAsymmetryTestResult(LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN,
                Double.NaN, Double.NaN, summary, Collections.emptyList());
    }

    public LatteVettingStatus getStatus() {
        return status;
    }

    /**
     * Any status except SKIPPED counts as applicable, FAILED included.
     */
    public boolean isApplicable() {
        return status != LatteVettingStatus.SKIPPED;
    }

    public boolean isPassed() {
        return status == LatteVettingStatus.PASSED;
    }

    public double getAsymmetryIndexPercent() {
        return asymmetryIndexPercent;
    }

    public double getAsymmetrySigma() {
        return asymmetrySigma;
    }

    public double getLeftDepthPpm() {
        return leftDepthPpm;
    }

    public double getRightDepthPpm() {
        return rightDepthPpm;
    }

    public String getSummary() {
        return summary;
    }

    public List<CandidateAsymmetryInfo> getCandidateInfos() {
        return candidateInfos;
    }

    public boolean hasLikelyGrazingCandidate() {
        for (CandidateAsymmetryInfo info : candidateInfos) {
            if (info.isLikelyGrazingBinary()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the asymmetry status for a specific candidate name/planet.
     */
    public LatteVettingStatus getStatusForCandidate(String candidateName) {
        // An overall SKIPPED wins before any candidate is looked at.
        if (status == LatteVettingStatus.SKIPPED) {
            return LatteVettingStatus.SKIPPED;
        }
        if (candidateInfos.isEmpty() || candidateName == null) {
            return status;
        }
        // Returns the first match in list order, so with loose matching an earlier entry can
        // shadow a later one.
        for (CandidateAsymmetryInfo info : candidateInfos) {
            if (matchesCandidate(info.candidateName(), candidateName)) {
                return info.status();
            }
        }
        return status;
    }

    /**
     * Get detailed asymmetry properties for a specific candidate name/planet.
     */
    public CandidateAsymmetryInfo getCandidateInfo(String candidateName) {
        // Returns null when nothing matches, unlike the status lookup, which falls back to the
        // overall status.
        if (candidateInfos.isEmpty() || candidateName == null) {
            return null;
        }
        for (CandidateAsymmetryInfo info : candidateInfos) {
            if (matchesCandidate(info.candidateName(), candidateName)) {
                return info;
            }
        }
        return null;
    }

    private static boolean matchesCandidate(String sourceName, String targetName) {
        if (sourceName == null || targetName == null) {
            return false;
        }
        if (sourceName.equalsIgnoreCase(targetName)) {
            return true;
        }
        // Example: "Candidate .01" and ".01" match, because one contains the other.
        if (sourceName.contains(targetName) || targetName.contains(sourceName)) {
            return true;
        }
        // Digit-only comparison: "Candidate .01" and "Planet 01" both reduce to "01" and match,
        // while names with no digits never match this way.
        String srcDigits = sourceName.replaceAll("[^0-9]", "");
        String tgtDigits = targetName.replaceAll("[^0-9]", "");
        return !srcDigits.isEmpty() && srcDigits.equals(tgtDigits);
    }
}
