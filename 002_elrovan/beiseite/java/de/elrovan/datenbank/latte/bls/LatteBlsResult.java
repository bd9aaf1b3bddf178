package de.elrovan.datenbank.latte.bls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Container for the complete BLS (Box Least Squares) analysis result.
 * Holds both summary candidates and full periodogram data for plotting.
 */
public final class LatteBlsResult {

	private final List<LatteBlsCandidate> candidates;
	private final double[] periodGrid;
	private final double[] powerSpectrum;

	public LatteBlsResult(List<LatteBlsCandidate> candidates,
	                      double[] periodGrid, double[] powerSpectrum) {
		// Copies on input and clones on output keep the stored data unaffected by callers. Null
		// becomes empty.
		this.candidates = candidates != null ? Collections.unmodifiableList(new ArrayList<>(candidates)) : Collections.emptyList();
		this.periodGrid = periodGrid != null ? periodGrid.clone() : new double[0];
		this.powerSpectrum = powerSpectrum != null ? powerSpectrum.clone() : new double[0];
	}

	/** @return the detected transit candidates */
	public List<LatteBlsCandidate> getCandidates() {
		return candidates;
	}

	/** @return the first candidate, or null if no candidates were found */
	public LatteBlsCandidate getBestCandidate() {
		// Relies on the caller's ordering; candidates are never sorted here.
		return candidates.isEmpty() ? null : candidates.get(0);
	}

	/** @return a copy of the period grid */
	public double[] getPeriodGrid() {
		return periodGrid.clone();
	}

	/** @return a copy of the power spectrum */
	public double[] getPowerSpectrum() {
		return powerSpectrum.clone();
	}
}
