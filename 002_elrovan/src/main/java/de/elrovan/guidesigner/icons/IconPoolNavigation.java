/*
 * Enum of the two navigation icons, loaded and cached by IconLader from the navigation pool.
 */
package de.elrovan.guidesigner.icons;

import javax.swing.ImageIcon;

/**
 * Symbole zum Vor- und Zurückblättern.
 * Die Bilder liegen unter icons/navigation/ im Arbeitsverzeichnis, je Konstante ihr Name in Kleinbuchstaben mit Endung .png.
 */
public enum IconPoolNavigation {
	BACK,
	FORWARD;

	/**
	 * @return Das Symbol dieser Konstante
	 */
	public ImageIcon getImageIcon() {
		// Renaming a constant changes which file it loads.
		return IconLader.lade("navigation", name());
	}
}
