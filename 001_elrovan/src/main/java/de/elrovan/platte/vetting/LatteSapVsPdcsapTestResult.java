/*
 * Holds the outcome of comparing SAP and PDCSAP transit depths: a status, both depths in ppm,
 * their ratio and a summary. Applicability and pass are not stored separately but derived from the
 * status alone.
 */
package de.elrovan.platte.vetting;

/**
 * Result of the LATTE SAP vs PDCSAP transit depth test.
 */
public class LatteSapVsPdcsapTestResult {
    private final LatteVettingStatus status;
    private final double sapDepthPpm;
    private final double pdcsapDepthPpm;
    private final double depthRatio;
    private final String summary;

    public LatteSapVsPdcsapTestResult(LatteVettingStatus status,
                                      double sapDepthPpm,
                                      double pdcsapDepthPpm,
                                      double depthRatio,
                                      String summary) {
        // A null status is stored as SKIPPED, which makes isApplicable and isPassed both false. A
        // null summary becomes an empty string, so getSummary never returns null.
        this.status = status != null ? status : LatteVettingStatus.SKIPPED;
        this.sapDepthPpm = sapDepthPpm;
        this.pdcsapDepthPpm = pdcsapDepthPpm;
        this.depthRatio = depthRatio;
        this.summary = summary != null ? summary : "";
    }

    public LatteVettingStatus getStatus() {
        return status;
    }

    public double getSapDepthPpm() {
        return sapDepthPpm;
    }

    public double getPdcsapDepthPpm() {
        return pdcsapDepthPpm;
    }

    public double getDepthRatio() {
        return depthRatio;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * WARNING and FAILED both give false here, while isApplicable counts them as applicable.
     */
    public boolean isPassed() {
        return status == LatteVettingStatus.PASSED;
    }

    public boolean isApplicable() {
        return status != LatteVettingStatus.SKIPPED;
    }
}
