/*
 * Handles the XML element "ah" by parsing its text as a double and storing it as the object's
 * absolute brightness.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class AbsoluteHelligkeitCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // Text like "4.83" becomes 4.83; non-numeric text throws NumberFormatException, which is
        // not caught here.
        objekt.setAbsoluteHelligkeit(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName()
    {
        return "ah";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        return objekt.isAbsoluteHelligkeitUnbekannt();
    }
}
