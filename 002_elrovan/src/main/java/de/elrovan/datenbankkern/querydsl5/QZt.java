/*
 * Maps the ZT table for Querydsl SQL. It has an integer primary key id and three integer columns,
 * each declared as a foreign key: datenid to Daten, sternbildid to Sternbilder and bildid to
 * Bilder, all on their ID column. All three reference columns lack notNull, so a row can hold any
 * subset of them. Constructors set alias, schema and table and then register column metadata
 * through addMetadata.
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
 * QZt is a Querydsl query type for Zt (table ZT, as created by Create).
 */
public class QZt extends RelationalPathBase<Zt> {

    private static final long serialVersionUID = 422622255L;

    /**
     * Default instance whose alias is ZT.
     */
    public static final QZt zt = new QZt("ZT");

    public final NumberPath<Integer> bildid = createNumber("bildid", Integer.class);

    public final NumberPath<Integer> datenid = createNumber("datenid", Integer.class);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final NumberPath<Integer> sternbildid = createNumber("sternbildid", Integer.class);

    public final com.querydsl.sql.PrimaryKey<Zt> primary = createPrimaryKey(id);

    /**
     * Each of the three keys sits below the path it uses, so that path is initialized when the key
     * is built.
     */
    public final com.querydsl.sql.ForeignKey<Daten> datenidFk = createForeignKey(datenid, "ID");

    public final com.querydsl.sql.ForeignKey<Sternbilder> sternbildidFk = createForeignKey(sternbildid, "ID");

    /**
     * The referenced table comes from the type argument Bilder; "ID" names only the target column.
     */
    public final com.querydsl.sql.ForeignKey<Bilder> bildidFk = createForeignKey(bildid, "ID");

    public QZt(String variable) {
        super(Zt.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "ZT");
        addMetadata();
    }

    public QZt(String variable, String schema, String table) {
        super(Zt.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QZt(String variable, String schema) {
        super(Zt.class, PathMetadataFactory.forVariable(variable), schema, "ZT");
        addMetadata();
    }

    public QZt(Path<? extends Zt> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "ZT");
        addMetadata();
    }

    public QZt(PathMetadata metadata) {
        super(Zt.class, metadata, "PUBLIC", "ZT");
        addMetadata();
    }

    public void addMetadata() {
        // BILDID, DATENID and STERNBILDID are nullable. An inner join over any of the three keys
        // drops rows where that column is null; an outer join keeps them.
        addMetadata(bildid, ColumnMetadata.named("BILDID").withIndex(4).ofType(Types.INTEGER).withSize(32));
        addMetadata(datenid, ColumnMetadata.named("DATENID").withIndex(2).ofType(Types.INTEGER).withSize(32));
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(sternbildid, ColumnMetadata.named("STERNBILDID").withIndex(3).ofType(Types.INTEGER).withSize(32));
    }

}
