/*
 * Holds the outcome of a pixel-file analysis: a flux array, an optional aperture raster object,
 * and a set of stellar parameters that can be changed after construction. The flux array is copied
 * both when stored and on every read, so neither the caller's array nor a returned array is shared
 * with this object. The raster object is kept by reference. Each stellar value and each error
 * bound starts as NaN, meaning not available, and the Gaia id starts as null. The has...Error
 * methods report whether at least one bound of a pair has been set.
 */
package de.elrovan.platte.dto;

import java.util.Arrays;

/**
 * Ergebnis der TPF-Analyse (Target Pixel File).
 * Enthält eine Apertur-Flux-Kurve, optionale Apertur-Rasterdaten und Sternparameter.
 */
public class LatteTpfResult {

    /**
     * May be null when the constructor receives null. Getters then return null, not an empty
     * array.
     */
    private final double[] smallApertureFlux;

    // Optionale Apertur-Rasterdaten
    private final LatteApertureImageData apertureImageData;

    // Sternparameter (NaN = nicht verfügbar)
    private double stellarRadius = Double.NaN;         // solar radii
    private double stellarMass = Double.NaN;           // solar masses
    private double stellarTeff = Double.NaN;           // K
    private double stellarLogg = Double.NaN;           // log10(cm/s²)
    /**
     * Lower and upper bounds are stored independently, and either one may stay NaN while the other
     * is set.
     */
    private double stellarRadiusErrorLower = Double.NaN;
    private double stellarRadiusErrorUpper = Double.NaN;
    private double stellarMassErrorLower = Double.NaN;
    private double stellarMassErrorUpper = Double.NaN;
    private double stellarTeffErrorLower = Double.NaN;
    private double stellarTeffErrorUpper = Double.NaN;
    private double stellarLoggErrorLower = Double.NaN;
    private double stellarLoggErrorUpper = Double.NaN;
    /**
     * Uses a boxed Long so that null, not NaN, marks the id as unknown.
     */
    private Long gaiaId = null;

    public LatteTpfResult(double[] smallApertureFlux, LatteApertureImageData apertureImageData) {
        // The copy means later writes to the caller's array do not change the stored curve.
        this.smallApertureFlux = smallApertureFlux != null ? Arrays.copyOf(smallApertureFlux, smallApertureFlux.length) : null;
        this.apertureImageData = apertureImageData;
    }

    public double[] getSmallApertureFlux() {
        // Each call allocates a new array, so writes by the caller to the result have no effect
        // here.
        return smallApertureFlux != null ? Arrays.copyOf(smallApertureFlux, smallApertureFlux.length) : null;
    }

    /**
     * Apertur-Rasterdaten (kann {@code null} sein).
     */
    public LatteApertureImageData getApertureImageData() { return apertureImageData; }

    // === Sternparameter ===

    public double getStellarRadius() { return stellarRadius; }
    /**
     * No validation is done here. Passing Double.NaN puts the value back into the not-available
     * state.
     */
    public void setStellarRadius(double v) { this.stellarRadius = v; }

    public double getStellarMass() { return stellarMass; }
    public void setStellarMass(double v) { this.stellarMass = v; }

    public double getStellarTeff() { return stellarTeff; }
    public void setStellarTeff(double v) { this.stellarTeff = v; }

    public double getStellarLogg() { return stellarLogg; }
    public void setStellarLogg(double v) { this.stellarLogg = v; }

    public double getStellarRadiusErrorLower() { return stellarRadiusErrorLower; }
    public void setStellarRadiusErrorLower(double v) { this.stellarRadiusErrorLower = v; }
    public double getStellarRadiusErrorUpper() { return stellarRadiusErrorUpper; }
    public void setStellarRadiusErrorUpper(double v) { this.stellarRadiusErrorUpper = v; }
    /**
     * True when at least one bound is non-NaN. For example, lower 0.05 with upper NaN gives true,
     * so callers still have to check each bound before using it.
     */
    public boolean hasStellarRadiusError() {
        return !Double.isNaN(stellarRadiusErrorLower) || !Double.isNaN(stellarRadiusErrorUpper);
    }

    public double getStellarMassErrorLower() { return stellarMassErrorLower; }
    public void setStellarMassErrorLower(double v) { this.stellarMassErrorLower = v; }
    public double getStellarMassErrorUpper() { return stellarMassErrorUpper; }
    public void setStellarMassErrorUpper(double v) { this.stellarMassErrorUpper = v; }
    public boolean hasStellarMassError() {
        return !Double.isNaN(stellarMassErrorLower) || !Double.isNaN(stellarMassErrorUpper);
    }

    public double getStellarTeffErrorLower() { return stellarTeffErrorLower; }
    public void setStellarTeffErrorLower(double v) { this.stellarTeffErrorLower = v; }
    public double getStellarTeffErrorUpper() { return stellarTeffErrorUpper; }
    public void setStellarTeffErrorUpper(double v) { this.stellarTeffErrorUpper = v; }
    public boolean hasStellarTeffError() {
        return !Double.isNaN(stellarTeffErrorLower) || !Double.isNaN(stellarTeffErrorUpper);
    }

    public double getStellarLoggErrorLower() { return stellarLoggErrorLower; }
    public void setStellarLoggErrorLower(double v) { this.stellarLoggErrorLower = v; }
    public double getStellarLoggErrorUpper() { return stellarLoggErrorUpper; }
    public void setStellarLoggErrorUpper(double v) { this.stellarLoggErrorUpper = v; }
    public boolean hasStellarLoggError() {
        return !Double.isNaN(stellarLoggErrorLower) || !Double.isNaN(stellarLoggErrorUpper);
    }

    public Long getGaiaId() { return gaiaId; }
    public void setGaiaId(Long gaiaId) { this.gaiaId = gaiaId; }
}
