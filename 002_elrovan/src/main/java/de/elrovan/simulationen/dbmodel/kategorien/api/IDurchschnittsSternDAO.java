/*
 * Declares queries for average star values, each controlled by a boolean flag. It also declares
 * averages of B-V and age filtered by a string, and an average keyed on both a B-V value and a
 * luminosity string.
 */
package de.elrovan.simulationen.dbmodel.kategorien.api;

/**
 * Durchschnittswerte der Sterne (Durchschnittsstern).
 */
public interface IDurchschnittsSternDAO {

	double getDurchschnittssternMasse(boolean pBerechneDurchschnittsstern);

	double getDurchschnittssternMetal(boolean pBerechneDurchschnittsstern);

	double getDurchschnittssternBV(boolean pBerechneDurchschnittsstern);

	/**
	 * Unlike the other averages, age is returned as a boxed Double, so callers must allow for
	 * null.
	 */
	Double getDurchschnittssternAlter(boolean pBerechneDurchschnittsstern);

	double getDurchschnittsstern(boolean pBerechneDurchschnittsstern, String pFeld, double pUnebene);

	double getDurchschnittBV(String pLeuchtkraft);

	double getDurchschnittsAlter(String pName);

	double getDurchschnittAHFuerBVUndLK(double pBV, String pLK);

}
