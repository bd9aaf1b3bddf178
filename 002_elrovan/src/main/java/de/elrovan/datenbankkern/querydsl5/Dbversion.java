/*
 * Holds one row of the dbversion table with getters, setters and a toString that lists both
 * columns. Only id is marked @NotNull, so a bean with a null dbversion still passes validation.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;

/**
 * Row bean for table DBVERSION; the fields carry the names of the paths in QDbversion.
 */
public class Dbversion {

    private Integer dbversion;

    @NotNull
    private Integer id;

    public Integer getDbversion() {
        return dbversion;
    }

    public void setDbversion(final Integer pDbversion) {
        dbversion = pDbversion;
    }

    public Integer getId() {
        return id;
    }

    public void setId(final Integer pId) {
        id = pId;
    }

    @Override
    public String toString() {
        return "dbversion = " + dbversion + ", " +
                "id = " + id;
    }

}
