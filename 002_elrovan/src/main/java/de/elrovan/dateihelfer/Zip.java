/*
 * Extracts every entry of a zip archive below the process's current working directory. Progress
 * and per-entry problems are reported to an IZipBeobachter instead of aborting the extraction.
 */
package de.elrovan.dateihelfer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Entpackt Zip-Dateien (z.B. Updates) in das Arbeitsverzeichnis.
 */
public final class Zip {

	private Zip() {
		/* verhindert Instanzierung */
	}

	/**
	 * Entpackt alle Eintraege der Zip-Datei in das Arbeitsverzeichnis; bestehende Dateien werden
	 * ueberschrieben. Jeder entpackte Eintrag wird dem Beobachter mit dem Info-Text gemeldet; ein
	 * Eintrag, der nicht geschrieben werden kann, mit dem Warn-Text, danach geht es weiter.
	 *
	 * @param zip die Zip-Datei
	 * @param beobachter erhaelt die Meldungen
	 * @param meldungInfo Text vor jedem entpackten Eintrag
	 * @param meldungWarnung Text vor jedem nicht entpackbaren Eintrag
	 * @throws java.util.zip.ZipException wenn die Datei kein gueltiges Zip-Archiv ist
	 * @throws IOException wenn die Datei nicht gelesen werden kann
	 */
	public static void unzip(final File zip, final IZipBeobachter beobachter, final String meldungInfo,
			final String meldungWarnung) throws IOException {
		// The target is the working directory as an absolute, normalized path, so the prefix check
		// below compares normalized paths on both sides.
		final Path ziel = new File("").getAbsoluteFile().toPath().normalize();
		try (ZipFile zipFile = new ZipFile(zip)) {
			final Enumeration<? extends ZipEntry> eintraege = zipFile.entries();
			while (eintraege.hasMoreElements()) {
				final ZipEntry eintrag = eintraege.nextElement();
				// Normalizing removes .. segments before the check. An entry "../x" therefore
				// resolves beside the target folder and is skipped with a warning.
				final Path datei = ziel.resolve(eintrag.getName()).normalize();
				// Eintraege, die aus dem Zielverzeichnis hinausfuehren, werden nicht entpackt
				if (!datei.startsWith(ziel)) {
					// A skipped entry is reported with a new IOException as the cause, and the
					// loop moves on to the next entry.
					beobachter.setWarningText(meldungWarnung + " " + eintrag.getName(),
							new IOException("entry outside target folder: " + eintrag.getName()));
					continue;
				}
				try {
					// Directory entries only create folders and produce no info message.
					if (eintrag.isDirectory()) {
						Files.createDirectories(datei);
					} else {
						// Parent folders are created first because the archive may lack entries
						// for them or list them later.
						if (datei.getParent() != null) {
							Files.createDirectories(datei.getParent());
						}
						try (InputStream in = zipFile.getInputStream(eintrag)) {
							Files.copy(in, datei, StandardCopyOption.REPLACE_EXISTING);
						}
						beobachter.setInfoText(meldungInfo + " " + eintrag.getName());
					}
				} catch (final IOException e) {
					// An IOException on one entry only produces a warning and the loop continues.
					// Failures while opening or iterating the archive still leave the method.
					beobachter.setWarningText(meldungWarnung + " " + eintrag.getName(), e);
				}
			}
		}
	}
}
