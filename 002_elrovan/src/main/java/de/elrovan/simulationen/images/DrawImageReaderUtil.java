/*
 * Reads simulation images from the paths DrawImage gives and keeps each one in a static concurrent
 * map once it has been read, so later calls for the same image skip the disk.
 */
package de.elrovan.simulationen.images;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Liest die Bilder der Simulationen, jedes nur einmal.
 */
public final class DrawImageReaderUtil {

	private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(DrawImageReaderUtil.class);

	/**
	 * Gelesene Bilder; ein fehlendes Bild wird bei jedem Aufruf erneut gesucht.
	 */
	private static final Map<DrawImage, Image> CACHE = new ConcurrentHashMap<>();

	private DrawImageReaderUtil() {
		// nur statische Methoden
	}

	/**
	 * @param drawImage das gewünschte Bild
	 * @return das Bild, leer, wenn die Datei fehlt oder nicht lesbar ist
	 */
	public static Optional<Image> read(final DrawImage drawImage) {
		Image image = CACHE.get(drawImage);
		if (image == null) {
			final File datei = new File(drawImage.getDateipfad());
			try {
				// ImageIO liefert null, wenn kein Leser das Format kennt.
				image = datei.isFile() ? ImageIO.read(datei) : null;
			} catch (final IOException e) {
				// A read error is only logged. The image stays null, so the caller gets an empty
				// Optional.
				LOGGER.warn("Bild " + datei + " nicht lesbar", e);
			}
			if (image == null) {
				return Optional.empty();
			}
			// Only images that were read successfully are cached, so a file that is added later is
			// found on the next call.
			CACHE.put(drawImage, image);
		}
		return Optional.of(image);
	}
}
