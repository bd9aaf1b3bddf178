/*
 * Computes the relative flux of a star partly covered by a planet under quadratic limb darkening,
 * and uses it to pick the impact parameter that best matches an observed light curve.
 * calculateTransitFlux sorts the geometry into cases and builds three partial terms (l1, l2, l3)
 * from arc cosines and from the helpers ellke, ellpicBulirsch and calculateEqualOriginLambdad. It
 * then weights those terms by the coefficients. fitImpactParameter maps each observation time to a
 * separation, calls calculateTransitFlux (optionally averaged over an exposure) and keeps the grid
 * value with the least squared error. All members are static and share no mutable state.
 */
package de.elrovan.platte.analysis;

import java.util.List;

public final class LatteMandelAgolModel {

    /**
     * Fallback coefficients for an unusable temperature; they equal the 5800 K point of the
     * interpolation in estimateTessLimbDarkening.
     */
    private static final double DEFAULT_TESS_U1 = 0.32;
    private static final double DEFAULT_TESS_U2 = 0.28;
    public static final int DEFAULT_CADENCE_OVERSAMPLE = 10;

    private LatteMandelAgolModel() {
    }

    /**
     * Mandel-Agol quadratic limb-darkened transit light curve.
     *
     * @param z  projected separation of the centers in stellar radii
     * @param k  planet-to-star radius ratio
     * @param u1 linear limb-darkening coefficient
     * @param u2 quadratic limb-darkening coefficient
     * @return relative flux in [0, 1]
     */
    public static double calculateTransitFlux(double z, double k, double u1, double u2) {
        // Signs carry no meaning for separation or radius ratio, so both are folded to
        // non-negative before any case test.
        k = Math.abs(k);
        z = Math.abs(z);

        // 1. Out of Transit
        if (z >= 1 + k || k <= 0) return 1.0;

        // 2. Star completely covered
        if (k >= 1 && z <= k - 1) return 0.0;

        // 3. Edge cases & Tangency (Avoid Poles)
        double eps = 1e-14;
        // Snapping z onto exact contact values lets the equality tests below pick closed forms, so
        // kmz2 never becomes a tiny nonzero divisor in n or km1 / kmz2.
        if (Math.abs(k - z) < eps) z = k;
        if (Math.abs(k - 1 - z) < eps) z = k - 1;
        if (Math.abs(1 - k - z) < eps) z = 1 - k;
        if (z < eps) z = 0;

        double kmz2 = (k - z) * (k - z);
        double zpk2 = (k + z) * (k + z);
        double km1 = k * k - z * z;
        // Scratch buffer reused by every ellke call in one evaluation, so its values are read only
        // right after the call that filled them.
        double[] ke = new double[2];
        double l1;
        double l2;
        double l3;

        // Example: k = 0.1, z = 0.5 takes this branch because 0.5 <= 0.9, while z = 0.95 takes the
        // limb-crossing branch.
        if (k < 1 && z <= (1 - k)) {
            // Planet disk entirely inside the stellar disk
            l1 = k * k / 2 * (k * k + 2 * z * z);
            l2 = k * k;
            if (z == 0) {
                l3 = -2.0 / 3.0 * Math.pow(1 - k * k, 1.5);
            } else if (Math.abs(z - (1 - k)) < 1e-12) {
                // Planet touching the limb from inside
                l3 = 0.2122065907891938 * Math.acos(1 - 2 * k)
                        - 0.1414710605261292 * Math.sqrt(k * (1 - k)) * (3 + 2 * k - 8 * k * k)
                        - (k > 0.5 ? 2.0 / 3.0 : 0.0);
            } else if (z == k) {
                l3 = calculateEqualOriginLambdad(k, ke);
            } else {
                // The max with zero keeps sqrt from a slightly negative ratio caused by rounding.
                double modulus = Math.sqrt(Math.max(0.0, (zpk2 - kmz2) / (1 - kmz2)));
                double n = zpk2 / kmz2 - 1;
                ellke(modulus, ke);
                double ellE = ke[0];
                double ellK = ke[1];
                l3 = 2.0 / (9 * Math.PI * Math.sqrt(1 - kmz2)) * ((1 - 5 * z * z + k * k + km1 * km1) * ellK
                        + (1 - kmz2) * (z * z + 7 * k * k - 4) * ellE
                        - 3 * (km1 / kmz2) * ellpicBulirsch(n, modulus));
            }
        } else {
            // Planet disk crossing the stellar limb
            double kappa1 = Math.acos(Math.clamp((1 - k * k + z * z) / (2 * z), -1.0, 1.0));
            // Both acos arguments are clamped to [-1, 1] because rounding near contact can push
            // them past that range, which would give NaN.
            double kappa0 = Math.acos(Math.clamp((k * k + z * z - 1) / (2 * k * z), -1.0, 1.0));
            l2 = (k * k * kappa0 + kappa1
                    - 0.5 * Math.sqrt(Math.max(0.0, 4 * z * z - Math.pow(1 + z * z - k * k, 2)))) / Math.PI;
            l1 = 0.15915494309189535 * (kappa1 + k * k * (k * k + 2 * z * z) * kappa0
                    - (1 + 5 * k * k + z * z) / 4 * Math.sqrt(Math.max(0.0, (1 - kmz2) * (zpk2 - 1))));
            if (z == k) {
                l3 = calculateEqualOriginLambdad(k, ke);
            } else {
                double modulus = Math.sqrt(Math.max(0.0, (1 - kmz2) / (zpk2 - kmz2)));
                ellke(modulus, ke);
                double ellE = ke[0];
                double ellK = ke[1];
                l3 = 2.0 / (9 * Math.PI * Math.sqrt(zpk2 - kmz2)) * (((1 - zpk2) * (2 * zpk2 + kmz2 - 3)
                        - 3 * km1 * (zpk2 - 2)) * ellK + (zpk2 - kmz2) * (z * z + 7 * k * k - 4) * ellE
                        - 3 * (km1 / kmz2) * ellpicBulirsch(1 / kmz2 - 1, modulus));
            }
        }

        // Example with the defaults u1 = 0.32, u2 = 0.28: norm = 1 - 0.1067 - 0.0467 ≈ 0.8467, the
        // divisor that turns blocked light into a fraction of total light.
        double norm = 1 - u1 / 3.0 - u2 / 6.0;
        // The extra 2/3 on l3 applies only when z < k, i.e. the star's center lies under the
        // planet disk; the clamp keeps rounding from leaving [0, 1].
        return Math.clamp(1 - ((1 - u1 - 2 * u2) * l2
                + (u1 + 2 * u2) * (l3 + (k > z ? 2.0 / 3.0 : 0.0)) + u2 * l1) / norm, 0.0, 1.0);
    }

    // Lambda_d for the special case z == k
    private static double calculateEqualOriginLambdad(double k, double[] ke) {
        // At k = 0.5 both ellke arguments (2k and 0.5 / k) would be exactly 1, so a fixed value is
        // returned instead.
        if (k < 0.5) {
            ellke(2 * k, ke);
            return (1.0 / 3.0) + 0.0707355302630646 * (4 * (2 * k * k - 1) * ke[0] + (1 - 4 * k * k) * ke[1]);
        } else if (k > 0.5) {
            ellke(0.5 / k, ke);
            return (1.0 / 3.0) + (16 * k / (9 * Math.PI)) * (2 * k * k - 1) * ke[0]
                    - ((32 * Math.pow(k, 4) - 20 * k * k + 3) / (9 * Math.PI * k)) * ke[1];
        } else {
            return 0.1918622728072041;
        }
    }

    public static double[] estimateTessLimbDarkening(double teff) {
        // NaN, zero and negative temperatures return the defaults instead of interpolating.
        if (Double.isNaN(teff) || teff <= 0) return new double[] { DEFAULT_TESS_U1, DEFAULT_TESS_U2 };
        if (teff < 3500) return new double[] { 0.48, 0.26 };
        if (teff < 4500) {
            // Example: teff = 4000 gives t = 0.5, so u1 = 0.435 and u2 = 0.265.
            double t = (teff - 3500) / 1000.0;
            return new double[] { 0.48 - 0.09 * t, 0.26 + 0.01 * t };
        }
        if (teff < 5800) {
            double t = (teff - 4500) / 1300.0;
            // Example: teff = 5000 gives t ≈ 0.385, u1 ≈ 0.363, u2 ≈ 0.274; segments meet at 4500
            // K (0.39, 0.27) and 5800 K (0.32, 0.28).
            return new double[] { 0.39 - 0.07 * t, 0.27 + 0.01 * t };
        }
        if (teff < 7000) {
            double t = (teff - 5800) / 1200.0;
            return new double[] { 0.32 - 0.08 * t, 0.28 + 0.03 * t };
        }
        return new double[] { 0.22, 0.32 };
    }

    public static double fitImpactParameter(List<double[]> flux, double centerTimeHours, double durationHours, 
            double depth, double u1, double u2) {
        // A cadence length of 0 turns off exposure averaging.
        return fitImpactParameter(flux, centerTimeHours, durationHours, depth, u1, u2, 0, 1);
    }

    /**
     * Each flux entry is {time in hours, relative flux}. Returns 0 for null or empty input or a
     * non-positive duration or depth, otherwise the best grid value of b.
     */
    public static double fitImpactParameter(List<double[]> flux, double centerTimeHours, double durationHours, 
            double depth, double u1, double u2, double cadenceDurationHours, int cadenceOversample) {
        if (flux == null || flux.isEmpty() || durationHours <= 0 || depth <= 0) {
            return 0.0;
        }

        // Radius ratio taken as the square root of depth, e.g. depth 0.01 gives 0.1.
        double rPlanet = Math.sqrt(depth);
        double halfDuration = durationHours * 0.5;
        double bestChi2 = Double.MAX_VALUE;
        double bestB = 0.0;
        // Averaging needs both a positive cadence length and more than one slice.
        boolean useCadence = cadenceDurationHours > 0 && cadenceOversample > 1;
        double halfCadence = cadenceDurationHours * 0.5;
        double sliceDuration = useCadence ? (cadenceDurationHours / cadenceOversample) : 0.0;

        // 99 trial values, b = 0.00 to 0.98; the strict comparison below keeps the smallest b on
        // ties.
        for (int bi = 0; bi <= 98; bi++) {
            double b = 0.01 * bi;
            // Example: k = 0.1, b = 0.5 gives z0 = sqrt(0.96) ≈ 0.98, so at |dt| = halfDuration
            // rho = sqrt(0.25 + 0.96) = 1.1 = 1 + k and the model just reaches 1.
            double z0 = Math.sqrt(Math.max(0.001, (1.0 + rPlanet) * (1.0 + rPlanet) - b * b));
            double chi2 = 0.0;
            for (double[] point : flux) {
                double timeHours = point[0];
                double absDt = Math.abs(timeHours - centerTimeHours);
                double expected;
                if (!useCadence) {
                    if (absDt >= halfDuration) {
                        expected = 1.0;
                    } else {
                        // x runs linearly from 0 at mid-transit to 1 at either edge.
                        double x = absDt / halfDuration;
                        double z = z0 * x;
                        double rho = Math.sqrt(b * b + z * z);
                        expected = calculateTransitFlux(rho, rPlanet, u1, u2);
                    }
                } else {
                    // Exposures that end before the transit window starts skip the sub-sample
                    // loop.
                    if (absDt >= (halfDuration + halfCadence)) {
                        expected = 1.0;
                    } else {
                        // Average the model over sub-samples of the exposure
                        double sum = 0.0;
                        for (int j = 0; j < cadenceOversample; j++) {
                            // Sub-samples sit at slice midpoints, e.g. cadence 0.5 h with 10
                            // slices gives offsets -0.225 to +0.225 h in 0.05 h steps.
                            double tj = timeHours - halfCadence + (j + 0.5) * sliceDuration;
                            double absDtj = Math.abs(tj - centerTimeHours);
                            if (absDtj >= halfDuration) {
                                sum += 1.0;
                                continue;
                            }
                            double xj = absDtj / halfDuration;
                            double zj = z0 * xj;
                            double rhoj = Math.sqrt(b * b + zj * zj);
                            sum += calculateTransitFlux(rhoj, rPlanet, u1, u2);
                        }
                        expected = sum / cadenceOversample;
                    }
                }
                // Residuals are unweighted, so every point counts equally.
                double residual = point[1] - expected;
                chi2 += residual * residual;
            }

            if (chi2 < bestChi2) {
                bestChi2 = chi2;
                bestB = b;
            }
        }
        return bestB;
    }
    
    // Polynomial approximations of the complete elliptic integrals: ke[0] = E(k), ke[1] = K(k)
    public static void ellke(double k, double[] ke) {
        // The floor keeps log finite as k nears 1, where K grows without bound, and also covers k
        // > 1, where pk is negative.
        double pk = 1.0 - k * k;
        if (pk < 1e-15) {
            pk = 1e-15; 
        }
        double lnp = Math.log(pk);
        double a1 = 1.38629436112; // ln(4)
        double a2 = 0.09666344259;
        double a3 = 0.03590092383;
        double a4 = 0.03742563713;
        double a5 = 0.01451196212;
        double b1 = 0.5;
        double b2 = 0.12498593597;
        double b3 = 0.06880248576;
        double b4 = 0.03328355346;
        double b5 = 0.00441787012;
        double ek1 = 0.44325141463;
        double ek2 = 0.06260601220;
        double ek3 = 0.04757383546;
        double ek4 = 0.01736506451;
        double ee1 = 0.24998368310;
        double ee2 = 0.09200180037;
        double ee3 = 0.04069697526;
        double ee4 = 0.00526449639;
        ke[0] = 1.0 + pk * (ek1 + pk * (ek2 + pk * (ek3 + pk * ek4))) + pk * (ee1 + pk * (ee2 + pk * (ee3 + pk * ee4)))*(-lnp);
        ke[1] = a1 + pk * (a2 + pk * (a3 + pk * (a4 + pk * a5))) - (b1 + pk * (b2 + pk * (b3 + pk * (b4 + pk * b5))))*lnp;
    }
    
    // Complete elliptic integral of the third kind (Bulirsch's algorithm)
    public static double ellpicBulirsch(double n, double k) {
        // kc is the complementary modulus that the iteration repeatedly updates.
        double kc = Math.sqrt(Math.max(0.0, 1.0 - k * k));
        double p = n + 1.0;
        // For n < -1 the square root below is undefined, so 0 is returned.
        if (p < 0.0) {
            return 0.0;
        }
        double m0 = 1.0;
        double c = 1.0;
        p = Math.sqrt(p);
        double d = 1.0 / p;
        double e = kc;
        // Stops once kc / oldM0 is within 1e-8 of 1; after 20 rounds the last iterate is returned
        // by the same formula.
        for (int i = 0; i < 20; i++) {
            double oldC = c;
            c = d / p + c;
            double g = e / p;
            d = 2.0 * (oldC * g + d);
            p = g + p;
            double oldM0 = m0;
            m0 = kc + m0;
            if (Math.abs(1.0 - kc / oldM0) > 1e-8) {
                kc = 2.0 * Math.sqrt(e);
                e = kc * m0;
                continue;
            }
            return 0.5 * Math.PI * (c * m0 + d) / (m0 * (m0 + p));
        }
        return 0.5 * Math.PI * (c * m0 + d) / (m0 * (m0 + p));
    }
}
