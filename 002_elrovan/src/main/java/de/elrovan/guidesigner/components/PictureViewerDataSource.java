package de.elrovan.guidesigner.components;

import java.util.List;

import javax.swing.ImageIcon;

/**
 * Liefert dem {@link PictureViewer} die Bilder und ihre Namen.
 */
public interface PictureViewerDataSource {

	/**
	 * @return Anzahl der Bilder
	 */
	int numberOfPictures();

	/**
	 * @param index Nummer des Bildes, ab 0
	 * @return Dateiname des Bildes
	 */
	String getPictureName(int index);

	/**
	 * @return Die Dateinamen aller Bilder in ihrer Reihenfolge
	 */
	List<String> getPictureNames();

	/**
	 * @param index Nummer des Bildes, ab 0
	 * @return Das Bild in Originalgröße, null wenn es nicht geladen werden kann
	 */
	ImageIcon getPicture(int index);
}
