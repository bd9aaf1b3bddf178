package de.elrovan.platte.services;

import de.elrovan.datenbankkern.api.repos.Pair;
import de.elrovan.platte.analysis.LatteMandelAgolModel;
import de.elrovan.platte.dto.LatteIncompleteTransitWarning;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteMissingTransitInfo;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitEvent;
import de.elrovan.platte.dto.LatteTransitOverlapWarning;
import de.elrovan.platte.dto.LatteTtvResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Transit-Analyse für die Lichtkurven-App.
 */
public final class LatteTransitAnalysisService {

	/** Standard-Kadenz-Oversampling für Transitmodell-Integration. */
	public static final int DEFAULT_CADENCE_OVERSAMPLE = 10;

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private LatteTransitAnalysisService() {
	}

	// ===== Transit-Analyse =====

	/**
	 * Führt eine vollständige Transit-Analyse durch.
	 *
	 * @param startBtjd  Start-BTJD (ungefähre Guess)
	 * @param endBtjd    End-BTJD (ungefähre Guess)
	 * @param lightcurve Lichtkurvendaten
	 * @return Transit-Event mit berechneten Parametern
	 */
	public static LatteTransitEvent analyzeTransit(double startBtjd, double endBtjd,
			LatteLightcurveData lightcurve) {
		// Sorting the two clicks lets a selection made right-to-left give the same result as one
		// made left-to-right.
		double guessStart = Math.min(startBtjd, endBtjd);
		double guessEnd = Math.max(startBtjd, endBtjd);
		double guessDuration = guessEnd - guessStart;
		// Two identical clicks would give zero width, so a tiny 0.001-day width keeps later
		// margins and duration divisions positive.
		if (guessDuration <= 0) {
			guessDuration = 0.001;
			guessEnd = guessStart + guessDuration;
		}

		// Without a light curve the stellar parameters stay NaN, and the later steps fall back to
		// their defaults.
		double stellarRadius = lightcurve != null ? lightcurve.getStellarRadius() : Double.NaN;
		double stellarMass = lightcurve != null ? lightcurve.getStellarMass() : Double.NaN;

		// The fit returns start, end and centre in BTJD, and all later steps use this fitted
		// window rather than the raw clicks.
		double[] optimizedWindow = calculateTrimmedTransitWindow(guessStart, guessEnd, guessDuration, lightcurve);
		double transitStart = optimizedWindow[0];
		double transitEnd = optimizedWindow[1];
		// If the array has only two elements, the midpoint of the guess is used as the transit
		// time.
		double transitTime = optimizedWindow.length >= 3 ? optimizedWindow[2] : (guessStart + guessEnd) / 2.0;
		double transitDuration = transitEnd - transitStart;
		double transitDurationHours = transitDuration * 24.0;

		// Depth is measured over the fitted window first. A result of zero or less, for example
		// when the fitted window holds no valid points, triggers a second try over the original
		// guessed range.
		double depth = calculateDepthPpm(transitStart, transitEnd, transitDuration, lightcurve);
		if (depth <= 0) {
			depth = calculateDepthPpm(guessStart, guessEnd, guessDuration, lightcurve);
		}

		// The impact parameter uses the fitted window and the depth chosen above, so a depth of
		// zero here gives the default pair b = 0, σ_b = 0.1.
		double[] impactParams = calculateImpactParameterWithUncertainty(
				transitStart, transitEnd, transitDuration, depth, lightcurve);
		double impactParam = impactParams[0];
		double impactParamError = impactParams[1];

		// The event is built from the guessed bounds. The fitted duration and centre are applied
		// afterwards through the with-methods, each of which returns the event that is reassigned.
		LatteTransitEvent event = new LatteTransitEvent(
				guessStart,
				guessEnd,
				depth,
				impactParam,
				stellarRadius,
				stellarMass
		);
		event = event.withFittedDuration(transitDurationHours);
		event = event.withTransitTime(transitTime);
		// The first error slot is left NaN, and only the impact-parameter error from the shape fit
		// is stored.
		event = event.withErrors(Double.NaN, impactParamError);
		event = event.withStellarData(lightcurve);

		return event;
	}

	/**
	 * Berechnet die Impact-Parameter-Unsicherheit aus dem Perioden-Fehler.
	 *
	 * @param period       Orbital-period in days
	 * @param durationHours Transit duration in hours
	 * @param depthPpm     Transit depth in ppm
	 * @param starRadius   Stellar radius in solar radii
	 * @param starMass     Stellar mass in solar masses
	 * @return Impact-Parameter-Unsicherheit σ_b, or NaN if not calculable
	 */
	public static double calculateImpactParameterFromPeriodError(
			double period, double durationHours, double depthPpm,
			double starRadius, double starMass) {
		// Every input except depth must be positive and not NaN, otherwise σ_b cannot be estimated
		// and NaN is returned.
		if (!isValidPositive(period) || !isValidPositive(durationHours)) return Double.NaN;
		if (!isValidPositive(starRadius) || !isValidPositive(starMass)) return Double.NaN;

		// The duration is perturbed by 8 %, but by at least 0.05 h. A 3 h transit is probed at
		// ±0.24 h, and a 0.5 h transit at ±0.05 h.
		double durationUncertainty = Math.max(durationHours * 0.08, 0.05);

		double center = calculateImpactParameterFromPeriod(period, durationHours, depthPpm, starRadius, starMass);
		// The shortened duration is floored at 0.1 h so that the period-based formula still
		// receives a positive duration.
		double lowerDuration = Math.max(0.1, durationHours - durationUncertainty);
		double lower = calculateImpactParameterFromPeriod(period, lowerDuration, depthPpm, starRadius, starMass);
		double upper = calculateImpactParameterFromPeriod(period, durationHours + durationUncertainty, depthPpm, starRadius, starMass);

		// The larger of the two one-sided changes in b is taken, and a side whose value is NaN
		// counts as zero.
		double deviation = Math.max(
				(!Double.isNaN(lower) && !Double.isNaN(center)) ? Math.abs(lower - center) : 0.0,
				(!Double.isNaN(upper) && !Double.isNaN(center)) ? Math.abs(center - upper) : 0.0);
		// When neither side gives a usable change, for example because b is clamped identically on
		// both sides, a default of 0.08 is used before clamping.
		if (deviation <= 0.0) deviation = 0.08;
		// The result is always kept between 0.05 and 0.25.
		return Math.max(0.05, Math.min(0.25, deviation));
	}

	// ===== Impact-Parameter-Berechnung =====

	/**
	 * @param period       Orbital-period in days
	 * @param durationHours Transit duration in hours
	 * @param depthPpm     Transit depth in ppm
	 * @param starRadius   Stellar radius in solar radii
	 * @param starMass     Stellar mass in solar masses
	 * @return Impact-Parameter b, or NaN if not calculable
	 */
	public static double calculateImpactParameterFromPeriod(
			double period, double durationHours, double depthPpm,
			double starRadius, double starMass) {
		// Depth may be zero or negative (then k = 0), but period, duration, radius and mass must
		// all be positive.
		if (!isValidPositive(period) || !isValidPositive(durationHours)) return Double.NaN;
		if (!isValidPositive(starRadius) || !isValidPositive(starMass)) return Double.NaN;

		// Kepler's third law in astronomical units, years and solar masses: a³ = M·P². P = 365.25
		// d and M = 1 give a = 1.
		double semiMajorAxisAu = Math.cbrt(starMass * Math.pow(period / 365.25, 2.0));
		// Dividing by the stellar radius scaled with the fixed factor expresses the semi-major
		// axis in stellar radii, which the duration relation below needs.
		double semiMajorAxisRsun = semiMajorAxisAu / (starRadius * 0.00465047);
		double durationDays = durationHours / 24.0;
		// k is the radius ratio from the depth. A depth of 10000 ppm gives k = 0.1.
		double k = depthPpm > 0 ? Math.sqrt(depthPpm / 1.0e6) : 0.0;

		double argument = Math.PI * semiMajorAxisRsun * durationDays / period;
		double radicand = Math.pow(1.0 + k, 2.0) - Math.pow(argument, 2.0);

		// A non-positive radicand means the measured duration is longer than even a central
		// transit (b = 0) allows for this period and star.
		if (radicand <= 0) {
			// The longest duration the geometry allows is reached when b = 0. Durations up to 30 %
			// longer are treated as measurement error and shrunk, and anything longer returns b =
			// 0.
			double maxPhysicalDuration = period / (Math.PI * semiMajorAxisRsun) * (1.0 + k);
			if (durationDays <= maxPhysicalDuration * 1.3) {
				// The duration is shrunk to the smaller of 90 % of itself or 96 % of the maximum.
				// A duration 10 % over the maximum becomes 0.96 × max, giving b = (1+k)·√(1 −
				// 0.9216) = 0.28·(1+k).
				double maxArgument = Math.PI * semiMajorAxisRsun * Math.min(durationDays * 0.9, maxPhysicalDuration * 0.96) / period;
				radicand = Math.pow(1.0 + k, 2.0) - Math.pow(maxArgument, 2.0);
				if (radicand > 0) {
					return Math.min(1.0 + k, Math.sqrt(radicand));
				}
			}
			// A return of exactly 0 is ignored by the grouping code, which only accepts values
			// above zero, so the event keeps its shape-based b.
			return 0.0;
		}

		// b is capped at 1 + k, the largest value at which the planet disc still touches the star.
		return Math.min(1.0 + k, Math.sqrt(radicand));
	}

	/**
	 * Ermittelt ein zentriertes Transitfenster, indem eine trapezförmige Vorlage über Dauer und Mitte
	 * an die Lichtkurve angepasst wird (grob, Flankenanteil, fein, Mittelpunkt).
	 *
	 * @return [Start, Ende, Mitte] in BTJD
	 */
	public static double[] calculateTrimmedTransitWindow(double currentStart, double currentEnd,
			double duration, LatteLightcurveData lightcurve) {
		// Without data or with a non-positive duration, the guess is returned unchanged with its
		// midpoint as centre.
		if (lightcurve == null || lightcurve.getDataPointCount() == 0 || duration <= 0) {
			return new double[]{currentStart, currentEnd, (currentStart + currentEnd) / 2.0};
		}

		double[] time = lightcurve.getTime();
		double[] flux = lightcurve.getFlux();
		int n = lightcurve.getDataPointCount();
		// Baseline points come from outside the template margin out to 1.5 durations or 0.2 d. For
		// a 0.1 d guess the template margin is 0.025 d and baseline runs from 0.025 d to 0.2 d
		// beyond each edge.
		double searchMargin = Math.max(duration * 1.5, 0.2);
		double transitTemplateMargin = Math.max(0.015, duration * 0.25);
		List<Double> baselineFluxes = new ArrayList<>();
		List<double[]> localPoints = new ArrayList<>();

		for (int i = 0; i < n; i++) {
			double t = time[i];
			double f = flux[i];
			// NaN and non-positive fluxes are skipped everywhere in this class, so masked cadences
			// never enter a fit.
			if (Double.isNaN(f) || f <= 0) {
				continue;
			}
			if (t >= currentStart - transitTemplateMargin && t <= currentEnd + transitTemplateMargin) {
				localPoints.add(new double[]{t, f});
			} else if ((t >= currentStart - searchMargin && t < currentStart - transitTemplateMargin)
					|| (t > currentEnd + transitTemplateMargin && t <= currentEnd + searchMargin)) {
				baselineFluxes.add(f);
			}
		}

		// With fewer than six local points the fit is not attempted, and the guess is kept.
		if (localPoints.size() < 6) {
			return new double[]{currentStart, currentEnd, (currentStart + currentEnd) / 2.0};
		}

		// A baseline of 1.0 assumes normalised flux when no out-of-window points exist. Otherwise
		// the upper median of the sorted baseline fluxes is used.
		double baseline = 1.0;
		if (!baselineFluxes.isEmpty()) {
			Collections.sort(baselineFluxes);
			baseline = baselineFluxes.get(baselineFluxes.size() / 2);
		}

		double[] localTime = new double[localPoints.size()];
		double[] localDepth = new double[localPoints.size()];
		for (int i = 0; i < localPoints.size(); i++) {
			double[] point = localPoints.get(i);
			localTime[i] = point[0];
			// Depth is positive where the flux lies below the baseline, so the template score
			// rewards dips.
			localDepth[i] = baseline - point[1];
		}

		double bestCenter = (currentStart + currentEnd) / 2.0;
		double bestDuration = duration;
		// The start value is far below zero, and any accepted score is positive because
		// non-positive sums are skipped, so bestScore > 0 later means some trial succeeded.
		double bestScore = -1.0e9;
		// This step drives the duration grid in the coarse pass. A 0.1 d guess gives max(0.002,
		// 0.1/35) ≈ 0.00286 d.
		double centerStep = Math.max(0.002, duration / 35.0);
		double windowCenterGuess = (currentStart + currentEnd) / 2.0;
		// Trial durations run from 20 % to 115 % of the guess, and the upper end is at least the
		// guess plus 0.015 d. A 0.1 d guess searches 0.02 d to 0.115 d.
		double minDuration = Math.max(0.015, duration * 0.20);
		double maxDuration = Math.max(duration * 1.15, duration + 0.015);

		// The small tolerance keeps the last grid value despite floating-point drift in the
		// repeated additions.
		for (double testDuration = minDuration; testDuration <= maxDuration + 1.0e-5; testDuration += centerStep) {
			double durationCenterStep = Math.max(0.001, testDuration / 25.0);
			double halfDuration = testDuration / 2.0;
			// The trapezoid spends 18 % of its duration on each sloped side, leaving a flat core
			// of ±32 %, so flatHalf is always positive here.
			double taperHalf = testDuration * 0.18;
			double flatHalf = halfDuration - taperHalf;
			// Centres stay within ±40 % of the guessed duration around the guess midpoint and no
			// further than half the template margin outside the guessed edges.
			double minCenter = Math.max(currentStart - transitTemplateMargin * 0.5, windowCenterGuess - duration * 0.40);
			double maxCenter = Math.min(currentEnd + transitTemplateMargin * 0.5, windowCenterGuess + duration * 0.40);

			for (double center = minCenter; center <= maxCenter + 1.0e-5; center += durationCenterStep) {
				double sumW = 0.0;
				double sumWD = 0.0;
				for (int i = 0; i < localDepth.length; i++) {
					double distance = Math.abs(localTime[i] - center);
					// Points outside the template are left out entirely, so only the trial window
					// contributes to the score.
					if (distance >= halfDuration) {
						continue;
					}
					// Weight is 1 on the flat bottom and falls linearly to 0 at the template edge.
					double weight = distance <= flatHalf ? 1.0 : (halfDuration - distance) / taperHalf;
					sumW += weight * weight;
					sumWD += weight * localDepth[i];
				}
				// A trial with no points, or with net brightening, is skipped rather than scored.
				if (sumW <= 0 || sumWD <= 0) {
					continue;
				}
				// (Σw·d)²/Σw² is how much the squared error falls when the best-fitting depth
				// amplitude Σw·d/Σw² is fitted to the template. Because the comparison is strict,
				// ties keep the shortest duration and earliest centre.
				double score = (sumWD * sumWD) / sumW;
				if (score > bestScore) {
					bestScore = score;
					bestCenter = center;
					bestDuration = testDuration;
				}
			}
		}

		// Refinement only runs when the coarse pass accepted at least one trial. Otherwise the
		// guess edges are returned.
		if (bestScore > 0) {
			double refineTaperFraction = 0.18;
			double refineBestScore = bestScore;
			// Three slope fractions are tried at the coarse best duration and centre, and 0.18 is
			// kept unless another fraction scores strictly higher.
			for (double fraction : new double[]{0.10, 0.18, 0.28}) {
				double halfDuration = bestDuration / 2.0;
				double taperHalf = bestDuration * fraction;
				double flatHalf = halfDuration - taperHalf;
				double sumW = 0.0;
				double sumWD = 0.0;
				for (int i = 0; i < localDepth.length; i++) {
					double distance = Math.abs(localTime[i] - bestCenter);
					if (distance >= halfDuration) {
						continue;
					}
					double weight = distance <= flatHalf ? 1.0 : (halfDuration - distance) / taperHalf;
					sumW += weight * weight;
					sumWD += weight * localDepth[i];
				}
				if (sumW <= 0 || sumWD <= 0) {
					continue;
				}
				double score = (sumWD * sumWD) / sumW;
				if (score > refineBestScore) {
					refineBestScore = score;
					refineTaperFraction = fraction;
				}
			}

			bestScore = refineBestScore;

			// The middle pass searches ±max(0.006, 2·step) in duration, clipped to the coarse
			// limits, in 0.00018 d steps. It searches ±max(0.003, 1.2·step) in centre in 0.00006 d
			// steps. A 0.1 d guess gives about 67 durations times 115 centres.
			double refineStep = Math.max(0.006, centerStep * 2.0);
			double durationStep = 0.00018;
			double centerRangeStep = 0.00006;
			double refinedBestDuration = bestDuration;
			double refinedBestCenter = bestCenter;
			double refinedBestScore = bestScore;
			double minD = Math.max(minDuration, refinedBestDuration - refineStep);
			double maxD = Math.min(maxDuration, refinedBestDuration + refineStep);
			double minC = refinedBestCenter - Math.max(0.003, centerStep * 1.2);
			double maxC = refinedBestCenter + Math.max(0.003, centerStep * 1.2);

			for (double testDuration = minD; testDuration <= maxD + 1.0e-6; testDuration += durationStep) {
				double halfDuration = testDuration / 2.0;
				double taperHalf = testDuration * refineTaperFraction;
				double flatHalf = halfDuration - taperHalf;
				for (double center = minC; center <= maxC + 1.0e-6; center += centerRangeStep) {
					double sumW = 0.0;
					double sumWD = 0.0;
					for (int i = 0; i < localDepth.length; i++) {
						double distance = Math.abs(localTime[i] - center);
						if (distance >= halfDuration) {
							continue;
						}
						double weight = distance <= flatHalf ? 1.0 : (halfDuration - distance) / taperHalf;
						sumW += weight * weight;
						sumWD += weight * localDepth[i];
					}
					if (sumW <= 0 || sumWD <= 0) {
						continue;
					}
					double score = (sumWD * sumWD) / sumW;
					if (score > refinedBestScore) {
						refinedBestScore = score;
						refinedBestDuration = testDuration;
						refinedBestCenter = center;
					}
				}
			}

			bestDuration = refinedBestDuration;
			bestScore = refinedBestScore;
			bestCenter = refinedBestCenter;

			// Fine pass: ±0.0005 days in 0.00002 steps around refined best
			double fineStep = 0.00002;
			// The duration and slope shape stay fixed here, and only the centre moves.
			double fineTaperFraction = refineTaperFraction;
			double fineHalfDuration = bestDuration / 2.0;
			double fineTaperHalf = bestDuration * fineTaperFraction;
			double fineFlatHalf = fineHalfDuration - fineTaperHalf;
			double fineRange = 0.0005;
			double fineOrigin = bestCenter;

			for (double center = fineOrigin - fineRange; center <= fineOrigin + fineRange + 1.0e-7; center += fineStep) {
				double sumW = 0.0;
				double sumWD = 0.0;
				for (int i = 0; i < localDepth.length; i++) {
					double distance = Math.abs(localTime[i] - center);
					if (distance >= fineHalfDuration) {
						continue;
					}
					double weight = distance <= fineFlatHalf ? 1.0 : (fineHalfDuration - distance) / fineTaperHalf;
					sumW += weight * weight;
					sumWD += weight * localDepth[i];
				}
				if (sumW <= 0 || sumWD <= 0) {
					continue;
				}
				double score = (sumWD * sumWD) / sumW;
				// The comparison is against the middle-pass score, so the centre only changes on a
				// strict improvement.
				if (score > bestScore) {
					bestScore = score;
					bestCenter = center;
				}
			}
		}

		if (bestScore > 0) {
			// The window is rebuilt symmetrically around the fitted centre, so it may shift or
			// shrink relative to the clicks.
			return new double[]{bestCenter - bestDuration / 2.0, bestCenter + bestDuration / 2.0, bestCenter};
		}

		// This path is only reached when no trial was accepted, so the centre is still the guess
		// midpoint.
		return new double[]{currentStart, currentEnd, bestCenter};
	}

	/**
	 * Calculates the impact parameter from the transit shape.
	 */
	public static double calculateImpactParameter(double startBtjd, double endBtjd,
			double duration, double depth,
			LatteLightcurveData lightcurve) {
		// Only b is returned, and the uncertainty from the same fit is discarded.
		return calculateImpactParameterWithUncertainty(startBtjd, endBtjd, duration, depth, lightcurve)[0];
	}

	/**
	 * Schätzt b und σ_b aus U/V-Form.
	 *
	 * <p>Bei ausreichend vielen Punkten wird ein kadenzintegriertes Transitmodell mit Randverdunkelung über ein
	 * b-Raster und leicht verschobene Transit-Mitten angepasst; σ_b folgt aus dem Bereich akzeptabler χ²-Werte.
	 * Andernfalls wird b aus der Breite des Transit-Bodens abgeschätzt.
	 *
	 * @param startBtjd  Transit-Start in BTJD
	 * @param endBtjd    Transit-Ende in BTJD
	 * @param duration   Transit-Dauer in Tagen
	 * @param depth      Transit-Tiefe in ppm
	 * @param lightcurve Lichtkurvendaten
	 * @return [b, σ_b]
	 */
	public static double[] calculateImpactParameterWithUncertainty(double startBtjd, double endBtjd,
			double duration, double depth,
			LatteLightcurveData lightcurve) {
		// No data or a non-positive depth gives the default pair b = 0, σ_b = 0.1.
		if (lightcurve == null || lightcurve.getDataPointCount() == 0 || depth <= 0) {
			return new double[]{0.0, 0.1};
		}
		
		double[] time = lightcurve.getTime();
		double[] flux = lightcurve.getFlux();
		int n = lightcurve.getDataPointCount();
		double searchMargin = Math.max(duration * 1.5, 0.2);
		
		List<Double> oot = new ArrayList<>();
		List<double[]> inTr = new ArrayList<>();
		// Three sets are built in one pass: baseline fluxes within the search margin, points
		// strictly inside the window, and fit points extended by 20 % of the duration on each side
		// (0.02 d for a 0.1 d transit).
		List<double[]> fitThin = new ArrayList<>();
		
		for (int i = 0; i < n; i++) {
			double t = time[i];
			double f = flux[i];
			if (Double.isNaN(f) || f <= 0) continue;
			if (t >= startBtjd && t <= endBtjd) {
				inTr.add(new double[]{t, f});
			} else if ((t >= startBtjd - searchMargin && t < startBtjd)
					|| (t > endBtjd && t <= endBtjd + searchMargin)) {
				oot.add(f);
			}
			if (t >= startBtjd - 0.2 * duration && t <= endBtjd + 0.2 * duration) {
				fitThin.add(new double[]{t, f});
			}
		}
		
		// The baseline is the upper median of the baseline fluxes, and 1.0 when there are none.
		double baseline = 1.0;
		if (!oot.isEmpty()) {
			Collections.sort(oot);
			baseline = oot.get(oot.size() / 2);
		}
		
		// k comes from the depth in ppm. A depth of 10000 ppm gives k = 0.1.
		double rpRs = Math.sqrt(depth / 1.0e6);
		double centre = (startBtjd + endBtjd) / 2.0;
		// The two limb-darkening coefficients come from the stellar temperature, which is NaN when
		// the light curve provides none.
		double[] limbCoeffs = LatteMandelAgolModel.estimateTessLimbDarkening(
				lightcurve != null ? lightcurve.getStellarTeff() : Double.NaN);
		double quadraticGamma1 = limbCoeffs[0];
		double quadraticGamma2 = limbCoeffs[1];
		
		// The model fit needs at least ten fit points. With fewer, the geometric fallback below is
		// used.
		if (fitThin.size() >= 10) {
			// Grid search over b with a cadence-integrated limb-darkened transit model
			double bestB = 0.0;
			double bestChi2 = Double.MAX_VALUE;
			// The centre is allowed to move ±4 % of the duration in steps of at least 0.0005 d. A
			// 0.1 d transit gives ±0.004 d and 17 trial centres.
			double testRange = duration * 0.04;
			// For each b from 0.00 to 0.98 in steps of 0.01, this array holds the lowest χ² over
			// all trial centres. The confidence band is read from it.
			double[] chi2At = new double[99];
			java.util.Arrays.fill(chi2At, Double.MAX_VALUE);
			double centreStep = Math.max(0.0005, testRange / 10.0);
			double halfDuration = duration * 0.5;
			// The cadence is the median time step from the export service, with a fixed default
			// when it is NaN or non-positive.
			double cadenceDays = (lightcurve != null && lightcurve.getTime() != null)
					? LattePyanetiExportService.calculateMedianCadence(lightcurve.getTime())
					: 0.001388888888888889;
			if (Double.isNaN(cadenceDays) || cadenceDays <= 0) {
				cadenceDays = 0.001388888888888889;
			}
			// Each model point is the average of ten sub-exposures spread evenly across one
			// cadence, which smooths ingress and egress the way a finite exposure does.
			int cadenceSubsamples = 10;
			double halfCadenceDays = cadenceDays * 0.5;
			double integrationStep = cadenceDays / cadenceSubsamples;

			for (double testCentre = centre - testRange; testCentre <= centre + testRange + 1.0e-6; testCentre += centreStep) {
				for (int bIndex = 0; bIndex <= 98; bIndex++) {
					double testB = bIndex * 0.01;
					// testA is the half chord across the stellar disc, √((1+k)² − b²). Scaling it
					// by the fractional time offset makes the separation reach 1 + k exactly at
					// the window edge. With b = 0.5 and k = 0.1 it is √(1.21 − 0.25) ≈ 0.98.
					double testA = Math.sqrt(Math.max(0.001, (1.0 + rpRs) * (1.0 + rpRs) - testB * testB));
					double chi2 = 0.0;
					for (double[] point : fitThin) {
						double model;
						double t = point[0];
						double f = point[1];
						double distance = Math.abs(t - testCentre);
						// Points farther than half a duration plus half a cadence from the centre
						// cannot overlap the transit, so they get the baseline without any
						// integration.
						if (distance >= halfDuration + halfCadenceDays) {
							model = baseline;
						} else {
							double sum = 0.0;
							for (int s = 0; s < cadenceSubsamples; s++) {
								double subTime = t - halfCadenceDays + (s + 0.5) * integrationStep;
								double subX = Math.abs(subTime - testCentre);
								if (subX >= halfDuration) {
									sum += baseline;
									continue;
								}
								double subFraction = subX / halfDuration;
								double subZ = testA * subFraction;
								// The projected separation r runs from b at mid-transit to 1 + k
								// at the edges, and the model class turns it into relative flux
								// scaled by the baseline.
								double subR = Math.sqrt(testB * testB + subZ * subZ);
								sum += baseline * LatteMandelAgolModel.calculateTransitFlux(subR, rpRs, quadraticGamma1, quadraticGamma2);
							}
							model = sum / cadenceSubsamples;
						}
						double residual = f - model;
						// χ² here is an unweighted sum of squared residuals, because no per-point
						// errors are used.
						chi2 += residual * residual;
					}
					if (chi2 < chi2At[bIndex]) {
						chi2At[bIndex] = chi2;
					}
					// Because the comparison is strict, ties keep the lowest b tested first.
					if (chi2 < bestChi2) {
						bestChi2 = chi2;
						bestB = testB;
					}
				}
			}
			
			// Values of b count as acceptable up to χ²_min·(1 + 1/(N−2)). With N = 52 fit points
			// and χ²_min = 0.01, the cut is 0.0102.
			double threshold = bestChi2 + bestChi2 / Math.max(1, fitThin.size() - 2);
			// The band starts at the best b, so it always contains it even if rounding misses the
			// grid index.
			int lowerIndex = (int) Math.round(bestB * 100.0);
			int upperIndex = lowerIndex;
			for (int bIndex = 0; bIndex <= 98; bIndex++) {
				if (chi2At[bIndex] <= threshold) {
					lowerIndex = Math.min(lowerIndex, bIndex);
					upperIndex = Math.max(upperIndex, bIndex);
				}
			}
			// σ_b is half the width of the acceptable band, floored at 0.05. An acceptable range
			// of 0.30 to 0.46 gives 16 × 0.01 / 2 = 0.08.
			double sigmaB = Math.max(0.05, (upperIndex - lowerIndex) * 0.01 / 2.0);
			return new double[]{Math.min(1.0 + rpRs, bestB), sigmaB};
		}
		
		// Fallback: estimate b from the width of the transit bottom
		double boxLevel = baseline - depth / 1.0e6 * 0.75;
		List<Double> boxTimes = new ArrayList<>();
		for (double[] point : inTr) {
			if (point[1] <= boxLevel) {
				boxTimes.add(point[0]);
			}
		}
		
		// With fewer than two bottom points the shape is unknown, so b is guessed as 1 − k,
		// limited to 0 to 0.95.
		if (boxTimes.size() < 2) {
			double b = Math.min(0.95, Math.max(0.0, 1.0 - rpRs));
			return new double[]{b, LatteTransitEvent.calculateDefaultImpactError(b)};
		}
		
		Collections.sort(boxTimes);
		double minBox, maxBox;
		// With five or more bottom times, the 10th to 90th percentile span is used so that a stray
		// deep point does not widen the bottom. With 21 points that means indices 2 and 18.
		if (boxTimes.size() >= 5) {
			int lowIdx = (int) Math.round((boxTimes.size() - 1) * 0.10);
			int highIdx = (int) Math.round((boxTimes.size() - 1) * 0.90);
			minBox = boxTimes.get(lowIdx);
			maxBox = boxTimes.get(highIdx);
		} else {
			minBox = boxTimes.get(0);
			maxBox = boxTimes.get(boxTimes.size() - 1);
		}
		double boxWidth = maxBox - minBox;
		// This is the flat-bottom to total duration ratio, clamped to 0.05 to 0.99.
		double duration14 = Math.min(0.99, Math.max(0.05, boxWidth / duration));
		double outerTerm = Math.pow(1.0 - rpRs, 2.0);
		double innerTerm = Math.pow(duration14, 2.0) * Math.pow(1.0 + rpRs, 2.0);
		double denominator = 1.0 - Math.pow(duration14, 2.0);
		if (denominator <= 0.0001) {
			return new double[]{0.0, 0.1};
		}
		// This relation links the duration ratio to b: b² = ((1−k)² − r²(1+k)²)/(1 − r²). With k =
		// 0.1 and r = 0.8 it gives (0.81 − 0.7744)/0.36 ≈ 0.099, so b ≈ 0.31.
		double b2 = (outerTerm - innerTerm) / denominator;
		if (b2 <= 0.0) {
			// When b² is not positive, the ingress fraction (T − width)/2/T is used instead. A
			// ratio of 0.9 gives 0.05, the candidate 1.1 − 0.1/0.05 = −0.9, and so the default
			// pair.
			double ingressFraction = Math.max(0.0, (duration - boxWidth) / 2.0) / duration;
			if (ingressFraction > 0.0 && ingressFraction < 0.5) {
				double candidateB2 = 1.0 + rpRs - rpRs / ingressFraction;
				if (candidateB2 > 0.0) {
					double b = Math.min(1.0 + rpRs, Math.sqrt(candidateB2));
					return new double[]{b, LatteTransitEvent.calculateDefaultImpactError(b)};
				}
			}
			return new double[]{0.0, 0.1};
		}
		double b = Math.min(1.0 + rpRs, Math.sqrt(b2));
		return new double[]{b, LatteTransitEvent.calculateDefaultImpactError(b)};
	}
	
	// ===== Hilfsmethoden =====

	/**
	 * Berechnet die Transit depth in Teilen pro Million (ppm).
	 *
	 * @param transitStart  Transit start (BTJD)
	 * @param transitEnd    Transit end (BTJD)
	 * @param duration      Transit duration (days)
	 * @param lightcurve    Light curve data
	 * @return Transit depth in ppm
	 */
	private static double calculateDepthPpm(double transitStart, double transitEnd,
	                                          double duration, LatteLightcurveData lightcurve) {
		if (lightcurve == null || lightcurve.getDataPointCount() == 0) {
			return 0.0;
		}

		double[] time = lightcurve.getTime();
		double[] flux = lightcurve.getFlux();
		int n = lightcurve.getDataPointCount();

		List<Double> inTransit = new ArrayList<>();
		List<Double> outTransit = new ArrayList<>();
		List<Double> transitCenter = new ArrayList<>();

		// The core region drops the outer quarter on each side. A window from 0.0 to 0.1 keeps
		// 0.025 to 0.075, away from the sloped ingress and egress.
		double searchMargin = Math.max(duration * 1.5, 0.2);
		double transitMargin = duration * 0.25;
		double centerStart = transitStart + transitMargin;
		double centerEnd = transitEnd - transitMargin;

		for (int i = 0; i < n; i++) {
			double t = time[i];
			double f = flux[i];
			if (Double.isNaN(f) || f <= 0) continue;

			if (t >= transitStart && t <= transitEnd) {
				inTransit.add(f);
				if (t >= centerStart && t <= centerEnd) {
					transitCenter.add(f);
				}
			} else if ((t >= transitStart - searchMargin && t < transitStart)
					|| (t > transitEnd && t <= transitEnd + searchMargin)) {
				outTransit.add(f);
			}
		}

		// Without any in-window point the depth is 0, which makes analyzeTransit retry over the
		// guessed range.
		if (inTransit.isEmpty()) {
			return 0.0;
		}

		// The out-of-transit reference is the upper median of the margin fluxes, and 1.0 when
		// there are none.
		double medianOut = 1.0;
		if (!outTransit.isEmpty()) {
			Collections.sort(outTransit);
			medianOut = outTransit.get(outTransit.size() / 2);
		}

		double medianMin;
		// Three or more core points give the core median. Otherwise the median of the lowest 40 %
		// of in-window fluxes (at least one) is used. Ten in-window points give the third-lowest
		// flux.
		if (transitCenter.size() >= 3) {
			Collections.sort(transitCenter);
			medianMin = transitCenter.get(transitCenter.size() / 2);
		} else {
			Collections.sort(inTransit);
			int bottomCount = Math.max(1, (int) (inTransit.size() * 0.4));
			List<Double> bottomValues = inTransit.subList(0, bottomCount);
			medianMin = bottomValues.get(bottomValues.size() / 2);
		}

		// The depth is relative to the baseline: 1.0 against 0.99 gives 10000 ppm. Brightening
		// returns 0 instead of a negative value.
		double depth = (medianOut - medianMin) / medianOut;
		if (depth <= 0) {
			return 0.0;
		}
		return depth * 1.0e6;
	}

	/**
	 * Prüft, ob ein Transit unvollständig ist (Datenlücke,
	 * Sektorgrenze). Unvollständige Transits sollten nicht als
	 * gültige Planetenkandidaten behandelt werden. Gibt den Grund zurück.
	 *
   * @param event   Transit event
	 * @param lightcurve Lightcurve data
	 * @return Reason string, or {@code null} if the transit appears complete
	 */
	public static String checkIncompleteTransitReason(LatteTransitEvent event, LatteLightcurveData lightcurve) {
		if (event == null || lightcurve == null) {
			return null;
		}

		double transitTime = event.getTransitTime();
		// The effective duration is used when positive, otherwise the nominal one. Without any
		// positive duration the event is treated as complete.
		double durationHours = event.getEffectiveDurationHours() > 0 ? event.getEffectiveDurationHours()
				: event.getDurationHours();

		if (durationHours <= 0) {
			return null;
		}

		double durationDays = durationHours / 24.0;
		double halfDurationDays = durationDays / 2.0;

		// For multi-sector data only the sector holding the transit is checked, so the gap between
		// sectors does not count against it. The whole light curve is used if no sector matches.
		LatteLightcurveData sectorData = lightcurve.isMultiSector()
				? lightcurve.getSectorDataForTime(transitTime)
				: lightcurve;

		if (sectorData == null) {
			sectorData = lightcurve;
		}

		// ===== 0. CHECK: TRUNCATION BY SECTOR/DOWNLOAD LIMITS =====
		// Ingress and egress must lie inside the time range of the sector data.
		String sectorBoundaryReason = checkSectorBoundaryCutoff(sectorData, transitTime, halfDurationDays);
		if (sectorBoundaryReason != null) {
			return sectorBoundaryReason;
		}

		// Checks run in a fixed order and the first reason found is returned, so one event reports
		// only one reason.
		double[] time = sectorData.getTime();
		if (time == null || time.length == 0) {
			return null;
		}

		// ===== 1. CHECK: BASELINE TRUNCATION =====
		// Requires sufficient out-of-transit data before and after the transit center.
		String baselineTruncationReason = checkBaselineTruncation(sectorData, time, transitTime,
				durationDays, halfDurationDays);
		if (baselineTruncationReason != null) {
			return baselineTruncationReason;
		}

		// ===== 2. CHECK: IN-TRANSIT COVERAGE AND INTERNAL GAPS =====
		return checkInTransitCoverage(time, transitTime, durationDays, halfDurationDays, durationHours);
	}

	/**
	 * Prüft, ob das Transitfenster selbst abgeschnitten ist, weil es außerhalb des heruntergeladenen
	 * Datensatzes fällt.
	 *
	 * @param sectorData  data
	 * @param transitTime     Transit center (BTJD days)
	 * @param halfDurationDays Half the transit duration in days
	 * @return Rejection reason, or {@code null} if the window is inside the data range
	 */
	private static String checkSectorBoundaryCutoff(LatteLightcurveData sectorData,
			double transitTime, double halfDurationDays) {
		double sectorMinTime = sectorData.getMinTime();
		double sectorMaxTime = sectorData.getMaxTime();

		// Infinite data bounds skip this check.
		if (Double.isInfinite(sectorMinTime) || Double.isInfinite(sectorMaxTime)) {
			return null;
		}

		// The centre is closer to the first sample than half a duration, so ingress would fall
		// before the data. With data starting at 100.00, a centre at 100.04 and a half duration of
		// 0.05 d, the event is rejected. The US locale keeps the decimal point stable in the
		// message.
		if (transitTime - sectorMinTime < halfDurationDays) {
			return String.format(Locale.US, "Ingress cut off by data start (BTJD %.2f)", sectorMinTime);
		}

		if (sectorMaxTime - transitTime < halfDurationDays) {
			return String.format(Locale.US, "Egress cut off by data end (BTJD %.2f)", sectorMaxTime);
		}

		return null;
	}

	/**
	 * Prüft, ob out-of-transit baseline data exists before ingress and after egress.
	 *
	 * @param sectorData      data
	 * @param time            Zeitreihen
	 * @param transitTime     Transit center (BTJD days)
	 * @param durationDays    Estimated transit duration in days
	 * @param halfDurationDays Half the transit duration in days
	 * @return Rejection reason, or {@code null} if baseline data appears sufficient
	 */
	private static String checkBaselineTruncation(LatteLightcurveData sectorData, double[] time,
			double transitTime, double durationDays, double halfDurationDays) {
		double sectorMinTime = sectorData.getMinTime();
		double sectorMaxTime = sectorData.getMaxTime();
		// The baseline windows reach max(0.15 d, 1.5 durations) from the centre. For a 0.1 d
		// transit, the pre window is tc − 0.15 to tc − 0.05, and the post window mirrors it.
		double baselineGuard = Math.max(0.15, durationDays * 1.5);
		double preStart = transitTime - baselineGuard;
		double preEnd = transitTime - halfDurationDays;
		double postStart = transitTime + halfDurationDays;
		double postEnd = transitTime + baselineGuard;

		int preCount = 0;
		int postCount = 0;

		// Timestamps are counted regardless of flux, so cadences with NaN flux still count as
		// baseline coverage here.
		for (double t : time) {
			if (t >= preStart && t <= preEnd) {
				preCount++;
			}
			if (t >= postStart && t <= postEnd) {
				postCount++;
			}
		}

		// Fewer than two points before ingress are blamed on the data start when the guard window
		// reaches past it, and on an internal gap otherwise. Pre-transit problems are reported
		// before post-transit ones.
		if (preCount < 2) {
			if (transitTime - sectorMinTime < baselineGuard) {
				return String.format(Locale.US, "Ingress truncated by data start (BTJD %.2f)", sectorMinTime);
			}
			return "Ingress truncated by data gap before transit";
		}

		if (postCount < 2) {
			if (sectorMaxTime - transitTime < baselineGuard) {
				return String.format(Locale.US, "Egress truncated by data end (BTJD %.2f)", sectorMaxTime);
			}
			return "Egress truncated by data gap after transit";
		}

		return null;
	}

	/**
	 * Prüft, ob der Transit ausreichend durch das Zeitreihenraster inklusive interner Lücken abgedeckt ist.
	 *
	 * @param time        Zeitreihen
	 * @param transitTime Transit center (BTJD days)
	 * @param durationDays Transit duration in days
	 * @param halfDurationDays Half the transit duration in days
	 * @param durationHours Transit duration in hours
	 * @return Rejection reason, or {@code null} if in-transit coverage is acceptable
	 */
	private static String checkInTransitCoverage(double[] time, double transitTime, double durationDays,
			double halfDurationDays, double durationHours) {
		double transitStart = transitTime - halfDurationDays;
		double transitEnd = transitTime + halfDurationDays;
		// The core is the central half of the transit, and points outside it are tallied by side
		// to detect a missing bottom.
		double coreHalfDuration = durationDays * 0.25;
		double coreStart = transitTime - coreHalfDuration;
		double coreEnd = transitTime + coreHalfDuration;
		int inTransitCount = 0;
		int coreCount = 0;
		int leftOnlyCount = 0;
		int rightOnlyCount = 0;
		// Gaps are measured between consecutive in-window timestamps, which assumes the time array
		// is ascending.
		double previousTime = Double.NaN;
		double maxInternalGap = 0.0;
		for (double t : time) {
			if (t < transitStart || t > transitEnd) {
				continue;
			}
			inTransitCount++;
			if (t >= coreStart && t <= coreEnd) {
				coreCount++;
			} else if (t < coreStart) {
				leftOnlyCount++;
			} else {
				rightOnlyCount++;
			}
			if (!Double.isNaN(previousTime)) {
				double gap = t - previousTime;
				if (gap > maxInternalGap) {
					maxInternalGap = gap;
				}
			}
			previousTime = t;
		}
		if (inTransitCount == 0) {
			return "Transit completely in data gap (0 data points)";
		}
		double estimatedCadence = estimateMedianCadence(time);
		// A transit with no core point but at least two points on one flank has its bottom in a
		// gap.
		if (coreCount == 0 && (leftOnlyCount >= 2 || rightOnlyCount >= 2)) {
			return "Transit bottom / center missing due to data gap in transit";
		}
		// A gap is fatal when it spans at least max(0.04 d, 40 % of the duration) and is over 2.5
		// cadences. For a 3 h transit the limit is 0.05 d (1.2 h), so a 1.5 h gap rejects it.
		double gapGuard = Math.max(0.04, durationDays * 0.40);
		if (maxInternalGap >= gapGuard && maxInternalGap > estimatedCadence * 2.5) {
			return String.format(Locale.US, "Transit interrupted by data gap (%.1f h gap)", maxInternalGap * 24.0);
		}
		return null;
	}

	/**
	 * Up to 100 differences are sampled at an even stride. For 10001 timestamps the stride is 100,
	 * so differences at 0, 100, … 9900 are used.
	 */
	private static double estimateMedianCadence(double[] time) {
		if (time == null || time.length < 2) {
			return 0.001389;
		}
		int sampleCount = Math.min(100, time.length - 1);
		double[] diffs = new double[sampleCount];
		int count = 0;
		int step = Math.max(1, (time.length - 1) / sampleCount);
		for (int i = 0; i < time.length - 1 && count < sampleCount; i += step) {
			double d = time[i + 1] - time[i];
			// Differences of 1e-6 d or less, or of 0.2 d or more, are dropped so that duplicate
			// stamps and data gaps do not pull the median.
			if (d > 1.0e-6 && d < 0.2) {
				diffs[count++] = d;
			}
		}
		// A fixed default cadence is returned when no usable difference exists.
		if (count == 0) {
			return 0.001389;
		}
		java.util.Arrays.sort(diffs, 0, count);
		// This takes the upper median of the accepted differences.
		return diffs[count / 2];
	}

	/**
	 * Returns {@code true} if the transit is incomplete.
	 */
	public static boolean isIncompleteTransit(LatteTransitEvent event, LatteLightcurveData lightcurve) {
		// True whenever any of the three checks reports a reason.
		return checkIncompleteTransitReason(event, lightcurve) != null;
	}

	/**
	 * Findet alle unvollständigen/abgeschnittenen Transits in einer Liste von Events.
	 *
	 * @param events  Liste von Transitereignissen
	 * @param lightcurve Lichtkurvendaten
	 * @return Liste mit Warnungen der gefundenen Transits
	 */
	public static List<LatteIncompleteTransitWarning> findIncompleteTransits(List<LatteTransitEvent> events,
	                                                                           LatteLightcurveData lightcurve) {
		// The empty result is an immutable list, so callers must copy it before adding warnings.
		if (events == null || events.isEmpty() || lightcurve == null) {
			return Collections.emptyList();
		}

		List<LatteIncompleteTransitWarning> result = new ArrayList<>();

		for (LatteTransitEvent event : events) {
			String reason = checkIncompleteTransitReason(event, lightcurve);
			if (reason != null) {
				// The reported duration follows the same effective-then-nominal preference as the
				// check itself.
				double duration = event.getEffectiveDurationHours();
				if (duration <= 0) {
					duration = event.getDurationHours();
				}
				result.add(new LatteIncompleteTransitWarning(
						event.getTransitTime(),
						duration,
						event.getDepthPpm(),
						reason,
						event
				));
			}
		}

		return result;
	}

	// ===== Planet-Grouping =====

	/**
	 * Groups transit events into potential planets using {@link #groupTransitsIntoPlanets(List, LatteLightcurveData)}
	 * without filtering.
	 *
  * @param allEvents All detected transit events
	 * @return Liste von potentiellen Planeten
	 */
	public static List<LattePotentialPlanet> groupTransitsIntoPlanets(List<LatteTransitEvent> allEvents) {
		// Passing null skips the completeness filter and leaves the events without stellar data
		// from a light curve.
		return groupTransitsIntoPlanets(allEvents, null);
	}

	/**
	 * Groups transit events into potential planets based on similar duration and depth. Incomplete
	 * transits (data gaps, interrupted ingress/egress) are filtered out before grouping.
	 *
  * @param allEvents All detected transit events
	 * @param lightcurve Lightcurve data (used to determine light curve boundaries)
	 * @return Liste von potentiellen Planeten
	 */
	public static List<LattePotentialPlanet> groupTransitsIntoPlanets(List<LatteTransitEvent> allEvents,
	                                                                    LatteLightcurveData lightcurve) {
		if (allEvents == null || allEvents.isEmpty()) {
			return Collections.emptyList();
		}

		List<LatteTransitEvent> completeTransits = new ArrayList<>();

		for (LatteTransitEvent tc : allEvents) {
			// Incomplete events are dropped before clustering. The rest get the light curve's
			// stellar data attached.
			if (lightcurve != null && isIncompleteTransit(tc, lightcurve)) {
				continue;
			}
			completeTransits.add(lightcurve != null ? tc.withStellarData(lightcurve) : tc);
		}

		if (completeTransits.isEmpty()) {
			return Collections.emptyList();
		}

		List<LatteTransitEvent> sortedEvents = new ArrayList<>(completeTransits);
		// Processing in time order means each group grows chronologically, so the first member
		// that isMatchingObservedPeriod uses as reference is the group's earliest transit.
		sortedEvents.sort(Comparator.comparingDouble(LatteTransitEvent::getTransitTime));

		List<List<LatteTransitEvent>> groups = new ArrayList<>();
		final double durationTolerance = 0.2; // 20 % Toleranz
		final double depthTolerance = 0.3; // 30 % Toleranz
		// Events less than 0.35 d apart are treated as repeated detections of one dip and never
		// share a group.
		final double duplicateMinGapDays = 0.35;

		for (LatteTransitEvent event : sortedEvents) {
			List<LatteTransitEvent> bestGroup = null;
			double bestScore = Double.MAX_VALUE;
			boolean bestHasPeriodMatch = false;

			for (List<LatteTransitEvent> group : groups) {
				// An event closer in time than duplicateMinGapDays to any member cannot join that group.
				boolean hasTooCloseCandidate = false;
				for (LatteTransitEvent groupEvent : group) {
					double dt = Math.abs(event.getTransitTime() - groupEvent.getTransitTime());
					if (dt < duplicateMinGapDays) {
						hasTooCloseCandidate = true;
						break;
					}
				}
				if (hasTooCloseCandidate) {
					continue;
				}

				List<Double> groupDurations = new ArrayList<>(group.size());
				List<Double> groupDepths = new ArrayList<>(group.size());
				for (LatteTransitEvent groupEvent : group) {
					groupDurations.add(groupEvent.getEffectiveDurationHours());
					groupDepths.add(groupEvent.getDepthPpm());
				}
				double groupDurationMedian = LattePotentialPlanet.calculateMedian(groupDurations);
				double groupDepthMedian = LattePotentialPlanet.calculateMedian(groupDepths);

				double durationDiffAbs = Math.abs(event.getEffectiveDurationHours() - groupDurationMedian);
				double durationBase = event.getEffectiveDurationHours() + groupDurationMedian;
				// The duration gap is measured against the mean of the two durations. An event of
				// 3.0 h against a median of 3.5 h gives 0.5/3.25 ≈ 0.154, within 20 %, but fails
				// the absolute limit because 0.5 h is not below 0.5 h.
				double durationDiffRatio = durationBase > 0 ? (2.0 * durationDiffAbs / durationBase) : 0.0;
				// The depth gap is measured against the larger depth: 800 against 1000 ppm gives
				// 0.2, within the 30 % tolerance.
				double depthBase = Math.max(event.getDepthPpm(), groupDepthMedian);
				double depthDiff = depthBase > 0
						? Math.abs(event.getDepthPpm() - groupDepthMedian) / depthBase
						: 0.0;

				boolean durationFits = durationDiffRatio <= durationTolerance && durationDiffAbs < 0.5;
				boolean depthFits = depthDiff < depthTolerance;
				boolean hasPeriodMatch = isMatchingObservedPeriod(group, event);

				// The duration must always fit, but a depth mismatch is forgiven when the event
				// lands on the group's period.
				if (!durationFits || (!hasPeriodMatch && !depthFits)) {
					continue;
				}

				// A group that matches by period beats any group that does not. Among groups of
				// the same kind, the smaller duration ratio wins, and ties keep the earlier group.
				if (hasPeriodMatch && !bestHasPeriodMatch) {
					bestScore = durationDiffRatio;
					bestGroup = group;
					bestHasPeriodMatch = true;
				} else if (hasPeriodMatch == bestHasPeriodMatch && durationDiffRatio < bestScore) {
					bestScore = durationDiffRatio;
					bestGroup = group;
				}
			}

			if (bestGroup != null) {
				bestGroup.add(event);
			} else {
				// An event that fits no group starts its own, and may be merged later by
				// reconcileGroups.
				List<LatteTransitEvent> newGroup = new ArrayList<>();
				newGroup.add(event);
				groups.add(newGroup);
			}
		}

		reconcileGroups(groups);
		// Groups are ordered by their first element and then each is sorted by time, so the
		// designators follow this order.
		groups.sort(Comparator.comparingDouble(g -> g.get(0).getTransitTime()));

		List<LattePotentialPlanet> planets = new ArrayList<>();
		int planetNumber = 1;

		for (List<LatteTransitEvent> group : groups) {
			group.sort(Comparator.comparingDouble(LatteTransitEvent::getTransitTime));
			// A single-event group gives NaN here, and its events keep their own impact values.
			double observedPeriod = calculateObservedPeriod(group);
			List<Double> groupDurations = new ArrayList<>();
			for (LatteTransitEvent e : group) {
				groupDurations.add(e.getEffectiveDurationHours());
			}
			double groupMedianDuration = LattePotentialPlanet.calculateMedian(groupDurations);
			List<LatteTransitEvent> handledGroup = new ArrayList<>();
			for (LatteTransitEvent event : group) {
				double impactValue = event.getImpactParameter();
				double impactError = event.getImpactParameterError();
				// Multi-event groups use the group median duration, so all members get consistent
				// period-based values.
				double transitDurationHours = group.size() > 1 && groupMedianDuration > 0 ? groupMedianDuration : event.getEffectiveDurationHours();
				double transitDurationDays = transitDurationHours / 24.0;

				if (!Double.isNaN(observedPeriod) && observedPeriod > 0) {
					double callImpact = calculateImpactParameterFromPeriod(
							observedPeriod,
							transitDurationHours,
							event.getDepthPpm(),
							event.getStellarRadius(),
							event.getStellarMass()
					);

					// Only a positive period-based b replaces the shape-based value. The 0
					// returned for durations that are too long keeps the event's own estimate and
					// error.
					if (!Double.isNaN(callImpact) && callImpact > 0) {
						impactValue = callImpact;
						impactError = calculateImpactParameterFromPeriodError(
								observedPeriod,
								transitDurationHours,
								event.getDepthPpm(),
								event.getStellarRadius(),
								event.getStellarMass()
						);
					}
				}

				// The Kepler period comes from duration, depth, b and stellar parameters. If it is
				// NaN, the period already stored on the event is used.
				double estimatedP = LatteTransitEvent.calculateKeplerPeriodDays(
						transitDurationDays,
						event.getDepthPpm(),
						impactValue,
						event.getStellarRadius(),
						event.getStellarMass()
				);
				if (Double.isNaN(estimatedP)) {
					estimatedP = event.getEstimatedPeriodDays();
				}

				Pair<Double, Double> errors = LatteTransitEvent.calculatePeriodErrors(
						estimatedP,
						transitDurationHours,
						impactValue,
						impactError,
						event.getStellarRadius(),
						event.getStellarRadiusErrorLower(),
						event.getStellarRadiusErrorUpper(),
						event.getStellarMass(),
						event.getStellarMassErrorLower(),
						event.getStellarMassErrorUpper()
				);

				// The updated events, not the originals, make up the planet's transit list.
				handledGroup.add(event.withUpdatedPeriodAndImpact(
						estimatedP,
						impactValue,
						impactError,
						errors.getLeft(),
						errors.getRight()
				));
			}

			// Designators are numbered in group order as .01, .02 and so on.
			String designator = String.format(".%02d", planetNumber++);
			planets.add(new LattePotentialPlanet(designator, handledGroup, observedPeriod));
		}

		return planets;
	}

	// ===== Observed period =====

	/**
	 * Calculates the observed orbital period for a planet's transit group based on the time differences
	 * between consecutive transits. The transits are sorted by time and all positive consecutive differences
	 * (P₁→P₂, P₂→P₃, ..., Pₙ₋₁→Pₙ) are collected.
	 *
	 * <p>Each difference is divided by its rounded integer multiple of the smallest difference,
	 * and the median of these normalized values is returned.</p>
	 *
  * @param transits  Liste von Transitereignissen desselben Planeten
	 * @return Beobachtete Umlaufzeit in Tagen, or {@link Double#NaN} with less than 2 transits
	 */
	public static double calculateObservedPeriod(List<LatteTransitEvent> transits) {
		if (transits == null || transits.size() < 2) {
			return Double.NaN;
		}

		List<LatteTransitEvent> sorted = new ArrayList<>(transits);
		sorted.sort(Comparator.comparingDouble(LatteTransitEvent::getTransitTime));

		List<Double> diffs = new ArrayList<>();
		for (int i = 0; i < sorted.size() - 1; i++) {
			double diff = sorted.get(i + 1).getTransitTime() - sorted.get(i).getTransitTime();
			// Identical times give a zero difference, which is dropped so the smallest difference
			// stays positive.
			if (diff > 0) {
				diffs.add(diff);
			}
		}

		if (diffs.isEmpty()) {
			return Double.NaN;
		}

		Collections.sort(diffs);
		double minDiff = diffs.get(0);

		List<Double> normalized = new ArrayList<>(diffs.size());
		for (double diff : diffs) {
			// Each gap is divided by its nearest whole multiple of the smallest gap, so missed
			// transits do not inflate the period. Times 0, 3, 9, 12 give gaps 3, 6, 3 and
			// normalised values 3, 3, 3, so the result is 3.
			long multiples = Math.round(diff / minDiff);
			// The smallest gap divides into itself once, so this only guards against a zero
			// multiple.
			if (multiples <= 0) {
				multiples = 1;
			}
			normalized.add(diff / multiples);
		}

		return LattePotentialPlanet.calculateMedian(normalized);
	}

	/**
	 * Prüft, ob ein Kandidat in das aus bestehenden Transits bereits abgeleitete Perioden-Muster passt. Das
	 * wird verwendet, um zeitlich nahe beieinander liegende, aber eindeutig periodische Transits desselben Planeten zuzuordnen.
	 *
	 * @param transits  Existierende Transite (innerhalb derselben Gruppe)
	 * @param candidate Kandidat, der geprüft werden soll
	 * @return {@code true}, wenn der Kandidat zum beobachteten Umlaufmuster passt
	 */
	public static boolean isMatchingObservedPeriod(List<LatteTransitEvent> transits, LatteTransitEvent candidate) {
		if (transits == null || transits.size() < 2 || candidate == null) {
			return false;
		}

		double period = calculateObservedPeriod(transits);
		if (Double.isNaN(period) || period <= 0) {
			return false;
		}

		double durationDays = candidate.getEffectiveDurationHours() / 24.0;
		// The tolerance is max(0.15 d, candidate duration), capped at 20 % of the period. With P =
		// 5 d and a 3 h duration it is 0.15 d.
		double phaseTolerance = Math.min(period * 0.20, Math.max(0.15, durationDays));
		// The reference is the first element of the given list, not necessarily its earliest time.
		double refTime = transits.get(0).getTransitTime();
		long nearestN = Math.round(Math.abs(candidate.getTransitTime() - refTime) / period);
		// N = 0 means the candidate lies within half a period of the reference, so the direct test
		// is skipped. With reference 100, P = 5 and candidate 115.1, N = 3 and the offset of 0.1
		// is within tolerance.
		if (nearestN > 0) {
			double expected = candidate.getTransitTime() >= refTime
					? refTime + nearestN * period
					: refTime - nearestN * period;
			if (Math.abs(candidate.getTransitTime() - expected) <= phaseTolerance) {
				return true;
			}
		}

		// Re-derive the period including the candidate and require every event of the
		// extended set to lie within tolerance of the resulting linear ephemeris.
		List<LatteTransitEvent> testGroup = new ArrayList<>(transits);
		testGroup.add(candidate);
		double groupPeriod = calculateObservedPeriod(testGroup);
		if (!Double.isNaN(groupPeriod) && groupPeriod > 0) {
			testGroup.sort(Comparator.comparingDouble(LatteTransitEvent::getTransitTime));
			double groupRef = testGroup.get(0).getTransitTime();
			double groupTolerance = Math.min(groupPeriod * 0.20, Math.max(0.15, durationDays));
			for (LatteTransitEvent event : testGroup) {
				// Every event, including the reference, must sit within tolerance of its nearest
				// predicted epoch. One outlier rejects the candidate.
				double calculated = groupRef + Math.round((event.getTransitTime() - groupRef) / groupPeriod) * groupPeriod;
				if (Math.abs(event.getTransitTime() - calculated) > groupTolerance) {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Merges existing groups if a group clearly matches the continuous period of another group.
	 */
	private static void reconcileGroups(List<List<LatteTransitEvent>> groups) {
		if (groups == null || groups.size() < 2) {
			return;
		}

		boolean changed = true;
		// Each merge changes the list indices, so the scan restarts from the beginning until a
		// full pass finds nothing to merge.
		while (changed) {
			changed = false;
			outer:
			for (int i = 0; i < groups.size(); i++) {
				List<LatteTransitEvent> target = groups.get(i);
				// A target needs at least two events because a period can only be derived from two
				// transits.
				if (target.size() < 2) {
					continue;
				}
				for (int j = 0; j < groups.size(); j++) {
					if (i == j) {
						continue;
					}
					List<LatteTransitEvent> source = groups.get(j);
					boolean canMerge = true;
					// Every source event must be at least 0.35 d from all target events, within
					// the grouping duration limits of the target median, and on the target's
					// period. These are tested against the target as it was before the merge.
					for (LatteTransitEvent candidate : source) {
						for (LatteTransitEvent existing : target) {
							double dt = Math.abs(candidate.getTransitTime() - existing.getTransitTime());
							if (dt < 0.35) {
								canMerge = false;
								break;
							}
						}
						if (!canMerge) {
							break;
						}
						List<Double> targetDurations = new ArrayList<>(target.size());
						for (LatteTransitEvent existing : target) {
							targetDurations.add(existing.getEffectiveDurationHours());
						}
						double targetDuration = LattePotentialPlanet.calculateMedian(targetDurations);
						double durationDiff = Math.abs(candidate.getEffectiveDurationHours() - targetDuration);
						double denom = candidate.getEffectiveDurationHours() + targetDuration;
						double durationRatio = denom > 0 ? (2.0 * durationDiff / denom) : 0.0;
						if (durationRatio > 0.20 || durationDiff >= 0.5) {
							canMerge = false;
							break;
						}
						if (!isMatchingObservedPeriod(target, candidate)) {
							canMerge = false;
							break;
						}
					}

					if (canMerge) {
						// The source is appended to the target, so the target is no longer in time
						// order until the caller sorts it.
						target.addAll(source);
						groups.remove(j);
						changed = true;
						break outer;
					}
				}
			}
		}
	}

	public static LatteTtvResult analyzeTtv(LattePotentialPlanet planet) {
		// The single-argument form runs the TTV analysis without a light curve.
		return LatteTtvService.analyzeTtv(planet, null);
	}

	public static LatteTtvResult analyzeTtv(LattePotentialPlanet planet, LatteLightcurveData lightcurve) {
		return LatteTtvService.analyzeTtv(planet, lightcurve);
	}

	private static boolean isValidPositive(double value) {
		// NaN, zero and negative values are rejected, but positive infinity passes.
		return !Double.isNaN(value) && value > 0;
	}

	/**
	 * Findet fehlende Transite für alle Planeten.
	 *
	 * @param potentialPlanets Liste aller potenziellen Planeten
	 * @param lightcurve  Lightcurve data
   * @param allTransits All detected transits
	 * @return List of information about missing transits
	 */
	public static List<LatteMissingTransitInfo> findMissingTransits(
			List<LattePotentialPlanet> potentialPlanets,
			LatteLightcurveData lightcurve,
			List<LatteTransitEvent> allTransits) {

		if (potentialPlanets == null || potentialPlanets.isEmpty() || lightcurve == null) {
			return Collections.emptyList();
		}

		List<LatteMissingTransitInfo> result = new ArrayList<>();

		for (LattePotentialPlanet planet : potentialPlanets) {
			// Planets without an observed period or with fewer than two transits cannot be
			// projected, so they are skipped.
			if (!planet.hasObservedPeriod() || planet.getTransitCount() < 2) {
				continue;
			}

			List<LatteMissingTransitInfo> planetMissing = findMissingTransitsForPlanet(
					planet, lightcurve, allTransits);
			result.addAll(planetMissing);
		}

		return result;
	}

	/**
	 * Findet fehlende Transite für einen bestimmten Planeten, und berücksichtigt dabei die lineare
	 * Ephemeride aus der TTV-Analyse und schließt Phasen mit Datenlücken aus.
	 *
	 * @param planet    Potential planet for which missing transits are searched
	 * @param lightcurve Lightcurve data
   * @param allTransits All detected transits
	 * @return Liste der fehlenden Transitinformationen
	 */
	public static List<LatteMissingTransitInfo> findMissingTransitsForPlanet(LattePotentialPlanet planet,
	                                                                           LatteLightcurveData lightcurve,
	                                                                           List<LatteTransitEvent> allTransits) {
		if (planet == null || !planet.hasObservedPeriod() || planet.getTransitCount() < 2 || lightcurve == null) {
			return Collections.emptyList();
		}

		List<LatteTransitEvent> observedTransits = new ArrayList<>(planet.getTransitEvents());
		observedTransits.sort(Comparator.comparingDouble(LatteTransitEvent::getTransitTime));

		double expectedPeriod = planet.getObservedPeriodDays();
		// The earliest observed transit and the observed period are used unless the TTV fit gives
		// a valid linear period, in which case its epoch and period replace both.
		double referenceTime = observedTransits.get(0).getTransitTime();
		LatteTtvResult ttvResult = analyzeTtv(planet, lightcurve);
		if (ttvResult != null && !Double.isNaN(ttvResult.getLinearPeriodDays()) && ttvResult.getLinearPeriodDays() > 0) {
			expectedPeriod = ttvResult.getLinearPeriodDays();
			referenceTime = ttvResult.getLinearEpochT0();
		}

		if (Double.isNaN(expectedPeriod) || expectedPeriod <= 0) {
			return Collections.emptyList();
		}

		double avgDurationHours = planet.getEffectiveMeanDurationHours();
		// When no mean duration is available, a 2 h default is used for the window.
		double durationDays = avgDurationHours > 0 && !Double.isNaN(avgDurationHours) ? avgDurationHours / 24.0 : 2.0 / 24.0;

		double halfDuration = durationDays / 2.0;
		double startBtjd = lightcurve.getMinTime();
		double endBtjd = lightcurve.getMaxTime();
		// The epoch range keeps each predicted centre at least half a duration inside the data.
		// With data 100 to 127, reference 102, P = 5 and a 2 h duration, n runs from 0 to 4,
		// giving 102 to 122.
		int minN = (int) Math.ceil((startBtjd + halfDuration - referenceTime) / expectedPeriod);
		int maxN = (int) Math.floor((endBtjd - halfDuration - referenceTime) / expectedPeriod);

		List<LatteMissingTransitInfo> missing = new ArrayList<>();
		// The match tolerance is max(duration, 0.15 d), capped at 30 % of the period.
		double tolerance = Math.min(expectedPeriod * 0.3, Math.max(durationDays, 0.15));

		for (int n = minN; n <= maxN; n++) {
			double expectedTime = referenceTime + n * expectedPeriod;

			if (expectedTime < startBtjd + halfDuration || expectedTime > endBtjd - halfDuration) {
				continue;
			}

			boolean alreadyObserved = false;
			if (allTransits != null) {
				// All detected transits are searched, so a dip from another planet near the
				// predicted time also counts as observed.
				for (LatteTransitEvent transit : allTransits) {
					if (Math.abs(transit.getTransitTime() - expectedTime) <= tolerance) {
						alreadyObserved = true;
						break;
					}
				}
			}

			// Only predictions with enough data coverage are reported, together with the number of
			// valid points in the transit window.
			if (!alreadyObserved && hasValidDataInWindow(lightcurve, expectedTime, durationDays)) {
				int dataPoints = countValidPointsInWindow(lightcurve, expectedTime - halfDuration, expectedTime + halfDuration);
				missing.add(new LatteMissingTransitInfo(planet.getPlanetDesignator(), expectedTime, n, dataPoints));
			}
		}

		return missing;
	}

	/**
	 * Findet Transitüberschneidungen zwischen mehreren Planeten.
	 *
  * Compares all planet pairs and uses each planet's ephemeris (the linear TTV ephemeris
	 * when available) to predict overlapping transit windows.
	 *
	 * @param potentialPlanets List of potential planets
	 * @param lightcurve  Lightcurve data
   * @param allTransits All detected transits
	 * @return Liste der Überschneidungswarnungen
	 */
	public static List<LatteTransitOverlapWarning> findTransitOverlaps(
			List<LattePotentialPlanet> potentialPlanets,
			LatteLightcurveData lightcurve,
			List<LatteTransitEvent> allTransits) {

		if (potentialPlanets == null || potentialPlanets.size() < 2) {
			return Collections.emptyList();
		}

		List<LattePotentialPlanet> candidates = new ArrayList<>();
		for (LattePotentialPlanet planet : potentialPlanets) {
			// Only planets with a positive observed period and at least two transits can be
			// projected.
			if (planet.hasObservedPeriod() && planet.getTransitCount() >= 2 && planet.getObservedPeriodDays() > 0) {
				candidates.add(planet);
			}
		}
		if (candidates.size() < 2) {
			return Collections.emptyList();
		}

		// The two sentinels make the range empty when there is no light curve, so the span of the
		// detected transit times is used instead.
		double rangeStart = lightcurve != null ? lightcurve.getMinTime() : Double.MAX_VALUE;
		double rangeEnd = lightcurve != null ? lightcurve.getMaxTime() : -Double.MAX_VALUE;
		if (rangeStart >= rangeEnd) {
			if (allTransits != null && !allTransits.isEmpty()) {
				for (LatteTransitEvent event : allTransits) {
					if (event.getTransitTime() < rangeStart) {
						rangeStart = event.getTransitTime();
					}
					if (event.getTransitTime() > rangeEnd) {
						rangeEnd = event.getTransitTime();
					}
				}
			}
		}
		if (rangeStart >= rangeEnd) {
			return Collections.emptyList();
		}

		List<LatteTransitOverlapWarning> results = new ArrayList<>();
		for (int i = 0; i < candidates.size(); i++) {
			for (int j = i + 1; j < candidates.size(); j++) {
				LattePotentialPlanet planetA = candidates.get(i);
				LattePotentialPlanet planetB = candidates.get(j);

				double linearPeriodA = planetA.getObservedPeriodDays();
				double linearPeriodB = planetB.getObservedPeriodDays();

				// The first listed transit is the reference unless the TTV linear ephemeris is
				// valid.
				double refA = planetA.getTransitEvents().get(0).getTransitTime();
				double refB = planetB.getTransitEvents().get(0).getTransitTime();

				LatteTtvResult ttvA = analyzeTtv(planetA, lightcurve);
				if (ttvA != null && !Double.isNaN(ttvA.getLinearPeriodDays()) && ttvA.getLinearPeriodDays() > 0) {
					linearPeriodA = ttvA.getLinearPeriodDays();
					refA = ttvA.getLinearEpochT0();
				}

				LatteTtvResult ttvB = analyzeTtv(planetB, lightcurve);
				if (ttvB != null && !Double.isNaN(ttvB.getLinearPeriodDays()) && ttvB.getLinearPeriodDays() > 0) {
					linearPeriodB = ttvB.getLinearPeriodDays();
					refB = ttvB.getLinearEpochT0();
				}

				// Durations are floored at 0.5 h so that very short transits still get a usable
				// overlap window.
				double durationA = Math.max(0.5, planetA.getEffectiveMeanDurationHours()) / 24.0;
				double durationB = Math.max(0.5, planetB.getEffectiveMeanDurationHours()) / 24.0;
				double halfA = durationA / 2.0;
				double halfB = durationB / 2.0;
				// Two transits overlap when their centres are closer than the sum of their half
				// durations, meaning the windows touch.
				double maxDelta = halfA + halfB;
				double combinedDurationHours = (durationA + durationB) * 24.0;

				int minN = (int) Math.ceil((rangeStart - halfA - refA) / linearPeriodA);
				int maxN = (int) Math.floor((rangeEnd + halfA - refA) / linearPeriodA);

				for (int n = minN; n <= maxN; n++) {
					double predA = refA + n * linearPeriodA;
					if (predA < rangeStart - halfA || predA > rangeEnd + halfA) {
						continue;
					}

					// This picks B's epoch nearest the predicted A time. With predA 110.0, refB
					// 101.05 and PB 4.5, the ratio 1.99 rounds to 2, predB is 110.05, and the 0.05
					// d separation is under 0.125 d for two 3 h transits.
					double predB = refB + (int)Math.round((predA - refB) / linearPeriodB) * linearPeriodB;
					double delta = Math.abs(predA - predB);
					if (delta > maxDelta) {
						continue;
					}

					// The midpoint must lie inside the data range, even though predA may reach
					// half a duration beyond it.
					double mid = (predA + predB) / 2.0;
					if (mid < rangeStart || mid > rangeEnd) {
						continue;
					}

					double separationHours = delta * 24.0;
					// Coverage is tested over the combined duration of both transits, centred on
					// the midpoint.
					boolean inLightcurve = lightcurve != null && hasValidDataInWindow(lightcurve, mid, durationA + durationB);

					LatteTransitEvent closestObserved = null;
					if (allTransits != null) {
						// The first detected transit in list order within max(overlap window, 0.15
						// d) of the midpoint is attached.
						for (LatteTransitEvent observed : allTransits) {
							if (Math.abs(observed.getTransitTime() - mid) <= Math.max(maxDelta, 0.15)) {
								closestObserved = observed;
								break;
							}
						}
					}

					results.add(new LatteTransitOverlapWarning(planetA.getPlanetDesignator(),
							planetB.getPlanetDesignator(), predA, predB, mid, separationHours, combinedDurationHours,
							inLightcurve, closestObserved));
				}
			}
		}
		return results;
	}

	/**
	 * Prüft, ob gültige Daten innerhalb einer Zeiteinheit vorhanden sind.
	 *
	 * @param lightcurve   Lichtkurvendaten
	 * @param centerTime    Zentrum des Zeitfensters (BTJD)
	 * @param durationDays  Dauer des Zeitfensters in Tagen
	 * @return {@code true}, wenn Daten in diesem Zeitfenster vorhanden sind
	 */
	public static boolean hasValidDataInWindow(LatteLightcurveData lightcurve,
	                                             double centerTime, double durationDays) {
		if (lightcurve == null || lightcurve.getTime() == null || lightcurve.getTime().length == 0) {
			return false;
		}

		double halfDuration = durationDays / 2.0;
		double windowStart = centerTime - halfDuration;
		double windowEnd = centerTime + halfDuration;

		double[] time = lightcurve.getTime();
		double[] flux = lightcurve.getFlux();

		// The whole window must lie inside the data range before any point is inspected.
		if (centerTime < lightcurve.getMinTime() + halfDuration
				|| centerTime > lightcurve.getMaxTime() - halfDuration) {
			return false;
		}

		// The binary search assumes ascending times. A negative result is turned into the
		// insertion point, which is the first index at or after the window start.
		int startIdx = java.util.Arrays.binarySearch(time, windowStart);
		if (startIdx < 0) {
			startIdx = -startIdx - 1;
		}

		int validCount = 0;
		double firstValidTime = Double.MAX_VALUE;
		double lastValidTime = -Double.MAX_VALUE;
		double previousValidTime = Double.NaN;
		double largestGap = 0.0;
		boolean hasCoreCoverage = false;
		// At least one valid point must lie within max(0.015 d, 40 % of the duration) of the
		// centre, so a window whose middle falls in a gap is rejected.
		double coreGuard = Math.max(0.015, durationDays * 0.40);
		for (int i = startIdx; i < time.length && time[i] <= windowEnd; i++) {
			// A flux array shorter than the time array counts as NaN for the missing indices.
			double f = flux != null && i < flux.length ? flux[i] : Double.NaN;
			if (!Double.isNaN(f) && f > 0) {
				double t = time[i];
				validCount++;
				if (t < firstValidTime) {
					firstValidTime = t;
				}
				if (t > lastValidTime) {
					lastValidTime = t;
				}
				if (!Double.isNaN(previousValidTime)) {
					double dt = t - previousValidTime;
					if (dt > largestGap) {
						largestGap = dt;
					}
				}
				previousValidTime = t;
				if (Math.abs(t - centerTime) <= coreGuard) {
					hasCoreCoverage = true;
				}
			}
		}
		if (validCount < 3 || !hasCoreCoverage) {
			return false;
		}
		double validSpan = lastValidTime - firstValidTime;
		// The valid points must span at least 35 % of the duration. For a 0.125 d window that is
		// 0.044 d.
		if (validSpan < durationDays * 0.35) {
			return false;
		}
		// The largest gap between valid points may be at most max(0.04 d, 60 % of the duration),
		// which is 0.075 d for a 3 h window.
		return largestGap <= Math.max(0.04, durationDays * 0.60);
	}

	/**
	 * Counts valid data points within a time window.
	 *
	 * @param lightcurve  Lightcurve data
	 * @param startBtjd Start-BTJD of the time window
	 * @param endBtjd   End-BTJD of the time window
	 * @return Anzahl der gültigen Messpunkte
	 */
	public static int countValidPointsInWindow(LatteLightcurveData lightcurve,
	                                              double startBtjd, double endBtjd) {
		if (lightcurve == null || lightcurve.getTime() == null || lightcurve.getTime().length == 0) {
			return 0;
		}

		double[] time = lightcurve.getTime();
		double[] flux = lightcurve.getFlux();

		// The start is found by binary search on the ascending time array, and both window ends
		// are inclusive.
		int startIdx = java.util.Arrays.binarySearch(time, startBtjd);
		if (startIdx < 0) {
			startIdx = -startIdx - 1;
		}

		int count = 0;
		for (int i = startIdx; i < time.length && time[i] <= endBtjd; i++) {
			double f = flux != null && i < flux.length ? flux[i] : Double.NaN;
			// Only points with finite positive flux are counted, matching the validity rule used
			// by the fitting code.
			if (!Double.isNaN(f) && f > 0) {
				count++;
			}
		}

		return count;
	}
}
