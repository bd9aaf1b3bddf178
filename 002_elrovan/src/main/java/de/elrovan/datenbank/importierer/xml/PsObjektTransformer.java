/*
 * Turns one imported "objekt" element into a PsObjektInputDto by walking its children in order.
 * Names, discoverers and images go into the DTO. Reference, note, category, type and discovery
 * method are set on an ElrovanObjektPruefer, and other tags go to the ElementCommand the locator
 * returns for them. When only unknown data is to be read, an object found in the database by name
 * replaces the fresh checker, and guarded values are then written only while still empty.
 * Afterwards the DTO records whether the object already exists and when it was last updated.
 */
package de.elrovan.datenbank.importierer.xml;

import com.querydsl.core.QueryException;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.ElrovanObjektPrueferDAO;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datenbank.dbmodel.api.IDAOhighService;
import de.elrovan.datenbank.dbmodel.api.ITimestampDAO;
import de.elrovan.datenbank.importierer.xml.dtos.PsObjektInputDto;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;
import de.elrovan.datenbank.importierer.xml.elemente.ElementCommand;
import de.elrovan.datenbank.importierer.xml.elemente.ElementCommandLocator;
import de.elrovan.datenbankkern.api.repos.IEntdeckungsmethodenRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;

/**
 * Transformiert die Importdaten nach PsObjekten.
 */
public class PsObjektTransformer {

    private final ILogging logging;
    private final ElementCommandLocator commandLocator;
    /**
     * This is passed to every ElrovanObjektPruefer this class creates, whether fresh or built
     * around a loaded object.
     */
    private final ElrovanObjektPrueferDAO daoHigh;
    private final IObjektnamenRepository objektnamenRepository;
    private final IElrovanObjektRepository elrovanObjektRepository;
    private final IEntdeckungsmethodenRepository entdeckungsmethodenRepository;
    private final ITimestampDAO timestampDAO;
    /**
     * It is queried with the collected names to help decide whether the object already exists.
     */
    private final IDAOhighService daoHighService;

    // Standard-Konstruktor wurde deaktiviert
    @SuppressWarnings("java:S1133")
    private PsObjektTransformer() {
        logging = null;
        commandLocator = null;
        daoHigh = null;
        objektnamenRepository = null;
        elrovanObjektRepository = null;
        entdeckungsmethodenRepository = null;
        timestampDAO = null;
        daoHighService = null;
    }

    /**
     * Konstruktor des Importierers.
     *
     * @param pCommandLocator                 Das Command für Unterelemente
     * @param pDaoHigh                        Das DataObject für die Verbindung zu den Datenbanktabellen
     * @param pObjektnamenRepository          das Repository für die Objektnamen
     * @param pElrovanObjektRepository  das Repository für die Objekte
     * @param pEntdeckungsmethodenRepository  das Repository für die Entdeckungsmethoden
     * @param pTimestampDAO                   das DAO für das Lesen des Datums der letzten Aktualisierung
     * @param pDaoHighService                 Das Service für die Verbindung zu den Datenbanktabellen
     */
    public PsObjektTransformer(ElementCommandLocator pCommandLocator, ElrovanObjektPrueferDAO pDaoHigh,
                               IObjektnamenRepository pObjektnamenRepository,
                               IElrovanObjektRepository pElrovanObjektRepository,
                               IEntdeckungsmethodenRepository pEntdeckungsmethodenRepository,
                               ITimestampDAO pTimestampDAO, IDAOhighService pDaoHighService) {

        logging = LoggingFactory.getLoggerForClass(getClass());
        this.commandLocator = pCommandLocator;
        this.daoHigh = pDaoHigh;
        this.objektnamenRepository = pObjektnamenRepository;
        this.elrovanObjektRepository = pElrovanObjektRepository;
        this.entdeckungsmethodenRepository = pEntdeckungsmethodenRepository;
        this.timestampDAO = pTimestampDAO;
        this.daoHighService = pDaoHighService;

        // Only this collaborator is checked; the others are stored as given.
        if (this.daoHighService == null) {
            throw new IllegalArgumentException("daoHighService ist null");
        }
    }

    /**
     * Transformiert die Importdaten nach PsObjekten.
     *
     * @param element                    Das Element, welches das PsObjekt repräsentiert
     * @param pUnbekannteDatenEinlesen   Wenn true, werden nur unbekannte Daten geladen
     * @param pEntdeckungsmethodenSpeichern Wenn true, werden neue Entdeckungsmethoden gespeichert
     * @return dto mit PsObjekt
     */
    @SuppressWarnings("java:S4970")
    public PsObjektInputDto transformPsObjekt(XmlElement element, boolean pUnbekannteDatenEinlesen,
                                              boolean pEntdeckungsmethodenSpeichern) {

        // Children are handled in document order, and that order matters. A reference error only
        // suppresses a note that comes after the reference, and the names given to the checker are
        // those collected before the note.
        List<XmlElement> children = element.getChildren();

        // Prüfer für ein neues Objekt
        ElrovanObjektPruefer pso = new ElrovanObjektPruefer(this.daoHigh);

        // Collects names, discoverers, image values, the reference error and the existence result
        // for the caller.
        PsObjektInputDto dto = new PsObjektInputDto();

        int nameIndex = 0;
        try {
            for (XmlElement childElement : children) {

                // ---------------------- Namen ----------------------
                if ("name".equals(childElement.getName())) {
                    // Every name is kept in document order, duplicates included. That order later
                    // decides which name's timestamp is used.
                    dto.getNamen().add(childElement.getValue());

                    // Im nurLeere-Modus wird das Objekt aus der Datenbank gelesen
                    if (nameIndex == 0 && pUnbekannteDatenEinlesen) {

                        // ID des Objektnamens ermitteln
                        String name = dto.getNamen().get(dto.getNamen().size() - 1);
                        // Looks up the id for the name just added. If one is found, the stored
                        // object is read and a checker built on it replaces the current one, so
                        // its existing values decide what the guarded branches skip.
                        Integer objektnamenindex = objektnamenRepository.getIDFuerNamen(name, true);
                        if (objektnamenindex != null) {

                            // Erzeugen und aus Datenbank laden
                            IElrovanObjekt psObjekt = elrovanObjektRepository.read(objektnamenindex);
                            pso = new ElrovanObjektPruefer(daoHigh, psObjekt);
                        }
                    }

                    // ---------------------- entdecker ----------------------
                } else if ("entdecker".equals(childElement.getName())) {
                    dto.getEntdecker().add(childElement.getValue());

                    // ---------------------- referenz ----------------------
                } else if ("referenz".equals(childElement.getName())) {
                    // Wenn unbekannte Daten ergänzt werden sollen, aber bereits ein Objekt
                    // referenziert ist, so wird hier nichts getan
                    if ((pUnbekannteDatenEinlesen && pso.getUmkreistObjekt().isEmpty()) || !pUnbekannteDatenEinlesen) {
                        // Runs when all data is read, or in unknown-only mode while no orbited
                        // object is set. A false result means the reference could not be made, so
                        // the DTO keeps the parent name and the error flag.
                        boolean ok = pso.setUmkreistObjekt(childElement.getValue());
                        // Wenn die Referenz nicht hergestellt werden konnte,
                        // wird der Referenzfehler im dto vermerkt
                        if (!ok) {
                            dto.setElternObjektName(childElement.getValue());
                            dto.setReferenzFehler(true);
                        }
                    }

                    // ----------------------- notiz ----------------------
                } else if ("notiz".equals(childElement.getName())) {
                    // Uses the same guard as the reference: the note is always set in full mode,
                    // otherwise only while it is empty.
                    if ((pUnbekannteDatenEinlesen && pso.getNotiz().isEmpty())
                            || !pUnbekannteDatenEinlesen) {
                        // Objekte, deren Referenz fehlerhaft ist, erhalten keine Notiz
                        if (!dto.isReferenzFehler()) {
                            // Before the note, a checker without names gets those collected so
                            // far. Because they go into a set, duplicates collapse and order is
                            // lost.
                            if (pso.getObjektNamen().isEmpty()) {
                                pso.setObjektNamen(new HashSet<>(dto.getNamen()));
                            }
                            pso.setNotiz(childElement.getValue());
                        }
                    }

                    // ---------------------- Bilder ----------------------
                } else if ("bilder".equals(childElement.getName())) {

                    // Die Bilder werden nur im dto zurückgemeldet
                    if ((pUnbekannteDatenEinlesen && pso.getBilder().isEmpty())
                            || !pUnbekannteDatenEinlesen) {
                        // Image values are only collected in the DTO. In unknown-only mode they
                        // are skipped once the checker already has images.
                        dto.getBilder().add(childElement.getValue());
                    }

                    // ----------------- Zeiger auf Unterelements -----------------

                } else {
                    // Das Command ermitteln
                    final ElementCommand command = commandLocator.getCommandForElementName(childElement.getName());

                    if (command != null) {
                        // In unknown-only mode the command itself decides whether its value is
                        // still missing.
                        if ((pUnbekannteDatenEinlesen && command.istWertUnbekannt(pso))
                                || !pUnbekannteDatenEinlesen) {
                            command.setzteDaten(pso, childElement);
                        }
                    }
                }

                // This check runs for every child, including those already handled above. A
                // category container's own children carry the object's detail values.
                boolean objektIstDeepSkyObjekt = isDeepSkyObject(childElement);
                boolean objektIstSonnensymtemObjekt = isSunSystemObject(childElement);

                if ("planeten".equals(childElement.getName()) ||
                        objektIstSonnensymtemObjekt ||
                        "braune_zwerge".equals(childElement.getName()) ||
                        "sterne".equals(childElement.getName()) ||
                        objektIstDeepSkyObjekt) {
                    // The tag is upper-cased to match the enum. "braune_zwerge" becomes
                    // "BRAUNE_ZWERGE" and maps to BR_ZWERGE, while "planeten" becomes "PLANETEN"
                    // and goes through valueOf.
                    ObjektKategorie objektKategorie = ermittleKategorie(childElement.getName().toUpperCase());

                    String dbKategorienName = objektKategorie.getKategorienName();
                    pso.setCategory(ObjektKategorie.parse(dbKategorienName));
                    // The object type comes from the container's objekttyp attribute, not from a
                    // child element.
                    pso.setObjekttyp(childElement.getAttributeValue("objekttyp"));

                    // es gibt unterobjekte

                    for (XmlElement element1 : childElement.getChildren()) {

                        // Das Command ermitteln
                        final ElementCommand command = commandLocator.getCommandForElementName(element1.getName());

                        if (command != null) {

                            // Unlike the top-level branch, commands here are applied without
                            // asking istWertUnbekannt, in either mode.
                            command.setzteDaten(pso, element1);

                        } else {
                            // The discovery method has no command. It comes from the methode
                            // attribute and is guarded like the other values.
                            if ("entdeckungsmethode".equals(element1.getName())) {

                                // Wenn unbekannte Daten ergänzt werden sollen, aber die
                                // methode bereits bekannt ist, so wird hier nichts getan
                                if ((pUnbekannteDatenEinlesen && pso.isEntdeckungsmethodeUnbekannt())
                                        || !pUnbekannteDatenEinlesen) {

                                    String entdeckungsmethode = element1.getAttributeValue("methode");

                                    // Entdeckungsmethoden, die über Import neu hinzugekommen sind,
                                    // persistieren
                                    if (pEntdeckungsmethodenSpeichern) {

                                        // The full list is fetched for each discovery method
                                        // element, and a method not yet in it is saved before
                                        // being set on the checker.
                                        List<String> entdeckungsmethoden = entdeckungsmethodenRepository.getEntdeckungsmethoden();

                                        if (!entdeckungsmethoden.contains(entdeckungsmethode)) {
                                            entdeckungsmethodenRepository.save(entdeckungsmethode);
                                        }
                                    }

                                    pso.setEntdeckungsmethode(entdeckungsmethode);
                                }
                            } else {
                                // An unknown tag under a category is logged as an error and
                                // skipped, and the rest of the object is still processed.
                                IllegalArgumentException iae = new IllegalArgumentException("unbekanntes xml-tag '" + element1.getName() + "' unter '" + childElement.getName() + "'");
                                logging.error(iae);
                            }

                        }
                    }
                }

            }

            // ermitteln, ob das Objekt bereits in der Datenbank liegt
            ermittleObUpdateOderInsert(pso, dto);

        } catch (SQLException | QueryException | NullPointerException e) { // NullPointerException !
            // After a caught error, processing stops, and the error is passed on to the caller.
            logging.error("Fehler beim Transformieren der Daten", e);
            // The cause is kept. An IllegalArgumentException, for example from an unknown category
            // or an object without names, is not caught here and reaches the caller unchanged.
            throw new IllegalStateException("Fehler beim Transformieren der Daten", e);
        }

        // This is reached only without an exception. The checker, fresh or loaded from the
        // database, becomes the DTO's object.
        dto.setPsObjekt(pso);

        return dto;
    }

    /**
     * Marks the object as existing when the checker holds a data id or the cache check returns a
     * positive count for its names. Only then is a last-update time looked up.
     */
    private void ermittleObUpdateOderInsert(ElrovanObjektPruefer pso, PsObjektInputDto dto) throws SQLException {
        // An object with no name element is rejected before any database query.
        if (Check.isEmpty(dto.getNamen())) {
            throw new IllegalArgumentException("Objekt ohne Bezeichnungen");
        }

        boolean addOderUpdate = false;
        Timestamp zuletztAktualisiert = null;

        if (pso.getDatenid() != null) {
            addOderUpdate = true;
        }
        // The cache is asked even when a data id has already decided the result.
        if (daoHighService.isObjektInDatenbankCache(dto.getNamen()) > 0) {
            addOderUpdate = true;
        }

        if (addOderUpdate) {
            // The first name with a timestamp wins. For names A and B where only B has one, B's
            // timestamp is used.
            for (String name : dto.getNamen()) {
                Timestamp timestamp = timestampDAO.getZuletztAktualisiert(name);
                // der erste gefundene Zeitstempel wird übernommen
                if (timestamp != null) {
                    zuletztAktualisiert = timestamp;
                    break;
                }
            }
        }

        // The timestamp stays null for a new object, or when none of its names has one.
        dto.setIsInDb(addOderUpdate);
        dto.setTs(zuletztAktualisiert);
    }

    /**
     * @param pElement XMLElement
     * @return isSunSystemObject
     */
    private static boolean isSunSystemObject(XmlElement pElement) {
        // These are the solar-system container tags, and each of them is turned into a category by
        // ermittleKategorie.
        return "monde".equals(pElement.getName())
                || "kometen".equals(pElement.getName())
                || "asteroiden".equals(pElement.getName())
                || "meteoriten_und_krater".equals(pElement.getName());
    }

    /**
     * @param pElement XMLElement
     * @return isDeepSkyObject
     */
    private static boolean isDeepSkyObject(XmlElement pElement) {
        // These are the deep-sky container tags, and each of them is turned into a category by
        // ermittleKategorie.
        return "sternhaufen".equals(pElement.getName())
                || "galaxien_und_nebel".equals(pElement.getName())
                || "galaxienhaufen".equals(pElement.getName())
                || "sonstiges".equals(pElement.getName());
    }

    /**
     * Three tag names differ from their enum constants and are mapped by hand;
     * METEORITEN_UND_KRATER, for example, becomes METEOR. Any other name is used as the constant
     * name, and valueOf throws IllegalArgumentException when no constant matches.
     */
    private ObjektKategorie ermittleKategorie(String pKategorienName) {
        ObjektKategorie cat;
        if ("GALAXIEN_UND_NEBEL".equals(pKategorienName)) {
            cat = ObjektKategorie.GALAXIE_NEBEL;
        } else if ("BRAUNE_ZWERGE".equals(pKategorienName)) {
            cat = ObjektKategorie.BR_ZWERGE;
        } else if ("METEORITEN_UND_KRATER".equals(pKategorienName)) {
            cat = ObjektKategorie.METEOR;
        } else {
            cat = ObjektKategorie.valueOf(pKategorienName);
        }
        return cat;
    }
}
