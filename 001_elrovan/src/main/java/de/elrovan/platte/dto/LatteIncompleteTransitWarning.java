/*
 * Immutable warning about one transit, carrying its time, its duration in hours, its depth in
 * parts per million, a text reason and the related LatteTransitEvent.
 */
package de.elrovan.platte.dto;

public class LatteIncompleteTransitWarning {

    private final double transitTime;

    private final double durationHours;

    private final double depthPpm;

    private final String reason;

    private final LatteTransitEvent event;

    /**
     * Stores every argument as given, with no null checks and no range checks, so reason and event
     * may be null.
     */
    public LatteIncompleteTransitWarning(double transitTime, double durationHours, double depthPpm,
                                         String reason, LatteTransitEvent event) {
        this.transitTime = transitTime;
        this.durationHours = durationHours;
        this.depthPpm = depthPpm;
        this.reason = reason;
        this.event = event;
    }

    public double getTransitTime() {
        return transitTime;
    }

    public double getDurationHours() {
        return durationHours;
    }

    public double getDepthPpm() {
        return depthPpm;
    }

    public String getReason() {
        return reason;
    }

    public LatteTransitEvent getEvent() {
        return event;
    }
}
