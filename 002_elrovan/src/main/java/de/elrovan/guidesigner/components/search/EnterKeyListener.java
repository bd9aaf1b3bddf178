package de.elrovan.guidesigner.components.search;

/**
 * Wird von der {@link JComboBoxWithSearch} aufgerufen, wenn im Eingabefeld Enter gedrückt wird.
 */
@FunctionalInterface
public interface EnterKeyListener {

	/**
	 * @param text Der eingegebene Text
	 */
	void call(String text);
}
