/*
 * Immutable carrier for one odd-even comparison outcome: LatteOddEvenService fills all seven final
 * fields through the constructor, and callers only read them back through the getters.
 */
package de.elrovan.platte.vetting;

/**
 * Result of the Odd-Even Transit Depth Comparison test, a planetary vetting check
 * to identify eclipsing binary systems.
 */
public class LatteOddEvenTestResult {
    private final boolean applicable;
    /**
     * In the eclipsing-binary pair path, these two fields hold the mean depths of the two paired
     * candidates rather than of odd and even transits. In the multi-candidate pass summary, both
     * are 0.0.
     */
    private final double oddMeanDepthPpm;
    private final double evenMeanDepthPpm;
    private final double depthDifferencePpm;
    private final double significanceSigma;
    /**
     * When the test cannot run, the service sets applicable to false but passed to true, so
     * callers must check isApplicable before reading isPassed as a real pass.
     */
    private final boolean passed;
    private final String summary;

    public LatteOddEvenTestResult(boolean applicable, double oddMeanDepthPpm,
                                   double evenMeanDepthPpm, double depthDifferencePpm,
                                   double significanceSigma, boolean passed, String summary) {
        this.applicable = applicable;
        this.oddMeanDepthPpm = oddMeanDepthPpm;
        this.evenMeanDepthPpm = evenMeanDepthPpm;
        this.depthDifferencePpm = depthDifferencePpm;
        this.significanceSigma = significanceSigma;
        this.passed = passed;
        this.summary = summary;
    }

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
