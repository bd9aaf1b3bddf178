/*
 * Maps the OBJEKTALTER table for Querydsl SQL with three columns: an integer primary key id, a
 * datenid that references the ID column of Daten, and a double alter. Each constructor sets alias,
 * schema and table in RelationalPathBase and then calls addMetadata. That call attaches name,
 * position, JDBC type, size and nullability to each path. The paths are created as field
 * initializers, which run before the constructor body does.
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
 * QObjektalter is a Querydsl query type for Objektalter (table OBJEKTALTER, as created by Create).
 */
public class QObjektalter extends RelationalPathBase<Objektalter> {

    private static final long serialVersionUID = 828324623L;

    /**
     * Default instance with alias OBJEKTALTER; the schema defaults to PUBLIC.
     */
    public static final QObjektalter objektalter = new QObjektalter("OBJEKTALTER");

    public final NumberPath<Double> alter = createNumber("alter", Double.class);

    public final NumberPath<Integer> datenid = createNumber("datenid", Integer.class);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final com.querydsl.sql.PrimaryKey<Objektalter> primary = createPrimaryKey(id);

    /**
     * The second argument names only the referenced column. The referenced table comes from the
     * type argument Daten, so pointing the key elsewhere means changing the type as well as the
     * string.
     */
    public final com.querydsl.sql.ForeignKey<Daten> datenidFk = createForeignKey(datenid, "ID");

    public QObjektalter(String variable) {
        super(Objektalter.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "OBJEKTALTER");
        addMetadata();
    }

    public QObjektalter(String variable, String schema, String table) {
        super(Objektalter.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QObjektalter(String variable, String schema) {
        super(Objektalter.class, PathMetadataFactory.forVariable(variable), schema, "OBJEKTALTER");
        addMetadata();
    }

    public QObjektalter(Path<? extends Objektalter> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "OBJEKTALTER");
        addMetadata();
    }

    public QObjektalter(PathMetadata metadata) {
        super(Objektalter.class, metadata, "PUBLIC", "OBJEKTALTER");
        addMetadata();
    }

    public void addMetadata() {
        // ALTER has no notNull, unlike the other two columns, so queries can return null for
        // alter. A Double holds that null, but unboxing it into a primitive double would throw.
        addMetadata(alter, ColumnMetadata.named("ALTER").withIndex(3).ofType(Types.DOUBLE).withSize(64));
        addMetadata(datenid, ColumnMetadata.named("DATENID").withIndex(2).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
    }

}
