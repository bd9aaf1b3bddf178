package de.elrovan.sprachcontainer.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elrovan.sprachcontainer.api.SupportedLanguage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Laedt die ausgelieferten Sprachdateien (Arbeitsordner des Tests = Kopie von dist/) ueber den
 * Sprachcontainer des Programms und prueft, dass jeder im Quelltext verwendete Schluessel in
 * jeder unterstuetzten Sprache vorhanden ist.
 */
class SprachdateienTest {

	/**
	 * getString("..."), getHtmlString("...") und die Hilfsmethoden, die einen Schluessel
	 * weiterreichen; ein Literal, an das noch etwas angehaengt wird, ist nur ein Praefix.
	 */
	private static final Pattern SCHLUESSEL = Pattern.compile(
			"(?:\\.\\s*(?:getString|getHtmlString)\\s*\\(|\\bgetI18n\\(|\\bi18n\\(|\\bshowErrorMsg\\(|"
					+ "\\bzeigeUngueltigeEingabeFehlermeldung\\(|\\bfuegeHinzu\\([^,;]*,|"
					+ "\\bfinishApplyingTransits\\([^,;]*,|I18N_KEY_\\w+\\s*=)\\s*\"([^\"]+)\"(?!\\s*\\+)");

	private static final String FEHLT = "???missing translation for key";

	@Test
	void jederVerwendeteSchluesselStehtInJederSprachdatei() throws IOException {
		final Set<String> schluessel = sammleSchluesselAusDemQuelltext();
		assertTrue(schluessel.size() > 500, "zu wenige Schluessel gefunden: " + schluessel.size());

		final Sprachcontainer container = new Sprachcontainer();
		for (final SupportedLanguage sprache : SupportedLanguage.values()) {
			container.setAktuelleSprache(sprache);
			final List<String> fehlend = new ArrayList<>();
			for (final String s : schluessel) {
				if (container.getString(s).startsWith(FEHLT)) {
					fehlend.add(s);
				}
			}
			assertTrue(fehlend.isEmpty(), sprache + " (" + sprache.getCode() + ".dat) fehlt: " + fehlend);
			assertFalse(container.getLokalisiertenLizenzText().isBlank(), "Lizenztext " + sprache);
			assertFalse(container.getLokalisiertenDatenschutzText().isBlank(), "Datenschutztext " + sprache);
		}
	}

	@Test
	void psZeilenWerdenZwischenDeutschUndEnglischAbgebildet() throws IOException {
		// Die ps_-Zeilen werden ueber ihre Position abgebildet: stimmt die Reihenfolge der
		// Dateien nicht, landet ein deutscher Datenbanktext bei der falschen Uebersetzung.
		final Sprachcontainer container = new Sprachcontainer();
		container.setAktuelleSprache(SupportedLanguage.EN);
		assertEquals("Stars", container.getUebersetzungFuerAktuelleSprache("Sterne"));
		assertEquals("Transit", container.getUebersetzungFuerAktuelleSprache("Transit-Suchmethode"));
		assertEquals("Sterne", container.getUebersetzungEnglischInDeutsch("Stars"));
		assertEquals(12, container.getElrovanObjektKategorien().stream().filter(k -> k != null).count());
	}

	private static Set<String> sammleSchluesselAusDemQuelltext() throws IOException {
		final Path wurzel = findeProjektwurzel();
		final Set<String> schluessel = new TreeSet<>();
		for (final String teil : List.of("001_elrovan", "002_elrovan")) {
			try (Stream<Path> dateien = Files.walk(wurzel.resolve(teil).resolve("src/main/java"))) {
				for (final Path datei : (Iterable<Path>) dateien.filter(p -> p.toString().endsWith(".java"))::iterator) {
					final Matcher m = SCHLUESSEL.matcher(Files.readString(datei, StandardCharsets.UTF_8));
					while (m.find()) {
						schluessel.add(m.group(1));
					}
				}
			}
		}
		return schluessel;
	}

	/**
	 * Der Test laeuft im Arbeitsordner target/testarbeit; die Projektwurzel liegt darueber (oder
	 * kommt von Surefire als Property "basedir", wenn der Build-Ordner woanders liegt).
	 */
	private static Path findeProjektwurzel() {
		Path p = Paths.get(System.getProperty("basedir", System.getProperty("user.dir"))).toAbsolutePath();
		while (p != null && !(Files.isDirectory(p.resolve("001_elrovan")) && Files.isDirectory(p.resolve("002_elrovan")))) {
			p = p.getParent();
		}
		assertNotNull(p, "Projektwurzel nicht gefunden");
		return p;
	}
}
