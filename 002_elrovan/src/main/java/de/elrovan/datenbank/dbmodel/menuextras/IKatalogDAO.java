package de.elrovan.datenbank.dbmodel.menuextras;

/**
 * Abfragen für katalogbezogene Listen eines Extras-Menüs. Die zugehörigen Fenster sind nicht Teil
 * des Programms, daher hat der Dienst keine Aufrufer.
 */
public interface IKatalogDAO {
}
