/*
 * List cell renderer that replaces a SupportedLanguage value with the language's name written in
 * that language. It passes all other values through unchanged.
 */
package de.elrovan.guidesigner.icons;

import de.elrovan.sprachcontainer.api.SupportedLanguage;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Zeigt eine {@link SupportedLanguage} in der Auswahlbox mit dem Namen der Sprache in ihr selbst
 * an (z.B. "Deutsch", "English", "Español").
 */
public final class LanguageListCellRenderer extends DefaultListCellRenderer {

	/**
	 * @param box Die Auswahlbox der Sprachen; sie zeigt alle Sprachen ohne Scrollen.
	 */
	public LanguageListCellRenderer(final JComboBox<SupportedLanguage> box) {
		super();
		// This only ever raises the row limit of the box and never lowers it, so all languages fit
		// without scrolling.
		box.setMaximumRowCount(Math.max(box.getMaximumRowCount(), SupportedLanguage.values().length));
	}

	@Override
	public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
			final boolean isSelected, final boolean cellHasFocus) {
		final Object anzeige = value instanceof SupportedLanguage sprache ? getName(sprache) : value;
		return super.getListCellRendererComponent(list, anzeige, index, isSelected, cellHasFocus);
	}

	private static String getName(final SupportedLanguage sprache) {
		final Locale locale = sprache.getLocale();
		final String name = locale.getDisplayLanguage(locale);
		// An empty name means Java knows no display name for the locale, so the language code is
		// shown instead.
		if (name.isEmpty()) {
			return sprache.getCode();
		}
		// Capitalizes with the language's own locale, so the Spanish name español becomes Español.
		return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
	}
}
