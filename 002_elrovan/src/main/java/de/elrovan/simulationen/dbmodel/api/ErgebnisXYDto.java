/*
 * Immutable holder for one x/y pair. Both values are boxed, and nothing here prevents either from
 * being null.
 */
package de.elrovan.simulationen.dbmodel.api;

/**
 * Ein Wertepaar (x, y) einer Abfrage, z.B. ein Punkt eines Streudiagramms.
 */
public final class ErgebnisXYDto {

	private final Double x;
	private final Double y;

	/**
	 * @param x Wert der x-Achse
	 * @param y Wert der y-Achse
	 */
	public ErgebnisXYDto(final Double x, final Double y) {
		this.x = x;
		this.y = y;
	}

	public Double getX() {
		return x;
	}

	public Double getY() {
		return y;
	}

}
