/*
 * Guice module that binds the star-chart repository interfaces to their implementations.
 */
package de.elrovan.sternkarte.dao;

import com.google.inject.AbstractModule;

import de.elrovan.sternkarte.dao.spi.IExoplanetenRepository;
import de.elrovan.sternkarte.dao.spi.ISternkartenRepository;

/**
 * Bindungen der Sternkarte; wird als Kind des Injektors von datenbankkern erzeugt.
 */
public final class SternkartenDaoModules extends AbstractModule {

	@Override
	protected void configure() {
		bind(ISternkartenRepository.class).to(SternkartenRepository.class);
		bind(IExoplanetenRepository.class).to(ExoplanetenRepository.class);
		// Binds the concrete search repository to itself, so it is built with its injected
		// database connection.
		bind(SternkartenSucheRepository.class);
	}
}
