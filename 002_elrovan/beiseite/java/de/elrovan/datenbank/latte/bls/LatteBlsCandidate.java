package de.elrovan.datenbank.latte.bls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Represents a single transit candidate found by the BLS algorithm.
 */
public final class LatteBlsCandidate {

	private final double periodDays;
	private final double epochBtjd;
	private final double durationHours;
	private final double depthPpm;
	private final double sde;
	private final double power;
	private final List<Double> transitTimes;
	private final List<double[]> transitWindows;

	public LatteBlsCandidate(double periodDays, double epochBtjd, double durationHours,
	                         double depthPpm, double sde, double power,
	                         List<Double> transitTimes, List<double[]> transitWindows) {
		this.periodDays = periodDays;
		this.epochBtjd = epochBtjd;
		this.durationHours = durationHours;
		this.depthPpm = depthPpm;
		this.sde = sde;
		this.power = power;
		// The lists are copied and wrapped unmodifiable, and null becomes an empty list, so the
		// getters never return null. The double[] windows inside the list are not copied.
		this.transitTimes = transitTimes != null ? Collections.unmodifiableList(new ArrayList<>(transitTimes)) : Collections.emptyList();
		this.transitWindows = transitWindows != null ? Collections.unmodifiableList(new ArrayList<>(transitWindows)) : Collections.emptyList();
	}

	/** @return the candidate period in days */
	public double getPeriodDays() { return periodDays; }

	/** @return the candidate epoch in BTJD */
	public double getEpochBtjd() { return epochBtjd; }

	/** @return the transit duration in hours */
	public double getDurationHours() { return durationHours; }

	/** @return the transit depth in ppm */
	public double getDepthPpm() { return depthPpm; }

	/** @return the Signal Detection Efficiency of this candidate */
	public double getSde() { return sde; }

	/** @return the BLS power of this candidate */
	public double getPower() { return power; }

	/** @return list of transit times in BTJD */
	public List<Double> getTransitTimes() { return transitTimes; }

	/**
	 * Returns the time windows for each transit.
	 * Each element is a double[] with {startTime, endTime}.
	 *
	 * @return list of [startTime, endTime] pairs
	 */
	public List<double[]> getTransitWindows() { return transitWindows; }

	@Override
	public String toString() {
		// Locale.US keeps the decimal point independent of the default locale.
		return String.format(Locale.US,
			"P=%.4f d, T0=%.4f, Dur=%.2fh, Depth=%.0f ppm, SDE=%.1f (%d transits)",
			periodDays, epochBtjd, durationHours, depthPpm, sde, transitTimes.size());
	}
}
