package de.elrovan.platte.vetting;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gemeinsam genutzte, zustandslose Hilfsfunktionen für LATTE-Vetting-Tests.
 */
final class LatteVettingUtils {

    private LatteVettingUtils() {
    }

    /**
     * Berechnet die mittlere Transit-Tiefe aller übergebenen Ereignisse in ppm.
     * Gibt 0.0 zurück, wenn die Liste null oder leer ist.
     */
    public static double computeMeanDepth(List<LatteTransitEvent> events) {
        // An empty list and a real mean of zero both return 0.0.
        if (events == null || events.isEmpty()) return 0.0;
        double sum = 0.0;
        for (LatteTransitEvent ev : events) {
            // No NaN filtering here, so a single NaN depth makes the mean NaN.
            sum += ev.getDepthPpm();
        }
        return sum / events.size();
    }

    /**
     * Berechnet den Median einer Werteliste.
     * Gibt 0.0 zurück, wenn die Liste null oder leer ist.
     */
    public static double computeMedian(List<Double> values) {
        if (values == null || values.isEmpty()) return 0.0;
        // Sorted on a copy so the caller's order is kept. Nulls make the sort throw; NaN sorts as
        // largest. Example: [3,1,2] gives 2, [4,1,3,2] gives (2+3)/2 = 2.5.
        List<Double> copy = new ArrayList<>(values);
        Collections.sort(copy);
        int m = copy.size() / 2;
        if (copy.size() % 2 == 1) {
            return copy.get(m);
        } else {
            return (copy.get(m - 1) + copy.get(m)) / 2.0;
        }
    }

    /**
     * Berechnet die Median Absolute Deviation (MAD) einer Werteliste.
     * Gibt 0.0 zurück, wenn die Liste null oder leer ist.
     */
    public static double computeMad(List<Double> values) {
        if (values == null || values.isEmpty()) return 0.0;
        // This median still includes NaN entries; only the deviations below skip them. Example:
        // [1,2,3,4,100] has median 3, deviations [2,1,0,1,97] and MAD 1, with no 1.4826 scaling.
        double median = computeMedian(values);
        List<Double> dev = new ArrayList<>(values.size());
        for (Double v : values) {
            if (v != null && !Double.isNaN(v)) {
                dev.add(Math.abs(v - median));
            }
        }
        // If every value was NaN, dev is empty and the result is 0.0.
        return computeMedian(dev);
    }

    /**
     * Extrahiert das isolierte Datenobjekt eines bestimmten Events aus einem Multi-Sektor-Verbund.
     */
    public static LatteLightcurveData resolveSectorDataForEvent(LatteLightcurveData data, LatteTransitEvent event) {
        if (data == null) return null;
        if (!data.isMultiSector() || data.getSectorDataMap() == null) {
            return data;
        }
        // A sector of zero or less counts as unknown. Lookup falls back from sector number to
        // transit time and finally to the combined data, so the result is never null when data is
        // not null.
        if (event.getSector() > 0) {
            LatteLightcurveData sectorLc = data.getSectorData(event.getSector());
            if (sectorLc != null) return sectorLc;
        }
        LatteLightcurveData timeLc = data.getSectorDataForTime(event.getTransitTime());
        if (timeLc != null) return timeLc;
        return data;
    }
}
