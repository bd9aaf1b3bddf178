/*
 * Snapshot of a pixel grid around one transit time: the grid size and origin, the per-pixel mean
 * flux, a pipeline mask flag for each pixel, and a time and flux series for every pixel. The
 * per-pixel series are looked up by row and column through bounds-checked accessors that return an
 * empty array instead of throwing.
 */
package de.elrovan.platte.dto;

import java.io.Serializable;

/**
 * Per-pixel light curve data around a transit time.
 * Contains individual pixel time series.
 */
public class LattePerPixelLightcurveData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double transitTime;

    private final int rows;

    private final int cols;

    private final int startCol;

    private final int startRow;

    private final double[][] meanFlux;

    private final boolean[][] pipelineMask;

    private final double[][][] pixelTimes;

    private final double[][][] pixelFluxes;

    public LattePerPixelLightcurveData(double transitTime,
                                       int rows,
                                       int cols,
                                       int startCol,
                                       int startRow,
                                       double[][] meanFlux,
                                       boolean[][] pipelineMask,
                                       double[][][] pixelTimes,
                                       double[][][] pixelFluxes) {
        this.transitTime = transitTime;
        this.rows = rows;
        this.cols = cols;
        this.startCol = startCol;
        this.startRow = startRow;
        // clone() on a multi-dimensional array copies only the outer array, so the inner rows stay
        // shared with the caller's arrays; a null argument becomes an empty array.
        this.meanFlux = meanFlux != null ? meanFlux.clone() : new double[0][0];
        this.pipelineMask = pipelineMask != null ? pipelineMask.clone() : new boolean[0][0];
        this.pixelTimes = pixelTimes != null ? pixelTimes.clone() : new double[0][0][0];
        this.pixelFluxes = pixelFluxes != null ? pixelFluxes.clone() : new double[0][0][0];
    }

    public double getTransitTime() {
        return transitTime;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    public int getStartCol() {
        return startCol;
    }

    public int getStartRow() {
        return startRow;
    }

    public double[][] getMeanFlux() {
        // This is also a shallow copy: replacing a row in the result does not affect this object,
        // but writing into a row changes its data.
        return meanFlux.clone();
    }

    public boolean[][] getPipelineMask() {
        return pipelineMask.clone();
    }

    /**
     * Indexes first by row, then by column, and any out-of-range pair such as row -1 yields an
     * empty array. The bounds come from the array lengths, not from rows and cols.
     */
    public double[] getPixelTime(int row, int col) {
        if (pixelTimes == null || row < 0 || row >= pixelTimes.length
            || col < 0 || col >= pixelTimes[row].length) {
            return new double[0];
        }
        // Returns the stored series itself, not a copy.
        return pixelTimes[row][col];
    }

    public double[] getPixelFlux(int row, int col) {
        if (pixelFluxes == null || row < 0 || row >= pixelFluxes.length
            || col < 0 || col >= pixelFluxes[row].length) {
            return new double[0];
        }
        return pixelFluxes[row][col];
    }
}
