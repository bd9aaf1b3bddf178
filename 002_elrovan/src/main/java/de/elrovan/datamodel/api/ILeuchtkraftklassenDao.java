package de.elrovan.datamodel.api;

/**
 * Liefert die Lerndaten für die Schätzung der Leuchtkraftklassen.
 */
public interface ILeuchtkraftklassenDao {

	/**
	 * @return je Stern eine Zeile: absolute Helligkeit, Spektraltyp und Leuchtkraftklasse
	 */
	String[][] findAbsHelligkeitSpTypLk();
}
