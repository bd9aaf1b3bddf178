package de.elrovan.guidesigner.components;

/**
 * Wird vom {@link PictureViewer} bei jeder Anzeige eines Bildes aufgerufen.
 */
@FunctionalInterface
public interface PictureChangeListener {

	/**
	 * @param filename Dateiname des angezeigten Bildes
	 */
	void changePicture(String filename);
}
