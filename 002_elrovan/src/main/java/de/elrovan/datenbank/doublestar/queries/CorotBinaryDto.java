/*
 * Mutable bean for one row of the CoRoT binary catalog: catalog number, optional period, catalog
 * link and a status light. No setter validates its input. link and status stay null until set, and
 * corotId starts at 0.
 */
package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.guidesigner.icons.IconPoolCustom;

/**
 * Eintrag des CoRoT-Doppelsternkatalogs (J/A+A/602/A117).
 */
public class CorotBinaryDto {

    /** CoRoT-Nummer */
    private long corotId;

    /** Periode in Tagen, null wenn unbekannt */
    private Double periodInDays;

    /** Link auf die Katalogseite bei VizieR */
    private String link;

    /** Ampel: grün = als Doppelstern/Bedeckungsveränderlicher eingetragen */
    private IconPoolCustom status;

    public long getCorotId() {
        return corotId;
    }

    public void setCorotId(final long corotId) {
        this.corotId = corotId;
    }

    /**
     * Returns the boxed value as stored, so callers must check for null before unboxing.
     */
    public Double getPeriodInDays() {
        return periodInDays;
    }

    public void setPeriodInDays(final Double periodInDays) {
        this.periodInDays = periodInDays;
    }

    public String getLink() {
        return link;
    }

    public void setLink(final String link) {
        this.link = link;
    }

    public IconPoolCustom getStatus() {
        return status;
    }

    public void setStatus(final IconPoolCustom status) {
        this.status = status;
    }
}
