/*
 * Carries one GALAH catalogue entry for display: the spectrum id, RUWE and catalogue link as plain
 * strings, plus a traffic-light icon. It is a mutable bean with no logic, and every field stays
 * null until its setter is called.
 */
package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.guidesigner.icons.IconPoolCustom;

/**
 * Eintrag der GALAH-Doppelsterne (J/A+A/638/A145).
 */
public class GalahSurveyDto {

    /** spectID des GALAH-Spektrums */
    private String id;

    /** RUWE laut Katalog */
    private String ruwe;

    /** Link auf die Katalogseite bei VizieR */
    private String link;

    /** Ampel: grün = als Doppelstern/Bedeckungsveränderlicher eingetragen */
    private IconPoolCustom status;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    /**
     * RUWE is kept as text, so no numeric parsing or range check happens here.
     */
    public String getRuwe() {
        return ruwe;
    }

    public void setRuwe(final String ruwe) {
        this.ruwe = ruwe;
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
