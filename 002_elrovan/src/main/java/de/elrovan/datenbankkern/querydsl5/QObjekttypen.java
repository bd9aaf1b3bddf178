/*
 * Gives Querydsl SQL the OBJEKTTYPEN table. Its paths are id as primary key, kategorieid as a
 * required reference to the ID column of Kategorie, and a required text typ. The constructors
 * differ only in how the alias, schema and table reach RelationalPathBase. Each one ends in
 * addMetadata, so column names and types are always registered whichever constructor is used.
 * QSternhaufenform points its oidFk at this table's ID.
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
 * QObjekttypen is a Querydsl query type for Objekttypen (table OBJEKTTYPEN, as created by Create).
 */
public class QObjekttypen extends RelationalPathBase<Objekttypen> {

    private static final long serialVersionUID = 1850990910L;

    /**
     * Default alias equals the table name, OBJEKTTYPEN, in schema PUBLIC.
     */
    public static final QObjekttypen objekttypen = new QObjekttypen("OBJEKTTYPEN");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final NumberPath<Integer> kategorieid = createNumber("kategorieid", Integer.class);

    public final StringPath typ = createString("typ");

    public final com.querydsl.sql.PrimaryKey<Objekttypen> primary = createPrimaryKey(id);

    /**
     * Declared after kategorieid for the same reason the primary key follows id: the path must
     * already be initialized when this line runs.
     */
    public final com.querydsl.sql.ForeignKey<Kategorie> kategorieidFk = createForeignKey(kategorieid, "ID");

    public QObjekttypen(String variable) {
        super(Objekttypen.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "OBJEKTTYPEN");
        addMetadata();
    }

    /**
     * Lets the same paths address another schema and table name. The column metadata from
     * addMetadata stays unchanged, so the other table must use the same column names.
     */
    public QObjekttypen(String variable, String schema, String table) {
        super(Objekttypen.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QObjekttypen(String variable, String schema) {
        super(Objekttypen.class, PathMetadataFactory.forVariable(variable), schema, "OBJEKTTYPEN");
        addMetadata();
    }

    public QObjekttypen(Path<? extends Objekttypen> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "OBJEKTTYPEN");
        addMetadata();
    }

    public QObjekttypen(PathMetadata metadata) {
        super(Objekttypen.class, metadata, "PUBLIC", "OBJEKTTYPEN");
        addMetadata();
    }

    public void addMetadata() {
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(kategorieid, ColumnMetadata.named("KATEGORIEID").withIndex(2).ofType(Types.INTEGER).withSize(32).notNull());
        // TYP is capped at 255 characters and marked notNull, so every object type row needs a
        // name.
        addMetadata(typ, ColumnMetadata.named("TYP").withIndex(3).ofType(Types.VARCHAR).withSize(255).notNull());
    }

}
