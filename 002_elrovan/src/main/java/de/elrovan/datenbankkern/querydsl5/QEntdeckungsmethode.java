/*
 * Lets Querydsl SQL query table ENTDECKUNGSMETHODE, which has an integer key ID and a required
 * text METHODE. Field initializers make the paths and the primary key. Each constructor supplies
 * entity type, alias, schema and table to RelationalPathBase and then calls addMetadata to
 * register both columns.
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
 * QEntdeckungsmethode is a Querydsl query type for Entdeckungsmethode (table ENTDECKUNGSMETHODE, as created by Create).
 */
public class QEntdeckungsmethode extends RelationalPathBase<Entdeckungsmethode> {

    private static final long serialVersionUID = 572754908L;

    /**
     * The default instance, aliased ENTDECKUNGSMETHODE in any SQL it takes part in; a second alias
     * needs a new instance.
     */
    public static final QEntdeckungsmethode entdeckungsmethode = new QEntdeckungsmethode("ENTDECKUNGSMETHODE");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final StringPath methode = createString("methode");

    public final com.querydsl.sql.PrimaryKey<Entdeckungsmethode> primary = createPrimaryKey(id);

    public QEntdeckungsmethode(String variable) {
        super(Entdeckungsmethode.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "ENTDECKUNGSMETHODE");
        addMetadata();
    }

    public QEntdeckungsmethode(String variable, String schema, String table) {
        super(Entdeckungsmethode.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QEntdeckungsmethode(String variable, String schema) {
        super(Entdeckungsmethode.class, PathMetadataFactory.forVariable(variable), schema, "ENTDECKUNGSMETHODE");
        addMetadata();
    }

    /**
     * Takes type and metadata from an existing path, so that path's variable becomes the alias,
     * while schema and table stay PUBLIC and ENTDECKUNGSMETHODE.
     */
    public QEntdeckungsmethode(Path<? extends Entdeckungsmethode> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "ENTDECKUNGSMETHODE");
        addMetadata();
    }

    public QEntdeckungsmethode(PathMetadata metadata) {
        super(Entdeckungsmethode.class, metadata, "PUBLIC", "ENTDECKUNGSMETHODE");
        addMetadata();
    }

    /**
     * Both columns are notNull; METHODE is recorded as a VARCHAR of size 255, the same bound as
     * the other text columns here.
     */
    public void addMetadata() {
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(methode, ColumnMetadata.named("METHODE").withIndex(2).ofType(Types.VARCHAR).withSize(255).notNull());
    }

}
