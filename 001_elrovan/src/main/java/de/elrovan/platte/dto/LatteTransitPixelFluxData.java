package de.elrovan.platte.dto;

import de.elrovan.platte.analysis.LatteGaussian2dFitter;

import java.util.Arrays;

/**
 * Holds pixel-level flux data for transit visualization.
 * Contains fluxes for in-transit, out-of-transit, and difference (dimming) images.
 * Optionally includes WCS information for star identification overlay
 * and Gaussian 2D fit results for PSF shape analysis.
 */
public class LatteTransitPixelFluxData {

    private final double transitTime;
    private final double[][] inTransitFlux;
    private final double[][] outOfTransitFlux;
    private final double[][] differenceFlux;
    private final LatteWcsInfo wcsInfo;
    private final LatteGaussian2dFitResult gaussianFitResult;

    /**
     * Creates pixel flux data without WCS info or Gaussian fit.
     */
    public LatteTransitPixelFluxData(double transitTime,
                                      double[][] inTransitFlux,
                                      double[][] outOfTransitFlux,
                                      double[][] differenceFlux) {
        this(transitTime, inTransitFlux, outOfTransitFlux, differenceFlux, null, null);
    }

    /**
     * Creates pixel flux data with WCS info but without Gaussian fit.
     */
    public LatteTransitPixelFluxData(double transitTime,
                                      double[][] inTransitFlux,
                                      double[][] outOfTransitFlux,
                                      double[][] differenceFlux,
                                      LatteWcsInfo wcsInfo) {
        this(transitTime, inTransitFlux, outOfTransitFlux, differenceFlux, wcsInfo, null);
    }

    /**
     * Creates pixel flux data with WCS info and an explicit Gaussian 2D fit result.
     * Null flux arrays are stored as empty arrays. If no fit result is given and the
     * difference image is at least 3x3, the fit is computed from {@code differenceFlux}.
     *
     * @param gaussianFitResult the Gaussian fit info; may be null
     */
    public LatteTransitPixelFluxData(double transitTime,
                                      double[][] inTransitFlux,
                                      double[][] outOfTransitFlux,
                                      double[][] differenceFlux,
                                      LatteWcsInfo wcsInfo,
                                      LatteGaussian2dFitResult gaussianFitResult) {
        this.transitTime = transitTime;
        // Each image is deep-copied. A null image becomes an array with no rows, and a null row
        // becomes an empty row, so the getters never return null.
        this.inTransitFlux = copy2D(inTransitFlux);
        this.outOfTransitFlux = copy2D(outOfTransitFlux);
        this.differenceFlux = copy2D(differenceFlux);
        this.wcsInfo = wcsInfo;
        // An explicit fit result always wins, even when the image is too small to be fitted here.
        if (gaussianFitResult != null) {
            this.gaussianFitResult = gaussianFitResult;
        } else if (this.differenceFlux.length >= 3
                && this.differenceFlux[0] != null && this.differenceFlux[0].length >= 3) {
            // The fit runs inside the constructor, so building this object costs a full fit.
            // wcsInfo is passed on even when it is null.
            this.gaussianFitResult =
                    LatteGaussian2dFitter.fit(this.differenceFlux, wcsInfo);
        } else {
            this.gaussianFitResult = null;
        }
    }

    /**
     * Deep copy that keeps jagged row lengths. The getters use it too, so callers cannot change
     * the stored images.
     */
    private static double[][] copy2D(double[][] src) {
        if (src == null) return new double[0][0];
        double[][] out = new double[src.length][];
        for (int i = 0; i < src.length; i++) {
            out[i] = src[i] != null ? Arrays.copyOf(src[i], src[i].length) : new double[0];
        }
        return out;
    }

    public double getTransitTime() {
        return transitTime;
    }

    public double[][] getInTransitFlux() {
        // A new deep copy on every call; cache the result when reading it in a loop.
        return copy2D(inTransitFlux);
    }

    public double[][] getOutOfTransitFlux() {
        return copy2D(outOfTransitFlux);
    }

    public double[][] getDifferenceFlux() {
        return copy2D(differenceFlux);
    }

    /**
     * Returns WCS info for pixel-to-sky coordinate transforms,
     * or null if not available.
     */
    public LatteWcsInfo getWcsInfo() {
        return wcsInfo;
    }

    /**
     * Returns the 2D Gaussian fit result fitted to the difference image,
     * or null if the difference image is too small or no fit is available.
     */
    public LatteGaussian2dFitResult getGaussianFitResult() {
        return gaussianFitResult;
    }
}
