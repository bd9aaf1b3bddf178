/*
 * Turns discoverer data into Discoverer values in two ways. mapTo(Entdecker) follows the stored
 * type: no type or the person type gives a person, the telescope type searches the telescopes,
 * every other type searches the projects, and no match fails. mapTo(String, String) has no type,
 * so it tries projects, then telescopes, then falls back to a person.
 */
package de.elrovan.datenbankkern.helper;

import de.elrovan.datamodel.api.Discoverer;
import de.elrovan.datamodel.api.EntdeckerProjekte;
import de.elrovan.datamodel.api.EntdeckerWeltraumteleskope;
import de.elrovan.datamodel.impl.PersonDiscoverer;
import de.elrovan.datenbankkern.api.repos.EntdeckerTyp;
import de.elrovan.datenbankkern.querydsl5.Entdecker;

/**
 * Erzeugt {@link Discoverer} aus Entdecker-Zeilen der Datenbank oder aus Vor- und Nachnamen.
 * Personen werden zu {@link PersonDiscoverer}, Projekte und Weltraumteleskope zu den Werten von
 * {@link EntdeckerProjekte} und {@link EntdeckerWeltraumteleskope}, deren Name in der Datenbank
 * dem Nachnamen entspricht.
 */
public final class DiscovererMapperUtil {

	private DiscovererMapperUtil() {
	}

	/**
	 * Ein Entdecker ohne Typ gilt als Person.
	 *
	 * @throws IllegalArgumentException wenn der Entdecker fehlt, keinen Nachnamen hat oder ein
	 *             Projekt bzw. Teleskop ist, das keiner der Aufzählungen entspricht
	 */
	public static Discoverer mapTo(final Entdecker entdecker) {
		if (entdecker == null) {
			throw new IllegalArgumentException("entdecker is null");
		}
		pruefeNachname(entdecker.getVorname(), entdecker.getNachname());
		final Integer typ = entdecker.getTyp();
		// A null typ makes the entity a person without any enum lookup.
		if (typ == null || EntdeckerTyp.PERSON.getType().equals(typ)) {
			return new PersonDiscoverer(entdecker.getVorname(), entdecker.getNachname());
		}
		final Discoverer discoverer;
		if (EntdeckerTyp.SPACE_TELESCOPE.getType().equals(typ)) {
			discoverer = findeTeleskop(entdecker.getNachname());
		} else {
			// Every non-null type other than person and telescope, unknown numbers included, is
			// searched among the projects.
			discoverer = findeProjekt(entdecker.getNachname());
		}
		if (discoverer == null) {
			throw new IllegalArgumentException("unknown project or telescope '" + entdecker.getNachname() + "'");
		}
		return discoverer;
	}

	/**
	 * Für Entdecker, wie sie im XML-Format stehen ("Vorname;Nachname"). Ein Nachname, der ein
	 * bekanntes Projekt oder Weltraumteleskop bezeichnet, ergibt dieses, sonst eine Person.
	 *
	 * @throws IllegalArgumentException wenn der Nachname fehlt
	 */
	public static Discoverer mapTo(final String vorname, final String nachname) {
		pruefeNachname(vorname, nachname);
		// Projects are tried before telescopes, so a name present in both enums maps to the
		// project.
		final Discoverer projekt = findeProjekt(nachname);
		if (projekt != null) {
			return projekt;
		}
		final Discoverer teleskop = findeTeleskop(nachname);
		if (teleskop != null) {
			return teleskop;
		}
		// The literal text "null" as first name becomes an empty first name, e.g. ("null", "X")
		// gives a person with first name "" and last name "X".
		return new PersonDiscoverer("null".equals(vorname) ? "" : vorname, nachname);
	}

	private static void pruefeNachname(final String vorname, final String nachname) {
		// Rejects null, blank text and the literal "null", so neither mapTo variant builds a
		// discoverer without a last name.
		if (nachname == null || nachname.isBlank() || "null".equals(nachname)) {
			throw new IllegalArgumentException("discoverer without last name: '" + vorname + ";" + nachname + "'");
		}
	}

	private static Discoverer findeProjekt(final String name) {
		for (final EntdeckerProjekte projekt : EntdeckerProjekte.values()) {
			// Exact, case-sensitive comparison, where the first matching constant in declaration
			// order wins.
			if (projekt.getNameInDatabase().equals(name)) {
				return projekt;
			}
		}
		return null;
	}

	private static Discoverer findeTeleskop(final String name) {
		for (final EntdeckerWeltraumteleskope teleskop : EntdeckerWeltraumteleskope.values()) {
			if (teleskop.getNameInDatabase().equals(name)) {
				return teleskop;
			}
		}
		return null;
	}

}
