/*
 * Describes table NEBELFORM for Querydsl SQL: an integer key, an OID referring to Objekttypen, and
 * an optional text FORM. Field initializers create the paths, then the primary key and the oidFk
 * key. Every constructor fixes alias, schema and table and then calls addMetadata to record the
 * three columns.
 */
package de.elrovan.datenbankkern.querydsl5;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.RelationalPathBase;

import java.sql.Types;

/**
 * QNebelform is a Querydsl query type for Nebelform (table NEBELFORM, as created by Create).
 */
public class QNebelform extends RelationalPathBase<Nebelform> {

    private static final long serialVersionUID = 1137650506L;

    public static final QNebelform nebelform = new QNebelform("NEBELFORM");

    public final StringPath form = createString("form");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    /**
     * The only numeric link in this table; oidFk below is built from it.
     */
    public final NumberPath<Integer> oid = createNumber("oid", Integer.class);

    public final com.querydsl.sql.PrimaryKey<Nebelform> primary = createPrimaryKey(id);

    /**
     * Points OID at the ID column of Objekttypen, not at Daten as the keys in the other tables do;
     * it must stay below the oid field.
     */
    public final com.querydsl.sql.ForeignKey<Objekttypen> oidFk = createForeignKey(oid, "ID");

    public QNebelform(String variable) {
        super(Nebelform.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "NEBELFORM");
        addMetadata();
    }

    public QNebelform(String variable, String schema, String table) {
        super(Nebelform.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QNebelform(String variable, String schema) {
        super(Nebelform.class, PathMetadataFactory.forVariable(variable), schema, "NEBELFORM");
        addMetadata();
    }

    /**
     * Takes type and alias from the given path, while schema and table stay PUBLIC and NEBELFORM.
     */
    public QNebelform(Path<? extends Nebelform> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "NEBELFORM");
        addMetadata();
    }

    public QNebelform(PathMetadata metadata) {
        super(Nebelform.class, metadata, "PUBLIC", "NEBELFORM");
        addMetadata();
    }

    public void addMetadata() {
        // FORM is column 3 and OID column 2, though FORM is declared first; only FORM may be null.
        addMetadata(form, ColumnMetadata.named("FORM").withIndex(3).ofType(Types.VARCHAR).withSize(255));
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(oid, ColumnMetadata.named("OID").withIndex(2).ofType(Types.INTEGER).withSize(32).notNull());
    }

}
