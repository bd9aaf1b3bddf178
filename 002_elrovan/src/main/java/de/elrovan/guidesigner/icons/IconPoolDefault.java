/*
 * Enum of general button and menu icons, each loaded and cached by IconLader from the default
 * pool.
 */
package de.elrovan.guidesigner.icons;

import javax.swing.ImageIcon;

/**
 * Allgemeine Symbole für Schaltflächen und Menüs.
 * Die Bilder liegen unter icons/default/ im Arbeitsverzeichnis, je Konstante ihr Name in Kleinbuchstaben mit Endung .png.
 */
public enum IconPoolDefault {
	DELETE,
	FIND,
	HELP,
	HISTORY,
	INFO,
	INTERNET_SEARCH,
	PREFERENCES,
	SAVE,
	ZOOM_IN;

	/**
	 * @return Das Symbol dieser Konstante
	 */
	public ImageIcon getImageIcon() {
		// Renaming a constant changes which file it loads.
		return IconLader.lade("default", name());
	}
}
