/*
 * Handles the element "astro_ex_noise_sig": its text is parsed as a double and stored through
 * setGaiaAstroExNoiseSig.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class GaiaAstroExNoiseSigCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        objekt.setGaiaAstroExNoiseSig(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName()
    {
        // The element name uses underscores while the setter does not; the lookup key must match
        // this string exactly.
        return "astro_ex_noise_sig";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        return objekt.isGaiaAstroExNoiseSigUnbekannt();
    }
}
