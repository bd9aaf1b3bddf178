/*
 * Immutable result of the pulsation analysis, which can only be created through the nested
 * Builder. It holds a detection summary (dominant period, frequency, amplitude, SNR, catalog type,
 * modes), the raw and pre-whitened lightcurves, the Test 1 depth figures, the Test 2 per-transit
 * entries, and per-candidate results. The constructor replaces null lists with empty ones, so list
 * getters never return null. getTest1Status and getTest2Status turn the detection flag and pass
 * flags into a vetting status. noPulsation builds the preset result for the case where nothing was
 * detected.
 */
package de.elrovan.platte.pulsation;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.vetting.LatteVettingStatus;

import java.util.Collections;
import java.util.List;

/**
 * Result of a pulsation-transit decoupling analysis.
 * <p>
 * Contains the pulsation properties (if detected), the pre-whitened lightcurve data
 * used for Test 1, the Test 1 results (local depth preservation) and Test 2 results.</p>
 */
public final class LattePulsationResult {

    /**
     * Lightcurve passed in through the Builder. It stays null when the Builder never sets it, as
     * in noPulsation.
     */
    private final LatteLightcurveData rawData;

    // --- Pulsation Detection Summary ---
    private final boolean pulsationDetected;
    /**
     * Dominant-mode summary values. They keep their Builder defaults of 0 when no pulsation is
     * set.
     */
    private final double dominantPeriodDays;
    private final double dominantFrequencyCpd;
    private final double dominantAmplitudePpm;
    private final double snr;
    private final String catalogVariableType;
    /**
     * Never null after construction; an unset list becomes an empty list.
     */
    private final List<LattePulsationMode> modes;

    // --- Pre-whitened data used for Test 1 ---
    private final LatteLightcurveData preWhitenedData;

    // --- Test 1: Local Depth Preservation ---
    private final boolean test1Passed;
    /**
     * Test 1 depth and SNR figures before and after pre-whitening. Values not set in the Builder
     * stay 0, except where noPulsation sets the preservation ratio to 1.0.
     */
    private final double rawTransitDepthPpm;
    private final double residualTransitDepthPpm;
    private final double depthPreservationRatio;
    private final double rawSnr;
    private final double residualSnr;
    private final String test1Verdict;
    private final String test1Details;

    // --- Test 2 ---
    private final boolean test2Passed;
    /**
     * Per-transit entries for Test 2. Never null after construction.
     */
    private final List<LatteTransitPulsationInfo> transitPhaseInfos;
    private final String test2Verdict;
    private final String test2Details;
    /**
     * Never null after construction; an unset list becomes an empty list.
     */
    private final List<LatteCandidatePulsationResult> candidateResults;

    /**
     * Copies each Builder value as it is. The list fields keep the Builder's list references and
     * only replace null with an empty list.
     */
    private LattePulsationResult(Builder builder) {
        this.rawData = builder.rawData;
        this.pulsationDetected = builder.pulsationDetected;
        this.dominantPeriodDays = builder.dominantPeriodDays;
        this.dominantFrequencyCpd = builder.dominantFrequencyCpd;
        this.dominantAmplitudePpm = builder.dominantAmplitudePpm;
        this.snr = builder.snr;
        this.catalogVariableType = builder.catalogVariableType;
        this.modes = builder.modes != null ? builder.modes : Collections.emptyList();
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
        this.transitPhaseInfos = builder.transitPhaseInfos != null
                ? builder.transitPhaseInfos : Collections.emptyList();
        this.test2Verdict = builder.test2Verdict;
        this.test2Details = builder.test2Details;
        this.candidateResults = builder.candidateResults != null
                ? builder.candidateResults : Collections.emptyList();
    }

    /**
     * Creates a result for the "no pulsation detected" case.
     * <p>
     * Both tests are marked passed with a skip message,
     * and {@code dominantPeriodDays} is {@code 0}.</p>
     */
    public static LattePulsationResult noPulsation() {
        // Both pass flags are true and both verdicts are "SKIPPED". All unset numbers stay 0, so
        // getDominantPeriodHours returns 0, while the depth preservation ratio is 1.0. rawData,
        // preWhitenedData and catalogVariableType stay null, and the modes and transit-phase lists
        // become empty through the constructor.
        return new Builder()
                .pulsationDetected(false)
                .test1Passed(true)
                .depthPreservationRatio(1.0)
                .test1Verdict("SKIPPED")
                .test1Details("No stellar pulsation detected. Test skipped.")
                .test2Passed(true)
                .test2Verdict("SKIPPED")
                .test2Details("No stellar pulsation detected. Test skipped.")
                .candidateResults(Collections.emptyList())
                .build();
    }

    // --- Getters ---

    public LatteLightcurveData getRawData() {
        return rawData;
    }

    public boolean isPulsationDetected() {
        return pulsationDetected;
    }

    public double getDominantPeriodDays() {
        return dominantPeriodDays;
    }

    public double getDominantPeriodHours() {
        // Converts the stored day value to hours, e.g. 0.5 d gives 12 h.
        return dominantPeriodDays * 24.0;
    }

    public double getDominantFrequencyCpd() {
        return dominantFrequencyCpd;
    }

    public double getDominantAmplitudePpm() {
        return dominantAmplitudePpm;
    }

    public double getSnr() {
        return snr;
    }

    public String getCatalogVariableType() {
        return catalogVariableType;
    }

    public List<LattePulsationMode> getModes() {
        return modes;
    }

    public LatteLightcurveData getPreWhitenedData() {
        return preWhitenedData;
    }

    public boolean isTest1Passed() {
        return test1Passed;
    }

    /**
     * High-level Test 1 status for the vetting model.
     * <p>
     * No pulsation → SKIPPED;
     * pulsation + passed → PASSED;
     * pulsation + failed → WARNING.</p>
     */
    public LatteVettingStatus getTest1Status() {
        // The detection flag is checked first, so a result without pulsation reports SKIPPED even
        // though noPulsation sets test1Passed to true.
        if (!pulsationDetected) return LatteVettingStatus.SKIPPED;
        return test1Passed ? LatteVettingStatus.PASSED : LatteVettingStatus.WARNING;
    }

    public double getRawTransitDepthPpm() {
        return rawTransitDepthPpm;
    }

    public double getResidualTransitDepthPpm() {
        return residualTransitDepthPpm;
    }

    public double getDepthPreservationRatio() {
        return depthPreservationRatio;
    }

    public double getRawSnr() {
        return rawSnr;
    }

    public double getResidualSnr() {
        return residualSnr;
    }

    public String getTest1Verdict() {
        return test1Verdict;
    }

    public String getTest1Details() {
        return test1Details;
    }

    public boolean isTest2Passed() {
        return test2Passed;
    }

    /**
     * High-level Test 2 status for the vetting model.
     */
    public LatteVettingStatus getTest2Status() {
        // Same rule as Test 1: SKIPPED without pulsation, otherwise PASSED or WARNING depending on
        // test2Passed.
        if (!pulsationDetected) return LatteVettingStatus.SKIPPED;
        return test2Passed ? LatteVettingStatus.PASSED : LatteVettingStatus.WARNING;
    }

    public List<LatteTransitPulsationInfo> getTransitPhaseInfos() {
        return transitPhaseInfos;
    }

    public String getTest2Verdict() {
        return test2Verdict;
    }

    public String getTest2Details() {
        return test2Details;
    }

    /**
     * Per-candidate pulsation test results. Empty if none were set.
     */
    public List<LatteCandidatePulsationResult> getCandidateResults() {
        return candidateResults;
    }

    // --- Builder ---

    public static class Builder {
        /**
         * Fields start at Java defaults (false, 0.0, null). Any value never set keeps that default
         * in the built result.
         */
        private LatteLightcurveData rawData;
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
        private List<LatteCandidatePulsationResult> candidateResults;

        public Builder rawData(LatteLightcurveData rawData) {
            this.rawData = rawData;
            return this;
        }

        public Builder pulsationDetected(boolean pulsationDetected) {
            this.pulsationDetected = pulsationDetected;
            return this;
        }

        public Builder dominantPeriodDays(double dominantPeriodDays) {
            this.dominantPeriodDays = dominantPeriodDays;
            return this;
        }

        public Builder dominantFrequencyCpd(double dominantFrequencyCpd) {
            this.dominantFrequencyCpd = dominantFrequencyCpd;
            return this;
        }

        public Builder dominantAmplitudePpm(double dominantAmplitudePpm) {
            this.dominantAmplitudePpm = dominantAmplitudePpm;
            return this;
        }

        public Builder snr(double snr) {
            this.snr = snr;
            return this;
        }

        public Builder catalogVariableType(String catalogVariableType) {
            this.catalogVariableType = catalogVariableType;
            return this;
        }

        public Builder modes(List<LattePulsationMode> modes) {
            this.modes = modes;
            return this;
        }

        public Builder preWhitenedData(LatteLightcurveData preWhitenedData) {
            this.preWhitenedData = preWhitenedData;
            return this;
        }

        public Builder test1Passed(boolean test1Passed) {
            this.test1Passed = test1Passed;
            return this;
        }

        public Builder rawTransitDepthPpm(double rawTransitDepthPpm) {
            this.rawTransitDepthPpm = rawTransitDepthPpm;
            return this;
        }

        public Builder residualTransitDepthPpm(double residualTransitDepthPpm) {
            this.residualTransitDepthPpm = residualTransitDepthPpm;
            return this;
        }

        public Builder depthPreservationRatio(double depthPreservationRatio) {
            this.depthPreservationRatio = depthPreservationRatio;
            return this;
        }

        public Builder rawSnr(double rawSnr) {
            this.rawSnr = rawSnr;
            return this;
        }

        public Builder residualSnr(double residualSnr) {
            this.residualSnr = residualSnr;
            return this;
        }

        public Builder test1Verdict(String test1Verdict) {
            this.test1Verdict = test1Verdict;
            return this;
        }

        public Builder test1Details(String test1Details) {
            this.test1Details = test1Details;
            return this;
        }

        public Builder test2Passed(boolean test2Passed) {
            this.test2Passed = test2Passed;
            return this;
        }

        public Builder transitPhaseInfos(List<LatteTransitPulsationInfo> transitPhaseInfos) {
            this.transitPhaseInfos = transitPhaseInfos;
            return this;
        }

        public Builder test2Verdict(String test2Verdict) {
            this.test2Verdict = test2Verdict;
            return this;
        }

        public Builder test2Details(String test2Details) {
            this.test2Details = test2Details;
            return this;
        }

        public Builder candidateResults(List<LatteCandidatePulsationResult> candidateResults) {
            this.candidateResults = candidateResults;
            return this;
        }

        /**
         * Each call creates a new result from the Builder's current values. Results built from the
         * same Builder share its list objects.
         */
        public LattePulsationResult build() {
            return new LattePulsationResult(this);
        }
    }
}
