/*
 * Generates the platform's launcher scripts for the main program and the updater in the current
 * working directory. Both scripts come from one template that changes to the script's own folder
 * and runs the current Java executable with the given heap size. The updater script also passes
 * the version to updater.jar. The operating system is read once per instance and decides the file
 * suffix, the line endings and whether the executable flag is set.
 */
package de.elrovan.dateihelfer;

import de.elrovan.core.JavaVersionHelperUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Schreibt die Startdateien des Betriebssystems (Windows: .bat, sonst: .sh) in das
 * Arbeitsverzeichnis: "elrovan" startet das Hauptprogramm, "update" den Updater. Der Java-Befehl
 * kommt aus {@link JavaVersionHelperUtil#getCurrentJavaPath()}.
 */
public final class ScriptWriter {

	private static final String START_SKRIPT = "elrovan";
	private static final String UPDATE_SKRIPT = "update";

	/**
	 * The comparison ignores case, so any os.name that begins with windows selects batch files.
	 */
	private final boolean windows = System.getProperty("os.name").toLowerCase().startsWith("windows");

	/**
	 * Schreibt die Startdateien fuer Hauptprogramm und Updater neu (legt sie ggf. an).
	 *
	 * @param xmxMb Heap in MB
	 * @param version installierte Version
	 * @throws IOException wenn eine Datei nicht geschrieben werden kann
	 */
	public void writeScripts(final int xmxMb, final String version) throws IOException {
		schreibe(START_SKRIPT, erzeugeInhalt(xmxMb, version, "elrovan.jar"), true);
		// For the updater the version appears twice: as a comment line and as the argument to
		// updater.jar.
		schreibe(UPDATE_SKRIPT, erzeugeInhalt(xmxMb, version, "updater.jar " + version), true);
	}

	/**
	 * Schreibt die bestehenden Startdateien des Updaters neu.
	 *
	 * @param xmxMb Heap in MB
	 * @param version installierte Version
	 * @throws java.nio.file.NoSuchFileException wenn die Startdatei noch nicht existiert
	 * @throws IOException wenn die Datei nicht geschrieben werden kann
	 */
	public void writeUpdateScripts(final int xmxMb, final String version) throws IOException {
		// Without CREATE the write fails when the script is missing, so this only refreshes an
		// existing updater script.
		schreibe(UPDATE_SKRIPT, erzeugeInhalt(xmxMb, version, "updater.jar " + version), false);
	}

	private String erzeugeInhalt(final int xmxMb, final String version, final String jarUndParameter)
			throws IOException {
		// The Java path is quoted so that paths containing spaces work. With xmxMb 1024 the
		// command contains -Xmx1024m.
		final String befehl = "\"" + JavaVersionHelperUtil.getCurrentJavaPath() + "\" -Xmx" + xmxMb
				+ "m -XX:+UseStringDeduplication -jar " + jarUndParameter;
		if (this.windows) {
			// Batch files use CRLF line endings and cd /d, which also switches the drive. The
			// shell variant uses LF and the directory of $0.
			return "@echo off\r\nREM Elrovan " + version + "\r\ncd /d \"%~dp0\"\r\n" + befehl + "\r\n";
		}
		return "#!/bin/sh\n# Elrovan " + version + "\ncd \"$(dirname \"$0\")\"\n" + befehl + "\n";
	}

	private void schreibe(final String name, final String inhalt, final boolean anlegen) throws IOException {
		// A relative path, resolved against the process's working directory.
		final Path datei = Path.of(name + (this.windows ? ".bat" : ".sh"));
		if (anlegen) {
			Files.writeString(datei, inhalt, StandardCharsets.UTF_8);
		} else {
			Files.writeString(datei, inhalt, StandardCharsets.UTF_8, StandardOpenOption.WRITE,
					StandardOpenOption.TRUNCATE_EXISTING);
		}
		if (!this.windows) {
			// Only non-Windows systems get the executable flag.
			datei.toFile().setExecutable(true);
		}
	}
}
