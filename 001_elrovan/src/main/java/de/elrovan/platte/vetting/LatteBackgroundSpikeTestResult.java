/*
 * Holds the fixed outcome of a background-spike check: a status, the largest spike in sigma, mean
 * background inside and outside transit, and a text summary, plus two shortcuts derived from the
 * status.
 */
package de.elrovan.platte.vetting;

public class LatteBackgroundSpikeTestResult {

    private final LatteVettingStatus status;
    private final double maxSpikeSigma;
    private final double inTransitBkgMean;
    private final double outOfTransitBkgMean;
    private final String summary;

    public LatteBackgroundSpikeTestResult(LatteVettingStatus status, double maxSpikeSigma,
                                            double inTransitBkgMean, double outOfTransitBkgMean,
                                            String summary) {
        // A null status is stored as SKIPPED, so getStatus never returns null and a missing status
        // reads as not applicable.
        this.status = status != null ? status : LatteVettingStatus.SKIPPED;
        this.maxSpikeSigma = maxSpikeSigma;
        this.inTransitBkgMean = inTransitBkgMean;
        this.outOfTransitBkgMean = outOfTransitBkgMean;
        this.summary = summary != null ? summary : "";
    }

    public LatteVettingStatus getStatus() {
        return status;
    }

    public double getMaxSpikeSigma() {
        return maxSpikeSigma;
    }

    public double getInTransitBkgMean() {
        return inTransitBkgMean;
    }

    public double getOutOfTransitBkgMean() {
        return outOfTransitBkgMean;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isPassed() {
        return status == LatteVettingStatus.PASSED;
    }

    /**
     * Only SKIPPED counts as not applicable; any other status, including a failure, is applicable.
     */
    public boolean isApplicable() {
        return status != LatteVettingStatus.SKIPPED;
    }
}
