/*
 * Splits a coordinate into whole hours or degrees, whole minutes and fractional seconds, which
 * toDecimal folds into one number.
 */
package de.elrovan.datamodel.api;

/**
 * Eine Koordinate (Rektaszension, Deklination oder geographische Länge) in Stunden bzw. Grad,
 * Minuten und Sekunden.
 */
public interface IKoordinate {

	/**
	 * @return Stunden bzw. Grad
	 */
	int getStunden();

	int getMinuten();

	double getSekunden();

	/**
	 * @return der Wert als Dezimalzahl, z.B. 5h 30m 36s = 5.51
	 */
	double toDecimal();
}
