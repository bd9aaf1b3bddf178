package de.elrovan.datenbankkern.api.repos;

/**
 * Reihenfolge, in der die Namen eines Objektes geliefert werden.
 */
public enum ObjektnamenSortierung {

	/** Reihenfolge der Datenbank. */
	KEINE_SORTIERUNG,

	/** Alphabetisch aufsteigend. */
	ALPHABETISCH,

	/** Eigennamen zuerst, dann Bayer-/Flamsteed-/GCVS-Namen, dann die übrigen, jeweils alphabetisch. */
	BEKANNTHEIT

}
