/*
 * Gathers figures for the web pages from three sources. The version is read from the
 * configuration, the confirmed-exoplanet count comes from the high-level DAO service, and the
 * project and discoverer counts come from the discoverer repository. The service and the
 * repository are fetched once from the injector in the constructor. Nothing is cached, so every
 * getter queries again.
 */
package de.elrovan.datenbank.webseite;

import com.google.inject.Injector;

import de.elrovan.datenbank.dbmodel.api.IDAOhighService;
import de.elrovan.datenbankkern.api.repos.IEntdeckerRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;

import java.io.IOException;

/**
 * Kennzahlen von Elrovan für die Webseiten: Version und Umfang der Exoplanetendaten.
 */
public class ElrovanInfoCollector {

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
    private final IDAOhighService daoHighService;
    private final IEntdeckerRepository entdeckerRepository;

    public ElrovanInfoCollector(final Injector injector) {
        this.daoHighService = injector.getInstance(IDAOhighService.class);
        this.entdeckerRepository = injector.getInstance(IEntdeckerRepository.class);
    }

    /**
     * @return die Version aus der Konfiguration, leer wenn sie nicht lesbar ist
     */
    public String getElrovanVersion() {
        try {
            return KonfiguratorFabrik.getKonfigurator().read().getVersion();
        } catch (final IOException e) {
            // A failed read is logged and returned as an empty string, so callers get no version
            // instead of an exception.
            logger.error(e);
            return "";
        }
    }

    /**
     * @return Anzahl der bestätigten Exoplaneten
     */
    public long getAnzahlExoplaneten() {
        return daoHighService.countBestaetigteExoplaneten();
    }

    /**
     * @return Anzahl der Projekte (Entdecker vom Typ Projekt)
     */
    public int getAnzahlExoplanetenProjekte() {
        // The whole list is loaded and only its size is kept, so the count is exactly the number
        // of entries the repository returns.
        return entdeckerRepository.findAllDiscovererTeams().size();
    }

    /**
     * @return Anzahl der Personen, die Exoplaneten entdeckt haben
     */
    public int getAnzahlExoplanetenEntdecker() {
        return entdeckerRepository.findAllExoplanetDiscovererPersons().size();
    }
}
