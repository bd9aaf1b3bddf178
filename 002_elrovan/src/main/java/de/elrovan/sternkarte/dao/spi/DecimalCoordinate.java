package de.elrovan.sternkarte.dao.spi;

/**
 * Koordinate eines Objektes in Dezimalschreibweise.
 *
 * @param ra Rektaszension in Stunden
 * @param decl Deklination in Grad
 */
public record DecimalCoordinate(Double ra, Double decl) {
}
