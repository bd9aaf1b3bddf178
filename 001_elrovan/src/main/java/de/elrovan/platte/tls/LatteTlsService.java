/*
 * Searches a light curve for periodic transit-like dips and then for isolated single dips. runTls
 * keeps points with non-NaN time and flux and positive flux, sorts them by time and turns them
 * into running-median residuals. It scores every trial frequency in parallel by folding and
 * matching templates, keeps significant local maxima that are not aliases of an already accepted
 * period, and refines at most three of them. It then looks for up to three single dips outside the
 * periodic transits. The helpers keep no state of their own and work only on the arrays and lists
 * passed in. Several of them assume the time array is sorted ascending.
 */
package de.elrovan.platte.tls;

import de.elrovan.platte.dto.LatteLightcurveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

/**
 * Transit Least Squares (TLS)
 * <p>
 * After detrending, the light curve is folded at trial periods and the binned flux is
 * cross-correlated against a limb-darkened transit template across a range of durations.
 * Peaks are ranked by their significance (SDE - mean(SDE)) / std(SDE). The strongest peaks,
 * with aliases of an already-found period excluded, are refined: at the best period the
 * contacts are estimated from a phase-binned mean light curve (edges where it rises a fixed
 * fraction above its minimum), T0 is anchored at a mid transit, and the consistency of the
 * transits is checked.
 * <p>
 * {@link #runTls(LatteLightcurveData, double, double)} is calculation-only and uses only
 * {@code java.util.*} and the JDK ({@link java.util.stream}).
 */
public final class LatteTlsService {

    /**
     * The coarse fold uses 120 phase bins, so the widest coarse template (15 bins) covers one
     * eighth of the period.
     */
    private static final int DEFAULT_PHASE_BINS = 120;
    /**
     * This is the bin count of the refinement fold. It is also the length of the coarse
     * wrap-around array: two copies of 120 bins, so a window starting at bin 119 with 15 bins ends
     * at index 133 and stays in range.
     */
    private static final int DEFAULT_FINE_BINS = 240;
    /**
     * The frequency grid size is clamped to between 100 and 1200 points, whatever the step formula
     * gives. The minimum of 100 also keeps the step division by (count - 1) nonzero.
     */
    private static final int MIN_FREQUENCIES = 100;
    private static final int MAX_FREQUENCIES = 1200;
    /**
     * Caps how many single-dip candidates detectSingleTransits appends after the periodic ones.
     */
    private static final int MAX_SINGLE_TRANSITS = 3;

    private LatteTlsService() {
    }

    /**
     * Default TLS scan: {@code minPeriod=0,5 d, maxPeriod=15,0 d}.
     */
    public static LatteTlsResult runTls(LatteLightcurveData data) {
        // Both bounds are clamped again inside the full overload against the data span.
        return runTls(data, 0.5, 15.0);
    }

    /**
     * Computes the TLS periodogram over the time span that contains data and returns all
     * confirmed peaks (cross-correlation peak with alias cleanup). Returns an empty result
     * for too few data points.
     */
    public static LatteTlsResult runTls(LatteLightcurveData data, double minPeriod, double maxPeriod) {
        // The 50-point minimum is checked twice: here on the raw count, and again after invalid
        // points are dropped.
        if (data == null || data.getDataPointCount() < 50) {
            return new LatteTlsResult(Collections.emptyList(), new double[0], new double[0]);
        }
        double[] rawTime = data.getTime();
        double[] rawFlux = data.getFlux();
        // The loop uses the reported point count, not the array lengths, so both arrays must hold
        // at least that many entries.
        int count = data.getDataPointCount();

        List<double[]> valid = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            double t = rawTime[i];
            double f = rawFlux[i];
            // Points with NaN time, NaN flux or non-positive flux are dropped. Relative residuals
            // only make sense for positive flux.
            if (!Double.isNaN(t) && !Double.isNaN(f) && f > 0.0) {
                valid.add(new double[]{t, f});
            }
        }
        if (valid.size() < 50) {
            return new LatteTlsResult(Collections.emptyList(), new double[0], new double[0]);
        }
        // Sorting is required: detrendLightcurve moves two one-way pointers, and start and end are
        // read from the first and last entries.
        valid.sort((left, right) -> Double.compare(left[0], right[0]));

        int count2 = valid.size();
        double[] time = new double[count2];
        double[] flux = new double[count2];
        for (int i = 0; i < count2; i++) {
            time[i] = valid.get(i)[0];
            flux[i] = valid.get(i)[1];
        }

        // The 2/3-day window gives a half-width of 1/3 day (8 hours) on each side. The result
        // holds relative residuals, so a dip shows up as a negative value.
        double[] detrended = detrendLightcurve(time, flux, count2, 2.0 / 3.0);
        double start = time[0];
        double end = time[count2 - 1];
        double span = end - start;
        // Data spanning under half a day produce no periodogram at all.
        if (span < 0.5) {
            return new LatteTlsResult(Collections.emptyList(), new double[0], new double[0]);
        }

        double minPeriodClamped = Math.max(0.3, minPeriod);
        // Capping at span / 1.8 means at least about 1.8 cycles fit in the data. Example: a 10-day
        // span limits the maximum period to 5.56 days even if 15 was requested.
        double maxPeriodClamped = Math.min(maxPeriod, span / 1.8);
        if (maxPeriodClamped <= minPeriodClamped) {
            // Fallback when the clamp inverts the range. Example: span 0.6 d gives 0.333 < 0.5, so
            // the maximum becomes max(1.5, 0.54) = 1.5 days.
            maxPeriodClamped = Math.max(minPeriodClamped + 1.0, span * 0.9);
        }
        double frequencyMin = 1.0 / maxPeriodClamped;
        double frequencyMax = 1.0 / minPeriodClamped;

        double frequencyDelta = 0.01 / (2.0 * span);
        int frequencyCount = (int) Math.round((frequencyMax - frequencyMin) / frequencyDelta);
        frequencyCount = Math.max(MIN_FREQUENCIES, Math.min(MAX_FREQUENCIES, frequencyCount));
        // Dividing by count - 1 makes the last grid point equal frequencyMax. The grid is even in
        // frequency, so periodGrid runs in descending order and is densest at short periods.
        double step = (frequencyMax - frequencyMin) / (frequencyCount - 1);
        double[] frequencyGrid = new double[frequencyCount];
        double[] periodGrid = new double[frequencyCount];
        for (int j = 0; j < frequencyCount; j++) {
            frequencyGrid[j] = frequencyMin + j * step;
            periodGrid[j] = 1.0 / frequencyGrid[j];
        }

        // Coarse durations in units of the 120 bins, from 1.7% to 12.5% of the trial period.
        int[] durationGrid = {2, 3, 4, 5, 6, 8, 10, 12, 15};
        double[] sdeGrid = new double[frequencyCount];

        // Each task uses only its own bin arrays and writes only its own sdeGrid slot. The shared
        // arrays are only read, so parallel execution is possible without locking.
        IntStream.range(0, frequencyCount).parallel().forEach(freqIndex -> {
            double frequency = frequencyGrid[freqIndex];
            int[] countByPhaseBin = new int[DEFAULT_PHASE_BINS];
            double[] fluxByPhaseBin = new double[DEFAULT_PHASE_BINS];
            for (int i = 0; i < count2; i++) {
                // Phase is measured from the first timestamp. Time is sorted, so the value is
                // normally non-negative, and the check below covers the rest.
                double phase = ((time[i] - start) * frequency) % 1.0;
                if (phase < 0) {
                    phase += 1.0;
                }
                // Guards against floating rounding giving phase * 120 == 120.
                int phaseBin = (int) (phase * DEFAULT_PHASE_BINS);
                if (phaseBin >= DEFAULT_PHASE_BINS) {
                    phaseBin = DEFAULT_PHASE_BINS - 1;
                }
                countByPhaseBin[phaseBin]++;
                fluxByPhaseBin[phaseBin] += detrended[i];
            }

            // Duplicate the phase bins so templates can wrap around phase 1.0.
            int fineBinCount = DEFAULT_FINE_BINS;
            // Copies the 120 bins twice, so bin index binStart + k never needs a modulo.
            int[] extendedCount = new int[fineBinCount];
            double[] extendedFluxSum = new double[fineBinCount];
            for (int b = 0; b < fineBinCount; b++) {
                int source = b % DEFAULT_PHASE_BINS;
                extendedCount[b] = countByPhaseBin[source];
                extendedFluxSum[b] = fluxByPhaseBin[source];
            }

            // Starts at 0, so a frequency where no window shows a net dip scores 0.
            double maxSdeForFreq = 0.0;
            for (int duration : durationGrid) {
                double[] template = buildLimbDarkenedTemplate(duration);
                double templateNorm = 0.0;
                for (double value : template) {
                    templateNorm += value * value;
                }
                // This only triggers for an empty template. For any width of 1 or more, every
                // template value stays above 0.65.
                if (templateNorm <= 1e-12) {
                    continue;
                }
                for (int binStart = 0; binStart < DEFAULT_PHASE_BINS; binStart++) {
                    double numerator = 0.0;
                    int totalCount = 0;
                    for (int k = 0; k < duration; k++) {
                        int bin = binStart + k;
                        // Empty bins add neither points nor signal, so gaps in phase coverage
                        // shrink totalCount rather than pulling the mean toward zero.
                        int binCount = extendedCount[bin];
                        if (binCount <= 0) {
                            continue;
                        }
                        totalCount += binCount;
                        double meanFlux = extendedFluxSum[bin] / binCount;
                        // Count-weighted mean flux equals the bin's residual sum. A negative
                        // residual (dip) times a positive template value adds a positive amount.
                        numerator += binCount * ((-meanFlux) * template[k]);
                    }
                    // Windows need at least 3 points and a net dip. Brightenings and sparse
                    // windows are skipped.
                    if (totalCount < 3 || numerator <= 0) {
                        continue;
                    }
                    // Template energy is scaled by the mean points per bin. Example: width 2
                    // (template 0.953 per bin, norm 1.816), 10 points per bin at mean -0.001:
                    // numerator 0.01906, denominator 18.16, score about 2.0e-5.
                    double denominator = templateNorm * (totalCount / (double) Math.max(1, duration));
                    double sde = numerator * numerator / denominator;
                    if (sde > maxSdeForFreq) {
                        maxSdeForFreq = sde;
                    }
                }
            }
            sdeGrid[freqIndex] = maxSdeForFreq;
        });

        // Mean and population standard deviation of the raw scores are used to turn peaks into
        // significance values.
        double meanSde = 0.0;
        for (double value : sdeGrid) {
            meanSde += value;
        }
        meanSde /= frequencyCount;
        double variance = 0.0;
        for (double value : sdeGrid) {
            variance += Math.pow(value - meanSde, 2);
        }
        double stdSde = Math.sqrt(variance / frequencyCount);
        // A flat grid, for example all zeros, would give zero spread. Falling back to 1 avoids
        // division by zero.
        if (stdSde <= 1e-12) {
            stdSde = 1.0;
        }

        // Local maxima of the grid whose significance reaches the threshold.
        List<Integer> peakCandidates = new ArrayList<>();
        double threshold = 4.0;
        // The first and last grid points cannot be peaks because they lack a neighbour. Strict
        // comparisons also exclude flat plateaus.
        for (int i = 1; i < frequencyCount - 1; i++) {
            if (sdeGrid[i] > sdeGrid[i - 1] && sdeGrid[i] > sdeGrid[i + 1]) {
                double sde = (sdeGrid[i] - meanSde) / stdSde;
                if (sde >= threshold) {
                    peakCandidates.add(i);
                }
            }
        }
        // Normalisation is monotonic, so sorting by raw score descending is the same as sorting by
        // significance.
        peakCandidates.sort((left, right) -> Double.compare(sdeGrid[right], sdeGrid[left]));

        List<LatteTlsCandidate> candidates = new ArrayList<>();
        List<Double> acceptedPeriods = new ArrayList<>();
        int maxCandidates = 3;

        // The strongest peak is handled first, so aliases always yield to the higher peak that was
        // already accepted.
        for (int peakIndex : peakCandidates) {
            double period = periodGrid[peakIndex];
            double sdeValue = (sdeGrid[peakIndex] - meanSde) / stdSde;

            boolean isAlias = false;
            for (double accepted : acceptedPeriods) {
                if (isHarmonicOrAlias(period, accepted)) {
                    isAlias = true;
                    break;
                }
            }
            if (isAlias) {
                continue;
            }
            // The period is recorded before refinement, so a peak that refineCandidate rejects
            // still suppresses its own aliases later on.
            acceptedPeriods.add(period);

            LatteTlsCandidate candidate = refineCandidate(
                    period, time, detrended, start, count2, sdeValue, sdeGrid[peakIndex]);
            if (candidate != null) {
                candidates.add(candidate);
            }
            // Stops after three refined candidates, even if significant peaks remain.
            if (candidates.size() >= maxCandidates) {
                break;
            }
        }

        // Runs after the periodic search so that its transit times can be excluded from the
        // single-dip scan.
        List<LatteTlsCandidate> singleTransits = detectSingleTransits(time, detrended, count2, candidates);
        candidates.addAll(singleTransits);

        return new LatteTlsResult(candidates, periodGrid, sdeGrid);
    }

    /**
     * Limb-darkened transit template over {@code width} bins: 1.0 at the center, falling to
     * 0.65 towards the edges ({@code 1 - 0.35 * (1 - sqrt(1 - rho^2))}).
     * The same template shape is used in the coarse scan and in {@link #refineCandidate}.
     */
    private static double[] buildLimbDarkenedTemplate(int width) {
        // Example: width 4 gives rho 0.75 and 0.25, so the template is about [0.881, 0.989, 0.989,
        // 0.881]. rho is always below 1 for width 1 or more, so the zero branch is not reached.
        double[] template = new double[width];
        double half = width / 2.0;
        for (int i = 0; i < width; i++) {
            double rho = half > 0.0 ? Math.abs((i + 0.5) - half) / half : 0.0;
            if (rho < 1.0) {
                template[i] = 1.0 - 0.35 * (1.0 - Math.sqrt(1.0 - rho * rho));
            } else {
                template[i] = 0.0;
            }
        }
        return template;
    }

    /**
     * Refines a grid peak to a transit candidate: on a fine period grid around the peak the
     * best limb-darkened template (duration and phase) is searched, the contacts are estimated
     * from a phase-binned mean profile, T0 is anchored at a mid transit, and the consistency
     * of the individual transits is checked.
     * Returns null if no template fits or the transits are not consistently present.
     */
    private static LatteTlsCandidate refineCandidate(double fapPeriod, double[] time, double[] residual,
                                                     double fapStart, int count, double fapSde, double fapRawSde) {
        // 80 test periods across ±2% of the peak. Example: P = 5 d scans 4.9–5.1 d in steps of
        // about 0.00253 d.
        int refineGrid = 80;
        double refineRange = 0.02;
        double refineStart = fapPeriod * (1.0 - refineRange);
        double refineEnd = fapPeriod * (1.0 + refineRange);
        double refineStep = (refineEnd - refineStart) / (refineGrid - 1);
        // Finer duration grid than the coarse scan.
        int[] refinementDurations = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 18, 20, 24, 28, 32, 38};

        double bestSde = 0.0;
        double bestPeriod = fapPeriod;
        double bestAnchor = fapStart;
        double bestDurationDays = refineRange;
        double bestDepth = 0.0;

        for (int refIdx = 0; refIdx < refineGrid; refIdx++) {
            double testPeriod = refineStart + refIdx * refineStep;
            double freq = 1.0 / testPeriod;

            int[] countByPhaseBin = new int[DEFAULT_FINE_BINS];
            double[] fluxByPhaseBin = new double[DEFAULT_FINE_BINS];
            for (int i = 0; i < count; i++) {
                // Folds from the same start time as the coarse scan, so phases match between the
                // two stages.
                double phase = ((time[i] - fapStart) * freq) % 1.0;
                if (phase < 0) {
                    phase += 1.0;
                }
                int phaseBin = (int) (phase * DEFAULT_FINE_BINS);
                if (phaseBin >= DEFAULT_FINE_BINS) {
                    phaseBin = DEFAULT_FINE_BINS - 1;
                }
                countByPhaseBin[phaseBin]++;
                fluxByPhaseBin[phaseBin] += residual[i];
            }

            // 480 bins, so binStart 239 plus a 38-bin window (index 276) still fits without a
            // modulo.
            int extendedBundleSize = 2 * DEFAULT_FINE_BINS;
            int[] extendedCount = new int[extendedBundleSize];
            double[] extendedFluxSum = new double[extendedBundleSize];
            for (int b = 0; b < extendedBundleSize; b++) {
                int source = b % DEFAULT_FINE_BINS;
                extendedCount[b] = countByPhaseBin[source];
                extendedFluxSum[b] = fluxByPhaseBin[source];
            }

            for (int duration : refinementDurations) {
                double[] template = buildLimbDarkenedTemplate(duration);
                double templateNorm = 0.0;
                for (double value : template) {
                    templateNorm += value * value;
                }
                if (templateNorm <= 1e-12) {
                    continue;
                }
                for (int binStart = 0; binStart < DEFAULT_FINE_BINS; binStart++) {
                    double numerator = 0.0;
                    int totalCount = 0;
                    for (int k = 0; k < duration; k++) {
                        int bin = binStart + k;
                        int binCount = extendedCount[bin];
                        if (binCount <= 0) {
                            continue;
                        }
                        totalCount += binCount;
                        double meanFlux = extendedFluxSum[bin] / binCount;
                        numerator += binCount * ((-meanFlux) * template[k]);
                    }
                    if (totalCount < 3 || numerator <= 0) {
                        continue;
                    }
                    double denominator = templateNorm * (totalCount / (double) Math.max(1, duration));
                    double sde = numerator * numerator / denominator;
                    if (sde > bestSde) {
                        bestSde = sde;
                        bestPeriod = testPeriod;
                        // The anchor is the time of the window center, wrapped into one period.
                        // Example: P = 5, binStart 100, duration 10 gives 105/240 × 5 = 2.1875 d
                        // after start. binStart 230 with duration 20 wraps to 0.
                        bestAnchor = fapStart + ((binStart + duration / 2.0) % DEFAULT_FINE_BINS)
                                / DEFAULT_FINE_BINS * testPeriod;
                        bestDurationDays = duration / (double) DEFAULT_FINE_BINS;
                        bestDepth = numerator / denominator;
                    }
                }
            }
        }

        if (bestDepth <= 0.0) {
            return null;
        }
        // Example: 10/240 of a 5-day period is 0.208 days.
        double durationDays = bestDurationDays * bestPeriod;
        double depthPpmEstimate = bestDepth * 1e6;
        double transitAnchor = bestAnchor;

        double[] contacts = refineTransitContacts(time, residual, count, bestPeriod, transitAnchor, durationDays);
        double refinedDurationDays = contacts[0];
        double refinedAnchor = contacts[1];
        double lastTime = time[count - 1];
        double firstTransitTime = refinedAnchor;
        // Steps the anchor back by whole periods until it reaches the data start, then forward, so
        // the first transit lies within [start - duration/2, start - duration/2 + P). bestPeriod
        // comes from a positive grid, so both loops terminate.
        while (firstTransitTime > fapStart) {
            firstTransitTime -= bestPeriod;
        }
        while (firstTransitTime < fapStart - refinedDurationDays / 2.0) {
            firstTransitTime += bestPeriod;
        }

        int minTransitNumber = 0;
        // The +1 adds one more transit than the span needs. Predicted times past the data are
        // filtered out below.
        int maxTransitNumber = (int) Math.ceil((lastTime - firstTransitTime) / bestPeriod) + 1;

        List<Double> transitTimes = new ArrayList<>();
        List<double[]> transitWindows = new ArrayList<>();
        // Windows are at least ±0.03 days wide, even for very short fitted durations.
        double windowHalf = Math.max(refinedDurationDays / 2.0, 0.03);
        double medianCadence = estimateMedianCadence(time, count);
        // A transit counts only if its window holds at least 30% of the expected points.
        int minPointsPerTransit = Math.max(3, (int) Math.round(2.0 * windowHalf / Math.max(1e-5, medianCadence) * 0.3));
        for (int transitNumber = minTransitNumber; transitNumber <= maxTransitNumber; transitNumber++) {
            double predictedTime = firstTransitTime + transitNumber * bestPeriod;
            // Skips predicted transits that fall outside the observed time range, widened by the
            // window.
            if (predictedTime < fapStart - windowHalf || predictedTime > lastTime + windowHalf) {
                continue;
            }
            int pointsNearTransit = 0;
            // Each predicted transit scans all points, so the cost grows with transits × points.
            for (int i = 0; i < count; i++) {
                if (time[i] >= predictedTime - windowHalf && time[i] <= predictedTime + windowHalf) {
                    pointsNearTransit++;
                }
            }
            if (pointsNearTransit < minPointsPerTransit) {
                continue;
            }
            transitTimes.add(predictedTime);
            transitWindows.add(new double[]{predictedTime - windowHalf, predictedTime + windowHalf});
        }

        int depthCount = 0;
        // A transit counts as present only if the mean residual in its window is at least 35% as
        // deep as the fitted depth.
        double depthThreshold = bestDepth * 0.35;
        for (double[] window : transitWindows) {
            double windowStart = window[0];
            double windowEnd = window[1];
            int pointsInTransit = 0;
            double fluxInTransit = 0.0;
            for (int i = 0; i < count; i++) {
                if (time[i] >= windowStart && time[i] <= windowEnd) {
                    pointsInTransit++;
                    fluxInTransit += residual[i];
                }
            }
            if (pointsInTransit >= minPointsPerTransit && -fluxInTransit / pointsInTransit >= depthThreshold) {
                depthCount++;
            }
        }

        // With two or more covered transits, at least two must be deep and they must make up at
        // least 60%. Example: 3 of 5 passes; 2 of 5 fails.
        if (transitTimes.size() >= 2) {
            double requiredRatio = 0.6;
            int minTransits = 2;
            double depthFraction = depthCount / (double) transitTimes.size();
            if (depthFraction < requiredRatio || depthCount < minTransits) {
                return null;
            }
        } else if (transitTimes.size() == 1) {
            if (depthCount < 1) {
                return null;
            }
        } else {
            return null;
        }

        // T0 is the first covered transit, which can differ from the refined anchor by whole
        // periods. Duration is passed in hours.
        double t0 = transitTimes.get(0);
        return new LatteTlsCandidate(
                bestPeriod, t0, refinedDurationDays * 24.0, depthPpmEstimate,
                fapSde, fapRawSde, transitTimes, transitWindows);
    }

    /** Whether the time lies within the range of an already found periodicity or candidate. */
    private static boolean isTimeExcluded(double time, double halfWindow,
                                          List<LatteTlsCandidate> candidates, List<double[]> extraRanges) {
        for (LatteTlsCandidate candidate : candidates) {
            // Radius is 1.5 × max(half the candidate duration, halfWindow). Example: a 3-hour
            // candidate against a 2-hour dip gives 1.5 × 0.0625 = 0.094 days.
            double excludeRadius = Math.max(candidate.getDurationHours() / 24.0 / 2.0, halfWindow) * 1.5;
            for (double transitTime : candidate.getTransitTimes()) {
                if (Math.abs(time - transitTime) < excludeRadius) {
                    return true;
                }
            }
        }
        // Extra ranges are closed intervals: both ends count as excluded.
        for (double[] range : extraRanges) {
            if (time >= range[0] && time <= range[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans for an isolated box-shaped dip: durations of a few hours, depth by local flux
     * contrast relative to the flanking windows, score = contrast times sqrt(points in dip).
     * Returns {score, center time, duration in hours, depth} or an empty array.
     */
    private static double[] findBestSingleDip(double[] time, double[] residual, int count,
                                              double dataCadence, List<LatteTlsCandidate> candidates,
                                              List<double[]> excludeRanges) {
        // Trial durations are in hours. A duration is skipped if it spans fewer than 4 expected
        // points.
        double[] durationsHours = {2.0, 3.5, 6.0};
        double bestScore = 0.0;
        double bestCenter = 0.0;
        double bestDurationHours = 0.0;
        double bestDepth = 0.0;

        for (double durationHours : durationsHours) {
            double durationDays = durationHours / 24.0;
            double halfDuration = durationDays / 2.0;
            // Counts the points expected across the whole duration. Example: 2 h at a 2-minute
            // cadence gives 60. 2 h is skipped once the cadence exceeds about 34 minutes (rounding
            // below 4).
            int halfWindowPoints = (int) Math.round(durationDays / dataCadence);
            if (halfWindowPoints < 4) {
                continue;
            }
            // Centers step by a fifth of the expected points. Example: 60 points give a stride of
            // 12 indices.
            int stride = Math.max(1, halfWindowPoints / 5);
            for (int i = halfWindowPoints; i < count - halfWindowPoints; i += stride) {
                double center = time[i];
                if (isTimeExcluded(center, halfDuration, candidates, excludeRanges)) {
                    continue;
                }
                // Each flanking window is at least 0.06 days (1.44 h) wide.
                double outerWidth = Math.max(0.06, durationDays);
                double leftStart = center - halfDuration - outerWidth;
                double leftEnd = center - halfDuration;
                double inStart = center - halfDuration;
                double inEnd = center + halfDuration;
                double rightStart = center + halfDuration;
                double rightEnd = center + halfDuration + outerWidth;

                int countIn = 0;
                int countInBelow = 0;
                int countInAbove = 0;
                double fluxIn = 0.0;
                int countLeft = 0;
                double fluxLeft = 0.0;
                int countRight = 0;
                double fluxRight = 0.0;
                // Only indices within ±max(15, 3 × expected points) of the center are examined.
                // This assumes roughly even sampling for the flanks to be reached.
                int searchPad = Math.max(15, halfWindowPoints * 3);
                int searchLow = Math.max(0, i - searchPad);
                int searchHigh = Math.min(count - 1, i + searchPad);
                for (int j = searchLow; j <= searchHigh; j++) {
                    double t = time[j];
                    // The in-dip range is checked first and is closed. Flanks are half-open away
                    // from it, so boundary points count as in-dip.
                    if (t >= inStart && t <= inEnd) {
                        countIn++;
                        fluxIn += residual[j];
                        // Points within 1e-5 days of the center fall in neither half. Both halves
                        // must be populated so the dip is not one-sided.
                        if (t < center - 1e-5) {
                            countInBelow++;
                        } else if (t > center + 1e-5) {
                            countInAbove++;
                        }
                    } else if (t >= leftStart && t < leftEnd) {
                        countLeft++;
                        fluxLeft += residual[j];
                    } else if (t > rightStart && t <= rightEnd) {
                        countRight++;
                        fluxRight += residual[j];
                    }
                }

                int minGroupPoints = Math.max(2, (int) Math.round(countIn * 0.25));
                int minSidePoints = Math.max(2, (int) Math.round(halfWindowPoints * 0.25));
                // Example with 60 expected points: the dip window needs at least 24 points, each
                // half at least a quarter of them, and each flank at least 15.
                if (countIn < Math.max(4, (int) (halfWindowPoints * 0.4))
                        || countInBelow < minGroupPoints || countInAbove < minGroupPoints
                        || countLeft < minSidePoints || countRight < minSidePoints) {
                    continue;
                }
                double meanIn = fluxIn / countIn;
                double meanLeft = fluxLeft / countLeft;
                double meanRight = fluxRight / countRight;
                double depthThreshold = 0.0006;
                double contrastLeft = meanLeft - meanIn;
                double contrastRight = meanRight - meanIn;
                // Both flanks must sit at least 600 ppm above the dip mean, and their average at
                // least 1000 ppm.
                if (contrastLeft < depthThreshold || contrastRight < depthThreshold) {
                    continue;
                }
                double contrast = (contrastLeft + contrastRight) / 2.0;
                double baseDepthScore = 0.001;
                if (contrast <= baseDepthScore) {
                    continue;
                }
                // Example: contrast 0.002 over 60 points scores 0.002 × 7.746 = 0.0155. That
                // clears the 0.015 minimum below, and its depth passes the 0.0015 bar.
                double score = contrast * Math.sqrt(countIn);
                if (score > bestScore) {
                    bestScore = score;
                    bestCenter = center;
                    bestDurationHours = durationHours;
                    bestDepth = contrast;
                }
            }
        }

        double minScore = 0.015;
        double minDepthJustification = 0.0015;
        // Thresholds are applied to the single best window over all durations, so a weak best
        // result yields no dip at all.
        if (bestScore < minScore || bestDepth <= minDepthJustification) {
            return new double[0];
        }
        return new double[]{bestScore, bestCenter, bestDurationHours, bestDepth};
    }

    /**
     * Checks that a candidate dip has points on both sides of its center and is deeper
     * than both flanking windows.
     */
    private static boolean validateRefinedSymmetry(double[] time, double[] residual, int count,
                                                     double dataCadence, double center, double durationDays) {
        double halfDurationDays = durationDays / 2.0;
        double outerWidth = Math.max(0.06, durationDays);

        int inCountBelow = 0;
        int inCountAbove = 0;
        int inCount = 0;
        double inSum = 0.0;
        int outerLowCount = 0;
        double outerLowSum = 0.0;
        int outerHighCount = 0;
        double outerHighSum = 0.0;

        // Unlike findBestSingleDip, this scans every point with no index limit, so flanks are
        // measured fully around the refined center.
        for (int i = 0; i < count; i++) {
            double t = time[i];
            if (t >= center - halfDurationDays && t <= center + halfDurationDays) {
                inCount++;
                inSum += residual[i];
                if (t < center - 1e-5) {
                    inCountBelow++;
                } else if (t > center + 1e-5) {
                    inCountAbove++;
                }
            } else if (t >= center - halfDurationDays - outerWidth && t < center - halfDurationDays) {
                outerLowCount++;
                outerLowSum += residual[i];
            } else if (t > center + halfDurationDays && t <= center + halfDurationDays + outerWidth) {
                outerHighCount++;
                outerHighSum += residual[i];
            }
        }

        int minPointsIn = Math.max(2, (int) Math.round(inCount * 0.25));
        // Example: 3 h at a 2-minute cadence expects 90 points, so each flank needs round(22.5) =
        // 23.
        int minPointsOut = Math.max(2, (int) Math.round((durationDays / dataCadence) * 0.25));

        // If both halves hold at least 2 points, inCount is at least 4, so the mean below never
        // divides by zero.
        if (inCountBelow < minPointsIn || inCountAbove < minPointsIn
                || outerLowCount < minPointsOut || outerHighCount < minPointsOut) {
            return false;
        }

        double meanIn = inSum / inCount;
        double meanOutLow = outerLowSum / outerLowCount;
        double meanOutHigh = outerHighSum / outerHighCount;
        double minContrast = 0.0006;

        return (meanOutLow - meanIn) >= minContrast && (meanOutHigh - meanIn) >= minContrast;
    }

    /**
     * Finds up to {@link #MAX_SINGLE_TRANSITS} isolated single-transit events outside the
     * transits of the periodic candidates.
     */
    private static List<LatteTlsCandidate> detectSingleTransits(double[] time, double[] residual, int count,
                                                                List<LatteTlsCandidate> periodicCandidates) {
        // Cadence is estimated once and shared by the dip search and the symmetry check.
        double dataCadence = estimateMedianCadence(time, count);
        List<LatteTlsCandidate> results = new ArrayList<>();
        List<double[]> excludeRanges = new ArrayList<>();
        // At most 10 attempts, so rejected dips cannot keep the loop running indefinitely.
        int iterations = 10;

        while (results.size() < MAX_SINGLE_TRANSITS && iterations-- > 0) {
            double[] dip = findBestSingleDip(time, residual, count, dataCadence, periodicCandidates, excludeRanges);
            if (dip.length == 0) {
                break;
            }

            double tempScore = dip[0];
            double tempCenter = dip[1];
            double tempDurationHours = dip[2];
            double tempDepth = dip[3];

            // For the durations searched here (at most 6 h, giving 0.375) this is always 0.5 days.
            double temporaryExcludeHalfWindow = Math.max(0.5, (tempDurationHours / 24.0 / 2.0) * 3.0);
            // The raw center is excluded before validation, so a dip that fails the check is not
            // found again in the next iteration.
            excludeRanges.add(new double[]{
                    tempCenter - temporaryExcludeHalfWindow,
                    tempCenter + temporaryExcludeHalfWindow
            });

            // A period of 0 makes refineTransitContacts use plain time offsets instead of folding.
            double[] contacts = refineTransitContacts(
                    time, residual, count, 0.0, tempCenter, tempDurationHours / 24.0);
            double refinedDurationHours = contacts[0] * 24.0;
            double refinedCenter = contacts[1];

            // The refined center is also excluded, in case refinement shifted it away from the raw
            // one.
            excludeRanges.add(new double[]{
                    refinedCenter - temporaryExcludeHalfWindow,
                    refinedCenter + temporaryExcludeHalfWindow
            });

            double refinedDurationDays = refinedDurationHours / 24.0;
            if (!validateRefinedSymmetry(time, residual, count, dataCadence, refinedCenter, refinedDurationDays)) {
                continue;
            }

            double depthPpm = tempDepth * 1e6;
            // The score is scaled by 500 for the significance field. The unscaled score goes into
            // the raw field.
            double sdeScore = tempScore * 500.0;
            double rawScore = tempScore;

            // Single events carry period 0 and one transit. Their window spans the refined
            // duration, not the wider exclusion range.
            results.add(new LatteTlsCandidate(
                    0.0,
                    refinedCenter,
                    refinedDurationHours,
                    depthPpm,
                    sdeScore,
                    rawScore,
                    Collections.singletonList(refinedCenter),
                    Collections.singletonList(new double[]{
                            refinedCenter - refinedDurationDays / 2.0,
                            refinedCenter + refinedDurationDays / 2.0
                    })
            ));
        }
        return results;
    }

    /**
     * Estimates the contacts of a dip from a binned mean profile around the center (folded
     * at the period if it is positive). Returns {widthDays, refinedCenterTime}, or the given
     * duration and center if no plausible width is found.
     */
    private static double[] refineTransitContacts(double[] time, double[] residual, int count,
                                                  double bestPeriod, double centerTime, double fallbackDurationDays) {
        // Searches ±1.8 × the given duration in 60 bins. Example: 0.2 d gives ±0.36 d and
        // 0.012-day bins.
        double halfSearchDays = fallbackDurationDays * 1.8;
        int bins = 60;
        double binWidth = (2.0 * halfSearchDays) / bins;
        double[] binSumMedian = new double[bins];
        int[] binCount = new int[bins];

        for (int i = 0; i < count; i++) {
            double dtDays;
            if (bestPeriod > 0.0) {
                // Java's % keeps the sign of the dividend. The two adjustments map the phase into
                // (-0.5, 0.5], which is centered on the given time.
                double phase = (time[i] - centerTime) % bestPeriod / bestPeriod;
                if (phase < 0.0) {
                    phase += 1.0;
                }
                if (phase > 0.5) {
                    phase -= 1.0;
                }
                dtDays = phase * bestPeriod;
            } else {
                dtDays = time[i] - centerTime;
            }

            if (Math.abs(dtDays) < halfSearchDays) {
                int b = (int) ((dtDays + halfSearchDays) / binWidth);
                if (b >= 0 && b < bins) {
                    binSumMedian[b] += residual[i];
                    binCount[b]++;
                }
            }
        }

        double[] profileMedian = new double[bins];
        for (int b = 0; b < bins; b++) {
            // Bins with fewer than 2 points are set to 0, which counts as baseline and therefore
            // stops the edge search there.
            if (binCount[b] >= 2) {
                profileMedian[b] = binSumMedian[b] / binCount[b];
            } else {
                profileMedian[b] = 0.0;
            }
        }

        int centerBin = bins / 2;
        // Starting at 0 means only negative bins near the center (bins 26–34) can count as the dip
        // minimum.
        double localMinAroundCenter = 0.0;
        for (int i = Math.max(0, centerBin - 4); i <= Math.min(bins - 1, centerBin + 4); i++) {
            if (profileMedian[i] < localMinAroundCenter) {
                localMinAroundCenter = profileMedian[i];
            }
        }

        if (localMinAroundCenter >= 0.0) {
            return new double[]{fallbackDurationDays, centerTime};
        }

        double edgeFraction = 0.15;
        // The threshold is 15% of the minimum and is negative. Example: a minimum of -0.002 gives
        // -0.0003, and an edge is the first bin outward that lies above it.
        double threshold = localMinAroundCenter * edgeFraction;

        int leftEdgeIdx = 0;
        for (int i = centerBin; i >= 0; i--) {
            if (profileMedian[i] > threshold) {
                leftEdgeIdx = i;
                break;
            }
        }

        int rightEdgeIdx = bins - 1;
        for (int i = centerBin; i < bins; i++) {
            if (profileMedian[i] > threshold) {
                rightEdgeIdx = i;
                break;
            }
        }

        // Edges are measured at each bin's left boundary. Example: indices 22 and 38 with
        // 0.012-day bins and ±0.36 d give -0.096 and +0.096, a width of 0.192 d and no center
        // shift.
        double leftDays = (leftEdgeIdx * binWidth) - halfSearchDays;
        double rightDays = (rightEdgeIdx * binWidth) - halfSearchDays;
        double refinedDurationDays = rightDays - leftDays;
        double refinedCenter = centerTime + (leftDays + rightDays) / 2.0;

        // A refined width is accepted only between 0.85× and 2× the given duration. Example: for
        // 0.2 d, 0.192 passes because it is within 0.17–0.4.
        if (refinedDurationDays < fallbackDurationDays * 0.85 || refinedDurationDays > fallbackDurationDays * 2.0) {
            return new double[]{fallbackDurationDays, centerTime};
        }

        return new double[]{refinedDurationDays, refinedCenter};
    }

    /**
     * Median detrending in a sliding window of {@code windowDays} centered on each point.
     * Returns the relative residuals {@code flux / median - 1} (0 where the window has
     * fewer than 5 points).
     */
    private static double[] detrendLightcurve(double[] time, double[] flux, int count, double windowDays) {
        double[] residual = new double[count];
        double halfWindow = windowDays / 2.0;
        int leftIndex = 0;
        int rightIndex = 0;
        double[] windowValues = new double[count];

        for (int i = 0; i < count; i++) {
            double ti = time[i];
            // Time is sorted, so both pointers only move forward. The window is [ti - h, ti + h]
            // and rightIndex stays exclusive.
            while (rightIndex < count && time[rightIndex] <= ti + halfWindow) {
                rightIndex++;
            }
            while (leftIndex < rightIndex && time[leftIndex] < ti - halfWindow) {
                leftIndex++;
            }
            int windowCount = rightIndex - leftIndex;
            if (windowCount >= 5) {
                // One shared buffer is reused for every point. Only the first windowCount entries
                // are copied and sorted.
                System.arraycopy(flux, leftIndex, windowValues, 0, windowCount);
                Arrays.sort(windowValues, 0, windowCount);
                // For even counts this takes the upper of the two middle values. Example: flux
                // 0.998 over a median of 1.000 gives a residual of -0.002.
                double median = windowValues[windowCount / 2];
                if (median > 0.0) {
                    residual[i] = flux[i] / median - 1.0;
                } else {
                    residual[i] = 0.0;
                }
            } else {
                residual[i] = 0.0;
            }
        }
        return residual;
    }

    /**
     * Detects aliases/harmonics.
     */
    private static boolean isHarmonicOrAlias(double candidatePeriod, double acceptedPeriod) {
        // The same ratio is tested as an integer multiple, as an integer fraction, and against
        // fixed small fractions.
        double ratio = candidatePeriod / acceptedPeriod;
        double tolerance = 0.06;
        // A ratio near 1 also matches here, so any period within 6% of an accepted one counts as
        // an alias. Example: 5.2/5.0 = 1.04.
        if (Math.round(ratio) > 0 && Math.abs(ratio - Math.round(ratio)) < tolerance) {
            return true;
        }
        // This catches sub-multiples that the first test misses. Example: 2.5/5.0 = 0.5 fails
        // above but passes here because the inverse is 2.
        if (Math.round(1.0 / ratio) > 0 && Math.abs((1.0 / ratio) - Math.round(1.0 / ratio)) < tolerance) {
            return true;
        }
        double[][] harmonics = {{3.0, 2.0}, {2.0, 3.0}, {4.0, 3.0}, {3.0, 4.0},
                {5.0, 2.0}, {2.0, 5.0}, {5.0, 3.0}, {3.0, 5.0},
                {5.0, 4.0}, {4.0, 5.0}};
        for (double[] harmonic : harmonics) {
            double harmonicFactor = harmonic[0] / harmonic[1];
            double deviation = 0.05;
            // The tolerance is relative, 5% of the fraction. Example: 7.5/5.0 = 1.5 matches 3/2
            // exactly.
            if (Math.abs(ratio - harmonicFactor) < harmonicFactor * deviation) {
                return true;
            }
        }
        return false;
    }

    /**
     * Median time step from up to 200 sampled consecutive differences, ignoring steps that
     * are not between 1e-6 and 1 day. Falls back to 2 minutes.
     */
    private static double estimateMedianCadence(double[] timeArray, int count) {
        if (count < 2) {
            // 1/720 day is 2 minutes. It is also returned below when every sampled step was
            // filtered out.
            return 1.0 / 720.0;
        }
        int sampleSize = Math.min(200, count - 1);
        double[] cadenceSamples = new double[sampleSize];
        // Example: 10001 points give an increment of 50, so every 50th consecutive difference is
        // sampled.
        int increment = Math.max(1, (count - 1) / sampleSize);
        int actualIterations = 0;
        for (int i = 0; i < count - 1 && actualIterations < sampleSize; i += increment) {
            double diff = timeArray[i + 1] - timeArray[i];
            // Duplicate timestamps (steps of 1e-6 d or less) and gaps of a day or more are
            // ignored.
            if (diff > 1e-6 && diff < 1.0) {
                cadenceSamples[actualIterations++] = diff;
            }
        }
        if (actualIterations == 0) {
            return 1.0 / 720.0;
        }
        Arrays.sort(cadenceSamples, 0, actualIterations);
        // Returns the upper middle value of the valid samples.
        return cadenceSamples[actualIterations / 2];
    }
}
