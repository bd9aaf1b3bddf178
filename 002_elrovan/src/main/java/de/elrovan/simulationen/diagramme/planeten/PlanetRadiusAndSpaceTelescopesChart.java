/*
 * Draws a scatter plot with one series per space telescope in EntdeckerWeltraumteleskope, each
 * holding the X/Y pairs the DAO returns for that telescope. The constructor registers this same
 * instance with the chart repository, so every collectData call replaces its collection, and
 * createChart must follow collectData. No dialog is shown before collecting.
 */
package de.elrovan.simulationen.diagramme.planeten;

import com.google.inject.Inject;

import de.elrovan.datamodel.api.EntdeckerWeltraumteleskope;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.simulationen.dbmodel.api.ErgebnisXYDto;
import de.elrovan.simulationen.dbmodel.kategorien.api.IPlanetenTeleskopeDAO;
import de.elrovan.simulationen.diagramme.IChart;
import de.elrovan.simulationen.diagramme.IChartRepository;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.sql.SQLException;
import java.util.List;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public final class PlanetRadiusAndSpaceTelescopesChart implements IChart {

	private final ISprachcontainer i18n;
	private final IPlanetenTeleskopeDAO planetenDAO;
	
	/**
	 * Null until the first collectData call; createChart uses it as it is.
	 */
	private XYSeriesCollection collection;
	
	@Inject
	public PlanetRadiusAndSpaceTelescopesChart(final IChartRepository registerAt, final IPlanetenTeleskopeDAO planetenDAO) {
		this.planetenDAO = planetenDAO;
		this.i18n = SprachcontainerFabrik.getSprachcontainer();
		registerAt.register(this);
	}

	@Override
	public void beforeCollectData() {
		//Hier gibt es keine Nutzerinteraktion
	}
	
	@Override
	public void collectData() throws SQLException {
		collection = new XYSeriesCollection();
		// Queries once per enum constant in declaration order, which also fixes the order of the
		// series in the legend.
		for (EntdeckerWeltraumteleskope weltraumteleskop : EntdeckerWeltraumteleskope.values()) {
			final List<ErgebnisXYDto> dataset = planetenDAO.findPlanetRadiusBySpaceTelescope(weltraumteleskop);
			//Nur Series hinzufügen, wenn auch Daten vorhanden
			if (!dataset.isEmpty()) {
				// The series key, used as the legend label, combines the telescope's database name
				// with the localized number of points.
				final XYSeries series = new XYSeries(weltraumteleskop.getNameInDatabase() + " (" +
						i18n.toLocalisedInt(dataset.size()) + " " + i18n.getString("sim_gui110") + ")");
				for (ErgebnisXYDto ergebnis : dataset) {
					series.add(ergebnis.getX(), ergebnis.getY());
				}
				collection.addSeries(series);
			}
		}
	}

	@Override
	public JPanel createChart() {
		final JFreeChart chart = ChartFactory.createScatterPlot(getChartName(), i18n.getString("sim_gui184"), i18n.getString("sim_gui183"),
				collection, PlotOrientation.VERTICAL, true, true, false);
		final XYPlot plot = chart.getXYPlot();
		ValueAxis xAxis = plot.getDomainAxis();
		// The domain axis runs from high to low values.
		xAxis.setInverted(true);
		
		return new ChartPanel(chart);
	}

	@Override
	public String getChartName() {
		return i18n.getString("sim_gui182");
	}
	
	@Override
	public String getChartKey() {
		return "sim_gui182";
	}

	@Override
	public String getCategoryName() {
		return i18n.getString("ps_planeten");
	}

	@Override
	public String toString() {
		return getChartName();
	}

	@Override
	public BasisdialogId getBasisdialogId() {
		return BasisdialogId.SIMULATION_DIAGRAMM_PLANETEN_RADIUS_WELTRAUMTELESKOPE;
	}

}
