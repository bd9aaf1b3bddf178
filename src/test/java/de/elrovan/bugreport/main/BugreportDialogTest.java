/*
 * Checks end to end that an error logged through the logging factory shows the registered bug
 * report dialog, and that the report text carries the exception's class name and message. The
 * dialog is registered as the factory's bug report hook before the logger is fetched and the error
 * is logged. The finally block closes the window and clears the hook, so neither the open dialog
 * nor the static registration carries over into later tests.
 */
package de.elrovan.bugreport.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;

import java.awt.event.WindowEvent;
import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * A logged error opens the bug report registered at the logging hook, with the logged error in
 * the report text. Needs a display (Xvfb).
 */
class BugreportDialogTest {

	/**
	 * An exception class of its own, so no earlier test has already used up its one report.
	 */
	private static final class SternenstaubException extends Exception {
		private static final long serialVersionUID = 1L;

		SternenstaubException(final String text) {
			super(text);
		}
	}

	@Test
	void einProtokollierterFehlerBietetDenBugreportMitDemFehlerAn() {
		// no window statistics to the author's server while testing
		System.setProperty("planetensuchetest", "true");
		// Removes a leftover file named looked from the working directory before the dialog is
		// built; delete just returns false when the file does not exist.
		new File("looked").delete();

		final BugreportDialog dialog = new BugreportDialog(KonfiguratorFabrik.getKonfigurator().getDefault());
		LoggingFactory.addBugreport(dialog);
		final ILogging logger = LoggingFactory.getLoggerForClass(BugreportDialogTest.class);

		logger.error("Test des Bug-Reports", new SternenstaubException("Kometenschweif verloren"));

		try {
			assertTrue(dialog.isVisible());
			final String bericht = dialog.createErrorReportText();
			assertTrue(bericht.contains("SternenstaubException"), bericht);
			assertTrue(bericht.contains("Kometenschweif verloren"), bericht);
		} finally {
			// closing releases the lock file again; later errors of other tests open no report
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			LoggingFactory.addBugreport(null);
		}
	}
}
