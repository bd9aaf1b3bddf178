/*
 * Round-trips a star and its planet through an XML export from one database and an import into a
 * fresh one, all in the base class's folder. It also checks that a file made invalid against the
 * schema is rejected, with the schema message printed to standard output, and how
 * PsObjektListenGruppierer orders objects by their references. exportiere fills and closes the
 * source database and returns the file. importiere opens the target database and runs a
 * synchronous import on it, collecting any exceptions the import reports in fehler.
 */
package de.elrovan.datenbank.importierer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datenbank.api.IStart;
import de.elrovan.datenbank.exportierer.threads.ExportthreadXML;
import de.elrovan.datenbank.importierer.threads.ImportListener;
import de.elrovan.datenbank.importierer.xml.ImportthreadXML;
import de.elrovan.datenbank.importierer.xml.PsObjektListenGruppierer;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * XML-Export aus einer Datenbank und Import in eine neue; eine ungültige Datei wird mit der Meldung
 * der Schemaprüfung abgelehnt.
 */
class XmlImportExportTest extends ImportExportTestbasis {

	/**
	 * Filled by the import listener; the round-trip test asserts that it stays empty.
	 */
	private final List<Exception> fehler = new ArrayList<>();

	private File exportiere() throws Exception {
		// Export und Import prüfen gegen das mitgelieferte database/elrovan_schema.xsd im Arbeitsordner
		oeffne("quelle");
		speichereSternUndPlanet();
		final File datei = ordner.resolve("export.xml").toFile();
		// The export has to report success before the source database is closed and its file
		// handed on.
		assertTrue(new ExportthreadXML(datei, null, parameter, dto, konfiguration).exportiereXML(3, ""));
		schliessen();
		return datei;
	}

	private boolean importiere(final File datei) throws Exception {
		oeffne("ziel");
		final ImportthreadXML importthread = new ImportthreadXML(datei, null, parameter, new OhneFenster(), dto,
				injector.getInstance(IDatenbankverbinder.class));
		// Reported exceptions are only collected here; each test decides whether they matter.
		importthread.registerListener(new ImportListener() {
			@Override
			public void exceptionOccured(final Exception e) {
				fehler.add(e);
			}

			@Override
			public void afterImport() {
				// nichts aufzuräumen
			}
		});
		// Running synchronously means the target database is complete when the assertions read it.
		return importthread.executeSync();
	}

	@Test
	void exportierteObjekteKommenInDerNeuenDatenbankAn() throws Exception {
		final File datei = exportiere();

		assertTrue(importiere(datei));

		final IElrovanObjekt planet = dto.getElrovanObjektRepository().read("Teststern b");
		assertEquals(ObjektKategorie.PLANETEN, planet.getCategory());
		assertEquals("Gasriese", planet.getObjekttyp());
		assertEquals(2.0, planet.getMasse());
		assertEquals(3.5, planet.getUmlaufszeit());
		final IElrovanObjekt stern = dto.getElrovanObjektRepository().read("HD 99998");
		// The planet refers to its star by name, and that name must be one of the star's imported
		// names.
		assertTrue(stern.getObjektNamen().contains(planet.getUmkreistObjekt()));
		assertEquals(List.of("HD 99998", "Teststern"), stern.getObjektNamen().stream().sorted().toList());
		assertEquals(1.1, stern.getMasse());
		assertEquals(5.5, stern.getRA(), 1e-9);
		assertEquals(-20.25, stern.getDECL(), 1e-9);
		assertEquals("And", stern.getSternbildCode());
		assertTrue(fehler.isEmpty());
	}

	@Test
	void ungueltigeDateiWirdMitDerMeldungDerSchemapruefungAbgelehnt() throws Exception {
		final File datei = exportiere();
		final String xml = Files.readString(datei.toPath(), StandardCharsets.UTF_8);
		// Renaming both the opening and the closing tag of the first masse element keeps the XML
		// well-formed, so the import fails on the schema check, not on parsing.
		Files.writeString(datei.toPath(), xml.replaceFirst("<masse", "<gewicht").replaceFirst("</masse>", "</gewicht>"),
				StandardCharsets.UTF_8);

		// Standard output is captured to read the schema message and is restored in finally even
		// if the import throws.
		final PrintStream ausgabeVorher = System.out;
		final ByteArrayOutputStream ausgabe = new ByteArrayOutputStream();
		final boolean erfolgreich;
		try {
			System.setOut(new PrintStream(ausgabe, true, StandardCharsets.UTF_8));
			erfolgreich = importiere(datei);
		} finally {
			System.setOut(ausgabeVorher);
		}

		assertFalse(erfolgreich);
		assertTrue(ausgabe.toString(StandardCharsets.UTF_8).contains("gewicht"), ausgabe.toString(StandardCharsets.UTF_8));
		// The rejected file left no planet behind in the target database.
		assertNull(dto.getObjektnamenRepository().readDatenid("Teststern b"));
	}

	@Test
	void objekteVorIhrenElternWerdenDerKetteNachEingereiht() {
		// ein Mond und sein Planet stehen in der Datei vor ihrem Stern
		final List<XmlElement> elemente = List.of(objekt("Mond d", "Planet c"), objekt("Planet c", "Stern b"),
				objekt("Stern b", "Stern a"), objekt("Stern a", null));

		// Each object waits until the object it references has been placed, so this reversed chain
		// yields one group per level, parent first: Stern a has no reference, then Stern b, Planet
		// c, Mond d.
		final List<List<XmlElement>> gruppen = new PsObjektListenGruppierer().teileListeNachImportReihenfolge(elemente);

		assertEquals(List.of(List.of("Stern a"), List.of("Stern b"), List.of("Planet c"), List.of("Mond d")),
				gruppen.stream().map(gruppe -> gruppe.stream().map(e -> e.getChildren().getFirst().getValue()).toList()).toList());
	}

	@Test
	void wartendeObjekteMitGleichenNamenGehenNichtVerloren() {
		// zwei Monde gleichen Namens stehen vor ihren Planeten
		final List<XmlElement> elemente = List.of(objekt("Mond", "Planet c"), objekt("Mond", "Planet d"),
				objekt("Planet c", null), objekt("Planet d", null));

		final List<List<XmlElement>> gruppen = new PsObjektListenGruppierer().teileListeNachImportReihenfolge(elemente);

		// The two planets without a reference form the first group, and both moons named Mond form
		// the second, so neither waiting moon replaces the other.
		assertEquals(List.of(2, 2), gruppen.stream().map(List::size).toList());
	}

	/**
	 * The name child is added first because the ordering test reads the first child as the
	 * object's name; the referenz child is added only for a non-null reference.
	 */
	private static XmlElement objekt(final String name, final String referenz) {
		final XmlElement objekt = new XmlElement("objekt");
		final XmlElement namensElement = new XmlElement("name");
		namensElement.appendValue(name);
		objekt.addChild(namensElement);
		if (referenz != null) {
			final XmlElement referenzElement = new XmlElement("referenz");
			referenzElement.appendValue(referenz);
			objekt.addChild(referenzElement);
		}
		return objekt;
	}

	/** das Datenbankmodul ohne Fenster; der Import beendet hier nichts */
	private static final class OhneFenster implements IStart {
		@Override
		public void showDialog() {
		}

		@Override
		public void exitApp() {
		}

		@Override
		public SternbildSprache getSternbildSprache() {
			return SternbildSprache.LATEINISCH;
		}

		@Override
		public void setSternbildSprache(final SternbildSprache sternbildSprache) {
		}

		@Override
		public void springeZuObjekt(final String name) {
		}
	}
}
