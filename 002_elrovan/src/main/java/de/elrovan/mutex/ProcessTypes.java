/*
 * Lists the program parts that register themselves in the process register. Each carries the text
 * key written as one whole line of the file, which is all lower case.
 */
package de.elrovan.mutex;

/**
 * Programmteile, die sich im Prozessregister (temp/processes.log) eintragen. Der Schluessel ist
 * eine ganze Zeile der Datei.
 */
public enum ProcessTypes {
	BUGREPORT("bugreport"),
	DATENBANK("datenbank"),
	FORMELSAMMLUNG("formelsammlung"),
	HAUPTPROGRAMM("hauptprogramm"),
	INSTALLER("installer"),
	LEBEN("leben"),
	SIMMULATIONEN("simulationen"),
	UMRECHNER("umrechner");

	private final String key;

	ProcessTypes(final String key) {
		this.key = key;
	}

	/**
	 * @return Schluessel des Prozesses im Register
	 */
	public String getKey() {
		return this.key;
	}
}
