/*
 * Carries one VIVACE variable-star entry for display: number, class, period, catalogue link and a
 * traffic-light icon. It is a mutable bean without logic.
 */
package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.guidesigner.icons.IconPoolCustom;

/**
 * Eintrag des VIVACE-Katalogs veränderlicher Sterne (J/MNRAS/509/2566).
 */
public class VivaceDto {

    /** VIVACE-Nummer */
    private int vivaceId;

    /** Klasse als Text */
    private String type;

    /** Periode in Tagen, null wenn unbekannt */
    private Double periodInDays;

    /** Link auf die Katalogseite bei VizieR */
    private String link;

    /** Ampel: grün = als Doppelstern/Bedeckungsveränderlicher eingetragen */
    private IconPoolCustom status;

    /**
     * vivaceId is a primitive int, so an unset entry reads as 0 instead of null, unlike the other
     * fields.
     */
    public int getVivaceId() {
        return vivaceId;
    }

    public void setVivaceId(final int vivaceId) {
        this.vivaceId = vivaceId;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Returns null when the period is unknown, so callers must check before unboxing.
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
