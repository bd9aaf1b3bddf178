/*
 * Builds the XML Schema file for the object database under the working directory and then checks
 * that it compiles as a W3C schema. generiereXMLSchema moves an existing file aside and then
 * drives one XMLSchemaGenerator through a fixed order: header, unit and plain typed elements,
 * enumerations filled from the repositories and the database service, one category per object kind
 * with its element and attribute names, the object element over all categories, and the document
 * end. The file passed to erstelleHeader is the one parsed at the end. Any exception on the way is
 * logged and turns the result into false.
 */
package de.elrovan.datenbank.xmlschema;

import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datenbankkern.BeanFactory;
import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.datenbankkern.api.repos.IEntdeckungsmethodenRepository;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.errorlogger.api.Modulnummer;
import de.elrovan.konfigurator.api.KonfigurationDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

/**
 * Service-Klasse für die Generierung von XML-Schemata.<br>
 * <br>
 * Service class for generating XML schemata.
 *
 */
public final class XmlSchemaService {

	/**
	 * The same logger is handed to the generator in the constructor, so messages from both land in
	 * the main log module.
	 */
	private final ILogging logging = LoggingFactory.getLoggerForModule(Modulnummer.HAUPTLOG);
	/**
	 * Built once per service. Each call of generiereXMLSchema reuses this instance and starts it
	 * with erstelleHeader.
	 */
	private final XMLSchemaGenerator generator;
	private final IEntdeckungsmethodenRepository entdeckungsmethodenRepository;
	private final IKategorienRepository kategorienRepository;

	/**
	 * The XSD built-in type names passed to erstelleElement. "boolean" is written inline where it
	 * is used.
	 */
	private static final String DATENTYP_STRING = "string";
	private static final String DATENTYP_DOUBLE = "double";

	/**
	 * Standard-Konstruktor.<br>
	 * <br>
	 * Default constructor.
	 *
	 * @param entdeckungsmethodenRepository
	 *            Entdeckungsmethoden-Repository
	 * @param kategorienRepository
	 *            Kategorien-Repository
	 * @param dto
	 *            Die Programmkonfiguration.<br>
	 *            The program configuration.
	 */
	public XmlSchemaService(final IEntdeckungsmethodenRepository entdeckungsmethodenRepository,
			final IKategorienRepository kategorienRepository, final KonfigurationDTO dto) {

		// The repositories are only stored here. They are first queried inside generiereXMLSchema,
		// so a repository that fails only surfaces as a false result there.
		this.generator = new XMLSchemaGenerator(this.logging, dto);
		this.entdeckungsmethodenRepository = entdeckungsmethodenRepository;
		this.kategorienRepository = kategorienRepository;
	}

	/**
	 * Generiert und überprüft das XML-Schema.<br>
	 * Die XML-Schema-Datei lautet "elrovan_schema.xsd".<br>
	 * <br>
	 * Generates and validates the XML schema.<br>
	 * The XML schema file has the name "elrovan_schema.xsd".
	 *
	 * @return (Erfolg / Success) <code>true</code> im Erfolgsfall / <code>true</code> if successful.<br>
	 *         (Fehler / Failure) <code>false</code> im Fehlerfall / <code>false</code> if unsuccessful.
	 */
	public boolean generiereXMLSchema() {

		System.out.println(
				"Das XML-Schema wird jetzt generiert. Dies kann einige Sekunden dauern...\nPlease wait while creating a new XML schema. This takes some seconds...\n");

		// new File("").getAbsolutePath() yields the current working directory, so a run from
		// /opt/app targets /opt/app/database/elrovan_schema.xsd.
		final File file = new File(new File("").getAbsolutePath() + "/database" + File.separator + "elrovan_schema.xsd");
		try {
			// An existing schema is renamed, for example elrovan_schema.xsd to
			// elrovan_schema.xsd.bak. If renameTo returns false, for instance because the target
			// exists and the platform refuses, only a warning is logged and generation goes on.
			if (file.exists() && !file.renameTo(new File(file.getAbsolutePath() + ".bak"))) {
				this.logging.warn("Fehler beim Umbenennen der alten XML-Schema-Datei");
			}
			// Must come before every other generator call. The same file object is read back by
			// the validation step at the end.
			this.generator.erstelleHeader(file);

			// Elemente für Himmelskörper
			erstelleElementEntfernung();
			// Unit elements take a list of allowed unit names. Umlaufszeit is built entirely
			// inside the generator with no list from here.
			erstelleElementDurchmesser();
			erstelleElementMasse();
			this.generator.erstelleUmlaufszeit();
			// Each name becomes an element with one XSD type. The category lists further down
			// refer to these names, so a name used there needs a definition in this block or among
			// the enumeration elements.
			this.generator.erstelleElement("exzentritaet", DATENTYP_DOUBLE);
			this.generator.erstelleElement("albedo", DATENTYP_DOUBLE);
			this.generator.erstelleElement("temperatur", DATENTYP_DOUBLE);
			this.generator.erstelleElement("geschwindigkeit", DATENTYP_DOUBLE);
			this.generator.erstelleElement("entdeckungsdatum", DATENTYP_STRING);
			this.generator.erstelleElement("entdecker", DATENTYP_STRING);
			this.generator.erstelleElement("entdeckungBestaetigt", "boolean");
			this.generator.erstelleElement("ra", DATENTYP_DOUBLE);
			this.generator.erstelleElement("decl", DATENTYP_DOUBLE);
			this.generator.erstelleElement("sh", DATENTYP_DOUBLE);
			this.generator.erstelleElement("flaechenhelligkeit", DATENTYP_DOUBLE);
			this.generator.erstelleElement("ah", DATENTYP_DOUBLE);
			this.generator.erstelleElement("B-V", DATENTYP_DOUBLE);
			this.generator.erstelleElement("metallizitaet", DATENTYP_DOUBLE);
			this.generator.erstelleElement("sternentstehung", DATENTYP_DOUBLE);
			this.generator.erstelleElement("rotverschiebung", DATENTYP_DOUBLE);
			this.generator.erstelleElement("alter", DATENTYP_DOUBLE);

			// Definitionen für Bildinformationen
			this.generator.erstelleElement("referenz", DATENTYP_STRING);
			this.generator.erstelleElement("name", DATENTYP_STRING);
			this.generator.erstelleElement("bilder", DATENTYP_STRING);
			this.generator.erstelleElement("notiz", DATENTYP_STRING);
			this.generator.erstelleElement("autor", DATENTYP_STRING);
			this.generator.erstelleElement("timestamp", DATENTYP_STRING);

			// Weitere Elemente
			this.generator.erstelleElement("ruwe", DATENTYP_DOUBLE);
			this.generator.erstelleElement("astro_ex_noise_sig", DATENTYP_DOUBLE);
			this.generator.erstelleElement("rv_error", DATENTYP_DOUBLE);
			this.generator.erstelleElement("gaia_non_single", DATENTYP_STRING);
			this.generator.erstelleElement("bibcode", DATENTYP_STRING);

			// Befülle Element Entdeckungsmethode
			final List entdeckungsmethoden = this.entdeckungsmethodenRepository.getEntdeckungsmethoden();
			this.generator.erstelleEinheitenMitEinemAttribut("entdeckungsmethode", "methode", entdeckungsmethoden);

			// Befülle Element Sternbild
			final IDatenbankService service = BeanFactory.getInstance();
			final List sternbilderNamen = service.getSternbilderNamen(SternbildSprache.LATEINISCH);
			this.generator.erstelleEinheitenMitEinemAttribut("sternbild", "bezeichnung", sternbilderNamen);

			// Befülle Element Spektraltyp Sterne BrZwerge
			final List<String> spektraltypenSterneBrZwerge = new ArrayList<>(
					service.getSpektraltypen(ObjektKategorie.STERNE.getKategorienName()));
			spektraltypenSterneBrZwerge.remove("unbekannt");
			spektraltypenSterneBrZwerge
					.addAll(service.getSpektraltypen(ObjektKategorie.BR_ZWERGE.getKategorienName()));
			// Passed beside the string list to a dedicated generator method rather than the
			// single-attribute helper used for the other enumerations.
			final List<Double> spektraltypen2 = service.getSpektraltypen2(true);
			this.generator.erstelleSpektraltypSterneBrZwerge(spektraltypenSterneBrZwerge, spektraltypen2);

			// Befülle Element Leuchtkraftklasse
			final List<String> leuchtkraftklassen = service.getLeuchtkraftklassen();
			this.generator.erstelleEinheitenMitEinemAttribut("leuchtkraftklasse", "klasse", leuchtkraftklassen);

			// Befülle Element Spektraltyp Asteroiden
			List<String> spektraltypen = service.getSpektraltypen(ObjektKategorie.ASTEROIDEN.getKategorienName());
			this.generator.erstelleEinheitenMitEinemAttribut("spektraltyp_asteroiden", "typ", spektraltypen);

			// Befülle Element Sternhaufenform
			final List<String> sternhaufenformen = new ArrayList<>(service.getSternhaufenformen(""));
			sternhaufenformen.remove("unbekannt");
			this.generator.erstelleEinheitenMitEinemAttribut("sternhaufenform", "form", sternhaufenformen);

			// Befülle Element Nebelform
			spektraltypen = service.getNebelformen("");
			this.generator.erstelleEinheitenMitEinemAttribut("nebelform", "form", spektraltypen);

			// Befülle Element Galaxienart
			spektraltypen = service.getGalaxienarten();
			this.generator.erstelleEinheitenMitEinemAttribut("galaxienart", "art", spektraltypen);

			// Befülle Element Galaxienform
			spektraltypen = service.getGalaxienformen();
			this.generator.erstelleEinheitenMitEinemAttribut("galaxienform", "form", spektraltypen);

			// Befülle Kategorie Planeten
			List<String> elemente = new ArrayList<>(10);
			elemente.add("umlaufszeit");
			elemente.add("exzentritaet");
			elemente.add("albedo");
			elemente.add("sh");
			elemente.add("temperatur");
			elemente.add("geschwindigkeit");
			elemente.add("entdeckungsdatum");
			elemente.add("entdeckungsmethode");
			elemente.add("entdeckungBestaetigt");
			elemente.add("bibcode");
			final List<String> objekttypen = service.getObjekttypen(ObjektKategorie.PLANETEN.getKategorienName());
			// null stands for no attribute list. Planeten, Monde, Kometen and Sonstiges all pass
			// it.
			this.generator.erstelleKategorie("planeten", objekttypen, elemente, null);

			// Befülle Kategorie Monde
			elemente = new ArrayList<>(7);
			elemente.add("umlaufszeit");
			elemente.add("exzentritaet");
			elemente.add("albedo");
			elemente.add("sh");
			elemente.add("temperatur");
			elemente.add("geschwindigkeit");
			elemente.add("entdeckungsdatum");
			final List<String> objekttypen2 = service.getObjekttypen(ObjektKategorie.MONDE.getKategorienName());
			this.generator.erstelleKategorie("monde", objekttypen2, elemente, null);

			// Befülle Kategorie Asteroiden
			elemente = new ArrayList<>(7);
			elemente.add("umlaufszeit");
			elemente.add("exzentritaet");
			elemente.add("albedo");
			elemente.add("sh");
			elemente.add("temperatur");
			elemente.add("geschwindigkeit");
			elemente.add("entdeckungsdatum");
			List<String> attribute = new ArrayList<>(1);
			attribute.add("spektraltyp_asteroiden");
			final List<String> objekttypen3 = service.getObjekttypen(ObjektKategorie.ASTEROIDEN.getKategorienName());
			// Attribute lists name enumeration elements built earlier, here
			// "spektraltyp_asteroiden".
			this.generator.erstelleKategorie("asteroiden", objekttypen3, elemente, attribute);

			// Befülle Kategorie Kometen
			elemente = new ArrayList<>(7);
			elemente.add("umlaufszeit");
			elemente.add("exzentritaet");
			elemente.add("albedo");
			elemente.add("sh");
			elemente.add("temperatur");
			elemente.add("geschwindigkeit");
			elemente.add("entdeckungsdatum");
			final List<String> objekttypen4 = service.getObjekttypen(ObjektKategorie.KOMETEN.getKategorienName());
			this.generator.erstelleKategorie("kometen", objekttypen4, elemente, null);

			// Befülle Kategorie Meteoriten und Krater
			final List<String> objekttypen6 = service.getObjekttypen(ObjektKategorie.METEOR.getKategorienName());
			// Both lists are null, so this category carries only its object types.
			this.generator.erstelleKategorie("meteoriten_und_krater", objekttypen6, null, null);

			// Befülle Kategorie Braune Zwerge
			elemente = new ArrayList<>(13);
			elemente.add("ra");
			elemente.add("decl");
			elemente.add("umlaufszeit");
			elemente.add("exzentritaet");
			elemente.add("albedo");
			elemente.add("sh");
			elemente.add("temperatur");
			elemente.add("geschwindigkeit");
			elemente.add("alter");
			elemente.add("entdeckungsdatum");
			elemente.add("entdeckungsmethode");
			elemente.add("entdeckungBestaetigt");
			elemente.add("bibcode");
			attribute = new ArrayList<>(2);
			attribute.add("sternbild");
			// "spektraltyp_sterne_brzwerge" is the element written by
			// erstelleSpektraltypSterneBrZwerge, which is why that call precedes the categories.
			attribute.add("spektraltyp_sterne_brzwerge");
			final List<String> objekttypen7 = service.getObjekttypen(ObjektKategorie.BR_ZWERGE.getKategorienName());
			this.generator.erstelleKategorie("braune_zwerge", objekttypen7, elemente, attribute);

			// Befülle Kategorie Sterne
			elemente = new ArrayList<>(13);
			elemente.add("ra");
			elemente.add("decl");
			elemente.add("ah");
			elemente.add("sh");
			elemente.add("temperatur");
			elemente.add("geschwindigkeit");
			elemente.add("metallizitaet");
			elemente.add("B-V");
			elemente.add("alter");
			elemente.add("ruwe");
			elemente.add("astro_ex_noise_sig");
			elemente.add("rv_error");
			elemente.add("gaia_non_single");
			attribute = new ArrayList<>(3);
			attribute.add("sternbild");
			attribute.add("spektraltyp_sterne_brzwerge");
			attribute.add("leuchtkraftklasse");
			final List<String> objekttypen8 = service.getObjekttypen(ObjektKategorie.STERNE.getKategorienName());
			this.generator.erstelleKategorie("sterne", objekttypen8, elemente, attribute);

			// Befülle Kategorie Sternhaufen
			elemente = new ArrayList<>(10);
			elemente.add("ra");
			elemente.add("decl");
			elemente.add("sh");
			elemente.add("ah");
			elemente.add("flaechenhelligkeit");
			elemente.add("metallizitaet");
			elemente.add("B-V");
			elemente.add("geschwindigkeit");
			elemente.add("alter");
			elemente.add("entdeckungsdatum");
			attribute = new ArrayList<>(2);
			attribute.add("sternbild");
			attribute.add("sternhaufenform");
			final List<String> objekttypen9 = service.getObjekttypen(ObjektKategorie.STERNHAUFEN.getKategorienName());
			this.generator.erstelleKategorie("sternhaufen", objekttypen9, elemente, attribute);

			// Befülle Kategorie Galaxien und Nebel
			elemente = new ArrayList<>(15);
			// Here the three enumeration names are passed as elements, not as attributes as in the
			// star categories.
			elemente.add("nebelform");
			elemente.add("galaxienart");
			elemente.add("galaxienform");
			elemente.add("ra");
			elemente.add("decl");
			elemente.add("sh");
			elemente.add("ah");
			elemente.add("flaechenhelligkeit");
			elemente.add("metallizitaet");
			elemente.add("B-V");
			elemente.add("geschwindigkeit");
			elemente.add("alter");
			elemente.add("sternentstehung");
			elemente.add("rotverschiebung");
			elemente.add("entdeckungsdatum");
			attribute = new ArrayList<>(1);
			attribute.add("sternbild");
			final List<String> objekttypen10 = service
					.getObjekttypen(ObjektKategorie.GALAXIE_NEBEL.getKategorienName());
			this.generator.erstelleKategorie("galaxien_und_nebel", objekttypen10, elemente, attribute);

			// Befülle Kategorie Galaxienhaufen
			elemente = new ArrayList<>(6);
			elemente.add("ra");
			elemente.add("decl");
			elemente.add("sh");
			elemente.add("flaechenhelligkeit");
			elemente.add("rotverschiebung");
			elemente.add("entdeckungsdatum");
			attribute = new ArrayList<>(1);
			attribute.add("sternbild");
			final List<String> objekttypen11 = service
					.getObjekttypen(ObjektKategorie.GALAXIENHAUFEN.getKategorienName());
			this.generator.erstelleKategorie("galaxienhaufen", objekttypen11, elemente, attribute);

			// Befülle Kategorie Sonstiges
			elemente = new ArrayList<>(6);
			elemente.add("ra");
			elemente.add("decl");
			elemente.add("sh");
			elemente.add("flaechenhelligkeit");
			elemente.add("entdeckungsdatum");
			// Sonstiges lists "sternbild" among its elements and passes no attribute list, unlike
			// the other categories that use it.
			elemente.add("sternbild");
			final List<String> objekttypen12 = service.getObjekttypen(ObjektKategorie.SONSTIGES.getKategorienName());
			this.generator.erstelleKategorie("sonstiges", objekttypen12, elemente, null);

			// Befülle Element Object
			final List kategorien = this.kategorienRepository.getKategorien();
			this.generator.erstelleElementObjekt(kategorien);

			// Footer schreiben
			this.generator.erstelleDokumentEnde();

			// XML-Schema überprüfen
			final SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			schemaFactory.newSchema(new StreamSource(file));
		} catch (final Exception e) {

			// Catching Exception covers file errors, failing service or repository lookups and
			// schema errors alike. The details go only to the log, and any .bak copy made above
			// stays in place.
			this.logging.error(e);
			System.out.println("Erstellen des XML-Schemas wegen Fehler abgebrochen:");
			System.out.println("Creating of XML schema aborted because this error occurs:");
			return false;
		}
		// Reached only when every step, including the schema compile, finished without an
		// exception.
		System.out.println("XML-Schema erfolgreich erstellt...\nXML schema successfuly created...");
		return true;
	}

	/**
	 * Befüllt das Element Masse.<br>
	 * <br>
	 * Inserts the element mass.
	 */
	private void erstelleElementMasse() {

		// Allowed unit names for the mass element, in the order given to the generator.
		final List<String> attribute = new ArrayList<>(3);
		attribute.add("Kg");
		attribute.add("Jupitermassen");
		attribute.add("Sonnenmassen");
		this.generator.erstelleEinheiten("masse", attribute);
	}

	/**
	 * Befüllt das Element Durchmesser.<br>
	 * <br>
	 * Inserts the element diameter.
	 */
	private void erstelleElementDurchmesser() {

		// Diameter units include the entry "'" and "Ly", so this element accepts both angular and
		// length units.
		final List<String> attribute = new ArrayList<>(5);
		attribute.add("Km");
		attribute.add("Jupiterdurchmesser");
		attribute.add("Sonnendurchmesser");
		attribute.add("'");
		attribute.add("Ly");
		this.generator.erstelleEinheiten("durchmesser", attribute);
	}

	/**
	 * Befüllt das Element Entfernung.<br>
	 * <br>
	 * Inserts the element distance.
	 */
	private void erstelleElementEntfernung() {

		// Distance units for the first element written after the header, since generiereXMLSchema
		// calls this method first.
		final List<String> attribute = new ArrayList<>(4);
		attribute.add("Km");
		attribute.add("AE");
		attribute.add("Ly");
		attribute.add("Pc");
		this.generator.erstelleEinheiten("entfernung", attribute);
	}
}
