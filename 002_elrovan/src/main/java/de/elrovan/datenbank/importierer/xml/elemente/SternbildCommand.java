/*
 * Stores the "bezeichnung" attribute of the "sternbild" element as the object's constellation
 * name.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;

@AutoService(ElementCommand.class)
public final class SternbildCommand implements ElementCommand {

    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element) {
        objekt.setSternbildLATBezeichnung(element.getAttributeValue("bezeichnung"));
    }

    @Override
    public String getElementName() {
        return "sternbild";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt) {
        // Unknown means the stored name is exactly "unbekannt"; calling equals on the literal
        // gives false instead of failing when the name is null.
        return "unbekannt".equals(objekt.getSternbildLATBezeichnung());
    }

}
