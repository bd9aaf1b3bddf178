package de.elrovan.datenbank.latte.dto;

import de.elrovan.datenbank.latte.pulsation.LattePulsationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * DTO für Lichtkurvendaten von TESS.
 */
public class LatteLightcurveData {

    /**
     * Sampling times, one per flux value at the same index; filterUpwardSpikes keeps the two
     * aligned.
     */
    private final long ticId;
    private final int sector;
    private final double[] time;
    private final double[] flux;
    private final double[] fluxError;
    /**
     * The optional per-point arrays below stay null when not given, unlike time, flux and
     * fluxError, which become empty arrays.
     */
    private final double[] backgroundFlux;  // SAP_BKG - nullable
    // Momentum/Pointing-Vektoren (MOM_CENTR = Bewegung durch Momentum-Dumps, POS_CORR = Korrekturen durch Pointing)
    private final double[] momCentr1;       // MOM_CENTR1 - Zeilenverschiebung durch Momentum-Dumps (Pixel)
    private final double[] momCentr2;       // MOM_CENTR2 - Spaltenverschiebung durch Momentum-Dumps (Pixel)
    private final double[] posCorr1;        // POS_CORR1 - Zeilenkorrektur durch Pointing-Drift (Pixel)
    private final double[] posCorr2;        // POS_CORR2 - Spaltenkorrektur durch Pointing-Drift (Pixel)
    private double[] smallApertureFlux;     // Kleine Apertur - nullable
    private LatteApertureImageData apertureImageData;  // Aperturbild-Daten - nullable
    /**
     * Not carried by the constructors; filterUpwardSpikes copies it across by hand.
     */
    private String tpDataUri = null;  // URI to Target Pixel Data FITS file
    private double ra = Double.NaN;
    private double dec = Double.NaN;
    private double tessMag = Double.NaN;

    // Stellar parameters
    private double stellarRadius = Double.NaN;    // R_Sun
    private double stellarMass = Double.NaN;      // M_Sun
    private double stellarTeff = Double.NaN;      // K
    private double stellarLogg = Double.NaN;      // log10(cm/s^2)
    private String stellarSource = null;          // Quelle der Parameter

    // Nearby targets for binary detection
    private List<LatteNearbyTarget> nearbyTargets = Collections.emptyList();

    // Double-star test result
    private LatteDoubleStarTestResult doubleStarTestResult = null;

    // Pulsation analysis result (variable star detection)
    private LattePulsationResult pulsationResult = null;

    // Momentum dump times
    private double[] momentumDumpTimes = new double[0];

    // Precomputed statistics
    private final double minTime;
    private final double maxTime;
    private final double minFlux;
    private final double maxFlux;

    public LatteLightcurveData(long ticId, int sector, double[] time, double[] flux, double[] fluxError) {
        this(ticId, sector, time, flux, fluxError, null, null, null, null, null, null, null);
    }

    public LatteLightcurveData(long ticId, int sector, double[] time, double[] flux, double[] fluxError,
                               double[] backgroundFlux) {
        this(ticId, sector, time, flux, fluxError, backgroundFlux, null, null, null, null, null, null);
    }

    public LatteLightcurveData(long ticId, int sector, double[] time, double[] flux, double[] fluxError,
                               double[] backgroundFlux,
                               double[] momCentr1, double[] momCentr2,
                               double[] posCorr1, double[] posCorr2) {
        this(ticId, sector, time, flux, fluxError, backgroundFlux, momCentr1, momCentr2, posCorr1, posCorr2, null, null);
    }

    public LatteLightcurveData(long ticId, int sector, double[] time, double[] flux, double[] fluxError,
                               double[] backgroundFlux,
                               double[] momCentr1, double[] momCentr2,
                               double[] posCorr1, double[] posCorr2,
                               double[] smallApertureFlux) {
        this(ticId, sector, time, flux, fluxError, backgroundFlux, momCentr1, momCentr2, posCorr1, posCorr2, smallApertureFlux, null);
    }

    /**
     * Every array argument is copied, so later changes by the caller do not reach this instance.
     * apertureImageData is stored by reference.
     */
    public LatteLightcurveData(long ticId, int sector, double[] time, double[] flux, double[] fluxError,
                               double[] backgroundFlux,
                               double[] momCentr1, double[] momCentr2,
                               double[] posCorr1, double[] posCorr2,
                               double[] smallApertureFlux, LatteApertureImageData apertureImageData) {
        this.ticId = ticId;
        this.sector = sector;
        // A null required array becomes empty, so the getters and the statistics loop need no null
        // checks.
        this.time = time != null ? Arrays.copyOf(time, time.length) : new double[0];
        this.flux = flux != null ? Arrays.copyOf(flux, flux.length) : new double[0];
        this.fluxError = fluxError != null ? Arrays.copyOf(fluxError, fluxError.length) : new double[0];
        this.backgroundFlux = backgroundFlux != null ? Arrays.copyOf(backgroundFlux, backgroundFlux.length) : null;
        this.momCentr1 = momCentr1 != null ? Arrays.copyOf(momCentr1, momCentr1.length) : null;
        this.momCentr2 = momCentr2 != null ? Arrays.copyOf(momCentr2, momCentr2.length) : null;
        this.posCorr1 = posCorr1 != null ? Arrays.copyOf(posCorr1, posCorr1.length) : null;
        this.posCorr2 = posCorr2 != null ? Arrays.copyOf(posCorr2, posCorr2.length) : null;
        this.smallApertureFlux = smallApertureFlux != null ? Arrays.copyOf(smallApertureFlux, smallApertureFlux.length) : null;
        this.apertureImageData = apertureImageData;

        // Precompute statistics
        int length = Math.min(this.time.length, this.flux.length);
        // With no points all four statistics are 0 rather than the infinities used as loop seeds.
        if (length > 0) {
            double tMin = Double.POSITIVE_INFINITY;
            double tMax = Double.NEGATIVE_INFINITY;
            double fMin = Double.POSITIVE_INFINITY;
            double fMax = Double.NEGATIVE_INFINITY;

            for (int i = 0; i < length; i++) {
                double t = this.time[i];
                // A NaN never wins a comparison, so NaN values do not affect the extremes; if
                // every value is NaN the seed infinity remains.
                double f = this.flux[i];
                if (t < tMin) tMin = t;
                if (t > tMax) tMax = t;
                if (f < fMin) fMin = f;
                if (f > fMax) fMax = f;
            }

            this.minTime = tMin;
            this.maxTime = tMax;
            this.minFlux = fMin;
            this.maxFlux = fMax;
        } else {
            this.minTime = 0;
            this.maxTime = 0;
            this.minFlux = 0;
            this.maxFlux = 0;
        }
    }

    public long getTicId() { return ticId; }
    public int getSector() { return sector; }
    /**
     * Array getters return copies, so callers may modify the result freely.
     */
    public double[] getTime() { return Arrays.copyOf(time, time.length); }
    public double[] getFlux() { return Arrays.copyOf(flux, flux.length); }
    public double[] getFluxError() { return Arrays.copyOf(fluxError, fluxError.length); }

    /** Background flux, or null if not available. */
    public double[] getBackgroundFlux() {
        return backgroundFlux != null ? Arrays.copyOf(backgroundFlux, backgroundFlux.length) : null;
    }

    /** Whether background flux data is available. */
    public boolean hasBackgroundFlux() {
        return backgroundFlux != null && backgroundFlux.length > 0;
    }

    /** MOM_CENTR1 - Zeilenverschiebung durch Momentum-Dumps (Pixel), or null. */
    public double[] getMomCentr1() {
        return momCentr1 != null ? Arrays.copyOf(momCentr1, momCentr1.length) : null;
    }

    /** MOM_CENTR2 - Spaltenverschiebung durch Momentum-Dumps (Pixel), or null. */
    public double[] getMomCentr2() {
        return momCentr2 != null ? Arrays.copyOf(momCentr2, momCentr2.length) : null;
    }

    /** POS_CORR1 - Zeilenkorrektur durch Pointing-Drift (Pixel), or null. */
    public double[] getPosCorr1() {
        return posCorr1 != null ? Arrays.copyOf(posCorr1, posCorr1.length) : null;
    }

    /** POS_CORR2 - Spaltenkorrektur durch Pointing-Drift (Pixel), or null. */
    public double[] getPosCorr2() {
        return posCorr2 != null ? Arrays.copyOf(posCorr2, posCorr2.length) : null;
    }

    /** Whether centroid/pointing data is available. */
    public boolean hasCentroidData() {
        // Only the first component of each pair is checked; the second is assumed present when the
        // first is.
        return (momCentr1 != null && momCentr1.length > 0) || (posCorr1 != null && posCorr1.length > 0);
    }

    /** Small aperture flux, or null. */
    public double[] getSmallApertureFlux() {
        return smallApertureFlux != null ? Arrays.copyOf(smallApertureFlux, smallApertureFlux.length) : null;
    }

    /** Sets the small aperture flux data. */
    public void setSmallApertureFlux(double[] smallApertureFlux) {
        this.smallApertureFlux = smallApertureFlux != null
                ? Arrays.copyOf(smallApertureFlux, smallApertureFlux.length)
                : null;
    }

    /** Whether small aperture flux data is available. */
    public boolean hasSmallApertureData() {
        return smallApertureFlux != null && smallApertureFlux.length > 0;
    }

    /** Aperture image data, or null. */
    public LatteApertureImageData getApertureImageData() { return apertureImageData; }

    /** Sets the aperture image data. */
    public void setApertureImageData(LatteApertureImageData apertureImageData) {
        this.apertureImageData = apertureImageData;
    }

    /** Whether aperture image data is available. */
    public boolean hasApertureImageData() {
        // An image-data object without a target pixel image counts as unavailable.
        return apertureImageData != null && apertureImageData.getTargetPixelImage() != null;
    }

    /** URI to Target Pixel Data FITS file, or null. */
    public String getTpDataUri() { return tpDataUri; }

    /** Sets the Target Pixel Data URI. */
    public void setTpDataUri(String tpDataUri) { this.tpDataUri = tpDataUri; }

    /** Whether per-pixel lightcurve data is available for the given transit. */
    public boolean hasPerPixelLightcurveData(double transitTime) {
        return apertureImageData != null && apertureImageData.hasPerPixelLightcurveData(transitTime);
    }

    /** Per-pixel lightcurve data for the given transit, or null. */
    public LattePerPixelLightcurveData getPerPixelLightcurveData(double transitTime) {
        return apertureImageData != null ? apertureImageData.getPerPixelLightcurveData(transitTime) : null;
    }

    public double getRa() { return ra; }
    public void setRa(double ra) { this.ra = ra; }
    public double getDec() { return dec; }
    public void setDec(double dec) { this.dec = dec; }
    public double getTessMag() { return tessMag; }
    public void setTessMag(double tessMag) { this.tessMag = tessMag; }

    // Stellar parameter accessors
    public double getStellarRadius() { return stellarRadius; }
    public void setStellarRadius(double stellarRadius) { this.stellarRadius = stellarRadius; }
    public double getStellarMass() { return stellarMass; }
    public void setStellarMass(double stellarMass) { this.stellarMass = stellarMass; }
    public double getStellarTeff() { return stellarTeff; }
    public void setStellarTeff(double stellarTeff) { this.stellarTeff = stellarTeff; }
    public double getStellarLogg() { return stellarLogg; }
    public void setStellarLogg(double stellarLogg) { this.stellarLogg = stellarLogg; }
    public String getStellarSource() { return stellarSource; }
    public void setStellarSource(String stellarSource) { this.stellarSource = stellarSource; }

    /** Whether stellar mass is available (M_Sun). */
    public boolean hasStellarMass() {
        // NaN, zero and negative values all count as missing.
        return !Double.isNaN(stellarMass) && stellarMass > 0;
    }

    /** Whether stellar radius is available (R_Sun). */
    public boolean hasStellarRadius() {
        return !Double.isNaN(stellarRadius) && stellarRadius > 0;
    }

    /**
     * The stored list is already an unmodifiable copy, so it is returned directly.
     */
    public List<LatteNearbyTarget> getNearbyTargets() { return nearbyTargets; }
    public void setNearbyTargets(List<LatteNearbyTarget> nearbyTargets) {
        this.nearbyTargets = nearbyTargets != null
                ? Collections.unmodifiableList(new ArrayList<>(nearbyTargets))
                : Collections.emptyList();
    }

    /** Whether nearby targets are available for binary detection. */
    public boolean hasNearbyTargets() {
        return nearbyTargets != null && !nearbyTargets.isEmpty();
    }

    /** Double-star test result, or null. */
    public LatteDoubleStarTestResult getDoubleStarTestResult() { return doubleStarTestResult; }

    /** Sets the double-star test result. */
    public void setDoubleStarTestResult(LatteDoubleStarTestResult doubleStarTestResult) {
        this.doubleStarTestResult = doubleStarTestResult;
    }

    /** Whether a double-star test result is available. */
    public boolean hasDoubleStarTestResult() {
        return doubleStarTestResult != null;
    }

    /** Pulsation analysis result, or null. */
    public LattePulsationResult getPulsationResult() { return pulsationResult; }

    /** Sets the pulsation analysis result. */
    public void setPulsationResult(LattePulsationResult pulsationResult) {
        this.pulsationResult = pulsationResult;
    }

    /** Whether a pulsation result is available. */
    public boolean hasPulsationResult() {
        return pulsationResult != null;
    }

    /** Momentum dump times, or empty array. */
    public double[] getMomentumDumpTimes() {
        return momentumDumpTimes != null ? Arrays.copyOf(momentumDumpTimes, momentumDumpTimes.length) : new double[0];
    }

    /** Sets the momentum dump times. */
    public void setMomentumDumpTimes(double[] momentumDumpTimes) {
        this.momentumDumpTimes = momentumDumpTimes != null ? Arrays.copyOf(momentumDumpTimes, momentumDumpTimes.length) : new double[0];
    }

    /** Whether momentum dump times are available. */
    public boolean hasMomentumDumps() {
        // The null check is only defensive, since the field is always non-null.
        return momentumDumpTimes != null && momentumDumpTimes.length > 0;
    }

    /** Number of valid data points (the shorter of the time and flux arrays). */
    public int getDataPointCount() {
        // The same bound used for the precomputed statistics and for filterUpwardSpikes.
        return Math.min(time.length, flux.length);
    }

    public double getMinTime() { return minTime; }
    public double getMaxTime() { return maxTime; }
    public double getMinFlux() { return minFlux; }
    public double getMaxFlux() { return maxFlux; }

    /** Pre-aggregated pixel flux data for given transit time, or null. */
    public LatteTransitPixelFluxData getTransitPixelFluxData(double transitTime) {
        return apertureImageData != null ? apertureImageData.getTransitPixelFluxData(transitTime) : null;
    }

    /** Whether pre-aggregated pixel flux data is available for given transit. */
    public boolean hasTransitPixelFluxData(double transitTime) {
        return apertureImageData != null && apertureImageData.hasTransitPixelFluxData(transitTime);
    }

    /**
     * Returns a new LatteLightcurveData with upward flux outliers removed (MAD-based sigma clipping).
     * Only removes points that are upward outliers — downward spikes are likely real transits.
     * Stellar parameters, nearby targets and other metadata are copied to the new instance.
     *
     * @return New instance if outliers were removed, this instance if no outliers found
     */
    public LatteLightcurveData filterUpwardSpikes() {
        // With fewer than 10 points the median and MAD are too noisy, so the data is returned
        // unchanged.
        int length = Math.min(time.length, flux.length);
        if (length < 10) return this; // too few points for statistics

        // Compute median via sorted copy (avoids mutating internal arrays)
        double[] sorted = new double[length];
        System.arraycopy(flux, 0, sorted, 0, length);
        Arrays.sort(sorted);
        // Upper middle element for even lengths: with 10 points this is sorted[5], with no
        // averaging.
        double median = sorted[length / 2];

        // MAD = median of |xi - median|, scaled to sigma-equivalent
        double[] absDeviations = new double[length];
        for (int i = 0; i < length; i++) {
            // Deviations are taken from the sorted copy; they are the same values as from flux,
            // only reordered, and the next sort makes the order irrelevant.
            absDeviations[i] = Math.abs(sorted[i] - median);
        }
        Arrays.sort(absDeviations);
        // 1.4826 times the MAD estimates a Gaussian sigma. Example: a median deviation of 0.002
        // gives mad 0.0029652.
        double mad = 1.4826 * absDeviations[length / 2];

        // Flag threshold: at least 4.5 sigma AND at least 3% above median
        // Guard against mad=0 (quantized flux data)
        if (mad <= 0) mad = 0.005;
        // Example: median 1.0, mad 0.002 gives max(1.009, 1.03) = 1.03, so the 3% floor decides;
        // with mad 0.01 it is max(1.045, 1.03) = 1.045.
        double threshold = Math.max(median + 4.5 * mad, median * 1.03);

        // Count kept points
        int keepCount = 0;
        for (int i = 0; i < length; i++) {
            // A NaN flux fails this test, so NaN points are also dropped and alone are enough to
            // produce a new instance.
            if (flux[i] <= threshold) keepCount++;
        }

        // Nothing to filter
        if (keepCount == length) return this;

        // Build filtered arrays
        double[] fTime = new double[keepCount];
        double[] fFlux = new double[keepCount];
        // A parallel array is carried over only if its length matches the point count; otherwise
        // it cannot be aligned and becomes null in the result (the constructor turns a null flux
        // error into an empty array).
        double[] fFluxError = (fluxError != null && fluxError.length == length) ? new double[keepCount] : null;
        double[] fBgFlux = (backgroundFlux != null && backgroundFlux.length == length) ? new double[keepCount] : null;
        double[] fMomCentr1 = (momCentr1 != null && momCentr1.length == length) ? new double[keepCount] : null;
        double[] fMomCentr2 = (momCentr2 != null && momCentr2.length == length) ? new double[keepCount] : null;
        double[] fPosCorr1 = (posCorr1 != null && posCorr1.length == length) ? new double[keepCount] : null;
        double[] fPosCorr2 = (posCorr2 != null && posCorr2.length == length) ? new double[keepCount] : null;
        double[] fSmallApFlux = (smallApertureFlux != null && smallApertureFlux.length == length) ? new double[keepCount] : null;

        int idx = 0;
        for (int i = 0; i < length; i++) {
            // Must use the same test as the counting loop, or idx would not end at keepCount.
            if (flux[i] <= threshold) {
                fTime[idx] = time[i];
                fFlux[idx] = flux[i];
                if (fFluxError != null) fFluxError[idx] = fluxError[i];
                if (fBgFlux != null) fBgFlux[idx] = backgroundFlux[i];
                if (fMomCentr1 != null) fMomCentr1[idx] = momCentr1[i];
                if (fMomCentr2 != null) fMomCentr2[idx] = momCentr2[i];
                if (fPosCorr1 != null) fPosCorr1[idx] = posCorr1[i];
                if (fPosCorr2 != null) fPosCorr2[idx] = posCorr2[i];
                if (fSmallApFlux != null) fSmallApFlux[idx] = smallApertureFlux[i];
                idx++;
            }
        }

        // The new instance recomputes its min/max statistics from the filtered points. Aperture
        // image data is shared with this instance.
        LatteLightcurveData result = new LatteLightcurveData(ticId, sector, fTime, fFlux, fFluxError,
                fBgFlux, fMomCentr1, fMomCentr2, fPosCorr1, fPosCorr2, fSmallApFlux, apertureImageData);

        // Copy all metadata
        result.setRa(ra);
        result.setDec(dec);
        result.setTessMag(tessMag);
        result.setStellarRadius(stellarRadius);
        result.setStellarMass(stellarMass);
        result.setStellarTeff(stellarTeff);
        result.setStellarLogg(stellarLogg);
        result.setStellarSource(stellarSource);
        // The setter makes a fresh unmodifiable copy; the double-star and pulsation results below
        // are shared by reference.
        result.setNearbyTargets(nearbyTargets);
        result.setDoubleStarTestResult(doubleStarTestResult);
        result.setPulsationResult(pulsationResult);
        // The dump times are copied unfiltered; they are independent of the flux points.
        result.setMomentumDumpTimes(momentumDumpTimes);
        result.setTpDataUri(tpDataUri);

        return result;
    }
}
