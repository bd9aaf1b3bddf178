/*
 * Interface with a getter and a setter for a single SternbildSprache value.
 */
package de.elrovan.datenbankkern.api.cache;

import de.elrovan.datamodel.api.SternbildSprache;

/**
 * Hält die eingestellte Sprache für die Namen der Sternbilder.
 */
public interface ISternbildSpracheCache {

	SternbildSprache getSternbildSprache();

	void setSternbildSprache(SternbildSprache sternbildSprache);

}
