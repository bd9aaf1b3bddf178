/*
 * Handles the element "galaxienart", passing its "art" attribute as a string to the object's
 * galaxy-type setter, which may throw SQLException.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import com.google.auto.service.AutoService;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;

@AutoService(ElementCommand.class)
public final class GalaxienartCommand implements ElementCommand
{
    /**
     * One logger per command instance, named after this class.
     */
    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    @Override
    public void setzteDaten(final IElrovanObjekt objekt, final XmlElement element)
    {
        try
        {
            objekt.setGalaxienart(element.getAttributeValue("art"));
        }
        catch (final SQLException e)
        {
            // The SQLException is logged and not rethrown, so setzteDaten returns normally and the
            // caller sees no failure.
            this.logger.error(e);
        }
    }

    @Override
    public String getElementName()
    {
        return "galaxienart";
    }

    @Override
    public boolean istWertUnbekannt(final IElrovanObjekt objekt)
    {
        return objekt.isGalaxienartUnbekannt();
    }
}
