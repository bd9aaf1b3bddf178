package de.elrovan.simulationen.exoplanetensystem.basic;

import java.awt.Color;

/**
 * Helfer zur Verwaltung der Farben für die Farbdarstellung der Planetenbahnen.
 *
 * Es stehen bis zu 10 Farben zur Auswahl, wobei diese nach den ersten 10
 * Verwendungen wieder vorne anfangen.
 *
 */
public final class DiagrammFarbHelfer {

	/**
	 * Farbenarray. Hier bitte in der Reihenfolge eintragen, in der
	 * die Farben verwendet werden sollen!
	 */
	private Color[] colorarr = { Color.BLUE, Color.CYAN, Color.YELLOW, Color.GRAY, Color.MAGENTA, Color.ORANGE,
			Color.RED, Color.WHITE, Color.PINK, Color.GREEN };

	/**
	 * Liefert eine Farbe aus einem Array.
	 *
	 * @param farbe
	 *            Die wie vielte Farbe das ist.
	 */
	public Color getColor(final int farbe) {
		// Wraps the position into the ten colours, so 23 gives index 3 (GRAY). farbe must not be
		// negative, because such values skip the loop and the array access throws.
		int index = farbe;
		while (index >= colorarr.length) {
			index -= colorarr.length;
		}
		return colorarr[index];
	}
}
