/*
 * Handles the element "exzentritaet": its text is parsed as a double and stored as the object's
 * eccentricity.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class ExzentritaetCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // Decimal points only; "0,2" with a comma throws NumberFormatException because parseDouble
        // ignores locale.
        objekt.setExzentritaet(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName()
    {
        return "exzentritaet";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        // Delegated to the object's own flag.
        return objekt.isExzentritaetUnbekannt();
    }
}
