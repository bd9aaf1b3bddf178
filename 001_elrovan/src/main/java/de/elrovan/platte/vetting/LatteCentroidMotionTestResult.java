/*
 * Immutable holder for one centroid-motion test outcome: a status, column, row and total shift in
 * pixels, a significance in sigma, and a summary. A null status becomes SKIPPED and a null summary
 * becomes an empty string, so those getters never return null. The disposition logic reads only
 * getStatus.
 */
package de.elrovan.platte.vetting;

public class LatteCentroidMotionTestResult {

    private final LatteVettingStatus status;
    private final double columnShiftPixels;
    private final double rowShiftPixels;
    private final double totalShiftPixels;
    private final double significanceSigma;
    private final String summary;

    public LatteCentroidMotionTestResult(
            LatteVettingStatus status,
            double columnShiftPixels,
            double rowShiftPixels,
            double totalShiftPixels,
            double significanceSigma,
            String summary) {
        this.status = status != null ? status : LatteVettingStatus.SKIPPED;
        this.columnShiftPixels = columnShiftPixels;
        this.rowShiftPixels = rowShiftPixels;
        // The total shift is stored as given, not computed from the column and row shifts, so the
        // caller must keep the three consistent.
        this.totalShiftPixels = totalShiftPixels;
        this.significanceSigma = significanceSigma;
        this.summary = summary != null ? summary : "";
    }

    public LatteVettingStatus getStatus() {
        return status;
    }

    public double getColumnShiftPixels() {
        return columnShiftPixels;
    }

    public double getRowShiftPixels() {
        return rowShiftPixels;
    }

    public double getTotalShiftPixels() {
        return totalShiftPixels;
    }

    public double getSignificanceSigma() {
        return significanceSigma;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isPassed() {
        return status == LatteVettingStatus.PASSED;
    }

    /**
     * WARNING and FAILED count as applicable but not passed. Only SKIPPED is inapplicable.
     */
    public boolean isApplicable() {
        return status != LatteVettingStatus.SKIPPED;
    }
}
