/*
 * Handles the element "ra" by parsing its text as a double into the object via setRA.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class ReaktensionCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // Text "83.82" becomes 83.82 and is passed on unchanged.
        objekt.setRA(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName()
    {
        return "ra";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        // Unknown state comes from isRaUnbekannt on the object.
        return objekt.isRaUnbekannt();
    }
}
