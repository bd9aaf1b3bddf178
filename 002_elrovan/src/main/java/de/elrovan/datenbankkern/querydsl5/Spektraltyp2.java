/*
 * Holds one row with a required Integer id and an optional Double typ; toString prints both
 * fields.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;

public class Spektraltyp2 {

    /**
     * Target of QDaten's sptyp2Fk, which comes from its SPEKTRALKLASSE2 column.
     */
    @NotNull
    private Integer id;

    private Double typ;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getTyp() {
        return typ;
    }

    public void setTyp(Double typ) {
        this.typ = typ;
    }

    @Override
    public String toString() {
        return "id = " + id + ", " +
                "typ = " + typ;
    }

}
