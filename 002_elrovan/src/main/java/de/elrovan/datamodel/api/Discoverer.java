package de.elrovan.datamodel.api;

/**
 * Ein Entdecker eines Objekts: eine Person oder ein Projekt bzw. Weltraumteleskop
 * ({@link EntdeckerProjekte}, {@link EntdeckerWeltraumteleskope}). Implementierungen müssen equals
 * und hashCode passend liefern, da Entdecker in Mengen gehalten werden.
 */
public interface Discoverer {

	/**
	 * @return Vorname; leer bei Projekten und Teleskopen
	 */
	String getFirstname();

	/**
	 * @return Nachname; bei Projekten und Teleskopen der Name in der Datenbank
	 */
	String getLastname();

	/**
	 * @return Name des Projekts oder Teleskops; bei Personen der Nachname
	 */
	String getProjectOrTelescopeName();

	/**
	 * @return true bei einer Person, false bei einem Projekt oder Teleskop
	 */
	boolean isPerson();
}
