/*
 * Describes table BILDER to Querydsl SQL: each public path stands for one column in queries, and
 * addMetadata ties those paths to column name, position, JDBC type, size and nullability. Every
 * constructor fixes entity type, alias, schema and table first, then calls addMetadata. That call
 * has to come after the field initializers, which have already created the paths by the time the
 * constructor body runs.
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
 * QBilder is a Querydsl query type for Bilder (table BILDER, as created by Create).
 */
public class QBilder extends RelationalPathBase<Bilder> {

    private static final long serialVersionUID = 1604059081L;

    /**
     * A shared instance with the alias BILDER; a query that uses the table twice needs a second
     * instance built with another variable name.
     */
    public static final QBilder bilder = new QBilder("BILDER");

    public final StringPath bild = createString("bild");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    /**
     * Declared after id because field initializers run in textual order; placed above it,
     * createPrimaryKey would receive null.
     */
    public final com.querydsl.sql.PrimaryKey<Bilder> primary = createPrimaryKey(id);

    public QBilder(String variable) {
        super(Bilder.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "BILDER");
        addMetadata();
    }

    public QBilder(String variable, String schema, String table) {
        super(Bilder.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QBilder(String variable, String schema) {
        super(Bilder.class, PathMetadataFactory.forVariable(variable), schema, "BILDER");
        addMetadata();
    }

    /**
     * Keeps the given path's type and alias, but always addresses PUBLIC.BILDER.
     */
    public QBilder(Path<? extends Bilder> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "BILDER");
        addMetadata();
    }

    public QBilder(PathMetadata metadata) {
        super(Bilder.class, metadata, "PUBLIC", "BILDER");
        addMetadata();
    }

    /**
     * BILD is column 2 and ID column 1 although the paths are declared in the other order. The
     * index, not the field order, gives the column position.
     */
    public void addMetadata() {
        addMetadata(bild, ColumnMetadata.named("BILD").withIndex(2).ofType(Types.VARCHAR).withSize(255).notNull());
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
    }

}
