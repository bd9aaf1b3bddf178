/*
 * Handles the element "rv_error" by parsing its text as a double and storing it with
 * setGaiaRvError.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class GaiaRvErrorCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // Exponent notation parses too: "2.5E-1" becomes 0.25.
        objekt.setGaiaRvError(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName()
    {
        return "rv_error";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        // Unknown state is read from the object.
        return objekt.isGaiaRvErrorUnbekannt();
    }
}
