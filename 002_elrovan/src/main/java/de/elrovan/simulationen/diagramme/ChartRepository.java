/*
 * Keeps every registered chart in one list and answers category and chart lookups from it; every
 * method is synchronized, so a registration and a lookup never run at the same time.
 */
package de.elrovan.simulationen.diagramme;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Verzeichnis aller Diagramme der Simulationen. Die Diagramme melden sich selbst an, wenn der
 * Injector sie erzeugt (siehe {@link ChartModules}).
 */
public final class ChartRepository implements IChartRepository {

	/**
	 * Insertion order is kept, so categories are listed in the order their first chart registered.
	 * The same chart registered twice appears twice.
	 */
	private final List<IChart> charts = new ArrayList<>();

	@Override
	public synchronized void register(final IChart chart) {
		charts.add(chart);
	}

	@Override
	public synchronized List<String> getCategoryNames() {
		final List<String> result = new ArrayList<>();
		for (final IChart chart : charts) {
			if (!result.contains(chart.getCategoryName())) {
				result.add(chart.getCategoryName());
			}
		}
		return result;
	}

	@Override
	public synchronized List<IChart> getCharts(final String categoryName) {
		final List<IChart> result = new ArrayList<>();
		for (final IChart chart : charts) {
			if (chart.getCategoryName().equals(categoryName)) {
				result.add(chart);
			}
		}
		// Charts within a category are sorted by translated name, so their order follows the
		// current language.
		result.sort(Comparator.comparing(IChart::getChartName));
		return result;
	}

}
