/*
 * Holds one neighbouring star's catalogue values and its raw and binned light curve as an
 * immutable value. The constructor copies every array and turns a null array into an empty one.
 * Each array getter hands out a fresh copy, so neither the caller's input nor a returned array can
 * change the stored data.
 */
package de.elrovan.datenbank.latte.dto;

import java.util.Arrays;

/**
 * DTO for a nearby target star.
 */
public class LatteNearbyTarget {

    private final long ticId;
    private final double ra;
    private final double dec;
    private final double tessMag;
    private final double distanceArcmin;
    /**
     * Time and flux are paired by index, but their lengths are not checked against each other
     * here.
     */
    private final double[] time;
    private final double[] flux;
    /**
     * The binned series is stored independently of the raw one, and no relation between their
     * lengths is enforced.
     */
    private final double[] binnedTime;
    private final double[] binnedFlux;

    public LatteNearbyTarget(long ticId, double ra, double dec, double tessMag,
                             double distanceArcmin, double[] time, double[] flux,
                             double[] binnedTime, double[] binnedFlux) {
        this.ticId = ticId;
        this.ra = ra;
        this.dec = dec;
        this.tessMag = tessMag;
        this.distanceArcmin = distanceArcmin;
        this.time = time != null ? Arrays.copyOf(time, time.length) : new double[0];
        this.flux = flux != null ? Arrays.copyOf(flux, flux.length) : new double[0];
        this.binnedTime = binnedTime != null ? Arrays.copyOf(binnedTime, binnedTime.length) : new double[0];
        this.binnedFlux = binnedFlux != null ? Arrays.copyOf(binnedFlux, binnedFlux.length) : new double[0];
    }

    public long getTicId() { return ticId; }
    public double getRa() { return ra; }
    public double getDec() { return dec; }
    public double getTessMag() { return tessMag; }
    public double getDistanceArcmin() { return distanceArcmin; }
    public double[] getTime() { return Arrays.copyOf(time, time.length); }
    public double[] getFlux() { return Arrays.copyOf(flux, flux.length); }
    public double[] getBinnedTime() { return Arrays.copyOf(binnedTime, binnedTime.length); }
    public double[] getBinnedFlux() { return Arrays.copyOf(binnedFlux, binnedFlux.length); }

    /**
     * Counts only indices present in both arrays: 100 times and 98 fluxes give 98, and a null
     * input for either gives 0.
     */
    public int getDataPointCount() {
        return Math.min(time.length, flux.length);
    }
}
