package de.elrovan.errorlogger.api;

/**
 * Stufen der Protokollierung, wie sie in der Konfiguration (LOG_LEVEL) per Name abgelegt werden.
 */
public enum LogLevel {
	/** keine Ausgabe */
	OFF,
	/** Info, Warnungen und Fehler */
	INFO,
	/** zusaetzlich Debug-Ausgaben */
	DEBUG,
	/** alles, auch Trace-Ausgaben */
	ALL
}
