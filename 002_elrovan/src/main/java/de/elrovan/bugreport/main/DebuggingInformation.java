/*
 * Builds two plain-text blocks for a bug report: chosen JVM system properties followed by
 * processor count and memory in MB, and the configuration text from an IKonfigurator. Errors while
 * reading the configuration come back as text, not as an exception.
 */
package de.elrovan.bugreport.main;

import de.elrovan.konfigurator.api.IKonfigurator;

/**
 * Sammelt die Angaben über System und Konfiguration, die an den
 * Fehlerbericht angehängt werden. Nichts davon nennt den Nutzer.
 */
public final class DebuggingInformation {

	/**
	 * Die Systemeigenschaften, die in den Bericht übernommen werden
	 */
	private static final String[]	EIGENSCHAFTEN	= { "os.name", "os.version", "os.arch", "java.version",
			"java.vendor", "java.vm.name", "java.runtime.version", "user.language", "user.country",
			"file.encoding", "sun.jnu.encoding" };

	/**
	 * Divisor for bytes to MB; integer division drops the remainder, so 1.9 MB prints as 1.
	 */
	private static final long		MB				= 1024L * 1024L;

	private DebuggingInformation() {
	}

	/**
	 * @return Betriebssystem, Java-Version, Sprache und Speicher der laufenden JVM
	 */
	public static String getSystemEnvironment() {
		final StringBuilder sb = new StringBuilder("System:\n");
		for (final String eigenschaft : EIGENSCHAFTEN) {
			// A property that is not set appends the text null.
			sb.append(eigenschaft).append('=').append(System.getProperty(eigenschaft)).append('\n');
		}
		final Runtime runtime = Runtime.getRuntime();
		sb.append("processors=").append(runtime.availableProcessors()).append('\n');
		sb.append("maxMemoryMB=").append(runtime.maxMemory() / MB).append('\n');
		sb.append("totalMemoryMB=").append(runtime.totalMemory() / MB).append('\n');
		// Unlike the earlier lines, the last line has no trailing newline.
		sb.append("freeMemoryMB=").append(runtime.freeMemory() / MB);
		return sb.toString();
	}

	/**
	 * @param konfigurator
	 *            der Konfigurator, dessen Konfiguration gelesen wird
	 * @return die gelesene Konfiguration, oder der Fehler, falls sie nicht
	 *         gelesen werden konnte
	 */
	public static String getKonfig(final IKonfigurator konfigurator) {
		try {
			return "Konfiguration:\n" + konfigurator.read();
		} catch (final Exception e) {
			// Any exception, runtime ones included, becomes part of the returned text, so the
			// report can still be put together.
			return "Konfiguration nicht lesbar: " + e;
		}
	}
}
