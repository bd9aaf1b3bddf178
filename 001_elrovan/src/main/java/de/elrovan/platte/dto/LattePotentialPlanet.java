package de.elrovan.platte.dto;

import de.elrovan.datenbank.berechnungen.ExoplanetCalculationsUtil;
import de.elrovan.datenbankkern.api.repos.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data Transfer Object for a potential planet detected in a latte star.
 * A potential planet groups the transit events assigned to it and aggregates
 * their period, depth, duration, and impact parameter.
 */
public class LattePotentialPlanet {

    private final String planetDesignator; // e.g., "Planet 1", "Planet 2"
    private final List<LatteTransitEvent> transitEvents; // All transits belonging to this planet

    // Aggregate properties (computed from all transits)
    // Note: Duration, depth, and impact parameter use median across transits for
    // robustness
    private final double meanDurationHours; // Median (for robustness)
    private final double durationMadHours; // Median absolute deviation in hours
    private final double meanFittedDurationHours; // Median of fitted durations when available
    private final double meanDepthPpm; // Median (for robustness)
    private final double depthMadPpm; // Median absolute deviation in ppm
    private final double meanPlanetRadiusEarth; // Median (for robustness)
    private final double meanPlanetRadiusJupiter; // Median (for robustness)
    private final double meanEstimatedPeriodDays; // Estimated period using Kepler's third law
    private final double meanEstimatedPeriodDaysError; // Standard error of mean estimated period
    private final double meanEstimatedPeriodDaysUpperError; // Upper error for asymmetric error bars
    private final double meanEstimatedPeriodDaysLowerError; // Lower error for asymmetric error bars
    private final double meanImpactParameter; // Median (for robustness)
    private final double meanImpactParameterError; // Standard error of mean impact parameter
    private final double impactParameterMad;
    private final double observedPeriodDays; // Observed orbital period - may be NaN
    
    // Stellar parameters (each taken from the first transit event that has it)
    private final double stellarRadius;
    private final double stellarRadiusErrorLower;
    private final double stellarRadiusErrorUpper;
    private final double stellarMass;
    private final double stellarMassErrorLower;
    private final double stellarMassErrorUpper;
    private final double stellarTeff;
    private final double stellarTeffErrorLower;
    private final double stellarTeffErrorUpper;
    private final double stellarLogg;
    private final double stellarLoggErrorLower;
    private final double stellarLoggErrorUpper;

    /**
     * Create a new LattePotentialPlanet.
     * 
     * @param planetDesignator The planet designator (e.g., "Planet 1")
     * @param transitEvents    List of transits belonging to this planet (null is
     *                         treated as an empty list)
     * @param observedPeriodDays Observed orbital period in days, or NaN if not available
     */
    public LattePotentialPlanet(String planetDesignator, List<LatteTransitEvent> transitEvents, double observedPeriodDays) {
        this.planetDesignator = planetDesignator;
        // The list is copied and then wrapped, so later changes to the caller's list do not affect
        // the aggregates computed once below. The event objects themselves are shared, not copied.
        this.transitEvents = transitEvents != null ? Collections.unmodifiableList(new ArrayList<>(transitEvents))
                : Collections.emptyList();
        this.observedPeriodDays = observedPeriodDays;

        // Calculate aggregate properties
        // We use median (instead of mean) in base quantities for robustness against outlier transits
        if (!this.transitEvents.isEmpty()) {
            List<Double> durations = new ArrayList<>();
            List<Double> depths = new ArrayList<>();
            List<Double> planetRadiiEarth = new ArrayList<>();
            List<Double> planetRadiiJupiter = new ArrayList<>();
            List<Double> estimatedPeriods = new ArrayList<>();
            List<Double> impactParameters = new ArrayList<>();
            double stellarRadius = Double.NaN;
            double stellarRadiusErrorLower = Double.NaN;
            double stellarRadiusErrorUpper = Double.NaN;
            double stellarMass = Double.NaN;
            double stellarMassErrorLower = Double.NaN;
            double stellarMassErrorUpper = Double.NaN;
            double stellarTeff = Double.NaN;
            double stellarTeffErrorLower = Double.NaN;
            double stellarTeffErrorUpper = Double.NaN;
            double stellarLogg = Double.NaN;
            double stellarLoggErrorLower = Double.NaN;
            double stellarLoggErrorUpper = Double.NaN;

            // Collect values for aggregate calculations
            for (LatteTransitEvent transit : this.transitEvents) {
                // Durations and depths are added without a NaN check, unlike the radii and periods
                // below. Under Double.compareTo, a NaN sorts after every number in
                // calculateMedian.
                durations.add(transit.getDurationHours());
                depths.add(transit.getDepthPpm());
                if (!Double.isNaN(transit.getPlanetRadiusEarth())) {
                    planetRadiiEarth.add(transit.getPlanetRadiusEarth());
                }
                if (!Double.isNaN(transit.getPlanetRadiusJupiter())) {
                    planetRadiiJupiter.add(transit.getPlanetRadiusJupiter());
                }
                if (!Double.isNaN(transit.getEstimatedOrbitalPeriodDays())) {
                    estimatedPeriods.add(transit.getEstimatedOrbitalPeriodDays());
                }
                if (transit.hasImpactParameter()) {
                    impactParameters.add(transit.getImpactParameter());
                }
                // Collect each stellar parameter independently from the first transit that has it,
                // so that parameters missing on one transit can still come from another
                if (Double.isNaN(stellarRadius) && !Double.isNaN(transit.getStellarRadius())) {
                    stellarRadius = transit.getStellarRadius();
                }
                if (Double.isNaN(stellarMass) && !Double.isNaN(transit.getStellarMass())) {
                    stellarMass = transit.getStellarMass();
                }
                if (Double.isNaN(stellarRadiusErrorLower) && !Double.isNaN(transit.getStellarRadiusErrorLower())) {
                    stellarRadiusErrorLower = transit.getStellarRadiusErrorLower();
                }
                if (Double.isNaN(stellarRadiusErrorUpper) && !Double.isNaN(transit.getStellarRadiusErrorUpper())) {
                    stellarRadiusErrorUpper = transit.getStellarRadiusErrorUpper();
                }
                if (Double.isNaN(stellarMassErrorLower) && !Double.isNaN(transit.getStellarMassErrorLower())) {
                    stellarMassErrorLower = transit.getStellarMassErrorLower();
                }
                if (Double.isNaN(stellarMassErrorUpper) && !Double.isNaN(transit.getStellarMassErrorUpper())) {
                    stellarMassErrorUpper = transit.getStellarMassErrorUpper();
                }
                if (Double.isNaN(stellarTeff) && !Double.isNaN(transit.getStellarTeff())) {
                    stellarTeff = transit.getStellarTeff();
                }
                if (Double.isNaN(stellarTeffErrorLower) && !Double.isNaN(transit.getStellarTeffErrorLower())) {
                    stellarTeffErrorLower = transit.getStellarTeffErrorLower();
                }
                if (Double.isNaN(stellarTeffErrorUpper) && !Double.isNaN(transit.getStellarTeffErrorUpper())) {
                    stellarTeffErrorUpper = transit.getStellarTeffErrorUpper();
                }
                if (Double.isNaN(stellarLogg) && !Double.isNaN(transit.getStellarLogg())) {
                    stellarLogg = transit.getStellarLogg();
                }
                if (Double.isNaN(stellarLoggErrorLower) && !Double.isNaN(transit.getStellarLoggErrorLower())) {
                    stellarLoggErrorLower = transit.getStellarLoggErrorLower();
                }
                if (Double.isNaN(stellarLoggErrorUpper) && !Double.isNaN(transit.getStellarLoggErrorUpper())) {
                    stellarLoggErrorUpper = transit.getStellarLoggErrorUpper();
                }
            }

            List<Double> fittedDurations = new ArrayList<>();
            for (LatteTransitEvent transit : this.transitEvents) {
                // Only positive, non-NaN effective durations count. If none qualify,
                // meanFittedDurationHours is NaN and the plain median duration is used instead.
                if (!Double.isNaN(transit.getEffectiveDurationHours()) && transit.getEffectiveDurationHours() > 0.0) {
                    fittedDurations.add(transit.getEffectiveDurationHours());
                }
            }

            // Calculate medians for robustness (use MAD for error bars)
            this.meanDurationHours = calculateMedian(durations);
            // The MAD is taken around the median of the same list, so it is NaN whenever that
            // median is NaN.
            this.durationMadHours = calculateMad(durations, this.meanDurationHours);
            this.meanFittedDurationHours = calculateMedian(fittedDurations);
            this.meanDepthPpm = calculateMedian(depths);
            this.depthMadPpm = calculateMad(depths, this.meanDepthPpm);
            this.meanPlanetRadiusEarth = calculateMedian(planetRadiiEarth);
            this.meanPlanetRadiusJupiter = calculateMedian(planetRadiiJupiter);
            this.meanImpactParameter = calculateMedian(impactParameters);
            this.impactParameterMad = calculateMad(impactParameters, this.meanImpactParameter);

            // Calculate mean estimated period using Kepler's third law
            // Calculate from median durations and depths for consistency
            // Kepler's third law requires duration in days, so convert hours to days
            double keplerDuration = !Double.isNaN(this.meanFittedDurationHours) && this.meanFittedDurationHours > 0.0
                    ? this.meanFittedDurationHours
                    : this.meanDurationHours;

            double calculatedPeriod = Double.NaN;
            // stellarRadius and stellarMass here are the locals collected in the loop. They shadow
            // the fields of the same name, which are only assigned further down. Depth and impact
            // parameter go in without a NaN check.
            if (!Double.isNaN(stellarRadius) && stellarRadius > 0.0 &&
                    !Double.isNaN(stellarMass) && stellarMass > 0.0 &&
                    keplerDuration > 0.0) {
                // For example, 3.0 hours becomes 0.125 days.
                double durationDays = keplerDuration / 24.0;
                calculatedPeriod = LatteTransitEvent.calculateKeplerPeriodDays(
                        durationDays, this.meanDepthPpm, this.meanImpactParameter, stellarRadius, stellarMass);
            }

            // Fallback: If calculation from median values fails, use median of individual estimates
            if (Double.isNaN(calculatedPeriod) && !estimatedPeriods.isEmpty()) {
                calculatedPeriod = calculateMedian(estimatedPeriods);
            }

            // Every final field must be assigned in both this branch and the empty-list branch
            // below. A new field has to be set in both places or the class will not compile.
            this.meanEstimatedPeriodDays = calculatedPeriod;
            this.stellarRadius = stellarRadius;
            this.stellarRadiusErrorLower = stellarRadiusErrorLower;
            this.stellarRadiusErrorUpper = stellarRadiusErrorUpper;
            this.stellarMass = stellarMass;
            this.stellarMassErrorLower = stellarMassErrorLower;
            this.stellarMassErrorUpper = stellarMassErrorUpper;
            this.stellarTeff = stellarTeff;
            this.stellarTeffErrorLower = stellarTeffErrorLower;
            this.stellarTeffErrorUpper = stellarTeffErrorUpper;
            this.stellarLogg = stellarLogg;
            this.stellarLoggErrorLower = stellarLoggErrorLower;
            this.stellarLoggErrorUpper = stellarLoggErrorUpper;

            // Collect per-transit errors for error bar calculation
            List<Double> impactParameterErrors = new ArrayList<>();
            List<Double> periodErrors = new ArrayList<>();
            List<Double> upperPeriodErrors = new ArrayList<>();
            List<Double> lowerPeriodErrors = new ArrayList<>();

            for (LatteTransitEvent transit : this.transitEvents) {
                if (transit.hasImpactParameterError()) {
                    impactParameterErrors.add(transit.getImpactParameterError());
                }
                if (transit.hasEstimatedPeriodDaysError()) {
                    // Symmetric error
                    periodErrors.add(transit.getEstimatedOrbitalPeriodDaysError());
                }
                if (transit.hasAsymmetricPeriodError()) {
                    // Collect asymmetric errors
                    upperPeriodErrors.add(transit.getEstimatedPeriodDaysUpperError());
                    lowerPeriodErrors.add(transit.getEstimatedPeriodDaysLowerError());
                }
            }

            // Calculate mean error for impact parameter
            // Strategy: If we have an impact parameter MAD from at least 3 values, use it
            // Otherwise, if we have individual errors, use their median with standard error
            // scaling
            if (!Double.isNaN(this.impactParameterMad) && this.impactParameterMad > 0.0 && impactParameters.size() >= 3) {
                // Use MAD-based error: MAD is a robust estimate that accounts for scatter
                // Scale for consistency: ~1.4826 * MAD approximates standard deviation
                // For standard error of the mean, divide by sqrt(n)
                double impactParamScaledError = 1.4826 * this.impactParameterMad;
                // With MAD 0.1 over 4 values this gives 1.4826 * 0.1 / 2 = 0.07413.
                this.meanImpactParameterError = impactParamScaledError / Math.sqrt(impactParameters.size());
            } else if (!impactParameterErrors.isEmpty()) {
                // Fall back to individual errors if we have them
                // Calculate standard error: median of individual errors divided by sqrt(n)
                double meanErrorBeforeScaling = calculateMedian(impactParameterErrors);
                // This branch is reached only with a non-empty list. Example: errors [0.1, 0.2,
                // 0.3] have median 0.2, and 0.2 / sqrt(3) ≈ 0.1155.
                int n = Math.max(1, impactParameterErrors.size());
                double standardError = meanErrorBeforeScaling / Math.sqrt(n);
                this.meanImpactParameterError = standardError;
            } else {
                // No errors at all: use the default error from LatteTransitEvent
                this.meanImpactParameterError = LatteTransitEvent.calculateDefaultImpactError(this.meanImpactParameter);
            }

            // Calculate mean error for estimated period
            // Priority: Use per-transit asymmetric errors if available, then errors calculated
            // from parameter uncertainties, then defaults
            if (!upperPeriodErrors.isEmpty()) {
                // Median of the per-transit errors divided by sqrt(n) gives the standard error
                // for the aggregated value
                int n = Math.max(1, upperPeriodErrors.size());
                double sqrtN = Math.sqrt(n);
                this.meanEstimatedPeriodDaysUpperError = calculateMedian(upperPeriodErrors) / sqrtN;
                double lowerError = calculateMedian(lowerPeriodErrors) / sqrtN;
                
                // Ensure lower error is less than estimated period (period can't be negative)
                // If lower error >= period, cap it to period - 0.05 days (minimum 0.05 days)
                if (!Double.isNaN(this.meanEstimatedPeriodDays) && lowerError >= this.meanEstimatedPeriodDays) {
                    this.meanEstimatedPeriodDaysLowerError = Math.max(0.05, this.meanEstimatedPeriodDays - 0.05);
                } else {
                    this.meanEstimatedPeriodDaysLowerError = lowerError;
                }
                // Symmetric error is average of asymmetric
                this.meanEstimatedPeriodDaysError = (this.meanEstimatedPeriodDaysUpperError + this.meanEstimatedPeriodDaysLowerError) / 2.0;
            } else if (!Double.isNaN(this.meanEstimatedPeriodDays)) {
                // No asymmetric errors on the transits - calculate from parameter uncertainties
                Pair<Double, Double> asymmetricErrors = LatteTransitEvent.calculatePeriodErrors(
                        this.meanEstimatedPeriodDays,
                        keplerDuration,
                        this.meanImpactParameter,
                        this.meanImpactParameterError,
                        stellarRadius, stellarRadiusErrorLower, stellarRadiusErrorUpper,
                        stellarMass, stellarMassErrorLower, stellarMassErrorUpper);
                // Left holds the upper error and right holds the lower one.
                this.meanEstimatedPeriodDaysUpperError = asymmetricErrors.getLeft();
                this.meanEstimatedPeriodDaysLowerError = asymmetricErrors.getRight();
                // For symmetric error, use average of upper and lower
                if (!Double.isNaN(asymmetricErrors.getLeft()) && !Double.isNaN(asymmetricErrors.getRight())) {
                    this.meanEstimatedPeriodDaysError = (asymmetricErrors.getLeft() + asymmetricErrors.getRight()) / 2.0;
                } else {
                    // Fall back to symmetric default if asymmetric calculation fails
                    this.meanEstimatedPeriodDaysError = LatteTransitEvent.calculateDefaultPeriodError(
                            this.meanEstimatedPeriodDays,
                            keplerDuration,
                            this.meanImpactParameter,
                            stellarRadius, stellarMass);
                }
            } else {
                // No estimated period - set all errors to NaN
                this.meanEstimatedPeriodDaysError = Double.NaN;
                this.meanEstimatedPeriodDaysUpperError = Double.NaN;
                this.meanEstimatedPeriodDaysLowerError = Double.NaN;
            }
        } else {
            // Empty list - set all to NaN
            this.meanDurationHours = Double.NaN;
            this.durationMadHours = Double.NaN;
            this.meanFittedDurationHours = Double.NaN;
            this.meanDepthPpm = Double.NaN;
            this.depthMadPpm = Double.NaN;
            this.meanPlanetRadiusEarth = Double.NaN;
            this.meanPlanetRadiusJupiter = Double.NaN;
            this.meanEstimatedPeriodDays = Double.NaN;
            this.meanEstimatedPeriodDaysError = Double.NaN;
            this.meanEstimatedPeriodDaysUpperError = Double.NaN;
            this.meanEstimatedPeriodDaysLowerError = Double.NaN;
            this.meanImpactParameter = Double.NaN;
            this.meanImpactParameterError = Double.NaN;
            this.impactParameterMad = Double.NaN;
            this.stellarRadius = Double.NaN;
            this.stellarRadiusErrorLower = Double.NaN;
            this.stellarRadiusErrorUpper = Double.NaN;
            this.stellarMass = Double.NaN;
            this.stellarMassErrorLower = Double.NaN;
            this.stellarMassErrorUpper = Double.NaN;
            this.stellarTeff = Double.NaN;
            this.stellarTeffErrorLower = Double.NaN;
            this.stellarTeffErrorUpper = Double.NaN;
            this.stellarLogg = Double.NaN;
            this.stellarLoggErrorLower = Double.NaN;
            this.stellarLoggErrorUpper = Double.NaN;
        }
    }

    /**
     * Calculate median of a list of Double values (more robust to outliers than mean).
     * If the list is null or empty, returns Double.NaN.
     */
    public static double calculateMedian(List<Double> values) {
        if (values == null || values.isEmpty()) {
            return Double.NaN;
        }
        // The list is sorted as a copy, so the caller's order is left as it was. A null element
        // would fail in the sort.
        List<Double> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        int size = sorted.size();
        // Examples: [3, 1, 2] gives 2, and [4, 1, 3, 2] gives (2 + 3) / 2 = 2.5.
        if (size % 2 == 1) {
            return sorted.get(size / 2);
        } else {
            return (sorted.get(size / 2 - 1) + sorted.get(size / 2)) / 2.0;
        }
    }

    /**
     * Calculate median absolute deviation around the median.
     */
    public static double calculateMad(List<Double> values, double median) {
        // A NaN median makes every deviation NaN, so NaN is returned at once.
        if (values == null || values.isEmpty() || Double.isNaN(median)) {
            return Double.NaN;
        }

        List<Double> deviations = new ArrayList<>(values.size());
        for (Double value : values) {
            // Example: [1, 2, 3, 10] has median 2.5 and deviations [1.5, 0.5, 0.5, 7.5], so the
            // MAD is the median of those, 1.0.
            deviations.add(Math.abs(value - median));
        }
        return calculateMedian(deviations);
    }

    public String getPlanetDesignator() {
        return planetDesignator;
    }

    /**
     * The returned list is unmodifiable, so add or remove throws UnsupportedOperationException.
     */
    public List<LatteTransitEvent> getTransitEvents() {
        return transitEvents;
    }

    public int getTransitCount() {
        return transitEvents.size();
    }

    /**
     * Returns the median transit duration in hours.
     * The median is computed across all transits and is more robust to outliers than the mean.
     */
    public double getMeanDurationHours() {
        return meanDurationHours;
    }

    /**
     * Returns the median transit duration in hours.
     * This is the same as getMeanDurationHours() but with a clearer name.
     */
    public double getMedianDurationHours() {
        // This and getMeanDurationHours read the same field, so they can never differ.
        return meanDurationHours;
    }

    /**
     * Returns the median absolute deviation (MAD) around the median transit duration in hours.
     */
    public double getDurationMadHours() {
        return durationMadHours;
    }

    /**
     * Returns the median fitted duration in hours, if available.
     */
    public double getMeanFittedDurationHours() {
        return meanFittedDurationHours;
    }

    /**
     * Returns the fitted duration if available and positive, otherwise the median
     * transit duration.
     */
    public double getEffectiveMeanDurationHours() {
        // This matches the choice of keplerDuration in the constructor.
        return !Double.isNaN(meanFittedDurationHours) && meanFittedDurationHours > 0.0
                ? meanFittedDurationHours
                : meanDurationHours;
    }

    /**
     * Returns whether the fitted duration differs from the median transit duration by at least 0.05 hours.
     */
    public boolean hasDistinctFittedDuration() {
        // If the plain median is NaN, the difference is NaN and the comparison is false. Example:
        // fitted 2.30 h against 2.26 h differs by 0.04, so it is not distinct.
        return !Double.isNaN(meanFittedDurationHours)
                && Math.abs(meanFittedDurationHours - meanDurationHours) >= 0.05;
    }

    /**
     * Returns the median transit depth in ppm.
     * The median is computed across all transits and is more robust to outliers than the mean.
     */
    public double getMeanDepthPpm() {
        return meanDepthPpm;
    }

    /**
     * Returns the median transit depth in ppm.
     * This is the same as getMeanDepthPpm() but with a clearer name.
     */
    public double getMedianDepthPpm() {
        return meanDepthPpm;
    }

    /**
     * Returns the median absolute deviation (MAD) around the median transit depth in ppm.
     */
    public double getDepthMadPpm() {
        return depthMadPpm;
    }

    /**
     * Returns the median planet radius in Earth radii.
     * The median is computed across all transits and is more robust to outliers than the mean.
     */
    public double getMeanPlanetRadiusEarth() {
        return meanPlanetRadiusEarth;
    }

    /**
     * Returns the median planet radius in Jupiter radii.
     * The median is computed across all transits and is more robust to outliers than the mean.
     */
    public double getMeanPlanetRadiusJupiter() {
        return meanPlanetRadiusJupiter;
    }

    /**
     * Returns the estimated orbital period in days.
     * Calculated with Kepler's third law from the median duration, depth and impact parameter
     * and the stellar radius and mass; if that is not possible, the median of the
     * per-transit estimated periods is used.
     */
    public double getMeanEstimatedPeriodDays() {
        return meanEstimatedPeriodDays;
    }

    /**
     * Returns the median impact parameter across all transits.
     * The median is computed across all transits and is more robust to outliers than the mean.
     */
    public double getMeanImpactParameter() {
        return meanImpactParameter;
    }

    /**
     * Returns the median impact parameter across all transits.
     * This is the same as getMeanImpactParameter() but with a clearer name.
     */
    public double getMedianImpactParameter() {
        return meanImpactParameter;
    }

    /**
     * Returns the median absolute deviation (MAD) around the median impact parameter.
     */
    public double getImpactParameterMad() {
        return impactParameterMad;
    }

    /**
     * Returns the observed orbital period.
     * Returns Double.NaN if no observed period is available.
     * 
     * @return The observed period in days, or Double.NaN if not available
     */
    public double getObservedPeriodDays() {
        return observedPeriodDays;
    }

    /**
     * Checks if this planet has an observed period.
     * 
     * @return true if observed period is available, false otherwise
     */
    public boolean hasObservedPeriod() {
        // An observed period of zero or below counts as absent. All the calculate methods then use
        // the estimated period instead.
        return !Double.isNaN(observedPeriodDays) && observedPeriodDays > 0.0;
    }

    /**
     * Checks if this planet has an estimated period.
     * 
     * @return true if estimated period is available, false otherwise
     */
    public boolean hasEstimatedPeriod() {
        return !Double.isNaN(meanEstimatedPeriodDays) && meanEstimatedPeriodDays > 0.0;
    }

    /**
     * Checks if this planet has an impact parameter.
     * 
     * @return true if impact parameter is available, false otherwise
     */
    public boolean hasImpactParameter() {
        // Zero is accepted, while period and error checks require strictly positive values.
        return !Double.isNaN(meanImpactParameter) && meanImpactParameter >= 0.0;
    }

    /**
     * Returns the standard error of the mean impact parameter.
     * Calculated from the MAD when at least 3 impact parameters are available,
     * otherwise from the individual transit errors, otherwise a default error.
     * 
     * @return The standard error of the mean impact parameter, or Double.NaN if not available
     */
    public double getMeanImpactParameterError() {
        return meanImpactParameterError;
    }

    /**
     * Checks if this planet has an impact parameter error.
     * 
     * @return true if impact parameter error is available, false otherwise
     */
    public boolean hasMeanImpactParameterError() {
        return !Double.isNaN(meanImpactParameterError) && meanImpactParameterError > 0.0;
    }

    /**
     * Returns the standard error of the mean estimated period in days.
     * This is the average of the upper and lower errors, or a default error
     * if those are not available.
     * 
     * @return The standard error of the mean estimated period, or Double.NaN if not available
     */
    public double getMeanEstimatedPeriodDaysError() {
        return meanEstimatedPeriodDaysError;
    }

    /**
     * Returns the upper (positive) error for the mean estimated period.
     * This represents the uncertainty in the positive direction (period could be longer).
     * Priority: Derived from the transits' errors if available, otherwise calculated from parameter uncertainties.
     * Use this for asymmetric error bars in plots.
     * 
     * @return The upper error, or Double.NaN if not available
     */
    public double getMeanEstimatedPeriodDaysUpperError() {
        return meanEstimatedPeriodDaysUpperError;
    }

    /**
     * Returns the lower (negative) error for the mean estimated period.
     * This represents the uncertainty in the negative direction (period could be shorter).
     * Priority: Derived from the transits' errors if available, otherwise calculated from parameter uncertainties.
     * Use this for asymmetric error bars in plots.
     * 
     * @return The lower error, or Double.NaN if not available
     */
    public double getMeanEstimatedPeriodDaysLowerError() {
        return meanEstimatedPeriodDaysLowerError;
    }

    /**
     * Checks if this planet has an estimated period error.
     * 
     * @return true if estimated period error is available, false otherwise
     */
    public boolean hasMeanEstimatedPeriodDaysError() {
        return !Double.isNaN(meanEstimatedPeriodDaysError) && meanEstimatedPeriodDaysError > 0.0;
    }

    /**
     * Checks if this planet has asymmetric estimated period errors.
     * 
     * @return true if both the upper and the lower error are available and positive, false otherwise
     */
    public boolean hasAsymmetricMeanEstimatedPeriodDaysError() {
        return (!Double.isNaN(meanEstimatedPeriodDaysUpperError) && !Double.isNaN(meanEstimatedPeriodDaysLowerError) &&
                meanEstimatedPeriodDaysUpperError > 0.0 && meanEstimatedPeriodDaysLowerError > 0.0);
    }

    /**
     * Returns the stellar radius in solar radii (from the first transit that has it).
     * Used for the insolation flux and equilibrium temperature calculations.
     */
    public double getStellarRadius() {
        return stellarRadius;
    }

    /**
     * Returns the lower error bar for the stellar radius in solar radii.
     * Used for uncertainty propagation in the equilibrium temperature calculation.
     */
    public double getStellarRadiusErrorLower() {
        return stellarRadiusErrorLower;
    }

    /**
     * Returns the upper error bar for the stellar radius in solar radii.
     * Used for uncertainty propagation in the equilibrium temperature calculation.
     */
    public double getStellarRadiusErrorUpper() {
        return stellarRadiusErrorUpper;
    }

    /**
     * Checks if this planet has stellar radius error information.
     */
    public boolean hasStellarRadiusError() {
        // True when either side is present. The other side may still be NaN.
        return !Double.isNaN(stellarRadiusErrorLower) || !Double.isNaN(stellarRadiusErrorUpper);
    }

    /**
     * Returns the stellar mass in solar masses (from the first transit that has it).
     * Used for the period, semi-major axis, insolation flux and equilibrium temperature calculations.
     */
    public double getStellarMass() {
        return stellarMass;
    }

    /**
     * Returns the lower error bar for the stellar mass in solar masses.
     * Used for uncertainty propagation in the semi-major axis and equilibrium temperature calculations.
     */
    public double getStellarMassErrorLower() {
        return stellarMassErrorLower;
    }

    /**
     * Returns the upper error bar for the stellar mass in solar masses.
     * Used for uncertainty propagation in the semi-major axis and equilibrium temperature calculations.
     */
    public double getStellarMassErrorUpper() {
        return stellarMassErrorUpper;
    }

    /**
     * Checks if this planet has stellar mass error information.
     */
    public boolean hasStellarMassError() {
        // True when either side is present. The other side may still be NaN.
        return !Double.isNaN(stellarMassErrorLower) || !Double.isNaN(stellarMassErrorUpper);
    }

    /**
     * Returns the stellar effective temperature in Kelvin (from the first transit that has it).
     * Used for the insolation flux and equilibrium temperature calculations.
     */
    public double getStellarTeff() {
        return stellarTeff;
    }

    /**
     * Returns the lower error bar for the effective temperature in Kelvin.
     */
    public double getStellarTeffErrorLower() {
        return stellarTeffErrorLower;
    }

    /**
     * Returns the upper error bar for the effective temperature in Kelvin.
     */
    public double getStellarTeffErrorUpper() {
        return stellarTeffErrorUpper;
    }

    /**
     * Checks if this planet has stellar effective temperature error information.
     */
    public boolean hasStellarTeffError() {
        return !Double.isNaN(stellarTeffErrorLower) || !Double.isNaN(stellarTeffErrorUpper);
    }

    /**
     * Returns the surface gravity (log g) from the first transit that has it.
     * Note: log g is not used in the insolation calculations.
     */
    public double getStellarLogg() {
        return stellarLogg;
    }

    /**
     * Returns the lower error bar for log g.
     */
    public double getStellarLoggErrorLower() {
        return stellarLoggErrorLower;
    }

    /**
     * Returns the upper error bar for log g.
     */
    public double getStellarLoggErrorUpper() {
        return stellarLoggErrorUpper;
    }

    /**
     * Checks if this planet has stellar log g error information.
     */
    public boolean hasStellarLoggError() {
        return !Double.isNaN(stellarLoggErrorLower) || !Double.isNaN(stellarLoggErrorUpper);
    }

    /**
     * Calculate the semi-major axis in AU using Kepler's third law
     * from the period and the stellar mass.
     * 
     * @return The semi-major axis in AU, or Double.NaN if calculation is not possible
     */
    public double calculateSemiMajorAxisAu() {
        return calculateSemiMajorAxisAu(stellarMass);
    }

    /**
     * Calculate the semi-major axis in AU using Kepler's third law with a provided stellar mass.
     * 
     * @param stellarMassSolar The stellar mass in solar masses (if NaN or <= 0, uses planet's own stellar mass)
     * @return The semi-major axis in AU, or Double.NaN if calculation is not possible
     */
    public double calculateSemiMajorAxisAu(double stellarMassSolar) {
        // An override that is NaN or not positive falls back to the planet's own mass, which may
        // itself be NaN.
        double massToUse = (!Double.isNaN(stellarMassSolar) && stellarMassSolar > 0.0) ? stellarMassSolar : this.stellarMass;
        
        // Use observed period if available, otherwise use estimated
        double periodToUse = hasObservedPeriod() ? observedPeriodDays : meanEstimatedPeriodDays;
        
        Double semiMajorAxisAu = ExoplanetCalculationsUtil.calculateSemiMajorAxisFromPeriodAndMass(
                periodToUse, massToUse);
        
        // Null, NaN, infinite and non-positive results are all turned into NaN, so callers only
        // need to check for NaN.
        if (semiMajorAxisAu == null || Double.isNaN(semiMajorAxisAu) || Double.isInfinite(semiMajorAxisAu) || semiMajorAxisAu <= 0.0) {
            return Double.NaN;
        }
        return semiMajorAxisAu;
    }

    /**
     * Calculate the lower error bar for the semi-major axis in AU using error propagation.
     * 
     * @return The lower error bar in AU, or Double.NaN if calculation is not possible
     */
    public double calculateSemiMajorAxisLowerAu() {
        // The lower axis bound uses the mass's lower error, since a lighter star at the same
        // period gives a smaller orbit.
        return calculateSemiMajorAxisLowerAu(stellarMass, stellarMassErrorLower);
    }

    /**
     * Calculate the lower error bar for the semi-major axis in AU using error propagation
     * with provided stellar mass and its error.
     * 
     * @param stellarMassSolar The stellar mass in solar masses (if NaN or <= 0, uses planet's own stellar mass)
     * @param stellarMassErrorLower The stellar mass lower error bar in solar masses
     * @return The lower error bar in AU, or Double.NaN if calculation is not possible
     */
    public double calculateSemiMajorAxisLowerAu(double stellarMassSolar, double stellarMassErrorLower) {
        double massToUse = (!Double.isNaN(stellarMassSolar) && stellarMassSolar > 0.0) ? stellarMassSolar : this.stellarMass;
        
        // If an observed period exists, no period error is used (0)
        // Otherwise, we use the estimated period's lower error.
        double periodToUse = hasObservedPeriod() ? observedPeriodDays : meanEstimatedPeriodDays;
        // An observed period is treated as exact, so only the mass error widens the bound.
        double periodErrorLower = hasObservedPeriod() ? 0.0 : meanEstimatedPeriodDaysLowerError;

        Double result = ExoplanetCalculationsUtil.calculateSemiMajorAxisLower(
                periodToUse, periodErrorLower, massToUse, stellarMassErrorLower);
        
        if (result == null || Double.isNaN(result) || Double.isInfinite(result) || result <= 0.0) {
            return Double.NaN;
        }
        return result;
    }

    /**
     * Calculate the upper error bar for the semi-major axis in AU using error propagation.
     * 
     * @return The upper error bar in AU, or Double.NaN if calculation is not possible
     */
    public double calculateSemiMajorAxisUpperAu() {
        // The upper axis bound uses the mass's upper error, since a heavier star at the same
        // period gives a wider orbit.
        return calculateSemiMajorAxisUpperAu(stellarMass, stellarMassErrorUpper);
    }

    /**
     * Calculate the upper error bar for the semi-major axis in AU using error propagation
     * with provided stellar mass and its error.
     * 
     * @param stellarMassSolar The stellar mass in solar masses (if NaN or <= 0, uses planet's own stellar mass)
     * @param stellarMassErrorUpper The stellar mass upper error bar in solar masses
     * @return The upper error bar in AU, or Double.NaN if calculation is not possible
     */
    public double calculateSemiMajorAxisUpperAu(double stellarMassSolar, double stellarMassErrorUpper) {
        double massToUse = (!Double.isNaN(stellarMassSolar) && stellarMassSolar > 0.0) ? stellarMassSolar : this.stellarMass;

        // If an observed period exists, no period error is used (0)
        // Otherwise, we use the estimated period's upper error.
        double periodToUse = hasObservedPeriod() ? observedPeriodDays : meanEstimatedPeriodDays;
        // An observed period is treated as exact, so only the mass error widens the bound.
        double periodErrorUpper = hasObservedPeriod() ? 0.0 : meanEstimatedPeriodDaysUpperError;
        
        Double result = ExoplanetCalculationsUtil.calculateSemiMajorAxisUpper(
                periodToUse, periodErrorUpper, massToUse, stellarMassErrorUpper);
        
        if (result == null || Double.isNaN(result) || Double.isInfinite(result) || result <= 0.0) {
            return Double.NaN;
        }
        return result;
    }

    /**
     * Calculate the equilibrium temperature in Kelvin using the planet's own
     * stellar effective temperature, radius and mass.
     * 
     * @return The equilibrium temperature in Kelvin, or Double.NaN if calculation is not possible
     */
    public double calculateEquilibriumTemperatureK() {
        return calculateEquilibriumTemperatureK(stellarTeff, stellarRadius, stellarMass);
    }

    /**
     * Calculate the equilibrium temperature in Kelvin using a provided stellar effective
     * temperature and the planet's own stellar radius and mass.
     * 
     * @param stellarTeffK The stellar effective temperature in Kelvin (if NaN, uses planet's own stellar Teff)
     * @return The equilibrium temperature in Kelvin, or Double.NaN if calculation is not possible
     */
    public double calculateEquilibriumTemperatureK(double stellarTeffK) {
        return calculateEquilibriumTemperatureK(stellarTeffK, stellarRadius, stellarMass);
    }

    /**
     * Calculate the equilibrium temperature in Kelvin using provided stellar parameters.
     * 
     * @param stellarTeffK The stellar effective temperature in Kelvin (if NaN, uses planet's own stellar Teff)
     * @param stellarRadiusSolar The stellar radius in solar radii (if NaN or <= 0, uses planet's own stellar radius)
     * @param stellarMassSolar The stellar mass in solar masses (if NaN or <= 0, uses planet's own stellar mass)
     * @return The equilibrium temperature in Kelvin, or Double.NaN if calculation is not possible
     */
    public double calculateEquilibriumTemperatureK(double stellarTeffK, double stellarRadiusSolar, double stellarMassSolar) {
        // Use provided values if valid, otherwise fall back to planet's own values
        double teffToUse = !Double.isNaN(stellarTeffK) ? stellarTeffK : this.stellarTeff;
        // Radius and mass overrides must be positive to be used. The Teff override only needs to
        // be non-NaN.
        double radiusToUse = (!Double.isNaN(stellarRadiusSolar) && stellarRadiusSolar > 0.0) ? stellarRadiusSolar : this.stellarRadius;
        double massToUse = (!Double.isNaN(stellarMassSolar) && stellarMassSolar > 0.0) ? stellarMassSolar : this.stellarMass;

        // Use observed period if available, otherwise use estimated
        double periodToUse = hasObservedPeriod() ? observedPeriodDays : meanEstimatedPeriodDays;

        Double equilibriumTempK = ExoplanetCalculationsUtil.calculateEquilibriumTemperatureFromPeriod(
                periodToUse, massToUse, radiusToUse, teffToUse);
        
        if (equilibriumTempK == null || Double.isNaN(equilibriumTempK) || Double.isInfinite(equilibriumTempK) || equilibriumTempK <= 0.0) {
            return Double.NaN;
        }
        return equilibriumTempK;
    }

    /**
     * Calculate the lower error bar for the equilibrium temperature in Kelvin using error propagation.
     * 
     * @return The lower error bar in Kelvin, or Double.NaN if calculation is not possible
     */
    public double calculateEquilibriumTemperatureLowerK() {
        // The mass's upper error goes with the lower temperature bound. A heavier star at the same
        // period gives a wider orbit and so a cooler planet, just as a longer period does.
        return calculateEquilibriumTemperatureLowerK(stellarTeff, stellarTeffErrorLower, 
                stellarRadius, stellarRadiusErrorLower, 
                stellarMass, stellarMassErrorUpper);
    }

    /**
     * Calculate the upper error bar for the equilibrium temperature in Kelvin using error propagation.
     * 
     * @return The upper error bar in Kelvin, or Double.NaN if calculation is not possible
     */
    public double calculateEquilibriumTemperatureUpperK() {
        // The mass's lower error goes with the upper temperature bound, for the same reason as in
        // the lower-bound variant.
        return calculateEquilibriumTemperatureUpperK(stellarTeff, stellarTeffErrorUpper, 
                stellarRadius, stellarRadiusErrorUpper, 
                stellarMass, stellarMassErrorLower);
    }

    /**
     * Calculate the lower error bar for the equilibrium temperature in Kelvin using error propagation
     * with provided stellar parameters and their errors.
     * 
     * @param stellarTeffK The stellar effective temperature in Kelvin (if NaN, uses planet's own stellar Teff)
     * @param stellarTeffErrorLower The stellar effective temperature lower error in Kelvin
     * @param stellarRadiusSolar The stellar radius in solar radii (if NaN or <= 0, uses planet's own stellar radius)
     * @param stellarRadiusErrorLower The stellar radius lower error in solar radii
     * @param stellarMassSolar The stellar mass in solar masses (if NaN or <= 0, uses planet's own stellar mass)
     * @param stellarMassErrorUpper The stellar mass upper error in solar masses
     * @return The lower error bar in Kelvin, or Double.NaN if calculation is not possible
     */
    public double calculateEquilibriumTemperatureLowerK(double stellarTeffK, double stellarTeffErrorLower,
                                                       double stellarRadiusSolar, double stellarRadiusErrorLower,
                                                       double stellarMassSolar, double stellarMassErrorUpper) {
        // Use provided values if valid, otherwise fall back to planet's own values
        double teffToUse = !Double.isNaN(stellarTeffK) ? stellarTeffK : this.stellarTeff;
        double radiusToUse = (!Double.isNaN(stellarRadiusSolar) && stellarRadiusSolar > 0.0) ? stellarRadiusSolar : this.stellarRadius;
        double massToUse = (!Double.isNaN(stellarMassSolar) && stellarMassSolar > 0.0) ? stellarMassSolar : this.stellarMass;

        // If an observed period exists, no period error is used (0)
        // Otherwise, a longer period gives a lower temperature, so the period's upper error is used.
        double periodToUse = hasObservedPeriod() ? observedPeriodDays : meanEstimatedPeriodDays;
        double periodErrorLower = hasObservedPeriod() ? 0.0 : meanEstimatedPeriodDaysUpperError;

        Double result = ExoplanetCalculationsUtil.calculateEquilibriumTemperatureLower(
                periodToUse, periodErrorLower, massToUse, stellarMassErrorUpper, radiusToUse, stellarRadiusErrorLower, teffToUse, stellarTeffErrorLower);
        
        if (result == null || Double.isNaN(result) || Double.isInfinite(result) || result <= 0.0) {
            return Double.NaN;
        }
        return result;
    }

    /**
     * Calculate the upper error bar for the equilibrium temperature in Kelvin using error propagation
     * with provided stellar parameters and their errors.
     * 
     * @param stellarTeffK The stellar effective temperature in Kelvin (if NaN, uses planet's own stellar Teff)
     * @param stellarTeffErrorUpper The stellar effective temperature upper error in Kelvin
     * @param stellarRadiusSolar The stellar radius in solar radii (if NaN or <= 0, uses planet's own stellar radius)
     * @param stellarRadiusErrorUpper The stellar radius upper error in solar radii
     * @param stellarMassSolar The stellar mass in solar masses (if NaN or <= 0, uses planet's own stellar mass)
     * @param stellarMassErrorLower The stellar mass lower error in solar masses
     * @return The upper error bar in Kelvin, or Double.NaN if calculation is not possible
     */
    public double calculateEquilibriumTemperatureUpperK(double stellarTeffK, double stellarTeffErrorUpper,
                                                       double stellarRadiusSolar, double stellarRadiusErrorUpper,
                                                       double stellarMassSolar, double stellarMassErrorLower) {
        // Use provided values if valid, otherwise fall back to planet's own values
        double teffToUse = !Double.isNaN(stellarTeffK) ? stellarTeffK : this.stellarTeff;
        double radiusToUse = (!Double.isNaN(stellarRadiusSolar) && stellarRadiusSolar > 0.0) ? stellarRadiusSolar : this.stellarRadius;
        double massToUse = (!Double.isNaN(stellarMassSolar) && stellarMassSolar > 0.0) ? stellarMassSolar : this.stellarMass;

        // If an observed period exists, no period error is used (0)
        // Otherwise, a shorter period gives a higher temperature, so the period's lower error is used.
        double periodToUse = hasObservedPeriod() ? observedPeriodDays : meanEstimatedPeriodDays;
        // Both temperature bounds fall back to the estimated period and its error when there is no
        // observed period.
        double periodErrorUpper = hasObservedPeriod() ? 0.0 : meanEstimatedPeriodDaysLowerError;
        
        Double result = ExoplanetCalculationsUtil.calculateEquilibriumTemperatureUpper(
                periodToUse, periodErrorUpper, massToUse, stellarMassErrorLower, radiusToUse, stellarRadiusErrorUpper, teffToUse, stellarTeffErrorUpper);
        
        if (result == null || Double.isNaN(result) || Double.isInfinite(result) || result <= 0.0) {
            return Double.NaN;
        }
        return result;
    }

    /**
     * Calculate the insolation flux in Earth units (S/S_earth).
     * Note: We do NOT use error propagation for insolation flux.
     * 
     * @return The insolation flux in Earth units, or Double.NaN if calculation is not possible
     */
    public double calculateInsolationFlux() {
        return calculateInsolationFlux(stellarTeff, stellarRadius, stellarMass);
    }

    /**
     * Calculate the insolation flux in Earth units (S/S_earth) with provided stellar parameters.
     * Note: We do NOT use error propagation for insolation flux.
     * 
     * @param stellarTeffK The stellar effective temperature in Kelvin (if NaN, uses planet's own stellar Teff)
     * @param stellarRadiusSolar The stellar radius in solar radii (if NaN or <= 0, uses planet's own stellar radius)
     * @param stellarMassSolar The stellar mass in solar masses (if NaN or <= 0, uses planet's own stellar mass)
     * @return The insolation flux in Earth units, or Double.NaN if calculation is not possible
     */
    public double calculateInsolationFlux(double stellarTeffK, double stellarRadiusSolar, double stellarMassSolar) {
        // Use provided values if valid, otherwise fall back to planet's own values
        double teffToUse = !Double.isNaN(stellarTeffK) ? stellarTeffK : this.stellarTeff;
        double radiusToUse = (!Double.isNaN(stellarRadiusSolar) && stellarRadiusSolar > 0.0) ? stellarRadiusSolar : this.stellarRadius;
        double massToUse = (!Double.isNaN(stellarMassSolar) && stellarMassSolar > 0.0) ? stellarMassSolar : this.stellarMass;

        // Use observed period if available, otherwise use estimated
        double periodToUse = hasObservedPeriod() ? observedPeriodDays : meanEstimatedPeriodDays;

        // Unlike the other calculate methods, infinite, zero or negative results are not turned
        // into NaN here.
        Double insolationFlux = ExoplanetCalculationsUtil.calculateInsolationFluxFromPeriod(
                periodToUse, massToUse, radiusToUse, teffToUse);
        
        // Returned as is, or NaN if null
        return insolationFlux != null ? insolationFlux : Double.NaN;
    }
}
