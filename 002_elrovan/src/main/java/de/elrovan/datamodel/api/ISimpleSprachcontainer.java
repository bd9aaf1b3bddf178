package de.elrovan.datamodel.api;

/**
 * Minimaler Zugriff auf lokalisierte Texte und Zahlen, wie ihn das Datenmodell braucht.
 */
public interface ISimpleSprachcontainer {

	/**
	 * Gibt fuer den Schluessel den lokalisierten Text zurueck (Texte ohne Parameter).
	 *
	 * @param schluessel Key aus der Uebersetzungsdatei
	 * @return lokalisierter Text
	 */
	String getString(String schluessel);

	/**
	 * Gibt fuer den Schluessel den lokalisierten, mit den Werten formatierten Text zurueck.
	 *
	 * @param schluessel Key aus der Uebersetzungsdatei
	 * @param werte einzusetzende Werte
	 * @return lokalisierter Text
	 */
	String getString(String schluessel, Object... werte);

	/**
	 * @param zahl die Zahl, darf null sein
	 * @return lokalisierte Zahl, leer bei null
	 */
	String toLocalisedDouble(Double zahl);
}
