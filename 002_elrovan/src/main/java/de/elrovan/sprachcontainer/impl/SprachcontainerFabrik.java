package de.elrovan.sprachcontainer.impl;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.test.SprachcontainerMock;

import java.io.IOException;

public final class SprachcontainerFabrik {

	private static ISprachcontainer sprachcontainer;

	private static final ILogging LOGGING = LoggingFactory
			.getLoggerForClass(SprachcontainerFabrik.class);

	private SprachcontainerFabrik() {
		/* verhindert Instanzierung des Konstruktors nach außen */
	}

	/**
	 * @return Sprachcontainer, gleichbedeutend mit {@link #getSprachcontainer()}
	 */
	public static synchronized ISprachcontainer getI18nContainer() {
		return SprachcontainerFabrik.getSprachcontainer();
	}

	/**
	 * @return Sprachcontainer
	 */
	public static synchronized ISprachcontainer getSprachcontainer() {
		// A mock left over from an earlier failure is replaced on the next call, so every call
		// retries loading the files until it succeeds.
		if ((sprachcontainer == null) || (sprachcontainer instanceof SprachcontainerMock)) {
			try {
				sprachcontainer = new Sprachcontainer();
			} catch (final IOException e) {
				/* Fehler beim initialisieren des Service */
				final String fehlertext =
						"Fehler beim initialisieren des I18n Frameworks: " + e.getMessage();
				System.err.println(fehlertext);
				e.printStackTrace();
				LOGGING
						.error(fehlertext,
								e);
				/*
				 * Mock als Notloesung bei Fehler setzen - Positives: das Programm stuerzt dann
				 * nicht ab! Negative: sprachgefilterte Dinge werden dann nie gelesen!
				 */
				if (sprachcontainer == null) {
					// Set only when nothing exists yet; after a failed retry the existing mock
					// stays in place.
					sprachcontainer = new SprachcontainerMock();
				}
			}
		}
		return sprachcontainer;
	}

}
