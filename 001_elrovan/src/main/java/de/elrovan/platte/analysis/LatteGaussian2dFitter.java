/*
 * Fits an elliptical Gaussian plus a constant background to a small image with damped Gauss-Newton
 * (Levenberg-Marquardt) steps, then turns the position uncertainty into a 3-sigma error ellipse in
 * pixels and arcseconds. fit picks a start point from the peak near the expected target and a
 * local centroid, then loops: accumulateNormalEquations builds J^T J and J^T r, solveLinearSystem6
 * gives a step, and computeRss accepts or rejects it. buildResult rebuilds J^T J at the final
 * parameters, inverts it with invertMatrix6 and uses the optional WCS for sky positions and the
 * target offset. Images that are too small or flat get a fixed-size result from
 * createFallbackResult. Pixels are read as image[y][x], NaN pixels are skipped throughout, and no
 * state is shared between calls.
 */
package de.elrovan.platte.analysis;

import de.elrovan.platte.dto.LatteGaussian2dFitResult;
import de.elrovan.platte.dto.LatteWcsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 2D-Gauss-Fitter fuer konstanten Hintergrund (basic), Levenberg-Marquardt.
 *
 * Modell: A * exp(-0.5 * ((x-x0)^2/sx^2 + (y-y0)^2/sy^2)) + b
 * Parameter: [A, x0, y0, sx, sy, b]
 */
public final class LatteGaussian2dFitter {
    /**
     * Each pass of the fit loop counts against this cap, including rejected steps and passes where
     * the linear solve fails.
     */
    private static final int MAX_ITERATIONS = 40;
    /**
     * Arcseconds per pixel, used without a WCS or when the scale derived from the WCS falls
     * outside 1 to 100.
     */
    private static final double DEFAULT_PIXEL_SCALE_ARCSEC = 21.0;
    /**
     * Points on the output ellipse outline, one every 10 degrees.
     */
    private static final int ELLIPSE_STEPS = 36;

    private LatteGaussian2dFitter() {}

    /**
     * Every row is read with the width of row 0, so all rows must be at least that long.
     */
    public static LatteGaussian2dFitResult fit(double[][] image, LatteWcsInfo wcsInfo) {
        // Fewer than 3 rows or columns gives a fallback centred on pixel (0, 0), marked not
        // converged.
        if (image == null || image.length < 3 || image[0] == null || image[0].length < 3) {
            return createFallbackResult(image, wcsInfo, 0, 0, false);
        }

        int h = image.length;
        int w = image[0].length;
        // The default centre is the middle of the grid, e.g. (5, 5) for 11x11; the WCS target
        // pixel replaces it when both of its coordinates are not NaN.
        double centerX = (w - 1.0) / 2.0;
        double centerY = (h - 1.0) / 2.0;

        if (wcsInfo != null) {
            double[] target = wcsInfo.getTargetPixelCoords();
            if (target != null && !Double.isNaN(target[0]) && !Double.isNaN(target[1])) {
                centerX = target[0];
                centerY = target[1];
            }
        }

        double minVal = Double.MAX_VALUE;
        double maxVal = -Double.MAX_VALUE;
        // The peak starts at the clamped, rounded centre so it has a value even when no pixel wins
        // the search below.
        int peakX = (int) Math.round(Math.max(0, Math.min(w - 1, centerX)));
        int peakY = (int) Math.round(Math.max(0, Math.min(h - 1, centerY)));
        boolean foundNear = false;

        List<Double> values = new ArrayList<>();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double v = image[y][x];
                if (Double.isNaN(v)) {
                    continue;
                }
                values.add(v);
                if (v < minVal) {
                    minVal = v;
                }
                // The minimum is taken over all finite pixels, but in this pass only pixels within
                // 4 px of the centre can become the peak.
                if (v > maxVal && Math.hypot(x - centerX, y - centerY) <= 4.0) {
                    maxVal = v;
                    peakX = x;
                    peakY = y;
                    foundNear = true;
                }
            }
        }

        // With no finite pixel within 4 px, maxVal is still -MAX_VALUE, so this pass takes the
        // brightest finite pixel anywhere.
        if (!foundNear) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    double v = image[y][x];
                    if (!Double.isNaN(v) && v > maxVal) {
                        maxVal = v;
                        peakX = x;
                        peakY = y;
                    }
                }
            }
        }

        // At least 9 finite pixels are needed, and the chosen peak must be brighter than the
        // darkest pixel; otherwise the fallback is centred on the grid middle, not on the target
        // pixel.
        if (values.size() < 9 || maxVal <= minVal) {
            double fallbackX = (w - 1) / 2.0;
            double fallbackY = (h - 1) / 2.0;
            return createFallbackResult(image, wcsInfo, fallbackX, fallbackY, false);
        }

        // For an even count this takes the upper median, e.g. index 5 of 10 values. It serves as
        // the background estimate.
        values.sort(Double::compareTo);
        double median = values.get(values.size() / 2);

        // Centroid over a 5x5 box around the peak, clipped at the image edges, weighted by
        // brightness above the median with negative excess counted as zero.
        double sumIx = 0;
        double sumIy = 0;
        double sumI = 0;
        for (int y = peakY - 2; y <= peakY + 2; y++) {
            if (y < 0 || y >= h) {
                continue;
            }
            for (int x = peakX - 2; x <= peakX + 2; x++) {
                if (x < 0 || x >= w) {
                    continue;
                }
                double v = image[y][x];
                if (Double.isNaN(v)) {
                    continue;
                }
                double iv = Math.max(0, v - median);
                sumIx += x * iv;
                sumIy += y * iv;
                sumI += iv;
            }
        }

        // When no pixel in the box lies above the median, the start position falls back to the
        // peak pixel.
        double x0 = sumI > 1e-12 ? sumIx / sumI : peakX;
        double y0 = sumI > 1e-12 ? sumIy / sumI : peakY;
        double amp = Math.max(1e-6, maxVal - median);

        // Parameter order is [A, x0, y0, sx, sy, b], with widths starting at 1 px and the
        // background at the median.
        double[] p = new double[] {amp, x0, y0, 1.0, 1.0, median};
        double lambda = 1e-3;
        double prevRss = computeRss(p, image);
        boolean converged = false;
        double startRss = prevRss;

        for (int iter = 0; iter < MAX_ITERATIONS; iter++) {
            double[][] jtj = new double[6][6];
            double[] jtr = new double[6];
            accumulateNormalEquations(p, image, jtj, jtr);

            double[][] a = new double[6][6];
            for (int i = 0; i < 6; i++) {
                System.arraycopy(jtj[i], 0, a[i], 0, 6);
                // Marquardt damping scales each diagonal entry by (1 + lambda). The 1e-4 floor
                // still damps a column that is zero, e.g. the amplitude column when the Gaussian
                // underflows everywhere.
                a[i][i] += lambda * Math.max(1e-4, Math.abs(jtj[i][i]));
            }

            // An empty result means a pivot was near zero; damping rises tenfold and the loop
            // retries, stopping once lambda exceeds 1e9.
            double[] dp = solveLinearSystem6(a, jtr);
            if (dp.length == 0) {
                lambda *= 10.0;
                if (lambda > 1e9) {
                    break;
                }
                continue;
            }

            // Both position steps are scaled by one shared factor, which keeps their direction:
            // dp1 = 2 and dp2 = -1 give s = 0.4, so the steps become 0.8 and -0.4.
            double maxGxy = 0.8;
            double stepXY = Math.max(Math.abs(dp[1]), Math.abs(dp[2]));
            if (stepXY > maxGxy) {
                double s = maxGxy / stepXY;
                dp[1] *= s;
                dp[2] *= s;
            }

            // The width steps are capped the same way at 0.3 px.
            double maxGsig = 0.3;
            double stepSig = Math.max(Math.abs(dp[3]), Math.abs(dp[4]));
            if (stepSig > maxGsig) {
                double s = maxGsig / stepSig;
                dp[3] *= s;
                dp[4] *= s;
            }

            // Amplitude stays at least 1e-6, the centre stays inside the grid and the widths stay
            // within 0.5 to 2.5 px; the background is unbounded.
            double[] candidate = new double[] {
                    Math.max(1e-6, p[0] + dp[0]),
                    Math.max(0, Math.min(w - 1.0, p[1] + dp[1])),
                    Math.max(0, Math.min(h - 1.0, p[2] + dp[2])),
                    Math.max(0.5, Math.min(2.5, p[3] + dp[3])),
                    Math.max(0.5, Math.min(2.5, p[4] + dp[4])),
                    p[5] + dp[5]
            };

            double rss = computeRss(candidate, image);
            // Only a strict drop in RSS is accepted. A relative gain below 1e-4, or an RSS below
            // 1e-5, ends the loop as converged, and on acceptance the damping is relaxed fivefold
            // down to 1e-7.
            if (rss < prevRss) {
                double relTol = (prevRss - rss) / Math.max(1e-12, prevRss);
                p = candidate;
                prevRss = rss;
                lambda = Math.max(1e-7, lambda / 5.0);
                if (relTol < 1e-4 || prevRss < 1e-5) {
                    converged = true;
                    break;
                }
            } else {
                // A rejected step raises the damping fivefold. Beyond 1e9 the fit counts as
                // converged if the RSS ended within 1% of its start value with positive amplitude.
                lambda *= 5.0;
                if (lambda > 1e9) {
                    converged = prevRss <= startRss * 1.01 && p[0] > 0;
                    break;
                }
            }
        }

        // The same check applies when the iteration cap runs out without an early stop.
        if (!converged && prevRss <= startRss * 1.01 && p[0] > 0) {
            converged = true;
        }

        // The count of finite pixels is the sample count for the degrees of freedom.
        return buildResult(p, image, wcsInfo, prevRss, values.size(), converged);
    }

    /**
     * Adds into the arrays it is given, so callers pass zero-filled ones. Here r = data - model,
     * so solving the damped J^T J dp = J^T r moves the parameters toward the data.
     */
    private static void accumulateNormalEquations(double[] p, double[][] image, double[][] jtj, double[] jtr) {
        int h = image.length;
        int w = image[0].length;

        double a = p[0];
        double x0 = p[1];
        double y0 = p[2];
        // The 0.1 floor prevents division by zero if a width reaches zero.
        double sx = Math.max(0.1, p[3]);
        double sy = Math.max(0.1, p[4]);
        double b = p[5];

        double sx2 = sx * sx;
        double sy2 = sy * sy;

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double v = image[y][x];
                if (Double.isNaN(v)) {
                    continue;
                }
                double dx = x - x0;
                double dy = y - y0;
                double e = -0.5 * (dx * dx / sx2 + dy * dy / sy2);
                // An exponent below -25 (about 7.07 sigma in the scaled radius) is treated as
                // zero.
                double g = e > -25 ? Math.exp(e) : 0.0;
                double pred = a * g + b;
                double r = v - pred;

                double[] jrow = new double[6];
                // Partial derivatives of the model, e.g. d/dx0 = A*g*(x-x0)/sx^2 and d/dsx =
                // A*g*(x-x0)^2/sx^3; the background column is the constant 1.
                jrow[0] = g;
                jrow[1] = a * g * (dx / sx2);
                jrow[2] = a * g * (dy / sy2);
                jrow[3] = a * g * (dx * dx / (sx2 * sx));
                jrow[4] = a * g * (dy * dy / (sy2 * sy));
                jrow[5] = 1.0;

                for (int i = 0; i < 6; i++) {
                    jtr[i] += jrow[i] * r;
                    for (int j = 0; j < 6; j++) {
                        jtj[i][j] += jrow[i] * jrow[j];
                    }
                }
            }
        }
    }

    /**
     * Uses the same width floor and exponent cutoff as accumulateNormalEquations, so accepted and
     * rejected steps are judged on the model the step was built from.
     */
    private static double computeRss(double[] p, double[][] image) {
        double rss = 0.0;
        int h = image.length;
        int w = image[0].length;

        double a = p[0];
        double x0 = p[1];
        double y0 = p[2];
        double sx = Math.max(0.1, p[3]);
        double sy = Math.max(0.1, p[4]);
        double b = p[5];

        double sx2 = sx * sx;
        double sy2 = sy * sy;

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double v = image[y][x];
                if (Double.isNaN(v)) {
                    continue;
                }
                double dx = x - x0;
                double dy = y - y0;
                double e = -0.5 * (dx * dx / sx2 + dy * dy / sy2);
                double g = e > -25 ? Math.exp(e) : 0.0;
                double r = v - (a * g + b);
                rss += r * r;
            }
        }
        return rss;
    }

    private static LatteGaussian2dFitResult buildResult(double[] p, double[][] image, LatteWcsInfo wcsInfo,
                                                        double rss, int samples, boolean converged) {
        double[][] jtj = new double[6][6];
        // Only J^T J is needed here; the gradient goes to a throwaway array.
        accumulateNormalEquations(p, image, jtj, new double[6]);
        // The covariance is inv(J^T J) times the residual variance rss / (n - 6), with at least 1
        // degree of freedom, e.g. 121 pixels and rss 23 give sigma2 = 23 / 115 = 0.2.
        double[][] cov = invertMatrix6(jtj);
        double dof = Math.max(1, samples - 6);
        double sigma2 = rss / dof;

        // A singular matrix leaves these defaults: 0.04 px^2 per axis, i.e. 0.2 px sigma, and no
        // correlation.
        double varPx = 0.04;
        double varPy = 0.04;
        double covXy = 0.0;
        if (cov.length > 0) {
            varPx = Math.max(1e-6, cov[1][1] * sigma2);
            varPy = Math.max(1e-6, cov[2][2] * sigma2);
            covXy = cov[1][2] * sigma2;
        }

        double pixelScale = DEFAULT_PIXEL_SCALE_ARCSEC;
        double targetRa = 0.0;
        double targetDec = 0.0;
        double fitRa = 0.0;
        double fitDec = 0.0;
        double offsetArcsec = 0.0;
        double offsetSigma = 0.0;
        boolean insideTarget = true;

        if (wcsInfo != null) {
            targetRa = wcsInfo.getTargetRaEpoch();
            targetDec = wcsInfo.getTargetDecEpoch();

            // The RA difference is scaled by cos(target Dec) and degrees become arcseconds via
            // 3600, e.g. dRa = 0.001 deg at Dec 60 gives 1.8 arcsec.
            double[] wpos = wcsInfo.pixelToWorld(p[1], p[2]);
            if (wpos != null && !Double.isNaN(wpos[0])) {
                fitRa = wpos[0];
                fitDec = wpos[1];
                double cosDec = Math.cos(Math.toRadians(targetDec));
                double dRa = (fitRa - targetRa) * cosDec;
                double dDec = (fitDec - targetDec);
                offsetArcsec = Math.hypot(dRa * 3600.0, dDec * 3600.0);
            }

            // The scale is the sky length of a one-pixel step along x at the origin, kept only
            // when it lies strictly between 1 and 100 arcsec.
            double[] wOrigin = wcsInfo.pixelToWorld(0, 0);
            double[] wPlusX = wcsInfo.pixelToWorld(1, 0);
            if (wOrigin != null && wPlusX != null
                    && !Double.isNaN(wOrigin[0]) && !Double.isNaN(wPlusX[0])) {
                double cosDec = Math.cos(Math.toRadians(targetDec));
                double dxRa = (wPlusX[0] - wOrigin[0]) * cosDec * 3600.0;
                double dyDec = (wPlusX[1] - wOrigin[1]) * 3600.0;
                double scale = Math.hypot(dxRa, dyDec);
                if (scale > 1.0 && scale < 100.0) {
                    pixelScale = scale;
                }
            }
        } else {
            // Without a WCS the offset is measured from the grid middle at the default scale.
            double cx = (image[0].length - 1) / 2.0;
            double cy = (image.length - 1) / 2.0;
            offsetArcsec = Math.hypot(cx - p[1], cy - p[2]) * pixelScale;
        }

        // Adds a 3-arcsec floor in quadrature: at 21 arcsec/px, blur is about 0.143 px and blur2
        // about 0.0204 px^2.
        double blur = 3.0 / pixelScale;
        double blur2 = blur * blur;
        double vxx = varPx + blur2;
        double vyy = varPy + blur2;
        double vxy = covXy;

        // Eigenvalues of [[vxx, vxy], [vxy, vyy]] are (tr +/- delta) / 2, floored at blur2, and
        // theta is the angle of the major axis. E.g. vxx = 0.06, vyy = 0.03 and vxy = 0 give l1 =
        // 0.06, l2 = 0.03 and theta = 0.
        double tr = vxx + vyy;
        double delta = Math.sqrt(Math.max(0.0, (vxx - vyy) * (vxx - vyy) + 4.0 * vxy * vxy));
        double l1 = Math.max(blur2, 0.5 * (tr + delta));
        double l2 = Math.max(blur2, 0.5 * (tr - delta));
        double sigMaj = Math.sqrt(l1);
        double sigMin = Math.sqrt(l2);
        double semiMaj3 = 3.0 * sigMaj;
        double semiMin3 = 3.0 * sigMin;
        double thetaRad = 0.5 * Math.atan2(2.0 * vxy, vxx - vyy);

        // Parametric 3-sigma ellipse, rotated by theta and shifted to the fitted centre, in pixel
        // coordinates.
        double[][] ellipse = new double[ELLIPSE_STEPS][2];
        for (int i = 0; i < ELLIPSE_STEPS; i++) {
            double t = (2.0 * Math.PI * i) / ELLIPSE_STEPS;
            double ct = Math.cos(t);
            double st = Math.sin(t);
            double ex = semiMaj3 * ct;
            double ey = semiMin3 * st;
            double rx = ex * Math.cos(thetaRad) - ey * Math.sin(thetaRad);
            double ry = ex * Math.sin(thetaRad) + ey * Math.cos(thetaRad);
            ellipse[i][0] = p[1] + rx;
            ellipse[i][1] = p[2] + ry;
        }

        // Mahalanobis distance of the target from the fit centre in the ellipse frame, e.g. xr =
        // 0.5 with l1 = 0.0625 gives 2 sigma. The target counts as inside at 3 sigma or at most
        // 4.2 arcsec. If the target pixel is NaN, offsetSigma stays 0 and insideTarget stays true.
        if (wcsInfo != null) {
            double[] targetPx = wcsInfo.getTargetPixelCoords();
            if (targetPx != null && !Double.isNaN(targetPx[0])) {
                double dx = targetPx[0] - p[1];
                double dy = targetPx[1] - p[2];
                double xr = dx * Math.cos(thetaRad) + dy * Math.sin(thetaRad);
                double yr = -dx * Math.sin(thetaRad) + dy * Math.cos(thetaRad);
                offsetSigma = Math.sqrt((xr * xr) / (l1) + (yr * yr) / (l2));
                insideTarget = offsetSigma <= 3.0 || offsetArcsec <= 4.2;
            }
        } else {
            // Without a WCS the same test is run against the grid middle.
            double cx = (image[0].length - 1) / 2.0;
            double cy = (image.length - 1) / 2.0;
            double dx = cx - p[1];
            double dy = cy - p[2];
            double xr = dx * Math.cos(thetaRad) + dy * Math.sin(thetaRad);
            double yr = -dx * Math.sin(thetaRad) + dy * Math.cos(thetaRad);
            offsetSigma = Math.sqrt((xr * xr) / (l1) + (yr * yr) / (l2));
            insideTarget = offsetSigma <= 3.0 || offsetArcsec <= 4.2;
        }

        return new LatteGaussian2dFitResult.Builder()
                .amplitude(p[0])
                .x0(p[1])
                .y0(p[2])
                .sigmaX(p[3])
                .sigmaY(p[4])
                .background(p[5])
                .converged(converged)
                .semiMajor3SigmaPixels(semiMaj3)
                .semiMinor3SigmaPixels(semiMin3)
                .thetaRad(thetaRad)
                .fitRa(fitRa)
                .fitDec(fitDec)
                .targetRa(targetRa)
                .targetDec(targetDec)
                .offsetArcsec(offsetArcsec)
                .offsetSigma(offsetSigma)
                .targetInside3Sigma(insideTarget)
                .semiMajor3SigmaArcsec(semiMaj3 * pixelScale)
                .semiMinor3SigmaArcsec(semiMin3 * pixelScale)
                .ellipsePointsPixels(ellipse)
                .build();
    }

    /**
     * Returns a fixed circle of radius 3 px (63 arcsec at the default scale) with zero amplitude
     * and background. The sky position comes from the WCS when it maps the point, otherwise from
     * the target coordinates.
     */
    private static LatteGaussian2dFitResult createFallbackResult(double[][] image, LatteWcsInfo wcsInfo,
                                                                 double x0, double y0, boolean converged) {
        double pixelScale = DEFAULT_PIXEL_SCALE_ARCSEC;
        double targetRa = wcsInfo != null ? wcsInfo.getTargetRaEpoch() : 0.0;
        double targetDec = wcsInfo != null ? wcsInfo.getTargetDecEpoch() : 0.0;
        double fitRa = targetRa;
        double fitDec = targetDec;

        if (wcsInfo != null) {
            double[] wpos = wcsInfo.pixelToWorld(x0, y0);
            if (wpos != null && !Double.isNaN(wpos[0])) {
                fitRa = wpos[0];
                fitDec = wpos[1];
            }
        }

        double semiMaj = 3.0;
        double semiMin = 3.0;
        double semiMajArcsec = semiMaj * pixelScale;
        double semiMinArcsec = semiMin * pixelScale;

        double[][] ellipse = new double[ELLIPSE_STEPS][2];
        for (int i = 0; i < ELLIPSE_STEPS; i++) {
            double t = (2.0 * Math.PI * i) / ELLIPSE_STEPS;
            ellipse[i][0] = x0 + semiMaj * Math.cos(t);
            ellipse[i][1] = y0 + semiMin * Math.sin(t);
        }

        return new LatteGaussian2dFitResult.Builder()
                .amplitude(0.0)
                .x0(x0)
                .y0(y0)
                .sigmaX(1.0)
                .sigmaY(1.0)
                .background(0.0)
                .converged(converged)
                .semiMajor3SigmaPixels(semiMaj)
                .semiMinor3SigmaPixels(semiMin)
                .thetaRad(0.0)
                .fitRa(fitRa)
                .fitDec(fitDec)
                .targetRa(targetRa)
                .targetDec(targetDec)
                .offsetArcsec(0.0)
                .offsetSigma(0.0)
                .targetInside3Sigma(true)
                .semiMajor3SigmaArcsec(semiMajArcsec)
                .semiMinor3SigmaArcsec(semiMinArcsec)
                .ellipsePointsPixels(ellipse)
                .build();
    }

    /**
     * Gaussian elimination with partial pivoting on a 6x7 augmented copy, then back-substitution.
     * A pivot below 1e-12 after swapping returns an empty array, which fit treats as singular.
     */
    private static double[] solveLinearSystem6(double[][] a, double[] rhsVec) {
        int n = 6;
        double[][] m = new double[n][n + 1];
        for (int i = 0; i < n; i++) {
            System.arraycopy(a[i], 0, m[i], 0, n);
            m[i][n] = rhsVec[i];
        }

        for (int i = 0; i < n; i++) {
            int piv = i;
            for (int r = i + 1; r < n; r++) {
                if (Math.abs(m[r][i]) > Math.abs(m[piv][i])) {
                    piv = r;
                }
            }
            double[] tmp = m[i];
            m[i] = m[piv];
            m[piv] = tmp;

            if (Math.abs(m[i][i]) < 1e-12) {
                return new double[0];
            }

            for (int r = i + 1; r < n; r++) {
                double f = m[r][i] / m[i][i];
                for (int c = i; c <= n; c++) {
                    m[r][c] -= f * m[i][c];
                }
            }
        }

        double[] x = new double[n];
        for (int i = n - 1; i >= 0; i--) {
            double s = 0.0;
            for (int c = i + 1; c < n; c++) {
                s += m[i][c] * x[c];
            }
            x[i] = (m[i][n] - s) / m[i][i];
        }
        return x;
    }

    /**
     * Gauss-Jordan on [A | I]: each pivot row is normalised and then cleared from every other row,
     * leaving the inverse in the right half. A singular matrix yields a 0x0 array, which
     * buildResult detects through cov.length.
     */
    private static double[][] invertMatrix6(double[][] a) {
        int n = 6;
        double[][] m = new double[n][2 * n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(a[i], 0, m[i], 0, n);
            m[i][n + i] = 1.0;
        }

        for (int i = 0; i < n; i++) {
            int piv = i;
            for (int r = i + 1; r < n; r++) {
                if (Math.abs(m[r][i]) > Math.abs(m[piv][i])) {
                    piv = r;
                }
            }
            double[] tmp = m[i];
            m[i] = m[piv];
            m[piv] = tmp;

            if (Math.abs(m[i][i]) < 1e-12) {
                return new double[0][0];
            }

            double piv2 = m[i][i];
            for (int c = 0; c < 2 * n; c++) {
                m[i][c] /= piv2;
            }

            for (int r = 0; r < n; r++) {
                if (r == i) {
                    continue;
                }
                double f = m[r][i];
                for (int c = 0; c < 2 * n; c++) {
                    m[r][c] -= f * m[i][c];
                }
            }
        }

        double[][] inv = new double[n][n];
        for (int i = 0; i < n; i++) {
            System.arraycopy(m[i], n, inv[i], 0, n);
        }
        return inv;
    }
}
