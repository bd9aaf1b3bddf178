/*
 * Models one detected transit and derives duration, depth in percent, planet radius and a
 * geometric orbital-period estimate with asymmetric errors from start/end time, depth and stellar
 * radius/mass. Every field except sector is final, so each with* method returns a new instance
 * through one of the private copy constructors, which recompute whatever depends on the changed
 * inputs. The period always comes from calculateKeplerPeriodDays. Its error bars come from
 * calculatePeriodErrors, which reruns that formula at widened duration, impact, radius and mass
 * bounds and turns the differences into upper and lower errors. Equality and hashing look only at
 * start, end, depth and sector.
 */
package de.elrovan.platte.dto;

import static java.lang.Double.isNaN;

import de.elrovan.datenbankkern.api.repos.Pair;

import java.util.Locale;
import java.util.Objects;

/** Einzelner erkannter Transit-Event. */
public class LatteTransitEvent {

  private final double startTime;
  private final double endTime;
  /**
   * Midpoint of start and end in the computing constructors; it can be overridden later through
   * withTransitTime or set directly by the 12-argument constructor.
   */
  private final double transitTime;
  private final double durationHours;
  private final double depthPpm;
  private final double depthPercent;
  private final double planetRadiusEarth;
  private final double planetRadiusJupiter;
  private final double estimatedPeriodDays;
  /**
   * Mean of the upper and lower period errors wherever both are known, otherwise NaN; withErrors
   * and the four-argument withUpdatedPeriodAndImpact can also set it on its own.
   */
  private final double estimatedPeriodDaysError;
  /**
   * Distance from the estimate up to the period computed at the long-period bound, in days, as
   * produced by calculatePeriodErrors.
   */
  private final double estimatedPeriodDaysUpperError;
  private final double estimatedPeriodDaysLowerError;
  private final double impactParameter;
  private final double impactParameterError;
  private final double stellarRadius;
  private final double stellarMass;
  /**
   * The stellar error bounds stay NaN until withStellarRadiusAndMass supplies them, so only period
   * errors computed after that call include stellar uncertainty.
   */
  private final double stellarRadiusErrorLower;
  private final double stellarRadiusErrorUpper;
  private final double stellarMassErrorLower;
  private final double stellarMassErrorUpper;

  private final double stellarTeff;
  private final double stellarTeffErrorLower;
  private final double stellarTeffErrorUpper;
  private final double stellarLogg;

  private final double stellarLoggErrorLower;
  private final double stellarLoggErrorUpper;

  /**
   * Starts equal to durationHours and only differs after withFittedDuration; the stellar-update
   * constructor prefers it over durationHours when recomputing the period.
   */
  private final double fittedDurationHours;
  /**
   * The only mutable field. It is 0 unless set, is carried over by every copy constructor and
   * takes part in equals and hashCode.
   */
  private int sector;

  public LatteTransitEvent(
      double startTime, double endTime, double depthPpm, double stellarRadius, double stellarMass) {
    // A NaN impact parameter here becomes 0.0 in the main constructor, so the period is computed
    // for a central transit.
    this(startTime, endTime, depthPpm, Double.NaN, stellarRadius, stellarMass);
  }

  /** Berechnet Dauer, Planetenradius und Periode aus Start-/Endzeit, Tiefe und Sternparametern. */
  public LatteTransitEvent(
      double startTime,
      double endTime,
      double depthPpm,
      double impactParameter,
      double stellarRadius,
      double stellarMass) {
    // Reversed start and end are swapped, so the duration below can never come out negative.
    double start = Math.min(startTime, endTime);
    double end = Math.max(startTime, endTime);
    this.startTime = start;
    this.endTime = end;
    // For example, start 100.0 and end 100.125 give a mid-transit time of 100.0625 and a duration
    // of 0.125 days (3 h).
    this.transitTime = (start + end) / 2.0;
    this.stellarRadius = stellarRadius;
    // The computing constructors take no stellar errors, so they are NaN here and the period
    // errors below use the bare radius and mass.
    this.stellarRadiusErrorLower = Double.NaN;
    this.stellarRadiusErrorUpper = Double.NaN;
    this.stellarMass = stellarMass;
    this.stellarMassErrorLower = Double.NaN;
    this.stellarMassErrorUpper = Double.NaN;
    this.stellarTeff = Double.NaN;
    this.stellarTeffErrorLower = Double.NaN;
    this.stellarTeffErrorUpper = Double.NaN;
    this.stellarLogg = Double.NaN;
    this.stellarLoggErrorLower = Double.NaN;
    this.stellarLoggErrorUpper = Double.NaN;
    double durationDays = end - start;
    this.durationHours = durationDays * 24.0;
    // The fitted duration begins equal to the measured one, so hasDistinctFittedDuration is false
    // for a new event.
    this.fittedDurationHours = this.durationHours;
    // Negative depths are clamped to 0, which later disables the planet-radius calculation; 10000
    // ppm gives 1.0 percent.
    double clampedDepth = Math.max(0.0, depthPpm);
    this.depthPpm = clampedDepth;
    this.depthPercent = clampedDepth / 10000.0;
    // Planet radius is sqrt(depth) times the stellar radius, scaled by 109.2 for Earth radii and
    // 9.73 for Jupiter radii. For example, 10000 ppm and a radius of 1 give sqrt(0.01) = 0.1, so
    // 10.92 Earth radii and 0.973 Jupiter radii.
    if (!Double.isNaN(stellarRadius) && stellarRadius > 0 && clampedDepth > 0) {
      double depthFraction = Math.sqrt(clampedDepth / 1_000_000.0);
      this.planetRadiusEarth = depthFraction * stellarRadius * 109.2;
      this.planetRadiusJupiter = depthFraction * stellarRadius * 9.73;
    } else {
      this.planetRadiusEarth = Double.NaN;
      this.planetRadiusJupiter = Double.NaN;
    }
    double effectiveImpact =
        !Double.isNaN(impactParameter) && impactParameter >= 0 ? impactParameter : 0.0;
    this.impactParameter = effectiveImpact;
    // With the default impact of 0.0 this yields 0.08.
    this.impactParameterError = calculateDefaultImpactError(effectiveImpact);
    // A period needs positive radius and mass and a positive duration; start equal to end gives
    // duration 0 and leaves all four period values NaN.
    if (!Double.isNaN(stellarRadius) && stellarRadius > 0
        && !Double.isNaN(stellarMass) && stellarMass > 0
        && durationDays > 0) {
      this.estimatedPeriodDays =
          calculateKeplerPeriodDays(
              durationDays, clampedDepth, effectiveImpact, stellarRadius, stellarMass);
      // The stellar error fields are still NaN at this point, so calculatePeriodErrors keeps
      // radius and mass fixed and widens only duration and impact.
      Pair<Double, Double> periodErrors =
          calculatePeriodErrors(
              this.estimatedPeriodDays,
              this.durationHours,
              effectiveImpact,
              this.impactParameterError,
              stellarRadius,
              this.stellarRadiusErrorLower,
              this.stellarRadiusErrorUpper,
              stellarMass,
              this.stellarMassErrorLower,
              this.stellarMassErrorUpper);
      this.estimatedPeriodDaysUpperError = periodErrors.getLeft();
      this.estimatedPeriodDaysLowerError = periodErrors.getRight();
      // The symmetric error is the plain mean, for example upper 0.6 and lower 0.4 give 0.5.
      this.estimatedPeriodDaysError =
          !Double.isNaN(periodErrors.getLeft()) && !Double.isNaN(periodErrors.getRight())
              ? (periodErrors.getLeft() + periodErrors.getRight()) / 2.0
              : Double.NaN;
    } else {
      this.estimatedPeriodDays = Double.NaN;
      this.estimatedPeriodDaysError = Double.NaN;
      this.estimatedPeriodDaysUpperError = Double.NaN;
      this.estimatedPeriodDaysLowerError = Double.NaN;
    }
  }

  /**
   * Without stellar parameters, planet radius and all period values end up NaN, while duration and
   * depth are still derived.
   */
  public LatteTransitEvent(double startTime, double endTime, double depthPpm) {
    this(startTime, endTime, depthPpm, Double.NaN, Double.NaN);
  }

  /**
   * Delegates with NaN impact, radius and mass. The stored impact parameter is then NaN, and so
   * are its default error and the period errors.
   */
  public LatteTransitEvent(
      double startTime,
      double endTime,
      double transitTime,
      double durationHours,
      double depthPpm,
      double depthPercent,
      double planetRadiusEarth,
      double planetRadiusJupiter,
      double estimatedPeriodDays) {
    this(
        startTime,
        endTime,
        transitTime,
        durationHours,
        depthPpm,
        depthPercent,
        planetRadiusEarth,
        planetRadiusJupiter,
        estimatedPeriodDays,
        Double.NaN,
        Double.NaN,
        Double.NaN);
  }

  public LatteTransitEvent(
      double startTime,
      double endTime,
      double transitTime,
      double durationHours,
      double depthPpm,
      double depthPercent,
      double planetRadiusEarth,
      double planetRadiusJupiter,
      double estimatedPeriodDays,
      double impactParameter) {
    this(
        startTime,
        endTime,
        transitTime,
        durationHours,
        depthPpm,
        depthPercent,
        planetRadiusEarth,
        planetRadiusJupiter,
        estimatedPeriodDays,
        impactParameter,
        Double.NaN,
        Double.NaN);
  }

  /**
   * Stores the given derived values as they are, without clamping depth or recomputing duration,
   * radius or period. Only start and end are reordered, and transitTime is not checked against
   * their midpoint.
   */
  public LatteTransitEvent(
      double startTime,
      double endTime,
      double transitTime,
      double durationHours,
      double depthPpm,
      double depthPercent,
      double planetRadiusEarth,
      double planetRadiusJupiter,
      double estimatedPeriodDays,
      double impactParameter,
      double stellarRadius,
      double stellarMass) {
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
    // Must be assigned before the next statement reads impactParameterError; a NaN or negative
    // impact yields NaN here.
    this.impactParameterError = calculateDefaultImpactError(impactParameter);
    // This overload passes no stellar errors, so only duration and impact are widened; missing
    // radius, mass or period returns a NaN pair.
    Pair<Double, Double> periodErrors =
        calculatePeriodErrors(
            estimatedPeriodDays, durationHours, impactParameter, impactParameterError,
            stellarRadius, stellarMass);
    this.estimatedPeriodDaysUpperError = periodErrors.getLeft();
    this.estimatedPeriodDaysLowerError = periodErrors.getRight();
    // When either side is NaN, calculateDefaultPeriodError is tried instead, using the default
    // impact error in place of the stored one.
    this.estimatedPeriodDaysError =
        !Double.isNaN(periodErrors.getLeft()) && !Double.isNaN(periodErrors.getRight())
            ? (periodErrors.getLeft() + periodErrors.getRight()) / 2.0
            : calculateDefaultPeriodError(
                estimatedPeriodDays, durationHours, impactParameter, stellarRadius, stellarMass);
    this.stellarRadius = stellarRadius;
    this.stellarRadiusErrorLower = Double.NaN;
    this.stellarRadiusErrorUpper = Double.NaN;
    this.stellarMass = stellarMass;
    this.stellarMassErrorLower = Double.NaN;
    this.stellarMassErrorUpper = Double.NaN;
    this.stellarTeff = Double.NaN;
    this.stellarTeffErrorLower = Double.NaN;
    this.stellarTeffErrorUpper = Double.NaN;
    this.stellarLogg = Double.NaN;
    this.stellarLoggErrorLower = Double.NaN;
    this.stellarLoggErrorUpper = Double.NaN;
    this.fittedDurationHours = durationHours;
  }

  /**
   * Central copy constructor that all with* methods funnel into. A NaN or non-positive new transit
   * time keeps the old one. A NaN or non-positive fitted duration falls back to the source's
   * measured durationHours, not to its previous fitted value. Everything else except the period
   * and impact values is copied unchanged.
   */
  private LatteTransitEvent(
      LatteTransitEvent o,
      double newPeriod,
      double newError,
      double newPeriodUpperError,
      double newPeriodLowerError,
      double newImpact,
      double newImpactError,
      double fittedDuration,
      double newTransitTime) {
    this.startTime = o.startTime;
    this.endTime = o.endTime;
    this.transitTime = isNaN(newTransitTime) || newTransitTime <= 0 ? o.transitTime : newTransitTime;
    this.durationHours = o.durationHours;
    this.depthPpm = o.depthPpm;
    this.depthPercent = o.depthPercent;
    this.planetRadiusEarth = o.planetRadiusEarth;
    this.planetRadiusJupiter = o.planetRadiusJupiter;
    this.estimatedPeriodDays = newPeriod;
    this.estimatedPeriodDaysError = newError;
    this.estimatedPeriodDaysUpperError = newPeriodUpperError;
    this.estimatedPeriodDaysLowerError = newPeriodLowerError;
    this.impactParameter = newImpact;
    this.impactParameterError = newImpactError;
    this.stellarRadius = o.stellarRadius;
    this.stellarRadiusErrorLower = o.stellarRadiusErrorLower;
    this.stellarRadiusErrorUpper = o.stellarRadiusErrorUpper;
    this.stellarMass = o.stellarMass;
    this.stellarMassErrorLower = o.stellarMassErrorLower;
    this.stellarMassErrorUpper = o.stellarMassErrorUpper;
    this.stellarTeff = o.stellarTeff;
    this.stellarTeffErrorLower = o.stellarTeffErrorLower;
    this.stellarTeffErrorUpper = o.stellarTeffErrorUpper;
    this.stellarLogg = o.stellarLogg;
    this.stellarLoggErrorLower = o.stellarLoggErrorLower;
    this.stellarLoggErrorUpper = o.stellarLoggErrorUpper;
    this.fittedDurationHours =
        (!Double.isNaN(fittedDuration) && fittedDuration > 0) ? fittedDuration : o.durationHours;
    this.sector = o.sector;
  }

  private LatteTransitEvent(
      LatteTransitEvent o,
      double newPeriod,
      double newPeriodError,
      double newImpact,
      double newImpactError,
      double fittedDuration,
      double newTransitTime) {
    // Uses one symmetric error for the mean, upper and lower period error alike.
    this(o, newPeriod, newPeriodError, newPeriodError, newPeriodError, newImpact, newImpactError,
        fittedDuration, newTransitTime);
  }

  /**
   * Derives the impact error from newImpact with calculateDefaultImpactError and recomputes the
   * period errors for newPeriod from it. The duration used is fittedDuration when positive,
   * otherwise the measured duration. The source's stellar error bounds are not used.
   */
  private LatteTransitEvent(
      LatteTransitEvent o,
      double newPeriod,
      double newImpact,
      double fittedDuration,
      double newTransitTime) {
    this(
        o,
        newPeriod,
        newImpact,
        calculateDefaultImpactError(newImpact),
        calculatePeriodErrors(
            newPeriod,
            (!Double.isNaN(fittedDuration) && fittedDuration > 0) ? fittedDuration : o.durationHours,
            newImpact,
            calculateDefaultImpactError(newImpact),
            o.stellarRadius,
            o.stellarMass),
        fittedDuration,
        newTransitTime);
  }

  private LatteTransitEvent(
      LatteTransitEvent o,
      double newPeriod,
      double newImpact,
      double newImpactError,
      Pair<Double, Double> periodErrors,
      double fittedDuration,
      double newTransitTime) {
    // Averages the pair into the symmetric error only when both sides are numbers, otherwise that
    // error is NaN while the sides are still stored.
    this(
        o,
        newPeriod,
        !Double.isNaN(periodErrors.getLeft()) && !Double.isNaN(periodErrors.getRight())
            ? (periodErrors.getLeft() + periodErrors.getRight()) / 2.0
            : Double.NaN,
        periodErrors.getLeft(),
        periodErrors.getRight(),
        newImpact,
        newImpactError,
        fittedDuration,
        newTransitTime);
  }

  /** Welche Sternparameter aktualisiert werden. */
  private enum StellarUpdateType {
    /** R_* und M_*. */
    RADIUS_AND_MASS,
    /** T_eff und log g. */
    ATMOSPHERE
  }

  /**
   * Kopie mit neuen Sternparametern; bei {@code RADIUS_AND_MASS} werden Planetenradius und Periode
   * neu berechnet.
   */
  private LatteTransitEvent(
      LatteTransitEvent source,
      StellarUpdateType stellarUpdateType,
      double stellarVal1,
      double stellarVal1Lower,
      double stellarVal1Upper,
      double stellarVal2,
      double stellarVal2Lower,
      double stellarVal2Upper) {
    // Timing, depth, impact and fitted duration carry over unchanged; only the stellar group named
    // by stellarUpdateType and the values derived from it are replaced.
    this.startTime = source.startTime;
    this.endTime = source.endTime;
    this.transitTime = source.transitTime;
    this.durationHours = source.durationHours;
    this.depthPpm = source.depthPpm;
    this.depthPercent = source.depthPercent;
    this.impactParameter = source.impactParameter;
    this.impactParameterError = source.impactParameterError;
    this.fittedDurationHours = source.fittedDurationHours;
    this.sector = source.sector;
    if (stellarUpdateType == StellarUpdateType.RADIUS_AND_MASS) {
      this.stellarRadius = stellarVal1;
      this.stellarRadiusErrorLower = stellarVal1Lower;
      this.stellarRadiusErrorUpper = stellarVal1Upper;
      this.stellarMass = stellarVal2;
      this.stellarMassErrorLower = stellarVal2Lower;
      this.stellarMassErrorUpper = stellarVal2Upper;
      this.stellarTeff = source.stellarTeff;
      this.stellarTeffErrorLower = source.stellarTeffErrorLower;
      this.stellarTeffErrorUpper = source.stellarTeffErrorUpper;
      this.stellarLogg = source.stellarLogg;
      this.stellarLoggErrorLower = source.stellarLoggErrorLower;
      this.stellarLoggErrorUpper = source.stellarLoggErrorUpper;
      // Planet radius is recomputed from the new stellar radius with the same formula as the main
      // constructor; a NaN or non-positive radius, or zero depth, makes it NaN.
      if (!Double.isNaN(stellarVal1) && stellarVal1 > 0 && source.depthPpm > 0) {
        double depthFraction = Math.sqrt(source.depthPpm / 1_000_000.0);
        this.planetRadiusEarth = depthFraction * stellarVal1 * 109.2;
        this.planetRadiusJupiter = depthFraction * stellarVal1 * 9.73;
      } else {
        this.planetRadiusEarth = Double.NaN;
        this.planetRadiusJupiter = Double.NaN;
      }
      // The guard checks the measured duration, while the period below is computed from the fitted
      // duration when one is positive.
      if (!Double.isNaN(stellarVal1) && stellarVal1 > 0
          && !Double.isNaN(stellarVal2) && stellarVal2 > 0
          && source.durationHours > 0) {
        this.estimatedPeriodDays =
            calculateKeplerPeriodDays(
                source.fittedDurationHours > 0 ? source.fittedDurationHours / 24.0 : source.durationHours / 24.0,
                source.depthPpm,
                source.impactParameter,
                stellarVal1,
                stellarVal2);
        double effectiveDurationHours =
            source.fittedDurationHours > 0 ? source.fittedDurationHours : source.durationHours;
        // Unlike the main constructor, the new stellar error bounds are passed here, so the period
        // error bars also widen with radius and mass uncertainty.
        Pair<Double, Double> periodErrors =
            calculatePeriodErrors(
                this.estimatedPeriodDays,
                effectiveDurationHours,
                source.impactParameter,
                source.impactParameterError,
                stellarVal1,
                stellarVal1Lower,
                stellarVal1Upper,
                stellarVal2,
                stellarVal2Lower,
                stellarVal2Upper);
        this.estimatedPeriodDaysUpperError = periodErrors.getLeft();
        this.estimatedPeriodDaysLowerError = periodErrors.getRight();
        this.estimatedPeriodDaysError =
            !Double.isNaN(periodErrors.getLeft()) && !Double.isNaN(periodErrors.getRight())
                ? (periodErrors.getLeft() + periodErrors.getRight()) / 2.0
                : Double.NaN;
      } else {
        this.estimatedPeriodDays = Double.NaN;
        this.estimatedPeriodDaysError = Double.NaN;
        this.estimatedPeriodDaysUpperError = Double.NaN;
        this.estimatedPeriodDaysLowerError = Double.NaN;
      }
    } else {
      // An atmosphere update changes only Teff and log g. Neither enters any derived value in this
      // class, so radius, period and their errors are copied from the source.
      this.stellarRadius = source.stellarRadius;
      this.stellarRadiusErrorLower = source.stellarRadiusErrorLower;
      this.stellarRadiusErrorUpper = source.stellarRadiusErrorUpper;
      this.stellarMass = source.stellarMass;
      this.stellarMassErrorLower = source.stellarMassErrorLower;
      this.stellarMassErrorUpper = source.stellarMassErrorUpper;
      this.stellarTeff = stellarVal1;
      this.stellarTeffErrorLower = stellarVal1Lower;
      this.stellarTeffErrorUpper = stellarVal1Upper;
      this.stellarLogg = stellarVal2;
      this.stellarLoggErrorLower = stellarVal2Lower;
      this.stellarLoggErrorUpper = stellarVal2Upper;
      this.planetRadiusEarth = source.planetRadiusEarth;
      this.planetRadiusJupiter = source.planetRadiusJupiter;
      this.estimatedPeriodDays = source.estimatedPeriodDays;
      this.estimatedPeriodDaysError = source.estimatedPeriodDaysError;
      this.estimatedPeriodDaysUpperError = source.estimatedPeriodDaysUpperError;
      this.estimatedPeriodDaysLowerError = source.estimatedPeriodDaysLowerError;
    }
  }

  /** Event mit R_* und M_*. */
  public LatteTransitEvent withStellarRadiusAndMass(
      double stellarRadius,
      double stellarRadiusErrorLower,
      double stellarRadiusErrorUpper,
      double stellarMass,
      double stellarMassErrorLower,
      double stellarMassErrorUpper) {
    // Radius and mass drive both the planet radius and the period, so this copy recomputes them
    // rather than copying.
    return new LatteTransitEvent(
        this,
        StellarUpdateType.RADIUS_AND_MASS,
        stellarRadius,
        stellarRadiusErrorLower,
        stellarRadiusErrorUpper,
        stellarMass,
        stellarMassErrorLower,
        stellarMassErrorUpper);
  }

  /** Event mit T_eff und log g. */
  public LatteTransitEvent withStellarAtmosphere(
      double stellarTeff,
      double stellarTeffErrorLower,
      double stellarTeffErrorUpper,
      double stellarLogg,
      double stellarLoggErrorLower,
      double stellarLoggErrorUpper) {
    return new LatteTransitEvent(
        this,
        StellarUpdateType.ATMOSPHERE,
        stellarTeff,
        stellarTeffErrorLower,
        stellarTeffErrorUpper,
        stellarLogg,
        stellarLoggErrorLower,
        stellarLoggErrorUpper);
  }

  /** Alias für {@link #withStellarRadiusAndMass}. */
  public LatteTransitEvent withStellarParameters(
      double stellarRadius, double stellarRadiusErrorLower, double stellarRadiusErrorUpper,
      double stellarMass, double stellarMassErrorLower, double stellarMassErrorUpper) {
    return withStellarRadiusAndMass(
        stellarRadius,
        stellarRadiusErrorLower,
        stellarRadiusErrorUpper,
        stellarMass,
        stellarMassErrorLower,
        stellarMassErrorUpper);
  }

  /** Event mit allen bekannten Sternparametern ({@link LatteLightcurveData}). */
  public LatteTransitEvent withStellarData(LatteLightcurveData lightcurveData) {
    // A null argument returns this same instance instead of a copy.
    if (lightcurveData == null) {
      return this;
    }
    // Chains two copies: the first recomputes radius and period from the new radius and mass, and
    // the second adds Teff and log g while keeping those recomputed values.
    return withStellarRadiusAndMass(
            lightcurveData.getStellarRadius(),
            lightcurveData.getStellarRadiusErrorLower(),
            lightcurveData.getStellarRadiusErrorUpper(),
            lightcurveData.getStellarMass(),
            lightcurveData.getStellarMassErrorLower(),
            lightcurveData.getStellarMassErrorUpper())
        .withStellarAtmosphere(
            lightcurveData.getStellarTeff(),
            lightcurveData.getStellarTeffErrorLower(),
            lightcurveData.getStellarTeffErrorUpper(),
            lightcurveData.getStellarLogg(),
            lightcurveData.getStellarLoggErrorLower(),
            lightcurveData.getStellarLoggErrorUpper());
  }

  /**
   * Recomputes the period from a fitted duration given in hours, keeping depth, impact and stellar
   * parameters. If the fitted duration is NaN or non-positive, the stored start-to-end duration in
   * days is used.
   */
  public LatteTransitEvent withFittedDuration(double fittedDurationHours) {
    double fittedPeriodDays =
        calculateKeplerPeriodDays(
            fittedDurationHours > 0 ? fittedDurationHours / 24.0 : getDurationDays(),
            depthPpm,
            impactParameter,
            stellarRadius,
            stellarMass);
    // calculateKeplerPeriodDays returns NaN without positive radius and mass; the previous
    // estimate is then kept.
    double effectivePeriodDays =
        !Double.isNaN(fittedPeriodDays) ? fittedPeriodDays : estimatedPeriodDays;
    // The errors receive the fitted hours exactly as passed, together with the stored stellar
    // error bounds.
    Pair<Double, Double> errors =
        calculatePeriodErrors(
            effectivePeriodDays,
            fittedDurationHours,
            impactParameter,
            impactParameterError,
            stellarRadius,
            stellarRadiusErrorLower,
            stellarRadiusErrorUpper,
            stellarMass,
            stellarMassErrorLower,
            stellarMassErrorUpper);
    double periodError =
        !Double.isNaN(errors.getLeft()) && !Double.isNaN(errors.getRight())
            ? (errors.getLeft() + errors.getRight()) / 2.0
            : Double.NaN;
    // The copy constructor stores the fitted duration, or falls back to durationHours when it is
    // NaN or non-positive.
    return new LatteTransitEvent(
        this,
        effectivePeriodDays,
        periodError,
        errors.getLeft(),
        errors.getRight(),
        impactParameter,
        impactParameterError,
        fittedDurationHours,
        transitTime);
  }

  /**
   * Only T0 changes, and a NaN or non-positive value leaves the old T0 in place.
   */
  public LatteTransitEvent withTransitTime(double newTransitTime) {
    return new LatteTransitEvent(
        this,
        estimatedPeriodDays,
        estimatedPeriodDaysError,
        estimatedPeriodDaysUpperError,
        estimatedPeriodDaysLowerError,
        impactParameter,
        impactParameterError,
        fittedDurationHours,
        newTransitTime);
  }

  public LatteTransitEvent withUpdatedPeriodAndImpact(double newPeriod, double newImpact) {
    // Impact error and period errors are derived anew from the new values, not carried over.
    return new LatteTransitEvent(this, newPeriod, newImpact, fittedDurationHours, transitTime);
  }

  public LatteTransitEvent withUpdatedPeriodAndImpact(
      double newPeriod, double newImpact, double newImpactError, double newError) {
    // One symmetric error fills the mean, the upper and the lower period error.
    return new LatteTransitEvent(
        this,
        newPeriod,
        newError,
        newError,
        newError,
        newImpact,
        newImpactError,
        fittedDurationHours,
        transitTime);
  }

  public LatteTransitEvent withUpdatedPeriodAndImpact(
      double newPeriod,
      double newImpact,
      double newImpactError,
      double newPeriodUpperError,
      double newPeriodLowerError) {
    // The mean is stored only when both sides are numbers; for example upper 1.2 and lower 0.8
    // give 1.0.
    double symmetricError =
        !Double.isNaN(newPeriodUpperError) && !Double.isNaN(newPeriodLowerError)
            ? (newPeriodUpperError + newPeriodLowerError) / 2.0
            : Double.NaN;
    return new LatteTransitEvent(
        this,
        newPeriod,
        symmetricError,
        newPeriodUpperError,
        newPeriodLowerError,
        newImpact,
        newImpactError,
        fittedDurationHours,
        transitTime);
  }

  /**
   * Each error is replaced only when it is a positive number; NaN or non-positive inputs keep the
   * current value. The asymmetric period bounds stay untouched.
   */
  public LatteTransitEvent withErrors(double newPeriodError, double newImpactError) {
    double periodError = !Double.isNaN(newPeriodError) && newPeriodError > 0 ? newPeriodError
        : estimatedPeriodDaysError;
    double impactError = !Double.isNaN(newImpactError) && newImpactError > 0 ? newImpactError
        : impactParameterError;
    return new LatteTransitEvent(
        this,
        estimatedPeriodDays,
        periodError,
        estimatedPeriodDaysUpperError,
        estimatedPeriodDaysLowerError,
        impactParameter,
        impactError,
        fittedDurationHours,
        transitTime);
  }

  public LatteTransitEvent withErrors(
      double newPeriodUpperError, double newPeriodLowerError, double newImpactError) {
    // Each side follows the same positive-only rule; the symmetric error is then the mean of the
    // resolved sides, or the old one if either side is still NaN.
    double periodUpperError = !Double.isNaN(newPeriodUpperError) && newPeriodUpperError > 0
        ? newPeriodUpperError
        : estimatedPeriodDaysUpperError;
    double periodLowerError = !Double.isNaN(newPeriodLowerError) && newPeriodLowerError > 0
        ? newPeriodLowerError
        : estimatedPeriodDaysLowerError;
    double symmetricPeriodError = !Double.isNaN(periodUpperError)
        && !Double.isNaN(periodLowerError)
        ? (periodUpperError + periodLowerError) / 2.0
        : estimatedPeriodDaysError;
    double impactError = !Double.isNaN(newImpactError) && newImpactError > 0
        ? newImpactError
        : impactParameterError;
    return new LatteTransitEvent(
        this,
        estimatedPeriodDays,
        symmetricPeriodError,
        periodUpperError,
        periodLowerError,
        impactParameter,
        impactError,
        fittedDurationHours,
        transitTime);
  }

  public int getSector() {
    return sector;
  }

  /**
   * Because sector takes part in equals and hashCode, setting it changes both.
   */
  public void setSector(int sector) {
    this.sector = sector;
  }

  public double getStartTime() { return startTime; }
  public double getEndTime() { return endTime; }

  /** Transit-Mittelzeitpunkt T₀. */
  public double getTransitTime() { return transitTime; }
  public double getDurationHours() { return durationHours; }
  /**
   * Computed from start and end rather than from durationHours, which the 12-argument constructor
   * sets independently.
   */
  public double getDurationDays() { return endTime - startTime; }
  public double getDepthPpm() { return depthPpm; }
  public double getDepthPercent() { return depthPercent; }
  public double getPlanetRadiusEarth() { return planetRadiusEarth; }
  public double getPlanetRadiusJupiter() { return planetRadiusJupiter; }
  public double getEstimatedOrbitalPeriodDays() { return estimatedPeriodDays; }
  /**
   * Same value as getEstimatedOrbitalPeriodDays; the error getters below are paired the same way.
   */
  public double getEstimatedPeriodDays() { return estimatedPeriodDays; }
  public double getImpactParameter() { return impactParameter; }
  public double getImpactParameterError() { return impactParameterError; }
  /**
   * A stored error of 0 counts as absent, the same as NaN.
   */
  public boolean hasImpactParameterError() {
    return !Double.isNaN(impactParameterError) && impactParameterError > 0;
  }

  public double getEstimatedOrbitalPeriodDaysError() { return estimatedPeriodDaysError; }

  public double getEstimatedPeriodDaysError() { return estimatedPeriodDaysError; }

  public double getEstimatedOrbitalPeriodDaysUpperError() {
    return estimatedPeriodDaysUpperError;
  }

  public double getEstimatedPeriodDaysUpperError() { return estimatedPeriodDaysUpperError; }

  public double getEstimatedOrbitalPeriodDaysLowerError() {
    return estimatedPeriodDaysLowerError;
  }

  public double getEstimatedPeriodDaysLowerError() { return estimatedPeriodDaysLowerError; }

  public boolean hasEstimatedPeriodDaysError() {
    return !Double.isNaN(estimatedPeriodDaysError) && estimatedPeriodDaysError > 0;
  }

  /**
   * True only when both sides are positive numbers, even if they happen to be equal.
   */
  public boolean hasAsymmetricPeriodError() {
    return !Double.isNaN(estimatedPeriodDaysUpperError)
        && !Double.isNaN(estimatedPeriodDaysLowerError)
        && estimatedPeriodDaysUpperError > 0
        && estimatedPeriodDaysLowerError > 0;
  }

  /**
   * Standardfehler {@code σ_b} für {@code b} (Proxy bei fehlendem {@code b_err}), begrenzt auf
   * 0,05 bis 0,20.
   */
  public static double calculateDefaultImpactError(double impactParameter) {
    // NaN or negative input gives NaN, so a caller that wants a default must clamp the impact
    // parameter first, as calculatePeriodErrors does.
    if (isNaN(impactParameter) || impactParameter < 0) {
      return Double.NaN;
    }
    // Grows as 0.08 + 0.05 b, capped at 0.20. For example, b = 0 gives 0.08, b = 1 gives 0.13, and
    // b = 3 would give 0.23 but is capped to 0.20.
    return Math.max(0.05, Math.min(0.20, 0.08 + 0.05 * impactParameter));
  }

  /**
   * Standardfehler {@code σ_P} (Tage) für {@code P} – Proxy bei fehlendem {@code P_err}.
   *
   * <p>Default nimmt Standard-Fehler {@code b_err} via {@link #calculateDefaultImpactError(double)}.
   * Für externe Aufrufe die den realen {@code b_err} liefern {@link #calculateDefaultPeriodError(
   *double, double, double, double, double, double)} verwenden.
   */
  public static double calculateDefaultPeriodError(
      double periodDays, double durationHours, double impactParameter,
      double stellarRadius, double stellarMass) {
    // Passing NaN as b_err makes calculatePeriodErrors fall back to the default impact error.
    return calculateDefaultPeriodError(
        periodDays, durationHours, impactParameter, Double.NaN, stellarRadius, stellarMass);
  }

  /**
   * Standardfehler {@code σ_P} (Tage) für {@code P} inkl. Fehlerfortpflanzung aus {@code b_err}.
   *
   * @param inputBErr Optionaler {@code b_err}; {@code NaN} → {@link #calculateDefaultImpactError(
   *     double)}.
   */
  public static double calculateDefaultPeriodError(
      double periodDays, double durationHours, double impactParameter,
      double inputBErr, double stellarRadius, double stellarMass) {
    Pair<Double, Double> errors = calculatePeriodErrors(
        periodDays, durationHours, impactParameter, inputBErr, stellarRadius, stellarMass);
    // Returns NaN unless both sides are numbers; otherwise the mean of upper and lower error.
    if (isNaN(errors.getLeft()) || isNaN(errors.getRight())) {
      return Double.NaN;
    }
    return (errors.getLeft() + errors.getRight()) / 2.0;
  }

  /**
   * Asymmetrische {@code P}-Fehler {@code (σ⁺_P, σ⁻_P)} ohne Fehler der Sternparameter.
   *
   * @param inputBErr optionaler direkter {@code b_err}; sonst
   *     {@link #calculateDefaultImpactError(double)}
   */
  public static Pair<Double, Double> calculatePeriodErrors(
      double periodDays, double durationHours, double impactParameter,
      double inputBErr, double stellarRadius, double stellarMass) {
    // All four stellar error bounds are NaN here, so radius and mass stay fixed in both the long
    // and the short bound.
    return calculatePeriodErrors(
        periodDays, durationHours, impactParameter,
        inputBErr,
        stellarRadius, Double.NaN, Double.NaN,
        stellarMass, Double.NaN, Double.NaN);
  }

  /**
   * Geometrische {@code P}-Formel für Fehler: obere Grenze (längere Dauer) und untere Grenze
   * (kürzere Dauer), inklusive optionalem direktem {@code b_err} ({@code b = b ± inputBErr/2}),
   * sonst {@link #calculateDefaultImpactError(double)}.
   *
   * @return Pair (oben in Tagen, unten in Tagen) – null-frei, falls Plausibilität nicht greift.
   */
  public static Pair<Double, Double> calculatePeriodErrors(
      double periodDays, double durationHours, double impactParameter,
      double inputBErr, double stellarRadius,
      double stellarRadiusErrorLower, double stellarRadiusErrorUpper,
      double stellarMass,
      double stellarMassErrorLower, double stellarMassErrorUpper) {
    // Missing or non-positive period, radius or mass yields a NaN pair, which callers detect with
    // isNaN before averaging.
    if (isNaN(periodDays) || periodDays <= 0
        || durationHours <= 0
        || isNaN(stellarRadius) || stellarRadius <= 0
        || isNaN(stellarMass) || stellarMass <= 0) {
      return Pair.of(Double.NaN, Double.NaN);
    }
    double durationDays = durationHours / 24.0;
    // The duration is widened by 8 percent but by at least 0.0020833 days, which is 3 minutes. For
    // example, 3 h = 0.125 days gives a margin of 0.01 days.
    double durationMarginDays = Math.max(durationDays * 0.08, 0.0020833333333333333);
    double effectiveImpact = (isNaN(impactParameter) || impactParameter < 0) ? 0.0 : impactParameter;
    // A missing or non-positive b_err uses the default proxy derived from the clamped impact.
    double effectiveInputBErr = (isNaN(inputBErr) || inputBErr <= 0)
            ? calculateDefaultImpactError(effectiveImpact)
            : inputBErr;
    // Lower bounds of radius and mass are floored at 0.05 so the Kepler formula never sees a
    // non-positive value.
    double effectiveRadius =
        (!isNaN(stellarRadiusErrorLower) && stellarRadiusErrorLower > 0)
            ? Math.max(0.05, stellarRadius - stellarRadiusErrorLower)
            : stellarRadius;
    double radiusHigh =
        (!isNaN(stellarRadiusErrorUpper) && stellarRadiusErrorUpper > 0)
            ? stellarRadius + stellarRadiusErrorUpper
            : stellarRadius;
    double massLow =
        (!isNaN(stellarMassErrorLower) && stellarMassErrorLower > 0)
            ? Math.max(0.05, stellarMass - stellarMassErrorLower)
            : stellarMass;
    double massHigh =
        (!isNaN(stellarMassErrorUpper) && stellarMassErrorUpper > 0)
            ? stellarMass + stellarMassErrorUpper
            : stellarMass;

    // The long bound combines longer duration, higher impact, smaller radius and larger mass, each
    // of which raises a/R* and so the period. Depth is passed as 0, unlike the central estimate,
    // and impact is capped at 0.96.
    double longPeriod = calculateKeplerPeriodDays(
        durationDays + durationMarginDays,
        0.0,
        Math.min(0.96, effectiveImpact + effectiveInputBErr * 0.5),
        effectiveRadius,
        massHigh);
    // The short bound reverses every shift: duration floored at 0.001 days, impact floored at 0,
    // larger radius and smaller mass.
    double shortPeriod = calculateKeplerPeriodDays(
        Math.max(0.001, durationDays - durationMarginDays),
        0.0,
        Math.max(0.0, effectiveImpact - effectiveInputBErr * 0.5),
        radiusHigh,
        massLow);

    double upperError;
    double lowerError;
    if (!Double.isNaN(longPeriod) && !Double.isNaN(shortPeriod)
        && longPeriod > 0 && shortPeriod > 0) {
      // Each side is at least 0.1 days. For example, P = 4.5 with bounds 5.3 and 3.9 gives upper
      // 0.8 and lower 0.6.
      upperError = Math.max(0.1, longPeriod - periodDays);
      lowerError = Math.max(0.1, periodDays - shortPeriod);
    } else {
      // If either bound is NaN, both sides become 25 percent of P, at least 0.1; P = 2.0 gives
      // ±0.5.
      upperError = Math.max(0.1, periodDays * 0.25);
      lowerError = upperError;
    }
    // Keeps the lower error below the period in the usual case: P = 0.3 with lower 0.4 becomes
    // max(0.05, 0.25) = 0.25.
    if (lowerError >= periodDays) {
      lowerError = Math.max(0.05, periodDays - 0.05);
    }
    return Pair.of(upperError, lowerError);
  }

  /** Periode {@code P} (Tage) aus Transitdauer und Sternparametern über {@code a/R*}. */
  public static double calculateKeplerPeriodDays(
      double durationDays, double depthPpm, double impactParameter,
      double stellarRadius, double stellarMass) {
    // Non-positive duration, radius or mass, or NaN radius or mass, returns NaN, which the
    // constructors and withFittedDuration use to leave or keep the period unset.
    if (isNaN(stellarRadius) || stellarRadius <= 0
        || isNaN(stellarMass) || stellarMass <= 0
        || durationDays <= 0) {
      return Double.NaN;
    }
    // sqrt(depth) is the radius ratio k; a depth of 0 makes k = 0, which calculatePeriodErrors
    // uses deliberately.
    double depthFraction = depthPpm > 0 ? Math.sqrt(depthPpm / 1_000_000.0) : 0.0;
    double effectiveImpact = (isNaN(impactParameter) || impactParameter < 0) ? 0.0 : impactParameter;
    // The factor is sqrt((1+k)^2 - b^2)/(1+k). The floor of 0.01 under the root keeps it real for
    // grazing impacts with b near or above 1+k, so it never drops below 0.1/(1+k).
    double geometricFactor = Math.sqrt(
        Math.max(0.01, Math.pow(1.0 + depthFraction, 2) - Math.pow(effectiveImpact, 2)))
        / (1.0 + depthFraction);
    // a/R* = 13.2207 · D · cbrt(M) / (R · factor), and the period is its cube. For example, D =
    // 0.125 days, M = 1, R = 1, k = 0 and b = 0 give factor 1, a/R* ≈ 1.6526 and P ≈ 4.51 days.
    double aOverRStar = (13.2207 * durationDays * Math.cbrt(stellarMass))
        / (stellarRadius * geometricFactor);
    return Math.pow(aOverRStar, 3);
  }

  public double getStellarRadius() { return stellarRadius; }
  public double getStellarMass() { return stellarMass; }
  public double getStellarRadiusErrorLower() { return stellarRadiusErrorLower; }
  public double getStellarRadiusErrorUpper() { return stellarRadiusErrorUpper; }
  /**
   * Either bound being a number is enough here, and unlike the impact and period checks, a value
   * of 0 still counts.
   */
  public boolean hasStellarRadiusError() {
    return !Double.isNaN(stellarRadiusErrorLower) || !Double.isNaN(stellarRadiusErrorUpper);
  }

  public double getStellarMassErrorLower() { return stellarMassErrorLower; }
  public double getStellarMassErrorUpper() { return stellarMassErrorUpper; }
  public boolean hasStellarMassError() {
    return !Double.isNaN(stellarMassErrorLower) || !Double.isNaN(stellarMassErrorUpper);
  }

  public double getStellarTeff() { return stellarTeff; }
  public double getStellarTeffErrorLower() { return stellarTeffErrorLower; }
  public double getStellarTeffErrorUpper() { return stellarTeffErrorUpper; }
  /**
   * Requires a positive number, so the NaN default and 0 both report no Teff.
   */
  public boolean hasStellarTeff() { return !Double.isNaN(stellarTeff) && stellarTeff > 0; }
  public boolean hasStellarTeffError() {
    return !Double.isNaN(stellarTeffErrorLower) || !Double.isNaN(stellarTeffErrorUpper);
  }

  public double getStellarLogg() { return stellarLogg; }
  public double getStellarLoggErrorLower() { return stellarLoggErrorLower; }
  public double getStellarLoggErrorUpper() { return stellarLoggErrorUpper; }
  public boolean hasStellarLogg() { return !Double.isNaN(stellarLogg) && stellarLogg > 0; }
  public boolean hasStellarLoggError() {
    return !Double.isNaN(stellarLoggErrorLower) || !Double.isNaN(stellarLoggErrorUpper);
  }

  public boolean hasImpactParameter() {
    // Zero counts as present; the computing constructors store 0.0 when no impact was given, so
    // this is true for them.
    return !Double.isNaN(impactParameter) && impactParameter >= 0;
  }

  public boolean hasPlanetRadius() {
    return !Double.isNaN(planetRadiusEarth) && planetRadiusEarth > 0;
  }

  public boolean hasEstimatedPeriod() {
    return !Double.isNaN(estimatedPeriodDays) && estimatedPeriodDays > 0;
  }

  public double getFittedDurationHours() { return fittedDurationHours; }

  /** Angepasste Dauer, falls gesetzt, sonst {@link #getDurationHours()}. */
  public double getEffectiveDurationHours() {
    // NaN or non-positive fitted durations fall back to the measured duration.
    return !Double.isNaN(fittedDurationHours) && fittedDurationHours > 0
        ? fittedDurationHours : durationHours;
  }

  public double getEffectiveDurationDays() {
    return getEffectiveDurationHours() / 24.0;
  }

  /** {@code true}, wenn {@code fittedDurationHours} um mindestens 0,05 h von {@code durationHours} abweicht. */
  public boolean hasDistinctFittedDuration() {
    // The 0.05 h threshold is 3 minutes; this stays false until withFittedDuration stores a value
    // at least that far from durationHours.
    return !Double.isNaN(fittedDurationHours)
        && Math.abs(fittedDurationHours - durationHours) >= 0.05;
  }

  /**
   * Only start, end, depth and sector decide equality, so events that differ just in period,
   * impact or stellar data compare equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    LatteTransitEvent that = (LatteTransitEvent) o;
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
    return Double.compare(that.startTime, startTime) == 0
        && Double.compare(that.endTime, endTime) == 0
        && Double.compare(that.depthPpm, depthPpm) == 0
        && sector == that.sector;
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, keeping the two consistent.
    return Objects.hash(startTime, endTime, depthPpm, sector);
  }

  @Override
  public String toString() {
    // Locale.US fixes the decimal point regardless of the default locale; NaN values print as NaN.
    return String.format(Locale.US,
        "LatteTransitEvent[t0=%.4f, dur=%.2fh, depth=%.0fppm, b=%.2f, Rp=%.2f R_Earth, P=%.2fd]",
        transitTime, durationHours, depthPpm, impactParameter,
        planetRadiusEarth, estimatedPeriodDays);
  }
}
