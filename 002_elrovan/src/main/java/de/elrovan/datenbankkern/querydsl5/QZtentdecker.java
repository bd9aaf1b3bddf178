/*
 * Maps the ZTENTDECKER table for Querydsl SQL. Each row pairs a required datenid with a required
 * entdeckerid, and both are foreign keys to the ID column of Daten and Entdecker respectively. id
 * is the primary key. No unique key over the pair is declared here, so the metadata allows the
 * same pair to appear twice. Constructors set alias, schema and table, then bind the paths to
 * their columns.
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
 * QZtentdecker is a Querydsl query type for Ztentdecker (table ZTENTDECKER, as created by Create).
 */
public class QZtentdecker extends RelationalPathBase<Ztentdecker> {

    private static final long serialVersionUID = 854613930L;

    /**
     * Default instance aliased ZTENTDECKER in schema PUBLIC.
     */
    public static final QZtentdecker ztentdecker = new QZtentdecker("ZTENTDECKER");

    public final NumberPath<Integer> datenid = createNumber("datenid", Integer.class);

    public final NumberPath<Integer> entdeckerid = createNumber("entdeckerid", Integer.class);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    /**
     * The key is the separate id column, not the pair of references.
     */
    public final com.querydsl.sql.PrimaryKey<Ztentdecker> primary = createPrimaryKey(id);

    public final com.querydsl.sql.ForeignKey<Daten> datenidFk = createForeignKey(datenid, "ID");

    /**
     * Declared after entdeckerid so that the path exists when the key is built.
     */
    public final com.querydsl.sql.ForeignKey<Entdecker> entdeckeridFk = createForeignKey(entdeckerid, "ID");

    public QZtentdecker(String variable) {
        super(Ztentdecker.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "ZTENTDECKER");
        addMetadata();
    }

    public QZtentdecker(String variable, String schema, String table) {
        super(Ztentdecker.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QZtentdecker(String variable, String schema) {
        super(Ztentdecker.class, PathMetadataFactory.forVariable(variable), schema, "ZTENTDECKER");
        addMetadata();
    }

    public QZtentdecker(Path<? extends Ztentdecker> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "ZTENTDECKER");
        addMetadata();
    }

    public QZtentdecker(PathMetadata metadata) {
        super(Ztentdecker.class, metadata, "PUBLIC", "ZTENTDECKER");
        addMetadata();
    }

    public void addMetadata() {
        // All three columns are notNull, so an insert must supply both references as well as id,
        // unless the database fills it.
        addMetadata(datenid, ColumnMetadata.named("DATENID").withIndex(2).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(entdeckerid, ColumnMetadata.named("ENTDECKERID").withIndex(3).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
    }

}
