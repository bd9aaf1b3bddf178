/*
 * Immutable pair of right ascension and declination that rejects null parts and can also be built
 * from decimal values.
 */
package de.elrovan.platte.dto;

import de.elrovan.datamodel.api.IKoordinate;
import de.elrovan.datamodel.impl.Koordinate;

public record LatteCoordinates(IKoordinate ra, IKoordinate decl) {

    public LatteCoordinates {
        if (ra == null || decl == null) {
            throw new IllegalArgumentException("RA und Deklination duerfen nicht null sein.");
        }
    }

    /**
     * Wraps each decimal value in a Koordinate, and the compact constructor's null check then runs
     * on the wrapped values.
     */
    public LatteCoordinates(double raDecimal, double declDecimal) {
        this(new Koordinate(raDecimal), new Koordinate(declDecimal));
    }

    public double getRaDecimal() {
        return ra.toDecimal();
    }

    public double getDeclDecimal() {
        return decl.toDecimal();
    }
}
