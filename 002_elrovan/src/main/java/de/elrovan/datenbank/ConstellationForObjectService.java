/*
 * Resolves the name of the constellation an object stands in, in the language fixed in the
 * constructor. If the object's own constellation is unknown, it falls back to the object it
 * orbits. It then prefers the name the object already carries and only asks the constellation
 * repository when that name is empty, first looking up the id by code and then reading the row.
 * The language chooses both the getter used on the object and the column read from the table row.
 */
package de.elrovan.datenbank;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.ISternbilderRepository;
import de.elrovan.datenbankkern.querydsl5.Sternbilder;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Liefert die Bezeichnung des Sternbilds, in dem ein Objekt steht, in der eingestellten
 * Sternbildsprache. Kennt das Objekt sein Sternbild nicht, wird das des umkreisten Objekts genommen.
 */
public final class ConstellationForObjectService {

	private final SternbildSprache sprache;
	private final IElrovanObjektRepository elrovanObjektRepository;
	private final ISternbilderRepository sternbilderRepository;

	/**
	 * @param sprache Sprache der Sternbildnamen
	 * @param elrovanObjektRepository zum Lesen des umkreisten Objekts
	 * @param sternbilderRepository zum Nachschlagen eines Namens, der am Objekt fehlt
	 */
	public ConstellationForObjectService(final SternbildSprache sprache,
			final IElrovanObjektRepository elrovanObjektRepository, final ISternbilderRepository sternbilderRepository) {
		this.sprache = sprache;
		this.elrovanObjektRepository = elrovanObjektRepository;
		this.sternbilderRepository = sternbilderRepository;
	}

	/**
	 * @param objekt das Objekt
	 * @return Name des Sternbilds, "unbekannt" (deutsch) oder "unknown" (sonst), wenn es nicht bekannt ist
	 * @throws SQLException Fehler beim Lesen
	 * @throws IOException Fehler beim Lesen des umkreisten Objekts
	 */
	public String getSternbildbezeichnung(final IElrovanObjekt objekt) throws SQLException, IOException {
		// Starts as the object itself and is replaced by the orbited object only when that one
		// could be read, so a parent that read returns as null still leads to the unknown text
		// below.
		IElrovanObjekt mitSternbild = objekt;
		// ein Planet oder Mond steht im Sternbild seines Sterns
		if (objekt.isSternbildUnbekannt() && Check.isFilled(objekt.getUmkreistObjekt())) {
			final IElrovanObjekt umkreist = elrovanObjektRepository.read(objekt.getUmkreistObjekt());
			if (umkreist != null) {
				mitSternbild = umkreist;
			}
		}
		if (mitSternbild.isSternbildUnbekannt()) {
			return SternbildSprache.DEUTSCH.equals(sprache) ? "unbekannt" : "unknown";
		}
		// getName picks the field for the language; with LATEINISCH_ABK it returns the code
		// itself, so this step already succeeds whenever a code is set.
		final String name = getName(mitSternbild);
		if (Check.isFilled(name)) {
			return name;
		}
		// am Objekt steht nur der Code: den Namen aus der Sternbildtabelle holen
		final Integer id = sternbilderRepository.getId(mitSternbild.getSternbildCode());
		// No table row for the code: the raw code is returned as the label.
		if (id == null) {
			return mitSternbild.getSternbildCode();
		}
		final Sternbilder sternbild = sternbilderRepository.read(id);
		switch (sprache) {
			case DEUTSCH:
				return sternbild.getDtbezeichnung();
			case ENGLISCH:
				return sternbild.getEngbezeichnung();
			// Every language other than German and English, LATEINISCH_ABK included, gets the
			// Latin name here.
			default:
				return sternbild.getLatbezeichnung();
		}
	}

	private String getName(final IElrovanObjekt objekt) {
		switch (sprache) {
			case DEUTSCH:
				return objekt.getSternbildDTBezeichnung();
			case ENGLISCH:
				return objekt.getSternbildENGBezeichnung();
			case LATEINISCH_ABK:
				return objekt.getSternbildCode();
			default:
				return objekt.getSternbildLATBezeichnung();
		}
	}
}
