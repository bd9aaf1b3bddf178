/*
 * Finds the central objects that have planets. One query over the data table selects the distinct
 * zugehoerigkeit of every row whose object type is one of the planet types held in the ID cache.
 */
package de.elrovan.sternkarte.dao;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.sternkarte.dao.spi.IExoplanetenRepository;

import java.util.HashSet;
import java.util.Set;

/**
 * Liest die Zentralobjekte der Planeten für die Exoplaneten-Option der Sternkarte.
 */
public final class ExoplanetenRepository implements IExoplanetenRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final IIdCacheDAO idCacheDAO;

	/**
	 * Konstruktor.
	 *
	 * @param datenbankverbinder Datenbankverbindung
	 * @param idCacheDAO Cache der Objekttypen-IDs
	 */
	@Inject
	public ExoplanetenRepository(IDatenbankverbinder datenbankverbinder, IIdCacheDAO idCacheDAO) {
		this.datenbankverbinder = datenbankverbinder;
		this.idCacheDAO = idCacheDAO;
	}

	/**
	 * Each call runs the query again and wraps the result in a new mutable HashSet. Rows without
	 * zugehoerigkeit are excluded, so the set never holds null.
	 */
	@Override
	public Set<Integer> getDatenIdsMitPlaneten() {
		final QDaten daten = QDaten.daten;
		// ein Planet verweist über zugehoerigkeit auf sein Zentralobjekt
		return new HashSet<>(datenbankverbinder.getQueryFactory().selectDistinct(daten.zugehoerigkeit)
				.from(daten)
				.where(daten.objektid.in(idCacheDAO.getObjekttypenidsPlaneten())
						.and(daten.zugehoerigkeit.isNotNull()))
				.fetch());
	}
}
