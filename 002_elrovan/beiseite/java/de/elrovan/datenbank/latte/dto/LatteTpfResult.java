/*
 * Carries the small-aperture flux and the aperture image data, plus stellar parameters and a Gaia
 * id that can be filled in afterwards through setters. The flux array is copied both on the way in
 * and on the way out. The image data object is stored and returned as the same reference.
 */
package de.elrovan.datenbank.latte.dto;

import java.util.Arrays;

/** Result holding small aperture flux, aperture image data, and optional stellar parameters. */
public class LatteTpfResult {
    /**
     * Null stays null instead of becoming an empty array, so callers of the getter must check for
     * null.
     */
    private final double[] smallApertureFlux;
    private final LatteApertureImageData apertureImageData;

    // Stellar parameters (optional)
    private double stellarRadius = Double.NaN;  // R_Sun
    /**
     * Like the radius, each stellar value starts as NaN and reads as not set until its setter is
     * called.
     */
    private double stellarMass = Double.NaN;      // M_Sun
    private double stellarTeff = Double.NaN;      // K
    private double stellarLogg = Double.NaN;      // log10(cm/s^2)
    /**
     * A boxed Long, so null can mark a missing id separately from every numeric value.
     */
    private Long gaiaId = null;                   // null if unavailable

    public LatteTpfResult(double[] smallApertureFlux, LatteApertureImageData apertureImageData) {
        this.smallApertureFlux = smallApertureFlux != null ? Arrays.copyOf(smallApertureFlux, smallApertureFlux.length) : null;
        this.apertureImageData = apertureImageData;
    }

    public double[] getSmallApertureFlux() { return smallApertureFlux != null ? Arrays.copyOf(smallApertureFlux, smallApertureFlux.length) : null; }
    public LatteApertureImageData getApertureImageData() { return apertureImageData; }

    public double getStellarRadius() { return stellarRadius; }
    public void setStellarRadius(double stellarRadius) { this.stellarRadius = stellarRadius; }
    public double getStellarMass() { return stellarMass; }
    public void setStellarMass(double stellarMass) { this.stellarMass = stellarMass; }
    public double getStellarTeff() { return stellarTeff; }
    public void setStellarTeff(double stellarTeff) { this.stellarTeff = stellarTeff; }
    public double getStellarLogg() { return stellarLogg; }
    public void setStellarLogg(double stellarLogg) { this.stellarLogg = stellarLogg; }

    /** Gaia source id, or null if unavailable. */
    public Long getGaiaId() { return gaiaId; }
    public void setGaiaId(Long gaiaId) { this.gaiaId = gaiaId; }
}
