package de.elrovan.core;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public final class JavaVersionHelperUtil {
	
	/**
	 * Also builds the folder names checked and used below, e.g. "jre21_windows", and the download
	 * link, so changing it changes which local folders are recognised.
	 */
	private final static int MIN_JRE_MAJOR_VERSION = 21;
	
	private final static String JAVA_URL = "https://www.azul.com/downloads/?version=java-" + MIN_JRE_MAJOR_VERSION + "-lts&package=jre-fx#zulu"; 

	/** enthält String für Versionsnummer und Pfad wo JRE vorliegt
	 * :: zur Trennung der beiden Strings, sonst eventuell Abschneiden mit ".substring" nötig */
	private final static String JRE_CONFIG_FILE = "jre_updates" + File.separator + "last.cfg";

	private JavaVersionHelperUtil() {
		//utility class - constructor should be hidden
	}

	/**
	 * prüft ob in den Verzeichnissen jre21_linux_x64, jre21_windows, jre21_mac eine JRE vorliegt
	 * oder ob die Config-Datei mit einem gespeicherten JRE Pfad existiert
	 *
	 * @return vorhanden -> true, bei fehlender -> false
	 */
	public static boolean isLocalJreAvailable() {
		// Relative paths, so these folders are looked for in the working directory.
		boolean localVersionFound = new File("jre" + MIN_JRE_MAJOR_VERSION + "_linux_x64").exists()
		  || new File("jre" + MIN_JRE_MAJOR_VERSION + "_windows").exists()
		  || new File("jre" + MIN_JRE_MAJOR_VERSION + "_mac").exists();
		// The config file alone is enough, even when none of the bundled folders exist.
		return new File(JRE_CONFIG_FILE).exists() || localVersionFound;
	}
	

	/**
	 * A path stored in the config file takes priority over the bundled default. The Windows
	 * default uses backslashes.
	 */
	public static String getWinJrePath() throws IOException {
		Optional<String> path = getJreUpdatePath();
		if (path.isPresent()){
			return path.get();
		} else {
			return "jre" + MIN_JRE_MAJOR_VERSION + "_windows\\bin\\";
		}
	}


	public static String getLinuxJrePath() throws IOException {
		Optional<String> path = getJreUpdatePath();
		if (path.isPresent()){
			return path.get();
		} else {
			return "jre" + MIN_JRE_MAJOR_VERSION + "_linux_x64/bin/";
		}
	}


	public static String getMacOsJrePath() throws IOException {
		Optional<String> path = getJreUpdatePath();
		if (path.isPresent()){
			return path.get();
		} else {
			return "jre" + MIN_JRE_MAJOR_VERSION + "_mac/bin/";
		}
	}
	
	/**
	 * prüft ob JRE Pfad in Config Datei gespeichert ist
	 *
	 * @return JRE Pfad wenn hinterlegt, sonst Optional.empty()
	 * @throws IOException
	 */
	private static Optional<String> getJreUpdatePath() throws IOException {
		final Path path = Path.of(JRE_CONFIG_FILE);
		if (Files.exists(path)) {
			// The file holds "version::path"; index 1 is the path. A file without "::" gives a
			// one-element array, and index 1 then throws ArrayIndexOutOfBoundsException.
			return Optional.of(Files.readString(path, StandardCharsets.UTF_8).trim().split("::")[1]);
		} else {
			return Optional.empty();
		}
	}
	
	/**
	 * schreibt in JRE Config der neue JRE Pfad hin
	 *
	 * @param newJreVersion neue JRE Version
	 * @param newJrePath    neuer JRE Pfad
	 * @throws IOException            Verzeichnis Markierung schreiben nicht möglich
	 *                                Verzeichnis erstellen nicht möglich
	 *                                JRE Version auslesen nicht möglich
	 */
	public static void setNewDefaultJre(final String newJreVersion, final String newJrePath) throws IOException {
		String newJreVersion1 = newJreVersion;
		String newJrePath1 = newJrePath;
		// ermittlung der JRE Version über die JAVA_VERSION Property wenn vorhanden
		// falls die eigentliche Version der JRE übers JRE Verzeichnis ermittelt werden kann wird diese dann verwendet nicht die Übergabe in public # setNewDefaultJre
		final Optional<String> jreVersion = readVersionFromJrePath(newJrePath1);
		if (jreVersion.isPresent()) {
			//JRE Version korrekt ausgelesen OK
			newJreVersion1 = jreVersion.get();
		}

		// Erweiterung um bin\java Dateien Pfadschnipsel
		if (!newJrePath1.endsWith(File.separator + "bin"
		  + File.separator)) {
			// Examples on Linux: "/opt/jre" and "/opt/jre/" both become "/opt/jre/bin/", and
			// "/opt/jre/bin/" stays unchanged.
			if (!newJrePath1.endsWith(File.separator)) {
				newJrePath1 += File.separator;
			}
			newJrePath1 += "bin" + File.separator;
		}
		final Path path = Path.of(JRE_CONFIG_FILE);

		// Verzeichnis erstellen
		if (path.getParent() != null) {
			// Creates the folder that holds the config file, which may not exist yet.
			Files.createDirectories(path.getParent());
		}

		// JRE Versionsnummer und JRE Path Marker in Datei speichern
		Files.writeString(path, newJreVersion1 + "::" + newJrePath1, StandardCharsets.UTF_8);
	}
	

	/**
	 * liest pfad zum java Befehl aus, sonst Ausgabe: nur "java"
	 * doesnt throw exception if no local update exists, but
	 * instead only returns version installed in system by default
	 *
	 * @return java path || "java"
	 * @throws IOException JRE Version auslesen nicht möglich
	 */
	public static String getCurrentJavaPath() throws IOException {
		// A bare "java" leaves it to the system PATH to find the executable.
		if (!isLocalJreAvailable()) {
			return "java";
		}

		final Optional<String> optionalJavaPath = getJreUpdatePath();
		String javaPath;

		if (optionalJavaPath.isPresent()) {
			javaPath = optionalJavaPath.get();
		} else {
			// The OS is chosen by the prefix of os.name, e.g. "Windows 11" or "Mac OS X".
			final String osName = System.getProperty("os.name").toLowerCase();

			if (osName.startsWith("windows")) {
				javaPath = getWinJrePath();
			} else if (osName.startsWith("linux")) {
				javaPath = getLinuxJrePath();
			} else if (osName.startsWith("mac")) {
				javaPath = getMacOsJrePath();
			} else {
				// Reached only when a bundled folder or config file exists, no path is stored, and
				// the OS name has none of the three prefixes.
				throw new UnsupportedOperationException("unable to detect local java path for OS '" + osName + "'");
			}
		}
		// Both separators are accepted, because stored paths and the Windows default may use
		// either one. Example: "jre21_linux_x64/bin/" gives "jre21_linux_x64/bin/java".
		if (!javaPath.endsWith("/")
		  && !javaPath.endsWith("\\")
		  && !javaPath.endsWith(File.separator)) {
			javaPath += File.separator;
		}

		return javaPath + "java";
	}

	/**
	 * ########
	 * getter
	 * ########
	 */

	/**
	 * ermittelt Java Major Version
	 *
	 * @return if isLocalJreAvailable: JRE Version, sonst JRE Version Maschine
	 * @throws IOException JRE Version auslesen nicht möglich
	 */
	public static int getInstalledJavaMajorVersion() throws IOException {
		return getInstalledMajorMinorVersion()[0];
	}

	/**
	 * ermittelt Java Version
	 * Major + Minor Version
	 *
	 * @return if isLocalJreAvailable: JRE Version, sonst JRE Version Maschine
	 * @throws IOException JRE Version auslesen nicht möglich
	 */
	public static String getInstalledJavaVersion() throws IOException {
		// Same file as JRE_CONFIG_FILE; index 0 is the version part. Unlike the path part, it is
		// not trimmed here.
		final Path path = Path.of("jre_updates", "last.cfg");
		if (Files.exists(path)) {
			return Files.readString(path, StandardCharsets.UTF_8).split("::")[0];
		} else {
			// Without the config file, the running JVM's version is used, e.g. "21.0.2+13-LTS".
			return Runtime.version().toString();
		}
	}

	static Optional<String> readVersionFromJrePath(final String pathToJre) throws IOException {
		final String releaseFileName = "release";
		Optional<String> jreVersion = Optional.empty();
		// Example: "/opt/jre" and "/opt/jre/" both lead to "/opt/jre/release".
		final Path path = Path.of(pathToJre.endsWith(File.separator) ? pathToJre : pathToJre + File.separator, releaseFileName);
		if (Files.exists(path)) {
			final List<String> release = Files.readAllLines(path, StandardCharsets.UTF_8);
			for (final String line : release) {
				// The first line that starts with this prefix wins. JAVA_VERSION="21.0.2" gives
				// 21.0.2 once the quotes are removed.
				if (line.startsWith("JAVA_VERSION")) {
					final String[] rawJreVersion = line.split("=");
					if (rawJreVersion.length > 0) {
						jreVersion = Optional.of(rawJreVersion[1].replaceAll("\"", "")
						  .trim());
					}
					break;
				}
			}
		}
		return jreVersion;
	}

	/**
	 * prüft ob übergebene JRE Version kompatibel ist
	 *
	 * @param minVersion benötigte Major Versionsnummer
	 * @param jreVersion zu prüfende JRE Version
	 * @return kompatibel -> true, sonst -> false
	 * @throws IOException JRE Version auslesen nicht möglich
	 */
	public static boolean isVersionCompatible(final int minVersion, final String jreVersion) throws IOException {
		return isVersionCompatible(minVersion, getInstalledMajorMinorVersion(jreVersion));
	}

	public static boolean isVersionCompatible(final int majorVersion) throws IOException {
		return isVersionCompatible(majorVersion, getInstalledMajorMinorVersion());
	}

	/**
	 * Old "1.x" scheme: true when x is at least majorVersion. Otherwise the major must match
	 * exactly, so (17, [21, 2]) is false; only 8 also accepts 9.
	 */
	public static boolean isVersionCompatible(final int majorVersion, final Integer[] installedMajorAndMinor) throws IOException {
		try {
			final int installedMajor = installedMajorAndMinor[0];
			final int installedMinor = installedMajorAndMinor[1];
			if (installedMajor == 1) {
				return installedMinor >= majorVersion;
			} else {
				if (majorVersion ==  8) {
					return installedMajor == 9 || installedMajor ==  8;
				} else {
					return installedMajor == majorVersion;
				}
			}
		} catch (final NumberFormatException e) {
			throw new IllegalStateException("Vergleich der Java Versionen fehlgeschlagen '" + majorVersion + "'", e);
		}
	}

	/**
	 * prüft ob übergebene JRE Version neuer ist
	 *
	 * @param newMajorVersion neue Major Version
	 * @param newMinorVersion neue Minor Version
	 * @return neuer -> true, sonst -> false
	 * @throws IOException JRE Version auslesen nicht möglich
	 */
	public static boolean isVersionNewer(final int newMajorVersion, final int newMinorVersion) throws IOException {

		// If the installed major is lower, the result is true; if it is higher, false. Only with
		// equal majors do the minor numbers decide.
		final Integer[] releaseJre = getInstalledMajorMinorVersion();
		final int installedMajor = releaseJre[0];
		final int installedMinor = releaseJre[1];

		if (installedMajor < newMajorVersion) {
			return true;
		} else if (installedMajor > newMajorVersion) {
			return false;
		} else {
			return installedMinor < newMinorVersion;
		}
	}

	/**
	 * JRE Version = MIN_JRE_MAJOR_VERSION?
	 *
	 * @return ==MIN_JRE_MAJOR_VERSION -> true, sonst -> false
	 * @throws IOException JRE Version auslesen nicht möglich
	 */
	public static boolean isRequiredVersionAlreadyInstalled() throws IOException {
		// Exact match only. A newer major returns false here.
		return getInstalledMajorMinorVersion()[0] == MIN_JRE_MAJOR_VERSION;
	}

	/**
	 * @return installierte Java Version > MIN_JRE_MAJOR_VERSION -> true, sonst -> false
	 * @throws IOException JRE Version auslesen nicht möglich
	 */
	public static boolean isVersionNewerAndUntested() throws IOException {
		// Strictly greater, so exactly MIN_JRE_MAJOR_VERSION returns false.
		return getInstalledMajorMinorVersion()[0] > MIN_JRE_MAJOR_VERSION;
	}

	public static boolean isVersionNewerAndUntested(final String jreVersion) throws IOException {
		return getInstalledMajorMinorVersion(jreVersion)[0] > MIN_JRE_MAJOR_VERSION;
	}

	/**
	 * ermittelt Major + Minor Version aus einem Versionsstring
	 *
	 * @return JRE Version und Minor
	 * @throws IOException JRE Version auslesen nicht möglich
	 */
	static Integer[] getInstalledMajorMinorVersion(final String installedVersion) throws IOException {
		try {
			// A bare two-digit major such as "21" gives [21, 0].
			if (installedVersion.length() == 2) {
				return new Integer[]{Integer.parseInt(installedVersion), 0};
			}
			final String[] splittedInstalledVersion;
			if (installedVersion.indexOf(".") > 0) {
				splittedInstalledVersion = installedVersion.split("\\.");
			} else {
				// With no dot, e.g. "21+35-2513", the split on "+" gives ["21", "35-2513"].
				splittedInstalledVersion = installedVersion.split("\\+");
			}
			final Integer[] majorMinorVersion = new Integer[2];
			majorMinorVersion[0] = Integer.parseInt(splittedInstalledVersion[0]);
			// "1.8.0_292" gives [8, 0].
			if (majorMinorVersion[0] == 1) {
				//altes Schema, z.B. "1.8.0_292" -> Major 8
				majorMinorVersion[0] = Integer.parseInt(splittedInstalledVersion[1]);
				majorMinorVersion[1] = 0;
			} else {
				// Examples: "21+35-2513" gives minor 35, "21.0.2+13-LTS" gives minor 2, "21.0.2"
				// gives 2, and "21.0" gives 0.
				if (splittedInstalledVersion[1].contains("-")) {
					//z.B. "21+35-2513"
					majorMinorVersion[1] = Integer.parseInt(splittedInstalledVersion[1].substring(0, splittedInstalledVersion[1].indexOf("-")));
				} else if (splittedInstalledVersion.length > 2
				  && splittedInstalledVersion[2].contains("+")) {
					//z.B. "20.0.1+xxx"
					majorMinorVersion[1] = Integer.parseInt(splittedInstalledVersion[2].substring(0, splittedInstalledVersion[2].indexOf("+")));
				} else if (splittedInstalledVersion.length>=3) {
					majorMinorVersion[1] = Integer.parseInt(splittedInstalledVersion[2]);
				} else {
					majorMinorVersion[1] = Integer.parseInt(splittedInstalledVersion[1]);
				}
			}
			return majorMinorVersion;
		} catch (final NumberFormatException | IndexOutOfBoundsException | NullPointerException e){
			throw new IllegalStateException("installierte Java Version nicht erkannt aus '" + installedVersion + "'", e);
		}
	}

	static Integer[] getInstalledMajorMinorVersion() throws IOException {
		return getInstalledMajorMinorVersion(getInstalledJavaVersion());
	}

	/**
	 * Pop-Up für Nutzer mit altem Java, öffnet danach die Download-Seite im Browser
	 */
	public static void showJavaUpdateRequiredMessage(
	  final JFrame frame,
	  final String messageToUser,
	  final String javaUpdateRequired) throws IOException, URISyntaxException {
		// The dialog is modal, so the browser opens only after the user closes it.
		JOptionPane.showMessageDialog(frame, messageToUser, javaUpdateRequired, JOptionPane.ERROR_MESSAGE);

		// On platforms without Desktop support for browsing (e.g. no web browser), only the dialog is shown.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop
			  .getDesktop()
			  .browse(URI.create(JAVA_URL));
		}
	}

}
