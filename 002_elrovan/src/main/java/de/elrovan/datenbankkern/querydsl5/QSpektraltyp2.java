/*
 * Maps the SPEKTRALTYP2 table for Querydsl SQL with only two columns: an integer primary key id
 * and a nullable double typ. No foreign keys are declared. Every constructor passes the alias,
 * schema and table up to RelationalPathBase and then registers the two columns' name, position,
 * type and size.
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
 * QSpektraltyp2 is a Querydsl query type for Spektraltyp2 (table SPEKTRALTYP2, as created by Create).
 */
public class QSpektraltyp2 extends RelationalPathBase<Spektraltyp2> {

    private static final long serialVersionUID = 673359561L;

    /**
     * Default instance whose alias is the table name.
     */
    public static final QSpektraltyp2 spektraltyp2 = new QSpektraltyp2("SPEKTRALTYP2");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    /**
     * Unlike QSpektraltyp, typ here is numeric, so it takes arithmetic and range predicates rather
     * than string ones.
     */
    public final NumberPath<Double> typ = createNumber("typ", Double.class);

    public final com.querydsl.sql.PrimaryKey<Spektraltyp2> primary = createPrimaryKey(id);

    public QSpektraltyp2(String variable) {
        super(Spektraltyp2.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "SPEKTRALTYP2");
        addMetadata();
    }

    public QSpektraltyp2(String variable, String schema, String table) {
        super(Spektraltyp2.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QSpektraltyp2(String variable, String schema) {
        super(Spektraltyp2.class, PathMetadataFactory.forVariable(variable), schema, "SPEKTRALTYP2");
        addMetadata();
    }

    public QSpektraltyp2(Path<? extends Spektraltyp2> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "SPEKTRALTYP2");
        addMetadata();
    }

    /**
     * Schema and table are fixed to PUBLIC and SPEKTRALTYP2 here; only the three-argument
     * constructor can change them.
     */
    public QSpektraltyp2(PathMetadata metadata) {
        super(Spektraltyp2.class, metadata, "PUBLIC", "SPEKTRALTYP2");
        addMetadata();
    }

    public void addMetadata() {
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        // No notNull, so typ may come back as null.
        addMetadata(typ, ColumnMetadata.named("TYP").withIndex(2).ofType(Types.DOUBLE).withSize(64));
    }

}
