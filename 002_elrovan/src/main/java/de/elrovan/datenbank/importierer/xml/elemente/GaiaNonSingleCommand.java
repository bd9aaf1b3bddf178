/*
 * Handles the element "gaia_non_single" by turning its text into a GaiaNonSingleStar constant.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.GaiaNonSingleStar;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class GaiaNonSingleCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // Enum.valueOf matches the constant name exactly and case-sensitively; unknown text throws
        // IllegalArgumentException and null text throws NullPointerException, neither caught here.
        objekt.setGaiaNonSingle(GaiaNonSingleStar.valueOf(element.getValue()));
    }

    @Override
    public String getElementName()
    {
        return "gaia_non_single";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        return objekt.isGaiaNonSingleUnbekannt();
    }
}
