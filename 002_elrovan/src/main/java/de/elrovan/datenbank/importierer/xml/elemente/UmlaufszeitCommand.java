/*
 * Parses the "wert" attribute of the "umlaufszeit" element, not the element text, as a double into
 * the object's orbital period.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class UmlaufszeitCommand implements ElementCommand {

    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element) {
        // A non-numeric "wert" makes Double.parseDouble throw NumberFormatException, which is not
        // caught here.
        objekt.setUmlaufszeit(Double.parseDouble(element.getAttributeValue("wert")));
    }

    @Override
    public String getElementName() {
        return "umlaufszeit";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt) {
        return objekt.isUmlaufszeitUnbekannt();
    }

}
