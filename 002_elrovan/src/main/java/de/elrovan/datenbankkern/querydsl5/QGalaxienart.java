/*
 * Gives Querydsl SQL a typed view of table GALAXIENART, with an integer key ID and an optional
 * text ART. The instance fields build the column paths and the primary key before the constructor
 * body runs. Each constructor then calls addMetadata, so every instance, the shared one included,
 * carries the same column mapping.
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
 * QGalaxienart is a Querydsl query type for Galaxienart (table GALAXIENART, as created by Create).
 */
public class QGalaxienart extends RelationalPathBase<Galaxienart> {

    private static final long serialVersionUID = 1319153334L;

    /**
     * The shared default instance, aliased GALAXIENART; build another with a different variable
     * name to refer to the table twice in one query.
     */
    public static final QGalaxienart galaxienart = new QGalaxienart("GALAXIENART");

    public final StringPath art = createString("art");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final com.querydsl.sql.PrimaryKey<Galaxienart> primary = createPrimaryKey(id);

    public QGalaxienart(String variable) {
        super(Galaxienart.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "GALAXIENART");
        addMetadata();
    }

    /**
     * Uses the given schema and table names in place of PUBLIC and GALAXIENART; the columns are
     * still mapped by addMetadata.
     */
    public QGalaxienart(String variable, String schema, String table) {
        super(Galaxienart.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QGalaxienart(String variable, String schema) {
        super(Galaxienart.class, PathMetadataFactory.forVariable(variable), schema, "GALAXIENART");
        addMetadata();
    }

    public QGalaxienart(Path<? extends Galaxienart> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "GALAXIENART");
        addMetadata();
    }

    public QGalaxienart(PathMetadata metadata) {
        super(Galaxienart.class, metadata, "PUBLIC", "GALAXIENART");
        addMetadata();
    }

    public void addMetadata() {
        // ART lacks notNull, so the art path may read null; ID is the only required column.
        addMetadata(art, ColumnMetadata.named("ART").withIndex(2).ofType(Types.VARCHAR).withSize(255));
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
    }

}
