/*
 * Wires the simulation's data-access interfaces to their concrete classes for Guice, so any code
 * that injects one of these interfaces receives the matching implementation. Each bind call maps
 * exactly one interface to one class. The injector reads all of them when it is built from this
 * module. Two bindings are eager singletons and the rest have no scope.
 */
package de.elrovan.simulationen.dbmodel;

import com.google.inject.AbstractModule;

import de.elrovan.simulationen.dbmodel.api.IDAOlowAllgemein;
import de.elrovan.simulationen.dbmodel.basis.DAOlowAllgemein;
import de.elrovan.simulationen.dbmodel.kategorien.BrauneZwergeDAO;
import de.elrovan.simulationen.dbmodel.kategorien.DurchschnittsSternDAO;
import de.elrovan.simulationen.dbmodel.kategorien.EntdeckerBasicDAO;
import de.elrovan.simulationen.dbmodel.kategorien.GalaxienNebelDAO;
import de.elrovan.simulationen.dbmodel.kategorien.MondeDAO;
import de.elrovan.simulationen.dbmodel.kategorien.PlanetenDAO;
import de.elrovan.simulationen.dbmodel.kategorien.PlanetenEntdeckerDAO;
import de.elrovan.simulationen.dbmodel.kategorien.PlanetenEntdeckungsmethodeDAO;
import de.elrovan.simulationen.dbmodel.kategorien.PlanetenTeleskopeDAO;
import de.elrovan.simulationen.dbmodel.kategorien.SonnenaehnlicheSterneDAO;
import de.elrovan.simulationen.dbmodel.kategorien.SterneDAO;
import de.elrovan.simulationen.dbmodel.kategorien.SternhaufenDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.IBrauneZwergeDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.IDurchschnittsSternDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.IEntdeckerBasicDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.IGalaxienNebelDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.IMondeDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.IPlanetenDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.IPlanetenEntdeckerDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.IPlanetenEntdeckungsmethodeDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.IPlanetenTeleskopeDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.ISonnenaehnlicheSterneDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.ISterneDAO;
import de.elrovan.simulationen.dbmodel.kategorien.api.ISternhaufenDAO;
import de.elrovan.simulationen.dbmodel.planeten.EntdeckungsjahrRepository;
import de.elrovan.simulationen.dbmodel.planeten.IEntdeckungsjahrRepository;
import de.elrovan.simulationen.diagramme.ChartRepository;
import de.elrovan.simulationen.diagramme.IChartRepository;
import de.elrovan.simulationen.exoplanetensystem.real.ExoplanetensystemeRepository;
import de.elrovan.simulationen.exoplanetensystem.real.IExoplanetensystemeRepository;

public final class SimulationDaoModules extends AbstractModule {

	/**
	 * Guice calls this once while building the injector, and these bindings do not depend on one
	 * another's order.
	 */
	@Override
	protected void configure() {
		// Not bound: the DAOs for HRD/FHD, DAOhigh, counts, discovery dates, object names,
		// asteroids, PHT planets, Gaia data and solar-system statistics. Neither an implementation
		// nor a caller of them exists, so their members are unknown.
		bind(IDAOlowAllgemein.class).to(DAOlowAllgemein.class);

		// Bindings without a scope, like these, give a fresh instance on every injection, so no
		// state is shared between the objects that receive them.
		bind(IEntdeckerBasicDAO.class).to(EntdeckerBasicDAO.class);
		bind(IBrauneZwergeDAO.class).to(BrauneZwergeDAO.class);
		bind(IDurchschnittsSternDAO.class).to(DurchschnittsSternDAO.class);
		bind(IGalaxienNebelDAO.class).to(GalaxienNebelDAO.class);
		bind(IMondeDAO.class).to(MondeDAO.class);

		// Planeten
		bind(IPlanetenDAO.class).to(PlanetenDAO.class).asEagerSingleton();
		bind(IPlanetenTeleskopeDAO.class).to(PlanetenTeleskopeDAO.class);
		bind(IPlanetenEntdeckungsmethodeDAO.class).to(PlanetenEntdeckungsmethodeDAO.class);
		bind(IPlanetenEntdeckerDAO.class).to(PlanetenEntdeckerDAO.class);

		// Sterne
		bind(ISonnenaehnlicheSterneDAO.class).to(SonnenaehnlicheSterneDAO.class);
		bind(ISterneDAO.class).to(SterneDAO.class);
		bind(ISternhaufenDAO.class).to(SternhaufenDAO.class);

		// Sonstige
		bind(IEntdeckungsjahrRepository.class).to(EntdeckungsjahrRepository.class);
		bind(IExoplanetensystemeRepository.class).to(ExoplanetensystemeRepository.class);
		// Like the planet DAO, the chart repository is created up front and shared, so every
		// consumer gets the same instance.
		bind(IChartRepository.class).to(ChartRepository.class).asEagerSingleton();
	}

}
