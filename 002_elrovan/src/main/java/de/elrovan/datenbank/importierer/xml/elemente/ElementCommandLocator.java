/*
 * Builds a lookup from XML element names to ElementCommand implementations found through
 * java.util.ServiceLoader, which reads the service registrations that @AutoService generates.
 */
package de.elrovan.datenbank.importierer.xml.elemente;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

public final class ElementCommandLocator
{
    private final Map<String, ElementCommand> commands = new HashMap<>(30);

    public ElementCommandLocator(final boolean initialisiere)
    {
        // Two commands with the same element name leave only the one loaded last in the map.
        ServiceLoader.load(ElementCommand.class).forEach(c -> this.commands.put(c.getElementName(), c));
        if (this.commands.isEmpty())
        {
            throw new IllegalStateException("Google Auto-Service failed");
        }
    }

    public ElementCommand getCommandForElementName(final String elementName)
    {
        // Returns null for a name no command claims.
        return this.commands.get(elementName);
    }
}
