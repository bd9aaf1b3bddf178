/*
 * Names the images drawn in the simulations and maps each constant to its file path relative to
 * the working directory.
 */
package de.elrovan.simulationen.images;

import java.io.File;
import java.util.Locale;

/**
 * Bilder, die in die Simulationen gezeichnet werden. Die Dateien liegen unter
 * icons/simulation/ im Arbeitsverzeichnis, je Konstante ihr Name in Kleinbuchstaben mit Endung
 * .png.
 */
public enum DrawImage {

	YELLOW_STAR,

	ROCKY_PLANET,

	PLANET_WITH_RING_SYSTEM;

	/**
	 * @return Pfad der Bilddatei, relativ zum Arbeitsverzeichnis
	 */
	public String getDateipfad() {
		// Lower-casing with Locale.ROOT does not depend on the default locale, so ROCKY_PLANET
		// always becomes rocky_planet.png.
		return "icons" + File.separator + "simulation" + File.separator + name().toLowerCase(Locale.ROOT) + ".png";
	}
}
