/*
 * A mutable bean for one LUMIN row, in which typ may stay null, as the TYP column in QLumin is not
 * marked notNull.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Row bean for table LUMIN; the fields carry the names of the paths in QLumin.
 */
public class Lumin {

    @NotNull
    private Integer id;

    /**
     * The limit of 9 matches withSize(9) on the TYP column; setTyp does not check it, only a
     * validator run does.
     */
    @Size(max = 9)
    private String typ;

    public Integer getId() {
        return id;
    }

    public void setId(final Integer pId) {
        id = pId;
    }

    public String getTyp() {
        return typ;
    }

    public void setTyp(final String pTyp) {
        typ = pTyp;
    }

    @Override
    public String toString() {
        return "id = " + id + ", " +
                "typ = " + typ;
    }

}
