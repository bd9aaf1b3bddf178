/*
 * Runs four separate instrument checks on the marked transit events of a lightcurve, and each
 * check returns its own result object with a verdict and a readable summary. Each public static
 * method takes the same event list and lightcurve. When inputs or required columns are missing, it
 * returns early with a skipped or default result. The momentum dump check compares event times
 * with dump times. The noise check estimates robust scatter from out-of-transit flux and derives a
 * signal-to-noise ratio. The SAP versus PDCSAP and background checks resolve per-sector data
 * through LatteVettingUtils and compare in-transit samples with nearby samples before grading the
 * spread across transits.
 */
package de.elrovan.platte.vetting;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static methods and keeps no fields, so no state is shared and the checks can be
 * called in any order; the private constructor prevents instances.
 */
public final class LatteInstrumentVettingService {

    private LatteInstrumentVettingService() {
    }

    /**
     * Flags each event whose padded window holds at least one dump time. The inner loop stops at
     * the first hit, so an event counts once however many dumps fall inside it. Reported indices
     * are 1-based positions in the event list.
     */
    public static LatteMomentumDumpTestResult evaluateMomentumDumps(List<LatteTransitEvent> events,
            LatteLightcurveData data) {
        if (data == null || !data.hasMomentumDumps()) {
            // Missing data or no dumps counts as passed; the four-argument constructor is used, so
            // the transit count is reported as 0 even when events were given.
            return new LatteMomentumDumpTestResult(0, Collections.emptyList(), true,
                    "No spacecraft momentum dumps recorded in this sector.");
        }

        double[] dumpTimes = data.getMomentumDumpTimes();
        List<Integer> overlapIndices = new ArrayList<>();

        for (int i = 0; i < events.size(); i++) {
            LatteTransitEvent event = events.get(i);
            // Pad the transit window by a quarter of the duration (at least 0.04 days) to capture perturbations
            double windowDays = Math.max(0.04, event.getDurationDays() * 0.25);
            // Example: a 0.1-day transit gives 0.025, so the 0.04 floor applies; a 0.4-day transit
            // pads by 0.1 days on each side.
            double start = event.getStartTime() - windowDays;
            double end = event.getEndTime() + windowDays;

            boolean overlap = false;
            for (double dumpTime : dumpTimes) {
                // Both window ends are inclusive, so a dump exactly on a padded boundary still
                // counts as an overlap.
                if (dumpTime >= start && dumpTime <= end) {
                    overlap = true;
                    break;
                }
            }
            if (overlap) {
                overlapIndices.add(i + 1);
            }
        }

        // Passes exactly when no event overlapped, which includes an empty event list.
        boolean passed = overlapIndices.isEmpty();
        String summary;
        if (passed) {
            summary = String.format(Locale.US,
                    "PASSED: None of the %d marked transits overlap with the %d recorded momentum dumps.",
                    events.size(), dumpTimes.length);
        } else {
            summary = String.format(Locale.US,
                    "WARNING: Transit event(s) %s overlap with spacecraft momentum dump(s). Dip may be an instrumental artifact.",
                    overlapIndices.toString());
        }

        return new LatteMomentumDumpTestResult(events.size(), dumpTimes.length, overlapIndices, passed, summary);
    }

    /**
     * Estimates the per-point scatter of out-of-transit flux with a median absolute deviation and
     * scales it down by the number of two-minute bins in the transit. It then compares the mean
     * event depth in ppm against this noise, and the stellar magnitude can override the SNR
     * verdict.
     */
    public static LattePhotometricNoiseTestResult evaluatePhotometricNoise(List<LatteTransitEvent> events,
            LatteLightcurveData data) {
        if (events == null || events.isEmpty() || data == null || data.getDataPointCount() == 0) {
            // Insufficient input counts as passed with NaN magnitude; the leading flag is false in
            // both early returns and true only in the final one.
            return new LattePhotometricNoiseTestResult(false, Double.NaN, 0.0, 0.0, 0.0, true,
                    "Insufficient data to evaluate photometric noise limit.");
        }

        double meanDepthPpm = LatteVettingUtils.computeMeanDepth(events);
        double tessMag = data.getTessMag();

        // Calculate noise floor using Median Absolute Deviation of out-of-transit data
        double[] times = data.getTime();
        double[] fluxes = data.getFlux();
        int n = data.getDataPointCount();
        List<Double> outOfTransitFlux = new ArrayList<>();

        for (int i = 0; i < n; i++) {
            double t = times[i];
            double f = fluxes[i];
            // NaN and non-positive fluxes are dropped before classification so they cannot drag
            // the median toward zero.
            if (Double.isNaN(f) || f <= 0) {
                continue;
            }
            boolean inTransit = false;
            for (LatteTransitEvent ev : events) {
                // A point inside any event's start-to-end interval is excluded; every point is
                // tested against every event, so cost grows with points times events.
                if (t >= ev.getStartTime() && t <= ev.getEndTime()) {
                    inTransit = true;
                    break;
                }
            }
            if (!inTransit) {
                outOfTransitFlux.add(f);
            }
        }

        // Minimum number of out-of-transit measurements to be statistically valid
        if (outOfTransitFlux.size() < 20) {
            // With fewer than 20 usable points, the result still carries magnitude and mean depth,
            // but noise and SNR are 0 and the test counts as passed.
            return new LattePhotometricNoiseTestResult(false, tessMag, meanDepthPpm, 0.0, 0.0, true,
                    "Insufficient out-of-transit data to measure noise floor.");
        }

        Collections.sort(outOfTransitFlux);
        // Index size/2 takes the upper of the two middle values for an even count instead of
        // averaging them; the MAD below uses the same rule.
        double median = outOfTransitFlux.get(outOfTransitFlux.size() / 2);
        List<Double> absoluteDeviations = new ArrayList<>(outOfTransitFlux.size());
        for (double f : outOfTransitFlux) {
            absoluteDeviations.add(Math.abs(f - median));
        }
        Collections.sort(absoluteDeviations);
        double mad = absoluteDeviations.get(absoluteDeviations.size() / 2);

        // sigma = 1.4826 * MAD
        double stdDev = 1.4826 * mad;
        // Ensure a realistic minimum standard deviation (e.g. at least 10 ppm or 0.00001 relative)
        stdDev = Math.max(1.0e-5, stdDev);
        double noisePpm = stdDev * 1.0e6;

        // If we binned our data, the SNR is scaled by sqrt(nBins)
        double durationMinutes = events.get(0).getDurationDays() * 24.0 * 60.0;
        // Only the first event's duration sets the bin count, with at least 3 bins. Example: 0.125
        // days is 180 minutes, which gives 90 bins and a factor of about 9.49. That turns 1000 ppm
        // point noise into about 105 ppm, so a 500 ppm mean depth yields an SNR of about 4.7.
        double bins = Math.max(3.0, durationMinutes / 2.0);
        double binningFactor = Math.sqrt(bins);
        double binnedNoisePpm = noisePpm / binningFactor;

        double snr = (binnedNoisePpm > 0) ? (meanDepthPpm / binnedNoisePpm) : 0.0;

        boolean passed;
        String summary;
        // Checks run in order: magnitude 15 or fainter fails regardless of SNR, then SNR below 3
        // fails, then magnitude 14 to 15 needs an SNR of at least 5. A NaN magnitude skips both
        // magnitude rules. The faint-star message reports unbinned noise, and the low-SNR message
        // reports binned noise.
        if (!Double.isNaN(tessMag) && tessMag >= 15.0) {
            passed = false;
            summary = String.format(Locale.US,
                    "WARNING: Very faint target (mag = %.1f). High TESS noise floor (%.0f ppm) prevents reliable visual detection.",
                    tessMag, noisePpm);
        } else if (snr < 3.0) {
            passed = false;
            summary = String.format(Locale.US,
                    "WARNING: Transit depth (%.0f ppm) has low SNR (%.1f < 3.0 sigma, noise %.0f ppm). Likely noise fluctuation.",
                    meanDepthPpm, snr, binnedNoisePpm);
        } else if (!Double.isNaN(tessMag) && tessMag >= 14.0 && snr < 5.0) {
            passed = false;
            summary = String.format(Locale.US,
                    "WARNING: Faint star (mag = %.1f) with marginal transit SNR (%.1f sigma). Risk of noise artifact.",
                    tessMag, snr);
        } else {
            passed = true;
            String magStr = !Double.isNaN(tessMag) ? String.format(Locale.US, "at mag = %.1f", tessMag) : "in lightcurve";
            summary = String.format(Locale.US,
                    "PASSED: Transit signal (%.0f ppm) is well above noise floor (SNR = %.1f sigma %s).",
                    meanDepthPpm, snr, magStr);
        }

        return new LattePhotometricNoiseTestResult(true, tessMag, meanDepthPpm, binnedNoisePpm, snr, passed, summary);
    }

    /**
     * Measures the transit depth separately in SAP and PDCSAP flux for each event. It then
     * compares the averaged depths and the per-event ratios to judge how much the corrected flux
     * changed the dip.
     */
    public static LatteSapVsPdcsapTestResult evaluateSapVsPdcsap(List<LatteTransitEvent> events,
            LatteLightcurveData data) {
        if (events == null || events.isEmpty() || data == null) {
            return new LatteSapVsPdcsapTestResult(LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN, Double.NaN,
                    "No transit events or lightcurve data available.");
        }

        // Check if SAP flux is available (globally or in sector data)
        boolean hasSapData = data.hasSapFlux();
        // SAP presence is accepted from the combined data or from any sector, but below, each
        // event is still skipped when its own sector lacks SAP flux.
        if (!hasSapData && data.isMultiSector() && data.getSectorDataMap() != null) {
            hasSapData = data.getSectorDataMap().values().stream().anyMatch(LatteLightcurveData::hasSapFlux);
        }

        if (!hasSapData) {
            return new LatteSapVsPdcsapTestResult(LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN, Double.NaN,
                    "No uncorrected SAP flux data available in TESS lightcurve.");
        }

        List<Double> transitSapDepthsPpm = new ArrayList<>();
        List<Double> transitPdcsapDepthsPpm = new ArrayList<>();

        for (LatteTransitEvent ev : events) {
            LatteLightcurveData sectorData = LatteVettingUtils.resolveSectorDataForEvent(data, ev);
            if (sectorData == null || !sectorData.hasSapFlux() || sectorData.getDataPointCount() == 0) {
                continue;
            }

            double[] times = sectorData.getTime();
            double[] pdcsapFluxes = sectorData.getFlux();
            double[] sapFluxes = sectorData.getSapFlux();
            int n = sectorData.getDataPointCount();

            double t0 = ev.getTransitTime();
            // In-transit points lie within half the duration (floored at 0.05 days) of the transit
            // time, and comparison points lie beyond that but within windowStart. Example: a
            // 0.1-day event uses ±0.05 days in transit and reaches out to ±0.25 days; a 0.2-day
            // event uses ±0.1 and ±0.5.
            double durationDays = Math.max(ev.getDurationDays(), 0.05);
            double halfDuration = durationDays * 0.5;
            double windowStart = Math.max(durationDays * 2.5, 0.25);

            List<Double> inSap = new ArrayList<>();
            List<Double> outSap = new ArrayList<>();
            List<Double> inPdcsap = new ArrayList<>();
            List<Double> outPdcsap = new ArrayList<>();

            for (int i = 0; i < n; i++) {
                double t = times[i];
                // An array shorter than the time array yields NaN here, which the positivity
                // checks below then discard.
                double s = sapFluxes != null && i < sapFluxes.length ? sapFluxes[i] : Double.NaN;
                double p = pdcsapFluxes != null && i < pdcsapFluxes.length ? pdcsapFluxes[i] : Double.NaN;

                // Both fluxes share the same time windows but are filtered separately, so their in
                // and out counts can differ.
                if (Math.abs(t - t0) <= halfDuration) {
                    if (!Double.isNaN(s) && s > 0) {
                        inSap.add(s);
                    }
                    if (!Double.isNaN(p) && p > 0) {
                        inPdcsap.add(p);
                    }
                } else if (Math.abs(t - t0) <= windowStart) {
                    if (!Double.isNaN(s) && s > 0) {
                        outSap.add(s);
                    }
                    if (!Double.isNaN(p) && p > 0) {
                        outPdcsap.add(p);
                    }
                }
            }

            // require minimum data
            if (inSap.size() < 2 || outSap.size() < 4 || inPdcsap.size() < 2 || outPdcsap.size() < 4) {
                // An event lacking 2 in-transit or 4 comparison points in either flux contributes
                // nothing, which keeps tiny-sample medians out of the averages.
                continue;
            }

            double medSapIn = LatteVettingUtils.computeMedian(inSap);
            double medSapOut = LatteVettingUtils.computeMedian(outSap);
            double medPdcsapIn = LatteVettingUtils.computeMedian(inPdcsap);
            double medPdcsapOut = LatteVettingUtils.computeMedian(outPdcsap);

            if (medSapOut > 0 && medPdcsapOut > 0) {
                // Depth is one minus the in/out median ratio in ppm, clamped at zero so a
                // brightening counts as no dip; e.g. medians 0.999 in and 1.000 out give 1000 ppm.
                // Both depths are appended together, keeping the two lists index-aligned.
                double sapDepth = Math.max(0.0, (1.0 - medSapIn / medSapOut) * 1.0e6);
                double pdcsapDepth = Math.max(0.0, (1.0 - medPdcsapIn / medPdcsapOut) * 1.0e6);
                transitSapDepthsPpm.add(sapDepth);
                transitPdcsapDepthsPpm.add(pdcsapDepth);
            }
        }

        if (transitPdcsapDepthsPpm.isEmpty()) {
            return new LatteSapVsPdcsapTestResult(LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN, Double.NaN,
                    "Insufficient SAP or PDCSAP data points in transit windows.");
        }

        double averageSapDepth = transitSapDepthsPpm.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
        double averagePdcsapDepth = transitPdcsapDepthsPpm.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);

        // avoid division by zero or irrelevant depths
        if (averagePdcsapDepth < 10.0) {
            // With an average PDCSAP depth under 10 ppm, no ratio is computed and the result is a
            // warning with a NaN ratio.
            return new LatteSapVsPdcsapTestResult(LatteVettingStatus.WARNING, averageSapDepth, averagePdcsapDepth, Double.NaN,
                    "Transit dip too shallow or not detectable in PDCSAP flux.");
        }

        // Divides the averaged depths rather than averaging the per-event ratios.
        double ratio = averageSapDepth / averagePdcsapDepth;

        // Per-transit ratio evaluation
        List<Double> individualRatios = new ArrayList<>();
        for (int i = 0; i < transitSapDepthsPpm.size() && i < transitPdcsapDepthsPpm.size(); i++) {
            double sDepth = transitSapDepthsPpm.get(i);
            double pDepth = transitPdcsapDepthsPpm.get(i);
            // Events with a PDCSAP depth under 10 ppm are left out of the per-event tally, so
            // totalTransits can be smaller than the number of measured events.
            if (pDepth >= 10.0) {
                individualRatios.add(sDepth / pDepth);
            }
        }

        int totalTransits = individualRatios.size();
        int consistentTransits = 0;
        int discrepantTransits = 0;

        for (double r : individualRatios) {
            // Check if individual transit depth is consistent within specific boundaries
            if (r >= 0.3 && r <= 2.5) {
                consistentTransits++;
            } else {
                discrepantTransits++;
            }
        }

        // Branches are tried in order. A pass needs an overall ratio of 0.60 to 1.50 and no
        // per-event ratio outside 0.3 to 2.5. Next, a warning needs at least two tallied events,
        // with consistent ones reaching (total+1)/2, i.e. half rounded up (2 of 3, 2 of 4). Next,
        // an overall ratio of 0.30 to 2.50 still warns, and anything else fails. Example:
        // per-event ratios of 1.0, 1.1 and 3.0 rule out a pass, but 2 of 3 consistent gives a
        // warning.
        LatteVettingStatus status;
        String summary;

        // If average is highly consistent and no outlier is drastically off, PASS
        if (ratio >= 0.60 && ratio <= 1.50 && discrepantTransits == 0) {
            status = LatteVettingStatus.PASSED;
            summary = String.format(Locale.US,
                    "PASSED: Transit depth consistent in SAP and PDCSAP (ratio = %.2f, SAP = %.0f ppm, PDCSAP = %.0f ppm).",
                    ratio, averageSapDepth, averagePdcsapDepth);
        } else if (totalTransits >= 2 && consistentTransits >= ((totalTransits + 1) / 2)) {
            // Overall might be out of bounds or marginal due to an outlier, but at least half of the individual transits are CONSISTENT
            status = LatteVettingStatus.WARNING;
            if (discrepantTransits > 0) {
                summary = String.format(Locale.US,
                        "WARNING: SAP vs. PDCSAP depth discrepancy in %d/%d transits (likely isolated PDC artifact/correction). %d/%d transits consistent (overall ratio = %.2f, SAP = %.0f ppm, PDCSAP = %.0f ppm).",
                        discrepantTransits, totalTransits, consistentTransits, totalTransits, ratio,
                        averageSapDepth, averagePdcsapDepth);
            } else {
                summary = String.format(Locale.US,
                        "WARNING: Moderate depth discrepancy between SAP and PDCSAP (ratio = %.2f, SAP = %.0f ppm, PDCSAP = %.0f ppm). PDC systematic correction present.",
                        ratio, averageSapDepth, averagePdcsapDepth);
            }
        } else if ((ratio >= 0.30 && ratio < 0.60) || (ratio > 1.50 && ratio <= 2.50)) {
            status = LatteVettingStatus.WARNING;
            summary = String.format(Locale.US,
                    "WARNING: Moderate depth discrepancy between SAP and PDCSAP (ratio = %.2f, SAP = %.0f ppm, PDCSAP = %.0f ppm). PDC systematic correction present.",
                    ratio, averageSapDepth, averagePdcsapDepth);
        } else {
            status = LatteVettingStatus.FAILED;
            // The message shows at least 1/1 even when no event was tallied as discrepant.
            summary = String.format(Locale.US,
                    "FAILED: Severe depth discrepancy between SAP and PDCSAP in %d/%d transits (overall ratio = %.2f, SAP = %.0f ppm, PDCSAP = %.0f ppm). High risk of PDC artifact.",
                    discrepantTransits > 0 ? discrepantTransits : 1,
                    totalTransits > 0 ? totalTransits : 1,
                    ratio,
                    averageSapDepth,
                    averagePdcsapDepth);
        }

        return new LatteSapVsPdcsapTestResult(status, averageSapDepth, averagePdcsapDepth, ratio, summary);
    }

    /**
     * Tests whether the background flux rises or falls at each transit compared with its
     * surroundings. The change is expressed as a Z score against the scatter in the comparison
     * window. The verdict grades the largest score and the share of affected events.
     */
    public static LatteBackgroundSpikeTestResult evaluateBackgroundSpike(List<LatteTransitEvent> events,
            LatteLightcurveData data) {
        if (events == null || events.isEmpty() || data == null) {
            return new LatteBackgroundSpikeTestResult(LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN, Double.NaN,
                    "No transit events or lightcurve data available.");
        }

        boolean hasBkgData = data.hasBackgroundFlux();
        if (!hasBkgData && data.isMultiSector() && data.getSectorDataMap() != null) {
            hasBkgData = data.getSectorDataMap().values().stream().anyMatch(LatteLightcurveData::hasBackgroundFlux);
        }

        if (!hasBkgData) {
            return new LatteBackgroundSpikeTestResult(LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN, Double.NaN,
                    "No background flux time series available.");
        }

        double maxAbsoluteZ = 0.0;
        List<Double> allTransitZs = new ArrayList<>();
        List<Double> allInTransitMeans = new ArrayList<>();
        List<Double> allOutOfTransitMeans = new ArrayList<>();

        for (LatteTransitEvent ev : events) {
            LatteLightcurveData sectorData = LatteVettingUtils.resolveSectorDataForEvent(data, ev);
            if (sectorData == null || !sectorData.hasBackgroundFlux() || sectorData.getDataPointCount() == 0) {
                continue;
            }

            double[] times = sectorData.getTime();
            double[] bkgFluxes = sectorData.getBackgroundFlux();
            int n = sectorData.getDataPointCount();

            double t0 = ev.getTransitTime();
            double durationDays = Math.max(ev.getDurationDays(), 0.05);
            double halfDuration = durationDays * 0.5;
            double windowStart = Math.max(durationDays * 2.5, 0.25);

            List<Double> inBkg = new ArrayList<>();
            List<Double> outBkg = new ArrayList<>();

            for (int i = 0; i < n; i++) {
                double t = times[i];
                double b = bkgFluxes != null && i < bkgFluxes.length ? bkgFluxes[i] : Double.NaN;

                // Filtering happens before window assignment, so NaN or non-positive background
                // values never count toward the minimum of 2 in-transit and 4 comparison points.
                if (Double.isNaN(b) || b <= 0) {
                    continue;
                }

                if (Math.abs(t - t0) <= halfDuration) {
                    inBkg.add(b);
                } else if (Math.abs(t - t0) <= windowStart) {
                    outBkg.add(b);
                }
            }

            if (inBkg.size() < 2 || outBkg.size() < 4) {
                continue;
            }

            double meanInBkg = inBkg.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
            double meanOutBkg = outBkg.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);

            double sumSqDiff = 0.0;
            for (double val : outBkg) {
                sumSqDiff += Math.pow(val - meanOutBkg, 2.0);
            }
            // Sample standard deviation with n−1; the guard above ensures at least 4 points, so
            // the divisor is never zero.
            double bkgStd = Math.sqrt(sumSqDiff / (outBkg.size() - 1));

            double transitZ = 0.0;
            // With near-constant background, Z stays 0 instead of dividing by almost nothing, yet
            // the event is still recorded and counts as not spiked. Example: a comparison mean of
            // 100 with spread 5 and an in-transit mean of 120 give Z = 4, which counts as a spike.
            if (bkgStd > 1.0e-6) {
                transitZ = Math.abs(meanInBkg - meanOutBkg) / bkgStd;
                if (transitZ > maxAbsoluteZ) {
                    maxAbsoluteZ = transitZ;
                }
            }
            allTransitZs.add(transitZ);
            allInTransitMeans.add(meanInBkg);
            allOutOfTransitMeans.add(meanOutBkg);
        }

        if (allInTransitMeans.isEmpty()) {
            return new LatteBackgroundSpikeTestResult(LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN, Double.NaN,
                    "Insufficient background flux points in transit windows.");
        }

        // These averages weight each event equally, not each data point.
        double overallInAvg = allInTransitMeans.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
        double overallOutAvg = allOutOfTransitMeans.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);

        int totalTransits = allTransitZs.size();
        int spikedTransits = 0;
        int nonSpikedTransits = 0;

        for (double z : allTransitZs) {
            if (z >= 4.0) {
                spikedTransits++;
            } else {
                nonSpikedTransits++;
            }
        }

        LatteVettingStatus status;
        String summary;

        // Order mirrors the SAP test: a max Z under 2.5 passes. With two or more events and at
        // least half (rounded up) below 4, the result is a warning; a max Z under 4 also warns,
        // and anything else fails. A single event at Z 3 therefore warns, and one at Z 5 fails.
        if (maxAbsoluteZ < 2.5) {
            status = LatteVettingStatus.PASSED;
            summary = String.format(Locale.US,
                    "PASSED: No background flux spike at transit epochs (max |Z| = %.1f sigma). Signal is stellar, not scattered light.",
                    maxAbsoluteZ);
        } else if (totalTransits >= 2 && nonSpikedTransits >= ((totalTransits + 1) / 2)) {
            status = LatteVettingStatus.WARNING;
            if (spikedTransits > 0) {
                summary = String.format(Locale.US,
                        "WARNING: Background flux spike at %d/%d transit epochs (isolated spike max |Z| = %.1f sigma). %d/%d transits have clear background (|Z| < 4.0 sigma). Review localized scattered light.",
                        spikedTransits, totalTransits, maxAbsoluteZ, nonSpikedTransits, totalTransits);
            } else {
                summary = String.format(Locale.US,
                        "WARNING: Moderate background flux anomaly near transit epoch (max |Z| = %.1f sigma). Review scattered light.",
                        maxAbsoluteZ);
            }
        } else if (maxAbsoluteZ < 4.0) {
            status = LatteVettingStatus.WARNING;
            summary = String.format(Locale.US,
                    "WARNING: Moderate background flux anomaly near transit epoch (max |Z| = %.1f sigma). Review scattered light.",
                    maxAbsoluteZ);
        } else {
            status = LatteVettingStatus.FAILED;
            summary = String.format(Locale.US,
                    "FAILED: Strong background flux spike coincident with transit in %d/%d transits (max |Z| = %.1f sigma). Likely background over-subtraction artifact.",
                    spikedTransits > 0 ? spikedTransits : 1,
                    totalTransits > 0 ? totalTransits : 1,
                    maxAbsoluteZ);
        }

        return new LatteBackgroundSpikeTestResult(status, maxAbsoluteZ, overallInAvg, overallOutAvg, summary);
    }
}
