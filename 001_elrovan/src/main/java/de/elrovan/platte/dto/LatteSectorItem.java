package de.elrovan.platte.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Represents an item in the sector selection ComboBox.
 * For single-sector mode: either "Alle" (all sectors) or a specific sector number.
 * For multi-sector groups: an item with sector=null and multiSectors set.
 */
public class LatteSectorItem {

    /**
     * sector is set only for a single-sector item; "Alle" and multi-sector items leave it null and
     * are told apart by multiSectors.
     */
    private final Integer sector;
    private final String displayName;
    private final List<Integer> multiSectors;

    /**
     * Creates an item covering several sectors for multi-sector mode.
     *
     * @param displayName display name
     * @param sectors     list of sectors
     */
    public LatteSectorItem(String displayName, List<Integer> sectors) {
        this.sector = null;
        this.displayName = displayName;
        // The list is copied, so later changes to the caller's list do not reach the item. A null
        // or empty list yields an item for which isAll() is true, not isMultiSector().
        this.multiSectors = sectors != null ? new ArrayList<>(sectors) : Collections.emptyList();
    }

    /**
     * Creates an "Alle" (all sectors) item for single-sector mode.
     *
     * @param displayName display text, falls back to "Alle" when null or blank
     */
    public LatteSectorItem(String displayName) {
        this.sector = null;
        this.displayName = (displayName != null && !displayName.isBlank()) ? displayName : "Alle";
        this.multiSectors = Collections.emptyList();
    }

    /**
     * Creates an item for a specific sector.
     *
     * @param sector sector number
     */
    public LatteSectorItem(int sector) {
        this.sector = sector;
        this.displayName = String.valueOf(sector);
        // Null here, not empty; getMultiSectors() still returns an empty list for this item.
        this.multiSectors = null;
    }

    /**
     * Returns true if this item represents all sectors in single-sector mode.
     */
    public boolean isAll() {
        // A null or empty sector list counts as "all", so this and isMultiSector() never both
        // return true.
        return sector == null && (multiSectors == null || multiSectors.isEmpty());
    }

    /**
     * Returns true if this item represents all sectors simultaneously (multi-sector mode).
     */
    public boolean isMultiSector() {
        return sector == null && multiSectors != null && !multiSectors.isEmpty();
    }

    /**
     * Returns the specific sector number, or null if no single sector is selected.
     */
    public Integer getSector() {
        return sector;
    }

    /**
     * Returns the list of sectors for multi-sector mode, or empty list otherwise.
     */
    public List<Integer> getMultiSectors() {
        // Read-only view; callers cannot change the stored list through it.
        return multiSectors != null ? Collections.unmodifiableList(multiSectors) : Collections.emptyList();
    }

    /**
     * Returns the display name for the ComboBox.
     */
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatteSectorItem that)) {
            // Lets an item match a bare sector number: the item for 5 equals Integer 5. An "Alle"
            // item never matches an Integer, because its sector is null.
            if (o instanceof Integer i) {
                return Objects.equals(sector, i);
            }
            return false;
        }
        // Two "Alle" items with different display texts are not equal.
        return Objects.equals(sector, that.sector)
                && Objects.equals(displayName, that.displayName)
                && Objects.equals(multiSectors, that.multiSectors);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sector, displayName, multiSectors);
    }
}
