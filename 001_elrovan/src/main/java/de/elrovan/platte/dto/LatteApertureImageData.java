/*
 * Holds one target pixel file cut-out: its pixel image, two aperture masks and its start column
 * and row. It also keeps per-transit pixel flux data and per-pixel light curve data keyed by
 * transit epoch, optional WCS info and a list of nearby stars. Arrays coming in and going out are
 * copied row by row, so callers and this object never share pixel or mask rows. Epoch lookups scan
 * their map and accept any key within 0.001 of the requested epoch, so the key need not equal the
 * epoch exactly.
 */
package de.elrovan.platte.dto;

import de.elrovan.datenbank.gaia.nearby.NearbyStarDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LatteApertureImageData {

    private final double[][] targetPixelImage;
    private final boolean[][] pipelineApertureMask;
    private final boolean[][] smallApertureMask;
    private final int tpfStartColumn;
    private final int tpfStartRow;

    /**
     * Keyed by transit epoch and read through a tolerance scan rather than get(), so a stored key
     * need not match the requested epoch bit for bit.
     */
    private final Map<Double, LatteTransitPixelFluxData> transitFluxMap;
    /**
     * No constructor takes this map, so it always starts empty and is filled only through
     * putPerPixelLightcurveData.
     */
    private final Map<Double, LattePerPixelLightcurveData> perPixelLcMap;

    private final LatteWcsInfo wcsInfo;
    private final List<NearbyStarDto> nearbyStars;

    /**
     * Transit flux, WCS info and nearby stars are left out, so they end up as an empty map, null
     * and an empty list.
     */
    public LatteApertureImageData(
            double[][] targetPixelImage,
            boolean[][] pipelineApertureMask,
            boolean[][] smallApertureMask,
            int tpfStartColumn,
            int tpfStartRow
    ) {
        this(targetPixelImage, pipelineApertureMask, smallApertureMask, tpfStartColumn, tpfStartRow, null);
    }

    public LatteApertureImageData(
            double[][] targetPixelImage,
            boolean[][] pipelineApertureMask,
            boolean[][] smallApertureMask,
            int tpfStartColumn,
            int tpfStartRow,
            Map<Double, LatteTransitPixelFluxData> transitFluxMap
    ) {
        this(targetPixelImage, pipelineApertureMask, smallApertureMask, tpfStartColumn, tpfStartRow, transitFluxMap, null, null);
    }

    public LatteApertureImageData(
            double[][] targetPixelImage,
            boolean[][] pipelineApertureMask,
            boolean[][] smallApertureMask,
            int tpfStartColumn,
            int tpfStartRow,
            Map<Double, LatteTransitPixelFluxData> transitFluxMap,
            LatteWcsInfo wcsInfo,
            List<NearbyStarDto> nearbyStars
    ) {
        // A null array becomes an empty 0x0 array, so the array getters never return null.
        this.targetPixelImage = copy2D(targetPixelImage);
        this.pipelineApertureMask = copy2D(pipelineApertureMask);
        this.smallApertureMask = copy2D(smallApertureMask);
        this.tpfStartColumn = tpfStartColumn;
        this.tpfStartRow = tpfStartRow;
        // A new HashMap keeps later puts out of the caller's map, and a null map becomes an empty
        // one.
        this.transitFluxMap = (transitFluxMap != null) ? new HashMap<>(transitFluxMap) : new HashMap<>();
        this.perPixelLcMap = new HashMap<>();
        this.wcsInfo = wcsInfo;
        this.nearbyStars = (nearbyStars != null) ? new ArrayList<>(nearbyStars) : new ArrayList<>();
    }
    
    /**
     * Each row is copied separately because copying only the outer array would leave rows shared.
     * Null rows become empty rows, so a ragged or partly null input keeps its row count.
     */
    private static double[][] copy2D(double[][] source) {
        if (source == null) {
            return new double[0][0];
        }
        double[][] copy = new double[source.length][];
        for (int i = 0; i < source.length; i++) {
            copy[i] = (source[i] != null) ? Arrays.copyOf(source[i], source[i].length) : new double[0];
        }
        return copy;
    }

    private static boolean[][] copy2D(boolean[][] source) {
        if (source == null) {
            return new boolean[0][0];
        }
        boolean[][] copy = new boolean[source.length][];
        for (int i = 0; i < source.length; i++) {
            copy[i] = (source[i] != null) ? Arrays.copyOf(source[i], source[i].length) : new boolean[0];
        }
        return copy;
    }

    /**
     * Builds a fresh copy on every call, so writing into the result does not change the stored
     * image.
     */
    public double[][] getTargetPixelImage() { 
        return copy2D(targetPixelImage);
    }

    public boolean[][] getPipelineApertureMask() { 
        return copy2D(pipelineApertureMask);
    }

    public boolean[][] getSmallApertureMask() { 
        return copy2D(smallApertureMask);
    }

    public int getTpfStartColumn() { 
        return tpfStartColumn;
    }

    public int getTpfStartRow() { 
        return tpfStartRow;
    }

    /**
     * Returns the first key found within 0.001 of the epoch. For example, key 1234.5678 is found
     * for 1234.5681 (difference 0.0003) but not for 1234.5690 (difference 0.0012). If two keys lie
     * within the tolerance, HashMap iteration order decides which one is returned.
     */
    public LatteTransitPixelFluxData getTransitPixelFluxData(double transitEpoch) {
        for (Map.Entry<Double, LatteTransitPixelFluxData> entry : transitFluxMap.entrySet()) {
            if (Math.abs(entry.getKey() - transitEpoch) < 0.001) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Stores under the exact epoch given. Null data is ignored, so an entry cannot be removed this
     * way. A nearby but unequal epoch adds a second key instead of replacing the first.
     */
    public void putTransitPixelFluxData(double transitEpoch, LatteTransitPixelFluxData data) {
        if (data != null) {
            transitFluxMap.put(transitEpoch, data);
        }
    }

    public boolean hasTransitPixelFluxData(double transitEpoch) {
        return getTransitPixelFluxData(transitEpoch) != null;
    }

    public LattePerPixelLightcurveData getPerPixelLightcurveData(double transitEpoch) {
        for (Map.Entry<Double, LattePerPixelLightcurveData> entry : perPixelLcMap.entrySet()) {
            if (Math.abs(entry.getKey() - transitEpoch) < 0.001) {
                return entry.getValue();
            }
        }
        return null;
    }

    public void putPerPixelLightcurveData(double transitEpoch, LattePerPixelLightcurveData data) {
        if (data != null) {
            perPixelLcMap.put(transitEpoch, data);
        }
    }

    public boolean hasPerPixelLightcurveData(double transitEpoch) {
        return getPerPixelLightcurveData(transitEpoch) != null;
    }

    public LatteWcsInfo getWcsInfo() { 
        return wcsInfo; 
    }

    public List<NearbyStarDto> getNearbyStars() {
        return new ArrayList<>(nearbyStars);
    }

    /**
     * Replaces the contents of the existing list in place, and null simply clears it.
     */
    public void setNearbyStars(List<NearbyStarDto> nearbyStars) {
        this.nearbyStars.clear();
        if (nearbyStars != null) {
            this.nearbyStars.addAll(nearbyStars);
        }
    }

    public boolean hasNearbyStars() {
        return !nearbyStars.isEmpty();
    }
}
