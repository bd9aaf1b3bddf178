/*
 * Exercises Datenbanksteuerer on an embedded database in a fresh JUnit temporary folder. The tests
 * cover creating a new database with its standard data, writing an object and reading it back by
 * name, migrating a database left at an older version, regenerating the schema over filled tables,
 * and saving a second discoverer with a last name already in use. The database is opened through
 * the static Datenbanksteuerer, and services come from the injector held by BeanFactory. Both are
 * static holders, so schliessen runs after each test to close the database before the next test
 * opens its own folder.
 */
package de.elrovan.datenbankkern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elrovan.datamodel.api.Discoverer;
import de.elrovan.datamodel.api.ElrovanObjektPrueferDAO;
import de.elrovan.datamodel.api.EntdeckerProjekte;
import de.elrovan.datamodel.api.EntdeckerWeltraumteleskope;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datamodel.impl.PersonDiscoverer;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.IStandarddatenImporter;
import de.elrovan.datenbankkern.api.repos.EntdeckerTyp;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.IEntdeckerRepository;
import de.elrovan.datenbankkern.impl.Datenbankmigrator;
import de.elrovan.datenbankkern.impl.tabellenmanipulation.DatenbankSchemaGenerator;
import de.elrovan.datenbankkern.querydsl5.QDbversion;
import de.elrovan.datenbankkern.querydsl5.QKategorie;

import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Öffnen, Anlegen, Schreiben/Lesen und Migrieren der eingebetteten Datenbank in einem temporären
 * Ordner.
 */
class DatenbanksteuererTest {

	/**
	 * JUnit creates a new folder for each test, so no test sees another's database.
	 */
	@TempDir
	Path ordner;

	@AfterEach
	void schliessen() throws Exception {
		Datenbanksteuerer.schliessen();
	}

	private String pfad() {
		return ordner.resolve("database").toString();
	}

	/**
	 * Shorthand for fetching a service from the static injector of the open database.
	 */
	private static <T> T bean(final Class<T> typ) {
		return BeanFactory.getInjector().getInstance(typ);
	}

	@Test
	void neueDatenbankErhaeltTabellenUndStandarddaten() throws Exception {
		Datenbanksteuerer.oeffnen(true, pfad());

		final ElrovanObjektPrueferDAO dao = BeanFactory.getInstanceDaoHigh();
		// The fixed counts and version 135 pin the standard data and the latest migration step;
		// adding a category, a constellation name or a migrator changes these numbers.
		assertEquals(12, dao.getKategorien().size());
		assertTrue(dao.getObjekttypen(ObjektKategorie.STERNE.getKategorienName()).contains("Einzelstern"));
		assertEquals(89, BeanFactory.getInstance().getSternbilderNamen(SternbildSprache.LATEINISCH).size());
		// eine neue Datenbank ist gleich migriert und trägt das Sonnensystem
		assertEquals(135, bean(Datenbankmigrator.class).getDatenbankVersion());
		final IElrovanObjekt erde = bean(IElrovanObjektRepository.class).read("Erde");
		assertEquals("Sonne", erde.getUmkreistObjekt());
		assertEquals(1.0, erde.getEntfernung());
	}

	@Test
	void geschriebenesObjektWirdUeberDenNamenGelesen() throws Exception {
		Datenbanksteuerer.oeffnen(true, pfad());

		final ElrovanObjektPruefer planet = new ElrovanObjektPruefer(BeanFactory.getInstanceDaoHigh());
		planet.setCategory(ObjektKategorie.PLANETEN);
		planet.setObjekttyp("Gasriese");
		planet.setObjektNamen(Set.of("Testplanet b", "HD 99999 b"));
		planet.setMasse(1.5);
		planet.setAlterInMrdJahre(4.5);
		planet.setEntdeckungsmethode("Transit-Suchmethode");
		planet.setDiscoverers(Set.of(new PersonDiscoverer("Michel", "Mayor")));
		planet.setStamp(new Timestamp(System.currentTimeMillis()));
		final IElrovanObjektRepository repository = bean(IElrovanObjektRepository.class);
		// Created without a Katalogerkenner, which this repository call accepts as null.
		repository.create(planet, false, null);

		// Reading by the second of the two names must return the same record, so lookup works
		// through any of an object's names.
		final IElrovanObjekt gelesen = repository.read("HD 99999 b");
		assertEquals(planet.getDatenid(), gelesen.getDatenid());
		assertEquals(ObjektKategorie.PLANETEN, gelesen.getCategory());
		assertEquals("Gasriese", gelesen.getObjekttyp());
		// The names are compared as sets, so their order in the read object does not matter.
		assertEquals(Set.of("Testplanet b", "HD 99999 b"), Set.copyOf(gelesen.getObjektNamen()));
		assertEquals(1.5, gelesen.getMasse());
		assertEquals(4.5, gelesen.getAlterInMrdJahre());
		assertEquals("Transit-Suchmethode", gelesen.getEntdeckungsmethode());
		final Discoverer entdecker = gelesen.getDiscoverers().iterator().next();
		assertTrue(entdecker.isPerson());
		assertEquals("Mayor", entdecker.getLastname());
	}

	@Test
	void datenbankEinerAelterenVersionWirdMigriert() throws Exception {
		Datenbanksteuerer.oeffnen(true, pfad());
		final IDatenbankverbinder verbinder = bean(IDatenbankverbinder.class);
		// eine ältere Datenbank: Standarddaten ohne die Schritte der Migratoren, Version 94
		new DatenbankSchemaGenerator(verbinder).erstelleSchemaNeu();
		bean(IStandarddatenImporter.class).importiereInitialDaten();
		verbinder.getNewSqlInsertClause(QDbversion.dbversion1).set(QDbversion.dbversion1.dbversion, 94).execute();
		// Closing and reopening makes the open find version 94 and run every migration step above
		// it up to 135.
		Datenbanksteuerer.schliessen();

		Datenbanksteuerer.oeffnen(true, pfad());

		assertEquals(135, bean(Datenbankmigrator.class).getDatenbankVersion());
		final IEntdeckerRepository entdecker = bean(IEntdeckerRepository.class);
		// Schritte über Version 94 sind gelaufen ...
		assertEquals(1, entdecker.findByLastname(EntdeckerProjekte.KOBE.getNameInDatabase()).size());
		assertEquals(1, entdecker.findByLastname(EntdeckerProjekte.XESP.getNameInDatabase()).size());
		final IElrovanObjekt kleinplanet = bean(IElrovanObjektRepository.class).read("2017 OF201");
		assertEquals("Kleinplanet", kleinplanet.getObjekttyp());
		assertEquals(700d, kleinplanet.getDurchmesser());
		// ... die bis Version 94 nicht
		assertTrue(entdecker.findByLastname(EntdeckerWeltraumteleskope.JWST.getNameInDatabase()).isEmpty());
	}

	@Test
	void schemaWirdAuchUeberBestehendenTabellenNeuErzeugt() throws Exception {
		Datenbanksteuerer.oeffnen(true, pfad());
		final IDatenbankverbinder verbinder = bean(IDatenbankverbinder.class);
		// ein Objekt mit Notiz, damit notizen auf daten verweist
		final ElrovanObjektPruefer planet = new ElrovanObjektPruefer(BeanFactory.getInstanceDaoHigh());
		planet.setCategory(ObjektKategorie.PLANETEN);
		planet.setObjekttyp("Planet");
		planet.setObjektNamen(Set.of("Notizplanet"));
		planet.setNotiz("eine Notiz");
		planet.setStamp(new Timestamp(System.currentTimeMillis()));
		// The planet's note creates a row that points at daten, so the regeneration runs over
		// tables that are filled and linked.
		bean(IElrovanObjektRepository.class).create(planet, false, null);

		new DatenbankSchemaGenerator(verbinder).erstelleSchemaNeu();

		// After regeneration the kategorie table and all data ids are empty; regenerating the
		// schema does not import standard data again.
		assertTrue(verbinder.getQueryFactory().selectFrom(QKategorie.kategorie).fetch().isEmpty());
		assertTrue(BeanFactory.getInstance().getAllDatenids().isEmpty());
	}

	@Test
	void entdeckerOhneVornameMitVergebenemNachnamenWirdNeuAngelegt() throws Exception {
		Datenbanksteuerer.oeffnen(true, pfad());
		final IEntdeckerRepository entdecker = bean(IEntdeckerRepository.class);

		// Michel Mayor steht in den Standarddaten; der zweite Aufruf findet den neuen Mayor wieder
		entdecker.save("", "", "Mayor", "Astronom", EntdeckerTyp.PERSON);
		entdecker.save("", "", "Mayor", "Astronom", EntdeckerTyp.PERSON);

		assertEquals(2, entdecker.findByLastname("Mayor").size());
		assertEquals("Planetenforscher", entdecker.findByLastnameFirstname("Mayor", "Michel").getFachgebiet());
	}

}
