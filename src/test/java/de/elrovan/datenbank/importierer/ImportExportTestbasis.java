/*
 * Shared base for import and export tests. oeffne creates a database in the JUnit temp folder and
 * fills the injector, repositories, parameters and default configuration that subclasses use.
 * speichereSternUndPlanet stores a star together with a planet that orbits it. Subclasses must
 * call oeffne at the start of each test, because the fields stay null until then, and the
 * AfterEach method closes the database after every test.
 */
package de.elrovan.datenbank.importierer;

import com.google.inject.Injector;

import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datenbank.dbmodel.BeanFactory;
import de.elrovan.datenbank.dto.InjectionDto;
import de.elrovan.datenbank.dto.InjectionDtoFactory;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbankkern.Datenbanksteuerer;
import de.elrovan.datenbankkern.impl.repos.KategorienRepository;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Datenbank in einem temporären Ordner mit den Parametern, die Import und Export brauchen.
 */
public abstract class ImportExportTestbasis {

	@TempDir
	protected Path ordner;

	protected Injector injector;
	protected InjectionDto dto;
	protected ParameterDto parameter;
	protected KonfigurationDTO konfiguration;

	protected void oeffne(final String name) throws Exception {
		// The name becomes a subfolder holding the database files, so different names give
		// separate databases within the test's temp folder.
		Datenbanksteuerer.oeffnen(true, ordner.resolve(name).resolve("database").toString());
		injector = BeanFactory.getInjector();
		dto = InjectionDtoFactory.createInjectionDto(injector);
		// The name cache is refreshed right after opening, so lookups by name see the objects a
		// new database already holds.
		dto.getDaoHighService().updateObjektnamenCache();
		parameter = new ParameterDto(SprachcontainerFabrik.getSprachcontainer(), SternbildSprache.LATEINISCH,
				injector.getInstance(KategorienRepository.class));
		konfiguration = KonfiguratorFabrik.getKonfigurator().getDefault();
	}

	@AfterEach
	protected void schliessen() throws Exception {
		Datenbanksteuerer.schliessen();
	}

	/** ein Stern "Teststern" in der Andromeda und sein Planet "Teststern b" */
	protected void speichereSternUndPlanet() throws Exception {
		final ElrovanObjektPruefer stern = new ElrovanObjektPruefer(dto.getDao());
		stern.setCategory(ObjektKategorie.STERNE);
		stern.setObjekttyp("Einzelstern");
		stern.setObjektNamen(Set.of("Teststern", "HD 99998"));
		stern.setRA(5.5);
		stern.setDECL(-20.25);
		stern.setMasse(1.1);
		stern.setSternbildLATBezeichnung("Andromeda");
		stern.setAutor("Test");
		stern.setStamp(new Timestamp(System.currentTimeMillis()));
		// The star is created before the planet, because the planet's setUmkreistObjekt checks
		// Teststern against the database.
		dto.getElrovanObjektRepository().create(stern, true, dto.getKatalogerkenner());

		final ElrovanObjektPruefer planet = new ElrovanObjektPruefer(dto.getDao());
		planet.setCategory(ObjektKategorie.PLANETEN);
		planet.setObjekttyp("Gasriese");
		planet.setObjektNamen(Set.of("Teststern b"));
		planet.setUmkreistObjekt("Teststern");
		planet.setMasse(2.0);
		planet.setUmlaufszeit(3.5);
		planet.setAutor("Test");
		planet.setStamp(new Timestamp(System.currentTimeMillis()));
		dto.getElrovanObjektRepository().create(planet, true, dto.getKatalogerkenner());
		// Refreshing the name cache last makes both new names visible to later lookups.
		dto.getDaoHighService().updateObjektnamenCache();
	}
}
