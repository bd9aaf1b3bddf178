package de.elrovan.simulationen.diagramme;

import de.elrovan.guidesigner.components.BasisdialogId;

import java.sql.SQLException;

import javax.swing.JPanel;

/**
 * Ein Diagramm der Simulationen. Ein Diagramm meldet sich im Konstruktor bei der
 * {@link IChartRepository} an. Zum Anzeigen werden nacheinander {@link #beforeCollectData()},
 * {@link #collectData()} und {@link #createChart()} aufgerufen.
 */
public interface IChart {

	/**
	 * Erzeugt das Diagramm aus den zuletzt gesammelten Daten.
	 *
	 * @return das Diagramm in einem Panel
	 */
	JPanel createChart();

	/**
	 * Fragt, wo nötig, den Benutzer nach Einstellungen (läuft in der Oberfläche).
	 */
	void beforeCollectData();

	/**
	 * Liest die Daten des Diagramms aus der Datenbank.
	 */
	void collectData() throws SQLException;

	/**
	 * @return übersetzter Name des Diagramms
	 */
	String getChartName();

	/**
	 * @return Sprachschlüssel des Namens
	 */
	String getChartKey();

	/**
	 * @return übersetzter Name der Kategorie, unter der das Diagramm aufgeführt wird
	 */
	String getCategoryName();

	/**
	 * @return Kennung des Fensters, in dem das Diagramm angezeigt wird
	 */
	BasisdialogId getBasisdialogId();

}
