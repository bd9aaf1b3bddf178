package de.elrovan.simulationen.dbmodel.kategorien.api;

/**
 * Art des Zentralobjekts eines Planetensystems.
 */
public enum ZentralobjektTyp {

	/** alle Sterne außer der Sonne */
	NUR_STERNE,

	/** nur die Sonne (das Sonnensystem) */
	NUR_SONNE,

	/** Braune Zwerge mit Planeten */
	NUR_BRAUNE_ZWERGE

}
