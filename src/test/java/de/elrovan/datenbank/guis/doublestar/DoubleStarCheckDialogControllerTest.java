/*
 * Checks that DoubleStarCheckDialogController fills its RUWE output field on the Swing event
 * thread when queryGaia is called from another thread. A document listener records, for each
 * insertion, whether it ran on the event thread.
 */
package de.elrovan.datenbank.guis.doublestar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.elrovan.konfigurator.impl.KonfiguratorFabrik;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.jupiter.api.Test;

class DoubleStarCheckDialogControllerTest {

	@Test
	void gaiaZeileWirdImEreignisThreadGesetzt() throws Exception {
		final DoubleStarCheckDialogController controller = new DoubleStarCheckDialogController(null, null, null,
				KonfiguratorFabrik.getKonfigurator().getDefault(), null, null, null);
		// Written by the listener on the event thread and read by the test thread, hence a
		// thread-safe list.
		final List<Boolean> imEreignisThread = new CopyOnWriteArrayList<>();
		controller.getDialog().getOutputRuwe().getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(final DocumentEvent e) {
				imEreignisThread.add(SwingUtilities.isEventDispatchThread());
			}

			@Override
			public void removeUpdate(final DocumentEvent e) {
			}

			@Override
			public void changedUpdate(final DocumentEvent e) {
			}
		});

		// wie eine Aufgabe der Suche außerhalb des Ereignis-Threads, für einen Stern ohne Gaia-Namen
		controller.queryGaia(null);
		// Awaiting an empty task drains everything queued before it, so any insertion posted by
		// queryGaia has happened before the assertion.
		SwingUtilities.invokeAndWait(() -> { });

		// Exactly one insertion, and it happened on the event thread.
		assertEquals(List.of(true), imEreignisThread);
		SwingUtilities.invokeAndWait(controller::disposeDialog);
	}
}
