/*
 * Fills both parts of a spectral type from one element: attribute "klasse1" becomes the class text
 * and "klasse2" a number. The spectral-class field and its unknown check are shared with
 * SpektraltypAsteroidenCommand.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;

@AutoService(ElementCommand.class)
public final class SpektraltypCommand implements ElementCommand {

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element) {
        // The two setters run in order, so an SQLException from the first skips the second; a
        // non-numeric "klasse2" raises NumberFormatException, which this catch does not cover.
        try {
            objekt.setSpektralklasse(element.getAttributeValue("klasse1"));
            objekt.setSpektralklasse2(Double.parseDouble(element.getAttributeValue("klasse2")));
        } catch (final SQLException e) {
            logger.error(e);
        }
    }

    @Override
    public String getElementName() {
        return "spektraltyp_sterne_brzwerge";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt) {
        return objekt.isSpektralklasseUnbekannt();
    }

}
