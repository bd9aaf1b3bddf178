package de.elrovan.konfigurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.elrovan.errorlogger.api.LogLevel;
import de.elrovan.konfigurator.api.IKonfigurator;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;

import java.io.IOException;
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
		assertEquals("deutsch", gelesen.getSprache());
		assertEquals(geschrieben.getSternbildSprache(), gelesen.getSternbildSprache());
		assertEquals(geschrieben.getBeobachtungsortKoordinate().toString(), gelesen.getBeobachtungsortKoordinate().toString());
	}

	@Test
	void ohneVersionWirdNichtGeschriebenUndDieDateiBleibt() throws IOException {
		IKonfigurator konfigurator = KonfiguratorFabrik.getKonfigurator(ordner.resolve("globalConfig.xml").toString());
		KonfigurationDTO dto = konfigurator.getDefault();
		dto.setVersion("7.1");
		konfigurator.write(dto);

		KonfigurationDTO ohneVersion = konfigurator.getDefault();
		assertThrows(IllegalStateException.class, () -> konfigurator.write(ohneVersion));
		assertEquals("7.1", konfigurator.read().getVersion());
	}
}
