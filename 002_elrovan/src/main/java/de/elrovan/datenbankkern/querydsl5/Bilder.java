/*
 * Holds one row of the bilder table as plain fields with getters and setters, plus a toString that
 * lists both columns. Its Bean Validation annotations mark bild as required with at most 255
 * characters and id as required.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Row bean for table BILDER; the fields carry the names of the paths in QBilder.
 */
public class Bilder {

    @Size(max = 255)
    @NotNull
    private String bild;

    @NotNull
    private Integer id;

    public String getBild() {
        return bild;
    }

    public void setBild(final String pBild) {
        bild = pBild;
    }

    public Integer getId() {
        return id;
    }

    public void setId(final Integer pId) {
        id = pId;
    }

    @Override
    public String toString() {
        return "bild = " + bild + ", " +
                "id = " + id;
    }

}
