package de.elrovan.datenbank.latte.dto;

import java.util.Locale;
import java.util.Objects;

/**
 * Repräsentiert einen einzelnen Transit-Event mit allen relevanten Parametern.
 *
 */
public class LatteTransitEvent {

    /**
     * Times are in days: durationHours is their difference times 24. After every constructor,
     * startTime <= endTime, unless an input is NaN.
     */
    private final double startTime;
    private final double endTime;
    private final double transitTime;
    private final double durationHours;
    private final double depthPpm;
    private final double depthPercent;
    private final double planetRadiusEarth;
    private final double planetRadiusJupiter;
    private final double estimatedPeriodDays;
    private final double impactParameter;
    private final double stellarRadius;
    private final double stellarMass;

    /**
     * Erstellt einen Transit-Event aus Grobschätzung (ohne Impact-Parameter).
     *
     * @param startTime    Startzeit des Transits
     * @param endTime      Endzeit des Transits
     * @param depthPpm     Transit-Tiefe in ppm
     * @param stellarRadius Stern-Radius in Sonnenradien
     * @param stellarMass  Stern-Masse in Sonnenmassen
     */
    public LatteTransitEvent(double startTime, double endTime, double depthPpm, double stellarRadius, double stellarMass) {
        // NaN marks "no impact parameter given". The full constructor turns it into 0.0 only when
        // it can also estimate a period.
        this(startTime, endTime, depthPpm, Double.NaN, stellarRadius, stellarMass);
    }

    /**
     * Erstellt einen Transit-Event mit allen Parametern inkl. Impact-Parameter.
     *
     * @param startTime    Startzeit des Transits
     * @param endTime      Endzeit des Transits
     * @param depthPpm     Transit-Tiefe in ppm
     * @param impactParameter Impact-Parameter b
     * @param stellarRadius Stern-Radius in Sonnenradien
     * @param stellarMass  Stern-Masse in Sonnenmassen
     */
    public LatteTransitEvent(double startTime, double endTime, double depthPpm, double impactParameter, double stellarRadius, double stellarMass) {
        // Start and end are sorted, so reversed times are accepted and the duration is never
        // negative. If either input is NaN, both bounds become NaN.
        this.startTime = Math.min(startTime, endTime);
        this.endTime = Math.max(startTime, endTime);
        // The midpoint of the window, e.g. start 100.0 and end 100.2 give 100.1.
        this.transitTime = (this.startTime + this.endTime) / 2.0;

        this.stellarRadius = stellarRadius;
        this.stellarMass = stellarMass;

        double durationDays = this.endTime - this.startTime;
        this.durationHours = durationDays * 24.0;

        // A negative depth is clamped to 0. A depth of 0 skips the radius estimate, leaving both
        // radii NaN. Example: 10000 ppm gives 1.0 percent.
        double safeDepthPpm = Math.max(0.0, depthPpm);
        this.depthPpm = safeDepthPpm;
        this.depthPercent = safeDepthPpm / 10000.0;

        if (!Double.isNaN(stellarRadius) && stellarRadius > 0 && safeDepthPpm > 0) {
            // Depth is the squared radius ratio, so its square root is Rp/Rs. The factors 109.2
            // and 9.73 turn solar radii into Earth and Jupiter radii. Example: 10000 ppm with Rs =
            // 1 gives ratio 0.1, i.e. 10.92 Earth or 0.973 Jupiter radii.
            double depthRatio = safeDepthPpm / 1_000_000.0;
            double rplanetOverRs = Math.sqrt(depthRatio);
            this.planetRadiusEarth = rplanetOverRs * stellarRadius * 109.2;
            this.planetRadiusJupiter = rplanetOverRs * stellarRadius * 9.73;
        } else {
            this.planetRadiusEarth = Double.NaN;
            this.planetRadiusJupiter = Double.NaN;
        }

        if (!Double.isNaN(stellarRadius) && stellarRadius > 0 && !Double.isNaN(stellarMass) && stellarMass > 0 && durationDays > 0) {
            // The period grows with the cube of the duration, so doubling the duration multiplies
            // it by 8. Example: 0.1 d, M = 1, R = 1 gives 1.32207, cubed about 2.31 days.
            double kepler = 13.2207 * durationDays * Math.cbrt(stellarMass) / stellarRadius;
            this.estimatedPeriodDays = Math.pow(kepler, 3);

            // When a period is estimated, a NaN or negative b is replaced by 0.0.
            if (!Double.isNaN(impactParameter) && impactParameter >= 0) {
                this.impactParameter = impactParameter;
            } else {
                // Standard-Annahme für zentrale Transite (b ≈ 0.0)
                this.impactParameter = 0.0;
            }
        } else {
            this.estimatedPeriodDays = Double.NaN;
            // Without a period estimate, b is kept exactly as given, even if negative.
            // hasImpactParameter() reports false for negative or NaN values.
            this.impactParameter = !Double.isNaN(impactParameter) ? impactParameter : Double.NaN;
        }
    }

    /**
     * Konstruktor für bereits berechnete Werte.
     *
     * @param startTime              Startzeit
     * @param endTime                Endzeit
     * @param transitTime            Transit-Mittelpunkt
     * @param durationHours          Transit-Dauer in Stunden
     * @param depthPpm               Transit-Tiefe in ppm
     * @param depthPercent           Transit-Tiefe in Prozent
     * @param planetRadiusEarth      Planetenradius in Erdradien
     * @param planetRadiusJupiter    Planetenradius in Jupiterradien
     * @param estimatedPeriodDays    Geschätzte Orbitalperiode in Tagen
     */
    public LatteTransitEvent(double startTime, double endTime, double transitTime,
                              double durationHours, double depthPpm, double depthPercent,
                              double planetRadiusEarth, double planetRadiusJupiter,
                              double estimatedPeriodDays) {
        this(startTime, endTime, transitTime, durationHours, depthPpm, depthPercent,
                planetRadiusEarth, planetRadiusJupiter, estimatedPeriodDays, Double.NaN);
    }

    /**
     * Konstruktor mit Impact-Parameter.
     *
     * @param startTime              Startzeit
     * @param endTime                Endzeit
     * @param transitTime            Transit-Mittelpunkt
     * @param durationHours          Transit-Dauer in Stunden
     * @param depthPpm               Transit-Tiefe in ppm
     * @param depthPercent           Transit-Tiefe in Prozent
     * @param planetRadiusEarth      Planetenradius in Erdradien
     * @param planetRadiusJupiter    Planetenradius in Jupiterradien
     * @param estimatedPeriodDays    Geschätzte Orbitalperiode in Tagen
     * @param impactParameter        Impact-Parameter b
     */
    public LatteTransitEvent(double startTime, double endTime, double transitTime,
                              double durationHours, double depthPpm, double depthPercent,
                              double planetRadiusEarth, double planetRadiusJupiter,
                              double estimatedPeriodDays, double impactParameter) {
        this(startTime, endTime, transitTime, durationHours, depthPpm, depthPercent,
                planetRadiusEarth, planetRadiusJupiter, estimatedPeriodDays, impactParameter,
                Double.NaN, Double.NaN);
    }

    /**
     * Vollständiger Konstruktor mit allen Parametern.
     *
     * @param startTime              Startzeit
     * @param endTime                Endzeit
     * @param transitTime            Transit-Mittelpunkt
     * @param durationHours          Transit-Dauer in Stunden
     * @param depthPpm               Transit-Tiefe in ppm
     * @param depthPercent           Transit-Tiefe in Prozent
     * @param planetRadiusEarth      Planetenradius in Erdradien
     * @param planetRadiusJupiter    Planetenradius in Jupiterradien
     * @param estimatedPeriodDays    Geschätzte Orbitalperiode in Tagen
     * @param impactParameter        Impact-Parameter b
     * @param stellarRadius          Stern-Radius in Sonnenradien
     * @param stellarMass            Stern-Masse in Sonnenmassen
     */
    public LatteTransitEvent(double startTime, double endTime, double transitTime,
                              double durationHours, double depthPpm, double depthPercent,
                              double planetRadiusEarth, double planetRadiusJupiter,
                              double estimatedPeriodDays, double impactParameter,
                              double stellarRadius, double stellarMass) {
        // Only start and end are reordered. Everything else is stored unchecked, so transitTime
        // and durationHours need not match the stored times.
        this.startTime = Math.min(startTime, endTime);
        this.endTime = Math.max(startTime, endTime);
        this.transitTime = transitTime;
        this.durationHours = durationHours;
        this.depthPpm = depthPpm;
        this.depthPercent = depthPercent;
        this.planetRadiusEarth = planetRadiusEarth;
        this.planetRadiusJupiter = planetRadiusJupiter;
        this.estimatedPeriodDays = estimatedPeriodDays;
        this.impactParameter = impactParameter;
        this.stellarRadius = stellarRadius;
        this.stellarMass = stellarMass;
    }

    /**
     * Gibt eine neue LatteTransitEvent-Instanz zurück, die aus dieser Instanz hervorgeht,
     * aber Orbitalperiode und Impact-Parameter neu setzt.
     * Alle anderen Parameter bleiben unverändert.
     *
     * @param validatedPeriod Orbitalperiode in Tagen
     * @param computedImpact Impact-Parameter
     * @return Neue LatteTransitEvent-Instanz mit aktualisierten Werten
     */
    public LatteTransitEvent withUpdatedPeriodAndImpact(double validatedPeriod, double computedImpact) {
        // Start and end are carried over unchanged, so by equals() the new event equals this one.
        return new LatteTransitEvent(
                this.startTime, this.endTime, this.transitTime, this.durationHours,
                this.depthPpm, this.depthPercent,
                this.planetRadiusEarth, this.planetRadiusJupiter,
                validatedPeriod, computedImpact,
                this.stellarRadius, this.stellarMass
        );
    }

    public double getStartTime() { return startTime; }

    public double getEndTime() { return endTime; }

    public double getTransitTime() { return transitTime; }

    public double getDurationHours() { return durationHours; }

    /**
     * This is derived from the stored times. After the precomputed constructors it can disagree
     * with getDurationHours() / 24.
     */
    public double getDurationDays() { return endTime - startTime; }

    public double getDepthPpm() { return depthPpm; }

    public double getDepthPercent() { return depthPercent; }

    public double getPlanetRadiusEarth() { return planetRadiusEarth; }

    public double getPlanetRadiusJupiter() { return planetRadiusJupiter; }

    public double getEstimatedOrbitalPeriodDays() { return estimatedPeriodDays; }

    /** Alias für {@link #getEstimatedOrbitalPeriodDays()}. */
    public double getEstimatedPeriodDays() { return estimatedPeriodDays; }

    public double getImpactParameter() { return impactParameter; }

    public double getStellarRadius() { return stellarRadius; }

    public double getStellarMass() { return stellarMass; }

    /**
     * @return true, wenn ein Impact-Parameter vorhanden und gültig ist.
     */
    public boolean hasImpactParameter() {
        // b = 0 counts as present. NaN or negative counts as absent.
        return !Double.isNaN(impactParameter) && impactParameter >= 0;
    }

    /**
     * @return true, wenn eine Planetenradius-Schätzung vorhanden ist.
     */
    public boolean hasPlanetRadius() {
        // NaN or non-positive radius counts as absent.
        return !Double.isNaN(planetRadiusEarth) && planetRadiusEarth > 0;
    }

    /**
     * @return true, wenn eine Orbitalperioden-Schätzung vorhanden ist.
     */
    public boolean hasEstimatedPeriod() {
        return !Double.isNaN(estimatedPeriodDays) && estimatedPeriodDays > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LatteTransitEvent that = (LatteTransitEvent) o;
        // Equality uses only start and end, so events that differ in depth or period are equal.
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0.
        return Double.compare(startTime, that.startTime) == 0 &&
               Double.compare(endTime, that.endTime) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals(), keeping hashing consistent.
        return Objects.hash(startTime, endTime);
    }

    @Override
    public String toString() {
        // Locale.US fixes the decimal point regardless of the default locale. A NaN b prints as
        // "NaN".
        return String.format(Locale.US, "T0=%.4f d, Dur=%.2fh, Depth=%.0fppm, b=%.2f",
                transitTime, durationHours, depthPpm, impactParameter);
    }
}
