/*
 * Handles the element "albedo": its text content is parsed as a double into the object's albedo,
 * and the unknown check defers to the object.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class AlbedoCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // Empty or blank text makes parseDouble throw NumberFormatException.
        objekt.setAlbedo(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName()
    {
        return "albedo";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        return objekt.isAlbedoUnbekannt();
    }
}
