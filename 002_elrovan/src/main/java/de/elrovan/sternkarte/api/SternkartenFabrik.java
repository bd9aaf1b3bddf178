package de.elrovan.sternkarte.api;

import com.google.inject.Injector;

import de.elrovan.datamodel.api.KoordinatenFormat;
import de.elrovan.datenbankkern.BeanFactory;
import de.elrovan.guidesigner.IElrovanModul;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;
import de.elrovan.sternkarte.dao.SternkartenDaoModules;
import de.elrovan.sternkarte.dao.SternkartenSucheRepository;
import de.elrovan.sternkarte.dao.spi.IExoplanetenRepository;
import de.elrovan.sternkarte.dao.spi.ISternkartenRepository;
import de.elrovan.sternkarte.impl.Sternkartenlader;

import java.sql.SQLException;

/**
 * Star map module entry point. The Sternkartenlader is created on first use and then reused, so
 * each factory holds at most one loader.
 */
public final class SternkartenFabrik implements IElrovanModul {

    private Sternkartenlader sternkartenlader;
    /** Repository aus der Datenbank. */
    private final ISternkartenRepository repository;
    private final IExoplanetenRepository exoplanetRepo;
    /** internationalisierungsobjekt. */
    private final ISprachcontainer sprache = SprachcontainerFabrik.getSprachcontainer();
    private final KoordinatenFormat koordinatenFormat;
	private final SternkartenSucheRepository suchenRepository;
    
	public SternkartenFabrik(KoordinatenFormat koordinatenFormat) {
		this.koordinatenFormat = koordinatenFormat;
		
		// Guice-Container für dieses Modul erstellen
		Injector injector = BeanFactory.getInjector().createChildInjector(new SternkartenDaoModules());
		// The repositories come from a child injector with SternkartenDaoModules, so these
		// bindings stay local to this module while parent bindings remain available.
		repository = injector.getInstance(ISternkartenRepository.class);
		exoplanetRepo = injector.getInstance(IExoplanetenRepository.class);
		suchenRepository = injector.getInstance(SternkartenSucheRepository.class);
	}

    /**
     * public getter for repository.
     * @return repository
     */
    public ISternkartenRepository getRepository() {
        return repository;
    }

    /**
     * Erzeugt oder initialisiert die Sternkarte und gibt das Sternkarten-Singleton zurück.
     * @return Singleton der Sternkartenklasse
     * @throws SQLException Datenbank-Exception
     */
    public ISternkarte getInstance() throws SQLException {
        createAndInitializieStarMap(null);
        return sternkartenlader;
    }

    /**
     * Erzeugt oder initialisiert die Sternkarte und gibt das Sternkarten-Singleton zurück.
     * @param objektname wenn nicht null, dann wird das Objekt angesprungen
     * @return Singleton der Sternkartenklasse
     * @throws SQLException Datenbank-Exception
     */
    public ISternkarte getInstance(String objektname) throws SQLException {
        createAndInitializieStarMap(objektname);
        return sternkartenlader;
    }

    @Override
    public void showDialog() {
    	if (sternkartenlader == null) {
    		try {
    			createAndInitializieStarMap(null);
    		} catch (SQLException e) {
				// showDialog cannot declare SQLException, so a database failure during first
				// creation is rethrown unchecked.
				throw new IllegalStateException(e);
			}
    	}
    	sternkartenlader.show();
    }
    /**
     * Erzeugt und/oder initialisiert die Sternkarte.
     * @param objektname anzuspringendes Objekt oder null
     * @throws SQLException für Datenbank-Fehler bei der Initialisierung
     */
    private void createAndInitializieStarMap(String objektname) throws SQLException {
        // objektname reaches the constructor only on first creation. Later calls jump to it
        // through gotoObject, and null leaves the current view as it is.
        if (sternkartenlader == null) {
        	var suchenRepository = this.suchenRepository;
            sternkartenlader = new Sternkartenlader(repository, exoplanetRepo, sprache, koordinatenFormat, objektname, suchenRepository);
        } else if (objektname != null) {
            sternkartenlader.gotoObject(objektname);
        }
    }

}
