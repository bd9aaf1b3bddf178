package de.elrovan.platte.dto;

import de.elrovan.platte.pulsation.LattePulsationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DTO for lightcurve data.
 * Contains target metadata and flux measurements.
 *
 * <p>Also includes stellar parameters of the target.</p>
 *
 * <p>Supports multi-sector targets with per-sector flux data storage.</p>
 */
public class LatteLightcurveData {
    /**
     * Per-point arrays are index-aligned: index i of time, flux and each optional series refers to
     * the same cadence, which filtering and combining rely on. Arrays are copied on the way in and
     * out. Metadata fields use NaN to mean "not available".
     */
    private final long ticId;
    private final int sector;
    private final double[] time;
    private final double[] flux;
    private final double[] fluxError;
    private final double[] backgroundFlux;   // Background flux
    private final double[] momCentr1;        // Moment centroid X
    private final double[] momCentr2;        // Moment centroid Y
    private final double[] posCorr1;         // Position-corrected centroid X
    private final double[] posCorr2;         // Position-corrected centroid Y
    private double[] smallApertureFlux;      // 1x1 pixel aperture flux
    private double[] sapFlux;                // Simple Aperture Photometry flux
    private LatteApertureImageData apertureImageData; // Aperture images and mask (modifiable after construction)

    // Data URIs (TPDD and DVS_DATA)
    private String tpDataUri;                     // URI of the TPDD file
    private List<String> dvsDataUris = new ArrayList<>(); // URIs of DVS_DATA files (one per TCE)

    // Target metadata
    private double ra = Double.NaN;
    private double dec = Double.NaN;
    private double tessMag = Double.NaN;
    private double stellarRadius = Double.NaN;  // R_sun
    private double stellarMass = Double.NaN;    // M_sun
    private double stellarTeff = Double.NaN;    // Effective temperature [K]
    private double stellarLogg = Double.NaN;    // Surface gravity log10(cgs)
    private double stellarAgeGyr = Double.NaN;  // Stellar age [Gyr]
    private double stellarRadiusErrorLower = Double.NaN; // R_sun lower error
    private double stellarRadiusErrorUpper = Double.NaN; // R_sun upper error
    private double stellarMassErrorLower = Double.NaN;   // M_sun lower error
    private double stellarMassErrorUpper = Double.NaN;   // M_sun upper error
    private double stellarTeffErrorLower = Double.NaN;   // Teff lower error [K]
    private double stellarTeffErrorUpper = Double.NaN;   // Teff upper error [K]
    private double stellarLoggErrorLower = Double.NaN;   // logg lower error [dex]
    private double stellarLoggErrorUpper = Double.NaN;   // logg upper error [dex]
    private double stellarAgeErrorLower = Double.NaN;    // Age lower error [Gyr]
    private double stellarAgeErrorUpper = Double.NaN;    // Age upper error [Gyr]
    private double crowdsap = Double.NaN;       // Crowding+aperture correction factor
    private String stellarSource;               // Stellar parameter source
    private boolean stellarMassCalculated = false;  // true if mass was calculated from logg instead of direct lookup
    private List<LatteNearbyTarget> nearbyTargets = Collections.emptyList(); // Nearby targets
    private LatteDoubleStarTestResult doubleStarTestResult = null; // Double star test result (PDC vs 1x1 aperture)
    private LattePulsationResult pulsationResult = null; // Pulsation detection result
    private double[] momentumDumpTimes = new double[0]; // Times when momentum dumps occurred
    private Map<Integer, LatteLightcurveData> sectorDataMap = null; // Per-sector data for multi-sector targets

    // Computed values
    private final double minTime;
    private final double maxTime;
    private final double minFlux;
    private final double maxFlux;

    public LatteLightcurveData(long ticId, int sector, double[] time, double[] flux, double[] fluxError) {
        this(ticId, sector, time, flux, fluxError, null, null, null, null, null, null, null);
    }

    public LatteLightcurveData(long ticId, int sector, double[] time, double[] flux, double[] fluxError, double[] backgroundFlux) {
        this(ticId, sector, time, flux, fluxError, backgroundFlux, null, null, null, null, null, null);
    }

    public LatteLightcurveData(long ticId, int sector, double[] time, double[] flux, double[] fluxError, double[] backgroundFlux,
                               double[] momCentr1, double[] momCentr2, double[] posCorr1, double[] posCorr2) {
        this(ticId, sector, time, flux, fluxError, backgroundFlux, momCentr1, momCentr2, posCorr1, posCorr2, null, null);
    }

    public LatteLightcurveData(long ticId, int sector, double[] time, double[] flux, double[] fluxError, double[] backgroundFlux,
                               double[] momCentr1, double[] momCentr2, double[] posCorr1, double[] posCorr2, double[] smallApertureFlux) {
        this(ticId, sector, time, flux, fluxError, backgroundFlux, momCentr1, momCentr2, posCorr1, posCorr2, smallApertureFlux, null);
    }

    public LatteLightcurveData(long ticId, int sector, double[] time, double[] flux, double[] fluxError, double[] backgroundFlux,
                               double[] momCentr1, double[] momCentr2, double[] posCorr1, double[] posCorr2, double[] smallApertureFlux,
                               LatteApertureImageData apertureImageData) {
        // Every array argument is copied, so later changes to the caller's arrays do not reach
        // this object. apertureImageData is kept by reference.
        this.ticId = ticId;
        this.sector = sector;
        // time, flux and fluxError are never null after construction, because a null argument
        // becomes an empty array. The optional arrays below stay null when absent, which the
        // has...() checks depend on.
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


        // Compute min/max values
        int count = Math.min(this.time.length, this.flux.length);

        if (count > 0) {
            double localMinTime = Double.POSITIVE_INFINITY;
            double localMaxTime = Double.NEGATIVE_INFINITY;
            double localMinFlux = Double.POSITIVE_INFINITY;
            double localMaxFlux = Double.NEGATIVE_INFINITY;

            // NaN values never pass < or >, so they are skipped. If every value is NaN, the
            // extremes stay at plus and minus infinity.
            for (int i = 0; i < count; i++) {
                double t = this.time[i];
                double f = this.flux[i];
                if (t < localMinTime) localMinTime = t;
                if (t > localMaxTime) localMaxTime = t;
                if (f < localMinFlux) localMinFlux = f;
                if (f > localMaxFlux) localMaxFlux = f;
            }

            this.minTime = localMinTime;
            this.maxTime = localMaxTime;
            this.minFlux = localMinFlux;
            this.maxFlux = localMaxFlux;
        } else {
            // An empty curve reports 0 for all four extremes, not NaN. getSectorDataForTime and
            // combine therefore treat such an object as sitting at time 0.
            this.minTime = 0;
            this.maxTime = 0;
            this.minFlux = 0;
            this.maxFlux = 0;
        }
    }

    public long getTicId() {
        return ticId;
    }

    public int getSector() {
        return sector;
    }

    // ========== Multi-Sector Support ==========

    /**
     * Check if this target has data from multiple sectors.
     *
     * @return true if data from more than one sector is available
     */
    public boolean isMultiSector() {
        // A map with exactly one entry does not count as multi-sector, though getSectorData and
        // getSectorDataForTime still consult it.
        return sectorDataMap != null && sectorDataMap.size() > 1;
    }

    /**
     * Get all sector data for multi-sector targets.
     *
     * @return Map of sector number to LatteLightcurveData for each sector, or empty map for single-sector
     */
    public Map<Integer, LatteLightcurveData> getSectorDataMap() {
        // This is a read-only view, so callers cannot change the stored map through it.
        return sectorDataMap != null ? Collections.unmodifiableMap(sectorDataMap) : Collections.emptyMap();
    }

    /**
     * Set the per-sector data map for multi-sector targets.
     *
     * @param sectorDataMap Map of sector number to LatteLightcurveData
     */
    public void setSectorDataMap(Map<Integer, LatteLightcurveData> sectorDataMap) {
        // The map is copied into a LinkedHashMap that keeps the caller's iteration order. That
        // order drives getSectors and the first-match search in getSectorDataForTime.
        this.sectorDataMap = sectorDataMap != null ? new LinkedHashMap<>(sectorDataMap) : null;
    }

    /**
     * Get list of available sectors.
     *
     * @return List of sector numbers (may contain just one element for single-sector)
     */
    public List<Integer> getSectors() {
        if (sectorDataMap != null && !sectorDataMap.isEmpty()) {
            // Keys come back in map insertion order, not sorted. formatSectorsDisplay sorts them,
            // but getSectorsString does not.
            return new ArrayList<>(sectorDataMap.keySet());
        }
        // A sector of 0 or below, as on a combined object, yields an empty list.
        return sector > 0 ? List.of(sector) : Collections.emptyList();
    }

    /**
     * Get formatted string of available sectors for display.
     *
     * @return Comma-separated list of sectors (e.g., "13, 27, 48")
     */
    public String getSectorsString() {
        List<Integer> sectors = getSectors();
        if (sectors.isEmpty()) {
            // With no sectors this still prints the raw sector field, for example "0" for a
            // combined object without a sector map.
            return String.valueOf(sector);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sectors.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(sectors.get(i));
        }
        return sb.toString();
    }

    /**
     * Format a list of sector numbers into a display string with ranges.
     * Consecutive sectors are shown as ranges (e.g., "16-22, 24, 28-33").
     *
     * @param sectors List of sector numbers (any order, will be sorted internally)
     * @return Formatted string with ranges for consecutive sectors
     */
    public static String formatSectorsDisplay(List<Integer> sectors) {
        if (sectors == null || sectors.isEmpty()) {
            return "";
        }
        // A single value is printed as is, for example [24] gives "24".
        if (sectors.size() == 1) {
            return String.valueOf(sectors.get(0));
        }

        // Check if all consecutive
        List<Integer> sorted = new ArrayList<>(sectors);
        Collections.sort(sorted);
        int first = sorted.get(0);
        int last = sorted.get(sorted.size() - 1);
        // When all values form one unbroken run, the whole list collapses to one range. Example:
        // [18, 16, 17] gives "16-18".
        if (last - first + 1 == sorted.size()) {
            return first + "-" + last;
        }

        // Non-consecutive: group into ranges
        StringBuilder sb = new StringBuilder();
        int rangeStart = sorted.get(0);
        int rangeEnd = rangeStart;

        // Each value one above the current run end extends the run, and a gap emits the run.
        // Example: 16, 17, 18, 24, 28 gives "16-18, 24, 28".
        for (int i = 1; i < sorted.size(); i++) {
            int current = sorted.get(i);
            if (current == rangeEnd + 1) {
                rangeEnd = current;
            } else {
                if (!sb.isEmpty()) sb.append(", ");
                if (rangeEnd == rangeStart) {
                    sb.append(rangeStart);
                } else {
                    sb.append(rangeStart).append("-").append(rangeEnd);
                }
                rangeStart = current;
                rangeEnd = current;
            }
        }
        // Output the last range
        if (!sb.isEmpty()) sb.append(", ");
        if (rangeEnd == rangeStart) {
            sb.append(rangeStart);
        } else {
            sb.append(rangeStart).append("-").append(rangeEnd);
        }
        return sb.toString();
    }

    /**
     * Get formatted display string of available sectors with ranges.
     * Consecutive sectors are shown as ranges (e.g., "16-22, 24, 28-33").
     *
     * @return Formatted string with ranges for consecutive sectors
     */
    public String getSectorsDisplay() {
        return formatSectorsDisplay(getSectors());
    }

    /**
     * Get LatteLightcurveData for a specific sector.
     *
     * @param requestedSector The sector number to retrieve
     * @return LatteLightcurveData for that sector, or null if not available
     */
    public LatteLightcurveData getSectorData(int requestedSector) {
        // A sector-map entry takes precedence over this object's own sector number.
        if (sectorDataMap != null && sectorDataMap.containsKey(requestedSector)) {
            return sectorDataMap.get(requestedSector);
        }
        // Fallback for single-sector case
        if (this.sector == requestedSector) {
            return this;
        }
        return null;
    }

    /**
     * Get the sector data that contains the given time point.
     *
     * @param transitTime Time of the transit
     * @return LatteLightcurveData for the sector containing this time, the closest sector if none contains it,
     *         or this if single-sector
     */
    public LatteLightcurveData getSectorDataForTime(double transitTime) {
        if (sectorDataMap == null || sectorDataMap.isEmpty()) {
            return this; // Single-sector: always use this LDO
        }
        // Find sector that contains this time point
        for (LatteLightcurveData sectorLdo : sectorDataMap.values()) {
            if (transitTime >= sectorLdo.getMinTime() && transitTime <= sectorLdo.getMaxTime()) {
                return sectorLdo;
            }
        }
        // Fallback: time is between sectors, use closest one
        LatteLightcurveData closest = null;
        double minDistance = Double.MAX_VALUE;
        for (LatteLightcurveData sectorLdo : sectorDataMap.values()) {
            double distance;
            if (transitTime < sectorLdo.getMinTime()) {
                distance = sectorLdo.getMinTime() - transitTime;
            } else if (transitTime > sectorLdo.getMaxTime()) {
                distance = transitTime - sectorLdo.getMaxTime();
            } else {
                distance = 0;
            }
            // Strict < keeps the earlier sector in map order on a tie, for example when the time
            // lies exactly midway between two sectors.
            if (distance < minDistance) {
                minDistance = distance;
                closest = sectorLdo;
            }
        }
        return closest != null ? closest : this;
    }

    // ========== CROWDSAP Support ==========

    /**
     * Get the CROWDSAP (crowding+aperture correction) factor.
     * This is the fraction of light from the target in the aperture.
     *
     * @return CROWDSAP value (0-1), or NaN if not available
     */
    public double getCrowdsap() {
        return crowdsap;
    }

    /**
     * Set the CROWDSAP (crowding+aperture correction) factor.
     *
     * @param crowdsap CROWDSAP value (0-1)
     */
    public void setCrowdsap(double crowdsap) {
        this.crowdsap = crowdsap;
    }

    /**
     * Check if a CROWDSAP value is available.
     *
     * @return true if a positive CROWDSAP value is set
     */
    public boolean hasCrowdsap() {
        // NaN, zero and negative values all count as unavailable.
        return !Double.isNaN(crowdsap) && crowdsap > 0;
    }

    public double[] getTime() {
        // Each getter returns a fresh copy, so callers may modify the result freely, but every
        // call allocates a new array.
        return Arrays.copyOf(time, time.length);
    }

    public double[] getFlux() {
        return Arrays.copyOf(flux, flux.length);
    }

    public double[] getFluxError() {
        return Arrays.copyOf(fluxError, fluxError.length);
    }

    /**
     * Get background flux data.
     *
     * @return Background flux array, or null if not available
     */
    public double[] getBackgroundFlux() {
        return backgroundFlux != null ? Arrays.copyOf(backgroundFlux, backgroundFlux.length) : null;
    }

    /**
     * Check if background flux data is available.
     *
     * @return true if background flux data exists
     */
    public boolean hasBackgroundFlux() {
        return backgroundFlux != null && backgroundFlux.length > 0;
    }

    /**
     * Get SAP flux data (Simple Aperture Photometry).
     *
     * @return SAP flux array, or null if not available
     */
    public double[] getSapFlux() {
        return sapFlux != null ? Arrays.copyOf(sapFlux, sapFlux.length) : null;
    }

    /**
     * Set SAP flux data.
     *
     * @param sapFlux SAP flux array
     */
    public void setSapFlux(double[] sapFlux) {
        this.sapFlux = sapFlux != null ? Arrays.copyOf(sapFlux, sapFlux.length) : null;
    }

    /**
     * Check if SAP flux data is available.
     *
     * @return true if SAP flux data exists
     */
    public boolean hasSapFlux() {
        return sapFlux != null && sapFlux.length > 0;
    }

    /**
     * Get moment centroid X data.
     *
     * @return Moment centroid X array, or null if not available
     */
    public double[] getMomCentr1() {
        return momCentr1 != null ? Arrays.copyOf(momCentr1, momCentr1.length) : null;
    }

    /**
     * Get moment centroid Y data.
     *
     * @return Moment centroid Y array, or null if not available
     */
    public double[] getMomCentr2() {
        return momCentr2 != null ? Arrays.copyOf(momCentr2, momCentr2.length) : null;
    }

    /**
     * Get position-corrected centroid X data.
     *
     * @return Position-corrected centroid X array, or null if not available
     */
    public double[] getPosCorr1() {
        return posCorr1 != null ? Arrays.copyOf(posCorr1, posCorr1.length) : null;
    }

    /**
     * Get position-corrected centroid Y data.
     *
     * @return Position-corrected centroid Y array, or null if not available
     */
    public double[] getPosCorr2() {
        return posCorr2 != null ? Arrays.copyOf(posCorr2, posCorr2.length) : null;
    }

    /**
     * Check if centroid data is available.
     * Returns true if either moment centroid (momCentr1) or position-corrected centroid (posCorr1) data exists.
     *
     * @return true if centroid data exists
     */
    public boolean hasCentroidData() {
        // Only the X components decide availability; momCentr2 and posCorr2 are not checked.
        return (momCentr1 != null && momCentr1.length > 0) || (posCorr1 != null && posCorr1.length > 0);
    }

    /**
     * Get 1x1 pixel aperture flux data.
     *
     * @return Small aperture flux array, or null if not available
     */
    public double[] getSmallApertureFlux() {
        return smallApertureFlux != null ? Arrays.copyOf(smallApertureFlux, smallApertureFlux.length) : null;
    }

    /**
     * Set 1x1 pixel aperture flux data.
     *
     * @param smallApertureFlux Small aperture flux array
     */
    public void setSmallApertureFlux(double[] smallApertureFlux) {
        this.smallApertureFlux = smallApertureFlux != null ? Arrays.copyOf(smallApertureFlux, smallApertureFlux.length) : null;
    }

    /**
     * Check if small aperture flux data is available.
     *
     * @return true if small aperture data exists
     */
    public boolean hasSmallApertureData() {
        return smallApertureFlux != null && smallApertureFlux.length > 0;
    }

    /**
     * Get aperture image data.
     *
     * @return Aperture image data, or null if not available
     */
    public LatteApertureImageData getApertureImageData() {
        return apertureImageData;
    }

    /**
     * Set aperture image data.
     *
     * @param apertureImageData Aperture image data
     */
    public void setApertureImageData(LatteApertureImageData apertureImageData) {
        this.apertureImageData = apertureImageData;
    }

    /**
     * Check if aperture image data with a target pixel image is available.
     *
     * @return true if aperture image data with a target pixel image exists
     */
    public boolean hasApertureImageData() {
        // Aperture data without a target pixel image counts as absent.
        return apertureImageData != null && apertureImageData.getTargetPixelImage() != null;
    }

    /**
     * Get TPDD URI.
     *
     * @return TPDD URI, or null if not available
     */
    public String getTpDataUri() {
        return tpDataUri;
    }

    /**
     * Set TPDD URI.
     *
     * @param tpDataUri TPDD URI
     */
    public void setTpDataUri(String tpDataUri) {
        this.tpDataUri = tpDataUri;
    }

    /**
     * Get DVS_DATA URIs (one per TCE).
     *
     * @return List of DVS_DATA URIs
     */
    public List<String> getDvsDataUris() {
        // This returns the stored list itself, not a copy. Changes made by the caller alter this
        // object's URIs and the result of hasTce().
        return dvsDataUris;
    }

    /**
     * Set DVS_DATA URIs.
     *
     * @param dvsDataUris List of DVS_DATA URIs
     */
    public void setDvsDataUris(List<String> dvsDataUris) {
        // A null argument becomes an empty list, so the field is never null after this call.
        this.dvsDataUris = dvsDataUris != null ? new ArrayList<>(dvsDataUris) : new ArrayList<>();
    }

    /**
     * Check if TCE data is available.
     *
     * @return true if TCE data exists
     */
    public boolean hasTce() {
        return dvsDataUris != null && !dvsDataUris.isEmpty();
    }

    /**
     * Check if per-pixel lightcurve data is available for the given cadence.
     *
     * @param cadence Cadence for this dataset
     * @return true if per-pixel lightcurve data exists
     */
    public boolean hasPerPixelLightcurveData(double cadence) {
        return apertureImageData != null && apertureImageData.hasPerPixelLightcurveData(cadence);
    }

    /**
     * Get per-pixel lightcurve data for the given cadence.
     *
     * @param cadence Cadence for this dataset
     * @return Per-pixel lightcurve data, or null if not available
     */
    public LattePerPixelLightcurveData getPerPixelLightcurveData(double cadence) {
        return apertureImageData != null ? apertureImageData.getPerPixelLightcurveData(cadence) : null;
    }

    // Target metadata getters/setters

    public double getRa() {
        return ra;
    }

    public void setRa(double ra) {
        this.ra = ra;
    }

    public double getDec() {
        return dec;
    }

    public void setDec(double dec) {
        this.dec = dec;
    }

    public double getTessMag() {
        return tessMag;
    }

    public void setTessMag(double tessMag) {
        this.tessMag = tessMag;
    }

    public double getStellarRadius() {
        return stellarRadius;
    }

    public void setStellarRadius(double stellarRadius) {
        this.stellarRadius = stellarRadius;
    }

    /**
     * Get stellar mass for display purposes.
     * If direct mass is not available but stellar radius and logg are,
     * calculates mass using M = g * R^2 / G (converted to solar units).
     *
     * @return Stellar mass [M_sun], or NaN if not available
     */
    public double getStellarMass() {
        // A zero or negative catalog mass is treated as missing, the same as NaN.
        if (!Double.isNaN(stellarMass) && stellarMass > 0) {
            return stellarMass;
        }
        // Calculate mass from log(g) and radius
        // M/M_sun = g * R^2 / (G * M_sun), where g = 10^logg (in cm/s^2)
        // Simplified: M/M_sun = 10^(logg - logg_sun) * (R/R_sun)^2
        // where logg_sun = 4.4379 for solar surface gravity
        if (hasStellarRadius() && !Double.isNaN(stellarLogg) && stellarLogg > 0) {
            final double LOGG_SUN = 4.4379; // log10(surface gravity) for Sun in cgs
            // Example: logg 4.0 and radius 2.0 give 10^(-0.4379) × 4 ≈ 0.365 × 4 ≈ 1.46 M_sun.
            // logg 4.4379 with radius 1.0 gives exactly 1.
            double calculatedMass = Math.pow(10, stellarLogg - LOGG_SUN) * stellarRadius * stellarRadius;
            return calculatedMass;
        }
        // When neither path applies, the stored value is returned unchanged and may be NaN, zero
        // or negative.
        return stellarMass;
    }

    /**
     * Set stellar mass.
     *
     * @param stellarMass Stellar mass [M_sun]
     */
    public void setStellarMass(double stellarMass) {
        this.stellarMass = stellarMass;
    }

    /**
     * Get raw stellar mass (direct from catalog, may be NaN).
     * Use getStellarMass() if you need calculated mass fallback.
     *
     * @return Raw stellar mass [M_sun], or NaN if not available
     */
    public double getRawStellarMass() {
        // Unlike getStellarMass, this never derives a value from logg and radius.
        return stellarMass;
    }

    public double getStellarTeff() {
        return stellarTeff;
    }

    public void setStellarTeff(double stellarTeff) {
        this.stellarTeff = stellarTeff;
    }

    public double getStellarLogg() {
        return stellarLogg;
    }

    public void setStellarLogg(double stellarLogg) {
        this.stellarLogg = stellarLogg;
    }

    /**
     * Get stellar age in Gyr.
     *
     * @return Stellar age [Gyr], or NaN if not available
     */
    public double getStellarAgeGyr() {
        return stellarAgeGyr;
    }

    /**
     * Set stellar age.
     *
     * @param stellarAgeGyr Stellar age [Gyr]
     */
    public void setStellarAgeGyr(double stellarAgeGyr) {
        this.stellarAgeGyr = stellarAgeGyr;
    }

    /**
     * Check if stellar age is available.
     *
     * @return true if stellar age exists
     */
    public boolean hasStellarAge() {
        return !Double.isNaN(stellarAgeGyr) && stellarAgeGyr > 0;
    }

    /**
     * Get stellar age lower error bound.
     *
     * @return Lower error bound [Gyr], or NaN if not available
     */
    public double getStellarAgeErrorLower() {
        return stellarAgeErrorLower;
    }

    /**
     * Set stellar age lower error bound.
     *
     * @param stellarAgeErrorLower Lower error bound [Gyr]
     */
    public void setStellarAgeErrorLower(double stellarAgeErrorLower) {
        this.stellarAgeErrorLower = stellarAgeErrorLower;
    }

    /**
     * Get stellar age upper error bound.
     *
     * @return Upper error bound [Gyr], or NaN if not available
     */
    public double getStellarAgeErrorUpper() {
        return stellarAgeErrorUpper;
    }

    /**
     * Set stellar age upper error bound.
     *
     * @param stellarAgeErrorUpper Upper error bound [Gyr]
     */
    public void setStellarAgeErrorUpper(double stellarAgeErrorUpper) {
        this.stellarAgeErrorUpper = stellarAgeErrorUpper;
    }

    /**
     * Check if stellar age error bounds are available.
     *
     * @return true if any error bound is available
     */
    public boolean hasStellarAgeError() {
        // A one-sided bound counts, because either bound alone makes this true. The other
        // has...Error checks follow the same rule.
        return !Double.isNaN(stellarAgeErrorLower) || !Double.isNaN(stellarAgeErrorUpper);
    }

    /**
     * Get stellar parameter source.
     *
     * @return Source description, or null if not set
     */
    public String getStellarSource() {
        return stellarSource;
    }

    /**
     * Set stellar parameter source.
     *
     * @param stellarSource Source description
     */
    public void setStellarSource(String stellarSource) {
        this.stellarSource = stellarSource;
    }

    /**
     * Check if stellar mass was calculated from log(g) instead of direct lookup.
     *
     * <p>Mass can be calculated using M = g×R²/G when direct mass is not available.</p>
     *
     * @return true if mass was calculated from logg, false if directly available
     */
    public boolean isStellarMassCalculated() {
        // If explicitly set, use that value
        if (stellarMassCalculated) {
            // An explicit true wins even if a positive catalog mass is set later.
            return true;
        }
        // Otherwise, check if mass would need to be calculated
        // (mass is NaN/invalid but radius and logg are available)
        return (Double.isNaN(stellarMass) || stellarMass <= 0)
                && hasStellarRadius()
                && !Double.isNaN(stellarLogg) && stellarLogg > 0;
    }

    /**
     * Set whether stellar mass was calculated from log(g).
     *
     * @param calculated true if mass was calculated, false if directly from catalog
     */
    public void setStellarMassCalculated(boolean calculated) {
        this.stellarMassCalculated = calculated;
    }

    /**
     * Check if stellar mass is available (either direct or calculated).
     *
     * @return true if stellar mass is available
     */
    public boolean hasStellarMass() {
        // This is kept in step with getStellarMass. It is true exactly when that method returns a
        // positive catalog mass or a derived one.
        if (!Double.isNaN(stellarMass) && stellarMass > 0) {
            return true;
        }
        // Check if mass can be calculated
        return hasStellarRadius() && !Double.isNaN(stellarLogg) && stellarLogg > 0;
    }

    /**
     * Get stellar radius lower error bound.
     *
     * @return Lower error bound in R_sun (typically negative), or NaN if not available
     */
    public double getStellarRadiusErrorLower() {
        return stellarRadiusErrorLower;
    }

    /**
     * Set stellar radius lower error bound.
     *
     * @param stellarRadiusErrorLower Lower error bound [R_sun] (typically negative)
     */
    public void setStellarRadiusErrorLower(double stellarRadiusErrorLower) {
        this.stellarRadiusErrorLower = stellarRadiusErrorLower;
    }

    /**
     * Get stellar radius upper error bound.
     *
     * @return Upper error bound in R_sun (typically positive), or NaN if not available
     */
    public double getStellarRadiusErrorUpper() {
        return stellarRadiusErrorUpper;
    }

    /**
     * Set stellar radius upper error bound.
     *
     * @param stellarRadiusErrorUpper Upper error bound [R_sun] (typically positive)
     */
    public void setStellarRadiusErrorUpper(double stellarRadiusErrorUpper) {
        this.stellarRadiusErrorUpper = stellarRadiusErrorUpper;
    }

    /**
     * Check if stellar radius error bounds are available.
     *
     * @return true if any error bound is available
     */
    public boolean hasStellarRadiusError() {
        return !Double.isNaN(stellarRadiusErrorLower) || !Double.isNaN(stellarRadiusErrorUpper);
    }

    /**
     * Get stellar mass lower error bound.
     *
     * @return Lower error bound in M_sun (typically negative), or NaN if not available
     */
    public double getStellarMassErrorLower() {
        return stellarMassErrorLower;
    }

    /**
     * Set stellar mass lower error bound.
     *
     * @param stellarMassErrorLower Lower error bound [M_sun] (typically negative)
     */
    public void setStellarMassErrorLower(double stellarMassErrorLower) {
        this.stellarMassErrorLower = stellarMassErrorLower;
    }

    /**
     * Get stellar mass upper error bound.
     *
     * @return Upper error bound in M_sun (typically positive), or NaN if not available
     */
    public double getStellarMassErrorUpper() {
        return stellarMassErrorUpper;
    }

    /**
     * Set stellar mass upper error bound.
     *
     * @param stellarMassErrorUpper Upper error bound [M_sun] (typically positive)
     */
    public void setStellarMassErrorUpper(double stellarMassErrorUpper) {
        this.stellarMassErrorUpper = stellarMassErrorUpper;
    }

    /**
     * Check if stellar mass error bounds are available.
     *
     * @return true if any error bound is available
     */
    public boolean hasStellarMassError() {
        return !Double.isNaN(stellarMassErrorLower) || !Double.isNaN(stellarMassErrorUpper);
    }

    /**
     * Get stellar temperature lower error bound.
     *
     * @return Lower error bound in K (typically negative), or NaN if not available
     */
    public double getStellarTeffErrorLower() {
        return stellarTeffErrorLower;
    }

    /**
     * Set stellar temperature lower error bound.
     *
     * @param stellarTeffErrorLower Lower error bound [K] (typically negative)
     */
    public void setStellarTeffErrorLower(double stellarTeffErrorLower) {
        this.stellarTeffErrorLower = stellarTeffErrorLower;
    }

    /**
     * Get stellar temperature upper error bound.
     *
     * @return Upper error bound in K (typically positive), or NaN if not available
     */
    public double getStellarTeffErrorUpper() {
        return stellarTeffErrorUpper;
    }

    /**
     * Set stellar temperature upper error bound.
     *
     * @param stellarTeffErrorUpper Upper error bound [K] (typically positive)
     */
    public void setStellarTeffErrorUpper(double stellarTeffErrorUpper) {
        this.stellarTeffErrorUpper = stellarTeffErrorUpper;
    }

    /**
     * Check if stellar temperature error bounds are available.
     *
     * @return true if any error bound is available
     */
    public boolean hasStellarTeffError() {
        return !Double.isNaN(stellarTeffErrorLower) || !Double.isNaN(stellarTeffErrorUpper);
    }

    /**
     * Get stellar log(g) lower error bound.
     *
     * @return Lower error bound in dex (typically negative), or NaN if not available
     */
    public double getStellarLoggErrorLower() {
        return stellarLoggErrorLower;
    }

    /**
     * Set stellar log(g) lower error bound.
     *
     * @param stellarLoggErrorLower Lower error bound [dex] (typically negative)
     */
    public void setStellarLoggErrorLower(double stellarLoggErrorLower) {
        this.stellarLoggErrorLower = stellarLoggErrorLower;
    }

    /**
     * Get stellar log(g) upper error bound.
     *
     * @return Upper error bound in dex (typically positive), or NaN if not available
     */
    public double getStellarLoggErrorUpper() {
        return stellarLoggErrorUpper;
    }

    /**
     * Set stellar log(g) upper error bound.
     *
     * @param stellarLoggErrorUpper Upper error bound [dex] (typically positive)
     */
    public void setStellarLoggErrorUpper(double stellarLoggErrorUpper) {
        this.stellarLoggErrorUpper = stellarLoggErrorUpper;
    }

    /**
     * Check if stellar log(g) error bounds are available.
     *
     * @return true if any error bound is available
     */
    public boolean hasStellarLoggError() {
        return !Double.isNaN(stellarLoggErrorLower) || !Double.isNaN(stellarLoggErrorUpper);
    }

    public boolean hasStellarRadius() {
        return !Double.isNaN(stellarRadius) && stellarRadius > 0;
    }

    public List<LatteNearbyTarget> getNearbyTargets() {
        return nearbyTargets;
    }

    public void setNearbyTargets(List<LatteNearbyTarget> nearbyTargets) {
        // The list is stored as an unmodifiable copy. getNearbyTargets therefore returns a list
        // callers cannot change, and it is never null.
        this.nearbyTargets = nearbyTargets != null
                ? Collections.unmodifiableList(new ArrayList<>(nearbyTargets))
                : Collections.emptyList();
    }

    public boolean hasNearbyTargets() {
        return nearbyTargets != null && !nearbyTargets.isEmpty();
    }

    /**
     * Get double star test result (PDC vs 1x1 aperture duplicate eclipse test).
     *
     * @return Test result, or null if not performed
     */
    public LatteDoubleStarTestResult getDoubleStarTestResult() {
        return doubleStarTestResult;
    }

    /**
     * Set double star test result.
     *
     * @param doubleStarTestResult Test result
     */
    public void setDoubleStarTestResult(LatteDoubleStarTestResult doubleStarTestResult) {
        this.doubleStarTestResult = doubleStarTestResult;
    }

    /**
     * Check if double star test result is available.
     *
     * @return true if test result exists
     */
    public boolean hasDoubleStarTestResult() {
        return doubleStarTestResult != null;
    }

    /**
     * Get pulsation detection result.
     *
     * @return Pulsation result, or null if not available
     */
    public LattePulsationResult getPulsationResult() {
        return pulsationResult;
    }

    /**
     * Set pulsation detection result.
     *
     * @param pulsationResult Pulsation result
     */
    public void setPulsationResult(LattePulsationResult pulsationResult) {
        this.pulsationResult = pulsationResult;
    }

    /**
     * Check if pulsation result is available.
     *
     * @return true if pulsation result exists
     */
    public boolean hasPulsationResult() {
        return pulsationResult != null;
    }

    /**
     * Get momentum dump times (times when momentum desaturation occurred).
     *
     * @return Momentum dump times in BTJD, or empty array if none
     */
    public double[] getMomentumDumpTimes() {
        return momentumDumpTimes != null ? Arrays.copyOf(momentumDumpTimes, momentumDumpTimes.length) : new double[0];
    }

    /**
     * Set momentum dump times.
     *
     * @param momentumDumpTimes Momentum dump times in BTJD
     */
    public void setMomentumDumpTimes(double[] momentumDumpTimes) {
        // A null argument becomes an empty array, so getMomentumDumpTimes never returns null.
        this.momentumDumpTimes = momentumDumpTimes != null ? Arrays.copyOf(momentumDumpTimes, momentumDumpTimes.length) : new double[0];
    }

    /**
     * Check if momentum dump data is available.
     *
     * @return true if momentum dump times exist
     */
    public boolean hasMomentumDumps() {
        return momentumDumpTimes != null && momentumDumpTimes.length > 0;
    }

    // Statistics

    public int getDataPointCount() {
        // The same paired count drives the min/max values, spike filtering and combining.
        return Math.min(time.length, flux.length);
    }

    public double getMinTime() {
        return minTime;
    }

    public double getMaxTime() {
        return maxTime;
    }

    public double getMinFlux() {
        return minFlux;
    }

    public double getMaxFlux() {
        return maxFlux;
    }

    /**
     * Get transit pixel flux data.
     *
     * @param transitTime Transit center time in BTJD
     * @return Transit pixel flux data, or null if not available
     */
    public LatteTransitPixelFluxData getTransitPixelFluxData(double transitTime) {
        return apertureImageData != null ? apertureImageData.getTransitPixelFluxData(transitTime) : null;
    }

    /**
     * Check if transit pixel flux data is available.
     *
     * @param transitTime Transit center time in BTJD
     * @return true if transit pixel flux data exists
     */
    public boolean hasTransitPixelFluxData(double transitTime) {
        return apertureImageData != null && apertureImageData.hasTransitPixelFluxData(transitTime);
    }

    // ==================== Spike filtering ====================

    /**
     * Filter out upward flux spikes from the light curve.
     *
     * <p>Detects spikes using a robust threshold based on the median of the flux distribution.
     * A flux is considered a spike if it is both more than 4.5 sigma (MAD-based) above the median
     * and more than 3% above the median. Points above this threshold are removed along with
     * their corresponding values in all other per-point arrays.</p>
     *
     * <p>Also copies metadata from the original LatteLightcurveData (stellar params, coordinates, etc.)
     * to the new filtered object.</p>
     *
     * @return A new LatteLightcurveData with spikes removed, or this if no spikes found
     */
    public LatteLightcurveData filterUpwardSpikes() {
        // Below 10 paired points the curve is returned as the same instance, without any
        // filtering.
        int count = Math.min(time.length, flux.length);
        if (count < 10) return this;

        // Compute median of flux
        double[] sorted = new double[count];
        System.arraycopy(flux, 0, sorted, 0, count);
        java.util.Arrays.sort(sorted);
        // For an even count this is the upper of the two middle values, not their mean. Example:
        // with 4 sorted values it uses index 2.
        double median = sorted[count / 2];

        // Compute MAD (median absolute deviation)
        double[] absDev = new double[count];
        for (int i = 0; i < count; i++) {
            // Deviations are taken from the sorted copy. Order does not matter here because they
            // are sorted again before taking their middle value.
            absDev[i] = Math.abs(sorted[i] - median);
        }
        java.util.Arrays.sort(absDev);
        // 1.4826 scales the MAD so it estimates the standard deviation of normally distributed
        // noise. Example: a middle absolute deviation of 0.002 gives mad ≈ 0.00297.
        double mad = 1.4826 * absDev[count / 2];
        // When at least half the points equal the median, the MAD is zero. The fixed 0.005 floor
        // keeps the 4.5-sigma limit above the median in that case.
        if (mad <= 0) mad = 0.005;

        // Robust threshold: the larger of median + 4.5 * MAD and median + 3%
        double madThreshold = median + 4.5 * mad;
        double percentThreshold = median * 1.03;
        // Example: median 1.0 and mad 0.002 give 1.009 against 1.03, so the 3% limit wins. With
        // mad 0.01 the MAD limit of 1.045 wins. For a negative median the 3% term lies below the
        // median, so the MAD term always decides.
        double threshold = Math.max(madThreshold, percentThreshold);

        // Count how many points survive the threshold
        int keptCount = 0;
        for (int i = 0; i < count; i++) {
            // Points exactly on the threshold are kept. A NaN flux fails the <= test, so NaN
            // points are removed along with the spikes.
            if (flux[i] <= threshold) keptCount++;
        }

        // The same instance comes back when nothing is removed, so callers must not assume they
        // hold an independent object.
        if (keptCount == count) return this; // no spikes found

        // Build filtered arrays
        double[] newTime = new double[keptCount];
        double[] newFlux = new double[keptCount];
        // A per-point array is carried over only when its length equals count. Any other length is
        // dropped to null, and a dropped fluxError becomes an empty array in the constructor.
        double[] newFluxError = fluxError != null && fluxError.length == count ? new double[keptCount] : null;
        double[] newBackgroundFlux = backgroundFlux != null && backgroundFlux.length == count ? new double[keptCount] : null;
        double[] newMomCentr1 = momCentr1 != null && momCentr1.length == count ? new double[keptCount] : null;
        double[] newMomCentr2 = momCentr2 != null && momCentr2.length == count ? new double[keptCount] : null;
        double[] newPosCorr1 = posCorr1 != null && posCorr1.length == count ? new double[keptCount] : null;
        double[] newPosCorr2 = posCorr2 != null && posCorr2.length == count ? new double[keptCount] : null;
        double[] newSmallApertureFlux = smallApertureFlux != null && smallApertureFlux.length == count ? new double[keptCount] : null;
        double[] newSapFlux = sapFlux != null && sapFlux.length == count ? new double[keptCount] : null;

        int j = 0;
        for (int i = 0; i < count; i++) {
            if (flux[i] <= threshold) {
                newTime[j] = time[i];
                newFlux[j] = flux[i];
                if (newFluxError != null) newFluxError[j] = fluxError[i];
                if (newBackgroundFlux != null) newBackgroundFlux[j] = backgroundFlux[i];
                if (newMomCentr1 != null) newMomCentr1[j] = momCentr1[i];
                if (newMomCentr2 != null) newMomCentr2[j] = momCentr2[i];
                if (newPosCorr1 != null) newPosCorr1[j] = posCorr1[i];
                if (newPosCorr2 != null) newPosCorr2[j] = posCorr2[i];
                if (newSmallApertureFlux != null) newSmallApertureFlux[j] = smallApertureFlux[i];
                if (newSapFlux != null) newSapFlux[j] = sapFlux[i];
                j++;
            }
        }

        // Aperture image data is passed by reference, so the filtered and the original object
        // share it.
        LatteLightcurveData filtered = new LatteLightcurveData(ticId, sector, newTime, newFlux, newFluxError,
                newBackgroundFlux, newMomCentr1, newMomCentr2, newPosCorr1, newPosCorr2,
                newSmallApertureFlux, apertureImageData);

        // Copy all metadata from original
        filtered.setRa(ra);
        filtered.setDec(dec);
        filtered.setTessMag(tessMag);
        filtered.setStellarRadius(stellarRadius);
        filtered.setStellarMass(stellarMass);
        filtered.setStellarTeff(stellarTeff);
        filtered.setStellarLogg(stellarLogg);
        filtered.setStellarAgeGyr(stellarAgeGyr);
        filtered.setStellarSource(stellarSource);
        filtered.setStellarRadiusErrorLower(stellarRadiusErrorLower);
        filtered.setStellarRadiusErrorUpper(stellarRadiusErrorUpper);
        filtered.setStellarMassErrorLower(stellarMassErrorLower);
        filtered.setStellarMassErrorUpper(stellarMassErrorUpper);
        filtered.setStellarTeffErrorLower(stellarTeffErrorLower);
        filtered.setStellarTeffErrorUpper(stellarTeffErrorUpper);
        filtered.setStellarLoggErrorLower(stellarLoggErrorLower);
        filtered.setStellarLoggErrorUpper(stellarLoggErrorUpper);
        filtered.setStellarAgeErrorLower(stellarAgeErrorLower);
        filtered.setStellarAgeErrorUpper(stellarAgeErrorUpper);
        // This stores the derived result of isStellarMassCalculated() as an explicit flag. The
        // filtered copy keeps reporting true even if its mass is set directly later.
        filtered.setStellarMassCalculated(isStellarMassCalculated());
        filtered.setNearbyTargets(nearbyTargets);
        filtered.setDoubleStarTestResult(doubleStarTestResult);
        filtered.setPulsationResult(pulsationResult);
        filtered.setMomentumDumpTimes(momentumDumpTimes);
        filtered.setTpDataUri(tpDataUri);
        filtered.setDvsDataUris(dvsDataUris);
        filtered.setSectorDataMap(sectorDataMap);
        filtered.setCrowdsap(crowdsap);
        // sapFlux is not a constructor argument, so it has to be applied through the setter after
        // construction.
        if (newSapFlux != null) {
            filtered.setSapFlux(newSapFlux);
        }

        return filtered;
    }

    /**
     * Create a copy of this LatteLightcurveData without modifying any fields.
     */
    public LatteLightcurveData shallowCopy() {
        // Despite the name, all arrays are copied again by the constructor and setters.
        // apertureImageData, the nearby-target entries and the test and pulsation results are
        // shared by reference. The mass-calculated flag is frozen as in filterUpwardSpikes.
        LatteLightcurveData copy = new LatteLightcurveData(ticId, sector, time, flux, fluxError,
                backgroundFlux, momCentr1, momCentr2, posCorr1, posCorr2,
                smallApertureFlux, apertureImageData);

        // Copy all metadata
        copy.setRa(ra);
        copy.setDec(dec);
        copy.setTessMag(tessMag);
        copy.setStellarRadius(stellarRadius);
        copy.setStellarMass(stellarMass);
        copy.setStellarTeff(stellarTeff);
        copy.setStellarLogg(stellarLogg);
        copy.setStellarAgeGyr(stellarAgeGyr);
        copy.setStellarSource(stellarSource);
        copy.setStellarRadiusErrorLower(stellarRadiusErrorLower);
        copy.setStellarRadiusErrorUpper(stellarRadiusErrorUpper);
        copy.setStellarMassErrorLower(stellarMassErrorLower);
        copy.setStellarMassErrorUpper(stellarMassErrorUpper);
        copy.setStellarTeffErrorLower(stellarTeffErrorLower);
        copy.setStellarTeffErrorUpper(stellarTeffErrorUpper);
        copy.setStellarLoggErrorLower(stellarLoggErrorLower);
        copy.setStellarLoggErrorUpper(stellarLoggErrorUpper);
        copy.setStellarAgeErrorLower(stellarAgeErrorLower);
        copy.setStellarAgeErrorUpper(stellarAgeErrorUpper);
        copy.setStellarMassCalculated(isStellarMassCalculated());
        copy.setNearbyTargets(nearbyTargets);
        copy.setDoubleStarTestResult(doubleStarTestResult);
        copy.setPulsationResult(pulsationResult);
        copy.setMomentumDumpTimes(momentumDumpTimes);
        copy.setTpDataUri(tpDataUri);
        copy.setDvsDataUris(dvsDataUris);
        copy.setSectorDataMap(sectorDataMap);
        copy.setCrowdsap(crowdsap);
        copy.setSapFlux(sapFlux);

        return copy;
    }

    // ==================== Combining multiple LDOs ====================

    /**
     * Combine multiple LatteLightcurveData objects into a single LDO.
     * The inputs are sorted by start time and their arrays concatenated in that order.
     * Sector data map is preserved for multi-sector display.
     * Each target metadata value (RA, Dec, TESS mag, stellar parameters) is taken from the first LDO that has it.
     *
     * @param ticId The TIC ID for the combined LDO
     * @param ldos List of LatteLightcurveData objects to combine
     * @return Combined LatteLightcurveData, or null if input list is null or empty
     */
    public static LatteLightcurveData combine(long ticId, List<LatteLightcurveData> ldos) {
        if (ldos == null || ldos.isEmpty()) {
            return null;
        }
        if (ldos.size() == 1) {
            // A single input is returned as the same instance. ticId is then ignored and no sector
            // map is built.
            return ldos.getFirst();
        }

        // Sort by start time to ensure correct order
        List<LatteLightcurveData> sorted = new ArrayList<>(ldos);
        // Sorting by minTime puts the inputs in chronological order. An input with no points has
        // minTime 0 and sorts first.
        sorted.sort(Comparator.comparingDouble(LatteLightcurveData::getMinTime));

        // Calculate total data points
        int totalPoints = 0;
        boolean hasBackground = false;
        boolean hasCentroid = false;
        boolean hasSmallAperture = false;
        boolean hasSap = false;
        List<Double> allMomentumDumps = new ArrayList<>();
        Map<Integer, LatteLightcurveData> combinedSectorMap = new LinkedHashMap<>();

        // Collect DVS URIs from all LDOs
        List<String> combinedDvsUris = new ArrayList<>();

        for (LatteLightcurveData ldo : sorted) {
            if (ldo == null) continue;
            totalPoints += ldo.getDataPointCount();
            if (ldo.hasBackgroundFlux()) hasBackground = true;
            // One input with centroid data is enough to allocate all four centroid arrays. Inputs
            // lacking a component are NaN-filled below.
            if (ldo.hasCentroidData()) hasCentroid = true;
            if (ldo.hasSmallApertureData()) hasSmallAperture = true;
            if (ldo.hasSapFlux()) hasSap = true;
            if (ldo.hasMomentumDumps()) {
                for (double dumpTime : ldo.getMomentumDumpTimes()) {
                    allMomentumDumps.add(dumpTime);
                }
            }
            // Collect DVS URIs from each LDO
            if (ldo.getDvsDataUris() != null) {
                for (String uri : ldo.getDvsDataUris()) {
                    // URIs are de-duplicated, keeping the first-seen order across inputs in
                    // start-time order.
                    if (uri != null && !combinedDvsUris.contains(uri)) {
                        combinedDvsUris.add(uri);
                    }
                }
            }
            // Collect sector data from each LDO
            if (ldo.isMultiSector()) {
                // A multi-sector input contributes its per-sector entries rather than itself. A
                // later input with the same sector number replaces the earlier value, but the
                // entry keeps its original position in the LinkedHashMap.
                combinedSectorMap.putAll(ldo.getSectorDataMap());
            } else if (ldo.getSector() > 0) {
                combinedSectorMap.put(ldo.getSector(), ldo);
            }
        }

        // Create combined arrays
        int offset = 0;
        double[] combinedTime = new double[totalPoints];
        double[] combinedFlux = new double[totalPoints];
        double[] combinedFluxError = new double[totalPoints];
        double[] combinedBackground = hasBackground ? new double[totalPoints] : null;
        double[] combinedMomCentr1 = hasCentroid ? new double[totalPoints] : null;
        double[] combinedMomCentr2 = hasCentroid ? new double[totalPoints] : null;
        double[] combinedPosCorr1 = hasCentroid ? new double[totalPoints] : null;
        double[] combinedPosCorr2 = hasCentroid ? new double[totalPoints] : null;
        double[] combinedSmallAperture = hasSmallAperture ? new double[totalPoints] : null;
        double[] combinedSap = hasSap ? new double[totalPoints] : null;

        // Copy data from each LDO
        for (LatteLightcurveData ldo : sorted) {
            if (ldo == null) continue;
            int dataPointCount = ldo.getDataPointCount();
            if (dataPointCount == 0) continue;

            System.arraycopy(ldo.getTime(), 0, combinedTime, offset, dataPointCount);
            System.arraycopy(ldo.getFlux(), 0, combinedFlux, offset, dataPointCount);
            // getFluxError never returns null, because the constructor substitutes an empty array.
            // An array shorter than the point count is replaced by zeros for that block. Example:
            // 98 errors for 100 points give 100 zeros.
            if (ldo.getFluxError() != null && ldo.getFluxError().length >= dataPointCount) {
                System.arraycopy(ldo.getFluxError(), 0, combinedFluxError, offset, dataPointCount);
            } else {
                Arrays.fill(combinedFluxError, offset, offset + dataPointCount, 0.0);
            }
            if (combinedBackground != null) {
                if (ldo.hasBackgroundFlux()) {
                    // This copies dataPointCount values, so the input's background array must be
                    // at least that long. Missing background is zero-filled, while missing
                    // centroid, small-aperture and SAP data are NaN-filled.
                    System.arraycopy(ldo.getBackgroundFlux(), 0, combinedBackground, offset, dataPointCount);
                } else {
                    Arrays.fill(combinedBackground, offset, offset + dataPointCount, 0.0);
                }
            }
            if (combinedMomCentr1 != null) {
                if (ldo.getMomCentr1() != null) {
                    System.arraycopy(ldo.getMomCentr1(), 0, combinedMomCentr1, offset, dataPointCount);
                } else {
                    Arrays.fill(combinedMomCentr1, offset, offset + dataPointCount, Double.NaN);
                }
            }
            if (combinedMomCentr2 != null) {
                if (ldo.getMomCentr2() != null) {
                    System.arraycopy(ldo.getMomCentr2(), 0, combinedMomCentr2, offset, dataPointCount);
                } else {
                    Arrays.fill(combinedMomCentr2, offset, offset + dataPointCount, Double.NaN);
                }
            }
            if (combinedPosCorr1 != null) {
                if (ldo.getPosCorr1() != null) {
                    System.arraycopy(ldo.getPosCorr1(), 0, combinedPosCorr1, offset, dataPointCount);
                } else {
                    Arrays.fill(combinedPosCorr1, offset, offset + dataPointCount, Double.NaN);
                }
            }
            if (combinedPosCorr2 != null) {
                if (ldo.getPosCorr2() != null) {
                    System.arraycopy(ldo.getPosCorr2(), 0, combinedPosCorr2, offset, dataPointCount);
                } else {
                    Arrays.fill(combinedPosCorr2, offset, offset + dataPointCount, Double.NaN);
                }
            }
            if (combinedSmallAperture != null) {
                if (ldo.hasSmallApertureData()) {
                    System.arraycopy(ldo.getSmallApertureFlux(), 0, combinedSmallAperture, offset, dataPointCount);
                } else {
                    Arrays.fill(combinedSmallAperture, offset, offset + dataPointCount, Double.NaN);
                }
            }
            if (combinedSap != null) {
                if (ldo.hasSapFlux()) {
                    System.arraycopy(ldo.getSapFlux(), 0, combinedSap, offset, dataPointCount);
                } else {
                    Arrays.fill(combinedSap, offset, offset + dataPointCount, Double.NaN);
                }
            }

            // Blocks are appended back to back in start-time order, so each input occupies
            // [offset, offset + its point count).
            offset += dataPointCount;
        }

        // Sort momentum dump times
        allMomentumDumps.sort(Double::compare);
        // Dump times from all inputs are merged and sorted ascending. Duplicates are kept.
        double[] combinedMomentumDumps = allMomentumDumps.stream().mapToDouble(Double::doubleValue).toArray();

        // Create the combined LDO
        LatteLightcurveData combined = new LatteLightcurveData(ticId, 0, combinedTime, combinedFlux,
                combinedFluxError, combinedBackground, combinedMomCentr1, combinedMomCentr2,
                combinedPosCorr1, combinedPosCorr2, combinedSmallAperture, null);

        // Set sector map and momentum dumps
        combined.setSectorDataMap(combinedSectorMap);
        combined.setMomentumDumpTimes(combinedMomentumDumps);
        combined.setDvsDataUris(combinedDvsUris);
        if (combinedSap != null) {
            combined.setSapFlux(combinedSap);
        }

        // Take target metadata from first LDO that has it
        for (LatteLightcurveData ldo : sorted) {
            if (ldo == null) continue;
            if (!Double.isNaN(ldo.getRa()) && Double.isNaN(combined.getRa())) {
                combined.setRa(ldo.getRa());
            }
            if (!Double.isNaN(ldo.getDec()) && Double.isNaN(combined.getDec())) {
                combined.setDec(ldo.getDec());
            }
            if (!Double.isNaN(ldo.getTessMag()) && Double.isNaN(combined.getTessMag())) {
                combined.setTessMag(ldo.getTessMag());
            }
            copyStellarParametersIfMissing(ldo, combined);

            // Copy nearby targets if not yet set
            if (ldo.getNearbyTargets() != null && !ldo.getNearbyTargets().isEmpty()
                    && combined.getNearbyTargets().isEmpty()) {
                combined.setNearbyTargets(ldo.getNearbyTargets());
            }

            // Copy double star test result if not yet set
            if (ldo.getDoubleStarTestResult() != null && combined.getDoubleStarTestResult() == null) {
                combined.setDoubleStarTestResult(ldo.getDoubleStarTestResult());
            }
        }

        return combined;
    }

    /**
     * Copy stellar parameters from source to target if target's values are missing.
     * Used when combining multiple LDOs where first may lack stellar data.
     */
    private static void copyStellarParametersIfMissing(LatteLightcurveData source, LatteLightcurveData target) {
        // A null source or target makes this a no-op.
        if (source == null || target == null) return;
        if (!Double.isNaN(source.getStellarRadius()) && Double.isNaN(target.getStellarRadius())) {
            target.setStellarRadius(source.getStellarRadius());
        }
        // The target check goes through getStellarMass. Once the target has both radius and logg,
        // its mass counts as present, and later sources' masses are not copied. The source value
        // may itself be a mass derived from logg, which is then stored on the target as a catalog
        // mass.
        if (!Double.isNaN(source.getStellarMass()) && Double.isNaN(target.getStellarMass())) {
            target.setStellarMass(source.getStellarMass());
        }
        if (!Double.isNaN(source.getStellarTeff()) && Double.isNaN(target.getStellarTeff())) {
            target.setStellarTeff(source.getStellarTeff());
        }
        if (!Double.isNaN(source.getStellarLogg()) && Double.isNaN(target.getStellarLogg())) {
            target.setStellarLogg(source.getStellarLogg());
        }
        if (!Double.isNaN(source.getStellarRadiusErrorLower()) && Double.isNaN(target.getStellarRadiusErrorLower())) {
            target.setStellarRadiusErrorLower(source.getStellarRadiusErrorLower());
        }
        if (!Double.isNaN(source.getStellarRadiusErrorUpper()) && Double.isNaN(target.getStellarRadiusErrorUpper())) {
            target.setStellarRadiusErrorUpper(source.getStellarRadiusErrorUpper());
        }
        if (!Double.isNaN(source.getStellarMassErrorLower()) && Double.isNaN(target.getStellarMassErrorLower())) {
            target.setStellarMassErrorLower(source.getStellarMassErrorLower());
        }
        if (!Double.isNaN(source.getStellarMassErrorUpper()) && Double.isNaN(target.getStellarMassErrorUpper())) {
            target.setStellarMassErrorUpper(source.getStellarMassErrorUpper());
        }
        if (!Double.isNaN(source.getStellarTeffErrorLower()) && Double.isNaN(target.getStellarTeffErrorLower())) {
            target.setStellarTeffErrorLower(source.getStellarTeffErrorLower());
        }
        if (!Double.isNaN(source.getStellarTeffErrorUpper()) && Double.isNaN(target.getStellarTeffErrorUpper())) {
            target.setStellarTeffErrorUpper(source.getStellarTeffErrorUpper());
        }
        if (!Double.isNaN(source.getStellarLoggErrorLower()) && Double.isNaN(target.getStellarLoggErrorLower())) {
            target.setStellarLoggErrorLower(source.getStellarLoggErrorLower());
        }
        if (!Double.isNaN(source.getStellarLoggErrorUpper()) && Double.isNaN(target.getStellarLoggErrorUpper())) {
            target.setStellarLoggErrorUpper(source.getStellarLoggErrorUpper());
        }
        if (!Double.isNaN(source.getStellarAgeGyr()) && Double.isNaN(target.getStellarAgeGyr())) {
            target.setStellarAgeGyr(source.getStellarAgeGyr());
        }
        if (!Double.isNaN(source.getStellarAgeErrorLower()) && Double.isNaN(target.getStellarAgeErrorLower())) {
            target.setStellarAgeErrorLower(source.getStellarAgeErrorLower());
        }
        if (!Double.isNaN(source.getStellarAgeErrorUpper()) && Double.isNaN(target.getStellarAgeErrorUpper())) {
            target.setStellarAgeErrorUpper(source.getStellarAgeErrorUpper());
        }
        if (source.getStellarSource() != null && target.getStellarSource() == null) {
            target.setStellarSource(source.getStellarSource());
        }
        // The flag is OR-ed across sources and never reset to false here.
        if (source.isStellarMassCalculated()) {
            target.setStellarMassCalculated(true);
        }
    }
}
