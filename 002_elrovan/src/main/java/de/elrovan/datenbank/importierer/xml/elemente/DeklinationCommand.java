/*
 * Handles the element "decl" by parsing its text as a double into the object's declination via
 * setDECL.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class DeklinationCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // The element's text is read, not an attribute; a value like "-16.7" parses to -16.7.
        objekt.setDECL(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName()
    {
        return "decl";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        return objekt.isDeclUnbekannt();
    }
}
