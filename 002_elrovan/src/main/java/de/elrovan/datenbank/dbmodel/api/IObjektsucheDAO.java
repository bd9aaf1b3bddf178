package de.elrovan.datenbank.dbmodel.api;

/**
 * Objektsuche des Hauptfensters. Die Suche während der Eingabe läuft über die
 * {@link de.elrovan.core.db.SearchableDataSource} der Objektnamen; dieser Dienst hat (noch) keine
 * Aufrufer.
 */
public interface IObjektsucheDAO {
}
