/*
 * Turns 2D Gaussian fits of a difference image into a centroid offset verdict made of a status,
 * flags, the fitted numbers and a summary text. The factory methods classify the fits and then
 * pass one chosen fit and an explicit status to the full constructor, which copies that fit's
 * values. The target counts as inside when the fit says so or when its offset is at most 4.2
 * arcsec. `getStatus` returns the explicit status when one was given. Otherwise it derives the
 * status from the flags, as results built with the explicit-values constructor need.
 */
package de.elrovan.platte.vetting;

import de.elrovan.platte.dto.LatteGaussian2dFitResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Result of the centroid offset test.
 */
public class LatteCentroidOffsetTestResult {

    /**
     * When false and no explicit status is set, `getStatus` returns SKIPPED.
     */
    private final boolean applicable;
    /**
     * Can differ from `targetInside3Sigma` in factory results: a distorted fit outside the ellipse
     * still gets `passed` true.
     */
    private final boolean passed;
    /**
     * True when a known tmag is at most 6.0; it is kept even when the test passed.
     */
    private final boolean saturated;
    /**
     * This and the following numeric fields are NaN when no fit was available.
     */
    private final double offsetArcsec;
    private final double offsetSigma;
    private final boolean targetInside3Sigma;
    private final double semiMajor3SigmaArcsec;
    private final double semiMinor3SigmaArcsec;
    private final double fittedPixelX;
    private final double fittedPixelY;
    private final double fittedRa;
    private final double fittedDec;
    /**
     * Never null, because both constructors replace null with an empty string.
     */
    private final String summary;
    /**
     * Null only when the explicit-values constructor built the object, which makes `getStatus`
     * fall back to the flags.
     */
    private final LatteVettingStatus explicitStatus;

    /**
     * Constructor from explicit values; the status is derived from the flags.
     */
    public LatteCentroidOffsetTestResult(
            boolean applicable,
            boolean saturated,
            double offsetArcsec,
            double offsetSigma,
            boolean targetInside3Sigma,
            double semiMajor3SigmaArcsec,
            double semiMinor3SigmaArcsec,
            double fittedPixelX,
            double fittedPixelY,
            double fittedRa,
            double fittedDec,
            String summary
    ) {
        this.applicable = applicable;
        // In this constructor `passed` is simply the inside-ellipse flag, so saturation only
        // affects the status and not pass or fail.
        this.passed = targetInside3Sigma;
        this.saturated = saturated;
        this.offsetArcsec = offsetArcsec;
        this.offsetSigma = offsetSigma;
        this.targetInside3Sigma = targetInside3Sigma;
        this.semiMajor3SigmaArcsec = semiMajor3SigmaArcsec;
        this.semiMinor3SigmaArcsec = semiMinor3SigmaArcsec;
        this.fittedPixelX = fittedPixelX;
        this.fittedPixelY = fittedPixelY;
        this.fittedRa = fittedRa;
        this.fittedDec = fittedDec;
        this.summary = summary != null ? summary : "";
        // Left null so that `getStatus` derives SKIPPED, PASSED, WARNING or FAILED from the flags.
        this.explicitStatus = null;
    }

    /**
     * Full constructor.
     */
    public LatteCentroidOffsetTestResult(
            boolean applicable,
            boolean passed,
            boolean saturated,
            LatteGaussian2dFitResult fitResult,
            String summary,
            LatteVettingStatus status
    ) {
        this.applicable = applicable;
        this.passed = passed;
        this.saturated = saturated;
        // Each fit value falls back to NaN when no fit is given, so callers must check for NaN
        // rather than zero.
        this.offsetArcsec = fitResult != null ? fitResult.getOffsetArcsec() : Double.NaN;
        this.offsetSigma = fitResult != null ? fitResult.getOffsetSigma() : Double.NaN;
        // Recomputes the inside rule instead of trusting the fit flag alone. For example, a flag
        // of false with an offset of 3.9 arcsec gives true. A NaN offset leaves only the flag, and
        // a null fit gives false.
        this.targetInside3Sigma = fitResult != null ? (fitResult.isTargetInside3Sigma() || (!Double.isNaN(fitResult.getOffsetArcsec()) && fitResult.getOffsetArcsec() <= 4.2)) : false;
        this.semiMajor3SigmaArcsec = fitResult != null ? fitResult.getSemiMajor3SigmaArcsec() : Double.NaN;
        this.semiMinor3SigmaArcsec = fitResult != null ? fitResult.getSemiMinor3SigmaArcsec() : Double.NaN;
        this.fittedPixelX = fitResult != null ? fitResult.getX0() : Double.NaN;
        this.fittedPixelY = fitResult != null ? fitResult.getY0() : Double.NaN;
        this.fittedRa = fitResult != null ? fitResult.getFitRa() : Double.NaN;
        this.fittedDec = fitResult != null ? fitResult.getFitDec() : Double.NaN;
        this.summary = summary != null ? summary : "";
        // A null status here also leaves `getStatus` to derive it from the flags.
        this.explicitStatus = status;
    }

    /**
     * Marks the result not applicable with every number NaN, so `getStatus` yields SKIPPED;
     * `targetInside3Sigma` is set to true even though no fit exists.
     */
    public static LatteCentroidOffsetTestResult notApplicable(String summary) {
        return new LatteCentroidOffsetTestResult(false, false, Double.NaN, Double.NaN, true, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
                summary != null ? summary : "Target pixel file or difference image unavailable.");
    }

    /**
     * Passes a NaN tmag, so this path never treats the star as saturated.
     */
    public static LatteCentroidOffsetTestResult fromFitResult(LatteGaussian2dFitResult fit) {
        return fromFitResult(fit, Double.NaN);
    }

    /**
     * Classifies one fit in a fixed order: inside the ellipse gives PASSED, otherwise a distorted
     * fit gives WARNING, otherwise a saturated star gives WARNING, otherwise the result is FAILED.
     */
    public static LatteCentroidOffsetTestResult fromFitResult(LatteGaussian2dFitResult fit, double tmag) {
        if (fit == null) {
            return notApplicable("No difference image or fit result available.");
        }

        // A NaN tmag means the magnitude is unknown and counts as unsaturated. A tmag of 6.0
        // counts as saturated, while 6.1 does not.
        boolean isSaturated = !Double.isNaN(tmag) && tmag <= 6.0;
        boolean localPassed = fit.isTargetInside3Sigma() || (!Double.isNaN(fit.getOffsetArcsec()) && fit.getOffsetArcsec() <= 4.2);
        String summaryText = null;
        LatteVettingStatus status = null;

        if (localPassed) {
            status = LatteVettingStatus.PASSED;
            summaryText = String.format(java.util.Locale.US,
                    "Centroid offset: %.2f\" (%.1f sigma). Target star is inside the 3-sigma error ellipse (%.1f\" x %.1f\"). Transit is consistent with target star.",
                    fit.getOffsetArcsec(), fit.getOffsetSigma(), fit.getSemiMajor3SigmaArcsec(), fit.getSemiMinor3SigmaArcsec());
        } else {
            // A fit counts as distorted when its 3-sigma ellipse is wider than 60 arcsec or either
            // Gaussian width exceeds 3 pixels. This check runs before the saturation check, so a
            // saturated star with a distorted fit gets the distortion message.
            boolean isDistortedFit = fit.getSemiMajor3SigmaArcsec() > 60.0 || fit.getSigmaX() > 3.0 || fit.getSigmaY() > 3.0;
            if (isDistortedFit) {
                // The fit lies outside the ellipse, yet it is reported as passed, with a WARNING
                // status.
                localPassed = true;
                status = LatteVettingStatus.WARNING;
                summaryText = String.format(java.util.Locale.US,
                        "CAUTION: Distorted 2D Gaussian fit (semi-major axis %.1f\", sigma=(%.1f, %.1f) pix). Large fit error ellipse indicates diffuse background brightening or scattered light rather than a point source offset.",
                        fit.getSemiMajor3SigmaArcsec(), fit.getSigmaX(), fit.getSigmaY());
            } else if (isSaturated) {
                // Saturation softens the status to WARNING but still leaves `passed` false.
                localPassed = false;
                status = LatteVettingStatus.WARNING;
                summaryText = String.format(java.util.Locale.US,
                        "CAUTION: Saturated target star (Tmag = %.2f <= 6.0). Apparent centroid offset of %.2f\" (%.1f sigma, outside 3-sigma error ellipse %.1f\" x %.1f\"). 2D Gaussian PSF fit is distorted by CCD saturation and blooming columns.",
                        tmag, fit.getOffsetArcsec(), fit.getOffsetSigma(), fit.getSemiMajor3SigmaArcsec(), fit.getSemiMinor3SigmaArcsec());
            } else {
                localPassed = false;
                status = LatteVettingStatus.FAILED;
                summaryText = String.format(java.util.Locale.US,
                        "WARNING: Significant centroid offset of %.2f\" (%.1f sigma). Target star is OUTSIDE the 3-sigma error ellipse (%.1f\" x %.1f\"). Potential background source (BEB).",
                        fit.getOffsetArcsec(), fit.getOffsetSigma(), fit.getSemiMajor3SigmaArcsec(), fit.getSemiMinor3SigmaArcsec());
            }
        }

        // Always marks the result applicable; the explicit status overrides any derivation in
        // `getStatus`.
        return new LatteCentroidOffsetTestResult(true, localPassed, isSaturated, fit, summaryText, status);
    }

    /**
     * Combines the fits of several transits by counting how many put the target inside the
     * ellipse, then reports a median fit from the deciding group.
     */
    public static LatteCentroidOffsetTestResult fromMultipleFits(List<LatteGaussian2dFitResult> fits, double tmag) {
        if (fits == null || fits.isEmpty()) {
            return notApplicable("No difference image or fit result available.");
        }
        // A single fit goes through the single-fit rules, where a distorted fit passes outright
        // instead of being judged by the majority rule below.
        if (fits.size() == 1) {
            return fromFitResult(fits.get(0), tmag);
        }

        boolean isSaturated = !Double.isNaN(tmag) && tmag <= 6.0;
        int total = fits.size();
        int insideCount = 0;
        int distortedCount = 0;

        List<LatteGaussian2dFitResult> insideFits = new ArrayList<>();
        List<LatteGaussian2dFitResult> outsideFits = new ArrayList<>();

        for (LatteGaussian2dFitResult fit : fits) {
            boolean isInside = fit.isTargetInside3Sigma() || (!Double.isNaN(fit.getOffsetArcsec()) && fit.getOffsetArcsec() <= 4.2);
            if (isInside) {
                insideCount++;
                insideFits.add(fit);
            } else {
                outsideFits.add(fit);
            }
            // Distortion is counted only for fits outside the ellipse.
            if (!isInside && (fit.getSemiMajor3SigmaArcsec() > 60.0 || fit.getSigmaX() > 3.0 || fit.getSigmaY() > 3.0)) {
                distortedCount++;
            }
        }

        // `representativeFit` is the fit whose values end up stored in the result; the summary
        // reports its numbers together with the counts.
        boolean localPassed;
        LatteVettingStatus status;
        String summaryText;
        LatteGaussian2dFitResult representativeFit;

        if (insideCount == total) {
            localPassed = true;
            status = LatteVettingStatus.PASSED;
            // Sorting by offset and taking index `size / 2` picks the median. For an even count it
            // takes the upper middle: with 4 fits, index 2 is the third smallest.
            insideFits.sort(Comparator.comparingDouble(LatteGaussian2dFitResult::getOffsetArcsec));
            representativeFit = insideFits.get(insideFits.size() / 2);
            summaryText = String.format(java.util.Locale.US,
                    "Centroid offset: %.2f\" (%.1f sigma). Target star is inside the 3-sigma error ellipse (%.1f\" x %.1f\") in all %d evaluated transits. Transit is consistent with target star.",
                    representativeFit.getOffsetArcsec(), representativeFit.getOffsetSigma(),
                    representativeFit.getSemiMajor3SigmaArcsec(), representativeFit.getSemiMinor3SigmaArcsec(), total);
        } else if (insideCount >= (total + 1) / 2 || (insideCount > 0 && distortedCount > 0 && insideCount + distortedCount >= total)) {
            localPassed = true;
            status = LatteVettingStatus.WARNING;
            insideFits.sort(Comparator.comparingDouble(LatteGaussian2dFitResult::getOffsetArcsec));
            representativeFit = insideFits.isEmpty() ? fits.get(0) : insideFits.get(insideFits.size() / 2);
            // The transit count in the last sentence is `total - insideCount`, which covers every
            // outside fit, distorted or not.
            summaryText = String.format(java.util.Locale.US,
                    "Centroid offset consistent: %d/%d transits have target star inside 3-sigma error ellipse (representative offset %.2f\", %.1f sigma). %d transit(s) showed distorted fit (likely background fluctuation/scattered light).",
                    insideCount, total, representativeFit.getOffsetArcsec(), representativeFit.getOffsetSigma(), total - insideCount);
        } else if (isSaturated) {
            localPassed = false;
            status = LatteVettingStatus.WARNING;
            // The representative is the median of the outside fits, so the reported offset
            // reflects the failing transits.
            outsideFits.sort(Comparator.comparingDouble(LatteGaussian2dFitResult::getOffsetArcsec));
            representativeFit = outsideFits.isEmpty() ? fits.get(0) : outsideFits.get(outsideFits.size() / 2);
            summaryText = String.format(java.util.Locale.US,
                    "CAUTION: Saturated target star (Tmag = %.2f <= 6.0). Apparent centroid offset of %.2f\" (%.1f sigma, outside 3-sigma error ellipse %.1f\" x %.1f\"). 2D Gaussian PSF fit is distorted by CCD saturation and blooming columns.",
                    tmag, representativeFit.getOffsetArcsec(), representativeFit.getOffsetSigma(),
                    representativeFit.getSemiMajor3SigmaArcsec(), representativeFit.getSemiMinor3SigmaArcsec());
        } else {
            localPassed = false;
            status = LatteVettingStatus.FAILED;
            outsideFits.sort(Comparator.comparingDouble(LatteGaussian2dFitResult::getOffsetArcsec));
            representativeFit = outsideFits.isEmpty() ? fits.get(0) : outsideFits.get(outsideFits.size() / 2);
            summaryText = String.format(java.util.Locale.US,
                    "WARNING: Significant centroid offset in %d/%d transits (representative offset %.2f\", %.1f sigma). Target star is OUTSIDE the 3-sigma error ellipse (%.1f\" x %.1f\"). Potential background source (BEB).",
                    total - insideCount, total, representativeFit.getOffsetArcsec(), representativeFit.getOffsetSigma(),
                    representativeFit.getSemiMajor3SigmaArcsec(), representativeFit.getSemiMinor3SigmaArcsec());
        }

        // `isSaturated` is stored even when the fits passed, so `isSaturated` can be true
        // alongside PASSED.
        return new LatteCentroidOffsetTestResult(true, localPassed, isSaturated, representativeFit, summaryText, status);
    }

    /**
     * With no explicit status, the checks run in order: not applicable, then passed, then
     * saturated, and FAILED is the fallback.
     */
    public LatteVettingStatus getStatus() {
        if (explicitStatus != null) {
            return explicitStatus;
        }
        if (!applicable) {
            return LatteVettingStatus.SKIPPED;
        }
        if (passed) {
            return LatteVettingStatus.PASSED;
        }
        if (saturated) {
            return LatteVettingStatus.WARNING;
        }
        return LatteVettingStatus.FAILED;
    }

    public boolean isApplicable() {
        return applicable;
    }

    public boolean isPassed() {
        return passed;
    }

    public boolean isSaturated() {
        return saturated;
    }

    /**
     * NaN for not-applicable results; otherwise the offset of the representative fit.
     */
    public double getOffsetArcsec() {
        return offsetArcsec;
    }

    public double getOffsetSigma() {
        return offsetSigma;
    }

    /**
     * True for `notApplicable` results, so check `isApplicable` before relying on it.
     */
    public boolean isTargetInside3Sigma() {
        return targetInside3Sigma;
    }

    public double getSemiMajor3SigmaArcsec() {
        return semiMajor3SigmaArcsec;
    }

    public double getSemiMinor3SigmaArcsec() {
        return semiMinor3SigmaArcsec;
    }

    public double getFittedPixelX() {
        return fittedPixelX;
    }

    public double getFittedPixelY() {
        return fittedPixelY;
    }

    public double getFittedRa() {
        return fittedRa;
    }

    public double getFittedDec() {
        return fittedDec;
    }

    /**
     * Never null, but it is empty when a constructor received a null summary.
     */
    public String getSummary() {
        return summary;
    }
}
