/*
 * Regenerates the update start scripts through ScriptWriter for a given version and heap size,
 * logging failures instead of throwing them.
 */
package de.elrovan.hauptprogramm.update;

import de.elrovan.dateihelfer.ScriptWriter;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.NoSuchFileException;

public final class UpdateScriptWriter {

	private final ILogging logger = LoggingFactory.getLoggerForClass(UpdateScriptWriter.class);

	/**
	 * ScriptWriter takes the heap size first, the reverse of this method's order. The two
	 * missing-file exceptions are subclasses of IOException and so must be caught before it; they
	 * are logged only at debug level.
	 */
	public void aktualisiereBatchDateien(final String version, final int xmx) {
		try {
			new ScriptWriter().writeUpdateScripts(xmx, version);
		} catch (final FileNotFoundException | NoSuchFileException e) {
			logger.debug("update-Dateien werden spaeter neu erzeugt", e);
		} catch (final IOException e) {
			logger.error("win/linux: update-Startdateien neuschreiben...", e);
		}
	}
}
