/*
 * Immutable exoplanet population point with orbital period, radius, insolation and two flags; the
 * equilibrium temperature is derived from insolation on demand.
 */
package de.elrovan.platte.dto;

import de.elrovan.datenbank.berechnungen.ExoplanetCalculationsUtil;

public record LatteExoplanetPopulationItem(
        double periodDays,
        double radiusEarth,
        double insolationEarth,
        boolean isConfirmed,
        boolean isPht
) {
    /**
     * Sets insolation to NaN, which hasInsolation reports as absent.
     */
    public LatteExoplanetPopulationItem(
            double periodDays,
            double radiusEarth,
            boolean isConfirmed,
            boolean isPht
    ) {
        this(periodDays, radiusEarth, Double.NaN, isConfirmed, isPht);
    }

    /**
     * Zero and negative insolation also count as absent.
     */
    public boolean hasInsolation() {
        return !Double.isNaN(insolationEarth) && insolationEarth > 0.0;
    }

    /**
     * Recomputed on every call through ExoplanetCalculationsUtil, and a null result becomes NaN so
     * callers test only for NaN.
     */
    public double equilibriumTemperatureK() {
        Double teq = ExoplanetCalculationsUtil.calculateEquilibriumTemperatureFromInsolation(insolationEarth);
        return teq != null ? teq : Double.NaN;
    }

    /**
     * Requires a temperature that is both non-NaN and positive.
     */
    public boolean hasEquilibriumTemperature() {
        return !Double.isNaN(equilibriumTemperatureK()) && equilibriumTemperatureK() > 0.0;
    }
}
