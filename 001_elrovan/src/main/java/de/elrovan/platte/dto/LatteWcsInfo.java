package de.elrovan.platte.dto;

/**
 * Tangent-plane (TAN) mapping between sky coordinates and 0-based pixel positions, plus an
 * optional epoch-corrected target position. All fields are final.
 */
public class LatteWcsInfo {

    private final double crval1;
    private final double crval2;
    private final double crpix1;
    private final double crpix2;
    private final double cd11, cd12, cd21, cd22;
    private final double invCd11, invCd12, invCd21, invCd22;
    private final double targetRa;
    private final double targetDec;

    private final double targetRaEpoch;
    private final double targetDecEpoch;
    private final double pmRa;
    private final double pmDec;
    private final double obsEpoch;

    public LatteWcsInfo(double crval1, double crval2, double crpix1, double crpix2,
                        double cd11, double cd12, double cd21, double cd22,
                        double targetRa, double targetDec) {
        this.crval1 = crval1;
        this.crval2 = crval2;
        this.crpix1 = crpix1;
        this.crpix2 = crpix2;
        this.cd11 = cd11;
        this.cd12 = cd12;
        this.cd21 = cd21;
        this.cd22 = cd22;
        this.targetRa = targetRa;
        this.targetDec = targetDec;

        // No proper motion data passed: epoch coordinates and proper motion are left undefined (NaN)
        this.targetRaEpoch = Double.NaN;
        this.targetDecEpoch = Double.NaN;
        this.pmRa = Double.NaN;
        this.pmDec = Double.NaN;
        this.obsEpoch = Double.NaN;

        // The CD matrix is inverted once here. A near-singular matrix leaves the inverse all zero,
        // so worldToPixel then maps every point to (crpix1 - 1, crpix2 - 1).
        double det = cd11 * cd22 - cd12 * cd21;
        if (Math.abs(det) > 1e-15) {
            invCd11 = cd22 / det;
            invCd12 = -cd12 / det;
            invCd21 = -cd21 / det;
            invCd22 = cd11 / det;
        } else {
            invCd11 = 0;
            invCd12 = 0;
            invCd21 = 0;
            invCd22 = 0;
        }
    }

    /**
     * Copies the geometry and target from base and adds epoch data. Passing NaN keeps the epoch
     * getters falling back to the catalog position.
     */
    public LatteWcsInfo(LatteWcsInfo base, double targetRaEpoch, double targetDecEpoch,
                        double pmRa, double pmDec, double obsEpoch) {
        this.crval1 = base.crval1;
        this.crval2 = base.crval2;
        this.crpix1 = base.crpix1;
        this.crpix2 = base.crpix2;
        this.cd11 = base.cd11;
        this.cd12 = base.cd12;
        this.cd21 = base.cd21;
        this.cd22 = base.cd22;
        this.invCd11 = base.invCd11;
        this.invCd12 = base.invCd12;
        this.invCd21 = base.invCd21;
        this.invCd22 = base.invCd22;
        this.targetRa = base.targetRa;
        this.targetDec = base.targetDec;
        this.targetRaEpoch = targetRaEpoch;
        this.targetDecEpoch = targetDecEpoch;
        this.pmRa = pmRa;
        this.pmDec = pmDec;
        this.obsEpoch = obsEpoch;
    }

    /**
     * Computes pixel coordinates (x, y) from decimal World Coordinates (RA, Dec) using
     * spherical trigonometric tangent plane projection (TAN).
     */
    public double[] worldToPixel(double ra, double dec) {
        double raRad = Math.toRadians(ra);
        double decRad = Math.toRadians(dec);
        double ra0Rad = Math.toRadians(crval1);
        double dec0Rad = Math.toRadians(crval2);

        double cosDec = Math.cos(decRad);
        double sinDec = Math.sin(decRad);
        double cosDec0 = Math.cos(dec0Rad);
        double sinDec0 = Math.sin(dec0Rad);
        double cosDeltaRa = Math.cos(raRad - ra0Rad);
        double sinDeltaRa = Math.sin(raRad - ra0Rad);

        // denom is the cosine of the angular distance from the reference point. At 90° the
        // projection is undefined, so NaN is returned.
        double denom = sinDec0 * sinDec + cosDec0 * cosDec * cosDeltaRa;
        if (Math.abs(denom) < 1e-12) {
            return new double[]{Double.NaN, Double.NaN};
        }

        double x = cosDec * sinDeltaRa / denom;
        double y = (cosDec0 * sinDec - sinDec0 * cosDec * cosDeltaRa) / denom;

        // CD terms are in degrees per pixel, so the plane offsets are converted from radians
        // first.
        double xDeg = Math.toDegrees(x);
        double yDeg = Math.toDegrees(y);

        // Apply inverse CD matrix and add reference pixel coordinates
        double u = invCd11 * xDeg + invCd12 * yDeg;
        double v = invCd21 * xDeg + invCd22 * yDeg;

        // crpix is 1-based and the result is 0-based, so (crval1, crval2) lands on (crpix1 - 1,
        // crpix2 - 1).
        return new double[]{u + crpix1 - 1.0, v + crpix2 - 1.0};
    }

    /**
     * Computes decimal World Coordinates (RA, Dec) from pixel coordinates (x, y).
     */
    public double[] pixelToWorld(double x, double y) {
        // Undoes the 1-based shift applied in worldToPixel.
        double u = x - crpix1 + 1.0;
        double v = y - crpix2 + 1.0;

        // Apply CD matrix to get projection plane coordinates in degrees
        double xi = cd11 * u + cd12 * v;
        double eta = cd21 * u + cd22 * v;

        double xiRad = Math.toRadians(xi);
        double etaRad = Math.toRadians(eta);
        double ra0Rad = Math.toRadians(crval1);
        double dec0Rad = Math.toRadians(crval2);

        double denom = Math.cos(dec0Rad) - etaRad * Math.sin(dec0Rad);
        if (Math.abs(denom) < 1e-12) {
            return new double[]{Double.NaN, Double.NaN};
        }

        double raRad = ra0Rad + Math.atan2(xiRad, denom);
        double decRad = Math.atan2(Math.sin(dec0Rad) + etaRad * Math.cos(dec0Rad),
                Math.sqrt(denom * denom + xiRad * xiRad));

        // Wraps RA into [0, 360): -10 becomes (-10 + 360) % 360 = 350. Dec needs no wrap, since
        // the atan2 second argument is never negative.
        double raDeg = (Math.toDegrees(raRad) % 360.0 + 360.0) % 360.0;
        double decDeg = Math.toDegrees(decRad);

        return new double[]{raDeg, decDeg};
    }

    /**
     * Calculates the rotation angle of the North Celestial Pole on the pixel plane.
     * Returns the angle in radians.
     */
    public double getNorthAngleOnPixelPlane() {
        // North is the pixel direction (invCd12, invCd22). The result is its angle from +y toward
        // +x in radians within (-π, π], 0 for north up. It is 0 when the inverse is all zero.
        return Math.atan2(invCd12, invCd22);
    }

    public double getTargetRa() { return targetRa; }

    public double getTargetDec() { return targetDec; }

    public double getTargetRaEpoch() {
        return !Double.isNaN(targetRaEpoch) ? targetRaEpoch : targetRa;
    }

    public double getTargetDecEpoch() {
        return !Double.isNaN(targetDecEpoch) ? targetDecEpoch : targetDec;
    }

    public double getPmRa() { return pmRa; }

    public double getPmDec() { return pmDec; }

    public double getObsEpoch() { return obsEpoch; }

    /**
     * The epoch coordinates are not part of this check.
     */
    public boolean hasProperMotion() {
        return !Double.isNaN(pmRa) && !Double.isNaN(pmDec) && !Double.isNaN(obsEpoch);
    }

    /**
     * Uses the epoch position when set, otherwise the catalog position.
     */
    public double[] getTargetPixelCoords() {
        return worldToPixel(getTargetRaEpoch(), getTargetDecEpoch());
    }
}
