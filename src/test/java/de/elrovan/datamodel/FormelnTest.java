/*
 * Checks the astronomy formulas against known values of the sun, earth and Venus. The helpers
 * sonne and erde build a fresh sun and earth on each call, with the earth's km and kg values
 * divided by the Jupiter constants. The calculators return Optionals that the tests unwrap with
 * orElseThrow, and an empty Optional is expected where a value cannot be computed.
 */
package de.elrovan.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.Temperatur;
import de.elrovan.datamodel.formeln.DensityCalculator;
import de.elrovan.datamodel.formeln.EarthSimilarityIndexExoplanetCalculator;
import de.elrovan.datamodel.formeln.EarthSimilarityIndexSolSystemCalculator;
import de.elrovan.datamodel.formeln.EscapeVelocityCalculator;
import de.elrovan.datamodel.formeln.SternHelligkeitUtil;
import de.elrovan.datamodel.helfer.HabitateZoneRechner;
import de.elrovan.datamodel.impl.ElrovanObjekt;

import org.junit.jupiter.api.Test;

/**
 * Formeln an bekannten Werten des Sonnensystems. Planeten in Jupitereinheiten, Sterne in
 * Sonneneinheiten wie in der Datenbank.
 */
class FormelnTest {

	/**
	 * Divisors that turn km and kg into Jupiter units, e.g. the earth's 12742 km / 142984 km gives
	 * about 0.0891.
	 */
	private static final double JUPITERDURCHMESSER_KM = 142984.0;
	private static final double JUPITERMASSE_KG = 1.898e27;

	private static ElrovanObjekt sonne() {
		final ElrovanObjekt sonne = new ElrovanObjekt();
		sonne.setCategory(ObjektKategorie.STERNE);
		sonne.setDurchmesser(1.0);
		sonne.setTemperatur(5778.0);
		sonne.setMasse(1.0);
		return sonne;
	}

	private static ElrovanObjekt erde() {
		final ElrovanObjekt erde = new ElrovanObjekt();
		erde.setCategory(ObjektKategorie.PLANETEN);
		erde.setDurchmesser(12742.0 / JUPITERDURCHMESSER_KM);
		erde.setMasse(5.972e24 / JUPITERMASSE_KG);
		erde.setEntfernung(1.0);
		return erde;
	}

	@Test
	void habitableZoneDerSonne() {
		final HabitateZoneRechner rechner = new HabitateZoneRechner();
		assertTrue(rechner.berechne(sonne()));
		assertEquals(0.953, rechner.getInnereHZ(), 0.001);
		assertEquals(1.374, rechner.getAussereHZ(), 0.001);

		// isPlanetInHz takes the inner and outer bound, then a distance (1.0 for the earth) or,
		// with distance 0, an orbital period in days, as the Mars call shows; 1.0 lies between
		// 0.953 and 1.374.
		assertTrue(rechner.isPlanetInHz(rechner.getInnereHZ(), rechner.getAussereHZ(), 1.0, 0.0));
		// Venus liegt innerhalb, Mars (über die Umlaufszeit von 687 Tagen) außerhalb
		assertFalse(rechner.isPlanetInHz(rechner.getInnereHZ(), rechner.getAussereHZ(), 0.723, 0.0));
		assertFalse(rechner.isPlanetInHz(rechner.getInnereHZ(), rechner.getAussereHZ(), 0.0, 687.0));
		// With neither a distance nor a period given, the check throws IllegalArgumentException
		// instead of returning false.
		assertThrows(IllegalArgumentException.class, () -> rechner.isPlanetInHz(0.95, 1.37, 0.0, 0.0));
		// An empty object, lacking the temperature, diameter and mass set in sonne, makes berechne
		// report failure with false rather than throw.
		assertFalse(rechner.berechne(new ElrovanObjekt()));
	}

	@Test
	void earthSimilarityIndex() {
		final ElrovanObjekt erde = erde();
		// An earth-like planet at 1 AU around the sun fixture must score 1 within 1e-6, so the
		// calculator's earth reference has to agree with the Jupiter-unit conversion used here.
		assertEquals(1.0, new EarthSimilarityIndexExoplanetCalculator().calcESI(sonne(), erde).orElseThrow(), 1e-6);
		assertEquals(1.0, new EarthSimilarityIndexSolSystemCalculator()
				.calcESI(erde.getDurchmesser(), erde.getMasse(), 288.0).orElseThrow(), 1e-3);
		// Venus: ESI 0,44 (Schulze-Makuch et al. 2011)
		assertEquals(0.44, new EarthSimilarityIndexSolSystemCalculator()
				.calcESI(12104.0 / JUPITERDURCHMESSER_KM, 4.867e24 / JUPITERMASSE_KG, 737.0).orElseThrow(), 0.01);
	}

	@Test
	void dichteFluchtgeschwindigkeitUndHelligkeitDerErde() {
		final ElrovanObjekt erde = erde();
		assertEquals(5.51, DensityCalculator.calcDensityInGcmCubic(erde).orElseThrow(), 0.01);
		assertEquals(11.19, new EscapeVelocityCalculator().calculateSecondCosmicVelocity(erde.getMasse(), erde.getDurchmesser())
				.orElseThrow(), 0.01);
		// Zero mass gives an empty Optional rather than a velocity.
		assertTrue(new EscapeVelocityCalculator().calculateSecondCosmicVelocity(0.0, 1.0).isEmpty());
		// in 10 pc (32,616 Lj) sind scheinbare und absolute Helligkeit gleich
		assertEquals(4.83, SternHelligkeitUtil.berechneAbsoluteHelligkeit(32.616, 4.83), 1e-9);
		assertEquals("G2", new Temperatur().getSpektraltypFuerStern(5778.0, false));
	}
}
