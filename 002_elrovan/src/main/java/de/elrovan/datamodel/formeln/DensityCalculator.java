/*
 * Turns an object's mass and diameter into mean density by first scaling both to kg and km
 * according to the category, then dividing grams by the volume of a sphere in cm³.
 */
package de.elrovan.datamodel.formeln;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;

import java.util.Optional;

/**
 * Berechnet die mittlere Dichte eines Objekts aus Masse und Durchmesser. Die Einheiten hängen von
 * der Kategorie ab: Sterne in Sonnenmassen und Sonnendurchmessern, Planeten und Braune Zwerge in
 * Jupitermassen und Jupiterdurchmessern, Asteroiden und Monde in kg und km.
 */
public final class DensityCalculator {

	private static final double SONNENMASSE_KG = 1.991e30;
	/**
	 * The constant is twice the radius, so like the Jupiter constant it is a full diameter.
	 */
	private static final double SONNENDURCHMESSER_KM = 696392.0 * 2.0;
	private static final double JUPITERMASSE_KG = 1.898e27;
	private static final double JUPITERDURCHMESSER_KM = 142984.0;

	private DensityCalculator() {
		// Utility Class -> kann nicht instanziert werden
	}

	/**
	 * @param objekt das Objekt
	 * @return Dichte in g/cm³; leer bei unbekannter Masse oder unbekanntem Durchmesser und bei
	 *         Kategorien ohne bekannte Einheit
	 */
	public static Optional<Double> calcDensityInGcmCubic(final IElrovanObjekt objekt) {
		if (objekt.isMasseUnbekannt() || objekt.isDurchmesserUnbekannt()) {
			return Optional.empty();
		}
		final ObjektKategorie kategorie = objekt.getCategory();
		final double masseKg;
		final double durchmesserKm;
		// A null category also ends in the empty result, because equals on an enum constant never
		// matches null.
		if (ObjektKategorie.STERNE.equals(kategorie)) {
			masseKg = objekt.getMasse() * SONNENMASSE_KG;
			durchmesserKm = objekt.getDurchmesser() * SONNENDURCHMESSER_KM;
		} else if (ObjektKategorie.PLANETEN.equals(kategorie) || ObjektKategorie.BR_ZWERGE.equals(kategorie)) {
			masseKg = objekt.getMasse() * JUPITERMASSE_KG;
			durchmesserKm = objekt.getDurchmesser() * JUPITERDURCHMESSER_KM;
		} else if (ObjektKategorie.ASTEROIDEN.equals(kategorie) || ObjektKategorie.MONDE.equals(kategorie)) {
			masseKg = objekt.getMasse();
			durchmesserKm = objekt.getDurchmesser();
		} else {
			return Optional.empty();
		}
		// Guards the division below: a zero diameter would yield an infinite density, negative
		// inputs a negative one.
		if (masseKg <= 0.0 || durchmesserKm <= 0.0) {
			return Optional.empty();
		}
		final double masseG = masseKg * 1000.0;
		// 1 km is 1e5 cm, halved for the radius; a star with mass 1 and diameter 1 gives about
		// 1.41 g/cm³, a planet with 1 and 1 about 1.24 g/cm³.
		final double radiusCm = durchmesserKm * 1.0e5 / 2.0;
		final double volumenCm3 = 4.0 / 3.0 * Math.PI * Math.pow(radiusCm, 3.0);
		return Optional.of(masseG / volumenCm3);
	}
}
