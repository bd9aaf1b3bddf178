/*
 * Holds one row keyed by a required Long ticId, with two optional strings capped at 30 characters
 * and an optional datenid. The accessors do no checks, and toString prints all four fields.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class PhtEbCandidates {

    @Size(max = 30)
    private String autoValid;

    private Integer datenid;

    @Size(max = 30)
    private String ebCatalog;

    @NotNull
    private Long ticId;

    public String getAutoValid() {
        return autoValid;
    }

    public void setAutoValid(String autoValid) {
        this.autoValid = autoValid;
    }

    public Integer getDatenid() {
        return datenid;
    }

    public void setDatenid(Integer datenid) {
        this.datenid = datenid;
    }

    public String getEbCatalog() {
        return ebCatalog;
    }

    public void setEbCatalog(String ebCatalog) {
        this.ebCatalog = ebCatalog;
    }

    public Long getTicId() {
        return ticId;
    }

    public void setTicId(Long ticId) {
        this.ticId = ticId;
    }

    @Override
    public String toString() {
        return "autoValid = " + autoValid + ", " +
                "datenid = " + datenid + ", " +
                "ebCatalog = " + ebCatalog + ", " +
                "ticId = " + ticId;
    }

}
