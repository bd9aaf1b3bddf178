/*
 * Holds the outcome of the nearest neighbours check. It records how many neighbours were examined,
 * an optional TIC ID of a contaminating neighbour, the largest neighbour dip in ppm with its
 * significance in sigma, and the candidate's transit times split into coincident and
 * non-coincident. The short constructor delegates to the full one with empty time lists. All
 * verdicts come from status: isPassed is true only for PASSED, and isApplicable is false only for
 * SKIPPED.
 */
package de.elrovan.platte.vetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ergebnis des PLATTE Nearest Neighbours Checks.
 *
 * <p>Vergleicht die Transits des Kandidaten mit Transits unmittelbarer Nachbarn. Koinzidiert das
 * Signal genau, steigt das Risiko, dass ein Nachbar tatsächlich die Quelle ist.</p>
 */
public class LatteNearestNeighboursTestResult {

    private final LatteVettingStatus status;
    private final int neighboursChecked;
    private final Long contaminatingTicId;
    private final double maxNeighbourDipPpm;
    private final double maxNeighbourSignificanceSigma;
    private final List<Double> coincidentTransitTimes;
    private final List<Double> nonCoincidentTransitTimes;
    private final String summary;

    public LatteNearestNeighboursTestResult(
            LatteVettingStatus status,
            int neighboursChecked,
            Long contaminatingTicId,
            double maxNeighbourDipPpm,
            double maxNeighbourSignificanceSigma,
            String summary) {
        // Passes empty lists, so results built without per-transit data still return non-null,
        // empty lists.
        this(status, neighboursChecked, contaminatingTicId, maxNeighbourDipPpm, maxNeighbourSignificanceSigma,
                Collections.emptyList(), Collections.emptyList(), summary);
    }

    public LatteNearestNeighboursTestResult(
            LatteVettingStatus status,
            int neighboursChecked,
            Long contaminatingTicId,
            double maxNeighbourDipPpm,
            double maxNeighbourSignificanceSigma,
            List<Double> coincidentTransitTimes,
            List<Double> nonCoincidentTransitTimes,
            String summary) {
        // A null status becomes SKIPPED, which makes both isApplicable and isPassed return false.
        this.status = status != null ? status : LatteVettingStatus.SKIPPED;
        this.neighboursChecked = neighboursChecked;
        this.contaminatingTicId = contaminatingTicId;
        this.maxNeighbourDipPpm = maxNeighbourDipPpm;
        this.maxNeighbourSignificanceSigma = maxNeighbourSignificanceSigma;
        // Copied into a new ArrayList so later changes to the caller's list do not affect this
        // result; null becomes an empty list.
        this.coincidentTransitTimes = coincidentTransitTimes != null
                ? new ArrayList<>(coincidentTransitTimes)
                : Collections.emptyList();
        this.nonCoincidentTransitTimes = nonCoincidentTransitTimes != null
                ? new ArrayList<>(nonCoincidentTransitTimes)
                : Collections.emptyList();
        // A null summary is stored as an empty string.
        this.summary = summary != null ? summary : "";
    }

    public LatteVettingStatus getStatus() {
        return status;
    }

    public int getNeighboursChecked() {
        return neighboursChecked;
    }

    public Long getContaminatingTicId() {
        return contaminatingTicId;
    }

    public double getMaxNeighbourDipPpm() {
        return maxNeighbourDipPpm;
    }

    public double getMaxNeighbourSignificanceSigma() {
        return maxNeighbourSignificanceSigma;
    }

    public List<Double> getCoincidentTransitTimes() {
        return Collections.unmodifiableList(coincidentTransitTimes);
    }

    public List<Double> getNonCoincidentTransitTimes() {
        return Collections.unmodifiableList(nonCoincidentTransitTimes);
    }

    /**
     * Counted from the stored list, so it always equals the size of getCoincidentTransitTimes and
     * is zero when no list was given.
     */
    public int getCoincidentCount() {
        return coincidentTransitTimes.size();
    }

    public String getSummary() {
        return summary;
    }

    public boolean isPassed() {
        return status == LatteVettingStatus.PASSED;
    }

    /**
     * Any status other than SKIPPED counts as applicable, including WARNING and FAILED.
     */
    public boolean isApplicable() {
        return status != LatteVettingStatus.SKIPPED;
    }
}
