/*
 * Declares galaxy and nebula queries that return value pairs as double[][] arrays, counts by form
 * name, and discoverer tallies.
 */
package de.elrovan.simulationen.dbmodel.kategorien.api;

import java.util.List;

/**
 * Abfragen zu Galaxien und Nebeln.
 */
public interface IGalaxienNebelDAO {

	double[][] getEntfernungUndMasseGalaxienNebel();

	double[][] getBVundAHGalaxienNebel(boolean pMitZugehoerigkeit);

	double[][] getMetalUndAlterGalaxienNebel(boolean pMitZugehoerigkeit);

	double[][] getGalaxienFRH(String pForm);

	double[][] getGalaxienFEH(String pForm, double pMaxEntfernung);

	double[][] getEntfernungUndRotverschiebungGalaxienNebel(double pMaxEntfernung);

	int getAnzahlNebelarten(String pFormName);

	int getAnzahlGalaxienarten(String pFormName);

	int getAnzahlGalaxienform(String pFormName);

	/**
	 * Returns nothing, like the other discoverer queries; names and counts come back through the
	 * two lists passed in.
	 */
	void getEntdeckerVonGalaxienNebeln(List<String> pNames, List<Integer> pZaehler);

	double[][] getEntfernungUndRadialgeschwindigkeit(double pMaxEntfernung);

}
