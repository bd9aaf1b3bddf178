/*
 * Runs as a separate thread that quietly compares the online release number with the running
 * version and, if the online one is higher, asks the user whether to update. On consent it
 * launches updater.jar with the given heap size and the current version, then asks the main
 * program to close. Lookup failures only reach the log.
 */
package de.elrovan.hauptprogramm.update;

import de.elrovan.core.JavaVersionHelperUtil;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.errorlogger.api.Modulnummer;
import de.elrovan.hauptprogramm.api.IHauptprogramm;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import java.io.IOException;

import javax.swing.JOptionPane;

public final class UpdateHintergrundsucher extends Thread {

	private final ILogging logger = LoggingFactory.getLoggerForModule(Modulnummer.HAUPTLOG);

	private final String mainVersion;

	private final VersionCheckerService versionChecker;

	private final ISprachcontainer i18n;

	private final IHauptprogramm hauptprogramm;

	/**
	 * Heap size in megabytes passed to the updater as -Xmx, for example 1024 becomes -Xmx1024m.
	 */
	private final int xmx;

	public UpdateHintergrundsucher(final String mainVersion, final ISprachcontainer i18n, final IHauptprogramm hauptprogramm, final String updateTxtUrlAsString, final int xmx) { // NOSONAR
		this.mainVersion = mainVersion;
		this.versionChecker = new VersionCheckerService(updateTxtUrlAsString);
		this.i18n = i18n;
		this.hauptprogramm = hauptprogramm;
		this.xmx = xmx;
	}

	@Override
	public void run() {
		try {
			var latestVersion = versionChecker.getInternetVersionInt();
			var localeVersion = versionChecker.getLocaleVersion(mainVersion);
			logger.info("lokal: v" + localeVersion + ", Inet: v" + latestVersion);
			if (latestVersion > localeVersion) {
				// The prompt has no parent window and, unlike the update dialog, names no version
				// number. A result of 0 is YES_OPTION.
				if (JOptionPane.showConfirmDialog(null, i18n.getString("neue_version1") + " " + i18n.getString("neue_version2") + "\n" + i18n.getString("neue_version3"), i18n.getString("neue_version_titel"), JOptionPane.YES_NO_OPTION) == 0) {
					try {
						var pb = new ProcessBuilder(
								JavaVersionHelperUtil.getCurrentJavaPath(),
								"-Xmx" + xmx + "m",
								"-XX:+UseStringDeduplication",
								"-jar",
								"updater.jar",
								mainVersion
						);
						pb.inheritIO();
						pb.start();
						// Called with null because there is no dialog to pass, and only after the
						// updater process has started.
						hauptprogramm.programmSchliessen(null, 0);
					} catch (IOException | SecurityException | NullPointerException | IndexOutOfBoundsException | UnsupportedOperationException e) {
						logger.error(e);
					}
				}
			}
		} catch (final IOException | UnsupportedOperationException ex) {
			// Network and read errors are logged as a warning instead of being shown, so a failed
			// background check does not interrupt the user.
			logger.warn("Fehler beim Ermitteln neuer Updates!", ex);
		}
	}
}
