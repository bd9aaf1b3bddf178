/*
 * Immutable result of a two-dimensional Gaussian fit. It holds amplitude, centre, widths,
 * background and convergence, 3-sigma ellipse axes in pixels and arcseconds with an angle, fit and
 * target sky positions with their offset, and sampled ellipse points. Values are collected in the
 * nested Builder and copied into final fields by the constructor. Unset Builder fields keep its
 * defaults: zero for the fit parameters, NaN for sky positions, offsets and arcsecond axes, true
 * for the inside flag and an empty point array.
 */
package de.elrovan.platte.dto;

public class LatteGaussian2dFitResult {

    private final double amplitude;
    private final double x0;
    private final double y0;
    private final double sigmaX;
    private final double sigmaY;
    private final double background;
    private final boolean converged;

    private final double semiMajor3SigmaPixels;
    private final double semiMinor3SigmaPixels;
    private final double thetaRad;

    /**
     * NaN in these fields means the Builder never set the value.
     */
    private final double fitRa;
    private final double fitDec;
    private final double targetRa;
    private final double targetDec;
    private final double offsetArcsec;
    private final double offsetSigma;
    /**
     * Defaults to true in the Builder, so a result built without setting it reports the target as
     * inside.
     */
    private final boolean targetInside3Sigma;
    private final double semiMajor3SigmaArcsec;
    private final double semiMinor3SigmaArcsec;
    private final double[][] ellipsePointsPixels;

    /**
     * Public, so a result can also be built straight from a Builder without calling build(). Every
     * value is read from the builder at this moment, so later builder changes do not affect this
     * result.
     */
    public LatteGaussian2dFitResult(Builder builder) {
        this.amplitude = builder.amplitude;
        this.x0 = builder.x0;
        this.y0 = builder.y0;
        this.sigmaX = builder.sigmaX;
        this.sigmaY = builder.sigmaY;
        this.background = builder.background;
        this.converged = builder.converged;
        this.semiMajor3SigmaPixels = builder.semiMajor3SigmaPixels;
        this.semiMinor3SigmaPixels = builder.semiMinor3SigmaPixels;
        this.thetaRad = builder.thetaRad;
        this.fitRa = builder.fitRa;
        this.fitDec = builder.fitDec;
        this.targetRa = builder.targetRa;
        this.targetDec = builder.targetDec;
        this.offsetArcsec = builder.offsetArcsec;
        this.offsetSigma = builder.offsetSigma;
        this.targetInside3Sigma = builder.targetInside3Sigma;
        this.semiMajor3SigmaArcsec = builder.semiMajor3SigmaArcsec;
        this.semiMinor3SigmaArcsec = builder.semiMinor3SigmaArcsec;
        // clone copies only the outer array, so the row arrays stay shared with the array given to
        // the Builder. Null becomes an empty array.
        this.ellipsePointsPixels = (builder.ellipsePointsPixels != null) ? builder.ellipsePointsPixels.clone() : new double[0][0];
    }

    /**
     * Each setter returns the builder for chaining; setters can be called in any order and
     * repeated, and the last value wins.
     */
    public static class Builder {
        private double amplitude;
        private double x0;
        private double y0;
        private double sigmaX;
        private double sigmaY;
        private double background;
        private boolean converged;
        private double semiMajor3SigmaPixels;
        private double semiMinor3SigmaPixels;
        private double thetaRad;
        /**
         * NaN defaults mark the sky values as unset, unlike the fit parameters above, which
         * default to 0.
         */
        private double fitRa = Double.NaN;
        private double fitDec = Double.NaN;
        private double targetRa = Double.NaN;
        private double targetDec = Double.NaN;
        private double offsetArcsec = Double.NaN;
        private double offsetSigma = Double.NaN;
        private boolean targetInside3Sigma = true;
        private double semiMajor3SigmaArcsec = Double.NaN;
        private double semiMinor3SigmaArcsec = Double.NaN;
        private double[][] ellipsePointsPixels = new double[0][0];

        public Builder amplitude(double amplitude) { this.amplitude = amplitude; return this; }
        public Builder x0(double x0) { this.x0 = x0; return this; }
        public Builder y0(double y0) { this.y0 = y0; return this; }
        public Builder sigmaX(double sigmaX) { this.sigmaX = sigmaX; return this; }
        public Builder sigmaY(double sigmaY) { this.sigmaY = sigmaY; return this; }
        public Builder background(double background) { this.background = background; return this; }
        public Builder converged(boolean converged) { this.converged = converged; return this; }
        public Builder semiMajor3SigmaPixels(double value) { this.semiMajor3SigmaPixels = value; return this; }
        public Builder semiMinor3SigmaPixels(double value) { this.semiMinor3SigmaPixels = value; return this; }
        public Builder thetaRad(double value) { this.thetaRad = value; return this; }
        public Builder fitRa(double value) { this.fitRa = value; return this; }
        public Builder fitDec(double value) { this.fitDec = value; return this; }
        public Builder targetRa(double value) { this.targetRa = value; return this; }
        public Builder targetDec(double value) { this.targetDec = value; return this; }
        public Builder offsetArcsec(double value) { this.offsetArcsec = value; return this; }
        public Builder offsetSigma(double value) { this.offsetSigma = value; return this; }
        public Builder targetInside3Sigma(boolean value) { this.targetInside3Sigma = value; return this; }
        public Builder semiMajor3SigmaArcsec(double value) { this.semiMajor3SigmaArcsec = value; return this; }
        public Builder semiMinor3SigmaArcsec(double value) { this.semiMinor3SigmaArcsec = value; return this; }
        /**
         * Stores the reference without copying. Copying happens only in the result's constructor,
         * so changes made to the array before build() still appear in the result.
         */
        public Builder ellipsePointsPixels(double[][] value) { this.ellipsePointsPixels = value; return this; }

        public LatteGaussian2dFitResult build() {
            return new LatteGaussian2dFitResult(this);
        }
    }

    public double getAmplitude() { return amplitude; }
    public double getX0() { return x0; }
    public double getY0() { return y0; }
    public double getSigmaX() { return sigmaX; }
    public double getSigmaY() { return sigmaY; }
    public double getBackground() { return background; }
    public boolean isConverged() { return converged; }

    public double getSemiMajor3SigmaPixels() { return semiMajor3SigmaPixels; }
    public double getSemiMinor3SigmaPixels() { return semiMinor3SigmaPixels; }
    public double getThetaRad() { return thetaRad; }

    public double getFitRa() { return fitRa; }
    public double getFitDec() { return fitDec; }
    public double getTargetRa() { return targetRa; }
    public double getTargetDec() { return targetDec; }
    public double getOffsetArcsec() { return offsetArcsec; }
    public double getOffsetSigma() { return offsetSigma; }
    public boolean isTargetInside3Sigma() { return targetInside3Sigma; }
    public double getSemiMajor3SigmaArcsec() { return semiMajor3SigmaArcsec; }
    public double getSemiMinor3SigmaArcsec() { return semiMinor3SigmaArcsec; }
    /**
     * Returns a new outer array on each call, but its rows are the stored row arrays, so writing
     * into a row changes this result.
     */
    public double[][] getEllipsePointsPixels() {
        return ellipsePointsPixels.clone();
    }
}
