/*
 * Builds the file path of a pool icon from the pool folder and the constant name, and caches the
 * loaded ImageIcon per path.
 */
package de.elrovan.guidesigner.icons;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

/**
 * Lädt die Symbole der IconPools aus dem Ordner {@code icons/} des Arbeitsverzeichnisses, jedes
 * nur einmal.
 */
final class IconLader {

	/**
	 * Ordner der Symbole, relativ zum Arbeitsverzeichnis.
	 */
	static final String ORDNER = "icons";

	private static final Map<String, ImageIcon> CACHE = new ConcurrentHashMap<>();

	private IconLader() {
		/* verhindert Instanzierung des Konstruktors nach außen */
	}

	/**
	 * @param pool Unterordner des Pools, z.B. "default"
	 * @param name Name der Konstante; die Datei heißt wie sie in Kleinbuchstaben mit Endung .png
	 * @return Das Symbol (ein leeres, wenn die Datei fehlt)
	 */
	static ImageIcon lade(final String pool, final String name) {
		// Locale.ROOT keeps the lowercasing independent of the default locale. Example: pool
		// default and ZOOM_IN give icons/default/zoom_in.png, with the platform separator.
		final String pfad = ORDNER + File.separator + pool + File.separator + name.toLowerCase(Locale.ROOT) + ".png";
		// computeIfAbsent loads each path at most once. An icon whose file was missing is cached
		// as well, so a file added later is not picked up.
		return CACHE.computeIfAbsent(pfad, p -> new ImageIcon(p, name));
	}
}
