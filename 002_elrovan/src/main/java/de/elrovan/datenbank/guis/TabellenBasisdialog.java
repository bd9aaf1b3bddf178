/*
 * Base window for tabular dialogs: the constructor places a hidden search field above a scrolling
 * JTableExtended backed by a private DefaultTableModel. Subclasses fill the table only through
 * setTabellenUeberschriften and setTabellenDaten. Headings should be set before data, because
 * DefaultTableModel sizes each added row to the current column count.
 */
package de.elrovan.datenbank.guis;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.guidesigner.components.jtable.JTableExtended;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Fenster, das Daten als Tabelle mit Überschriften anzeigt, darüber ein (zunächst verborgenes)
 * Suchfeld.
 */
public abstract class TabellenBasisdialog extends Basisdialog {

	/** Suchfeld über der Tabelle, verborgen bis eine Unterklasse es zeigt */
	protected final JTextField searchTextField = new JTextField();

	/** Modell der Tabelle */
	private final DefaultTableModel tabellenModell = new DefaultTableModel();

	/** Die Tabelle */
	protected final JTableExtended ausgabe = new JTableExtended(tabellenModell);

	/**
	 * Erzeugt die Tabelle der Katalogübersicht.
	 */
	protected TabellenBasisdialog() {
		// Without an explicit id the window registers as the catalogue overview dialog.
		this(BasisdialogId.DATENBANK_KATALOGE_UEBERSICHT);
	}

	/**
	 * @param basisdialogId Kennung des Fensters
	 */
	protected TabellenBasisdialog(final BasisdialogId basisdialogId) {
		super(basisdialogId);
		getContentPane().setLayout(new BorderLayout());
		// The field is hidden before it is added, so the table fills the window until a subclass
		// calls setVisible(true) on it.
		searchTextField.setVisible(false);
		getContentPane().add(searchTextField, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(ausgabe), BorderLayout.CENTER);
		getGuiDesigner().addComponent(searchTextField, false);
		getGuiDesigner().addComponent(ausgabe, false);
	}

	/**
	 * @param ueberschriften Die Spaltenüberschriften
	 */
	protected void setTabellenUeberschriften(final List<String> ueberschriften) {
		tabellenModell.setColumnIdentifiers(ueberschriften.toArray());
	}

	/**
	 * Ersetzt den Inhalt der Tabelle.
	 *
	 * @param daten Die Zeilen, je Zeile ein Wert pro Spalte
	 */
	protected void setTabellenDaten(final List<List<String>> daten) {
		// Clearing first makes this a full replacement; DefaultTableModel pads each row with nulls
		// or cuts it to the column count. Swing models belong to the event thread, which is why
		// RekordeDialog wraps its calls in invokeLater.
		tabellenModell.setRowCount(0);
		for (final List<String> zeile : daten) {
			tabellenModell.addRow(zeile.toArray());
		}
	}
}
