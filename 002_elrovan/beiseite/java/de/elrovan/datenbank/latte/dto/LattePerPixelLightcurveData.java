package de.elrovan.datenbank.latte.dto;

import java.io.Serializable;

/**
 * Per-Pixel Lightcurve data for a specific transit.
 * Allows viewing the lightcurve of individual pixels in a grid.
 *
 * Each pixel has its own time array.
 */
public class LattePerPixelLightcurveData implements Serializable {
    /**
     * All fields are primitives or primitive arrays, so the default serialization covers them.
     */
    private static final long serialVersionUID = 1L;

    private final double transitTime;

    // Grid info
    private final int rows;
    /**
     * rows and cols are stored as given and are not checked against the array dimensions.
     */
    private final int cols;
    private final int startCol;
    private final int startRow;

    // Per-pixel mean flux for spatial display (rows x cols)
    private final double[][] meanFlux;

    // Per-pixel pipeline mask (true = included in aperture mask)
    private final boolean[][] pipelineMask;

    // Per-pixel time and flux arrays stored as 3D arrays
    // [row][col][timeIndex]
    // Each pixel has its own time array
    private final double[][][] pixelTimes;
    private final double[][][] pixelFluxes;

    /**
     * Creates a PerPixelLightcurveData with 3D arrays.
     *
     * @param transitTime center transit time
     * @param rows grid rows
     * @param cols grid columns
     * @param startCol starting column in full TPF
     * @param startRow starting row in full TPF
     * @param meanFlux mean flux per pixel for spatial display (rows x cols)
     * @param pipelineMask pipeline aperture mask (true = included)
     * @param pixelTimes 3D time array [rows][cols][timeSteps] - each pixel has its own times
     * @param pixelFluxes 3D flux array [rows][cols][timeSteps] - each pixel has its own fluxes
     */
    public LattePerPixelLightcurveData(double transitTime, int rows, int cols,
                                        int startCol, int startRow,
                                        double[][] meanFlux, boolean[][] pipelineMask,
                                        double[][][] pixelTimes, double[][][] pixelFluxes) {
        this.transitTime = transitTime;
        this.rows = rows;
        this.cols = cols;
        this.startCol = startCol;
        this.startRow = startRow;
        // clone() on a multi-dimensional array copies only the outer level; inner rows stay shared
        // with the caller. Null becomes an empty array.
        this.meanFlux = meanFlux != null ? meanFlux.clone() : new double[0][0];
        this.pipelineMask = pipelineMask != null ? pipelineMask.clone() : new boolean[0][0];
        this.pixelTimes = pixelTimes != null ? pixelTimes.clone() : new double[0][0][0];
        this.pixelFluxes = pixelFluxes != null ? pixelFluxes.clone() : new double[0][0][0];
    }

    public double getTransitTime() { return transitTime; }
    public int getRows() { return rows; }
    public int getCols() { return cols; }
    public int getStartCol() { return startCol; }
    public int getStartRow() { return startRow; }
    /**
     * Also a shallow copy: changes to a returned row change this object's data.
     */
    public double[][] getMeanFlux() { return meanFlux.clone(); }
    public boolean[][] getPipelineMask() { return pipelineMask.clone(); }

    /**
     * Returns the time array for a specific pixel.
     */
    public double[] getPixelTime(int row, int col) {
        // Out-of-range indices yield an empty array instead of an exception; the bounds come from
        // the actual arrays, not from rows and cols.
        if (pixelTimes == null || row < 0 || row >= pixelTimes.length ||
            col < 0 || col >= pixelTimes[row].length) {
            return new double[0];
        }
        // The stored array itself, not a copy, is returned.
        return pixelTimes[row][col];
    }

    /**
     * Returns the flux array for a specific pixel.
     */
    public double[] getPixelFlux(int row, int col) {
        if (pixelFluxes == null || row < 0 || row >= pixelFluxes.length ||
            col < 0 || col >= pixelFluxes[row].length) {
            return new double[0];
        }
        // The stored array itself, not a copy, is returned.
        return pixelFluxes[row][col];
    }
}
