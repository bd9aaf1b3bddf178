package de.elrovan.datenbank.menuekataloge;

/**
 * Empfängt die gezählten Katalogdaten vom {@link KatalogZaehlerService}.
 */
public interface KatalogdatenObserver {

	/**
	 * @param daten Beispielnamen und Anzahlen je Katalogabkürzung
	 */
	void publishKatalogdaten(KatalogdatenTo daten);
}
