/*
 * Builds a 10-day light curve at 2-minute cadence with noise of 2e-4 and a single 4000 ppm box
 * transit centred on day 2005.0. It passes a window around it to
 * LatteTransitAnalysisService.analyzeTransit and checks the measured depth and transit time.
 */
package de.elrovan.platte.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Random;

import org.junit.jupiter.api.Test;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;

/**
 * Transitanalyse eines einzelnen markierten Kastentransits.
 */
class LatteTransitAnalysisServiceTest {

	@Test
	void transitanalyseMisstDieVorgegebeneTiefe() {
		final double tiefePpm = 4000.0;
		final double mitte = 2005.0;
		// 0.15 d is 3.6 h, so points within 0.075 d of the middle are in transit.
		final double dauer = 0.15;
		final int n = 10 * 720; // 10 Tage, 2-min-Kadenz
		final double[] zeit = new double[n];
		final double[] fluss = new double[n];
		final Random zufall = new Random(11);
		for (int i = 0; i < n; i++) {
			zeit[i] = 2000.0 + i / 720.0;
			final boolean imTransit = Math.abs(zeit[i] - mitte) < dauer / 2;
			fluss[i] = 1.0 + zufall.nextGaussian() * 2e-4 - (imTransit ? tiefePpm * 1e-6 : 0.0);
		}
		final LatteLightcurveData daten = new LatteLightcurveData(1L, 1, zeit, fluss, new double[n]);

		// The window is ±0.12 d, wider than the transit's ±0.075 d, so it holds out-of-transit
		// points on both sides.
		final LatteTransitEvent transit = LatteTransitAnalysisService.analyzeTransit(mitte - 0.12, mitte + 0.12, daten);

		// The depth may be off by 15 %, that is 600 ppm; the time by 0.02 d, about 29 minutes.
		assertEquals(tiefePpm, transit.getDepthPpm(), tiefePpm * 0.15);
		assertEquals(mitte, transit.getTransitTime(), 0.02);
	}
}
