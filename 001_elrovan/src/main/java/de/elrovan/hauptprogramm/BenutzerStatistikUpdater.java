/*
 * A Runnable that builds a statistics record from the configured version and the JVM's os and Java
 * properties, but only when the settings allow it, and hands the record to the statistics client.
 * The boolean result of save is only logged, so a failed send changes nothing else.
 */
package de.elrovan.hauptprogramm;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.web.connector.statistic.UserStatisticClientService;
import de.elrovan.web.connector.statistic.UserStatisticDtoV1;

/**
 * Sendet beim Start die anonyme Benutzerstatistik (Version, Betriebssystem, Java), wenn der
 * Benutzer das in den Einstellungen erlaubt. Ist der Server nicht erreichbar, passiert nichts
 * weiter; der Client protokolliert das.
 */
public final class BenutzerStatistikUpdater implements Runnable {

	private final ILogging logger = LoggingFactory.getLoggerForClass(BenutzerStatistikUpdater.class);

	private final KonfigurationDTO konfig;

	public BenutzerStatistikUpdater(final KonfigurationDTO konfig) {
		this.konfig = konfig;
	}

	@Override
	public void run() {
		// The setting is checked before anything is built, so when it is off no client is created
		// and nothing is sent.
		if (!konfig.isAnonymeBenutzerstatistikSenden()) {
			logger.debug("anonyme Benutzerstatistik abgeschaltet");
			return;
		}
		final UserStatisticDtoV1 dto = new UserStatisticDtoV1();
		dto.setElrovanVersion(konfig.getVersion());
		// os.name and os.version are joined with a space into a single field.
		dto.setOperatingSystem(System.getProperty("os.name") + " " + System.getProperty("os.version"));
		dto.setJavaVersion(System.getProperty("java.version"));
		// Platzhalter der Client-Kennung, wie die des Votings im StartDialog.
		final char[] statistikSchluessel = { 'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E' };
		// The client receives the character array and the configuration together with the record.
		final boolean gesendet = new UserStatisticClientService(statistikSchluessel, konfig).save(dto);
		logger.info("anonyme Benutzerstatistik gesendet: " + gesendet);
	}
}
