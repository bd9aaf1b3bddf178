/*
 * Declares star queries. These include membership checks by id, value pairs as double[][] filtered
 * mostly by an upper bound and a planets flag, counts by spectral type, star type or luminosity
 * class, and a few map and list results.
 */
package de.elrovan.simulationen.dbmodel.kategorien.api;

import de.elrovan.datenbankkern.api.repos.Pair;
import de.elrovan.simulationen.dbmodel.api.ErgebnisXYDto;

import java.util.List;
import java.util.Map;

/**
 * Abfragen zu Sternen.
 */
public interface ISterneDAO {

	/**
	 * Takes the id of a central object, as does hasSternPlaneten, and answers a yes-or-no question
	 * about the objects assigned to it.
	 */
	boolean hasSternBrauneZwerge(int zugehoerigkeitId);

	double[][] getAlterUndMasse(double obereGrenze, boolean mitPlaneten);

	double[][] getAlterUndMetal(boolean mitPlaneten);

	double[][] getAlterUndAbsH(boolean mitPlaneten);

	double[][] getAlterUndEntfernung(double obereGrenze, boolean mitPlaneten);

	double[][] getAlterUndTemperatur(double obereGrenze, boolean mitPlaneten);

	boolean isStern(int datenId);

	/**
	 * The column is named by a string, so the caller picks which value is paired with age; it is
	 * the only pair query here that takes both an upper and a lower bound.
	 */
	double[][] getAlterUndSpalte(String spaltenName, double obereGrenze, double untereGrenze, boolean mitPlaneten);

	int getNumberOfSptypesForDoubleAndMultipleStarsIn34ly(String spektraltypName);

	int getAnzahlSpektraltypenIn34Ly(String spektraltypName);

	double[][] getHelligkeitUndMasse(double obereGrenze, boolean mitPlaneten);

	double[][] getHelligkeitUndDurchmesser(double obereGrenze, boolean mitPlaneten);

	double[][] getEntfernungUndMetallizitaet(double obereGrenze, boolean mitPlaneten);

	double[][] getMetalUndMasse(double obereGrenze, boolean mitPlaneten);

	double[][] getMasseUndEntfernung(double obereGrenze, boolean mitPlaneten);

	double[][] getMetalUndAH(boolean mitPlaneten);

	double[][] getMetalUndBV(boolean mitPlaneten);

	/**
	 * Returns pairs grouped under string keys instead of the double[][] used by the neighbouring
	 * pair queries.
	 */
	Map<String, List<Pair<Double, Double>>> getMasseUndDurchmesser( double obereGrenze);

	List<String> getSterneMitEntfernung(double obereGrenze);

	double[][] getBvUndMasse(double obereGrenze, boolean mitPlaneten);

	double[][] getEntfernungUndHelligkeit(String spektraltypName, double obereGrenze);

	double[][] getTemperaturUndHelligkeit2(String spektraltypName);

	int getAnzahlSterneMitSpektraltyp(String spektraltypName);

	int getAnzahlSterntypen(String sterntypName);

	int getAnzahlSterntypenIn34Ly(String sterntypName);

	int getAnzahlLeuchtkraftklasse(String leuchtkraftTyp);

	/**
	 * Returns a list of strings, not a number.
	 */
	List<String> getAnzahlPlanetenProMetallizitaet(boolean mitPlaneten);

	int getAnzahlSpektraltypenMitPlaneten(String spektraltypName, boolean mitPlaneten);

	double getHoehstAlter(String spektraltypName);

	double[][] getRadialUndMetal(boolean mitPlaneten);

	double[][] getEntfernungUndRadialgeschwindigkeit(double obereGrenze, boolean mitPlaneten);

	boolean hasSternPlaneten(int zugehoerigkeitId);

	/**
	 * Returns a long, while the other counts here return int.
	 */
	long getNumberOfStarsPerBrightness(double untereGrenze, double obereGrenze);

	/**
	 * Maps strings to counts, limited by an upper bound.
	 */
	Map<String, Integer> getUnbekannteSpektraltypenNachTemperatur(double obereGrenze);

	List<ErgebnisXYDto> getTemperaturAndRadiusForEbs();

}
