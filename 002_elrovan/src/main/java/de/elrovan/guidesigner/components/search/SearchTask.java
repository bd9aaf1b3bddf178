/*
 * Runs the search on the calling thread, then hands the hits to the event thread, which refills
 * the combo box, restores the typed text and shows or hides the popup. A null data source, a null
 * result or a RuntimeException from the search all lead to an empty list, and the exception is
 * logged.
 */
package de.elrovan.guidesigner.components.search;

import de.elrovan.core.db.SearchableDataSource;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Durchsucht die Datenquelle nach dem eingegebenen Text und füllt die Liste der
 * {@link JComboBoxWithSearch} mit den Treffern. Danach werden Auswahlereignisse wieder gemeldet.
 */
final class SearchTask implements Runnable {

	private final ILogging logger = LoggingFactory.getLoggerForClass(SearchTask.class);

	private final String text;
	private final SearchableDataSource searchableDataSource;
	private final JComboBoxWithSearch comboBox;

	SearchTask(final String text, final SearchableDataSource searchableDataSource, final JComboBoxWithSearch comboBox) {
		this.text = text;
		this.searchableDataSource = searchableDataSource;
		this.comboBox = comboBox;
	}

	@Override
	public void run() {
		List<String> treffer = List.of();
		try {
			if (searchableDataSource != null) {
				final List<String> ergebnis = searchableDataSource.search(text);
				if (ergebnis != null) {
					treffer = ergebnis;
				}
			}
		} catch (final RuntimeException e) {
			logger.warn("Suche nach '" + text + "' fehlgeschlagen", e);
		}
		// The lambda needs an effectively final variable, and treffer is reassigned above.
		final List<String> anzeige = treffer;
		SwingUtilities.invokeLater(() -> {
			try {
				comboBox.removeAllItems();
				for (final String eintrag : anzeige) {
					comboBox.addItem(eintrag);
				}
				// Keeps the typed text in the editor instead of the first hit.
				comboBox.setSelectedItem(text);
				// The popup opens only when there are hits and the box is on screen; otherwise any
				// open popup is closed.
				if (!anzeige.isEmpty() && comboBox.isShowing()) {
					comboBox.showPopup();
				} else {
					comboBox.hidePopup();
				}
			} finally {
				// This sits in finally so selection events are turned back on even if refilling
				// the box throws.
				comboBox.setSelectionDisabled(false);
			}
		});
	}
}
