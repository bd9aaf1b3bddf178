/*
 * Implemented in ImportDialog by an anonymous class that returns the dialog itself and the XML
 * target last chosen at start.
 */
package de.elrovan.datenbank.importierer.api;

import java.io.File;

/**
 * Liefert den Importierern den Dialog und die Zieldatei einer Umleitung in XML.
 */
public interface ImportController {

    IImportDialog getDialog();

    /**
     * @return XML-Datei, in die bei einer Umleitung exportiert wird
     */
    File getXMLDatei();
}
