/*
 * Each constant carries the integer stored for it, and getType returns it boxed so it can be
 * compared with equals against a column value that may be null.
 */
package de.elrovan.datenbankkern.api.repos;

/**
 * Art eines Entdeckers; der Wert steht in der Spalte entdecker.typ. Ein leerer Wert gilt als
 * Person.
 */
public enum EntdeckerTyp {

	PERSON(1),

	PROJECT(2),

	SPACE_TELESCOPE(3);

	private final Integer type;

	EntdeckerTyp(final int type) {
		this.type = type;
	}

	public Integer getType() {
		return type;
	}

}
