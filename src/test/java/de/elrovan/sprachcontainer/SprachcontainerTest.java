/*
 * Checks the language container's answer for a missing key against its answer for a present key.
 * Minimal language files are written before the tests only when the German one is missing, and
 * only then is the folder deleted afterwards.
 */
package de.elrovan.sprachcontainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.api.SupportedLanguage;
import de.elrovan.sprachcontainer.impl.Sprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Texte aus sprachen/&lt;code&gt;.dat im Arbeitsverzeichnis der Tests; fehlen die Dateien dort,
 * legt der Test kleine an und raeumt sie danach weg.
 */
class SprachcontainerTest {

	private static final Path SPRACHEN = Path.of(Sprachcontainer.PATH);
	/**
	 * Set only when this class wrote the files, so aufraeumen leaves language files that already
	 * existed in place.
	 */
	private static boolean angelegt;

	@BeforeAll
	static void sprachdateien() throws IOException {
		// Only the German file is checked. If it exists, nothing is written, even when another
		// language's file is missing.
		if (!Files.exists(SPRACHEN.resolve(SupportedLanguage.DE.getCode() + ".dat"))) {
			angelegt = true;
			Files.createDirectories(SPRACHEN);
			for (SupportedLanguage sprache : SupportedLanguage.values()) {
				// Each file gets a comment line and the single key ps_sterne, which is all the
				// second assertion needs.
				Files.writeString(SPRACHEN.resolve(sprache.getCode() + ".dat"),
						"// " + sprache + "\nps_sterne=Sterne " + sprache.getIsoCode() + "\n", StandardCharsets.UTF_8);
			}
		}
	}

	@AfterAll
	static void aufraeumen() throws IOException {
		if (angelegt) {
			// Removes the whole folder, not just the files written above.
			FileUtils.deleteDirectory(new File(Sprachcontainer.PATH));
		}
	}

	@Test
	void fehlenderSchluesselLiefertMarkierung() {
		ISprachcontainer i18n = SprachcontainerFabrik.getSprachcontainer();
		assertInstanceOf(Sprachcontainer.class, i18n);

		assertEquals("???missing translation for key 'gibt_es_nicht'???", i18n.getString("gibt_es_nicht"));
		assertNotEquals("???missing translation for key 'ps_sterne'???", i18n.getString("ps_sterne"));
	}
}
