/*
 * Chooses the rocky-planet or the ringed gas-planet image from a planet's mean density. When only
 * the diameter or only the mass is known, it decides from that value alone. The chosen image is
 * then loaded through DrawImageReaderUtil.
 */
package de.elrovan.simulationen.images;

import java.awt.Image;
import java.util.Optional;

/**
 * Wählt das Bild eines Planeten nach seiner mittleren Dichte: ein Gesteinsplanet oder ein
 * Gasplanet (mit Ringsystem).
 */
public final class PlanetImageUtil {

	/**
	 * Dichte des Jupiter in g/cm³; ein Planet mit m Jupitermassen und d Jupiterdurchmessern hat
	 * die Dichte 1,326 · m / d³.
	 */
	private static final double JUPITERDICHTE = 1.326;

	/**
	 * Ab dieser Dichte (g/cm³) gilt ein Planet als Gesteinsplanet (Erde 5,5, Mars 3,9, Neptun 1,6).
	 */
	private static final double MINDESTDICHTE_GESTEIN = 3.0;

	/**
	 * Ohne Masse: bis zu diesem Durchmesser (Jupiterdurchmesser, etwa 4 Erddurchmesser) ein
	 * Gesteinsplanet.
	 */
	private static final double HOECHSTDURCHMESSER_GESTEIN = 0.35;

	/**
	 * Ohne Durchmesser: bis zu dieser Masse (Jupitermassen, etwa 10 Erdmassen) ein
	 * Gesteinsplanet.
	 */
	private static final double HOECHSTMASSE_GESTEIN = 0.03;

	private PlanetImageUtil() {
		// nur statische Methoden
	}

	/**
	 * @param durchmesserRJ Durchmesser in Jupiterdurchmessern, 0 wenn unbekannt
	 * @param masseMJ Masse in Jupitermassen, 0 wenn unbekannt
	 * @return das Bild, leer, wenn beide Werte unbekannt sind oder das Bild fehlt
	 */
	public static Optional<Image> getImageForDensity(final double durchmesserRJ, final double masseMJ) {
		final boolean gestein;
		// Only values above 0 count as known, so a negative input is treated like 0.
		if (durchmesserRJ > 0 && masseMJ > 0) {
			// Example: m = 0.00315 and d = 0.0892 give d³ ≈ 0.00071 and a density of about 5.9, so
			// the planet is rocky. Jupiter itself (1, 1) gives 1.326, a gas planet.
			final double dichte = JUPITERDICHTE * masseMJ / (durchmesserRJ * durchmesserRJ * durchmesserRJ);
			gestein = dichte >= MINDESTDICHTE_GESTEIN;
		} else if (durchmesserRJ > 0) {
			// Diameter alone: 0.3 counts as rock, 0.5 as gas.
			gestein = durchmesserRJ <= HOECHSTDURCHMESSER_GESTEIN;
		} else if (masseMJ > 0) {
			gestein = masseMJ <= HOECHSTMASSE_GESTEIN;
		} else {
			// Returns before any image file is touched.
			return Optional.empty();
		}
		return DrawImageReaderUtil.read(gestein ? DrawImage.ROCKY_PLANET : DrawImage.PLANET_WITH_RING_SYSTEM);
	}
}
