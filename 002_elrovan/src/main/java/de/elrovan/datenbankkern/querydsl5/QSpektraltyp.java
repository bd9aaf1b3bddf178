/*
 * Maps the SPEKTRALTYP table for Querydsl SQL. It has an integer primary key id, a required kid
 * that references the ID column of Kategorie, and an optional text typ of at most nine characters.
 * Rows read through these paths fill the Spektraltyp bean, whose validation annotations repeat the
 * same limits. Each constructor registers the column metadata after RelationalPathBase has been
 * set up.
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
 * QSpektraltyp is a Querydsl query type for Spektraltyp (table SPEKTRALTYP, as created by Create).
 */
public class QSpektraltyp extends RelationalPathBase<Spektraltyp> {

    private static final long serialVersionUID = 1912375646L;

    /**
     * Default instance aliased SPEKTRALTYP in schema PUBLIC.
     */
    public static final QSpektraltyp spektraltyp = new QSpektraltyp("SPEKTRALTYP");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final NumberPath<Integer> kid = createNumber("kid", Integer.class);

    public final StringPath typ = createString("typ");

    public final com.querydsl.sql.PrimaryKey<Spektraltyp> primary = createPrimaryKey(id);

    /**
     * The referenced table comes from the type argument Kategorie; the string names only its
     * column.
     */
    public final com.querydsl.sql.ForeignKey<Kategorie> kidFk = createForeignKey(kid, "ID");

    public QSpektraltyp(String variable) {
        super(Spektraltyp.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "SPEKTRALTYP");
        addMetadata();
    }

    public QSpektraltyp(String variable, String schema, String table) {
        super(Spektraltyp.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QSpektraltyp(String variable, String schema) {
        super(Spektraltyp.class, PathMetadataFactory.forVariable(variable), schema, "SPEKTRALTYP");
        addMetadata();
    }

    public QSpektraltyp(Path<? extends Spektraltyp> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "SPEKTRALTYP");
        addMetadata();
    }

    /**
     * Takes ready-made path metadata instead of a variable name; schema and table fall back to
     * PUBLIC and SPEKTRALTYP.
     */
    public QSpektraltyp(PathMetadata metadata) {
        super(Spektraltyp.class, metadata, "PUBLIC", "SPEKTRALTYP");
        addMetadata();
    }

    public void addMetadata() {
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(kid, ColumnMetadata.named("KID").withIndex(2).ofType(Types.INTEGER).withSize(32).notNull());
        // The size 9 matches @Size(max = 9) on Spektraltyp.typ; changing one without the other
        // lets the bean and the column disagree.
        addMetadata(typ, ColumnMetadata.named("TYP").withIndex(3).ofType(Types.VARCHAR).withSize(9));
    }

}
