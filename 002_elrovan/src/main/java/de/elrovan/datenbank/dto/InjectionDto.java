/*
 * Bundles fourteen database services and repositories into one holder so that windows and threads
 * receive a single object instead of many parameters. The constructor and all setters are
 * package-private, so only code in this package, namely InjectionDtoFactory, can create and fill
 * it. Everyone else only reads through the public getters. The holder stores references only, so
 * all consumers share the instances the injector supplied.
 */
package de.elrovan.datenbank.dto;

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
 * Die Dienste und Repositories, die Fenster und Threads des Datenbankmoduls brauchen. Wird mit der
 * {@link InjectionDtoFactory} aus dem Injector befüllt.
 */
public final class InjectionDto {

	private ElrovanObjektPrueferDAO dao;
	private IDAOhighService daoHighService;
	private IDatenbankService datenbankService;
	private IElrovanObjektRepository elrovanObjektRepository;
	private IEntdeckerRepository entdeckerRepository;
	private IEntdeckungsmethodenRepository entdeckungsmethodenRepository;
	private Katalogerkenner katalogerkenner;
	private IKategorienRepository kategorienRepository;
	private INotizenService notizenService;
	private IObjektnamenRepository objektnamenRepository;
	private IPlanetenRepository planetenRepository;
	private ISternbilderRepository sternbilderRepository;
	private ITimestampDAO timestampDAO;
	private IZwischentabellenRepository zwischentabellenRepository;

	/**
	 * Every field starts null and becomes usable only after createInjectionDto has called all
	 * setters; an instance created any other way returns null from its getters.
	 */
	InjectionDto() {
		// wird von der InjectionDtoFactory befüllt
	}

	/**
	 * Returns whatever instance the injector produced. Whether that is a shared singleton or a new
	 * object per DTO depends on the injector's bindings, not on this class.
	 */
	public ElrovanObjektPrueferDAO getDao() {
		return dao;
	}

	/**
	 * Package-private like every setter here, so once the factory hands the DTO out, code outside
	 * the package cannot swap the services it holds.
	 */
	void setDao(final ElrovanObjektPrueferDAO dao) {
		this.dao = dao;
	}

	public IDAOhighService getDaoHighService() {
		return daoHighService;
	}

	void setDaoHighService(final IDAOhighService daoHighService) {
		this.daoHighService = daoHighService;
	}

	public IDatenbankService getDatenbankService() {
		return datenbankService;
	}

	void setDatenbankService(final IDatenbankService datenbankService) {
		this.datenbankService = datenbankService;
	}

	public IElrovanObjektRepository getElrovanObjektRepository() {
		return elrovanObjektRepository;
	}

	void setElrovanObjektRepository(final IElrovanObjektRepository elrovanObjektRepository) {
		this.elrovanObjektRepository = elrovanObjektRepository;
	}

	public IEntdeckerRepository getEntdeckerRepository() {
		return entdeckerRepository;
	}

	void setEntdeckerRepository(final IEntdeckerRepository entdeckerRepository) {
		this.entdeckerRepository = entdeckerRepository;
	}

	public IEntdeckungsmethodenRepository getEntdeckungsmethodenRepository() {
		return entdeckungsmethodenRepository;
	}

	void setEntdeckungsmethodenRepository(final IEntdeckungsmethodenRepository entdeckungsmethodenRepository) {
		this.entdeckungsmethodenRepository = entdeckungsmethodenRepository;
	}

	/**
	 * Katalogerkenner is a concrete class rather than an interface, so the injector supplies it by
	 * class instead of through an interface binding.
	 */
	public Katalogerkenner getKatalogerkenner() {
		return katalogerkenner;
	}

	void setKatalogerkenner(final Katalogerkenner katalogerkenner) {
		this.katalogerkenner = katalogerkenner;
	}

	public IKategorienRepository getKategorienRepository() {
		return kategorienRepository;
	}

	void setKategorienRepository(final IKategorienRepository kategorienRepository) {
		this.kategorienRepository = kategorienRepository;
	}

	/**
	 * The getter order here differs from the alphabetical field order, so a new service needs a
	 * field, getter, setter and a factory line, placed wherever fits.
	 */
	public IPlanetenRepository getPlanetenRepository() {
		return planetenRepository;
	}

	void setPlanetenRepository(final IPlanetenRepository planetenRepository) {
		this.planetenRepository = planetenRepository;
	}

	public INotizenService getNotizenService() {
		return notizenService;
	}

	void setNotizenService(final INotizenService notizenService) {
		this.notizenService = notizenService;
	}

	public IObjektnamenRepository getObjektnamenRepository() {
		return objektnamenRepository;
	}

	void setObjektnamenRepository(final IObjektnamenRepository objektnamenRepository) {
		this.objektnamenRepository = objektnamenRepository;
	}

	public ISternbilderRepository getSternbilderRepository() {
		return sternbilderRepository;
	}

	void setSternbilderRepository(final ISternbilderRepository sternbilderRepository) {
		this.sternbilderRepository = sternbilderRepository;
	}

	public ITimestampDAO getTimestampDAO() {
		return timestampDAO;
	}

	void setTimestampDAO(final ITimestampDAO timestampDAO) {
		this.timestampDAO = timestampDAO;
	}

	public IZwischentabellenRepository getZwischentabellenRepository() {
		return zwischentabellenRepository;
	}

	/**
	 * The last setter the factory calls before returning the filled DTO.
	 */
	void setZwischentabellenRepository(final IZwischentabellenRepository zwischentabellenRepository) {
		this.zwischentabellenRepository = zwischentabellenRepository;
	}
}
