/*
 * Handles the element "flaechenhelligkeit" by parsing its text as a double into the object's
 * surface brightness, with the unknown check delegated to the object.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class FlaechenhelligkeitCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // parseDouble trims leading and trailing whitespace, so " 13.2 " still yields 13.2.
        objekt.setFlaechenhelligkeit(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName()
    {
        return "flaechenhelligkeit";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        return objekt.isFlaechenhelligkeitUnbekannt();
    }
}
