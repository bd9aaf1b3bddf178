/*
 * Holds one row of the entdeckungsmethode table with getters and setters and a toString that lists
 * both columns. Bean Validation requires id, and requires methode with at most 255 characters.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Row bean for table ENTDECKUNGSMETHODE; the fields carry the names of the paths in QEntdeckungsmethode.
 */
public class Entdeckungsmethode {

    @NotNull
    private Integer id;

    @Size(max = 255)
    @NotNull
    private String methode;

    public Integer getId() {
        return id;
    }

    public void setId(final Integer pId) {
        id = pId;
    }

    public String getMethode() {
        return methode;
    }

    public void setMethode(final String pMethode) {
        methode = pMethode;
    }

    @Override
    public String toString() {
        return "id = " + id + ", " +
                "methode = " + methode;
    }

}
