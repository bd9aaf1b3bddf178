/*
 * Describes the NOTIZEN table to Querydsl SQL. Each public path stands for one column, and
 * addMetadata binds that path to the column's name, position, JDBC type, size and nullability,
 * which Querydsl uses when it renders SQL. Every constructor first hands the entity class, alias,
 * schema and table to RelationalPathBase. Java then runs the field initializers, and only after
 * that is addMetadata called, so the paths it registers already exist. id is the primary key, and
 * datenid refers to the ID column of the table behind Daten.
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
 * QNotizen is a Querydsl query type for Notizen (table NOTIZEN, as created by Create).
 */
public class QNotizen extends RelationalPathBase<Notizen> {

    private static final long serialVersionUID = 1215871794L;

    /**
     * Shared instance whose alias is the table name itself. A query that needs NOTIZEN twice, such
     * as a self-join, must build a second instance with another variable.
     */
    public static final QNotizen notizen = new QNotizen("NOTIZEN");

    public final NumberPath<Integer> datenid = createNumber("datenid", Integer.class);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final StringPath notiz = createString("notiz");

    /**
     * Must stay declared below id, because instance fields initialize in text order; moved above,
     * this line would receive a null path.
     */
    public final com.querydsl.sql.PrimaryKey<Notizen> primary = createPrimaryKey(id);

    public final com.querydsl.sql.ForeignKey<Daten> datenidFk = createForeignKey(datenid, "ID");

    public QNotizen(String variable) {
        super(Notizen.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "NOTIZEN");
        addMetadata();
    }

    public QNotizen(String variable, String schema, String table) {
        super(Notizen.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QNotizen(String variable, String schema) {
        super(Notizen.class, PathMetadataFactory.forVariable(variable), schema, "NOTIZEN");
        addMetadata();
    }

    public QNotizen(Path<? extends Notizen> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "NOTIZEN");
        addMetadata();
    }

    public QNotizen(PathMetadata metadata) {
        super(Notizen.class, metadata, "PUBLIC", "NOTIZEN");
        addMetadata();
    }

    public void addMetadata() {
        addMetadata(datenid, ColumnMetadata.named("DATENID").withIndex(2).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        // All three columns are marked notNull here, so a note row always carries an id, a datenid
        // and a text.
        addMetadata(notiz, ColumnMetadata.named("NOTIZ").withIndex(3).ofType(Types.VARCHAR).withSize(1073741824).notNull());
    }

}
