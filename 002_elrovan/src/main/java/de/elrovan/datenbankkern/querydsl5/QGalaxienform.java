/*
 * Maps table GALAXIENFORM, with an integer key ID and an optional text FORM, onto Querydsl paths.
 * The paths and the primary key come from field initializers. Every constructor hands entity
 * class, alias, schema and table to RelationalPathBase before calling addMetadata to fill in
 * names, positions, types and nullability.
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
 * QGalaxienform is a Querydsl query type for Galaxienform (table GALAXIENFORM, as created by Create).
 */
public class QGalaxienform extends RelationalPathBase<Galaxienform> {

    private static final long serialVersionUID = 642209754L;

    public static final QGalaxienform galaxienform = new QGalaxienform("GALAXIENFORM");

    public final StringPath form = createString("form");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    /**
     * Relies on id being initialized first; the textual order of these fields is what guarantees
     * that.
     */
    public final com.querydsl.sql.PrimaryKey<Galaxienform> primary = createPrimaryKey(id);

    public QGalaxienform(String variable) {
        super(Galaxienform.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "GALAXIENFORM");
        addMetadata();
    }

    public QGalaxienform(String variable, String schema, String table) {
        super(Galaxienform.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    /**
     * Changes only the schema; the table name stays GALAXIENFORM and the alias comes from
     * variable.
     */
    public QGalaxienform(String variable, String schema) {
        super(Galaxienform.class, PathMetadataFactory.forVariable(variable), schema, "GALAXIENFORM");
        addMetadata();
    }

    public QGalaxienform(Path<? extends Galaxienform> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "GALAXIENFORM");
        addMetadata();
    }

    public QGalaxienform(PathMetadata metadata) {
        super(Galaxienform.class, metadata, "PUBLIC", "GALAXIENFORM");
        addMetadata();
    }

    public void addMetadata() {
        // FORM is column 2, a VARCHAR of size 255 that may be null; ID is column 1 and required.
        addMetadata(form, ColumnMetadata.named("FORM").withIndex(2).ofType(Types.VARCHAR).withSize(255));
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
    }

}
