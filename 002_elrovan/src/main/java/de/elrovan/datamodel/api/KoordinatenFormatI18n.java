package de.elrovan.datamodel.api;

/**
 * Ausführlichkeit der formatierten Koordinate.
 */
public enum KoordinatenFormatI18n {

	/**
	 * Alle Felder und ein lokalisierter Einheitentext.
	 */
	NORMAL,

	/**
	 * Nur Symbole; Felder, die null sind, entfallen am Ende.
	 */
	SHORT;
}
