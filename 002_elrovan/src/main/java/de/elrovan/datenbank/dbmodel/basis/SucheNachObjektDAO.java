package de.elrovan.datenbank.dbmodel.basis;

import de.elrovan.datenbank.dbmodel.api.IObjektsucheDAO;

/**
 * Implementierung von {@link IObjektsucheDAO}; ohne Aufrufer, daher ohne Methoden.
 */
public final class SucheNachObjektDAO implements IObjektsucheDAO {
}
