/*
 * Declares star cluster queries: pair arrays, counts by form and object id, cluster names matching
 * a filter, and discoverer tallies filled into two caller lists.
 */
package de.elrovan.simulationen.dbmodel.kategorien.api;

import java.util.List;

/**
 * Abfragen zu Sternhaufen.
 */
public interface ISternhaufenDAO {

	double[][] getBVundAHSternhaufen(boolean gruppiert);

	double[][] getAlterUndMetalSternhaufen(boolean gruppiert);

	int getAnzahlSternhaufen(String form, int oid);

	String[] getSternhaufenMitSternen(String filter);

	double[][] getHelligkeitUndEntfernungSternhaufen(String typ, double entfernungMax);

	void getEntdeckerVonSternhaufen(List<String> entdeckerNamen, List<Integer> entdeckerNummer);

}
