/*
 * Runs five independent plausibility checks on a set of marked transit dips in a lightcurve and
 * bundles their outcomes into one LatteVettingResult. performVetting copies the transits and sorts
 * them by transit time. Every check then reads that same ordered list together with the shared
 * LatteLightcurveData, and none changes either. The odd–even, secondary-eclipse and
 * photometric-noise checks read the time and flux arrays directly and skip NaN and non-positive
 * samples, while the radius check derives a size from the mean depth and the stellar radius. A
 * test that cannot run still reports passed as true, with a message giving the reason, and four of
 * the five results also record in their first flag whether the test ran.
 */
package de.elrovan.datenbank.latte.vetting;

import de.elrovan.datenbank.latte.dto.LatteLightcurveData;
import de.elrovan.datenbank.latte.dto.LatteTransitEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Automated Transit Signal Vetting Service.
 * Performs physical validation checks on detected transit signals, including
 * Odd-Even Depth Test (EB rejection) and Momentum Dump Check (artifact
 * rejection).
 */
public class LatteVettingService {

    /**
     * Sigma level at which an odd–even depth difference or a phase-0.5 dip counts as significant;
     * those two tests pass only when sigma is strictly below it. The noise test uses its own
     * literal 3.0 for SNR instead.
     */
    public static final double SIGNIFICANCE_THRESHOLD_SIGMA = 3.0;

    /**
     * Performs all automated vetting tests on detected transit signals.
     *
     * @param data             The lightcurve data.
     * @param detectedTransits List of detected transit events.
     * @return Comprehensive automated vetting results.
     */
    public LatteVettingResult performVetting(LatteLightcurveData data, List<LatteTransitEvent> detectedTransits) {
        // Sort transits by transit time
        List<LatteTransitEvent> sorted = (detectedTransits != null) ? new ArrayList<>(detectedTransits)
                : Collections.emptyList();
        // Sorting by transit time makes list position equal to chronological order. The odd–even
        // split, the period taken from the first and last events, and the 1-based event numbers in
        // the momentum-dump message all rely on this. The copy leaves the caller's list unchanged.
        sorted.sort((Comparator<LatteTransitEvent>) (t1, t2) -> Double.compare(t1.getTransitTime(),
                t2.getTransitTime()));

        LatteOddEvenTestResult oddEven = evaluateOddEven(sorted, data);
        LatteSecondaryEclipseTestResult secondary = evaluateSecondaryEclipse(sorted, data);
        LatteMomentumDumpTestResult momDump = evaluateMomentumDumps(sorted, data);
        LattePlanetaryRadiusTestResult radius = evaluatePlanetaryRadius(sorted, data);
        LattePhotometricNoiseTestResult noise = evaluatePhotometricNoise(sorted, data);

        return new LatteVettingResult(oddEven, secondary, momDump, radius, noise);
    }

    /**
     * Odd-Even Depth Test (also known as the Alternating Transit Test).
     */
    private LatteOddEvenTestResult evaluateOddEven(List<LatteTransitEvent> sorted, LatteLightcurveData data) {
        // With fewer than two events there is no even group, so the test is reported as not run
        // but passed.
        if (sorted.size() < 2) {
            return new LatteOddEvenTestResult(
                    false, 0.0, 0.0, 0.0, 0.0, true, "At least 2 transits required for Odd-Even depth comparison.");
        }

        List<LatteTransitEvent> oddTransits = new ArrayList<>();
        List<LatteTransitEvent> evenTransits = new ArrayList<>();

        // Alternation is by position in the sorted list: indices 0, 2 and 4 (the first, third and
        // fifth events) form the odd group.
        for (int i = 0; i < sorted.size(); i++) {
            if (i % 2 == 0) {
                oddTransits.add(sorted.get(i));
            } else {
                evenTransits.add(sorted.get(i));
            }
        }

        double oddMeanDepth = computeMeanDepth(oddTransits);
        double evenMeanDepth = computeMeanDepth(evenTransits);

        // With exactly two events each group has one member, so both errors come from local flux
        // scatter rather than from the spread of depths.
        double oddError = computeStandardError(oddTransits, oddMeanDepth, data);
        double evenError = computeStandardError(evenTransits, evenMeanDepth, data);

        // Errors of the two group means add in quadrature. Example: odd mean 1000 ppm, even mean
        // 1200 ppm and errors 30 and 40 ppm give totalError 50 and sigma 200 / 50 = 4.0, which is
        // not below 3.0, so the test warns of an eclipsing binary.
        double diff = Math.abs(oddMeanDepth - evenMeanDepth);
        double totalError = Math.sqrt(oddError * oddError + evenError * evenError);
        // Guards the division below against a zero combined error; 5 ppm matches the floor used in
        // the error helpers.
        if (totalError <= 0.0) {
            totalError = 5.0; // minimum noise floor limit
        }

        double sigma = diff / totalError;
        boolean passed = sigma < SIGNIFICANCE_THRESHOLD_SIGMA;

        String msg;
        if (passed) {
            msg = String.format(
                    Locale.US,
                    "PASSED: Odd (%.0f ppm) and even (%.0f ppm) depths consistent within %.1f sigma.",
                    oddMeanDepth,
                    evenMeanDepth,
                    sigma);
        } else {
            msg = String.format(
                    Locale.US,
                    "WARNING: Significant depth difference between odd (%.0f ppm) and even (%.0f ppm) transits "
                            + "(%.1f sigma). Suspected eclipsing binary.",
                    oddMeanDepth,
                    evenMeanDepth,
                    sigma);
        }

        return new LatteOddEvenTestResult(true, oddMeanDepth, evenMeanDepth, diff, sigma, passed, msg);
    }

    /**
     * Arithmetic mean of getDepthPpm over the list. An empty list yields 0.0 instead of dividing
     * by zero. The radius and noise tests also use this as the overall depth.
     */
    private double computeMeanDepth(List<LatteTransitEvent> transits) {
        if (transits.isEmpty()) {
            return 0.0;
        }
        double sum = 0.0;
        for (LatteTransitEvent t : transits) {
            sum += t.getDepthPpm();
        }
        return sum / transits.size();
    }

    /**
     * Uncertainty of a group's mean depth in ppm, chosen by group size. An empty group gets 10
     * ppm, a single event gets a local flux-scatter estimate, and larger groups get the sample
     * standard error of their depths.
     */
    private double computeStandardError(List<LatteTransitEvent> transits, double meanDepth, LatteLightcurveData data) {
        if (transits.isEmpty()) {
            return 10.0; // baseline noise
        }
        if (transits.size() == 1) {
            // Single transit error estimated by processing lightcurve noise locally
            return estimateTransitDepthError(transits.get(0), data);
        }

        double sumSq = 0.0;
        for (LatteTransitEvent t : transits) {
            sumSq += Math.pow(t.getDepthPpm() - meanDepth, 2);
        }

        // Sample standard deviation (n - 1 denominator) divided by sqrt(n), floored at 5 ppm.
        // Example: depths 900 and 1100 with mean 1000 give sqrt(20000 / 1) ≈ 141.4, and dividing
        // by sqrt(2) gives about 100 ppm.
        double sem = Math.sqrt(sumSq / (transits.size() - 1)) / Math.sqrt(transits.size());
        return Math.max(5.0, sem);
    }

    /**
     * Estimates one event's depth error from the flux scatter just outside it: the standard
     * deviation of neighbouring out-of-transit samples divided by the square root of the
     * in-transit sample count. Returns 100 ppm when the data or the event is missing, or when too
     * few samples are found.
     */
    private double estimateTransitDepthError(LatteTransitEvent t, LatteLightcurveData data) {
        if (data == null || data.getDataPointCount() == 0 || t == null) {
            return 100.0;
        }

        double[] times = data.getTime();
        double[] fluxes = data.getFlux();
        int count = data.getDataPointCount();

        // Each out-of-transit band spans at least 0.2 days, or 1.5 times the duration (itself
        // floored at 0.05 days) if that is longer. Example: a 0.1-day event gives 0.15, so the
        // bands cover the 0.2 days before its start and after its end.
        double margin = Math.max(t.getDurationDays(), 0.05);
        double inStart = t.getStartTime();
        double inEnd = t.getEndTime();
        double outStart = inStart - Math.max(margin * 1.5, 0.2);
        double outEnd = inEnd + Math.max(margin * 1.5, 0.2);

        int inCount = 0;
        List<Double> outFluxes = new ArrayList<>();

        // Only the in-transit count is needed; the in-transit fluxes themselves are not used.
        // Points exactly at the start or end count as in-transit, which is why the out bands use
        // strict comparisons there.
        for (int i = 0; i < count; i++) {
            double t_val = times[i];
            double f_val = fluxes[i];
            if (Double.isNaN(f_val) || f_val <= 0.0) {
                continue;
            }

            if (t_val >= inStart && t_val <= inEnd) {
                inCount++;
            } else if ((t_val >= outStart && t_val < inStart) || (t_val > inEnd && t_val <= outEnd)) {
                outFluxes.add(f_val);
            }
        }

        // At least four out samples are needed for the sample deviation and two in samples for the
        // averaging; otherwise the fixed default applies.
        if (outFluxes.size() < 4 || inCount < 2) {
            return 100.0; // default error
        }

        double sumOut = 0.0;
        for (double f : outFluxes) {
            sumOut += f;
        }
        double meanOut = sumOut / outFluxes.size();

        double sumSqOut = 0.0;
        for (double f : outFluxes) {
            sumSqOut += Math.pow(f - meanOut, 2);
        }
        double stdOut = Math.sqrt(sumSqOut / (outFluxes.size() - 1));

        // Flux scatter is treated as a fraction of the flux level, so multiplying by 1e6 gives
        // ppm, the unit of the depths. The result is floored at 5 ppm.
        double errorFractional = stdOut / Math.sqrt(inCount);
        return Math.max(5.0, errorFractional * 1e6);
    }

    /**
     * Secondary Eclipse Check (Phase 0.5 Check).
     */
    private LatteSecondaryEclipseTestResult evaluateSecondaryEclipse(
            List<LatteTransitEvent> sorted, LatteLightcurveData data) {
        // Needs two events to derive a period and a lightcurve to measure in; otherwise the test
        // is reported as not run but passed.
        if (sorted.size() < 2 || data == null || data.getDataPointCount() == 0) {
            return new LatteSecondaryEclipseTestResult(
                    false, 0.5, 0.0, 0.0, true, "At least 2 transits required to calculate orbital phase 0.5.");
        }

        // Estimate period and T0
        LatteTransitEvent first = sorted.get(0);
        LatteTransitEvent last = sorted.get(sorted.size() - 1);
        // Period is the mean spacing between the first and last events, which equals the orbital
        // period only when consecutive marked events are one orbit apart. Example: events at 10,
        // 13 and 16 days give (16 - 10) / 2 = 3 days, with t0 = 10.
        double period = (last.getTransitTime() - first.getTransitTime()) / (sorted.size() - 1);
        double t0 = first.getTransitTime();
        // The first event's duration sets the size of every secondary window.
        double duration = first.getDurationDays();

        // A period of 0.1 days or less, which includes events sharing one time, or a non-positive
        // duration stops the test.
        if (period <= 0.1 || duration <= 0.0) {
            return new LatteSecondaryEclipseTestResult(
                    false, 0.5, 0.0, 0.0, true, "Invalid orbital period or duration for secondary eclipse check.");
        }

        double minTime = data.getMinTime();
        double maxTime = data.getMaxTime();

        List<Double> secondaryPhaseTimes = new ArrayList<>();
        // Add secondary phase centers at 0.5 phase offset
        int k0 = (int) Math.floor((minTime - t0) / period) - 1;
        int k1 = (int) Math.ceil((maxTime - t0) / period) + 1;
        // k0 and k1 cover every orbit that can overlap the data, plus one spare cycle on each
        // side, and the edge filter below drops the excess. Example: data from 8 to 20 days, t0 =
        // 10 and period 3 give k0 = floor(-2/3) - 1 = -2 and k1 = ceil(10/3) + 1 = 5. With
        // duration 0.1 the kept centres are 8.5, 11.5, 14.5 and 17.5.
        for (int k = k0; k <= k1; k++) {
            double center = t0 + (k + 0.5) * period;
            // Keep only centers lying at least one duration inside the observed time range
            if (center < minTime + duration || center > maxTime - duration) {
                continue;
            }
            secondaryPhaseTimes.add(center);
        }

        // When no centre survives the edge filter, the test is reported as not run but passed.
        if (secondaryPhaseTimes.isEmpty()) {
            return new LatteSecondaryEclipseTestResult(
                    false, 0.5, 0.0, 0.0, true, "No phase 0.5 secondary eclipse occurs within the observed time range.");
        }

        double totalSec = 0.0;
        double totalError = 0.0;
        int validCount = 0;

        for (double centerTime : secondaryPhaseTimes) {
            double[] result = measureEclipseDepth(centerTime, duration, data);
            // measureEclipseDepth returns an empty array for windows with too few samples. Those
            // windows are left out of both sums and of validCount.
            if (result.length == 2) {
                totalSec += result[0]; // depth (ppm)
                totalError += result[1]; // error (ppm)
                validCount++;
            }
        }

        if (validCount == 0) {
            return new LatteSecondaryEclipseTestResult(
                    false, 0.5, 0.0, 0.0, true, "Insufficient photometric data points at phase 0.5.");
        }

        double avgSecDepth = totalSec / validCount;
        double avgError = totalError / validCount;
        // Per-window errors are averaged, then divided by sqrt(validCount), treating the windows
        // as independent measurements of one depth. Example: errors of 60 and 80 ppm over two
        // windows give 70 / sqrt(2) ≈ 49.5 ppm.
        double combinedError = avgError / Math.sqrt(validCount);
        if (combinedError <= 0.0) {
            combinedError = 5.0;
        }

        // Only a dimming counts. A zero or negative mean depth, meaning brighter at phase 0.5,
        // gives sigma 0 and passes.
        double sigma = (avgSecDepth > 0.0) ? (avgSecDepth / combinedError) : 0.0;
        boolean passed = sigma < SIGNIFICANCE_THRESHOLD_SIGMA;

        String msg;
        if (passed) {
            // The passing message shows a negative depth as 0 ppm, while the stored result keeps
            // the signed value.
            msg = String.format(
                    Locale.US,
                    "PASSED: No significant secondary eclipse at phase 0.5 (depth %.0f ppm, %.1f sigma < 3.0).",
                    Math.max(0.0, avgSecDepth),
                    sigma);
        } else {
            msg = String.format(
                    Locale.US,
                    "WARNING: Significant secondary eclipse detected at phase 0.5 (depth %.0f ppm, %.1f sigma). "
                            + "Suspected eclipsing binary / self-luminous companion.",
                    avgSecDepth,
                    sigma);
        }

        return new LatteSecondaryEclipseTestResult(true, 0.5, avgSecDepth, sigma, passed, msg);
    }

    /**
     * Measures the dip at one centre as the out-of-window median minus the in-window median, in
     * ppm, with an error from the spread of the out-of-window samples. Returns {depth, error}, or
     * an empty array when there are fewer than 3 in-window or 5 out-of-window valid samples.
     */
    private double[] measureEclipseDepth(double centerTime, double duration, LatteLightcurveData data) {
        double[] times = data.getTime();
        double[] fluxes = data.getFlux();
        int count = data.getDataPointCount();

        double inTransitHalf = duration / 2.0;
        // In-window samples lie within half a duration of the centre, and reference samples lie
        // between 0.7 and 1.8 durations away, so samples between 0.5 and 0.7 durations away are
        // used by neither. Example: a duration of 0.1 days gives in-window up to 0.05 days and
        // reference from 0.07 to 0.18 days.
        double outTransitStart = duration * 0.7;
        double outTransitEnd = duration * 1.8;

        List<Double> inFluxes = new ArrayList<>();
        List<Double> outFluxes = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            double t_val = times[i];
            double f_val = fluxes[i];
            if (Double.isNaN(f_val) || f_val <= 0.0) {
                continue;
            }

            double dist = Math.abs(t_val - centerTime);
            if (dist <= inTransitHalf) {
                inFluxes.add(f_val);
            } else if (dist >= outTransitStart && dist <= outTransitEnd) {
                outFluxes.add(f_val);
            }
        }

        if (inFluxes.size() < 3 || outFluxes.size() < 5) {
            return new double[0];
        }

        // Robust median calculation
        Collections.sort(inFluxes);
        Collections.sort(outFluxes);
        // Index size / 2 picks the middle element for odd sizes and the upper of the two middle
        // elements for even sizes; no averaging is done.
        double inMedian = inFluxes.get(inFluxes.size() / 2);
        double outMedian = outFluxes.get(outFluxes.size() / 2);

        // Estimate noise from the spread of out-of-eclipse fluxes around their median
        double sumOutSq = 0.0;
        for (double f : outFluxes) {
            sumOutSq += Math.pow(f - outMedian, 2);
        }
        // Deviation is taken around the median rather than the mean, with n - 1 in the
        // denominator. It is then divided by the square root of the in-window count to give the
        // error of the in-window level.
        double outStd = Math.sqrt(sumOutSq / (outFluxes.size() - 1));
        double error = outStd / Math.sqrt(inFluxes.size());

        // A positive depth means the in-window flux is lower than its surroundings. The 1e6 factor
        // turns the flux difference into ppm, and the error is floored at 5 ppm.
        double depthPpm = (outMedian - inMedian) * 1e6;
        double errorPpm = Math.max(5.0, error * 1e6);

        return new double[] {depthPpm, errorPpm};
    }

    /**
     * Momentum Dump Co-Occurrence Check.
     */
    private LatteMomentumDumpTestResult evaluateMomentumDumps(
            List<LatteTransitEvent> sorted, LatteLightcurveData data) {
        // Without a lightcurve or recorded dumps the check passes, and this early result records a
        // transit count of 0 and an empty overlap list.
        if (data == null || !data.hasMomentumDumps()) {
            return new LatteMomentumDumpTestResult(
                    0, Collections.emptyList(), true, "No spacecraft momentum dumps recorded in this sector.");
        }

        double[] dumpTimes = data.getMomentumDumpTimes();
        List<Integer> overlappingIndices = new ArrayList<>();

        for (int i = 0; i < sorted.size(); i++) {
            LatteTransitEvent t = sorted.get(i);
            // Check dump proximity relative to the marked transit times
            // Leniency margin: perturbation extends a bit further than marked transit time
            double margin = Math.max(0.04, t.getDurationDays() * 0.25);
            double windowStart = t.getStartTime() - margin;
            double windowEnd = t.getEndTime() + margin;

            for (double dt : dumpTimes) {
                if (dt >= windowStart && dt <= windowEnd) {
                    // Stores the 1-based position in time order, matching the numbering in the
                    // warning. The break records each event once, however many dumps fall in its
                    // window.
                    overlappingIndices.add(i + 1);
                    break;
                }
            }
        }

        // The check fails if any single event overlaps a dump.
        boolean passed = overlappingIndices.isEmpty();
        String msg;
        if (passed) {
            msg = String.format(
                    Locale.US,
                    "PASSED: None of the %d marked transits overlap with the %d recorded momentum dumps.",
                    sorted.size(),
                    dumpTimes.length);
        } else {
            msg = String.format(
                    Locale.US,
                    "WARNING: Transit event(s) %s overlap with spacecraft momentum dump(s). "
                            + "Dip may be an instrumental artifact.",
                    overlappingIndices.toString());
        }

        return new LatteMomentumDumpTestResult(sorted.size(), dumpTimes.length, overlappingIndices, passed, msg);
    }

    /**
     * Planetary Radius Plausibility Test.
     */
    private LattePlanetaryRadiusTestResult evaluatePlanetaryRadius(
            List<LatteTransitEvent> sorted, LatteLightcurveData data) {
        // With no events there is no depth, so the test is reported as not run but passed, with
        // NaN in the radius fields.
        if (sorted == null || sorted.isEmpty()) {
            return new LattePlanetaryRadiusTestResult(
                    false,
                    Double.NaN,
                    0.0,
                    Double.NaN,
                    Double.NaN,
                    true,
                    "No marked transit events to evaluate physical planet radius.");
        }

        // The lightcurve's stellar radius takes precedence, and the first event's value is the
        // fallback. A NaN or non-positive radius stops the test, though the result still reports
        // the mean depth.
        double rStar = (data != null && data.hasStellarRadius())
                ? data.getStellarRadius()
                : sorted.get(0).getStellarRadius();

        if (Double.isNaN(rStar) || rStar <= 0.0) {
            return new LattePlanetaryRadiusTestResult(
                    false,
                    Double.NaN,
                    computeMeanDepth(sorted),
                    Double.NaN,
                    Double.NaN,
                    true,
                    "N/A: Stellar radius unknown. Cannot calculate physical planetary radius.");
        }

        double depthPpm = computeMeanDepth(sorted);
        // Transit depth is the squared planet-to-star radius ratio, so the ratio is the square
        // root of the depth as a fraction. Example: 10000 ppm around a 1 R_Sun star gives a ratio
        // of 0.1, which is 0.973 R_Jup and 10.92 R_Earth.
        double radiusRatio = Math.sqrt(depthPpm / 1_000_000.0);
        double rPlanetJup = radiusRatio * rStar * 9.73; // about 9.73 Jupiter radii per Solar radius
        double rPlanetEarth = radiusRatio * rStar * 109.2; // about 109.2 Earth radii per Solar radius

        // Stars of 5 solar radii or more get the tighter 1.8 R_Jup limit below.
        boolean isGiantStar = rStar >= 5.0;
        boolean passed;
        String msg;

        // The 2.5 R_Jup limit applies to every star and is tested first. Example: 1000 ppm around
        // a 6 R_Sun star gives about 1.85 R_Jup, which passes this limit but fails the giant-star
        // branch.
        if (rPlanetJup > 2.5) {
            passed = false;
            msg = String.format(
                    Locale.US,
                    "WARNING: Implied planet radius (%.2f R_Jup) exceeds physical limit (2.5 R_Jup) "
                            + "for R* = %.2f R_Sun. Likely EB.",
                    rPlanetJup,
                    rStar);
        } else if (isGiantStar && rPlanetJup > 1.8) {
            passed = false;
            msg = String.format(
                    Locale.US,
                    "WARNING: Evolved giant star (R* = %.2f R_Sun). Implied size (%.2f R_Jup) "
                            + "suggests non-planetary eclipse.",
                    rStar,
                    rPlanetJup);
        } else {
            passed = true;
            msg = String.format(
                    Locale.US,
                    "PASSED: Implied planet radius (%.2f R_Jup / %.1f R_Earth) is within physical limits "
                            + "for R* = %.2f R_Sun.",
                    rPlanetJup,
                    rPlanetEarth,
                    rStar);
        }

        return new LattePlanetaryRadiusTestResult(true, rStar, depthPpm, rPlanetJup, rPlanetEarth, passed, msg);
    }

    /**
     * Photometric Noise & Signal Detection Threshold Test.
     */
    private LattePhotometricNoiseTestResult evaluatePhotometricNoise(
            List<LatteTransitEvent> sorted, LatteLightcurveData data) {
        // Needs events for the depth and duration and lightcurve samples for the noise; otherwise
        // the test is reported as not run but passed.
        if (sorted == null || sorted.isEmpty() || data == null || data.getDataPointCount() == 0) {
            return new LattePhotometricNoiseTestResult(
                    false,
                    Double.NaN,
                    0.0,
                    0.0,
                    0.0,
                    true,
                    "Insufficient data to evaluate photometric noise limit.");
        }

        double depthPpm = computeMeanDepth(sorted);
        // A missing magnitude stays NaN, which turns off the magnitude branches below.
        double tessMag = !Double.isNaN(data.getTessMag()) ? data.getTessMag() : Double.NaN;

        // Compute MAD (robust standard deviation) of the out-of-transit lightcurve to measure
        // noise floor
        double[] times = data.getTime();
        double[] fluxes = data.getFlux();
        int count = data.getDataPointCount();

        List<Double> outOfTransitFluxes = new ArrayList<>();
        // A sample is out of transit only if it lies outside every marked event's start-to-end
        // window, edges counted as inside; no margin is added.
        for (int i = 0; i < count; i++) {
            double t_val = times[i];
            double f_val = fluxes[i];
            if (Double.isNaN(f_val) || f_val <= 0.0) {
                continue;
            }

            // Check if this point is NOT inside any detected transit event
            boolean inside = false;
            for (LatteTransitEvent ev : sorted) {
                if (t_val >= ev.getStartTime() && t_val <= ev.getEndTime()) {
                    inside = true;
                    break;
                }
            }
            if (!inside) {
                outOfTransitFluxes.add(f_val);
            }
        }

        // Fewer than 20 out-of-transit samples are too few for the median-based noise estimate,
        // and the result then carries zero noise and zero SNR.
        if (outOfTransitFluxes.size() < 20) {
            return new LattePhotometricNoiseTestResult(
                    false, tessMag, depthPpm, 0.0, 0.0, true, "Insufficient out-of-transit data to measure noise floor.");
        }

        Collections.sort(outOfTransitFluxes);
        double median = outOfTransitFluxes.get(outOfTransitFluxes.size() / 2);

        List<Double> absDeviations = new ArrayList<>(outOfTransitFluxes.size());
        for (double f : outOfTransitFluxes) {
            absDeviations.add(Math.abs(f - median));
        }
        Collections.sort(absDeviations);
        // MAD is the median of absolute deviations from the median, both taken by the upper-middle
        // rule for even counts. The factor 1.4826 scales it to a standard deviation for Gaussian
        // noise, floored at 1e-5, which is 10 ppm after scaling.
        double mad = absDeviations.get(absDeviations.size() / 2);
        double robustStd = Math.max(0.00001, 1.4826 * mad); // median absolute to standard deviation factor

        double noisePpm = robustStd * 1_000_000.0;

        // Photometric noise averaged over the transit duration, assuming 2-min cadence
        double samplingPoints = Math.max(3.0, sorted.get(0).getDurationDays() * 720.0); // 2-min samples per day
        // Per-sample noise is averaged down by the square root of the number of 2-minute samples
        // in the first event's duration, at 720 per day and at least 3. Example: 0.1 days gives 72
        // samples, so 1000 ppm per-sample noise becomes about 117.9 ppm, and a 500 ppm depth
        // yields SNR ≈ 4.2.
        double signalNoise = noisePpm / Math.sqrt(samplingPoints);

        double snr = (signalNoise > 0.0) ? (depthPpm / signalNoise) : 0.0;

        boolean passed;
        String msg;

        // Branches are checked in order. A magnitude of 15 or fainter fails regardless of SNR,
        // then any SNR below 3 fails, and then magnitudes from 14 up to 15 also need an SNR of at
        // least 5. Example: SNR 4.2 passes at magnitude 13 but fails at 14.5.
        if (!Double.isNaN(tessMag) && tessMag >= 15.0) {
            passed = false;
            msg = String.format(
                    Locale.US,
                    "WARNING: Very faint target (mag = %.1f). High TESS noise floor (%.0f ppm) "
                            + "prevents reliable visual detection.",
                    tessMag,
                    noisePpm);
        } else if (snr < 3.0) {
            passed = false;
            msg = String.format(
                    Locale.US,
                    "WARNING: Transit depth (%.0f ppm) has low SNR (%.1f < 3.0 sigma, noise %.0f ppm). "
                            + "Likely noise fluctuation.",
                    depthPpm,
                    snr,
                    signalNoise);
        } else if (!Double.isNaN(tessMag) && tessMag >= 14.0 && snr < 5.0) {
            passed = false;
            msg = String.format(
                    Locale.US,
                    "WARNING: Faint star (mag = %.1f) with marginal transit SNR (%.1f sigma). "
                            + "Risk of noise artifact.",
                    tessMag,
                    snr);
        } else {
            passed = true;
            String magInfo =
                    !Double.isNaN(tessMag) ? String.format(Locale.US, "at mag = %.1f", tessMag) : "in lightcurve";
            msg = String.format(
                    Locale.US,
                    "PASSED: Transit signal (%.0f ppm) is well above noise floor (SNR = %.1f sigma %s).",
                    depthPpm,
                    snr,
                    magInfo);
        }

        return new LattePhotometricNoiseTestResult(true, tessMag, depthPpm, signalNoise, snr, passed, msg);
    }
}
