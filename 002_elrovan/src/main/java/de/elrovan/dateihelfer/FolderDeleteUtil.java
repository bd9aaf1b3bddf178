/*
 * Static helpers that remove a directory tree, or only its contents, through Apache Commons IO.
 * One variant reports failures as IOException; the other ignores them.
 */
package de.elrovan.dateihelfer;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Loescht Verzeichnisse samt Inhalt.
 */
public final class FolderDeleteUtil {

	private FolderDeleteUtil() {
		/* verhindert Instanzierung */
	}

	/**
	 * Loescht den Inhalt des Verzeichnisses und, wenn nicht nur der Inhalt geloescht werden soll,
	 * auch das Verzeichnis selbst. Ein fehlendes Verzeichnis wird uebergangen.
	 *
	 * @param verzeichnis das Verzeichnis
	 * @param nurInhalt true: das Verzeichnis selbst bleibt bestehen
	 * @throws IOException wenn etwas nicht geloescht werden kann
	 */
	public static void deleteDirectory(final File verzeichnis, final boolean nurInhalt) throws IOException {
		// A path that does not exist counts as already deleted and is never passed to FileUtils.
		if (!verzeichnis.exists()) {
			return;
		}
		if (nurInhalt) {
			FileUtils.cleanDirectory(verzeichnis);
		} else {
			FileUtils.deleteDirectory(verzeichnis);
		}
	}

	/**
	 * Loescht ein Verzeichnis samt Inhalt oder eine einzelne Datei, ohne Fehler zu melden.
	 *
	 * @param datei Verzeichnis oder Datei
	 */
	public static void deleteDirectoryQuietly(final File datei) {
		// Accepts a file as well as a directory and swallows every failure, so the caller cannot
		// tell whether anything was removed.
		FileUtils.deleteQuietly(datei);
	}
}
