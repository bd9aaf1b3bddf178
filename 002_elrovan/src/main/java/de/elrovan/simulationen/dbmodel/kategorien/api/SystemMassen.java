package de.elrovan.simulationen.dbmodel.kategorien.api;

/**
 * Massen eines Planetensystems: die Summe der Planetenmassen und die Masse des Zentralobjekts.
 *
 * @param planetenMasseSummeMjup Summe der Massen aller Planeten in Jupitermassen
 * @param zentralobjektMasseMsun Masse des Zentralobjekts in Sonnenmassen
 */
public record SystemMassen(double planetenMasseSummeMjup, double zentralobjektMasseMsun) {
}
