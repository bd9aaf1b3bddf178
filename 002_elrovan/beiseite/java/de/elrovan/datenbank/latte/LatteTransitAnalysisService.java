/*
 * Estimates transit parameters from a light curve: analyzeTransit orders and widens the chosen
 * time window, calculateDepthPpm compares in-window flux against nearby baseline flux, and
 * calculateImpactParameter then uses that depth to turn the flat-bottom share of the window into
 * an impact parameter. groupTransitsIntoPlanets clusters finished events by similar duration and
 * derives a period from their spacing. For clusters that yield a period, it recomputes each
 * event's impact parameter through calculateImpactParameterFromPeriod with the stellar radius and
 * mass. Every method is static and keeps no state between calls.
 */
package de.elrovan.datenbank.latte;

import de.elrovan.datenbank.latte.dto.LatteLightcurveData;
import de.elrovan.datenbank.latte.dto.LattePotentialPlanet;
import de.elrovan.datenbank.latte.dto.LatteTransitEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class LatteTransitAnalysisService {

	private LatteTransitAnalysisService() {
	}

	/**
	 * Start and end may come in either order. Null data gives depth 0, impact parameter 0 and NaN
	 * stellar values.
	 */
	public static LatteTransitEvent analyzeTransit(double startTime, double endTime, LatteLightcurveData data) {
		double min = Math.min(startTime, endTime);
		double max = Math.max(startTime, endTime);
		double duration = max - min;
		if (duration <= 0.0) {
			// Widening a zero-length window keeps the later divisions by duration finite.
			duration = 0.001;
			max = min + duration;
		}
		double stellarRadius = data != null ? data.getStellarRadius() : Double.NaN;
		double stellarMass = data != null ? data.getStellarMass() : Double.NaN;
		// Depth must be computed first because the impact-parameter step builds its bottom
		// threshold from it.
		double depthPpm = calculateDepthPpm(min, max, duration, data);
		double impactParameter = calculateImpactParameter(min, max, duration, depthPpm, data);
		return new LatteTransitEvent(min, max, depthPpm, impactParameter, stellarRadius, stellarMass);
	}

	/**
	 * Returns NaN when period, duration, radius or mass is NaN or not positive. A non-positive
	 * depth makes the radius ratio k zero.
	 */
	public static double calculateImpactParameterFromPeriod(double periodDays, double durationHours, double depthPpm, double stellarRadius, double stellarMassSolar) {
		if (!isValidPositive(periodDays) || !isValidPositive(durationHours)) {
			return Double.NaN;
		}
		if (!isValidPositive(stellarRadius) || !isValidPositive(stellarMassSolar)) {
			return Double.NaN;
		}

		double periodYears = periodDays / 365.25;
		// Uses a³ = M·P² in AU, years and solar masses; for P = 365.25 d and M = 1 this gives a =
		// 1 AU, and with R = 1 it gives a/R ≈ 215.
		double axisCubedAu = stellarMassSolar * Math.pow(periodYears, 2.0);
		double semiMajorAxisAu = Math.cbrt(axisCubedAu);
		// stellar radius in AU (solar radius = 0.00465047 AU)
		double rStar = stellarRadius * 0.00465047;
		double aOverRs = semiMajorAxisAu / rStar;

		double durationDays = durationHours / 24.0;
		double kTerm = depthPpm > 0.0 ? Math.sqrt(depthPpm / 1.0e6) : 0.0;

		double left = Math.pow(1.0 + kTerm, 2.0);
		// b² = (1+k)² − (π·(a/R)·T/P)²; for example, depth 10000 ppm (k = 0.1), P = 365.25 d, a/R
		// ≈ 215 and T = 13 h give 1.21 − 1.0036 ≈ 0.206, so b ≈ 0.454.
		double right = Math.pow((Math.PI * aOverRs * durationDays) / periodDays, 2.0);
		double value = left - right;

		if (value <= 0.0) {
			// Duration too long for the geometry: retry with a shortened duration if it is close to the physical maximum.
			double maxDurPhysicalDays = (periodDays / (Math.PI * aOverRs)) * (1.0 + kTerm);
			if (durationDays <= maxDurPhysicalDays * 1.3) {
				// Adjust duration to fit physical geometry if close enough
				double adjustedDurationDays = Math.min(durationDays * 0.9, maxDurPhysicalDays * 0.96);
				right = Math.pow((Math.PI * aOverRs * adjustedDurationDays) / periodDays, 2.0);
				value = left - right;
				if (value > 0.0) {
					return Math.min(1.0 + kTerm, Math.sqrt(value));
				}
			}
			// Durations too far beyond the geometric maximum fall back to a central transit, b =
			// 0.
			return 0.0;
		}

		// The cap at 1+k is the grazing limit, where the planet disc just touches the stellar
		// limb.
		return Math.min(1.0 + kTerm, Math.sqrt(value));
	}

	/**
	 * Estimates b from how much of the window lies at full depth. Returns 0 for null or empty data
	 * or a non-positive depth.
	 */
	public static double calculateImpactParameter(double startTime, double endTime, double duration, double depthPpm, LatteLightcurveData data) {
		if (data == null || data.getDataPointCount() == 0 || depthPpm <= 0.0) {
			return 0.0;
		}
		double[] time = data.getTime();
		double[] flux = data.getFlux();
		int count = data.getDataPointCount();

		// Baseline points come from a pad of 1.5 window lengths, or at least 0.2 time units, on
		// each side; calculateDepthPpm uses the same pad.
		double pad = Math.max(duration * 1.5, 0.2);
		List<double[]> transitPoints = new ArrayList<>();
		List<Double> baselineFluxes = new ArrayList<>();

		for (int i = 0; i < count; i++) {
			double t = time[i];
			double f = flux[i];
			if (Double.isNaN(f) || f <= 0.0) {
				continue;
			}
			if (t >= startTime && t <= endTime) {
				transitPoints.add(new double[]{t, f});
			} else if ((t >= startTime - pad && t < startTime) || (t > endTime && t <= endTime + pad)) {
				baselineFluxes.add(f);
			}
		}

		double baselineFlux = 1.0;
		if (!baselineFluxes.isEmpty()) {
			Collections.sort(baselineFluxes);
			// Takes the upper median for even counts; with no baseline points the level stays at
			// 1.0.
			baselineFlux = baselineFluxes.get(baselineFluxes.size() / 2);
		}

		double depthFraction = depthPpm / 1_000_000.0;
		// Points deeper than 75% of the measured depth count as flat bottom; for example, baseline
		// 1.0 and 10000 ppm give a threshold of 0.9925.
		double threshold = baselineFlux - (0.75 * depthFraction);
		List<Double> bottomTimes = new ArrayList<>();
		for (double[] point : transitPoints) {
			if (point[1] <= threshold) {
				bottomTimes.add(point[0]);
			}
		}

		if (bottomTimes.size() < 2) {
			// With fewer than two bottom points, b is guessed as 1 − √depth, clamped to [0, 0.95];
			// for example, 10000 ppm gives 0.9.
			return Math.min(0.95, Math.max(0.0, 1.0 - Math.sqrt(depthFraction)));
		}
		Collections.sort(bottomTimes);
		double firstTime;
		double lastTime;
		if (bottomTimes.size() >= 5) {
			// With five or more points the span runs from the 10th to the 90th percentile; for
			// example, 11 points give indices 1 and 9.
			int lowerIndex = (int) Math.round((bottomTimes.size() - 1) * 0.1);
			int upperIndex = (int) Math.round((bottomTimes.size() - 1) * 0.9);
			firstTime = bottomTimes.get(lowerIndex);
			lastTime = bottomTimes.get(upperIndex);
		} else {
			firstTime = bottomTimes.get(0);
			lastTime = bottomTimes.get(bottomTimes.size() - 1);
		}

		double firstContact = firstTime;
		double lastContact = lastTime;
		double bottomDuration = lastContact - firstContact;
		double durationRatio = bottomDuration / duration;

		// The flat-bottom-to-total ratio is clamped to [0.05, 0.99].
		double tFactor = Math.min(0.99, Math.max(0.05, durationRatio));
		double kTerm = Math.sqrt(depthFraction);

		double leftSide = Math.pow(1.0 - kTerm, 2.0);
		double rightSide = Math.pow(tFactor, 2.0) * Math.pow(1.0 + kTerm, 2.0);
		double denominator = 1.0 - Math.pow(tFactor, 2.0);

		if (denominator <= 0.0001) {
			return 0.0;
		}

		// b² = ((1−k)² − r²(1+k)²)/(1−r²); for example, k = 0.1 and r = 0.5 give (0.81 −
		// 0.3025)/0.75 ≈ 0.677, so b ≈ 0.823.
		double bSq = (leftSide - rightSide) / denominator;
		if (bSq <= 0.0) {
			// If the bottom is too long for the formula, b is instead estimated from the
			// ingress/egress share; for example, k = 0.1 and share 0.2 give 1.1 − 0.5 = 0.6.
			double edgeDuration = Math.max(0.0, (duration - bottomDuration) / 2.0);
			double ratio = edgeDuration / duration;
			if (ratio > 0.0 && ratio < 0.5) {
				double bSqEdge = 1.0 + kTerm - (kTerm / ratio);
				if (bSqEdge > 0.0) {
					return Math.min(1.0 + kTerm, Math.sqrt(bSqEdge));
				}
			}
			return 0.0;
		}
		return Math.min(1.0 + kTerm, Math.sqrt(bSq));
	}

	/**
	 * Returns depth in ppm as (baseline − in-transit median)/baseline. Missing data, no in-window
	 * points, or flux at or above baseline all give 0.
	 */
	private static double calculateDepthPpm(double startTime, double endTime, double duration, LatteLightcurveData data) {
		if (data == null || data.getDataPointCount() == 0) {
			return 0.0;
		}
		double[] time = data.getTime();
		double[] flux = data.getFlux();
		int count = data.getDataPointCount();

		List<Double> insideFlux = new ArrayList<>();
		List<Double> outsideFlux = new ArrayList<>();
		List<Double> coreFlux = new ArrayList<>();

		double pad = Math.max(duration * 1.5, 0.2);
		// The core is the middle half of the window, from 25% to 75% of the duration.
		double center1 = startTime + (0.25 * duration);
		double center2 = endTime - (0.25 * duration);

		for (int i = 0; i < count; i++) {
			double t = time[i];
			double f = flux[i];
			if (Double.isNaN(f) || f <= 0.0) {
				continue;
			}
			if (t >= startTime && t <= endTime) {
				insideFlux.add(f);
				if (t >= center1 && t <= center2) {
					coreFlux.add(f);
				}
			} else if ((t >= startTime - pad && t < startTime) || (t > endTime && t <= endTime + pad)) {
				outsideFlux.add(f);
			}
		}

		if (insideFlux.isEmpty()) {
			return 0.0;
		}

		double baseline = 1.0;
		if (!outsideFlux.isEmpty()) {
			Collections.sort(outsideFlux);
			baseline = outsideFlux.get(outsideFlux.size() / 2);
		}

		double median;
		if (coreFlux.size() >= 3) {
			Collections.sort(coreFlux);
			median = coreFlux.get(coreFlux.size() / 2);
		} else {
			// Fallback for very short windows: use median of the lowest 40% of in-transit flux
			Collections.sort(insideFlux);
			// If the core holds fewer than three points, the lowest 40% of in-window flux is used,
			// at least one point; for example, 4 points give int(1.6) = 1, so only the lowest
			// point.
			List<Double> bottom = insideFlux.subList(0, Math.max(1, (int) (insideFlux.size() * 0.4)));
			median = bottom.get(bottom.size() / 2);
		}

		// For example, baseline 1.0 and median 0.99 give 0.01, which is 10000 ppm.
		double depthFraction = (baseline - median) / baseline;

		if (depthFraction <= 0.0) {
			return 0.0;
		}
		return depthFraction * 1_000_000.0;
	}

	/**
	 * Gruppiert Transits in potenzielle Planeten basierend auf einfacher Perioden- und Dauerlogik.
	 * Dies ist eine heuristische Gruppierung für die Darstellung in der Planetenliste.
	 */
	public static List<LattePotentialPlanet> groupTransitsIntoPlanets(List<LatteTransitEvent> transits) {
		if (transits == null || transits.isEmpty()) {
			return Collections.emptyList();
		}

		// 1. Basis-Gruppierung nach Transit-Dauer (sehr einfache Heuristik)
		// Wir gruppieren hier nach ähnlicher Transit-Dauer.
		List<List<LatteTransitEvent>> groups = new ArrayList<>();
		// Sorting a copy leaves the caller's list in its original order.
		List<LatteTransitEvent> sortedTransits = new ArrayList<>(transits);
		sortedTransits.sort(Comparator.comparingDouble(LatteTransitEvent::getTransitTime));

		for (LatteTransitEvent transit : sortedTransits) {
			boolean added = false;
			for (List<LatteTransitEvent> group : groups) {
				// Vergleiche mit dem Durchschnitt der Gruppe
				double avgDuration = group.stream().mapToDouble(LatteTransitEvent::getDurationHours).sum() / group.size();
				// Greedy first fit on mean duration, within 25% and with a denominator of at least
				// 0.1; for example, a mean of 4 h accepts 4.9 h (0.225) but rejects 5.1 h (0.275).
				if (Math.abs(transit.getDurationHours() - avgDuration) / Math.max(0.1, avgDuration) <= 0.25) {
					group.add(transit);
					added = true;
					break;
				}
			}
			if (!added) {
				List<LatteTransitEvent> newGroup = new ArrayList<>();
				newGroup.add(transit);
				groups.add(newGroup);
			}
		}

		// 2. Jede Gruppe als mögliches Planet-System behandeln
		List<LattePotentialPlanet> potentialPlanets = new ArrayList<>();
		int planetIndex = 1;
		for (List<LatteTransitEvent> planetTransits : groups) {
			planetTransits.sort(Comparator.comparingDouble(LatteTransitEvent::getTransitTime));

			double calculatedPeriod = Double.NaN;
			if (planetTransits.size() >= 2) {
				List<Double> differences = new ArrayList<>();
				for (int i = 0; i < planetTransits.size() - 1; i++) {
					double diff = planetTransits.get(i + 1).getTransitTime() - planetTransits.get(i).getTransitTime();
					// Events at identical times would give a zero gap, so zero gaps are dropped.
					if (diff > 0) {
						differences.add(diff);
					}
				}
				if (!differences.isEmpty()) {
					// Einfacher Ansatz: Grundperiode finden (Minimum der Differenzen)
					// und dann schauen ob andere Differenzen Vielfache davon sind.
					Collections.sort(differences);
					double base = differences.get(0);
					double sum = 0;
					int count = 0;
					for (double d : differences) {
						// Each gap is divided by its rounded multiple of the smallest gap, and the
						// results are averaged; for example, gaps 3.0, 6.1 and 9.0 give 3.0, 3.05
						// and 3.0, a mean of about 3.017.
						long multiplier = Math.round(d / base);
						if (multiplier <= 0) {
							multiplier = 1;
						}
						sum += d / multiplier;
						count++;
					}
					calculatedPeriod = sum / count;
				}
			}

			final double finalPeriod = calculatedPeriod;
			List<LatteTransitEvent> updatedTransits = new ArrayList<>();
			for (LatteTransitEvent t : planetTransits) {
				// Aktualisiere Impact Parameter, falls eine plausible Periode gefunden wurde
				double updatedB = t.getImpactParameter();
				if (!Double.isNaN(finalPeriod) && finalPeriod > 0) {
					double recalculatedB = calculateImpactParameterFromPeriod(finalPeriod, t.getDurationHours(), t.getDepthPpm(), t.getStellarRadius(), t.getStellarMass());
					// A recomputed value that is NaN or 0 keeps the event's existing impact
					// parameter.
					if (!Double.isNaN(recalculatedB) && recalculatedB > 0) {
						updatedB = recalculatedB;
					}
				}
				double finalUpdatedB = updatedB;
				// Single-event groups have a NaN period, so they keep the event's own estimated
				// period.
				updatedTransits.add(t.withUpdatedPeriodAndImpact(
					!Double.isNaN(finalPeriod) ? finalPeriod : t.getEstimatedPeriodDays(),
					finalUpdatedB));
			}

			// Labels are numbered in group order: ".01", ".02", and so on.
			String name = String.format(".%02d", planetIndex++);
			// The group's period may be NaN when it holds one event or no positive gaps.
			potentialPlanets.add(new LattePotentialPlanet(name, updatedTransits, calculatedPeriod));
		}

		return potentialPlanets;
	}

	private static boolean isValidPositive(double value) {
		// Infinity counts as positive here.
		return !Double.isNaN(value) && value > 0.0;
	}
}
