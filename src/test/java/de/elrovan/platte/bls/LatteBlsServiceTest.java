/*
 * Builds a 27-day light curve at 10-minute cadence with Gaussian noise of 3e-4 and box transits
 * 3e-3 deep every 3.3 d. It then runs LatteBlsService.runBls and requires the best candidate's
 * period to lie within 1 % of 3.3 d. The seeded Random keeps the data, and with it the result, the
 * same on every run.
 */
package de.elrovan.platte.bls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Random;

import org.junit.jupiter.api.Test;

import de.elrovan.platte.dto.LatteLightcurveData;

/**
 * BLS-Suche auf einer synthetischen Lichtkurve mit Kastentransits.
 */
class LatteBlsServiceTest {

	@Test
	void blsFindetDiePeriodeDerKastentransits() {
		final double periode = 3.3;
		final double epoche = 1.1;
		final double dauer = 0.125; // 3 h
		final int n = 27 * 144; // 27 Tage, 10-min-Kadenz
		final double[] zeit = new double[n];
		final double[] fluss = new double[n];
		final Random zufall = new Random(7);
		for (int i = 0; i < n; i++) {
			zeit[i] = 2000.0 + i / 144.0;
			// Adding the period and taking the remainder again keeps the phase non-negative; for
			// the first point, (0 − 1.1) % 3.3 = −1.1, and (−1.1 + 3.3) % 3.3 = 2.2.
			final double phase = ((zeit[i] - 2000.0 - epoche) % periode + periode) % periode;
			// The transit is centred on phase 0, so it spans half its duration on either side of
			// each epoch, wrapping at the period end.
			final boolean imTransit = phase < dauer / 2 || phase > periode - dauer / 2;
			fluss[i] = 1.0 + zufall.nextGaussian() * 3e-4 - (imTransit ? 3e-3 : 0.0);
		}
		final LatteLightcurveData daten = new LatteLightcurveData(1L, 1, zeit, fluss, new double[n]);

		final LatteBlsCandidate bester = LatteBlsService.runBls(daten).getBestCandidate();

		assertNotNull(bester);
		// A tolerance of 1 % of 3.3 d is about 0.033 d.
		assertEquals(periode, bester.getPeriodDays(), periode * 0.01);
	}
}
