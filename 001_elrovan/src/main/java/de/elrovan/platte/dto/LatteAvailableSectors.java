/*
 * Bundles a list of single sector numbers with a list of multi-sector items, and replaces null
 * inputs with empty lists.
 */
package de.elrovan.platte.dto;

import java.util.Collections;
import java.util.List;

public class LatteAvailableSectors {

    private final List<Integer> singleSectors;
    private final List<LatteSectorItem> multiSectors;

    public LatteAvailableSectors(List<Integer> singleSectors, List<LatteSectorItem> multiSectors) {
        // The lists are stored as given, not copied, so changes to a caller's list show through
        // the getters. The empty replacements are immutable.
        this.singleSectors = singleSectors != null ? singleSectors : Collections.emptyList();
        this.multiSectors = multiSectors != null ? multiSectors : Collections.emptyList();
    }

    public List<Integer> getSingleSectors() { 
        return singleSectors; 
    }

    public List<LatteSectorItem> getMultiSectors() { 
        return multiSectors; 
    }
}
