/*
 * Opens the database through the connector singleton, then decides by the category table whether a
 * new database must be built. An empty or unreadable table leads to schema creation, default data
 * import, migration and the solar system XML import; any other result leads to migration only.
 * Closing and defragmenting go through the same connector object. The public open, close and
 * defragment methods are synchronized on the class, so they never overlap each other.
 */
package de.elrovan.datenbankkern;

import com.google.inject.Injector;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datenbank.dto.InjectionDtoFactory;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.importierer.threads.ImportListener;
import de.elrovan.datenbank.importierer.xml.ImportthreadXML;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.IStandarddatenImporter;
import de.elrovan.datenbankkern.impl.Datenbankmigrator;
import de.elrovan.datenbankkern.impl.repos.KategorienRepository;
import de.elrovan.datenbankkern.impl.tabellenmanipulation.DatenbankSchemaGenerator;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;

/**
 * For opening and closing the database.
 */
public final class Datenbanksteuerer {
    private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(Datenbanksteuerer.class);

    /**
     * Can not be instantiated.
     */
    private Datenbanksteuerer() {
    }

    /**
     * Öffnet die Datenbank
     */
    public synchronized static void oeffnen(final boolean inFileDb, final String pfad) throws IOException, SQLException,
            ClassNotFoundException {
        // The first call to getInjector creates the injector and with it every eager singleton,
        // including this connector.
        final IDatenbankverbinder instance = BeanFactory.getInjector().getInstance(IDatenbankverbinder.class);

        instance.open(inFileDb, pfad);

        /* Ist die Kategorietabelle leer oder nicht lesbar, wird das Schema neu erzeugt, mit Standarddaten
         * befüllt, migriert und das Sonnensystem importiert; andernfalls wird migriert.
         */
        boolean leer = false;

        try {
            final QKategorie k = QKategorie.kategorie;
            // Fetches all category rows and treats an empty list as a new database; for example
            // zero rows gives leer = true, while one or more rows leave it false so that only
            // migration runs.
            if (Check.isEmpty(instance.getQueryFactory().selectFrom(k).fetch())) {
                leer = true;
            }
        } catch (final RuntimeException e) {
            LOGGER.trace("test ob DB leer", e);
            leer = true;
        }


        if (leer) {
            LOGGER.info("Create DB Tables...");
            final DatenbankSchemaGenerator gen = new DatenbankSchemaGenerator(instance);
            gen.erstelleSchemaNeu();
            LOGGER.info("Import default data...");
            final IStandarddatenImporter importer = BeanFactory.getInjector().getInstance(IStandarddatenImporter.class);
            importer.importiereInitialDaten();
            // Migration runs after the default data and before the solar system import, so the XML
            // import writes into the migrated schema.
            migriereDb();
            importiereSonnensystem();
        } else {
            migriereDb();
        }
    }

    /**
     * Importiert die Sonne und ihre acht Planeten (sonnensystem.xml neben dieser Klasse) mit dem
     * XML-Import des Datenbankmoduls; er prüft gegen database/elrovan_schema.xsd im Arbeitsordner.
     */
    private static void importiereSonnensystem() throws IOException {
        // ImportthreadXML reads a File, so the classpath resource is first copied to a temporary
        // file; a missing resource yields a null stream and Files.copy then throws.
        final Path datei = Files.createTempFile("sonnensystem", ".xml");
        try (InputStream daten = Datenbanksteuerer.class.getResourceAsStream("sonnensystem.xml")) {
            Files.copy(daten, datei, StandardCopyOption.REPLACE_EXISTING);
        }
        // This is the injector of the dbmodel package's BeanFactory, not the one in this package,
        // so the repository and connector handed to the importer come from that injector's
        // bindings.
        final Injector injector = de.elrovan.datenbank.dbmodel.BeanFactory.getInjector();
        final ParameterDto parameter = new ParameterDto(SprachcontainerFabrik.getSprachcontainer(), SternbildSprache.LATEINISCH,
                injector.getInstance(KategorienRepository.class));
        final ImportthreadXML xml = new ImportthreadXML(datei.toFile(), null, parameter, null,
                InjectionDtoFactory.createInjectionDto(injector), injector.getInstance(IDatenbankverbinder.class));
        // mit Listener beendet der Import ohne Dialog weder das Programm noch räumt er die Datenbank auf
        xml.registerListener(new ImportListener() {
            @Override
            public void exceptionOccured(final Exception e) {
                LOGGER.error("Sonnensystem nicht importiert", e);
            }

            @Override
            public void afterImport() {
                LOGGER.info("Sonnensystem importiert");
            }
        });
        // executeSync runs the import on the calling thread, so the temporary file is deleted only
        // after the import has finished.
        xml.executeSync();
        Files.delete(datei);
    }

    /**
     * Not synchronized, unlike the other public methods; oeffnen calls it in both branches.
     */
    public static void migriereDb() throws SQLException {
        final Datenbankmigrator migrator = BeanFactory.getInjector().getInstance(Datenbankmigrator.class);
        migrator.migriere();
    }

    public synchronized static void schliessen() throws SQLException {
        final IDatenbankverbinder instance = BeanFactory.getInjector().getInstance(IDatenbankverbinder.class);
        instance.close();
    }

    public synchronized static void defragAndSchliessen() throws SQLException {
        final IDatenbankverbinder instance = BeanFactory.getInjector().getInstance(IDatenbankverbinder.class);
        instance.defragAndClose();
    }

}
