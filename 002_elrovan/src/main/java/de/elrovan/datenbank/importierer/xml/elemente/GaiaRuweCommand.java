/*
 * Handles the element "ruwe" by parsing its text as a double and storing it with setGaiaRuwe.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class GaiaRuweCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // Text such as "1.4" gives 1.4; "NaN" and "Infinity" are also accepted by parseDouble.
        objekt.setGaiaRuwe(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName()
    {
        return "ruwe";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        return objekt.isGaiaRuweUnbekannt();
    }
}
