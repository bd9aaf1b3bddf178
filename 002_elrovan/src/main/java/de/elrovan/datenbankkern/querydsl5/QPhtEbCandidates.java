/*
 * Maps the PHT_EB_CANDIDATES table for Querydsl SQL. Unlike most tables here, its primary key is
 * the BIGINT ticId rather than an integer id, so rows are keyed by a long value. datenid
 * references the ID column of Daten but may be null, and two short text columns complete the row.
 * Constructors pass alias, schema and table to RelationalPathBase and then register the column
 * metadata.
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
 * QPhtEbCandidates is a Querydsl query type for PhtEbCandidates (table PHT_EB_CANDIDATES, as created by Create).
 */
public class QPhtEbCandidates extends RelationalPathBase<PhtEbCandidates> {

    private static final long serialVersionUID = 750763309L;

    /**
     * Shared instance aliased with the table name; a second alias is needed to join this table
     * with itself.
     */
    public static final QPhtEbCandidates phtEbCandidates = new QPhtEbCandidates("PHT_EB_CANDIDATES");

    public final StringPath autoValid = createString("autoValid");

    public final NumberPath<Integer> datenid = createNumber("datenid", Integer.class);

    public final StringPath ebCatalog = createString("ebCatalog");

    public final NumberPath<Long> ticId = createNumber("ticId", Long.class);

    /**
     * With ticId as the only key column, at most one candidate row can exist per ticId value.
     */
    public final com.querydsl.sql.PrimaryKey<PhtEbCandidates> primary = createPrimaryKey(ticId);

    public final com.querydsl.sql.ForeignKey<Daten> datenidFk = createForeignKey(datenid, "ID");

    public QPhtEbCandidates(String variable) {
        super(PhtEbCandidates.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "PHT_EB_CANDIDATES");
        addMetadata();
    }

    public QPhtEbCandidates(String variable, String schema, String table) {
        super(PhtEbCandidates.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QPhtEbCandidates(String variable, String schema) {
        super(PhtEbCandidates.class, PathMetadataFactory.forVariable(variable), schema, "PHT_EB_CANDIDATES");
        addMetadata();
    }

    public QPhtEbCandidates(Path<? extends PhtEbCandidates> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "PHT_EB_CANDIDATES");
        addMetadata();
    }

    public QPhtEbCandidates(PathMetadata metadata) {
        super(PhtEbCandidates.class, metadata, "PUBLIC", "PHT_EB_CANDIDATES");
        addMetadata();
    }

    public void addMetadata() {
        // AUTO_VALID is required and limited to 30 characters, while EB_CATALOG at index 4 has the
        // same limit but may be null.
        addMetadata(autoValid, ColumnMetadata.named("AUTO_VALID").withIndex(3).ofType(Types.VARCHAR).withSize(30).notNull());
        // Without notNull, a candidate may have no linked Daten row. An inner join over datenidFk
        // drops such rows, so an outer join is needed to keep them.
        addMetadata(datenid, ColumnMetadata.named("DATENID").withIndex(2).ofType(Types.INTEGER).withSize(32));
        addMetadata(ebCatalog, ColumnMetadata.named("EB_CATALOG").withIndex(4).ofType(Types.VARCHAR).withSize(30));
        addMetadata(ticId, ColumnMetadata.named("TIC_ID").withIndex(1).ofType(Types.BIGINT).withSize(64).notNull());
    }

}
