package de.elrovan.sternkarte.api;

/**
 * Die Sternkarte, wie sie von {@link SternkartenFabrik} geliefert wird.
 */
public interface ISternkarte {

	/**
	 * Zeigt das Fenster der Sternkarte an.
	 */
	void show();

	/**
	 * Springt zu dem Objekt mit diesem Namen, d.h. die Karte wird um das Objekt zentriert.
	 *
	 * @param objektname Name des Objektes
	 */
	void gotoObject(String objektname);
}
