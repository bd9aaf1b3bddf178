package de.elrovan.datamodel.impl;

/**
 * Schätzt die Leuchtkraftklasse eines Sterns.
 */
public interface ILeuchtkraftklassenService {

	/**
	 * @param spektraltyp Spektraltyp mit Unterklasse, z.B. "G2.0"
	 * @param absoluteHelligkeit absolute Helligkeit
	 * @return die geschätzte Leuchtkraftklasse (z.B. "V"), "unbekannt", oder null ohne verwertbare Angaben
	 */
	String predictLk(String spektraltyp, double absoluteHelligkeit);
}
