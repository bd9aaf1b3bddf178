/*
 * Handles the element "entfernung" by parsing its "wert" attribute, not its text, as a double into
 * the object's distance.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class EntfernungCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // Unlike DurchmesserCommand, no "einheit" attribute is checked here, so the number is
        // stored as given.
        objekt.setEntfernung(Double.parseDouble(element.getAttributeValue("wert")));
    }

    @Override
    public String getElementName()
    {
        return "entfernung";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        return objekt.isEntfernungUnbekannt();
    }
}
