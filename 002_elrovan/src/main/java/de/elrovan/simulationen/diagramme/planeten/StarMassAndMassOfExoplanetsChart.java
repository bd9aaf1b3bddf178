/*
 * Draws a scatter plot of summed planet mass against central-object mass for three groups of
 * systems fetched from the DAO: ordinary stars, the solar system and brown dwarfs. collectData
 * rebuilds the three series in that fixed order, which sets their legend order, and createChart
 * renders whatever collection the last collectData call left. The instance registers itself in its
 * constructor and asks for no user input.
 */
package de.elrovan.simulationen.diagramme.planeten;

import com.google.inject.Inject;

import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.simulationen.dbmodel.kategorien.api.IPlanetenDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.SystemMassen;
import de.elrovan.simulationen.dbmodel.kategorien.api.ZentralobjektTyp;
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
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public final class StarMassAndMassOfExoplanetsChart implements IChart {

	private final ISprachcontainer i18n;
	private final IPlanetenDAO planetenDAO;
	
	/**
	 * Null until collectData runs, and replaced on every later call.
	 */
	private XYSeriesCollection collection;
	
	@Inject
	public StarMassAndMassOfExoplanetsChart(final IChartRepository registerAt, final IPlanetenDAO planetenDAO) {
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
		final List<SystemMassen> liste = planetenDAO.getSonnenMasseUndPlanetenMasse(ZentralobjektTyp.NUR_STERNE);
		final XYSeries series = new XYSeries(i18n.getString("sim_gui110") + " (" + i18n.toLocalisedInt(liste.size()) + ")");
		// Each system becomes one point, with the summed planet mass in Jupiter masses on x and
		// the central mass in solar masses on y. The default XYSeries keeps points sorted by x and
		// allows equal x values, so systems with the same planet mass all remain.
		for (int i = 0; i < liste.size(); i++) {
			series.add(liste.get(i).planetenMasseSummeMjup(), liste.get(i).zentralobjektMasseMsun());
		}
		collection.addSeries(series);
		
		//Sonnensystem, Sonne gibt es ja nur einmal, daher kann man direkt auf das erste Element des List-Objektes zugreifen
		final List<SystemMassen> dataMassEarth = planetenDAO.getSonnenMasseUndPlanetenMasse(ZentralobjektTyp.NUR_SONNE);
		final XYSeries sonnensystem = new XYSeries(i18n.getString("sim_gui65"));
		// Only the first element is used, so the NUR_SONNE query must return at least one row;
		// getFirst on an empty list throws NoSuchElementException.
		sonnensystem.add(dataMassEarth.getFirst().planetenMasseSummeMjup(), dataMassEarth.getFirst().zentralobjektMasseMsun());
		collection.addSeries(sonnensystem);
		
		final List<SystemMassen> liste2 = planetenDAO.getSonnenMasseUndPlanetenMasse(ZentralobjektTyp.NUR_BRAUNE_ZWERGE);
		// Uses the same x/y mapping as the star series, and the label also carries the localized
		// count.
		final XYSeries series2 = new XYSeries(i18n.getString("sim_m116") + " (" + i18n.toLocalisedInt(liste2.size()) + ")");
		for (int i = 0; i < liste2.size(); i++) {
			series2.add(liste2.get(i).planetenMasseSummeMjup(), liste2.get(i).zentralobjektMasseMsun());
		}
		collection.addSeries(series2);
	}

	@Override
	public JPanel createChart() {
		// Relies on collectData having filled the collection; the axis labels come from the
		// language container.
		final JFreeChart chart = ChartFactory.createScatterPlot(getChartName(), i18n.getString("sim_m122"), i18n.getString("sim_m123"),
				collection, PlotOrientation.VERTICAL, true, true, false);
		return new ChartPanel(chart);
	}

	@Override
	public String getChartName() {
		return i18n.getString("sim_m121");
	}
	
	@Override
	public String getChartKey() {
		return "sim_m121";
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
		return BasisdialogId.SIMULATION_DIAGRAMM_PLANETEN_STERN_MASSE_PLANETEN_MASSE;
	}

}
