/*
 * Holds the secondary eclipse test outcome exactly as given: whether it applied, the phase, the
 * depth in ppm, the significance in sigma, a pass flag and a summary.
 */
package de.elrovan.platte.vetting;

/**
 * Result of the LATTE secondary eclipse test.
 */
public class LatteSecondaryEclipseTestResult {
    private final boolean applicable;
    private final double phase;
    private final double depthPpm;
    private final double significanceSigma;
    private final boolean passed;
    private final String summary;

    public LatteSecondaryEclipseTestResult(boolean applicable,
                                           double phase,
                                           double depthPpm,
                                           double significanceSigma,
                                           boolean passed,
                                           String summary) {
        // Values are stored unchecked: summary may be null, and passed is not tied to applicable,
        // so a result that did not apply can still report passed as true.
        this.applicable = applicable;
        this.phase = phase;
        this.depthPpm = depthPpm;
        this.significanceSigma = significanceSigma;
        this.passed = passed;
        this.summary = summary;
    }

    public boolean isApplicable() {
        return applicable;
    }

    public double getPhase() {
        return phase;
    }

    public double getDepthPpm() {
        return depthPpm;
    }

    public double getSignificanceSigma() {
        return significanceSigma;
    }

    public boolean isPassed() {
        return passed;
    }

    public String getSummary() {
        return summary;
    }
}
