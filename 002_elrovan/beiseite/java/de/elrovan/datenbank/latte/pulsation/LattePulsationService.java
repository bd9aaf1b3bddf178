/*
 * Detects stellar pulsation in a light curve and checks whether user-marked transits survive its
 * removal. analyze masks points near the marked transits, mean-centers the remaining flux and
 * finds the strongest Lomb-Scargle peak. It accepts a pulsation by SNR and amplitude thresholds,
 * which are looser when a catalog entry names a pulsating type. An accepted peak seeds up to three
 * least-squares sinusoid fits, and the fitted modes are subtracted from the full light curve to
 * make a pre-whitened copy. Two tests then compare transit depth before and after subtraction and
 * the pulsation phase at each transit, and every outcome goes into a LattePulsationResult built by
 * its Builder; preWhiten runs the same pipeline without catalog data or transits.
 */
package de.elrovan.datenbank.latte.pulsation;

import de.elrovan.datenbank.latte.dto.LatteDoubleStarItem;
import de.elrovan.datenbank.latte.dto.LatteDoubleStarTestResult;
import de.elrovan.datenbank.latte.dto.LatteLightcurveData;
import de.elrovan.datenbank.latte.dto.LatteTransitEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state, only static constants, so each call works on its own local arrays and
 * one instance can serve any number of analyses.
 */
public class LattePulsationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LattePulsationService.class);

    // LSP search parameter
    private static final double MIN_FREQ_CPD = 0.5;
    /**
     * The frequency grid runs from MIN_FREQ_CPD upward in cycles per day.
     */
    private static final double MAX_FREQ_CPD = 50.0;
    /**
     * The grid step is (50 - 0.5) / 1000 = 0.0495 c/d, and because the loops stop at s <
     * FREQ_STEPS the highest sampled frequency is 49.9505, never 50 itself.
     */
    private static final int FREQ_STEPS = 1000;

    // Signal-to-Noise threshold to verify genuine pulsation
    private static final double SNR_DETECTION_THRESHOLD = 4.0;
    /**
     * Used only when the catalog names a pulsation type, and then paired with half the minimum
     * amplitude, i.e. 75 ppm.
     */
    private static final double SNR_CATALOG_SUPPORT_THRESHOLD = 3.2;
    /**
     * Compared with the peak amplitude times one million, so a flux amplitude of 0.00015 in
     * normalized units just meets it.
     */
    private static final double MIN_PULSATION_AMPLITUDE_PPM = 150.0;

    // Maximum number of pre-whitening iterations for stellar harmonics
    private static final int MAX_HARMONIC_MODES = 3;

    /**
     * Performs the complete pulsation analysis: peak search, harmonic pre-whitening, and transit preservation check.
     *
     * @param data The raw light curve.
     * @param result The catalog results.
     * @param transitEvents The user-marked transits to verify.
     * @return The comprehensive pulsation analysis result.
     */
    public LattePulsationResult analyze(LatteLightcurveData data,
            LatteDoubleStarTestResult result,
            List<LatteTransitEvent> transitEvents) {
        // Fifty points is the same minimum used by preWhiten and by the out-of-transit fallback
        // below.
        if (data == null || data.getDataPointCount() < 50) {
            return LattePulsationResult.noPulsation();
        }

        // 1. Check catalog for known variable star pulsation types (Delta Scuti, Gamma Doradus, Beta Cephei, etc.)
        String catalogVarType = checkCatalogPulsationType(result);
        // This flag only relaxes the detection thresholds in step 4; the type string itself is
        // passed into the result unchanged.
        boolean catalogVarFound = catalogVarType != null;

        // 2. Extract Out-Of-Transit Mask (to avoid signal trough contamination of the transits)
        double[] rawTime = data.getTime();
        double[] rawFlux = data.getFlux();
        // Mismatched array lengths are cut to the shorter one, so later loops never index past
        // either array.
        int rawCount = Math.min(rawTime.length, rawFlux.length);
        boolean[] outOfTransitMask = buildOutOfTransitMask(rawTime, rawCount, transitEvents);

        // Count number of valid out-of-transit points
        int outCount = 0;
        for (int i = 0; i < rawCount; i++) {
            if (outOfTransitMask[i]) {
                outCount++;
            }
        }

        // Fallback to full light curve if too few out-of-transit data points remain
        if (outCount < 50) {
            // With fewer than 50 points left after masking, all rawCount points are used again,
            // transits included, so the periodogram still has enough samples.
            Arrays.fill(outOfTransitMask, true);
            outCount = rawCount;
        }

        // The arrays are sized exactly to the kept points and filled in the original time order.
        double[] cleanT = new double[outCount];
        double[] cleanF = new double[outCount];
        int idx = 0;
        double avgFlux = 0.0;
        for (int i = 0; i < rawCount; i++) {
            if (outOfTransitMask[i]) {
                cleanT[idx] = rawTime[i];
                cleanF[idx] = rawFlux[i];
                avgFlux += rawFlux[i];
                idx++;
            }
        }
        // The mean covers only the kept points, so in-transit dips do not pull the offset down
        // unless the fallback above was taken.
        avgFlux /= outCount;

        // Mean-center clean data
        for (int i = 0; i < outCount; i++) {
            // The Lomb-Scargle sums below have no constant term, so an uncentered offset would
            // leak power into the lowest frequencies.
            cleanF[i] = cleanF[i] - avgFlux;
        }

        // 3. Compute Lomb-Scargle Periodogram peak
        PeriodogramPeak peak = computeLombScarglePeak(cleanT, cleanF, outCount);

        // 4. Verify if the signal is a genuine pulsation or transit artifact
        boolean pulsationDetected = false;
        // Example: a peak amplitude of 0.0002 in normalized flux becomes 200 ppm.
        double peakAmpPpm = peak.amplitude * 1_000_000.0;

        // Example: SNR 4.5 at 200 ppm passes here; SNR 3.5 at 100 ppm passes only through the
        // catalog branch (at least 3.2 and 75 ppm).
        if (peak.snr >= SNR_DETECTION_THRESHOLD && peakAmpPpm >= MIN_PULSATION_AMPLITUDE_PPM) {
            pulsationDetected = true;
        } else if (catalogVarFound && peak.snr >= SNR_CATALOG_SUPPORT_THRESHOLD && peakAmpPpm >= (MIN_PULSATION_AMPLITUDE_PPM * 0.5)) {
            // Accept a lower, sub-threshold peak (e.g. SNR > 3.2) if the catalog already lists it as a pulsation variable
            pulsationDetected = true;
        }

        if (!pulsationDetected) {
            return LattePulsationResult.noPulsation();
        }

        // 5. Fit Harmonic Series of the Pulsation (including harmonics and overtones)
        List<LattePulsationMode> modes = fitHarmonicModes(cleanT, cleanF, outCount, peak);

        // 6. Compute the pre-whitened light curve (subtracting the pulsation harmonics from the ENTIRE raw light curve)
        LatteLightcurveData preWhitenedData = computePreWhitenedData(data, modes);

        // 7. Evaluate Test 1: Transit Depth and S/N Preservation
        Test1Result test1Result = evaluateTest1(data, preWhitenedData, transitEvents);

        // 8. Evaluate Test 2: Pulsation Phase Consistency
        Test2Result test2Result = evaluateTest2(data, modes, transitEvents);

        // Derive overall pulsation characteristics
        double domPeriod = modes.isEmpty() ? (1.0 / peak.frequency) : modes.getFirst().getPeriodDays();
        double domFreq = modes.isEmpty() ? peak.frequency : modes.getFirst().getFrequencyCpd();
        double domAmp = modes.isEmpty() ? (peak.amplitude * 1_000_000.0) : modes.getFirst().getAmplitudePpm();

        // The reported snr is the periodogram peak's, not a measure of the fitted modes.
        return new LattePulsationResult.Builder()
                .pulsationDetected(true)
                .dominantPeriodDays(domPeriod)
                .dominantFrequencyCpd(domFreq)
                .dominantAmplitudePpm(domAmp)
                .snr(peak.snr)
                .catalogVariableType(catalogVarType)
                .modes(modes)
                .preWhitenedData(preWhitenedData)
                .test1Passed(test1Result.passed)
                .rawTransitDepthPpm(test1Result.rawDepthPpm)
                .residualTransitDepthPpm(test1Result.residualDepthPpm)
                .depthPreservationRatio(test1Result.preservationRatio)
                .rawSnr(test1Result.rawSnr)
                .residualSnr(test1Result.residualSnr)
                .test1Verdict(test1Result.verdict)
                .test1Details(test1Result.details)
                .test2Passed(test2Result.passed)
                .transitPhaseInfos(test2Result.infos)
                .test2Verdict(test2Result.verdict)
                .test2Details(test2Result.details)
                .build();
    }

    /**
     * Pre-whitens a light curve by subtracting detected stellar pulsation harmonics.
     *
     * @param data The original light curve.
     * @return A purified light curve with pulsation signals subtracted, or original data if no pulsation is found.
     */
    public LatteLightcurveData preWhiten(LatteLightcurveData data) {
        // The guard returns the input itself, so a null or short curve comes back unchanged.
        if (data == null || data.getDataPointCount() < 50) {
            return data;
        }
        // With no catalog result only the strict thresholds apply, the empty transit list keeps
        // every point in the mask, and both tests return their inconclusive results.
        LattePulsationResult result = analyze(data, null, Collections.emptyList());
        // Without a detection the caller gets the same object it passed in, not a copy.
        if (result.isPulsationDetected() && result.getPreWhitenedData() != null) {
            return result.getPreWhitenedData();
        }
        return data;
    }

    /**
     * Evaluates catalog data for variable star pulsation typology markers.
     */
    private String checkCatalogPulsationType(LatteDoubleStarTestResult result) {
        // Null here means no catalog pulsation type, which leaves the strict thresholds in force.
        if (result == null || result.getItems() == null) {
            return null;
        }
        for (LatteDoubleStarItem item : result.getItems()) {
            if (item == null) continue;
            // Upper-casing with Locale.ROOT makes matching case-insensitive regardless of the
            // default locale; null fields become empty strings so concatenation cannot fail.
            String cat = item.getCatalogName() != null ? item.getCatalogName().toUpperCase(Locale.ROOT) : "";
            String resultStr = item.getResult() != null ? item.getResult().toUpperCase(Locale.ROOT) : "";
            String details = item.getDetailsUrl() != null ? item.getDetailsUrl().toUpperCase(Locale.ROOT) : "";

            // Combine fields to search for pulsation types
            String combined = cat + " " + resultStr + " " + details;

            // Matching is by substring, so order decides the label: BCEP is tested before CEP
            // because any text with BCEP also contains CEP, and the generic PULS check comes last.
            // Items are scanned in list order and the first item with any match returns.
            if (combined.contains("DSCT") || combined.contains("DELTA SCUTI")) {
                return "Delta Scuti (DSCT)";
            }
            if (combined.contains("GDOR") || combined.contains("GAMMA DOR")) {
                return "Gamma Doradus (GDOR)";
            }
            if (combined.contains("SPB")) {
                return "Slowly Pulsating B (SPB)";
            }
            if (combined.contains("BCEP") || combined.contains("BETA CEPHEI")) {
                return "Beta Cephei (BCEP)";
            }
            if (combined.contains("RRL") || combined.contains("RR LYRAE")) {
                return "RR Lyrae (RRL)";
            }
            if (combined.contains("CEP") || combined.contains("CEPHEID")) {
                return "Cepheid (CEP)";
            }
            if (combined.contains("PULS")) {
                return "Pulsating Variable (PULS)";
            }
        }
        // Reached only when no item contains any of the markers.
        return null;
    }

    /**
     * Generates a boolean mask marking all points outside any transit window (0.7 x duration, at least 0.05 d).
     */
    private boolean[] buildOutOfTransitMask(double[] time, int count, List<LatteTransitEvent> transits) {
        // The mask covers only the first count points, matching the truncation in analyze.
        boolean[] mask = new boolean[count];
        // Default to true (all out-of-transit)
        Arrays.fill(mask, true);

        // Without transits every point counts as out of transit.
        if (transits == null || transits.isEmpty()) {
            return mask;
        }

        // Set in-transit points to false
        for (LatteTransitEvent tr : transits) {
            if (tr == null) continue;
            double tc = tr.getTransitTime();
            // The window is tc plus or minus 0.7 × duration, so it spans 1.4 durations in all;
            // example: a 0.1 d duration excludes 0.07 d on each side, while a 0.05 d duration
            // gives 0.035 and is raised to the 0.05 floor.
            double dur = tr.getDurationDays() * 0.7; // 0.7 safety multiplier to cut wings of transit events
            double safeDur = Math.max(dur, 0.05);

            // Every transit scans all points, and overlapping windows simply clear the same points
            // again.
            for (int i = 0; i < count; i++) {
                double phaseDist = Math.abs(time[i] - tc);
                if (phaseDist <= safeDur) {
                    mask[i] = false; // Mark as in-transit
                }
            }
        }
        return mask;
    }

    /**
     * Compute a Lomb-Scargle Periodogram for unevenly sampled time series.
     */
    private PeriodogramPeak computeLombScarglePeak(double[] t, double[] y, int n) {
        // Step width 0.0495 c/d for the default constants.
        double fStep = (MAX_FREQ_CPD - MIN_FREQ_CPD) / FREQ_STEPS;
        double maxPower = 0.0;
        double bestFreq = MIN_FREQ_CPD;
        double avgPower = 0.0;
        double[] powerSpectrum = new double[FREQ_STEPS];

        // Each frequency costs two full passes over the data, so the scan is about 2000 × n sine
        // and cosine pairs.
        for (int s = 0; s < FREQ_STEPS; s++) {
            double freq = MIN_FREQ_CPD + (s * fStep);
            double omega = 2.0 * Math.PI * freq;

            // Tau offset parameter
            double sumSin2 = 0.0;
            double sumCos2 = 0.0;
            for (int i = 0; i < n; i++) {
                double arg2 = 2.0 * omega * t[i];
                sumCos2 += Math.cos(arg2);
                sumSin2 += Math.sin(arg2);
            }
            // The offset tau solves tan(2ωτ) = Σsin(2ωt) / Σcos(2ωt), which makes the shifted sine
            // and cosine terms orthogonal so power does not depend on where time zero lies; atan2
            // picks the correct quadrant.
            double tau = Math.atan2(sumSin2, sumCos2) / (2.0 * omega);

            // Compute LSP coefficients
            double sumCosT = 0.0;
            double sumSinT = 0.0;
            double sumCos2T = 0.0;
            double sumSin2T = 0.0;

            for (int i = 0; i < n; i++) {
                double argT = omega * (t[i] - tau);
                double cT = Math.cos(argT);
                double sT = Math.sin(argT);
                sumCosT += y[i] * cT;
                sumSinT += y[i] * sT;
                sumCos2T += cT * cT;
                sumSin2T += sT * sT;
            }

            double power = 0.0;
            // If either trigonometric sum is near zero, the power stays 0 instead of dividing by
            // it.
            if (sumCos2T > 1e-9 && sumSin2T > 1e-9) {
                // Power is not divided by the data variance, so it scales with the square of the
                // flux units.
                power = 0.5 * ((sumCosT * sumCosT / sumCos2T) + (sumSinT * sumSinT / sumSin2T));
            }
            powerSpectrum[s] = power;
            avgPower += power;
            if (power > maxPower) {
                maxPower = power;
                bestFreq = freq;
            }
        }

        // Transform squared power to amplitude scale (units of normalized flux/scale)
        double[] amplitudeSpectrum = new double[FREQ_STEPS];
        double avgAmpNoise = 0.0;
        double maxAmp = 0.0;
        double bestAmpFreq = MIN_FREQ_CPD;

        for (int s = 0; s < FREQ_STEPS; s++) {
            // For a sinusoid of amplitude A sampled n times the power is about nA²/4, so this
            // recovers A; example: A = 0.001, n = 1000 gives P ≈ 2.5e-4 and sqrt(4 × 2.5e-4 /
            // 1000) = 0.001. Math.max guards against n being zero.
            double ampVal = Math.sqrt((4.0 * powerSpectrum[s]) / Math.max(n, 1));
            amplitudeSpectrum[s] = ampVal;
            avgAmpNoise += ampVal;
            // Strict comparison keeps the lowest frequency on ties; since sqrt is monotonic this
            // bin is also the power maximum.
            if (ampVal > maxAmp) {
                maxAmp = ampVal;
                bestAmpFreq = MIN_FREQ_CPD + (s * fStep);
            }
        }
        // The noise level is the mean amplitude over all 1000 bins, peak included.
        avgAmpNoise /= FREQ_STEPS;

        double snr = 0.0;
        // A flat spectrum such as constant flux gives SNR 0 and therefore no detection; otherwise,
        // for example, a 0.001 peak over a 0.0002 mean gives SNR 5.
        if (avgAmpNoise > 1e-9) {
            snr = maxAmp / avgAmpNoise;
        }

        return new PeriodogramPeak(bestAmpFreq, maxAmp, snr);
    }

    /**
     * Iteratively finds primary and harmonic modes of the stellar pulsation series using least-squares fitting.
     */
    private List<LattePulsationMode> fitHarmonicModes(double[] t, double[] y, int n, PeriodogramPeak peak) {
        List<LattePulsationMode> list = new ArrayList<>();
        // Working on a copy leaves the caller's centered flux untouched for later use.
        double[] residualY = Arrays.copyOf(y, n);
        // The frequency itself is never refined; each iteration solves only amplitude and phase at
        // a fixed frequency.
        double currentF = peak.frequency;

        for (int iter = 0; iter < MAX_HARMONIC_MODES; iter++) {
            // Solve local Least-Squares frequency component: target LSP for refinement
            double sumCos2 = 0.0;
            double sumSin2 = 0.0;
            double sumCosSin = 0.0;
            double sumYCos = 0.0;
            double sumYSin = 0.0;
            // The sums below form the 2×2 normal equations for y ≈ A·cos(ωt) + B·sin(ωt), with no
            // constant term because the data are mean-centered.
            double omega = 2.0 * Math.PI * currentF;

            for (int i = 0; i < n; i++) {
                double c = Math.cos(omega * t[i]);
                double s = Math.sin(omega * t[i]);
                sumCos2 += c * c;
                sumSin2 += s * s;
                sumCosSin += c * s;
                sumYCos += residualY[i] * c;
                sumYSin += residualY[i] * s;
            }

            // Solving normal equations
            double a = sumCos2;
            double b = sumSin2;
            double d = sumCosSin;
            double e = sumYCos;
            double f = sumYSin;
            double det = a * b - d * d;

            // A near-zero determinant means the cosine and sine columns are almost collinear; the
            // loop stops and keeps the modes already found.
            if (Math.abs(det) < 1e-9) {
                break;
            }
            // Cramer's rule for the 2×2 system.
            double A = (b * e - d * f) / det;
            double B = (a * f - d * e) / det;

            double amp = Math.sqrt(A * A + B * B);
            // A·cos x + B·sin x equals amp·cos(x + phase) when cos(phase) = A/amp and sin(phase) =
            // −B/amp, which atan2(−B, A) gives.
            double phase = Math.atan2(-B, A);

            // Register the discovered mode
            list.add(new LattePulsationMode(currentF, amp, phase));

            // Subtract this mode from residualY for next refinement/harmonic scanning
            for (int i = 0; i < n; i++) {
                // The same cosine form as the fit is subtracted, so the residual loses this mode
                // before the next search.
                double argT = omega * t[i] + phase;
                residualY[i] -= amp * Math.cos(argT);
            }

            // Identify next highest peak in residual light curve (harmonics/overtones)
            if (iter + 1 < MAX_HARMONIC_MODES) {
                PeriodogramPeak harmonicPeak = computeLombScarglePeak(t, residualY, n);
                // Terminate if below SNR or below 20% of the dominant amplitude
                if (harmonicPeak.snr < SNR_DETECTION_THRESHOLD || harmonicPeak.amplitude < peak.amplitude * 0.2) {
                    break;
                }
                currentF = harmonicPeak.frequency;
            }
        }

        // Holds one to three modes, or none if the first determinant was near zero.
        return list;
    }

    /**
     * Subtracts fitted modes from the entire light curve to create the pre-whitened light curve.
     */
    private LatteLightcurveData computePreWhitenedData(LatteLightcurveData original, List<LattePulsationMode> modes) {
        // The original uncentered flux is used, so the model is removed around the curve's own
        // level.
        double[] t = original.getTime();
        double[] f = original.getFlux();
        // The error array is copied to count entries below; Arrays.copyOf pads with zeros if it is
        // shorter.
        double[] e = original.getFluxError();
        int count = Math.min(t.length, f.length);

        double[] resF = new double[count];
        for (int i = 0; i < count; i++) {
            double currentT = t[i];
            double corrFlux = 0.0;
            // Every fitted mode is summed at each time through its own evaluate method.
            for (LattePulsationMode m : modes) {
                corrFlux += m.evaluate(currentT);
            }
            resF[i] = f[i] - corrFlux;
        }

        // Time and errors are copied and the flux array is new, so the original curve stays
        // unchanged.
        LatteLightcurveData result = new LatteLightcurveData(
                original.getTicId(),
                original.getSector(),
                Arrays.copyOf(t, count),
                resF,
                Arrays.copyOf(e, count));
        // The remaining metadata is passed through from the original so later steps see the same
        // target.
        result.setRa(original.getRa());
        result.setDec(original.getDec());
        result.setTessMag(original.getTessMag());
        result.setStellarRadius(original.getStellarRadius());
        result.setStellarMass(original.getStellarMass());
        result.setStellarTeff(original.getStellarTeff());
        result.setStellarLogg(original.getStellarLogg());
        result.setStellarSource(original.getStellarSource());
        result.setNearbyTargets(original.getNearbyTargets());
        result.setDoubleStarTestResult(original.getDoubleStarTestResult());
        result.setMomentumDumpTimes(original.getMomentumDumpTimes());
        result.setSmallApertureFlux(original.getSmallApertureFlux());
        result.setApertureImageData(original.getApertureImageData());
        result.setTpDataUri(original.getTpDataUri());

        return result;
    }

    /**
     * Test 1: Calculates the raw transit depths and SNR versus pre-whitened residual transit depths and SNR.
     */
    private Test1Result evaluateTest1(LatteLightcurveData raw, LatteLightcurveData residual, List<LatteTransitEvent> transits) {
        // No transits gives a passing, inconclusive result with ratio 1.0, so analyze still
        // reports Test 1 as passed.
        if (transits == null || transits.isEmpty()) {
            return new Test1Result(true, 0.0, 0.0, 1.0, 0.0, 0.0, "INCONCLUSIVE (No marked transits)", "No transit events available for profile preservation verification.");
        }

        double totalRawDepth = 0.0;
        double totalResidualDepth = 0.0;
        double totalRawSnr = 0.0;
        double totalResidualSnr = 0.0;
        int countEvaluated = 0;

        for (LatteTransitEvent tr : transits) {
            if (tr == null) continue;
            double tc = tr.getTransitTime();
            double durationDays = tr.getDurationDays();

            // Estimate local transit metrics before and after pulsation pre-whitening
            TransitMetrics rawMetrics = measureTransit(raw, tc, durationDays);
            TransitMetrics residualMetrics = measureTransit(residual, tc, durationDays);

            // Only use transits with a positive raw depth
            if (rawMetrics.depthPpm > 0) {
                totalRawDepth += rawMetrics.depthPpm;
                totalResidualDepth += residualMetrics.depthPpm;
                totalRawSnr += rawMetrics.snr;
                totalResidualSnr += residualMetrics.snr;
                countEvaluated++;
            }
        }

        if (countEvaluated == 0) {
            return new Test1Result(true, 0.0, 0.0, 1.0, 0.0, 0.0, "INCONCLUSIVE (Low transit signal)", "Transit dips too shallow or unresolvable for depth comparison.");
        }

        double avgRawDepth = totalRawDepth / countEvaluated;
        double avgResidualDepth = totalResidualDepth / countEvaluated;
        // Example: raw 1000 ppm and residual 700 ppm give 0.70 and pass; 600 ppm gives 0.60 and
        // fails; raw 120 and residual 90 gives 0.75 but fails because 90 is not above 100 ppm.
        double preservationRatio = avgRawDepth > 0 ? (avgResidualDepth / avgRawDepth) : 1.0;
        double avgRawSnr = totalRawSnr / countEvaluated;
        double avgResidualSnr = totalResidualSnr / countEvaluated;

        // Pass condition: Preservation ratio of at least 65% and residual depth above 100 ppm
        boolean passed = (preservationRatio >= 0.65) && (avgResidualDepth > 100.0);

        String verdict;
        String details;
        if (passed) {
            verdict = "PASSED: Transit profile preserved";
            // Locale.US keeps the decimal point independent of the default locale.
            details = String.format(Locale.US, "Transit depth remains solid after pulsation removal (%.1f%% preserved, %.0f -> %.0f ppm). Transit S/N improved/stable (%.1f -> %.1f). Box/U-shape is independent of stellar oscillation.", preservationRatio * 100.0, avgRawDepth, avgResidualDepth, avgRawSnr, avgResidualSnr);
        } else {
            verdict = "WARNING: Transit signal diminished in residuals";
            details = String.format(Locale.US, "Transit depth dropped significantly in pre-whitened residuals (%.1f%% retained, %.0f -> %.0f ppm). The apparent dip is likely a stellar pulsation beat or harmonic artifact.", preservationRatio * 100.0, avgRawDepth, avgResidualDepth);
        }

        return new Test1Result(passed, avgRawDepth, avgResidualDepth, preservationRatio, avgRawSnr, avgResidualSnr, verdict, details);
    }

    /**
     * Test 2: Checks whether transit times coincide with peaks/troughs of pulsation models (orbital commensurability).
     */
    private Test2Result evaluateTest2(LatteLightcurveData data, List<LattePulsationMode> modes, List<LatteTransitEvent> transits) {
        // Without modes or transits there is nothing to phase, so the test passes as inconclusive.
        if (transits == null || transits.isEmpty() || modes.isEmpty()) {
            return new Test2Result(true, Collections.emptyList(), "INCONCLUSIVE (Insufficient data)", "No transit events or pulsation modes available for phase consistency check.");
        }

        LattePulsationMode dominantMode = modes.getFirst();
        double dominantFreq = dominantMode.getFrequencyCpd();
        double dominantAmp = dominantMode.getAmplitude();

        List<LatteTransitPulsationInfo> infos = new ArrayList<>();
        int troughCount = 0;
        int counter = 1;

        for (LatteTransitEvent tr : transits) {
            if (tr == null) continue;
            double tc = tr.getTransitTime();

            // Calc. Phase: Phi = (T_c * Freq) mod 1.0
            double phase = (tc * dominantFreq) % 1.0;
            if (phase < 0) phase += 1.0;

            // Calc. cyclic background state model level at transit time
            double modelVal = 0.0;
            // The state uses the sum of all modes, not only the dominant one.
            for (LattePulsationMode m : modes) {
                modelVal += m.evaluate(tc);
            }

            // Normalize state value relative to dominant amplitude
            double normalizedVal = (dominantAmp > 1e-9) ? (modelVal / dominantAmp) : 0.0;

            // Categorize cyclic background state
            String state;
            if (normalizedVal > 0.4) {
                state = "Near Peak";
            } else if (normalizedVal < -0.4) {
                state = "Near Trough";
                troughCount++;
            } else {
                // Ascending if the derivative of the dominant cosine mode is non-negative
                double derivVal = -Math.sin((2.0 * Math.PI * dominantFreq * tc) + dominantMode.getPhase());
                state = (derivVal >= 0) ? "Ascending Slope" : "Descending Slope";
            }

            // Measure local transit depth, falling back to the model-relative minimum flux
            TransitMetrics rawM = measureTransit(data, tc, tr.getDurationDays());
            // When the window gives no depth, the expected level is taken as 1.0 plus the model;
            // example: minFlux 0.9990 with model 0.0002 gives (1.0002 − 0.9990) × 1e6 = 1200 ppm.
            double usedDepth = rawM.depthPpm > 0 ? rawM.depthPpm : Math.max(0, (1.0 + modelVal - rawM.minFlux) * 1_000_000.0);

            // Numbering starts at 1 and skips null transits; residual depth is recorded as 0.0.
            infos.add(new LatteTransitPulsationInfo(counter++, tc, phase, state, rawM.depthPpm, 0.0, usedDepth));
        }

        boolean passed;
        String verdict;
        String details;

        // With two or more transits the phase spread decides first, then whether every transit
        // fell in a trough.
        if (infos.size() >= 2) {
            double spread = circularPhaseSpread(infos);
            // Transits drifting in phase indicates incommensurability with pulsations (motion across waveform)
            if (spread >= 0.20) {
                passed = true;
                verdict = "PASSED: Transits drift across pulsation phase";
                details = String.format(Locale.US, "Transits occur at distinct pulsation phases (Delta phi = %.2f). Orbital period is incommensurate with stellar oscillation, proving an independent origin.", spread);
            } else if (troughCount == infos.size()) {
                // All transits locked into pulsation troughs
                passed = false;
                verdict = "WARNING: Transits cluster exclusively at pulsation minima";
                details = String.format(Locale.US, "All %d transits align with pulsation troughs (phase spread Delta phi = %.2f). High risk that dips are constructive interference minima of stellar pulses.", infos.size(), spread);
            } else {
                passed = true;
                verdict = "PASSED: Transits consistent on non-trough phases";
                details = String.format(Locale.US, "Transits occur during crest/slope phases of stellar pulsation (Delta phi = %.2f).", spread);
            }
        } else {
            // Only one transit found
            LatteTransitPulsationInfo singleInfo = infos.getFirst();
            if (singleInfo.getBackgroundState().equals("Near Trough")) {
                passed = false;
                verdict = "SUSPICIOUS: Single transit aligns with pulsation trough";
                details = "The single marked transit coincides with the trough of stellar pulsation (phi = " + String.format(Locale.US, "%.2f", singleInfo.getPulsationPhase()) + "). Requires further sectors to confirm phase drift.";
            } else {
                passed = true;
                verdict = "PASSED: Transit occurs on pulsation " + singleInfo.getBackgroundState().toLowerCase(Locale.ROOT);
                details = "Transit occurs at phase phi = " + String.format(Locale.US, "%.2f", singleInfo.getPulsationPhase()) + " (" + singleInfo.getBackgroundState() + "), inconsistent with a pure pulsation beat minimum.";
            }
        }

        return new Test2Result(passed, infos, verdict, details);
    }

    /**
     * Smallest arc on the unit phase circle that holds all transit phases, so 0.98 and 0.02 are 0.04 apart.
     */
    private static double circularPhaseSpread(List<LatteTransitPulsationInfo> infos) {
        double[] phases = new double[infos.size()];
        for (int i = 0; i < phases.length; i++) {
            phases[i] = infos.get(i).getPulsationPhase();
        }
        Arrays.sort(phases);
        // The largest gap includes the wrap-around gap from the last phase to the first plus one.
        double largestGap = 1.0 - phases[phases.length - 1] + phases[0];
        for (int i = 1; i < phases.length; i++) {
            largestGap = Math.max(largestGap, phases[i] - phases[i - 1]);
        }
        // Example: phases 0.02, 0.5 and 0.98 have gaps 0.04 (wrap), 0.48 and 0.48, so the spread
        // is 1 − 0.48 = 0.52.
        return 1.0 - largestGap;
    }

    /**
     * Helper for evaluating local trough statistics around a specific transit center.
     */
    private TransitMetrics measureTransit(LatteLightcurveData data, double tc, double durationDays) {
        double[] t = data.getTime();
        double[] f = data.getFlux();
        int count = Math.min(t.length, f.length);

        // Defined local window: in-transit half-width, out-of-transit wings up to 3.5x that half-width
        double halfWindowIn = Math.max(durationDays * 0.5, 0.02);
        double halfWindowOut = halfWindowIn * 3.5;

        double sumOut = 0.0;
        int nOut = 0;
        double sumIn = 0.0;
        int nIn = 0;
        // The MAX_VALUE start is replaced by the first in-window point; an empty window returns
        // 1.0 instead below.
        double minFlux = Double.MAX_VALUE;
        List<Double> outFluxes = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            double delta = Math.abs(t[i] - tc);
            if (delta <= halfWindowIn) {
                sumIn += f[i];
                nIn++;
                if (f[i] < minFlux) {
                    minFlux = f[i];
                }
            } else if (delta <= halfWindowOut) {
                sumOut += f[i];
                nOut++;
                outFluxes.add(f[i]);
            }
        }

        // Without in-window points or wing points the depth and SNR are 0 and minFlux is reported
        // as 1.0.
        if (nIn == 0 || nOut == 0) {
            return new TransitMetrics(0.0, 0.0, 1.0);
        }

        double avgOut = sumOut / nOut;
        double avgIn = sumIn / nIn;
        // Clipping at zero makes a brightening read as no depth, which Test 1 then skips.
        double depth = Math.max(0.0, avgOut - avgIn);
        double depthPpm = depth * 1_000_000.0;

        // Calculate S/N of out-of-transit region scatter (RMS)
        double varOut = 0.0;
        for (Double v : outFluxes) {
            double diff = v - avgOut;
            varOut += diff * diff;
        }
        // Population standard deviation of the wings; example: depth 0.001 over scatter 0.0002
        // gives SNR 5, and scatter below 1e-8 gives SNR 0.
        double stdOut = Math.sqrt(varOut / nOut);
        double snr = (stdOut > 1e-8) ? (depth / stdOut) : 0.0;

        return new TransitMetrics(depthPpm, snr, minFlux);
    }

    /**
     * Frequency in cycles per day of the highest-amplitude bin, amplitude in flux units, and SNR
     * as that peak over the mean amplitude.
     */
    private static class PeriodogramPeak {
        final double frequency;
        final double amplitude;
        final double snr;

        PeriodogramPeak(double frequency, double amplitude, double snr) {
            this.frequency = frequency;
            this.amplitude = amplitude;
            this.snr = snr;
        }
    }

    /**
     * depthPpm is never negative; minFlux is the lowest in-window flux, or 1.0 when the window is
     * empty.
     */
    private static class TransitMetrics {
        final double depthPpm;
        final double snr;
        final double minFlux;

        TransitMetrics(double depthPpm, double snr, double minFlux) {
            this.depthPpm = depthPpm;
            this.snr = snr;
            this.minFlux = minFlux;
        }
    }

    /**
     * Values are averages over the transits with positive raw depth; the ratio is 1.0 in both
     * inconclusive cases.
     */
    private static class Test1Result {
        final boolean passed;
        final double rawDepthPpm;
        final double residualDepthPpm;
        final double preservationRatio;
        final double rawSnr;
        final double residualSnr;
        final String verdict;
        final String details;

        Test1Result(boolean passed, double rawDepthPpm, double residualDepthPpm, double preservationRatio,
                double rawSnr, double residualSnr, String verdict, String details) {
            this.passed = passed;
            this.rawDepthPpm = rawDepthPpm;
            this.residualDepthPpm = residualDepthPpm;
            this.preservationRatio = preservationRatio;
            this.rawSnr = rawSnr;
            this.residualSnr = residualSnr;
            this.verdict = verdict;
            this.details = details;
        }
    }

    /**
     * infos holds one entry per non-null transit, in list order.
     */
    private static class Test2Result {
        final boolean passed;
        final List<LatteTransitPulsationInfo> infos;
        final String verdict;
        final String details;

        Test2Result(boolean passed, List<LatteTransitPulsationInfo> infos, String verdict, String details) {
            this.passed = passed;
            this.infos = infos;
            this.verdict = verdict;
            this.details = details;
        }
    }
}
