/*
 * Carries one row pairing a nullable age value with a required datenid and id; the accessors only
 * read or overwrite fields, and toString prints all three, writing null for any unset one.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;

public class Objektalter {

    private Double alter;

    /**
     * Points at a Daten ID through the DATENID column.
     */
    @NotNull
    private Integer datenid;

    @NotNull
    private Integer id;

    public Double getAlter() {
        return alter;
    }

    public void setAlter(Double alter) {
        this.alter = alter;
    }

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

    @Override
    public String toString() {
        return "alter = " + alter + ", " +
                "datenid = " + datenid + ", " +
                "id = " + id;
    }

}
