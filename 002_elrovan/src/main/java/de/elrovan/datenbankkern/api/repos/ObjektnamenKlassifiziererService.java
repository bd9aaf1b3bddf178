package de.elrovan.datenbankkern.api.repos;

/**
 * Ordnet einen Objektnamen ein. Die Ergebnisse werden beim Speichern der Namen als Flags in der
 * Tabelle namen abgelegt.
 */
public interface ObjektnamenKlassifiziererService {

	/**
	 * @return ob der Name ein Bayer-, Flamsteed- oder GCVS2-Name ist
	 */
	boolean isBayerFlamsteedGcvs2(String name);

	/**
	 * @return ob der Name ein Eigenname ist (z.B. "Sirius")
	 */
	boolean isCommonName(String name);

}
