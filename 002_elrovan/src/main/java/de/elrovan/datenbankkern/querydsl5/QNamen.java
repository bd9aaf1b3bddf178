/*
 * Maps table NAMEN to Querydsl SQL paths: a key, a required DATENID linked to Daten, a required
 * text NAMEN and two required BOOLEAN flags. Initializers create the paths, then the primary and
 * foreign keys from them. Each constructor fixes alias, schema and table and calls addMetadata so
 * the paths know their columns.
 */
package de.elrovan.datenbankkern.querydsl5;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.RelationalPathBase;

import java.sql.Types;

/**
 * QNamen is a Querydsl query type for Namen (table NAMEN, as created by Create).
 */
public class QNamen extends RelationalPathBase<Namen> {

    private static final long serialVersionUID = 1436539823L;

    /**
     * The name namen already belongs to the text column path, so the shared instance with alias
     * NAMEN is called namen1.
     */
    public static final QNamen namen1 = new QNamen("NAMEN");

    public final NumberPath<Integer> datenid = createNumber("datenid", Integer.class);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    /**
     * A BooleanPath can act as a condition of its own, for example namen1.iseigenname.isTrue().
     */
    public final BooleanPath isbayerflamsteedgcvs2 = createBoolean("isbayerflamsteedgcvs2");

    public final BooleanPath iseigenname = createBoolean("iseigenname");

    public final StringPath namen = createString("namen");

    public final com.querydsl.sql.PrimaryKey<Namen> primary = createPrimaryKey(id);

    /**
     * Ties DATENID to the ID column of Daten; it must follow the datenid field so it is not built
     * from null.
     */
    public final com.querydsl.sql.ForeignKey<Daten> datenidFk = createForeignKey(datenid, "ID");

    public QNamen(String variable) {
        super(Namen.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "NAMEN");
        addMetadata();
    }

    public QNamen(String variable, String schema, String table) {
        super(Namen.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QNamen(String variable, String schema) {
        super(Namen.class, PathMetadataFactory.forVariable(variable), schema, "NAMEN");
        addMetadata();
    }

    public QNamen(Path<? extends Namen> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "NAMEN");
        addMetadata();
    }

    public QNamen(PathMetadata metadata) {
        super(Namen.class, metadata, "PUBLIC", "NAMEN");
        addMetadata();
    }

    public void addMetadata() {
        addMetadata(datenid, ColumnMetadata.named("DATENID").withIndex(2).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        // Both BOOLEAN columns are recorded with size 0 and notNull. In position order the columns
        // are ID, DATENID, NAMEN, ISBAYERFLAMSTEEDGCVS2 and ISEIGENNAME.
        addMetadata(isbayerflamsteedgcvs2, ColumnMetadata.named("ISBAYERFLAMSTEEDGCVS2").withIndex(4).ofType(Types.BOOLEAN).withSize(0).notNull());
        addMetadata(iseigenname, ColumnMetadata.named("ISEIGENNAME").withIndex(5).ofType(Types.BOOLEAN).withSize(0).notNull());
        addMetadata(namen, ColumnMetadata.named("NAMEN").withIndex(3).ofType(Types.VARCHAR).withSize(255).notNull());
    }

}
