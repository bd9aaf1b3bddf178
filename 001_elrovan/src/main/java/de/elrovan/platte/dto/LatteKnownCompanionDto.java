/*
 * Immutable description of a known companion object that combines catalog identifiers, orbit and
 * size values, and discovery details. The two shorter constructors delegate to the
 * fourteen-argument one, which replaces missing text and category with defaults and normalises the
 * bibcode, so name, type, category and discoverer are never null. Numeric quantities are stored
 * unchecked, and hasPeriod and hasRadius tell callers whether the period and the Earth radius are
 * usable.
 */
package de.elrovan.platte.dto;

import de.elrovan.datamodel.api.ObjektKategorie;

/**
 * Immutable transfer object for a known companion.
 */
public class LatteKnownCompanionDto {

    private final int datenId;

    private final String name;

    private final String type;

    /**
     * Object category.
     * Never null: defaults to PLANETEN when not set.
     */
    private final ObjektKategorie category;

    private final boolean confirmed;

    /**
     * Orbital period in days; NaN means unknown.
     */
    private final double periodDays;

    /**
     * Planet radius in Earth radii; NaN means unknown.
     */
    private final double radiusEarth;

    /**
     * Planet radius in Jupiter radii.
     */
    private final double radiusJupiter;

    /**
     * Semi-major axis in AU.
     */
    private final double semiMajorAxisAu;

    /**
     * Mass in Jupiter masses.
     */
    private final double massJupiter;

    private final String discoveryMethod;

    private final int discoveryYear;

    private final String discoverer;

    /**
     * Bibcode of the reference; null when not set or blank.
     */
    private final String bibcode;

    /**
     * Short form that passes "-" as discoverer and null as bibcode, so the result always has a "-"
     * discoverer and no bibcode.
     */
    public LatteKnownCompanionDto(int datenId,
                                  String name,
                                  String type,
                                  ObjektKategorie category,
                                  boolean confirmed,
                                  double periodDays,
                                  double radiusEarth,
                                  double radiusJupiter,
                                  double semiMajorAxisAu,
                                  double massJupiter,
                                  String discoveryMethod,
                                  int discoveryYear) {
        this(datenId, name, type, category, confirmed, periodDays, radiusEarth,
             radiusJupiter, semiMajorAxisAu, massJupiter, discoveryMethod, discoveryYear, "-", null);
    }

    /**
     * Same as the full constructor with a null bibcode, so hasBibcode returns false; a null
     * discoverer still becomes "-".
     */
    public LatteKnownCompanionDto(int datenId,
                                  String name,
                                  String type,
                                  ObjektKategorie category,
                                  boolean confirmed,
                                  double periodDays,
                                  double radiusEarth,
                                  double radiusJupiter,
                                  double semiMajorAxisAu,
                                  double massJupiter,
                                  String discoveryMethod,
                                  int discoveryYear,
                                  String discoverer) {
        this(datenId, name, type, category, confirmed, periodDays, radiusEarth,
             radiusJupiter, semiMajorAxisAu, massJupiter, discoveryMethod, discoveryYear, discoverer, null);
    }

    public LatteKnownCompanionDto(int datenId,
                                  String name,
                                  String type,
                                  ObjektKategorie category,
                                  boolean confirmed,
                                  double periodDays,
                                  double radiusEarth,
                                  double radiusJupiter,
                                  double semiMajorAxisAu,
                                  double massJupiter,
                                  String discoveryMethod,
                                  int discoveryYear,
                                  String discoverer,
                                  String bibcode) {
        this.datenId = datenId;
        // A null name, type or category falls back to "Unknown", "Exoplanet" or PLANETEN, while
        // empty strings are kept as they are.
        this.name = name != null ? name : "Unknown";
        this.type = type != null ? type : "Exoplanet";
        this.category = category != null ? category : ObjektKategorie.PLANETEN;
        this.confirmed = confirmed;
        // Numeric values are stored without checks, so NaN, zero or negative values pass through;
        // callers should test hasPeriod and hasRadius before relying on them.
        this.periodDays = periodDays;
        this.radiusEarth = radiusEarth;
        this.radiusJupiter = radiusJupiter;
        this.semiMajorAxisAu = semiMajorAxisAu;
        this.massJupiter = massJupiter;
        // discoveryMethod gets no default and may stay null, unlike the other text fields, and
        // discoveryYear is kept as given.
        this.discoveryMethod = discoveryMethod;
        this.discoveryYear = discoveryYear;
        this.discoverer = discoverer != null ? discoverer : "-";
        // A null or whitespace-only bibcode becomes null; otherwise the surrounding whitespace is
        // removed, so " ab " is stored as "ab".
        this.bibcode = (bibcode != null && !bibcode.isBlank()) ? bibcode.trim() : null;
    }

    public int getDatenId() {
        return datenId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public ObjektKategorie getCategory() {
        return category;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public double getPeriodDays() {
        return periodDays;
    }

    public double getRadiusEarth() {
        return radiusEarth;
    }

    public double getRadiusJupiter() {
        return radiusJupiter;
    }

    public double getSemiMajorAxisAu() {
        return semiMajorAxisAu;
    }

    public double getMassJupiter() {
        return massJupiter;
    }

    public String getDiscoveryMethod() {
        return discoveryMethod;
    }

    public int getDiscoveryYear() {
        return discoveryYear;
    }

    public String getDiscoverer() {
        return discoverer;
    }

    /**
     * Bibcode of the reference, trimmed.
     * Null when none was given.
     */
    public String getBibcode() {
        return bibcode;
    }

    /**
     * Given the constructor's normalisation, this is true exactly when a bibcode that is not blank
     * was supplied.
     */
    public boolean hasBibcode() {
        return bibcode != null && !bibcode.isBlank();
    }

    /**
     * Returns {@code true} when this object has a known orbital period > 0.
     */
    public boolean hasPeriod() {
        // Rejects NaN, zero and negative periods: 0.0 and -3.5 give false, while 12.4 gives true.
        // Positive infinity would also pass.
        return !Double.isNaN(periodDays) && periodDays > 0.0;
    }

    /**
     * Returns {@code true} when this object has a known radius > 0 in Earth radii.
     */
    public boolean hasRadius() {
        // Only the Earth-radius field is checked, so an object with a valid radiusJupiter but a
        // NaN radiusEarth reports no radius.
        return !Double.isNaN(radiusEarth) && radiusEarth > 0.0;
    }

    /**
     * Returns {@code true} when the object's category is {@code ObjektKategorie.BR_ZWERGE}.
     */
    public boolean isBrownDwarf() {
        // Because the category defaults to PLANETEN, an object built with a null category is never
        // reported as a brown dwarf.
        return category == ObjektKategorie.BR_ZWERGE;
    }
}
