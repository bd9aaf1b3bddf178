/*
 * Resolves constellations from the Sternbilder table, either by Latin abbreviation or by German,
 * English or Latin name. It also builds a full ISternbild with its pictures and the objects it
 * contains, read from the zt link table. findeUeberNamen is the shared name lookup behind
 * getIdVonNamen, getSternbild, getSternbildGenitiv and getSternbildLateinisch. getId and
 * getSternbild both add the abbreviation as a second key, but they try the two keys in opposite
 * order.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;
import com.querydsl.core.types.dsl.StringPath;

import de.elrovan.datamodel.api.ISternbild;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datamodel.impl.Sternbild;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.ISternbilderRepository;
import de.elrovan.datenbankkern.api.repos.SternbildIdUndCode;
import de.elrovan.datenbankkern.querydsl5.QBilder;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.datenbankkern.querydsl5.QSternbilder;
import de.elrovan.datenbankkern.querydsl5.QZt;
import de.elrovan.datenbankkern.querydsl5.Sternbilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Repository für Sternbilder (Tabelle Sternbilder). Bilder eines Sternbildes stehen in der
 * Zwischentabelle zt ohne Datenid, Objekte im Sternbild mit ihrer Datenid.
 */
public final class SternbilderRepository implements ISternbilderRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QSternbilder qSternbilder = QSternbilder.sternbilder;

	@Inject
	public SternbilderRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public Integer getId(final String codeOderName) throws SQLException {
		if (codeOderName == null) {
			return null;
		}
		// The abbreviation is tried first, and the text is treated as a name only when it matches
		// nothing. So "Ori" resolves through latabk and "Orion" through the name columns.
		final Integer id = datenbankverbinder.getQueryFactory()
				.select(qSternbilder.id)
				.from(qSternbilder)
				.where(qSternbilder.latabk.eq(codeOderName))
				.fetchFirst();
		if (id != null) {
			return id;
		}
		return getIdVonNamen(codeOderName);
	}

	@Override
	public Integer getIdVonNamen(final String name) throws SQLException {
		final Sternbilder sternbild = findeUeberNamen(name);
		return sternbild == null ? null : sternbild.getId();
	}

	/**
	 * A match in any of the three name columns counts, and the first matching row wins. A null
	 * name returns null without a query.
	 */
	private Sternbilder findeUeberNamen(final String name) {
		if (name == null) {
			return null;
		}
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qSternbilder)
				.where(qSternbilder.dtbezeichnung.eq(name)
						.or(qSternbilder.engbezeichnung.eq(name))
						.or(qSternbilder.latbezeichnung.eq(name)))
				.fetchFirst();
	}

	@Override
	public Sternbilder read(final int id) throws SQLException {
		return datenbankverbinder.getQueryFactory()
				.selectFrom(qSternbilder)
				.where(qSternbilder.id.eq(id))
				.fetchFirst();
	}

	@Override
	public ISternbild getSternbild(final String name) throws SQLException {
		// Names are tried before the abbreviation here, the reverse of getId. A text that is both
		// a name and an abbreviation may therefore resolve differently in the two methods.
		Sternbilder s = findeUeberNamen(name);
		if (s == null && name != null) {
			s = datenbankverbinder.getQueryFactory()
					.selectFrom(qSternbilder)
					.where(qSternbilder.latabk.eq(name))
					.fetchFirst();
		}
		if (s == null) {
			return null;
		}
		final QZt qZt = QZt.zt;
		final QBilder qBilder = QBilder.bilder;
		final QNamen qNamen = QNamen.namen1;

		// Pictures are the zt rows for this constellation whose datenid is null, joined to bilder
		// and sorted by their bild text.
		final List<String> bilder = new ArrayList<>(datenbankverbinder.getQueryFactory()
				.select(qBilder.bild)
				.from(qZt)
				.join(qBilder)
				.on(qBilder.id.eq(qZt.bildid))
				.where(qZt.sternbildid.eq(s.getId()).and(qZt.datenid.isNull()))
				.orderBy(qBilder.bild.asc())
				.fetch());

		// je Objekt im Sternbild der erste gespeicherte Name
		final List<String> objekte = new ArrayList<>();
		// Each distinct datenid linked to the constellation costs one more query. The name with
		// the lowest namen id is taken, and objects without any name are skipped. For example, if
		// datenid 5 has "M42" at id 20 and another name at id 21, and datenid 9 has no name, the
		// result is ["M42"].
		for (final Integer datenid : datenbankverbinder.getQueryFactory()
				.selectDistinct(qZt.datenid)
				.from(qZt)
				.where(qZt.sternbildid.eq(s.getId()).and(qZt.datenid.isNotNull()))
				.fetch()) {
			final String objektname = datenbankverbinder.getQueryFactory()
					.select(qNamen.namen)
					.from(qNamen)
					.where(qNamen.datenid.eq(datenid))
					.orderBy(qNamen.id.asc())
					.fetchFirst();
			if (objektname != null) {
				objekte.add(objektname);
			}
		}

		// The row columns are copied one by one onto a new Sternbild; the von and bis columns give
		// the RA and declination range.
		final ISternbild sternbild = new Sternbild();
		sternbild.setBilder(bilder);
		sternbild.setObjekteImSternbild(objekte);
		sternbild.setSternbildBisDECL(s.getBisdecl());
		sternbild.setSternbildBisRA(s.getBisra());
		sternbild.setSternbildCode(s.getLatabk());
		sternbild.setSternbildDTBezeichnung(s.getDtbezeichnung());
		sternbild.setSternbildENGBezeichnung(s.getEngbezeichnung());
		sternbild.setSternbildGenitiv(s.getLatgenitiv());
		sternbild.setSternbildLATBezeichnung(s.getLatbezeichnung());
		sternbild.setSternbildVonDECL(s.getVondecl());
		sternbild.setSternbildVonRA(s.getVonra());
		return sternbild;
	}

	@Override
	public String getSternbildGenitiv(final String name) throws SQLException {
		final Sternbilder s = findeUeberNamen(name);
		return s == null ? null : s.getLatgenitiv();
	}

	@Override
	public String getSternbildLateinisch(final String name) throws SQLException {
		final Sternbilder s = findeUeberNamen(name);
		return s == null ? null : s.getLatbezeichnung();
	}

	@Override
	public List<String> getSternbilderNamen(final SternbildSprache sprache) throws SQLException {
		final StringPath spalte;
		// A null sprache falls through to the German column. The chosen column also serves as the
		// sort key.
		if (SternbildSprache.ENGLISCH.equals(sprache)) {
			spalte = qSternbilder.engbezeichnung;
		} else if (SternbildSprache.LATEINISCH.equals(sprache)) {
			spalte = qSternbilder.latbezeichnung;
		} else if (SternbildSprache.LATEINISCH_ABK.equals(sprache)) {
			spalte = qSternbilder.latabk;
		} else {
			// wie in ZwischentabellenRepository: alle anderen Sprachen zeigen den deutschen Namen
			spalte = qSternbilder.dtbezeichnung;
		}
		return datenbankverbinder.getQueryFactory()
				.select(spalte)
				.from(qSternbilder)
				.orderBy(spalte.asc())
				.fetch();
	}

	@Override
	public List<SternbildIdUndCode> findAll() {
		// Each row becomes a pair of key and Latin abbreviation, ordered by key. The resulting
		// list comes from toList and cannot be modified.
		return datenbankverbinder.getQueryFactory()
				.select(qSternbilder.id, qSternbilder.latabk)
				.from(qSternbilder)
				.orderBy(qSternbilder.id.asc())
				.fetch()
				.stream()
				.map(t -> new SternbildIdUndCode(t.get(qSternbilder.id), t.get(qSternbilder.latabk)))
				.toList();
	}

}
