/*
 * Each method takes the database ids of the member stars and returns one average as a double.
 * Callers must test for the -100-or-below marker before using the result.
 */
package de.elrovan.datenbank.dbmodel.api;

import java.util.Collection;

/**
 * Durchschnittswerte über die Mitglieder eines Sternhaufens, Nebels oder einer Galaxie.
 * Ein Wert von -100 oder kleiner bedeutet: kein Wert.
 */
public interface IBerechnungDurchschnittDAO {

	double berechneDurchschnittScheinbareHelligkeit(Collection<Integer> sternIds);

	double berechneDurchschnittBV(Collection<Integer> sternIds);

	double berechneDurchschnittMetal(Collection<Integer> sternIds);

	double berechneDurchschnittRadialgeschwindigkeit(Collection<Integer> sternIds);

	double berechneDurchschnittsAlter(Collection<Integer> sternIds);
}
