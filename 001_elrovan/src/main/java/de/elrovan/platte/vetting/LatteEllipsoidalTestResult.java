/*
 * Immutable holder for the outcome of an ellipsoidal-variation test: applicability and pass flags,
 * measured amplitude with its error and signal-to-noise ratio, reflection and beaming amounts in
 * ppm, and a summary text; it only stores values.
 */
package de.elrovan.platte.vetting;

public class LatteEllipsoidalTestResult {
    private final boolean applicable;
    private final boolean passed;
    private final double amplitudePpm;
    private final double amplitudeErrorPpm;
    private final double snr;
    private final double reflectionPpm;
    private final double beamingPpm;
    private final String summary;

    /**
     * A null summary is stored as an empty string, so getSummary never returns null. The numeric
     * values are stored as given, so NaN passes through to the getters.
     */
    public LatteEllipsoidalTestResult(boolean applicable, boolean passed, double amplitudePpm, double amplitudeErrorPpm,
                                      double snr, double reflectionPpm, double beamingPpm, String summary) {
        this.applicable = applicable;
        this.passed = passed;
        this.amplitudePpm = amplitudePpm;
        this.amplitudeErrorPpm = amplitudeErrorPpm;
        this.snr = snr;
        this.reflectionPpm = reflectionPpm;
        this.beamingPpm = beamingPpm;
        this.summary = summary != null ? summary : "";
    }

    public boolean isApplicable() {
        return applicable;
    }

    public boolean isPassed() {
        return passed;
    }

    public double getAmplitudePpm() {
        return amplitudePpm;
    }

    public double getAmplitudeErrorPpm() {
        return amplitudeErrorPpm;
    }

    public double getSnr() {
        return snr;
    }

    public double getReflectionPpm() {
        return reflectionPpm;
    }

    public double getBeamingPpm() {
        return beamingPpm;
    }

    public String getSummary() {
        return summary;
    }
}
