/*
 * Holds one row of the galaxienart table with getters, setters and a toString. Only id is
 * required, and art is limited to 255 characters but may be null.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Row bean for table GALAXIENART; the fields carry the names of the paths in QGalaxienart.
 */
public class Galaxienart {

    @Size(max = 255)
    private String art;

    @NotNull
    private Integer id;

    public String getArt() {
        return art;
    }

    public void setArt(final String pArt) {
        art = pArt;
    }

    public Integer getId() {
        return id;
    }

    public void setId(final Integer pId) {
        id = pId;
    }

    @Override
    public String toString() {
        return "art = " + art + ", " +
                "id = " + id;
    }

}
