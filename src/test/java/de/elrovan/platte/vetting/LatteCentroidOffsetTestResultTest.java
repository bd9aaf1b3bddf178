/*
 * Builds three 2D-Gaussian fit results and evaluates them together with
 * LatteCentroidOffsetTestResult.fromMultipleFits, using 10.0 as the second argument. The test
 * expects FAILED because one fit lies outside the ellipse and is not distorted, even though the
 * other two fits are inside or distorted.
 */
package de.elrovan.platte.vetting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import de.elrovan.platte.dto.LatteGaussian2dFitResult;

/**
 * Bewertung mehrerer 2D-Gauss-Fits des Centroid-Versatztests.
 */
class LatteCentroidOffsetTestResultTest {

	@Test
	void saubererVersatzAusserhalbDerEllipseFaelltDurch() {
		final List<LatteGaussian2dFitResult> fits = List.of(
				fit(true, 2.0, 4.0), // innen, verzerrt
				fit(false, 30.0, 4.0), // aussen, verzerrt
				fit(false, 30.0, 1.0)); // aussen, sauber

		assertEquals(LatteVettingStatus.FAILED, LatteCentroidOffsetTestResult.fromMultipleFits(fits, 10.0).getStatus());
	}

	private static LatteGaussian2dFitResult fit(final boolean innen, final double versatzBogensekunden, final double sigmaPixel) {
		// sigmaY is always 1.0, so sigmaX of 4.0 makes a 4:1 elongated fit, which the test calls
		// distorted, and 1.0 a round one; both ellipse semi-axes are 10 arcsec and every fit is
		// marked converged.
		return new LatteGaussian2dFitResult.Builder().targetInside3Sigma(innen).offsetArcsec(versatzBogensekunden)
				.sigmaX(sigmaPixel).sigmaY(1.0).semiMajor3SigmaArcsec(10.0).semiMinor3SigmaArcsec(10.0).converged(true).build();
	}
}
