/*
 * Carries a flat record of numeric, text and timestamp values as a mutable bean. It has one
 * private field per value, a plain getter and setter for each, and a toString that lists every
 * field by name. All fields are wrapper types, so null means unset and is the starting value of
 * every field in a new object; unboxing a null getter result into a primitive throws
 * NullPointerException. The @NotNull and @Size annotations are Bean Validation constraints that
 * apply only when a validator checks the object, and no setter checks them.
 */
package de.elrovan.datenbankkern.querydsl5;

import java.sql.Timestamp;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class Daten {

    private Double ah;

    private Double albedo;

    /**
     * autor is the only field that is both required and length-bounded: a validator rejects null
     * or more than 255 characters, but setAutor stores any value as given.
     */
    @Size(max = 255)
    @NotNull
    private String autor;

    @Size(max = 19)
    private String bibcode;

    private Double bv;

    private Double decl;

    private Double durchmesser;

    private Double durchmesser2;

    /**
     * As a Boolean this has three states: true, false, and null for unknown.
     */
    private Boolean entdeckungbestaetigt;

    /**
     * The date is stored as text of at most 10 characters, independently of entdeckungsjahr;
     * neither setter fills in the other.
     */
    @Size(max = 10)
    private String entdeckungsdatum;

    private Integer entdeckungsjahr;

    /**
     * This is stored as a plain Integer, and the class resolves nothing from it. A table of the
     * same name is among those dropped by DatenbankSchemaGenerator.
     */
    private Integer entdeckungsmethode;

    private Double entfernung;

    private Double exzentritaet;

    private Double flaechenhelligkeit;

    private Integer galaxienart;

    private Integer galaxienform;

    private Double geschwindigkeit;

    /**
     * This is required when validated, like objektid and stamp, but the class assigns no value, so
     * id stays null until setId is called.
     */
    @NotNull
    private Integer id;

    private Integer lumin;

    private Double masse;

    private Double metallizitaet;

    private Integer nebelform;

    @NotNull
    private Integer objektid;

    /**
     * Neither ra nor decl is range-checked, so any Double, including NaN, is accepted.
     */
    private Double ra;

    private Double rotverschiebung;

    private Double sh;

    private Integer spektralklasse;

    /**
     * No code here links spektralklasse2 to spektralklasse, or durchmesser2 to durchmesser; each
     * pair is set independently.
     */
    private Integer spektralklasse2;

    @NotNull
    private Timestamp stamp;

    /**
     * Because this is an Integer and not a Boolean, any whole number or null can be stored.
     */
    private Integer sternentstehung;

    private Integer sternhaufenform;

    private Double temperatur;

    private Double umlaufszeit;

    private Integer zugehoerigkeit;

    /**
     * Every getter returns the field exactly as stored, with no default, so an unset value comes
     * back as null and not as zero.
     */
    public Double getAh() {
        return ah;
    }

    public void setAh(final Double pAh) {
        ah = pAh;
    }

    public Double getAlbedo() {
        return albedo;
    }

    public void setAlbedo(final Double pAlbedo) {
        albedo = pAlbedo;
    }

    public String getAutor() {
        return autor;
    }

    public void setAutor(final String pAutor) {
        autor = pAutor;
    }

    public String getBibcode() {
        return bibcode;
    }

    public void setBibcode(final String pBibcode) {
        bibcode = pBibcode;
    }

    public Double getBv() {
        return bv;
    }

    public void setBv(final Double pBv) {
        bv = pBv;
    }

    public Double getDecl() {
        return decl;
    }

    public void setDecl(final Double pDecl) {
        decl = pDecl;
    }

    public Double getDurchmesser() {
        return durchmesser;
    }

    public void setDurchmesser(final Double pDurchmesser) {
        durchmesser = pDurchmesser;
    }

    public Double getDurchmesser2() {
        return durchmesser2;
    }

    public void setDurchmesser2(final Double pDurchmesser2) {
        durchmesser2 = pDurchmesser2;
    }

    /**
     * This may return null, and using the result directly as an if condition unboxes it and throws
     * NullPointerException when the value is unset.
     */
    public Boolean getEntdeckungbestaetigt() {
        return entdeckungbestaetigt;
    }

    public void setEntdeckungbestaetigt(final Boolean pEntdeckungbestaetigt) {
        entdeckungbestaetigt = pEntdeckungbestaetigt;
    }

    public String getEntdeckungsdatum() {
        return entdeckungsdatum;
    }

    public void setEntdeckungsdatum(final String pEntdeckungsdatum) {
        entdeckungsdatum = pEntdeckungsdatum;
    }

    public Integer getEntdeckungsjahr() {
        return entdeckungsjahr;
    }

    public void setEntdeckungsjahr(final Integer pEntdeckungsjahr) {
        entdeckungsjahr = pEntdeckungsjahr;
    }

    public Integer getEntdeckungsmethode() {
        return entdeckungsmethode;
    }

    public void setEntdeckungsmethode(final Integer pEntdeckungsmethode) {
        entdeckungsmethode = pEntdeckungsmethode;
    }

    public Double getEntfernung() {
        return entfernung;
    }

    public void setEntfernung(final Double pEntfernung) {
        entfernung = pEntfernung;
    }

    public Double getExzentritaet() {
        return exzentritaet;
    }

    public void setExzentritaet(final Double pExzentritaet) {
        exzentritaet = pExzentritaet;
    }

    public Double getFlaechenhelligkeit() {
        return flaechenhelligkeit;
    }

    public void setFlaechenhelligkeit(final Double pFlaechenhelligkeit) {
        flaechenhelligkeit = pFlaechenhelligkeit;
    }

    public Integer getGalaxienart() {
        return galaxienart;
    }

    public void setGalaxienart(final Integer pGalaxienart) {
        galaxienart = pGalaxienart;
    }

    public Integer getGalaxienform() {
        return galaxienform;
    }

    public void setGalaxienform(final Integer pGalaxienform) {
        galaxienform = pGalaxienform;
    }

    public Double getGeschwindigkeit() {
        return geschwindigkeit;
    }

    public void setGeschwindigkeit(final Double pGeschwindigkeit) {
        geschwindigkeit = pGeschwindigkeit;
    }

    public Integer getId() {
        return id;
    }

    public void setId(final Integer pId) {
        id = pId;
    }

    public Integer getLumin() {
        return lumin;
    }

    public void setLumin(final Integer pLumin) {
        lumin = pLumin;
    }

    public Double getMasse() {
        return masse;
    }

    public void setMasse(final Double pMasse) {
        masse = pMasse;
    }

    public Double getMetallizitaet() {
        return metallizitaet;
    }

    public void setMetallizitaet(final Double pMetallizitaet) {
        metallizitaet = pMetallizitaet;
    }

    public Integer getNebelform() {
        return nebelform;
    }

    public void setNebelform(final Integer pNebelform) {
        nebelform = pNebelform;
    }

    public Integer getObjektid() {
        return objektid;
    }

    public void setObjektid(final Integer pObjektid) {
        objektid = pObjektid;
    }

    public Double getRa() {
        return ra;
    }

    public void setRa(final Double pRa) {
        ra = pRa;
    }

    public Double getRotverschiebung() {
        return rotverschiebung;
    }

    public void setRotverschiebung(final Double pRotverschiebung) {
        rotverschiebung = pRotverschiebung;
    }

    public Double getSh() {
        return sh;
    }

    public void setSh(final Double pSh) {
        sh = pSh;
    }

    public Integer getSpektralklasse() {
        return spektralklasse;
    }

    public void setSpektralklasse(final Integer pSpektralklasse) {
        spektralklasse = pSpektralklasse;
    }

    public Integer getSpektralklasse2() {
        return spektralklasse2;
    }

    public void setSpektralklasse2(final Integer pSpektralklasse2) {
        spektralklasse2 = pSpektralklasse2;
    }

    /**
     * Returns the stored Timestamp itself and not a copy, so calling setTime on the result also
     * changes this object.
     */
    public Timestamp getStamp() {
        return stamp;
    }

    /**
     * Keeps the caller's instance, so later changes to that Timestamp show up here as well.
     */
    public void setStamp(final Timestamp pStamp) {
        stamp = pStamp;
    }

    public Integer getSternentstehung() {
        return sternentstehung;
    }

    public void setSternentstehung(final Integer pSternentstehung) {
        sternentstehung = pSternentstehung;
    }

    public Integer getSternhaufenform() {
        return sternhaufenform;
    }

    public void setSternhaufenform(final Integer pSternhaufenform) {
        sternhaufenform = pSternhaufenform;
    }

    public Double getTemperatur() {
        return temperatur;
    }

    public void setTemperatur(final Double pTemperatur) {
        temperatur = pTemperatur;
    }

    public Double getUmlaufszeit() {
        return umlaufszeit;
    }

    public void setUmlaufszeit(final Double pUmlaufszeit) {
        umlaufszeit = pUmlaufszeit;
    }

    public Integer getZugehoerigkeit() {
        return zugehoerigkeit;
    }

    public void setZugehoerigkeit(final Integer pZugehoerigkeit) {
        zugehoerigkeit = pZugehoerigkeit;
    }

    @Override
    public String toString() {
        // Fields appear in alphabetical order, each written as name = value and followed by a
        // comma and a space, except the last; StringBuilder.append writes a null field as the word
        // null. For example, setting only ah to 1.5 gives a string that starts with ah = 1.5,
        // albedo = null, and ends with zugehoerigkeit = null.
        final StringBuilder builder = new StringBuilder();
        builder.append("ah = ").append(ah).append(", ");
        builder.append("albedo = ").append(albedo).append(", ");
        builder.append("autor = ").append(autor).append(", ");
        builder.append("bibcode = ").append(bibcode).append(", ");
        builder.append("bv = ").append(bv).append(", ");
        builder.append("decl = ").append(decl).append(", ");
        builder.append("durchmesser = ").append(durchmesser).append(", ");
        builder.append("durchmesser2 = ").append(durchmesser2).append(", ");
        builder.append("entdeckungbestaetigt = ").append(entdeckungbestaetigt).append(", ");
        builder.append("entdeckungsdatum = ").append(entdeckungsdatum).append(", ");
        builder.append("entdeckungsjahr = ").append(entdeckungsjahr).append(", ");
        builder.append("entdeckungsmethode = ").append(entdeckungsmethode).append(", ");
        builder.append("entfernung = ").append(entfernung).append(", ");
        builder.append("exzentritaet = ").append(exzentritaet).append(", ");
        builder.append("flaechenhelligkeit = ").append(flaechenhelligkeit).append(", ");
        builder.append("galaxienart = ").append(galaxienart).append(", ");
        builder.append("galaxienform = ").append(galaxienform).append(", ");
        builder.append("geschwindigkeit = ").append(geschwindigkeit).append(", ");
        builder.append("id = ").append(id).append(", ");
        builder.append("lumin = ").append(lumin).append(", ");
        builder.append("masse = ").append(masse).append(", ");
        builder.append("metallizitaet = ").append(metallizitaet).append(", ");
        builder.append("nebelform = ").append(nebelform).append(", ");
        builder.append("objektid = ").append(objektid).append(", ");
        builder.append("ra = ").append(ra).append(", ");
        builder.append("rotverschiebung = ").append(rotverschiebung).append(", ");
        builder.append("sh = ").append(sh).append(", ");
        builder.append("spektralklasse = ").append(spektralklasse).append(", ");
        builder.append("spektralklasse2 = ").append(spektralklasse2).append(", ");
        builder.append("stamp = ").append(stamp).append(", ");
        builder.append("sternentstehung = ").append(sternentstehung).append(", ");
        builder.append("sternhaufenform = ").append(sternhaufenform).append(", ");
        builder.append("temperatur = ").append(temperatur).append(", ");
        builder.append("umlaufszeit = ").append(umlaufszeit).append(", ");
        // The last field has no trailing separator, so a field printed after zugehoerigkeit needs
        // the comma and space added here first.
        builder.append("zugehoerigkeit = ").append(zugehoerigkeit);
        return builder.toString();
    }

}
