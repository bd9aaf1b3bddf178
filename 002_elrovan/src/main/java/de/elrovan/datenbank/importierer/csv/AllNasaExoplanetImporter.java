/*
 * Runs five CSV imports in a fixed sequence: Kepler names, K2 names, the NASA exoplanet list, then
 * Kepler names and K2 names again with a second pair of importer instances. Before each step the
 * shared DAO service's object-name cache is refreshed, so every step sees the names stored by the
 * step before it. run() starts each importer as its own thread and joins it before moving on.
 * importiereCsvDatei() calls the same importers synchronously in the same order and stops at the
 * first one that reports failure. interrupt() is forwarded to all five importers.
 */
package de.elrovan.datenbank.importierer.csv;

import de.elrovan.datenbank.dbmodel.api.IDAOhighService;
import de.elrovan.datenbank.importierer.api.FileImporter;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Importer für die CSV-Dateien von der NASA.
 */
public final class AllNasaExoplanetImporter extends Thread implements FileImporter {
    private final ILogging logger;
    /**
     * The two Kepler-name and two K2-name importers are separate instances: the first pair runs
     * before the exoplanet import and the second pair runs after it.
     */
    private final NasaK2NamesCsvImportierer k2NamesImporter1;
    private final NasaKeplerNamesCsvImportierer keplerNamesImporter1;
    private final NasaK2NamesCsvImportierer k2NamesImporter2;
    private final NasaKeplerNamesCsvImportierer keplerNamesImporter2;
    private final NasaExoplanetCsvImportierer nasaExoplanetImporter;
    private final IDAOhighService daoHighService;

    /**
     * The parameter order (both K2 importers, then both Kepler importers) differs from the field
     * order, so callers must pass the instances in this order.
     */
    public AllNasaExoplanetImporter(final NasaK2NamesCsvImportierer k2NamesImporter1,
                                    final NasaK2NamesCsvImportierer k2NamesImporter2,
                                    final NasaKeplerNamesCsvImportierer keplerNamesImporter1,
                                    final NasaKeplerNamesCsvImportierer keplerNamesImporter2,
                                    final NasaExoplanetCsvImportierer nasaExoplanetImporter,
                                    final IDAOhighService daoService) {
        logger = LoggingFactory.getLoggerForClass(getClass());
        this.k2NamesImporter1 = k2NamesImporter1;
        this.keplerNamesImporter1 = keplerNamesImporter1;
        this.k2NamesImporter2 = k2NamesImporter2;
        this.keplerNamesImporter2 = keplerNamesImporter2;
        this.nasaExoplanetImporter = nasaExoplanetImporter;
        daoHighService = daoService;
    }

    @Override
    public void run() {
        logger.debug("start()");
        try {
            logger.debug("reset object cache before kepler names import");
            // The cache is refreshed before every step, not just once, because the previous
            // importer may have added object names that the next one must find.
            daoHighService.updateObjektnamenCache();
            keplerNamesImporter1.start();
            // Waits until the importer has finished, so the next step never runs at the same time.
            keplerNamesImporter1.join();
            logger.debug("reset object cache before k2 names import");
            daoHighService.updateObjektnamenCache();
            k2NamesImporter1.start();
            k2NamesImporter1.join();
            logger.debug("reset object cache before NASA exoplanets import");
            daoHighService.updateObjektnamenCache();
            // The exoplanet import sits between the two name rounds, so the second Kepler and K2
            // passes can match names of objects it created.
            nasaExoplanetImporter.start();
            nasaExoplanetImporter.join();
            logger.debug("reset object cache before kepler names import");
            daoHighService.updateObjektnamenCache();
            keplerNamesImporter2.start();
            keplerNamesImporter2.join();
            logger.debug("reset object cache before k2 names import");
            daoHighService.updateObjektnamenCache();
            k2NamesImporter2.start();
            k2NamesImporter2.join();
        } catch (SQLException | InterruptedException e) {
            logger.error(e);
        }
    }

    /**
     * Only the five child importers are interrupted; super.interrupt() is not called, so this
     * thread's own interrupt flag is left unchanged.
     */
    @Override
    public void interrupt() {
        keplerNamesImporter1.interrupt();
        k2NamesImporter1.interrupt();
        keplerNamesImporter2.interrupt();
        k2NamesImporter2.interrupt();
        nasaExoplanetImporter.interrupt();
    }

    /**
     * Reports false: this importer keeps no intermediate state of its own.
     */
    @Override
    public boolean speichereZwischenstand() {
        return false;
    }

    @Override
    public boolean importiereCsvDatei() throws IOException {
        logger.debug("importiereCsvDatei()");
        try {
            logger.debug("reset object cache before kepler names import");
            daoHighService.updateObjektnamenCache();
            if (!keplerNamesImporter1.importiereCsvDatei()) { return false; }
            logger.debug("reset object cache before k2 names import");
            daoHighService.updateObjektnamenCache();
            if (!k2NamesImporter1.importiereCsvDatei()) { return false; }
            logger.debug("reset object cache before NASA exoplanets import");
            daoHighService.updateObjektnamenCache();
            if (!nasaExoplanetImporter.importiereCsvDatei()) { return false; }
            logger.debug("reset object cache before kepler names import");
            daoHighService.updateObjektnamenCache();
            if (!keplerNamesImporter2.importiereCsvDatei()) { return false; }
            logger.debug("reset object cache before k2 names import");
            daoHighService.updateObjektnamenCache();
            if (!k2NamesImporter2.importiereCsvDatei()) { return false; }
        } catch (SQLException e) {
            logger.error(e);
            return false;
        }
        return true;
    }
}
