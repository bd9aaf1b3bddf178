package de.elrovan.datenbank.latte.vetting;

/**
 * Result of the LATTE planetary radius plausibility test.
 * <p>
 * The test converts the measured transit depth and stellar radius into a planet
 * radius estimate (in Jupiter and Earth radii). If the derived value lies outside
 * the physically plausible range for a planet, the signal is likely caused by
 * something else, e.g. an eclipsing binary or systematic noise.
 */
public class LattePlanetaryRadiusTestResult {

    private final boolean applicable;
    /**
     * The dialog prints this with two decimals, e.g. 0.987 becomes "0.99".
     */
    private final double stellarRadiusSun;
    private final double transitDepthPpm;
    /**
     * Both radii are stored independently; nothing here keeps them consistent with each other or
     * with the depth.
     */
    private final double planetRadiusJupiter;
    private final double planetRadiusEarth;
    /**
     * Kept as given; the plausible range itself is decided by the caller that builds this result.
     */
    private final boolean passed;
    private final String summary;

    /**
     * No validation; the dialog shows the values only when applicable is true.
     */
    public LattePlanetaryRadiusTestResult(boolean applicable, double stellarRadiusSun, double transitDepthPpm,
                                          double planetRadiusJupiter, double planetRadiusEarth,
                                          boolean passed, String summary) {
        this.applicable = applicable;
        this.stellarRadiusSun = stellarRadiusSun;
        this.transitDepthPpm = transitDepthPpm;
        this.planetRadiusJupiter = planetRadiusJupiter;
        this.planetRadiusEarth = planetRadiusEarth;
        this.passed = passed;
        this.summary = summary;
    }

    /** {@code true} if the test could be performed. */
    public boolean isApplicable() {
        return applicable;
    }

    public double getStellarRadiusSun() {
        return stellarRadiusSun;
    }

    public double getTransitDepthPpm() {
        return transitDepthPpm;
    }

    /** Estimated planet radius in Jupiter radii. */
    public double getPlanetRadiusJupiter() {
        return planetRadiusJupiter;
    }

    /** Estimated planet radius in Earth radii. */
    public double getPlanetRadiusEarth() {
        return planetRadiusEarth;
    }

    /** {@code true} if the planet radius is within the plausible range. */
    public boolean isPassed() {
        return passed;
    }

    public String getSummary() {
        return summary;
    }
}
