package de.elrovan.datenbank.importierer.xml.elemente;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

/**
 * Implementations are found through ServiceLoader and chosen by the name returned from
 * getElementName.
 */
public interface ElementCommand
{
    /**
     * Methode um die geparsten Daten in die Datenbank klasse zu schreiben.
     * 
     * @param objekt
     *            die Datenobjekt
     * @param element
     *            Inhalt des Parsers
     */
    void setzteDaten(IElrovanObjekt objekt, XmlElement element);

    /**
     * Methode um zu prüfen ob dieser Command zu dem dem Element passt.
     * 
     * @return Elementname
     */
    String getElementName();

    /**
     * Reports for the given objekt whether the value this command handles counts as unknown.
     */
    boolean istWertUnbekannt(IElrovanObjekt objekt);
}
