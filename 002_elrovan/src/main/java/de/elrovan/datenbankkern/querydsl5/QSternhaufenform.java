/*
 * Maps the STERNHAUFENFORM table for Querydsl SQL. It has an integer primary key id, a required
 * oid that references the ID column of Objekttypen, and an optional text form of up to 255
 * characters. Query results map into the Sternhaufenform bean, whose annotations repeat these
 * limits. Each constructor hands alias, schema and table to RelationalPathBase and then calls
 * addMetadata.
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
 * QSternhaufenform is a Querydsl query type for Sternhaufenform (table STERNHAUFENFORM, as created by Create).
 */
public class QSternhaufenform extends RelationalPathBase<Sternhaufenform> {

    private static final long serialVersionUID = 1351974485L;

    /**
     * Default instance aliased with the table name in schema PUBLIC.
     */
    public static final QSternhaufenform sternhaufenform = new QSternhaufenform("STERNHAUFENFORM");

    public final StringPath form = createString("form");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final NumberPath<Integer> oid = createNumber("oid", Integer.class);

    public final com.querydsl.sql.PrimaryKey<Sternhaufenform> primary = createPrimaryKey(id);

    /**
     * Links oid to Objekttypen, so a join over this key reaches QObjekttypen rows by their ID.
     */
    public final com.querydsl.sql.ForeignKey<Objekttypen> oidFk = createForeignKey(oid, "ID");

    public QSternhaufenform(String variable) {
        super(Sternhaufenform.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "STERNHAUFENFORM");
        addMetadata();
    }

    /**
     * Swaps the schema and table name but keeps the column names FORM, ID and OID.
     */
    public QSternhaufenform(String variable, String schema, String table) {
        super(Sternhaufenform.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QSternhaufenform(String variable, String schema) {
        super(Sternhaufenform.class, PathMetadataFactory.forVariable(variable), schema, "STERNHAUFENFORM");
        addMetadata();
    }

    public QSternhaufenform(Path<? extends Sternhaufenform> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "STERNHAUFENFORM");
        addMetadata();
    }

    public QSternhaufenform(PathMetadata metadata) {
        super(Sternhaufenform.class, metadata, "PUBLIC", "STERNHAUFENFORM");
        addMetadata();
    }

    public void addMetadata() {
        // FORM is nullable, and its size of 255 matches @Size(max = 255) on Sternhaufenform.form.
        addMetadata(form, ColumnMetadata.named("FORM").withIndex(3).ofType(Types.VARCHAR).withSize(255));
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(oid, ColumnMetadata.named("OID").withIndex(2).ofType(Types.INTEGER).withSize(32).notNull());
    }

}
