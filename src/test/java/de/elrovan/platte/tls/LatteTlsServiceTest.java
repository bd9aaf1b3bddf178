/*
 * Injects two box-transit planets with periods 0.73 d and 13.3 d into a 27-day light curve with
 * noise of 3e-4 at 10-minute cadence. It runs LatteTlsService.runTls and requires, for each
 * injected period, some candidate within 1 %. The 13.3 d planet transits only at days 2.1 and 15.4
 * within the 27 days, while the 0.73 d planet transits about 37 times.
 */
package de.elrovan.platte.tls;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

import de.elrovan.platte.dto.LatteLightcurveData;

/**
 * TLS-Suche auf einer synthetischen Lichtkurve mit zwei Planeten.
 */
class LatteTlsServiceTest {

	@Test
	void tlsBehaeltPlanetenMitWeitAuseinanderliegendenPerioden() {
		// Each row holds period, epoch, duration and depth, all in days except the relative depth.
		final double[][] planeten = { { 0.73, 0.3, 0.06, 2e-3 }, { 13.3, 2.1, 0.2, 6e-3 } }; // Periode, Epoche, Dauer, Tiefe
		final int n = 27 * 144; // 27 Tage, 10-min-Kadenz
		final double[] zeit = new double[n];
		final double[] fluss = new double[n];
		final Random zufall = new Random(7);
		for (int i = 0; i < n; i++) {
			zeit[i] = 2000.0 + i / 144.0;
			fluss[i] = 1.0 + zufall.nextGaussian() * 3e-4;
			for (final double[] p : planeten) {
				// The non-negative phase is computed as in the BLS test; overlapping transits
				// subtract both depths.
				final double phase = ((zeit[i] - 2000.0 - p[1]) % p[0] + p[0]) % p[0];
				if (phase < p[2] / 2 || phase > p[0] - p[2] / 2) {
					fluss[i] -= p[3];
				}
			}
		}
		final LatteLightcurveData daten = new LatteLightcurveData(1L, 1, zeit, fluss, new double[n]);

		final LatteTlsResult ergebnis = LatteTlsService.runTls(daten);

		for (final double[] p : planeten) {
			// The list of candidates is searched, not just the best one, since both planets must
			// be found.
			assertTrue(ergebnis.getCandidates().stream().anyMatch(k -> Math.abs(k.getPeriodDays() - p[0]) < p[0] * 0.01),
					"Periode " + p[0] + " d fehlt");
		}
	}
}
