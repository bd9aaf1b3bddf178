/*
 * Runs as a TimerTask that cycles through the image files of one folder, one per run, scaling each
 * to the label's current size. The file list is built once, sorted, in the constructor. Each run
 * reads and scales the next image on the timer thread and only hands the finished icon to the
 * Swing event thread.
 */
package de.elrovan.hauptprogramm.threads;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Diashow im Filmfenster des Hauptfensters: bei jedem Lauf (der Timer ruft alle 4000 ms auf) wird
 * das nächste Bild aus dem Ordner <code>hintergrund</code> (relativ zum Arbeitsverzeichnis) auf die
 * Größe des Labels skaliert und angezeigt. Nach dem letzten Bild beginnt die Diashow von vorn.
 */
public final class Diashowthread extends TimerTask {

	/**
	 * Ordner der Bilder, derselbe wie der des Hintergrundbilds.
	 */
	private static final String BILDER_ORDNER = "hintergrund";

	private final JLabel filmLabel;

	private final List<File> bilder;

	/**
	 * Index of the image for the next run; it starts at 0 and wraps around.
	 */
	private int naechstesBild;

	/**
	 * @param filmLabel das Label, in dem die Bilder gezeigt werden
	 */
	public Diashowthread(final JLabel filmLabel) {
		this.filmLabel = filmLabel;
		// Read only once, so images added to the folder later do not appear until a new instance
		// is created.
		this.bilder = ladeBilderliste();
	}

	@Override
	public void run() {
		// Ohne Bilder bleibt das Label, wie es ist.
		if (bilder.isEmpty()) {
			return;
		}
		final File bild = bilder.get(naechstesBild);
		// For example, with 3 images the index goes 0, 1, 2 and then back to 0.
		naechstesBild = (naechstesBild + 1) % bilder.size();

		// A label that has not been laid out yet reports 0, and getScaledInstance rejects a 0
		// width or height, so at least 1 is used.
		final int breite = Math.max(1, filmLabel.getWidth());
		final int hoehe = Math.max(1, filmLabel.getHeight());
		final Image skaliert = new ImageIcon(bild.getPath()).getImage().getScaledInstance(breite, hoehe, Image.SCALE_SMOOTH);
		final ImageIcon icon = new ImageIcon(skaliert);
		// gui Änderung nur aus Event-Thread!
		SwingUtilities.invokeLater(() -> filmLabel.setIcon(icon));
	}

	private static List<File> ladeBilderliste() {
		final List<File> liste = new ArrayList<>();
		// listFiles returns null when the folder is missing or is not a directory, and that leads
		// to an empty list.
		final File[] dateien = new File(BILDER_ORDNER).listFiles();
		if (dateien != null) {
			// Sorting fixes the playback order to the order of the file paths.
			Arrays.sort(dateien);
			for (final File datei : dateien) {
				final String name = datei.getName().toLowerCase(Locale.ROOT);
				// Lower-casing with Locale.ROOT makes the extension check case-insensitive, so
				// "A.JPG" matches as well.
				if (datei.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif"))) {
					liste.add(datei);
				}
			}
		}
		return liste;
	}
}
