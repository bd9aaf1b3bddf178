/*
 * Derives orbital and thermal quantities of a planet from star and orbit data, and classifies
 * planets against fixed habitable-zone and hycean thresholds. The main chain runs from period and
 * stellar mass through Kepler's third law to the semi-major axis, which then feeds the equilibrium
 * temperature and the insolation flux. The lower and upper bound methods shift each input by its
 * error in the direction that pushes the result down or up, then reuse the same formulas. Invalid
 * input is returned as null rather than thrown, so null passes quietly along the chain.
 * German-named methods and short overloads only delegate, and the class holds no mutable state.
 */
package de.elrovan.datenbank.berechnungen;

/**
 * Hilfsklasse mit allgemeinen Berechnungen fuer Exoplanets.
 *
 * <p>Enthaelt Berechnungen zu grosser Halbachse, Gleichgewichtstemperatur und
 * Einstrahlungsfluss sowie Pruefungen fuer konservative und optimistische
 * habitable Zone und Hycean-Kandidaten.
 */
public final class ExoplanetCalculationsUtil {
    /**
     * Solar effective temperature in Kelvin, used to express a star's temperature relative to the
     * Sun in the flux and insolation-to-temperature formulas.
     */
    private static final double SOLAR_TEMPERATURE_K = 5778;
    /**
     * Days per year used to turn an orbital period in days into years, so Kepler's law can be
     * applied in solar units.
     */
    private static final double DAYS_PER_YEAR = 365.25;

    /**
     * Flux thresholds in units of Earth's insolation; an outer edge is the smaller number because
     * a wider orbit receives less flux, so each range runs from OUTER up to INNER.
     */
    public static final double HZ_INSOLATION_OPTIMISTIC_OUTER = 0.25;
    public static final double HZ_INSOLATION_CONSERVATIVE_OUTER = 0.36;
    public static final double HZ_INSOLATION_CONSERVATIVE_INNER = 1.11;
    public static final double HZ_INSOLATION_OPTIMISTIC_INNER = 1.76;

    /**
     * Equilibrium temperature thresholds in Kelvin; the outer edge is again the lower value
     * because a more distant orbit is colder.
     */
    public static final double HZ_TEMP_OPTIMISTIC_OUTER = 195.0;
    public static final double HZ_TEMP_CONSERVATIVE_OUTER = 215.0;
    public static final double HZ_TEMP_CONSERVATIVE_INNER = 285.0;
    public static final double HZ_TEMP_OPTIMISTIC_INNER = 320.0;

    /**
     * Radii in Earth radii; the rocky limit is an exclusive lower bound for hycean candidates, and
     * the hycean limit is an inclusive upper bound.
     */
    public static final double ROCKY_PLANET_MAX_RADIUS_EARTH = 1.6;
    public static final double HYCEAN_PLANET_MAX_RADIUS_EARTH = 2.6;
    public static final double HYCEAN_TEMP_MIN = 200.0;
    public static final double HYCEAN_TEMP_MAX = 500.0;
    public static final double HYCEAN_INSOLATION_MIN = 0.25;
    public static final double HYCEAN_INSOLATION_MAX = 10.4;

    /**
     * The private constructor blocks instantiation, because the class only offers static methods.
     */
    private ExoplanetCalculationsUtil() {
    }

    /** Berechnet die grosse Halbachse aus Periode, Sternradius und logg des Sterns. */
    public static Double calculateSemiMajorAxis(Double period, Double radiusStar, Double logSurfaceGravity) {
        // A null, zero or negative value in any input gives null, and so does a non-positive logg.
        if (period == null || period <= 0 || radiusStar == null || radiusStar <= 0
                || logSurfaceGravity == null || logSurfaceGravity <= 0) {
            return null;
        }
        try {
            // Sternmasse in Sonnenmassen aus logg (log g der Sonne = 4.4378) und Radius
            double mass = Math.pow(10, logSurfaceGravity - 4.4378d) * Math.pow(radiusStar, 2.0);
            // The product is zero only when the squared radius underflows, for example at a radius
            // of 1e-200; null is returned so that Kepler's law never gets a zero mass.
            if (mass <= 0) {
                return null;
            }
            return calculateSemiMajorAxisFromPeriodAndMass(period, mass);
        } catch (RuntimeException exception) {
            return null;
        }
    }

    /** Alias fuer calculateSemiMajorAxis. */
    public static Double berechneGrosseHalbachse(Double period, Double radiusStar, Double logSurfaceGravity) {
        return calculateSemiMajorAxis(period, radiusStar, logSurfaceGravity);
    }

    /** Berechnet die grosse Halbachse in AE aus Periode in Tagen und Sternmasse in Sonnenmassen. */
    public static Double calculateSemiMajorAxisFromPeriodAndMass(Double period, Double mass) {
        if (period == null || period <= 0 || mass == null || mass <= 0) {
            return null;
        }
        try {
            // Uses Kepler's third law in solar units, a^3 = M * P^2 with a in AU, P in years and M
            // in solar masses; for example 365.25 days and 1 solar mass give P = 1 year and a = 1
            // AU.
            double periodYears = period / DAYS_PER_YEAR;
            double semiMajorAxis = Math.cbrt(mass * Math.pow(periodYears, 2.0));
            // Overflow to infinity or underflow to zero gives null, never a non-finite or zero
            // axis.
            return isFinitePositive(semiMajorAxis) ? semiMajorAxis : null;
        } catch (RuntimeException exception) {
            return null;
        }
    }

    /** Alias fuer calculateSemiMajorAxisFromPeriodAndMass. */
    public static Double berechneGrosseHalbachseAusPeriodeUndMasse(Double period, Double mass) {
        return calculateSemiMajorAxisFromPeriodAndMass(period, mass);
    }

    /** Berechnet die untere Unsicherheit der grossen Halbachse mittels Worst-Case-Ansatz. */
    public static Double calculateSemiMajorAxisLower(Double period, Double periodError,
                                                     Double mass, Double massError) {
        if (period == null || period <= 0 || mass == null || mass <= 0) {
            return null;
        }
        // The semi-major axis grows with both mass and period, so subtracting both errors gives
        // the smallest axis; a clamp at 0.01 keeps the values positive, so mass 1.0 with error 1.5
        // becomes 0.01, not -0.5, and an error that is null or not positive leaves the value
        // unchanged.
        double lowMass = (massError != null && massError > 0) ? Math.max(0.01d, mass - massError) : mass;
        double lowPeriod = (periodError != null && periodError > 0) ? Math.max(0.01d, period - periodError) : period;
        return calculateSemiMajorAxisFromPeriodAndMass(lowPeriod, lowMass);
    }

    /** Alias fuer calculateSemiMajorAxisLower. */
    public static Double berechneGrosseHalbachseUnten(Double period, Double periodError, Double mass, Double massError) {
        return calculateSemiMajorAxisLower(period, periodError, mass, massError);
    }

    /** Berechnet die obere Unsicherheit der grossen Halbachse mittels Worst-Case-Ansatz. */
    public static Double calculateSemiMajorAxisUpper(Double period, Double periodError,
                                                     Double mass, Double massError) {
        if (period == null || period <= 0 || mass == null || mass <= 0) {
            return null;
        }
        // Adding both errors gives the largest axis; no clamp is needed because the sum of
        // positive values stays positive.
        double highMass = (massError != null && massError > 0) ? mass + massError : mass;
        double highPeriod = (periodError != null && periodError > 0) ? period + periodError : period;
        return calculateSemiMajorAxisFromPeriodAndMass(highPeriod, highMass);
    }

    /** Alias fuer calculateSemiMajorAxisUpper. */
    public static Double berechneGrosseHalbachseOben(Double period, Double periodError, Double mass, Double massError) {
        return calculateSemiMajorAxisUpper(period, periodError, mass, massError);
    }

    /**
     * Berechnet die Gleichgewichtstemperatur in Kelvin.
     * Sternradius in Sonnenradien, grosse Halbachse in AE.
     */
    public static Double calculateEquilibriumTemperature(Double temperatureStar, Double radiusStar,
                                                         Double semiMajorAxis) {
        // Every input must be present and positive, so the division and square root below stay
        // defined.
        if (temperatureStar == null || temperatureStar <= 0 || radiusStar == null || radiusStar <= 0
                || semiMajorAxis == null || semiMajorAxis <= 0) {
            return null;
        }
        try {
            // AE in Sonnenradien umrechnen
            double smaSolarRadii = semiMajorAxis * 215.032d;
            // Both lengths are now in solar radii, so the ratio has no unit; for a Sun-like star
            // (5778 K, 1 solar radius) at 1 AU this gives 5778 * sqrt(1 / 430.064), about 278.6 K.
            double temperature = temperatureStar * Math.sqrt(radiusStar / (2.0 * smaSolarRadii));
            return isFinitePositive(temperature) ? temperature : null;
        } catch (RuntimeException exception) {
            return null;
        }
    }

    /** Alias fuer calculateEquilibriumTemperature. */
    public static Double berechneEquilibriumTemperatur(Double temperatureStar, Double radiusStar,
                                                       Double semiMajorAxis) {
        return calculateEquilibriumTemperature(temperatureStar, radiusStar, semiMajorAxis);
    }

    /** Berechnet die Gleichgewichtstemperatur aus Periode, Masse und Sternparametern. */
    public static Double calculateEquilibriumTemperatureFromPeriod(Double period, Double mass,
                                                                   Double radiusStar, Double temperatureStar) {
        // If the period or mass is invalid, the axis is null, and the temperature method then
        // returns null through its own check.
        Double semiMajorAxis = calculateSemiMajorAxisFromPeriodAndMass(period, mass);
        return calculateEquilibriumTemperature(temperatureStar, radiusStar, semiMajorAxis);
    }

    /** Alias fuer calculateEquilibriumTemperatureFromPeriod. */
    public static Double berechneEquilibriumTemperaturAusPeriode(Double period, Double mass,
                                                                 Double radiusStar, Double temperatureStar) {
        return calculateEquilibriumTemperatureFromPeriod(period, mass, radiusStar, temperatureStar);
    }

    /** Berechnet die Gleichgewichtstemperatur direkt aus dem Einstrahlungsfluss. */
    public static Double calculateEquilibriumTemperatureFromInsolation(Double insolationFlux) {
        if (insolationFlux == null || insolationFlux <= 0) {
            return null;
        }
        try {
            // 0.0023252353138137577 = Sonnenradius / (2 * 1 AE), in Sonnenradien
            double temperature = SOLAR_TEMPERATURE_K * Math.sqrt(0.0023252353138137577)
                    * Math.pow(insolationFlux, 0.25);
            return isFinitePositive(temperature) ? temperature : null;
        } catch (RuntimeException exception) {
            return null;
        }
    }

    /** Alias fuer calculateEquilibriumTemperatureFromInsolation. */
    public static Double berechneEquilibriumTemperaturAusEinstrahlungsfluss(Double insolationFlux) {
        return calculateEquilibriumTemperatureFromInsolation(insolationFlux);
    }

    /** Short alias for calculateEquilibriumTemperatureFromInsolation. */
    public static Double calculateEquilibriumTemperature(Double insolationFlux) {
        return calculateEquilibriumTemperatureFromInsolation(insolationFlux);
    }

    /** German short alias for calculateEquilibriumTemperatureFromInsolation. */
    public static Double berechneEquilibriumTemperatur(Double insolationFlux) {
        return calculateEquilibriumTemperatureFromInsolation(insolationFlux);
    }

    /**
     * Berechnet die untere Unsicherheit der Gleichgewichtstemperatur.
     * Verwendet den hoechsten SMA (obere SMA-Grenze), um ein Minimum der Temperatur zu erhalten.
     */
    public static Double calculateEquilibriumTemperatureLower(Double period, Double periodError,
                                                              Double mass, Double massError,
                                                              Double radiusStar, Double radiusStarError,
                                                              Double temperatureStar, Double temperatureStarError) {
        // Temperature falls with a cooler star, a smaller star and a wider orbit, so all three
        // inputs are pushed in that direction.
        if (temperatureStar == null || temperatureStar <= 0) {
            return null;
        }
        // The lowered star temperature is clamped at 100 K so that a large error cannot make it
        // zero or negative.
        double lowTemp = (temperatureStarError != null && temperatureStarError > 0)
                ? Math.max(100d, temperatureStar - temperatureStarError) : temperatureStar;
        if (radiusStar == null || radiusStar <= 0) {
            return null;
        }
        double lowRadius = (radiusStarError != null && radiusStarError > 0)
                ? Math.max(0.01d, radiusStar - radiusStarError) : radiusStar;
        // The upper axis bound gives the coldest case; an invalid period or mass yields null
        // there, and the temperature method then returns null.
        Double highSma = calculateSemiMajorAxisUpper(period, periodError, mass, massError);
        return calculateEquilibriumTemperature(lowTemp, lowRadius, highSma);
    }

    /** Alias fuer calculateEquilibriumTemperatureLower. */
    public static Double berechneEquilibriumTemperaturUnten(Double period, Double periodError,
                                                            Double mass, Double massError,
                                                            Double radiusStar, Double radiusStarError,
                                                            Double temperatureStar, Double temperatureStarError) {
        return calculateEquilibriumTemperatureLower(period, periodError, mass, massError,
                radiusStar, radiusStarError, temperatureStar, temperatureStarError);
    }

    /**
     * Berechnet die obere Unsicherheit der Gleichgewichtstemperatur.
     * Verwendet den niedrigsten SMA (untere SMA-Grenze), um ein Maximum der Temperatur zu erhalten.
     */
    public static Double calculateEquilibriumTemperatureUpper(Double period, Double periodError,
                                                              Double mass, Double massError,
                                                              Double radiusStar, Double radiusStarError,
                                                              Double temperatureStar, Double temperatureStarError) {
        if (temperatureStar == null || temperatureStar <= 0) {
            return null;
        }
        // The hotter case uses the star temperature plus its error, with no clamp because the
        // value only increases.
        double highTemp = (temperatureStarError != null && temperatureStarError > 0)
                ? temperatureStar + temperatureStarError : temperatureStar;
        if (radiusStar == null || radiusStar <= 0) {
            return null;
        }
        double highRadius = (radiusStarError != null && radiusStarError > 0)
                ? radiusStar + radiusStarError : radiusStar;
        // The lower axis bound, with period and mass reduced and clamped at 0.01, gives the
        // closest orbit and so the highest temperature.
        Double lowSma = calculateSemiMajorAxisLower(period, periodError, mass, massError);
        return calculateEquilibriumTemperature(highTemp, highRadius, lowSma);
    }

    /** Alias fuer calculateEquilibriumTemperatureUpper. */
    public static Double berechneEquilibriumTemperaturOben(Double period, Double periodError,
                                                           Double mass, Double massError,
                                                           Double radiusStar, Double radiusStarError,
                                                           Double temperatureStar, Double temperatureStarError) {
        return calculateEquilibriumTemperatureUpper(period, periodError, mass, massError,
                radiusStar, radiusStarError, temperatureStar, temperatureStarError);
    }

    /** Berechnet den bolometrischen Einstrahlungsfluss aus Sternparametern und Orbitalabstand. */
    public static Double calculateInsolationFlux(Double temperatureStar, Double radiusStar, Double semiMajorAxis) {
        if (temperatureStar == null || temperatureStar <= 0 || radiusStar == null || radiusStar <= 0
                || semiMajorAxis == null || semiMajorAxis <= 0) {
            return null;
        }
        try {
            // Luminosity relative to the Sun is R^2 * (T / 5778)^4 by the Stefan-Boltzmann
            // scaling, with R in solar radii.
            double luminosityRatio = Math.pow(radiusStar, 2.0) * Math.pow(temperatureStar / SOLAR_TEMPERATURE_K, 4.0);
            // Dividing by the axis squared gives flux relative to Earth's; a Sun-like star gives
            // 1.0 at 1 AU and 4.0 at 0.5 AU.
            double flux = luminosityRatio / Math.pow(semiMajorAxis, 2.0);
            return isFinitePositive(flux) ? flux : null;
        } catch (RuntimeException exception) {
            return null;
        }
    }

    /**
     * Works out the axis from period and mass first; if that is null, the flux is null as well.
     */
    public static Double calculateInsolationFluxFromPeriod(Double period, Double mass,
                                                           Double radiusStar, Double temperatureStar) {
        Double semiMajorAxis = calculateSemiMajorAxisFromPeriodAndMass(period, mass);
        return calculateInsolationFlux(temperatureStar, radiusStar, semiMajorAxis);
    }

    public static Double berechneEinstrahlungsflussAusPeriode(Double period, Double mass,
                                                              Double radiusStar, Double temperatureStar) {
        return calculateInsolationFluxFromPeriod(period, mass, radiusStar, temperatureStar);
    }

    /**
     * A positive semi-major axis that was given is preferred; if it is null, zero or negative, the
     * axis is derived from period and mass instead.
     */
    public static Double calculateInsolationFlux(Double period, Double semiMajorAxis, Double mass,
                                                 Double radiusStar, Double temperatureStar) {
        if (semiMajorAxis != null && semiMajorAxis > 0) {
            return calculateInsolationFlux(temperatureStar, radiusStar, semiMajorAxis);
        }
        return calculateInsolationFluxFromPeriod(period, mass, radiusStar, temperatureStar);
    }

    /**
     * The three-argument overload begins with star temperature, while the five-argument one begins
     * with period; all parameters are Double, so swapping arguments compiles without error.
     */
    public static Double berechneEinstrahlungsfluss(Double temperatureStar, Double radiusStar,
                                                    Double semiMajorAxis) {
        return calculateInsolationFlux(temperatureStar, radiusStar, semiMajorAxis);
    }

    public static Double berechneEinstrahlungsfluss(Double period, Double semiMajorAxis, Double mass,
                                                    Double radiusStar, Double temperatureStar) {
        return calculateInsolationFlux(period, semiMajorAxis, mass, radiusStar, temperatureStar);
    }

    /** Prueft konservative habitable Zone ueber Einstrahlungsfluss: 0.36 Fe <= F <= 1.11 Fe. */
    public static boolean isConservativeHabitableZoneInsolation(Double insolationFlux) {
        // Both ends are inclusive and null gives false, so 0.36 and 1.11 pass while 1.12 does not.
        return insolationFlux != null
                && insolationFlux >= HZ_INSOLATION_CONSERVATIVE_OUTER
                && insolationFlux <= HZ_INSOLATION_CONSERVATIVE_INNER;
    }

    /**
     * Delegates unchanged to the English-named check.
     */
    public static boolean istInKonservativerHabitablerZoneEinstrahlung(Double insolationFlux) {
        return isConservativeHabitableZoneInsolation(insolationFlux);
    }

    /** Prueft optimistische habitable Zone ueber Einstrahlungsfluss: 0.25 Fe <= F <= 1.76 Fe. */
    public static boolean isOptimisticHabitableZoneInsolation(Double insolationFlux) {
        // The optimistic range contains the conservative one, so any flux passing the conservative
        // check also passes this one.
        return insolationFlux != null
                && insolationFlux >= HZ_INSOLATION_OPTIMISTIC_OUTER
                && insolationFlux <= HZ_INSOLATION_OPTIMISTIC_INNER;
    }

    public static boolean istInOptimistischerHabitablerZoneEinstrahlung(Double insolationFlux) {
        return isOptimisticHabitableZoneInsolation(insolationFlux);
    }

    /** Prueft konservative habitable Zone ueber Temperatur: 215 K <= Teq <= 285 K. */
    public static boolean isConservativeHabitableZoneTemperature(Double equilibriumTemperature) {
        // Inclusive Kelvin bounds: 215.0 and 285.0 pass, 214.9 does not, and null gives false.
        return equilibriumTemperature != null
                && equilibriumTemperature >= HZ_TEMP_CONSERVATIVE_OUTER
                && equilibriumTemperature <= HZ_TEMP_CONSERVATIVE_INNER;
    }

    public static boolean istInKonservativerHabitablerZoneTemperatur(Double equilibriumTemperature) {
        return isConservativeHabitableZoneTemperature(equilibriumTemperature);
    }

    /** Prueft optimistische habitable Zone ueber Temperatur: 195 K <= Teq <= 320 K. */
    public static boolean isOptimisticHabitableZoneTemperature(Double equilibriumTemperature) {
        // The optimistic range, 195 to 320 K, contains the conservative range, 215 to 285 K.
        return equilibriumTemperature != null
                && equilibriumTemperature >= HZ_TEMP_OPTIMISTIC_OUTER
                && equilibriumTemperature <= HZ_TEMP_OPTIMISTIC_INNER;
    }

    public static boolean istInOptimistischerHabitablerZoneTemperatur(Double equilibriumTemperature) {
        return isOptimisticHabitableZoneTemperature(equilibriumTemperature);
    }

    /**
     * Hycean-Kandidaten-Kriterien ueber Temperatur (1.6 < Rp <= 2.6 Re, 200 K <= Teq <= 500 K).
     */
    public static boolean isHyceanCandidate(Double planetRadius, Double equilibriumTemperature) {
        // The radius must be strictly above 1.6 but may equal 2.6, so 1.6 fails and 2.6 passes; a
        // planet of 2.0 Earth radii at 350 K passes.
        return planetRadius != null && equilibriumTemperature != null
                && planetRadius > ROCKY_PLANET_MAX_RADIUS_EARTH
                && planetRadius <= HYCEAN_PLANET_MAX_RADIUS_EARTH
                && equilibriumTemperature >= HYCEAN_TEMP_MIN
                && equilibriumTemperature <= HYCEAN_TEMP_MAX;
    }

    public static boolean istHyceanKandidat(Double planetRadius, Double equilibriumTemperature) {
        return isHyceanCandidate(planetRadius, equilibriumTemperature);
    }

    /**
     * Hycean-Kandidaten-Kriterien ueber Einstrahlungsfluss (1.6 < Rp <= 2.6 Re, 0.25 <= F <= 10.4 Fe).
     */
    public static boolean isHyceanCandidateInsolation(Double planetRadius, Double insolationFlux) {
        // The same radius window as the temperature check, paired with inclusive flux bounds; 2.0
        // Earth radii at flux 5.0 passes, and flux 10.5 fails.
        return planetRadius != null && insolationFlux != null
                && planetRadius > ROCKY_PLANET_MAX_RADIUS_EARTH
                && planetRadius <= HYCEAN_PLANET_MAX_RADIUS_EARTH
                && insolationFlux >= HYCEAN_INSOLATION_MIN
                && insolationFlux <= HYCEAN_INSOLATION_MAX;
    }

    public static boolean istHyceanKandidatEinstrahlung(Double planetRadius, Double insolationFlux) {
        return isHyceanCandidateInsolation(planetRadius, insolationFlux);
    }

    /**
     * Rejects NaN, both infinities, zero and negative values, so that overflow or underflow in the
     * formulas gives null.
     */
    private static boolean isFinitePositive(double zahlenwert) {
        return !Double.isNaN(zahlenwert) && !Double.isInfinite(zahlenwert) && zahlenwert > 0;
    }
}
