package de.elrovan.datenbank.latte.vetting;

import java.util.Collections;
import java.util.List;

/**
 * Aggregated result of all LATTE vetting tests for a single planet.
 * <p>
 * Combines results from LatteOddEvenTestResult, LatteSecondaryEclipseTestResult,
 * LatteMomentumDumpTestResult, LattePlanetaryRadiusTestResult and
 * LattePhotometricNoiseTestResult.
 */
public class LatteVettingResult {

    /**
     * Any of these fields may be null; each accessor below substitutes a default in that case.
     */
    private final LatteOddEvenTestResult oddEvenResult;
    private final LatteSecondaryEclipseTestResult secondaryEclipseResult;
    private final LatteMomentumDumpTestResult momentumDumpResult;
    private final LattePlanetaryRadiusTestResult planetaryRadiusResult;
    private final LattePhotometricNoiseTestResult photometricNoiseResult;

    /**
     * Creates an aggregated result from the three individual test results.
     * The {@link LattePlanetaryRadiusTestResult} and {@link LattePhotometricNoiseTestResult}
     * are initialized as {@code null} (not applicable).
     *
     * @param oddEvenResult          result of the Odd/Even test, or {@code null} if not applicable
     * @param secondaryEclipseResult result of the secondary eclipse test, or {@code null} if not applicable
     * @param momentumDumpResult     result of the momentum dump test
     */
    public LatteVettingResult(final LatteOddEvenTestResult oddEvenResult, final LatteSecondaryEclipseTestResult secondaryEclipseResult, final LatteMomentumDumpTestResult momentumDumpResult) {
        // The two later tests are null here, so they count as not applicable and as passed in
        // isAllPassed().
        this(oddEvenResult, secondaryEclipseResult, momentumDumpResult, null, null);
    }

    /**
     * Creates an aggregated result from all five individual test results.
     *
     * @param oddEvenResult            result of the Odd/Even test, or {@code null} if not applicable
     * @param secondaryEclipseResult   result of the secondary eclipse test, or {@code null} if not applicable
     * @param momentumDumpResult       result of the momentum dump test
     * @param planetaryRadiusResult    result of the planetary radius test, or {@code null} if not applicable
     * @param photometricNoiseResult   result of the photometric noise test, or {@code null} if not applicable
     */
    public LatteVettingResult(final LatteOddEvenTestResult oddEvenResult, final LatteSecondaryEclipseTestResult secondaryEclipseResult, final LatteMomentumDumpTestResult momentumDumpResult,
                               final LattePlanetaryRadiusTestResult planetaryRadiusResult,
                               final LattePhotometricNoiseTestResult photometricNoiseResult) {
        this.oddEvenResult = oddEvenResult;
        this.secondaryEclipseResult = secondaryEclipseResult;
        this.momentumDumpResult = momentumDumpResult;
        this.planetaryRadiusResult = planetaryRadiusResult;
        this.photometricNoiseResult = photometricNoiseResult;
    }

    public LatteOddEvenTestResult getOddEvenResult() {
        return oddEvenResult;
    }

    public LatteSecondaryEclipseTestResult getSecondaryEclipseResult() {
        return secondaryEclipseResult;
    }

    public LatteMomentumDumpTestResult getMomentumDumpResult() {
        return momentumDumpResult;
    }

    public LattePlanetaryRadiusTestResult getPlanetaryRadiusResult() {
        return planetaryRadiusResult;
    }

    public LattePhotometricNoiseTestResult getPhotometricNoiseResult() {
        return photometricNoiseResult;
    }

    // --- Odd/Even accessors ---

    /** {@code true} if the Odd/Even test was applicable. */
    public boolean isOddEvenApplicable() {
        // A missing result counts as not applicable.
        return oddEvenResult != null && oddEvenResult.isApplicable();
    }

    /** Mean transit depth (ppm) of odd-numbered transits. */
    public double getOddMeanDepthPpm() {
        // Zero when the result is absent, which cannot be told apart from a measured zero; check
        // isOddEvenApplicable() first.
        return oddEvenResult != null ? oddEvenResult.getOddMeanDepthPpm() : 0.0;
    }

    /** Mean transit depth (ppm) of even-numbered transits. */
    public double getEvenMeanDepthPpm() {
        return oddEvenResult != null ? oddEvenResult.getEvenMeanDepthPpm() : 0.0;
    }

    /** Difference in mean transit depth (ppm). */
    public double getDepthDifferencePpm() {
        return oddEvenResult != null ? oddEvenResult.getDepthDifferencePpm() : 0.0;
    }

    /** Statistical significance of the depth difference (sigma). */
    public double getOddEvenSignificanceSigma() {
        return oddEvenResult != null ? oddEvenResult.getSignificanceSigma() : 0.0;
    }

    /** {@code true} if the Odd/Even test passed (no significant difference). */
    public boolean isOddEvenPassed() {
        // A missing result counts as passed, so it does not fail isAllPassed(). A result that is
        // present but not applicable uses its own passed flag.
        return oddEvenResult == null || oddEvenResult.isPassed();
    }

    /** Human-readable Odd/Even test summary. */
    public String getOddEvenSummary() {
        // Returns an empty string rather than null when the result is absent.
        return oddEvenResult != null ? oddEvenResult.getSummary() : "";
    }

    // --- Secondary Eclipse accessors ---

    /** {@code true} if the secondary eclipse test was applicable. */
    public boolean isSecondaryApplicable() {
        return secondaryEclipseResult != null && secondaryEclipseResult.isApplicable();
    }

    /** Orbital phase of the region analysed (expected ~0.5). */
    public double getSecondaryPhase() {
        // Defaults to 0.5, the nominal secondary position, rather than 0 when no result exists.
        return secondaryEclipseResult != null ? secondaryEclipseResult.getPhase() : 0.5;
    }

    /** Measured dip depth at phase 0.5 in ppm. */
    public double getSecondaryDepthPpm() {
        return secondaryEclipseResult != null ? secondaryEclipseResult.getDepthPpm() : 0.0;
    }

    /** Statistical significance of the secondary dip (sigma). */
    public double getSecondarySignificanceSigma() {
        return secondaryEclipseResult != null ? secondaryEclipseResult.getSignificanceSigma() : 0.0;
    }

    /** {@code true} if the secondary eclipse test passed (no significant dip found). */
    public boolean isSecondaryPassed() {
        return secondaryEclipseResult == null || secondaryEclipseResult.isPassed();
    }

    /** Human-readable secondary eclipse test summary. */
    public String getSecondarySummary() {
        return secondaryEclipseResult != null ? secondaryEclipseResult.getSummary() : "";
    }

    // --- Momentum Dump accessors ---

    /** Total number of momentum dump events. */
    public int getTotalMomentumDumps() {
        return momentumDumpResult != null ? momentumDumpResult.getTotalMomentumDumps() : 0;
    }

    /** Indices of transits that overlap with a momentum dump event. */
    public List<Integer> getOverlappingTransitIndices() {
        // Never null: returns the empty list when no result exists.
        return momentumDumpResult != null ? momentumDumpResult.getOverlappingTransitIndices() : Collections.emptyList();
    }

    /** {@code true} if no transit overlaps with a momentum dump event. */
    public boolean isMomentumDumpPassed() {
        // A missing result counts as passed, as with the other tests.
        return momentumDumpResult == null || momentumDumpResult.isPassed();
    }

    /** Human-readable momentum dump test summary. */
    public String getMomentumDumpSummary() {
        return momentumDumpResult != null ? momentumDumpResult.getSummary() : "";
    }

    // --- Planetary Radius accessors ---

    /** {@code true} if the planetary radius test was applicable. */
    public boolean isPlanetaryRadiusApplicable() {
        return planetaryRadiusResult != null && planetaryRadiusResult.isApplicable();
    }

    /** {@code true} if the planetary radius is within the plausible planet range. */
    public boolean isPlanetaryRadiusPassed() {
        return planetaryRadiusResult == null || planetaryRadiusResult.isPassed();
    }

    /** Human-readable planetary radius test summary. */
    public String getPlanetaryRadiusSummary() {
        return planetaryRadiusResult != null ? planetaryRadiusResult.getSummary() : "";
    }

    /** Estimated planet radius in Jupiter radii (NaN if there is no result). */
    public double getPlanetRadiusJupiter() {
        // NaN rather than 0, so a missing radius is not mistaken for a tiny planet; NaN compares
        // false with every number.
        return planetaryRadiusResult != null ? planetaryRadiusResult.getPlanetRadiusJupiter() : Double.NaN;
    }

    /** Estimated planet radius in Earth radii (NaN if there is no result). */
    public double getPlanetRadiusEarth() {
        return planetaryRadiusResult != null ? planetaryRadiusResult.getPlanetRadiusEarth() : Double.NaN;
    }

    // --- Photometric Noise accessors ---

    /** {@code true} if the photometric noise test was applicable. */
    public boolean isPhotometricNoiseApplicable() {
        return photometricNoiseResult != null && photometricNoiseResult.isApplicable();
    }

    /** {@code true} if the photometric noise test passed (transit above the noise floor). */
    public boolean isPhotometricNoisePassed() {
        return photometricNoiseResult == null || photometricNoiseResult.isPassed();
    }

    /** Human-readable photometric noise test summary. */
    public String getPhotometricNoiseSummary() {
        return photometricNoiseResult != null ? photometricNoiseResult.getSummary() : "";
    }

    /** Signal-to-noise ratio of the photometric noise test (0 if there is no result). */
    public double getPhotometricNoiseSnr() {
        // Zero when absent, which reads like no signal at all; check
        // isPhotometricNoiseApplicable() first.
        return photometricNoiseResult != null ? photometricNoiseResult.getSnr() : 0.0;
    }

    /** {@code true} if all five tests passed. */
    public boolean isAllPassed() {
        // Missing results never fail this. Only a present result whose own passed flag is false
        // does, whether or not that result was applicable.
        return isOddEvenPassed() && isSecondaryPassed() && isMomentumDumpPassed()
                && isPlanetaryRadiusPassed() && isPhotometricNoisePassed();
    }
}
