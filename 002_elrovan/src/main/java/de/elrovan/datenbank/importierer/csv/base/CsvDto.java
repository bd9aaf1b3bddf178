/*
 * Holds the values of one CSV row about a planet and its host star as a plain mutable object,
 * which import code fills through setters and reads back through getters. Every measured value
 * uses a wrapper type, so null stands for a value the row did not give. The two static
 * istEigenschaftGesetzt helpers give one shared test for this, in which null or an empty string
 * counts as unset. The two alias-name sets start out empty, while the discoverer set starts out
 * null. toString prints the fields in declaration order.
 */
package de.elrovan.datenbank.importierer.csv.base;

import de.elrovan.datenbank.ads.ExoplanetenEntdecker;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

/**
 * Repräsentiert die wichtigsten Werte einer CSV-Zeile.
 */
public final class CsvDto {

    private String planetName;
    private Double planetGrosseHalbachse;
    private Double planetMasse;
    private Double planetRadius;
    private Double planetUmlaufszeit;
    /**
     * Kept as a separate nullable value next to planetUmlaufszeit, with nothing here tying the two
     * together, so either one can be set without the other.
     */
    private Double planetUmlaufszeitError;
    private Double planetExzentrizitaet;
    /**
     * Held as text, not as a number, so no year parsing or range check happens here; an empty
     * string is possible, and istEigenschaftGesetzt treats it as unset.
     */
    private String planetEntdeckungsjahr;
    private String planetEntdeckungsmethode;
    /**
     * Has three states: TRUE, FALSE, or null when the row gave no value. The getter returns this
     * Boolean unchanged.
     */
    private Boolean planetEntdeckungBestaetigt;
    private Double planetTemperatur;
    /**
     * Unlike the two name sets below, this stays null until setPlanetEntdecker is called, so
     * readers must check for null before iterating.
     */
    private Set<ExoplanetenEntdecker> planetEntdecker;
    private String planetEntdeckerBibcode;
    private Double planetTransitBjd;
    private Double planetTransitBjdError;
    private String planetExofopDisposition;
    private String planetStandort;
    private String planetTeleskop;
    private String planetInstrument;

    private String sternName;
    private Double sternEntfernungInPc;
    private Double sternMasse;
    private Double sternRadius;
    private String sternSptyp;
    /**
     * sternRa and sternDecl are stored as strings exactly as set, with no parsing into numbers and
     * no format check.
     */
    private String sternRa;
    private String sternDecl;
    private Double sternSh;
    private Double sternMetallizitaet;
    private Double sternTemperatur;
    private Double sternAlter;
    private Double sternRadialgeschwindigkeit;
    private Double sternBv;

    /**
     * Created empty, so callers can add names through the getter without a null check. Because it
     * is a HashSet, adding the same name twice keeps one entry, and insertion order is not kept.
     */
    private Set<String> weitereSternnamen = new HashSet<>();
    /**
     * Has no setter, so this one set instance lasts as long as the object and is filled only
     * through getWeiterePlanetennamen.
     */
    private Set<String> weiterePlanetennamen = new HashSet<>();
    private String notiz;
    private Timestamp exofopEntryCreated;
    /**
     * Null when unknown. Code that unboxes it into an int must check first, or a
     * NullPointerException is thrown.
     */
    private Integer numberOfStarsInSystem;
    /**
     * A primitive, so it is false until setToiList(true) is called; there is no separate unknown
     * state.
     */
    private boolean toiList;

    /**
     * A value counts as set only if it is non-null and has at least one character. For example, ""
     * gives false, but " " gives true because nothing is trimmed. Passing a bare null literal does
     * not compile, because it fits both overloads equally well.
     */
    public static boolean istEigenschaftGesetzt(final String wert) {
        return wert != null && !wert.isEmpty();
    }

    /**
     * Only null counts as unset; 0.0, negative numbers and NaN all count as set.
     */
    public static boolean istEigenschaftGesetzt(final Double wert) {
        return wert != null;
    }


    public boolean isToiList() {
        return toiList;
    }

    public void setToiList(final boolean toiList) {
        this.toiList = toiList;
    }

    /**
     * Returns the stored set itself, not a copy, so adding to the result changes this object and
     * what toString prints.
     */
    public Set<String> getWeiterePlanetennamen() {
        return weiterePlanetennamen;
    }

    public void setPlanetEntdeckungBestaetigt(final Boolean planetEntdeckungBestaetigt) {
        this.planetEntdeckungBestaetigt = planetEntdeckungBestaetigt;
    }

    /**
     * May return null. Using the result directly in an if statement or a boolean expression then
     * throws a NullPointerException during unboxing.
     */
    public Boolean isPlanetEntdeckungBestaetigt() {
        return this.planetEntdeckungBestaetigt;
    }

    public void setPlanetTemperatur(final Double planetTemperatur) {
        this.planetTemperatur = planetTemperatur;
    }

    public Double getPlanetTemperatur() {
        return planetTemperatur;
    }

    public void setSternBv(final Double sternBv) {
        this.sternBv = sternBv;
    }

    public Double getSternBv() {
        return sternBv;
    }

    /**
     * Replaces the reference outright, so the caller's set is now shared with this object. Passing
     * null removes the empty default that getWeitereSternnamen otherwise returns.
     */
    public void setWeitereSternnamen(final Set<String> weitereSternnamen) {
        this.weitereSternnamen = weitereSternnamen;
    }

    /**
     * Returns the stored set, so a caller's additions land here; after setWeitereSternnamen(null)
     * it returns null.
     */
    public Set<String> getWeitereSternnamen() {
        return this.weitereSternnamen;
    }

    public Double getSternRadialgeschwindigkeit() {
        return sternRadialgeschwindigkeit;
    }

    public void setSternRadialgeschwindigkeit(final Double sternRadialgeschwindigkeit) {
        this.sternRadialgeschwindigkeit = sternRadialgeschwindigkeit;
    }

    public void setPlanetGrosseHalbachse(final Double planetGrosseHalbachse) {
        this.planetGrosseHalbachse = planetGrosseHalbachse;
    }

    public Double getPlanetGrosseHalbachse() {
        return planetGrosseHalbachse;
    }

    public String getPlanetName() {
        return planetName;
    }

    public void setPlanetName(final String planetName) {
        this.planetName = planetName;
    }

    public Double getPlanetMasse() {
        return planetMasse;
    }

    public void setPlanetMasse(final Double planetMasse) {
        this.planetMasse = planetMasse;
    }

    public Double getPlanetRadius() {
        return planetRadius;
    }

    public void setPlanetRadius(final Double planetRadius) {
        this.planetRadius = planetRadius;
    }

    public String getSternName() {
        return sternName;
    }

    public void setSternName(final String sternName) {
        this.sternName = sternName;
    }

    public void setSternEntfernungInPc(final Double sternEntfernungInPc) {
        this.sternEntfernungInPc = sternEntfernungInPc;
    }

    public Double getSternEntfernungInPc() {
        return sternEntfernungInPc;
    }

    public void setSternSptyp(final String sternSptyp) {
        this.sternSptyp = sternSptyp;
    }

    public String getSternSptyp() {
        return sternSptyp;
    }

    public Double getSternMasse() {
        return sternMasse;
    }

    public void setSternMasse(final Double sternMasse) {
        this.sternMasse = sternMasse;
    }

    public String getSternDecl() {
        return sternDecl;
    }

    public String getSternRa() {
        return sternRa;
    }

    public void setSternDecl(final String sternDecl) {
        this.sternDecl = sternDecl;
    }

    public void setSternRa(final String sternRa) {
        this.sternRa = sternRa;
    }

    public Double getSternSh() {
        return sternSh;
    }

    public void setSternSh(final Double sternSh) {
        this.sternSh = sternSh;
    }

    public Double getSternMetallizitaet() {
        return sternMetallizitaet;
    }

    public void setSternMetallizitaet(final Double sternMetallizitaet) {
        this.sternMetallizitaet = sternMetallizitaet;
    }

    public Double getSternTemperatur() {
        return sternTemperatur;
    }

    public void setSternTemperatur(final Double sternTemperatur) {
        this.sternTemperatur = sternTemperatur;
    }

    public Double getPlanetUmlaufszeit() {
        return planetUmlaufszeit;
    }

    public void setPlanetUmlaufszeit(final Double planetUmlaufszeit) {
        this.planetUmlaufszeit = planetUmlaufszeit;
    }

    public Double getPlanetExzentrizitaet() {
        return planetExzentrizitaet;
    }

    public void setPlanetExzentrizitaet(final Double planetExzentrizitaet) {
        this.planetExzentrizitaet = planetExzentrizitaet;
    }

    public String getPlanetEntdeckungsjahr() {
        return planetEntdeckungsjahr;
    }

    public void setPlanetEntdeckungsjahr(final String planetEntdeckungsjahr) {
        this.planetEntdeckungsjahr = planetEntdeckungsjahr;
    }

    public String getPlanetEntdeckungsmethode() {
        return planetEntdeckungsmethode;
    }

    public void setPlanetEntdeckungsmethode(final String planetEntdeckungsmethode) {
        this.planetEntdeckungsmethode = planetEntdeckungsmethode;
    }

    public Double getSternAlter() {
        return sternAlter;
    }

    public void setSternAlter(final Double sternAlter) {
        this.sternAlter = sternAlter;
    }

    public void setSternRadius(final Double sternRadius) {
        this.sternRadius = sternRadius;
    }

    public Double getSternRadius() {
        return sternRadius;
    }

    /**
     * Returns the stored set or null, with nothing copied.
     */
    public Set<ExoplanetenEntdecker> getPlanetEntdecker() {
        return planetEntdecker;
    }

    public void setPlanetEntdecker(final Set<ExoplanetenEntdecker> planetEntdecker) {
        this.planetEntdecker = planetEntdecker;
    }

    public String getNotiz() {
        return notiz;
    }

    public void setNotiz(final String notiz) {
        this.notiz = notiz;
    }

    public Double getPlanetUmlaufszeitError() {
        return planetUmlaufszeitError;
    }

    public void setPlanetUmlaufszeitError(final Double planetUmlaufszeitError) {
        this.planetUmlaufszeitError = planetUmlaufszeitError;
    }

    public Double getPlanetTransitBjd() {
        return planetTransitBjd;
    }

    public void setPlanetTransitBjd(final Double planetTransitBjd) {
        this.planetTransitBjd = planetTransitBjd;
    }

    public Double getPlanetTransitBjdError() {
        return planetTransitBjdError;
    }

    public void setPlanetTransitBjdError(final Double planetTransitBjdError) {
        this.planetTransitBjdError = planetTransitBjdError;
    }

    /**
     * The Timestamp object is stored and returned as is, and Timestamp is mutable, so a caller
     * changing it also changes this object.
     */
    public Timestamp getExofopEntryCreated() {
        return exofopEntryCreated;
    }

    public void setExofopEntryCreated(final Timestamp exofopEntryCreated) {
        this.exofopEntryCreated = exofopEntryCreated;
    }

    public String getPlanetExofopDisposition() {
        return planetExofopDisposition;
    }

    public void setPlanetExofopDisposition(final String planetExofopDisposition) {
        this.planetExofopDisposition = planetExofopDisposition;
    }

    public Integer getNumberOfStarsInSystem() {
        return numberOfStarsInSystem;
    }

    public void setNumberOfStarsInSystem(final Integer numberOfStarsInSystem) {
        this.numberOfStarsInSystem = numberOfStarsInSystem;
    }

    public String getPlanetEntdeckerBibcode() {
        return planetEntdeckerBibcode;
    }

    public void setPlanetEntdeckerBibcode(final String planetEntdeckerBibcode) {
        this.planetEntdeckerBibcode = planetEntdeckerBibcode;
    }

    public String getPlanetInstrument() {
        return planetInstrument;
    }

    public void setPlanetInstrument(final String planetInstrument) {
        this.planetInstrument = planetInstrument;
    }

    public String getPlanetStandort() {
        return planetStandort;
    }

    public void setPlanetStandort(final String planetStandort) {
        this.planetStandort = planetStandort;
    }

    public String getPlanetTeleskop() {
        return planetTeleskop;
    }

    public void setPlanetTeleskop(final String planetTeleskop) {
        this.planetTeleskop = planetTeleskop;
    }

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes and numbers are not. A null string therefore
        // prints as planetName='null', which looks the same as the text "null". Sets print through
        // their own toString, and the order of names from the HashSets is not fixed.
        return "CsvDto{" +
                "planetName='" + planetName + '\'' +
                ", planetGrosseHalbachse=" + planetGrosseHalbachse +
                ", planetMasse=" + planetMasse +
                ", planetRadius=" + planetRadius +
                ", planetUmlaufszeit=" + planetUmlaufszeit +
                ", planetUmlaufszeitError=" + planetUmlaufszeitError +
                ", planetExzentrizitaet=" + planetExzentrizitaet +
                ", planetEntdeckungsjahr='" + planetEntdeckungsjahr + '\'' +
                ", planetEntdeckungsmethode='" + planetEntdeckungsmethode + '\'' +
                ", planetEntdeckungBestaetigt=" + planetEntdeckungBestaetigt +
                ", planetTemperatur=" + planetTemperatur +
                ", planetEntdecker=" + planetEntdecker +
                ", planetEntdeckerBibcode='" + planetEntdeckerBibcode + '\'' +
                ", planetTransitBjd=" + planetTransitBjd +
                ", planetTransitBjdError=" + planetTransitBjdError +
                ", planetExofopDisposition='" + planetExofopDisposition + '\'' +
                ", planetStandort='" + planetStandort + '\'' +
                ", planetTeleskop='" + planetTeleskop + '\'' +
                ", planetInstrument='" + planetInstrument + '\'' +
                ", sternName='" + sternName + '\'' +
                ", sternEntfernungInPc=" + sternEntfernungInPc +
                ", sternMasse=" + sternMasse +
                ", sternRadius=" + sternRadius +
                ", sternSptyp='" + sternSptyp + '\'' +
                ", sternRa='" + sternRa + '\'' +
                ", sternDecl='" + sternDecl + '\'' +
                ", sternSh=" + sternSh +
                ", sternMetallizitaet=" + sternMetallizitaet +
                ", sternTemperatur=" + sternTemperatur +
                ", sternAlter=" + sternAlter +
                ", sternRadialgeschwindigkeit=" + sternRadialgeschwindigkeit +
                ", sternBv=" + sternBv +
                ", weitereSternnamen=" + weitereSternnamen +
                ", weiterePlanetennamen=" + weiterePlanetennamen +
                ", notiz='" + notiz + '\'' +
                ", exofopEntryCreated=" + exofopEntryCreated +
                ", numberOfStarsInSystem=" + numberOfStarsInSystem +
                '}';
    }

}
