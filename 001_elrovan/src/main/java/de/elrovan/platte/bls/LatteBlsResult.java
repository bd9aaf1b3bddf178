package de.elrovan.platte.bls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the complete result of a Box Least Squares (BLS) search.
 * <p>
 * In addition to the ranked {@link LatteBlsCandidate} candidates, the raw period
 * grid and power spectrum are available for optional visualisation.
 * </p>
 *
 */
public final class LatteBlsResult {

	/** Ranked candidates, best first. */
	private final List<LatteBlsCandidate> candidates;

	/** Period grid in days. */
	private final double[] periodGrid;

	/** BLS power at each trial period. */
	private final double[] powerSpectrum;

	/**
	 * Constructor.
	 *
	 * @param candidates    ranked list of candidates (best first)
	 * @param periodGrid    trial periods in days
	 * @param powerSpectrum BLS power at each trial period
	 */
	public LatteBlsResult(final List<LatteBlsCandidate> candidates,
	                       final double[] periodGrid,
	                       final double[] powerSpectrum) {
		this.candidates = candidates != null
				? Collections.unmodifiableList(new ArrayList<LatteBlsCandidate>(candidates))
				: Collections.<LatteBlsCandidate>emptyList();
		// Arrays are cloned on the way in and again in the getters, so neither the caller nor a
		// reader can change the stored grid or spectrum. A null array becomes an empty one.
		this.periodGrid = periodGrid != null ? periodGrid.clone() : new double[0];
		this.powerSpectrum = powerSpectrum != null ? powerSpectrum.clone() : new double[0];
	}

	/** @return the list of candidates (best first) */
	public List<LatteBlsCandidate> getCandidates() {
		// Already an unmodifiable copy, so it is returned without copying.
		return candidates;
	}

	/**
	 * Returns the best (top-ranked) candidate, or {@code null} if no candidates were found.
	 *
	 * @return the best candidate or {@code null}
	 */
	public LatteBlsCandidate getBestCandidate() {
		// Relies on the caller having passed the candidates best first; the list is not sorted
		// here.
		return candidates.isEmpty() ? null : candidates.get(0);
	}

	/** @return a copy of the trial period grid in days */
	public double[] getPeriodGrid() {
		return periodGrid.clone();
	}

	/** @return a copy of the BLS power at each trial period */
	public double[] getPowerSpectrum() {
		return powerSpectrum.clone();
	}
}
