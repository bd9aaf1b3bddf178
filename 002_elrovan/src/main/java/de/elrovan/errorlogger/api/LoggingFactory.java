/*
 * Hands out exactly one cached ILogging per Modulnummer and creates it on first request. It tries
 * the file logger first and, if that throws, falls back to a KonsolenLogging that carries the
 * failure text. addBugreport pushes a report to every cached logger and remembers it for loggers
 * created later. Both entry points are synchronized on the class, so creation and registration
 * never interleave.
 */
package de.elrovan.errorlogger.api;

import de.elrovan.errorlogger.impl.DateiLogging;
import de.elrovan.errorlogger.impl.KonsolenLogging;

import java.util.EnumMap;
import java.util.Map;

/**
 * Liefert die Logger. Pro Modul gibt es genau einen Logger mit einer Log-Datei unter "logs"
 * (siehe {@link Modulnummer}); Klassen-Logger schreiben in das Hauptlog.
 */
public final class LoggingFactory {

	/**
	 * Once a logger is stored here, the same instance comes back on every later call, even a
	 * console fallback, so a log file that failed is not tried again.
	 */
	private static final Map<Modulnummer, ILogging> LOGGER = new EnumMap<>(Modulnummer.class);

	/**
	 * Holds the last report passed to addBugreport, so that loggers created after the call receive
	 * it too.
	 */
	private static IBugreport bugreport;

	private LoggingFactory() {
		/* verhindert Instanzierung */
	}

	/**
	 * @param klasse die protokollierende Klasse
	 * @return Logger des Hauptlogs, nie null
	 */
	public static ILogging getLoggerForClass(final Class<?> klasse) {
		// The class argument is not used: every class logger is the HAUPTLOG logger.
		return getLoggerForModule(Modulnummer.HAUPTLOG);
	}

	/**
	 * Liefert den Logger des Moduls. Kann die Log-Datei nicht angelegt werden, wird ein nicht
	 * bereiter Ersatz-Logger geliefert, der auf die Konsole schreibt.
	 *
	 * @param modulnummer das Modul
	 * @return Logger, nie null
	 */
	public static synchronized ILogging getLoggerForModule(final Modulnummer modulnummer) {
		ILogging logger = LOGGER.get(modulnummer);
		if (logger == null) {
			try {
				logger = new DateiLogging(modulnummer);
			} catch (final Exception e) {
				logger = new KonsolenLogging(modulnummer, "Fehler beim Erstellen der Logdatei '" + modulnummer.getLogfilename()
						+ "'!\nCan't create the logfile '" + modulnummer.getLogfilename() + "'!\n" + e);
			}
			if (bugreport != null) {
				logger.registriereBugreport(bugreport);
			}
			LOGGER.put(modulnummer, logger);
		}
		return logger;
	}

	/**
	 * Registriert den Bugreport bei allen bestehenden und kuenftigen Loggern.
	 *
	 * @param neuerBugreport der Bugreport
	 */
	public static synchronized void addBugreport(final IBugreport neuerBugreport) {
		bugreport = neuerBugreport;
		for (final ILogging logger : LOGGER.values()) {
			logger.registriereBugreport(neuerBugreport);
		}
	}
}
