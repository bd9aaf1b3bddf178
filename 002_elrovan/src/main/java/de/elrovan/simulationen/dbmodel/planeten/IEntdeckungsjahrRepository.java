package de.elrovan.simulationen.dbmodel.planeten;

import java.sql.SQLException;
import java.util.List;

/**
 * Zählt entdeckte Exoplaneten nach Entdeckungsjahr und Entdeckungsmethode.
 */
public interface IEntdeckungsjahrRepository {

	/**
	 * @param jahr das Entdeckungsjahr
	 * @return Anzahl der bestätigten Planeten, die in diesem Jahr entdeckt wurden
	 */
	int countPlanetenProJahr(int jahr) throws SQLException;

	/**
	 * @param jahr das Entdeckungsjahr
	 * @param entdeckungsmethode Name der Entdeckungsmethode, wie er in der Datenbank steht
	 * @return Anzahl der bestätigten Planeten, die in diesem Jahr mit dieser Methode entdeckt wurden
	 */
	int countPlanetenNachMethode(int jahr, String entdeckungsmethode) throws SQLException;

	/**
	 * @return die Namen aller Entdeckungsmethoden der Datenbank, nach ihrer ID geordnet
	 */
	List<String> getAlleEntdeckungsmethoden() throws SQLException;

}
