/*
 * Imports exoplanet and host star records from a CSV file, running as its own thread, and either
 * writes them to the object repositories or collects them for an XML export. run() sets up the
 * import dialog and hands the actual reading to the subclass's importiereCsvDatei. The
 * package-private helpers here serve that reading: erzeugeElrovanObjektFuerStern and
 * erzeugeElrovanObjektPlanet build an ElrovanObjektPruefer by loading and merging existing objects
 * or starting a new one. setzteDatenFuerStern and setzteDatenFuerPlanet copy CSV values into it
 * according to the dialog's mode, and speichereObjekt stores it. Saved and rejected names collect
 * in two lists, and catalog or merge failures are appended to two log files.
 */
package de.elrovan.datenbank.importierer.csv;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.EntdeckerProjekte;
import de.elrovan.datamodel.api.EntdeckerWeltraumteleskope;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.ElrovanObjektPrueferDAO;
import de.elrovan.datamodel.api.StarObjectType;
import de.elrovan.datamodel.impl.ElrovanObjekt;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datenbank.ads.ExoplanetenEntdecker;
import de.elrovan.datenbank.dto.InjectionDto;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.exportierer.guis.ExportDialog;
import de.elrovan.datenbank.exportierer.threads.ExportthreadXML;
import de.elrovan.datenbank.importierer.api.FileImporter;
import de.elrovan.datenbank.importierer.api.IImportDialog;
import de.elrovan.datenbank.importierer.csv.base.CsvDto;
import de.elrovan.datenbank.importierer.csv.base.ExoplanetDiscovererFinder;
import de.elrovan.datenbank.importierer.csv.base.ExoplanetDiscoveryProjectDetectorUtil;
import de.elrovan.datenbank.importierer.csv.base.ExoplanetDiscoverySpaceTelescopeDetectorUtil;
import de.elrovan.datenbank.importierer.csv.nasa.NasaExoplanetProjectParser;
import de.elrovan.datenbank.importierer.helfer.KorrigiereNamen;
import de.elrovan.datenbank.importierer.helfer.KorrigiereSpektraltyp;
import de.elrovan.datenbank.importierer.merge.CheckAndMerge;
import de.elrovan.datenbank.importierer.merge.ExoplanetMatcher;
import de.elrovan.datenbank.importierer.merge.PsObjectMergeException;
import de.elrovan.datenbank.importierer.validator.CatalogNamesValidator;
import de.elrovan.datenbank.importierer.validator.InvalidCatalogException;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.JOptionPane;

public abstract class AbstractCsvImportierer extends Thread implements FileImporter {

    /**
     * Path is relative to the working directory; each line of the file is one planet name,
     * compared exactly against the names passed to isPlanetDiscoveredByMe.
     */
    private static final File MY_CONFIRMED_PLANETS_FILE = new File("conf" + File.separator + "my_confirmed_planets.txt");
    final ILogging logger;
    final ISprachcontainer i18n;
    final File csvDatei;
    final File xmlDatei;
    final IImportDialog importDialog;
    final ParameterDto parameter;
    final IElrovanObjektRepository elrovanObjektRepository;
    final IObjektnamenRepository objektnamenRepository;
    final ElrovanObjektPrueferDAO dao;

    /**
     * First object name of every object that speichereObjekt stored in the database; only printed
     * as a count at the end of run().
     */
    final List<String> erfolgreichGespeicherteObjekte;
    /**
     * Names of objects that were rejected; the exception handlers add both the star and the planet
     * name of the CSV row, speichereObjekt adds the first object name.
     */
    final List<String> nichtEingefuegteObjekte;

    /**
     * Filled only while the dialog redirects the import into XML; nothing is written to the
     * database for these objects.
     */
    final List<IElrovanObjekt> psobjekteFuerXMLDatei;

    /**
     * anzahl der objekte, welche importiert werden sollen
     */
    int gesamteObjektanzahl;

    /**
     * anzahl der objekte, welche importiert wurden
     */
    int verarbeiteteObjektanzahl;

    /**
     * planeten, welche von mir entdeckt wurden
     */
    private Set<String> myConfirmedPlanets;
    private final InjectionDto injectionDto;
    final KorrigiereNamen fixNames;
    final KorrigiereSpektraltyp korrigiereSpektraltyp;
    final CheckAndMerge merger;
    
	/**
	 * Shared by the star and planet builders and by the merger, so all of them apply the same
	 * catalog name rules.
	 */
	private final CatalogNamesValidator catalogNamesValidator;
	
	/**
	 * Both logs are relative to the working directory and are only appended to, never truncated;
	 * each run adds a timestamp line first.
	 */
	private final File invalidCatalogLog = new File("logs/invalid_catalog.log");
	private final File mergeErrorLog = new File("logs/merge_error.log");
	
	// konfigurations dto mit default werten, welche immer gespeichert werden müssen und vom konfigurator verwaltet werden
	private final KonfigurationDTO globaleKonfig;
	
	private final ExoplanetDiscovererFinder discovererFinder;
    
    private final NasaExoplanetProjectParser projektParser;
	
	/**
	 * Only importDialog and csvDatei are checked; injectionDto is dereferenced immediately
	 * afterwards to obtain the repositories and the DAO.
	 */
	public AbstractCsvImportierer(File csvDatei, File xmlDatei, IImportDialog importDialog, ParameterDto parameter,
            InjectionDto injectionDto, Katalogerkenner katalogerkenner, KonfigurationDTO konfig) throws IOException {
        if (importDialog == null || csvDatei == null) {
            throw new IllegalArgumentException("fehlende Aufrufparameter");
        }
        this.logger = LoggingFactory.getLoggerForClass(AbstractCsvImportierer.class);
        this.csvDatei = csvDatei;
        this.xmlDatei = xmlDatei;
        this.importDialog = importDialog;
        this.parameter = parameter;
        this.elrovanObjektRepository = injectionDto.getElrovanObjektRepository();
        this.objektnamenRepository = injectionDto.getObjektnamenRepository();
        this.dao = injectionDto.getDao();
        this.injectionDto = injectionDto;
		this.globaleKonfig = konfig;
		this.discovererFinder = new ExoplanetDiscovererFinder(injectionDto.getEntdeckerRepository());
		this.projektParser = new NasaExoplanetProjectParser();
        this.i18n = SprachcontainerFabrik.getSprachcontainer();
        // The initial capacities are only sizing hints; the lists grow as needed.
        this.erfolgreichGespeicherteObjekte = new ArrayList<>(2000);
        this.nichtEingefuegteObjekte = new ArrayList<>(10);
        this.psobjekteFuerXMLDatei = new ArrayList<>();
        this.fixNames = new KorrigiereNamen(dao, katalogerkenner);
        this.korrigiereSpektraltyp = new KorrigiereSpektraltyp(importDialog, this.dao);
        this.catalogNamesValidator = new CatalogNamesValidator(katalogerkenner);
        this.merger = new CheckAndMerge(elrovanObjektRepository, dao, catalogNamesValidator, injectionDto.getKatalogerkenner());
        // Marks the start of this import in both error logs, so entries from different runs can be
        // told apart.
        String timeStamp = Instant.now().toString() + "\n";        
        // A failure to write the log header is only logged and does not stop construction.
        try {
			writeLogFileEntry(invalidCatalogLog.toPath(), timeStamp);
			writeLogFileEntry(mergeErrorLog.toPath(), timeStamp);
		} catch (IOException e) {
			logger.error(e);
		}
        // If the file is missing or unreadable, myConfirmedPlanets stays null, and
        // isPlanetDiscoveredByMe then reports false for every name.
        try {
			this.myConfirmedPlanets = new HashSet<>(Files.readAllLines(MY_CONFIRMED_PLANETS_FILE.toPath(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			logger.error(e);
		}
    }

    public IImportDialog getImportDialog() {
        return importDialog;
    }

    public ILogging getLogging() {
        return logger;
    }

    public List<String> getNichtEingefuegteObjekte() {
        return nichtEingefuegteObjekte;
    }

    public InjectionDto getInjectionDto() {
        return injectionDto;
    }

    /**
     * No intermediate state is kept, so this always reports false.
     */
    @Override
    public boolean speichereZwischenstand() {
        return false;
    }

    /**
     * Locks the start button and shows the wait cursor, runs the subclass import, and reports the
     * result. Quiet mode suppresses the success dialog and the console summary, but the error
     * dialog is still shown. IOExceptions and RuntimeExceptions are caught and only logged. That
     * lets the cursor and start button reset below run in every case except an Error.
     */
    @Override
    public void run() {
        try {
            importDialog.appendOutput(i18n.getString("db_m165_1") + " '" + csvDatei.getName() + "' " + //$NON-NLS-1$ //$NON-NLS-2$
                    i18n.getString("db_m165_2")); //$NON-NLS-1$
            importDialog.setStatus(0);
            importDialog.setRestzeit(0L);
            importDialog.setStartButtonEnabled(false);
            importDialog.setCursurWait(true);

            if (importiereCsvDatei()) {
                // Importdatei komplett eingelesen
                importDialog.appendOutput(i18n.getString("db_m170"));
                importDialog.setStatus(100);
                if (!parameter.isQuiet()) {
                    JOptionPane.showMessageDialog(importDialog.getDialog(), i18n.getString("db_m176"), //$NON-NLS-1$
                            i18n.getString("db_m171_titel"), //$NON-NLS-1$
                            JOptionPane.INFORMATION_MESSAGE);
                }
            } else {
                importDialog.appendOutput(i18n.getString("db_m172"));
                JOptionPane.showMessageDialog(importDialog.getDialog(), i18n.getString("db_f36"), //$NON-NLS-1$
                        i18n.getString("db_f34_titel"), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
            }
            if(!parameter.isQuiet()) {
	            System.out.println("erfolgreich importierte Objekte: " + erfolgreichGespeicherteObjekte.size()); //$NON-NLS-1$
	            System.out.println("fehlerhafte Objekte: " + nichtEingefuegteObjekte.size() + "\n" + nichtEingefuegteObjekte); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (IOException | RuntimeException ex) {
            importDialog.appendOutput(i18n.getString("db_f34_titel") + "..."); //$NON-NLS-1$
            logger.error(ex);
        }
        importDialog.setCursurWait(false);
        importDialog.setStartButtonEnabled(true);
    }

    /**
     * Records a row whose names failed catalog validation: warns, echoes the message to the
     * dialog, marks both star and planet name as not inserted and appends message plus row to the
     * invalid catalog log.
     */
    void handleInvalidCatalogException(InvalidCatalogException e, CsvDto dto) {
		logger.warn(e.getMessage(), e);
		importDialog.appendOutput(e.getMessage());
		nichtEingefuegteObjekte.add(dto.getSternName());
        nichtEingefuegteObjekte.add(dto.getPlanetName());
		try {
			String logEntry = e.getMessage() + "\n" + dto + "\n\n";
			writeLogFileEntry(invalidCatalogLog.toPath(), logEntry);
		} catch (IOException ioe) {
			logger.error(ioe);
		}
	}
    
    /**
     * Same handling as for invalid catalogs, but for rows whose existing objects could not be
     * merged; the entry goes to the merge error log.
     */
    void handleMergeException(PsObjectMergeException e, CsvDto dto) {
		logger.warn(e.getMessage(), e);
		importDialog.appendOutput(e.getMessage());
		nichtEingefuegteObjekte.add(dto.getSternName());
		nichtEingefuegteObjekte.add(dto.getPlanetName());
		try {
			writeLogFileEntry(mergeErrorLog.toPath(), e.getMessage() + "\n" + dto + "\n\n");
		} catch (IOException ioe) {
			logger.error(ioe);
		}
	}

    /**
     * Creates missing parent directories first, so the relative logs/ folder need not exist; the
     * file is created if absent and the entry appended in UTF-8.
     */
    private static void writeLogFileEntry(Path log, String entry) throws IOException {
    	if(log.getParent() != null) {
    		Files.createDirectories(log.getParent());
    	}
    	Files.writeString(log, entry, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
    
    @Override
    public abstract boolean importiereCsvDatei() throws IOException;

    /**
     * The three star setters are called in this order by setzteDatenFuerStern before any other
     * star property is copied.
     */
    abstract void setzteSternSptyp(CsvDto dto, ElrovanObjektPruefer pruefer) throws SQLException;

    abstract void setzteSternRa(CsvDto dto, ElrovanObjektPruefer pruefer) throws SQLException;

    abstract void setzteSternDecl(CsvDto dto, ElrovanObjektPruefer pruefer) throws SQLException;

    /**
     * aktualisiert den fortschrittsbalken
     *
     * @param startzeit startzeit des imports als long
     */
    void aktualisiereFortschrittsbalken(long startzeit) {
        // gesamteObjektanzahl must be non-zero when this is called, since the integer division
        // would throw otherwise. The remaining time is the average time per object so far times
        // the objects still left. Example: 10000 ms elapsed, 4 of 20 done gives status 20, then
        // 10000/5=2000 ms per object times 15 remaining gives 30000 ms, shown as 30 seconds.
        importDialog.setStatus(verarbeiteteObjektanzahl * 100 / gesamteObjektanzahl);
        
        long dauerMs = System.currentTimeMillis() - startzeit;
        long gesamtdauerAnnahmeMs = dauerMs / (verarbeiteteObjektanzahl + 1) * (gesamteObjektanzahl - (verarbeiteteObjektanzahl + 1));
        long ersteSekunden = gesamtdauerAnnahmeMs / 1000;
        importDialog.setRestzeit(ersteSekunden);
    }

    /**
     * zeigt den xmlExportDialog
     *
     * @param psObjekte Array aus Planetensystemen, welche in xml umgeleitet
     *                  werden soll
     */
    void oeffneExportDialog(IElrovanObjekt[] psObjekte) {
        // The dialog is kept hidden until it holds the objects and the XML thread has been built
        // around it; only then is it shown and the thread started.
        ExportDialog exportDlg = new ExportDialog(parameter, injectionDto, globaleKonfig);
        exportDlg.setVisible(false);
        exportDlg.setUmgeleitetVonImport(psObjekte);
        ExportthreadXML exportthreadXML = new ExportthreadXML(xmlDatei, exportDlg, parameter, injectionDto, globaleKonfig);
        exportDlg.setVisible(true);
        exportthreadXML.start();
    }

    /**
     * speichert ein Objekt in die datenbank
     * @param pruefer ElrovanObjektPruefer, enthält die werte, die gespeichert werden sollen
     * @param anzahlExistierenderObjektnamen anzahl an objekten in der datenbank mit ObjektNamen identisch zu pruefer objektNamen
     */
    boolean speichereObjekt(ElrovanObjektPruefer pruefer, final int anzahlExistierenderObjektnamen) throws SQLException, IOException {
        // speichern
        if (importDialog.umleitungInXML()) {
            pruefer.setStamp(new Timestamp(System.currentTimeMillis()));
            psobjekteFuerXMLDatei.add(pruefer);
            return true;
        }
        else if (!importDialog.test() && saveStarOrPlanet(pruefer, anzahlExistierenderObjektnamen)) {
            erfolgreichGespeicherteObjekte.add(pruefer.getObjektNamen().getFirst());
            return true;
        }
        else {
            nichtEingefuegteObjekte.add(pruefer.getObjektNamen().getFirst());
            return false;
        }
    }

    /**
     * speichert den stern oder planeten
     * @param pruefer ElrovanObjektPruefer, enhält alle informationen, welche in die Datenbank geschrieben werden sollen
     * @param anzahlExistierenderObjektnamen anzahl der objektnamen in der datenbank zu den objektnamen des pruefers
     * @return true - objekt wurde erfolgreich gespeichert, false - objekt nicht gespeichert
     */
    private boolean saveStarOrPlanet(ElrovanObjektPruefer pruefer, int anzahlExistierenderObjektnamen) throws SQLException, IOException {
    	// Asks the name repository whether the object's names belong to a single data id; if not,
    	// the object must be merged first.
    	final boolean gehoertZuEinerDatenid = objektnamenRepository.gehoertZuEinerDatenid(pruefer.getObjektNamen());

        try {
    		if (gehoertZuEinerDatenid) {
                if (anzahlExistierenderObjektnamen > 0) {
                	// das Objekt ist bereits in der Datenbank vorhanden.
                    boolean update = pruefer.isGeaendert() && (importDialog.objekteErsetzen() || importDialog.objekteUpdaten() || importDialog.objekteErgaenzen());
                    if (update) {
                        pruefer.setStamp(new Timestamp(System.currentTimeMillis()));
                        elrovanObjektRepository.update(pruefer, true, injectionDto.getKatalogerkenner());
                    }
                    return true;
                } else if (importDialog.objekteHinzufuegen() || importDialog.objekteErsetzen()) {
                    elrovanObjektRepository.create(pruefer, true, injectionDto.getKatalogerkenner());
                    return true;
                } else {
                    // nur hinzufügen, existiert aber nicht
                    logger.info("objekt " + pruefer.getObjektNamen() + " wird nicht gespeichert weil nicht existiert und nicht angelegt werden soll");
                }
            }
            else {
                // The names point to several data ids; in this class mergeObjekte only warns and
                // returns false, so the object is not saved unless a subclass overrides it.
                if (mergeObjekte(pruefer)){
                    return true;
                }
                else {
                    logger.info("objekt " + pruefer.getObjektNamen() + " wird nicht gespeichert da der merge mit einem anderen objekt fehl schlug");
                }
            }
        }
        catch (IllegalArgumentException e) {
			// The exception is always rethrown; for a re-insertion failure the decision inputs are
			// logged at debug level first to show why create or update was chosen.
			if (e.getMessage().contains("kann nicht erneut eingefügt werden")) {
				logger.debug(pruefer.getObjektNamen() + ": gehörtZuEinerDatenid? " + gehoertZuEinerDatenid + ", anzahlExistierenderObjektnamen? " + anzahlExistierenderObjektnamen);
			}
			throw e;
		}
        logger.warn("objekt nicht gespeichert: " + pruefer);
        return false;
    }
    
    boolean mergeObjekte(ElrovanObjektPruefer pruefer){
        logger.warn("Objekt '" + pruefer.getObjektNamen().toString() + "' kann nicht als 1 Objekt importiert werden, da es in der DB mehrere Objekte sind.");
        return false;
    }

    /**
     * Copies a value only when the CSV actually holds it (per CsvDto.istEigenschaftGesetzt) and
     * the current mode permits it.
     */
    boolean eigenschaftUebernehmen(Double wert, boolean unbekannt){
        if(CsvDto.istEigenschaftGesetzt(wert)) {
            return wertUebernehmen( unbekannt);
        }
        return false;
    }

    /**
     * In complement mode a value is only taken when the object does not know it yet; in every
     * other mode it is always taken, overwriting what is there.
     */
    boolean wertUebernehmen( boolean unbekannt){
        // nur ergänzen ist nur gewählt wenn auswahl das objekt zu updaten aktiviert wurde
        return (importDialog.objekteErgaenzen() && unbekannt) || ( !importDialog.objekteErgaenzen());
    }

    /**
     * The names are validated as star names first, which may throw InvalidCatalogException before
     * anything is read. Existing names are resolved to data ids unless the import is redirected
     * into XML. Exactly one id loads that object and adds its names. Several ids are merged into
     * one object, which may throw PsObjectMergeException. No id leaves an empty pruefer with only
     * the names set. Otherwise a new single star with the given author is built.
     */
    ElrovanObjektPruefer erzeugeElrovanObjektFuerStern(int anzahlExistierenderObjektnamen, List<String> namen, String autor) throws SQLException, InvalidCatalogException, PsObjectMergeException {
        final Set<String> sternNamen = catalogNamesValidator.validate(namen, ObjektKategorie.STERNE);
        ElrovanObjektPruefer pruefer = new ElrovanObjektPruefer(dao);
        if (anzahlExistierenderObjektnamen > 0 && !importDialog.umleitungInXML()) {
			// die Namen sind bereits in der DB vorhanden, das Objekt muss über eine DATENID geladen werden
            List<Integer> moeglicheIds = objektnamenRepository.getIdsFuerNamen(List.copyOf(sternNamen));
            if (moeglicheIds.size() == 1) {
            	IElrovanObjekt objekt = elrovanObjektRepository.read(moeglicheIds.getFirst());
            	List<String> allNames = new ArrayList<>();
            	allNames.addAll(objekt.getObjektNamen());
            	allNames.addAll(sternNamen);
            	Set<String> validNames = catalogNamesValidator.validate(allNames, ObjektKategorie.STERNE);
            	pruefer.setDatenVonDto(objekt);
            	pruefer.setObjektNamen(validNames);
            } else if(moeglicheIds.isEmpty()) {
            	if(logger.isDebugEnabled()) {
            		logger.debug("neues objekt erstellen für " + Arrays.toString(sternNamen.toArray()));
            	}
            } else {
            	if(logger.isDebugEnabled()) {
            		String msg = "es gibt " + moeglicheIds.size() + " datenIds für " + Arrays.toString(sternNamen.toArray());
            		logger.debug(msg);
            	}
            	pruefer.setDatenVonDto(merger.checkAndMerge(moeglicheIds));
            }
            // Whatever branch ran, the resulting names are the union of the loaded object's names
            // and the validated CSV names.
            Set<String> validsNames = new HashSet<>();
            validsNames.addAll(pruefer.getObjektNamen());
            validsNames.addAll(sternNamen);
            pruefer.setObjektNamen(validsNames);
        }
        else {
            // füge neues Objekt der datenbank hinzu
            pruefer.setCategory(ObjektKategorie.STERNE);
            pruefer.setObjekttyp(StarObjectType.SINGLE_STAR.getTypeName());
            pruefer.setObjektNamen(new HashSet<>(sternNamen));
            pruefer.setAutor(autor);
        }
        return pruefer;
    }

    /**
     * erzeugt einen {@link ElrovanObjektPruefer} für einen planeten
     * @param namen liste an namen
     * @param autor Import als autor
     * @throws SQLException
     */
	ElrovanObjektPruefer erzeugeElrovanObjektPlanet(List<String> namen, String autor, Set<Integer> zusatzCandidates, int umkreistDatenId, CsvDto dto) throws SQLException, InvalidCatalogException, PsObjectMergeException {
		// vorhandene planeten finden
		IElrovanObjekt planet = findExistingAndMergeIfNecessary(namen, dto, umkreistDatenId, autor);
		// Builds the planet from name matches first, then looks for one more matching object among
		// zusatzCandidates.
		ExoplanetMatcher objectMatch = new ExoplanetMatcher();
		
		List<String> planetNames = new ArrayList<>(namen);
		// Names of an already stored planet are included so the final validation covers both the
		// CSV names and the stored names.
		if(planet.getDatenid() != null) {
			//XXX nur ok wenn planet.getObjektNamen() valide sind
			planetNames.addAll(planet.getObjektNamen());
		}
		
		// Only the first candidate that ExoplanetMatcher considers identical is taken: the loop
		// breaks after it, while non-matching candidates and unreadable ids continue the search.
		for(Integer id : zusatzCandidates) {
			// das Objekt wurde bereits dem planet hinzugefügt
			if(id.equals(planet.getDatenid())) {
				continue;
			}
			try {
				IElrovanObjekt kandidat = elrovanObjektRepository.read(id);
				if(objectMatch.isTheSame(planet, kandidat)) {		
					logger.info("planet " + kandidat.getObjektNamen() + " match with " + namen + " and will be merged");
					
					// A new, unsaved planet has no data id and cannot be merged in the database,
					// so in that case only the candidate's names are added.
					if(planet.getDatenid() != null) {
						planet = merger.checkAndMerge(List.of(planet.getDatenid(), kandidat.getDatenid()));
					}
					
					planetNames.addAll(kandidat.getObjektNamen());
				} else {
					continue;
				}
			} catch (IllegalArgumentException e) {
				logger.warn("sollte nicht vorkommen", e);
				continue;
			}
			break;
		}
		
		// Validation runs over the combined names, so a stored or matched name that breaks the
		// planet catalog rules raises InvalidCatalogException for the whole row.
		Set<String> validPlanetNames = catalogNamesValidator.validate(planetNames, ObjektKategorie.PLANETEN);
		ElrovanObjektPruefer pruefer = new ElrovanObjektPruefer(dao);
		// A stored planet keeps its data and only gets the validated names; a new one starts as a
		// planet of type "Planet" with the import author.
		if(planet.getDatenid() != null) {
			pruefer.setDatenVonDto(planet);
			pruefer.setObjektNamen(validPlanetNames);
		} else {
			// der planet existiert noch nicht auf der datenbank
			pruefer.setCategory(ObjektKategorie.PLANETEN);
			pruefer.setObjekttyp("Planet"); // default wert
			pruefer.setObjektNamen(validPlanetNames);
			pruefer.setAutor(autor);
		}
		
		return pruefer;
	}

	
	/**
	 * sucht ein existierendes planet Objekt und führt mehrere Objekte über einen Merge zusammen
	 * @return das gefundene, zusammengeführte oder ein neues planet Objekt
	 * @throws SQLException
	 * @throws PsObjectMergeException
	 * @throws InvalidCatalogException
	 */
	private IElrovanObjekt findExistingAndMergeIfNecessary(List<String> namen, CsvDto dto, int sternDatenId, String autor) throws SQLException, PsObjectMergeException, InvalidCatalogException {
		// Candidates are keyed by data id, so several names that resolve to the same object yield
		// it once; allNames is only used for the log message.
		Map<Integer, IElrovanObjekt> candidates = new HashMap<>();
		List<String> allNames = new ArrayList<>();
		for(String objektName : namen) {
			try{
				// A name the repository rejects with IllegalArgumentException is skipped instead
				// of aborting the lookup.
				IElrovanObjekt candidate = elrovanObjektRepository.read(objektName);
				if(candidate != null && candidates.get(candidate.getDatenid()) == null) {
					candidates.put(candidate.getDatenid(), candidate);
					allNames.addAll(candidate.getObjektNamen());
				}				
			} catch (IllegalArgumentException e) {
				// name wird übersprungen
			}
		}
		IElrovanObjekt existingPlanet;
		// One hit is returned as is, several hits are merged into one object, and no hit yields a
		// new unsaved planet. The new planet gets the CSV orbital period, when present, and the
		// data id of the star it orbits.
		if(candidates.size() == 1) {			
			existingPlanet = candidates.values().iterator().next();			
		} else if(candidates.size() > 1){
			// mehr Objekte
			logger.info("existing planets matched by names and will be merged: " + allNames);
			existingPlanet = merger.checkAndMerge(candidates.keySet());
		} else {
			// es gibt noch kein planetensystem
			existingPlanet = new ElrovanObjekt();
			existingPlanet.setCategory(ObjektKategorie.PLANETEN);
			if(dto.getPlanetUmlaufszeit() != null) {
				existingPlanet.setUmlaufszeit(dto.getPlanetUmlaufszeit());
			}
			existingPlanet.setUmkreistDatenId(sternDatenId);
			existingPlanet.setAutor(autor);
		}
		return existingPlanet;
	}

	/**
	 * Every property goes through eigenschaftUebernehmen, so unset CSV values never overwrite the
	 * object, and complement mode only fills unknown values.
	 */
	void setzteDatenFuerStern(CsvDto dto, ElrovanObjektPruefer pruefer) throws SQLException {
		setzteSternSptyp(dto, pruefer);
		setzteSternRa(dto, pruefer);
		setzteSternDecl(dto, pruefer);

		if (eigenschaftUebernehmen(dto.getSternEntfernungInPc(), pruefer.isEntfernungUnbekannt())) {
			// Converts the CSV distance from parsecs to light years, e.g. 10 pc becomes 32.616.
			pruefer.setEntfernung(dto.getSternEntfernungInPc() * 3.2616); // lj
		}
		if (eigenschaftUebernehmen(dto.getSternMasse(), pruefer.isMasseUnbekannt())) {
			// Brown dwarfs store the CSV mass scaled by 1053.997, e.g. 0.05 becomes 52.69985;
			// stars take the value unchanged.
			if (ObjektKategorie.BR_ZWERGE.equals(pruefer.getCategory())) {
				pruefer.setMasse(dto.getSternMasse() * 1053.997);
			} else { // es ist ein Stern
				pruefer.setMasse(dto.getSternMasse());
			}
		}
		if (eigenschaftUebernehmen(dto.getSternMetallizitaet(), pruefer.isMetallizitaetUnbekannt())) {
			pruefer.setMetallizitaet(dto.getSternMetallizitaet());
		}
		
		if (eigenschaftUebernehmen(dto.getSternTemperatur(), pruefer.isTemperaturUnbekannt())) {
			pruefer.setTemperatur(dto.getSternTemperatur());
		}
		if (eigenschaftUebernehmen(dto.getSternAlter(), pruefer.isAlterInMrdJahreUnbekannt())) {
			pruefer.setAlterInMrdJahre(dto.getSternAlter());
		}
		if (eigenschaftUebernehmen(dto.getSternRadialgeschwindigkeit(), pruefer.isGeschwindigkeitUnbekannt())) {
			pruefer.setGeschwindigkeit(dto.getSternRadialgeschwindigkeit());
		}
		if (eigenschaftUebernehmen(dto.getSternBv(), pruefer.isBVUnbekannt())) {
			pruefer.setBV(dto.getSternBv());
		}
		if (eigenschaftUebernehmen(dto.getSternSh(), pruefer.isScheinbareHelligkeitUnbekannt())) {
			pruefer.setScheinbareHelligkeit(dto.getSternSh());
		}
		if (eigenschaftUebernehmen(dto.getSternRadius(), pruefer.isDurchmesserUnbekannt())) {
			// As with the mass, brown dwarfs store the CSV radius scaled, here by 9.74014, while
			// stars keep the raw value.
			if (ObjektKategorie.BR_ZWERGE.equals(pruefer.getCategory())) {
				pruefer.setDurchmesser(dto.getSternRadius() * 9.74014);
			} else { // es ist ein Stern
				pruefer.setDurchmesser(dto.getSternRadius());
			}
		}
	}

	/**
	 * setzt die objektdaten des planeten aus dem dto
	 * @param dto dto aus welchem der planet erstellt werden soll
	 * @param pruefer prüfer welcher mit den daten gefüllt werden soll
	 * @param sternName namen des sternes, den der planet umkreist
	 * @param planetName namen des planeten
	 * @throws SQLException
	 */
	void setzteDatenFuerPlanet(CsvDto dto, ElrovanObjektPruefer pruefer,List<String> sternName ,List<String> planetName) throws SQLException {
        // Star names are tried in order until the pruefer accepts one as the orbited object; if
        // none is accepted the row is aborted with an IllegalStateException.
        for (final String name : sternName) {
            if (pruefer.setUmkreistObjekt(name)) {
                break;
            }
        }
        if (Check.isEmpty(pruefer.getUmkreistObjekt())) {
			throw new IllegalStateException(planetName + " umkreist " + sternName + " aber Sternbezeichnungen alle invalide!");
        }

		if (eigenschaftUebernehmen(dto.getPlanetTemperatur(), pruefer.isTemperaturUnbekannt())) {
			pruefer.setTemperatur(dto.getPlanetTemperatur());
		}
		if (eigenschaftUebernehmen(dto.getPlanetMasse(), pruefer.isMasseUnbekannt())) {
			pruefer.setMasse(dto.getPlanetMasse());
			// Setting the mass may move the object between planet and brown dwarf category, so
			// this must follow the mass assignment.
			korrigierteObjekttypAnhandMasse(pruefer);
		}
		if (eigenschaftUebernehmen(dto.getPlanetRadius(), pruefer.isDurchmesserUnbekannt())) {
			pruefer.setDurchmesser(dto.getPlanetRadius());
		}
		if (eigenschaftUebernehmen(dto.getPlanetUmlaufszeit(), pruefer.isUmlaufszeitUnbekannt())) {
			pruefer.setUmlaufszeit(dto.getPlanetUmlaufszeit());
		}
		if (eigenschaftUebernehmen(dto.getPlanetGrosseHalbachse(), pruefer.isEntfernungUnbekannt())) {
			pruefer.setEntfernung(dto.getPlanetGrosseHalbachse());
		}
		if (eigenschaftUebernehmen(dto.getPlanetExzentrizitaet(), pruefer.isExzentritaetUnbekannt())) {
			pruefer.setExzentritaet(dto.getPlanetExzentrizitaet());
		}
		// The discovery year only fills an unknown date, in any mode, and is stored with zeroed
		// day and month, e.g. 2019 becomes "00.00.2019".
		if (CsvDto.istEigenschaftGesetzt(dto.getPlanetEntdeckungsjahr()) && pruefer.isEntdeckungsdatumUnbekannt()) {
			pruefer.setEntdeckungsdatum("00.00." + dto.getPlanetEntdeckungsjahr());
		}
		if (CsvDto.istEigenschaftGesetzt(dto.getPlanetEntdeckungsmethode()) && wertUebernehmen(pruefer.isEntdeckungsmethodeUnbekannt())) {
			pruefer.setEntdeckungsmethode(dto.getPlanetEntdeckungsmethode());
		}

		// The confirmation flag is taken whenever the CSV has one, regardless of mode or of the
		// stored value.
		if (dto.isPlanetEntdeckungBestaetigt() != null) {
			pruefer.setEntdeckungBestaetigt(dto.isPlanetEntdeckungBestaetigt());
		}
		
		// An existing bibcode is never overwritten.
		if (dto.getPlanetEntdeckerBibcode() != null && pruefer.getBibCode() == null) {
			pruefer.setBibCode(dto.getPlanetEntdeckerBibcode());
		}
		
		if(! dto.isToiList()) {
			// bei der TOI Liste werden die Entdecker nicht gesetzt
			setzeEntdecker(dto, pruefer, planetName);
		}

        // A filled note from the CSV replaces the existing note in every mode.
        if (Check.isFilled(dto.getNotiz())) {
            pruefer.setNotiz(dto.getNotiz());
        }
    }
	
	/**
	 * setzt die entdecker für ein planetsystem. Berücksichtigt dabei bereits vorhandene Informationen 
	 * @param dto
	 * @param pruefer
	 * @throws SQLException
	 */
	void setzeEntdecker(CsvDto dto, ElrovanObjektPruefer pruefer, List<String> namen) throws SQLException {
		 // bereits vorhandene entdecker
        var discovererList = pruefer.getDiscoverers();

        // doppelte entdecker entfernen
        Set<ExoplanetenEntdecker> exoplanetenEntdecker = new HashSet<>(dto.getPlanetEntdecker());
        dto.setPlanetEntdecker(exoplanetenEntdecker);
        
        // Planeten entdeckt durch mich
        
        if(isPlanetDiscoveredByMe(namen)) {
        	// Four fixed discoverers are added for these planets: two persons, the Planet Hunters
        	// TESS project and the TESS telescope.
        	Set<ExoplanetenEntdecker> entdeckerMeinerPlanetn = new HashSet<>();
        	entdeckerMeinerPlanetn.add(new ExoplanetenEntdecker("Max", "Mustermann"));
        	entdeckerMeinerPlanetn.add(new ExoplanetenEntdecker("Erika", "Beispiel"));
        	entdeckerMeinerPlanetn.add(new ExoplanetenEntdecker("", EntdeckerProjekte.PLANET_HUNTERS_TESS.getNameInDatabase()));
        	entdeckerMeinerPlanetn.add(new ExoplanetenEntdecker("", EntdeckerWeltraumteleskope.TESS.getNameInDatabase()));

        	exoplanetenEntdecker.addAll(entdeckerMeinerPlanetn);
        }

        // NASA Projekte
		Optional<EntdeckerProjekte> erkanntesProjekt = ExoplanetDiscoveryProjectDetectorUtil.detectProjectFromPlanetNames(namen);
		if(erkanntesProjekt.isPresent()) {
			exoplanetenEntdecker.add(new ExoplanetenEntdecker("", erkanntesProjekt.get().getNameInDatabase()));
		}
        Set<ExoplanetenEntdecker> aufgefuehrteProjekte = projektParser.parseDiscovererProject(dto);
    	if(!aufgefuehrteProjekte.isEmpty()) {
    		// When a project was already detected from the names, only the first telescope among
    		// the listed projects is added; otherwise every listed project is added.
    		if(erkanntesProjekt.isPresent()) {
    			// es wurde ein projekt als name erkannt, nur das erste angegebene weltraumteleskop übernehmen
    			for(ExoplanetenEntdecker kandidateDiscoverer : aufgefuehrteProjekte) {
    				if(EntdeckerWeltraumteleskope.isTelescope(kandidateDiscoverer.nachname())) {
    					exoplanetenEntdecker.add(kandidateDiscoverer);
    					break;
    				}
    			}
    		} else {
    			exoplanetenEntdecker.addAll(aufgefuehrteProjekte);
    		}
    	}
        
        // NASA Weltraumteleskope
        Optional<EntdeckerWeltraumteleskope> erkannterTelescope =  ExoplanetDiscoverySpaceTelescopeDetectorUtil.detect(exoplanetenEntdecker, namen);
        if(erkannterTelescope.isPresent()) {
        	exoplanetenEntdecker.add(new ExoplanetenEntdecker("", erkannterTelescope.get().getNameInDatabase()));
        }

        // Entdeckermatch
        if (importDialog.objekteErgaenzen()) {
        	if(exoplanetenEntdecker.isEmpty()) {
        		// wir kennen keine Entdecker aus der datei, also nicht ergänzen
        		return;
        	}
        	dto.setPlanetEntdecker(exoplanetenEntdecker);
        }
        else{
            dto.setPlanetEntdecker(exoplanetenEntdecker);
            discovererList.clear();
        }
        discovererFinder.sucheUndSetzeEntdecker(dto, discovererList, namen);
        pruefer.setDiscoverers(discovererList);
	}

	/**
	 * Returns true as soon as any of the given names is listed in the confirmed planets file;
	 * false when that file could not be read.
	 */
	private boolean isPlanetDiscoveredByMe(List<String> namen) {
		if(myConfirmedPlanets == null) {
			return false;
		}
		for(String name: namen) {
			if(myConfirmedPlanets.contains(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reclassifies by mass with 13.0 as the limit: e.g. a planet with 14.2 becomes a brown dwarf,
	 * and a brown dwarf with 9.0 becomes a gas giant. At most one branch can apply, because the
	 * first only fires above 13.0 and the second only at or below it. Objects in other categories
	 * are left unchanged.
	 */
	private void korrigierteObjekttypAnhandMasse(ElrovanObjektPruefer pruefer) throws SQLException {
	    if (pruefer.getMasse() > 13.0 // der Planet ist schwerer als 13 Jup
	        && ObjektKategorie.PLANETEN.equals(pruefer.getCategory())) { //und noch als Planet gespeichert
	        pruefer.setCategory(ObjektKategorie.BR_ZWERGE);
	        pruefer.setObjekttyp("Brauner Zwerg");
	        if(!parameter.isQuiet()) {
	        	importDialog.appendOutput("Der Planet ist " + pruefer.getMasse() + " Mjup schwer und wurde darum in einen Braunen Zwerg geändert!");
	        }
	    }
	    if (pruefer.getMasse() <= 13.0 // der Planet ist leichter als 13 Jup
	        && ObjektKategorie.BR_ZWERGE.equals(pruefer.getCategory())) {          // und noch als Brauner Zwerg gespeichert
	        pruefer.setCategory(ObjektKategorie.PLANETEN);
	        pruefer.setObjekttyp("Gasriese");
	        if(!parameter.isQuiet()) {
	        	importDialog.appendOutput("Der Br. Zwerg ist " + pruefer.getMasse() + " Mjup schwer und wurde darum in einen Planeten geändert!");
	        }
	    }
	}
	
}
