/*
 * Carries one KELT false-positive entry for display: name, signal type, period, catalogue link and
 * a traffic-light icon. It is a mutable bean without logic, and every field is null until its
 * setter runs.
 */
package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.guidesigner.icons.IconPoolCustom;

/**
 * Eintrag des KELT-Katalogs falsch positiver Transits (J/AJ/156/234).
 */
public class KeltFalsePositiveDto {

    /** KELT-Bezeichnung */
    private String keltName;

    /** Art des falsch positiven Signals */
    private String type;

    /** Periode in Tagen, null wenn unbekannt */
    private Double periodInDays;

    /** Link auf die Katalogseite bei VizieR */
    private String link;

    /** Ampel: grün = als Doppelstern/Bedeckungsveränderlicher eingetragen */
    private IconPoolCustom status;

    public String getKeltName() {
        return keltName;
    }

    public void setKeltName(final String keltName) {
        this.keltName = keltName;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Returns the boxed value, so callers must handle null for an unknown period before unboxing
     * or doing arithmetic.
     */
    public Double getPeriodInDays() {
        return periodInDays;
    }

    /**
     * Accepts null, which marks the period as unknown rather than storing 0.
     */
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
