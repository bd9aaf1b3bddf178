/*
 * Immutable per-transit record produced by the service's phase test: which transit it was, when it
 * happened, where it fell in the dominant pulsation cycle, the background-state label, and three
 * depth figures. All fields are final and set once in the constructor.
 */
package de.elrovan.datenbank.latte.pulsation;

public class LatteTransitPulsationInfo {

    private final int transitIndex;
    private final double transitTime;
    private final double pulsationPhase; // 0.0 to 1.0 (phi = Tc * freq mod 1.0)
    private final String backgroundState; // "Near Peak", "Ascending Slope", "Near Trough", "Descending Slope"

    private final double rawDepthPpm;
    /**
     * The service's phase test passes 0.0 here; rawDepthPpm is the measured window depth and can
     * also be 0.
     */
    private final double residualDepthPpm;
    /**
     * Equals rawDepthPpm when that is positive, otherwise a depth from the lowest in-window flux
     * against 1.0 plus the pulsation model.
     */
    private final double localDepthPpm;

    public LatteTransitPulsationInfo(int transitIndex, double transitTime, double pulsationPhase,
            String backgroundState, double rawDepthPpm, double residualDepthPpm, double localDepthPpm) {
        this.transitIndex = transitIndex;
        this.transitTime = transitTime;
        this.pulsationPhase = pulsationPhase;
        this.backgroundState = backgroundState;
        this.rawDepthPpm = rawDepthPpm;
        this.residualDepthPpm = residualDepthPpm;
        this.localDepthPpm = localDepthPpm;
    }

    /**
     * Position among the non-null transits evaluated, starting at 1.
     */
    public int getTransitIndex() {
        return transitIndex;
    }

    public double getTransitTime() {
        return transitTime;
    }

    public double getPulsationPhase() {
        return pulsationPhase;
    }

    public String getBackgroundState() {
        return backgroundState;
    }

    public double getRawDepthPpm() {
        return rawDepthPpm;
    }

    public double getResidualDepthPpm() {
        return residualDepthPpm;
    }

    public double getLocalDepthPpm() {
        return localDepthPpm;
    }
}
