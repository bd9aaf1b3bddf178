package de.elrovan.datenbank.gaia.main;

/**
 * Astrophysikalische Parameter eines Sterns aus Gaia (Tabelle astrophysical_parameters): Werte
 * mit unterer und oberer Grenze. Nicht vorhandene Werte sind 0.
 *
 * @param ageFlame Alter in Gyr (FLAME)
 * @param massFlame Masse in Sonnenmassen (FLAME)
 * @param radiusFlame Radius in Sonnenradien (FLAME)
 * @param radiusGspphot Radius in Sonnenradien (GSP-Phot)
 * @param teffGspphot Effektivtemperatur in K (GSP-Phot)
 * @param teffGspspec Effektivtemperatur in K (GSP-Spec)
 * @param loggGspphot log g (GSP-Phot)
 */
public record GaiaStellarDataDto(long sourceId,
		double ageFlame, double ageFlameLower, double ageFlameUpper,
		double massFlame, double massFlameLower, double massFlameUpper,
		double radiusFlame, double radiusFlameLower, double radiusFlameUpper,
		double radiusGspphot, double radiusGspphotLower, double radiusGspphotUpper,
		double teffGspphot, double teffGspphotLower, double teffGspphotUpper,
		double teffGspspec, double teffGspspecLower, double teffGspspecUpper,
		double loggGspphot, double loggGspphotLower, double loggGspphotUpper) {
}
