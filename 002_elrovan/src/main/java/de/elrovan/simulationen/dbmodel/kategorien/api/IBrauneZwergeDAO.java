/*
 * Declares the brown dwarf queries: a type check by id, discoverer and discovery-method counts,
 * and value pairs for plotting.
 */
package de.elrovan.simulationen.dbmodel.kategorien.api;

import de.elrovan.datenbankkern.api.repos.Pair;
import de.elrovan.simulationen.dbmodel.api.ErgebnisXYDto;

import java.util.List;

/**
 * Abfragen zu Braunen Zwergen.
 */
public interface IBrauneZwergeDAO {

	boolean isBraunerZwerg(int id);

	/**
	 * Returns nothing, so its results reach the caller through the two lists it receives.
	 */
	void getEntdeckerVonBraunenZwergen(List<String> entdecker, List<Integer> anzahl);

	List<EntdeckungsMethodenStatistik> getAnzahlBrauneZwergeProEntdeckungsmethode();

	List<ErgebnisXYDto> getMasseUndBahnabstand(double maxEntfernung);

	List<Pair<Double, Double>> getDistanceAndTemperatureWithoutHostStar();

	List<Pair<Double, Double>> getDistanceAndTemperatureWithHostStar();

}
