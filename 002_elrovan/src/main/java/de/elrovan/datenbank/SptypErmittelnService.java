package de.elrovan.datenbank;

/**
 * Ermittelt den Spektraltyp eines Sterns. Nur im Injector gebunden; die Methoden kommen mit ihrem
 * ersten Aufrufer hinzu.
 */
public interface SptypErmittelnService {
}
