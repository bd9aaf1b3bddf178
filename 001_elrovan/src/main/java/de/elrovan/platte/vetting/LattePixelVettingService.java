/*
 * Runs pixel-level vetting tests on a set of marked transits and returns one result object per
 * test, each with a status and a human-readable summary. The nearby-blend test compares catalog
 * stars inside the pipeline aperture against a critical delta-magnitude derived from the transit
 * depth. The centroid, aperture-size and nearest-neighbour tests cut flux or centroid series into
 * the same in-transit and out-of-transit windows around each transit time. The nearest-neighbour
 * result can be passed into the nearby-blend test, and the two-argument overload computes it
 * first. Every test returns a skipped or N/A result on null or empty input, and all methods are
 * static with no shared state.
 */
package de.elrovan.platte.vetting;

import de.elrovan.datenbank.gaia.nearby.NearbyStarDto;
import de.elrovan.platte.analysis.LatteGaussian2dFitter;
import de.elrovan.platte.dto.LatteApertureImageData;
import de.elrovan.platte.dto.LatteGaussian2dFitResult;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteNearbyTarget;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.dto.LatteTransitPixelFluxData;
import de.elrovan.platte.dto.LatteWcsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Service implementing per-pixel vetting tests for marked transits.
 */
public final class LattePixelVettingService {

    /**
     * Fraction of marked transits that must show a coincident neighbour dip before a neighbour
     * counts as a confirmed blend source. With 4 transits, 3 coincidences give 0.75 and reach it.
     * With 3 transits, 2 coincidences give about 0.67 and do not. The value is also printed as a
     * percentage in the partial-coincidence warning.
     */
    public static final double NEB_COINCIDENCE_RATIO_THRESHOLD = 0.75;

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private LattePixelVettingService() {
    }

    // Tests for Nearby Eclipsing Binaries (NEB)
    public static LatteNearbyBlendTestResult evaluateNearbyBlends(
            List<LatteTransitEvent> markedTransits,
            LatteLightcurveData lightcurveData) {
        // Runs the nearest-neighbour test first so that its FAILED or WARNING verdict can be
        // merged into the blend result by the three-argument overload.
        return evaluateNearbyBlends(markedTransits, lightcurveData, evaluateNearestNeighbours(markedTransits, lightcurveData));
    }

    // Tests for Nearby Eclipsing Binaries (NEB)
    public static LatteNearbyBlendTestResult evaluateNearbyBlends(
            List<LatteTransitEvent> markedTransits,
            LatteLightcurveData lightcurveData,
            LatteNearestNeighboursTestResult prefetchedTestResult) {
        // prefetchedTestResult may be null; every later use of it checks for null first.
        if (markedTransits == null || markedTransits.isEmpty() || lightcurveData == null) {
            return LatteNearbyBlendTestResult.notApplicable("N/A: No transit events or lightcurve data available.");
        }

        // Without a positive mean depth no critical delta-mag can be derived, so the test stops
        // here. It does not fall back to a default depth.
        double meanDepthPpm = LatteVettingUtils.computeMeanDepth(markedTransits);
        if (Double.isNaN(meanDepthPpm) || meanDepthPpm <= 0.0) {
            return LatteNearbyBlendTestResult.notApplicable("N/A: Valid transit depth required to calculate critical delta-mag.");
        }

        // 1. Calculate mean depth, its uncertainty and the Delta-mag_crit thresholds
        List<Double> depths = new ArrayList<>();
        // Only non-null events with a finite, positive depth feed the spread estimate, so the list
        // can be shorter than markedTransits.
        for (LatteTransitEvent event : markedTransits) {
            if (event != null && !Double.isNaN(event.getDepthPpm()) && event.getDepthPpm() > 0.0) {
                depths.add(event.getDepthPpm());
            }
        }

        // The spread comes from computeMad when there are at least two usable depths. A single
        // depth has no spread, so a flat 10% of the mean is used instead. Example: one transit at
        // 2000 ppm gives 200 ppm, so the depth range is 1800 to 2200 ppm.
        double madDepth;
        if (depths.size() >= 2) {
            madDepth = LatteVettingUtils.computeMad(depths);
        } else {
            madDepth = meanDepthPpm * 0.10; // Fallback 10% uncertainty for single transits
        }

        // The lower bound is floored at 10 ppm so that a large spread cannot push it to zero or
        // below before it is turned into a delta-mag. Example: mean 15 ppm with spread 10 ppm
        // gives 10 ppm, not 5 ppm.
        double minDepthPpm = Math.max(10.0, meanDepthPpm - madDepth);
        double maxDepthPpm = meanDepthPpm + madDepth;

        // The upper depth bound feeds the value stored as deltaMagCritMin and the lower depth
        // bound feeds deltaMagCritMax. The ruled-out checks below rely on this pairing.
        double deltaMagCritMedian = LatteNearbyBlendTestResult.calculateDeltaMagCrit(meanDepthPpm);
        double deltaMagCritMin = LatteNearbyBlendTestResult.calculateDeltaMagCrit(maxDepthPpm);
        double deltaMagCritMax = LatteNearbyBlendTestResult.calculateDeltaMagCrit(minDepthPpm);

        // When the combined lightcurve has no image data, the first sector with image data is
        // used. Which sector that is depends on the iteration order of the sector map.
        LatteApertureImageData imgData = lightcurveData.getApertureImageData();
        if (imgData == null && lightcurveData.isMultiSector() && lightcurveData.getSectorDataMap() != null) {
            for (LatteLightcurveData sectorData : lightcurveData.getSectorDataMap().values()) {
                if (sectorData != null && sectorData.hasApertureImageData()) {
                    imgData = sectorData.getApertureImageData();
                    break;
                }
            }
        }

        // 2. Verify availability of pixel images and corresponding WCS/stars
        if (imgData == null || !imgData.hasNearbyStars()) {
            // An N/A result is built even here, but a prefetched FAILED neighbour verdict still
            // escalates it to a confirmed NEB, so a pixel-data gap cannot hide a blend found in a
            // neighbour lightcurve.
            LatteNearbyBlendTestResult finalTestResult = LatteNearbyBlendTestResult.notApplicable(
                    String.format(Locale.US, "N/A: No TPF aperture or Gaia nearby star data available (Delta-mag_crit = %.2f mag for depth = %.0f ppm).", deltaMagCritMedian, meanDepthPpm));
            if (prefetchedTestResult != null && prefetchedTestResult.getStatus() == LatteVettingStatus.FAILED) {
                String msg = String.format(Locale.US, "FAILED: Confirmed NEB in nearby star TIC %d! %s", prefetchedTestResult.getContaminatingTicId(), prefetchedTestResult.getSummary());
                return LatteNearbyBlendTestResult.confirmedNeb(finalTestResult, prefetchedTestResult.getContaminatingTicId(), prefetchedTestResult.getCoincidentTransitTimes(), prefetchedTestResult.getNonCoincidentTransitTimes(), msg);
            }
            return finalTestResult;
        }

        // 3. Identify nearby stars listed in the corresponding Gaia catalog
        List<NearbyStarDto> nearbyStars = imgData.getNearbyStars();
        boolean[][] apertureMask = imgData.getPipelineApertureMask();
        LatteWcsInfo wcsInfo = imgData.getWcsInfo();

        // Target coordinates come from the WCS when one is present, otherwise from the lightcurve
        // header values. These may be NaN, in which case the self-exclusion check below is
        // skipped.
        double targetRa = wcsInfo != null ? wcsInfo.getTargetRa() : lightcurveData.getRa();
        double targetDec = wcsInfo != null ? wcsInfo.getTargetDec() : lightcurveData.getDec();
        double targetTmag = lightcurveData.getTessMag();

        int totalNearbyStars = 0;
        int inApertureStars = 0;
        int coincidentNebCandidates = 0;
        int outOfApertureNebCandidates = 0;
        int couldBeRuledOutStars = 0;
        int marginallyRuledOutStars = 0;
        // Tracks the smallest delta-mag among coincident candidates, that is the brightest one.
        // MAX_VALUE means no candidate was found, and it is turned into NaN when the result is
        // built.
        double maxCoincidentDeltaMag = Double.MAX_VALUE;

        for (NearbyStarDto star : nearbyStars) {
            // Exclude self-star in case it appears in nearby star catalog
            if (!Double.isNaN(targetRa) && !Double.isNaN(targetDec)) {
                // The RA difference is scaled by cos(dec) so that both offsets are true angular
                // distances on the sky. Example: a star 0.001 deg due north is 3.6 arcsec away,
                // which is beyond the 3 arcsec cut, so it is kept.
                double deltaRaArcsec = (star.getRa() - targetRa) * 3600.0 * Math.cos(Math.toRadians(targetDec));
                double deltaDecArcsec = (star.getDec() - targetDec) * 3600.0;
                double deltaDistArcsec = Math.hypot(deltaRaArcsec, deltaDecArcsec);
                if (deltaDistArcsec < 3.0) {
                    continue; // Target itself
                }
            }
            // Counts every catalog star except the target match, whether or not it falls in the
            // aperture.
            totalNearbyStars++;

            // Delta_m of each star by using TESS band magnitudes
            double starMag = star.getMag();
            // A positive delta-mag means the neighbour is fainter than the target. The value is
            // NaN when either magnitude is missing, and NaN stars are never counted as candidates
            // below.
            double deltaMag = (!Double.isNaN(targetTmag) && !Double.isNaN(starMag)) ? (starMag - targetTmag) : Double.NaN;

            // 4. Determine if star lies within the pipeline aperture
            boolean isInAperture = false;
            if (apertureMask != null) {
                double starPixX = star.getPixelX();
                double starPixY = star.getPixelY();

                // Fallback: if star lacks pixX/pixY but has RA/Dec, convert using WCS
                if (Double.isNaN(starPixX) && wcsInfo != null) {
                    double[] pixXY = wcsInfo.worldToPixel(star.getRa(), star.getDec());
                    starPixX = pixXY[0];
                    starPixY = pixXY[1];
                }

                // The star position is rounded to the nearest pixel. The mask is indexed [row =
                // y][column = x], and a star that lands outside the mask grid counts as outside
                // the aperture.
                int xi = (int) Math.round(starPixX);
                int yi = (int) Math.round(starPixY);
                if (yi >= 0 && yi < apertureMask.length && xi >= 0 && xi < apertureMask[0].length) {
                    isInAperture = apertureMask[yi][xi];
                }
            }

            if (isInAperture) {
                inApertureStars++;

                // Compare Delta_m with the Delta-mag_crit decision criterion
                if (!Double.isNaN(deltaMag)) {
                    // An in-aperture star whose delta-mag is at or below the median critical value
                    // is bright enough to produce the observed depth, so it counts as a coincident
                    // NEB candidate.
                    if (deltaMag <= deltaMagCritMedian) {
                        coincidentNebCandidates++;
                        if (deltaMag < maxCoincidentDeltaMag) {
                            maxCoincidentDeltaMag = deltaMag;
                        }
                        // Ruled out at the upper end of the depth uncertainty
                        if (deltaMag > deltaMagCritMin) {
                            couldBeRuledOutStars++;
                        }
                    } else {
                        outOfApertureNebCandidates++;
                        // Only ruled out at the lower end of the depth uncertainty
                        if (deltaMag <= deltaMagCritMax) {
                            marginallyRuledOutStars++;
                        }
                    }
                }
            }
        }

        // 5. Passed if no in-aperture star is bright enough to cause the observed depth
        boolean passed = coincidentNebCandidates == 0;

        String summary;
        // Two PASSED wordings are possible: no stars at all in the aperture, or only stars that
        // are too faint.
        if (passed) {
            if (inApertureStars == 0) {
                summary = String.format(Locale.US, "PASSED: Target is isolated in aperture. All %d Gaia stars in field ruled out or outside aperture (Delta-mag_crit = %.2f (%.2f - %.2f) mag).", totalNearbyStars, deltaMagCritMedian, deltaMagCritMin, deltaMagCritMax);
            } else {
                String warnUncert = marginallyRuledOutStars > 0 ? String.format(Locale.US, " (%d star(s) marginally ruled out within 1-sigma depth uncertainty)", marginallyRuledOutStars) : "";
                summary = String.format(Locale.US, "PASSED: All %d star(s) in aperture are too faint (Delta-mag > Delta-mag_crit = %.2f (%.2f - %.2f) mag) and ruled out. NEB excluded.%s", inApertureStars, deltaMagCritMedian, deltaMagCritMin, deltaMagCritMax, warnUncert);
            }
        } else {
            String warnUncert = couldBeRuledOutStars > 0 ? String.format(Locale.US, " (%d could be ruled out within 1-sigma depth uncertainty)", couldBeRuledOutStars) : "";
            summary = String.format(Locale.US, "WARNING: %d star(s) inside aperture have Delta-mag <= Delta-mag_crit (%.2f (%.2f - %.2f) mag, min Delta-mag = %.2f). Potential blended eclipsing binary (NEB).%s", 
                    coincidentNebCandidates, deltaMagCritMedian, deltaMagCritMin, deltaMagCritMax, maxCoincidentDeltaMag, warnUncert);
        }

        // When no candidate was found, the minimum delta-mag is stored as NaN rather than the
        // MAX_VALUE sentinel.
        LatteNearbyBlendTestResult baseTestResult = new LatteNearbyBlendTestResult(
                true,
                deltaMagCritMedian,
                meanDepthPpm,
                targetTmag,
                totalNearbyStars,
                inApertureStars,
                coincidentNebCandidates,
                outOfApertureNebCandidates,
                maxCoincidentDeltaMag < Double.MAX_VALUE ? maxCoincidentDeltaMag : Double.NaN,
                passed,
                summary);

        // A FAILED neighbour verdict always wraps the pixel-based result, whatever the pixel test
        // concluded, and takes over its message and transit-time lists.
        if (prefetchedTestResult != null && prefetchedTestResult.getStatus() == LatteVettingStatus.FAILED) {
            String msg = String.format(Locale.US, "FAILED: Confirmed NEB in nearby star TIC %d! %s", prefetchedTestResult.getContaminatingTicId(), prefetchedTestResult.getSummary());
            return LatteNearbyBlendTestResult.confirmedNeb(baseTestResult, prefetchedTestResult.getContaminatingTicId(), prefetchedTestResult.getCoincidentTransitTimes(), prefetchedTestResult.getNonCoincidentTransitTimes(), msg);
        }

        // A neighbour WARNING replaces the result only when the pixel test found no coincident
        // candidate. Otherwise the pixel test's own warning is returned unchanged.
        if (prefetchedTestResult != null && prefetchedTestResult.getStatus() == LatteVettingStatus.WARNING && coincidentNebCandidates == 0) {
            String msg = String.format(Locale.US, "WARNING: Possible blend in nearby star TIC %d: %s", prefetchedTestResult.getContaminatingTicId(), prefetchedTestResult.getSummary());
            return LatteNearbyBlendTestResult.warningBlend(baseTestResult, prefetchedTestResult.getContaminatingTicId(), prefetchedTestResult.getCoincidentTransitTimes(), prefetchedTestResult.getNonCoincidentTransitTimes(), msg);
        }

        return baseTestResult;
    }

    // PSF-fitting centroid offset on difference images
    public static LatteCentroidOffsetTestResult evaluateCentroidOffset(
            List<LatteTransitEvent> markedTransits,
            LatteLightcurveData lightcurveData) {
        // Returns N/A on null or empty input instead of throwing.
        if (markedTransits == null || markedTransits.isEmpty() || lightcurveData == null) {
            return LatteCentroidOffsetTestResult.notApplicable("N/A: No transit events or lightcurve data available.");
        }

        LatteApertureImageData defaultImgData = lightcurveData.getApertureImageData();
        List<LatteGaussian2dFitResult> validFits = new ArrayList<>();

        // Each transit is mapped to its own sector so that its difference image is taken from the
        // matching image set. The fallback order is the sector image, then the combined image,
        // then the first sector with images.
        for (LatteTransitEvent transit : markedTransits) {
            LatteLightcurveData sectorData = LatteVettingUtils.resolveSectorDataForEvent(lightcurveData, transit);
            LatteApertureImageData imgData = (sectorData != null && sectorData.hasApertureImageData()) ? sectorData.getApertureImageData() : defaultImgData;
            if (imgData == null && lightcurveData.isMultiSector() && lightcurveData.getSectorDataMap() != null) {
                for (LatteLightcurveData sData : lightcurveData.getSectorDataMap().values()) {
                    if (sData != null && sData.hasApertureImageData()) {
                        imgData = sData.getApertureImageData();
                        break;
                    }
                }
            }

            if (imgData != null) {
                LatteTransitPixelFluxData transitPixelData = imgData.getTransitPixelFluxData(transit.getTransitTime());
                if (transitPixelData != null) {
                    // A stored Gaussian fit is reused when present. Otherwise the difference flux
                    // is fitted on the spot with that transit's own WCS. Only converged fits are
                    // kept.
                    LatteGaussian2dFitResult fitResult = transitPixelData.getGaussianFitResult();
                    if (fitResult == null && transitPixelData.getDifferenceFlux() != null) {
                        fitResult = LatteGaussian2dFitter.fit(transitPixelData.getDifferenceFlux(), transitPixelData.getWcsInfo());
                    }
                    if (fitResult != null && fitResult.isConverged()) {
                        validFits.add(fitResult);
                    }
                }
            }
        }

        // The test is N/A only when none of the marked transits produced a converged fit. Transits
        // that fail are dropped silently, and the remaining fits are combined together with the
        // target magnitude.
        if (validFits.isEmpty()) {
            return LatteCentroidOffsetTestResult.notApplicable("N/A: Difference flux or PSF fit not available for marked transits.");
        }

        return LatteCentroidOffsetTestResult.fromMultipleFits(validFits, lightcurveData.getTessMag());
    }

    public static LatteCentroidMotionTestResult evaluateCentroidMotion(
            List<LatteTransitEvent> markedTransits,
            LatteLightcurveData lightcurveData) {
        // Every SKIPPED return fills all four numeric fields with NaN.
        if (markedTransits == null || markedTransits.isEmpty() || lightcurveData == null) {
            return new LatteCentroidMotionTestResult(LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
                    "No transit events or lightcurve data available.");
        }

        // This existence check looks at the combined data and every sector. Each transit is still
        // checked against its own resolved sector inside the loop below.
        boolean hasCentroid = lightcurveData.hasCentroidData();
        if (!hasCentroid && lightcurveData.isMultiSector() && lightcurveData.getSectorDataMap() != null) {
            hasCentroid = lightcurveData.getSectorDataMap().values().stream().anyMatch(LatteLightcurveData::hasCentroidData);
        }
        if (!hasCentroid) {
            return new LatteCentroidMotionTestResult(LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
                    "No centroid column/row time series available.");
        }

        double maxShift = 0.0;
        double maxSigmaShift = 0.0;
        double maxRank = -1.0;
        double bestDx = 0.0;
        double bestDy = 0.0;
        int evaluatedTransits = 0;

        for (LatteTransitEvent transit : markedTransits) {
            LatteLightcurveData sectorData = LatteVettingUtils.resolveSectorDataForEvent(lightcurveData, transit);
            if (sectorData == null || !sectorData.hasCentroidData() || sectorData.getDataPointCount() == 0) continue;

            double[] time = sectorData.getTime();
            // Moment-based centroids are preferred. Position-correction columns are used only when
            // the moment column is missing.
            double[] cx = sectorData.getMomCentr1() != null ? sectorData.getMomCentr1() : sectorData.getPosCorr1();
            double[] cy = sectorData.getMomCentr2() != null ? sectorData.getMomCentr2() : sectorData.getPosCorr2();
            if (cx == null || cy == null) continue;

            int n = sectorData.getDataPointCount();
            double t0 = transit.getTransitTime();
            // Durations are floored at 0.05 d. The in-transit window is half the duration either
            // side of t0, and the baseline is the ring out to 2.5 durations, but at least 0.25 d.
            // Example: a 0.1 d transit uses |t - t0| <= 0.05 d as in-transit and 0.05 < |t - t0|
            // <= 0.25 d as baseline.
            double durationDays = Math.max(transit.getDurationDays(), 0.05);
            double halfInWin = durationDays * 0.5;
            double outWindow = Math.max(durationDays * 2.5, 0.25);

            List<Double> inX = new ArrayList<>(), outX = new ArrayList<>();
            List<Double> inY = new ArrayList<>(), outY = new ArrayList<>();

            for (int i = 0; i < n; i++) {
                double t = time[i];
                // Samples beyond the end of a shorter centroid array are treated as NaN and
                // skipped, as are NaN centroids.
                double x = i < cx.length ? cx[i] : Double.NaN;
                double y = i < cy.length ? cy[i] : Double.NaN;
                if (Double.isNaN(x) || Double.isNaN(y)) continue;
                if (Math.abs(t - t0) <= halfInWin) {
                    inX.add(x); inY.add(y);
                } else if (Math.abs(t - t0) <= outWindow) {
                    outX.add(x); outY.add(y);
                }
            }

            // At least 2 in-transit and 4 baseline points are required. This keeps the n - 1
            // divisor below positive and the mean error finite. A transit that falls short is
            // skipped without counting.
            if (inX.size() < 2 || outX.size() < 4 || inY.size() < 2 || outY.size() < 4) continue;

            evaluatedTransits++;
            double meanInX = inX.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
            double meanOutX = outX.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
            double meanInY = inY.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
            double meanOutY = outY.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);

            // The shift is the in-transit mean position minus the baseline mean, so its sign shows
            // the direction of motion in pixels.
            double dx = meanInX - meanOutX;
            double dy = meanInY - meanOutY;
            double shift = Math.hypot(dx, dy);

            double varX = 0.0;
            for (double x : outX) varX += Math.pow(x - meanOutX, 2.0);
            // The scatter is the sample standard deviation of the baseline points, divided by the
            // square root of the in-transit count to give the error on the in-transit mean.
            double stdX = Math.sqrt(varX / (outX.size() - 1.0));
            double semX = stdX / Math.sqrt(inX.size());

            double varY = 0.0;
            for (double y : outY) varY += Math.pow(y - meanOutY, 2.0);
            double stdY = Math.sqrt(varY / (outY.size() - 1.0));
            double semY = stdY / Math.sqrt(inY.size());

            // An error at or below 1e-6 pixel yields 0 sigma instead of dividing by almost
            // nothing. The X and Y significances add in quadrature.
            double sigmaX = semX > 1e-6 ? (dx / semX) : 0.0;
            double sigmaY = semY > 1e-6 ? (dy / semY) : 0.0;
            double sigmaSum = Math.hypot(sigmaX, sigmaY);

            // Shift, sigma and offsets are reported together from the transit with the worst
            // verdict below: the highest sigma among shifts of at least 0.02 pixel, else the
            // largest shift.
            double rank = shift < 0.02 ? shift : 1.0 + sigmaSum;
            if (rank > maxRank) {
                maxRank = rank;
                maxSigmaShift = sigmaSum;
                maxShift = shift;
                bestDx = dx;
                bestDy = dy;
            }
        }

        if (evaluatedTransits == 0) {
            return new LatteCentroidMotionTestResult(LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
                    "Insufficient centroid position points in transit windows.");
        }

        LatteVettingStatus status;
        String summary;
        // Either a low significance (below 3 sigma) or a tiny shift (below 0.02 px) passes. Among
        // large shifts, 3 to 5 sigma warns and 5 sigma or more fails.
        if (maxSigmaShift < 3.0 || maxShift < 0.02) {
            status = LatteVettingStatus.PASSED;
            summary = String.format(Locale.US, "PASSED: Centroid position is stationary during transit (shift = %.4f pix, %.1f sigma). Photocenter is stable.", maxShift, maxSigmaShift);
        } else if (maxSigmaShift < 5.0) {
            status = LatteVettingStatus.WARNING;
            summary = String.format(Locale.US, "WARNING: Marginal centroid shift during transit (shift = %.4f pix, %.1f sigma). Potential faint blend.", maxShift, maxSigmaShift);
        } else {
            status = LatteVettingStatus.FAILED;
            summary = String.format(Locale.US, "FAILED: Significant centroid shift during transit (shift = %.4f pix, %.1f sigma). Signal originates off-target.", maxShift, maxSigmaShift);
        }

        return new LatteCentroidMotionTestResult(status, bestDx, bestDy, maxShift, maxSigmaShift, summary);
    }

    public static LatteApertureSizeTestResult evaluateApertureSize(
            List<LatteTransitEvent> markedTransits,
            LatteLightcurveData lightcurveData) {
        // No transit events or data
        if (markedTransits == null || markedTransits.isEmpty() || lightcurveData == null) {
            return new LatteApertureSizeTestResult(LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN, Double.NaN,
                    "No transit events or lightcurve data available.");
        }

        // Small-aperture data in any sector lets the test go ahead, but the depths below are
        // measured on the top-level arrays only.
        boolean hasSmallAp = lightcurveData.hasSmallApertureData();
        if (!hasSmallAp && lightcurveData.isMultiSector() && lightcurveData.getSectorDataMap() != null) {
            hasSmallAp = lightcurveData.getSectorDataMap().values().stream().anyMatch(LatteLightcurveData::hasSmallApertureData);
        }

        if (!hasSmallAp) {
            return new LatteApertureSizeTestResult(LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN, Double.NaN,
                    "No small aperture (60%) pixel flux available.");
        }

        double[] time = lightcurveData.getTime();
        double[] flux = lightcurveData.getFlux(); // Standard pipeline flux
        double[] outerFlux = lightcurveData.getSmallApertureFlux(); // Inner/Smaller 60% aperture flux
        // The loop runs to the point count, while the flux arrays may be shorter; missing or null
        // samples become NaN and are dropped.
        int n = lightcurveData.getDataPointCount();

        List<Double> depthsPipeline = new ArrayList<>();
        List<Double> depthsSmall = new ArrayList<>();

        for (LatteTransitEvent transit : markedTransits) {
            double t0 = transit.getTransitTime();
            double durationDays = Math.max(transit.getDurationDays(), 0.05);
            double halfInWin = durationDays * 0.5;
            double outWindow = Math.max(durationDays * 2.5, 0.25);

            List<Double> inFluxPipe = new ArrayList<>(), outFluxPipe = new ArrayList<>();
            List<Double> inFluxSmall = new ArrayList<>(), outFluxSmall = new ArrayList<>();

            for (int i = 0; i < n; i++) {
                double t = time[i];
                double fp = flux != null && i < flux.length ? flux[i] : Double.NaN;
                double fs = outerFlux != null && i < outerFlux.length ? outerFlux[i] : Double.NaN;

                // Uses the same window sizes as the centroid test. Both fluxes are filtered
                // independently, so their point counts can differ.
                if (Math.abs(t - t0) <= halfInWin) {
                    if (!Double.isNaN(fp) && fp > 0.0) inFluxPipe.add(fp);
                    if (!Double.isNaN(fs) && fs > 0.0) inFluxSmall.add(fs);
                } else if (Math.abs(t - t0) <= outWindow) {
                    if (!Double.isNaN(fp) && fp > 0.0) outFluxPipe.add(fp);
                    if (!Double.isNaN(fs) && fs > 0.0) outFluxSmall.add(fs);
                }
            }

            // Insufficient data for this transit
            if (inFluxPipe.size() < 2 || outFluxPipe.size() < 4 || inFluxSmall.size() < 2 || outFluxSmall.size() < 4) {
                continue;
            }

            // Medians are used instead of means so that single outliers in either window barely
            // move the depth.
            double medInP = LatteVettingUtils.computeMedian(inFluxPipe);
            double medOutP = LatteVettingUtils.computeMedian(outFluxPipe);
            double medInS = LatteVettingUtils.computeMedian(inFluxSmall);
            double medOutS = LatteVettingUtils.computeMedian(outFluxSmall);

            if (medOutP > 0 && medOutS > 0) {
                // Depth in ppm is one minus the in/out median ratio, clamped at zero so that a
                // brightening cannot give a negative depth. Example: baseline 1000 and in-transit
                // 998 give 2000 ppm. Both lists grow together, so their indices stay paired per
                // transit.
                double transDepthP = Math.max(0.0, (1.0 - (medInP / medOutP)) * 1e6);
                double transDepthS = Math.max(0.0, (1.0 - (medInS / medOutS)) * 1e6);
                depthsPipeline.add(transDepthP);
                depthsSmall.add(transDepthS);
            }
        }

        if (depthsPipeline.isEmpty()) {
            return new LatteApertureSizeTestResult(LatteVettingStatus.SKIPPED, Double.NaN, Double.NaN, Double.NaN,
                    "Insufficient pipeline or small aperture data points in transit windows.");
        }

        double avgTransDepthP = depthsPipeline.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
        double avgTransDepthS = depthsSmall.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);

        // Dip not detectable in pipeline aperture
        if (avgTransDepthP < 10.0) {
            return new LatteApertureSizeTestResult(LatteVettingStatus.WARNING, avgTransDepthP, avgTransDepthS, Double.NaN,
                    "Transit dip too shallow or not detectable in pipeline aperture.");
        }

        // Ratio of mean small-aperture depth to mean pipeline depth. Example: 1600 ppm against
        // 2000 ppm gives 0.80.
        double retentionRatio = avgTransDepthS / avgTransDepthP;

        // Per-transit retention check: count detectable transits with retention >= 0.50
        int consistentRetentionCount = 0;
        int totalDetectableTransits = 0;
        for (int i = 0; i < depthsPipeline.size() && i < depthsSmall.size(); i++) {
            double pDepth = depthsPipeline.get(i);
            double sDepth = depthsSmall.get(i);
            // Only transits with at least 10 ppm pipeline depth are judged. Each one counts as
            // consistent when the small aperture keeps at least half of its depth.
            if (pDepth >= 10.0) {
                totalDetectableTransits++;
                double rRatio = sDepth / pDepth;
                if (rRatio >= 0.50) {
                    consistentRetentionCount++;
                }
            }
        }
        int inconsistentRetentionCount = totalDetectableTransits - consistentRetentionCount;

        LatteVettingStatus status;
        String summary;

        // PASSED needs both a high overall ratio and no individual transit below 0.50 retention,
        // so a single drop moves the result to the branches below.
        if (retentionRatio >= 0.75 && inconsistentRetentionCount == 0) {
            // Depth closely preserved in small 60% aperture with no retention drops
            status = LatteVettingStatus.PASSED;
            summary = String.format(Locale.US, "PASSED: Transit depth preserved in small 60%% aperture (ratio = %.2f, D_60 = %.0f ppm, D_pipe = %.0f ppm). Source localized at target center.",
                    retentionRatio, avgTransDepthS, avgTransDepthP);
        } else if (totalDetectableTransits >= 2 && consistentRetentionCount >= (totalDetectableTransits + 1) / 2) {
            // Retention >= 0.50 in the majority of transits
            status = LatteVettingStatus.WARNING;
            if (inconsistentRetentionCount > 0) {
                // Consistent retention in majority, but drops in some transits
                summary = String.format(Locale.US, "WARNING: Aperture size retention consistent in %d/%d transits (ratio >= 0.50). %d transit(s) showed lower retention (overall ratio = %.2f, D_60 = %.0f ppm, D_pipe = %.0f ppm; possible localized flux loss or background fluctuation).",
                        consistentRetentionCount, totalDetectableTransits, inconsistentRetentionCount, retentionRatio, avgTransDepthS, avgTransDepthP);
            } else {
                summary = String.format(Locale.US, "WARNING: Moderate depth loss in small 60%% aperture (ratio = %.2f, D_60 = %.0f ppm, D_pipe = %.0f ppm). Possible off-center flux loss.",
                        retentionRatio, avgTransDepthS, avgTransDepthP);
            }
        } else if (retentionRatio >= 0.5) {
            // Moderate depth loss overall
            status = LatteVettingStatus.WARNING;
            summary = String.format(Locale.US, "WARNING: Moderate depth loss in small 60%% aperture (ratio = %.2f, D_60 = %.0f ppm, D_pipe = %.0f ppm). Possible off-center flux loss.",
                    retentionRatio, avgTransDepthS, avgTransDepthP);
        } else {
            // Severe depth loss, depth significantly reduced or disappears
            status = LatteVettingStatus.FAILED;
            // Counts of zero are shown as 1 so that the message never reads 0/0.
            summary = String.format(Locale.US, "FAILED: Severe depth loss in small 60%% aperture in %d/%d transits (overall ratio = %.2f, D_60 = %.0f ppm, D_pipe = %.0f ppm). Signal likely originates from blend at aperture edge (NEB).",
                    inconsistentRetentionCount > 0 ? inconsistentRetentionCount : 1, totalDetectableTransits > 0 ? totalDetectableTransits : 1, retentionRatio, avgTransDepthS, avgTransDepthP);
        }

        return new LatteApertureSizeTestResult(status, avgTransDepthP, avgTransDepthS, retentionRatio, summary);
    }

    // Nearest Neighbours Test
    public static LatteNearestNeighboursTestResult evaluateNearestNeighbours(
            List<LatteTransitEvent> markedTransits,
            LatteLightcurveData lightcurveData) {
        if (markedTransits == null || markedTransits.isEmpty() || lightcurveData == null) {
            // A SKIPPED neighbour result has no culprit ID and no transit-time lists.
            return new LatteNearestNeighboursTestResult(LatteVettingStatus.SKIPPED, 0, null, Double.NaN, Double.NaN,
                    "No transit events or lightcurve data available.");
        }

        List<LatteNearbyTarget> nearbyTargets = lightcurveData.getNearbyTargets();
        if (nearbyTargets == null || nearbyTargets.isEmpty()) {
            return new LatteNearestNeighboursTestResult(LatteVettingStatus.SKIPPED, 0, null, Double.NaN, Double.NaN,
                    "No 2-min TESS lightcurves for neighbours on MAST (blend risk evaluated by Gaia NEB test).");
        }

        double avgDepth = 0.0;
        int numDepths = 0;
        // The target depth is the plain mean of the finite positive depths, or NaN when there are
        // none. In that case the faintness test below can never succeed.
        for (LatteTransitEvent evt : markedTransits) {
            if (!Double.isNaN(evt.getDepthPpm()) && evt.getDepthPpm() > 0) {
                avgDepth += evt.getDepthPpm();
                numDepths++;
            }
        }
        avgDepth = numDepths > 0 ? (avgDepth / numDepths) : Double.NaN;
        double targetTmag = lightcurveData.getTessMag();

        int checkedTargetsCount = 0;
        double maxNeighborSigma = 0.0;
        double maxNeighborDepth = 0.0;
        Long culpritTargetId = null;
        // Start empty so that a PASSED result carries empty transit-time lists.
        List<Double> gammaCoincidentTransitTimes = Collections.emptyList();
        List<Double> gammaNonCoincidentTransitTimes = Collections.emptyList();

        // Default state
        LatteVettingStatus withheldStatus = LatteVettingStatus.PASSED;
        String withheldSummary = null;

        for (LatteNearbyTarget nbTarget : nearbyTargets) {
            double[] time = nbTarget.getTime();
            double[] flux = nbTarget.getFlux();
            // Neighbours without time or flux data are skipped and not counted as checked.
            if (time == null || time.length == 0 || flux == null || flux.length == 0) continue;

            checkedTargetsCount++;
            double targetNeighborSigma = 0.0;
            double targetNeighborDepth = 0.0;
            // Keeps the strongest per-transit dip of this neighbour together with that transit's
            // duration. The duration later sets the window sizes in the contamination check.
            double targetMaxDurationDays = 0.05;
            int coincidentTransitsCount = 0;

            List<Double> targetCoincidentTransitTimes = new ArrayList<>();
            List<Double> targetNonCoincidentTransitTimes = new ArrayList<>();

            // Separate coincidence checks per transit within the neighbor star
            for (LatteTransitEvent transit : markedTransits) {
                double t0 = transit.getTransitTime();
                double durationDays = Math.max(transit.getDurationDays(), 0.05);
                double halfInWin = durationDays * 0.5;
                double outWindow = Math.max(durationDays * 2.5, 0.25);

                List<Double> inFlux = new ArrayList<>();
                List<Double> outFlux = new ArrayList<>();
                for (int i = 0; i < time.length; i++) {
                    double t = time[i];
                    double f = flux[i];
                    if (Double.isNaN(f) || f <= 0.0) continue;
                    if (Math.abs(t - t0) <= halfInWin) {
                        inFlux.add(f);
                    } else if (Math.abs(t - t0) <= outWindow) {
                        outFlux.add(f);
                    }
                }

                boolean transitCoincident = false;
                // The dip is measured only with at least 2 in-window and 4 baseline points.
                // Otherwise the transit simply counts as non-coincident.
                if (inFlux.size() >= 2 && outFlux.size() >= 4) {
                    double medIn = LatteVettingUtils.computeMedian(inFlux);
                    double medOut = LatteVettingUtils.computeMedian(outFlux);
                    if (medOut > 0) {
                        double relDip = Math.max(0.0, 1.0 - (medIn / medOut));
                        double dipPpm = relDip * 1e6;

                        double sumSq = 0.0;
                        for (double fVal : outFlux) {
                            sumSq += Math.pow(fVal - medOut, 2.0);
                        }
                        // The scatter is taken about the baseline median and divided by the square
                        // root of the in-transit count, giving the error on the in-transit level
                        // in relative flux units, the same units as relDip.
                        double stdOut = Math.sqrt(sumSq / (outFlux.size() - 1.0));
                        double semIn = stdOut / Math.sqrt(inFlux.size());
                        double sigmaLevel = semIn > 1e-6 ? (relDip / semIn) : 0.0;
                        
                        // Incoherent-scatter guard: Require dip depth >= 0.7 * stdOut
                        boolean isDipAboveNoise = (stdOut <= 1e-6) || (relDip >= 0.7 * stdOut);
                        
                        if (isDipAboveNoise) {
                            // Coincidence requires a dip that is both significant and deep enough
                            if ((sigmaLevel >= 2.5 && dipPpm >= 1000.0) ||
                                    (sigmaLevel >= 3.0 && dipPpm >= 800.0) ||
                                    (sigmaLevel >= 2.0 && dipPpm >= 2500.0)) {
                                transitCoincident = true;
                                coincidentTransitsCount++;
                            }
                        }
                        // The strongest dip is tracked over all measured transits, coincident or
                        // not, so the depth and sigma used for the verdict can come from a transit
                        // that did not pass the coincidence rules.
                        if (sigmaLevel > targetNeighborSigma) {
                            targetNeighborSigma = sigmaLevel;
                            targetNeighborDepth = dipPpm;
                            targetMaxDurationDays = durationDays;
                        }
                    }
                }

                if (transitCoincident) {
                    targetCoincidentTransitTimes.add(t0);
                } else {
                    targetNonCoincidentTransitTimes.add(t0);
                }
            }

            // Bypass far stars
            double distArcmin = nbTarget.getDistanceArcmin();
            boolean isFarAway = !Double.isNaN(distArcmin) && distArcmin > 3.5;
            if (isFarAway) continue;

            LatteVettingStatus localStatus = LatteVettingStatus.PASSED;
            String localSummary = null;

            if (coincidentTransitsCount > 0) {
                double coincidenceRatio = markedTransits.size() > 0 ? (double) coincidentTransitsCount / (double) markedTransits.size() : 0.0;
                // With one marked transit, a single coincidence is enough. With two or more, at
                // least 2 coincidences and the ratio threshold are both needed.
                // consistentWithTargetTransits marks multi-transit cases that fall short of this.
                boolean neighbourThresholdReached = (markedTransits.size() == 1 && coincidentTransitsCount == 1) ||
                        (markedTransits.size() >= 2 && coincidentTransitsCount >= 2 && coincidenceRatio >= NEB_COINCIDENCE_RATIO_THRESHOLD);
                boolean consistentWithTargetTransits = markedTransits.size() >= 2 && !neighbourThresholdReached;
                double starMag = nbTarget.getTessMag();
                double deltaMag = (!Double.isNaN(starMag) && !Double.isNaN(targetTmag)) 
                        ? (starMag - targetTmag) : Double.NaN;

                double inducedTargetDepthPpm = targetNeighborDepth;
                // Only a neighbour fainter than the target is diluted. The dip it would induce on
                // the target scales by 10^(-0.4 * delta-mag). Example: delta-mag 2.5 gives factor
                // 0.1, so a 5000 ppm neighbour dip induces 500 ppm.
                if (!Double.isNaN(deltaMag) && deltaMag > 0.0) {
                    double dilutionFactor = Math.pow(10.0, -0.4 * deltaMag);
                    inducedTargetDepthPpm = targetNeighborDepth * dilutionFactor;
                }

                boolean isSignificantlyFaintDip = false;
                if (!Double.isNaN(avgDepth) && avgDepth > 0.0) {
                    // The neighbour is called too faint when its induced depth is under 30% of the
                    // target's mean depth. Example: 500 ppm induced against a 2000 ppm transit is
                    // below 600 ppm, so it counts as faint.
                    isSignificantlyFaintDip = (!Double.isNaN(inducedTargetDepthPpm) && inducedTargetDepthPpm < avgDepth * 0.3);
                }

                // Defaults to true, so the neighbour's own variability is checked only for strong
                // dips (3 sigma and at least 1500 ppm). A false result softens a would-be failure
                // to a warning.
                boolean isGammaWarning = true;
                if (targetNeighborSigma >= 3.0 && targetNeighborDepth >= 1500.0) {
                    isGammaWarning = verifyNeighborContaminationInTarget(nbTarget, lightcurveData, markedTransits, targetMaxDurationDays, targetNeighborDepth / 1e6);
                }

                // Single/multiple coincidence rules & faintness
                if ((targetNeighborSigma >= 3.5 && targetNeighborDepth >= 1500.0) || (targetNeighborSigma >= 3.0 && targetNeighborDepth >= 2500.0)) {
                    // FAILED needs all three conditions: the coincidence threshold is reached, the
                    // neighbour is bright enough to matter, and its other dips appear in the
                    // target's flux.
                    if (neighbourThresholdReached && !isSignificantlyFaintDip && isGammaWarning) {
                        localStatus = LatteVettingStatus.FAILED;
                        String coincidentTimesStr = formatTransitTimesList(targetCoincidentTransitTimes);
                        if (!targetNonCoincidentTransitTimes.isEmpty()) {
                            String nonCoincidentTimesStr = formatTransitTimesList(targetNonCoincidentTransitTimes);
                            localSummary = String.format(Locale.US, "FAILED: Coincident eclipse detected in nearby star TIC %d (dip = %.0f ppm, %.1f sigma) at %d of %d marked transits (T = %s). Remaining transit at T = %s shows no coincident signal on neighbour star and is potentially unblended/valid.",
                                    nbTarget.getTicId(), targetNeighborDepth, targetNeighborSigma, coincidentTransitsCount, markedTransits.size(), coincidentTimesStr, nonCoincidentTimesStr);
                        } else {
                            localSummary = String.format(Locale.US, "FAILED: Coincident eclipse detected in nearby star TIC %d (dip = %.0f ppm, %.1f sigma) at all %d marked transits (T = %s). Signal is blended contamination (NEB).",
                                    nbTarget.getTicId(), targetNeighborDepth, targetNeighborSigma, coincidentTransitsCount, coincidentTimesStr);
                        }
                    } else if (isSignificantlyFaintDip) {
                        // A faint neighbour that coincides with only some of several transits is
                        // dropped entirely. A faint neighbour with a single transit, or one that
                        // reached the threshold, still produces a warning.
                        if (consistentWithTargetTransits) {
                            localStatus = LatteVettingStatus.PASSED;
                            localSummary = null;
                        } else {
                            localStatus = LatteVettingStatus.WARNING;
                            localSummary = String.format(Locale.US, "WARNING: Apparent dip in faint nearby star TIC %d (dip = %.0f ppm, Tmag = %.2f vs %.2f). Maximum induced depth on target is only %.1f ppm (< 30%% of observed %.0f ppm transit depth).",
                                    nbTarget.getTicId(), targetNeighborDepth, starMag, targetTmag, inducedTargetDepthPpm, avgDepth);
                        }
                    } else if (!isGammaWarning) {
                        localStatus = LatteVettingStatus.WARNING;
                        localSummary = String.format(Locale.US, "WARNING: Apparent coincident dip in nearby variable star TIC %d (dip = %.0f ppm, %.1f sigma), but out-of-transit variations do not contaminate target star. Review neighbor lightcurve.",
                                nbTarget.getTicId(), targetNeighborDepth, targetNeighborSigma);
                    } else if (consistentWithTargetTransits) {
                        localStatus = LatteVettingStatus.WARNING;
                        String coincidentTimesStr = formatTransitTimesList(targetCoincidentTransitTimes);
                        String nonCoincidentTimesStr = formatTransitTimesList(targetNonCoincidentTransitTimes);
                        if (coincidentTransitsCount == 1) {
                            localSummary = String.format(Locale.US, "WARNING: Isolated coincident dip in nearby star TIC %d (dip = %.0f ppm, %.1f sigma) at only 1 of %d marked transits (T = %s). Remaining transits (T = %s) show no coincident signal (not a consistent blend source).",
                                    nbTarget.getTicId(), targetNeighborDepth, targetNeighborSigma, markedTransits.size(), coincidentTimesStr, nonCoincidentTimesStr);
                        } else {
                            localSummary = String.format(Locale.US, "WARNING: Partial coincident dips in nearby star TIC %d (dip = %.0f ppm, %.1f sigma) at %d of %d marked transits (%.0f%%, T = %s). Remaining transits (T = %s) show no coincident signal (< %.0f%% threshold for confirmed NEB, not a consistent blend source).",
                                    nbTarget.getTicId(), targetNeighborDepth, targetNeighborSigma, coincidentTransitsCount, markedTransits.size(), coincidenceRatio * 100.0, coincidentTimesStr, nonCoincidentTimesStr, NEB_COINCIDENCE_RATIO_THRESHOLD * 100.0);
                        }
                    } else {
                        localStatus = LatteVettingStatus.WARNING;
                        localSummary = String.format(Locale.US, "WARNING: Apparent coincident dip in nearby star TIC %d (dip = %.0f ppm, %.1f sigma). Review neighbor lightcurve.",
                                nbTarget.getTicId(), targetNeighborDepth, targetNeighborSigma);
                    }
                } else if (targetNeighborSigma >= 2.5 && targetNeighborDepth >= 1000.0) {
                    if (isSignificantlyFaintDip) {
                        localStatus = LatteVettingStatus.PASSED;
                        localSummary = null;
                    } else {
                        localStatus = LatteVettingStatus.WARNING;
                        localSummary = String.format(Locale.US, "WARNING: Marginal coincident dip in nearby star TIC %d (dip = %.0f ppm, %.1f sigma). Review neighbor lightcurve.",
                                nbTarget.getTicId(), targetNeighborDepth, targetNeighborSigma);
                    }
                }
            }

            // FAILED always replaces the held verdict, including an earlier FAILED. WARNING
            // replaces only a held PASSED or WARNING. PASSED never replaces anything, so the last
            // qualifying neighbour supplies the culprit and the transit-time lists.
            if (localStatus == LatteVettingStatus.FAILED || (localStatus == LatteVettingStatus.WARNING && withheldStatus != LatteVettingStatus.FAILED)) {
                withheldStatus = localStatus;
                withheldSummary = localSummary;
                culpritTargetId = nbTarget.getTicId();
                gammaCoincidentTransitTimes = targetCoincidentTransitTimes;
                gammaNonCoincidentTransitTimes = targetNonCoincidentTransitTimes;
            }
            // The maxima include every near neighbour whatever its status, so the PASSED summary
            // reports the strongest dip seen.
            maxNeighborSigma = Math.max(maxNeighborSigma, targetNeighborSigma);
            maxNeighborDepth = Math.max(maxNeighborDepth, targetNeighborDepth);
        }

        if (checkedTargetsCount == 0) {
            return new LatteNearestNeighboursTestResult(LatteVettingStatus.SKIPPED, 0, null, Double.NaN, Double.NaN,
                    "No valid data points in nearby TESS target lightcurves.");
        }

        // With no warning or failure held, the culprit ID is cleared.
        if (withheldStatus == LatteVettingStatus.PASSED) {
            withheldSummary = String.format(Locale.US, "PASSED: Checked %d nearby TESS targets. None exhibit coincident transit dips (max dip = %.0f ppm, %.1f sigma).",
                    checkedTargetsCount, maxNeighborDepth, maxNeighborSigma);
            culpritTargetId = null; // Reset to null since passed
        }

        return new LatteNearestNeighboursTestResult(withheldStatus, checkedTargetsCount, culpritTargetId,
                maxNeighborDepth, maxNeighborSigma, gammaCoincidentTransitTimes, gammaNonCoincidentTransitTimes, withheldSummary);
    }

    public static String formatTransitTimesList(List<Double> times) {
        // Returns "-" for null or empty input. Otherwise it joins the times with two decimals.
        // Example: [1234.5678, 1240.1] gives "1234.57, 1240.10".
        if (times == null || times.isEmpty()) return "-";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < times.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(String.format(Locale.US, "%.2f", times.get(i)));
        }
        return sb.toString();
    }

    /**
     * Returns false only when the neighbour shows dips away from the marked transits and none of
     * those dips appears in the target's flux. Every missing-data or short-series case returns
     * true, which keeps the caller's warning path in force.
     */
    private static boolean verifyNeighborContaminationInTarget(
            LatteNearbyTarget neighborTarget, 
            LatteLightcurveData targetData, 
            List<LatteTransitEvent> markedTransits,
            double maxDurationDays,
            double expectedNeighborDepth) {
        if (neighborTarget == null || targetData == null) return true;
        
        double[] neighborTime = neighborTarget.getTime();
        double[] neighborFlux = neighborTarget.getFlux();
        double[] targetTime = targetData.getTime();
        double[] targetFlux = targetData.getFlux();
        
        if (neighborTime == null || neighborFlux == null || targetTime == null || targetFlux == null) return true;
        // At least 50 samples in both series, and 50 valid neighbour fluxes, are needed for a
        // stable median baseline.
        if (neighborTime.length < 50 || targetTime.length < 50) return true;
        
        // Calculate neighbor baseline
        List<Double> validNeighbor = new ArrayList<>();
        for (double f : neighborFlux) {
            if (!Double.isNaN(f) && f > 0) validNeighbor.add(f);
        }
        if (validNeighbor.size() < 50) return true;
        double neighborMedian = LatteVettingUtils.computeMedian(validNeighbor);
        if (neighborMedian <= 0) return true;
        
        // Detect candidate dips in the neighbor star's lightcurve outside the marked transits
        double coincidenceThresholdDays = Math.max(maxDurationDays * 2.0, 0.20);
        // A neighbour point counts as a dip when it falls at least 70% of the expected depth below
        // the median, with a floor of 0.3%. Example: an expected depth of 0.004 gives 0.0028,
        // which is raised to 0.003.
        double minExpectedDipInTarget = Math.max(expectedNeighborDepth * 0.7, 0.003);
        int numCandidateDips = 0;
        int numContaminatedDips = 0;
        double lastDipTime = -1e9;
        
        for (int i = 0; i < neighborTime.length; i++) {
            double t = neighborTime[i];
            double f = neighborFlux[i];
            if (Double.isNaN(f) || f <= 0) continue;
            
            if (markedTransits != null && markedTransits.stream().anyMatch(event -> Math.abs(t - event.getTransitTime()) <= coincidenceThresholdDays)) {
                continue;
            }
            
            double relDip = (neighborMedian - f) / neighborMedian;
            if (relDip >= minExpectedDipInTarget) {
                // Candidate dips must be at least 2.5 durations apart, so one dip is not counted
                // several times. The -1e9 start lets the first candidate through. A single low
                // point is enough to trigger a candidate.
                if (!(t - lastDipTime >= maxDurationDays * 2.5)) continue;
                lastDipTime = t;
                numCandidateDips++;
                
                double targetMeasuredDip = measureLocalDipAtTime(targetTime, targetFlux, t, maxDurationDays * 0.5, maxDurationDays * 2.0);
                
                // The target's flux is measured in its own windows centred on the dip time. A
                // target dip of at least 150 ppm means the neighbour's variation reaches the
                // target.
                if (targetMeasuredDip >= 0.00015) {
                    numContaminatedDips++;
                }
            }
        }
        
        if (numCandidateDips >= 1 && numContaminatedDips == 0) {
            return false;
        }
        
        return true;
    }

    /**
     * Returns the relative median dip at t0 using the same window rule as the tests. It returns 0
     * with fewer than 2 in-window or 4 baseline points, with a non-positive baseline, or when the
     * flux rises.
     */
    private static double measureLocalDipAtTime(double[] time, double[] flux, double t0, double halfInWin, double outWindow) {
        List<Double> inFlux = new ArrayList<>();
        List<Double> outFlux = new ArrayList<>();
        for (int i = 0; i < time.length; i++) {
            double t = time[i];
            double f = flux[i];
            if (Double.isNaN(f) || f <= 0) continue;
            double delta = Math.abs(t - t0);
            if (delta <= halfInWin) inFlux.add(f);
            else if (delta <= outWindow) outFlux.add(f);
        }
        if (inFlux.size() >= 2 && outFlux.size() >= 4) {
            double medIn = LatteVettingUtils.computeMedian(inFlux);
            double medOut = LatteVettingUtils.computeMedian(outFlux);
            if (medOut > 0) {
                return Math.max(0.0, (medOut - medIn) / medOut);
            }
        }
        return 0.0;
    }
}
