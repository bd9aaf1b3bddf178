/*
 * Handles the element "entdeckungsdatum", storing its text as the discovery date without parsing
 * it.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class EntdeckungsdatumCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // The raw string is passed on as is, so no date format is checked here.
        objekt.setEntdeckungsdatum(element.getValue());
    }

    @Override
    public String getElementName()
    {
        return "entdeckungsdatum";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        // Unknown state comes from the object's own flag.
        return objekt.isEntdeckungsdatumUnbekannt();
    }
}
