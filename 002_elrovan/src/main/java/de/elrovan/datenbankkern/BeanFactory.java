package de.elrovan.datenbankkern;

import com.google.inject.Guice;
import com.google.inject.Injector;

import de.elrovan.datamodel.api.ElrovanObjektPrueferDAO;
import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.datenbankkern.api.ISternkartenBasisDao;

/**
 * Dependency Injection mechanisms.
 */
public final class BeanFactory {

    /**
     * Created on first use and kept for the life of the class; every accessor below shares this
     * one injector.
     */
    private static Injector injector;

    // avoid instantiation
    private BeanFactory() {
    }

    /**
     * Synchronized so concurrent first calls build only one injector; building it also constructs
     * every eager singleton bound in DatenbankkernModules.
     */
    public static synchronized Injector getInjector() {
        if (injector == null) {
            injector = Guice.createInjector(new DatenbankkernModules());
        }
        return injector;
    }

    /**
     * @return Instance of the core database service.
     */
    public static IDatenbankService getInstance() {
        return getInjector().getInstance(IDatenbankService.class);
    }

    /**
     * @return Instance of the Elrovan object data access object.
     */
    public static ElrovanObjektPrueferDAO getInstanceDaoHigh() {
        return getInjector().getInstance(ElrovanObjektPrueferDAO.class);
    }

    /**
     * @return Instance of the star map data access object.
     */
    public static ISternkartenBasisDao getInstanceSternkartenDao() {
        return getInjector().getInstance(ISternkartenBasisDao.class);
    }

}
