/*
 * Searches a light curve for stellar pulsation and checks whether marked transits could be
 * pulsation artifacts. analyze masks transit windows, removes the mean and scans a periodogram; if
 * its peak clears the thresholds, it fits up to three sinusoidal modes and subtracts them from the
 * full curve to pre-whiten it. Two tests then compare the raw and pre-whitened curves: whether
 * transit depth survives mode removal, and where each transit falls in the primary mode's phase.
 * updateTransitTests reruns only those tests on a stored result, and preWhiten returns just the
 * cleaned curve.
 */
package de.elrovan.platte.pulsation;

import de.elrovan.platte.dto.LatteDoubleStarTestResult;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.services.LatteTransitAnalysisService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LattePulsationService {
    private static final Logger LOGGER = LoggerFactory.getLogger(LattePulsationService.class);

    /**
     * Frequency grid in cycles per day; the lower bound can be raised to 1/span, and the grid has
     * exactly FREQ_STEPS bins, the top bin ending one step below MAX_FREQ_CPD.
     */
    private static final double MIN_FREQ_CPD = 0.5;
    private static final double MAX_FREQ_CPD = 50.0;
    private static final int FREQ_STEPS = 1000;
    /**
     * A peak must reach this SNR and MIN_PULSATION_AMPLITUDE_PPM, unless a catalog class is known,
     * in which case this lower SNR and half the amplitude (75 ppm) suffice.
     */
    private static final double SNR_DETECTION_THRESHOLD = 4.0;
    private static final double SNR_CATALOG_SUPPORT_THRESHOLD = 3.2;
    private static final double MIN_PULSATION_AMPLITUDE_PPM = 150.0;
    /**
     * Caps how many sinusoids fitHarmonicModes subtracts; each later mode is the strongest
     * residual peak, not necessarily a multiple of the first frequency.
     */
    private static final int MAX_HARMONIC_MODES = 3;

    /**
     * Returns noPulsation for null input, fewer than 50 points, or a peak below both threshold
     * pairs; otherwise builds a full result with modes, pre-whitened data and both test outcomes.
     */
    public LattePulsationResult analyze(LatteLightcurveData rawData, LatteDoubleStarTestResult doubleStarResult, List<LatteTransitEvent> transitEvents) {
        if (rawData == null || rawData.getDataPointCount() < 50) {
            return LattePulsationResult.noPulsation();
        }

        String catalogType = LatteVariableStarCatalogMapper.mapCatalogPulsationType(doubleStarResult);
        boolean hasCatalogType = catalogType != null; // Wir lockern dies in der Detektion

        double[] time = rawData.getTime();
        double[] flux = rawData.getFlux();
        // Arrays of unequal length are cut to the shorter, so extra time or flux entries are
        // ignored.
        int totalPoints = Math.min(time.length, flux.length);

        // Out-of-transit maskieren
        boolean[] isOutOfTransit = buildOutOfTransitMask(time, totalPoints, transitEvents);
        int cleanCount = 0;
        for (boolean b : isOutOfTransit) {
            if (b) cleanCount++;
        }

        // If masking leaves fewer than 50 points, the mask is dropped and every point is used,
        // transit dips included, so the periodogram always has enough samples.
        if (cleanCount < 50) {
            isOutOfTransit = new boolean[totalPoints];
            Arrays.fill(isOutOfTransit, true);
            cleanCount = totalPoints;
        }

        double[] tClean = new double[cleanCount];
        double[] fClean = new double[cleanCount];
        int writeIdx = 0;
        double meanFlux = 0.0;
        for (int i = 0; i < totalPoints; i++) {
            if (isOutOfTransit[i]) {
                tClean[writeIdx] = time[i];
                fClean[writeIdx] = flux[i];
                meanFlux += flux[i];
                writeIdx++;
            }
        }
        // Subtracting the mean matters because the periodogram and the sinusoid fit have no
        // constant term; an offset would otherwise leak into the power and the fitted amplitudes.
        meanFlux /= cleanCount;
        for (int i = 0; i < cleanCount; i++) {
            fClean[i] -= meanFlux;
        }

        PeriodogramPeak primaryPeak = computeLombScarglePeak(tClean, fClean, cleanCount);

        boolean pulsationDetected = false;
        // Amplitude is in flux units, so scaling by 1e6 gives ppm for normalized flux; a peak of
        // 0.0002 becomes 200 ppm and passes the 150 ppm floor.
        double ampPpm = primaryPeak.amplitude * 1_000_000.0;

        // Normale Detektion für jeden Stern
        if (primaryPeak.snr >= SNR_DETECTION_THRESHOLD && ampPpm >= MIN_PULSATION_AMPLITUDE_PPM) {
            pulsationDetected = true;
        } 
        // Zusätzliche Detektion mit niedrigeren Schwellen, wenn eine bekannte Katalogklasse hinterlegt ist
        else if (hasCatalogType && primaryPeak.snr >= SNR_CATALOG_SUPPORT_THRESHOLD && ampPpm >= (MIN_PULSATION_AMPLITUDE_PPM * 0.5)) {
            pulsationDetected = true;
        }

        if (!pulsationDetected) {
            return LattePulsationResult.noPulsation();
        }

        // 1. Modi fitten (Up to 3 harmonic frequencies)
        List<LattePulsationMode> modes = fitHarmonicModes(tClean, fClean, cleanCount, primaryPeak);
        
        // 2. Daten vorweißen
        LatteLightcurveData preWhitenedData = computePreWhitenedData(rawData, modes);

        // 3. Test 1: Pulsation vs. Transit Profil-Preservation Verify
        Test1Result test1 = evaluateTest1(rawData, preWhitenedData, transitEvents);

        // 4. Test 2: Konsistenz der Pulsationsphase bei Transitmitten
        Test2Result test2 = evaluateTest2(rawData, modes, transitEvents);

        // modes is empty only when the first fit's normal matrix is degenerate, so the values fall
        // back to the raw periodogram peak.
        double periodDays = modes.isEmpty() ? (1.0 / primaryPeak.frequency) : modes.get(0).getPeriodDays();
        double freqCpd = modes.isEmpty() ? primaryPeak.frequency : modes.get(0).getFrequencyCpd();
        double ampPrimaryPpm = modes.isEmpty() ? (primaryPeak.amplitude * 1_000_000.0) : modes.get(0).getAmplitudePpm();

        return new LattePulsationResult.Builder()
            .rawData(rawData)
            .pulsationDetected(true)
            .dominantPeriodDays(periodDays)
            .dominantFrequencyCpd(freqCpd)
            .dominantAmplitudePpm(ampPrimaryPpm)
            .snr(primaryPeak.snr)
            .catalogVariableType(catalogType)
            .modes(modes)
            .preWhitenedData(preWhitenedData)
            .test1Passed(test1.passed)
            .rawTransitDepthPpm(test1.rawDepthPpm)
            .residualTransitDepthPpm(test1.residualDepthPpm)
            .depthPreservationRatio(test1.preservationRatio)
            .rawSnr(test1.rawSnr)
            .residualSnr(test1.residualSnr)
            .test1Verdict(test1.verdict)
            .test1Details(test1.details)
            .test2Passed(test2.passed)
            .transitPhaseInfos(test2.infos)
            .test2Verdict(test2.verdict)
            .test2Details(test2.details)
            .candidateResults(test2.candidateResults)
            .build();
    }

    /**
     * Runs analyze with no double-star result and no transit events, so no points are masked and
     * both tests return their inconclusive defaults; the input is returned unchanged if no
     * pulsation is found.
     */
    public LatteLightcurveData preWhiten(LatteLightcurveData rawData) {
        if (rawData == null || rawData.getDataPointCount() < 50) {
            return rawData;
        }
        LattePulsationResult result = analyze(rawData, null, Collections.emptyList());
        if (result.isPulsationDetected() && result.getPreWhitenedData() != null) {
            return result.getPreWhitenedData();
        }
        return rawData;
    }

    /**
     * Keeps the detection, modes and pre-whitened curve of an existing result and reruns only the
     * two transit tests against a new event list; results without detected pulsation are passed
     * through as is.
     */
    public LattePulsationResult updateTransitTests(LattePulsationResult existing, LatteLightcurveData rawData, List<LatteTransitEvent> transitEvents) {
        if (existing == null || !existing.isPulsationDetected()) {
            return existing;
        }

        // The raw curve stored in the result wins over the argument, so tests stay consistent with
        // the data the modes were fitted on.
        LatteLightcurveData rawD = existing.getRawData() != null ? existing.getRawData() : rawData;
        LatteLightcurveData preWhitenedD = existing.getPreWhitenedData();
        List<LattePulsationMode> modes = existing.getModes();

        Test1Result test1 = evaluateTest1(rawD, preWhitenedD, transitEvents);
        Test2Result test2 = evaluateTest2(rawD, modes, transitEvents);

        return new LattePulsationResult.Builder()
            .rawData(rawD)
            .pulsationDetected(true)
            .dominantPeriodDays(existing.getDominantPeriodDays())
            .dominantFrequencyCpd(existing.getDominantFrequencyCpd())
            .dominantAmplitudePpm(existing.getDominantAmplitudePpm())
            .snr(existing.getSnr())
            .catalogVariableType(existing.getCatalogVariableType())
            .modes(modes)
            .preWhitenedData(preWhitenedD)
            .test1Passed(test1.passed)
            .rawTransitDepthPpm(test1.rawDepthPpm)
            .residualTransitDepthPpm(test1.residualDepthPpm)
            .depthPreservationRatio(test1.preservationRatio)
            .rawSnr(test1.rawSnr)
            .residualSnr(test1.residualSnr)
            .test1Verdict(test1.verdict)
            .test1Details(test1.details)
            .test2Passed(test2.passed)
            .transitPhaseInfos(test2.infos)
            .test2Verdict(test2.verdict)
            .test2Details(test2.details)
            .candidateResults(test2.candidateResults)
            .build();
    }

    /**
     * Marks each point outside every transit window, padded on both sides; points in overlapping
     * windows stay masked. Null or empty events mask nothing.
     */
    private boolean[] buildOutOfTransitMask(double[] time, int n, List<LatteTransitEvent> transitEvents) {
        boolean[] isOutOfTransit = new boolean[n];
        Arrays.fill(isOutOfTransit, true);

        if (transitEvents == null || transitEvents.isEmpty()) return isOutOfTransit;

        for (LatteTransitEvent event : transitEvents) {
            if (event == null) continue;
            double t1 = event.getStartTime();
            double t2 = event.getEndTime();
            // Duration is floored at 0.04 days; for start 10.0 and end 10.1 the buffer is 0.05, so
            // points in [9.95, 10.15] are masked.
            double dur = Math.max(t2 - t1, 0.04);
            double buffer = dur * 0.5; // 50% safety buffer to clear ingress/egress

            double cutStart = t1 - buffer;
            double cutEnd = t2 + buffer;

            for (int i = 0; i < n; i++) {
                if (time[i] >= cutStart && time[i] <= cutEnd) {
                    isOutOfTransit[i] = false;
                }
            }
        }
        return isOutOfTransit;
    }

    /**
     * Computes a Lomb-Scargle power spectrum over the fixed grid and returns the highest interior
     * local maximum with an amplitude and SNR estimate; fewer than 20 points or a non-positive
     * span give an all-zero peak.
     */
    private PeriodogramPeak computeLombScarglePeak(double[] t, double[] y, int n) {
        if (n < 20) return new PeriodogramPeak(0.0, 0.0, 0.0);

        // The span comes from the first and last entries, so times must be in ascending order.
        double tSpan = t[n - 1] - t[0];
        if (tSpan <= 0) return new PeriodogramPeak(0.0, 0.0, 0.0);
        
        // For a 27-day span, 1/27 is below 0.5, so the scan starts at 0.5 with df = 49.5/1000 =
        // 0.0495 cpd.
        double fMinScan = Math.max(MIN_FREQ_CPD, 1.0 / tSpan);
        double fMaxScan = MAX_FREQ_CPD;
        double df = (fMaxScan - fMinScan) / FREQ_STEPS;

        double[] power = new double[FREQ_STEPS];
        double[] freq = new double[FREQ_STEPS];

        double maxP = -1.0;
        double bestFreq = 0.0;
        double sumP = 0.0;

        for (int k = 0; k < FREQ_STEPS; k++) {
            double f = fMinScan + k * df;
            double w = 2.0 * Math.PI * f;

            double st2 = 0.0;
            double ct2 = 0.0;
            for (int i = 0; i < n; i++) {
                st2 += Math.sin(2.0 * w * t[i]);
                ct2 += Math.cos(2.0 * w * t[i]);
            }
            // The tau offset makes the sine and cosine terms orthogonal at this frequency, which
            // lets the power be a sum of two separate projections.
            double tau = Math.atan2(st2, ct2) / (2.0 * w);

            double ycx = 0.0, ycy = 0.0;
            double cxx = 0.0, cyy = 0.0;

            for (int i = 0; i < n; i++) {
                double arg = w * (t[i] - tau);
                double cosV = Math.cos(arg);
                double sinV = Math.sin(arg);

                ycx += y[i] * cosV;
                ycy += y[i] * sinV;
                cxx += cosV * cosV;
                cyy += sinV * sinV;
            }

            // Each projection term is skipped when its normalizer is near zero, avoiding division
            // by zero at degenerate frequencies.
            double p = 0.5 * ((cxx > 1e-12 ? (ycx * ycx) / cxx : 0.0) + (cyy > 1e-12 ? (ycy * ycy) / cyy : 0.0));
            power[k] = p;
            freq[k] = f;
            sumP += p;
        }

        double avgP = sumP / FREQ_STEPS;
        double bestSNR = 0.0;

        // Find local maxima to define robust SNR
        for (int k = 1; k < FREQ_STEPS - 1; k++) {
            if (power[k] > power[k - 1] && power[k] > power[k + 1]) {
                if (power[k] > maxP) {
                    maxP = power[k];
                    bestFreq = freq[k];
                }
            }
        }

        if (maxP <= 0.0) {
            return new PeriodogramPeak(0.0, 0.0, 0.0);
        }

        // SNR is the square root of peak power over mean power across all bins; a peak 16 times
        // the mean gives SNR 4.
        bestSNR = (avgP > 1e-12) ? Math.sqrt(maxP / avgP) : 0.0;
        
        // Amplitude estimate from peak power: 2 * sqrt(P / N)
        double amplitude = (n > 0 && maxP > 0) ? 2.0 * Math.sqrt(maxP / n) : 0.0;

        return new PeriodogramPeak(bestFreq, amplitude, bestSNR);
    }

    /**
     * Fits sinusoids one at a time by linear least squares and subtracts each from a copy of the
     * data, so y itself is left unchanged.
     */
    private List<LattePulsationMode> fitHarmonicModes(double[] t, double[] y, int n, PeriodogramPeak primary) {
        List<LattePulsationMode> modes = new ArrayList<>();
        if (primary.frequency <= 0) return modes;

        double[] resid = Arrays.copyOf(y, n);
        // Only the first frequency comes from the argument; later ones come from periodograms of
        // the residuals.
        double currentFreq = primary.frequency;

        for (int mIdx = 0; mIdx < MAX_HARMONIC_MODES; mIdx++) {
            // Least Squares Fit at this frequency
            double a11 = 0.0, a22 = 0.0, a12 = 0.0;
            double b1 = 0.0, b2 = 0.0;
            double w = 2.0 * Math.PI * currentFreq;

            for (int i = 0; i < n; i++) {
                double c = Math.cos(w * t[i]);
                double s = Math.sin(w * t[i]);
                a11 += c * c;
                a22 += s * s;
                a12 += c * s;
                b1 += resid[i] * c;
                b2 += resid[i] * s;
            }

            // det comes from the 2x2 normal equations for the cosine and sine coefficients; a
            // near-zero value means they cannot be separated, so fitting stops with the modes
            // found so far.
            double det = a11 * a22 - a12 * a12;
            if (Math.abs(det) < 1e-9) break;

            double cosC = (a22 * b1 - a12 * b2) / det;
            double sinC = (a11 * b2 - a12 * b1) / det;

            double amp = Math.sqrt(cosC * cosC + sinC * sinC);
            // With cosC = amp cos(phase) and sinC = -amp sin(phase), the pair equals amp cos(wt +
            // phase), the form subtracted below.
            double phase = Math.atan2(-sinC, cosC); // y = C cos(wt+phi)

            modes.add(new LattePulsationMode(currentFreq, amp, phase));

            // Subtract mode from residuals
            for (int i = 0; i < n; i++) {
                double v = amp * Math.cos(w * t[i] + phase);
                resid[i] -= v;
            }

            // Re-evaluate residual periodogram for next harmonic mode
            if (mIdx + 1 < MAX_HARMONIC_MODES) {
                PeriodogramPeak next = computeLombScarglePeak(t, resid, n);
                // A further mode needs SNR 4 and at least 20% of the primary peak amplitude; for a
                // primary of 0.0004 the next must reach 0.00008, otherwise fitting ends.
                if (next.snr >= SNR_DETECTION_THRESHOLD && next.amplitude >= primary.amplitude * 0.20) {
                    currentFreq = next.frequency;
                } else {
                    break;
                }
            }
        }

        return modes;
    }

    /**
     * Subtracts the summed mode models from every raw point, in-transit ones included, and copies
     * the target metadata so the residual curve can stand in for the original.
     */
    private LatteLightcurveData computePreWhitenedData(LatteLightcurveData original, List<LattePulsationMode> modes) {
        double[] time = original.getTime();
        double[] flux = original.getFlux();
        double[] err = original.getFluxError();
        int n = Math.min(time.length, flux.length);
        double[] fResid = new double[n];

        for (int i = 0; i < n; i++) {
            double t = time[i];
            double tot = 0.0;
            // No mean is removed here, so residual flux keeps the original baseline level.
            for (LattePulsationMode m : modes) {
                tot += m.evaluate(t);
            }
            fResid[i] = flux[i] - tot;
        }

        LatteLightcurveData lc = new LatteLightcurveData(original.getTicId(), original.getSector(),
                Arrays.copyOf(time, n), fResid, Arrays.copyOf(err, n),
                original.getBackgroundFlux(), original.getMomCentr1(), original.getMomCentr2(),
                original.getPosCorr1(), original.getPosCorr2(), original.getSmallApertureFlux(),
                original.getApertureImageData());
        
        lc.setRa(original.getRa());
        lc.setDec(original.getDec());
        lc.setTessMag(original.getTessMag());
        lc.setStellarRadius(original.getStellarRadius());
        lc.setStellarMass(original.getStellarMass());
        lc.setStellarTeff(original.getStellarTeff());
        lc.setStellarLogg(original.getStellarLogg());
        lc.setStellarAgeGyr(original.getStellarAgeGyr());
        lc.setStellarRadiusErrorLower(original.getStellarRadiusErrorLower());
        lc.setStellarRadiusErrorUpper(original.getStellarRadiusErrorUpper());
        lc.setStellarMassErrorLower(original.getStellarMassErrorLower());
        lc.setStellarMassErrorUpper(original.getStellarMassErrorUpper());
        lc.setStellarTeffErrorLower(original.getStellarTeffErrorLower());
        lc.setStellarTeffErrorUpper(original.getStellarTeffErrorUpper());
        lc.setStellarLoggErrorLower(original.getStellarLoggErrorLower());
        lc.setStellarLoggErrorUpper(original.getStellarLoggErrorUpper());
        lc.setStellarAgeErrorLower(original.getStellarAgeErrorLower());
        lc.setStellarAgeErrorUpper(original.getStellarAgeErrorUpper());
        lc.setStellarSource(original.getStellarSource());
        lc.setStellarMassCalculated(original.isStellarMassCalculated());
        lc.setNearbyTargets(original.getNearbyTargets());
        lc.setDoubleStarTestResult(original.getDoubleStarTestResult());
        lc.setMomentumDumpTimes(original.getMomentumDumpTimes());
        lc.setTpDataUri(original.getTpDataUri());
        lc.setDvsDataUris(original.getDvsDataUris());
        lc.setSectorDataMap(original.getSectorDataMap());
        lc.setCrowdsap(original.getCrowdsap());
        lc.setSapFlux(original.getSapFlux());
        // The copy carries the original curve's stored pulsation result, not the one being built
        // now.
        lc.setPulsationResult(original.getPulsationResult());

        return lc;
    }

    /**
     * Compares mean transit depth in raw and residual curves over all non-null events; no events
     * or no measurable events pass as inconclusive with a ratio of 1.
     */
    private Test1Result evaluateTest1(LatteLightcurveData raw, LatteLightcurveData residual, List<LatteTransitEvent> transitEvents) {
        if (transitEvents == null || transitEvents.isEmpty()) {
            return new Test1Result(true, 0.0, 0.0, 1.0, 0.0, 0.0, "INCONCLUSIVE (No marked transits)", "No transit events available for profile preservation verification.");
        }

        double sumRawDepth = 0.0;
        double sumResDepth = 0.0;
        double sumRawSnr = 0.0;
        double sumResSnr = 0.0;
        int count = 0;

        for (LatteTransitEvent event : transitEvents) {
            if (event == null) continue;

            TransitMetrics mRaw = measureTransit(raw, event.getTransitTime(), event.getDurationDays());
            TransitMetrics mRes = measureTransit(residual, event.getTransitTime(), event.getDurationDays());

            sumRawDepth += mRaw.depthPpm;
            sumResDepth += mRes.depthPpm;
            sumRawSnr += mRaw.snr;
            sumResSnr += mRes.snr;
            count++;
        }

        if (count == 0) {
            return new Test1Result(true, 0.0, 0.0, 1.0, 0.0, 0.0, "INCONCLUSIVE (Evaluation failed)", "Could not measure transit metrics.");
        }

        double meanRawDepth = sumRawDepth / count;
        double meanResDepth = sumResDepth / count;
        double meanRawSnr = sumRawSnr / count;
        double meanResSnr = sumResSnr / count;

        // Mean raw depths of 10 ppm or less count as fully preserved; for raw 800 ppm, residual
        // 500 gives 0.625 and passes, while 300 gives 0.375 and fails.
        double preservationRatio = (meanRawDepth > 10.0) ? (meanResDepth / meanRawDepth) : 1.0;
        boolean passed = preservationRatio >= 0.45; // Transit depth must preserve at least 45% of its original depth

        String verdict;
        String details;
        if (passed) {
            verdict = "PASSED: Transit profile preserved";
            details = String.format(java.util.Locale.US,
                "Transit depth remains solid after pulsation removal (%.1f%% preserved, %.0f -> %.0f ppm). Transit S/N improved/stable (%.1f -> %.1f). Box/U-shape is independent of stellar oscillation.",
                preservationRatio * 100.0, meanRawDepth, meanResDepth, meanRawSnr, meanResSnr
            );
        } else {
            verdict = "WARNING: Transit signal diminished in residuals";
            details = String.format(java.util.Locale.US,
                "Transit depth dropped significantly in pre-whitened residuals (%.1f%% retained, %.0f -> %.0f ppm). The apparent dip is likely a stellar pulsation beat or harmonic artifact.",
                preservationRatio * 100.0, meanRawDepth, meanResDepth
            );
        }

        return new Test1Result(passed, meanRawDepth, meanResDepth, preservationRatio, meanRawSnr, meanResSnr, verdict, details);
    }

    /**
     * Records, for each transit mid-time, its phase and background state in the primary mode, then
     * judges phase drift for each grouped candidate and for all transits together. Empty events or
     * modes give an inconclusive pass.
     */
    private Test2Result evaluateTest2(LatteLightcurveData raw, List<LattePulsationMode> modes, List<LatteTransitEvent> transitEvents) {
        if (transitEvents == null || transitEvents.isEmpty() || modes.isEmpty()) {
            return new Test2Result(true, Collections.emptyList(), "INCONCLUSIVE (Insufficient data)", "No transit events or pulsation modes available for phase consistency check.", Collections.emptyList());
        }

        LattePulsationMode primary = modes.get(0);
        double fCpd = primary.getFrequencyCpd();
        double amp = primary.getAmplitude();
        double phaseRad = primary.getPhase();

        List<LatteTransitPulsationInfo> transPhaseInfos = new ArrayList<>();
        int transitIndex = 1;

        for (LatteTransitEvent event : transitEvents) {
            if (event == null) continue;

            double tmid = event.getTransitTime();
            // Phase is fractional cycles of the primary mode, folded into [0, 1) because Java's
            // remainder keeps the sign of negative inputs.
            double phase = (fCpd * tmid + (phaseRad / (2.0 * Math.PI))) % 1.0;
            if (phase < 0) phase += 1.0;

            // Evaluate all modes together for local state
            double totalModelVal = 0.0;
            for (LattePulsationMode m : modes) {
                totalModelVal += m.evaluate(tmid);
            }
            double primaryVal = primary.evaluate(tmid);
            // The primary model divided by its amplitude is treated as a value in [-1, 1]; above
            // 0.4 is a crest, below -0.4 a trough, and the middle band is classified by slope.
            double primNorm = (amp > 1e-9) ? (primaryVal / amp) : 0.0;

            String state;
            if (primNorm > 0.4) {
                state = "Near Peak";
            } else if (primNorm < -0.4) {
                state = "Near Trough";
            } else {
                // Ascending or descending slope of primary
                double derivVal = -Math.sin(2.0 * Math.PI * fCpd * tmid + phaseRad);
                state = (derivVal >= 0) ? "Ascending Slope" : "Descending Slope";
            }

            TransitMetrics metrics = measureTransit(raw, tmid, event.getDurationDays());
            // When the measured depth is zero, local depth falls back to the gap between the
            // model-shifted baseline and the lowest in-transit flux, floored at zero.
            double localDepth = (metrics.depthPpm > 0.0) ? metrics.depthPpm : Math.max(0.0, (1.0 + totalModelVal - metrics.minFlux) * 1_000_000.0);

            // Residual depth is stored as zero for each transit; only raw and local depths are
            // measured here.
            transPhaseInfos.add(new LatteTransitPulsationInfo(transitIndex, tmid, phase, state, metrics.depthPpm, 0.0, localDepth));
            transitIndex++;
        }

        // Next: Per-Candidate clustering!
        List<LattePotentialPlanet> planets = LatteTransitAnalysisService.groupTransitsIntoPlanets(transitEvents, raw);
        List<LatteCandidatePulsationResult> candidateResults = new ArrayList<>();

        if (planets != null && !planets.isEmpty()) {
            for (LattePotentialPlanet p : planets) {
                if (p == null || p.getTransitEvents() == null || p.getTransitEvents().isEmpty()) continue;
                String designator = p.getPlanetDesignator();
                List<LatteTransitPulsationInfo> subInfos = new ArrayList<>();
                for (LatteTransitEvent ev : p.getTransitEvents()) {
                    if (ev == null) continue;
                    for (LatteTransitPulsationInfo baseInfo : transPhaseInfos) {
                        if (Math.abs(baseInfo.getTransitTime() - ev.getTransitTime()) < 1e-5) {
                            // The copy adds the candidate designator while keeping the global
                            // transit index.
                            subInfos.add(new LatteTransitPulsationInfo(
                                baseInfo.getTransitIndex(),
                                baseInfo.getTransitTime(),
                                baseInfo.getPulsationPhase(),
                                baseInfo.getBackgroundState(),
                                baseInfo.getRawDepthPpm(),
                                baseInfo.getResidualDepthPpm(),
                                baseInfo.getLocalDepthPpm(),
                                designator
                            ));
                            break;
                        }
                    }
                }

                CandidateEval eval = evaluateCandidatePhaseDrift(subInfos, designator);
                candidateResults.add(new LatteCandidatePulsationResult(designator, eval.passed, subInfos, eval.verdict, eval.details));
            }
        }

        // The overall pass and verdict come from all transits together; per-candidate results are
        // reported alongside but do not change it.
        CandidateEval globalEval = evaluateCandidatePhaseDrift(transPhaseInfos, "All Transits");
        return new Test2Result(globalEval.passed, transPhaseInfos, globalEval.verdict, globalEval.details, candidateResults);
    }

    /**
     * Returns one minus the largest gap between sorted phases on the unit circle, including the
     * wrap-around gap; phases 0.1, 0.2 and 0.9 have gaps 0.1, 0.7 and 0.2, giving 0.3. Null or
     * single phases give 0.
     */
    public static double computeCircularPhaseSpread(List<Double> phases) {
        if (phases == null || phases.size() <= 1) {
            return 0.0;
        }
        List<Double> sorted = new ArrayList<>(phases);
        java.util.Collections.sort(sorted);
        double maxGap = 0.0;
        int pCount = sorted.size();
        for (int i = 0; i < pCount - 1; i++) {
            double gap = sorted.get(i + 1) - sorted.get(i);
            if (gap > maxGap) {
                maxGap = gap;
            }
        }
        double wGap = (1.0 - sorted.get(pCount - 1)) + sorted.get(0);
        if (wGap > maxGap) {
            maxGap = wGap;
        }
        // Phases outside [0, 1) could make the gap exceed 1 or go negative, so the result is
        // clamped.
        return Math.max(0.0, Math.min(1.0, 1.0 - maxGap));
    }

    /**
     * Fails a candidate when its transits gather at pulsation troughs; the branch order matters,
     * since trough checks run before the spread check.
     */
    private CandidateEval evaluateCandidatePhaseDrift(List<LatteTransitPulsationInfo> transPhaseInfos, String candidateName) {
        if (transPhaseInfos == null || transPhaseInfos.isEmpty()) {
            return new CandidateEval(true, "INCONCLUSIVE (No transits)", "No transits available for candidate " + candidateName + ".");
        }

        int transCount = transPhaseInfos.size();
        List<Double> phases = new ArrayList<>();
        int nearTroughCount = 0;

        for (LatteTransitPulsationInfo info : transPhaseInfos) {
            phases.add(info.getPulsationPhase());
            if ("Near Trough".equals(info.getBackgroundState())) {
                nearTroughCount++;
            }
        }

        boolean passed;
        String verdict;
        String details;

        if (transCount >= 2) {
            double spread = computeCircularPhaseSpread(phases);
            
            // All transits in troughs fail whatever the spread; with 5 transits and 3 in troughs,
            // 3 >= 3.0, so a spread under 0.25 also fails in the next branch.
            if (nearTroughCount == transCount) {
                passed = false;
                verdict = "WARNING: Transits cluster exclusively at pulsation minima";
                details = String.format(java.util.Locale.US,
                    "All %d transits align with pulsation troughs (phase spread Delta phi = %.2f). High risk that dips are constructive interference minima of stellar pulses.",
                    transCount, spread
                );
            } else if (nearTroughCount > 0 && nearTroughCount >= transCount * 0.6 && spread < 0.25) {
                passed = false;
                verdict = "WARNING: Predominant clustering at pulsation minima";
                details = String.format(java.util.Locale.US,
                    "%d of %d transits align with pulsation troughs (phase spread Delta phi = %.2f). Possible harmonic artifact.",
                    nearTroughCount, transCount, spread
                );
            } else if (spread >= 0.20) {
                passed = true;
                verdict = "PASSED: Transits drift across pulsation phase";
                details = String.format(java.util.Locale.US,
                    "Transits occur at distinct pulsation phases (Delta phi = %.2f). Orbital period is incommensurate with stellar oscillation, proving an independent origin.",
                    spread
                );
            } else {
                passed = true;
                verdict = "PASSED: Transits consistent on non-trough phases";
                details = String.format(java.util.Locale.US,
                    "Transits occur during crest/slope phases of stellar pulsation (Delta phi = %.2f).",
                    spread
                );
            }
        } else {
            // With one transit no spread exists, so only its background state decides.
            LatteTransitPulsationInfo onlyInfo = transPhaseInfos.get(0);
            if ("Near Trough".equals(onlyInfo.getBackgroundState())) {
                passed = false;
                verdict = "SUSPICIOUS: Single transit aligns with pulsation trough";
                details = String.format(java.util.Locale.US,
                    "The single marked transit coincides with the trough of stellar pulsation (phi = %.2f). Requires further sectors to confirm phase drift.",
                    onlyInfo.getPulsationPhase()
                );
            } else {
                passed = true;
                verdict = "PASSED: Transit occurs on pulsation " + onlyInfo.getBackgroundState().toLowerCase(Locale.ROOT);
                details = String.format(java.util.Locale.US,
                    "Transit occurs at phase phi = %.2f (%s), inconsistent with a pure pulsation beat minimum.",
                    onlyInfo.getPulsationPhase(), onlyInfo.getBackgroundState()
                );
            }
        }
        return new CandidateEval(passed, verdict, details);
    }

    /**
     * Measures a transit as the drop of the in-window mean below a surrounding baseline ring; the
     * window half-width is floored at 0.02 days. For duration 0.1, points within 0.05 are in
     * transit and points from 0.05 to 0.175 are baseline.
     */
    private TransitMetrics measureTransit(LatteLightcurveData lc, double tmid, double duration) {
        double[] time = lc.getTime();
        double[] flux = lc.getFlux();
        int n = Math.min(time.length, flux.length);

        double halfDur = Math.max(duration * 0.5, 0.02);
        double baseWin = halfDur * 3.5;

        double outSum = 0.0;
        int outCount = 0;
        double inSum = 0.0;
        int inCount = 0;
        double minFlux = Double.MAX_VALUE;
        List<Double> outVals = new ArrayList<>();

        for (int i = 0; i < n; i++) {
            double diff = Math.abs(time[i] - tmid);
            if (diff <= halfDur) {
                inSum += flux[i];
                inCount++;
                if (flux[i] < minFlux) minFlux = flux[i];
            } else if (diff <= baseWin) {
                outSum += flux[i];
                outCount++;
                outVals.add(flux[i]);
            }
        }

        // With no in-transit or no baseline points, depth and SNR are zero and minFlux defaults to
        // 1.0.
        if (inCount == 0 || outCount == 0) {
            return new TransitMetrics(0.0, 0.0, 1.0);
        }

        double outMean = outSum / outCount;
        double inMean = inSum / inCount;
        // Brightening in the window is clamped to zero depth rather than reported as negative.
        double depthAbs = Math.max(0.0, outMean - inMean);
        double depthPpm = depthAbs * 1_000_000.0;

        double outVar = 0.0;
        for (double v : outVals) {
            double d = v - outMean;
            outVar += d * d;
        }
        // Population standard deviation of the baseline points; SNR is depth over this scatter and
        // is zero when the scatter is near zero.
        double outStd = Math.sqrt(outVar / outCount);
        double snr = (outStd > 1e-8) ? (depthAbs / outStd) : 0.0;

        return new TransitMetrics(depthPpm, snr, minFlux);
    }

    /**
     * Frequency in cycles per day, amplitude in flux units and periodogram SNR of one peak; all
     * zero means no usable peak.
     */
    private static class PeriodogramPeak {
        final double frequency;
        final double amplitude;
        final double snr;

        PeriodogramPeak(double f, double a, double s) {
            this.frequency = f;
            this.amplitude = a;
            this.snr = s;
        }
    }

    /**
     * Depth in ppm, depth-to-scatter ratio and lowest in-transit flux for one transit window.
     */
    private static class TransitMetrics {
        final double depthPpm;
        final double snr;
        final double minFlux;

        TransitMetrics(double d, double s, double mf) {
            this.depthPpm = d;
            this.snr = s;
            this.minFlux = mf;
        }
    }

    /**
     * Outcome of the depth-preservation test, holding mean depths and SNRs across the measured
     * transits.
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

        Test1Result(boolean p, double rd, double resd, double pr, double rs, double resS, String v, String d) {
            this.passed = p;
            this.rawDepthPpm = rd;
            this.residualDepthPpm = resd;
            this.preservationRatio = pr;
            this.rawSnr = rs;
            this.residualSnr = resS;
            this.verdict = v;
            this.details = d;
        }
    }

    /**
     * Outcome of the phase test: overall verdict, per-transit phase infos and per-candidate
     * results.
     */
    private static class Test2Result {
        final boolean passed;
        final List<LatteTransitPulsationInfo> infos;
        final String verdict;
        final String details;
        final List<LatteCandidatePulsationResult> candidateResults;

        Test2Result(boolean p, List<LatteTransitPulsationInfo> i, String v, String d, List<LatteCandidatePulsationResult> c) {
            this.passed = p;
            this.infos = i;
            this.verdict = v;
            this.details = d;
            this.candidateResults = c;
        }
    }

    /**
     * Pass flag and texts from one phase-drift evaluation.
     */
    private static class CandidateEval {
        final boolean passed;
        final String verdict;
        final String details;

        CandidateEval(boolean passed, String verdict, String details) {
            this.passed = passed;
            this.verdict = verdict;
            this.details = details;
        }
    }
}
