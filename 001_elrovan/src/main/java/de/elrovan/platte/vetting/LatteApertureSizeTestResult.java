/*
 * Holds the outcome of one vetting test as an immutable value: a status, two transit depths in
 * ppm, their ratio and a text summary, all set once by the constructor and read through getters.
 */
package de.elrovan.platte.vetting;

/**
 * Result of the "Aperture Size" vetting test.
 *
 * <p>
 * Compares the transit depth measured by the pipeline with the depth measured
 * in a smaller aperture.
 */
public class LatteApertureSizeTestResult {

    private final LatteVettingStatus status;
    private final double pipelineDepthPpm;
    private final double smallApertureDepthPpm;
    private final double depthRatio;
    private final String summary;

    public LatteApertureSizeTestResult(LatteVettingStatus status, double pipelineDepthPpm,
                                       double smallApertureDepthPpm, double depthRatio,
                                       String summary) {
        // A null status is stored as SKIPPED, so such a result reports false from both
        // isApplicable() and isPassed().
        this.status = status != null ? status : LatteVettingStatus.SKIPPED;
        this.pipelineDepthPpm = pipelineDepthPpm;
        this.smallApertureDepthPpm = smallApertureDepthPpm;
        this.depthRatio = depthRatio;
        // A null summary becomes an empty string, so getSummary() never returns null.
        this.summary = summary != null ? summary : "";
    }

    public LatteVettingStatus getStatus() {
        return status;
    }

    public double getPipelineDepthPpm() {
        return pipelineDepthPpm;
    }

    public double getSmallApertureDepthPpm() {
        return smallApertureDepthPpm;
    }

    public double getDepthRatio() {
        return depthRatio;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isPassed() {
        return status == LatteVettingStatus.PASSED;
    }

    public boolean isApplicable() {
        return status != LatteVettingStatus.SKIPPED;
    }
}
