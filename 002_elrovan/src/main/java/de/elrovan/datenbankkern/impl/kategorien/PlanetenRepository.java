package de.elrovan.datenbankkern.impl.kategorien;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.api.kategorien.IPlanetenRepository;

import java.util.List;

/**
 * Repository für die Kategorie Planeten.
 */
public final class PlanetenRepository implements IPlanetenRepository {

	private final IIdCacheDAO idCache;

	@Inject
	public PlanetenRepository(final IIdCacheDAO idCache) {
		this.idCache = idCache;
	}

	@Override
	public List<Integer> getObjekttypenidsPlaneten() {
		return idCache.getObjekttypenidsPlaneten();
	}

}
