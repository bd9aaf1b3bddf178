/*
 * Builds the ADS abstract URL for a bibcode and hands it to the desktop default browser or to the
 * browser program set in the configuration. The configuration is read again on every call, and
 * failures are only logged.
 */
package de.elrovan.datenbank.ads;

import de.elrovan.core.Check;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Öffnet die Zusammenfassung einer Veröffentlichung (Bibcode) im NASA ADS im Browser.
 */
public class AdsBrowserService {

	private static final String ADS_ABSTRACT_URL = "https://ui.adsabs.harvard.edu/abs/%s/abstract";

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	/**
	 * Öffnet die ADS-Seite im Standardbrowser oder im eingestellten Browser. Ein leerer Bibcode
	 * öffnet nichts.
	 *
	 * @param bibcode z.B. "2018ApJ...868L..39H"
	 */
	public void openBibcode(final String bibcode) {
		// Null, empty or blank bibcodes return before any configuration is read.
		if (Check.isEmpty(bibcode) || bibcode.isBlank()) {
			return;
		}
		// URLEncoder turns spaces into '+', which in a path is not a space, so they are replaced
		// by %20. Dots, as in "2018ApJ...868L..39H", pass unchanged.
		final String url = String.format(ADS_ABSTRACT_URL, URLEncoder.encode(bibcode.trim(), StandardCharsets.UTF_8).replace("+", "%20"));
		try {
			final KonfigurationDTO konfiguration = KonfiguratorFabrik.getKonfigurator().read();
			// If the standard browser is chosen but the desktop is not supported, neither branch
			// runs and nothing opens.
			if (konfiguration.isStandardBrowser() && Desktop.isDesktopSupported()) {
				Desktop.getDesktop().browse(new URI(url));
			} else if (!konfiguration.isStandardBrowser()) {
				// The configured path is started with the URL as its only argument, and the
				// process is not waited on.
				final ProcessBuilder processBuilder = new ProcessBuilder(konfiguration.getBrowserpfad(), url);
				processBuilder.inheritIO();
				processBuilder.start();
			}
		} catch (final URISyntaxException | IOException | RuntimeException e) {
			logger.error("URL=" + url, e);
		}
	}
}
