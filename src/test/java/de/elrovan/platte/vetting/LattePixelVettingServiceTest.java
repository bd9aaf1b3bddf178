/*
 * Builds flat-flux data with a centroid track and two transit events, then evaluates them with
 * LattePixelVettingService.evaluateCentroidMotion. The first transit shifts x by 0.03 px against a
 * scatter of only ±0.005 px. The second shifts it by 0.1 px against a scatter of ±0.3 px. The
 * expected FAILED status means the clear first shift must still decide the result once the noisy
 * second transit is added.
 */
package de.elrovan.platte.vetting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;

/**
 * Centroid-Tests der Pixel-Pruefung auf synthetischen Daten.
 */
class LattePixelVettingServiceTest {

	@Test
	void deutlicheCentroidVerschiebungBleibtNachVerrauschtemTransitFailed() {
		final int n = 2000; // 20 Tage, 0,01-d-Kadenz
		final double[] zeit = new double[n];
		final double[] fluss = new double[n];
		final double[] x = new double[n];
		final double[] y = new double[n];
		for (int i = 0; i < n; i++) {
			// 2000 steps of 0.01 d cover 20 days; the flux stays at exactly 1.0.
			zeit[i] = i * 0.01;
			fluss[i] = 1.0;
			y[i] = 50.0;
			// Transit bei 5 d: 0,03 px Verschiebung bei kleiner Streuung; bei 15 d: 0,1 px bei grosser Streuung.
			final boolean ersterTransit = Math.abs(zeit[i] - 5.0) <= 0.05;
			final boolean zweiterTransit = Math.abs(zeit[i] - 15.0) <= 0.05;
			// The scatter is ±0.005 px before day 10 and ±0.3 px after it, alternating in sign
			// with even and odd indices.
			final double streuung = zeit[i] < 10.0 ? 0.005 : 0.3;
			// In transit x is set to the fixed shift; 0.03 px is six times the early scatter,
			// while 0.1 px is smaller than the late scatter.
			x[i] = 100.0 + (ersterTransit ? 0.03 : zweiterTransit ? 0.1 : (i % 2 == 0 ? streuung : -streuung));
		}
		// This constructor also takes the x and y centroid arrays; y stays constant at 50 px.
		final LatteLightcurveData daten = new LatteLightcurveData(1L, 1, zeit, fluss, new double[n], null, x, y, null, null);
		final List<LatteTransitEvent> transits = List.of(
				new LatteTransitEvent(4.95, 5.05, 1000.0), new LatteTransitEvent(14.95, 15.05, 1000.0));

		assertEquals(LatteVettingStatus.FAILED,
				LattePixelVettingService.evaluateCentroidMotion(transits, daten).getStatus());
	}
}
