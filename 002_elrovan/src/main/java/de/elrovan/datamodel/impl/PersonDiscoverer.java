/*
 * An immutable discoverer that is always a person, identified by first and last name. Null names
 * are stored as empty text, so equals, hashCode and toString never encounter null.
 */
package de.elrovan.datamodel.impl;

import de.elrovan.datamodel.api.Discoverer;

import java.util.Objects;

/**
 * Eine Person als Entdecker. Projekte und Teleskope sind die Aufzählungen
 * EntdeckerProjekte und EntdeckerWeltraumteleskope.
 */
public final class PersonDiscoverer implements Discoverer {

	private final String firstname;
	private final String lastname;

	/**
	 * @param firstname Vorname, null wird zu ""
	 * @param lastname Nachname, null wird zu ""
	 */
	public PersonDiscoverer(final String firstname, final String lastname) {
		this.firstname = Objects.requireNonNullElse(firstname, "");
		this.lastname = Objects.requireNonNullElse(lastname, "");
	}

	@Override
	public String getFirstname() {
		return firstname;
	}

	@Override
	public String getLastname() {
		return lastname;
	}

	@Override
	public String getProjectOrTelescopeName() {
		// The last name doubles as the project or telescope name.
		return lastname;
	}

	@Override
	public boolean isPerson() {
		return true;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PersonDiscoverer)) {
			return false;
		}
		final PersonDiscoverer that = (PersonDiscoverer) o;
		// Two persons are equal only if both names match exactly, including case. Because the
		// class is final, no subclass can make this check asymmetric.
		return firstname.equals(that.firstname) && lastname.equals(that.lastname);
	}

	@Override
	public int hashCode() {
		return Objects.hash(firstname, lastname);
	}

	@Override
	public String toString() {
		// trim removes the separating space when one of the names is empty.
		return (firstname + " " + lastname).trim();
	}
}
