/*
 * Judges whether transit-like dips are better explained by starspots on a rotating star than by a
 * planet. evaluate first masks the event windows and builds a periodogram of the mean-subtracted
 * out-of-transit flux. It then measures how much of the in-event flux sits near the bottom of the
 * dip and estimates a maximum Keplerian transit duration from the stellar radius and mass. It
 * groups the events into candidates and grades each one with evaluateCandidate, then runs an
 * ordered chain of checks in which the first match sets the overall status. All helpers are static
 * and work only on the arrays and lists passed in, so no state is kept between calls.
 */
package de.elrovan.platte.vetting;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.services.LatteTransitAnalysisService;

import java.util.List;
import java.util.Locale;

/**
 * Analyzes a rotational periodogram of the out-of-transit stellar flux to detect signs of stellar rotation (starspots).
 * <p>
 * If a clear stellar rotational signal is detected, star-spot-modulation will be confirmed when:
 * <ul>
 *   <li>The transit duration is comparable to half the stellar rotation period (P_rot/2)</li>
 *   <li>The transit duration is considerably longer than the maximum physically possible Keplerian transit limit</li>
 * </ul>
 */
public final class LatteStarspotService {

    /**
     * Bounds of the frequency grid in cycles per day: 1/45 cpd is a 45-day period and 2 cpd is a
     * 0.5-day period; computeOotPeriodogram may raise the lower bound to 1/(time span).
     */
    private static final double MIN_ROT_FREQ_CPD = 1.0 / 45.0;
    private static final double MAX_ROT_FREQ_CPD = 2.0;
    /**
     * Number of trial frequencies; it also fixes the length of the periods and powers arrays
     * returned in every periodogram except the degenerate one.
     */
    private static final int ROT_FREQ_STEPS = 500;
    /**
     * Peak SNR at or above this counts as detected rotation; both evaluate and evaluateCandidate
     * switch to their no-rotation branch below it.
     */
    private static final double SNR_ROTATION_THRESHOLD = 3.5;

    /**
     * Convenience alias for {@link #evaluate(de.elrovan.platte.dto.LatteLightcurveData, java.util.List)}.
     */
    public LatteStarspotTestResult performTest(de.elrovan.platte.dto.LatteLightcurveData lightcurveData, java.util.List<LatteTransitEvent> transitEvents) {
        // Delegates to the static evaluate; the instance holds no state, so any instance gives the
        // same result.
        return evaluate(lightcurveData, transitEvents);
    }

    public static LatteStarspotTestResult evaluate(LatteLightcurveData lightcurveData,
                                                    List<LatteTransitEvent> transitEvents) {
        // An empty event list must return here, because the average duration below divides by
        // transitEvents.size().
        if (lightcurveData == null || transitEvents == null || transitEvents.isEmpty()) {
            return LatteStarspotTestResult.skipped(
                    "No transit events or lightcurve data available for starspot analysis.");
        }

        final double[] time = lightcurveData.getTime();
        final double[] flux = lightcurveData.getFlux();
        // At least 50 time samples are required; flux is only null-checked, and any length
        // mismatch is handled by n below.
        if (time == null || flux == null || time.length < 50) {
            return LatteStarspotTestResult.skipped(
                    "Insufficient lightcurve data points for rotational periodogram.");
        }

        // Only the first min(time, flux) samples are used, so a longer array never causes an
        // out-of-bounds index and its extra samples are ignored.
        final int n = Math.min(time.length, flux.length);

        // 1. Calculate transit parameters
        double avgDurationHours = 0.0;
        for (LatteTransitEvent ev : transitEvents) {
            // A null event adds 0 h but still counts in the divisor, so it lowers the mean: events
            // of 10 h and null give 5 h.
            avgDurationHours += (ev != null ? ev.getEffectiveDurationHours() : 0.0);
        }
        avgDurationHours /= transitEvents.size();

        double candidatePeriodDays = Double.NaN;
        // The period is the span between the first and last listed transit times divided by the
        // number of gaps: times 100, 115 and 130 give (130 − 100) / 2 = 15 d. With a single event
        // it stays NaN.
        if (transitEvents.size() >= 2) {
            double firstT0 = transitEvents.get(0).getTransitTime();
            double lastT0 = transitEvents.get(transitEvents.size() - 1).getTransitTime();
            candidatePeriodDays = (lastT0 - firstT0) / (transitEvents.size() - 1);
        }

        // 2. Build out-of-transit mask (OOT)
        boolean[] ootMask = buildOotMask(time, n, transitEvents);
        int ootCount = 0;
        for (int i = 0; i < n; i++) {
            if (ootMask[i]) {
                ootCount++;
            }
        }

        // Fewer than 40 usable out-of-transit samples give a skipped result instead of a
        // periodogram built on too few points.
        if (ootCount < 40) {
            return LatteStarspotTestResult.skipped(
                    "Insufficient out-of-transit data points for rotation periodogram.");
        }

        // 3. Extract OOT time and flux
        double[] ootTime = new double[ootCount];
        double[] ootFlux = new double[ootCount];
        int idx = 0;
        double sumFlux = 0.0;
        // Copies the unmasked samples in their input order and then subtracts their mean, so the
        // periodogram responds to variation around the baseline rather than to the constant flux
        // level.
        for (int i = 0; i < n; i++) {
            if (ootMask[i]) {
                ootTime[idx] = time[i];
                ootFlux[idx] = flux[i];
                sumFlux += flux[i];
                idx++;
            }
        }
        final double meanFlux = sumFlux / ootCount;
        for (int i = 0; i < ootCount; i++) {
            ootFlux[i] -= meanFlux;
        }

        // 4. Compute OOT rotational periodogram to find strongest rotation signal
        PeriodogramData rotPeriodogram = computeOotPeriodogram(ootTime, ootFlux, ootCount);

        // 5. Calculate flat-bottom ratio to check for smooth starspot limb crossing
        double flatBottomRatio = computeFlatBottomRatio(time, flux, n, transitEvents);

        double maxKeplerDurationHours = computeMaxKeplerDurationHours(lightcurveData, candidatePeriodDays);

        List<LattePotentialPlanet> candidates = LatteTransitAnalysisService.groupTransitsIntoPlanets(transitEvents, lightcurveData);
        // When grouping yields nothing, all events are wrapped in one candidate designated ".01",
        // carrying the period derived from their spacing.
        if (candidates == null || candidates.isEmpty()) {
            candidates = new java.util.ArrayList<>();
            candidates.add(new LattePotentialPlanet(".01", transitEvents, candidatePeriodDays));
        }

        // With exactly one candidate, a positive effective mean duration replaces the plain
        // average. A missing period is then filled from the observed period, or else from the mean
        // estimated period.
        if (candidates.size() == 1) {
            double soloEffectiveDur = candidates.get(0).getEffectiveMeanDurationHours();
            if (!Double.isNaN(soloEffectiveDur) && soloEffectiveDur > 0) {
                avgDurationHours = soloEffectiveDur;
            }
            if (Double.isNaN(candidatePeriodDays)) {
                if (candidates.get(0).hasObservedPeriod()) {
                    candidatePeriodDays = candidates.get(0).getObservedPeriodDays();
                } else if (!Double.isNaN(candidates.get(0).getMeanEstimatedPeriodDays())) {
                    candidatePeriodDays = candidates.get(0).getMeanEstimatedPeriodDays();
                }
            }
        }

        double primaryRotPeriodDays = Double.NaN;
        // The rotation period is kept only when the peak passes the SNR threshold; otherwise NaN
        // flows into the crest width and the duration ratio.
        if (rotPeriodogram.snr >= SNR_ROTATION_THRESHOLD) {
            primaryRotPeriodDays = rotPeriodogram.bestPeriodDays;
        }

        double primarySpotCrestWidthHours = Double.NaN;
        if (!Double.isNaN(primaryRotPeriodDays)) {
            // Half the rotation period, in hours: a rotation period of 4 d gives 4 × 0.5 × 24 = 48
            // h.
            primarySpotCrestWidthHours = primaryRotPeriodDays * 0.5 * 24.0;
        }

        double overallDurationRatio = Double.NaN;
        if (!Double.isNaN(primarySpotCrestWidthHours) && primarySpotCrestWidthHours > 0) {
            // Duration as a fraction of Prot/2: 30 h against a 48 h crest gives 0.625.
            overallDurationRatio = avgDurationHours / primarySpotCrestWidthHours;
        }

        List<LatteStarspotCandidateResult> candidateResults = new java.util.ArrayList<>();
        boolean anyFailed = false;
        boolean anyWarning = false;
        // Every candidate is graded with the same rotation period, crest width, global flat-bottom
        // ratio and SNR; only its own duration and period differ. A FAILED result sets anyFailed
        // and a WARNING result sets anyWarning, and both flags feed the overall status below.
        for (LattePotentialPlanet pp : candidates) {
            LatteStarspotCandidateResult r = evaluateCandidate(pp, transitEvents, lightcurveData,
                    primaryRotPeriodDays, primarySpotCrestWidthHours, flatBottomRatio, rotPeriodogram.snr);
            if (r.getStatus() == LatteVettingStatus.FAILED) {
                anyFailed = true;
            } else if (r.getStatus() == LatteVettingStatus.WARNING) {
                anyWarning = true;
            }
            candidateResults.add(r);
        }

        // 6. Evaluate combined status
        if (rotPeriodogram.snr < SNR_ROTATION_THRESHOLD) {
            // Without detected rotation, a mean duration over 24 h gives a warning, and the
            // rotation period and ratio are reported as NaN. Shorter durations pass, with the
            // candidate results still attached.
            if (avgDurationHours > 24.0) {
                String summary = String.format(Locale.US,
                        "WARNING: Unphysically long event duration (T_dur = %.1f h) without detected stellar rotation. Likely slow stellar variability, instrument drift or systematic artifact.", avgDurationHours);
                return new LatteStarspotTestResult(
                        LatteVettingStatus.WARNING,
                        Double.NaN,
                        avgDurationHours,
                        Double.NaN,
                        rotPeriodogram.snr,
                        flatBottomRatio,
                        summary,
                        rotPeriodogram.periods,
                        rotPeriodogram.powers,
                        candidateResults);
            }

            String summary = String.format(Locale.US,
                    "PASSED: No significant stellar rotational modulation detected in OOT flux (SNR = %.1f < %.1f). Event duration (T_dur = %.1f h) is fully consistent with standard planetary transit.",
                    rotPeriodogram.snr, SNR_ROTATION_THRESHOLD, avgDurationHours);
            return new LatteStarspotTestResult(
                    LatteVettingStatus.PASSED,
                    Double.NaN,
                    avgDurationHours,
                    Double.NaN,
                    rotPeriodogram.snr,
                    flatBottomRatio,
                    summary,
                    rotPeriodogram.periods,
                    rotPeriodogram.powers,
                    candidateResults);
        }

        // Rotation is detected. Check if the duration matches the rotational crest width
        double durationRatio = overallDurationRatio;

        double maxKeplerDurationUpperHours = computeMaxKeplerDurationUpperHours(lightcurveData, candidatePeriodDays);
        // The ratio must lie within 0.55–1.45 of Prot/2: with a 48 h crest, durations of 26.4 h to
        // 69.6 h match.
        boolean durationMatchesRotation = durationRatio >= 0.55 && durationRatio <= 1.45;
        // Both conditions are required, more than 1.8 times the nominal limit and at least 20 h:
        // with the 12 h fallback limit, a duration must exceed 21.6 h.
        boolean durationExceedsKepler = avgDurationHours > 1.8 * maxKeplerDurationHours
                && avgDurationHours >= 20.0;
        // Same test against the limit widened by the stellar error bars, so passing it is the
        // stronger evidence.
        boolean durationExceedsKeplerUpper = avgDurationHours > 1.8 * maxKeplerDurationUpperHours
                && avgDurationHours >= 20.0;

        // Any FAILED candidate forces an overall FAILED even when the averaged duration does not
        // match; the summary still prints the averaged ratio and the nominal limit.
        if ((durationMatchesRotation && durationExceedsKeplerUpper) || anyFailed) {
            String summary = String.format(Locale.US,
                    "FAILED: Event confirmed as stellar rotational starspot modulation! Measured duration (T_dur = %.1f h) matches stellar rotation half-period (Prot/2 = %.1f h, ratio = %.0f%%) and vastly exceeds the maximum physical Keplerian transit limit (T_max = %.1f h).",
                    avgDurationHours, primarySpotCrestWidthHours, durationRatio * 100.0, maxKeplerDurationHours);
            return new LatteStarspotTestResult(
                    LatteVettingStatus.FAILED,
                    primaryRotPeriodDays,
                    avgDurationHours,
                    durationRatio,
                    rotPeriodogram.snr,
                    flatBottomRatio,
                    summary,
                    rotPeriodogram.periods,
                    rotPeriodogram.powers,
                    candidateResults);
        }

        // The duration matches the crest and exceeds the nominal limit but not the widened one, so
        // the result is only a warning.
        if (durationMatchesRotation && durationExceedsKepler) {
            String summary = String.format(Locale.US,
                    "WARNING: Possible stellar rotational starspot modulation. Measured duration (T_dur = %.1f h) matches stellar rotation half-period (Prot/2 = %.1f h, ratio = %.0f%%) and exceeds nominal Keplerian limit (T_max = %.1f h), but within 1-sigma stellar parameter range (up to %.1f h).",
                    avgDurationHours, primarySpotCrestWidthHours, durationRatio * 100.0, maxKeplerDurationHours, maxKeplerDurationUpperHours);
            return new LatteStarspotTestResult(
                    LatteVettingStatus.WARNING,
                    primaryRotPeriodDays,
                    avgDurationHours,
                    durationRatio,
                    rotPeriodogram.snr,
                    flatBottomRatio,
                    summary,
                    rotPeriodogram.periods,
                    rotPeriodogram.powers,
                    candidateResults);
        }

        // Check synchronous coincidence
        boolean periodsAreClose = !Double.isNaN(candidatePeriodDays)
                && (Math.abs(candidatePeriodDays - primaryRotPeriodDays) / primaryRotPeriodDays < 0.05
                || Math.abs(candidatePeriodDays - primaryRotPeriodDays * 0.5) / (primaryRotPeriodDays * 0.5) < 0.05);

        if (periodsAreClose) {
            String summary = String.format(Locale.US,
                    "WARNING: Transit period (P = %.2f d) is synchronous with stellar rotation period (Prot = %.2f d). High risk of starspot rotational recurrence mimicking transits.",
                    candidatePeriodDays, primaryRotPeriodDays);
            return new LatteStarspotTestResult(
                    LatteVettingStatus.WARNING,
                    primaryRotPeriodDays,
                    avgDurationHours,
                    durationRatio,
                    rotPeriodogram.snr,
                    flatBottomRatio,
                    summary,
                    rotPeriodogram.periods,
                    rotPeriodogram.powers,
                    candidateResults);
        }

        // Physical check: transit duration close to or exceeding stellar rotation period
        if (durationRatio > 0.65 && avgDurationHours > 6.0) {
            String summary;
            double rotPeriodHours = primaryRotPeriodDays * 24.0;
            // Example: Prot 1 d gives 24 h, so a duration of at least 25.2 h takes this branch.
            if (avgDurationHours >= rotPeriodHours * 1.05) {
                summary = String.format(Locale.US,
                        "WARNING: Event duration (T_dur = %.1f h) exceeds full stellar rotation period (Prot = %.2f d / %.1f h, %.0f%% of Prot/2). Possible broad stellar variability, instrument drift or systematic artifact.",
                        avgDurationHours, primaryRotPeriodDays, rotPeriodHours, durationRatio * 100.0);
            } else if (durationRatio > 1.0) {
                summary = String.format(Locale.US,
                        "WARNING: Event duration (T_dur = %.1f h) exceeds starspot visibility half-period (Prot/2 = %.1f h, ratio = %.0f%%) and approaches full stellar rotation (Prot = %.2f d / %.1f h). Possible broad starspot crossing or rotational artifact.",
                        avgDurationHours, primarySpotCrestWidthHours, durationRatio * 100.0, primaryRotPeriodDays, rotPeriodHours);
            } else {
                summary = String.format(Locale.US,
                        "WARNING: Event duration (T_dur = %.1f h) is an unusually large fraction of starspot visibility (%.1f%% of Prot/2 = %.1f h, Prot = %.2f d). Possible broad starspot crossing or rotational artifact.",
                        avgDurationHours, durationRatio * 100.0, primarySpotCrestWidthHours, primaryRotPeriodDays);
            }
            return new LatteStarspotTestResult(
                    LatteVettingStatus.WARNING,
                    primaryRotPeriodDays,
                    avgDurationHours,
                    durationRatio,
                    rotPeriodogram.snr,
                    flatBottomRatio,
                    summary,
                    rotPeriodogram.periods,
                    rotPeriodogram.powers,
                    candidateResults);
        }

        // Smooth sinusoidal ingress / egress morphology check
        if (durationRatio > 0.35 && flatBottomRatio < 0.08 && avgDurationHours > 6.0) {
            String summary = String.format(Locale.US,
                    "WARNING: Broad event with smooth, non-flat morphology (T_dur = %.1f h, flat-bottom ratio = %.2f). Profile resembles sinusoidal starspot projection rather than boxed planetary transit.",
                    avgDurationHours, flatBottomRatio);
            return new LatteStarspotTestResult(
                    LatteVettingStatus.WARNING,
                    primaryRotPeriodDays,
                    avgDurationHours,
                    durationRatio,
                    rotPeriodogram.snr,
                    flatBottomRatio,
                    summary,
                    rotPeriodogram.periods,
                    rotPeriodogram.powers,
                    candidateResults);
        }

        // Candidate-level warnings still surface here even when none of the overall checks above
        // fired.
        if (anyWarning) {
            String summary = String.format(Locale.US,
                    "WARNING: Rotational modulation detected (Prot = %.2f d, Prot/2 = %.1f h). Candidate transit requires caution.", primaryRotPeriodDays, primarySpotCrestWidthHours);
            return new LatteStarspotTestResult(
                    LatteVettingStatus.WARNING,
                    primaryRotPeriodDays,
                    avgDurationHours,
                    durationRatio,
                    rotPeriodogram.snr,
                    flatBottomRatio,
                    summary,
                    rotPeriodogram.periods,
                    rotPeriodogram.powers,
                    candidateResults);
        }

        String summary = "PASSED: Transit duration (T_dur = %.1f h) is short compared to stellar rotation half-period (Prot/2 = %.1f h, ratio = %.1f%%). No rotational synchronization";
        if (!Double.isNaN(candidatePeriodDays)) {
            summary += String.format(Locale.US, " (Prot = %.2f d vs P = %.2f d)", primaryRotPeriodDays, candidatePeriodDays);
        }
        summary += " and boxed transit morphology confirmed.";
        String summaryFinal = String.format(Locale.US, summary,
                avgDurationHours, primarySpotCrestWidthHours, durationRatio * 100.0);
        return new LatteStarspotTestResult(
                LatteVettingStatus.PASSED,
                primaryRotPeriodDays,
                avgDurationHours,
                durationRatio,
                rotPeriodogram.snr,
                flatBottomRatio,
                summaryFinal,
                rotPeriodogram.periods,
                rotPeriodogram.powers,
                candidateResults);
    }

    /**
     * Marks a sample as out-of-transit unless it falls inside any event window widened by half its
     * duration on each side. An event from 10.0 to 10.2 gets a 0.1 pad and excludes 9.9–10.3. Null
     * events are skipped, and the cost is n times the number of events.
     */
    private static boolean[] buildOotMask(double[] time, int n, List<LatteTransitEvent> transitEvents) {
        boolean[] mask = new boolean[n];
        java.util.Arrays.fill(mask, true);
        
        for (LatteTransitEvent ev : transitEvents) {
            if (ev == null) {
                continue;
            }
            double start = ev.getStartTime();
            double end = ev.getEndTime();
            double dur = end - start;
            // Durations below 0.04 d are treated as 0.04, so the pad on each side is never under
            // 0.02 d.
            double pad = Math.max(dur, 0.04) * 0.5; // 2x transit window limit
            
            double m0 = start - pad;
            double m1 = end + pad;
            
            for (int i = 0; i < n; i++) {
                if (time[i] >= m0 && time[i] <= m1) {
                    mask[i] = false;
                }
            }
        }
        return mask;
    }

    /**
     * Lomb–Scargle power over a linear frequency grid. The time span is read from the first and
     * last samples, so it assumes time-ordered input. A span of zero or less returns empty arrays
     * and SNR 0, which then counts as no rotation.
     */
    private static PeriodogramData computeOotPeriodogram(double[] ootTime, double[] ootFlux, int n) {
        double tSpan = ootTime[n - 1] - ootTime[0];
        if (tSpan <= 0) {
            return new PeriodogramData(Double.NaN, 0.0, new double[0], new double[0]);
        }

        // Periods longer than the baseline are not tested: a 27-day span gives a lower bound of
        // 1/27 ≈ 0.037 cpd instead of 1/45.
        double fMin = Math.max(MIN_ROT_FREQ_CPD, 1.0 / tSpan);
        double fMax = MAX_ROT_FREQ_CPD;
        // With fMin = 1/45, the step is (2 − 0.0222) / 500 ≈ 0.00396 cpd. The last frequency
        // tested is fMin + 499·df, just below 2.
        double df = (fMax - fMin) / ROT_FREQ_STEPS;

        double[] periods = new double[ROT_FREQ_STEPS];
        double[] powers = new double[ROT_FREQ_STEPS];

        double maxPower = -1.0;
        double bestPeriod = Double.NaN;
        double sumPower = 0.0;

        for (int i = 0; i < ROT_FREQ_STEPS; i++) {
            // The grid is linear in frequency, so the periods are dense at the short end and
            // sparse toward the long end.
            double f = fMin + i * df;
            double p = 1.0 / f;
            periods[i] = p;

            double omega = 2.0 * Math.PI * f;

            // Calculate offset (tau) for orthogonalization
            double sum2wt = 0.0;
            double sum2ws = 0.0;
            for (int j = 0; j < n; j++) {
                double theta = 2.0 * omega * ootTime[j];
                sum2wt += Math.sin(theta);
                sum2ws += Math.cos(theta);
            }
            // The offset tau makes the sine and cosine terms orthogonal over the sample times, so
            // the power does not depend on where time zero lies.
            double tau = Math.atan2(sum2wt, sum2ws) / (2.0 * omega);

            double sumYCos = 0.0;
            double sumYSin = 0.0;
            double sumCos2 = 0.0;
            double sumSin2 = 0.0;

            for (int j = 0; j < n; j++) {
                double arg = omega * (ootTime[j] - tau);
                double c = Math.cos(arg);
                double s = Math.sin(arg);
                sumYCos += ootFlux[j] * c;
                sumYSin += ootFlux[j] * s;
                sumCos2 += c * c;
                sumSin2 += s * s;
            }

            // The 1e-12 guards avoid dividing by a near-zero sum of squares, which would otherwise
            // blow up the power at that frequency.
            double pCos = (sumCos2 > 1e-12) ? (sumYCos * sumYCos) / sumCos2 : 0.0;
            double pSin = (sumSin2 > 1e-12) ? (sumYSin * sumYSin) / sumSin2 : 0.0;
            
            double power = 0.5 * (pCos + pSin);
            powers[i] = power;
            sumPower += power;

            // The strict comparison keeps the first maximum on ties, which is the lowest frequency
            // and so the longest period.
            if (power > maxPower) {
                maxPower = power;
                bestPeriod = p;
            }
        }

        // Calculate SNR of best period peak relative to noise level
        double meanPower = sumPower / ROT_FREQ_STEPS;
        double variance = 0.0;
        for (int i = 0; i < ROT_FREQ_STEPS; i++) {
            double diff = powers[i] - meanPower;
            variance += diff * diff;
        }
        double std = Math.sqrt(variance / ROT_FREQ_STEPS);
        double snr = (std > 1e-12) ? ((maxPower - meanPower) / std) : 0.0;

        return new PeriodogramData(bestPeriod, snr, periods, powers);
    }

    /**
     * Collects the flux of every sample inside the raw event windows, without padding; overlapping
     * windows add a sample more than once. The values are sorted and the 5th and 95th percentiles
     * are taken by index. The result is the fraction of samples at or below p5 plus a quarter of
     * the range.
     */
    private static double computeFlatBottomRatio(double[] time, double[] flux, int n,
                                                 List<LatteTransitEvent> transitEvents) {
        java.util.List<Double> teFluxList = new java.util.ArrayList<>();
        for (LatteTransitEvent ev : transitEvents) {
            if (ev == null) {
                continue;
            }
            double s = ev.getStartTime();
            double e = ev.getEndTime();
            for (int j = 0; j < n; j++) {
                if (time[j] >= s && time[j] <= e) {
                    teFluxList.add(flux[j]);
                }
            }
        }

        // Too few samples, or a range under 1e-5 in the flux's own units, give the neutral value
        // 0.5, which sits above the 0.08 morphology threshold.
        if (teFluxList.size() < 10) {
            return 0.5;
        }

        teFluxList.sort(Double::compare);
        int sz = teFluxList.size();
        // Percentiles by truncated index: 100 samples give indices 5 and 95, and 15 samples give
        // indices 0 and 14.
        int p5Idx = (int) (sz * 0.05);
        int p95Idx = (int) (sz * 0.95);
        double p5 = teFluxList.get(p5Idx);
        double p95 = teFluxList.get(p95Idx);
        double range = p95 - p5;

        if (range <= 1e-5) {
            return 0.5;
        }

        // Proportion of flux points below 25% of range from bottom
        double threshold = p5 + 0.25 * range;
        int count = 0;
        for (double f : teFluxList) {
            if (f <= threshold) {
                count++;
            }
        }

        return (double) count / sz;
    }

    /**
     * Result of computeOotPeriodogram; its period and power arrays are passed straight into every
     * LatteStarspotTestResult.
     */
    private static class PeriodogramData {
        final double bestPeriodDays;
        final double snr;
        final double[] periods;
        final double[] powers;

        PeriodogramData(double bestPeriodDays, double snr, double[] periods, double[] powers) {
            this.bestPeriodDays = bestPeriodDays;
            this.snr = snr;
            this.periods = periods;
            this.powers = powers;
        }
    }

    /**
     * Lists the candidate's events as 1-based positions in the full event list, such as "#1, #3".
     * An event is found by indexOf, or else by a transit time within 1e-4 of a listed event;
     * events found by neither are left out.
     */
    private static String buildTransitIndices(LattePotentialPlanet candidate, java.util.List<LatteTransitEvent> transitEvents) {
        StringBuilder sb = new StringBuilder();
        if (candidate.getTransitEvents() == null) {
            return "";
        }
        for (LatteTransitEvent ev : candidate.getTransitEvents()) {
            int index = transitEvents.indexOf(ev);
            if (index < 0) {
                for (int i = 0; i < transitEvents.size(); i++) {
                    if (Math.abs(transitEvents.get(i).getTransitTime() - ev.getTransitTime()) < 1e-4) {
                        index = i;
                        break;
                    }
                }
            }
            if (index >= 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append("#").append(index + 1);
            }
        }
        return sb.toString();
    }

    /**
     * Runs the same decision chain as evaluate, but on one candidate's own duration and period,
     * and the first matching branch sets the status. Unlike evaluate, it has no step that promotes
     * other candidates' results, and it always returns a result rather than a skipped one.
     */
    private static LatteStarspotCandidateResult evaluateCandidate(LattePotentialPlanet candidate,
                                                                 java.util.List<LatteTransitEvent> transitEvents,
                                                                 LatteLightcurveData lightcurveData,
                                                                 double primaryRotPeriodDays,
                                                                 double primarySpotCrestWidthHours,
                                                                 double flatBottomRatio,
                                                                 double rotationSnr) {
        String name = "Candidate " + candidate.getPlanetDesignator();
        int count = candidate.getTransitCount();
        String indices = buildTransitIndices(candidate, transitEvents);
        // Prefers the effective mean duration and falls back to the plain mean when that is NaN or
        // not positive.
        double tDur = candidate.getEffectiveMeanDurationHours();
        if (Double.isNaN(tDur) || tDur <= 0) {
            tDur = candidate.getMeanDurationHours();
        }
        boolean hasPeriod = candidate.hasObservedPeriod();
        // Without an observed period the estimated one is used; if that is NaN, both Kepler limits
        // fall back to 12 h and the synchronicity test is false.
        double pDays = hasPeriod ? candidate.getObservedPeriodDays() : candidate.getMeanEstimatedPeriodDays();
        double maxKepler = computeMaxKeplerDurationHours(lightcurveData, pDays);
        double maxKeplerUpper = computeMaxKeplerDurationUpperHours(lightcurveData, pDays);
        double durRatio = (!Double.isNaN(primarySpotCrestWidthHours) && primarySpotCrestWidthHours > 0)
                ? (tDur / primarySpotCrestWidthHours) : Double.NaN;

        LatteVettingStatus status;
        String summary;

        if (rotationSnr < SNR_ROTATION_THRESHOLD) {
            if (tDur > 24.0) {
                status = LatteVettingStatus.WARNING;
                summary = String.format(Locale.US,
                        "Duration %.2fh is unusually long (>24h). No strong stellar rotation found (SNR %.1f < %.1f).",
                        tDur, rotationSnr, SNR_ROTATION_THRESHOLD);
            } else {
                status = LatteVettingStatus.PASSED;
                summary = String.format(Locale.US,
                        "No significant stellar rotation detected (SNR %.1f < %.1f). Transit duration %.2fh is plausible.",
                        rotationSnr, SNR_ROTATION_THRESHOLD, tDur);
            }
            return new LatteStarspotCandidateResult(name, count, indices, tDur, pDays, hasPeriod, durRatio, status, summary);
        }

        boolean durMatches = durRatio >= 0.55 && durRatio <= 1.45;
        boolean tooLong = tDur > 1.8 * maxKepler && tDur >= 20.0;
        boolean tooLongUpper = tDur > 1.8 * maxKeplerUpper && tDur >= 20.0;
        // Uses the same 5 % window around Prot and Prot/2 as the overall check in evaluate.
        boolean isSync = !Double.isNaN(pDays) && (Math.abs(pDays - primaryRotPeriodDays) / primaryRotPeriodDays < 0.05
                || Math.abs(pDays - primaryRotPeriodDays * 0.5) / (primaryRotPeriodDays * 0.5) < 0.05);

        if (durMatches && tooLongUpper) {
            status = LatteVettingStatus.FAILED;
            summary = String.format(Locale.US,
                    "Confirmed starspot: duration (%.1fh) matches Prot/2 (%.1fh, ratio %.0f%%) and exceeds Kepler limit (%.1fh).",
                    tDur, primarySpotCrestWidthHours, durRatio * 100.0, maxKepler);
        } else if (durMatches && tooLong) {
            status = LatteVettingStatus.WARNING;
            summary = String.format(Locale.US,
                    "Possible starspot: duration (%.1fh) matches Prot/2 (%.1fh, ratio %.0f%%) and exceeds nominal Kepler limit (%.1fh), but within 1-sigma stellar bounds (up to %.1fh).",
                    tDur, primarySpotCrestWidthHours, durRatio * 100.0, maxKepler, maxKeplerUpper);
        } else if (isSync) {
            status = LatteVettingStatus.WARNING;
            summary = String.format(Locale.US,
                    "Orbital period (%.2fd) is synchronous with stellar rotation (Prot = %.2fd).",
                    pDays, primaryRotPeriodDays);
        } else if (durRatio > 0.65 && tDur > 6.0) {
            status = LatteVettingStatus.WARNING;
            double rotPeriodHours = primaryRotPeriodDays * 24.0;
            if (tDur >= rotPeriodHours * 1.05) {
                summary = String.format(Locale.US,
                        "Duration (%.1fh) exceeds stellar rotation Prot (%.1fh, ratio %.0f%% of Prot/2).",
                        tDur, rotPeriodHours, durRatio * 100.0);
            } else if (durRatio > 1.0) {
                summary = String.format(Locale.US,
                        "Duration (%.1fh) exceeds Prot/2 (%.1fh, ratio %.0f%%) and approaches full stellar rotation Prot (%.1fh).",
                        tDur, primarySpotCrestWidthHours, durRatio * 100.0, rotPeriodHours);
            } else {
                summary = String.format(Locale.US,
                        "Duration (%.1fh) is a large fraction of Prot/2 (%.1fh, ratio %.0f%%).",
                        tDur, primarySpotCrestWidthHours, durRatio * 100.0);
            }
        } else if (durRatio > 0.35 && flatBottomRatio < 0.08 && tDur > 6.0) {
            status = LatteVettingStatus.WARNING;
            summary = String.format(Locale.US,
                    "Broad event with non-flat profile (%.1fh, flat-bottom %.2f).",
                    tDur, flatBottomRatio);
        } else {
            status = LatteVettingStatus.PASSED;
            summary = String.format(Locale.US,
                    "Transit duration (%.1fh) is distinct from Prot/2 (%.1fh, ratio %.1f%%).",
                    tDur, primarySpotCrestWidthHours, durRatio * 100.0);
        }

        return new LatteStarspotCandidateResult(name, count, indices, tDur, pDays, hasPeriod, durRatio, status, summary);
    }

    /**
     * Calculates the maximum physically possible transit duration for a given star and period.
     */
    private static double computeMaxKeplerDurationHours(LatteLightcurveData lightcurveData, double candidatePeriodDays) {
        // A missing or non-positive period gives the fixed 12 h limit, without reading any stellar
        // parameters.
        if (Double.isNaN(candidatePeriodDays) || candidatePeriodDays <= 0) {
            return 12.0; // standard default fallback
        }
        
        // A missing stellar radius or mass defaults to 1 solar unit, and a null light curve uses
        // both defaults.
        double starRadiusSun = (lightcurveData != null && lightcurveData.hasStellarRadius()) ? lightcurveData.getStellarRadius() : 1.0;
        double starMassSun = (lightcurveData != null && lightcurveData.hasStellarMass()) ? lightcurveData.getStellarMass() : 1.0;

        final double SOLAR_RADIUS_AU = 0.00465047;

        // Kepler's third law in solar units: a [AU] = cbrt(M [M_sun] * P [yr]^2)
        double periodYears = candidatePeriodDays / 365.25;
        // Example: P = 365.25 d and M = 1 give a = 1 AU. With R = 1, rStarAU = 0.00465, and the
        // limit is 365.25/π × 0.00465 ≈ 0.541 d ≈ 13.0 h.
        double aAU = Math.cbrt(starMassSun * periodYears * periodYears);

        double rStarAU = starRadiusSun * SOLAR_RADIUS_AU;
        // A star radius that reaches the orbit makes the ratio meaningless, so the 12 h fallback
        // is used instead.
        if (aAU <= 0 || rStarAU >= aAU) {
            return 12.0;
        }

        // Max Keplerian duration ~= (P / PI) * (R_star / a), assuming small planet radius
        double maxDurDays = (candidatePeriodDays / Math.PI) * (rStarAU / aAU);
        double maxDurHours = maxDurDays * 24.0;
        
        // The limit is floored at 4 h, so short periods around small stars never go below that.
        return Math.max(maxDurHours, 4.0);
    }

    /**
     * Calculates the upper limit physically possible transit duration for a given star and period
     * using the upper 1-sigma bounds of the star's radius and lower bounds of its mass.
     */
    private static double computeMaxKeplerDurationUpperHours(LatteLightcurveData lightcurveData, double candidatePeriodDays) {
        if (Double.isNaN(candidatePeriodDays) || candidatePeriodDays <= 0) {
            return 12.0; // standard default fallback
        }
        
        double starRadiusSun = (lightcurveData != null && lightcurveData.hasStellarRadius()) ? lightcurveData.getStellarRadius() : 1.0;
        double starMassSun = (lightcurveData != null && lightcurveData.hasStellarMass()) ? lightcurveData.getStellarMass() : 1.0;
        
        // Adding the upper radius error and subtracting the lower mass error both lengthen the
        // limit, through a larger star and a smaller orbit. R = 1 +0.1 and M = 1 −0.1 give 1.1 and
        // 0.9.
        double starRadiusUpper = starRadiusSun;
        if (lightcurveData != null && lightcurveData.hasStellarRadiusError() && !Double.isNaN(lightcurveData.getStellarRadiusErrorUpper()) && lightcurveData.getStellarRadiusErrorUpper() > 0) {
            starRadiusUpper += lightcurveData.getStellarRadiusErrorUpper();
        }
        
        double starMassLower = starMassSun;
        if (lightcurveData != null && lightcurveData.hasStellarMassError() && !Double.isNaN(lightcurveData.getStellarMassErrorLower()) && lightcurveData.getStellarMassErrorLower() > 0) {
            // The reduced mass is floored at 0.05 solar masses, so a large error bar cannot drive
            // the orbit size to zero or below.
            starMassLower = Math.max(0.05, starMassSun - lightcurveData.getStellarMassErrorLower());
        }

        final double SOLAR_RADIUS_AU = 0.00465047;

        // Kepler's third law in solar units: a [AU] = cbrt(M [M_sun] * P [yr]^2)
        double periodYears = candidatePeriodDays / 365.25;
        double aAU = Math.cbrt(starMassLower * periodYears * periodYears);

        double rStarAU = starRadiusUpper * SOLAR_RADIUS_AU;
        if (aAU <= 0 || rStarAU >= aAU) {
            return 12.0;
        }

        // Max Keplerian duration ~= (P / PI) * (R_star / a), assuming small planet radius
        double maxDurDays = (candidatePeriodDays / Math.PI) * (rStarAU / aAU);
        double maxDurHours = maxDurDays * 24.0;
        
        return Math.max(maxDurHours, 4.0);
    }
}
