/*
 * Handles the element "metallizitaet", parsing its text as a double into the object's metallicity.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class MetallizitaetCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // A leading minus sign is accepted: "-0.3" parses to -0.3.
        objekt.setMetallizitaet(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName()
    {
        return "metallizitaet";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        // Unknown state is taken from the object's own flag.
        return objekt.isMetallizitaetUnbekannt();
    }
}
