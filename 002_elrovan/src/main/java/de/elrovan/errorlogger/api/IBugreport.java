package de.elrovan.errorlogger.api;

/**
 * Ein Bugreport, der bei einem protokollierten Fehler geoeffnet wird.
 */
public interface IBugreport {

	/**
	 * Oeffnet den Bugreport.
	 *
	 * @param modus Nummer des Moduls ({@link Modulnummer#getModulNummer()}), bestimmt die einzulesende Log-Datei
	 */
	void open(int modus);
}
