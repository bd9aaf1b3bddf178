/*
 * Maps table LUMIN, with an integer key ID and a short optional text TYP, onto Querydsl paths. The
 * paths and primary key are built by field initializers. All constructors call addMetadata after
 * them to record column names, positions, types and sizes.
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
 * QLumin is a Querydsl query type for Lumin (table LUMIN, as created by Create).
 */
public class QLumin extends RelationalPathBase<Lumin> {

    private static final long serialVersionUID = 1778848658L;

    /**
     * The shared instance with the alias LUMIN; a second alias needs another instance.
     */
    public static final QLumin lumin = new QLumin("LUMIN");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final StringPath typ = createString("typ");

    /**
     * Needs id to be initialized first, which the field order above ensures.
     */
    public final com.querydsl.sql.PrimaryKey<Lumin> primary = createPrimaryKey(id);

    public QLumin(String variable) {
        super(Lumin.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "LUMIN");
        addMetadata();
    }

    public QLumin(String variable, String schema, String table) {
        super(Lumin.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QLumin(String variable, String schema) {
        super(Lumin.class, PathMetadataFactory.forVariable(variable), schema, "LUMIN");
        addMetadata();
    }

    public QLumin(Path<? extends Lumin> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "LUMIN");
        addMetadata();
    }

    public QLumin(PathMetadata metadata) {
        super(Lumin.class, metadata, "PUBLIC", "LUMIN");
        addMetadata();
    }

    public void addMetadata() {
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        // TYP is a VARCHAR of size 9 without notNull, as Lumin states with @Size(max = 9) and no
        // @NotNull.
        addMetadata(typ, ColumnMetadata.named("TYP").withIndex(2).ofType(Types.VARCHAR).withSize(9));
    }

}
