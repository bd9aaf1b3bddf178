package de.elrovan.datenbank.latte.vetting;

/**
 * Result of the LATTE photometric noise sanity test.
 * <p>
 * Compares the transit depth with the estimated photometric noise floor for the
 * star's magnitude.
 */
public class LattePhotometricNoiseTestResult {

    private final boolean applicable;
    /**
     * May be NaN; the dialog then prints "-" instead of a number.
     */
    private final double magnitude;
    private final double transitDepthPpm;
    private final double noiseFloorPpm;
    /**
     * Stored as given and not derived here from depth and noise floor, so it need not equal their
     * ratio.
     */
    private final double snr;
    private final boolean passed;
    private final String summary;

    /**
     * Keeps all values unchecked; isApplicable() decides whether the dialog shows the numbers at
     * all.
     */
    public LattePhotometricNoiseTestResult(boolean applicable, double magnitude, double transitDepthPpm,
                                            double noiseFloorPpm, double snr, boolean passed, String summary) {
        this.applicable = applicable;
        this.magnitude = magnitude;
        this.transitDepthPpm = transitDepthPpm;
        this.noiseFloorPpm = noiseFloorPpm;
        this.snr = snr;
        this.passed = passed;
        this.summary = summary;
    }

    /** {@code true} if the test could be performed. */
    public boolean isApplicable() {
        return applicable;
    }

    public double getMagnitude() {
        return magnitude;
    }

    public double getTransitDepthPpm() {
        return transitDepthPpm;
    }

    /** Estimated photometric noise floor for the given magnitude (ppm). */
    public double getNoiseFloorPpm() {
        return noiseFloorPpm;
    }

    /** Signal-to-noise ratio of the transit. */
    public double getSnr() {
        return snr;
    }

    /** {@code true} if the transit stands above the noise floor. */
    public boolean isPassed() {
        return passed;
    }

    public String getSummary() {
        return summary;
    }
}
