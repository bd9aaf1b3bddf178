package de.elrovan.datenbank.latte.vetting;

/**
 * Result of a LATTE secondary eclipse test (single planet).
 * <p>
 * Analyses the region around phase &phi;&nbsp;=&nbsp;0.5. A significant depth at
 * the secondary eclipse position may indicate an eclipsing binary rather than
 * a planetary transit (the same system produces both primary and secondary eclipses).
 */
public class LatteSecondaryEclipseTestResult {

    private final boolean applicable;
    /**
     * Stored as given; LatteVettingResult falls back to 0.5 only when the whole result is absent.
     */
    private final double phase;
    private final double depthPpm;
    /**
     * Shown with one decimal, e.g. 2.96 becomes "3.0".
     */
    private final double significanceSigma;
    private final boolean passed;
    private final String summary;

    /**
     * No validation; when applicable is false the dialog shows only the summary and ignores the
     * numbers.
     */
    public LatteSecondaryEclipseTestResult(boolean applicable, double phase, double depthPpm,
                                            double significanceSigma, boolean passed, String summary) {
        this.applicable = applicable;
        this.phase = phase;
        this.depthPpm = depthPpm;
        this.significanceSigma = significanceSigma;
        this.passed = passed;
        this.summary = summary;
    }

    /** {@code true} if the test could be performed. */
    public boolean isApplicable() {
        return applicable;
    }

    public double getPhase() {
        return phase;
    }

    public double getDepthPpm() {
        return depthPpm;
    }

    /** Significance of the secondary eclipse dip relative to the out-of-transit noise. */
    public double getSignificanceSigma() {
        return significanceSigma;
    }

    /** {@code true} if no significant secondary eclipse was found. */
    public boolean isPassed() {
        return passed;
    }

    public String getSummary() {
        return summary;
    }
}
