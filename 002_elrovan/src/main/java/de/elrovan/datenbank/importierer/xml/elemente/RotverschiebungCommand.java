/*
 * Handles the element "rotverschiebung", parsing its text as a double into the object's redshift.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class RotverschiebungCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // Small values in exponent form such as "1.2e-3" parse to 0.0012.
        objekt.setRotverschiebung(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName()
    {
        return "rotverschiebung";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        // Delegated to the object's own unknown flag.
        return objekt.isRotverschiebungUnbekannt();
    }
}
