/*
 * Holds one candidate's starspot test outcome: transit count and indices, transit duration,
 * orbital period, whether that period was observed, the duration ratio, a status and details. The
 * constructor replaces null object inputs with defaults, so no object getter returns null.
 * LatteStarspotTestResult relies on this when it matches names.
 */
package de.elrovan.platte.vetting;

/**
 * Per-candidate starspot test result.
 */
public class LatteStarspotCandidateResult {
    private final String candidateName;
    private final int transitCount;
    private final String transitIndices;
    private final double transitDurationHours;
    private final double orbitalPeriodDays;
    private final boolean observedPeriod;
    private final double durationRatio;
    private final LatteVettingStatus status;
    private final String details;

    public LatteStarspotCandidateResult(String candidateName,
                                        int transitCount,
                                        String transitIndices,
                                        double transitDurationHours,
                                        double orbitalPeriodDays,
                                        boolean observedPeriod,
                                        double durationRatio,
                                        LatteVettingStatus status,
                                        String details) {
        // A null name becomes "Candidate". LatteStarspotTestResult calls replaceAll and contains
        // on this name, which would throw on null.
        this.candidateName = candidateName != null ? candidateName : "Candidate";
        this.transitCount = transitCount;
        // Transit indices are kept as free text, with null turned into an empty string.
        this.transitIndices = transitIndices != null ? transitIndices : "";
        this.transitDurationHours = transitDurationHours;
        this.orbitalPeriodDays = orbitalPeriodDays;
        this.observedPeriod = observedPeriod;
        this.durationRatio = durationRatio;
        // A null status defaults to SKIPPED, the same default the overall starspot result uses.
        this.status = status != null ? status : LatteVettingStatus.SKIPPED;
        this.details = details != null ? details : "";
    }

    public String getCandidateName() {
        return candidateName;
    }

    public int getTransitCount() {
        return transitCount;
    }

    public String getTransitIndices() {
        return transitIndices;
    }

    public double getTransitDurationHours() {
        return transitDurationHours;
    }

    public double getOrbitalPeriodDays() {
        return orbitalPeriodDays;
    }

    public boolean isObservedPeriod() {
        return observedPeriod;
    }

    public double getDurationRatio() {
        return durationRatio;
    }

    public LatteVettingStatus getStatus() {
        return status;
    }

    public String getDetails() {
        return details;
    }
}
