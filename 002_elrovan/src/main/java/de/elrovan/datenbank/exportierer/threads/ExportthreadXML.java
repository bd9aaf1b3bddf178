/*
 * Exports astronomical objects, read from the database or handed over by an import, into one UTF-8
 * XML file on a background thread, then validates that file against an XSD schema. run reads the
 * selection in the export dialog, maps it to an option from 1 to 7 and calls exportiereXML.
 * exportiereXML collects data IDs, writes the header, and writes each object through
 * writeSingleXmlObject, preceded by any not-yet-written parent objects via exportParentObject,
 * before closing the root element. All write helpers share one XMLStreamWriter, and the order in
 * which writeSingleXmlObject calls them is the element order of the output. Pictures named by an
 * object are copied into a folder beside the XML file, and progress, remaining time and status
 * texts go to the dialog along the way.
 */
package de.elrovan.datenbank.exportierer.threads;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.Discoverer;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbank.dbmodel.api.ITimestampDAO;
import de.elrovan.datenbank.dto.InjectionDto;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.exportierer.api.IExportDialog;
import de.elrovan.datenbank.xmlschema.XMLSchemaGenerator;
import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * Der Ausgabethread für einen XML-Datei-Export.
 */
public final class ExportthreadXML extends Thread {

	/**
	 * Built from the configured host name; appears in the header comment of every export file and
	 * equals the namespace string built in exportiereXML.
	 */
	private final String homepageUrl;
	private final ISprachcontainer i18n;
	private final IKategorienRepository kategorienRepository;
	private final IDatenbankService datenbankService;
	private final ILogging logger;
	/** Datei, auf die ausgegeben wird. */
	private final File datei;
	/** Referenz auf das Datenbankfenster. */
	private final IExportDialog ijf;

	/**
	 * Supplies the ID lists for the tag-based selections, options 5 and 7.
	 */
	private final ITimestampDAO timestampDAO;

	/**
	 * Loads full objects by data ID, both for the listed IDs and for parent objects written ahead
	 * of their children.
	 */
	private final IElrovanObjektRepository elrovanObjektRepository;
	/**
	 * Resolves object names to data IDs: for option 1, for parents known only by name, and for
	 * every name of an imported object in option 6.
	 */
	private final IObjektnamenRepository objektnamenRepository;
	/**
	 * Source of the host name for namespace and homepage text; also handed to XMLSchemaGenerator.
	 */
	private final KonfigurationDTO globaleKonfig;

	/**
	 * Konstruktor von ExportthreadXML.
	 */
	public ExportthreadXML(final File datei, final IExportDialog ijf, final ParameterDto parameterDto,
			final InjectionDto injectionDto, final KonfigurationDTO globaleKonfig) {
		// parameterDto, injectionDto and globaleKonfig are dereferenced right here, so none of
		// them may be null; datei and ijf are stored as given, and run does nothing if either is
		// null.
		super();
		this.datei = datei;
		this.ijf = ijf;
		this.i18n = parameterDto.getSprache();
		this.logger = LoggingFactory.getLoggerForClass(this.getClass());
		this.kategorienRepository = injectionDto.getKategorienRepository();
		this.datenbankService = injectionDto.getDatenbankService();
		this.timestampDAO = injectionDto.getTimestampDAO();
		this.elrovanObjektRepository = injectionDto.getElrovanObjektRepository();
		this.objektnamenRepository = injectionDto.getObjektnamenRepository();
		this.globaleKonfig = globaleKonfig;
		this.homepageUrl = "https://www." + globaleKonfig.getHomepageHostname();
	} // Konstruktor ExportthreadXML

	/**
	 * Run-Methode.
	 */
	@Override
	public void run() {
		// Both target file and dialog are required; otherwise the thread ends without touching the
		// UI.
		if (datei != null && ijf != null) { // if
			// The buttons stay disabled and the wait cursor on for the whole export; the reset
			// lines after the catch run after a normal end and after a RuntimeException alike.
			ijf.setButtonEnable(false);
			ijf.setCursurWait(true);
			try {
				boolean erfolgreich = false;

				// A non-empty import array takes precedence over any selection and means option 6.
				// The remaining branches are tested in the order object, category, author, tag,
				// period, and the first selected one wins.
				if (ijf.getUmgeleitetVonImport().length > 0) { // es von externem Import umgeleitet wurde
					erfolgreich = exportiereXML(6, "");
				} else if (ijf.objektIsSelected()) { // Objekt ist ausgewählt
					erfolgreich = exportiereXML(1, ijf.getAuswahlObjekt());
				} else if (ijf.kategorieIsSelected()) { // Kategorie ist ausgewählt
					// A selected category equal to the localized text under key db_m250 exports
					// all data (option 3) instead of a single category.
					if (!ijf.getAuswahlKategorie().equals(i18n.getString("db_m250"))) {
						erfolgreich = exportiereXML(2, ijf.getAuswahlKategorie());
					} else {
						erfolgreich = exportiereXML(3, "");
					}
				} else if (ijf.autorIsSelected()) { // Autor ist ausgewählt
					erfolgreich = exportiereXML(4, ijf.getAuswahlAutor());
				} else if (ijf.tagIsSelected()) { // Tag ist ausgewählt
					erfolgreich = exportiereXML(5, ijf.getAuswahlTag());
				} else if (ijf.zeitraumIsSelected()) { // Zeitraum ist ausgewählt
					erfolgreich = exportiereXML(7, ijf.getAuswahlZeitraum());
				}
				// If no branch matched, erfolgreich is still false and exportEnde receives false.
				ijf.exportEnde(erfolgreich, i18n.getString("db_m257"), datei);
			} catch (RuntimeException e) {
				// A RuntimeException skips exportEnde; only the log entry and the text under
				// db_f96_titel reach the user.
				loggAndShowException(e);
			}
			ijf.setButtonEnable(true);
			ijf.setCursurWait(false);
		} // if
	} // run()

	/**
	 * Aktualisiert die Statuszeile.
	 * 
	 * @param i     Index des gerade gelesenen Objektes
	 * @param datas Liste mit allen Ids
	 * @param start Startzeit
	 */
	private void aktualisiereStatus(final int i, final List<Integer> datas, final long start) {
		// Example: fifth object (i = 4) of 20, 1000 ms elapsed: status is 5 * 100 / 20 = 25
		// percent, restzeit is (1000 / 5) * 15 = 3000 ms, passed on as 3 seconds. Integer division
		// truncates both values.
		ijf.setStatus((i + 1) * 100 / datas.size());
		final long restzeit = ((System.currentTimeMillis() - start) / (i + 1)) * (datas.size() - (i + 1));
		ijf.setRestzeit(restzeit / 1000);
	}

	/**
	 * Options 1 to 5 and 7 query the repositories for real data IDs. Option 6 instead fills the
	 * positions 0 to n-1, which exportiereXML uses as indices into umgeleitetVonImport. Any other
	 * option throws IllegalArgumentException, although exportiereXML already rejects values
	 * outside 1 to 7.
	 */
	private List<Integer> getDatenidsVonZuExportierendenObjekten(final int option, final String string,
			final IElrovanObjekt[] umgeleitetVonImport) throws SQLException {
		List<Integer> datas;
		switch (option) {

		case 1:
			datas = new ArrayList<>(1);
			// Option 1 exports exactly one object, found by its name.
			datas.add(this.objektnamenRepository.getIDFuerNamen(string, true));
			break;
		case 2:
			datas = this.kategorienRepository.getDatenidsFuerKategorie(string);
			break;
		case 3:
			datas = this.datenbankService.getAllDatenids();
			break;
		case 4:
			datas = this.datenbankService.getDatenIdsFuerAutor(string);
			break;
		case 5:
			datas = this.timestampDAO.getIDsFuerTag(string);
			break;
		case 6:
			// An empty import array is only logged; the result is an empty list, so only header
			// and root element end up in the file.
			if (umgeleitetVonImport.length == 0) {
				logger.warn("IElrovanObjekt Array ist leer!");
			}
			datas = new ArrayList<>(umgeleitetVonImport.length);
			for (int i = 0; i < umgeleitetVonImport.length; i++) {
				// Three imported objects give [0, 1, 2].
				datas.add(i);
			}
			logger.debug("ids: " + datas.size());
			break;
		case 7:
			datas = this.timestampDAO.getIDsNachTag(string);
			break;
		default:
			throw new IllegalArgumentException("unknown option '" + option + "'");
		}
		logger.info("found " + datas.size() + " objects for XML export and option " + option);
		return datas;
	}

	/**
	 * Erzeugt und liefert einen Validator für das XML-Schema.
	 * 
	 * @return einen Validator für das XML-Schema
	 * @throws SAXException wenn das Schema nicht gelesen werden kann
	 */
	private Validator getValidator() throws SAXException {
		// A new schema is built from the XSD on each call. The file is resolved against the
		// working directory as database/elrovan_schema.xsd, so a missing or unreadable schema
		// surfaces as SAXException and makes the export result false.
		final SchemaFactory schemaFactory = SchemaFactory
				.newInstance(javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// sichere Verarbeitung aktivieren
		schemaFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, Boolean.TRUE);
		final Schema schema = schemaFactory.newSchema(new StreamSource(new File(new File("").getAbsolutePath()
				+ "/database" + File.separator + "elrovan_schema.xsd")));
		return schema.newValidator();
	}

	/**
	 * Used by run for runtime failures: logs the exception and shows the text under db_f96_titel
	 * in the dialog's output line.
	 */
	private void loggAndShowException(Exception e) {
		logger.error(e);
		ijf.setAusgabe(i18n.getString("db_f96_titel"));
	}

	/**
	 * Exportiert alle Objekte oder Objekte einer Liste als XML-Datei (optional
	 * einschließlich Notizen) und schreibt die Bilder in einen Ordner mit dem
	 * Namen der XML-Datei.
	 *
	 * @param option    Exportoption: 1 = nur Objekt mit bestimmtem Namen, 2 = nur
	 *                  bestimmte Kategorie, 3 = alle Daten, 4 = nur best.
	 *                  Benutzer-DB, 5 = nur best. TAG, 6 = vom Import umgeleitete
	 *                  Objekte, 7 = nur best. Zeitraum
	 * @param string    Zusatzinformation: bei 1 der Objektname, bei 2 der
	 *                  Kategoriename, bei 4 der USER-Name, bei 5 der TAG-Name, bei
	 *                  6 leer, bei 7 der Zeitraum, in allen anderen Fällen ""
	 * @return true bei Erfolg, ansonsten false
	 */
	public boolean exportiereXML(final int option, final String string) {
		// Checked before the file is opened, so an invalid option leaves an existing target file
		// untouched.
		if (option < 1 || option > 7) {
			throw new IllegalArgumentException("option = " + option);
		}
		// Files.newOutputStream without options creates the file or truncates an existing one. The
		// stream stays open until validation has finished and is then closed by
		// try-with-resources.
		try (final OutputStream os = Files.newOutputStream(datei.toPath())) { // try+ressource
			boolean ok = true;
			XMLSchemaGenerator validatorGenerator;

			IElrovanObjekt[] umgeleitetVonImport = null;
			long start;

			if (option == 6) {
				// For option 6 the objects come from the dialog instead of the database.
				umgeleitetVonImport = ijf.getUmgeleitetVonImport();
			}
			logger.debug("notizen exportieren aktiviert? " + isNotizenExportierenAktiviert());
			// Feststellen, welche Daten ausgegeben werden müssen:
			List<Integer> datas = getDatenidsVonZuExportierendenObjekten(option, string, umgeleitetVonImport);
			// For option 6 datas holds array indices, so parents are checked against the ids of the
			// imported objects' names instead.
			List<Integer> exportIds = datas;
			if (option == 6) {
				exportIds = new ArrayList<>();
				for (IElrovanObjekt importObjekt : umgeleitetVonImport) {
					for (String importName : importObjekt.getObjektNamen()) {
						// Every name of every imported object is looked up, so an object with two
						// names adds two IDs. This list only serves the parent check in
						// exportParentObject.
						exportIds.add(objektnamenRepository.getIDFuerNamen(importName, true));
					}
				}
			}
			logger.debug("found " + datas.size() + " object(s) for xml export");
			// The generator is only passed on to schreibeXmlKopf for the header.
			validatorGenerator = new XMLSchemaGenerator(logger, globaleKonfig);
			final String namespace = "https://www." + globaleKonfig.getHomepageHostname();
			final XMLStreamWriter streamWriter = XMLOutputFactory.newInstance()
					.createXMLStreamWriter(os, "UTF-8");
			// Opens the root element objektliste, which stays open until after the loop.
			schreibeXmlKopf(streamWriter, validatorGenerator, namespace);
			// Objekte nicht mehrfach schreiben → Liste der exportierten Objekte
			final Set<Integer> exportiertePlaneten = new HashSet<>();
			// Reference time for the remaining-time estimate in aktualisiereStatus.
			start = System.currentTimeMillis();
			// Daten schreiben:
			for (int i = 0; i < datas.size(); i++) {
				IElrovanObjekt elrovanObjekt = null;
				if (option == 6) {
					// i indexes the array directly, matching the 0 to n-1 list built for option 6.
					elrovanObjekt = umgeleitetVonImport[i];
				} else {
					// All other options load each listed data ID from the repository.
					elrovanObjekt = elrovanObjektRepository.read(datas.get(i));
				}
				// An object has a parent if it carries a parent data ID or a non-empty parent
				// name; when both are set, the ID is used.
				if (elrovanObjekt.getUmkreistDatenId() != null
						|| Check.isFilled(elrovanObjekt.getUmkreistObjekt())) {
					// Muss der Referenzplanet zuerst geschrieben werden?
					Integer umkreistDatenid = elrovanObjekt.getUmkreistDatenId();
					if (umkreistDatenid == null) {
						umkreistDatenid = objektnamenRepository
								.getIDFuerNamen(elrovanObjekt.getUmkreistObjekt(), true);
					}
					// A parent that cannot be resolved is only logged. The object itself is still
					// written, including its referenz element.
					if (umkreistDatenid == null) {
						logger.warn(elrovanObjekt.getObjekttyp() + " "
								+ elrovanObjekt.getObjektNamen() + " refer to parent object "
								+ elrovanObjekt.getUmkreistObjekt() + " but it's not in the DB!!!");
					} else {
						// Runs before the object is written, so a parent that is not in the export
						// list appears in the file ahead of the object that orbits it.
						exportParentObject(exportIds, umkreistDatenid, exportiertePlaneten, namespace, streamWriter);
					} // if - else
				} // if
				writeSingleXmlObject(elrovanObjekt, namespace, streamWriter);
				if (ijf != null) {
					// Progress is updated after every object, so for a non-empty list the last
					// call reports 100 percent.
					aktualisiereStatus(i, datas, start);
				}
			} // for

			long difference = System.currentTimeMillis() - start;
			logger.debug(difference + " ms export duration for " + datas.size() + " object(s)");
			// Newline, then the end tag of objektliste opened in schreibeXmlKopf.
			streamWriter.writeCharacters("\n");
			streamWriter.writeEndElement();
			streamWriter.writeEndDocument();
			// Flush and close come before validation, because the validator reads the file back
			// from disk. Closing an XMLStreamWriter does not close the underlying OutputStream;
			// try-with-resources does that.
			streamWriter.flush();
			streamWriter.close();

			// Forces the bar to 100 for imported objects, which also covers an empty import array
			// where the loop never reported progress.
			if (option == 6 && ijf != null) {
				ijf.setStatus(100);
			}

			// XML-Datei validieren
			try {
				final Validator validator = getValidator();
				if (ijf != null) {
					ijf.setAusgabe(i18n.getString("db_m178"));
				}
				// Validates the file as written, not the in-memory data.
				validator.validate(new StreamSource(this.datei));
				if (ijf != null) {
					ijf.setAusgabe(i18n.getString("db_m179"));
				}
			} catch (SAXException | IOException x) {
				// A failed validation turns the result into false but keeps the written file. The
				// dialog gets an error box, and buttons and cursor are reset here already.
				ok = false;
				logger.error(x);
				if (ijf != null) {
					logger.showErrorMessageBox(ijf.getDialog(), i18n.getString("db_f37"),
							i18n.getString("db_f4_titel"));
					ijf.setAusgabe(i18n.getString("db_f37"));
					ijf.setButtonEnable(true);
					ijf.setCursurWait(false);
				}
			}
			return ok;
		} catch (SQLException | IOException | XMLStreamException x1) {
			// SQL, I/O and stream errors abort the export and return false; whatever was written
			// up to that point stays in the file.
			logger.error("exportiereXML(" + option + "," + string + ")", x1);
			return false;
		}
	} // exportiereXML()

	/**
	 * Writes the parent chain upward. A parent is skipped if it is in the export list, where the
	 * loop writes it at its own turn (possibly after the child), or if it was written earlier as a
	 * parent. Example: only a moon is selected, its planet orbits a star; the planet is written,
	 * then the star by recursion, then the moon in the loop. The ID is recorded before recursing,
	 * so a chain that returns to a written ID stops there.
	 */
	private void exportParentObject(final List<Integer> datas, final Integer parentDatenId,
			final Set<Integer> exportiertePlaneten, final String namespace, final XMLStreamWriter streamWriter)
			throws SQLException, XMLStreamException {
		if (!datas.contains(parentDatenId) && !exportiertePlaneten.contains(parentDatenId)) {
			IElrovanObjekt umkreisObjekt = elrovanObjektRepository
					.read(parentDatenId);
			writeSingleXmlObject(umkreisObjekt, namespace, streamWriter);
			exportiertePlaneten.add(parentDatenId);
			// Only the parent's data ID is followed further; a grandparent known only by name is
			// not exported here.
			if (umkreisObjekt.getUmkreistDatenId() != null) {
				exportParentObject(datas, umkreisObjekt.getUmkreistDatenId(), exportiertePlaneten, namespace,
						streamWriter);
			}
		}
	}

	/**
	 * Writes one objekt element: names, distance, diameter and mass at depth 1; a category element
	 * with category-specific data at depth 2; then discoverers, reference, notes, pictures, author
	 * and timestamp at depth 1. Needs at least one name, because the first one is shown in the
	 * status line, and a non-null timestamp.
	 */
	private void writeSingleXmlObject(final IElrovanObjekt elrovanObjekt, final String namespace,
			final XMLStreamWriter streamWriter)
			throws SQLException, XMLStreamException {
		final String kategorie = elrovanObjekt.getCategory().getKategorienName();
		final List<String> namen = elrovanObjekt.getObjektNamen();

		if (ijf != null) {
			ijf.setAusgabe(i18n.getString("db_m259") + " " + namen.get(0) + " ...");
		}
		streamWriter.writeCharacters("\n");
		streamWriter.writeStartElement(namespace, "objekt");
		// Each objekt element declares the default namespace again.
		streamWriter.writeDefaultNamespace(namespace);

		writeObjectNames(namen, namespace, streamWriter);
		writeDistance(kategorie, elrovanObjekt, namespace, streamWriter);
		writeDiameter(kategorie, elrovanObjekt, namespace, streamWriter);
		writeMass(kategorie, elrovanObjekt, namespace, streamWriter);

		// "Braune Zwerge" becomes "braune_zwerge", "Meteoriten und Krater" becomes
		// "meteoriten_und_krater".
		final String elementName = kategorie.toLowerCase().replaceAll(" ", "_"); //$NON-NLS-1$//$NON-NLS-2$
		indent(streamWriter, 1);
		streamWriter.writeStartElement(namespace, elementName);
		// In StAX, attributes must directly follow their start or empty element, before any other
		// output.
		streamWriter.writeAttribute("objekttyp", elrovanObjekt.getObjekttyp()); //$NON-NLS-1$
		// True for the four solar-system categories; Braune Zwerge is added separately for orbital
		// period, eccentricity and albedo.
		boolean boolSS = "Planeten".equals(kategorie) || "Monde".equals(kategorie)
				|| "Asteroiden".equals(kategorie) || "Kometen".equals(kategorie);
		// nur für Sonnensystemobjekte und Braune Zwerge
		if (boolSS || "Braune Zwerge".equals(kategorie)) {
			// Umlaufzeit
			if (elrovanObjekt.getUmlaufszeit() > 0.) {
				// Only positive periods are written, in the fixed unit Tage; zero or less counts
				// as not set.
				indent(streamWriter, 2);
				streamWriter.writeEmptyElement(namespace, "umlaufszeit");
				streamWriter.writeAttribute("wert", Double.toString(elrovanObjekt.getUmlaufszeit())); //$NON-NLS-1$
				streamWriter.writeAttribute("einheit", "Tage"); //$NON-NLS-1$
			}
			// Exzentrizität
			if (elrovanObjekt.getExzentritaet() > 0.) {
				writeSimpleElement(namespace, "exzentritaet", Double.toString(elrovanObjekt.getExzentritaet()), //$NON-NLS-1$
						streamWriter, 2);
			}
			// Albedo
			if (elrovanObjekt.getAlbedo() > 0.) {
				writeSimpleElement(namespace, "albedo", Double.toString(elrovanObjekt.getAlbedo()), streamWriter, //$NON-NLS-1$
						2);
			}
		} // if

		// Temperatur
		writeTemperature(boolSS, kategorie, elrovanObjekt, namespace, streamWriter);

		// Star clusters and galaxies/nebulae share velocity, age, metallicity, absolute magnitude,
		// B-V index and sky position.
		boolean boolSternhaufenGN = ObjektKategorie.STERNHAUFEN.getKategorienName().equals(kategorie)
				|| ObjektKategorie.GALAXIE_NEBEL.getKategorienName().equals(kategorie);

		// Geschwindigkeit
		writeVelocity(boolSS, kategorie, boolSternhaufenGN, elrovanObjekt, namespace, streamWriter);

		// Gaia Daten
		if (kategorie.equals(ObjektKategorie.STERNE.getKategorienName())) {
			// Gaia values exist only for stars.
			writeGaiaData(elrovanObjekt, namespace, streamWriter);
		}

		// Meteoriten und Krater get neither apparent magnitude nor discovery date.
		if (!"Meteoriten und Krater".equals(kategorie)) //$NON-NLS-1$
		{
			// scheinbare Helligkeit
			writeVisualMag(elrovanObjekt, namespace, streamWriter);
			// Entdeckungsdatum
			writeDiscoveryDate(elrovanObjekt, namespace, streamWriter);
		} // if

		// For planets and brown dwarfs, the confirmation flag is always written as true or false;
		// method and bibcode only when filled.
		if ("Planeten".equals(kategorie) || "Braune Zwerge".equals(kategorie)) { //$NON-NLS-1$ //$NON-NLS-2$
			// Entdeckungsmethode
			writeDiscoveryMethod(elrovanObjekt, namespace, streamWriter);
			// Entdeckungsverifiziert
			writeSimpleElement(namespace, "entdeckungBestaetigt", //$NON-NLS-1$
					Boolean.toString(elrovanObjekt.isEntdeckungBestaetigt()), streamWriter, 2);
			// Bibcode
			if (Check.isFilled(elrovanObjekt.getBibCode())) {
				writeSimpleElement(namespace, "bibcode", elrovanObjekt.getBibCode(), streamWriter, 2); //$NON-NLS-1$
			}
		} // if
		// Asteroiden
		if ("Asteroiden".equals(kategorie)) { //$NON-NLS-1$
			// Uses the same getSpektralklasse as stars, but under its own element.
			indent(streamWriter, 2);
			streamWriter.writeEmptyElement(namespace, "spektraltyp_asteroiden"); //$NON-NLS-1$
			streamWriter.writeAttribute("typ", elrovanObjekt.getSpektralklasse()); //$NON-NLS-1$
		} // if
			// Spektralklasse
		writeSpectralClass(kategorie, namespace, elrovanObjekt, streamWriter);

		// Alter
		writeAge(kategorie, boolSternhaufenGN, elrovanObjekt, namespace, streamWriter);

		// Leuchtkraftklasse
		writeLuminClass(kategorie, namespace, elrovanObjekt, streamWriter);

		// Metallicity, absolute magnitude and B-V index, each only above its -100 threshold.
		if (kategorie.equals(ObjektKategorie.STERNE.getKategorienName()) || boolSternhaufenGN) {
			// Metallizität
			writeMetalicity(elrovanObjekt, namespace, streamWriter);
			// absolute Helligkeit
			writeAbsoluteMag(elrovanObjekt, namespace, streamWriter);
			// B-V-Index
			writeBVIndex(elrovanObjekt, namespace, streamWriter);
		} // if

		// Sternhaufen
		if (kategorie.equals(ObjektKategorie.STERNHAUFEN.getKategorienName())) {
			// The cluster form is written even when empty, unlike the nebula and galaxy fields
			// below.
			indent(streamWriter, 2);
			streamWriter.writeEmptyElement(namespace, "sternhaufenform"); //$NON-NLS-1$
			streamWriter.writeAttribute("form", elrovanObjekt.getSternhaufenform()); //$NON-NLS-1$
		} // if

		// Nebel
		if (kategorie.equals(ObjektKategorie.GALAXIE_NEBEL.getKategorienName())) {
			// Empty strings are skipped; these getters must not return null.
			if (!elrovanObjekt.getNebelform().isEmpty()) {
				indent(streamWriter, 2);
				streamWriter.writeEmptyElement(namespace, "nebelform"); //$NON-NLS-1$
				streamWriter.writeAttribute("form", elrovanObjekt.getNebelform()); //$NON-NLS-1$
			} // if
			if (!elrovanObjekt.getGalaxienart().isEmpty()) {
				indent(streamWriter, 2);
				streamWriter.writeEmptyElement(namespace, "galaxienart"); //$NON-NLS-1$
				streamWriter.writeAttribute("art", elrovanObjekt.getGalaxienart()); //$NON-NLS-1$
			} // if
			if (!elrovanObjekt.getGalaxienform().isEmpty()) {
				indent(streamWriter, 2);
				streamWriter.writeEmptyElement(namespace, "galaxienform"); //$NON-NLS-1$
				streamWriter.writeAttribute("form", elrovanObjekt.getGalaxienform()); //$NON-NLS-1$
			} // if
			// The star-formation value is written only when positive.
			if (elrovanObjekt.getSternentstehung() > 0) {
				writeSimpleElement(namespace, "sternentstehung", //$NON-NLS-1$
						Integer.toString(elrovanObjekt.getSternentstehung()), streamWriter, 2);
			} // if
		} // if

		writeRedshift(kategorie, elrovanObjekt, namespace, streamWriter);
		// Constellation and coordinates for the categories that have a position in the sky.
		if (kategorie.equals(ObjektKategorie.BR_ZWERGE.getKategorienName())
				|| kategorie.equals(ObjektKategorie.STERNE.getKategorienName()) || boolSternhaufenGN
				|| kategorie.equals(ObjektKategorie.GALAXIENHAUFEN.getKategorienName())
				|| kategorie.equals(ObjektKategorie.SONSTIGES.getKategorienName())) {
			// Sternbild
			writeConstellationName(elrovanObjekt, namespace, streamWriter);
			// Deklination & Rektaszension
			writeRaDecl(elrovanObjekt, namespace, streamWriter);
		} // if

		// Surface brightness at -100 or below is treated as absent.
		if ((boolSternhaufenGN || "Galaxienhaufen".equals(kategorie) || "Sonstiges".equals(kategorie)) //$NON-NLS-1$ //$NON-NLS-2$
				&& elrovanObjekt.getFlaechenhelligkeit() > -100.0) {
			writeSimpleElement(namespace, "flaechenhelligkeit", //$NON-NLS-1$
					Double.toString(elrovanObjekt.getFlaechenhelligkeit()), streamWriter, 2);
		} // if
		// Closes the category element opened above. The finished file is validated against
		// elrovan_schema.xsd, so added, renamed or reordered elements must agree with that
		// schema.
		indent(streamWriter, 1);
		streamWriter.writeEndElement();

		// Discoverers
		writeDiscoverer(elrovanObjekt, namespace, streamWriter);

		// Umkreisobjekt
		if (Check.isFilled(elrovanObjekt.getUmkreistObjekt())) {
			// referenz holds the parent's name, so an object that has only a parent data ID gets
			// no referenz element.
			writeSimpleElement(namespace, "referenz", elrovanObjekt.getUmkreistObjekt(), streamWriter, 1); //$NON-NLS-1$
		}
		// Notiz
		writeNotes(elrovanObjekt, namespace, streamWriter);

		// Bilder
		writeAndExportPictures(elrovanObjekt, namespace, streamWriter);

		// Autor
		writeSimpleElement(namespace, "autor", elrovanObjekt.getAutor(), streamWriter, 1); //$NON-NLS-1$

		// Timestamp
		writeSimpleElement(namespace, "timestamp", elrovanObjekt.getStamp().toString(), streamWriter, 1); //$NON-NLS-1$
		// Ends the objekt element opened at the top of this method.
		streamWriter.writeCharacters("\n");
		streamWriter.writeEndElement();
	}

	/**
	 * Writes the XML declaration and a comment with export version and homepage, then opens
	 * objektliste with its default namespace and the xsi declaration. The root is left open for
	 * exportiereXML to fill and close.
	 */
	private void schreibeXmlKopf(final XMLStreamWriter streamWriter, final XMLSchemaGenerator validatorGenerator,
			final String namespace) throws XMLStreamException {
		streamWriter.writeStartDocument("UTF-8", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
		streamWriter.writeCharacters("\n");
		streamWriter.writeComment("Elrovan XML Export Version " + XMLSchemaGenerator.getXmlversion() //$NON-NLS-1$
				+ ", Autor: Max Beispiel, Homepage: " + homepageUrl);
		streamWriter.writeCharacters("\n");
		// setDefaultNamespace makes elements in this namespace need no prefix;
		// writeDefaultNamespace then emits the xmlns attribute on the root.
		streamWriter.setDefaultNamespace(namespace);
		streamWriter.writeStartElement(namespace, "objektliste"); //$NON-NLS-1$
		streamWriter.writeDefaultNamespace(namespace);
		streamWriter.writeNamespace("xsi", //$NON-NLS-1$
				"http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$
		streamWriter.writeNamespace("schemaLocation", //$NON-NLS-1$
				namespace + "/elrovan_schema.xsd"); //$NON-NLS-1$
	}

	/**
	 * Level 2 gives a newline plus four spaces. This is pure whitespace text, so it does not
	 * change the data.
	 */
	private void indent(final XMLStreamWriter streamWriter, final int number) throws XMLStreamException {
		streamWriter.writeCharacters("\n");
		for (int i = 0; i < number; i++) {
			streamWriter.writeCharacters("  "); //$NON-NLS-1$
		}
	}

	/**
	 * Start tag, text, end tag. writeCharacters escapes markup characters such as < and &.
	 */
	private void writeSimpleElement(final String namespace, final String elementName, final String string,
			final XMLStreamWriter streamWriter, final int indent)
			throws XMLStreamException {
		indent(streamWriter, indent);
		streamWriter.writeStartElement(namespace, elementName);
		streamWriter.writeCharacters(string);
		streamWriter.writeEndElement();
	}

	/**
	 * Schreibt die Bildnamen und kopiert die Bilder in einen Ordner mit dem Namen
	 * der XML-Datei (ohne Endung).
	 *
	 * @param elrovanObjekt elrovanObjekt
	 * @param namespace            XML-namespace
	 * @param streamWriter          XML streamWriter
	 * @throws XMLStreamException bei einem Schreibfehler
	 */
	private void writeAndExportPictures(final IElrovanObjekt elrovanObjekt, final String namespace,
			final XMLStreamWriter streamWriter)
			throws XMLStreamException {
		// Without a dialog, pictures are always exported.
		if (ijf == null || ijf.isBilderExportieren()) {
			// The folder is the file path minus its last four characters, e.g. export.xml becomes
			// export, which assumes a dot and a three-letter extension.
			final String ordnerName = datei.getAbsolutePath().substring(0, datei.getAbsolutePath().length()
					- 4);
			final File ordner = new File(ordnerName);
			// The folder is created only if it is missing and the object has pictures. If creation
			// fails, it is logged, and copying is skipped because exists stays false.
			if (!ordner.exists() && !elrovanObjekt.getBilder().isEmpty()) {
				// Ordner erstellen
				if (!ordner.mkdir()) {
					logger.warn("Ordner konnte nicht erstellt werden!");
				}
			} // if
			for (String b : elrovanObjekt.getBilder()) {
				// The picture name goes into the XML even when the file cannot be copied.
				writeSimpleElement(namespace, "bilder", b, streamWriter, 1); //$NON-NLS-1$
				if (ordner.exists()) {
					try {
						final File f = new File(ordnerName + File.separator + b);
						// The source is pics/ plus the picture name, in the working directory.
						final File d = new File(new File("").getAbsolutePath() //$NON-NLS-1$
								+ "/pics" + File.separator + b); //$NON-NLS-1$
						final Path fPfad = f.toPath();
						final Path dPfad = d.toPath();
						// An existing target is never overwritten, which Files.copy without
						// options would reject anyway; a missing source is skipped without a
						// message.
						if (!fPfad.toFile().exists() && dPfad.toFile().exists()) {
							Files.copy(dPfad, fPfad);
						} // if
					} catch (IOException e) {
						// Fehler beim Kopieren der Datei
						logger.warn("Bild '" + b + "' konnte nicht kopiert werden!", e);
					} // try - catch
				} // if
			} // for b
		} // if
	}

	private void writeNotes(final IElrovanObjekt elrovanObjekt, final String namespace,
			final XMLStreamWriter streamWriter)
			throws XMLStreamException {
		// Notes are written only when enabled, non-null and non-empty.
		if (isNotizenExportierenAktiviert() && elrovanObjekt.getNotiz() != null
				&& !elrovanObjekt.getNotiz().isEmpty()) {
			writeSimpleElement(namespace, "notiz", elrovanObjekt.getNotiz(), streamWriter, //$NON-NLS-1$
					1);
		}
	}

	private void writeDiscoverer(final IElrovanObjekt elrovanObjekt, final String namespace,
			final XMLStreamWriter streamWriter)
			throws XMLStreamException {
		if (!elrovanObjekt.getDiscoverers().isEmpty()) {
			for (Discoverer d : elrovanObjekt.getDiscoverers()) {
				// First and last name joined by a semicolon: "A" and "B" give "A;B".
				writeSimpleElement(namespace, "entdecker", d.getFirstname() + ";" + d.getLastname(), //$NON-NLS-1$ //$NON-NLS-2$
						streamWriter, 1);
			} // for
		} // if
	}

	private void writeRaDecl(final IElrovanObjekt elrovanObjekt, final String namespace,
			final XMLStreamWriter streamWriter)
			throws XMLStreamException {
		// A value of exactly 0 is treated as unset, so a coordinate of 0 is not written.
		if (elrovanObjekt.getRA() != 0.) {
			writeSimpleElement(namespace, "ra", Double.toString(elrovanObjekt.getRA()), streamWriter, 2); //$NON-NLS-1$
		}
		if (elrovanObjekt.getDECL() != 0.) {
			writeSimpleElement(namespace, "decl", Double.toString(elrovanObjekt.getDECL()), streamWriter, 2); //$NON-NLS-1$
		}
	}

	private void writeConstellationName(final IElrovanObjekt elrovanObjekt, final String namespace,
			final XMLStreamWriter streamWriter)
			throws XMLStreamException {
		// Always written for the categories chosen by the caller. It is "unbekannt" when the DT
		// designation is empty, otherwise the LAT designation.
		indent(streamWriter, 2);
		streamWriter.writeEmptyElement(namespace, "sternbild"); //$NON-NLS-1$
		streamWriter.writeAttribute("bezeichnung", //$NON-NLS-1$
				elrovanObjekt.getSternbildDTBezeichnung().isEmpty() ? "unbekannt" //$NON-NLS-1$
						: elrovanObjekt.getSternbildLATBezeichnung());
	}

	private void writeRedshift(final String kategorie, final IElrovanObjekt elrovanObjekt,
			final String namespace,
			final XMLStreamWriter streamWriter)
			throws XMLStreamException {
		// Redshift only for galaxies/nebulae and galaxy clusters, and only above -10.
		if ((kategorie.equals(ObjektKategorie.GALAXIE_NEBEL.getKategorienName())
				|| kategorie.equals(ObjektKategorie.GALAXIENHAUFEN.getKategorienName()))
				&& elrovanObjekt.getRotverschiebung() > -10) {
			writeSimpleElement(namespace, "rotverschiebung", //$NON-NLS-1$
					Double.toString(elrovanObjekt.getRotverschiebung()), streamWriter, 2);
		}
	}

	private void writeBVIndex(final IElrovanObjekt elrovanObjekt, final String namespace,
			final XMLStreamWriter streamWriter) throws XMLStreamException {
		// B-V at -100 or below counts as unknown.
		if (elrovanObjekt.getBV() > -100.0) {
			writeSimpleElement(namespace, "B-V", //$NON-NLS-1$
					Double.toString(elrovanObjekt.getBV()), streamWriter, 2);
		}
	}

	private void writeAbsoluteMag(final IElrovanObjekt elrovanObjekt, final String namespace,
			final XMLStreamWriter streamWriter) throws XMLStreamException {
		// Absolute magnitude at -100 or below counts as unknown.
		if (elrovanObjekt.getAbsoluteHelligkeit() > -100.0) {
			writeSimpleElement(namespace, "ah", //$NON-NLS-1$
					Double.toString(elrovanObjekt.getAbsoluteHelligkeit()), streamWriter, 2);
		}
	}

	private void writeMetalicity(final IElrovanObjekt elrovanObjekt, final String namespace,
			final XMLStreamWriter streamWriter) throws XMLStreamException {
		// Metallicity at -100 or below counts as unknown.
		if (elrovanObjekt.getMetallizitaet() > -100.0) {
			writeSimpleElement(namespace, "metallizitaet", //$NON-NLS-1$
					Double.toString(elrovanObjekt.getMetallizitaet()), streamWriter, 2);
		}
	}

	private void writeLuminClass(final String kategorie, final String namespace,
			final IElrovanObjekt elrovanObjekt,
			final XMLStreamWriter streamWriter) throws XMLStreamException {
		// The luminosity class is written only for stars, even when empty.
		if (kategorie.equals(ObjektKategorie.STERNE.getKategorienName())) {
			indent(streamWriter, 2);
			streamWriter.writeEmptyElement(namespace, "leuchtkraftklasse"); //$NON-NLS-1$
			streamWriter.writeAttribute("klasse", elrovanObjekt.getLeuchtkraftklasse()); //$NON-NLS-1$
		}
	}

	private void writeAge(final String kategorie, final boolean boolSternhaufenGN,
			final IElrovanObjekt elrovanObjekt, final String namespace,
			final XMLStreamWriter streamWriter) throws XMLStreamException {
		// Age only for brown dwarfs, stars, clusters and galaxies/nebulae, and only when positive.
		if ((kategorie.equals(ObjektKategorie.BR_ZWERGE.getKategorienName())
				|| kategorie.equals(ObjektKategorie.STERNE.getKategorienName()) || boolSternhaufenGN)
				&& elrovanObjekt.getAlterInMrdJahre() > 0) {
			writeSimpleElement(namespace, "alter", //$NON-NLS-1$
					Double.toString(elrovanObjekt.getAlterInMrdJahre()), streamWriter, 2);
		}
	}

	private void writeSpectralClass(final String kategorie, final String namespace,
			final IElrovanObjekt elrovanObjekt,
			final XMLStreamWriter streamWriter) throws XMLStreamException {
		if (kategorie.equals(ObjektKategorie.BR_ZWERGE.getKategorienName())
				|| kategorie.equals(ObjektKategorie.STERNE.getKategorienName())) {
			indent(streamWriter, 2);
			streamWriter.writeEmptyElement(namespace, "spektraltyp_sterne_brzwerge"); //$NON-NLS-1$
			streamWriter.writeAttribute("klasse1", elrovanObjekt.getSpektralklasse()); //$NON-NLS-1$
			// klasse2 is a double, so a subclass of 2 is written as "2.0".
			streamWriter.writeAttribute("klasse2", //$NON-NLS-1$
					Double.toString(elrovanObjekt.getSpektralklasse2()));
		}
	}

	private void writeDiscoveryMethod(final IElrovanObjekt elrovanObjekt, final String namespace,
			final XMLStreamWriter streamWriter)
			throws XMLStreamException {
		// An empty method is skipped; the getter must not return null.
		if (!elrovanObjekt.getEntdeckungsmethode().isEmpty()) {
			indent(streamWriter, 2);
			streamWriter.writeEmptyElement(namespace, "entdeckungsmethode"); //$NON-NLS-1$
			streamWriter.writeAttribute("methode", elrovanObjekt.getEntdeckungsmethode()); //$NON-NLS-1$
		}
	}

	private void writeDiscoveryDate(final IElrovanObjekt elrovanObjekt, final String namespace,
			final XMLStreamWriter streamWriter)
			throws XMLStreamException {
		// An empty date is skipped.
		if (!elrovanObjekt.getEntdeckungsdatum().isEmpty()) {
			writeSimpleElement(namespace, "entdeckungsdatum", //$NON-NLS-1$
					elrovanObjekt.getEntdeckungsdatum(), streamWriter, 2);
		}
	}

	private void writeVisualMag(final IElrovanObjekt elrovanObjekt, final String namespace,
			final XMLStreamWriter streamWriter) throws XMLStreamException {
		// Apparent magnitude at -100 or below counts as unknown.
		if (elrovanObjekt.getScheinbareHelligkeit() > -100.0) {
			writeSimpleElement(namespace, "sh", //$NON-NLS-1$
					Double.toString(elrovanObjekt.getScheinbareHelligkeit()), streamWriter, 2);
		}
	}

	private void writeVelocity(final boolean boolSS, final String kategorie, final boolean boolSternhaufenGN,
			final IElrovanObjekt elrovanObjekt,
			final String namespace,
			final XMLStreamWriter streamWriter) throws XMLStreamException {
		// A velocity of exactly 0 is treated as unset.
		if ((boolSS || ObjektKategorie.BR_ZWERGE.getKategorienName().equals(kategorie)
				|| ObjektKategorie.STERNE.getKategorienName().equals(kategorie) || boolSternhaufenGN)
				&& elrovanObjekt.getGeschwindigkeit() != 0.0) {
			writeSimpleElement(namespace, "geschwindigkeit", //$NON-NLS-1$
					Double.toString(elrovanObjekt.getGeschwindigkeit()), streamWriter, 2);
		}
	}

	private void writeGaiaData(final IElrovanObjekt elrovanObjekt, final String namespace,
			final XMLStreamWriter streamWriter)
			throws XMLStreamException {
		// Each Gaia value has its own unknown flag and is skipped when that flag is set.
		if (!elrovanObjekt.isGaiaRvErrorUnbekannt()) {
			writeSimpleElement(namespace, "rv_error", Double.toString(elrovanObjekt.getGaiaRvError()), //$NON-NLS-1$
					streamWriter, 2);
		}
		if (!elrovanObjekt.isGaiaRuweUnbekannt()) {
			writeSimpleElement(namespace, "ruwe", Double.toString(elrovanObjekt.getGaiaRuwe()), //$NON-NLS-1$
					streamWriter, 2);
		}
		if (!elrovanObjekt.isGaiaAstroExNoiseSigUnbekannt()) {
			writeSimpleElement(namespace, "astro_ex_noise_sig", //$NON-NLS-1$
					Double.toString(elrovanObjekt.getGaiaAstroExNoiseSig()), streamWriter, 2);
		}
		if (!elrovanObjekt.isGaiaNonSingleUnbekannt()) {
			// The non-single value is written as its enum constant name.
			writeSimpleElement(namespace, "gaia_non_single", //$NON-NLS-1$
					elrovanObjekt.getGaiaNonSingle().name(), streamWriter, 2);
		}
	}

	private void writeTemperature(final boolean boolSS, final String kategorie,
			final IElrovanObjekt elrovanObjekt, final String namespace,
			final XMLStreamWriter streamWriter)
			throws XMLStreamException {
		// Only temperatures above -273.15 are written; this check uses the literal category names.
		if ((boolSS || "Braune Zwerge".equals(kategorie) || "Sterne".equals(kategorie)) //$NON-NLS-1$ //$NON-NLS-2$
				&& elrovanObjekt.getTemperatur() > -273.15) {
			writeSimpleElement(namespace, "temperatur", //$NON-NLS-1$
					Double.toString(elrovanObjekt.getTemperatur()), streamWriter, 2);
		}
	}

	private void writeMass(final String kategorie, final IElrovanObjekt elrovanObjekt,
			final String namespace,
			final XMLStreamWriter streamWriter)
			throws XMLStreamException {
		// Masse
		if (elrovanObjekt.getMasse() > 0.) {
			// Only positive masses are written, with the unit from getMasseEinheit.
			indent(streamWriter, 1);
			streamWriter.writeEmptyElement(namespace, "masse");
			streamWriter.writeAttribute("wert", Double.toString(elrovanObjekt.getMasse()));
			streamWriter.writeAttribute("einheit", getMasseEinheit(kategorie)); //$NON-NLS-1$
		}
	}

	private void writeDiameter(final String kategorie, final IElrovanObjekt elrovanObjekt,
			final String namespace,
			final XMLStreamWriter streamWriter)
			throws XMLStreamException {
		// Durchmesser & Galaxiendurchmesser
		if (elrovanObjekt.getDurchmesser() > 0.) {
			// Only positive diameters are written, with the unit from getDurchmesserEinheit.
			indent(streamWriter, 1);
			streamWriter.writeEmptyElement(namespace, "durchmesser"); //$NON-NLS-1$
			streamWriter.writeAttribute("wert", Double.toString(elrovanObjekt.getDurchmesser())); //$NON-NLS-1$
			streamWriter.writeAttribute("einheit", getDurchmesserEinheit(kategorie)); //$NON-NLS-1$
		} // if
		// The galaxy diameter goes into a second element also named durchmesser, in Ly, so an
		// object with both values gets two such elements.
		if (elrovanObjekt.getGalaxienDurchmesserInLy() > 0.) {
			indent(streamWriter, 1);
			streamWriter.writeEmptyElement(namespace, "durchmesser"); //$NON-NLS-1$
			streamWriter.writeAttribute("wert", //$NON-NLS-1$
					Double.toString(elrovanObjekt.getGalaxienDurchmesserInLy()));
			streamWriter.writeAttribute("einheit", //$NON-NLS-1$
					"Ly"); //$NON-NLS-1$
		}
	}

	private void writeDistance(final String kategorie, final IElrovanObjekt elrovanObjekt,
			final String namespace,
			final XMLStreamWriter streamWriter)
			throws XMLStreamException {
		// Entfernung
		if (elrovanObjekt.getEntfernung() > 0.) {
			// Only positive distances are written, with the unit from getEntfernungseinheit.
			indent(streamWriter, 1);
			streamWriter.writeEmptyElement(namespace, "entfernung"); //$NON-NLS-1$
			streamWriter.writeAttribute("wert", Double.toString(elrovanObjekt.getEntfernung())); //$NON-NLS-1$
			streamWriter.writeAttribute("einheit", getEntfernungseinheit(kategorie)); //$NON-NLS-1$
		} // if
	}

	private void writeObjectNames(final List<String> namen, final String namespace,
			final XMLStreamWriter streamWriter)
			throws XMLStreamException {
		// Objektnamen schreiben:
		for (String name : namen) {
			writeSimpleElement(namespace, "name", name, streamWriter, 1); //$NON-NLS-1$
		} // for
	}

	/**
	 * Liefert die Durchmessereinheit in Abhängigkeit von der Objektkategorie
	 *
	 * @param kategorie Objektkategorie
	 * @return String Einheit
	 */
	private String getDurchmesserEinheit(final String kategorie) {
		// Small bodies and craters use Km, planets and brown dwarfs Jupiterdurchmesser, stars
		// Sonnendurchmesser; any other category falls through to the last branch.
		if ("Monde".equals(kategorie) || "Asteroiden".equals(kategorie) //$NON-NLS-1$ //$NON-NLS-2$
				|| "Kometen".equals(kategorie) || "Meteoriten und Krater".equals(kategorie)) { //$NON-NLS-1$ //$NON-NLS-2$
			return "Km"; //$NON-NLS-1$
		} else if ("Planeten".equals(kategorie) || "Braune Zwerge".equals(kategorie)) { //$NON-NLS-1$ //$NON-NLS-2$
			return "Jupiterdurchmesser"; //$NON-NLS-1$
		} // else if
		else if ("Sterne".equals(kategorie)) { //$NON-NLS-1$
			return "Sonnendurchmesser"; //$NON-NLS-1$
		} // else if
		else
			return "'"; //$NON-NLS-1$
	}

	/**
	 * Liefert die Entfernungseinheit in Abhängigkeit von der Objektkategorie
	 *
	 * @param kategorie Objektkategorie
	 * @return String Einheit
	 */
	private String getEntfernungseinheit(final String kategorie) {
		// Monde gives Km; planets, asteroids, comets and brown dwarfs give AE; every other
		// category, stars included, gives Ly.
		if ("Monde".equals(kategorie)) { //$NON-NLS-1$
			return "Km"; //$NON-NLS-1$
		} else if ("Planeten".equals(kategorie) //$NON-NLS-1$
				|| "Asteroiden".equals(kategorie) || "Kometen".equals(kategorie) //$NON-NLS-1$ //$NON-NLS-2$
				|| "Braune Zwerge".equals(kategorie)) { //$NON-NLS-1$
			return "AE"; //$NON-NLS-1$
		} // if
		else
			return "Ly"; //$NON-NLS-1$
	}

	/**
	 * Liefert die Masseeinheit in Abhängigkeit von der Objektkategorie
	 *
	 * @param kategorie Objektkategorie
	 * @return String Einheit
	 */
	private String getMasseEinheit(final String kategorie) {
		// Unlike the variable of the same name in writeSingleXmlObject, this one also covers
		// Galaxienhaufen and Sonstiges. Planeten gives Jupitermassen, Galaxienhaufen gives
		// Sonnenmassen, Monde gives Kg.
		boolean boolSternhaufenGN = "Sternhaufen".equals(kategorie) //$NON-NLS-1$
				|| "Galaxien und Nebel".equals(kategorie) //$NON-NLS-1$
				|| "Galaxienhaufen".equals(kategorie) //$NON-NLS-1$
				|| "Sonstiges".equals(kategorie); //$NON-NLS-1$
		if ("Planeten".equals(kategorie) || "Braune Zwerge".equals(kategorie)) { //$NON-NLS-1$ //$NON-NLS-2$
			return "Jupitermassen"; //$NON-NLS-1$
		}
		if ("Sterne".equals(kategorie) || boolSternhaufenGN) { //$NON-NLS-1$
			return "Sonnenmassen"; //$NON-NLS-1$
		} // if
		else {
			return "Kg"; //$NON-NLS-1$
		}
	}

	/**
	 * @return true, wenn Notizen exportiert werden sollen
	 */
	private boolean isNotizenExportierenAktiviert() {
		// Without a dialog, notes are always included.
		return ijf == null || ijf.isNotizenExportieren();
	}
} // class ExportthreadXML
