/*
 * Round-trips the XML configuration through an IKonfigurator bound to a file in a temporary
 * folder. It checks that a write without a version is rejected and leaves the earlier file intact.
 * It also checks the text form in which a location in another country is stored. That last test
 * changes a shared file under the working directory's conf folder and writes its original bytes
 * back in finally.
 */
package de.elrovan.konfigurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elrovan.datamodel.impl.Koordinate;
import de.elrovan.errorlogger.api.LogLevel;
import de.elrovan.konfigurator.api.IBeobachtungsortkonfiguration;
import de.elrovan.konfigurator.api.IKonfigurator;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.api.Land;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Schreiben und Wiedereinlesen der XML-Konfiguration.
 */
class KonfiguratorTest {

	@TempDir
	Path ordner;

	@Test
	void geschriebeneKonfigurationWirdGleichGelesen() throws IOException {
		// Each test binds its own configurator to a file in its own temp folder, so tests do not
		// see each other's writes.
		IKonfigurator konfigurator = KonfiguratorFabrik.getKonfigurator(ordner.resolve("globalConfig.xml").toString());
		KonfigurationDTO geschrieben = konfigurator.getDefault();
		geschrieben.setVersion("7.1");
		geschrieben.setLogLevel(LogLevel.DEBUG);
		geschrieben.setXmxInMB(4096);
		konfigurator.write(geschrieben);

		KonfigurationDTO gelesen = konfigurator.read();
		assertEquals("7.1", gelesen.getVersion());
		assertEquals(LogLevel.DEBUG, gelesen.getLogLevel());
		assertEquals(4096, gelesen.getXmxInMB());
		// The language was never set, so "deutsch" is the default that survived write and read.
		assertEquals("deutsch", gelesen.getSprache());
		assertEquals(geschrieben.getSternbildSprache(), gelesen.getSternbildSprache());
		// The coordinates are compared through their toString forms.
		assertEquals(geschrieben.getBeobachtungsortKoordinate().toString(), gelesen.getBeobachtungsortKoordinate().toString());
	}

	@Test
	void ohneVersionWirdNichtGeschriebenUndDieDateiBleibt() throws IOException {
		IKonfigurator konfigurator = KonfiguratorFabrik.getKonfigurator(ordner.resolve("globalConfig.xml").toString());
		KonfigurationDTO dto = konfigurator.getDefault();
		dto.setVersion("7.1");
		konfigurator.write(dto);

		KonfigurationDTO ohneVersion = konfigurator.getDefault();
		// The rejected write must not touch the file: the following read still returns the version
		// written before.
		assertThrows(IllegalStateException.class, () -> konfigurator.write(ohneVersion));
		assertEquals("7.1", konfigurator.read().getVersion());
	}

	@Test
	void ortEinesAnderenLandesWirdAlsOrtKommaLandGespeichert() throws IOException {
		// schreibt in conf/georest.conf des Testarbeitsordners, danach wieder wie vorher
		Path datei = Path.of("conf", Land.ANDERE.getKonfigurationsdateiname());
		// The file must already exist in the working directory, or readAllBytes throws before
		// anything is changed; the saved bytes are written back in finally even when the assertion
		// fails.
		byte[] vorher = Files.readAllBytes(datei);
		try {
			IBeobachtungsortkonfiguration orte = KonfiguratorFabrik.getBeobachtungskonfiguration();
			orte.addNeuenBeobachtungsort("Italien", "Bergdorf", new Koordinate(10, 30, 15.0));
			assertTrue(orte.getBeobachtungsoerterFuerLand(Land.ANDERE).contains("Bergdorf, Italien (10\u00B030'15.0)"));
		} finally {
			Files.write(datei, vorher);
		}
	}
}
