/*
 * A mutable bean for one OBJEKTTYPEN row. All three fields are required, and its id is the target
 * that the oidFk key in QNebelform points at.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Row bean for table OBJEKTTYPEN; the fields carry the names of the paths in QObjekttypen.
 */
public class Objekttypen {

    @NotNull
    private Integer id;

    /**
     * Only the type matters here: it is a plain Integer, and this bean does not check that any row
     * holds it as its id.
     */
    @NotNull
    private Integer kategorieid;

    @Size(max = 255)
    @NotNull
    private String typ;

    public Integer getId() {
        return id;
    }

    public void setId(final Integer pId) {
        id = pId;
    }

    public Integer getKategorieid() {
        return kategorieid;
    }

    public void setKategorieid(final Integer pKategorieid) {
        kategorieid = pKategorieid;
    }

    public String getTyp() {
        return typ;
    }

    public void setTyp(final String pTyp) {
        typ = pTyp;
    }

    @Override
    public String toString() {
        // With id 2, kategorieid 1 and typ "Nebel", this gives "id = 2, kategorieid = 1, typ =
        // Nebel".
        return "id = " + id + ", " +
                "kategorieid = " + kategorieid + ", " +
                "typ = " + typ;
    }

}
