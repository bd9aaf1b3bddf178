/*
 * Immutable per-transit record for Test 2. It holds the transit's index and time, the pulsation
 * phase at that time, a background-state label, and three depth values in ppm. The shorter
 * constructor delegates to the full one with a null candidate name, so callers that do not track
 * candidates still get a complete record.
 */
package de.elrovan.platte.pulsation;

/**
 * Pulsation phase information for a single transit event.
 * <p>
 * Stores the pulsation phase at the time of transit, the background
 * pulsation state, and the raw, residual and local transit depths.</p>
 */
public class LatteTransitPulsationInfo {

    private final int transitIndex;
    private final double transitTime;
    private final double pulsationPhase;
    /**
     * Free-text label, stored as given.
     */
    private final String backgroundState;
    private final double rawDepthPpm;
    private final double residualDepthPpm;
    private final double localDepthPpm;
    /**
     * Null when the shorter constructor was used.
     */
    private final String candidateName;

    public LatteTransitPulsationInfo(int transitIndex, double transitTime,
                                     double pulsationPhase, String backgroundState,
                                     double rawDepthPpm, double residualDepthPpm,
                                     double localDepthPpm) {
        // Delegates so all field assignments happen in one constructor. The candidate name is left
        // null.
        this(transitIndex, transitTime, pulsationPhase, backgroundState,
                rawDepthPpm, residualDepthPpm, localDepthPpm, null);
    }

    public LatteTransitPulsationInfo(int transitIndex, double transitTime,
                                     double pulsationPhase, String backgroundState,
                                     double rawDepthPpm, double residualDepthPpm,
                                     double localDepthPpm, String candidateName) {
        // All values are stored as given, with no range checks.
        this.transitIndex = transitIndex;
        this.transitTime = transitTime;
        this.pulsationPhase = pulsationPhase;
        this.backgroundState = backgroundState;
        this.rawDepthPpm = rawDepthPpm;
        this.residualDepthPpm = residualDepthPpm;
        this.localDepthPpm = localDepthPpm;
        this.candidateName = candidateName;
    }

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

    /**
     * Candidate name this transit belongs to, or {@code null} if not set.
     */
    public String getCandidateName() {
        return candidateName;
    }
}
