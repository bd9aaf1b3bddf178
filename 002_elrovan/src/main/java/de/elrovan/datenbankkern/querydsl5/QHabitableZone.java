/*
 * Describes table HABITABLE_ZONE for Querydsl SQL: an integer key, a DATENID linked to Daten, and
 * two required DOUBLE columns INNER_HZ and OUTER_HZ. Initializers create the four paths and then
 * the primary and foreign keys from them. Constructors fix alias, schema and table, and call
 * addMetadata last.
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
 * QHabitableZone is a Querydsl query type for HabitableZone (table HABITABLE_ZONE, as created by Create).
 */
public class QHabitableZone extends RelationalPathBase<HabitableZone> {

    private static final long serialVersionUID = 454963043L;

    public static final QHabitableZone habitableZone = new QHabitableZone("HABITABLE_ZONE");

    public final NumberPath<Integer> datenid = createNumber("datenid", Integer.class);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    /**
     * The Java name innerHz reaches the column INNER_HZ only through the ColumnMetadata given in
     * addMetadata below.
     */
    public final NumberPath<Double> innerHz = createNumber("innerHz", Double.class);

    public final NumberPath<Double> outerHz = createNumber("outerHz", Double.class);

    public final com.querydsl.sql.PrimaryKey<HabitableZone> primary = createPrimaryKey(id);

    /**
     * Links DATENID to the ID column of Daten; it must stay after the datenid field so it is not
     * built from null.
     */
    public final com.querydsl.sql.ForeignKey<Daten> datenidFk = createForeignKey(datenid, "ID");

    public QHabitableZone(String variable) {
        super(HabitableZone.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "HABITABLE_ZONE");
        addMetadata();
    }

    public QHabitableZone(String variable, String schema, String table) {
        super(HabitableZone.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QHabitableZone(String variable, String schema) {
        super(HabitableZone.class, PathMetadataFactory.forVariable(variable), schema, "HABITABLE_ZONE");
        addMetadata();
    }

    /**
     * Reuses the type and alias of the given path, but always addresses PUBLIC.HABITABLE_ZONE.
     */
    public QHabitableZone(Path<? extends HabitableZone> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "HABITABLE_ZONE");
        addMetadata();
    }

    public QHabitableZone(PathMetadata metadata) {
        super(HabitableZone.class, metadata, "PUBLIC", "HABITABLE_ZONE");
        addMetadata();
    }

    public void addMetadata() {
        // All four columns are notNull, so each row has a DATENID and both DOUBLE values; nothing
        // here checks how INNER_HZ and OUTER_HZ relate to each other.
        addMetadata(datenid, ColumnMetadata.named("DATENID").withIndex(2).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(innerHz, ColumnMetadata.named("INNER_HZ").withIndex(3).ofType(Types.DOUBLE).withSize(64).notNull());
        addMetadata(outerHz, ColumnMetadata.named("OUTER_HZ").withIndex(4).ofType(Types.DOUBLE).withSize(64).notNull());
    }

}
