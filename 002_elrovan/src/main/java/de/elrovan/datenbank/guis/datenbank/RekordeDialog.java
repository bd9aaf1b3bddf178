/*
 * Collects the result rows that the record threads report through addErgebnis and keeps them per
 * caller id. After every report it redraws the whole three-column table from all stored rows.
 */
package de.elrovan.datenbank.guis.datenbank;

import de.elrovan.datenbank.dbmodel.menuextras.rekorde.IRekordeDAOObserver;
import de.elrovan.datenbank.guis.TabellenBasisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Zeigt die Rekorde (z.B. nächster und fernster Galaxienhaufen) als Tabelle. Die Rekorde-Threads
 * liefern ihre Zeilen "Bezeichnung;Objektname;Wert"; sortiert wird nach der Kennung des Threads.
 */
public final class RekordeDialog extends TabellenBasisdialog implements IRekordeDAOObserver {

	/** Ergebnisse je Thread-Kennung */
	private final Map<Integer, List<String>> ergebnisse = new TreeMap<>();

	/**
	 * Erstellt das (zunächst leere) Fenster.
	 */
	public RekordeDialog() {
		super(BasisdialogId.DATENBANK_REKORDE);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(getI18n().getString("db_hf_rekorde"));
		setTabellenUeberschriften(List.of(getI18n().getString("db_hf_rekord"), getI18n().getString("db_hf_objekt"),
				getI18n().getString("db_hf_wert")));
		ausgabe.disableEditMode();
		resizeToCenter(700, 300);
	}

	@Override
	public synchronized void addErgebnis(final List<String> zeilen, final int aufruferId) {
		// A repeated report from the same id replaces that id's earlier rows; the list is copied,
		// so later changes by the caller do not reach the map.
		ergebnisse.put(aufruferId, new ArrayList<>(zeilen));
		final List<List<String>> tabelle = new ArrayList<>();
		// TreeMap iterates ids in ascending order, so the table order stays the same whatever
		// order the threads finish in.
		for (final List<String> teil : ergebnisse.values()) {
			for (final String zeile : teil) {
				// Limit 3 keeps any further semicolons in the value: a;b;c;d becomes a, b and c;d.
				tabelle.add(Arrays.asList(zeile.split(";", 3)));
			}
		}
		SwingUtilities.invokeLater(() -> setTabellenDaten(tabelle));
	}
}
