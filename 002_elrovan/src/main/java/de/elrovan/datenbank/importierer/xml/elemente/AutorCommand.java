/*
 * Handles the element "autor", copying its text unchanged into the object's author field.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class AutorCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        objekt.setAutor(element.getValue());
    }

    @Override
    public String getElementName()
    {
        return "autor";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        // Constant true, independent of the object's state, so the author is reported as unknown
        // even after setzteDaten ran.
        return true;
    }
}
