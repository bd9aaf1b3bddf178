/*
 * Holds one transit-search candidate: period in days, epoch, duration in hours, depth in ppm, SDE,
 * power, and the list of individual transit times and windows. The dialog reads a candidate whose
 * transit-time list has exactly one entry as a single transit and draws it around T0 without
 * folding on the period.
 */
package de.elrovan.platte.tls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class LatteTlsCandidate {

    private final double periodDays;
    private final double epochBtjd;
    private final double durationHours;
    private final double depthPpm;
    private final double sde;
    private final double power;
    private final List<Double> transitTimes;
    private final List<double[]> transitWindows;

    public LatteTlsCandidate(double periodDays, double epochBtjd, double durationHours,
                              double depthPpm, double sde, double power,
                              List<Double> transitTimes, List<double[]> transitWindows) {
        this.periodDays = periodDays;
        this.epochBtjd = epochBtjd;
        this.durationHours = durationHours;
        this.depthPpm = depthPpm;
        this.sde = sde;
        this.power = power;
        // Copies the caller's list into an unmodifiable list, so later changes to the caller's
        // list do not reach this object. A null list becomes an empty list, so size() and
        // isSingleTransit work without a null check and report zero transits.
        this.transitTimes = transitTimes != null ? Collections.unmodifiableList(new ArrayList<>(transitTimes)) : Collections.<Double>emptyList();
        // Only the list is copied here; the double[] window arrays themselves are shared with the
        // caller.
        this.transitWindows = transitWindows != null ? Collections.unmodifiableList(new ArrayList<>(transitWindows)) : Collections.<double[]>emptyList();
    }

    public double getPeriodDays() {
        return periodDays;
    }

    public double getEpochBtjd() {
        return epochBtjd;
    }

    public double getDurationHours() {
        return durationHours;
    }

    public double getDepthPpm() {
        return depthPpm;
    }

    public double getSde() {
        return sde;
    }

    public double getPower() {
        return power;
    }

    public List<Double> getTransitTimes() {
        return transitTimes;
    }

    public List<double[]> getTransitWindows() {
        return transitWindows;
    }

    /**
     * True only for exactly one recorded transit time; zero or several times give false whatever
     * periodDays holds.
     */
    public boolean isSingleTransit() {
        return transitTimes.size() == 1;
    }

    @Override
    public String toString() {
        // Locale.US keeps the decimal separator a dot under any default locale.
        return String.format(Locale.US,
            "P=%.4f d, T0=%.4f, Dur=%.2fh, Depth=%.0f ppm, SDE=%.1f (%d transits)",
            periodDays, epochBtjd, durationHours, depthPpm, sde, transitTimes.size());
    }
}
