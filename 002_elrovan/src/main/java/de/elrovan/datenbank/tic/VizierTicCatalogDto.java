/*
 * Carries one TIC row as boxed values, where null means the column was absent or not filled.
 * Getters and setters only store and return values, with no conversion or checks, so units and
 * ranges are whatever the query service wrote in. The class has a no-argument constructor and
 * setters for every field, so it is filled one column at a time.
 */
package de.elrovan.datenbank.tic;

/**
 * Ein Eintrag des TESS Input Catalog (VizieR IV/39/tic82), wie ihn der
 * {@link VizierTicCatalogQueryService} liefert. Nicht gelieferte Spalten bleiben null.
 */
public class VizierTicCatalogDto {

    /** TIC-Nummer */
    private Long ticId;

    /** Hipparcos-Nummer */
    private Integer hipId;

    /** Tycho-2-Bezeichnung */
    private String tyc2Id;

    /** UCAC4-Bezeichnung */
    private String ucac4Id;

    /** 2MASS-Bezeichnung mit fuehrendem J */
    private String twoMassId;

    /** SDSS-DR9-Objekt-ID */
    private Long sdssDr9Id;

    /** AllWISE-Bezeichnung */
    private String wiseaId;

    /** Gaia-DR2-Quellen-ID */
    private Long gaiaDr2Id;

    /** Kepler-Input-Catalog-Nummer */
    private Integer kicId;

    /** Spalte S/G des TIC (STAR oder EXTENDED) */
    private String objectCategory;

    /** Rektaszension J2000 in Stunden */
    private Double raJ2000;

    /** Deklination J2000 in Grad */
    private Double declJ2000;

    /** Entfernung in Parsec */
    private Double distanceInPc;

    /** B-Helligkeit */
    private Double bmag;

    /** V-Helligkeit */
    private Double vmag;

    /** Effektivtemperatur in Kelvin */
    private Double temperatureInKelvin;

    /** Sternradius in Sonnenradien */
    private Double radius;

    /** Sternmasse in Sonnenmassen */
    private Double mass;

    /** Oberflaechenschwerebeschleunigung log g (cgs) */
    private Double logg;

    /** untere Unsicherheit des Radius */
    private Double radiusErrorLower;

    /** obere Unsicherheit des Radius */
    private Double radiusErrorUpper;

    /** untere Unsicherheit der Masse */
    private Double massErrorLower;

    /** obere Unsicherheit der Masse */
    private Double massErrorUpper;

    /** untere Unsicherheit der Effektivtemperatur */
    private Double teffErrorLower;

    /** obere Unsicherheit der Effektivtemperatur */
    private Double teffErrorUpper;

    /** untere Unsicherheit von log g */
    private Double loggErrorLower;

    /** obere Unsicherheit von log g */
    private Double loggErrorUpper;

    /**
     * Returns null when the row had no TIC number, so callers must check before unboxing to long.
     */
    public Long getTicId() {
        return ticId;
    }

    public void setTicId(final Long ticId) {
        this.ticId = ticId;
    }

    /**
     * This is an Integer, not a Long like the TIC number. Unboxing a missing value throws
     * NullPointerException.
     */
    public Integer getHipId() {
        return hipId;
    }

    public void setHipId(final Integer hipId) {
        this.hipId = hipId;
    }

    public String getTyc2Id() {
        return tyc2Id;
    }

    public void setTyc2Id(final String tyc2Id) {
        this.tyc2Id = tyc2Id;
    }

    public String getUcac4Id() {
        return ucac4Id;
    }

    public void setUcac4Id(final String ucac4Id) {
        this.ucac4Id = ucac4Id;
    }

    public String getTwoMassId() {
        return twoMassId;
    }

    /**
     * The stored text keeps the leading J, so compare it with 2MASS names in that form.
     */
    public void setTwoMassId(final String twoMassId) {
        this.twoMassId = twoMassId;
    }

    /**
     * Long is needed because SDSS object IDs are 64-bit values beyond the int range.
     */
    public Long getSdssDr9Id() {
        return sdssDr9Id;
    }

    public void setSdssDr9Id(final Long sdssDr9Id) {
        this.sdssDr9Id = sdssDr9Id;
    }

    public String getWiseaId() {
        return wiseaId;
    }

    public void setWiseaId(final String wiseaId) {
        this.wiseaId = wiseaId;
    }

    /**
     * Gaia source IDs are 64-bit numbers, so they need Long. PhtEbCandidateAnalyzer likewise
     * parses Gaia numbers as long.
     */
    public Long getGaiaDr2Id() {
        return gaiaDr2Id;
    }

    public void setGaiaDr2Id(final Long gaiaDr2Id) {
        this.gaiaDr2Id = gaiaDr2Id;
    }

    /**
     * The KIC number is held as Integer. Null means the star has no KIC entry in the row.
     */
    public Integer getKicId() {
        return kicId;
    }

    public void setKicId(final Integer kicId) {
        this.kicId = kicId;
    }

    /**
     * The text is stored as delivered, such as STAR or EXTENDED, with no mapping to an enum.
     */
    public String getObjectCategory() {
        return objectCategory;
    }

    public void setObjectCategory(final String objectCategory) {
        this.objectCategory = objectCategory;
    }

    /**
     * The value is in hours, not degrees. Multiply by 15 for degrees: 6.0 h is 90.0°.
     */
    public Double getRaJ2000() {
        return raJ2000;
    }

    public void setRaJ2000(final Double raJ2000) {
        this.raJ2000 = raJ2000;
    }

    /**
     * The value is in degrees, so unlike RA no conversion is needed. Valid values lie between -90
     * and +90.
     */
    public Double getDeclJ2000() {
        return declJ2000;
    }

    public void setDeclJ2000(final Double declJ2000) {
        this.declJ2000 = declJ2000;
    }

    /**
     * Null means no distance was given; it is not zero.
     */
    public Double getDistanceInPc() {
        return distanceInPc;
    }

    public void setDistanceInPc(final Double distanceInPc) {
        this.distanceInPc = distanceInPc;
    }

    public Double getBmag() {
        return bmag;
    }

    public void setBmag(final Double bmag) {
        this.bmag = bmag;
    }

    public Double getVmag() {
        return vmag;
    }

    public void setVmag(final Double vmag) {
        this.vmag = vmag;
    }

    public Double getTemperatureInKelvin() {
        return temperatureInKelvin;
    }

    public void setTemperatureInKelvin(final Double temperatureInKelvin) {
        this.temperatureInKelvin = temperatureInKelvin;
    }

    public Double getRadius() {
        return radius;
    }

    public void setRadius(final Double radius) {
        this.radius = radius;
    }

    public Double getMass() {
        return mass;
    }

    public void setMass(final Double mass) {
        this.mass = mass;
    }

    /**
     * The value is a logarithm of the surface gravity in cgs units, not the gravity itself.
     */
    public Double getLogg() {
        return logg;
    }

    public void setLogg(final Double logg) {
        this.logg = logg;
    }

    /**
     * The lower and upper uncertainties are stored separately, so asymmetric errors are kept. The
     * same split applies to mass, Teff and log g.
     */
    public Double getRadiusErrorLower() {
        return radiusErrorLower;
    }

    public void setRadiusErrorLower(final Double radiusErrorLower) {
        this.radiusErrorLower = radiusErrorLower;
    }

    public Double getRadiusErrorUpper() {
        return radiusErrorUpper;
    }

    public void setRadiusErrorUpper(final Double radiusErrorUpper) {
        this.radiusErrorUpper = radiusErrorUpper;
    }

    public Double getMassErrorLower() {
        return massErrorLower;
    }

    public void setMassErrorLower(final Double massErrorLower) {
        this.massErrorLower = massErrorLower;
    }

    public Double getMassErrorUpper() {
        return massErrorUpper;
    }

    public void setMassErrorUpper(final Double massErrorUpper) {
        this.massErrorUpper = massErrorUpper;
    }

    public Double getTeffErrorLower() {
        return teffErrorLower;
    }

    public void setTeffErrorLower(final Double teffErrorLower) {
        this.teffErrorLower = teffErrorLower;
    }

    public Double getTeffErrorUpper() {
        return teffErrorUpper;
    }

    public void setTeffErrorUpper(final Double teffErrorUpper) {
        this.teffErrorUpper = teffErrorUpper;
    }

    public Double getLoggErrorLower() {
        return loggErrorLower;
    }

    public void setLoggErrorLower(final Double loggErrorLower) {
        this.loggErrorLower = loggErrorLower;
    }

    public Double getLoggErrorUpper() {
        return loggErrorUpper;
    }

    public void setLoggErrorUpper(final Double loggErrorUpper) {
        this.loggErrorUpper = loggErrorUpper;
    }
}
