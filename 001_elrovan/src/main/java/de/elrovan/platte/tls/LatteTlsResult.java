/*
 * Holds the outcome of a transit search: the candidate list, the tested period grid and the power
 * value for each period. Candidates keep the order given, and the first one is returned as the
 * best. The dialog also maps table rows to this order.
 */
package de.elrovan.platte.tls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LatteTlsResult {

    private final List<LatteTlsCandidate> candidates;
    private final double[] periodGrid;
    private final double[] powerSpectrum;

    public LatteTlsResult(List<LatteTlsCandidate> candidates, double[] periodGrid, double[] powerSpectrum) {
        this.candidates = candidates != null ? Collections.unmodifiableList(new ArrayList<>(candidates)) : Collections.<LatteTlsCandidate>emptyList();
        // Arrays are cloned when stored and again in each getter, so neither the caller's array
        // nor a returned copy can change the stored data. A null array becomes an empty one.
        this.periodGrid = periodGrid != null ? periodGrid.clone() : new double[0];
        this.powerSpectrum = powerSpectrum != null ? powerSpectrum.clone() : new double[0];
    }

    public List<LatteTlsCandidate> getCandidates() {
        return candidates;
    }

    public LatteTlsCandidate getBestCandidate() {
        // Returns null when there are no candidates.
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    public double[] getPeriodGrid() {
        return periodGrid.clone();
    }

    public double[] getPowerSpectrum() {
        return powerSpectrum.clone();
    }
}
