/*
 * Frame that shows one picture at original size and shrinks it only when it does not fit the
 * usable screen minus a margin. The window is sized to the picture plus that margin. A missing or
 * zero-sized picture shows a text instead, in a 400x300 window.
 */
package de.elrovan.guidesigner.components;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Zeigt ein Bild in Originalgröße in einem eigenen Fenster. Ist das Bild größer als der
 * Bildschirm, wird es mit dem eingestellten Zoomverfahren auf die Bildschirmgröße verkleinert.
 */
public final class PictureFullsizeDialog extends Basisdialog {

	/**
	 * Platz für Fensterrahmen und Titelleiste in Pixel.
	 */
	private static final int RAND = 40;

	/**
	 * @param basisdialogId Kennung des Fensters, von dem aus das Bild geöffnet wurde
	 * @param name Dateiname des Bildes, wird als Titel gezeigt
	 * @param bild Das Bild, darf null sein
	 * @param zoomAlgorithmus Skalierungsverfahren von {@link Image} (z.B. {@link Image#SCALE_SMOOTH})
	 */
	public PictureFullsizeDialog(final BasisdialogId basisdialogId, final String name, final ImageIcon bild,
			final int zoomAlgorithmus) {
		super(basisdialogId);
		setTitle(name);
		// Closing releases the window; it is not kept for reuse.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		final JLabel bildLabel = new JLabel();
		bildLabel.setHorizontalAlignment(SwingConstants.CENTER);
		int breite = 400;
		int hoehe = 300;
		if (bild != null && bild.getIconWidth() > 0 && bild.getIconHeight() > 0) {
			final int maxBreite = getMaxDesktopWidth() - RAND;
			final int maxHoehe = getMaxDesktopHeight() - RAND;
			ImageIcon anzeige = bild;
			if (bild.getIconWidth() > maxBreite || bild.getIconHeight() > maxHoehe) {
				// Example: a usable area of 1920x1040 gives limits of 1880x1000. A 4000x2000
				// picture then yields 47 percent, the smaller of 47 and 50, and is scaled to
				// 1880x940.
				final int zoom = new PictureZoomCalculator().getZoomInPercent(maxBreite, maxHoehe, bild.getIconWidth(),
						bild.getIconHeight());
				// Math.max keeps each side at least 1 pixel, because getScaledInstance rejects a
				// zero width or height.
				anzeige = new ImageIcon(bild.getImage().getScaledInstance(Math.max(1, bild.getIconWidth() * zoom / 100),
						Math.max(1, bild.getIconHeight() * zoom / 100), zoomAlgorithmus));
			}
			bildLabel.setIcon(anzeige);
			breite = anzeige.getIconWidth() + RAND;
			hoehe = anzeige.getIconHeight() + RAND;
		} else {
			bildLabel.setText(i18n.getString("db_f22") + " " + i18n.getString("db_f24"));
		}
		getContentPane().setLayout(new BorderLayout());
		// The scroll pane lets the picture be scrolled if the window ends up smaller than the
		// label.
		getContentPane().add(new JScrollPane(bildLabel), BorderLayout.CENTER);
		resizeToCenter(breite, hoehe);
	}
}
