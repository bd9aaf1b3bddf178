package de.elrovan.datenbank.dbmodel.api;

/**
 * Abfrage von Objekten nach Koordinaten. Das zugehörige Fenster (DATENBANK_KOORDINATENABFRAGE) ist
 * nicht Teil des Programms, daher hat der Dienst keine Aufrufer.
 */
public interface IKoordinatenDAO {
}
