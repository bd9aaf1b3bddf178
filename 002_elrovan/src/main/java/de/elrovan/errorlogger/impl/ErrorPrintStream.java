/*
 * A PrintStream that cuts everything written to it into lines and hands each non-blank line to
 * ILogging.warn. ZeilenAusgabe buffers bytes until a line feed arrives, decodes them as UTF-8 and
 * clears the buffer before logging.
 */
package de.elrovan.errorlogger.impl;

import de.elrovan.errorlogger.api.ILogging;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Ersatz fuer System.err: jede geschriebene Zeile wird als Warnung in die Log-Datei des Loggers
 * uebernommen.
 */
public final class ErrorPrintStream extends PrintStream {

	/**
	 * @param logger Logger, in den die Zeilen geschrieben werden
	 * @throws FileNotFoundException wird von dieser Umsetzung nicht geworfen (Signatur fuer die Aufrufer)
	 */
	public ErrorPrintStream(final ILogging logger) throws FileNotFoundException {
		// Autoflush is on and the charset is UTF-8, the same charset ZeilenAusgabe uses to decode
		// the buffered bytes.
		super(new ZeilenAusgabe(logger), true, StandardCharsets.UTF_8);
	}

	/**
	 * Sammelt die Bytes bis zum Zeilenende und gibt die Zeile an den Logger.
	 */
	private static final class ZeilenAusgabe extends OutputStream {

		private final ILogging logger;
		private final ByteArrayOutputStream zeile = new ByteArrayOutputStream();
		/**
		 * verhindert eine Endlosschleife, falls das Protokollieren selbst auf System.err schreibt
		 */
		private final ThreadLocal<Boolean> schreibtGerade = ThreadLocal.withInitial(() -> Boolean.FALSE);

		ZeilenAusgabe(final ILogging logger) {
			this.logger = logger;
		}

		@Override
		public synchronized void write(final int b) {
			// Carriage returns are dropped, so a CRLF ending still gives one line. Text after the
			// last line feed stays in the buffer until another line feed arrives.
			if (b == '\n') {
				gibZeileAus();
			} else if (b != '\r') {
				this.zeile.write(b);
			}
		}

		private void gibZeileAus() {
			final String text = this.zeile.toString(StandardCharsets.UTF_8);
			this.zeile.reset();
			// The buffer is cleared before this check, so a write made during logging starts a
			// fresh line. While the flag is set on this thread, that nested line is dropped
			// instead of being logged again.
			if (text.isBlank() || this.schreibtGerade.get()) {
				return;
			}
			this.schreibtGerade.set(Boolean.TRUE);
			try {
				this.logger.warn(text);
			} finally {
				this.schreibtGerade.set(Boolean.FALSE);
			}
		}
	}
}
