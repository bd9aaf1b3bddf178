package de.elrovan.datenbank.util;

import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;

import java.io.IOException;

/**
 * Zentralisiert das User-Agent-String-Format für alle HTTP-Aufrufe.
 *
 * <p>Version und Homepage-Hostname werden aus der Konfiguration gelesen; bei einem
 * IO-Fehler werden feste Testwerte verwendet.</p>
 */
public final class UserAgentFactory {

    private UserAgentFactory() {
        // static utility
    }

    /**
     * Liefert den User-Agent-String für HTTP-Anfragen.
     *
     * @return User-Agent-String im Format {@code Elrovan/v<version> (https://www.<host>)}
     */
    public static String getUserAgent() {
        // The configuration is read again on every call and never cached.
        String version;
        String homepageHostname;

        try {
            KonfigurationDTO dto = KonfiguratorFabrik.getKonfigurator().read();
            version = dto.getVersion();
            homepageHostname = dto.getHomepageHostname();
        } catch (IOException e) {
            LoggingFactory.getLoggerForClass(UserAgentFactory.class).error(e);
            version = "6.33-test";
            homepageHostname = "stargazer-app.example";
        }

        return "Elrovan/v" + version + " (https://www." + homepageHostname + ")";
    }
}
