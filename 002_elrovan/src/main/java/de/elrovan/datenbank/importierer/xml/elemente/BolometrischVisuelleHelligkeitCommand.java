/*
 * Handles the element "B-V": its text is parsed as a double and stored through setBV, with the
 * unknown check taken from the object's isBVUnbekannt.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class BolometrischVisuelleHelligkeitCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        objekt.setBV(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName()
    {
        // The hyphen is part of the name, so the lookup key must match "B-V" exactly.
        return "B-V";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        return objekt.isBVUnbekannt();
    }
}
