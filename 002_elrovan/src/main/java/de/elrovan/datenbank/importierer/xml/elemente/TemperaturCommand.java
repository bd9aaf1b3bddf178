/*
 * Parses the "temperatur" element's text as a double into the object's temperature and leaves the
 * unknown check to the object.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class TemperaturCommand implements ElementCommand {

    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element) {
        // Values such as "5778" or "5.8e3" parse; any other text throws NumberFormatException out
        // of this method.
        objekt.setTemperatur(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName() {
        return "temperatur";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt) {
        return objekt.isTemperaturUnbekannt();
    }

}
