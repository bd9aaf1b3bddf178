/*
 * Maps the PHT_TRANSIT_MATCHES table, with twelve columns, for Querydsl SQL. id is the only key.
 * No foreign keys are declared, so ticId and matchedSubjectId are plain values, and any join on
 * them needs an explicit condition. The column types are boolean, double, timestamp, bigint,
 * integer and varchar, each path class matching its JDBC type. The constructors set alias, schema
 * and table and then run addMetadata, which ties each path to its column name and position.
 */
package de.elrovan.datenbankkern.querydsl5;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.RelationalPathBase;

import java.sql.Types;

/**
 * QPhtTransitMatches is a Querydsl query type for PhtTransitMatches (table PHT_TRANSIT_MATCHES, as created by Create).
 */
public class QPhtTransitMatches extends RelationalPathBase<PhtTransitMatches> {

    private static final long serialVersionUID = 1165157475L;

    /**
     * Default instance; its alias and table name are both PHT_TRANSIT_MATCHES.
     */
    public static final QPhtTransitMatches phtTransitMatches = new QPhtTransitMatches("PHT_TRANSIT_MATCHES");

    /**
     * BooleanPath, so predicates can use the path directly, for example
     * where(phtTransitMatches.checked.isFalse()).
     */
    public final BooleanPath checked = createBoolean("checked");

    public final NumberPath<Double> epochBjd = createNumber("epochBjd", Double.class);

    public final NumberPath<Double> epochBjdError = createNumber("epochBjdError", Double.class);

    /**
     * Uses java.sql.Timestamp as its value type, so comparisons and results go through that class
     * rather than java.time types.
     */
    public final DateTimePath<java.sql.Timestamp> exofopEntryCreated = createDateTime("exofopEntryCreated", java.sql.Timestamp.class);

    public final StringPath exofopState = createString("exofopState");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final NumberPath<Long> matchedSubjectId = createNumber("matchedSubjectId", Long.class);

    public final NumberPath<Double> periodDays = createNumber("periodDays", Double.class);

    public final NumberPath<Double> periodDaysError = createNumber("periodDaysError", Double.class);

    public final StringPath planetId = createString("planetId");

    public final NumberPath<Long> ticId = createNumber("ticId", Long.class);

    public final StringPath userComment = createString("userComment");

    /**
     * The only declared key. Nothing in this metadata stops two rows from sharing the same ticId
     * and planetId.
     */
    public final com.querydsl.sql.PrimaryKey<PhtTransitMatches> primary = createPrimaryKey(id);

    public QPhtTransitMatches(String variable) {
        super(PhtTransitMatches.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "PHT_TRANSIT_MATCHES");
        addMetadata();
    }

    public QPhtTransitMatches(String variable, String schema, String table) {
        super(PhtTransitMatches.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QPhtTransitMatches(String variable, String schema) {
        super(PhtTransitMatches.class, PathMetadataFactory.forVariable(variable), schema, "PHT_TRANSIT_MATCHES");
        addMetadata();
    }

    /**
     * Copies type and metadata from an existing path, such as an alias created elsewhere, while
     * the schema and table stay PUBLIC and PHT_TRANSIT_MATCHES.
     */
    public QPhtTransitMatches(Path<? extends PhtTransitMatches> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "PHT_TRANSIT_MATCHES");
        addMetadata();
    }

    public QPhtTransitMatches(PathMetadata metadata) {
        super(PhtTransitMatches.class, metadata, "PUBLIC", "PHT_TRANSIT_MATCHES");
        addMetadata();
    }

    /**
     * The calls follow field order, not column order. withIndex fixes each column's position, so
     * PLANET_ID is column 2 and TIC_ID column 3 although both are registered near the end.
     */
    public void addMetadata() {
        // The boolean column carries size 0, since a size has no meaning for this type.
        addMetadata(checked, ColumnMetadata.named("CHECKED").withIndex(9).ofType(Types.BOOLEAN).withSize(0).notNull());
        addMetadata(epochBjd, ColumnMetadata.named("EPOCH_BJD").withIndex(4).ofType(Types.DOUBLE).withSize(64).notNull());
        addMetadata(epochBjdError, ColumnMetadata.named("EPOCH_BJD_ERROR").withIndex(5).ofType(Types.DOUBLE).withSize(64).notNull());
        // Size 26 is recorded for the timestamp column and is marked notNull like the other entry
        // columns.
        addMetadata(exofopEntryCreated, ColumnMetadata.named("EXOFOP_ENTRY_CREATED").withIndex(8).ofType(Types.TIMESTAMP).withSize(26).notNull());
        // From here the nullable columns are EXOFOP_STATE, MATCHED_SUBJECT_ID, PERIOD_DAYS,
        // PERIOD_DAYS_ERROR and USER_COMMENT. The seven others are notNull, so an insert that
        // leaves one out depends on the database to supply a value or reject the row.
        addMetadata(exofopState, ColumnMetadata.named("EXOFOP_STATE").withIndex(11).ofType(Types.VARCHAR).withSize(10));
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(matchedSubjectId, ColumnMetadata.named("MATCHED_SUBJECT_ID").withIndex(10).ofType(Types.BIGINT).withSize(64));
        addMetadata(periodDays, ColumnMetadata.named("PERIOD_DAYS").withIndex(6).ofType(Types.DOUBLE).withSize(64));
        addMetadata(periodDaysError, ColumnMetadata.named("PERIOD_DAYS_ERROR").withIndex(7).ofType(Types.DOUBLE).withSize(64));
        addMetadata(planetId, ColumnMetadata.named("PLANET_ID").withIndex(2).ofType(Types.VARCHAR).withSize(30).notNull());
        addMetadata(ticId, ColumnMetadata.named("TIC_ID").withIndex(3).ofType(Types.BIGINT).withSize(64).notNull());
        addMetadata(userComment, ColumnMetadata.named("USER_COMMENT").withIndex(12).ofType(Types.VARCHAR).withSize(256));
    }

}
