/*
 * Searches a light curve for periodic dips and returns up to three transit candidates together
 * with the full period grid and its power spectrum. Valid points are filtered and sorted by time,
 * then detrended against a running median. A coarse box statistic is computed in parallel over a
 * frequency grid, and its local maxima are ranked by power. Peaks near a harmonic of an already
 * accepted period are skipped. Each remaining peak is refined with finer phase bins and then
 * checked for at least two individual transits that have enough data coverage.
 */
package de.elrovan.platte.bls;

import de.elrovan.platte.dto.LatteLightcurveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

/**
 * BLS transit-candidate search for LATTE light curves.
 *
 * <h3>Algorithm — Box-Least-Squares (BLS)</h3>
 * For a given trial frequency ω the phase of every observation is divided into
 * equal bins (phase folding). For a boxcar of w consecutive bins the statistic
 * <pre>
 *   BLS(ω) = S²(w) / (N_in · N_out)
 * </pre>
 * is evaluated, where S(w) is the sum of the detrended flux inside the box and
 * N_in / N_out are the number of in- and out-of-box observations. Only boxes with
 * a negative flux sum (dips) count. The statistic is maximised over all box
 * positions and widths.
 *
 * <h3>Parallelisation</h3>
 * Every trial frequency being independent, {@link IntStream#parallel()} spreads
 * the work across all available CPU cores.  Each thread keeps its own bin arrays
 * so no synchronisation is required.  Prefix sums over the bins give every box
 * sum in constant time.
 *
 * <h3>Frequency grid</h3>
 * Nominal resolution Δω = 0.01 / (2T), with the number of trial frequencies
 * clamped to the range [{@value #MIN_FREQUENCIES}, {@value #MAX_FREQUENCIES}].
 *
 * <h3>Artefact filtering</h3>
 * Peaks whose period is close to an integer multiple or fraction of an already
 * accepted period are skipped when selecting the top candidates.
 */
public final class LatteBlsService {

    /** Phase-bin resolution for dense searches. */
    private static final int DEFAULT_COARSE_BINS = 100;
    /** Phase-bin resolution for local refinement around the coarse optimum. */
    private static final int DEFAULT_FINE_BINS = 200;

    /**
     * Bounds on the trial count after rounding. For a 27-day span with periods 0.5 to 15 days, the
     * nominal step 0.01/54 ≈ 1.85e-4 gives about 10440 trials, which is clamped to 4000.
     */
    private static final int MIN_FREQUENCIES = 500;
    private static final int MAX_FREQUENCIES = 4000;

    /**
     * Default search range. The lower bound is still floored at 0.3 days, and the upper bound is
     * capped at timeSpan/1.8, so at least about 1.8 cycles of the longest period fit in the data.
     */
    private static final double MIN_PERIOD_DAYS = 0.5;
    private static final double MAX_PERIOD_DAYS = 15.0;

    /**
     * Not instantiable; all entry points are static.
     */
    private LatteBlsService() {
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    public static LatteBlsResult runBls(LatteLightcurveData data) {
        return runBls(data, MIN_PERIOD_DAYS, MAX_PERIOD_DAYS);
    }

    public static LatteBlsResult runBls(
            LatteLightcurveData data,
            double minPeriodDaysOverride,
            double maxPeriodDaysOverride) {
        // Every early exit returns the same shape: no candidates and zero-length period and power
        // arrays.
        if (data == null || data.getDataPointCount() < 50) {
            return new LatteBlsResult(Collections.emptyList(), new double[0], new double[0]);
        }

        // ---- Extract and sort valid points ----
        double[] rawTime = data.getTime();
        double[] rawFlux = data.getFlux();
        int total = data.getDataPointCount();
        // Time and flux are kept as pairs so that sorting by time keeps each flux value with its
        // timestamp.
        List<double[]> pts = new ArrayList<>(total);
        for (int i = 0; i < total; i++) {
            double t = rawTime[i];
            double f = rawFlux[i];
            // Drops NaN times, NaN fluxes and non-positive fluxes. Because of this, every running
            // median taken later is positive.
            if (!Double.isNaN(t) && !Double.isNaN(f) && f > 0) {
                pts.add(new double[]{t, f});
            }
        }
        // Checked again after filtering, because invalid points may have reduced the count below
        // 50.
        if (pts.size() < 50) {
            return new LatteBlsResult(Collections.emptyList(), new double[0], new double[0]);
        }
        // Ascending time is required by the sliding window in detrendLightcurve and by the use of
        // time[0] and time[count-1] as the data span.
        pts.sort((a, b) -> Double.compare(a[0], b[0]));
        int count = pts.size();
        double[] time = new double[count];
        double[] raw = new double[count];
        double[] detrended = new double[count];
        for (int i = 0; i < count; i++) {
            time[i] = pts.get(i)[0];
            raw[i] = pts.get(i)[1];
            // This copy is overwritten right after the loop with relative deviations from a
            // two-thirds-day running median, so a 1 % dip becomes about -0.01.
            detrended[i] = raw[i];
        }

        // ---- Running-median detrending ----
        System.arraycopy(detrendLightcurve(time, detrended, count, 2.0 / 3.0), 0, detrended, 0, count);

        // ---- Frequency grid ----
        double timeSpan = time[count - 1] - time[0];
        // Spans shorter than one day produce no search.
        if (timeSpan < 1) {
            return new LatteBlsResult(Collections.emptyList(), new double[0], new double[0]);
        }
        double pMin = Math.max(0.3, minPeriodDaysOverride);
        double pMax = Math.min(maxPeriodDaysOverride, timeSpan / 1.8);
        if (pMax <= pMin) {
            // Keeps the range non-empty when the overrides conflict with the span. For a 5-day
            // span with a minimum of 3 days, pMax would be 2.78, so it becomes max(4.0, 4.5) =
            // 4.5.
            pMax = Math.max(pMin + 1.0, timeSpan * 0.9);
        }
        double fMin = 1.0 / pMax;
        double fMax = 1.0 / pMin;
        double deltaF = 0.01 / (2.0 * timeSpan);
        int nFreq = (int) Math.round((fMax - fMin) / deltaF);
        nFreq = Math.max(MIN_FREQUENCIES, Math.min(MAX_FREQUENCIES, nFreq));
        // Recomputing the step makes the grid run exactly from fMin to fMax inclusive. Because
        // frequency ascends, the period array descends.
        deltaF = (fMax - fMin) / (nFreq - 1);

        double[] freq = new double[nFreq];
        double[] period = new double[nFreq];
        for (int i = 0; i < nFreq; i++) {
            freq[i] = fMin + i * deltaF;
            period[i] = 1.0 / freq[i];
        }

        // ---- Parallel BLS power spectrum ----
        // Box widths of 1..12 bins out of 100: transits up to 12% of period at 1% resolution.
        final int[] harmonics = {1, 2, 3, 4, 5, 6, 8, 10, 12};
        // Power per trial frequency. Each parallel task writes only its own index, so no locking
        // is needed.
        final double[] p = new double[nFreq];

        IntStream.range(0, nFreq).parallel().forEach(iFreq -> {
            final double freq_val = freq[iFreq];

            // Thread-local arrays — no synchronisation needed
            final int[] binCnt = new int[DEFAULT_COARSE_BINS];
            final double[] binSum = new double[DEFAULT_COARSE_BINS];
            for (int i = 0; i < count; i++) {
                // Phase is measured from the first timestamp, the same reference that
                // refineCandidate uses.
                double phi = ((time[i] - time[0]) * freq_val) % 1.0;
                if (phi < 0) {
                    phi += 1.0;
                }
                int bin = (int) (phi * DEFAULT_COARSE_BINS);
                // Guards against a phase that rounds up to 1.0 and would index one bin past the
                // end.
                if (bin >= DEFAULT_COARSE_BINS) {
                    bin = DEFAULT_COARSE_BINS - 1;
                }
                binCnt[bin]++;
                binSum[bin] += detrended[i];
            }

            // Double prefix-sum: wraps boxcar windows that span the phase 0/1 boundary.
            // Indices [0 .. 2*DEFAULT_COARSE_BINS] hold one extra copy of the bins.
            final int ext = DEFAULT_COARSE_BINS * 2;
            // cBinCnt[k] counts the points in the first k bins of the bins repeated twice. Any box
            // starting at 0..99 with a width of at most 12 ends by index 111. For example, start
            // 98 with width 5 covers bins 98, 99, 0, 1 and 2.
            final int[] cBinCnt = new int[ext + 1];
            final double[] cBinSum = new double[ext + 1];
            for (int k = 0; k < ext; k++) {
                int src = k % DEFAULT_COARSE_BINS;
                cBinCnt[k + 1] = cBinCnt[k] + binCnt[src];
                cBinSum[k + 1] = cBinSum[k] + binSum[src];
            }

            // Stays 0 when no box qualifies, for example when no box has a negative sum.
            double bestStat = 0.0;
            for (final int w : harmonics) {
                for (int start = 0; start < DEFAULT_COARSE_BINS; start++) {
                    // O(1) lookup via prefix sum — no inner population loop
                    final int nIn = cBinCnt[start + w] - cBinCnt[start];
                    final double sIn = cBinSum[start + w] - cBinSum[start];
                    // At least three points are needed inside and outside the box, and only
                    // negative sums (dips) count. For sIn = -0.05, nIn = 50 and count = 1000, stat
                    // = 0.0025/(50·950) ≈ 5.3e-8.
                    if (nIn >= 3 && nIn <= count - 3 && sIn < 0) {
                        double stat = (sIn * sIn) / ((double) nIn * (count - nIn));
                        if (stat > bestStat) {
                            bestStat = stat;
                        }
                    }
                }
            }
            p[iFreq] = bestStat;
        });

        // ---- Spectrum statistics ----
        double meanP = 0.0;
        for (double v : p) meanP += v;
        meanP /= nFreq;
        double varP = 0.0;
        for (double v : p) varP += Math.pow(v - meanP, 2);
        // Population standard deviation. A flat spectrum would give zero, so the floor of 1.0
        // below keeps the SNR division finite.
        double stdP = Math.sqrt(varP / nFreq);
        if (stdP <= 1e-12) {
            stdP = 1.0;
        }

        // ---- Local-maxima detection ----
        List<Integer> peakIdx = new ArrayList<>();
        // Strict local maxima only; the two grid endpoints and flat plateaus never become peaks.
        for (int i = 1; i < nFreq - 1; i++) {
            if (p[i] > p[i - 1] && p[i] > p[i + 1]) {
                peakIdx.add(i);
            }
        }
        // Strongest peaks come first, so the loop below visits candidates in descending power.
        peakIdx.sort((a, b) -> Double.compare(p[b], p[a]));

        // ---- Select top candidates with harmonic deduplication ----
        List<Double> acceptedPeriods = new ArrayList<>();
        List<LatteBlsCandidate> candidates = new ArrayList<>();

        // Maximum deviation of a period ratio from an integer. With 2.0 accepted, 4.1 gives a
        // ratio of 2.05 and is skipped. 1.0 gives a ratio of 0.5, whose inverse is exactly 2, and
        // is also skipped.
        final double HARMONIC_TOL = 0.06;

        for (int idx : peakIdx) {
            double refP = period[idx];
            double snr = (p[idx] - meanP) / stdP;

            // The SNR cut applies only once a candidate exists. While refinement keeps returning
            // null, weaker peaks are still tried.
            if (snr < 4.0 && !candidates.isEmpty()) {
                break;
            }

            boolean isHarmonic = false;
            for (double ap : acceptedPeriods) {
                double ratio = refP / ap;
                // The round(...) > 0 tests exclude ratios below 0.5 on the direct side, so those
                // are caught through their inverse instead.
                if (Math.round(ratio) > 0 && Math.abs(ratio - Math.round(ratio)) < HARMONIC_TOL
                        || Math.round(1.0 / ratio) > 0 && Math.abs(1.0 / ratio - Math.round(1.0 / ratio)) < HARMONIC_TOL) {
                    isHarmonic = true;
                    break;
                }
            }
            if (isHarmonic) {
                continue;
            }

            // The period is recorded before refinement, so its harmonics stay blocked even if
            // refinement rejects it.
            acceptedPeriods.add(refP);
            LatteBlsCandidate cand = refineCandidate(refP, time, detrended, time[0], count, snr, p[idx]);
            if (cand != null) {
                candidates.add(cand);
            }

            // At most three candidates are returned.
            if (candidates.size() >= 3) {
                break;
            }
        }

        // The full grid and spectrum are returned regardless of how many candidates were found.
        return new LatteBlsResult(candidates, period, p);
    }

    // -------------------------------------------------------------------------
    // Local fine-frequency refinement
    // -------------------------------------------------------------------------

    private static LatteBlsCandidate refineCandidate(
            double peakPeriod, double[] time, double[] detrended, double t0,
            int count, double snr, double blsPower) {
        // Scans ±2 % around the peak in 100 steps. A 3.0-day peak covers 2.94 to 3.06 days in
        // steps of about 0.00121 days.
        final int nLocal = 100;
        final double localSpan = 0.02;

        double pLow = peakPeriod * (1.0 - localSpan);
        double pHigh = peakPeriod * (1.0 + localSpan);
        double deltaP = (pHigh - pLow) / (nLocal - 1);

        // w=2..24 bins at DEFAULT_FINE_BINS resolution covers durations ~1-12% of period.
        final int[] fineWidths = {2, 3, 4, 5, 6, 8, 10, 14, 18, 24};

        // The best box is tracked across all trial periods at once. bestNIn of 0 afterwards means
        // no box qualified at any period.
        double bestP = peakPeriod;
        double bestBLS = 0.0;
        int bestStart = 0;
        int bestDurBins = 0;
        double bestSIn = 0;
        int bestNIn = 0;

        for (int k = 0; k < nLocal; k++) {
            double p = pLow + k * deltaP;
            double f = 1.0 / p;

            int[] binCnt = new int[DEFAULT_FINE_BINS];
            double[] binSum = new double[DEFAULT_FINE_BINS];
            for (int i = 0; i < count; i++) {
                double phi = ((time[i] - t0) * f) % 1.0;
                if (phi < 0) {
                    phi += 1.0;
                }
                int bin = (int) (phi * DEFAULT_FINE_BINS);
                if (bin >= DEFAULT_FINE_BINS) {
                    bin = DEFAULT_FINE_BINS - 1;
                }
                binCnt[bin]++;
                binSum[bin] += detrended[i];
            }

            final int cExt = DEFAULT_FINE_BINS * 2;
            int[] cBinCnt = new int[cExt + 1];
            double[] cBinSum = new double[cExt + 1];
            for (int j = 0; j < cExt; j++) {
                int src = j % DEFAULT_FINE_BINS;
                cBinCnt[j + 1] = cBinCnt[j] + binCnt[src];
                cBinSum[j + 1] = cBinSum[j] + binSum[src];
            }

            for (int dw : fineWidths) {
                for (int start = 0; start < DEFAULT_FINE_BINS; start++) {
                    int nIn = cBinCnt[start + dw] - cBinCnt[start];
                    double sIn = cBinSum[start + dw] - cBinSum[start];

                    if (nIn >= 3 && nIn <= count - 3 && sIn < 0) {
                        int nOut = count - nIn;
                        double bls = (sIn * sIn) / ((double) nIn * nOut);

                        // Strictly greater, so the earliest period, width and start keep ties.
                        if (bls > bestBLS) {
                            bestBLS = bls;
                            bestP = p;
                            bestStart = start;
                            bestDurBins = dw;
                            bestSIn = sIn;
                            bestNIn = nIn;
                        }
                    }
                }
            }
        }

        if (bestNIn == 0) {
            return null;
        }

        int nOut = count - bestNIn;
        // Equals the out-of-box mean minus the in-box mean when the detrended values sum to zero,
        // expressed in ppm. For sIn = -0.05, nIn = 50 and count = 1000 this gives
        // 0.05·1000/(50·950) ≈ 1053 ppm.
        double depthPpm = Math.max(0.0, (-bestSIn * count) / ((double) bestNIn * nOut) * 1e6);
        // The box covers dw/200 of the period. For dw = 6 and P = 3 days this is 0.09 days, or
        // 2.16 hours.
        double durationHours = (bestDurBins / (double) DEFAULT_FINE_BINS) * bestP * 24.0;
        double durationDays = durationHours / 24.0;

        // Mid-box epoch, wrapped for boxes that cross phase 1. Start 198 with width 6 gives 201 %
        // 200 = 1, which is 1/200 of a period after t0.
        double t0Best = t0 + (((bestStart + bestDurBins / 2.0) % DEFAULT_FINE_BINS) / DEFAULT_FINE_BINS) * bestP;

        List<Double> transitTimes = new ArrayList<>();
        List<double[]> transitWindows = new ArrayList<>();
        double tEnd = time[count - 1];
        // The cycle range is padded by one on each side. Epochs beyond the data by more than
        // halfWindow are filtered out inside the loop.
        int cycleMin = (int) Math.floor((t0 - t0Best) / bestP) - 1;
        int cycleMax = (int) Math.ceil((tEnd - t0Best) / bestP) + 1;
        // Windows are never narrower than ±0.03 days.
        double halfWindow = Math.max(durationDays / 2.0, 0.03);
        double estCad = estimateMedianCadence(time, count);
        // Requires 30 % of the cadences expected in the window, and at least 3. A ±0.045-day
        // window at a 1/720-day cadence expects 64.8 points, which gives 19.
        int minInWindow = Math.max(3, (int) Math.round((2.0 * halfWindow / Math.max(1e-5, estCad)) * 0.30));

        for (int cycle = cycleMin; cycle <= cycleMax; cycle++) {
            double tEpoch = t0Best + cycle * bestP;
            if (tEpoch < t0 - halfWindow || tEpoch > tEnd + halfWindow) {
                continue;
            }

            int nInTransit = 0;
            // Linear scan of all points for each epoch.
            for (int i = 0; i < count; i++) {
                if (time[i] >= tEpoch - halfWindow && time[i] <= tEpoch + halfWindow) {
                    nInTransit++;
                }
            }
            if (nInTransit >= minInWindow) {
                transitTimes.add(tEpoch);
                transitWindows.add(new double[]{tEpoch - halfWindow, tEpoch + halfWindow});
            }
        }

        // Fewer than two covered transits rejects the candidate.
        if (transitTimes.size() < 2) {
            return null;
        }

        double firstTransit = transitTimes.get(0);
        return new LatteBlsCandidate(bestP, firstTransit, durationHours, depthPpm, snr, blsPower,
                transitTimes, transitWindows);
    }

    // -------------------------------------------------------------------------
    // Short-window detrending
    // -------------------------------------------------------------------------

    private static double[] detrendLightcurve(double[] time, double[] flux, int count,
            double windowDays) {
        // Two-pointer window over sorted times; lo and hi only move forward. Each point's window
        // holds all times within ±halfWin of it.
        double[] result = new double[count];
        double halfWin = windowDays / 2.0;
        int lo = 0;
        int hi = 0;
        double[] buf = new double[count];

        for (int i = 0; i < count; i++) {
            double t = time[i];
            while (hi < count && time[hi] <= t + halfWin) hi++;
            while (lo < hi && time[lo] < t - halfWin) lo++;

            int w = hi - lo;
            // Windows with fewer than five points yield 0, meaning no deviation.
            if (w >= 5) {
                System.arraycopy(flux, lo, buf, 0, w);
                Arrays.sort(buf, 0, w);
                // For an even window this takes the upper of the two middle values.
                double median = buf[w / 2];
                result[i] = median > 0 ? (flux[i] / median - 1.0) : 0.0;
            } else {
                result[i] = 0.0;
            }
        }
        return result;
    }

    /**
     * Estimates the typical sampling interval from up to 200 evenly strided consecutive gaps.
     */
    private static double estimateMedianCadence(double[] time, int count) {
        if (count < 2) {
            // Falls back to 1/720 day, which is two minutes.
            return 1.0 / 720.0;
        }
        int nSamples = Math.min(200, count - 1);
        double[] diffs = new double[nSamples];
        // For 10001 points this samples 200 gaps, one every 50 points.
        int step = Math.max(1, (count - 1) / nSamples);
        int idx = 0;
        for (int i = 0; i < count - 1 && idx < nSamples; i += step) {
            double dt = time[i + 1] - time[i];
            // Ignores duplicate timestamps and gaps of a day or more, so data gaps do not skew the
            // median.
            if (dt > 1e-6 && dt < 1.0) {
                diffs[idx++] = dt;
            }
        }
        if (idx == 0) {
            return 1.0 / 720.0;
        }
        Arrays.sort(diffs, 0, idx);
        // Upper median of the accepted gaps.
        return diffs[idx / 2];
    }
}
