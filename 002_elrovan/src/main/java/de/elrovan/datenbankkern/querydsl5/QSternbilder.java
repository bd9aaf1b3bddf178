/*
 * Maps the STERNBILDER table for Querydsl SQL. It has ten columns: an integer primary key id, five
 * text columns, and four doubles paired as von/bis values for ra and decl. Only id is marked
 * notNull, so every other column may be null. No foreign keys start here, but QZt points its
 * sternbildidFk at this table's ID. Constructors set alias, schema and table, then run addMetadata
 * to bind each path to its column.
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
 * QSternbilder is a Querydsl query type for Sternbilder (table STERNBILDER, as created by Create).
 */
public class QSternbilder extends RelationalPathBase<Sternbilder> {

    private static final long serialVersionUID = 615353505L;

    /**
     * Shared instance with alias STERNBILDER; self-joins need a second instance with its own
     * variable.
     */
    public static final QSternbilder sternbilder = new QSternbilder("STERNBILDER");

    /**
     * The four double paths are independent columns. The metadata imposes no range on them and no
     * ordering between the von and bis values.
     */
    public final NumberPath<Double> bisdecl = createNumber("bisdecl", Double.class);

    public final NumberPath<Double> bisra = createNumber("bisra", Double.class);

    public final StringPath dtbezeichnung = createString("dtbezeichnung");

    public final StringPath engbezeichnung = createString("engbezeichnung");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    /**
     * LATABK allows at most three characters, while the other text columns allow 255.
     */
    public final StringPath latabk = createString("latabk");

    public final StringPath latbezeichnung = createString("latbezeichnung");

    public final StringPath latgenitiv = createString("latgenitiv");

    public final NumberPath<Double> vondecl = createNumber("vondecl", Double.class);

    public final NumberPath<Double> vonra = createNumber("vonra", Double.class);

    /**
     * Declared after id so that the id path is initialized when the key is built.
     */
    public final com.querydsl.sql.PrimaryKey<Sternbilder> primary = createPrimaryKey(id);

    public QSternbilder(String variable) {
        super(Sternbilder.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "STERNBILDER");
        addMetadata();
    }

    public QSternbilder(String variable, String schema, String table) {
        super(Sternbilder.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QSternbilder(String variable, String schema) {
        super(Sternbilder.class, PathMetadataFactory.forVariable(variable), schema, "STERNBILDER");
        addMetadata();
    }

    public QSternbilder(Path<? extends Sternbilder> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "STERNBILDER");
        addMetadata();
    }

    public QSternbilder(PathMetadata metadata) {
        super(Sternbilder.class, metadata, "PUBLIC", "STERNBILDER");
        addMetadata();
    }

    /**
     * Registration runs in field order, but withIndex sets the table layout: VONRA 7, BISRA 8,
     * VONDECL 9, BISDECL 10.
     */
    public void addMetadata() {
        addMetadata(bisdecl, ColumnMetadata.named("BISDECL").withIndex(10).ofType(Types.DOUBLE).withSize(64));
        addMetadata(bisra, ColumnMetadata.named("BISRA").withIndex(8).ofType(Types.DOUBLE).withSize(64));
        addMetadata(dtbezeichnung, ColumnMetadata.named("DTBEZEICHNUNG").withIndex(2).ofType(Types.VARCHAR).withSize(255));
        addMetadata(engbezeichnung, ColumnMetadata.named("ENGBEZEICHNUNG").withIndex(3).ofType(Types.VARCHAR).withSize(255));
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(latabk, ColumnMetadata.named("LATABK").withIndex(5).ofType(Types.VARCHAR).withSize(3));
        addMetadata(latbezeichnung, ColumnMetadata.named("LATBEZEICHNUNG").withIndex(4).ofType(Types.VARCHAR).withSize(255));
        addMetadata(latgenitiv, ColumnMetadata.named("LATGENITIV").withIndex(6).ofType(Types.VARCHAR).withSize(255));
        addMetadata(vondecl, ColumnMetadata.named("VONDECL").withIndex(9).ofType(Types.DOUBLE).withSize(64));
        addMetadata(vonra, ColumnMetadata.named("VONRA").withIndex(7).ofType(Types.DOUBLE).withSize(64));
    }

}
