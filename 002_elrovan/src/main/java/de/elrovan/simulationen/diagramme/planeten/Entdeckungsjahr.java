/*
 * Builds the planet discovery-year bar charts in two variants chosen by two flags: discoveries per
 * year with a cumulative line, or discoveries per year split into one series per discovery method.
 * The injected constructor registers both variants with the chart repository as new instances
 * sharing one repository. The caller must run beforeCollectData, then collectData, then
 * createChart. The dialog fixes the start year and the current year, collectData queries the
 * repository for every year in that range and builds the dataset and title, and createChart only
 * renders what collectData left in the fields.
 */
package de.elrovan.simulationen.diagramme.planeten;

import com.google.inject.Inject;

import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.simulationen.dbmodel.planeten.IEntdeckungsjahrRepository;
import de.elrovan.simulationen.diagramme.IChart;
import de.elrovan.simulationen.diagramme.IChartRepository;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.DefaultKeyedValues;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DatasetUtils;

public final class Entdeckungsjahr implements IChart {
	
	//Das erste Exoplanetensystem wurde 1989 entdeckt
	private static final int FIRST_EXOPLANET_YEAR = 1989;

	private final ISprachcontainer i18n;
	private final IEntdeckungsjahrRepository entdeckungsjahrRepository;
	
	/**
	 * Rebuilt by each collectData call; category keys are year strings, and series keys are either
	 * one label (per-year view) or a translated method name.
	 */
	private DefaultCategoryDataset dataset;
	/**
	 * Running totals per year, filled only in the per-year view and drawn as the line in
	 * createChart.
	 */
	private DefaultKeyedValues<String> dataForKumulativView;
	/**
	 * Loaded from the repository on first use and then kept for the life of the instance, so later
	 * runs reuse the same method list.
	 */
	private List<String> entdeckungsmethoden;
	private boolean showEntdeckungsmethoden;
	private boolean showEntdeckungenProJahr;
	
	/**
	 * First year of the range, set by the dialog; it stays at the int default of 0 until
	 * beforeCollectData runs.
	 */
	private int startJahr;
	/**
	 * Last year of the range, read from the system calendar in the dialog step and included by
	 * collectData.
	 */
	private int aktuellesJahr;
	private String titel;
	
	/**
	 * The injected instance has both flags false and is not registered itself; it only creates and
	 * registers the method view and the per-year view.
	 */
	@Inject
	public Entdeckungsjahr(final IChartRepository registerAt, final IEntdeckungsjahrRepository entdeckungsjahrRepository) {
		this.entdeckungsjahrRepository = entdeckungsjahrRepository;
		this.i18n = SprachcontainerFabrik.getSprachcontainer();
		registerAt.register(new Entdeckungsjahr(entdeckungsjahrRepository, true, false));
		registerAt.register(new Entdeckungsjahr(entdeckungsjahrRepository, false, true));
	}
	
	public Entdeckungsjahr(final IEntdeckungsjahrRepository entdeckungsjahrRepository, final boolean showEntdeckungsmethoden,
			final boolean showEntdeckungenProJahr) {
		this.entdeckungsjahrRepository = entdeckungsjahrRepository;
		this.i18n = SprachcontainerFabrik.getSprachcontainer();
		this.showEntdeckungsmethoden = showEntdeckungsmethoden;
		this.showEntdeckungenProJahr = showEntdeckungenProJahr;
	}
	
	/**
	 * Offers every year from 1989 up to but not including the current year, so a current year of
	 * 1992 gives the three choices 1989, 1990 and 1991. The previous startJahr is passed as the
	 * preselected value. Cancelling returns null and resets the start to 1989, so a cancelled
	 * dialog still yields the full range.
	 */
	private void waehleStartEntdeckungsjahr() {
		aktuellesJahr = new GregorianCalendar().get(Calendar.YEAR);
		
		Object[] jahre = new Object[aktuellesJahr - FIRST_EXOPLANET_YEAR];
		int index = 0;
		for (int jahr = FIRST_EXOPLANET_YEAR; jahr < aktuellesJahr; jahr++) {
			jahre[index] = jahr;
			index++;
		}
		
		final Object eingabe = JOptionPane.showInputDialog(null, i18n.getString("sim_m145"), i18n.getString("um_gui1"),
				JOptionPane.QUESTION_MESSAGE, null, jahre, startJahr);
		if (eingabe != null) {
			// The choices are Integer objects, so their string form parses back to the chosen
			// year.
			startJahr = Integer.parseInt(eingabe.toString());
		}
		else {
			startJahr = FIRST_EXOPLANET_YEAR;
		}
	}

	@Override
	public JPanel createChart() {
		JFreeChart chart = null;
		// Per-year view: the same bar chart as below, plus a second dataset at index 1 holding the
		// running totals, drawn as a line. No second axis is mapped, so the line uses the same
		// range axis as the bars.
		if (showEntdeckungenProJahr) {
			CategoryDataset lineChartData = DatasetUtils.createCategoryDataset(i18n.getString("sim_gui111"), dataForKumulativView);
			chart = ChartFactory.createBarChart(titel, i18n.getString("sim_gui12"), i18n.getString("sim_gui195"), dataset,
					PlotOrientation.VERTICAL, true, true, false);
			CategoryPlot categoryPlot = chart.getCategoryPlot();
			NumberAxis rangeAxis = (NumberAxis) categoryPlot.getRangeAxis();
			rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits()); //Wichtig für ganzzahlige Einteilung
			LineAndShapeRenderer renderer = new LineAndShapeRenderer();
			categoryPlot.setDataset(1, lineChartData);
			categoryPlot.setRenderer(1, renderer);
			// REVERSE paints the datasets from the highest index down to index 0, so the bars are
			// drawn over the line.
			categoryPlot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
		}
		else {
			chart = ChartFactory.createBarChart(titel, i18n.getString("sim_gui12"), i18n.getString("sim_gui195"), dataset,
					PlotOrientation.VERTICAL, true, true, false);
			CategoryPlot categoryPlot = chart.getCategoryPlot();
			NumberAxis rangeAxis = (NumberAxis) categoryPlot.getRangeAxis();
			rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits()); //Wichtig für ganzzahlige Einteilung
		}
		return new ChartPanel(chart);
	}
	
	@Override
	public void beforeCollectData() {
		waehleStartEntdeckungsjahr();
	}

	@Override
	public String getChartName() {
		String name = null;
		// The per-year flag is checked first; an instance with neither flag set, like the injected
		// one, gets null.
		if (showEntdeckungenProJahr) {
			name = i18n.getString("sim_gui12");
		}
		else if (showEntdeckungsmethoden) {
			name = i18n.getString("sim_gui137");
		}
		return name;
	}
	
	@Override
	public String getChartKey() {
		// Mirrors getChartName and returns the untranslated key of the same text, with the same
		// null case.
		String key = null;
		if (showEntdeckungenProJahr) {
			key = "sim_gui12";
		}
		else if (showEntdeckungsmethoden) {
			key = "sim_gui137";
		}
		return key;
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
	public void collectData() throws SQLException {
		// Total number of planets over the whole range, shown in the title.
		int anzahl = 0;
		dataset = new DefaultCategoryDataset();
		dataForKumulativView = new DefaultKeyedValues<>();
		
		// Both ends are inclusive, so the current year is counted even though the dialog never
		// offers it as a start.
		for (int jahr = startJahr; jahr <= aktuellesJahr; jahr++) {
			if (showEntdeckungsmethoden) {
				anzahl += getAnzahlEntdeckungsmethode(jahr);
			}
			else if (showEntdeckungenProJahr) {
				anzahl += getAnzahlEntdeckungen(jahr);
				// Stores the total up to and including this year, so yearly counts 2, 0, 3 give
				// line values 2, 2, 5.
				dataForKumulativView.addValue(Integer.toString(jahr), anzahl);
			}
		}
		// With start 1989 and current year 1992, the title ends in "(1989-1992)" after the
		// localized total.
		titel = i18n.toLocalisedInt(anzahl) + " " + i18n.getString("sim_gui110") + " (" + startJahr + "-" + aktuellesJahr + ")";
	}
	
	private int getAnzahlEntdeckungen(final int jahr) throws SQLException {
		final int countPlanetenProJahr = entdeckungsjahrRepository.countPlanetenProJahr(jahr);
		// Adds a bar even for a zero count, so every year in the range appears as a category of
		// the single series.
		dataset.addValue(countPlanetenProJahr, i18n.getString("sim_gui110"), Integer.toString(jahr));
		return countPlanetenProJahr;
	}
	
	private int getAnzahlEntdeckungsmethode(final int jahr) throws SQLException {
		if (entdeckungsmethoden == null) {
			entdeckungsmethoden = entdeckungsjahrRepository.getAlleEntdeckungsmethoden();
		}
		int anzahl = 0;
		for (String methode : entdeckungsmethoden) {
			anzahl += addEntdeckungsmethodeToDataset(jahr, methode);
		}
		return anzahl;
	}
	
	private int addEntdeckungsmethodeToDataset(final int jahr, final String entdeckungsmethode) throws SQLException {
		//Jahr - Anzahl Entdeckungen
		final int countPlanetenNachMethode = entdeckungsjahrRepository.countPlanetenNachMethode(jahr, entdeckungsmethode);
		// Zero counts add nothing, so a method only gets a series if it found a planet in some
		// year of the range. A year in which no method found anything gets no category. The
		// returned count still feeds the total.
		if (countPlanetenNachMethode > 0) {
			final String uebersetzungFuerAktuelleSprache = i18n.getUebersetzungFuerAktuelleSprache(entdeckungsmethode);
			dataset.addValue(countPlanetenNachMethode, uebersetzungFuerAktuelleSprache, Integer.toString(jahr));
		}
		return countPlanetenNachMethode;
	}
	
	@Override
	public BasisdialogId getBasisdialogId() {
		return BasisdialogId.SIMULATION_DIAGRAMM_PLANETEN_ENTDECKUNGSJAHR;
	}
}
