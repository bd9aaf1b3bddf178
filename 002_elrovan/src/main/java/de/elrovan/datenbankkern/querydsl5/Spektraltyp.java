/*
 * Holds one SPEKTRALTYP row in three plain fields with getters and setters. The @NotNull and @Size
 * annotations mirror the column metadata, but they are checked only when a Bean Validation
 * validator runs, so the setters accept null or longer text.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Row bean for table SPEKTRALTYP; the fields carry the names of the paths in QSpektraltyp.
 */
public class Spektraltyp {

    @NotNull
    private Integer id;

    @NotNull
    private Integer kid;

    @Size(max = 9)
    private String typ;

    public Integer getId() {
        return id;
    }

    public void setId(final Integer pId) {
        id = pId;
    }

    public Integer getKid() {
        return kid;
    }

    public void setKid(final Integer pKid) {
        kid = pKid;
    }

    public String getTyp() {
        return typ;
    }

    public void setTyp(final String pTyp) {
        typ = pTyp;
    }

    @Override
    public String toString() {
        // Concatenates every field, printing null as "null". For example, id 1, kid 2 and no typ
        // gives "id = 1, kid = 2, typ = null".
        return "id = " + id + ", " +
                "kid = " + kid + ", " +
                "typ = " + typ;
    }

}
