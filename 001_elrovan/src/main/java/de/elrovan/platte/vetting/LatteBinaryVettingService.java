/*
 * Checks a transit candidate for eclipsing-binary signs, using its transit events and a light
 * curve. The secondary-eclipse and ellipsoidal checks each start by fitting a linear ephemeris
 * (epoch, period, mean duration) to the events, and they stop when the period is 0.1 days or less.
 * The secondary check measures flux at every phase-0.5 time inside the data and averages those
 * measurements. The ellipsoidal check fits a harmonic model to the out-of-eclipse phases. Both
 * return a result with a pass flag and a summary instead of throwing, and their early exits report
 * the test as passed but unmeasured.
 */
package de.elrovan.platte.vetting;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class LatteBinaryVettingService {

    private LatteBinaryVettingService() {
        // Utility
    }

    public static LatteOddEvenTestResult evaluateOddEven(List<LatteTransitEvent> transitEvents,
                                                        LatteLightcurveData lightcurveData) {
        // Passes the call on unchanged, so callers can reach the odd-even test through this class
        // as well.
        return LatteOddEvenService.evaluateOddEven(transitEvents, lightcurveData);
    }

    /**
     * The depth is the mean of the per-eclipse depths in ppm, and sigma is that depth divided by
     * the combined noise; a sigma below 3.0 passes.
     */
    public static LatteSecondaryEclipseTestResult evaluateSecondaryEclipse(List<LatteTransitEvent> transitEvents,
                                                                          LatteLightcurveData lightcurveData) {
        // Two transits are the fewest that give a period, and an empty light curve has nothing to
        // measure; both cases return the first flag false and the pass flag true.
        if (transitEvents == null || transitEvents.size() < 2 || lightcurveData == null || lightcurveData.getDataPointCount() == 0) {
            return new LatteSecondaryEclipseTestResult(false, 0.5, 0.0, 0.0, true,
                    "At least 2 transits required to calculate orbital phase 0.5.");
        }

        LinearEphemeris ephemeris = fitLinearEphemeris(transitEvents);
        // Periods of 0.1 days or less are rejected, and this includes the 0.1 floor that
        // fitLinearEphemeris falls back to when the transit spacings are unusable.
        if (ephemeris == null || ephemeris.period <= 0.1 || ephemeris.duration <= 0.0) {
            return new LatteSecondaryEclipseTestResult(false, 0.5, 0.0, 0.0, true,
                    "Invalid orbital period or duration for secondary eclipse check.");
        }

        double period = ephemeris.period;
        double epoch = ephemeris.epoch;
        double durationDays = ephemeris.duration;

        double minT = lightcurveData.getMinTime();
        double maxT = lightcurveData.getMaxTime();

        // Find all transit centers falling at phase 0.5 (i.e. epoch + (n + 0.5)*P) inside the observation timeframe
        List<Double> secondaryCenters = new ArrayList<>();
        // Padding the cycle range by one on each side makes sure half-cycle times near the data
        // edges are tried, and the bounds check below drops any that fall outside. Example:
        // minT=0, maxT=10, epoch=1, P=3 gives nStart=-2 and nEnd=4.
        int nStart = (int) Math.floor((minT - epoch) / period) - 1;
        int nEnd = (int) Math.ceil((maxT - epoch) / period) + 1;

        // Example: duration 0.1 d and P 3 d give max(0.25, 0.6) = 0.6 d, so any half-cycle time
        // within 0.6 d of a listed transit is never measured as a secondary.
        double exclusionMarginDays = Math.max(durationDays * 2.5, period * 0.2);

        for (int n = nStart; n <= nEnd; n++) {
            // A center is kept only if it lies at least one full duration inside the data span at
            // both ends.
            double tSecondary = epoch + (n + 0.5) * period;
            // Must be within light curve boundaries
            if (tSecondary >= minT + durationDays && tSecondary <= maxT - durationDays) {
                // Exclude if close to known primary transit centers (protect against aliases)
                if (!isNearPrimaryTransit(tSecondary, transitEvents, exclusionMarginDays)) {
                    secondaryCenters.add(tSecondary);
                }
            }
        }

        if (secondaryCenters.isEmpty()) {
            return new LatteSecondaryEclipseTestResult(false, 0.5, 0.0, 0.0, true,
                    "No phase 0.5 secondary eclipse occurs within the observed time range.");
        }

        // Average depth and noise over all checked phase 0.5 centers
        double totalDepthPpm = 0.0;
        double totalNoisePpm = 0.0;
        int validMeasurementsCount = 0;

        // An eclipse without enough points returns an empty array, and it is left out of both sums
        // and the count.
        for (double tS : secondaryCenters) {
            double[] measurement = measureEclipseDepth(tS, durationDays, lightcurveData);
            if (measurement.length == 2) {
                totalDepthPpm += measurement[0];
                totalNoisePpm += measurement[1];
                validMeasurementsCount++;
            }
        }

        if (validMeasurementsCount == 0) {
            return new LatteSecondaryEclipseTestResult(false, 0.5, 0.0, 0.0, true,
                    "Insufficient photometric data points at phase 0.5.");
        }

        double avgDepthPpm = totalDepthPpm / validMeasurementsCount;
        double avgNoisePpm = totalNoisePpm / validMeasurementsCount;

        // Noise of the difference = SigmaOut * sqrt(1 / N_in + 1 / N_out).
        // Aggregated noise = SigmaOut / sqrt(N_eclipses) * sqrt(1 / N_in + 1 / N_out)
        // Rough approx for average noise = avgNoisePpm / sqrt(validMeasurementsCount).
        double noiseSigmaPpm = avgNoisePpm / Math.sqrt(validMeasurementsCount);
        if (noiseSigmaPpm <= 0.0) {
            noiseSigmaPpm = 5.0; // Assume 5ppm floor noise
        }

        // A mean depth of zero or less means the in-window flux is not lower than the ring, so
        // sigma is 0 and the test passes. Example: a depth of 60 ppm with a noise of 15 ppm gives
        // 4.0 sigma and a warning.
        double sigma = avgDepthPpm > 0 ? avgDepthPpm / noiseSigmaPpm : 0.0;
        boolean isPassed = sigma < 3.0;
        String summary;

        if (isPassed) {
            // A sigma of 3 or more requires a positive depth, so only the passed text needs a
            // negative depth clipped to 0.
            summary = String.format(Locale.US, "PASSED: No significant secondary eclipse at phase 0.5 (depth %.0f ppm, %.1f sigma < 3.0).", Math.max(0.0, avgDepthPpm), sigma);
        } else {
            summary = String.format(Locale.US, "WARNING: Significant secondary eclipse detected at phase 0.5 (depth %.0f ppm, %.1f sigma). Suspected eclipsing binary / self-luminous companion.", avgDepthPpm, sigma);
        }

        // The first flag is true only on this path; every early return above sets it to false.
        return new LatteSecondaryEclipseTestResult(
                true,
                0.5,
                avgDepthPpm,
                sigma,
                isPassed,
                summary
        );
    }

    /**
     * Compares the median flux within half a duration of tSecondary against the median of a ring
     * 0.7 to 1.8 durations away. It returns {depthPpm, noisePpm}, or an empty array when the
     * window has fewer than 3 points or the ring fewer than 5. Example: a duration of 0.2 d puts
     * points with |dt| at most 0.1 in the window and points from 0.14 to 0.36 in the ring; points
     * between 0.1 and 0.14 go to neither.
     */
    private static double[] measureEclipseDepth(double tSecondary, double durationDays, LatteLightcurveData lightcurveData) {
        double[] t = lightcurveData.getTime();
        double[] f = lightcurveData.getFlux();
        int n = lightcurveData.getDataPointCount();

        // In-eclipse window vs. surrounding out-of-eclipse ring
        double halfDuration = durationDays / 2.0;
        double outInner = durationDays * 0.7;
        double outOuter = durationDays * 1.8;

        List<Double> inFluxes = new ArrayList<>();
        List<Double> outFluxes = new ArrayList<>();

        for (int i = 0; i < n; i++) {
            double ti = t[i];
            double fi = f[i];
            // NaN and non-positive fluxes are skipped, so they count toward neither list.
            if (Double.isNaN(fi) || fi <= 0.0) continue;

            double dist = Math.abs(ti - tSecondary);
            if (dist <= halfDuration) {
                inFluxes.add(fi);
            } else if (dist >= outInner && dist <= outOuter) {
                outFluxes.add(fi);
            }
        }

        if (inFluxes.size() < 3 || outFluxes.size() < 5) {
            return new double[0];
        }

        Collections.sort(inFluxes);
        Collections.sort(outFluxes);
        // After sorting, the median is the element at size/2; for an even count this is the upper
        // of the two middle values.
        double medianIn = inFluxes.get(inFluxes.size() / 2);
        double medianOut = outFluxes.get(outFluxes.size() / 2);

        double sumSq = 0.0;
        for (double fo : outFluxes) {
            sumSq += Math.pow(fo - medianOut, 2.0);
        }
        // This is the sample standard deviation of the ring around its median, with an n-1 divisor
        // that is never zero here because the ring holds at least 5 points. Dividing it by the
        // square root of the in-window count gives the error of the in-window level.
        double noise = Math.sqrt(sumSq / (outFluxes.size() - 1)) / Math.sqrt(inFluxes.size());

        // The depth is positive when the window is fainter than the ring; a flux difference of
        // 0.0001 becomes 100 ppm.
        double depthPpm = (medianOut - medianIn) * 1.0e6;
        double noisePpm = Math.max(5.0, noise * 1.0e6);
        return new double[]{depthPpm, noisePpm};
    }

    /**
     * Removes points near phases 0 and 0.5 and builds the least-squares normal equations from the
     * rest. It solves them through a 4x4 inverse and takes the error of the ellipsoidal term from
     * the residual variance. The candidate is flagged only when that amplitude is at least 100 ppm
     * and at least 3.5 sigma.
     */
    public static LatteEllipsoidalTestResult evaluateEllipsoidalModulation(List<LatteTransitEvent> transitEvents,
                                                                         LatteLightcurveData lightcurveData) {
        // The check needs 50 points before masking and 30 after masking (see below).
        if (transitEvents == null || transitEvents.size() < 2 || lightcurveData == null || lightcurveData.getDataPointCount() < 50) {
            return new LatteEllipsoidalTestResult(false, true, 0.0, 0.0, 0.0, 0.0, 0.0,
                    "At least 2 transits and >= 50 photometric data points required for ellipsoidal modulation test.");
        }

        LinearEphemeris ephemeris = fitLinearEphemeris(transitEvents);
        if (ephemeris == null || ephemeris.period <= 0.1 || ephemeris.duration <= 0.0) {
            return new LatteEllipsoidalTestResult(false, true, 0.0, 0.0, 0.0, 0.0, 0.0,
                    "Invalid orbital period or duration for ellipsoidal modulation test.");
        }

        double period = ephemeris.period;
        double epoch = ephemeris.epoch;
        double durationDays = ephemeris.duration;

        double[] t = lightcurveData.getTime();
        double[] f = lightcurveData.getFlux();
        int n = lightcurveData.getDataPointCount();

        // Build compressed arrays of out-of-transit points (protecting primary transit and secondary eclipse)
        double halfDurPhase = (durationDays * 1.2) / (2.0 * period);
        double halfSecPhase = halfDurPhase; // Guard phase 0.5 symmetrically

        List<Double> cPhases = new ArrayList<>(n);
        List<Double> cFluxes = new ArrayList<>(n);

        for (int i = 0; i < n; i++) {
            double ti = t[i];
            double fi = f[i];
            if (Double.isNaN(fi) || fi <= 0.0) continue;

            // Example: dt=8.1 and P=3 give 2.7-2 = 0.7, which the next step turns into -0.3.
            double dt = ti - epoch;
            double phase = (dt / period) - Math.floor(dt / period); // Wrap into [0, 1)
            if (phase >= 0.5) phase -= 1.0; // Wrap into [-0.5, 0.5)

            // Filter out in-transit primary (phase near 0.0) points
            if (Math.abs(phase) < halfDurPhase) continue;
            // Filter out in-transit secondary (phase near 0.5 or -0.5) points
            if (Math.abs(Math.abs(phase) - 0.5) < halfSecPhase) continue;

            // Example: duration 0.12 d and P 3 d give halfDurPhase = 0.144/6 = 0.024, so points
            // with |phase| below 0.024, or within 0.024 of 0.5, never reach these lists.
            cPhases.add(phase);
            cFluxes.add(fi);
        }

        int nOut = cPhases.size();
        // With fewer than 30 points the four-parameter fit is not attempted.
        if (nOut < 30) {
            return new LatteEllipsoidalTestResult(false, true, 0.0, 0.0, 0.0, 0.0, 0.0,
                    "Insufficient out-of-transit data points for ellipsoidal modulation fit.");
        }

        // Linear Least-Squares Fit for f = c0 + c1*cos(4pi*phi) + c2*cos(2pi*phi) + c3*sin(2pi*phi)
        double[][] XT_X = new double[4][4];
        double[] XT_Y = new double[4];

        // X^T X and X^T Y are summed one point at a time, so no design matrix with nOut rows is
        // ever built.
        for (int i = 0; i < nOut; i++) {
            double phi = cPhases.get(i);
            double yi = cFluxes.get(i);

            double[] xi = new double[]{
                    1.0,
                    Math.cos(4.0 * Math.PI * phi),
                    Math.cos(2.0 * Math.PI * phi),
                    Math.sin(2.0 * Math.PI * phi)
            };

            for (int row = 0; row < 4; row++) {
                XT_Y[row] += xi[row] * yi;
                for (int col = 0; col < 4; col++) {
                    XT_X[row][col] += xi[row] * xi[col];
                }
            }
        }

        // Solve XT_X * coeffs = XT_Y via the inverse of the normal matrix
        double[][] invXTX = LatteVettingMatrixHelper.invert4x4(XT_X);
        // An empty array from invert4x4 is treated as a singular matrix and returns the unmeasured
        // result.
        if (invXTX.length == 0) {
            return new LatteEllipsoidalTestResult(false, true, 0.0, 0.0, 0.0, 0.0, 0.0,
                    "Matrix singular during ellipsoidal modulation regression.");
        }

        // coeffs is inv(X^T X) times X^T Y; index 0 is the offset, 1 is the cos(4 pi phi) term, 2
        // is cos(2 pi phi) and 3 is sin(2 pi phi).
        double[] coeffs = new double[4];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                coeffs[i] += invXTX[i][j] * XT_Y[j];
            }
        }

        // Compute standard error of A_ellip
        double sse = 0.0;
        for (int i = 0; i < nOut; i++) {
            double phi = cPhases.get(i);
            double yi = cFluxes.get(i);
            double modelY = coeffs[0]
                    + coeffs[1] * Math.cos(4.0 * Math.PI * phi)
                    + coeffs[2] * Math.cos(2.0 * Math.PI * phi)
                    + coeffs[3] * Math.sin(2.0 * Math.PI * phi);
            sse += (yi - modelY) * (yi - modelY);
        }

        double dof = Math.max(1, nOut - 4);
        double s2 = sse / dof;
        // The residual variance s2 times the inverse's diagonal entry for c1 gives the variance of
        // that coefficient; since at least 30 points remain, dof here is nOut-4.
        double varEllip = s2 * invXTX[1][1];
        // The floor of 1e-16 keeps the square root defined and the error at no less than 0.01 ppm.
        double errEllipFrac = Math.sqrt(Math.max(1.0e-16, varEllip));

        // Convert coefficients to ppm amplitudes
        double ellipAmpPpm = -coeffs[1] * 1.0e6;
        double errEllipPpm = errEllipFrac * 1.0e6;
        // cos(4 pi phi) is -1 at phi=+-0.25 and cos(2 pi phi) is -1 at phi=0.5, so c1 and c2 are
        // negated. Flux that is higher at +-0.25 than at 0 and 0.5 then gives a positive
        // ellipsoidal amplitude, and flux that is higher at 0.5 than at 0 gives a positive
        // reflection amplitude.
        double reflectionAmpPpm = -coeffs[2] * 1.0e6;
        double doppAmpPpm = coeffs[3] * 1.0e6;

        double sigma = errEllipPpm > 0 ? ellipAmpPpm / errEllipPpm : 0.0;
        // Example: 150 +- 40 ppm is 3.75 sigma and fails; 80 +- 10 ppm is 8 sigma but under 100
        // ppm, so it passes.
        boolean isSignificant = (ellipAmpPpm >= 100.0 && sigma >= 3.5); // At least 100 ppm and 3.5 sigma

        boolean isPassed = !isSignificant;
        String summary;

        if (isPassed) {
            summary = String.format(Locale.US, "PASSED: No significant tidal ellipsoidal variation (A_ellip = %.0f +- %.0f ppm, %.1f sigma < 3.5). Consistent with planetary companion.", Math.max(0.0, ellipAmpPpm), errEllipPpm, Math.max(0.0, sigma));
        } else {
            summary = String.format(Locale.US, "WARNING: Significant tidal ellipsoidal variation detected (A_ellip = %.0f +- %.0f ppm, %.1f sigma). Suspected eclipsing binary (Twin EB) or massive companion.", ellipAmpPpm, errEllipPpm, sigma);
        }

        // Amplitude and sigma are clipped at zero here, while the reflection and Doppler
        // amplitudes keep their sign.
        return new LatteEllipsoidalTestResult(
                true,
                isPassed,
                Math.max(0.0, ellipAmpPpm),
                errEllipPpm,
                Math.max(0.0, sigma),
                reflectionAmpPpm,
                doppAmpPpm,
                summary
        );
    }

    /**
     * Scans all events and is true if any transit time lies within marginDays of t; it is false
     * for a null or empty list.
     */
    private static boolean isNearPrimaryTransit(double t, List<LatteTransitEvent> transitEvents, double marginDays) {
        if (transitEvents == null || transitEvents.isEmpty()) {
            return false;
        }
        for (LatteTransitEvent ev : transitEvents) {
            if (Math.abs(t - ev.getTransitTime()) <= marginDays) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null with fewer than 2 events. The first-guess period is the smallest gap above 0.05
     * d between the sorted times. Each transit gets the cycle number round((t - t0) / P), and a
     * least-squares line t = epoch + P*k then refines both values.
     */
    private static LinearEphemeris fitLinearEphemeris(List<LatteTransitEvent> transitEvents) {
        if (transitEvents == null || transitEvents.size() < 2) {
            return null;
        }

        List<LatteTransitEvent> sorted = new ArrayList<>(transitEvents);
        // Sorting a copy leaves the caller's list order unchanged and makes every gap
        // non-negative.
        sorted.sort(Comparator.comparingDouble(LatteTransitEvent::getTransitTime));

        int n = sorted.size();
        double t0 = sorted.get(0).getTransitTime();
        double durationDaysSum = 0.0;
        double minPeriodSpacing = Double.MAX_VALUE;

        for (int i = 0; i < n; i++) {
            durationDaysSum += sorted.get(i).getDurationDays();
            if (i < n - 1) {
                double spacing = sorted.get(i + 1).getTransitTime() - sorted.get(i).getTransitTime();
                // Gaps of 0.05 d or less, such as duplicated events, are never taken as the
                // period.
                if (spacing > 0.05 && spacing < minPeriodSpacing) {
                    minPeriodSpacing = spacing;
                }
            }
        }

        double avgDurationDays = durationDaysSum / n;
        // If no gap qualifies, the period falls back to the full span divided by n-1, and then to
        // 0.1 if that is still 0.05 or less.
        double period = minPeriodSpacing < Double.MAX_VALUE ? minPeriodSpacing : (sorted.get(n - 1).getTransitTime() - t0) / Math.max(1, n - 1);
        if (period <= 0.05) {
            period = 0.1;
        }

        double sumK = 0.0;
        double sumT = 0.0;
        double[] kPoints = new double[n];
        double[] tPoints = new double[n];

        for (int i = 0; i < n; i++) {
            double ti = sorted.get(i).getTransitTime();
            // Example: times 10.0, 13.0 and 19.1 with a guess of 3.0 give k = 0, 1, 3 (9.1/3
            // rounds to 3), which bridges a missed transit.
            double k = Math.round((ti - t0) / period);
            kPoints[i] = k;
            tPoints[i] = ti;
            sumK += k;
            sumT += ti;
        }

        double meanK = sumK / n;
        double meanT = sumT / n;

        double numer = 0.0;
        double denom = 0.0;
        for (int i = 0; i < n; i++) {
            double dk = kPoints[i] - meanK;
            numer += dk * (tPoints[i] - meanT);
            denom += dk * dk;
        }

        double refinedPeriod;
        double refinedEpoch;
        // For the example above, numer is about 14.17 and denom about 4.67, giving P of about
        // 3.036 and an epoch of about 9.986. When every k is equal, denom is 0 and the first guess
        // and the first time are kept.
        if (denom > 1.0e-12) {
            refinedPeriod = numer / denom;
            refinedEpoch = meanT - refinedPeriod * meanK;
        } else {
            refinedPeriod = period;
            refinedEpoch = t0;
        }

        return new LinearEphemeris(refinedEpoch, refinedPeriod, avgDurationDays);
    }

    /**
     * Shared by both tests: the epoch uses the transit-time axis, the period is the refined slope,
     * and the duration is the mean event duration in days.
     */
    private static final class LinearEphemeris {
        final double epoch;
        final double period;
        final double duration;

        LinearEphemeris(double epoch, double period, double duration) {
            this.epoch = epoch;
            this.period = period;
            this.duration = duration;
        }
    }
}
