package de.elrovan.datenbank.dbmodel.menuextras;

/**
 * Implementierung von {@link IKatalogDAO}; ohne Aufrufer, daher ohne Methoden.
 */
public final class KatalogDAO implements IKatalogDAO {
}
