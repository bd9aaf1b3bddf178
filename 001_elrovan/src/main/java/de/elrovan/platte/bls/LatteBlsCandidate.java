package de.elrovan.platte.bls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Represents a single candidate signal detected by the Box Least Squares (BLS) algorithm.
 * <p>
 * Each candidate holds the estimated orbital period, the reference epoch (transit centre),
 * the transit duration, depth, Signal Detection Efficiency (SDE), and the BLS power.
 * Additionally, the object carries a list of predicted transit time points and the
 * corresponding transit time windows.
 * </p>
 *
 */
public final class LatteBlsCandidate {

	/** Orbital period in days. */
	private final double periodDays;

	/** Reference epoch (BTJD). */
	private final double epochBtjd;

	/** Full transit duration in hours. */
	private final double durationHours;

	/** Transit depth in parts per million (ppm). */
	private final double depthPpm;

	/** Signal Detection Efficiency (unitless). */
	private final double sde;

	/** BLS power value at this period. */
	private final double power;

	/** Predicted mid-transit times (BTJD). */
	private final List<Double> transitTimes;

	/**
	 * Transit time windows for each predicted transit, as a list of {@code double[]}.
	 */
	private final List<double[]> transitWindows;

	/**
	 * Constructor.
	 *
	 * @param periodDays    orbital period in days
	 * @param epochBtjd     reference transit epoch in BTJD
	 * @param durationHours transit duration in hours
	 * @param depthPpm      transit depth in ppm
	 * @param sde           signal detection efficiency
	 * @param power         BLS power at this candidate's period
	 * @param transitTimes  predicted transit time points
	 * @param transitWindows time windows for each transit
	 */
	public LatteBlsCandidate(final double periodDays,
	                          final double epochBtjd,
	                          final double durationHours,
	                          final double depthPpm,
	                          final double sde,
	                          final double power,
	                          final List<Double> transitTimes,
	                          final List<double[]> transitWindows) {
		this.periodDays = periodDays;
		this.epochBtjd = epochBtjd;
		this.durationHours = durationHours;
		this.depthPpm = depthPpm;
		this.sde = sde;
		this.power = power;
		// Copies the list so later changes by the caller do not show here, and wraps it read-only.
		// A null list becomes an empty list, so toString and callers can call size() without a
		// null check.
		this.transitTimes = transitTimes != null
				? Collections.unmodifiableList(new ArrayList<Double>(transitTimes))
				: Collections.<Double>emptyList();
		// Same copy rule as the times, but only the list is copied. Each double[] window is still
		// the array the caller passed in.
		this.transitWindows = transitWindows != null
				? Collections.unmodifiableList(new ArrayList<double[]>(transitWindows))
				: Collections.<double[]>emptyList();
	}

	public double getPeriodDays()       { return periodDays; }
	public double getEpochBtjd()         { return epochBtjd; }
	public double getDurationHours()     { return durationHours; }
	public double getDepthPpm()          { return depthPpm; }
	public double getSde()               { return sde; }
	public double getPower()             { return power; }
	public List<Double>   getTransitTimes()   { return transitTimes; }
	public List<double[]> getTransitWindows() { return transitWindows; }

	@Override
	public String toString() {
		// Locale.US keeps a decimal point whatever the default locale is, e.g. "P=3.1416 d,
		// T0=1500.2500, Dur=2.40h, Depth=850 ppm, SDE=12.3 (7 transits)".
		return String.format(Locale.US,
				"P=%.4f d, T0=%.4f, Dur=%.2fh, Depth=%.0f ppm, SDE=%.1f (%d transits)",
				periodDays, epochBtjd, durationHours, depthPpm, sde, transitTimes.size());
	}
}
