/*
 * Reads the "timestamp" element's text as a JDBC Timestamp and stores it on the object.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.Timestamp;

@AutoService(ElementCommand.class)
public final class TimestampCommand implements ElementCommand {

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element) {
        try {
            // Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss[.f...] form; anything
            // else raises IllegalArgumentException, which is logged, and setStamp is then never
            // called.
            objekt.setStamp(Timestamp.valueOf(element.getValue()));
        } catch (final IllegalArgumentException e) {
            logger.error(e);
        }
    }

    @Override
    public String getElementName() {
        return "timestamp";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt) {
        // the stamp is always treated as unknown
        return true;
    }

}
