/*
 * Handles the element "masse" by parsing its "wert" attribute as a double into the object's mass.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class MasseCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // The text content is not read here, only this attribute; other attributes on the element
        // are ignored.
        objekt.setMasse(Double.parseDouble(element.getAttributeValue("wert")));
    }

    @Override
    public String getElementName()
    {
        return "masse";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        return objekt.isMasseUnbekannt();
    }
}
