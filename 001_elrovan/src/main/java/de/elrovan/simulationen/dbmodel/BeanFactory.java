/*
 * Builds one Guice child injector on first use, from the database core's injector plus the
 * simulation DAO and chart modules, and returns that same instance to every later caller.
 */
package de.elrovan.simulationen.dbmodel;

import com.google.inject.Injector;

import de.elrovan.simulationen.diagramme.ChartModules;

/**
 * Injector der Simulationen: der Injector des Datenbankkerns, erweitert um die Dienste aus
 * {@link SimulationDaoModules} und die Diagramme aus {@link ChartModules}.
 */
public final class BeanFactory {

	/** beim ersten Aufruf erzeugt, danach für alle Aufrufer derselbe */
	private static Injector injector;

	private BeanFactory() {
		// nur statische Methoden
	}

	/**
	 * Beim ersten Aufruf werden die Eager Singletons erzeugt; dabei melden sich die Diagramme an.
	 * Die Datenbank muss dafür noch nicht offen sein.
	 *
	 * @return der Injector der Simulationen
	 */
	public static synchronized Injector getInjector() {
		// The method is synchronized, so concurrent first calls cannot build two child injectors
		// or create the eager singletons twice.
		if (injector == null) {
			injector = de.elrovan.datenbankkern.BeanFactory.getInjector().createChildInjector(new SimulationDaoModules(),
					new ChartModules());
		}
		return injector;
	}
}
