/*
 * Reads version information over the network and turns it into comparable numbers. It covers three
 * sources: the program release from the configured update file, the newest compatible JRE from a
 * list on the homepage host, and the local version string in the same integer form.
 * getInternetVersionInt stores the raw online version in latestInetVersion.
 * getInternetVersionString then formats that value, fetching it first if nothing is stored yet.
 */
package de.elrovan.hauptprogramm.update;

import de.elrovan.core.Check;
import de.elrovan.core.JavaVersionHelperUtil;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.tuple.Pair;

public final class VersionCheckerService {

	private final String updateTxtUrlAsString;

	private final ILogging logger;

	/**
	 * Raw text before the first ';' of the last non-empty update-file line, for example 112; null
	 * until a fetch has run.
	 */
	private String latestInetVersion;

	public VersionCheckerService(final String updateTxtUrlAsString) {
		this.updateTxtUrlAsString = updateTxtUrlAsString;
		logger = LoggingFactory.getLoggerForClass(VersionCheckerService.class);
	}

	/**
	 * Each list line needs at least four ';'-separated fields: major, minor, an OS name matched
	 * case-insensitively as part of os.name, and more. Among matching lines whose major passes
	 * isVersionCompatible, the last one in the file wins. For example, 17;8;windows;x then
	 * 21;3;windows;x on Windows yields (21, 3). With no match the result is (0, 0), and a
	 * non-numeric field throws NumberFormatException.
	 */
	public Pair<Integer, Integer> getJreMajorMinorInternetVersion(final String hostname) throws IOException {
		final URL url = URI.create("https://www." + hostname + "/jre/update.txt").toURL();
		try (var stream = url.openStream();
				var in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
			String line;
			var highestInternetVersion = 0;
			var highestInternetMinor = 0;
			while ((line = in.readLine()) != null) {
				if (Check.isFilled(line)) {
					final var split = line.split(";");
					if (split.length < 4) {
						// invalid line
						continue;
					}
					// the third field names the operating system
					if (System.getProperty("os.name").toLowerCase().contains(split[2].toLowerCase())) {
						var major = Integer.parseInt(split[0]);
						var minor = Integer.parseInt(split[1]);
						if (JavaVersionHelperUtil.isVersionCompatible(major)) {
							highestInternetVersion = major;
							highestInternetMinor = minor;
						}
					}
				}
			}
			return Pair.of(highestInternetVersion, highestInternetMinor);
		}
	}

	public int getInternetVersionInt() throws IOException {
		final URL url = URI.create(updateTxtUrlAsString).toURL();
		var lines = IOUtils.readLines(url.openStream(), StandardCharsets.UTF_8);
		try {
			return extractInternetVersionFromList(lines);
		} catch (IllegalStateException e) {
			logger.debug("query url '" + url + "', lines: " + lines, e);
			throw e;
		}
	}

	int extractInternetVersionFromList(final List<String> lines) throws NumberFormatException {
		if (Check.isEmpty(lines)) {
			throw new IllegalArgumentException("no version information in update file!");
		}
		// Trailing empty lines are dropped recursively, so ["110;a", "112;b", ""] yields 112. A
		// list of only empty lines ends in the IllegalArgumentException.
		latestInetVersion = lines.get(lines.size() - 1);
		if (Check.isEmpty(latestInetVersion)) { // if last line is empty after line break
			return extractInternetVersionFromList(lines.subList(0, lines.size() - 1));
		}
		// A last line without ';' is rejected as corrupt, and getInternetVersionInt logs the URL
		// and all lines before rethrowing.
		var idx = latestInetVersion.indexOf(';');
		if (idx == -1) {
			throw new IllegalStateException("update file is corrupt, line '" + latestInetVersion + "'");
		}
		latestInetVersion = latestInetVersion.substring(0, idx);
		return Integer.parseInt(latestInetVersion);
	}

	public String getInternetVersionString() throws IOException {
		if (latestInetVersion == null) {
			getInternetVersionInt();
		}
		// The first character becomes the major part and the rest the minor part, so 112 is shown
		// as 1.12.
		return latestInetVersion.substring(0, 1) + "." + latestInetVersion.substring(1);
	}

	/**
	 * Drops the dots so the local string compares with the online number: 1.5 becomes 105, 1.12
	 * becomes 112 and 1.2.3 becomes 123. Any other string length is rejected.
	 */
	public int getLocaleVersion(final String mainVersion) {
		return switch (mainVersion.length()) {
		case 3 -> Integer.parseInt(mainVersion.substring(0, 1) + "0" + mainVersion.substring(2, 3));
		case 4 -> Integer.parseInt(mainVersion.substring(0, 1) + mainVersion.substring(2, 4));
		case 5 -> Integer.parseInt(mainVersion.substring(0, 1) + mainVersion.substring(2, 3) + mainVersion.substring(4, 5));
		default -> throw new IllegalArgumentException("Die Version '" + mainVersion + "' hat nicht die richtige Laenge!");
		};
	}
}
