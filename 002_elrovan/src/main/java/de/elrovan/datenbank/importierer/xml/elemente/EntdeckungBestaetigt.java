/*
 * Handles the element "entdeckungBestaetigt" by parsing its text as a boolean into the object's
 * discovery-confirmed flag.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class EntdeckungBestaetigt implements ElementCommand
{
    @Override
    public String getElementName()
    {
        return "entdeckungBestaetigt";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        // Constant false; no flag on the object is read.
        return false;
    }

    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // Boolean.parseBoolean never throws: only "true" in any letter case gives true, anything
        // else, null included, gives false.
        objekt.setEntdeckungBestaetigt(Boolean.parseBoolean(element.getValue()));
    }
}
