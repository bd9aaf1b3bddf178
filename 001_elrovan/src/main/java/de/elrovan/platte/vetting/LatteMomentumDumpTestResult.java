/*
 * Immutable carrier for the momentum dump check result: counts of checked transits and dumps, the
 * 1-based indices of overlapping transits, the pass flag and a summary line.
 */
package de.elrovan.platte.vetting;

import java.util.Collections;
import java.util.List;

public class LatteMomentumDumpTestResult {
    private final int totalTransitsChecked;
    private final int totalMomentumDumps;
    private final List<Integer> overlappingTransitIndices;
    private final boolean passed;
    private final String summary;

    public LatteMomentumDumpTestResult(int totalMomentumDumps, List<Integer> overlappingTransitIndices,
            boolean passed, String summary) {
        // Shorthand that records zero transits checked.
        this(0, totalMomentumDumps, overlappingTransitIndices, passed, summary);
    }

    public LatteMomentumDumpTestResult(int totalTransitsChecked, int totalMomentumDumps,
            List<Integer> overlappingTransitIndices,
            boolean passed, String summary) {
        this.totalTransitsChecked = totalTransitsChecked;
        this.totalMomentumDumps = totalMomentumDumps;
        // A null list becomes empty; otherwise the list is wrapped read-only, so getter callers
        // cannot change it, though later changes to the passed list still show through.
        this.overlappingTransitIndices = overlappingTransitIndices != null
                ? Collections.unmodifiableList(overlappingTransitIndices)
                : Collections.emptyList();
        this.passed = passed;
        this.summary = summary;
    }

    public int getTotalTransitsChecked() {
        return totalTransitsChecked;
    }

    public int getTotalMomentumDumps() {
        return totalMomentumDumps;
    }

    public List<Integer> getOverlappingTransitIndices() {
        return overlappingTransitIndices;
    }

    public boolean isPassed() {
        return passed;
    }

    public String getSummary() {
        return summary;
    }
}
