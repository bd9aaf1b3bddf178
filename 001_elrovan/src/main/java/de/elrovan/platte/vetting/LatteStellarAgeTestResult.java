/*
 * Immutable outcome of the stellar age vetting check, holding a status, an age in Gyr with
 * optional lower and upper 1-sigma errors, a source label and a summary text. NaN marks an absent
 * age or error, a null status becomes SKIPPED and null strings become empty, so those getters
 * never return null.
 */
package de.elrovan.platte.vetting;

public class LatteStellarAgeTestResult {
    private final LatteVettingStatus status;
    private final double stellarAgeGyr;
    private final double stellarAgeErrorLower;
    private final double stellarAgeErrorUpper;
    private final String source;
    private final String summary;

    public LatteStellarAgeTestResult(LatteVettingStatus status, double stellarAgeGyr, String source, String summary) {
        // Both errors are set to NaN, so hasStellarAgeError reports false for results built this
        // way.
        this(status, stellarAgeGyr, Double.NaN, Double.NaN, source, summary);
    }

    public LatteStellarAgeTestResult(LatteVettingStatus status, double stellarAgeGyr, double stellarAgeErrorLower, double stellarAgeErrorUpper, String source, String summary) {
        this.status = status != null ? status : LatteVettingStatus.SKIPPED;
        this.stellarAgeGyr = stellarAgeGyr;
        this.stellarAgeErrorLower = stellarAgeErrorLower;
        this.stellarAgeErrorUpper = stellarAgeErrorUpper;
        this.source = source != null ? source : "";
        this.summary = summary != null ? summary : "";
    }

    /**
     * The source label is "None" here, not empty, and the age and both errors are NaN.
     */
    public static LatteStellarAgeTestResult skipped(String summary) {
        return new LatteStellarAgeTestResult(LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN, Double.NaN, "None", summary);
    }

    public LatteVettingStatus getStatus() {
        return status;
    }

    public double getStellarAgeGyr() {
        return stellarAgeGyr;
    }

    public double getStellarAgeErrorLower() {
        return stellarAgeErrorLower;
    }

    public double getStellarAgeErrorUpper() {
        return stellarAgeErrorUpper;
    }

    public boolean hasStellarAgeError() {
        return !Double.isNaN(stellarAgeErrorLower) || !Double.isNaN(stellarAgeErrorUpper);
    }

    /**
     * Converts Gyr to Myr, so 0.035 Gyr gives 35 Myr, and a NaN age stays NaN.
     */
    public double getStellarAgeMyr() {
        return !Double.isNaN(stellarAgeGyr) ? stellarAgeGyr * 1000.0 : Double.NaN;
    }

    public String getSource() {
        return source;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isApplicable() {
        return status != LatteVettingStatus.SKIPPED;
    }

    /**
     * A skipped result also counts as passed, so only isApplicable tells a skipped check apart
     * from a real pass.
     */
    public boolean isPassed() {
        return status == LatteVettingStatus.PASSED || status == LatteVettingStatus.SKIPPED;
    }
}
