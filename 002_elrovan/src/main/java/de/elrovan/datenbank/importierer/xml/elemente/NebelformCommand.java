/*
 * Handles the element "nebelform", passing the "form" attribute string to setNebelform and logging
 * any SQLException that setter raises.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;

@AutoService(ElementCommand.class)
public final class NebelformCommand implements ElementCommand
{
    /**
     * Class-named logger held per instance for the catch branch.
     */
    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        try
        {
            objekt.setNebelform(element.getAttributeValue("form"));
        }
        catch (final SQLException e)
        {
            // After logging, execution simply continues past the catch, so one failed nebula form
            // does not abort setzteDaten with an exception.
            this.logger.error(e);
        }
    }

    @Override
    public String getElementName()
    {
        return "nebelform";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        return objekt.isNebelformUnbekannt();
    }
}
