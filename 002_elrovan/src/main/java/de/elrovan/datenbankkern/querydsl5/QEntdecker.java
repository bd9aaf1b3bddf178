/*
 * Exposes table ENTDECKER to Querydsl SQL with five column paths: an integer key, three text
 * columns and an integer TYP. Initializers create the paths and then the primary key from id.
 * Every constructor passes alias, schema and table to RelationalPathBase and calls addMetadata
 * afterwards to attach column names, positions, JDBC types and null rules.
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
 * QEntdecker is a Querydsl query type for Entdecker (table ENTDECKER, as created by Create).
 */
public class QEntdecker extends RelationalPathBase<Entdecker> {

    private static final long serialVersionUID = 1774262509L;

    public static final QEntdecker entdecker = new QEntdecker("ENTDECKER");

    public final StringPath fachgebiet = createString("fachgebiet");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final StringPath nachname = createString("nachname");

    /**
     * Here TYP is an integer column, while QLumin holds typ as text, so conditions on this path
     * take numbers.
     */
    public final NumberPath<Integer> typ = createNumber("typ", Integer.class);

    public final StringPath vorname = createString("vorname");

    /**
     * Built from id, which must stay declared above this line so the key does not capture a null
     * path.
     */
    public final com.querydsl.sql.PrimaryKey<Entdecker> primary = createPrimaryKey(id);

    public QEntdecker(String variable) {
        super(Entdecker.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "ENTDECKER");
        addMetadata();
    }

    /**
     * Lets the same mapping address another schema or table of the same layout; the column names
     * still come from addMetadata.
     */
    public QEntdecker(String variable, String schema, String table) {
        super(Entdecker.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QEntdecker(String variable, String schema) {
        super(Entdecker.class, PathMetadataFactory.forVariable(variable), schema, "ENTDECKER");
        addMetadata();
    }

    public QEntdecker(Path<? extends Entdecker> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "ENTDECKER");
        addMetadata();
    }

    public QEntdecker(PathMetadata metadata) {
        super(Entdecker.class, metadata, "PUBLIC", "ENTDECKER");
        addMetadata();
    }

    /**
     * In position order the columns are ID, VORNAME, NACHNAME, FACHGEBIET and TYP. Only ID and
     * NACHNAME are notNull, so the other three paths can yield null values.
     */
    public void addMetadata() {
        addMetadata(fachgebiet, ColumnMetadata.named("FACHGEBIET").withIndex(4).ofType(Types.VARCHAR).withSize(255));
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(nachname, ColumnMetadata.named("NACHNAME").withIndex(3).ofType(Types.VARCHAR).withSize(255).notNull());
        addMetadata(typ, ColumnMetadata.named("TYP").withIndex(5).ofType(Types.INTEGER).withSize(32));
        addMetadata(vorname, ColumnMetadata.named("VORNAME").withIndex(2).ofType(Types.VARCHAR).withSize(255));
    }

}
