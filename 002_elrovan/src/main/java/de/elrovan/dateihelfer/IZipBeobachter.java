package de.elrovan.dateihelfer;

/**
 * Beobachtet das Entpacken einer Zip-Datei.
 */
public interface IZipBeobachter {

	/**
	 * @param text Meldung zum Fortschritt
	 */
	void setInfoText(String text);

	/**
	 * @param text Warnung
	 * @param e Ursache
	 */
	void setWarningText(String text, Exception e);
}
