/*
 * Enum of custom icons, each of which loads its picture through IconLader from the custom pool.
 */
package de.elrovan.guidesigner.icons;

import javax.swing.ImageIcon;

/**
 * Eigene Symbole von Elrovan: Ampeln für Prüfergebnisse, Module des Hauptprogramms und Sternbilder.
 * Die Bilder liegen unter icons/custom/ im Arbeitsverzeichnis, je Konstante ihr Name in Kleinbuchstaben mit Endung .png.
 */
public enum IconPoolCustom {
	AMPEL_GRUEN,
	AMPEL_GELB,
	AMPEL_ROT,
	MODUL_DATENBANK,
	MODUL_FORMELSAMMLUNG,
	MODUL_LEBEN,
	MODUL_QUIZ,
	MODUL_SIMULATIONEN,
	MODUL_UMRECHNER,
	STERNBILD_ORION;

	/**
	 * @return Das Symbol dieser Konstante
	 */
	public ImageIcon getImageIcon() {
		// The file name follows the constant name, so renaming a constant also requires renaming
		// its file.
		return IconLader.lade("custom", name());
	}
}
