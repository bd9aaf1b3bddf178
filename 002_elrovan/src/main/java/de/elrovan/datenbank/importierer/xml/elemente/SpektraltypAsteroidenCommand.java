/*
 * Copies the "typ" attribute of the "spektraltyp_asteroiden" element into the object's spectral
 * class, the same field SpektraltypCommand fills, so both commands share one unknown check.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;

@AutoService(ElementCommand.class)
public final class SpektraltypAsteroidenCommand implements ElementCommand {

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element) {
        // The setter declares SQLException; it is only logged and not rethrown, so setzteDaten
        // returns normally and the caller gets no sign of the failure.
        try {
            objekt.setSpektralklasse(element.getAttributeValue("typ"));
        } catch (final SQLException e) {
            logger.error(e);
        }
    }

    @Override
    public String getElementName() {
        return "spektraltyp_asteroiden";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt) {
        return objekt.isSpektralklasseUnbekannt();
    }

}
