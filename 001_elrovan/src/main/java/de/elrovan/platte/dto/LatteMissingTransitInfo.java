/*
 * Immutable record of one expected transit for a planet designator: the predicted time, the epoch
 * number it belongs to and a count of data points, all stored exactly as passed, with no null
 * checks or validation.
 */
package de.elrovan.platte.dto;

/**
 * Information about an expected transit of a planet at a given epoch.
 */
public class LatteMissingTransitInfo {

    private final String planetDesignator;

    /**
     * expectedTime and epoch are independent inputs; nothing here derives one from the other or
     * checks that they agree.
     */
    private final double expectedTime;

    private final int epoch;

    private final int dataPointCount;

    public LatteMissingTransitInfo(String planetDesignator,
                                   double expectedTime,
                                   int epoch,
                                   int dataPointCount) {
        this.planetDesignator = planetDesignator;
        this.expectedTime = expectedTime;
        this.epoch = epoch;
        this.dataPointCount = dataPointCount;
    }

    public String getPlanetDesignator() {
        return planetDesignator;
    }

    public double getExpectedTime() {
        return expectedTime;
    }

    public int getEpoch() {
        return epoch;
    }

    public int getDataPointCount() {
        return dataPointCount;
    }
}
