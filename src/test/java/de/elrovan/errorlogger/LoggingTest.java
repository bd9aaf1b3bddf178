/*
 * Gets loggers from LoggingFactory, which write files under logs relative to the working
 * directory. The tests check level filtering by reading the main log file back, and that changing
 * the file size leaves exactly one handler on the de.elrovan logger. They also check that a
 * directory blocking the installer log file gives a logger that reports itself not ready, with an
 * error message naming the file.
 */
package de.elrovan.errorlogger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LogLevel;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.errorlogger.api.Modulnummer;
import de.elrovan.errorlogger.impl.DateiLogging;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * Logging in die Datei des Moduls unter logs/ (relativ zum Arbeitsverzeichnis der Tests).
 */
class LoggingTest {

	@Test
	void logLevelFiltertDebugUndTrace() throws IOException {
		ILogging logger = LoggingFactory.getLoggerForClass(LoggingTest.class);
		// The logger's error message is the assertion message, so a failed setup says why.
		assertTrue(logger.isBereit(), logger.getErrorMessage());

		logger.setLevel(LogLevel.INFO);
		logger.debug("debug-bei-info");
		logger.info("info-bei-info");
		logger.setLevel(LogLevel.DEBUG);
		logger.debug("debug-bei-debug");
		logger.trace("trace-bei-debug");
		logger.setLevel(LogLevel.INFO);
		((DateiLogging) logger).flushHandlers();

		// Read only after the flush, so buffered records are in the file; the class logger's
		// records are expected in the HAUPTLOG file.
		String log = Files.readString(Path.of("logs", Modulnummer.HAUPTLOG.getLogfilename()), StandardCharsets.UTF_8);
		assertTrue(log.contains("info-bei-info"));
		assertTrue(log.contains("debug-bei-debug"));
		// Both absent lines were below the level at their time: DEBUG is below INFO, and TRACE is
		// below DEBUG.
		assertFalse(log.contains("debug-bei-info"));
		assertFalse(log.contains("trace-bei-debug"));
	}

	@Test
	void neueLogdateigroesseErsetztDenDateiHandler() {
		ILogging logger = LoggingFactory.getLoggerForClass(LoggingTest.class);
		assertTrue(logger.isBereit(), logger.getErrorMessage());

		// Changing the size must replace the file handler, not add a second one beside it.
		logger.setLogdateigroesseInKB(2048);

		// the main log's logger keeps one file handler, so each record is written once
		assertEquals(1, Logger.getLogger("de.elrovan").getHandlers().length);
	}

	@Test
	void ohneLogdateiKommtEinNichtBereiterLogger() throws IOException {
		// ein Verzeichnis anstelle der Log-Datei laesst das Anlegen scheitern
		Path blockiert = Path.of("logs", Modulnummer.INSTALLER.getLogfilename());
		Files.createDirectories(blockiert);
		try {
			ILogging logger = LoggingFactory.getLoggerForModule(Modulnummer.INSTALLER);
			assertFalse(logger.isBereit());
			assertTrue(logger.getErrorMessage().contains("install.log"));
		} finally {
			// Runs even if an assertion fails, so the folder does not block the installer log in
			// later runs; the .lck file is a lock file left beside the log name.
			FileUtils.deleteDirectory(blockiert.toFile());
			Files.deleteIfExists(Path.of("logs", Modulnummer.INSTALLER.getLogfilename() + ".lck"));
		}
	}
}
