package de.elrovan.datenbank.dbmodel.basis;

import de.elrovan.datenbank.dbmodel.api.IKoordinatenDAO;

/**
 * Implementierung von {@link IKoordinatenDAO}; ohne Aufrufer, daher ohne Methoden.
 */
public final class KoordinatenDAO implements IKoordinatenDAO {
}
