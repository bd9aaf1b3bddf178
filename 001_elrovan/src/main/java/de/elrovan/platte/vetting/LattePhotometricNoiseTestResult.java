/*
 * Immutable record of a photometric noise check: the constructor stores each of its seven
 * arguments unchanged in final fields, with no range checks or derived values, and the class
 * exposes them only through read-only getters.
 */
package de.elrovan.platte.vetting;

/**
 * Result of the photometric noise test, comparing the transit depth
 * against the noise floor expected for the target's magnitude.
 */
public class LattePhotometricNoiseTestResult {
    private final boolean applicable;
    private final double magnitude;
    private final double transitDepthPpm;
    private final double noiseFloorPpm;
    /**
     * Stored exactly as the caller passes it, since nothing here derives it from transitDepthPpm
     * and noiseFloorPpm. Keeping these three values consistent is up to whoever builds the
     * instance.
     */
    private final double snr;
    private final boolean passed;
    private final String summary;

    public LattePhotometricNoiseTestResult(boolean applicable, double magnitude,
                                            double transitDepthPpm, double noiseFloorPpm,
                                            double snr, boolean passed, String summary) {
        this.applicable = applicable;
        this.magnitude = magnitude;
        this.transitDepthPpm = transitDepthPpm;
        this.noiseFloorPpm = noiseFloorPpm;
        this.snr = snr;
        this.passed = passed;
        this.summary = summary;
    }

    public boolean isApplicable() {
        return applicable;
    }

    public double getMagnitude() {
        return magnitude;
    }

    public double getTransitDepthPpm() {
        return transitDepthPpm;
    }

    public double getNoiseFloorPpm() {
        return noiseFloorPpm;
    }

    public double getSnr() {
        return snr;
    }

    public boolean isPassed() {
        return passed;
    }

    public String getSummary() {
        return summary;
    }
}
