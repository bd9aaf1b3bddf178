/*
 * Holds one row of the entdecker table as plain fields with getters, setters and a toString that
 * lists all five columns in field order. Bean Validation marks id and nachname as required. The
 * three text columns are limited to 255 characters, while typ, fachgebiet and vorname may be null.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Row bean for table ENTDECKER; the fields carry the names of the paths in QEntdecker.
 */
public class Entdecker {

    @Size(max = 255)
    private String fachgebiet;

    @NotNull
    private Integer id;

    @Size(max = 255)
    @NotNull
    private String nachname;

    /**
     * typ is a nullable Integer with no constraint, so a null value passes validation.
     */
    private Integer typ;

    @Size(max = 255)
    private String vorname;

    public String getFachgebiet() {
        return fachgebiet;
    }

    public void setFachgebiet(final String pFachgebiet) {
        fachgebiet = pFachgebiet;
    }

    public Integer getId() {
        return id;
    }

    public void setId(final Integer pId) {
        id = pId;
    }

    public String getNachname() {
        return nachname;
    }

    public void setNachname(final String pNachname) {
        nachname = pNachname;
    }

    public Integer getTyp() {
        return typ;
    }

    public void setTyp(final Integer pTyp) {
        typ = pTyp;
    }

    public String getVorname() {
        return vorname;
    }

    public void setVorname(final String pVorname) {
        vorname = pVorname;
    }

    @Override
    public String toString() {
        return "fachgebiet = " + fachgebiet + ", " +
                "id = " + id + ", " +
                "nachname = " + nachname + ", " +
                "typ = " + typ + ", " +
                "vorname = " + vorname;
    }

}
