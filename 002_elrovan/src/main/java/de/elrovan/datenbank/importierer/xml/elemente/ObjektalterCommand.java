/*
 * Handles the element "alter" by parsing its text as a double and storing it through
 * setAlterInMrdJahre.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class ObjektalterCommand implements ElementCommand
{
    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        // The number is stored as given, with no unit conversion, so the XML must already hold the
        // unit this setter expects.
        objekt.setAlterInMrdJahre(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName()
    {
        return "alter";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        return objekt.isAlterInMrdJahreUnbekannt();
    }
}
