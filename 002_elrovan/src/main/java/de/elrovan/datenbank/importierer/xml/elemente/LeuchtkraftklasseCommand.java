/*
 * Handles the element "leuchtkraftklasse", forwarding the string in its "klasse" attribute to
 * setLeuchtkraftklasse, which declares SQLException.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;

@AutoService(ElementCommand.class)
public final class LeuchtkraftklasseCommand implements ElementCommand
{
    /**
     * Per-instance logger keyed to this class for reporting setter failures.
     */
    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        try
        {
            objekt.setLeuchtkraftklasse(element.getAttributeValue("klasse"));
        }
        catch (final SQLException e)
        {
            // Only SQLException is caught; it is logged and swallowed, while any unchecked
            // exception from the setter still propagates to the caller.
            this.logger.error(e);
        }
    }

    @Override
    public String getElementName()
    {
        return "leuchtkraftklasse";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        return objekt.isLeuchtkraftklasseUnbekannt();
    }
}
