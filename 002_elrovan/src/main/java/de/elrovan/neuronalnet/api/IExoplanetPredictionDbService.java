package de.elrovan.neuronalnet.api;

import de.elrovan.datamodel.api.IElrovanObjekt;

import java.util.List;

/**
 * Liefert Sterne mit und ohne bestätigte Planeten als Daten für die Vorhersage von Exoplaneten.
 */
public interface IExoplanetPredictionDbService {

	/**
	 * @param limit höchstens so viele Sterne, die nächsten zuerst
	 * @return Sterne ohne bestätigten Planeten, leer bei einem Fehler
	 */
	List<IElrovanObjekt> listStarsWithoutPlanets(int limit);

	/**
	 * @param suffix Endung des Entdeckungsdatums der Planeten (z.B. ein Jahr)
	 * @return Sterne mit mindestens einem so entdeckten, bestätigten Planeten, leer bei einem Fehler
	 */
	List<IElrovanObjekt> listStarsWithPlanets(int suffix);

}
