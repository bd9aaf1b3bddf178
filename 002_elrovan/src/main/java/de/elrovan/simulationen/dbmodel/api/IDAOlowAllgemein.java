/*
 * Read-only queries that supply number pairs and series for the simulation charts.
 */
package de.elrovan.simulationen.dbmodel.api;

import com.querydsl.core.types.dsl.NumberPath;

import java.sql.SQLException;
import java.util.List;

/**
 * Einfache Abfragen, die Wertepaare oder Zahlenreihen für die Diagramme der Simulationen liefern.
 */
public interface IDAOlowAllgemein {

	double[][] getDurchmesserHelligkeitAlbedo(double maxDurchmesser, double minDurchmesser);

	double[][] getHelligkeitUndEntfernung(String kategorienName, double min);

	/**
	 * This is the only method here declared to throw SQLException, and it takes the two columns as
	 * QueryDSL NumberPaths.
	 */
	List<ErgebnisXYDto> getDatenFuerSpalten(List<Integer> objektIds, NumberPath<Double> spalte1, NumberPath<Double> spalte2,
			double minSpalte1, double maxSpalte1, double minSpalte2, double maxSpalte2, boolean sonne) throws SQLException;

	double[][] getTemperaturUndHelligkeit(boolean bestaetigt, String kategorienName);

	boolean getDatenFuerSonnensystem(List<String> eingabe, List<String> ausgabe);

}
