/*
 * Decides per value whether file data replaces object data: never if the file gives nothing,
 * always under UEBERSCHREIBEN, and otherwise only where the object's value is unknown. For
 * example, NUR_UNBEKANNTE_ERGAENZEN with a known value gives false.
 */
package de.elrovan.datenbank.importierer.tsvimport.api;

/**
 * Entscheidet, ob ein Wert aus der Datei uebernommen wird.
 */
public final class ImportOptionHelper {

  private ImportOptionHelper() {
  }

  /**
   * @param importOption gewaehlte Importoption
   * @param wertUnbekannt ob der Wert im Objekt noch unbekannt ist
   * @param neuerWertGefuellt ob die Datei einen Wert liefert
   * @return true, wenn der Wert der Datei uebernommen werden soll
   */
  public static boolean useNewData(final ImportOption importOption, final boolean wertUnbekannt, final boolean neuerWertGefuellt) {
    if (!neuerWertGefuellt) {
      return false;
    }
    return importOption == ImportOption.UEBERSCHREIBEN || wertUnbekannt;
  }
}
