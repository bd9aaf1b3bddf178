/*
 * Guice module that wires the database layer by linking the interfaces used by DAOs, calculation
 * services and catalog recognition to concrete implementation classes. Constructors that ask for
 * one of these interfaces receive the linked class, built through its own injected dependencies.
 * Bindings without a scope give a new instance per injection unless the class declares its own
 * scope. The eager singletons are created once when the injector is built.
 */
package de.elrovan.datenbank.dbmodel;

import com.google.inject.AbstractModule;

import de.elrovan.datamodel.api.ILeuchtkraftklassenDao;
import de.elrovan.datamodel.impl.ILeuchtkraftklassenService;
import de.elrovan.datamodel.impl.LeuchtkraftklassenService;
import de.elrovan.datenbank.PlanetTypeDetectorService;
import de.elrovan.datenbank.SptypErmittelnService;
import de.elrovan.datenbank.SternradiusUndMasseBerechnenService;
import de.elrovan.datenbank.berechnungen.PlanetTypeByRadiusService;
import de.elrovan.datenbank.berechnungen.SptypErmittelnDefaultService;
import de.elrovan.datenbank.berechnungen.SternradiusUndMasseBerechnenServiceImpl;
import de.elrovan.datenbank.dbmodel.api.IBerechnungDurchschnittDAO;
import de.elrovan.datenbank.dbmodel.api.IDAOhighService;
import de.elrovan.datenbank.dbmodel.api.IFilterDAO;
import de.elrovan.datenbank.dbmodel.api.IKoordinatenDAO;
import de.elrovan.datenbank.dbmodel.api.IObjektnamenFilterDAO;
import de.elrovan.datenbank.dbmodel.api.IObjektsucheDAO;
import de.elrovan.datenbank.dbmodel.api.ITimestampDAO;
import de.elrovan.datenbank.dbmodel.basis.BerechnungDurchschnittDAO;
import de.elrovan.datenbank.dbmodel.basis.DAOhighService;
import de.elrovan.datenbank.dbmodel.basis.ExoplanetsEsiRepository;
import de.elrovan.datenbank.dbmodel.basis.FilterDAO;
import de.elrovan.datenbank.dbmodel.basis.KoordinatenDAO;
import de.elrovan.datenbank.dbmodel.basis.LeuchtkraftklassenDao;
import de.elrovan.datenbank.dbmodel.basis.NearbyStarsRepository;
import de.elrovan.datenbank.dbmodel.basis.ObjektnamenGefiltertDAO;
import de.elrovan.datenbank.dbmodel.basis.SucheNachObjektDAO;
import de.elrovan.datenbank.dbmodel.basis.TimestampDAO;
import de.elrovan.datenbank.dbmodel.menuextras.IKatalogDAO;
import de.elrovan.datenbank.dbmodel.menuextras.KatalogDAO;
import de.elrovan.datenbank.dbmodel.notizen.NotizenService;
import de.elrovan.datenbank.dbmodel.notizen.api.INotizenService;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.datenbank.phtmatches.service.IPhtTransitMatchFinder;
import de.elrovan.datenbank.phtmatches.service.SlowPhtTransitMatchFinder;
import de.elrovan.datenbankkern.api.repos.ObjektnamenKlassifiziererService;

public final class DatenbankDaoModules extends AbstractModule {
    @Override
    protected void configure() {
        // A linked binding is resolved at injection time, so changing an implementation here needs
        // no change in callers that depend only on the interface.
        bind(IBerechnungDurchschnittDAO.class).to(BerechnungDurchschnittDAO.class);
        bind(IKatalogDAO.class).to(KatalogDAO.class);
        bind(ITimestampDAO.class).to(TimestampDAO.class);
        bind(IObjektsucheDAO.class).to(SucheNachObjektDAO.class);
        bind(IObjektnamenFilterDAO.class).to(ObjektnamenGefiltertDAO.class);
        bind(IKoordinatenDAO.class).to(KoordinatenDAO.class);
        bind(IFilterDAO.class).to(FilterDAO.class);
        bind(INotizenService.class).to(NotizenService.class);
        bind(ILeuchtkraftklassenDao.class).to(LeuchtkraftklassenDao.class);
        bind(ILeuchtkraftklassenService.class).to(LeuchtkraftklassenService.class);
        bind(SternradiusUndMasseBerechnenService.class).to(SternradiusUndMasseBerechnenServiceImpl.class);
        bind(SptypErmittelnService.class).to(SptypErmittelnDefaultService.class);
        bind(PlanetTypeDetectorService.class).to(PlanetTypeByRadiusService.class);
        // The transit match finder is chosen only here; every injection point of
        // IPhtTransitMatchFinder receives SlowPhtTransitMatchFinder.
        bind(IPhtTransitMatchFinder.class).to(SlowPhtTransitMatchFinder.class);
        // Untargeted bindings register the concrete repositories explicitly, so Guice checks their
        // dependencies when the injector is created rather than on first just-in-time use.
        bind(ExoplanetsEsiRepository.class);
        bind(NearbyStarsRepository.class);
        // Eager creation runs the constructor at injector startup, so its errors surface
        // immediately, and all consumers share the one instance.
        bind(IDAOhighService.class).to(DAOhighService.class).asEagerSingleton();
        bind(Katalogerkenner.class).asEagerSingleton();
        // This link resolves through the Katalogerkenner binding above, so both keys yield the
        // same eager instance and classification and catalog recognition share its state.
        bind(ObjektnamenKlassifiziererService.class).to(Katalogerkenner.class).asEagerSingleton();
    }

}
