/*
 * Combo box of display strings that keeps a parallel list of internal values, one per item at the
 * same index, so a selected text can be mapped back to its value. Every add, insert and remove
 * override updates both lists together, and entries added without a value hold null.
 */
package de.elrovan.guidesigner.components;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
 * Auswahlbox, deren Einträge angezeigte Texte sind, die jeweils einen internen Wert tragen können.
 *
 * @param <T> Typ der internen Werte
 */
public class JComboBoxExtended<T> extends JComboBox<String> {

	/**
	 * Interne Werte in der Reihenfolge der Einträge (null bei Einträgen ohne Wert).
	 */
	private final List<T> interneWerte = new ArrayList<>();

	/**
	 * @param maxZeilen Anzahl der Zeilen, die die aufgeklappte Liste ohne Scrollen zeigt
	 */
	public JComboBoxExtended(final int maxZeilen) {
		super();
		setMaximumRowCount(maxZeilen);
	}

	/**
	 * Fügt einen Eintrag mit internem Wert hinzu.
	 *
	 * @param text Der angezeigte Text
	 * @param wert Der interne Wert
	 */
	public void addItem(final String text, final T wert) {
		// The value is stored before the item goes in, because adding the first item selects it
		// and listeners may already ask for the selected value.
		interneWerte.add(getItemCount(), wert);
		super.addItem(text);
	}

	@Override
	public void insertItemAt(final String text, final int index) {
		interneWerte.add(index, null);
		super.insertItemAt(text, index);
	}

	@Override
	public void addItem(final String text) {
		interneWerte.add(getItemCount(), null);
		super.addItem(text);
	}

	@Override
	public void removeItemAt(final int index) {
		super.removeItemAt(index);
		interneWerte.remove(index);
	}

	@Override
	public void removeItem(final Object text) {
		// Only the first item whose text equals the argument is removed, and an unknown text
		// changes nothing.
		final int index = indexVon(text);
		if (index >= 0) {
			removeItemAt(index);
		}
	}

	@Override
	public void removeAllItems() {
		super.removeAllItems();
		interneWerte.clear();
	}

	/**
	 * Wählt den Eintrag mit diesem Text aus, oder, wenn es keinen gibt, den Eintrag mit diesem
	 * internen Wert.
	 */
	@Override
	public void setSelectedItem(final Object eintrag) {
		// Text has priority: a value is only looked up when no item has this text. For example,
		// with the item Erde carrying value 3, setSelectedItem(3) selects Erde. Null goes straight
		// to the superclass.
		if (eintrag != null && indexVon(eintrag) < 0) {
			final int index = interneWerte.indexOf(eintrag);
			if (index >= 0) {
				super.setSelectedItem(getItemAt(index));
				return;
			}
		}
		super.setSelectedItem(eintrag);
	}

	/**
	 * @return Der interne Wert des ausgewählten Eintrags, null wenn keiner ausgewählt ist
	 */
	public T getSelectedInternalValue() {
		final int index = getSelectedIndex();
		// The range check also covers an empty box, where the selected index is -1.
		if (index < 0 || index >= interneWerte.size()) {
			return null;
		}
		return interneWerte.get(index);
	}

	private int indexVon(final Object text) {
		for (int i = 0; i < getItemCount(); i++) {
			final String item = getItemAt(i);
			// The comparison is null-safe, so a null item matches a null argument.
			if (item == null ? text == null : item.equals(text)) {
				return i;
			}
		}
		return -1;
	}
}
