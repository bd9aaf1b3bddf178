/*
 * Converts deep-sky attributes in both directions between an object's names and the id columns of
 * a data row. Each conversion uses the repository for that attribute. Names go to ids before the
 * row is written, and ids go to names after it is read. Nebula form and star cluster form ids are
 * resolved within one object type.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.IElrovanObjektPruefer;
import de.elrovan.datenbankkern.api.repos.IDatenPojoIdDeepSkyMapper;
import de.elrovan.datenbankkern.api.repos.IGalaxienartenRepository;
import de.elrovan.datenbankkern.api.repos.IGalaxienformenRepository;
import de.elrovan.datenbankkern.api.repos.INebelformenRepository;
import de.elrovan.datenbankkern.api.repos.ISternhaufenformenRepository;
import de.elrovan.datenbankkern.querydsl5.Daten;
import de.elrovan.datenbankkern.querydsl5.Galaxienart;
import de.elrovan.datenbankkern.querydsl5.Galaxienform;
import de.elrovan.datenbankkern.querydsl5.Nebelform;
import de.elrovan.datenbankkern.querydsl5.Sternhaufenform;

import java.sql.SQLException;

/**
 * Übersetzt Galaxienform, Galaxienart, Nebelform und Sternhaufenform zwischen den Namen eines
 * Objektes und den IDs einer Zeile der Tabelle daten. Unbekannte Werte und IDs bleiben unberührt.
 */
public final class DatenPojoIdDeepSkyMapper implements IDatenPojoIdDeepSkyMapper {

	private final IGalaxienformenRepository galaxienformenRepository;
	private final IGalaxienartenRepository galaxienartenRepository;
	private final INebelformenRepository nebelformenRepository;
	private final ISternhaufenformenRepository sternhaufenformenRepository;

	@Inject
	public DatenPojoIdDeepSkyMapper(final IGalaxienformenRepository galaxienformenRepository,
			final IGalaxienartenRepository galaxienartenRepository, final INebelformenRepository nebelformenRepository,
			final ISternhaufenformenRepository sternhaufenformenRepository) {
		this.galaxienformenRepository = galaxienformenRepository;
		this.galaxienartenRepository = galaxienartenRepository;
		this.nebelformenRepository = nebelformenRepository;
		this.sternhaufenformenRepository = sternhaufenformenRepository;
	}

	/**
	 * Sets only the attributes that the checker does not report as unknown. A known name that the
	 * repository cannot find still overwrites the field with whatever getId returns for it.
	 */
	@Override
	public void mapIds(final IElrovanObjektPruefer pruefer, final Daten daten, final int objekttypId) throws SQLException {
		if (!pruefer.isGalaxienformUnbekannt()) {
			daten.setGalaxienform(galaxienformenRepository.getId(pruefer.getGalaxienform()));
		}
		if (!pruefer.isGalaxienartUnbekannt()) {
			daten.setGalaxienart(galaxienartenRepository.getId(pruefer.getGalaxienart()));
		}
		if (!pruefer.isNebelformUnbekannt()) {
			daten.setNebelform(nebelformenRepository.getId(pruefer.getNebelform(), objekttypId));
		}
		if (!pruefer.isSternhaufenformUnbekannt()) {
			daten.setSternhaufenform(sternhaufenformenRepository.getId(pruefer.getSternhaufenform(), objekttypId));
		}
	}

	@Override
	public void mapIds(final Daten daten, final IElrovanObjekt objektInfo) throws SQLException {
		// Null ids, and ids without a matching row, leave the object's value as it was.
		if (daten.getGalaxienform() != null) {
			final Galaxienform form = galaxienformenRepository.read(daten.getGalaxienform());
			if (form != null) {
				objektInfo.setGalaxienform(form.getForm());
			}
		}
		if (daten.getGalaxienart() != null) {
			final Galaxienart art = galaxienartenRepository.read(daten.getGalaxienart());
			if (art != null) {
				objektInfo.setGalaxienart(art.getArt());
			}
		}
		if (daten.getNebelform() != null) {
			final Nebelform form = nebelformenRepository.read(daten.getNebelform());
			if (form != null) {
				objektInfo.setNebelform(form.getForm());
			}
		}
		if (daten.getSternhaufenform() != null) {
			final Sternhaufenform form = sternhaufenformenRepository.read(daten.getSternhaufenform());
			if (form != null) {
				objektInfo.setSternhaufenform(form.getForm());
			}
		}
	}

}
