/*
 * Console replacement for the file logger, built by LoggingFactory when the log file cannot be
 * created. Every level method ends in schreibe, which applies the OFF switch and prints a tag and
 * the message, then the stack trace if one is given. info, debug and trace go to System.out, while
 * warn, error and fatal go to System.err. Debug and trace check the level once more before calling
 * it. Error counting, log file size and bug reports are accepted but have no effect.
 */
package de.elrovan.errorlogger.impl;

import de.elrovan.errorlogger.api.IBugreport;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LogLevel;
import de.elrovan.errorlogger.api.Modulnummer;

import java.awt.Component;
import java.awt.Frame;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Ersatz-Logger, wenn die Log-Datei eines Moduls nicht angelegt werden kann. Er schreibt auf die
 * Konsole, ist nie bereit ({@link #isBereit()} liefert false) und oeffnet keinen Bugreport, da es
 * keine Log-Datei zum Einlesen gibt.
 */
public final class KonsolenLogging implements ILogging {

	private final Modulnummer modulnummer;
	private final String errorMessage;
	/**
	 * Starts at INFO, so debug and trace output stays silent until setLevel raises the level.
	 */
	private LogLevel level = LogLevel.INFO;

	/**
	 * @param modulnummer Modul, dessen Log-Datei fehlt
	 * @param errorMessage Grund, warum die Log-Datei nicht angelegt werden konnte
	 */
	public KonsolenLogging(final Modulnummer modulnummer, final String errorMessage) {
		this.modulnummer = modulnummer;
		this.errorMessage = errorMessage;
	}

	/**
	 * Only OFF suppresses output here, so at every other level info, warn, error and fatal always
	 * print. A line reads as the tag, " || ", then the message, e.g. "WARNING || disk full".
	 */
	private void schreibe(final PrintStream ziel, final String stufe, final Object message, final Throwable throwable) {
		if (this.level == LogLevel.OFF) {
			return;
		}
		ziel.println(stufe + " || " + message);
		if (throwable != null) {
			throwable.printStackTrace(ziel);
		}
	}

	@Override
	public void info(final Object message) {
		schreibe(System.out, "INFO", message, null);
	}

	@Override
	public void info(final Object message, final Throwable throwable) {
		schreibe(System.out, "INFO", message, throwable);
	}

	@Override
	public void warn(final Object message) {
		schreibe(System.err, "WARNING", message, null);
	}

	@Override
	public void warn(final Object message, final Throwable throwable) {
		schreibe(System.err, "WARNING", message, throwable);
	}

	@Override
	public void debug(final Object message) {
		debug(message, null);
	}

	@Override
	public void debug(final Object message, final Throwable throwable) {
		// wie DateiLogging: nur bei genau DEBUG
		if (this.level == LogLevel.DEBUG) {
			// At ALL nothing is written here, while trace does write at that level.
			schreibe(System.out, "FINE", message, throwable);
		}
	}

	@Override
	public void trace(final Object message) {
		trace(message, null);
	}

	@Override
	public void trace(final Object message, final Throwable throwable) {
		// Trace needs ALL, so at DEBUG trace messages are dropped.
		if (this.level == LogLevel.ALL) {
			schreibe(System.out, "FINER", message, throwable);
		}
	}

	@Override
	public void error(final Throwable throwable) {
		// The throwable's own message becomes the text, so throwable must not be null. A throwable
		// without a message gives the line "SEVERE || null".
		schreibe(System.err, "SEVERE", throwable.getMessage(), throwable);
	}

	@Override
	public void error(final Object message, final Exception ex) {
		schreibe(System.err, "SEVERE", message, ex);
	}

	@Override
	public void fatal(final Object message) {
		schreibe(System.err, "SEVERE", message, null);
	}

	@Override
	public void fatal(final Object message, final Throwable throwable) {
		schreibe(System.err, "SEVERE", message, throwable);
	}

	@Override
	public boolean isDebugEnabled() {
		return this.level == LogLevel.DEBUG || this.level == LogLevel.ALL;
	}

	@Override
	public LogLevel getLevel() {
		return this.level;
	}

	@Override
	public void setLevel(final LogLevel level) {
		// null setzt wie bei DateiLogging auf INFO zurueck
		this.level = (level == null) ? LogLevel.INFO : level;
	}

	@Override
	public void setLogdateigroesseInKB(final int logdateiInKB) {
		// keine Log-Datei vorhanden
	}

	@Override
	public boolean isBereit() {
		// Always false, so a caller can tell it got the fallback and can read getErrorMessage for
		// the cause.
		return false;
	}

	@Override
	public String getErrorMessage() {
		return this.errorMessage;
	}

	@Override
	public Modulnummer getModulnummer() {
		return this.modulnummer;
	}

	@Override
	public void setErrorZaehlerAufNull() {
		// es werden keine Fehler gezaehlt
	}

	@Override
	public boolean isErrorZaehlerAufMax() {
		// Always false because nothing is counted, so the limit is never reported as reached.
		return false;
	}

	@Override
	public void registriereBugreport(final IBugreport bugreport) {
		// ohne Log-Datei gibt es nichts zu melden
	}

	@Override
	public void showErrorMessageBox(final Component parent, final String message, final String title) {
		// Opens a modal dialog that blocks the calling thread until the user closes it. The Frame
		// and JFrame overloads below do the same.
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void showErrorMessageBox(final Frame parent, final String message, final String title) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void showErrorMessageBox(final JFrame parent, final String message, final String title) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}
}
