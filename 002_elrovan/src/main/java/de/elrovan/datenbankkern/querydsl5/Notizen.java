/*
 * A mutable bean for one NOTIZEN row holding an id, a datenid and the note text; all three are
 * marked @NotNull, so a validator rejects a bean with any of them unset.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Row bean for table NOTIZEN; the fields carry the names of the paths in QNotizen.
 */
public class Notizen {

    @NotNull
    private Integer datenid;

    @NotNull
    private Integer id;

    /**
     * A very high bound. Like the other limits it is checked only by a validator, never by
     * setNotiz.
     */
    @Size(max = 1073741824)
    @NotNull
    private String notiz;

    public Integer getDatenid() {
        return datenid;
    }

    public void setDatenid(final Integer pDatenid) {
        datenid = pDatenid;
    }

    public Integer getId() {
        return id;
    }

    public void setId(final Integer pId) {
        id = pId;
    }

    public String getNotiz() {
        return notiz;
    }

    public void setNotiz(final String pNotiz) {
        notiz = pNotiz;
    }

    @Override
    public String toString() {
        return "datenid = " + datenid + ", " +
                "id = " + id + ", " +
                "notiz = " + notiz;
    }

}
