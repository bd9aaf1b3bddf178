/*
 * Reads the text of the "sh" element as a double into the object's apparent brightness and lets
 * the object report whether that value is still unknown; @AutoService lists the class as an
 * ElementCommand service for ServiceLoader.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class ScheinbareHelligkeitCommand implements ElementCommand {

    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element) {
        // Text that is not a number makes Double.parseDouble throw NumberFormatException, which is
        // not caught here.
        objekt.setScheinbareHelligkeit(Double.parseDouble(element.getValue()));
    }

    @Override
    public String getElementName() {
        return "sh";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt) {
        return objekt.isScheinbareHelligkeitUnbekannt();
    }

}
