/*
 * Reports the installed version to the server once after the first installation. It reads the
 * configuration and sends its version through InstallationCountClientService. A failure while
 * reading the configuration propagates as IOException. Runtime failures while sending are only
 * logged.
 */
package de.elrovan.hauptprogramm.install;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;
import de.elrovan.web.connector.install.InstallationCountClientService;
import de.elrovan.web.connector.install.InstallationCountDtoV1;

import java.io.IOException;

/**
 * Meldet nach der Erstinstallation die installierte Version an den Server (Installationszählung).
 * Ist der Server nicht erreichbar, wird das nur protokolliert: die Installation geht trotzdem weiter.
 */
public final class InstallationCountService {

	private final ILogging logger = LoggingFactory.getLoggerForClass(InstallationCountService.class);

	/**
	 * @throws IOException wenn die Konfiguration nicht gelesen werden kann
	 */
	public void countInstallation() throws IOException {
		final KonfigurationDTO konfig = KonfiguratorFabrik.getKonfigurator().read();
		try {
			// The boolean result of save is logged and nothing else; a false result does not stop
			// the installation either.
			final boolean gezaehlt = new InstallationCountClientService(konfig).save(new InstallationCountDtoV1(konfig.getVersion()));
			logger.info("Installation von Version " + konfig.getVersion() + " gezählt: " + gezaehlt);
		} catch (final RuntimeException e) {
			// z.B. keine Version in der Konfiguration; die Zählung ist für den Benutzer ohne Belang
			logger.warn("Installation konnte nicht gezählt werden", e);
		}
	}
}
