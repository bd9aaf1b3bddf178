/*
 * Maps table DBVERSION, with a key column ID and a nullable integer column DBVERSION, onto
 * Querydsl paths for SQL queries. Field initializers build the two paths and the primary key
 * before each constructor body runs. Each constructor then calls addMetadata, so every instance
 * knows the column names and types, whatever alias, schema or table it was built with.
 */
package de.elrovan.datenbankkern.querydsl5;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.RelationalPathBase;

import java.sql.Types;

/**
 * QDbversion is a Querydsl query type for Dbversion (table DBVERSION, as created by Create).
 */
public class QDbversion extends RelationalPathBase<Dbversion> {

    private static final long serialVersionUID = 1894607449L;

    /**
     * The name dbversion already belongs to the column path below, so the shared instance with
     * alias DBVERSION is called dbversion1.
     */
    public static final QDbversion dbversion1 = new QDbversion("DBVERSION");

    public final NumberPath<Integer> dbversion = createNumber("dbversion", Integer.class);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final com.querydsl.sql.PrimaryKey<Dbversion> primary = createPrimaryKey(id);

    /**
     * Defaults the schema to PUBLIC and the table to DBVERSION; the three-argument form below lets
     * both be chosen.
     */
    public QDbversion(String variable) {
        super(Dbversion.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "DBVERSION");
        addMetadata();
    }

    public QDbversion(String variable, String schema, String table) {
        super(Dbversion.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QDbversion(String variable, String schema) {
        super(Dbversion.class, PathMetadataFactory.forVariable(variable), schema, "DBVERSION");
        addMetadata();
    }

    public QDbversion(Path<? extends Dbversion> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "DBVERSION");
        addMetadata();
    }

    public QDbversion(PathMetadata metadata) {
        super(Dbversion.class, metadata, "PUBLIC", "DBVERSION");
        addMetadata();
    }

    public void addMetadata() {
        // Without notNull, the DBVERSION column may hold null, so reading it can give a null
        // Integer rather than a number.
        addMetadata(dbversion, ColumnMetadata.named("DBVERSION").withIndex(2).ofType(Types.INTEGER).withSize(32));
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
    }

}
