package de.elrovan.datenbank;

/**
 * Berechnet Radius und Masse eines Sterns (Fenster DATENBANK_STERN_RADIS_MASSE_ERMITTELN, das
 * nicht Teil des Programms ist). Nur im Injector gebunden; die Methoden kommen mit ihrem ersten
 * Aufrufer hinzu.
 */
public interface SternradiusUndMasseBerechnenService {
}
