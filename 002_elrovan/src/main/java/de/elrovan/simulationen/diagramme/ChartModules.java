/*
 * Guice module that binds the three planet charts as eager singletons. The injector therefore
 * constructs each one as soon as the injector itself is created, rather than on first request.
 */
package de.elrovan.simulationen.diagramme;

import com.google.inject.AbstractModule;

import de.elrovan.simulationen.diagramme.planeten.Entdeckungsjahr;
import de.elrovan.simulationen.diagramme.planeten.PlanetRadiusAndSpaceTelescopesChart;
import de.elrovan.simulationen.diagramme.planeten.StarMassAndMassOfExoplanetsChart;

/**
 * Guice module of the charts. Each chart registers itself at the {@link IChartRepository} in its
 * constructor, so every chart is bound as an eager singleton and built when the injector is
 * created.
 */
public final class ChartModules extends AbstractModule {

	@Override
	protected void configure() {
		// Adding a chart means adding a binding here; the eager binding is what makes its
		// constructor run even though nothing asks for the instance.
		bind(Entdeckungsjahr.class).asEagerSingleton();
		bind(PlanetRadiusAndSpaceTelescopesChart.class).asEagerSingleton();
		bind(StarMassAndMassOfExoplanetsChart.class).asEagerSingleton();
	}

}
