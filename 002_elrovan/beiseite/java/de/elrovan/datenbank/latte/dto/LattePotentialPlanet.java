/*
 * Groups transit events into one candidate and computes all averages once, in the constructor, so
 * the getters only read stored values. The event list is copied into an unmodifiable list, so
 * later changes to the caller's list don't alter the count or the means. Duration and depth are
 * averaged over all events. Radius, period and impact parameter are averaged only over the events
 * that supply a value. A mean with no contributors, and every mean of an empty group, is NaN.
 */
package de.elrovan.datenbank.latte.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DTO für einen potentiellen Planeten – eine Gruppe von Transits.
 *
 * Aggregierte Felder (Mittelwerte) werden direkt im Konstruktor berechnet.
 */
public class LattePotentialPlanet {

    private final String planetDesignator;
    /**
     * Unmodifiable copy that getTransitEvents returns directly. The event objects themselves are
     * still shared with the caller.
     */
    private final List<LatteTransitEvent> transitEvents;

    private final double meanDurationHours;
    private final double meanDepthPpm;
    private final double meanPlanetRadiusEarth;
    private final double meanPlanetRadiusJupiter;
    private final double meanEstimatedPeriodDays;
    private final double meanImpactParameter;
    private final double observedPeriodDays;

    public LattePotentialPlanet(String planetDesignator,
                                List<LatteTransitEvent> transitEvents,
                                double observedPeriodDays) {
        this.planetDesignator = planetDesignator;
        this.transitEvents = transitEvents != null
                ? Collections.unmodifiableList(new ArrayList<>(transitEvents))
                : Collections.emptyList();
        this.observedPeriodDays = observedPeriodDays;

        // With no events every mean is NaN, which also avoids dividing by zero below.
        if (!this.transitEvents.isEmpty()) {
            double durSum = 0, depthSum = 0;
            double rEarthSum = 0, rJupSum = 0, periodSum = 0, impactSum = 0;
            // Each optional quantity has its own counter. With three events where one Earth radius
            // is NaN, the radius mean is the sum of the other two divided by 2, not 3.
            int rEarthCount = 0, rJupCount = 0, periodCount = 0, impactCount = 0;
            for (LatteTransitEvent e : this.transitEvents) {
                // Duration and depth are summed without a NaN check, so one NaN event value makes
                // that mean NaN.
                durSum += e.getDurationHours();
                depthSum += e.getDepthPpm();
                if (!Double.isNaN(e.getPlanetRadiusEarth())) { rEarthSum += e.getPlanetRadiusEarth(); rEarthCount++; }
                if (!Double.isNaN(e.getPlanetRadiusJupiter())) { rJupSum += e.getPlanetRadiusJupiter(); rJupCount++; }
                if (!Double.isNaN(e.getEstimatedOrbitalPeriodDays())) { periodSum += e.getEstimatedOrbitalPeriodDays(); periodCount++; }
                // Whether an event counts here is decided by its own hasImpactParameter, not by a
                // NaN test.
                if (e.hasImpactParameter()) { impactSum += e.getImpactParameter(); impactCount++; }
            }
            int n = this.transitEvents.size();
            this.meanDurationHours = durSum / n;
            this.meanDepthPpm = depthSum / n;
            this.meanPlanetRadiusEarth = rEarthCount > 0 ? rEarthSum / rEarthCount : Double.NaN;
            this.meanPlanetRadiusJupiter = rJupCount > 0 ? rJupSum / rJupCount : Double.NaN;
            this.meanEstimatedPeriodDays = periodCount > 0 ? periodSum / periodCount : Double.NaN;
            this.meanImpactParameter = impactCount > 0 ? impactSum / impactCount : Double.NaN;
        } else {
            this.meanDurationHours = Double.NaN;
            this.meanDepthPpm = Double.NaN;
            this.meanPlanetRadiusEarth = Double.NaN;
            this.meanPlanetRadiusJupiter = Double.NaN;
            this.meanEstimatedPeriodDays = Double.NaN;
            this.meanImpactParameter = Double.NaN;
        }
    }

    public String getPlanetDesignator() { return planetDesignator; }
    public List<LatteTransitEvent> getTransitEvents() { return transitEvents; }
    public int getTransitCount() { return transitEvents.size(); }

    public double getMeanDurationHours() { return meanDurationHours; }
    public double getMeanDepthPpm() { return meanDepthPpm; }
    public double getMeanPlanetRadiusEarth() { return meanPlanetRadiusEarth; }
    public double getMeanPlanetRadiusJupiter() { return meanPlanetRadiusJupiter; }
    public double getMeanEstimatedPeriodDays() { return meanEstimatedPeriodDays; }
    public double getMeanImpactParameter() { return meanImpactParameter; }

    /** Beobachtete Periode in Tagen, oder NaN. */
    public double getObservedPeriodDays() { return observedPeriodDays; }
    /**
     * A period of zero or below counts as absent, the same as NaN.
     */
    public boolean hasObservedPeriod() {
        return !Double.isNaN(observedPeriodDays) && observedPeriodDays > 0;
    }

    /**
     * NaN and negative means count as absent, while a mean of exactly zero counts as present.
     */
    public boolean hasImpactParameter() {
        return !Double.isNaN(meanImpactParameter) && meanImpactParameter >= 0;
    }
}
