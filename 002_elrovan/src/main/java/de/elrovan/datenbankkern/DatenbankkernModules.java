/*
 * Tells Guice which implementation class to build for each database-core interface; BeanFactory
 * passes this module to Guice.createInjector once, on the first call of getInjector. Repository,
 * mapper and importer bindings carry no scope here. The connector, the two caches, the facade and
 * the migrator are eager singletons, built as soon as that injector exists. Because BeanFactory
 * keeps the injector in a static field, every later getInstance call in this package resolves
 * against these same bindings and singleton objects.
 */
package de.elrovan.datenbankkern;

import com.google.inject.AbstractModule;

import de.elrovan.core.db.SearchableDataSource;
import de.elrovan.datamodel.api.ElrovanObjektPrueferDAO;
import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.IStandarddatenImporter;
import de.elrovan.datenbankkern.api.ISternkartenBasisDao;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.api.cache.ISternbildSpracheCache;
import de.elrovan.datenbankkern.api.kategorien.IGalaxienUndNebelRepository;
import de.elrovan.datenbankkern.api.kategorien.IPlanetenRepository;
import de.elrovan.datenbankkern.api.kategorien.ISterneRepository;
import de.elrovan.datenbankkern.api.kategorien.ISternhaufenRepository;
import de.elrovan.datenbankkern.api.repos.IAutorRepository;
import de.elrovan.datenbankkern.api.repos.IBilderRepository;
import de.elrovan.datenbankkern.api.repos.IDatenPojoIdDeepSkyMapper;
import de.elrovan.datenbankkern.api.repos.IDatenPojoIdMapper;
import de.elrovan.datenbankkern.api.repos.IEntdeckerRepository;
import de.elrovan.datenbankkern.api.repos.IEntdeckungsmethodenRepository;
import de.elrovan.datenbankkern.api.repos.IGaiaStarsRepository;
import de.elrovan.datenbankkern.api.repos.IGalaxienartenRepository;
import de.elrovan.datenbankkern.api.repos.IGalaxienformenRepository;
import de.elrovan.datenbankkern.api.repos.IHabitableZoneRepository;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.api.repos.ILeuchtkraftklassenRepository;
import de.elrovan.datenbankkern.api.repos.INebelformenRepository;
import de.elrovan.datenbankkern.api.repos.INotizenRepository;
import de.elrovan.datenbankkern.api.repos.IObjektalterRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IObjekttypenRepository;
import de.elrovan.datenbankkern.api.repos.IPhtEbCandidatesRepository;
import de.elrovan.datenbankkern.api.repos.IPhtTransitMatchesRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.ISpektraltypenRepository;
import de.elrovan.datenbankkern.api.repos.ISternbilderRepository;
import de.elrovan.datenbankkern.api.repos.ISternhaufenformenRepository;
import de.elrovan.datenbankkern.api.repos.IZwischentabellenRepository;
import de.elrovan.datenbankkern.impl.Datenbankfassade;
import de.elrovan.datenbankkern.impl.Datenbankmigrator;
import de.elrovan.datenbankkern.impl.Datenbankverbinder;
import de.elrovan.datenbankkern.impl.StandarddatenImporter;
import de.elrovan.datenbankkern.impl.cache.IdCacheDAO;
import de.elrovan.datenbankkern.impl.cache.SternbildSpracheCache;
import de.elrovan.datenbankkern.impl.kategorien.GalaxienUndNebelRepository;
import de.elrovan.datenbankkern.impl.kategorien.PlanetenRepository;
import de.elrovan.datenbankkern.impl.kategorien.SterneRepository;
import de.elrovan.datenbankkern.impl.kategorien.SternhaufenRepository;
import de.elrovan.datenbankkern.impl.repos.AutorRepository;
import de.elrovan.datenbankkern.impl.repos.BilderRepository;
import de.elrovan.datenbankkern.impl.repos.DatenPojoIdDeepSkyMapper;
import de.elrovan.datenbankkern.impl.repos.DatenPojoIdMapper;
import de.elrovan.datenbankkern.impl.repos.EntdeckerRepository;
import de.elrovan.datenbankkern.impl.repos.EntdeckungsmethodenRepository;
import de.elrovan.datenbankkern.impl.repos.GaiaStarsRepository;
import de.elrovan.datenbankkern.impl.repos.GalaxienartenRepository;
import de.elrovan.datenbankkern.impl.repos.GalaxienformenRepository;
import de.elrovan.datenbankkern.impl.repos.HabitableZoneRepository;
import de.elrovan.datenbankkern.impl.repos.KategorienRepository;
import de.elrovan.datenbankkern.impl.repos.LeuchtkraftklassenRepository;
import de.elrovan.datenbankkern.impl.repos.NebelformenRepository;
import de.elrovan.datenbankkern.impl.repos.NotizenRepository;
import de.elrovan.datenbankkern.impl.repos.ObjektalterRepository;
import de.elrovan.datenbankkern.impl.repos.ObjektnamenRepository;
import de.elrovan.datenbankkern.impl.repos.ObjekttypenRepository;
import de.elrovan.datenbankkern.impl.repos.PhtEbCandidatesRepository;
import de.elrovan.datenbankkern.impl.repos.PhtTransitMatchesRepository;
import de.elrovan.datenbankkern.impl.repos.ElrovanObjektRepository;
import de.elrovan.datenbankkern.impl.repos.SpektraltypenRepository;
import de.elrovan.datenbankkern.impl.repos.SternbilderRepository;
import de.elrovan.datenbankkern.impl.repos.SternhaufenformenRepository;
import de.elrovan.datenbankkern.impl.repos.ZwischentabellenRepository;

/**
 * Binding of interfaces to implementations.
 */
public final class DatenbankkernModules extends AbstractModule {

    /**
     * Guice runs this once while creating the injector in BeanFactory; an interface that has no
     * binding here cannot be obtained from that injector unless the interface itself names an
     * implementation.
     */
    @Override
    protected void configure() {
        // These bindings declare no scope, so unless an implementation class declares one itself,
        // Guice constructs a new object for every injection point and every getInstance call.
        bind(IStandarddatenImporter.class).to(StandarddatenImporter.class);
        bind(IAutorRepository.class).to(AutorRepository.class);
        bind(IKategorienRepository.class).to(KategorienRepository.class);
        bind(IObjekttypenRepository.class).to(ObjekttypenRepository.class);
        bind(IObjektnamenRepository.class).to(ObjektnamenRepository.class);
        // ObjektnamenRepository also serves the generic SearchableDataSource key; this is a
        // separate unscoped binding, so a SearchableDataSource request and an
        // IObjektnamenRepository request yield distinct objects unless the class itself is scoped.
        bind(SearchableDataSource.class).to(ObjektnamenRepository.class);
        bind(ISpektraltypenRepository.class).to(SpektraltypenRepository.class);
        bind(ILeuchtkraftklassenRepository.class).to(LeuchtkraftklassenRepository.class);
        bind(ISternhaufenformenRepository.class).to(SternhaufenformenRepository.class);
        bind(INebelformenRepository.class).to(NebelformenRepository.class);
        bind(IGalaxienformenRepository.class).to(GalaxienformenRepository.class);
        bind(IGalaxienartenRepository.class).to(GalaxienartenRepository.class);
        bind(IEntdeckungsmethodenRepository.class).to(EntdeckungsmethodenRepository.class);
        bind(ISternbilderRepository.class).to(SternbilderRepository.class);
        bind(IBilderRepository.class).to(BilderRepository.class);
        bind(IZwischentabellenRepository.class).to(ZwischentabellenRepository.class);
        bind(IEntdeckerRepository.class).to(EntdeckerRepository.class);
        bind(IObjektalterRepository.class).to(ObjektalterRepository.class);
        bind(INotizenRepository.class).to(NotizenRepository.class);
        bind(IHabitableZoneRepository.class).to(HabitableZoneRepository.class);
        bind(IPhtTransitMatchesRepository.class).to(PhtTransitMatchesRepository.class);
        bind(IGaiaStarsRepository.class).to(GaiaStarsRepository.class);
        bind(IPhtEbCandidatesRepository.class).to(PhtEbCandidatesRepository.class);
        bind(IDatenPojoIdMapper.class).to(DatenPojoIdMapper.class);
        bind(IElrovanObjektRepository.class).to(ElrovanObjektRepository.class);
        bind(IDatenPojoIdDeepSkyMapper.class).to(DatenPojoIdDeepSkyMapper.class);
        bind(IGalaxienUndNebelRepository.class).to(GalaxienUndNebelRepository.class);
        bind(IPlanetenRepository.class).to(PlanetenRepository.class);
        bind(ISternhaufenRepository.class).to(SternhaufenRepository.class);
        bind(ISterneRepository.class).to(SterneRepository.class);

        // Eager singleton: Guice builds the connector when the injector is created, before any
        // database is opened, and hands the same object to every request, so Datenbanksteuerer
        // opens, closes and defragments one shared connection through separate getInstance calls.
        bind(IDatenbankverbinder.class).to(Datenbankverbinder.class).asEagerSingleton();
        // Both caches are created eagerly as well; their objects live as long as the injector and
        // therefore also across closing and reopening the database.
        bind(IIdCacheDAO.class).to(IdCacheDAO.class).asEagerSingleton();
        bind(ISternbildSpracheCache.class).to(SternbildSpracheCache.class).asEagerSingleton();
        // Eager Singletons:
        bind(IDatenbankService.class).to(Datenbankfassade.class).asEagerSingleton();
        // Scope attaches to each interface key, so IDatenbankService, ElrovanObjektPrueferDAO and
        // ISternkartenBasisDao each hold their own eager singleton binding; whether the three keys
        // share one Datenbankfassade object depends on scoping declared on that class.
        bind(ElrovanObjektPrueferDAO.class).to(Datenbankfassade.class).asEagerSingleton();
        bind(ISternkartenBasisDao.class).to(Datenbankfassade.class).asEagerSingleton();
        // Untargeted binding: the migrator is bound to its own class, so
        // Datenbanksteuerer.migriereDb obtains this one instance by its concrete type; being
        // eager, it is constructed at injector creation, before the database has been opened.
        bind(Datenbankmigrator.class).asEagerSingleton();
    }

}
