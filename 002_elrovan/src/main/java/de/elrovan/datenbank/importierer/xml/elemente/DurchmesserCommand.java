/*
 * Handles the element "durchmesser", whose number sits in the "wert" attribute and whose "einheit"
 * attribute picks which field receives it.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class DurchmesserCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // Case-sensitive match: einheit="Ly" with wert="100000" calls
        // setGalaxienDurchmesserInLy(100000.0); "ly", a missing unit or any other unit falls
        // through to setDurchmesser.
        if ("Ly".equals(element.getAttributeValue("einheit")))
        {
            objekt.setGalaxienDurchmesserInLy(Double.parseDouble(element.getAttributeValue("wert")));
        }
        else
        {
            objekt.setDurchmesser(Double.parseDouble(element.getAttributeValue("wert")));
        }
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        // Checks only the plain diameter flag, whichever setter filled the value.
        return objekt.isDurchmesserUnbekannt();
    }

    @Override
    public String getElementName()
    {
        return "durchmesser";
    }
}
