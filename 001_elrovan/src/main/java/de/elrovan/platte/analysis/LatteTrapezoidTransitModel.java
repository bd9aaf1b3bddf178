/*
 * Approximates a transit as a trapezoid: a flat bottom at 1 - depth and linear ramps back to 1 at
 * the edges, with the flat fraction set by the impact parameter b. fitImpactParameter
 * grid-searches b by least squares over {time, flux} points.
 */
package de.elrovan.platte.analysis;

import java.util.List;

public final class LatteTrapezoidTransitModel {
    private LatteTrapezoidTransitModel() {}
    
    public static double calculateTransitFlux(double dtHours, double durationHours, double depth, double b) {
        double absDtHours = Math.abs(dtHours);
        double halfDuration = 0.5 * durationHours;
        if (absDtHours >= halfDuration || durationHours <= 0 || depth <= 0) {
            return 1.0;
        }
        
        double rPlanet = Math.sqrt(depth);
        double z0 = Math.sqrt(Math.max(0.001, (1 + rPlanet) * (1 + rPlanet) - b * b));
        // tau is the flat share of the half duration; e.g. depth 0.01, b = 0 gives k = 0.1, z0 =
        // 1.1, tau ≈ 0.818. For b > 1 - k tau is 0, giving a V shape.
        double tau = ((b <= (1.0 - rPlanet)) ? Math.sqrt(Math.max(0.0, (1 - rPlanet) * (1 - rPlanet) - b * b)) : 0.0) / z0;
        double halfFlat = halfDuration * (1.0 - tau);
        
        if (absDtHours <= halfDuration * tau) {
            return 1.0 - depth;
        }
        
        // Linear from 1 - depth at inner contact to 1 at halfDuration; the 1e-6 floor avoids
        // dividing by zero when tau is 1.
        return 1.0 - ((halfDuration - absDtHours) / Math.max(1.0e-6, halfFlat)) * depth;
    }

    public static double fitImpactParameter(List<double[]> flux, double centerTimeHours, double durationHours, double depth) {
        if (flux == null || flux.isEmpty() || durationHours <= 0 || depth <= 0) return 0.0;
        
        double bestChi2 = Double.MAX_VALUE;
        double bestB = 0.0;
        
        // Same 99-value grid as the limb-darkened fit; ties keep the smallest b.
        for (int bi = 0; bi <= 98; bi++) {
            double b = 0.01 * bi;
            double chi2 = 0.0;
            for (double[] point : flux) {
                double timeHours = point[0];
                double model = calculateTransitFlux(Math.abs(timeHours - centerTimeHours), durationHours, depth, b);
                double res = point[1] - model;
                chi2 += res * res;
            }
            if (chi2 < bestChi2) {
                bestChi2 = chi2;
                bestB = b;
            }
        }
        return bestB;
    }
}
