/*
 * Contract shared by the file logger and the console fallback, one of which LoggingFactory returns
 * for each Modulnummer. Callers write messages at levels filtered by getLevel, and error calls may
 * also open the IBugreport given to registriereBugreport, passing it the module number so that it
 * can pick the log file. isBereit and getErrorMessage report whether the log file can be used and
 * why not. The error counter limits how many reports and dialogs appear until it is set back to
 * zero.
 */
package de.elrovan.errorlogger.api;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JFrame;

/**
 * Schnittstelle fuer das Protokollieren von Meldungen und Fehlern.
 */
public interface ILogging {

	void info(Object message);

	void info(Object message, Throwable throwable);

	void warn(Object message);

	void warn(Object message, Throwable throwable);

	void debug(Object message);

	void debug(Object message, Throwable throwable);

	void trace(Object message);

	void trace(Object message, Throwable throwable);

	/**
	 * Protokolliert den Fehler und oeffnet ggf. den registrierten Bugreport.
	 */
	void error(Throwable throwable);

	/**
	 * Protokolliert den Fehler und oeffnet ggf. den registrierten Bugreport.
	 *
	 * @param message Meldung
	 * @param ex Ausnahme, darf null sein
	 */
	void error(Object message, Exception ex);

	void fatal(Object message);

	void fatal(Object message, Throwable throwable);

	/**
	 * @return true, wenn Debug-Ausgaben geschrieben werden
	 */
	boolean isDebugEnabled();

	LogLevel getLevel();

	void setLevel(LogLevel level);

	/**
	 * Setzt die maximale Groesse der Log-Datei.
	 *
	 * @param logdateiInKB Groesse in KB, 0 = unbegrenzt
	 */
	void setLogdateigroesseInKB(int logdateiInKB);

	/**
	 * @return true, wenn der Logger seine Log-Datei nutzen kann
	 */
	boolean isBereit();

	/**
	 * @return Fehlermeldung, falls der Logger nicht bereit ist, sonst leer
	 */
	String getErrorMessage();

	Modulnummer getModulnummer();

	/**
	 * Vergisst alle bereits gemeldeten Fehler, sodass sie wieder Bugreports und Dialoge oeffnen.
	 */
	void setErrorZaehlerAufNull();

	/**
	 * @return true, wenn bereits so viele Fehler gemeldet wurden, dass keine Bugreports und Dialoge mehr erscheinen
	 */
	boolean isErrorZaehlerAufMax();

	/**
	 * LoggingFactory calls this when it creates each logger, and again on every cached logger
	 * whenever addBugreport runs, so an implementation can receive several calls.
	 */
	void registriereBugreport(IBugreport bugreport);

	/**
	 * The three overloads differ only in the parent type; the console fallback shows the same
	 * modal error dialog for each of them.
	 */
	void showErrorMessageBox(Component parent, String message, String title);

	void showErrorMessageBox(Frame parent, String message, String title);

	void showErrorMessageBox(JFrame parent, String message, String title);
}
