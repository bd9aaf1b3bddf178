/*
 * Parses the "sternentstehung" element's text as an int into the object's star-formation value and
 * asks the object whether that value is unknown.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class SternentstehungCommand implements ElementCommand {

    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element) {
        // Integer.parseInt accepts only whole numbers, so text like "3.5" throws
        // NumberFormatException, which propagates to the caller.
        objekt.setSternentstehung(Integer.parseInt(element.getValue()));
    }

    @Override
    public String getElementName() {
        return "sternentstehung";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt) {
        return objekt.isSternentstehungUnbekannt();
    }

}
