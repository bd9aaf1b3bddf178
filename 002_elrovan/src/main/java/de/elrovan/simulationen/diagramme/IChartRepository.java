package de.elrovan.simulationen.diagramme;

import java.util.List;

/**
 * Verzeichnis aller Diagramme der Simulationen.
 */
public interface IChartRepository {

	/**
	 * Nimmt ein Diagramm auf.
	 *
	 * @param chart das Diagramm
	 */
	void register(IChart chart);

	/**
	 * @return die Namen der Kategorien, in der Reihenfolge ihres ersten Diagramms
	 */
	List<String> getCategoryNames();

	/**
	 * @param categoryName Name der Kategorie
	 * @return die Diagramme der Kategorie, nach Namen sortiert; leer bei unbekannter Kategorie
	 */
	List<IChart> getCharts(String categoryName);

}
