/*
 * A mutable bean for one KATEGORIE row, filled and read through QKategorie; setters store values
 * unchecked, so the @NotNull and @Size limits apply only when a Bean Validation validator checks
 * the object.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Row bean for table KATEGORIE; the fields carry the names of the paths in QKategorie.
 */
public class Kategorie {

    @NotNull
    private Integer id;

    @Size(max = 255)
    @NotNull
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(final Integer pId) {
        id = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(final String pName) {
        name = pName;
    }

    @Override
    public String toString() {
        // Null fields print as "null"; id 3 and name "Stern" give "id = 3, name = Stern".
        return "id = " + id + ", " +
                "name = " + name;
    }

}
