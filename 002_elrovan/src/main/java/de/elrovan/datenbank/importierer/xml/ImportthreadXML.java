/*
 * Imports objects from an XML file into the database, either through an import dialog or headless
 * as an auto update when no dialog is given. executeSync or importAutoUpdate first set the
 * discoverer and discovery-method flags. importXML then compiles the XSD schema, validates the
 * file, reads all elements, rejects duplicate names and groups the elements by import order.
 * importAllElements transforms each group in an executor and saves the results one after another
 * through savePsObjectXML, which creates, updates or merges database objects. savePsObjectXML
 * records first names in success, skipped and failed lists, and a headless run without a listener
 * ends with a database cleanup and exitApp.
 */
package de.elrovan.datenbank.importierer.xml;

import com.querydsl.core.QueryException;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.Discoverer;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.ElrovanObjektPrueferDAO;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datenbank.api.IStart;
import de.elrovan.datenbank.dbmodel.api.IDAOhighService;
import de.elrovan.datenbank.dbmodel.api.ITimestampDAO;
import de.elrovan.datenbank.dto.InjectionDto;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.importierer.api.FileImporter;
import de.elrovan.datenbank.importierer.api.IImportDialog;
import de.elrovan.datenbank.importierer.api.InvalidImportFileException;
import de.elrovan.datenbank.importierer.merge.CheckAndMerge;
import de.elrovan.datenbank.importierer.merge.PsObjectMergeException;
import de.elrovan.datenbank.importierer.threads.AbstractBasisImport;
import de.elrovan.datenbank.importierer.threads.ImportListener;
import de.elrovan.datenbank.importierer.validator.CatalogNamesValidator;
import de.elrovan.datenbank.importierer.validator.InvalidCatalogException;
import de.elrovan.datenbank.importierer.xml.dtos.PsObjektInputDto;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;
import de.elrovan.datenbank.importierer.xml.elemente.ElementCommandLocator;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.datenbank.reorganisieren.Aufraeumthread;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.EntdeckerTyp;
import de.elrovan.datenbankkern.api.repos.IEntdeckerRepository;
import de.elrovan.datenbankkern.api.repos.IEntdeckungsmethodenRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.helper.DiscovererMapperUtil;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * Importiert alle Objekte aus einer XML-Datei in die Datenbank.
 */
public final class ImportthreadXML extends AbstractBasisImport implements FileImporter {

    /**
     * Null means headless auto-update mode; almost every method branches on this field between
     * dialog output and console or log output.
     */
    private final IImportDialog importDialog;
    private final ISprachcontainer i18n;
    private final IStart start;
    private final DateiValidator dateiValidator;
    private final SaxHelfer saxHelfer;
    /**
     * Optional; it receives exceptions, and in headless mode it gets afterImport instead of the
     * database cleanup and program exit.
     */
    private ImportListener listener;
    /**
     * Set to true only by a Yes in executeSync or by importAutoUpdate; savePsObjectXML parses the
     * discoverer strings only when it is true.
     */
    private boolean entdeckerEinfuegen;
    /**
     * Passed to the transformer for every element, but only while no test run is active.
     */
    private boolean entdeckungsmethodenEinfuegen;
    /**
     * Read once from the dialog in the constructor and left false headless. It configures
     * ElementCommandLocator and the transformer, and in savePsObjectXML it decides whether
     * discoverers and images are added to or replaced.
     */
    private boolean ergaenzen;
    /**
     * Holds the first name of each object that was created, updated, merged or accepted in a test
     * run; the getter hands out this same list.
     */
    private final CopyOnWriteArrayList<String> erfolgreichGespeicherteObjekte;
    /**
     * Holds the first name of each object whose save threw one of the caught exceptions or whose
     * names pointed to different objects without replace selected.
     */
    private final CopyOnWriteArrayList<String> nichtEingefuegteObjekte;
    /**
     * Filled only in dialog mode, with objects whose stored timestamp is not older than the
     * imported one; a plain list suffices because saving runs on a single thread.
     */
    private final List<String> uebersprungeneObjekte;
    /**
     * Used only headless: false suppresses the per-object progress log and console lines.
     */
    private boolean zeigeFortschritt = true;

    private final ITimestampDAO timestampDAO;
    private final IDAOhighService daoHighService;
    private final IElrovanObjektRepository elrovanObjektRepository;
    private final ElrovanObjektPrueferDAO daoHigh;
    private final IEntdeckerRepository entdeckerRepository;
    private final IEntdeckungsmethodenRepository entdeckungsmethodenRepository;
    private final IObjektnamenRepository objektnamenRepository;
    private final Katalogerkenner katalogerkenner;
    private final CheckAndMerge merger;
    private final IDatenbankverbinder datenbankverbinder;

    /**
     * Takes all repositories and DAOs from the InjectionDto and builds the merger; no file or
     * database access happens here.
     */
    public ImportthreadXML(final File datei, final IImportDialog importDialog, final ParameterDto aufrufparameter,
            final IStart start, final InjectionDto injections, final IDatenbankverbinder datenbankverbinder) {
        super();
        setDatei(datei);
        this.importDialog = importDialog;
        this.i18n = aufrufparameter.getSprache();
        this.start = start;

        timestampDAO = injections.getTimestampDAO();
        daoHighService = injections.getDaoHighService();
        elrovanObjektRepository = injections.getElrovanObjektRepository();
        daoHigh = injections.getDao();
        entdeckerRepository = injections.getEntdeckerRepository();
        entdeckungsmethodenRepository = injections.getEntdeckungsmethodenRepository();
        objektnamenRepository = injections.getObjektnamenRepository();
        this.datenbankverbinder = datenbankverbinder;
        katalogerkenner = injections.getKatalogerkenner();

        final CatalogNamesValidator katalognamenValidator = new CatalogNamesValidator(katalogerkenner);
        // The merger is used only in savePsObjectXML when the names of one imported object point
        // to different stored objects.
        merger = new CheckAndMerge(elrovanObjektRepository, daoHigh, katalognamenValidator, katalogerkenner);

        // The extend option is fixed at construction, so changing it in the dialog afterwards has
        // no effect on this instance.
        if (this.importDialog != null)
            ergaenzen = importDialog.objekteErgaenzen();
        dateiValidator = new DateiValidator();
        saxHelfer = new SaxHelfer();
        erfolgreichGespeicherteObjekte = new CopyOnWriteArrayList<>();
        nichtEingefuegteObjekte = new CopyOnWriteArrayList<>();
        // The capacity of 100 is only a sizing hint; the list grows as needed.
        uebersprungeneObjekte = new ArrayList<>(100);
    }

    public void registerListener(final ImportListener listener) {
        this.listener = listener;
    }

    public void setZeigeFortschritt(final boolean zeigeFortschritt) {
        this.zeigeFortschritt = zeigeFortschritt;
    }

    /**
     * Also true before any import and after an import that stopped before saving, because only
     * savePsObjectXML fills the failure list.
     */
    public boolean warImportFehlerfrei() {
        return nichtEingefuegteObjekte.isEmpty();
    }

    public List<String> getUebersprungeneObjekte() {
        return uebersprungeneObjekte;
    }

    public CopyOnWriteArrayList<String> getErfolgreichGespeicherteObjekte() {
        return erfolgreichGespeicherteObjekte;
    }

    /**
     * The boolean result is discarded here; a caller that needs it calls executeSync directly.
     */
    @Override
    public void run() {
        executeSync();
    }

    /**
     * Headless, this goes straight to importAutoUpdate without checking the file. With a dialog, a
     * null file only logs a warning and returns false. Answering No leaves a flag as it was, which
     * is false on a fresh instance.
     */
    public boolean executeSync() throws HeadlessException {
        if (this.importDialog == null)
            return importAutoUpdate();
        if (getDatei() != null) {
            importDialog.appendOutput(i18n.getString("db_m165_1") + " '" + getDatei().getName() + "' " + i18n.getString("db_m165_2"));
            importDialog.setStatus(0);

            // Abfragen, ob Entdecker eingefügt werden sollen
            if (JOptionPane.showConfirmDialog((JFrame) importDialog, i18n.getString("db_m173"), i18n.getString("db_m173_titel"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                entdeckerEinfuegen = true;
            }

            // Abfragen, ob Entdeckungsmethoden eingefügt werden sollen
            if (JOptionPane.showConfirmDialog((JFrame) importDialog, i18n.getString("db_m174"), i18n.getString("db_m174_titel"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                entdeckungsmethodenEinfuegen = true;
            }

            // On success the status is set to 100; on failure it is set back to 0, and an error
            // dialog follows.
            final boolean erfolgreich = importXML();
            if (erfolgreich) {
                importDialog.appendOutput(i18n.getString("db_m170"));
                importDialog.setStatus(100);
                JOptionPane.showMessageDialog((JFrame) importDialog, i18n.getString("db_m175"), i18n.getString("db_m174_titel"),
                        JOptionPane.INFORMATION_MESSAGE);
                return true;
            }
            importDialog.appendOutput(i18n.getString("db_m172"));
            importDialog.setStatus(0);
            JOptionPane.showMessageDialog((JFrame) importDialog, i18n.getString("db_f35"), i18n.getString("db_f34_titel"),
                    JOptionPane.ERROR_MESSAGE);
        } else {
            logger.warn("Fehler wegen leeren Aufrufparametern!");
        }
        return false;
    }

    // AutoUpdate ohne Dialog: Entdecker und Entdeckungsmethoden werden immer eingefügt
    boolean importAutoUpdate() {
        entdeckerEinfuegen = true;
        entdeckungsmethodenEinfuegen = true;
        return importXML();
    }

    @Override
    public boolean importiereCsvDatei() throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The percentage and the remaining time use integer arithmetic. For example, with 50 of 200
     * objects done after 10200 ms: the status is 25, then 10200/51 = 200 ms per object, times 149
     * remaining = 29800 ms, shown as 29 s.
     */
    private void aktualisiereFortschrittsbalken(final int aktuell, final int gesamtAnzahl, final long importStartZeit) {
        importDialog.setStatus(aktuell * 100 / gesamtAnzahl);
        final long diff = System.currentTimeMillis() - importStartZeit;
        final long remainingTime = diff / (aktuell + 1) * (gesamtAnzahl - (aktuell + 1)) / 1000;
        importDialog.setRestzeit(remainingTime);
    }

    /**
     * Disables the start button and shows the wait cursor first. Every early return restores both
     * in dialog mode, and on success importAllElements restores them at its end.
     */
    private boolean importXML() {
        if (this.importDialog != null) {
            importDialog.setStartButtonEnabled(false);
            importDialog.setCursurWait(true);
        }

        // This source is used only for schema validation; SaxHelfer reads the file again on its
        // own later.
        final Source quelle = new StreamSource(getDatei());
        final SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

        // The schema is resolved against the working directory, as
        // database/elrovan_schema.xsd, not against the import file's location.
        final File schemaXSD = new File(new File("").getAbsolutePath() + File.separator + "database" + File.separator + "elrovan_schema.xsd");
        final StreamSource streamschemaXSD = new StreamSource(schemaXSD);
        final Schema schema;
        try {
            // If the schema cannot be compiled, the listener is told, the dialog controls are
            // restored and the import stops before the XML file is read.
            schema = schemaFactory.newSchema(streamschemaXSD);
        } catch (final SAXException ex) {
            logger.error(ex);
            if (null != listener)
                listener.exceptionOccured(ex);
            if (this.importDialog != null) {
                importDialog.setStartButtonEnabled(true);
                importDialog.setCursurWait(false);
            }
            return false;
        }

        // This runs outside the try block below, so an exception from it is not handled by
        // importXML's catch.
        dateiValidator.checkXMLVersion(getDatei());

        // True means stop. In dialog mode this can also reflect the user's choice to go on despite
        // validation errors.
        final boolean abbruchWegenFehlerhaftemDokument = abbruchWegenFehlerhaftemDokument(schema, quelle);
        logger.debug("abbruchWegenFehlerhaftemDokument? " + abbruchWegenFehlerhaftemDokument);
        if (abbruchWegenFehlerhaftemDokument) {
            logger.warn("cancel xml import because of invalid document");
            if (this.importDialog == null)
                System.out.println("cancel xml import because of invalid document");
            else {
                importDialog.setStartButtonEnabled(true);
                importDialog.setCursurWait(false);
            }
            return false;
        } else {
            try {
                // Each top-level element is one object whose children carry its values, including
                // the "name" children checked below.
                final List<XmlElement> alleElementeAusXmlDatei = saxHelfer.getAllElementsFromXmlFile(getDatei());
                final String anzahlObjekte = i18n.getString("db_m505", alleElementeAusXmlDatei.size());
                logger.info(anzahlObjekte);
                if (null == importDialog)
                    System.out.println(anzahlObjekte);

                long begin = System.currentTimeMillis();
                // A duplicate name throws here and ends the import through the catch below, before
                // anything is written to the database.
                pruefeAufDoppelteObjektnamen(alleElementeAusXmlDatei);
                final long zeitPruef = System.currentTimeMillis() - begin;
                logger.debug("auf doppelte objektnamen prüfen dauerte " + zeitPruef + " ms");

                begin = System.currentTimeMillis();
                // Grouping puts the elements into an ordered list of groups so that referenced
                // parent objects are imported in an earlier group than their children.
                final List<List<XmlElement>> groupedXML = new PsObjektListenGruppierer().teileListeNachImportReihenfolge(alleElementeAusXmlDatei);
                final long zeitGruppieren = System.currentTimeMillis() - begin;
                logger.debug("objekte gruppieren dauerte " + zeitGruppieren + " ms");

                importAllElements(groupedXML);
                return true;
            } catch (final Exception ex) {
                logger.error("Allgemeiner Fehler", ex);
                if (this.importDialog != null) {
                    importDialog.appendOutput(i18n.getString("db_f34_titel") + "...");
                    importDialog.appendOutput(ex.toString());
                    importDialog.setStartButtonEnabled(true);
                    importDialog.setCursurWait(false);
                } else {
                    ex.printStackTrace(System.out);
                    System.out.println(i18n.getString("db_f34_titel") + "...");
                    if (listener != null) {
                        listener.exceptionOccured(ex);
                    }
                    start.exitApp();
                }
                return false;
            }
        }
    }

    /**
     * Importiert alle Objekte aus der Liste, gruppenweise nacheinander. Ohne Dialog und ohne Listener wird danach die
     * Datenbank aufgeräumt und das Programm beendet.
     *
     * @param groupedXML
     *            Alle Elemente für den Objekt-Import, gruppiert nach Importreihenfolge
     * @throws InterruptedException
     * @throws SQLException
     */
    private void importAllElements(final List<List<XmlElement>> groupedXML) throws SQLException, InterruptedException {
        // Sums the group sizes. An empty result throws IllegalStateException, which importXML's
        // general catch turns into a false result.
        final int gesamtAnzahl = count(groupedXML);
        logger.debug("number of objects after group by: " + gesamtAnzahl);
        if (gesamtAnzahl == 0)
            throw new IllegalStateException("no objects available for XML import");
        // The base class counts processed rows against this total; incrementAktuelleZeile is
        // called once per future, whether it failed or not.
        setGesamteZeilenanzahl(gesamtAnzahl);
        String meldung = i18n.getString("db_m443") + " " + gesamtAnzahl + " ";
        meldung += i18n.getString("db_m443_rest");
        logger.info(meldung);
        if (null == importDialog)
            System.out.println(meldung);
        else
            importDialog.appendOutput(meldung);

        // One locator and one transformer serve all tasks of all groups. In groups of 1000 or
        // more, several pool threads call the transformer at the same time.
        final ElementCommandLocator commandLocator = new ElementCommandLocator(ergaenzen);
        final PsObjektTransformer transformer = new PsObjektTransformer(commandLocator, daoHigh, objektnamenRepository,
                elrovanObjektRepository, entdeckungsmethodenRepository, timestampDAO, daoHighService);

        // The start time and the counter span all groups, so progress and remaining time refer to
        // the whole import rather than to one group.
        final long importStartZeit = System.currentTimeMillis();
        final AtomicInteger aktuell = new AtomicInteger();
        // Objekte der Reihe nach verarbeiten, da Objekte referenzierte Elternobjekte haben und vorher verarbeitet werden müssen
        for (final List<XmlElement> gruppierteXmlListe : groupedXML) {
            // Interruption is checked only between groups; a group that has started is transformed
            // and saved completely.
            if (isInterrupted()) {
                break;
            }

            final List<Callable<PsObjektInputDto>> aufgaben = new ArrayList<>();
            for (final XmlElement planetObjekt : gruppierteXmlListe) {
                // Each task transforms one element. Discovery methods are requested only when the
                // flag is set and no test run is active. A transformer exception is logged and
                // rethrown, and future.get then reports it as an ExecutionException.
                aufgaben.add(() -> {
                    try {
                        return transformer.transformPsObjekt(planetObjekt, ergaenzen,
                                entdeckungsmethodenEinfuegen && (importDialog == null || !importDialog.test()));
                    } catch (final Exception e) {
                        logger.error("Fehler im Transformer", e);
                        throw e;
                    }
                });
            }

            ExecutorService exeService;
            // Ab 1000 Elementen werden mehrere Threads genutzt
            if (gruppierteXmlListe.size() >= 1000) {
                exeService = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1));
            } else {
                exeService = Executors.newSingleThreadExecutor();
            }

            // Futures come back in task order, so objects are saved in the same order as they
            // appear in the group.
            final List<Future<PsObjektInputDto>> futures = exeService.invokeAll(aufgaben);
            exeService.shutdown();
            final AtomicInteger zuLetztAngezeigtProzent = new AtomicInteger(0);
            // The forEach runs on the calling thread, so savePsObjectXML handles one object at a
            // time even when the transformation ran in parallel.
            futures.stream().forEach((future) -> {
                PsObjektInputDto result = null;
                try {
                    result = future.get();
                    // A reference error means the transformer reported a parent object name; such
                    // an object is only reported, never saved, but it still counts as processed.
                    if (!result.isReferenzFehler()) {
                        savePsObjectXML(result.getPsObjekt(), result.getNamen(), result.getEntdecker(), result.getBilder(), result.getTs());
                    } else {
                        final String firstName = result.getNamen().getFirst();
                        if (importDialog != null) {
                            importDialog.appendOutput(
                                    i18n.getString("db_f39_1").replaceFirst("</html>", "") + firstName
                                            + i18n.getString("db_f39_2") + result.getElternObjektName() + "'.</html>");
                        } else {
                            logger.info(i18n.getString("db_f39_1") + firstName + i18n.getString("db_f39_2")
                                    + result.getElternObjektName() + "'.");
                        }
                    }
                } catch (final InterruptedException ex) {
                    // Calls interrupt() again so that the isInterrupted check before the next
                    // group can end the loop.
                    interrupt();
                } catch (ExecutionException | QueryException ex) {
                    // The result stays null here, so this element advances the row counter but not
                    // the progress display.
                    logger.error(ex);
                }
                incrementAktuelleZeile();

                if (result != null) {
                    // Only futures with a result advance this counter, so after failures the
                    // displayed percentage can stay below 100.
                    final int laufendeNummer = aktuell.incrementAndGet();
                    final int neuerFortschritt = showImportProgressAndReturnPercentageDone(laufendeNummer, gesamtAnzahl, zuLetztAngezeigtProzent.get(),
                            importStartZeit, result.getPsObjekt(), result.getNamen().getFirst());
                    // The stored percentage is recreated with each group, so the first result of
                    // every group prints a console percentage line again.
                    if (neuerFortschritt != zuLetztAngezeigtProzent.get()) {
                        zuLetztAngezeigtProzent.set(neuerFortschritt);
                    }
                }
            });

            // All futures are already complete at this point, so this only ensures that no pool
            // thread is left running.
            exeService.shutdownNow();
        }

        final long dauerInMillis = System.currentTimeMillis() - importStartZeit;
        // The summary runs even after an interruption and then reports only what was processed so
        // far.
        loggeUndZeigeZusammenfassung(dauerInMillis, gesamtAnzahl);

        // Dialog mode only restores the controls. A headless run with a listener hands over to
        // afterImport, and without one it runs the database cleanup and exits whatever the cleanup
        // result is.
        if (importDialog != null) {
            importDialog.setStartButtonEnabled(true);
            importDialog.setCursurWait(false);
            // TODO nachträgliche Optimierung auch für GUI starten?
        } else if (listener != null) {
            listener.afterImport();
        } else {
            final Aufraeumthread reorganisationsthread = new Aufraeumthread(true, true, datenbankverbinder);
            final boolean dbInFunktionsfaehigemZustand = reorganisationsthread.dbAufraeumenStarten();
            if (dbInFunktionsfaehigemZustand)
                logger.info("ok!");
            else
                logger.info(i18n.getString("db_f4_titel") + "!");
            start.exitApp();
        }
    }

    /**
     * The average is rounded: for example, 12345 ms for 100 objects gives 123 ms per object.
     * Success and skip lists longer than 20 are shown only as counts. The failed list is always
     * printed in full, twice. The two final database counts can throw SQLException.
     */
    private void loggeUndZeigeZusammenfassung(final long dauerInMillis, final int anzahlObjekte) throws SQLException {
        loggeUndZeigeText("Import-Dauer: " + dauerInMillis + " ms für " + anzahlObjekte + " Objekte ("
                + Math.round(1.0 * dauerInMillis / anzahlObjekte) + " ms pro Objekt)");
        if (erfolgreichGespeicherteObjekte.size() > 20) {
            loggeUndZeigeText("erfolgreich importierte Objekte: " + erfolgreichGespeicherteObjekte.size());
        } else {
            loggeUndZeigeText(
                    "erfolgreich importierte Objekte: " + erfolgreichGespeicherteObjekte.size() + " " + erfolgreichGespeicherteObjekte);
        }
        if (uebersprungeneObjekte.size() > 20) {
            loggeUndZeigeText("übersprungene Objekte: " + uebersprungeneObjekte.size());
        } else {
            loggeUndZeigeText("übersprungene Objekte: " + uebersprungeneObjekte.size() + " " + uebersprungeneObjekte);
        }
        loggeUndZeigeText("fehlerhafte Objekte: " + nichtEingefuegteObjekte.size() + " " + nichtEingefuegteObjekte);
        loggeUndZeigeText(nichtEingefuegteObjekte.toString());
        loggeUndZeigeText("Sterne insgesamt in DB: " + daoHighService.countKategorie(ObjektKategorie.STERNE.getKategorienName()));
        loggeUndZeigeText("Namen insgesamt in DB: " + objektnamenRepository.countNames());
    }

    /**
     * Aktualisiert den Fortschrittsbalken im Dialog bzw. loggt ohne Dialog den Fortschritt in %.
     *
     * @param aktuell aktuelle Nummer des Objekt-Imports
     * @param gesamtAnzahl Gesamtanzahl der zu importierenden Objekte
     * @param letzterFortschritt zuletzt ausgegebener Fortschritt in ganzen Prozent
     * @param importStartZeit Startzeit des Imports in ms
     * @param aktuellesObjekt das gerade importierte Objekt
     * @param aktuellerName Name des Objekts, falls es keine Objektnamen hat
     * @return der aktuelle Fortschritt in ganzen Prozent; 0, wenn kein Fortschritt auf der Konsole ausgegeben wird
     */
    private int showImportProgressAndReturnPercentageDone(final int aktuell, final int gesamtAnzahl, final int letzterFortschritt,
            final long importStartZeit, final ElrovanObjektPruefer aktuellesObjekt, final String aktuellerName) {
        // In dialog mode only the progress bar is updated and the return value is 0.
        if (importDialog != null) {
            aktualisiereFortschrittsbalken(aktuell, gesamtAnzahl, importStartZeit);
        } else if (zeigeFortschritt) {
            // für headless:
            final double aktFortschrittInPromille = Math.round(aktuell * 10000.0 / gesamtAnzahl);
            final double aktFortschrittInProzent = aktFortschrittInPromille / 100.0;
            // Uses the object's first name, or the first name from the XML when the object itself
            // has none.
            if (aktuellesObjekt.getObjektNamen().isEmpty()) {
                String meldung = " " + i18n.getString("db_m181") + " (" + aktuellerName + ")";
                logger.info(aktFortschrittInProzent + meldung);
            } else {
                String meldung = " " + i18n.getString("db_m181") + " (" + aktuellesObjekt.getObjektNamen().getFirst() + ")";
                logger.info(aktFortschrittInProzent + meldung);
            }
            // Integer percent, truncated; for example, 2 of 3 gives 66. A console line is printed
            // only when this value exceeds the last one printed.
            final int aktFortschrittInProzentGanzzahlig = aktuell * 100 / gesamtAnzahl;
            if (letzterFortschritt < aktFortschrittInProzentGanzzahlig) {
                System.out.println(aktFortschrittInProzentGanzzahlig + " " + i18n.getString("db_m181"));
            }
            return aktFortschrittInProzentGanzzahlig;
        }
        return 0;
    }

    /**
     * Prüft per HashSet, ob ein Objektname in der Datei mehrfach vorkommt.
     *
     * @param alleElementeAusXmlDatei alle Objekt-Elemente aus der XML-Datei
     */
    private void pruefeAufDoppelteObjektnamen(final List<XmlElement> alleElementeAusXmlDatei) {
        // Vorab-Check auf doppelte Objektnamen
        final String abgeglichen = i18n.getString("db_m441");
        logger.debug(abgeglichen);
        if (null == importDialog)
            logger.info(abgeglichen);
        else
            importDialog.appendOutput(abgeglichen);

        // Double the element count is only a sizing hint for the set.
        final Set<String> einzelneObjektnamen = new HashSet<>(alleElementeAusXmlDatei.size() * 2);

        // Only direct children named "name" are compared, as exact strings. The first repeat
        // anywhere in the file aborts the whole import.
        for (final XmlElement planetObjekt : alleElementeAusXmlDatei) {
            for (final XmlElement objektKind : planetObjekt.getChildren()) {
                if ("name".equals(objektKind.getName())) {
                    if (!einzelneObjektnamen.contains(objektKind.getValue()))
                        einzelneObjektnamen.add(objektKind.getValue());
                    else {
                        logger.warn("Objektname '" + objektKind.getValue() + "' ist doppelt!");
                        throw new InvalidImportFileException(i18n.getString("db_f116") + " (" + objektKind.getValue() + ")");
                    }
                }
            }
        }

        final String fertig = "XML-" + i18n.getString("db_m442");
        logger.debug(fertig);
        if (null == importDialog)
            logger.info(fertig);
        else
            importDialog.appendOutput(fertig);
    }

    /**
     * Returns true when the import must stop. A valid document returns false, and so does a dialog
     * answer other than No, which includes closing the dialog. Headless, any read or validation
     * error returns true.
     */
    private boolean abbruchWegenFehlerhaftemDokument(final Schema schema, final Source quelle) {
        try {
            // A SAXException from creating the validator or setting the feature is also handled by
            // the outer catch, just like an invalid document.
            final Validator validator = schema.newValidator();
            validator.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, Boolean.TRUE);
            if (importDialog != null)
                importDialog.appendOutput(i18n.getString("db_m178"));
            else
                System.out.println(i18n.getString("db_m178"));

            try {
                validator.validate(quelle);

                if (importDialog != null) {
                    importDialog.appendOutput(i18n.getString("db_m179"));
                    importDialog.appendOutput("");
                    return false;
                }
                System.out.println(i18n.getString("db_m179"));
                return false;
            } catch (final IOException ex) {
                logger.error(ex);
                if (importDialog != null) {
                    importDialog.appendOutput(i18n.getString("db_f37"));
                    importDialog.appendOutput("");
                    importDialog.appendOutput(ex.toString());
                    importDialog.appendOutput("");
                    importDialog.setStartButtonEnabled(true);
                    importDialog.setCursurWait(false);

                    final int merken = JOptionPane.showConfirmDialog((JFrame) importDialog, i18n.getString("db_m180"),
                            i18n.getString("db_m180_titel"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (merken == JOptionPane.NO_OPTION)
                        return true;
                    return false;

                } else {
                    System.out.println(i18n.getString("db_f37"));
                    System.out.println(ex);
                }
                return true;
            }
        } catch (final SAXException ex) {
            logger.error(ex);
            if (importDialog != null) {
                importDialog.appendOutput(i18n.getString("db_f38"));
                importDialog.appendOutput("");
                importDialog.appendOutput(ex.toString());
                importDialog.appendOutput("");
                final int merken = JOptionPane.showConfirmDialog((JFrame) importDialog, i18n.getString("db_m180"),
                        i18n.getString("db_m180_titel"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (merken == JOptionPane.NO_OPTION)
                    return true;
                return false;
            } else {
                System.out.println(i18n.getString("db_f38"));
                System.out.println(ex);
            }
            return true;
        }
    }

    /**
     * Text is always logged at info level, and it is also shown in the dialog or, headless, on
     * standard output.
     */
    private void loggeUndZeigeText(final String text) {
        if (importDialog != null)
            importDialog.appendOutput(text);
        else
            System.out.println(text);
        logger.info(text);
    }

    /**
     * Ergänzt Objektnamen, Entdecker und Bilder des eingelesenen Objekts und legt es in der Datenbank an bzw.
     * aktualisiert oder mergt es.
     *
     * @param eingelesenesObjekt
     *            das aus der XML-Datei eingelesene Objekt
     * @param namen
     *            die Objektnamen aus der XML-Datei; werden um die Namen des Objekts ergänzt
     * @param entdecker
     *            die Entdecker aus der XML-Datei, jeweils zwei Teile durch Semikolon getrennt
     * @param comments
     *            die Bilder des Objekts
     * @param timestamp
     *            der vorhandene Timestamp des Objekts, kann null sein
     * @throws InterruptedException
     */
    private void savePsObjectXML(final ElrovanObjektPruefer eingelesenesObjekt, final List<String> namen, final List<String> entdecker,
            final Set<String> comments, final Timestamp timestamp) throws InterruptedException {

        // Each caught exception records the object as failed, and the import goes on with the next
        // object. Other runtime exceptions leave this method and end the whole import through
        // importXML's catch.
        try {
            // Objekt überspringen, wenn der vorhandene Stand nicht älter ist als der eingelesene
            if (null != timestamp && null != importDialog && !timestamp.before(eingelesenesObjekt.getStamp())) {
                uebersprungeneObjekte.add(namen.getFirst());
            } else {
                // Objektnamen ergänzen
                namen.addAll(eingelesenesObjekt.getObjektNamen());
                final Set<String> tempNamen = new HashSet<>(namen.size());
                tempNamen.addAll(namen);
                eingelesenesObjekt.setObjektNamen(tempNamen);

                // Entdecker ergänzen
                if (ergaenzen && eingelesenesObjekt.getDiscoverers().isEmpty() || !ergaenzen) {
                    final Set<Discoverer> discoverers = eingelesenesObjekt.getDiscoverers();
                    if (entdeckerEinfuegen) { // auch beim AutoUpdate
                        // Each entry is split at its first semicolon, for example "X ; 1999" into
                        // name "X" and year "1999". Entries without a semicolon are skipped
                        // silently.
                        for (final String entdeckerUndJahr : entdecker) {
                            final int strichposition = entdeckerUndJahr.indexOf(';');
                            if (strichposition > -1) { // wenn die beiden Teile mittels Semikolon getrennt wurden
                                final String entdeckerName = entdeckerUndJahr.substring(0, strichposition).trim();
                                final String entdecktesJahr = entdeckerUndJahr.substring(strichposition + 1).trim();
                                try {
                                    // If mapping fails with IllegalArgumentException, only this
                                    // entry is logged and dropped, and the remaining entries are
                                    // still processed.
                                    final Discoverer discoverer = DiscovererMapperUtil.mapTo(entdeckerName, entdecktesJahr);
                                    discoverers.add(discoverer);
                                    // Only person discoverers go into the discoverer repository,
                                    // and none in a test run. They are looked up by year and name,
                                    // and a new record is saved only if none exists.
                                    if (discoverer.isPerson() && (importDialog == null || !importDialog.test())
                                            && entdeckerRepository.getId(entdecktesJahr, entdeckerName) == null) {
                                        entdeckerRepository.save(entdeckerName, entdeckerName, entdecktesJahr, "", EntdeckerTyp.PERSON);
                                    }
                                } catch (final IllegalArgumentException ex) {
                                    logger.warn("discoverer: '" + entdeckerUndJahr + "'", ex);
                                }
                            }
                        }
                    }
                    eingelesenesObjekt.setDiscoverers(discoverers);
                }

                // Eigentliches Objekt vervollständigen
                if (ergaenzen) {
                    eingelesenesObjekt.getBilder().addAll(comments);
                } else if (!ergaenzen) {
                    eingelesenesObjekt.setBilder(comments);
                }

                // Prüfen, ob Objektnamen in der Datenbank vorhanden sind
                if (Check.isFilled(objektnamenRepository.getIdsFuerNamen(List.copyOf(tempNamen)))) {
                    if (objektnamenRepository.gehoertZuEinerDatenid(eingelesenesObjekt.getObjektNamen())) {
                        // Objekt in Datenbank aktualisieren/ergänzen
                        if (importDialog != null) {
                            // nur aktualisieren, wenn im Dialog gewählt und kein Testlauf
                            if ((importDialog.objekteErsetzen() || importDialog.objekteUpdaten() || importDialog.objekteErgaenzen())

                                    && !importDialog.test())
                                elrovanObjektRepository.update(eingelesenesObjekt, true, katalogerkenner);
                        } else { // für AutoUpdate
                            // The auto update always writes, passing false where the dialog path
                            // passes true.
                            elrovanObjektRepository.update(eingelesenesObjekt, false, katalogerkenner);
                        }
                        erfolgreichGespeicherteObjekte.add(eingelesenesObjekt.getObjektNamen().getFirst());
                    } else {
                        // With a dialog, conflicting names are merged only when replace is
                        // selected and no test run is active, and without replace the object is
                        // recorded as failed. Without a dialog, the objects are always merged.
                        if (importDialog != null && !importDialog.objekteErsetzen()) {
                            // nicht einfügen
                            final String erstesVonDenNamen = eingelesenesObjekt.getObjektNamen().getFirst();
                            logger.warn("Die Namen '"
                                    + erstesVonDenNamen + "'" + " (" + eingelesenesObjekt.getObjektNamen().size() + ")" + " verweisen auf verschiedene Objekte!");
                            nichtEingefuegteObjekte.add(erstesVonDenNamen);
                        } else if (importDialog != null && importDialog.test()) {
                            erfolgreichGespeicherteObjekte.add(eingelesenesObjekt.getObjektNamen().getFirst());
                        } else {
                            // Objekte, auf die die Namen verweisen, zusammenführen
                            logger.info("Objektnamen verweisen auf verschiedene Objekte und werden gemerged: " + tempNamen);
                            // The ids are queried again for the merge, and the recorded name is
                            // the first name of the merged result, which can differ from the
                            // imported names.
                            final List<Integer> ids = objektnamenRepository.getIdsFuerNamen(List.copyOf(tempNamen));
                            final IElrovanObjekt vollstaendigerMerge = merger.checkAndMerge(ids);
                            final String aktuellsterNameDesNeuenObjekts = vollstaendigerMerge.getObjektNamen().getFirst();
                            erfolgreichGespeicherteObjekte.add(aktuellsterNameDesNeuenObjekts);
                        }
                    }
                } else {
                    // Objekt neu in Datenbank anlegen
                    final boolean acceptAll = true;
                    if (importDialog != null) {
                        if (importDialog.objekteHinzufuegen() && !importDialog.test()) {
                            elrovanObjektRepository.create(eingelesenesObjekt, acceptAll, katalogerkenner);
                        }
                    } else {
                        elrovanObjektRepository.create(eingelesenesObjekt, acceptAll, katalogerkenner);
                    }
                    erfolgreichGespeicherteObjekte.add(eingelesenesObjekt.getObjektNamen().getFirst());
                }
            }
        } catch (IOException | SQLException | IllegalArgumentException | InvalidCatalogException | PsObjectMergeException ex) {
            logger.error(ex);
            // The first name after the name merge is recorded, so it can differ from the first XML
            // name.
            nichtEingefuegteObjekte.add(eingelesenesObjekt.getObjektNamen().getFirst());
        }
    }

    /**
     * The sum of all group sizes is the total that progress, remaining time and the average per
     * object are based on.
     */
    private int count(final List<List<XmlElement>> groupedXML) {
        int elemente = 0;
        for (final List<XmlElement> list : groupedXML) {
            elemente += list.size();
        }
        return elemente;
    }
}
