/*
 * Holds one row of the galaxienform table with getters, setters and a toString that lists both
 * columns. Only id is required, and form may be null but is limited to 255 characters.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Row bean for table GALAXIENFORM; the fields carry the names of the paths in QGalaxienform.
 */
public class Galaxienform {

    @Size(max = 255)
    private String form;

    @NotNull
    private Integer id;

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

    @Override
    public String toString() {
        return "form = " + form + ", " +
                "id = " + id;
    }

}
