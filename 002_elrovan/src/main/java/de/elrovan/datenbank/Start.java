/*
 * Entry point of the database module, usable both as a GUI and as a command-line batch runner.
 * main turns the first argument into one static mode flag, plus a limit or import path where
 * needed, then builds a Start with the default configuration and calls showDialog. showDialog
 * obtains the Guice injector asynchronously, and detectStartModeAndShowDialog then either runs the
 * selected batch job followed by exitApp or builds the DatenbankDialogControler. The controller
 * assignment and springeZuObjekt share the instance lock, so a jump requested before the window
 * exists is stored in offenerSprung and replayed once it stands. exitApp closes the database and
 * ends the VM only when a batch flag is set.
 */
package de.elrovan.datenbank;

import com.google.inject.Injector;

import de.elrovan.datamodel.api.KoordinatenFormat;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datenbank.api.IStart;
import de.elrovan.datenbank.dbbereinigung.Mehrfacheintraege;
import de.elrovan.datenbank.dbmodel.api.IDAOhighService;
import de.elrovan.datenbank.dto.InjectionDto;
import de.elrovan.datenbank.dto.InjectionDtoFactory;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.importierer.csv.CtoiToiCsvImportierer;
import de.elrovan.datenbank.importierer.gaia.GaiaDataOnlineImportService;
import de.elrovan.datenbank.importierer.xml.ImportthreadXML;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.datenbank.phtebs.PhtEbCandidateAnalyzer;
import de.elrovan.datenbank.reparatur.Repairthread;
import de.elrovan.datenbank.reparatur.ReparaturDialog;
import de.elrovan.datenbank.webseite.CandidateExoplanetsWebsiteGenerator;
import de.elrovan.datenbank.webseite.ConfirmedExoplanetsWebsiteGenerator;
import de.elrovan.datenbank.webseite.ExoplanetenJagdtWebseitengenerator;
import de.elrovan.datenbank.xmlschema.XmlSchemaService;
import de.elrovan.datenbankkern.BeanFactory;
import de.elrovan.datenbankkern.Datenbanksteuerer;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IEntdeckungsmethodenRepository;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.IZwischentabellenRepository;
import de.elrovan.datenbankkern.impl.Datenbankmigrator;
import de.elrovan.datenbankkern.impl.repos.KategorienRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.errorlogger.api.Modulnummer;
import de.elrovan.guidesigner.IElrovanModul;
import de.elrovan.guidesigner.statusfenster.AsyncLoadingScreenCallbackExecutor;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

import javax.swing.JOptionPane;

/**
 * EinsprungPunkt des Datenbankmoduls.
 *
 *
 */
public final class Start implements IStart, IElrovanModul {

    private final ILogging logger;
    private final ISprachcontainer i18n;
    private final AsyncLoadingScreenCallbackExecutor asyncLoadingScreenCallbackExecutor;
    /**
     * Built in detectStartModeAndShowDialog; importXmlDatei and the batch jobs read it, so they
     * need that method to have run first.
     */
    private ParameterDto parameter;
    /**
     * Stays null until the GUI branch has shown the controller; it is written under the instance
     * lock that springeZuObjekt also holds.
     */
    private DatenbankDialogControler datenbankDialogControler;
    /**
     * Null until showDialog copies it from the configuration or the setter is called.
     */
    private SternbildSprache sternbildSprache;
    private KoordinatenFormat koordinatenFormat;
    /**
     * Ein Sprung, der angefragt wurde, während das Fenster noch aufgebaut wird.
     */
    private String offenerSprung;

    /**
     * Static mode switches written only by main. Its else-if chain sets exactly one of them per
     * valid call; a Start created without main sees them all false and opens the dialog.
     */
    private static boolean sqlExport = false;
    private static boolean backupWiderHerstellen = false;
    private static boolean neuesXmlSchemaErstellen = false;
    private static boolean eintraegeAnalysieren = false;
    private static boolean importiereBilder = false;
    private static boolean importCtoi = false;
    private static boolean exportCtoi = false;
    private static boolean exportConfirmed = false;
    private static boolean exportWebsite = false;
    private static boolean gaiaDataDownload = false;
    /**
     * The limits stay 0 until main sets them; without a second argument main uses 10 for Gaia
     * download, 1 for PHT EB analysis and 10 for the star update.
     */
    private static int gaiaDataDownloadLimit = 0;
    private static boolean phtEbAnalysis = false;
    private static int phtEbAnalysisLimit = 0;
    private static boolean starUpdate = false;
    private static int starUpdateLimit = 0;
    /**
     * Absolute path of the XML file; a non-null value selects the XML import mode.
     */
    private static String importFile = null;

    private final KonfigurationDTO konfigurationDTO;

    /**
     * Konstruktor.
     *
     * @param konfigurationDTO KonfigurationDTO
     */
    public Start(final KonfigurationDTO konfigurationDTO) {
        this.konfigurationDTO = konfigurationDTO;
        logger = LoggingFactory.getLoggerForModule(Modulnummer.HAUPTLOG);
        this.i18n = SprachcontainerFabrik.getSprachcontainer();
        this.asyncLoadingScreenCallbackExecutor = new AsyncLoadingScreenCallbackExecutor();
    }

    @Override
    public void exitApp() {
        // With no batch flag set, exitApp returns at once, so in plain dialog mode it does
        // nothing. The four flags tested separately in the next line have the same effect as those
        // in ausfuehren.
        boolean ausfuehren = importFile != null || importiereBilder || importCtoi || gaiaDataDownload || phtEbAnalysis || starUpdate
                || sqlExport || exportConfirmed || exportWebsite;
        if (!ausfuehren && !exportCtoi && !eintraegeAnalysieren && !neuesXmlSchemaErstellen && !backupWiderHerstellen) { return; }

        DatenbankDialog dialog = null;
        // Without a controller, as in batch runs, the loading screen gets a null parent.
        if (datenbankDialogControler != null) {
            dialog = datenbankDialogControler.getDatenbankDialog();
        }
        asyncLoadingScreenCallbackExecutor.execute(dialog, () -> {
            try {
                // Only the XML import and the duplicate analysis take the defragmenting shutdown.
                // For example, -webseite just closes, while -doppelte defragments first.
                if (importFile == null && !eintraegeAnalysieren) {
                    Datenbanksteuerer.schliessen();
                } else {
                    logger.info("Datenbank wird herunter gefahren und defragmentiert");
                    Datenbanksteuerer.defragAndSchliessen();
                }
            } catch (SQLException e) {
                // A failed close is only logged; the success message and System.exit(0) still
                // follow, so the process ends with status 0 either way.
                logger.error(e);
            }
            logger.info("Datenbank herunterfahren war erfolgreich");
            System.exit(0);
        });

    }

    @Override
    public SternbildSprache getSternbildSprache() {
        return sternbildSprache;
    }

    @Override
    public void setSternbildSprache(SternbildSprache sternbildSprache) {
        this.sternbildSprache = sternbildSprache;
        // The language is also pushed into the BeanFactory singleton so the database layer uses
        // the same setting.
        BeanFactory.getInstance().setSternbildsprache(this.sternbildSprache);
    }

    /**
     * Logs the title at warn level when an exception is given, otherwise at info. The detail is
     * logged together with the exception, or on its own at info. title and detail are dereferenced
     * on every call, so both must be non-null. Example: a null exception, empty title and detail
     * "x" logs only info "x". The error dialog depends only on showDialog.
     */
    public void error(Exception exception, String detail, String title, boolean showDialog) {

        if (exception != null && !title.isEmpty()) {
            logger.warn(title);
        } else if (exception == null && !title.isEmpty()) {
            logger.info(title);
        }
        if (exception != null && detail.isEmpty()) {
            logger.error(exception);
        } else if (exception != null) {
            logger.error(detail, exception);
        } else if (!detail.isEmpty()) {
            logger.info(detail);
        }
        if (showDialog) {
            JOptionPane.showMessageDialog(null, detail, title, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * @param args command lines arguments
     * @throws IOException IOException
     */
    public static void main(final String[] args) throws IOException {
        // Only args[0] selects the mode, and an empty array throws ArrayIndexOutOfBoundsException
        // here. "-import" needs exactly two arguments; "-import" alone falls through to the
        // unknown-parameter branch and throws.
        if ("-sqlexport".equals(args[0])) {
            sqlExport = true;
        } else if ("-doppelte".equals(args[0])) {
            eintraegeAnalysieren = true;
        } else if ("-backup".equals(args[0])) {
            backupWiderHerstellen = true;
        } else if ("-import".equals(args[0]) && args.length == 2) {
            File file = new File(args[1]);
            // A missing file aborts in main before any Start or database access is created.
            if (!file.exists()) {
                String message = "Xml Import abgebrochen. Die Datei " + file.getAbsolutePath() + " existiert nicht!";
                LoggingFactory.getLoggerForClass(Start.class).warn(message);
                throw new IllegalArgumentException(message);
            }
            importFile = file.getAbsolutePath();
            LoggingFactory.getLoggerForClass(Start.class).info("import started with file " + file.getName());
        } else if ("-s".equals(args[0])) {
            neuesXmlSchemaErstellen = true;
            LoggingFactory.getLoggerForClass(Start.class).info("xsd schema generation started");
        } else if ("-importpics".equals(args[0])) {
            importiereBilder = true;
        } else if ("-webseite".equals(args[0])) {
            exportWebsite = true;
        } else if ("-import_ctoi".equals(args[0])) {
            importCtoi = true;
        } else if ("-webseite_ctoi".equals(args[0])) {
            exportCtoi = true;
        } else if ("-webseite_confirmed".equals(args[0])) {
            exportConfirmed = true;
        } else if ("-gaia_download".equals(args[0])) {
            gaiaDataDownload = true;
            if (args.length == 2) {
                // The second argument must be an integer or parseInt throws NumberFormatException;
                // with three or more arguments the default limit is used.
                gaiaDataDownloadLimit = Integer.parseInt(args[1]);
            } else {
                gaiaDataDownloadLimit = 10;
            }
        } else if ("-pht_eb_analysis".equals(args[0])) {
            phtEbAnalysis = true;
            if (args.length == 2) {
                phtEbAnalysisLimit = Integer.parseInt(args[1]);
            } else {
                phtEbAnalysisLimit = 1;
            }
        } else if ("-star_update".equals(args[0])) {
            starUpdate = true;
            if (args.length == 2) {
                starUpdateLimit = Integer.parseInt(args[1]);
            } else {
                starUpdateLimit = 10;
            }
        } else {
            LoggingFactory.getLoggerForClass(Start.class).warn("unknown parameter: " + Arrays.toString(args));
            throw new IllegalArgumentException("unbekannter Parameter: " + Arrays.toString(args));
        }

        KonfigurationDTO dto =
                KonfiguratorFabrik.getKonfigurator().getDefault();
        (new Start(dto)).showDialog();
    }

    @Override
    public void showDialog() {
        // A repeated call only shows the existing controller again and skips all setup.
        if (datenbankDialogControler != null) {
            // Show window & wait for user to close it
            datenbankDialogControler.showDialog();
        } else {
            logger.info("Datenbank Modul gestartet");
            logger.info("Einstellungen laden...");
            koordinatenFormat = konfigurationDTO.getKoordinatenFormat();
            sternbildSprache = konfigurationDTO.getSternbildSprache();

            // Main GUI Dialog starten
            asyncLoadingScreenCallbackExecutor.execute(null, () -> {
                // The injector is fetched inside the async task. The waiting dialog is switched
                // off once it is available, before the mode-specific work runs.
                final Injector injector = de.elrovan.datenbank.dbmodel.BeanFactory.getInjector();
                asyncLoadingScreenCallbackExecutor.disableWaitingDialog();
                detectStartModeAndShowDialog(injector);
            });
            // Logged right after the hand-off; the task may still be running.
            logger.info("Async Ausführer gestartet");
        }
    }

    /**
     * @param injector Injector
     */
    private void detectStartModeAndShowDialog(final Injector injector) {
        // parameter must exist before any branch below, since the repair, import and GUI paths all
        // receive it.
        parameter = new ParameterDto(this.i18n, this.sternbildSprache ,injector.getInstance(KategorienRepository.class));
        // The repair thread is joined, so repair finishes before the mode chain below runs. On
        // failure exitApp is requested, and because backupWiderHerstellen is set it does not
        // return early.
        if (backupWiderHerstellen) {
            try {
                final Repairthread repairthread = new Repairthread(new ReparaturDialog(parameter, injector.getInstance(IDAOhighService.class)), this, parameter, injector.getInstance(IDAOhighService.class));
                repairthread.start();
                repairthread.join();
            } catch (Exception e) {
                logger.error(e);
                System.err.println(e.getMessage());
                exitApp();
            }
        }
        // Each batch branch ends with exitApp, which closes the database and exits the VM on the
        // loading-screen executor. Only the final else branch builds the GUI.
        if (sqlExport) {
            runDbSqlExport(injector);
            exitApp();
        } else if (eintraegeAnalysieren) {
            final Mehrfacheintraege mehrfacheintraege =
                    new Mehrfacheintraege(injector.getInstance(IObjektnamenRepository.class), injector.getInstance(IDatenbankverbinder.class));
            // The three duplicate checks run in this fixed order before shutdown.
            mehrfacheintraege.pruefeDeepSky();
            mehrfacheintraege.pruefeKoordinaten();
            mehrfacheintraege.pruefePlaneten();
            exitApp();
        } else if (neuesXmlSchemaErstellen) {
            try {
                final Datenbankmigrator dbMigrator = injector.getInstance(Datenbankmigrator.class);
                logger.info("aktuelle DB Schema Version: " + dbMigrator.getDatenbankVersion());
                final XmlSchemaService xmlSchemaService = new XmlSchemaService(injector.getInstance(IEntdeckungsmethodenRepository.class), injector.getInstance(IKategorienRepository.class),  konfigurationDTO);
                xmlSchemaService.generiereXMLSchema();
            } catch (Exception e) {
                logger.error(e);
                System.err.println(e.getMessage());
            }
            exitApp();
        } else if (importiereBilder) {
            SternbildBildImportierer.importiereDatei(injector.getInstance(IZwischentabellenRepository.class));
            exitApp();
        } else if (importCtoi) {
            // A separate InjectionDto is built from the module injector to supply the catalogue
            // recogniser and repositories to the CSV importer.
            final InjectionDto dto = InjectionDtoFactory.createInjectionDto(de.elrovan.datenbank.dbmodel.BeanFactory.getInjector());
            final Katalogerkenner katalogerkenner = dto.getKatalogerkenner();
            try {
                final CtoiToiCsvImportierer csvImportierer = new CtoiToiCsvImportierer(parameter, dto, katalogerkenner, null, "temp", konfigurationDTO, true);
                csvImportierer.importiereCsvDatei();
            } catch (IOException e) {
                // Only IOException is caught, so shutdown still follows a failed CSV import.
                logger.error(e);
            }
            exitApp();
        } else if (exportCtoi) {
            final CandidateExoplanetsWebsiteGenerator exoplanetWebsiteGenerator = new CandidateExoplanetsWebsiteGenerator();
            exoplanetWebsiteGenerator.generiereKandidatenWebseite();
            exitApp();
        } else if (exportConfirmed) {
            final ConfirmedExoplanetsWebsiteGenerator exoplanetWebsiteGenerator = new de.elrovan.datenbank.webseite.ConfirmedExoplanetsWebsiteGenerator();
            exoplanetWebsiteGenerator.generiereKandidatenWebseite();
            exitApp();
        } else if (exportWebsite) {
            final ExoplanetenJagdtWebseitengenerator generator = new ExoplanetenJagdtWebseitengenerator();
            generator.generiereExoplanetenJagdtWebseite();
            exitApp();
        } else if (gaiaDataDownload) {
            GaiaDataOnlineImportService gaiaDataOnlineImportService = new GaiaDataOnlineImportService(injector);
            gaiaDataOnlineImportService.downloadAndSave(gaiaDataDownloadLimit);
            exitApp();
        } else if (phtEbAnalysis) {
            PhtEbCandidateAnalyzer phtEbAnalyzer = new PhtEbCandidateAnalyzer(injector);
            phtEbAnalyzer.analyze(phtEbAnalysisLimit);
            exitApp();
        } else if (starUpdate) {
            StarDataOnlineUpdater starDataOnlineUpdater = new StarDataOnlineUpdater(injector);
            starDataOnlineUpdater.downloadAndSave(starUpdateLimit);
            exitApp();
        } else if (importFile != null) {
            try {
                importXmlDatei();
            } catch (Exception e) {
                logger.error(e);
                System.err.println(e.getMessage());
            }
            exitApp();
        } else {
            // With no batch flag, the dialog is built on a further loading-screen task using the
            // same injector.
            asyncLoadingScreenCallbackExecutor.execute(null, () -> {
                try {
                    final DatenbankDialogControler controler = new DatenbankDialogControler(backupWiderHerstellen, this, parameter, konfigurationDTO, koordinatenFormat, injector);
                    controler.showDialog();
                    // The controller is published and any stored jump replayed under the same lock
                    // as springeZuObjekt. A concurrent jump is therefore either forwarded directly
                    // or stored and replayed here. offenerSprung is passed on even when it is null
                    // because no jump was requested.
                    synchronized (this) {
                        datenbankDialogControler = controler;
                        controler.springeZuObjekt(offenerSprung);
                    }
                } catch (IOException | SQLException e) {
                    // Only IOException and SQLException are caught; in that case
                    // datenbankDialogControler stays null and jumps keep being stored.
                    logger.error(e);
                }
            });
        }
    }

    /**
     * Exportiert die Datenbank als SQL-Skript.
     * @param injector Injector
     */
    private void runDbSqlExport(final Injector injector) {
        final IDatenbankverbinder dbverbinder = injector.getInstance(IDatenbankverbinder.class);
        try {
            logger.debug("start sql export");
            // The path is relative to the working directory, giving database/db-sql-export.sql.
            // Errors are logged and not rethrown, so the caller's exitApp still runs.
            dbverbinder.query("SCRIPT 'database" + File.separator + "db-sql-export.sql'");
            logger.debug("sql export erfolgreich beendet");
        } catch (SQLException | IllegalArgumentException e) {
            logger.error("create sql backup failed", e);
        }
    }

    /**
     * xml import, in Start ausgelagert, damit auch ohne gui moeglich.
     *
     * @throws SQLException
     *             SQLException
     * @throws InterruptedException
     *             InterruptedException
     */
    public void importXmlDatei() throws SQLException, InterruptedException {
        File altFile = new File("alt.xml");
        File neuFile = new File("neu.xml");
        // The removal pass runs only when both alt.xml and neu.xml exist. The files are deleted
        // only if start returns true, and because of short-circuiting neu.xml stays when deleting
        // alt.xml fails.
        if (altFile.exists() && neuFile.exists()) {
            EntferneObjekte entferneObjekte =
                    new EntferneObjekte(this.parameter, altFile, neuFile, de.elrovan.datenbank.dbmodel.BeanFactory.getInjector().getInstance(IElrovanObjektRepository.class), de.elrovan.datenbank.dbmodel.BeanFactory.getInjector()
                            .getInstance(IObjektnamenRepository.class));

            if (entferneObjekte.start() && altFile.delete() && neuFile.delete()) {
                logger.info("alt.xml und neu.xml gelöscht!");
            }
        }
        File zusatzFile = new File("updateZusatz.xml");
        if (zusatzFile.exists()) {
            // If updateZusatz.xml cannot be deleted now, it is scheduled for deletion when the VM
            // exits.
            if (!zusatzFile.delete()) {
                zusatzFile.deleteOnExit();
            }
        }

        final Injector injector = de.elrovan.datenbank.dbmodel.BeanFactory.getInjector();
        final InjectionDto dto = InjectionDtoFactory.createInjectionDto(injector);

        //Updateprozess
        final Datenbankmigrator dbMigrator = injector.getInstance(Datenbankmigrator.class);
        logger.info("aktuelle DB Schema Version: " + dbMigrator.getDatenbankVersion());
        // importFile must be non-null here, since new File(null) throws NullPointerException.
        final ImportthreadXML xml = new ImportthreadXML(new File(importFile), null, this.parameter, this, dto, injector.getInstance(IDatenbankverbinder.class));
        logger.info("starte Updateprozess mit " + importFile + "...");
        xml.start();
        // Joining makes importXmlDatei block until the import thread ends, so the caller's exitApp
        // cannot close the database mid-import.
        xml.join();
    }

    @Override
    public synchronized void springeZuObjekt(final String name) throws SQLException {
        // While the window is still being built, the jump is kept and made once it stands.
        if (datenbankDialogControler != null) {
            datenbankDialogControler.springeZuObjekt(name);
        } else {
            offenerSprung = name;
        }
    }

}
