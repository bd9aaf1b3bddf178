/*
 * Handles the element "geschwindigkeit": its text becomes a double stored as the object's speed.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class GeschwindigkeitCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // If getValue returns null, parseDouble throws NullPointerException rather than
        // NumberFormatException.
        objekt.setGeschwindigkeit(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName()
    {
        return "geschwindigkeit";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        // Delegated to the object's own unknown flag.
        return objekt.isGeschwindigkeitUnbekannt();
    }
}
