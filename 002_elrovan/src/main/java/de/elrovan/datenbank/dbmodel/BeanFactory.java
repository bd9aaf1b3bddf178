/*
 * Lazily builds one child injector from the core module's injector plus DatenbankDaoModules.
 * getInjector is synchronized, so concurrent first calls create it only once and all callers share
 * it.
 */
package de.elrovan.datenbank.dbmodel;

import com.google.inject.Injector;

/**
 * Injector des Datenbankmoduls: der Injector des Datenbankkerns, erweitert um die Dienste aus
 * {@link DatenbankDaoModules}.
 */
public final class BeanFactory {

	/** beim ersten Aufruf erzeugt, danach für alle Aufrufer derselbe */
	private static Injector injector;

	private BeanFactory() {
		// nur statische Methoden
	}

	/**
	 * @return der Injector des Datenbankmoduls
	 */
	public static synchronized Injector getInjector() {
		if (injector == null) {
			injector = de.elrovan.datenbankkern.BeanFactory.getInjector().createChildInjector(new DatenbankDaoModules());
		}
		return injector;
	}
}
