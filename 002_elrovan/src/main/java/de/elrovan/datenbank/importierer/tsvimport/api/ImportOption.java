package de.elrovan.datenbank.importierer.tsvimport.api;

/**
 * Wie vorhandene Werte beim TSV-Import behandelt werden.
 */
public enum ImportOption {

  /** vorhandene Werte werden durch gefuellte Werte der Datei ersetzt */
  UEBERSCHREIBEN,

  /** nur unbekannte Werte werden aus der Datei ergaenzt */
  NUR_UNBEKANNTE_ERGAENZEN
}
