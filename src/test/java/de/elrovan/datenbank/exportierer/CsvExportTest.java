/*
 * Exports the test database to CSV and reads the file back, skipping lines that start with // as
 * header comments. Expected row counts come from the database itself, either all datenids or the
 * count for one category, so they hold however many objects a new database brings.
 */
package de.elrovan.datenbank.exportierer;

import de.elrovan.datenbank.importierer.ImportExportTestbasis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elrovan.datenbank.exportierer.threads.ExportOption;
import de.elrovan.datenbank.exportierer.threads.ExportthreadCSV;
import de.elrovan.datenbankkern.BeanFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * CSV-Export: eine Zeile je Objekt nach den Kommentarzeilen des Kopfs.
 */
class CsvExportTest extends ImportExportTestbasis {

	@Test
	void alleObjekteWerdenAlsZeilenGeschrieben() throws Exception {
		oeffne("db");
		speichereSternUndPlanet();
		final File datei = ordner.resolve("export.csv").toFile();

		assertTrue(new ExportthreadCSV(datei, null, parameter, dto, konfiguration).exportiereCSV(ExportOption.ALLE_OBJEKTE, ""));

		final List<String> zeilen = Files.readAllLines(datei.toPath(), StandardCharsets.UTF_8).stream()
				.filter(z -> !z.startsWith("//")).toList();
		// eine neue Datenbank trägt schon das Sonnensystem und die Objekte der Migratoren
		assertEquals(BeanFactory.getInstance().getAllDatenids().size(), zeilen.size());
		final String planet = zeilen.stream().filter(z -> z.startsWith("[Teststern b]")).findFirst().orElseThrow();
		// A limit of -1 keeps trailing empty fields; column 1 holds the category and column 2 the
		// object type.
		final String[] spalten = planet.split(";", -1);
		assertEquals("Planeten", spalten[1]);
		assertEquals("Gasriese", spalten[2]);
		// Only the star's row holds both of its names, Teststern and HD 99998.
		assertTrue(zeilen.stream().anyMatch(z -> z.startsWith("[") && z.contains("Teststern") && z.contains("HD 99998")));
	}

	@Test
	void eineKategorieSchreibtNurIhreObjekte() throws Exception {
		oeffne("db");
		speichereSternUndPlanet();
		final File datei = ordner.resolve("sterne.csv").toFile();

		assertTrue(new ExportthreadCSV(datei, null, parameter, dto, konfiguration).exportiereCSV(ExportOption.KATEGORIE, "Sterne"));

		final List<String> zeilen = Files.readAllLines(datei.toPath(), StandardCharsets.UTF_8).stream()
				.filter(z -> !z.startsWith("//")).toList();
		assertEquals(dto.getDaoHighService().countKategorie("Sterne"), zeilen.size());
		assertTrue(zeilen.stream().allMatch(z -> "Sterne".equals(z.split(";")[1])));
	}
}
