package de.elrovan.datenbank.latte.vetting;

import java.util.Collections;
import java.util.List;

/**
 * Result of the LATTE momentum dump test. Checks whether any transit coincides with
 * a momentum dump event — such an event causes a spacecraft maneuver that affects the
 * apparent depth and shape of a transit, leading to false signals.
 */
public class LatteMomentumDumpTestResult {

    /**
     * Zero when the four-argument constructor was used, so zero means "not given" rather than
     * "none checked".
     */
    private final int totalTransitsChecked;
    private final int totalMomentumDumps;
    /**
     * Never null; holds the transit indices in the order they were supplied.
     */
    private final List<Integer> overlappingTransitIndices;
    private final boolean passed;
    private final String summary;

    /** Creates a result without a count of checked transits (reported as 0). */
    public LatteMomentumDumpTestResult(int totalMomentumDumps, List<Integer> overlappingTransitIndices, boolean passed, String summary) {
        // Delegates so the null-list handling stays in one place.
        this(0, totalMomentumDumps, overlappingTransitIndices, passed, summary);
    }

    public LatteMomentumDumpTestResult(int totalTransitsChecked, int totalMomentumDumps, List<Integer> overlappingTransitIndices, boolean passed, String summary) {
        this.totalTransitsChecked = totalTransitsChecked;
        this.totalMomentumDumps = totalMomentumDumps;
        // A null list becomes an empty list, so callers can iterate without a null check. The
        // unmodifiable wrapper blocks writes through this object, but it is a view, so later
        // changes to the passed list still show here.
        this.overlappingTransitIndices = overlappingTransitIndices != null ? Collections.unmodifiableList(overlappingTransitIndices) : Collections.emptyList();
        this.passed = passed;
        this.summary = summary;
    }

    /** Number of transits checked (0 if not given). */
    public int getTotalTransitsChecked() {
        return totalTransitsChecked;
    }

    public int getTotalMomentumDumps() {
        return totalMomentumDumps;
    }

    /** Indices of transits that overlap with a momentum dump event. */
    public List<Integer> getOverlappingTransitIndices() {
        return overlappingTransitIndices;
    }

    /** {@code true} if no transit overlaps with a momentum dump event. */
    public boolean isPassed() {
        return passed;
    }

    public String getSummary() {
        return summary;
    }
}
