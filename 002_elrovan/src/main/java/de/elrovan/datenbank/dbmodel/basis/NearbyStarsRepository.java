package de.elrovan.datenbank.dbmodel.basis;

/**
 * Liste der nahen Sterne für das Fenster DATENBANK_LISTE_NAHE_STERNE, das nicht Teil des
 * Programms ist; ohne Aufrufer, daher ohne Methoden.
 */
public final class NearbyStarsRepository {
}
