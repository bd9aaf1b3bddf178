/*
 * Carries the outcome of a transit timing analysis. It is built either through the nested Builder
 * or through a legacy twelve-argument constructor that routes through the Builder with the second
 * mass estimate set to 0. The builder constructor fills in defaults. Null lists become empty
 * lists, missing inclusion flags become all true with one flag per epoch, and a non-positive
 * complete-transit count becomes the epoch count. Lists are stored and returned by reference, so
 * the object stays unchanged only if the caller does not modify those lists later. The
 * Jupiter-mass getters derive their values from the stored Earth-mass values, and the static
 * radius estimator uses no instance state.
 */
package de.elrovan.platte.dto;

import java.util.Collections;
import java.util.List;

/**
 * Result of a Transit Timing Variation (TTV) analysis.
 */
public class LatteTtvResult {

    private final String planetDesignator;
    private final double linearPeriodDays;
    private final double linearEpochT0;
    private final List<Integer> epochs;
    private final List<Double> observedTimes;
    private final List<Double> calculatedTimes;
    private final List<Double> omcMinutes;
    private final double rmsMinutes;
    private final double maxAbsOmcMinutes;
    private final double chiSquare;
    private final boolean significantTtv;
    private final double estimatedMinCompanionMassEarth;
    private final double estimatedMinCompanionMassEarth32;
    private final List<Boolean> transitIncludedInFit;
    private final int completeTransitCount;
    private final int excludedTransitCount;

    /**
     * Creates a result with estimatedMinCompanionMassEarth32 set to 0.
     */
    public LatteTtvResult(String planetDesignator,
                          double linearPeriodDays,
                          double linearEpochT0,
                          List<Integer> epochs,
                          List<Double> observedTimes,
                          List<Double> calculatedTimes,
                          List<Double> omcMinutes,
                          double rmsMinutes,
                          double maxAbsOmcMinutes,
                          double chiSquare,
                          boolean significantTtv,
                          double estimatedMinCompanionMassEarth) {
        // Fields the legacy constructor does not set keep the builder defaults. Inclusion flags
        // stay null and therefore become all true, and the complete count stays 0 and therefore
        // becomes the epoch count.
        this(new Builder()
                .planetDesignator(planetDesignator)
                .linearPeriodDays(linearPeriodDays)
                .linearEpochT0(linearEpochT0)
                .epochs(epochs)
                .observedTimes(observedTimes)
                .calculatedTimes(calculatedTimes)
                .omcMinutes(omcMinutes)
                .rmsMinutes(rmsMinutes)
                .maxAbsOmcMinutes(maxAbsOmcMinutes)
                .chiSquare(chiSquare)
                .significantTtv(significantTtv)
                .estimatedMinCompanionMassEarth(estimatedMinCompanionMassEarth)
                .estimatedMinCompanionMassEarth32(0.0));
    }

    public LatteTtvResult(Builder builder) {
        this.planetDesignator = builder.planetDesignator;
        this.linearPeriodDays = builder.linearPeriodDays;
        this.linearEpochT0 = builder.linearEpochT0;
        // A null list becomes an immutable empty list. A non-null list is kept as given, without a
        // copy.
        this.epochs = builder.epochs != null ? builder.epochs : java.util.Collections.emptyList();
        this.observedTimes = builder.observedTimes != null ? builder.observedTimes : java.util.Collections.emptyList();
        this.calculatedTimes = builder.calculatedTimes != null ? builder.calculatedTimes : java.util.Collections.emptyList();
        this.omcMinutes = builder.omcMinutes != null ? builder.omcMinutes : java.util.Collections.emptyList();
        this.rmsMinutes = builder.rmsMinutes;
        this.maxAbsOmcMinutes = builder.maxAbsOmcMinutes;
        this.chiSquare = builder.chiSquare;
        this.significantTtv = builder.significantTtv;
        this.estimatedMinCompanionMassEarth = builder.estimatedMinCompanionMassEarth;
        this.estimatedMinCompanionMassEarth32 = builder.estimatedMinCompanionMassEarth32;
        // Reads the epochs field, which was already normalized above, so null epochs give an empty
        // flag list. With five epochs and no flags supplied, this yields five true entries in an
        // immutable list.
        this.transitIncludedInFit = builder.transitIncludedInFit != null ? 
                builder.transitIncludedInFit : 
                java.util.Collections.nCopies(epochs.size(), true);
        // A supplied count of 0 or less is replaced by the epoch count. For example, 0 with seven
        // epochs stores 7, while an explicit 4 stays 4, so an explicit count of 0 cannot be
        // stored.
        this.completeTransitCount = builder.completeTransitCount > 0 ? builder.completeTransitCount : epochs.size();
        // Taken as given with no default. The value 0 means none are excluded.
        this.excludedTransitCount = builder.excludedTransitCount;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getPlanetDesignator() {
        return planetDesignator;
    }

    public double getLinearPeriodDays() {
        return linearPeriodDays;
    }

    public double getLinearEpochT0() {
        return linearEpochT0;
    }

    /**
     * This may be the immutable empty list created by the constructor, so callers should not try
     * to add to it.
     */
    public List<Integer> getEpochs() {
        return epochs;
    }

    public List<Double> getObservedTimes() {
        return observedTimes;
    }

    public List<Double> getCalculatedTimes() {
        return calculatedTimes;
    }

    public List<Double> getOmcMinutes() {
        return omcMinutes;
    }

    public double getRmsMinutes() {
        return rmsMinutes;
    }

    public double getMaxAbsOmcMinutes() {
        return maxAbsOmcMinutes;
    }

    public double getChiSquare() {
        return chiSquare;
    }

    public boolean isSignificantTtv() {
        return significantTtv;
    }

    public double getEstimatedMinCompanionMassEarth() {
        return estimatedMinCompanionMassEarth;
    }

    /**
     * Converts a positive Earth-mass value to Jupiter masses using the factor 20 / 317.8. For
     * example, 15.89 gives 15.89 * 20 / 317.8 = 1.0. Zero, negative and NaN inputs all return 0.0,
     * because NaN > 0 is false.
     */
    public double getEstimatedMaxCompanionMassJupiter() {
        return estimatedMinCompanionMassEarth > 0 ? estimatedMinCompanionMassEarth * 20.0 / 317.8 : 0.0;
    }

    public double getEstimatedMinCompanionMassEarth32() {
        return estimatedMinCompanionMassEarth32;
    }

    /**
     * Same conversion as above, applied to the second mass estimate. It returns 0.0 for results
     * created through the legacy constructor.
     */
    public double getEstimatedMaxCompanionMassJupiter32() {
        return estimatedMinCompanionMassEarth32 > 0 
                ? estimatedMinCompanionMassEarth32 * 20.0 / 317.8 : 0.0;
    }

    /**
     * Estimates planet radius (Earth radii) from mass (Earth masses) using piecewise power laws:
     * - M &lt; 2.04: R = M^0.28
     * - 2.04 &le; M &lt; 132: R = 1.78 * (M/2.04)^0.59
     * - M &ge; 132: R = 11.209 * (M/317.828)^-0.044
     * Returns NaN for NaN or non-positive mass.
     */
    public static double estimateRadiusEarthFromMassEarth(double massEarth) {
        // Returns NaN before any power is taken, so a zero or negative mass never reaches
        // Math.pow.
        if (Double.isNaN(massEarth) || massEarth <= 0) {
            return Double.NaN;
        }
        // For example, a mass of 1.0 gives 1.0, and a mass of 2.0 gives about 1.21.
        if (massEarth < 2.04) {
            return Math.pow(massEarth, 0.28);
        }
        // At exactly 2.04 this branch gives 1.78 * 1 = 1.78.
        if (massEarth < 132.0) {
            return 1.78 * Math.pow(massEarth / 2.04, 0.59);
        }
        // The negative exponent makes the radius fall slowly as mass grows. A mass of 317.828
        // gives exactly 11.209, and a mass of 132 gives about 11.65.
        return 11.209 * Math.pow(massEarth / 317.828, -0.044);
    }

    public List<Boolean> getTransitIncludedInFit() {
        return transitIncludedInFit;
    }

    /**
     * A negative or out-of-range index counts as included. For example, with three flags, index 5
     * returns true.
     */
    public boolean isTransitIncludedInFit(int index) {
        if (transitIncludedInFit == null || index < 0 || index >= transitIncludedInFit.size()) {
            return true;
        }
        // The Boolean is unboxed on return, so a null element in a caller-supplied list would
        // throw NullPointerException.
        return transitIncludedInFit.get(index);
    }

    public int getCompleteTransitCount() {
        return completeTransitCount;
    }

    public int getExcludedTransitCount() {
        return excludedTransitCount;
    }

    /**
     * Depends only on the stored count, not on the inclusion flags list.
     */
    public boolean hasExcludedTransits() {
        return excludedTransitCount > 0;
    }

    /**
     * A mutable collector whose fields stay null, zero or false until they are set. Each setter
     * returns this so calls can be chained. Every result built from the same builder shares the
     * same list references.
     */
    public static class Builder {
        private String planetDesignator;
        private double linearPeriodDays;
        private double linearEpochT0;
        private List<Integer> epochs;
        private List<Double> observedTimes;
        private List<Double> calculatedTimes;
        private List<Double> omcMinutes;
        private double rmsMinutes;
        private double maxAbsOmcMinutes;
        private double chiSquare;
        private boolean significantTtv;
        private double estimatedMinCompanionMassEarth;
        private double estimatedMinCompanionMassEarth32;
        private List<Boolean> transitIncludedInFit;
        private int completeTransitCount;
        private int excludedTransitCount;

        public Builder planetDesignator(String planetDesignator) {
            this.planetDesignator = planetDesignator;
            return this;
        }

        public Builder linearPeriodDays(double linearPeriodDays) {
            this.linearPeriodDays = linearPeriodDays;
            return this;
        }

        public Builder linearEpochT0(double linearEpochT0) {
            this.linearEpochT0 = linearEpochT0;
            return this;
        }

        /**
         * The reference is stored without a copy. The constructor later uses this list's size for
         * the default flags and the default complete count.
         */
        public Builder epochs(List<Integer> epochs) {
            this.epochs = epochs;
            return this;
        }

        public Builder observedTimes(List<Double> observedTimes) {
            this.observedTimes = observedTimes;
            return this;
        }

        public Builder calculatedTimes(List<Double> calculatedTimes) {
            this.calculatedTimes = calculatedTimes;
            return this;
        }

        public Builder omcMinutes(List<Double> omcMinutes) {
            this.omcMinutes = omcMinutes;
            return this;
        }

        public Builder rmsMinutes(double rmsMinutes) {
            this.rmsMinutes = rmsMinutes;
            return this;
        }

        public Builder maxAbsOmcMinutes(double maxAbsOmcMinutes) {
            this.maxAbsOmcMinutes = maxAbsOmcMinutes;
            return this;
        }

        public Builder chiSquare(double chiSquare) {
            this.chiSquare = chiSquare;
            return this;
        }

        public Builder significantTtv(boolean significantTtv) {
            this.significantTtv = significantTtv;
            return this;
        }

        public Builder estimatedMinCompanionMassEarth(double estimatedMinCompanionMassEarth) {
            this.estimatedMinCompanionMassEarth = estimatedMinCompanionMassEarth;
            return this;
        }

        public Builder estimatedMinCompanionMassEarth32(double estimatedMinCompanionMassEarth32) {
            this.estimatedMinCompanionMassEarth32 = estimatedMinCompanionMassEarth32;
            return this;
        }

        /**
         * Leaving this null, or passing null, lets the constructor create the all-true default.
         */
        public Builder transitIncludedInFit(List<Boolean> transitIncludedInFit) {
            this.transitIncludedInFit = transitIncludedInFit;
            return this;
        }

        /**
         * Values of 0 or less are replaced by the epoch count when the result is built.
         */
        public Builder completeTransitCount(int completeTransitCount) {
            this.completeTransitCount = completeTransitCount;
            return this;
        }

        public Builder excludedTransitCount(int excludedTransitCount) {
            this.excludedTransitCount = excludedTransitCount;
            return this;
        }

        /**
         * Can be called repeatedly. Each call creates a new result from the builder's current
         * values.
         */
        public LatteTtvResult build() {
            return new LatteTtvResult(this);
        }
    }
}
