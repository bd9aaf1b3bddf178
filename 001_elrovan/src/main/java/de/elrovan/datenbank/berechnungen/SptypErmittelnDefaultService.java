package de.elrovan.datenbank.berechnungen;

import de.elrovan.datenbank.SptypErmittelnService;

/**
 * Standard-Implementierung der Spektraltyp-Ermittlung. Das Programm ruft bisher keine Methode
 * davon auf; sie ist nur im Injector gebunden.
 */
public class SptypErmittelnDefaultService implements SptypErmittelnService {
}
