/*
 * Computes the largest whole percentage at which an image fits an area in both directions. The
 * result can exceed 100 when the image is smaller than the area.
 */
package de.elrovan.guidesigner.components;

/**
 * Berechnet, auf wie viel Prozent ein Bild gezoomt werden muss, damit es vollständig in eine
 * Fläche passt.
 */
public final class PictureZoomCalculator {

	/**
	 * @param areaWidth Breite der Fläche in Pixel
	 * @param areaHeight Höhe der Fläche in Pixel
	 * @param imageWidth Breite des Bildes in Pixel
	 * @param imageHeight Höhe des Bildes in Pixel
	 * @return Der größte Zoom in Prozent (mindestens 1), bei dem Breite und Höhe in die Fläche
	 *         passen; 100 wenn Bild- oder Flächengröße unbekannt (nicht positiv) ist
	 */
	public int getZoomInPercent(final int areaWidth, final int areaHeight, final int imageWidth, final int imageHeight) {
		if (areaWidth <= 0 || areaHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
			return 100;
		}
		// Multiplying by 100L does the math in long, so large sizes cannot overflow int. Example:
		// an area of 800x600 and an image of 1600x800 give 50 and 75, so the result is 50. An
		// image 200 times wider than the area would give 0, which is raised to 1.
		final long zoomBreite = areaWidth * 100L / imageWidth;
		final long zoomHoehe = areaHeight * 100L / imageHeight;
		return (int) Math.max(1, Math.min(Integer.MAX_VALUE, Math.min(zoomBreite, zoomHoehe)));
	}
}
