/*
 * Builds an OK/Cancel dialog with two drag-and-drop lists, filled from the Konfiguration's shown
 * and hidden categories, and writes both lists back only when OK is pressed. The lists work on new
 * DefaultListModel copies, so Cancel leaves the configuration untouched. The models store the
 * category keys unchanged; only the cell renderer shows them translated into the current language.
 */
package de.elrovan.sternkarte.impl.gui.settingdialog;

import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sternkarte.impl.Konfiguration;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Einstellungsdialog der Sternkarte: die Objektkategorien werden per Drag and Drop zwischen
 * "angezeigt" und "ausgeblendet" verschoben und innerhalb von "angezeigt" in ihre
 * Zeichenreihenfolge gebracht (die unterste wird zuletzt, also obenauf gezeichnet).
 */
public final class SternkartenEinstellungen {

	private final ISprachcontainer i18n;

	/**
	 * Konstruktor.
	 *
	 * @param i18n Sprachcontainer
	 */
	public SternkartenEinstellungen(ISprachcontainer i18n) {
		this.i18n = i18n;
	}

	/**
	 * Zeigt den Dialog und übernimmt die Kategorien bei OK in die Konfiguration.
	 *
	 * @param parent übergeordnetes Fenster
	 * @param konfiguration Konfiguration der Sternkarte
	 * @return true, wenn die Einstellungen übernommen wurden
	 */
	public boolean zeige(Component parent, Konfiguration konfiguration) {
		DefaultListModel<String> angezeigt = new DefaultListModel<>();
		// addAll copies the current categories in their order. The position in this model is the
		// drawing order that is handed back on OK.
		angezeigt.addAll(konfiguration.getAngezeigteKategorien());
		DefaultListModel<String> ausgeblendet = new DefaultListModel<>();
		ausgeblendet.addAll(konfiguration.getAusgeblendeteKategorien());

		// One row and two columns with a 10-pixel horizontal gap: shown categories on the left,
		// hidden ones on the right.
		JPanel panel = new JPanel(new GridLayout(1, 2, 10, 0));
		panel.add(erzeugeListe(angezeigt, i18n.getString("stk_gui5")));
		panel.add(erzeugeListe(ausgeblendet, i18n.getString("stk_gui6")));

		// Blocks until the dialog closes. Closing it from the window frame returns CLOSED_OPTION,
		// which is treated like Cancel.
		int antwort = JOptionPane.showConfirmDialog(parent, panel, i18n.getString("stk_gui4"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (antwort != JOptionPane.OK_OPTION) {
			return false;
		}
		// Collections.list turns each model's Enumeration into a list in display order, so
		// setKategorien receives the order that dragging produced.
		konfiguration.setKategorien(Collections.list(angezeigt.elements()), Collections.list(ausgeblendet.elements()));
		return true;
	}

	/**
	 * Liste mit eigenem Transferhandler; die Kategorien werden übersetzt angezeigt.
	 */
	private Component erzeugeListe(DefaultListModel<String> model, String titel) {
		JList<String> liste = new JList<>(model);
		// Multiple selection lets several categories be dragged at once, and INSERT drops them
		// between rows instead of replacing a row.
		liste.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		liste.setDragEnabled(true);
		liste.setDropMode(DropMode.INSERT);
		// Both lists get a ListItemTransferHandler, so items can move between the two lists and
		// within one list.
		liste.setTransferHandler(new ListItemTransferHandler());
		liste.setVisibleRowCount(12);
		liste.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// Only the displayed text is translated. The model value stays the key, so
				// setKategorien later receives untranslated names.
				return super.getListCellRendererComponent(list, i18n.getUebersetzungFuerAktuelleSprache(String.valueOf(value)),
						index, isSelected, cellHasFocus);
			}
		});
		JScrollPane scrollPane = new JScrollPane(liste);
		scrollPane.setBorder(BorderFactory.createTitledBorder(titel));
		return scrollPane;
	}
}
