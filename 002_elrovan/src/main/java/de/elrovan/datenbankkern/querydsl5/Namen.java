/*
 * Holds one row of a names table as a mutable bean: each field has a plain getter and setter, and
 * toString joins all five fields in declaration order. The Bean Validation annotations mark
 * required fields and a length cap, but they take effect only when a validator checks the object;
 * the setters themselves accept any value, including null.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class Namen {

    /**
     * Refers to a Daten ID, through the inverse key that QDaten declares on the DATENID column.
     */
    @NotNull
    private Integer datenid;

    @NotNull
    private Integer id;

    private Boolean isbayerflamsteedgcvs2;

    private Boolean iseigenname;

    @Size(max = 100)
    @NotNull
    private String namen;

    public Integer getDatenid() {
        return datenid;
    }

    public void setDatenid(Integer datenid) {
        this.datenid = datenid;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getIsbayerflamsteedgcvs2() {
        return isbayerflamsteedgcvs2;
    }

    public void setIsbayerflamsteedgcvs2(Boolean isbayerflamsteedgcvs2) {
        this.isbayerflamsteedgcvs2 = isbayerflamsteedgcvs2;
    }

    public Boolean getIseigenname() {
        return iseigenname;
    }

    public void setIseigenname(Boolean iseigenname) {
        this.iseigenname = iseigenname;
    }

    public String getNamen() {
        return namen;
    }

    public void setNamen(String namen) {
        this.namen = namen;
    }

    @Override
    public String toString() {
        return "datenid = " + datenid + ", " +
                "id = " + id + ", " +
                "isbayerflamsteedgcvs2 = " + isbayerflamsteedgcvs2 + ", " +
                "iseigenname = " + iseigenname + ", " +
                "namen = " + namen;
    }

}
