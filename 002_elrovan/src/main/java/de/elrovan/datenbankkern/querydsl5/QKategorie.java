/*
 * Maps table KATEGORIE, with an integer key ID and a required text NAME, onto Querydsl paths that
 * rows of Kategorie are read into. Field initializers build the paths and the primary key. Every
 * constructor then calls addMetadata to give both paths their column names, positions, JDBC types
 * and null rules.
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
 * QKategorie is a Querydsl query type for Kategorie (table KATEGORIE, as created by Create).
 */
public class QKategorie extends RelationalPathBase<Kategorie> {

    private static final long serialVersionUID = 1882893165L;

    /**
     * The shared instance aliased KATEGORIE; queries that need the table under two aliases must
     * create a second one.
     */
    public static final QKategorie kategorie = new QKategorie("KATEGORIE");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final StringPath name = createString("name");

    /**
     * Made from id, so this line has to stay below the id field.
     */
    public final com.querydsl.sql.PrimaryKey<Kategorie> primary = createPrimaryKey(id);

    public QKategorie(String variable) {
        super(Kategorie.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "KATEGORIE");
        addMetadata();
    }

    public QKategorie(String variable, String schema, String table) {
        super(Kategorie.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QKategorie(String variable, String schema) {
        super(Kategorie.class, PathMetadataFactory.forVariable(variable), schema, "KATEGORIE");
        addMetadata();
    }

    public QKategorie(Path<? extends Kategorie> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "KATEGORIE");
        addMetadata();
    }

    public QKategorie(PathMetadata metadata) {
        super(Kategorie.class, metadata, "PUBLIC", "KATEGORIE");
        addMetadata();
    }

    public void addMetadata() {
        // NAME is notNull with size 255, the same rules Kategorie states with @NotNull and
        // @Size(max = 255); changing one side alone lets bean checks and column disagree.
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(name, ColumnMetadata.named("NAME").withIndex(2).ofType(Types.VARCHAR).withSize(255).notNull());
    }

}
