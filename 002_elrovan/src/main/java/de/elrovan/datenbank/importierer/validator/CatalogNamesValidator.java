/*
 * Checks each name of an object against its category and returns the cleaned names. Each name is
 * trimmed and tested by a planet-suffix regex, and Katalogerkenner identifies its catalog and that
 * catalog's object category. Three rules then reject planet names for stars, star-catalog names
 * for planets, and deep-sky catalog names for both.
 */
package de.elrovan.datenbank.importierer.validator;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbank.kataloge.KatalogKategorie;
import de.elrovan.datenbank.kataloge.Katalogerkenner;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Prüft die Namen eines Objektes gegen seine Kategorie: ein Stern trägt keinen Planetennamen, ein
 * Planet keinen Namen aus einem Sternkatalog, und beide keinen Namen aus einem Katalog für
 * Galaxien, Nebel oder Sternhaufen.
 */
public class CatalogNamesValidator {

	/**
	 * Planetennamen bestehen aus dem Sternnamen und einem Buchstaben (z.B. "HD 209458 b") oder
	 * einer Kandidatennummer (z.B. "TOI-700.01").
	 */
	private static final Pattern PLANETENNAME = Pattern.compile("(\\s[b-z]|\\.\\d{2})$");

	/** Objektkategorien der Deep-Sky-Kataloge */
	private static final Set<ObjektKategorie> DEEP_SKY = Set.of(ObjektKategorie.GALAXIE_NEBEL, ObjektKategorie.STERNHAUFEN,
			ObjektKategorie.GALAXIENHAUFEN);

	private final Katalogerkenner katalogerkenner;

	public CatalogNamesValidator(final Katalogerkenner katalogerkenner) {
		this.katalogerkenner = katalogerkenner;
	}

	/**
	 * @param namen Namen des Objektes
	 * @param kategorie Kategorie des Objektes
	 * @return die Namen ohne leere Einträge und Doppelte, in ihrer Reihenfolge
	 * @throws InvalidCatalogException wenn ein Name nicht zur Kategorie passt
	 */
	public Set<String> validate(final List<String> namen, final ObjektKategorie kategorie) throws InvalidCatalogException {
		// The LinkedHashSet keeps first-seen order and drops duplicates after trimming, so "HD 1"
		// and " HD 1 " give one entry; blank names are skipped.
		final Set<String> gueltigeNamen = new LinkedHashSet<>();
		for (final String name : namen) {
			if (Check.isEmpty(name) || Check.isEmpty(name.trim())) {
				continue;
			}
			final String bereinigt = name.trim();
			// find on the end anchor: "HD 209458 b" and "TOI-700.01" count as planet names, while
			// an upper-case component as in "alf Cen B" does not.
			final boolean planetenname = PLANETENNAME.matcher(bereinigt).find();
			final Optional<String> katalog = katalogerkenner.ermittleKatalog(bereinigt);
			// This stays null when the name fits no catalog or the catalog file gives no category,
			// and the two catalog rules below are then skipped.
			final ObjektKategorie katalogObjektKategorie = katalog.flatMap(katalogerkenner::getKatalogKategorie)
					.map(KatalogKategorie::getObjektKategorie).orElse(null);
			if (kategorie == ObjektKategorie.STERNE && planetenname) {
				throw new InvalidCatalogException("the planet name '" + bereinigt + "' is not valid for category " + kategorie);
			}
			// A planet may carry a star-catalog name only with a planet suffix; katalog.get()
			// cannot fail here because a non-null catalog category implies a recognized catalog.
			if (kategorie == ObjektKategorie.PLANETEN && !planetenname && katalogObjektKategorie == ObjektKategorie.STERNE) {
				throw new InvalidCatalogException("the star name '" + bereinigt + "' of catalog '" + katalog.get() + "' is not valid for category "
						+ kategorie);
			}
			// Categories other than STERNE and PLANETEN pass all names, and the first offending
			// name aborts the whole call without a partial result.
			if ((kategorie == ObjektKategorie.STERNE || kategorie == ObjektKategorie.PLANETEN) && katalogObjektKategorie != null
					&& DEEP_SKY.contains(katalogObjektKategorie)) {
				throw new InvalidCatalogException("the name '" + bereinigt + "' of catalog '" + katalog.get() + "' is not valid for category "
						+ kategorie);
			}
			gueltigeNamen.add(bereinigt);
		}
		return gueltigeNamen;
	}
}
