/*
 * Holds the outcome of a stellar pulsation check on a light curve: detection data, the fitted
 * modes, optional pre-whitened data, and the results of two transit tests. Callers set values on
 * the nested Builder in any order and then call build(). The private constructor copies each
 * builder field once, and the result has no setters. The two lists are an exception to full
 * copying: they are stored by reference. noPulsation() gives a ready-made result for the case
 * where nothing was detected.
 */
package de.elrovan.datenbank.latte.pulsation;

import de.elrovan.datenbank.latte.dto.LatteLightcurveData;

import java.util.Collections;
import java.util.List;

/**
 * Ergebnis der Stern-Pulsationsanalyse mit beiden Validierungstests.
 *
 */
public final class LattePulsationResult {

    // --- Grundlegende Pulsations-Eigenschaften ---
    private final boolean pulsationDetected;
    /**
     * The dominant period, frequency and amplitude are stored exactly as given. Nothing here
     * checks that the period is the reciprocal of the frequency.
     */
    private final double dominantPeriodDays;
    private final double dominantFrequencyCpd;
    private final double dominantAmplitudePpm;
    private final double snr;
    private final String catalogVariableType;
    /**
     * Never null after construction. If the builder has no list, an empty list takes its place.
     */
    private final List<LattePulsationMode> modes;
    /**
     * Can be null. Both noPulsation() and any builder that never calls preWhitenedData leave it
     * null.
     */
    private final LatteLightcurveData preWhitenedData;

    // --- Test 1: Transit-Depth-Preservation ---
    private final boolean test1Passed;
    private final double rawTransitDepthPpm;
    private final double residualTransitDepthPpm;
    /**
     * Taken from the builder as is, with no calculation from the raw and residual depths.
     * noPulsation() sets it to 1.0 instead of the default 0.0.
     */
    private final double depthPreservationRatio;
    private final double rawSnr;
    private final double residualSnr;
    private final String test1Verdict;
    private final String test1Details;

    // --- Test 2: Transit-Phase-Überprüfung ---
    private final boolean test2Passed;
    /**
     * Never null after construction, on the same terms as modes.
     */
    private final List<LatteTransitPulsationInfo> transitPhaseInfos;
    private final String test2Verdict;
    private final String test2Details;

    /**
     * Each field is read from the builder once. A builder value that was never set arrives here as
     * false, 0.0 or null.
     */
    private LattePulsationResult(Builder builder) {
        this.pulsationDetected = builder.pulsationDetected;
        this.dominantPeriodDays = builder.dominantPeriodDays;
        this.dominantFrequencyCpd = builder.dominantFrequencyCpd;
        this.dominantAmplitudePpm = builder.dominantAmplitudePpm;
        this.snr = builder.snr;
        this.catalogVariableType = builder.catalogVariableType;
        // A null list becomes Collections.emptyList(), so getters never return null. A list that
        // was passed in keeps its identity: later changes to it by the caller show through
        // getModes().
        List<LattePulsationMode> tmpModes = builder.modes != null ? builder.modes : Collections.emptyList();
        this.modes = tmpModes;
        this.preWhitenedData = builder.preWhitenedData;
        this.test1Passed = builder.test1Passed;
        this.rawTransitDepthPpm = builder.rawTransitDepthPpm;
        this.residualTransitDepthPpm = builder.residualTransitDepthPpm;
        this.depthPreservationRatio = builder.depthPreservationRatio;
        this.rawSnr = builder.rawSnr;
        this.residualSnr = builder.residualSnr;
        this.test1Verdict = builder.test1Verdict;
        this.test1Details = builder.test1Details;
        this.test2Passed = builder.test2Passed;
        List<LatteTransitPulsationInfo> tmpInfos = builder.transitPhaseInfos != null ? builder.transitPhaseInfos : Collections.emptyList();
        this.transitPhaseInfos = tmpInfos;
        this.test2Verdict = builder.test2Verdict;
        this.test2Details = builder.test2Details;
    }

    /**
     * Factory method for the common "no pulsation detected" case.
     */
    public static LattePulsationResult noPulsation() {
        // Marks both tests as passed with verdict "N/A". The period, frequency, amplitude, SNR and
        // depth values stay at 0.0, and the catalog type stays null.
        return new Builder()
                .pulsationDetected(false)
                .test1Passed(true)
                .depthPreservationRatio(1.0)
                .test1Verdict("N/A")
                .test1Details("No stellar pulsation detected.")
                .test2Passed(true)
                .test2Verdict("N/A")
                .test2Details("No stellar pulsation detected.")
                .build();
    }

    /**
     * Builder für LattePulsationResult.
     */
    public static class Builder {
        /**
         * Each field keeps the Java default until its setter runs: false for booleans, 0.0 for
         * doubles and null for references.
         */
        private boolean pulsationDetected;
        private double dominantPeriodDays;
        private double dominantFrequencyCpd;
        private double dominantAmplitudePpm;
        private double snr;
        private String catalogVariableType;
        private List<LattePulsationMode> modes;
        private LatteLightcurveData preWhitenedData;
        private boolean test1Passed;
        private double rawTransitDepthPpm;
        private double residualTransitDepthPpm;
        private double depthPreservationRatio;
        private double rawSnr;
        private double residualSnr;
        private String test1Verdict;
        private String test1Details;
        private boolean test2Passed;
        private List<LatteTransitPulsationInfo> transitPhaseInfos;
        private String test2Verdict;
        private String test2Details;

        /**
         * Each setter overwrites the field and returns the same builder so calls can be chained.
         * Calling a setter twice keeps the last value.
         */
        public Builder pulsationDetected(boolean pulsationDetected) { this.pulsationDetected = pulsationDetected; return this; }
        public Builder dominantPeriodDays(double dominantPeriodDays) { this.dominantPeriodDays = dominantPeriodDays; return this; }
        public Builder dominantFrequencyCpd(double dominantFrequencyCpd) { this.dominantFrequencyCpd = dominantFrequencyCpd; return this; }
        public Builder dominantAmplitudePpm(double dominantAmplitudePpm) { this.dominantAmplitudePpm = dominantAmplitudePpm; return this; }
        public Builder snr(double snr) { this.snr = snr; return this; }
        public Builder catalogVariableType(String catalogVariableType) { this.catalogVariableType = catalogVariableType; return this; }
        public Builder modes(List<LattePulsationMode> modes) { this.modes = modes; return this; }
        public Builder preWhitenedData(LatteLightcurveData preWhitenedData) { this.preWhitenedData = preWhitenedData; return this; }
        public Builder test1Passed(boolean test1Passed) { this.test1Passed = test1Passed; return this; }
        public Builder rawTransitDepthPpm(double rawTransitDepthPpm) { this.rawTransitDepthPpm = rawTransitDepthPpm; return this; }
        public Builder residualTransitDepthPpm(double residualTransitDepthPpm) { this.residualTransitDepthPpm = residualTransitDepthPpm; return this; }
        public Builder depthPreservationRatio(double depthPreservationRatio) { this.depthPreservationRatio = depthPreservationRatio; return this; }
        public Builder rawSnr(double rawSnr) { this.rawSnr = rawSnr; return this; }
        public Builder residualSnr(double residualSnr) { this.residualSnr = residualSnr; return this; }
        public Builder test1Verdict(String test1Verdict) { this.test1Verdict = test1Verdict; return this; }
        public Builder test1Details(String test1Details) { this.test1Details = test1Details; return this; }
        public Builder test2Passed(boolean test2Passed) { this.test2Passed = test2Passed; return this; }
        public Builder transitPhaseInfos(List<LatteTransitPulsationInfo> transitPhaseInfos) { this.transitPhaseInfos = transitPhaseInfos; return this; }
        public Builder test2Verdict(String test2Verdict) { this.test2Verdict = test2Verdict; return this; }
        public Builder test2Details(String test2Details) { this.test2Details = test2Details; return this; }

        /**
         * May be called more than once. Each call makes a new result, and all of them share any
         * list references the builder holds.
         */
        public LattePulsationResult build() {
            return new LattePulsationResult(this);
        }
    }

    public boolean isPulsationDetected() { return pulsationDetected; }
    public double getDominantPeriodDays() { return dominantPeriodDays; }
    /**
     * Derived on each call from the stored days value. For example, 0.5 days gives 0.5 * 24 = 12
     * hours.
     */
    public double getDominantPeriodHours() { return dominantPeriodDays * 24.0; }
    public double getDominantFrequencyCpd() { return dominantFrequencyCpd; }
    public double getDominantAmplitudePpm() { return dominantAmplitudePpm; }
    public double getSnr() { return snr; }
    public String getCatalogVariableType() { return catalogVariableType; }
    /**
     * Returns the stored list itself. When that list is the empty fallback, any attempt to add to
     * it throws UnsupportedOperationException.
     */
    public List<LattePulsationMode> getModes() { return modes; }
    public LatteLightcurveData getPreWhitenedData() { return preWhitenedData; }

    public boolean isTest1Passed() { return test1Passed; }
    public double getRawTransitDepthPpm() { return rawTransitDepthPpm; }
    public double getResidualTransitDepthPpm() { return residualTransitDepthPpm; }
    public double getDepthPreservationRatio() { return depthPreservationRatio; }
    public double getRawSnr() { return rawSnr; }
    public double getResidualSnr() { return residualSnr; }
    public String getTest1Verdict() { return test1Verdict; }
    public String getTest1Details() { return test1Details; }

    public boolean isTest2Passed() { return test2Passed; }
    /**
     * Returns the stored list directly, so the same rules as getModes() apply to it.
     */
    public List<LatteTransitPulsationInfo> getTransitPhaseInfos() { return transitPhaseInfos; }
    public String getTest2Verdict() { return test2Verdict; }
    public String getTest2Details() { return test2Details; }
}
