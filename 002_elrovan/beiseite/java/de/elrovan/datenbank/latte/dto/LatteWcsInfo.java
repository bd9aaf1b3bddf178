package de.elrovan.datenbank.latte.dto;

/**
 * World Coordinate System (WCS) Informationen für Pixel-zu-Himmelskoordinaten-Konvertierung.
 *
 */
public class LatteWcsInfo {

    /**
     * Gnomonic (TAN) projection with a CD matrix in degrees per pixel. Pixel coordinates on the
     * outside are 0-based.
     */
    private final double crval1;  // RA des Referenzpunkts (Grad)
    private final double crval2;  // Dec des Referenzpunkts (Grad)
    private final double crpix1;  // X-Pixel des Referenzpunkts
    private final double crpix2;  // Y-Pixel des Referenzpunkts
    private final double cd11;    // Transformationsmatrix-Element
    private final double cd12;
    private final double cd21;
    private final double cd22;
    private final double invCd11; // Inverse Transformationsmatrix
    private final double invCd12;
    private final double invCd21;
    private final double invCd22;
    private final double targetRa;
    private final double targetDec;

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

        // Inverse of the 2x2 CD matrix. Example: cd11 = cd22 = 0.001, off-diagonals 0, gives det
        // 1e-6 and inverse diagonals 1000.
        double det = cd11 * cd22 - cd12 * cd21;
        if (Math.abs(det) > 1e-15) {
            this.invCd11 = cd22 / det;
            this.invCd12 = -cd12 / det;
            this.invCd21 = -cd21 / det;
            this.invCd22 = cd11 / det;
        } else {
            this.invCd11 = 0;
            this.invCd12 = 0;
            this.invCd21 = 0;
            this.invCd22 = 0;
        }
    }

    /**
     * Konvertiert Himmelskoordinaten (RA, Dec) in Pixelkoordinaten.
     *
     * @param ra  Rektaszension in Grad
     * @param dec Deklination in Grad
     * @return Array [x, y] mit Pixelkoordinaten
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

        // The denominator is the cosine of the angular distance from the reference point. Only
        // values near zero (about 90 degrees away) are rejected; points farther than that still
        // get a result.
        double denom = sinDec0 * sinDec + cosDec0 * cosDec * cosDeltaRa;
        if (Math.abs(denom) < 1e-12) {
            return new double[]{Double.NaN, Double.NaN};
        }
        double xi = cosDec * sinDeltaRa / denom;
        double eta = (cosDec0 * sinDec - sinDec0 * cosDec * cosDeltaRa) / denom;

        double xiDeg = Math.toDegrees(xi);
        double etaDeg = Math.toDegrees(eta);
        double deltaX = invCd11 * xiDeg + invCd12 * etaDeg;
        double deltaY = invCd21 * xiDeg + invCd22 * etaDeg;

        // Subtracting 1 turns FITS 1-based CRPIX into 0-based indices. pixelToWorld adds the 1
        // back, so the two methods invert each other.
        return new double[]{deltaX + crpix1 - 1.0, deltaY + crpix2 - 1.0};
    }

    /**
     * Konvertiert Pixelkoordinaten in Himmelskoordinaten (RA, Dec).
     *
     * @param x Pixel-X
     * @param y Pixel-Y
     * @return Array [ra, dec] in Grad
     */
    public double[] pixelToWorld(double x, double y) {
        double deltaX = x - crpix1 + 1.0;
        double deltaY = y - crpix2 + 1.0;

        double xiDeg = cd11 * deltaX + cd12 * deltaY;
        double etaDeg = cd21 * deltaX + cd22 * deltaY;
        double xi = Math.toRadians(xiDeg);
        double eta = Math.toRadians(etaDeg);
        double ra0Rad = Math.toRadians(crval1);
        double dec0Rad = Math.toRadians(crval2);

        double denom = Math.cos(dec0Rad) - eta * Math.sin(dec0Rad);
        if (Math.abs(denom) < 1e-12) {
            return new double[]{Double.NaN, Double.NaN};
        }
        double raRad = ra0Rad + Math.atan2(xi, denom);
        double decRad = Math.atan2(
                Math.sin(dec0Rad) + eta * Math.cos(dec0Rad),
                Math.sqrt(denom * denom + xi * xi)
        );

        // Wraps RA into [0, 360), e.g. -10 becomes 350.
        double ra = (Math.toDegrees(raRad) % 360.0 + 360.0) % 360.0;
        double dec = Math.toDegrees(decRad);

        return new double[]{ra, dec};
    }

    /**
     * Gibt die Richtung nach Norden (zunehmender Dec) in der Pixel-Ebene zurück.
     */
    public double getNorthAngleOnPixelPlane() {
        // North is the pixel direction (invCd12, invCd22). The result is its angle from +y toward
        // +x in radians, 0 for north up. With a singular CD matrix it is atan2(0, 0) = 0.
        return Math.atan2(invCd12, invCd22);
    }

    public double getTargetRa() { return targetRa; }

    public double getTargetDec() { return targetDec; }

    public double[] getTargetPixelCoords() {
        // NaN when the target lies about 90 degrees or more from the reference point.
        return worldToPixel(targetRa, targetDec);
    }
}
