/*
 * A mutable bean for one NEBELFORM row; QNebelform declares oid as a foreign key to the ID of
 * Objekttypen, and only form may be null.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Row bean for table NEBELFORM; the fields carry the names of the paths in QNebelform.
 */
public class Nebelform {

    @Size(max = 255)
    private String form;

    @NotNull
    private Integer id;

    /**
     * Must name an id that the oidFk key in QNebelform can resolve against the ID column of
     * Objekttypen.
     */
    @NotNull
    private Integer oid;

    public String getForm() {
        return form;
    }

    public void setForm(final String pForm) {
        form = pForm;
    }

    public Integer getId() {
        return id;
    }

    public void setId(final Integer pId) {
        id = pId;
    }

    public Integer getOid() {
        return oid;
    }

    public void setOid(final Integer pOid) {
        oid = pOid;
    }

    @Override
    public String toString() {
        // Prints the fields in alphabetical order, not in column order, which is ID, OID, FORM.
        return "form = " + form + ", " +
                "id = " + id + ", " +
                "oid = " + oid;
    }

}
