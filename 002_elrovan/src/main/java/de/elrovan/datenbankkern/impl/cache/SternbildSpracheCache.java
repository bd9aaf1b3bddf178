/*
 * Holds the selected constellation language in a volatile field, so a value set on one thread is
 * seen by readers on other threads; the default is Latin.
 */
package de.elrovan.datenbankkern.impl.cache;

import com.google.inject.Singleton;

import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datenbankkern.api.cache.ISternbildSpracheCache;

/**
 * Hält die eingestellte Sternbildsprache; vor dem ersten Setzen gilt Latein wie in der
 * Standardkonfiguration.
 */
@Singleton
public final class SternbildSpracheCache implements ISternbildSpracheCache {

	private volatile SternbildSprache sternbildSprache = SternbildSprache.LATEINISCH;

	@Override
	public SternbildSprache getSternbildSprache() {
		return sternbildSprache;
	}

	@Override
	public void setSternbildSprache(final SternbildSprache sprache) {
		// Takes the value without a null check, so passing null makes the getter return null.
		sternbildSprache = sprache;
	}

}
