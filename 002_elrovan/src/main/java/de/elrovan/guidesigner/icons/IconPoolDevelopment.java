/*
 * Enum of development icons, each loaded and cached by IconLader from the development pool.
 */
package de.elrovan.guidesigner.icons;

import javax.swing.ImageIcon;

/**
 * Symbole für Rechner, Server und Internet.
 * Die Bilder liegen unter icons/development/ im Arbeitsverzeichnis, je Konstante ihr Name in Kleinbuchstaben mit Endung .png.
 */
public enum IconPoolDevelopment {
	INTERNET,
	PC,
	SERVER;

	/**
	 * @return Das Symbol dieser Konstante
	 */
	public ImageIcon getImageIcon() {
		// Renaming a constant changes which file it loads.
		return IconLader.lade("development", name());
	}
}
