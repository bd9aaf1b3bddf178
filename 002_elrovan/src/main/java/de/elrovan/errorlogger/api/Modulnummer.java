/*
 * Lists the modules that get their own log file and pairs the number passed to IBugreport.open
 * with the file name that LoggingFactory uses when it builds the logger.
 */
package de.elrovan.errorlogger.api;

/**
 * Module mit eigener Log-Datei im Unterverzeichnis "logs". Die Nummer wird an den Bugreport
 * uebergeben, der damit die passende Log-Datei einliest (6 = update.log, 7 = install.log,
 * sonst nur elrovan.log).
 */
public enum Modulnummer {
	/** Hauptprogramm und alle Module: logs/elrovan.log */
	HAUPTLOG(1, "elrovan.log"),
	/** Updater: logs/update.log */
	UPDATE(6, "update.log"),
	/** Installation: logs/install.log */
	INSTALLER(7, "install.log");

	/**
	 * The numbers are not consecutive (HAUPTLOG 1, UPDATE 6, INSTALLER 7), and the bug report
	 * chooses the file by these exact values.
	 */
	private final int modulNummer;
	private final String logfilename;

	Modulnummer(final int modulNummer, final String logfilename) {
		this.modulNummer = modulNummer;
		this.logfilename = logfilename;
	}

	/**
	 * @return Nummer des Moduls fuer den Bugreport
	 */
	public int getModulNummer() {
		return this.modulNummer;
	}

	/**
	 * @return Name der Log-Datei (ohne Verzeichnis)
	 */
	public String getLogfilename() {
		return this.logfilename;
	}
}
