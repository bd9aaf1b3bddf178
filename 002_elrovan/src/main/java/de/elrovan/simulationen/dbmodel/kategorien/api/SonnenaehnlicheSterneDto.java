/*
 * Holds ten immutable bounds, a lower and an upper for each of mass, metallicity, B-V, absolute
 * magnitude and age. They are set once in the constructor and read through getters.
 * ISonnenaehnlicheSterneDAO.getSonnenaehnlicheSterne2 receives the whole set as one parameter
 * object.
 */
package de.elrovan.simulationen.dbmodel.kategorien.api;

/**
 * Grenzen, innerhalb derer ein Stern als sonnenähnlich gilt. Alle Grenzen sind ausschließlich.
 */
public final class SonnenaehnlicheSterneDto {

	/**
	 * The constructor stores each value as given and never compares a minimum with its maximum, so
	 * swapped bounds stay swapped and are passed on that way.
	 */
	private final double masseMinimal;
	private final double masseMaximal;
	private final double metalMinimal;
	private final double metalMaximal;
	private final double bvMinimal;
	private final double bvMaximal;
	/**
	 * For absolute magnitude a smaller number means a brighter star, so this minimum is the bright
	 * end of the range and the maximum the faint end.
	 */
	private final double absoluteHelligkeitMinimal;
	private final double absoluteHelligkeitMaximal;
	private final double alterMinimal;
	private final double alterMaximal;

	/**
	 * @param masseMinimal untere Grenze der Masse (Sonnenmassen)
	 * @param masseMaximal obere Grenze der Masse (Sonnenmassen)
	 * @param metalMinimal untere Grenze der Metallizität
	 * @param metalMaximal obere Grenze der Metallizität
	 * @param bvMinimal untere Grenze des Farbindex B-V
	 * @param bvMaximal obere Grenze des Farbindex B-V
	 * @param absoluteHelligkeitMinimal untere Grenze der absoluten Helligkeit
	 * @param absoluteHelligkeitMaximal obere Grenze der absoluten Helligkeit
	 * @param alterMinimal untere Grenze des Alters (Mrd. Jahre)
	 * @param alterMaximal obere Grenze des Alters (Mrd. Jahre)
	 */
	public SonnenaehnlicheSterneDto(final double masseMinimal, final double masseMaximal, final double metalMinimal,
			final double metalMaximal, final double bvMinimal, final double bvMaximal, final double absoluteHelligkeitMinimal,
			final double absoluteHelligkeitMaximal, final double alterMinimal, final double alterMaximal) {
		// Every field is final and has no setter, so the bounds cannot change after construction,
		// and one instance gives the same values on every read.
		this.masseMinimal = masseMinimal;
		this.masseMaximal = masseMaximal;
		this.metalMinimal = metalMinimal;
		this.metalMaximal = metalMaximal;
		this.bvMinimal = bvMinimal;
		this.bvMaximal = bvMaximal;
		this.absoluteHelligkeitMinimal = absoluteHelligkeitMinimal;
		this.absoluteHelligkeitMaximal = absoluteHelligkeitMaximal;
		this.alterMinimal = alterMinimal;
		this.alterMaximal = alterMaximal;
	}

	/**
	 * The getters return the stored primitives unchanged, with no defaults or conversion of units.
	 */
	public double getMasseMinimal() {
		return masseMinimal;
	}

	public double getMasseMaximal() {
		return masseMaximal;
	}

	public double getMetalMinimal() {
		return metalMinimal;
	}

	public double getMetalMaximal() {
		return metalMaximal;
	}

	public double getBvMinimal() {
		return bvMinimal;
	}

	public double getBvMaximal() {
		return bvMaximal;
	}

	public double getAbsoluteHelligkeitMinimal() {
		return absoluteHelligkeitMinimal;
	}

	public double getAbsoluteHelligkeitMaximal() {
		return absoluteHelligkeitMaximal;
	}

	public double getAlterMinimal() {
		return alterMinimal;
	}

	public double getAlterMaximal() {
		return alterMaximal;
	}

}
