/*
 * Copies the "form" attribute of the "sternhaufenform" element into the object's cluster form as
 * text, with no parsing, and asks the object whether that form is unknown.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;

@AutoService(ElementCommand.class)
public final class SternhaufenformCommand implements ElementCommand {

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element) {
        // The setter declares SQLException; it is only logged, so setzteDaten returns normally and
        // the caller gets no sign of the failure.
        try {
            objekt.setSternhaufenform(element.getAttributeValue("form"));
        } catch (final SQLException e) {
            logger.error(e);
        }
    }

    @Override
    public String getElementName() {
        return "sternhaufenform";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt) {
        return objekt.isSternhaufenformUnbekannt();
    }

}
