package de.elrovan.platte.dto;

/**
 * Represents a warning about overlapping transit times of two planets.
 * Contains the predicted transit times, their time difference, and
 * whether observation data exists for these regions.
 */
public class LatteTransitOverlapWarning {
    
    /**
     * Immutable once built; all values are stored exactly as given.
     */
    private final String planetDesignatorA;  // e.g., "b" or planet name
    private final String planetDesignatorB;  // e.g., "c" or planet name
    private final double predictedTimeA;     // Predicted center time of planet A transit
    private final double predictedTimeB;     // Predicted center time of planet B transit
    private final double overlapTime;        // The overlap time
    /**
     * Nothing here checks that offsetHours matches the gap between predictedTimeA and
     * predictedTimeB; it is kept exactly as passed.
     */
    private final double offsetHours;        // Time difference between planet transit centers in hours
    private final double combinedDurationHours; // Combined transit duration in hours
    private final boolean hasData;           // Whether observation data exists for the overlap region
    /**
     * May be null when no transit event is marked.
     */
    private final LatteTransitEvent markedEvent; // Optional marked transit event
    
    /**
     * Performs no validation; null designators and NaN times are accepted and passed through to
     * the getters.
     */
    public LatteTransitOverlapWarning(String planetDesignatorA, String planetDesignatorB,
                                       double predictedTimeA, double predictedTimeB,
                                       double overlapTime, double offsetHours,
                                       double combinedDurationHours, boolean hasData,
                                       LatteTransitEvent markedEvent) {
        this.planetDesignatorA = planetDesignatorA;
        this.planetDesignatorB = planetDesignatorB;
        this.predictedTimeA = predictedTimeA;
        this.predictedTimeB = predictedTimeB;
        this.overlapTime = overlapTime;
        this.offsetHours = offsetHours;
        this.combinedDurationHours = combinedDurationHours;
        this.hasData = hasData;
        this.markedEvent = markedEvent;
    }
    
    public String getPlanetDesignatorA() {
        return planetDesignatorA;
    }
    
    public String getPlanetDesignatorB() {
        return planetDesignatorB;
    }
    
    public double getPredictedTimeA() {
        return predictedTimeA;
    }
    
    public double getPredictedTimeB() {
        return predictedTimeB;
    }
    
    public double getOverlapTime() {
        return overlapTime;
    }
    
    public double getOffsetHours() {
        return offsetHours;
    }
    
    public double getCombinedDurationHours() {
        return combinedDurationHours;
    }
    
    /**
     * Reports the flag passed in; nothing here checks the data.
     */
    public boolean hasData() {
        return hasData;
    }
    
    public LatteTransitEvent getMarkedEvent() {
        return markedEvent;
    }
}
