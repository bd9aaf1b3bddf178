/*
 * Translates in both directions between an object's readable classification values and the numeric
 * foreign keys held in a Daten row. Those values are object type, category, the two spectral
 * classes, luminosity class and discovery method. One direction reads names from a checker and
 * writes ids into daten. The other reads ids from daten, resolves each through its repository and
 * sets the names on an IElrovanObjekt. Each direction ends by delegating the remaining fields to
 * the deep-sky mapper, which receives the same objects.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.IElrovanObjektPruefer;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbankkern.api.repos.IDatenPojoIdDeepSkyMapper;
import de.elrovan.datenbankkern.api.repos.IDatenPojoIdMapper;
import de.elrovan.datenbankkern.api.repos.IEntdeckungsmethodenRepository;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.api.repos.ILeuchtkraftklassenRepository;
import de.elrovan.datenbankkern.api.repos.IObjekttypenRepository;
import de.elrovan.datenbankkern.api.repos.ISpektraltypenRepository;
import de.elrovan.datenbankkern.querydsl5.Daten;
import de.elrovan.datenbankkern.querydsl5.Objekttypen;

import java.sql.SQLException;

public final class DatenPojoIdMapper implements IDatenPojoIdMapper {

	private final IObjekttypenRepository objekttypenRepository;
	private final IKategorienRepository kategorienRepository;
	private final ISpektraltypenRepository spektraltypenRepository;
	private final ILeuchtkraftklassenRepository leuchtkraftklassenRepository;
	private final IEntdeckungsmethodenRepository entdeckungsmethodenRepository;

	/**
	 * Both mapIds methods call this mapper last, after their own fields are set.
	 */
	private final IDatenPojoIdDeepSkyMapper deepSkyMapper;

	@Inject
	public DatenPojoIdMapper(final IObjekttypenRepository theObjekttypenRepository,
			final IKategorienRepository theKategorienRepository,
			final ISpektraltypenRepository theSpektraltypenRepository,
			final ILeuchtkraftklassenRepository theLeuchtkraftklassenRepository,
			final IEntdeckungsmethodenRepository theEntdeckungsmethodenRepository,
			final IDatenPojoIdDeepSkyMapper theDeepSkyMapper) {
		objekttypenRepository = theObjekttypenRepository;
		kategorienRepository = theKategorienRepository;
		spektraltypenRepository = theSpektraltypenRepository;
		leuchtkraftklassenRepository = theLeuchtkraftklassenRepository;
		entdeckungsmethodenRepository = theEntdeckungsmethodenRepository;

		deepSkyMapper = theDeepSkyMapper;
	}

	/**
	 * Resolves names to ids and writes them into daten. The category id is fetched first because
	 * both spectral class ids are looked up within that category. So the same spectral class name
	 * can map to different ids in different categories.
	 */
	@Override
	public void mapIds(final IElrovanObjektPruefer pruefer, final Daten daten) throws SQLException {

		final Integer objectCategoryId = kategorienRepository.getId(pruefer.getCategory());
		final Objekttypen objektTyp = objekttypenRepository.read(pruefer.getObjekttyp());
		daten.setObjektid(objektTyp.getId());
		daten.setSpektralklasse(spektraltypenRepository.getId(objectCategoryId, pruefer.getSpektralklasse()));
		daten.setSpektralklasse2(spektraltypenRepository.getId(objectCategoryId, pruefer.getSpektralklasse2()));
		daten.setLumin(leuchtkraftklassenRepository.getId(pruefer.getLeuchtkraftklasse()));

		// When the discovery method is unknown, no setter is called, so whatever method id daten
		// already holds is kept.
		if (!pruefer.isEntdeckungsmethodeUnbekannt()) {
			daten.setEntdeckungsmethode(entdeckungsmethodenRepository.getId(pruefer.getEntdeckungsmethode()));
		}

		// The object type id resolved above is passed on as a plain int.
		deepSkyMapper.mapIds(pruefer, daten, objektTyp.getId().intValue());
	}

	/**
	 * Replaces the ids of the given <code>Daten</code> object with the corresponding names and stores them in the
	 * <code>IElrovanObjekt</code>.
	 *
	 * @param daten      the given <code>Daten</code> object
	 * @param objektInfo the given <code>IElrovanObjekt</code> to which the Daten object's values are copied
	 * @throws SQLException if an SQL error occurs
	 */
	@Override
	public void mapIds(final Daten daten, final IElrovanObjekt objektInfo) throws SQLException {
		// The type row supplies both the type name and its category id, so the category is derived
		// from the type rather than read from daten.
		final Objekttypen objektTyp = objekttypenRepository.read(daten.getObjektid().intValue());
		objektInfo.setObjekttyp(objektTyp.getTyp());
		objektInfo.setCategory(ObjektKategorie.parse(kategorienRepository.read(objektTyp.getKategorieid()).getName()));

		// The second spectral class is only resolved when the first is present. A Daten row with
		// only spektralklasse2 set leaves both fields of objektInfo untouched.
		if (daten.getSpektralklasse() != null) {
			objektInfo.setSpektralklasse(spektraltypenRepository.read(daten.getSpektralklasse()).getTyp());

			if (daten.getSpektralklasse2() != null) {
				objektInfo.setSpektralklasse2(spektraltypenRepository.read2(daten.getSpektralklasse2()).getTyp());
			}
		}

		// A null id here, as with the discovery method below, leaves the matching field of
		// objektInfo unchanged.
		if (daten.getLumin() != null) {
			objektInfo.setLeuchtkraftklasse(leuchtkraftklassenRepository.read(daten.getLumin()).getTyp());
		}

		if (daten.getEntdeckungsmethode() != null) {
			objektInfo
					.setEntdeckungsmethode(entdeckungsmethodenRepository.read(daten.getEntdeckungsmethode()).getMethode());
		}

		deepSkyMapper.mapIds(daten, objektInfo);
	}
}
