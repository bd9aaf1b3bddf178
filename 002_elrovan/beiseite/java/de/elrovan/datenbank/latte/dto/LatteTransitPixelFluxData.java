package de.elrovan.datenbank.latte.dto;

import java.util.Arrays;

/**
 * Enthält Pixel-für-Pixel-Flux-Daten für ein Fenster um einen Transit:
 * inTransitFlux, outOfTransitFlux und differenceFlux.
 *
 */
public class LatteTransitPixelFluxData {

    private final double transitTime;
    /**
     * Rows may differ in length. A null array is stored as 0x0 and a null row as an empty row, so
     * no field is ever null.
     */
    private final double[][] inTransitFlux;    // shape [nRows][nCols]
    private final double[][] outOfTransitFlux; // shape [nRows][nCols]
    private final double[][] differenceFlux;   // shape [nRows][nCols]
    /**
     * Not copied. Callers must handle null.
     */
    private final LatteWcsInfo wcsInfo;        // kann null sein, falls kein WCS vorhanden

    public LatteTransitPixelFluxData(double transitTime,
                                      double[][] inTransitFlux,
                                      double[][] outOfTransitFlux,
                                      double[][] differenceFlux) {
        this(transitTime, inTransitFlux, outOfTransitFlux, differenceFlux, null);
    }

    public LatteTransitPixelFluxData(double transitTime,
                                      double[][] inTransitFlux,
                                      double[][] outOfTransitFlux,
                                      double[][] differenceFlux,
                                      LatteWcsInfo wcsInfo) {
        this.transitTime = transitTime;
        // The arrays are copied, so later writes by the caller do not reach this object. Each
        // getter returns a fresh full copy on every call.
        this.inTransitFlux = copy2D(inTransitFlux);
        this.outOfTransitFlux = copy2D(outOfTransitFlux);
        this.differenceFlux = copy2D(differenceFlux);
        this.wcsInfo = wcsInfo;
    }

    /**
     * Erstellt eine defensive Kopie eines 2D-Arrays, um Mutation von außen zu verhindern.
     */
    private static double[][] copy2D(double[][] arr) {
        // Null gives an empty array rather than null. Copying each row is a full copy, since the
        // rows hold primitives.
        if (arr == null) return new double[0][0];
        double[][] copy = new double[arr.length][];
        for (int i = 0; i < arr.length; i++) {
            copy[i] = arr[i] != null ? Arrays.copyOf(arr[i], arr[i].length) : new double[0];
        }
        return copy;
    }

    public double getTransitTime() { return transitTime; }

    /**
     * Gibt eine defensive Kopie des In-Transit-Flux-Arrays zurück.
     */
    public double[][] getInTransitFlux() { return copy2D(inTransitFlux); }

    /**
     * Gibt eine defensive Kopie des Out-of-Transit-Flux-Arrays zurück.
     */
    public double[][] getOutOfTransitFlux() { return copy2D(outOfTransitFlux); }

    /**
     * Gibt eine defensive Kopie des Differenz-Flux-Arrays zurück.
     */
    public double[][] getDifferenceFlux() { return copy2D(differenceFlux); }

    public LatteWcsInfo getWcsInfo() { return wcsInfo; }
}
