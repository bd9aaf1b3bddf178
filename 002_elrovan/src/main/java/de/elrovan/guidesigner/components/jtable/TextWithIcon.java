/*
 * Immutable pair of a text and an icon, stored as a single table cell value; the constructor
 * accepts null for either part.
 */
package de.elrovan.guidesigner.components.jtable;

import javax.swing.Icon;

/**
 * Tabellenwert aus Text und Symbol, dargestellt vom {@link IconRenderer}.
 */
public final class TextWithIcon {

	private final String text;
	private final Icon icon;

	public TextWithIcon(final String text, final Icon icon) {
		this.text = text;
		this.icon = icon;
	}

	public Icon getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}

	/**
	 * Der Text, damit Sortieren und Kopieren der Tabelle den Text verwenden.
	 */
	@Override
	public String toString() {
		return text;
	}
}
