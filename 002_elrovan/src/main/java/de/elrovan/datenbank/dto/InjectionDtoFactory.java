/*
 * Builds an InjectionDto by asking a Guice Injector for one instance of each of the fourteen
 * service types and storing each through the DTO's package-private setters. It is the only shown
 * way to obtain a filled InjectionDto, which is why both classes share a package.
 */
package de.elrovan.datenbank.dto;

import com.google.inject.Injector;

import de.elrovan.datamodel.api.ElrovanObjektPrueferDAO;
import de.elrovan.datenbank.dbmodel.api.IDAOhighService;
import de.elrovan.datenbank.dbmodel.api.ITimestampDAO;
import de.elrovan.datenbank.dbmodel.notizen.api.INotizenService;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.datenbankkern.api.kategorien.IPlanetenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.IEntdeckerRepository;
import de.elrovan.datenbankkern.api.repos.IEntdeckungsmethodenRepository;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.ISternbilderRepository;
import de.elrovan.datenbankkern.api.repos.IZwischentabellenRepository;

/**
 * Erzeugt ein {@link InjectionDto} aus dem Injector des Datenbankmoduls.
 */
public final class InjectionDtoFactory {

	/**
	 * Private so the class is never instantiated; it offers only the static factory method.
	 */
	private InjectionDtoFactory() {
		// nur statische Methoden
	}

	/**
	 * @param injector Injector des Datenbankmoduls (dbmodel.BeanFactory)
	 * @return die befüllten Dienste
	 */
	public static InjectionDto createInjectionDto(final Injector injector) {
		// Each getInstance asks Guice for the binding of that type. If a type cannot be supplied,
		// Guice throws a ConfigurationException or ProvisionException, the method exits and no
		// partly filled DTO escapes.
		final InjectionDto dto = new InjectionDto();
		dto.setDao(injector.getInstance(ElrovanObjektPrueferDAO.class));
		dto.setDaoHighService(injector.getInstance(IDAOhighService.class));
		dto.setDatenbankService(injector.getInstance(IDatenbankService.class));
		dto.setElrovanObjektRepository(injector.getInstance(IElrovanObjektRepository.class));
		dto.setEntdeckerRepository(injector.getInstance(IEntdeckerRepository.class));
		dto.setEntdeckungsmethodenRepository(injector.getInstance(IEntdeckungsmethodenRepository.class));
		dto.setKatalogerkenner(injector.getInstance(Katalogerkenner.class));
		dto.setKategorienRepository(injector.getInstance(IKategorienRepository.class));
		dto.setNotizenService(injector.getInstance(INotizenService.class));
		dto.setObjektnamenRepository(injector.getInstance(IObjektnamenRepository.class));
		dto.setPlanetenRepository(injector.getInstance(IPlanetenRepository.class));
		dto.setSternbilderRepository(injector.getInstance(ISternbilderRepository.class));
		dto.setTimestampDAO(injector.getInstance(ITimestampDAO.class));
		dto.setZwischentabellenRepository(injector.getInstance(IZwischentabellenRepository.class));
		// At this point all fourteen fields are set. Adding a service to InjectionDto needs a
		// matching line above, or its getter keeps returning null.
		return dto;
	}
}
