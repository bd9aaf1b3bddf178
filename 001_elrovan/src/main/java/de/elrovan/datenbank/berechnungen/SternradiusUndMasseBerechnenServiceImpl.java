package de.elrovan.datenbank.berechnungen;

import de.elrovan.datenbank.SternradiusUndMasseBerechnenService;

/**
 * Standard-Implementierung der Radius- und Massenberechnung von Sternen. Das Programm ruft bisher
 * keine Methode davon auf; sie ist nur im Injector gebunden.
 */
public class SternradiusUndMasseBerechnenServiceImpl implements SternradiusUndMasseBerechnenService {
}
