/*
 * Immutable holder for a neighbouring star: its ticId, sky position, TESS magnitude and angular
 * distance in arcminutes, plus raw and binned light-curve arrays. The arrays are copied both on
 * the way in and on the way out, so no caller shares storage with the object.
 */
package de.elrovan.platte.dto;

import java.util.Arrays;

/**
 * DTO für nahe Nachbar-Ziele.
 */
public class LatteNearbyTarget {

    private final long ticId;

    private final double ra;

    private final double dec;

    private final double tessMag;

    private final double distanceArcmin;

    private final double[] time;

    private final double[] flux;

    private final double[] binnedTime;

    private final double[] binnedFlux;

    /**
     * Null arrays become empty ones, so the getters never return null; the four array lengths are
     * not checked against each other.
     */
    public LatteNearbyTarget(long ticId,
                             double ra,
                             double dec,
                             double tessMag,
                             double distanceArcmin,
                             double[] time,
                             double[] flux,
                             double[] binnedTime,
                             double[] binnedFlux) {
        this.ticId = ticId;
        this.ra = ra;
        this.dec = dec;
        this.tessMag = tessMag;
        this.distanceArcmin = distanceArcmin;

        // Defensive copies to avoid external mutation of arrays
        this.time = time != null ? Arrays.copyOf(time, time.length) : new double[0];
        this.flux = flux != null ? Arrays.copyOf(flux, flux.length) : new double[0];
        this.binnedTime = binnedTime != null ? Arrays.copyOf(binnedTime, binnedTime.length) : new double[0];
        this.binnedFlux = binnedFlux != null ? Arrays.copyOf(binnedFlux, binnedFlux.length) : new double[0];
    }

    public long getTicId() {
        return ticId;
    }

    public double getRa() {
        return ra;
    }

    public double getDec() {
        return dec;
    }

    public double getTessMag() {
        return tessMag;
    }

    public double getDistanceArcmin() {
        return distanceArcmin;
    }

    public double[] getTime() {
        // Each call allocates a fresh copy, so loops should fetch the array once rather than once
        // per element.
        return Arrays.copyOf(time, time.length);
    }

    public double[] getFlux() {
        return Arrays.copyOf(flux, flux.length);
    }

    public double[] getBinnedTime() {
        return Arrays.copyOf(binnedTime, binnedTime.length);
    }

    public double[] getBinnedFlux() {
        return Arrays.copyOf(binnedFlux, binnedFlux.length);
    }

    /**
     * Uses the shorter of time and flux because their lengths may differ: 100 times and 98 fluxes
     * give 98. The binned arrays are not counted.
     */
    public int getDataPointCount() {
        return Math.min(time.length, flux.length);
    }
}
