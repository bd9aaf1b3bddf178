package de.elrovan.datenbank.dbmodel.basis;

/**
 * Liste der Exoplaneten nach ESI für das Fenster DATENBANK_EXOPLANETEN_ESI, das nicht Teil des
 * Programms ist; ohne Aufrufer, daher ohne Methoden.
 */
public final class ExoplanetsEsiRepository {
}
