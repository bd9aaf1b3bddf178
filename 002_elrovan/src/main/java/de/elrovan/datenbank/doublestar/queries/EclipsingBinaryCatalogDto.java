/*
 * Mutable bean for one catalog result row. The period is a boxed Double so an unknown period can
 * be null. Yellow status separates a failed query from a missing entry. Nothing is validated and
 * all fields start null.
 */
package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.guidesigner.icons.IconPoolCustom;

/**
 * Eintrag eines Katalogs von Bedeckungsveränderlichen (TESS EB, Kepler EB, TESS OBA, TESS 10k).
 */
public class EclipsingBinaryCatalogDto {

    /** Periode in Tagen, null wenn unbekannt */
    private Double periodInDays;

    /** Link auf die Katalogseite bei VizieR */
    private String link;

    /** Ampel: grün = eingetragen, rot = nicht eingetragen, gelb = Abfragefehler */
    private IconPoolCustom entryStatus;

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

    public IconPoolCustom getEntryStatus() {
        return entryStatus;
    }

    public void setEntryStatus(final IconPoolCustom entryStatus) {
        this.entryStatus = entryStatus;
    }
}
