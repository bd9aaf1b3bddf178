/*
 * Opens the double-star check of the database module from other modules, building its controller
 * from the injector and the stored settings rather than from the main window.
 * showDoubleStarCheckDialog reads the configuration, creates and shows the dialog, then queues
 * entering the star and clicking the check button on the event thread, so the check starts by
 * itself once the dialog is ready.
 */
package de.elrovan.datenbank;

import com.google.inject.Injector;

import de.elrovan.datenbank.guis.doublestar.DoubleStarCheckDialogController;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IObjekttypenRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;

import java.awt.EventQueue;
import java.io.IOException;

/**
 * Öffnet Fenster des Datenbankmoduls für andere Module (z.B. die Lichtkurvenanalyse), ohne dass das
 * Hauptfenster der Datenbank offen sein muss.
 */
public final class DialogFactory {

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	private final Injector injector;

	/**
	 * @param injector Injector des Datenbankmoduls
	 */
	public DialogFactory(final Injector injector) {
		this.injector = injector;
	}

	/**
	 * Öffnet die Doppelstern-Prüfung für den Stern und startet die Prüfung gleich.
	 *
	 * @param ticOrName TIC-Nummer oder Name des Sterns
	 */
	public void showDoubleStarCheckDialog(final String ticOrName) {
		KonfigurationDTO konfiguration;
		try {
			// If the settings cannot be read, the defaults are used so the dialog still opens.
			konfiguration = KonfiguratorFabrik.getKonfigurator().read();
		} catch (IOException e) {
			logger.warn("Einstellungen nicht lesbar, nehme die Vorgaben", e);
			konfiguration = KonfiguratorFabrik.getKonfigurator().getDefault();
		}
		// ohne Hauptfenster: ein Klick auf den Link zum Objekt in der Datenbank bleibt ohne Wirkung
		final DoubleStarCheckDialogController controller = new DoubleStarCheckDialogController(
				injector.getInstance(IObjekttypenRepository.class), injector.getInstance(Katalogerkenner.class),
				injector.getInstance(IObjektnamenRepository.class), konfiguration, null,
				injector.getInstance(IDatenbankverbinder.class), injector.getInstance(IIdCacheDAO.class));
		controller.showDialog();
		// showDialog meldet die Knöpfe in der Ereigniswarteschlange an; dieser Klick kommt danach
		EventQueue.invokeLater(() -> {
			controller.getDialog().getInputTicId().setText(ticOrName);
			controller.getDialog().getButtonCheck().doClick();
		});
	}
}
