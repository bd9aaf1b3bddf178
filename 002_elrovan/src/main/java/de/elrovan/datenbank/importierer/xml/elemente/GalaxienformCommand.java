/*
 * Handles the element "galaxienform" by handing its "form" attribute, unparsed, to
 * setGalaxienform, a setter that can raise SQLException.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;

@AutoService(ElementCommand.class)
public final class GalaxienformCommand implements ElementCommand
{
    /**
     * Logger bound to this class, used only for the error path below.
     */
    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        try
        {
            objekt.setGalaxienform(element.getAttributeValue("form"));
        }
        catch (final SQLException e)
        {
            // Logging replaces propagation here: the exception ends at this catch and setzteDaten
            // completes without signalling the failed write.
            this.logger.error(e);
        }
    }

    @Override
    public String getElementName()
    {
        return "galaxienform";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        return objekt.isGalaxienformUnbekannt();
    }
}
