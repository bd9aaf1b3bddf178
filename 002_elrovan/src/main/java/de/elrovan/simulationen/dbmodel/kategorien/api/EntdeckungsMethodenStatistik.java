package de.elrovan.simulationen.dbmodel.kategorien.api;

/**
 * Anzahl Objekte, die mit einer Entdeckungsmethode gefunden wurden.
 *
 * @param entdeckungsmethode Name der Entdeckungsmethode, wie er in der Datenbank steht
 * @param anzahl Anzahl der Objekte
 */
public record EntdeckungsMethodenStatistik(String entdeckungsmethode, long anzahl) {
}
