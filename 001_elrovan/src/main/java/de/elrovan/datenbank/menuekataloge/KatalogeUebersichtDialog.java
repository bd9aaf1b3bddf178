/*
 * Shows catalog query results in a fixed-size table dialog with a filter field. zeigeKataloge
 * schedules all filling on the Swing event thread: headers, data, size and title come first, then
 * the dialog is shown and the table is locked and sized. resizeColumnWidth depends on the width
 * set just before it. The filter field and the table ausgabe are fields of the base class.
 */
package de.elrovan.datenbank.menuekataloge;

import de.elrovan.datenbank.guis.TabellenBasisdialog;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Anzeigedialog für Kataloge.
 * 
 */
public final class KatalogeUebersichtDialog extends TabellenBasisdialog {
	/**
	 * Erstellt den Dialog.
	 */
	public KatalogeUebersichtDialog() {
		super();
		// Hiding rather than disposing keeps the dialog, its table and its filter field for the
		// next display.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		// Filterfeld anzeigen
		setResizable(false);
		// The base class field is made visible here, and the getter below exposes it so callers
		// can attach filtering to it.
		searchTextField.setVisible(true);
	}
	
	/**
	 * @return Das Filterfeld zum durchsuchen der Daten.
	 */
	public JTextField getSearchTextField() {
		return searchTextField;
	}
	
	/**
	 * Zeigt die Daten an.
	 * 
	 * @param ergebnis Die Daten
	 * @param datenbestand Gesamtzahl der Daten in der Datenbank.
	 */
	void zeigeKataloge(final List<List<String>> ergebnis, final int datenbestand) {
		try {
			final int anzahl = datenbestand;
			// The table is filled later on the event thread. The catch below therefore only sees
			// exceptions raised while scheduling, not ones thrown inside this block.
			SwingUtilities.invokeLater(() -> {
				List<String> spaltenNamen = new ArrayList<>();
				spaltenNamen.add(getSprachcontainer().getString("db_m261"));
				spaltenNamen.add(getSprachcontainer().getString("db_m262"));
				spaltenNamen.add(getSprachcontainer().getString("db_m70"));
				spaltenNamen.add(getSprachcontainer().getString("db_m263"));
				spaltenNamen.add(getSprachcontainer().getString("db_m264"));
				// The five header keys fix the column count, and resizeColumnWidth addresses
				// column 4 directly, so adding or removing a header must be matched there.
				setTabellenUeberschriften(spaltenNamen);
				setTabellenDaten(ergebnis);
				setSize(1100,600);
				// The title shows the rows received against the total stock: for example, 250 rows
				// and a datenbestand of 12000 put 250 and 12000 between the three text parts.
				setTitle(
					getSprachcontainer().getString("db_m265_1") + " " + 
					ergebnis.size() + " " +
					getSprachcontainer().getString("db_m265_2") + " " +
					anzahl + " " + getSprachcontainer().getString("db_m265_3")
				);
				setAlwaysOnTop(true);
				super.showDialog();
				// Spalten dürfen nicht gezogen werden
				ausgabe.disableDragColumns();
				// Und es kann auch nicht direkt in den Tabelleninhalt
				// geschrieben werden.
				ausgabe.disableEditMode();
				// Das automatische Anpassen soll aus sein.
				ausgabe.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				// This runs after setSize and with auto-resize off, so getWidth returns 1100 and
				// the preferred widths set here are kept.
				resizeColumnWidth();
			});
		} catch (RuntimeException ex) {
			getLogger().error(ex);
			JOptionPane.showMessageDialog(this,
					getSprachcontainer().getString(	"db_f9") + "\n" + ex.toString(),
					getSprachcontainer().getString(	"db_f4_titel"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Versucht die Spaltenbreite ideal an die Daten anzupassen.
	 */
	public void resizeColumnWidth() {
		// Minimale Spaltenbreite
		final int spaltenbreite = 120;
		// Width budget for all columns, 20 pixels less than the dialog width. At the 1100 set in
		// zeigeKataloge this is 1080.
		int rest = getWidth() - 20;
		TableColumnModel columnModel = ausgabe.getColumnModel();
		for(int column = 0; column < ausgabe.getColumnCount(); column++) {
			int width = spaltenbreite;
			// Only cell renderers are measured, not the header, so a long header over short data
			// still gets the 120 minimum; the +1 leaves one pixel of room.
			for(int row = 0; row < ausgabe.getRowCount(); row++) {
				TableCellRenderer renderer = ausgabe.getCellRenderer(row, column);
				Component comp = ausgabe.prepareRenderer(renderer, row, column);
				width = Math.max (comp.getPreferredSize().width + 1, width);
			}
			// Long cell content is capped at 450 pixels per column.
			if (width > 450) {
				width = 450;
			}
			if (width < spaltenbreite) {
				width = spaltenbreite;
			}
			// rest can go negative when the columns exceed the budget: five capped columns use
			// 2250 of 1080, and rest is clamped to zero below.
			rest -= width;
			columnModel.getColumn(column).setPreferredWidth(width);
		}
		// Und der verbleibende Rest wird der letzten Spalte zugeschlagen
		if (rest < 0) {
			rest = 0;
		}
		// Column 4 is the fifth and last of the headers set in zeigeKataloge. This line overrides
		// the width the loop gave it: the minimum of 120 plus whatever budget is left. For
		// example, 1080 - 5 * 120 = 480 leftover gives it 600.
		columnModel.getColumn(4).setPreferredWidth(spaltenbreite + rest);
	}
}
