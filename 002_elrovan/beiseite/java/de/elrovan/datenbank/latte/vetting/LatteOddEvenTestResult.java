package de.elrovan.datenbank.latte.vetting;

/**
 * Result of a LATTE odd/even consistency test (single planet).
 * <p>
 * If the mean depths of odd- and even-numbered transits differ significantly,
 * this may indicate an eclipsing binary whose primary and
 * secondary eclipses are being alternately misidentified as planet transits.
 */
public class LatteOddEvenTestResult {

    /**
     * When false, the numeric fields carry no measurement; the dialog then shows only the summary.
     */
    private final boolean applicable;
    private final double oddMeanDepthPpm;
    private final double evenMeanDepthPpm;
    /**
     * Stored as given and not recomputed from the two means, so it need not equal their
     * difference.
     */
    private final double depthDifferencePpm;
    private final double significanceSigma;
    /**
     * Independent of applicable; LatteVettingResult reads it only when a result is present.
     */
    private final boolean passed;
    private final String summary;

    /**
     * Performs no validation; every value is kept as passed.
     */
    public LatteOddEvenTestResult(boolean applicable, double oddMeanDepthPpm, double evenMeanDepthPpm,
                                   double depthDifferencePpm, double significanceSigma, boolean passed, String summary) {
        this.applicable = applicable;
        this.oddMeanDepthPpm = oddMeanDepthPpm;
        this.evenMeanDepthPpm = evenMeanDepthPpm;
        this.depthDifferencePpm = depthDifferencePpm;
        this.significanceSigma = significanceSigma;
        this.passed = passed;
        this.summary = summary;
    }

    /** {@code true} if the test could be performed. */
    public boolean isApplicable() {
        return applicable;
    }

    public double getOddMeanDepthPpm() {
        return oddMeanDepthPpm;
    }

    public double getEvenMeanDepthPpm() {
        return evenMeanDepthPpm;
    }

    public double getDepthDifferencePpm() {
        return depthDifferencePpm;
    }

    /** Number of standard deviations between the two mean depths. */
    public double getSignificanceSigma() {
        return significanceSigma;
    }

    /** {@code true} if no significant difference was found. */
    public boolean isPassed() {
        return passed;
    }

    public String getSummary() {
        return summary;
    }
}
